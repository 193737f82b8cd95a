/*
 * Runs a two-player bomb game on a Surface. The constructor loads the images and fills a w by h
 * brick map. It then creates two Ludek players that share one CanGo rule: the rule blocks brick
 * cells and cells holding a bomb, and it places a bomb when a player presses the action key. Each
 * Bomba pulses on its own clock thread until about 300 steps pass or an earlier explosion time is
 * set, then starts four directional blast threads. The bomby map, keyed by cell Point, is read and
 * written by the rule, the bombs and the blasts from separate threads.
 */
package dyna;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.HashMap;

import scm.game.Game;
import scm.graph.Clock;
import scm.graph.Controller;
import scm.graph.GraphUtils;
import scm.graph.Paintable;
import scm.graph.Sprite;
import scm.graph.Surface;
import scm.graph.Trans;

public class Dyna {
    final private Surface surf;
    final private Clock clock;

    final private int CEGLA = 1;
    final private int PUSTE = 0;

    int w = 15, h = 15;

    double sw = 50, sh = 50;

    int[][] mapa;

    Image cegly;
    Image bomba;
    Image wybuch;

    private Ludek[] ludki;
    private HashMap bomby = new HashMap();

    public Dyna(Surface p_surf, Controller p_player1c, Controller p_player2c) {
        surf = p_surf;
        clock = surf.getClock();

        surf.setBackground(new Color(150, 35, 200));

        cegly = GraphUtils.loadImage("dyna/cegly.gif", false);
        bomba = GraphUtils.loadImage("dyna/bomba.gif", true);
        wybuch = GraphUtils.loadImage("dyna/wybuch.gif", true);

        // Starting the virtual rectangle half a cell before zero centres cell (i, j) on integer
        // coordinates, the same integers Ludek rounds its position to.
        surf.setVirtualRect(-0.5, -0.5, w, h);
        budujMape();

        ludki = new Ludek[2];
        ludki[0] = new Ludek(surf, GraphUtils.loadImage("dyna/a1.png", true), p_player1c);
        ludki[1] = new Ludek(surf, GraphUtils.loadImage("dyna/a2.png", true), p_player2c);

        Ludek.CanGo canGoRule = new Ludek.CanGo() {
            public boolean canGo(int x, int y) {
                if (mapa[x][y] != PUSTE) return false;
                if (bomby.containsKey(new Point(x, y))) return false;
                return true;
            }

            public void action(int x, int y) {
                bomb(x, y);
            }
        };

        ludki[0].canGo = canGoRule;
        ludki[0].setPos(1, 1);
        ludki[1].canGo = canGoRule;
        // With w = h = 15 the second player starts at (13, 13), the corner opposite (1, 1); both
        // cells have odd coordinates, so budujMape leaves them empty.
        ludki[1].setPos(w - 2, h - 2);
    }

    void bomb(int x, int y) {
        Point p = new Point(x, y);

        // Only one bomb per cell is kept; the action key fires every tick while held, so repeated
        // calls for the same cell are ignored here.
        if (bomby.containsKey(p)) return;

        Bomba b = new Bomba(x, y);
        bomby.put(p, b);
    }

    private class Bomba implements Runnable {
        int posX, posY;
        Sprite s;
        int range = 3;
        /**
         * Explosion deadline on the clock; Double.MAX_VALUE means no other blast has reached this
         * bomb, and nastWybuch only ever lowers it.
         */
        double nw = Double.MAX_VALUE;

        /**
         * Runs on the blast thread that reached this bomb, keeps the earliest deadline and keeps
         * growing the sprite by 1.1 every 10 units until the deadline, which blocks that blast
         * thread meanwhile.
         */
        private void nastWybuch(double t) {
            nw = Math.min(t, nw);
            Trans tr = s.addTrans();
            while (clock.getTime() < t) {
                tr.scale(1.1);
                clock.sleep(10);
            }
        }

        public Bomba(int x, int y) {
            posX = x;
            posY = y;
            s = new Sprite(new Pic(bomba, 1, 1));
            s.addTrans().translate(posX, posY);
            clock.startThread(this);
            surf.addPic(s);
        }

