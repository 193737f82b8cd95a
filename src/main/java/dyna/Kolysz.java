/*
 * Rocks a Trans from side to side on its own clock thread while start is in effect. Each swing
 * rotates out to dir over 10 steps and back over 10, then flips the sign so the next swing goes
 * the other way. stop only takes effect after the current swing ends, and the thread exits once
 * the Trans is no longer active.
 */
package dyna;

import scm.graph.Clock;
import scm.graph.Trans;

public class Kolysz implements Runnable {
    private Clock c;
    private Trans t;
    private boolean kolysz;
    private double dir = 10;

    public Kolysz(Clock p_c, Trans p_t) {
        t = p_t;
        c = p_c;
        c.startThread(this);
    }

    public void start() {
        kolysz = true;
    }

    public void stop() {
        kolysz = false;
    }

    public void run() {
        while (t.isActive()) {
            if (kolysz) {
                double end = 10;
                for (double i = 1; i <= end; i++) {
                    t.clear();
                    t.rotate(dir * i / end);
                    c.sleep(10);
                }
                for (double i = end; i > 0; i--) {
                    t.clear();
                    t.rotate(dir * i / end);
                    c.sleep(10);
                }
                
                // Reversing dir makes successive swings alternate sides, +10 then -10.
                dir = -1 * dir;
                
                t.clear();
            }
            
            // Idle poll between swings, or while rocking is stopped.
            c.sleep(10);
        }
    }
}
