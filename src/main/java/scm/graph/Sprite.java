/*
 * Draws one picture under a stack of transforms and then its children, each at an offset in the
 * transformed frame. Both lists are copy-on-write, so clock threads can change them while the
 * canvas paints, and every draw uses a copy of the graphics so no transform leaks to siblings or
 * the caller.
 */
package scm.graph;

import java.awt.Graphics2D;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One picture under a stack of Trans, outermost first, with child pictures drawn after it in
 * add order, in the sprite's frame.
 */
public class Sprite implements Paintable {
    private final Paintable pic;
    /**
     * Package-visible so Trans.remove can drop itself.
     */
    final List<Trans> trans = new CopyOnWriteArrayList<>();
    private final List<Child> children = new CopyOnWriteArrayList<>();

    private static class Child {
        final Paintable pic;
        final double x, y;

        Child(Paintable pic, double x, double y) {
            this.pic = pic;
            this.x = x;
            this.y = y;
        }
    }

    public Sprite(Paintable pic) {
        this.pic = pic;
    }

    /** Innermost, next to the picture. */
    public Trans addTrans() {
        return add(trans.size());
    }

    /** Outermost. */
    public Trans addFirstTrans() {
        return add(0);
    }

    /** Just outside t. */
    public Trans addBefore(Trans t) {
        // t must be in this stack: indexOf gives -1 otherwise and the add throws.
        return add(trans.indexOf(t));
    }

    private Trans add(int index) {
        Trans t = new Trans(this);
        trans.add(index, t);
        return t;
    }

    public void addPic(Paintable p, double x, double y) {
        children.add(new Child(p, x, y));
    }

    void removePic(Paintable p) {
        // Matches by identity and removes every entry of p.
        children.removeIf(c -> c.pic == p);
    }

    public void paint(Graphics2D g) {
        Graphics2D g2 = (Graphics2D) g.create();
        // List order makes index 0 the outermost transform.
        for (Trans t : trans) {
            g2.transform(t.at);
        }
        if (pic != null) {
            Graphics2D g3 = (Graphics2D) g2.create();
            pic.paint(g3);
            g3.dispose();
        }
        for (Child c : children) {
            Graphics2D g3 = (Graphics2D) g2.create();
            g3.translate(c.x, c.y);
            c.pic.paint(g3);
            g3.dispose();
        }
        g2.dispose();
    }
}
