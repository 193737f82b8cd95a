/*
 * Moves a red triangle ship around a 100 by 75 virtual surface with the arrow keys. initLocalGame
 * binds four key codes to controller 1; start then fetches that controller, adds the ship sprite
 * and loops forever, giving the ship's transform a 0.1 step for each held key and sleeping 10.0
 * between polls.
 */
package aster1;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;

import scm.game.Game;
import scm.graph.Controller;
import scm.graph.Paintable;
import scm.graph.ScmManager;
import scm.graph.Sprite;
import scm.graph.Surface;
import scm.graph.Trans;

/** Aster1 game */
public class Aster extends Game {

    private Surface surf;

    /** start the game */
    public void start (ScmManager m, int player) {
        surf = m.getSurface();
        surf.setVirtualRect(0.0, 0.0, 100.0, 75.0);
        Sprite s1 = new Sprite (new ShipPic());
        // No coordinates are stored; the ship's position exists only as the steps handed to t1.
        Trans t1 = s1.addTrans ();
        Controller ctrl = m.getController (1);
        surf.addPic (s1);
        // key indices follow the order given in initLocalGame: up, down, left, right
        while (true) {
            if (ctrl.isKeyDown (0))  t1.translate ( 0.0, -0.1);
            if (ctrl.isKeyDown (1))  t1.translate ( 0.0,  0.1);
            if (ctrl.isKeyDown (2))  t1.translate (-0.1,  0.0);
            if (ctrl.isKeyDown (3))  t1.translate ( 0.1,  0.0);
            m.getClock().sleep (10.0);
        }
    }
  
    /** set up local game controller */
    public void initLocalGame (ScmManager m) {
        m.createLocalController (1, new int[]{
            KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT
        });
    }
  
    /** run the example game locally in an app */
    public static void main (String[] args) {
            startLocalGame (Aster.class, "AsterWar", 1);
    }

    public class ShipPic implements Paintable {
        public void paint (Graphics2D g) {
            g.setColor (Color.RED);
            // Nose at (0,-2) and base at y 2, so the triangle points toward smaller y, the way the
            // up key moves it.
            g.fillPolygon (new int[]{0,1,-1}, new int[]{-2,2,2}, 3);
        }
    }
}
