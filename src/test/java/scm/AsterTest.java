/*
 * Starts each Aster variant in a real window through Player, presses keys and judges the result
 * from screen pixels of one colour. find returns an array whose index 0 grows with the coloured
 * area and whose other entries are used here as pixel positions of its centre and edges. The
 * network aster7 test takes the game server's part: it opens a socket, sends the hello line, then
 * writes every tick and key change itself, so virtual time is exact.
 */
package scm;

import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.*;
import static scm.Player.blobs;
import static scm.Player.find;

import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import org.junit.jupiter.api.Test;

/** Each Aster main in its window, keys on the controllers its initLocalGame makes. 8 px a unit. */
class AsterTest {
    /**
     * 24-bit RGB: red and green are the two ships, black the missiles.
     */
    static final int RED = 0xff0000, GREEN = 0x00ff00, BLACK = 0;

    @Test
    void aster1MovesTheShipATenthOfAUnitEachTick() throws Throwable {
        try (Player p = new Player("AsterWar", () -> aster1.Aster.main(null))) {
            double[] start = p.find(RED);
            assertEquals(8, start[4], 3, "right corner at x=1");
            assertEquals(16, start[6], 3, "bottom at y=2");
            long t = System.nanoTime();
            p.press(VK_RIGHT);
            p.press(VK_DOWN);
            Thread.sleep(500);
            p.release(VK_RIGHT);
            p.release(VK_DOWN);
            // Elapsed time in 10 ms periods, e.g. 520 ms gives 52, so the ship should have moved
            // 5.2 units (41.6 px) each way, within a quarter of that.
            double ticks = (System.nanoTime() - t) / 1e7;
            Thread.sleep(100);
            double[] end = p.find(RED);
            assertEquals(ticks * 0.1, (end[4] - start[4]) / 8, ticks * 0.025);
            assertEquals(ticks * 0.1, (end[6] - start[6]) / 8, ticks * 0.025);
        }
    }

    @Test
    void aster2ThrustsAlongTheHeadingAndWrapsAtTheEdge() throws Throwable {
        try (Player p = new Player("AsterWar", () -> aster2.Aster.main(null))) {
            p.hold(VK_UP, 100);
            Thread.sleep(300);
            double[] ship = p.find(RED);
            // Below 480 px is the bottom fifth of the 600-px canvas.
            assertTrue(ship[2] > 60 * 8, "flew up off the top and came in at the bottom: " + ship[2]);
            assertTrue(ship[3] < 2 * 8, "no sideways drift: " + ship[3]);
        }
    }

    /** Turns the ship to the right, fires, turns left: true when the ship turned while the missile flew. */
    static boolean turnsWhileMissileFlies(Player p) throws InterruptedException {
        // The test reads the ship from the top-left 24-px square and looks for a missile only
        // right of x=48, so the two regions never mix.
        p.hold(VK_RIGHT, 200);
        Thread.sleep(50);
        BufferedImage before = p.screen();
        p.hold(VK_SPACE, 40);
        p.press(VK_LEFT);
        Thread.sleep(300);
        BufferedImage during = p.screen();
        p.release(VK_LEFT);
        assertTrue(find(during.getSubimage(48, 0, 752, 600), RED)[0] > 0, "a missile far right of the ship");
        // A turn changes how many red pixels fall in the corner square.
        return find(before.getSubimage(0, 0, 24, 24), RED)[0] != find(during.getSubimage(0, 0, 24, 24), RED)[0];
    }

    @Test
    void aster3ShipWaitsForItsMissile() throws Throwable {
        try (Player p = new Player("AsterWar", () -> aster3.Aster.main(null))) {
            assertFalse(turnsWhileMissileFlies(p));
        }
    }

    @Test
    void aster4MissileFliesOnItsOwnWhileTheShipTurns() throws Throwable {
        try (Player p = new Player("AsterWar", () -> aster4.Aster.main(null))) {
            assertTrue(turnsWhileMissileFlies(p));
        }
    }

    @Test
    void aster5HasARedShipOnArrowsAndAGreenOneOnWasd() throws Throwable {
        try (Player p = new Player("AsterWar", () -> aster5.Aster.main(null))) {
            p.hold(VK_DOWN, 100);
            p.hold(VK_S, 50);
            Thread.sleep(600);
            double[] red = p.find(RED), green = p.find(GREEN);
            assertTrue(green[6] > 3 * 8, "green backed down: " + green[6]);
            assertTrue(red[6] > green[6] + 8, "red backed down further: " + red[6]);
            assertEquals(0, p.find(BLACK)[0]);
            p.hold(VK_CONTROL, 30);
            Thread.sleep(30);
            double[] missile = p.find(BLACK);
            // Its top edge above the ship's.
            assertTrue(missile[0] > 0 && missile[5] < red[5], "red fired up ");
        }
    }

    @Test
    void aster6HitShipBlowsUpAndComesBackAtTheCentre() throws Throwable {
        try (Player p = new Player("AsterWar", () -> aster6.Aster.main(null))) {
            double shipPixels = p.find(RED)[0];
            p.hold(VK_S, 50);
            Thread.sleep(1500);
            p.hold(VK_SHIFT, 30);
            double biggest = 0;
            double[] red = null;
            for (int i = 0; i < 60; i++) {
                Thread.sleep(50);
                red = p.find(RED);
                biggest = Math.max(biggest, red[0]);
            }
            assertTrue(biggest > 4 * shipPixels, "grew: " + biggest);
            // Back at the 800×600 canvas centre, 400,300 px.
            assertEquals(50 * 8, red[1], 8);
            assertEquals(37.5 * 8, red[2], 12);
        }
    }

