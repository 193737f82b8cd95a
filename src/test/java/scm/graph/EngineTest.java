/*
 * Tests the scm.graph rules the games depend on: clock threads and time, how a sprite stacks its
 * transforms, where a surface places things on screen, erase and clip loading. A RECORD pic stores
 * the graphics transform in force when it is painted, so a test can map a point through it. Time
 * advances only when tests post ticks.
 */
package scm.graph;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.Test;

/** The engine's rules the games rest on; clocks here run in network mode, moved 10 by each posted tick. */
class EngineTest {
    /**
     * Posts n empty ticks, each worth 10 time units, then sleeps 200 ms so the woken threads can
     * run; with n = 0 it only waits.
     */
    static void ticks(Clock c, int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            c.post(() -> { });
        }
        Thread.sleep(200);
    }

    @Test
    void clockThreadsWakeByTimeThenStartAndAStartedOneWaitsForItsStarter() throws InterruptedException {
        Clock c = new Clock(true, () -> { });
        List<String> log = new CopyOnWriteArrayList<>();
        c.startThread(() -> {
            c.startThread(() -> log.add("b" + c.getTime()));
            log.add("a");
            c.sleep(10);
            log.add("a" + c.getTime());
        });
        c.startThread(() -> {
            c.sleep(10);
            log.add("c" + c.getTime());
        });
        ticks(c, 0);
        // With no ticks, only the steps before a sleep have run, and b logs only after its starter
        // a.
        assertEquals(List.of("a", "b0.0"), log, "time waits for the ticks");
        ticks(c, 1);
        // One tick moves time to 10, and a wakes before c, in the order their threads were
        // started.
        assertEquals(List.of("a", "b0.0", "a10.0", "c10.0"), log);
    }

    /**
     * Paints into a 1x1 image only to trigger RECORD, then returns what RECORD left in last.
     */
    static AffineTransform painted(Sprite s) {
        BufferedImage im = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        s.paint(im.createGraphics());
        return last;
    }

    /**
     * Holds the transform from the latest RECORD paint and is shared by all tests.
     */
    static AffineTransform last;

    static final Paintable RECORD = g -> last = g.getTransform();

    @Test
    void transStackAppliesOutermostFirst() {
        Sprite s = new Sprite(RECORD);
        s.addTrans().translate(10, 0);
        Trans inner = s.addTrans();
        inner.scale(2);
        s.addFirstTrans().rotate(90);
        Trans before = s.addBefore(inner);
        before.translate(0, 5);
        // The stack from outermost is rotate(90), translate(10,0), before, scale 2. Mapping (1,0)
        // through it gives (2,0), then (2,5), then (12,5), then (-5,12) after the quarter turn.
        Point2D p = painted(s).transform(new Point2D.Double(1, 0), null);
        assertEquals(-5, p.getX(), 1e-9);
        assertEquals(12, p.getY(), 1e-9);
        before.remove();
        assertFalse(before.isActive());
        p = painted(s).transform(new Point2D.Double(1, 0), null);
        // With before removed the path is (2,0), then (12,0), then (0,12).
        assertEquals(12, p.getY(), 1e-9);
        assertEquals(0, p.getX(), 1e-9);
    }

    @Test
    void surfaceShowsTheVirtualRectEvenlyCentredOrPixelsAroundTheCentre() {
        Surface surf = new Surface(new Clock(true, () -> { }));
        Sprite root = surf.getSprite();
        root.addPic(RECORD, 1, 2);
        BufferedImage im = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        surf.paint(im.createGraphics(), 800, 600);
        // With no virtual rect set, units are pixels around the centre (400,300), so a pic at
        // (1,2) lands at (401,302).
        assertEquals(new Point2D.Double(401, 302), last.transform(new Point2D.Double(0, 0), null));
        surf.setVirtualRect(-0.5, -0.5, 15, 15);
        surf.paint(im.createGraphics(), 800, 600);
        // A 15-unit-tall rect in 600 px gives 40 px a unit, and the 600 px width is centred in
        // 800, leaving 100 px. The pic at (1,2) is 1.5 and 2.5 units past the corner at -0.5.
        assertEquals(new Point2D.Double(100 + 1.5 * 40, 2.5 * 40), last.transform(new Point2D.Double(0, 0), null));
    }

    @Test
    void eraseRunsATransToIdentityThenRemovesIt() throws InterruptedException {
        Clock c = new Clock(true, () -> { });
        Sprite s = new Sprite(RECORD);
        Trans t = s.addTrans();
        t.translate(10, 0);
        GraphUtils.erase(c, t, 100, 10);
        ticks(c, 5);
        // After 5 ticks (time 50) of a 100-unit erase, the translation has fallen halfway, from 10
        // to 5.
        assertEquals(5, t.get().getTranslateX(), 1e-9);
        assertTrue(t.isActive());
        ticks(c, 5);
        assertFalse(t.isActive());
    }

    @Test
    void clipsLoadFromTheClasspathAndAMissingOneIsNull() {
        assertNull(Play.loadClip("wrong1.wav"));
        // A clip that exists loads with a length() of 500.
        assertEquals(500, Play.loadClip("literka.wav").length(), 1e-9);
    }
}
