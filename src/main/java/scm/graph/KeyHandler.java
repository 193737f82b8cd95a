package scm.graph;

/** Called on a clock thread for each key press a controller gets. */
public interface KeyHandler {
    void run(int key);
}
