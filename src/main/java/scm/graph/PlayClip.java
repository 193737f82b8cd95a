package scm.graph;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/** A sound held in memory. */
public class PlayClip {
    private final AudioFormat format;
    private final byte[] data;

    PlayClip(AudioFormat format, byte[] data) {
        this.format = format;
        this.data = data;
    }

    /** In ms. */
    public double length() {
        return data.length / format.getFrameSize() * 1000.0 / format.getFrameRate();
    }

    /** Plays in the background. */
    public void play() {
        Play.background(() -> playNow());
    }

    /** Plays to the end; without a sound device it says why and returns. */
    void playNow() {
        try (SourceDataLine line = AudioSystem.getSourceDataLine(format)) {
            line.open(format);
            line.start();
            line.write(data, 0, data.length);
            line.drain();
        } catch (LineUnavailableException | IllegalArgumentException | SecurityException e) {
            System.err.println("no sound: " + e);
        }
    }
}
