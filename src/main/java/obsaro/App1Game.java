/*
 * Game entry that, for local play, creates controller 1 and starts App1 with it.
 */
package obsaro;

import scm.game.Game;
import scm.graph.ScmManager;

public class App1Game extends Game {
	@Override public void start(ScmManager m, int numLocalHumans) {
		new App1(m, m.getSurface(), m.getController(1));
	}

	@Override public void initLocalGame(ScmManager m) {
		m.createLocalController(1);
	}
}
