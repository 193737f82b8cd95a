/*
 * Game hook for Dyna: start always builds the game from controllers 1 and 2. The two init methods
 * decide which of those controllers get keyboards here: both of them in a local game, only the
 * local one in a network game.
 */
package dyna;

import java.awt.event.KeyEvent;

import scm.game.Game;
import scm.graph.ScmManager;

public class DynaGame extends Game {

    public void start(ScmManager manager, int playerID) {
        new Dyna(manager.getSurface(), manager.getController(1), manager.getController(2));
    }

    public void initLocalGame(ScmManager manager) {
        manager.createLocalController(1, new int[] { KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_CONTROL });
        manager.createLocalController(2, new int[] { KeyEvent.VK_A, KeyEvent.VK_D, KeyEvent.VK_W, KeyEvent.VK_S, KeyEvent.VK_SHIFT });
    }

    /**
     * Only the local player's controller is created here, with the arrow and Ctrl layout, although
     * start still asks the manager for controllers 1 and 2.
     */
    public void initNetworkGame(ScmManager manager, int localID, int maxClients) {
        manager.createLocalController(localID, new int[] { KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_CONTROL });
    }
}
