/*
 * Runs a wrap-around ship duel on a 100 by 75 virtual surface, where each player steers a ship and
 * shoots missiles at the others. start creates one ShipPic per controller, and each ship runs its
 * own clock thread that moves it, reads five keys, enforces a fire reload and caps speed. Each
 * shot starts another clock thread in fireMissle2, which steps a missile sprite and asks every
 * ship's checkMissle whether it was hit. Shield timing, reload, blinking and every animation step
 * all read the shared surface clock.
 */
package aster8;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.geom.Ellipse2D;

import scm.game.Game;
import scm.graph.Controller;
import scm.graph.Paintable;
import scm.graph.ScmManager;
import scm.graph.Sprite;
import scm.graph.Surface;
import scm.graph.Trans;

public class Aster extends Game {
	private ScmManager mgr;
	private Surface surf;
	private ShipPic[] ships;

	public class MisslePic implements Paintable {
		public void paint(Graphics2D g) {
			g.setColor(Color.BLACK);
			g.fill(new Ellipse2D.Double(-0.3,-0.3,0.6,0.6));
		}
	}

	private static final double MAX_X = 100;
	private static final double MAX_Y = 75;
	private static final double MISSLE_SPEED = 0.2;
	private static final double MISSLE_RANGE = 70;
	private static final double ROTATE_SPEED = 0.1;
	private static final double ROTATE_ACCELERATION = 5.0;
	private static final double ACCELERATION = 0.0003;
	private static final double SPEED = 0.1;
	/**
	 * The 0.3 term equals the missile's drawn radius, so a hit counts when the missile's centre is
	 * within 1.3 units of the ship's position.
	 */
	private static final double SHIP_RADIUS = 1 + 0.3;
	private static final double FIRE_RELOAD = 500;
	/**
	 * The missile starts 1.5 units ahead along dir, where 0 degrees points toward smaller y, then
	 * takes MISSLE_RANGE/MISSLE_SPEED = 350 steps of 0.2, or 70 units, and removes its sprite at
	 * the end or at the first hit.
	 */
	void fireMissle2(double x,double y,double dir) {
		Sprite sprite = new Sprite(new MisslePic());
		surf.addPic(sprite);
		Trans trans = sprite.addTrans();
		double d = 1.5;
		x += d*Math.sin(dir*Math.PI/180);
		y -= d*Math.cos(dir*Math.PI/180);
		for (int i = 0; i < MISSLE_RANGE/MISSLE_SPEED; i++) {
			x += MISSLE_SPEED*Math.sin(dir*Math.PI/180);
			y -= MISSLE_SPEED*Math.cos(dir*Math.PI/180);

			// Java's % keeps the sign of the dividend, so -0.5 % 100 gives -0.5 and the add below
			// wraps it to 99.5.
			x = x % MAX_X;
			if (x < 0) {
				x += MAX_X;
			}
			y = y % MAX_Y;
			if (y < 0) {
				y += MAX_Y;
			}

			// Hit tests begin on the fifth step, when the missile is 1.5 + 5 × 0.2 = 2.5 units
			// from the firing point.
			if (i > 3) {
				for (int j = 0; j < ships.length; j++) {
					// A shielded ship also returns true, so the missile is absorbed although the
					// ship takes no hit.
					if (ships[j].checkMissle(x,y)) {
						surf.removePic(sprite);
						return;
					}
				}
			}
			
			trans.clear();
			trans.translate(x,y);
			surf.getClock().sleep(10);
		}
		surf.removePic(sprite);
	}

	void fireMissle(final double x,final double y, final double dir) {
		surf.getClock().startThread(new Runnable() {
			public void run() {
				fireMissle2(x,y,dir);
			}
		});
	}

	public class ShipPic implements Paintable, Runnable {
		Sprite sprite;
		Color color;
		Controller ctrl;
		double x = 0;
		double y = 0;
		boolean hit;
		double vx = 0;
		double vy = 0;
		double dir = 0;
		double lastHitTime;
		double nextFireTime;

		public ShipPic(Controller ctrl, Color color) {
			this.ctrl = ctrl;
			this.color = color;
			surf.getClock().startThread(this);
			sprite = new Sprite(this);
		}

		public void paint(Graphics2D g) {
			g.setColor(color);
			// The nose sits at y = -2, matching dir 0 moving toward smaller y; only the copy g2 is
			// shifted, so the shield ring stays centred.
			final int[] xc = {0,1,-1};
			final int[] yc = {-2,2,2};

			Graphics2D g2 = (Graphics2D) g.create();
			g2.translate(0, -0.5);
			g2.fillPolygon(xc,yc,3);
			g2.dispose();

			if (hasShield() && !hit) {
				final double time = surf.getClock().getTime();
				// The ring blinks, drawn in the first 100 of every 200 clock units while the
				// shield lasts.
				if (time % 200 < 100) {
					g.setStroke(new BasicStroke(0.3f));
					g.drawOval(-3, -3, 6, 6);
				}
			}
		}

		public void reset() {
			x = MAX_X * mgr.rand();
			y = MAX_Y * mgr.rand();
			dir = 360*mgr.rand();
			vx = 0;
			vy = 0;
			// Lets a respawned ship fire at once.
			nextFireTime = surf.getClock().getTime();
		}

