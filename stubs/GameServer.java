/*
 * Stand-in for the game server, which is outside code: a plain lockstep relay for network play.
 * It waits for PLAYERS peers, tells each "id n seed" (ids 1..n, one seed for all), then every
 * 10 ms sends every peer a tick: "T" and all key changes it got from the peers since the last.
 * Run: java stubs/GameServer.java PORT PLAYERS
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class GameServer {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]), n = Integer.parseInt(args[1]);
        List<PrintWriter> peers = new ArrayList<>();
        StringBuilder changes = new StringBuilder();
        AtomicInteger connected = new AtomicInteger(n);
        try (ServerSocket server = new ServerSocket(port)) {
            System.out.println("game server: waiting for " + n + " players on port " + port);
            for (int id = 1; id <= n; id++) {
                Socket socket = server.accept();
                peers.add(new PrintWriter(socket.getOutputStream(), true));
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                Thread reader = new Thread(() -> {
                    try {
                        for (String line; (line = in.readLine()) != null; ) {
                            synchronized (changes) {
                                changes.append(' ').append(line);
                            }
                        }
                    } catch (IOException e) {
                        System.out.println("game server: " + e.getMessage());
                    }
                    if (connected.decrementAndGet() == 0) {
                        System.exit(0);
                    }
                });
                reader.setDaemon(true);
                reader.start();
                System.out.println("game server: player " + id + " joined");
            }
        }
        long seed = new Random().nextLong();
        for (int i = 0; i < n; i++) {
            peers.get(i).println((i + 1) + " " + n + " " + seed);
        }
        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> {
            String tick;
            synchronized (changes) {
                tick = "T" + changes;
                changes.setLength(0);
            }
            for (PrintWriter peer : peers) {
                peer.println(tick);
            }
        }, 10, 10, TimeUnit.MILLISECONDS);
    }
}
