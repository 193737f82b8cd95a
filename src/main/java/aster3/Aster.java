/*
 * Adds missiles to an inertial ship that wraps on a 100 by 75 surface. The start loop moves and
 * steers the ship and, while the fifth key is held, calls fireMissle with the ship's current
 * position and heading. fireMissle runs on the caller's thread: it adds a missile sprite, steps it
 * 50 times, then removes it, so the ship loop and its controls wait until that flight ends.
 */
package aster3;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.geom.Ellipse2D;

import scm.game.Game;
import scm.graph.Controller;
import scm.graph.Paintable;
import scm.graph.ScmManager;
import scm.graph.Sprite;
import scm.graph.Surface;
import scm.graph.Trans;

/** Aster3 game */
public class Aster extends Game {

    private Surface surf;

    /**
     * px and py serve as the running missile position; 50 steps of v = 1.1 carry it 55 units along
     * dir, split by sine and cosine like the ship's thrust.
     */
    void fireMissle (double px, double py, double dir) {
        Sprite s2 = new Sprite (new MisslePic());
        surf.addPic (s2);
        Trans t2 = s2.addTrans ();
        double v = 1.1;
        for (int i = 0;  i < 50;  i++) {
            px += v*Math.sin (dir*Math.PI/180);
            py -= v*Math.cos (dir*Math.PI/180);
            t2.clear ();
            t2.translate (px, py);
            surf.getClock().sleep (20.0);
        }
        // Each call creates its own sprite and removes only that one.
        surf.removePic (s2);
    }

    /** start the game */
    public void start (ScmManager m, int player) {
        surf = m.getSurface();
        surf.setVirtualRect(0.0, 0.0, 100.0, 75.0);
        Sprite s1 = new Sprite (new ShipPic());
        Trans t1 = s1.addTrans ();
        Controller ctrl = m.getController (1);
        surf.addPic (s1);
        double px = 0.0, py = 0.0, dx = 0.0, dy = 0.0,
               dir = 0.0, thrust = 0.01;
        // key indices follow the order given in initLocalGame: up, down, left, right, fire
        while (true) {
            t1.clear ();
            t1.translate (px, py);
            t1.rotate (dir);
            // Wraps into [0,100) and [0,75), the size given to setVirtualRect; since % keeps the
            // dividend's sign, -0.2 becomes 99.8.
            px += dx; px %= 100.0; if (px < 0.0) px += 100.0;
            py += dy; py %= 75.0;  if (py < 0.0) py += 75.0;
            if (ctrl.isKeyDown (0))     {
                 dx += thrust*Math.sin(dir*Math.PI/180); 
                 dy -= thrust*Math.cos(dir*Math.PI/180); 
            }
            if (ctrl.isKeyDown (1))   { 
                 dx -= thrust*Math.sin(dir*Math.PI/180); 
                 dy += thrust*Math.cos(dir*Math.PI/180); 
            }
            if (ctrl.isKeyDown (2))   {
                 dir -= 5.0;
            }
            if (ctrl.isKeyDown (3))  {
                 dir += 5.0;
            }
            if (ctrl.isKeyDown (4)) { 
                // Fire is read after position and heading are updated, so the shot starts from
                // this tick's px, py and dir.
                fireMissle (px, py, dir);
            }
            double dr = Math.sqrt (dx*dx+dy*dy);  // distance of movement
            if (dr > 1.0) {
                // Example: dx = dy = 0.8 gives dr about 1.131, scaled to about 0.707 each.
                dx = dx * 1.0 / dr;   // normalize direction of move
                dy = dy * 1.0 / dr;   // so it is always <= 1.0
            }
            surf.getClock().sleep (10.0);
        }
    }

    /** set up local game controller */
    public void initLocalGame (ScmManager m) {
        m.createLocalController (1, new int[]{
            KeyEvent.VK_UP, KeyEvent.VK_DOWN, 
            KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT,
            KeyEvent.VK_SPACE
        });
    }

    /** run the example game locally in an app */
    public static void main (String[] args) {
            startLocalGame (Aster.class, "AsterWar", 1);
    }

    public class ShipPic implements Paintable {
        public void paint (Graphics2D g) {
            g.setColor (Color.RED);
            g.fillPolygon (new int[]{0,1,-1}, new int[]{-2,2,2}, 3);
        }
    }
    
    public class MisslePic implements Paintable {
        public void paint (Graphics2D g) {
            g.setColor (Color.RED);
            // A circle 0.6 across centred on the origin, so translate puts its middle at the
            // missile position.
            g.fill (new Ellipse2D.Double(-0.3, -0.3, 0.6, 0.6));
        }
    }
}
