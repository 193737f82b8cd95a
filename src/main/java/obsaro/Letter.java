/*
 * Paints one string as a filled glyph outline built once in the constructor and centred on the
 * origin, so transforms scale and rotate it about its middle. Width and horizontal centring use
 * the visual bounds of the ink, height and vertical centring the logical bounds, so letters of one
 * font are centred at the same height whatever their shape.
 */
package obsaro;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import scm.graph.Paintable;

public class Letter implements Paintable
{
	private double w, h;
	private Font font;
	private String text;
	private Color color = Color.black;
	private Shape shape;

	public Letter(Font _font, String _text)
	{
		font = _font;
		text = _text;
		FontRenderContext frc = new FontRenderContext(new AffineTransform(), true, true);
		GlyphVector glyphVector = font.createGlyphVector(frc, text);
	    Rectangle2D logBounds = glyphVector.getLogicalBounds();
	    Rectangle2D gBounds = glyphVector.getVisualBounds();
	    w = gBounds.getWidth();
	    h = logBounds.getHeight();
        shape = glyphVector.getOutline((float)(-gBounds.getX()-w/2),
        	(float)(-logBounds.getY()-h/2));
	}

	public void setColor(Color c)
	{
		color = c;
	}

	public void paint(Graphics2D g)
	{
		g.setColor(color);
		g.fill(shape);
	}
}
