/*
 * Runs a game's main, waits for its frame by title and finds the canvas by descending through each
 * container's first child. Keys are dispatched as synthetic events straight to the canvas, and the
 * canvas is painted into an image for pixel checks. find and blobs summarise one colour of such an
 * image. close disposes the frame, so try-with-resources closes the game window after each test.
 */
package scm;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

/** Starts a game's main as a player does, then plays it through its window: keys on the canvas, pixels it shows. */
public class Player implements AutoCloseable {
    /**
     * Unlike Runnable, run may throw a checked exception, so a lambda can call main directly.
     */
    public interface Main {
        void run() throws Throwable;
    }

    public final Frame frame;
    public final Canvas canvas;

    public Player(String title, Main main) throws Throwable {
        this(started(title, main));
    }

    /** Plays the game canvas inside frame. */
    public Player(Frame frame) throws InterruptedException {
        this.frame = frame;
        Component c = frame;
        // Assumes the canvas lies on the chain of first children; any other component on that
        // chain fails the cast.
        while (!(c instanceof Canvas)) {
            c = ((java.awt.Container) c).getComponent(0);
        }
        canvas = (Canvas) c;
        Thread.sleep(300);
    }

    static Frame started(String title, Main main) throws Throwable {
        // main runs on the calling thread, so the window search starts only after main returns.
        main.run();
        return window(title);
    }

    /** The open window titled title. */
    public static Frame window(String title) throws InterruptedException {
        // Makes 100 attempts 50 ms apart, about 5 s in all. isDisplayable skips disposed frames
        // that getFrames still lists, such as a window closed by an earlier test.
        for (int i = 0; i < 100; i++) {
            for (Frame f : Frame.getFrames()) {
                if (f.isDisplayable() && f.getTitle().equals(title)) {
                    return f;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no window " + title);
    }

    /** Joins the game server on this machine in the background, as a player's Game.main does. */
    public static void join(String gameClass, int port) {
        // Runs Game.main on its own thread so the test goes on; a failure there ends only that
        // thread.
        new Thread(() -> {
            try {
                scm.game.Game.main(new String[] {gameClass, "localhost", "" + port});
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
    }

    public static void key(Component c, int code, boolean pressed) {
        // dispatchEvent delivers the event to the component's listeners at once, with no keyboard
        // focus needed; the event carries no modifiers and no key char.
        c.dispatchEvent(new KeyEvent(c, pressed ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED,
            System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    public void press(int code) {
        key(canvas, code, true);
    }

    public void release(int code) {
        key(canvas, code, false);
    }

    /**
     * The game sees the key held down for ms milliseconds of real time.
     */
    public void hold(int code, long ms) throws InterruptedException {
        press(code);
        Thread.sleep(ms);
        release(code);
    }

    /** What the canvas shows now. */
    public BufferedImage screen() {
        // Paints the canvas into an image of its current size rather than capturing the screen.
        BufferedImage im = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
        canvas.paint(im.getGraphics());
        return im;
    }

    /** Pixels of colour rgb: {count, mean x, mean y, min x, max x, min y, max y}. */
    public static double[] find(BufferedImage im, int rgb) {
        // With no matching pixel, the result is count 0, NaN means, mins of 1e9 and maxes of -1.
        double n = 0, sx = 0, sy = 0, x0 = 1e9, x1 = -1, y0 = 1e9, y1 = -1;
        for (int y = 0; y < im.getHeight(); y++) {
            for (int x = 0; x < im.getWidth(); x++) {
                if ((im.getRGB(x, y) & 0xffffff) == rgb) {
                    n++;
                    sx += x;
                    sy += y;
                    x0 = Math.min(x0, x);
                    x1 = Math.max(x1, x);
                    y0 = Math.min(y0, y);
                    y1 = Math.max(y1, y);
                }
            }
        }
        return new double[] {n, sx / n, sy / n, x0, x1, y0, y1};
    }

    /** How many separate patches of colour rgb the image shows. */
    public static int blobs(BufferedImage im, int rgb) {
        // Flood-fills over four neighbours, with pixel index y*w + x, and counts one patch for
        // each unvisited pixel of the colour.
        int w = im.getWidth(), n = 0;
        boolean[] seen = new boolean[w * im.getHeight()];
        java.util.ArrayDeque<Integer> todo = new java.util.ArrayDeque<>();
        for (int start = 0; start < seen.length; start++) {
            if (seen[start] || (im.getRGB(start % w, start / w) & 0xffffff) != rgb) {
                continue;
            }
            n++;
            todo.add(start);
            seen[start] = true;
            while (!todo.isEmpty()) {
                int p = todo.poll(), x = p % w, y = p / w;
                for (int q : new int[] {p - 1, p + 1, p - w, p + w}) {
                    int qx = q % w, qy = q / w;
                    // The distance check drops left and right neighbours that wrap to another row:
                    // with w = 10, p = 10 is (0,1) and p-1 = 9 is (9,0), at distance 10.
                    if (q >= 0 && q < seen.length && Math.abs(qx - x) + Math.abs(qy - y) == 1 && !seen[q]
                        && (im.getRGB(qx, qy) & 0xffffff) == rgb) {
                        seen[q] = true;
                        todo.add(q);
                    }
                }
            }
        }
        return n;
    }

    public double[] find(int rgb) {
        return find(screen(), rgb);
    }

    public void close() {
        frame.dispose();
    }
}
