/*
 * Starts the Obsaro game and reads which letter it shows by painting each letter A to Z in three
 * fonts with the game's own Letter class, then picking the glyph whose shape best matches the
 * non-background pixels of the screen. The tests press the shown letter, a wrong letter or a
 * non-letter key, wait fixed times and check whether the letter changed. One test loads the game
 * through a class loader that hides the single-letter sound files.
 */
package scm;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.net.URLClassLoader;
import obsaro.Letter;
import org.junit.jupiter.api.Test;

/** obsaro.App1's main; the letter on screen is read back by matching the game's own glyphs. */
class ObsaroTest {
    /**
     * The background colour; any pixel that is not purple counts as part of a drawn letter.
     */
    static final int PURPLE = 0x9623c8;

    /** The letter drawn dx right of the centre: the glyph of the game's three fonts that fits best. */
    static char letter(BufferedImage screen, int dx) {
        char best = 0;
        long bestMiss = Long.MAX_VALUE;
        for (String name : new String[] {"SansSerif", "Serif", "Monospaced"}) {
            for (char c = 'A'; c <= 'Z'; c++) {
                // Each of the 78 candidates is painted on a fresh white image the size of the
                // screen.
                BufferedImage im = new BufferedImage(screen.getWidth(), screen.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = im.createGraphics();
                g.setColor(java.awt.Color.WHITE);
                g.fillRect(0, 0, im.getWidth(), im.getHeight());
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // Moves the origin to the screen centre plus dx, so the candidate is painted where
                // the game would draw a letter offset by dx.
                g.translate(im.getWidth() / 2 + dx, im.getHeight() / 2);
                new Letter(new Font(name, 0, 400), "" + c).paint(g);
                long miss = 0;
                for (int y = 0; y < im.getHeight(); y += 2) {
                    // Every second pixel is compared in both directions, inside a 400 px band
                    // starting at 200+dx, clipped to the image; for dx = 200 that band is x 400 to
                    // 800.
                    for (int x = Math.max(0, 200 + dx); x < Math.min(im.getWidth(), 600 + dx); x += 2) {
                        boolean glyph = (im.getRGB(x, y) & 0xffffff) != 0xffffff;
                        boolean shown = (screen.getRGB(x, y) & 0xffffff) != PURPLE;
                        miss += glyph != shown ? 1 : 0;
                    }
                }
                // A strict less-than keeps the first candidate when two candidates tie.
                if (miss < bestMiss) {
                    bestMiss = miss;
                    best = c;
                }
            }
        }
        return best;
    }

    static Player start() throws Throwable {
        return start(() -> obsaro.App1.main(null));
    }

    static Player start(Player.Main main) throws Throwable {
        // The 1500 ms pause after the window appears gives the first letter time to show.
        Player p = new Player("Obsaro", main);
        Thread.sleep(1500);
        return p;
    }

    @Test
    void rightKeySpinsTheLetterAwayAndBringsANewOne() throws Throwable {
        try (Player p = start()) {
            assertEquals(PURPLE, p.screen().getRGB(5, 5) & 0xffffff);
            char shown = letter(p.screen(), 0);
            // For the capitals A to Z, the char value equals the matching VK_ key code, so the
            // letter itself serves as the key.
            p.hold(shown, 50);
            Thread.sleep(2500);
            char next = letter(p.screen(), 0);
            assertNotEquals(shown, next);
        }
    }

    @Test
    void wrongLetterSlidesInBesideAndKeysWaitForTheReminder() throws Throwable {
        try (Player p = start()) {
            char shown = letter(p.screen(), 0), wrong = shown == 'A' ? 'B' : 'A';
            p.hold(wrong, 50);
            Thread.sleep(2300);
            BufferedImage both = p.screen();
            // After a wrong key, the wrong letter is expected 200 px right of the centre and the
            // shown one 200 px left.
            assertEquals(wrong, letter(both, 200));
            assertEquals(shown, letter(both, -200));
            // Pressed too early, the right key leaves the letter in place; the same key pressed
            // after a further 1.5 s changes it.
            p.hold(shown, 50);
            Thread.sleep(3500);
            assertEquals(shown, letter(p.screen(), 0), "the right key waited for the reminder");
            Thread.sleep(1500);
            p.hold(shown, 50);
            Thread.sleep(2500);
            assertNotEquals(shown, letter(p.screen(), 0));
        }
    }

    @Test
    void wrongLetterWhoseSoundIsMissingStillEndsTheBlock() throws Throwable {
        URL classes = scm.graph.Play.class.getProtectionDomain().getCodeSource().getLocation();
        // The platform class loader as parent makes this loader define the game classes itself
        // from the compiled classes location, so each resource lookup reaches this findResource,
        // which hides names like a.wav.
        ClassLoader noLetterSounds = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader()) {
            public URL findResource(String name) {
                return name.matches("[a-z]\\.wav") ? null : super.findResource(name);
            }
        };
        // main is invoked reflectively through that loader; the cast passes null as the String[]
        // argument itself rather than as a varargs array.
        try (Player p = start(() -> noLetterSounds.loadClass("obsaro.App1").getMethod("main", String[].class)
                .invoke(null, (Object) null))) {
            char shown = letter(p.screen(), 0), wrong = shown == 'A' ? 'B' : 'A';
            p.hold(wrong, 50);
            Thread.sleep(6500);
            p.hold(shown, 50);
            Thread.sleep(2500);
            assertNotEquals(shown, letter(p.screen(), 0));
        }
    }

    @Test
    void keyThatIsNoLetterBlocksWhileItsClipsPlay() throws Throwable {
        try (Player p = start()) {
            char shown = letter(p.screen(), 0);
            // '1' is no letter; the shown letter pressed right after it must not change the
            // display.
            p.hold('1', 50);
            p.hold(shown, 50);
            Thread.sleep(2500);
            assertEquals(shown, letter(p.screen(), 0));
            p.hold(shown, 50);
            Thread.sleep(2500);
            assertNotEquals(shown, letter(p.screen(), 0));
        }
    }
}
