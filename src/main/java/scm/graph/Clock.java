package scm.graph;

import java.util.ArrayDeque;
import java.util.PriorityQueue;
import java.util.concurrent.Semaphore;

/**
 * Virtual time. Game logic runs on clock threads, one at a time, woken in order of wake time,
 * then of start. Locally time follows real time; in network play it moves 10 with each tick.
 */
public class Clock {
    /** Held while a clock thread runs or an event applies; the canvas paints between. */
    final Semaphore step = new Semaphore(1, true);
    private final Semaphore back = new Semaphore(0);
    private final PriorityQueue<Task> queue = new PriorityQueue<>();
    private final ArrayDeque<Runnable> events = new ArrayDeque<>();
    private final ThreadLocal<Task> current = new ThreadLocal<>();
    private final boolean network;
    private final Runnable idle;
    private long origin, ticks, started;
    private volatile double time;
    private Thread driver;

    /** A clock thread: runs only when the driver hands it the step. */
    private class Task implements Runnable, Comparable<Task> {
        final Runnable body;
        final Semaphore go = new Semaphore(0);
        long order;
        double wake;

        Task(Runnable body) {
            this.body = body;
        }

        public int compareTo(Task o) {
            return wake != o.wake ? Double.compare(wake, o.wake) : Long.compare(order, o.order);
        }

        public void run() {
            current.set(this);
            go.acquireUninterruptibly();
            try {
                body.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            back.release();
        }
    }

    /** idle runs whenever the clock has caught up and waits (the canvas repaints then). */
    Clock(boolean network, Runnable idle) {
        this.network = network;
        this.idle = idle;
    }

    public double getTime() {
        return time;
    }

    /** Runs r on a new clock thread, once the caller sleeps or ends. */
    public void startThread(Runnable r) {
        Task t = new Task(r);
        synchronized (this) {
            t.order = started++;
            t.wake = time;
            queue.add(t);
            if (driver == null) {
                origin = System.nanoTime();
                driver = new Thread(this::drive, "scm-clock");
                driver.setDaemon(true);
                driver.start();
            }
            notifyAll();
        }
        Thread th = new Thread(t, "scm-clock-thread");
        th.setDaemon(true);
        th.start();
    }

    /** The calling clock thread resumes at getTime()+t. */
    public void sleep(double t) {
        Task task = current.get();
        synchronized (this) {
            task.wake = time + t;
            queue.add(task);
        }
        back.release();
        task.go.acquireUninterruptibly();
    }

    /** r runs between clock steps; in network play each one is a tick that moves the clock 10. */
    synchronized void post(Runnable r) {
        events.add(r);
        notifyAll();
    }

    private void drive() {
        while (true) {
            Task task = null;
            Runnable event = null;
            synchronized (this) {
                while (true) {
                    double allowed = network ? ticks * 10 : (System.nanoTime() - origin) / 1e6;
                    Task head = queue.peek();
                    if (head != null && head.wake <= allowed) {
                        task = queue.poll();
                        break;
                    }
                    time = Math.max(time, head == null ? allowed : Math.min(allowed, head.wake));
                    event = events.poll();
                    if (event != null) {
                        break;
                    }
                    idle.run();
                    try {
                        wait(network || head == null ? 0 : (long) Math.ceil(head.wake - allowed));
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            step.acquireUninterruptibly();
            try {
                if (task != null) {
                    time = task.wake;
                    task.go.release();
                    back.acquireUninterruptibly();
                } else {
                    event.run();
                    if (network) {
                        ticks++;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                step.release();
            }
        }
    }
}
