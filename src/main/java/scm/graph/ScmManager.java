/*
 * Ties one game to its canvas, surface, clock, seeded random source and per-player controllers.
 * The local constructor starts a real-time clock; the network one reads a hello line, then a
 * daemon thread turns each later server line into a clock event. Canvas key events pass through
 * the held set in key(), then are posted to the clock or written to the server for each matching
 * local controller. Painting takes the clock's step semaphore, so the surface is drawn only
 * between clock steps and events.
 */
package scm.graph;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Joins a game to its canvas, surface, controllers and clock. Locally, keys on the canvas reach
 * the controllers between clock steps; in network play they go to the game server, and every
 * peer applies them at the tick that carries them.
 */
public class ScmManager {
    private final GameCanvas canvas = new GameCanvas();
    private final Clock clock;
    private final Surface surface;
    private final Random random;
    /**
     * Every controller by player id, local or remote; guarded by this object's lock because game
     * code and tick events on the clock's driver thread both reach it.
     */
    private final Map<Integer, Controller> controllers = new HashMap<>();
    /**
     * Only controllers made by createLocalController; key() walks this list on the AWT thread, so
     * copy-on-write lets additions happen during iteration.
     */
    private final List<Controller> local = new CopyOnWriteArrayList<>();
    private final Set<Integer> held = new HashSet<>();
    private PrintWriter server;
    private int playerId, playerCount;

    public ScmManager() {
        random = new Random();
        // The clock calls repaint whenever it has caught up and waits; repaint only schedules a
        // paint, so it does not block while the clock holds its own lock.
        clock = new Clock(false, canvas::repaint);
        surface = new Surface(clock);
    }

    /** Network play: the server tells this peer its id, the player count and the seed. */
    public ScmManager(String host, int port) throws IOException {
        Socket socket = new Socket(host, port);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        // The first line has three space-separated fields: player id, player count and random
        // seed.
        String[] hello = in.readLine().split(" ");
        playerId = Integer.parseInt(hello[0]);
        playerCount = Integer.parseInt(hello[1]);
        random = new Random(Long.parseLong(hello[2]));
        server = new PrintWriter(socket.getOutputStream(), true);
        clock = new Clock(true, canvas::repaint);
        surface = new Surface(clock);
        Thread reader = new Thread(() -> readTicks(in), "scm-ticks");
        reader.setDaemon(true);
        reader.start();
    }

    /** Each line is a tick: "T" and its key changes, "id:index:keyCode:down" each. */
    private void readTicks(BufferedReader in) {
        try {
            // Every line posts one event, even a bare "T", and each event moves the network clock
            // 10; for example "T 1:3:0:1" skips the "T" and presses index 3 of player 1 with key
            // code 0.
            for (String line; (line = in.readLine()) != null; ) {
                String[] changes = line.split(" ");
                // Parsing runs inside the event, on the driver thread between steps, so controller
                // state never changes while a clock thread runs.
                clock.post(() -> {
                    for (int i = 1; i < changes.length; i++) {
                        String[] c = changes[i].split(":");
                        getController(Integer.parseInt(c[0])).set(Integer.parseInt(c[1]),
                            Integer.parseInt(c[2]), c[3].equals("1"));
                    }
                });
            }
        } catch (IOException e) {
            System.err.println("game server: " + e.getMessage());
        }
        System.err.println("game server closed");
    }

    public int getPlayerId() {
        return playerId;
    }

    public int getPlayerCount() {
        return playerCount;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public Surface getSurface() {
        return surface;
    }

    public Clock getClock() {
        return clock;
    }

    /** The controller of player id; in network play the other players' are made here. */
    public synchronized Controller getController(int id) {
        // A registered controller comes back as is; an unknown id gets one with a null key list,
        // so its down state follows the indexes the ticks carry.
        return controllers.computeIfAbsent(id, k -> new Controller(k, null, clock));
    }

    public synchronized Controller createLocalController(int id, int[] keyCodes) {
        Controller c = new Controller(id, keyCodes, clock);
        controllers.put(id, c);
        local.add(c);
        return c;
    }

    /** Every key press goes to this controller's handlers. */
    public Controller createLocalController(int id) {
        return createLocalController(id, null);
    }

    /** In [0,1), from one seeded generator (the same seed on every peer). */
    public double rand() {
        return random.nextDouble();
    }

    private void key(int code, boolean pressed) {
        // add fails on an auto-repeat press of a key already held and remove fails on a release
        // with no recorded press; both are dropped, so press, press, press, release yields one
        // press and one release.
        if (pressed ? !held.add(code) : !held.remove(code)) {
            return;
        }
        for (Controller c : local) {
            int i = c.indexOf(code);
            // A controller with a key list ignores other codes; one with a null list takes every
            // code, with index -1.
            if (i < 0 && c.keyCodes != null) {
                continue;
            }
            if (server != null) {
                // For example player 0, index 2, code 39 pressed sends "0:2:39:1"; nothing is
                // applied here, since this peer's controllers change only through ticks read in
                // readTicks.
                server.println(c.id + ":" + i + ":" + code + ":" + (pressed ? 1 : 0));
            } else {
                // Posted so the change, and any handler threads a press starts, come between clock
                // steps.
                clock.post(() -> c.set(i, code, pressed));
            }
        }
    }

    /** Shows the surface, painted between clock steps, and takes the keys. */
    private class GameCanvas extends Canvas {
        private BufferedImage buffer;

        GameCanvas() {
            setPreferredSize(new Dimension(800, 600));
            setFocusable(true);
            addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    key(e.getKeyCode(), true);
                }

                public void keyReleased(KeyEvent e) {
                    key(e.getKeyCode(), false);
                }
            });
            addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    requestFocus();
                }
            });
        }

        public void update(Graphics g) {
            paint(g);
        }

        public synchronized void paint(Graphics g) {
            int w = getWidth(), h = getHeight();
            // Before layout the size can be zero, and a BufferedImage cannot be made that small.
            if (w <= 0 || h <= 0) {
                return;
            }
            if (buffer == null || buffer.getWidth() != w || buffer.getHeight() != h) {
                buffer = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            }
            Graphics2D bg = buffer.createGraphics();
            // Waits for the current clock step or event to end, so the scene does not change
            // mid-paint.
            clock.step.acquireUninterruptibly();
            try {
                surface.paint(bg, w, h);
            } finally {
                clock.step.release();
                bg.dispose();
            }
            g.drawImage(buffer, 0, 0, null);
        }
    }
}
