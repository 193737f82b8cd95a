package scm.graph;

import java.awt.geom.AffineTransform;

/** One transform in a sprite's stack; each call composes in the local frame. */
public class Trans {
    final AffineTransform at = new AffineTransform();
    private final Sprite sprite;
    private volatile boolean active = true;

    Trans(Sprite sprite) {
        this.sprite = sprite;
    }

    public void clear() {
        at.setToIdentity();
    }

    public void translate(double dx, double dy) {
        at.translate(dx, dy);
    }

    /** Degrees; positive turns clockwise on screen. */
    public void rotate(double degrees) {
        at.rotate(Math.toRadians(degrees));
    }

    public void scale(double s) {
        at.scale(s, s);
    }

    public void set(AffineTransform a) {
        at.setTransform(a);
    }

    public AffineTransform get() {
        return new AffineTransform(at);
    }

    /** this = this·a */
    public void mul(AffineTransform a) {
        at.concatenate(a);
    }

    public void remove() {
        active = false;
        sprite.trans.remove(this);
    }

    public boolean isActive() {
        return active;
    }
}
