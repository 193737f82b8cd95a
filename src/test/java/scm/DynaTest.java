/*
 * Starts the Dyna game, either through its main or as an applet in a host frame, and drives it
 * with key presses sent through Player. It checks the results by painting the canvas into an image
 * and sampling pixel colours at cell centres or over whole colour patches. Every test depends on
 * real elapsed time, so each key hold and each sleep sets how far a player walks or how long a
 * bomb burns.
 */
package scm;

import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

/** dyna.Dyna's main and dyna.DynaApplet in a window. 40 px a cell, the maze 100 px from the left. */
class DynaTest {
    /**
     * Colours are 24-bit values with no alpha, matching getRGB results masked with 0xffffff.
     */
    static final int BRICK = 0xaa5028, PURPLE = 0x9623c8, RED = 0xff0000, CYAN = 0x00c8ff, FLAME = 0xffc800;

    /**
     * Samples the centre pixel of cell (i,j), for example (13,13) maps to x = 100+20+520 = 640 and
     * y = 20+520 = 540.
     */
    static int at(BufferedImage im, int i, int j) {
        return im.getRGB(100 + 20 + 40 * i, 20 + 40 * j) & 0xffffff;
    }

    /** The cell column of player 1. */
    static double column(Player p) {
        // Takes the mean x of all red pixels, subtracts the centre of column 0 (120) and divides
        // by 40, so a mean of 200 gives column 2.0. With no red pixels the mean is 0/0, giving
        // NaN.
        return (p.find(RED)[1] - 120) / 40;
    }

    /** Ms from now until cell (i,j) shows a flame, or -1 within ms. */
    static long flameAt(Player p, int i, int j, long ms) throws InterruptedException {
        // Polls about every 10 ms and reports the elapsed time at the first sample that shows the
        // flame colour.
        long t = System.currentTimeMillis();
        while (System.currentTimeMillis() - t < ms) {
            if (at(p.screen(), i, j) == FLAME) {
                return System.currentTimeMillis() - t;
            }
            Thread.sleep(10);
        }
        return -1;
    }

    @Test
    void playersWalkTheMazeAndABombBlowsUpWhoStaysInTheFlames() throws Throwable {
        try (Player p = new Player("DynIa", () -> dyna.Dyna.main(null))) {
            BufferedImage im = p.screen();
            assertEquals(BRICK, at(im, 0, 0));
            assertEquals(BRICK, at(im, 2, 2));
            assertEquals(PURPLE, at(im, 3, 3));
            assertEquals(RED, at(im, 1, 1));
            assertEquals(CYAN, at(im, 13, 13));
            p.hold(VK_RIGHT, 200);
            p.hold(VK_DOWN, 300);
            // Column 2 at row centre y 60 (row 1) means the player went right two cells and the
            // down key did not move it.
            assertEquals(2, column(p), 0.2);
            assertEquals(60, p.find(RED)[2], 4, "the brick at (2,2) stopped the step down");
            p.hold(VK_SHIFT, 30);
            // The cyan pixel count is player 2's drawn size; the largest count over roughly 4 s of
            // 100 ms samples must exceed four times the starting size.
            double size = p.find(CYAN)[0], biggest = 0;
            for (int i = 0; i < 40; i++) {
                Thread.sleep(100);
                biggest = Math.max(biggest, p.find(CYAN)[0]);
            }
            assertTrue(biggest > 4 * size, "player 2 blew up in its own bomb's flames");
            assertEquals(CYAN, at(p.screen(), 13, 13), "and came back home");
        }
    }

    @Test
    void aBombBlocksTheWayBack() throws Throwable {
        try (Player p = new Player("DynIa", () -> dyna.Dyna.main(null))) {
            // Drops a bomb at the start cell, walks right, then tries to walk back; ending near
            // column 2 means the bomb cell stopped the return.
            p.hold(VK_CONTROL, 30);
            p.hold(VK_RIGHT, 400);
            p.hold(VK_LEFT, 500);
            assertEquals(2, column(p), 0.1);
        }
    }

    @Test
    void flamesRunThreeCellsAndStopAtBricks() throws Throwable {
        try (Player p = new Player("DynIa", () -> dyna.Dyna.main(null))) {
            p.hold(VK_RIGHT, 600);
            p.hold(VK_CONTROL, 30);
            boolean right = false, beyond = false, past = false;
            long t = System.currentTimeMillis();
            while (System.currentTimeMillis() - t < 4500) {
                BufferedImage im = p.screen();
                // Each flag is OR-ed over every frame in 4.5 s, so a flame seen in any single
                // frame sets it.
                right |= at(im, 7, 1) == FLAME;
                // x = 100+320+25 = 445 lies in column 8, 5 px right of that cell's centre, at row
                // 1's centre height.
                beyond |= (im.getRGB(100 + 8 * 40 + 25, 60) & 0xffffff) == FLAME;
                past |= at(im, 4, 3) == FLAME;
                Thread.sleep(10);
            }
            assertTrue(right, "three cells to the right");
            assertFalse(beyond, "not four");
            assertFalse(past, "the brick at (4,2) stopped the flame going down");
        }
    }

    @Test
    void flamesSetOffAnotherBombAtOnce() throws Throwable {
        try (Player p = new Player("DynIa", () -> dyna.Dyna.main(null))) {
            p.hold(VK_CONTROL, 30);
            p.hold(VK_RIGHT, 400);
            p.hold(VK_CONTROL, 30);
            // The second wait starts only after the first flame is seen, so the second value is
            // measured from that moment.
            long first = flameAt(p, 2, 1, 4500), second = flameAt(p, 6, 1, 1000);
            assertTrue(first > 0 && second >= 0 && second < 250, "the second bomb went off with the first: " + second);
        }
    }

    @Test
    void appletPlaysInsideItsHostWindow() throws Throwable {
        Frame host = new Frame("applet host");
        dyna.DynaApplet applet = new dyna.DynaApplet();
        host.add(applet);
        host.setSize(800, 600);
        // init runs before the frame is shown and start runs after it, in that order.
        applet.init();
        host.setVisible(true);
        applet.start();
        try (Player p = new Player(host)) {
            double start = column(p);
            p.hold(VK_RIGHT, 300);
            // A 300 ms hold should carry the player about 1.5 cells, within 0.3.
            assertEquals(start + 1.5, column(p), 0.3);
        }
    }
}
