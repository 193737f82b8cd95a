/*
 * Adds random respawning, a firing latch and a shield to the shooter. Ships spawn and respawn at
 * places drawn from mgr.rand() and fire once per press of the fire key. After a hit they are
 * immune for 3000 clock units, and a blinking ring marks the shield. Missiles now wrap at the
 * edges like ships and stop at the first ship whose checkMissle returns true, whether shielded or
 * not. Each ship loop and each missile goes through startThread, and they share a ship's x, y and
 * hit fields.
 */
package aster7;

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

	void fireMissle2(double x,double y,double dir) {
		Sprite spr = new Sprite(new MisslePic());
		surf.addPic(spr);
		Trans t = spr.addTrans();
		double vel = 1.1;
		for (int i=0; i < 50; i++) {
			// Wraps like the ship: moving left from x 0.5 by 1.1 gives -0.6, then 99.4.
			x = (x + vel*Math.sin(dir*Math.PI/180))%100;
			if (x<0) {
				x+=100;
			}
			y = (y - vel*Math.cos(dir*Math.PI/180))%75;
			if (y<0) {
				y+=75;
			}
			if (i > 3) {
				for (int j=0; j < ships.length; j++) {
					// A true result ends the flight at once. A shielded ship returns true without
					// exploding, so the shield absorbs the missile.
					if(ships[j].checkMissle(x,y)) {
						surf.removePic(spr);
						return;
					}
				}
			}
			t.clear();
			t.translate(x,y);
			surf.getClock().sleep(10);
		}
		surf.removePic(spr);
	}


	void fireMissle(final double x,final double y,final double dir) {
		surf.getClock().startThread(new Runnable() {
			public void run() {
				fireMissle2(x,y,dir);			
			}
		});
	}

	public void start(ScmManager mgr,int nPlayers) {
		this.mgr = mgr;
		surf = mgr.getSurface();
		surf.setVirtualRect(0,0,100,75);
		ships = new ShipPic[nPlayers];
		for (int i=1; i <= nPlayers; i++) {
			ships[i-1] = new ShipPic(mgr.getController(i),new Color((i%2)*255,(i/2%2)*255,(i/4%2)*255));
		}	
	}

	public void initLocalGame(ScmManager mgr) {
		mgr.createLocalController(1,new int[]{KeyEvent.VK_UP,KeyEvent.VK_DOWN,
			KeyEvent.VK_LEFT,KeyEvent.VK_RIGHT,KeyEvent.VK_CONTROL});
		mgr.createLocalController(2,new int[]{KeyEvent.VK_W,KeyEvent.VK_S,
			KeyEvent.VK_A,KeyEvent.VK_D,KeyEvent.VK_SHIFT});
	}

	public static void main(String[] args) {
		Game.startLocalGame(Aster.class,
			"AsterWar",2);
	}

	public class MisslePic implements Paintable {
		public void paint(Graphics2D g) {
			g.setColor(Color.BLACK);
			g.fill(new Ellipse2D.Double(-0.3,-0.3,0.6,0.6));
		}
	}

	public class ShipPic implements Paintable,Runnable {
		Sprite spr;
		Color color;
		Controller ctrl;
		public ShipPic(Controller ctrl,Color color) {
			this.ctrl = ctrl;
			this.color = color;
			surf.getClock().startThread(this);
			spr = new Sprite(this);
		}
		public void paint(Graphics2D g) {
			g.setColor(color);
			g.fillPolygon(new int[]{0,1,-1},new int[]{-2,2,2},3);
			if (hasShield() && !hit) {
				// blinking shield ring
				if (surf.getClock().getTime() % 200 < 100) {
					g.setStroke(new BasicStroke(0.2f));
					g.drawOval(-2,-2,4,4);
				}
			}
		}
		double x=0,y=0;
		boolean hit;
		double vx=0,vy=0;
		double dir = 0;
		/**
		 * Called at start and after each hit; zeroing the velocity makes a respawned ship start
		 * still.
		 */
		public void reset() {
			x = 100*mgr.rand();
			y = 75*mgr.rand();
			dir = 360*mgr.rand();
			vx = vy = 0;
		}
		public void run() {
			Trans t = spr.addTrans();
			surf.addPic(spr);
			double accel = 0.01;
			reset();
			for(;;) {
				if (hit) {
					surf.getClock().sleep(1000);
					reset();
				}
				t.clear();
				t.translate(x,y);
				t.rotate(dir);
				x=(x+vx)%100;
				if (x < 0) x+=100;
				y=(y+vy)%75;
				if (y < 0) y+=75;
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
				// Fires only on the step where the key goes down. canFire starts false, so the key
				// must be seen up once before the first shot.
				if (ctrl.isKeyDown(4) && canFire) {
					fireMissle(x,y,dir);
					canFire = false;
				} else if (!ctrl.isKeyDown(4)) {
					canFire = true;
				}
				double vel = Math.sqrt(vx*vx+vy*vy);
				if (vel > 1) {
					vx = vx*1/vel;
					vy = vy*1/vel;
				}
				surf.getClock().sleep(10);
			}
		}
		boolean canFire;
		/**
		 * Starts at 0, so hasShield is also true while the clock reads below 3000.
		 */
		double lastHitTime;
		boolean hasShield() {
			return surf.getClock().getTime() < (lastHitTime+3000);
		}
		public boolean checkMissle(double mx,double my) {
			if (hit) {
				return false;
			}
			double dist = Math.sqrt((mx-x)*(mx-x) + (my-y)*(my-y));
			if (dist > 1.5) {
				return false;
			}
			if (hasShield()) {
				return true;
			}
			// Recording the time before the animation starts the 3000-unit shield, which outlasts
			// both the roughly 1000-unit explosion and the 1000-unit wait in run.
			lastHitTime = surf.getClock().getTime();
			hit = true;
			Trans t = spr.addTrans();
			for (int i=0; i < 30; i++) {
				t.scale(1.05);
				surf.getClock().sleep(10);
			}
			for (int i=0; i < 70; i++) {
				t.scale(0.9);
				surf.getClock().sleep(10);
			}
			t.remove();
			hit = false;
			return true;
		}
	}

}
