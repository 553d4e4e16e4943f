package de.dalvatec.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon that shows a square filled with one colour and framed in black, used to show the chosen
 * colour next to a radio button.
 */
public class ColoredSquare implements Icon {

	/** Edge length of the square in pixels */
	private static final int SIZE = 12;

	private Color color;

	/**
	 * @param color fill colour of the square
	 */
	public ColoredSquare(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	/**
	 * Changes the fill colour; the component showing the icon has to be repainted.
	 *
	 * @param color new fill colour
	 */
	public void setColor(Color color) {
		this.color = color;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// The old colour of g is restored, so later painting by the component is not affected.
		Color old = g.getColor();
		g.setColor(color);
		g.fillRect(x, y, SIZE, SIZE);
		g.setColor(Color.black);
		// drawRect covers width + 1 pixels, so SIZE - 1 keeps the frame within the same 12 x 12
		// area as the fill.
		g.drawRect(x, y, SIZE - 1, SIZE - 1);
		g.setColor(old);
	}

	@Override
	public int getIconWidth() {
		return SIZE;
	}

	@Override
	public int getIconHeight() {
		return SIZE;
	}
}
