package de.dalvatec.graphic;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes a component as image file.
 */
public class ImageWriter {

	/**
	 * Paints the component into an image of the given size and writes it as PNG.
	 *
	 * @param file the target file
	 * @param comp the component
	 * @param w width in pixels
	 * @param h height in pixels
	 * @throws IOException if the file cannot be written
	 */
	public static void writePNG(File file, Component comp, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = img.createGraphics();
		// paint draws borders and children too; the component keeps its own size, and the image
		// clips it.
		comp.paint(g2);
		g2.dispose();
		// ImageIO.write returns false instead of throwing when no PNG writer is found.
		if (!ImageIO.write(img, "png", file)) {
			throw new IOException("No PNG writer for " + file);
		}
	}
}
