/*
 * Runs the stub game server as a separate JVM, joins two aster8 peers in this JVM, moves player 1
 * and then compares both peers' canvases pixel by pixel. The server is destroyed in finally even
 * when an assertion fails.
 */
package scm;

import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import org.junit.jupiter.api.Test;

/** The game server stand-in and two aster8 peers on this machine. */
class NetworkTest {
    @Test
    void bothPeersShowTheSameGame() throws Throwable {
        int port;
        // Binding port 0 lets the system pick a free port, which is released before the server
        // binds it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Runs the server from its source file with the same java home, for 2 players; errors are
        // merged so the first line read is the server's own output.
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "stubs/GameServer.java", "" + port, "2").redirectErrorStream(true).start();
        try {
            // readLine blocks until the server prints, so the peers join only after it is
            // listening.
            assertTrue(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().contains("waiting"));
            for (int i = 0; i < 2; i++) {
                Player.join("aster8.Aster", port);
                Thread.sleep(300);
            }
            // The no-op main only waits for the window by title, because join already started both
            // games.
            Player one = new Player("aster8.Aster player 1", () -> { });
            Player two = new Player("aster8.Aster player 2", () -> { });
            BufferedImage start = one.screen();
            one.hold(VK_UP, 200);
            one.hold(VK_LEFT, 300);
            // Leaves time for the ticks to relay player 1's key changes to both peers.
            Thread.sleep(2500);
            BufferedImage a = one.screen(), b = two.screen();
            assertFalse(same(start, a), "player 1 moved");
            assertTrue(same(a, b), "both peers show the same");
        } finally {
            server.destroy();
        }
    }

    /**
     * Reads b at a's coordinates, so b must be at least as large as a.
     */
    static boolean same(BufferedImage a, BufferedImage b) {
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                if (a.getRGB(x, y) != b.getRGB(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }
}
