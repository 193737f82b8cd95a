package scm.graph;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

/**
 * What the canvas shows: the root sprite over a background, in units. Without a virtual rect one
 * unit is a pixel and the origin is the canvas centre.
 */
public class Surface {
    private final Clock clock;
    private final Sprite root = new Sprite(null);
    private volatile Color background = Color.WHITE;
    private volatile Rectangle2D.Double rect;

    Surface(Clock clock) {
        this.clock = clock;
    }

    /** The canvas shows this rectangle of units, scaled evenly and centred. */
    public void setVirtualRect(double x, double y, double w, double h) {
        rect = new Rectangle2D.Double(x, y, w, h);
    }

    public void addPic(Sprite s) {
        root.addPic(s, 0, 0);
    }

    public void removePic(Sprite s) {
        root.removePic(s);
    }

    public Sprite getSprite() {
        return root;
    }

    public Clock getClock() {
        return clock;
    }

    public void setBackground(Color c) {
        background = c;
    }

    void paint(Graphics2D g, int w, int h) {
        g.setColor(background);
        g.fillRect(0, 0, w, h);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Rectangle2D.Double r = rect;
        if (r == null) {
            g.translate(w / 2.0, h / 2.0);
        } else {
            double s = Math.min(w / r.width, h / r.height);
            g.translate((w - r.width * s) / 2 - r.x * s, (h - r.height * s) / 2 - r.y * s);
            g.scale(s, s);
        }
        root.paint(g);
    }
}