		public void run() {
			final Trans trans = sprite.addTrans();
			surf.addPic(sprite);

			reset();

			while (true) {
				if (hit) {
					surf.getClock().sleep(1000);
					reset();
				}

				// The transform uses the position from before this tick's move.
				trans.clear();
				trans.translate(x,y);
				trans.rotate(dir);

				// Measured before thrust and reused by the turn rate and the speed cap below.
				final double speed = Math.sqrt(vx*vx + vy*vy);

				x = (x + vx) % MAX_X;
				if (x < 0) {
					x += MAX_X;
				}
				y = (y + vy) % MAX_Y;
				if (y < 0) {
					y += MAX_Y;
				}

				// key indices follow the order given to createLocalController: up, down, left, right, fire
				if (ctrl.isKeyDown(0)) {
					vx += ACCELERATION*Math.sin(dir*Math.PI/180);
					vy -= ACCELERATION*Math.cos(dir*Math.PI/180);
				}
				if (ctrl.isKeyDown(1)) {
					vx -= ACCELERATION*Math.sin(dir*Math.PI/180);
					vy += ACCELERATION*Math.cos(dir*Math.PI/180);
				}
				if (ctrl.isKeyDown(2)) {
					// Turn rate grows with speed: at speed 0.1 it is 0.1 + 5 × 0.1 = 0.6 degrees
					// per tick.
					dir -= (ROTATE_SPEED + ROTATE_ACCELERATION*speed);
				}
				if (ctrl.isKeyDown(3)) {
					dir += (ROTATE_SPEED + ROTATE_ACCELERATION*speed);
				}

				if (ctrl.isKeyDown(4) &&
					surf.getClock().getTime() >= nextFireTime)
				{
					fireMissle(x,y,dir);
					nextFireTime = surf.getClock().getTime() + FIRE_RELOAD;
				}

				// limit max speed and slowly brake
				if (speed > 0) {
					// The new magnitude is capped at SPEED and reduced by a tenth of ACCELERATION
					// each tick, with a floor of 0, so a coasting ship slowly stops.
					double max = Math.max( Math.min(SPEED,
							                    speed - ACCELERATION/10),
								   	  0);
					// Scales the post-thrust velocity by max over the pre-thrust magnitude; speed
					// 0.15 gives max 0.1, speed 0.05 gives 0.04997. A stopped ship skips this
					// step, avoiding a division by zero.
					vx = vx * max / speed;
					vy = vy * max / speed;
				}

				surf.getClock().sleep(10);
			}
		}

		boolean hasShield() {
			// lastHitTime starts at 0, so before any hit the shield is up while the clock reads
			// below 3000.
			return surf.getClock().getTime() < lastHitTime + 3000;
		}

		/**
		 * Returns false while the ship is exploding or out of range and true for a shielded or
		 * fresh hit; only a fresh hit records the time, sets hit and starts the explosion thread.
		 */
		public boolean checkMissle(double mx,double my) {
			if (hit) {
				return false;
			}
			double dis = Math.sqrt((mx-x)*(mx-x)+(my-y)*(my-y));
			if (dis > SHIP_RADIUS) {
				return false;
			}
			if (hasShield()) {
				return true;
			}

			lastHitTime = surf.getClock().getTime();
			hit = true;

			// The explosion grows by 1.05^30, about 4.3 times, then shrinks by 0.9^70 over 100
			// sleeps of 10 before clearing hit.
			surf.getClock().startThread(new Runnable() {
				public void run() {
					final Trans trans = sprite.addTrans();
					double s = 1.05;
					for (int i = 0; i < 30; i++) {
						trans.scale(s);
						surf.getClock().sleep(10);
					}
					s = 0.9;
					for (int i = 0; i < 70; i++) {
						trans.scale(s);
						surf.getClock().sleep(10);
					}
					trans.remove();
					hit = false;
				}
			});
			return true;
		}
	}

	public void start(ScmManager mgr, int num) {
		this.mgr = mgr;
		surf = mgr.getSurface();
		surf.setVirtualRect(0, 0, MAX_X, MAX_Y);
		ships = new ShipPic[num];
		for (int i = 1; i <= num; i++) {
			// Player i gets colour bits from i: 1 gives red, 2 green, 3 yellow, 4 blue, 7 white
			// and 8 black.
			ships[i-1] = new ShipPic(mgr.getController(i),
			new Color( 255*(i%2),255*((i/2)%2),255*((i/4)%2) ));
		}
	}

	public void initLocalGame(ScmManager mgr) {
		mgr.createLocalController(1, new int[] {
			KeyEvent.VK_UP,
			KeyEvent.VK_DOWN,
			KeyEvent.VK_LEFT,
			KeyEvent.VK_RIGHT,
			KeyEvent.VK_CONTROL
		});
		mgr.createLocalController(2, new int[] {
			KeyEvent.VK_W,
			KeyEvent.VK_S,
			KeyEvent.VK_A,
			KeyEvent.VK_D,
			KeyEvent.VK_SHIFT
		});
	}

	public void initNetworkGame(ScmManager mgr,
		int id, int numPlayers)
	{
		// Each networked instance binds the arrow keys and Control only to its own player id.
		mgr.createLocalController(id, new int[] {
			KeyEvent.VK_UP,
			KeyEvent.VK_DOWN,
			KeyEvent.VK_LEFT,
			KeyEvent.VK_RIGHT,
			KeyEvent.VK_CONTROL
		});
	}

	public static void main(String[] args) {
		Game.startLocalGame(Aster.class, "AsterWar", 2);
	}
}
