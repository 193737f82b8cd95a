package scm.graph;

import java.awt.Graphics2D;

/** Something drawn in units, in its sprite's frame. */
public interface Paintable {
    void paint(Graphics2D g);
}
