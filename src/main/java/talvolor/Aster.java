/*
 * Runs the same wrap-around ship duel on a 100 by 75 surface with literal tuning: thrust of 0.01
 * per tick, fixed 5-degree turns, a speed cap of 1.0 and no braking. Each ship thread moves and
 * steers its ship and fires once per key press. Every shot runs fireMissle2 on its own clock
 * thread, which asks each ship's checkMissle after every step. A hit plays the explosion inside
 * checkMissle, so the missile's thread is held there while the ship's thread waits and respawns.
 */
package talvolor;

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

	/**
	 * Starts exactly at the ship's position and takes 50 steps of 1.1, giving a range of 55 units.
	 */
	void fireMissle2(double x,double y,double dir) {
		Sprite sprite = new Sprite(new MisslePic());
		surf.addPic(sprite);
		Trans trans = sprite.addTrans();
		double step = 1.1;
		for (int i = 0; i < 50; i++) {
			x = x + step*Math.sin(dir*Math.PI/180);
			y = y - step*Math.cos(dir*Math.PI/180);

			x = x % 100.0;
			if (x < 0) {
				x += 100.0;
			}
			y = y % 75.0;
			if (y < 0) {
				y += 75.0;
			}

			// Tests begin on the fifth step, 5.5 units from the firing point and beyond the 1.5
			// hit radius.
			if (i > 3) {
				for (int j = 0; j < ships.length; j++) {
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
		boolean canFire;

		public ShipPic(Controller ctrl, Color color) {
			this.ctrl = ctrl;
			this.color = color;
			surf.getClock().startThread(this);
			sprite = new Sprite(this);
		}

		public void paint(Graphics2D g) {
			g.setColor(color);
			int[] xc = {0,1,-1};
			int[] yc = {-2,2,2};
			// The nose at y = -2 matches dir 0 moving toward smaller y.
			g.fillPolygon(xc,yc,3);
			if (hasShield() && !hit) {
				double time = surf.getClock().getTime();
				if (time % 200 < 100) {
					g.setStroke(new BasicStroke(0.2f));
					g.drawOval(-2, -2, 4, 4);
				}
			}
		}

		public void reset() {
			x = 100.0 * mgr.rand();
			y = 75.0 * mgr.rand();
			dir = 360*mgr.rand();
			vx = 0;
			vy = 0;
		}

		public void run() {
			Trans trans = sprite.addTrans();
			surf.addPic(sprite);
			double accel = 0.01;

			reset();

			while (true) {
				// Waits 1000 clock units, as long as the explosion's 100 sleeps of 10, then
				// respawns at random.
				if (hit) {
					surf.getClock().sleep(1000);
					reset();
				}

				trans.clear();
				trans.translate(x,y);
				trans.rotate(dir);

				// As in fireMissle2, -0.5 % 100 stays -0.5 and the add wraps it to 99.5.
				x = (x + vx) % 100.0;
				if (x < 0) {
					x += 100.0;
				}
				y = (y + vy) % 75.0;
				if (y < 0) {
					y += 75.0;
				}

				// key indices follow the order given to createLocalController: up, down, left, right, fire
				if (ctrl.isKeyDown(0)) {
					vx += accel*Math.sin(dir*Math.PI/180);
					vy -= accel*Math.cos(dir*Math.PI/180);
				}
				if (ctrl.isKeyDown(1)) {
					vx -= accel*Math.sin(dir*Math.PI/180);
					vy += accel*Math.cos(dir*Math.PI/180);
				}
				if (ctrl.isKeyDown(2)) {
					dir -= 5;
				}
				if (ctrl.isKeyDown(3)) {
					dir += 5;
				}

				// canFire is false after a shot and becomes true only on a tick with the key up,
				// so holding the key fires once.
				if (ctrl.isKeyDown(4) && canFire) {
					fireMissle(x,y,dir);
					canFire = false;
				} else if (!ctrl.isKeyDown(4)) {
					canFire = true;
				}

				// limit max speed
				double abs = Math.sqrt(vx*vx+vy*vy);
				double max = 1.0;
				// Only the magnitude is capped at 1.0; with no braking the ship drifts at its last
				// velocity until thrust changes it.
				if (abs > max) {
					vx = vx * max / abs;
					vy = vy * max / abs;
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
		 * Runs the whole explosion in the calling missile thread, 100 sleeps of 10 before
		 * returning true. Meanwhile hit makes other missiles pass through and this missile's
		 * sprite stays on screen.
		 */
		public boolean checkMissle(double mx,double my) {
			if (hit) {
				return false;
			}
			double dis = Math.sqrt((mx-x)*(mx-x)+(my-y)*(my-y));
			if (dis > 1.5) {
				return false;
			}
			if (hasShield()) {
				return true;
			}

			lastHitTime = surf.getClock().getTime();
			hit = true;

			Trans trans = sprite.addTrans();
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
			return true;
		}
	}

	public void start(ScmManager mgr, int num) {
		this.mgr = mgr;
		surf = mgr.getSurface();
		surf.setVirtualRect(0, 0, 100.0, 75.0);
		ships = new ShipPic[num];
		for (int i = 1; i <= num; i++) {
			// Colour comes from the bits of i, so player 1 is red and player 2 green.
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