        /**
         * Shows flame in one cell for 20 steps; on every step any player within 0.8 of the cell
         * centre in both axes is hit, and Ludek.wybuch ignores repeat hits.
         */
        private void wybuch1(final int x, final int y) {
            clock.startThread(new Runnable() {
                public void run() {
                    Sprite s = new Sprite(new Pic(wybuch, 1, 1));
                    s.addTrans().translate(x, y);
                    surf.addPic(s);

                    Trans t = s.addTrans();
                    for (int i = 0; i < 20; i++) {
                        for (int j = 0; j < ludki.length; j++) {
                            Point2D p = ludki[j].getPos();
                            if (Math.abs(p.getX() - x) < 0.8 && Math.abs(p.getY() - y) < 0.8) {
                                ludki[j].wybuch();
                            }
                        }
                        t.clear();
                        t.scale(1 + ((double) i / 20));
                        clock.sleep(10);
                    }
                    surf.removePic(s);
                }
            });
        }

        private void wybuch(final int dx, final int dy) {
            clock.startThread(new Runnable() {
                public void run() {
                    int x = posX, y = posY;
                    for (int i = 0; i <= range; i++) {
                        // A brick ends the blast in this direction before the cell is drawn, so
                        // flame never covers a brick.
                        if (mapa[x][y] == CEGLA) return;
                        Bomba b = (Dyna.Bomba) bomby.get(new Point(x, y));
                        if (b != null) {
                            // A bomb in the path is set to explode 50 units from now and the blast
                            // stops there; that bomb's run loops end once the clock passes its
                            // deadline, so explosions chain.
                            b.nastWybuch(clock.getTime() + 50);
                            return;
                        }
                        wybuch1(x, y);
                        x += dx;
                        y += dy;
                        clock.sleep(10);
                    }
                }
            });
        }

        public void run() {
            Trans t = s.addTrans();

            // Pulses for at most 300 steps of 10; the scale swings between 0.5 and 1.5 with a
            // period of 100 steps, for example a peak of 1.5 at i = 25. The loop ends early once a
            // chained deadline is reached.
            for (int i = 0; i < 300 && !(clock.getTime() >= nw); i++) {
                t.clear();
                t.scale(1 + Math.sin(i * Math.PI / 50) / 2);
                clock.sleep(10);
            }
            // Grows the bomb over up to 20 steps to scale 2.9 (1 + 19/10); this is skipped when
            // the deadline has already passed.
            for (int i = 0; i < 20 && clock.getTime() < nw; i++) {
                t.clear();
                t.scale(1 + ((double) i / 10));
                clock.sleep(10);
            }

            wybuch(-1, 0);
            wybuch(1, 0);
            wybuch(0, -1);
            wybuch(0, 1);

            // Removing the entry after the blast threads start frees the cell again for CanGo.
            bomby.remove(new Point(posX, posY));
            surf.removePic(s);
        }
    }

    /**
     * Fills every cell with brick, then empties each interior cell that has an odd coordinate.
     * Pillars stay where both coordinates are even, for example (2, 2) stays brick while (1, 2) is
     * empty, and the outer ring stays brick.
     */
    void budujMape() {
        mapa = new int[w][h];

        for (int i = 0; i < w; i++)
            for (int j = 0; j < h; j++)
                mapa[i][j] = CEGLA;

        for (int i = 1; i < w - 1; i++)
            for (int j = 1; j < h - 1; j++) {
                if ((i & 1) != 0 || (j & 1) != 0) mapa[i][j] = PUSTE;
            }

        for (int i = 0; i < w; i++)
            for (int j = 0; j < h; j++) {
                // Each cell gets its own Pole; because Pole reads mapa at paint time, later map
                // changes show without rebuilding.
                surf.getSprite().addPic(new Pole(i, j), i, j);
            }
    }

    private class Pole implements Paintable {
        int x, y;

        Pole(int p_x, int p_y) {
            x = p_x;
            y = p_y;
        }

        public void paint(Graphics2D g) {
            if (mapa[x][y] == CEGLA) {
                GraphUtils.drawImage(g, cegly, 1, 1);
            }
        }
    }

    public static void main(String[] params){
        // Starts a local game of DynaGame for two players.
        Game.startLocalGame(DynaGame.class, "DynIa", 2);
   }
}
