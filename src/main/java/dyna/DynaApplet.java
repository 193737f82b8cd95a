/*
 * Applet entry point: puts the ScmManager canvas in the applet and makes two keyboard controllers,
 * in left, right, up, down, action order to match Ludek's key indices. It then starts a Dyna game
 * on the manager's surface.
 */
package dyna;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.event.KeyEvent;

import scm.graph.Controller;
import scm.graph.ScmManager;

public class DynaApplet extends Applet{
   private static final long serialVersionUID = 1L;

   public void init(){
      ScmManager manager = new ScmManager();
      setLayout(new BorderLayout());
      add(manager.getCanvas());
      
        Controller p_player1c = manager.createLocalController(1, new int[] { KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_CONTROL });
        Controller p_player2c = manager.createLocalController(2, new int[] { KeyEvent.VK_A, KeyEvent.VK_D, KeyEvent.VK_W, KeyEvent.VK_S, KeyEvent.VK_SHIFT });
        new Dyna(manager.getSurface(), p_player1c, p_player2c);

   }
   
}
