/*
 * A player figure driven by a Controller on its own clock thread. Every 10 units keys() moves it
 * by speed toward the earliest still-held direction key, snapping the other axis to the nearest
 * integer. CanGo is asked only when a move crosses a cell boundary. While key 4 is down,
 * CanGo.action fires at the rounded cell. wybuch plays a grow-and-shrink animation and then
 * returns the figure to the point given to setPos.
 */
package dyna;

import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import scm.graph.Clock;
import scm.graph.Controller;
import scm.graph.GraphUtils;
import scm.graph.Sprite;
import scm.graph.Surface;
import scm.graph.Trans;

public class Ludek {
    final private Surface surf;
    final private Clock clock;

    private Sprite sprite;
    private Controller keys;
    /**
     * Holds key indices in press order, so when several directions are held the first one pressed
     * wins.
     */
    private ArrayList pressed = new ArrayList();
    private double speed = 0.05;
    private double posX = 0, posY = 0;
    /**
     * Respawn point: set only by setPos and used after wybuch.
     */
    private double basePosX = 0, basePosY = 0;

    private Trans posTrans;

    public static interface CanGo {
        boolean canGo(int x, int y);

        void action(int x, int y);
    }

    /**
     * The keys thread starts in the constructor, before Dyna assigns this field, so it is
     * volatile; doCanGo treats null as free movement.
     */
    public volatile CanGo canGo;

    public Ludek(Surface p_surf, Image im, Controller p_keys) {
        surf = p_surf;
        clock = surf.getClock();

        keys = p_keys;
        sprite = new Sprite(new Pic(im, 1.5, 1.5));

        surf.addPic(sprite);

        posTrans = sprite.addTrans();

        clock.startThread(new Runnable() {
            public void run() {
                keys();
            }
        });
    }

    AffineTransform leftAT = new AffineTransform();
    /**
     * rightAT mirrors the sprite horizontally; keys() eases the facing Trans to one of these two
     * on left or right input.
     */
    AffineTransform rightAT = AffineTransform.getScaleInstance(-1, 1);

    public void setPos(double x, double y) {
        posX = x;
        posY = y;
        basePosX = x;
        basePosY = y;
        posTrans.set(AffineTransform.getTranslateInstance(x, y));
    }

    public Point2D getPos() {
        return new Point2D.Double(posX, posY);
    }

    /**
     * Steps under 2 * speed (0.1) are set at once; larger jumps are eased over 100. For example, a
     * player at y = 1.3 who moves left snaps to y = 1.0, a difference of 0.3, so the snap is
     * eased.
     */
    private void softSetPos(double x, double y) {
        AffineTransform at = AffineTransform.getTranslateInstance(x, y);
        if (Math.abs(posX - x) >= speed * 2 || Math.abs(posY - y) >= speed * 2) {
            softSet(posTrans, at, 100);
        } else {
            posTrans.set(at);
        }
        posX = x;
        posY = y;
    }

    /**
     * tr2 = at0 · at⁻¹ is placed before tr, so tr2 · tr first reproduces the old at0 while tr
     * already holds at; GraphUtils.erase then runs on tr2 over t in steps of 10. If at has no
     * inverse, tr is just set. Equal transforms return early.
     */
    private void softSet(Trans tr, AffineTransform at, double t) {
        AffineTransform at0 = tr.get();
        if (at0.equals(at)) return;
        Trans tr2 = sprite.addBefore(tr);
        try {
            tr2.set(at0);
            tr2.mul(at.createInverse());
            GraphUtils.erase(clock, tr2, t, 10);
        } catch (NoninvertibleTransformException e) { }
        tr.set(at);
    }

    private void updateKeys() {
        // Only indices 0 to 3 are directions; key 4 is read directly in keys().
        for (int i = 0; i < 4; i++) {
            if (keys.isKeyDown(i)) {
                if (!pressed.contains(new Integer(i))) pressed.add(new Integer(i));
            } else pressed.remove(new Integer(i));
        }
    }

    private boolean doCanGo(double x, double y) {
        if (canGo == null) return true;
        return canGo.canGo((int) Math.round(x), (int) Math.round(y));
    }

    private void goLeft() {
        double p_x = posX - speed;
        double p_y = Math.rint(posY);
        
        // The target cell is checked only when the floor changes. For example, 3.0 to 2.95 checks
        // cell 2, but 2.95 to 2.90 does not check again.
        if (Math.floor(posX) != Math.floor(p_x) && !doCanGo(Math.floor(p_x), p_y)) return;
        softSetPos(p_x, p_y);
    }

    private void goRight() {
        double p_x = posX + speed;
        double p_y = Math.rint(posY);
        // Moving right uses ceil: 3.0 to 3.05 changes the ceil from 3 to 4, so cell 4 is checked.
        if (Math.ceil(posX) != Math.ceil(p_x) && !doCanGo(Math.ceil(p_x), p_y)) return;
        softSetPos(p_x, p_y);
    }

    private void goUp() {
        double p_x = Math.rint(posX);
        double p_y = posY - speed;
        if (Math.floor(posY) != Math.floor(p_y) && !doCanGo(p_x, Math.floor(p_y))) return;
        softSetPos(p_x, p_y);
    }

    private void goDown() {
        double p_x = Math.rint(posX);
        double p_y = posY + speed;
        if (Math.ceil(posY) != Math.ceil(p_y) && !doCanGo(p_x, Math.ceil(p_y))) return;
        softSetPos(p_x, p_y);
    }

    private void keys() {
        // posD holds the left or right facing; Kolysz gets a separate Trans, so rocking and facing
        // combine.
        Trans posD = sprite.addTrans();
        Kolysz kolysz = new Kolysz(clock, sprite.addTrans());

        while (true) {
            updateKeys();

            // While the hit animation runs, input is ignored: no moves and no bombs.
            if (kill) {
                kolysz.stop();
                clock.sleep(10);
                continue;
            }
            if (pressed.size() > 0) {
                kolysz.start();

                int j = ((Integer) pressed.get(0)).intValue();
                if (j == 0) {
                    softSet(posD, leftAT, 200);
                    goLeft();
                } else if (j == 1) {
                    softSet(posD, rightAT, 200);
                    goRight();
                } else if (j == 2) {
                    goUp();
                } else if (j == 3) {
                    goDown();
                }
            } else {
                kolysz.stop();
            }

            // Fires every tick while the key is held; Dyna.bomb drops duplicates for the same
            // cell.
            if (keys.isKeyDown(4) && canGo != null) {
                canGo.action((int) Math.round(posX), (int) Math.round(posY));
            }

            clock.sleep(10);
        }
    }

    private boolean kill;

    public void wybuch() {
        // Repeat hits are ignored until the animation below clears kill.
        if (kill) return;

        kill = true;
        clock.startThread(new Runnable() {
            public void run() {
                Trans posD = sprite.addTrans();

                // Grows for 30 steps up to scale 6.8 (1 + 29/5), then shrinks from 7 back to 1.2.
                for (int i = 0; i < 30; i++) {
                    posD.clear();
                    posD.scale(1 + ((double) i) / 5);
                    clock.sleep(10);
                }
                for (int i = 30; i > 0; i--) {
                    posD.clear();
                    posD.scale(1 + ((double) i) / 5);
                    clock.sleep(10);
                }

                posD.remove();
                // Eased return to the spawn point; kill is cleared only afterwards, so input
                // resumes at the spawn point.
                softSetPos(basePosX, basePosY);
                kill = false;
            }
        });
    }
}
