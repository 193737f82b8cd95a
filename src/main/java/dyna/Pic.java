/*
 * A Paintable that draws an Image at size sw by sh through GraphUtils.drawImage and draws nothing
 * when the image is null. The single-argument constructors use the image's own pixel width and
 * height as the size.
 */
package dyna;

import java.awt.Graphics2D;
import java.awt.Image;

import scm.graph.GraphUtils;
import scm.graph.Paintable;

public class Pic implements Paintable {
    private Image im;
    private double sw, sh;

    public Pic(Image p_im, double p_sw, double p_sh) {
        im = p_im;
        sw = p_sw;
        sh = p_sh;
    }

    public Pic(Image p_im) {
        this(p_im, p_im.getWidth(null), p_im.getHeight(null));
    }

    public Pic(String p_path) {
        this(GraphUtils.loadImage(p_path));
    }

    public void paint(Graphics2D g) {
        if (im != null) GraphUtils.drawImage(g, im, sw, sh);
    }

}
