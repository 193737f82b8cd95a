package scm.graph;

import java.io.IOException;
import java.net.URL;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class Play {
    /** A WAV from the classpath root, or null when missing. */
    public static PlayClip loadClip(String name) {
        URL url = Play.class.getResource("/" + name);
        if (url == null) {
            return null;
        }
        try (AudioInputStream in = AudioSystem.getAudioInputStream(url)) {
            return new PlayClip(in.getFormat(), in.readAllBytes());
        } catch (IOException | UnsupportedAudioFileException e) {
            System.err.println("sound " + name + ": " + e.getMessage());
            return null;
        }
    }

    /** Plays the clips one after another in the background, skipping nulls; returns at once. */
    public static void playClips(PlayClip[] clips) {
        background(() -> {
            for (PlayClip clip : clips) {
                if (clip != null) {
                    clip.playNow();
                }
            }
        });
    }

    static void background(Runnable r) {
        Thread t = new Thread(r, "scm-sound");
        t.setDaemon(true);
        t.start();
    }
}
