package scm.graph;

import java.util.BitSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The keys of one player; key i is the i-th of the list it was created with. */
public class Controller {
    final int id;
    /** null: every key press comes here. */
    final int[] keyCodes;
    private final Clock clock;
    private final BitSet down = new BitSet();
    private final List<KeyHandler> handlers = new CopyOnWriteArrayList<>();

    Controller(int id, int[] keyCodes, Clock clock) {
        this.id = id;
        this.keyCodes = keyCodes;
        this.clock = clock;
    }

    public boolean isKeyDown(int i) {
        return down.get(i);
    }

    public void addKeyDownHandler(KeyHandler h) {
        handlers.add(h);
    }

    /** The index of keyCode in the list, or -1. */
    int indexOf(int keyCode) {
        for (int i = 0; keyCodes != null && i < keyCodes.length; i++) {
            if (keyCodes[i] == keyCode) {
                return i;
            }
        }
        return -1;
    }

    /** Applies a key change between clock steps; a press starts each handler on a clock thread. */
    void set(int index, int keyCode, boolean pressed) {
        if (index >= 0) {
            down.set(index, pressed);
        }
        if (pressed) {
            for (KeyHandler h : handlers) {
                clock.startThread(() -> h.run(keyCode));
            }
        }
    }
}
