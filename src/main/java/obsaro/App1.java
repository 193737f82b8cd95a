/*
 * Runs a letter-recognition game: a random capital letter is drawn in a random font and colour,
 * zoomed in, and announced by two sound clips. A key matching it spins the letter away and picks a
 * new one; any other key plays a rebuke, slides the pressed letter in and repeats the prompt.
 * Animations run on clock threads that change sprite transforms. punishmentPending is set by wrong
 * and cleared once the repeated prompt has had time to play, and keyDown ignores keys while it is
 * set.
 */
package obsaro;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import scm.game.Game;
import scm.graph.Clock;
import scm.graph.Controller;
import scm.graph.KeyHandler;
import scm.graph.Play;
import scm.graph.PlayClip;
import scm.graph.ScmManager;
import scm.graph.Sprite;
import scm.graph.Surface;
import scm.graph.Trans;

public class App1 {

	private ScmManager mgr;
	private Surface surf;
	private Sprite letSprite;
	private char letter;
	private Font font[] = {
		new Font("SansSerif", Font.PLAIN, 400),
		new Font("Serif", Font.PLAIN, 400),
		new Font("Monospaced", Font.PLAIN, 400)
	};
	private final Clock clock;
	private ArrayList okWavs, wrongWavs, letterWavs;
	private final PlayClip letterWav, pressedWav, notALetterWav, pressWav;
	private boolean punishmentPending;

	/**
	 * Scales mgr.rand() by max and truncates, giving 0..max-1 when mgr.rand() lies in [0,1).
	 */
	private int rand(int max)
	{
		return (int)(mgr.rand()*max);
	}

	private char randChar()
	{
		char def[] = {'A', 'Q', 'Z'};
		char ch;
		// Draws again until the letter differs from the current one, so the same letter is never
		// asked twice in a row.
		do {
			char c = def[rand(def.length)];
			ch = (char)('A'+rand(26));
		} while (ch == letter);
		return ch;
	}

	private Sprite createLetterSprite(int code)
	{
		Letter l = new Letter(font[rand(font.length)], ""+(char)code);
		// one channel at full intensity, another random, the third left at mid grey
		int col[] = {127, 127, 127};
		// f in 0..5 picks the full channel (f%3) and an offset of 1 or 2 (1+f/3), so the random
		// channel is never the full one; e.g. f=4 sets green to 255, red random, blue stays 127.
		int f = rand(6);
		col[f%3] = 255;
		col[(f%3+1+f/3)%3] = rand(256);
		l.setColor(new Color(col[0], col[1], col[2]));
		return new Sprite(l);
	}

	private void selectChar()
	{
		letter = randChar();
		letSprite = createLetterSprite(letter);
		enter(letSprite);
	}

	/**
	 * Maps 'A'..'Z' to index code-'A' of letterWavs (e.g. 'C' gives 2, loaded from "c.wav"); the
	 * entry is whatever loadClip returned and may be null.
	 */
	private PlayClip letterClip(int code)
	{
		PlayClip clip;
		if (code >= 'A' && code <= 'Z')
			clip = (PlayClip)letterWavs.get(code-'A');
		else
			clip = notALetterWav;
		return clip;
	}

	public void enter(final Sprite s)
	{
		// Captured so the announcement names the letter that was shown, even if letter changes
		// during the animation.
		final char current = letter;
		final Trans trans = letSprite.addTrans();
		trans.scale(0.001);
		surf.addPic(letSprite);
		clock.startThread(
			new Runnable() {
				public void run()
				{
					// grow the letter step by step up to full size
					double z = 0.001, u = 0;
					while (u < 1) {
						u += 0.01;
						// Ratio of the new size u to the previous z, e.g. 0.01/0.001 = 10 on the
						// first step and 0.02/0.01 = 2 on the second, over about 100 steps of 10
						// ms.
						double gamma = 1/z*u;
						trans.scale(gamma);
						z = u;
						clock.sleep(10);
					}
					trans.remove();
					Play.playClips(new PlayClip[] {letterWav, letterClip(current)});
				}
			}
		);
	}

	public void playRandom(List list)
	{
		if (list.size() == 0)
			return;
		PlayClip clip = (PlayClip)list.get(rand(list.size()));
		clip.play();
	}

