package scm.game;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import scm.graph.ScmManager;

/** A game: the engine makes it, gives it controllers and runs start on a clock thread. */
public abstract class Game {
    /** Runs on a clock thread; n is the number of players. */
    public abstract void start(ScmManager m, int n);

    /** Creates the local controllers. */
    public abstract void initLocalGame(ScmManager m);

    /** Network play: creates the controller of this peer's player id. */
    public void initNetworkGame(ScmManager m, int id, int numPlayers) {
    }

    /** Plays gameClass with n players on this machine, in a window titled title. */
    public static void startLocalGame(Class gameClass, String title, int n) {
        ScmManager m = new ScmManager();
        Game game = create(gameClass);
        game.initLocalGame(m);
        show(game, m, title, n);
    }

    /** Network play: java scm.game.Game GAMECLASS HOST PORT joins the game server there. */
    public static void main(String[] args) throws Exception {
        ScmManager m = new ScmManager(args[1], Integer.parseInt(args[2]));
        Game game = create(Class.forName(args[0]));
        game.initNetworkGame(m, m.getPlayerId(), m.getPlayerCount());
        show(game, m, args[0] + " player " + m.getPlayerId(), m.getPlayerCount());
    }

    private static Game create(Class gameClass) {
        try {
            return (Game) gameClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void show(Game game, ScmManager m, String title, int n) {
        Frame frame = new Frame(title);
        frame.add(m.getCanvas());
        frame.pack();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        frame.setVisible(true);
        m.getCanvas().requestFocus();
        m.getClock().startThread(() -> game.start(m, n));
    }
}
