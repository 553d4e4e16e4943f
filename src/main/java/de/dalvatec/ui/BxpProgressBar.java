/*
 * Displays a borderless window with a titled progress bar, optionally topped by a logo, and paints
 * it during construction. Callers then drive it through setValue, setMaximum, setString and
 * updateGraphic, and end with disposeProgressBar, which restores the default cursor before
 * disposing.
 */
package de.dalvatec.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * This building brick dialog class represents a simple progress bar.
 */
public class BxpProgressBar extends JWindow
{
	private static final long serialVersionUID = -3055353901243431663L;

	private JProgressBar progressBar = new JProgressBar();

/**
 * Constructor a new BxpProgress object.
 *
 * @param parent The owner of the new dialog.
 * @param parentX      The parents x location.
 * @param parentY      The parents y location.
 */
	public BxpProgressBar(Component parent, int parentX, int parentY,
						  String frameText, String loadText, URL welcomeLogo,
						  int winWidth, int winHeight, int progressWidth, int progressHeight)
	{
		progressBar.setPreferredSize(new Dimension(progressWidth, progressHeight));
		progressBar.setStringPainted(true);
		progressBar.setString(" " + loadText + " ... ");
		JPanel progressPanel = new JPanel();
		TitledBorder titledBorder = new TitledBorder(new EtchedBorder(), " " + frameText + " ... ");
		titledBorder.setTitleColor(Color.black);
		progressPanel.setBorder(titledBorder);
		progressPanel.add(progressBar);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(progressPanel, "Center");

		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		int x = (screen.width / 2) - (winWidth / 2);
		int y = (screen.height / 2) - (winHeight / 2);

		// With a logo the window stays centred on the screen. Without a logo but with a parent, it
		// is centred over the parent, using parentX and parentY as the parent's origin.
		if (welcomeLogo != null)
		{
			getContentPane().add(new JLabel(new ImageIcon(welcomeLogo), SwingConstants.CENTER), "North");
		}
		else
		{
			if (parent != null)
			{
				x = (int) (parentX + (parent.getBounds().getWidth() / 2) - (winWidth / 2));
				y = (int) (parentY + (parent.getBounds().getHeight() / 2) - (winHeight / 2));
			}
		}

		setSize(winWidth, winHeight);
		setLocation(x, y);
		setVisible(true);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Paints directly through getGraphics instead of waiting for a queued repaint;
		// updateGraphic repeats this after later changes.
		paint(this.getGraphics());
	}

/**
 * Method updateGraphic.
 */
	public void updateGraphic()
	{
		paint(this.getGraphics());
	}

/**
 * Method disposeProgressBar.
 */
	public void disposeProgressBar()
	{
		// Undoes the wait cursor set in the constructor before the window is released.
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		this.dispose();
	}

/**
 * Method setValue.
 * @param value
 */
	public void setValue(int value)
	{
		progressBar.setValue(value);
	}

/**
 * Method setMaximum.
 * @param value
 */
	public void setMaximum(int value)
	{
		progressBar.setMaximum(value);
	}

/**
 * Method setString.
 * @param text
 */
	public void setString(String text)
	{
		progressBar.setString(text);
	}
}