	public void ok(final Sprite s)
	{
		playRandom(okWavs);
		clock.startThread(new Runnable()  {
			public void run()
			{
				Trans trans = s.addTrans();
				// A random value in [-1,1) pushed away from zero to a magnitude between 2 and 3,
				// so the division below never hits zero and the direction is random.
				double dx = (mgr.rand()-0.5)*2;
				if (dx < 0)
					dx -= 2;
				else
					dx += 2;
				double dy = (mgr.rand()-0.5)*2;
				if (dy < 0)
					dy -= 2;
				else
					dy += 2;
				// 500 steps of 10 ms, about five seconds, rotating, drifting and shrinking by 1%
				// each step before the sprite is removed.
				for (int i = 0; i < 500; i++) {
					clock.sleep(10);
					trans.rotate(3.6);
					trans.translate(i/dx, i/dy);
					trans.scale(0.99);
				}
				trans.remove();
				surf.removePic(s);
			}
		});
	}

	/**
	 * Blocks the calling thread for about five seconds: slides in from 500 to the right while
	 * growing from 0.01 to full scale, holds for a second, then slides out 7 units per step.
	 */
	public void showWrong(Sprite s)
	{
		surf.addPic(s);
		Trans trans = s.addFirstTrans();
		trans.translate(500, 0);

		Trans translate = s.addTrans(),
			scale = s.addTrans();

		for (int i = 0; i < 100; i++) {
			clock.sleep(20);
			translate.translate(-3, 0);
			scale.clear();
			scale.scale((i+1)/100.);
		}
		clock.sleep(1000);
		for (int i = 0; i < 100; i++) {
			clock.sleep(20);
			translate.translate(7, 0);
		}
		translate.remove();
		surf.removePic(s);
	}

	public void wrong(final Sprite s, final int code)
	{
		punishmentPending = true;
		if (code >= 'A' && code <= 'Z') {
			Play.playClips(new PlayClip[] {pressedWav, letterClip(code)});
			clock.startThread(new Runnable()  {
				public void run()
				{
					Trans trans = s.addTrans();
					for (int i = 0; i < 100; i++) {
						clock.sleep(20);
						trans.translate(-2, 0);
					}
					clock.sleep(1000);
					for (int i = 0; i < 100; i++) {
						clock.sleep(20);
						trans.translate(2, 0);
					}
					trans.remove();
					PlayClip clip = letterClip(letter);
					Play.playClips(new PlayClip[] {pressWav, clip});
					// Waits for the replayed prompt to finish before accepting keys again; a null
					// clip counts as zero length.
					clock.sleep(pressWav.length()+(clip == null ? 0 : clip.length()));
					punishmentPending = false;
				}
			});
			clock.startThread(new Runnable() {
				public void run()
				{
					showWrong(createLetterSprite(code));
				}

			});
		} else {
			// Runs on the key handler's thread, so the handler sleeps until the prompt is
			// replayed.
			PlayClip clip = letterClip(letter);
			Play.playClips(new PlayClip[] {notALetterWav, pressWav, clip});
			clock.sleep(notALetterWav.length()+pressWav.length()+(clip == null ? 0 : clip.length()));
			punishmentPending = false;
		}
	}

	private void keyDown(int key)
	{
		if (punishmentPending)
			return;
		// letter is always an uppercase code, so only the uppercase key code counts as correct.
		if (key == letter) {
			ok(letSprite);
			selectChar();
		} else {
			wrong(letSprite, key);
		}
	}

	/**
	 * Loads prefix1.wav, prefix2.wav and so on, stopping at the first null, so a gap in numbering
	 * ends the list; an empty list makes playRandom do nothing.
	 */
	private ArrayList loadClips(String prefix)
	{
		ArrayList list = new ArrayList();
		int i = 0;
		while (true) {
			i++;
			PlayClip clip = Play.loadClip(prefix+i+".wav");
			if (clip == null)
				break;
			list.add(clip);
		}
		return list;
	}

	private ArrayList loadLetters()
	{
		ArrayList list = new ArrayList();
		for (char i = 'a'; i <= 'z'; i++) {
			PlayClip clip = Play.loadClip(i+".wav");
			list.add(clip);
		}
		return list;
	}

	public App1(ScmManager m, Surface s, Controller c)
	{
		mgr = m;
		letterWav = Play.loadClip("literka.wav");
		pressedWav = Play.loadClip("nacisnelas.wav");
		pressWav = Play.loadClip("nacisnij.wav");
		notALetterWav = Play.loadClip("notaletter.wav");
		okWavs = loadClips("ok");
		wrongWavs = loadClips("wrong");
		// Clips, surface and clock must be set before selectChar, which uses surf and clock
		// through enter.
		letterWavs = loadLetters();

		surf = s;
		clock = surf.getClock();
		surf.setBackground(new Color(150, 35, 200));
		c.addKeyDownHandler(
			new KeyHandler() {
				public void run(int key)
				{
					keyDown(key);
				}
			}
		);
		selectChar();
	}

	public static void main(String args[]) throws Throwable
	{
		Game.startLocalGame(App1Game.class, "Obsaro", 1);
	}
}
