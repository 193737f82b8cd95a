package scm.graph;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import javax.imageio.ImageIO;

public class GraphUtils {
    static {
        // no disk cache: an applet's sandbox may not write temporary files
        ImageIO.setUseCache(false);
    }

    /** An image from the classpath, or null when missing; transparent keeps its alpha. */
    public static Image loadImage(String path, boolean transparent) {
        URL url = GraphUtils.class.getResource("/" + path);
        try {
            BufferedImage read = url == null ? null : ImageIO.read(url);
            if (read == null) {
                System.err.println("no image " + path);
                return null;
            }
            BufferedImage im = new BufferedImage(read.getWidth(), read.getHeight(),
                transparent ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
            im.createGraphics().drawImage(read, 0, 0, null);
            return im;
        } catch (IOException e) {
            System.err.println("image " + path + ": " + e.getMessage());
            return null;
        }
    }

    public static Image loadImage(String path) {
        return loadImage(path, true);
    }

    /** Draws im w×h units, centred on the origin. */
    public static void drawImage(Graphics2D g, Image im, double w, double h) {
        AffineTransform at = AffineTransform.getTranslateInstance(-w / 2, -h / 2);
        at.scale(w / im.getWidth(null), h / im.getHeight(null));
        g.drawImage(im, at, null);
    }

    /** On its own clock thread, runs t to identity over time, one change each step, then removes it. */
    public static void erase(Clock c, Trans t, double time, double step) {
        c.startThread(() -> {
            double[] from = new double[6];
            t.get().getMatrix(from);
            double[] id = {1, 0, 0, 1, 0, 0};
            int n = (int) Math.max(1, Math.round(time / step));
            for (int i = 1; i <= n; i++) {
                c.sleep(step);
                double[] m = new double[6];
                for (int k = 0; k < 6; k++) {
                    m[k] = from[k] + (id[k] - from[k]) * i / n;
                }
                t.set(new AffineTransform(m));
            }
            t.remove();
        });
    }
}