    @Test
    void aster7StartsAtRandomAndFiresOneMissilePerPress() throws Throwable {
        try (Player p = new Player("AsterWar", () -> aster7.Aster.main(null))) {
            // Its left or top edge beyond 2 units.
            assertTrue(p.find(RED)[3] > 16 || p.find(RED)[5] > 16, "red not at the corner");
            p.press(VK_CONTROL);
            Thread.sleep(150);
            assertEquals(1, blobs(p.screen(), BLACK));
            p.release(VK_CONTROL);
        }
    }

    /** {turns of 5 degrees, miss} that best point a missile from (x,y), heading dir, at (tx,ty) 8 to 40 away. */
    static double[] aim(double x, double y, double dir, double tx, double ty) {
        // Any candidate beats this start; with none in range k stays 0 and the miss 1e9.
        double[] best = {0, 1e9};
        for (int k = -36; k < 36; k++) {
            // Heading 0 points up the screen and grows clockwise, as in Trans.rotate, since screen
            // y runs down.
            double d = Math.toRadians(dir + 5 * k), ux = Math.sin(d), uy = -Math.cos(d);
            // along is the target's distance ahead on the heading, miss its distance off that
            // line; from (0,0) heading 0 a target at (0,-20) gives along 20, miss 0.
            double along = (tx - x) * ux + (ty - y) * uy, miss = Math.abs((tx - x) * uy - (ty - y) * ux);
            if (along > 8 && along < 40 && miss < best[1]) {
                best = new double[] {k, miss};
            }
        }
        return best;
    }

    /** Turns ship 1 by k ticks, fires once, then lets n more ticks pass. */
    static void turnAndFire(PrintWriter server, int k, int n) {
        // Index 2 turns for negative k, 3 otherwise, and index 4 fires; key code 0 is sent with
        // each.
        int key = k < 0 ? 2 : 3;
        server.println("T 1:" + key + ":0:1");
        for (int i = 1; i < Math.abs(k); i++) {
            server.println("T");
        }
        // The turn key is held for |k| ticks: for k=-3 the lines are "T 1:2:0:1", "T", "T", then
        // this release with the fire press, which is released one tick later.
        server.println("T 1:" + key + ":0:0 1:4:0:1");
        server.println("T 1:4:0:0");
        for (int i = 0; i < n; i++) {
            server.println("T");
        }
    }

    /** Green's ship nose-to-tail centre on screen, from its pose. */
    static void assertGreenAt(Player p, double x, double y, double dir) {
        double[] green = p.find(GREEN);
        double d = Math.toRadians(dir);
        // The centre lies 2/3 unit behind the pose point along the heading, 8 px per unit, within
        // 12 px.
        assertEquals((x - Math.sin(d) * 2 / 3) * 8, green[1], 12);
        assertEquals((y + Math.cos(d) * 2 / 3) * 8, green[2], 12);
        // An exploding ship covers many more pixels than this.
        assertTrue(green[0] < 800, "not blowing up");
    }

    @Test
    void aster7HitShipComesBackAtRandomShieldedForThreeSeconds() throws Throwable {
        // a seed whose start and respawn places let ship 1 aim both missiles closely
        long seed = 0;
        double[] pose, first, second;
        do {
            java.util.Random r = new java.util.Random(++seed);
            pose = new double[9];
            for (int i = 0; i < 9; i++) {
                // Nine draws from the seed, scaled by 100, 75 and 360 in turn: x, y and heading
                // for ship 1, then green's start and then its respawn place.
                pose[i] = new double[] {100, 75, 360}[i % 3] * r.nextDouble();
            }
            first = aim(pose[0], pose[1], pose[2], pose[3], pose[4]);
            // The ship has only turned, so the second shot starts at the same place with the
            // heading left by the first turn; both misses must be under 0.4 units.
            second = aim(pose[0], pose[1], pose[2] + 5 * first[0], pose[6], pose[7]);
        } while (first[1] > 0.4 || second[1] > 0.4);
        try (java.net.ServerSocket server = new java.net.ServerSocket(0)) {
            int port = server.getLocalPort();
            Player.join("aster7.Aster", port);
            PrintWriter out = new PrintWriter(server.accept().getOutputStream(), true);
            // This peer is player 1 of 2 and draws from the chosen seed.
            out.println("1 2 " + seed);
            try (Player p = new Player("aster7.Aster player 1", () -> { })) {
                // 310 ticks move the network clock 3100 before the first shot.
                for (int i = 0; i < 310; i++) {
                    out.println("T");
                }
                // 150 ticks give the missile 1500 of virtual time; the real sleep lets the peer
                // apply and paint them.
                turnAndFire(out, (int) first[0], 150);
                Thread.sleep(1500);
                assertGreenAt(p, pose[6], pose[7], pose[8]);
                turnAndFire(out, (int) second[0], 150);
                Thread.sleep(1500);
                // Green is still at its respawn pose, so the second hit did not move it.
                assertGreenAt(p, pose[6], pose[7], pose[8]);
            }
        }
    }

    @Test
    void aster8ReloadsFor500() throws Throwable {
        try (Player p = new Player("AsterWar", () -> aster8.Aster.main(null))) {
            p.press(VK_SHIFT);
            Thread.sleep(700);
            // With a reload of 500, Shift held 700 ms must give exactly two missiles.
            assertEquals(2, blobs(p.screen(), BLACK));
            p.release(VK_SHIFT);
        }
    }

    @Test
    void talvolorFiresOncePerPress() throws Throwable {
        try (Player p = new Player("AsterWar", () -> talvolor.Aster.main(null))) {
            p.hold(VK_CONTROL, 100);
            Thread.sleep(50);
            p.hold(VK_CONTROL, 100);
            assertEquals(2, blobs(p.screen(), BLACK));
        }
    }
}
