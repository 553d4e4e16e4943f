package de.dalvatec.util;

import edu.stanford.ejalbert.BrowserLauncher;
import edu.stanford.ejalbert.exception.BrowserLaunchingInitializingException;
import edu.stanford.ejalbert.exception.UnsupportedOperatingSystemException;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.logging.Logger;

import javax.swing.JLabel;

/**
 * LinkLabel Class is a normal JLabel except that when clicked it opens a WebPage in the
 * default Browser.
 */
public class LinkLabel extends JLabel implements MouseListener {

	/**Serial version UID of this class*/
	private static final long serialVersionUID = 4560044652667033000L;

	/**
	 * A null URL means no link: there is no underline and no browser on press.
	 */
	private String URL = null;

	private Color linkColor;

	private Color linkbgColor;

	/**
	 * sColor1 and sColor2 hold the foreground and background from before mouseEntered.
	 */
	private Color sColor1;

	private Color sColor2;

	/**
	 * bOn is true while the mouse is over the label, and it selects the underline color.
	 */
	transient boolean bOn = false;

	/**
	 * The multicaster chain of listeners; null while none is registered.
	 */
	transient ActionListener actionListener = null;
	
	// Logging!
	static private Logger logger = Logger.getLogger(LinkLabel.class.getName());

	/**
	 * Just a JLabel ;) plus functionality.
	 */
	public LinkLabel() {
		// The link colour defaults to blue, and there is no link background.
		this("", null, Color.blue, null);
	}

	/**
	 * @param s text to show
	 */
	public LinkLabel(String s) {
		this(s, null, Color.blue, null);
	}

	/**
	 * @param s text to show 
	 * @param url link to browse to
	 */
	public LinkLabel(String s, String url) {
		this(s, url, Color.blue, null);
	}

	/**
	 * @param s text to show 
	 * @param url link to browse to 
	 * @param linkc color of the link
	 */
	public LinkLabel(String s, String url, Color linkc) {
		this(s, url, linkc, null);
	}

	/**
	 * @param s text to show 
	 * @param url link to browse to 
	 * @param linkc color of the link 
	 * @param linkbgc color of the link backgound
	 */
	public LinkLabel(String s, String url, Color linkc, Color linkbgc) {
		super(s);
		setURL(url);
		setlinkColor(linkc);
		setlinkbgColor(linkbgc);
		// The label listens to its own mouse events for hover, click and press.
		addMouseListener(this);
	}

	/**
	 * set the url
	 * 
	 * @param s URL to browse to 
	 */
	public void setURL(String s) {
		URL = s;
	}

	/**
	 * set link color
	 * 
	 * @param linkc color of the link 
	 */
	public void setlinkColor(Color linkc) {
		linkColor = linkc;
	}

	/**
	 * get link color
	 * 
	 * @return color of the link   
	 */
	public Color getlinkColor() {
		return linkColor;
	}

	/**
	 * set link background color
	 * 
	 * @param linkbgc color of the link background
	 */
	public void setlinkbgColor(Color linkbgc) {
		linkbgColor = linkbgc;
	}

	/**
	 * get link background color
	 * 
	 * @return color of the link background
	 */
	public Color getlinkbgColor() {
		return linkbgColor;
	}

	/**
	 * get the URL
	 * 
	 * @return link URL
	 */
	public String getURL() {
		return URL;
	}

	/** 
	 * Paints the label and underlines the text if a URL is set.
	 * 
	 * @param g graphics element
	 */
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		if (URL == null)
			return;
		// While hovering, the underline takes the link colour; otherwise it uses whatever colour g
		// has after super.paint.
		if (bOn)
			g.setColor(linkColor);
		// The underline is drawn at y = h - 5 for every alignment.
		Dimension d = getSize();
		int w = d.width;
		int h = d.height;

		FontMetrics fm = getFontMetrics(getFont());
		int sw = fm.stringWidth(getText());
		// m is the free horizontal space around the text, used to position the underline for each
		// alignment.
		int m = w - sw;

		int align = getHorizontalAlignment();
		// LEADING is resolved by the component orientation. TRAILING and other values reach
		// default and get no underline.
		if (align == JLabel.LEADING)
			align = getComponentOrientation().isLeftToRight() ? JLabel.LEFT : JLabel.RIGHT;

		switch (align) {

		case JLabel.CENTER:
			// The underline is drawn 5 pixels above the bottom, spanning the text. Example: w 100
			// and sw 60 give a line from x 21 to 79.
			g.drawLine(m / 2 + 1, h - 5, w - m / 2 - 1, h - 5);
			break;

		case JLabel.LEFT:
			// Left aligned: from x 0 to 2 pixels past the text, e.g. sw 60 ends at 62.
			g.drawLine(0, h - 5, 2 + sw, h - 5);
			break;

		case JLabel.RIGHT:
			// Right aligned: from 2 pixels before the text to the right edge, e.g. w 100 and sw 60
			// give 38 to 100.
			g.drawLine(m - 2, h - 5, w, h - 5);
			break;
		default:
			break;
		}
	}
	
	/** 
	 * Adds an action listener to this label
	 * 
	 * @param l action listener
	 */
	public synchronized void addActionListener(ActionListener l) {
		// The multicaster chains listeners, and both add and remove handle a null chain.
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

	/** 
	 * Remove an action listener from this label
	 * 
	 * @param l action listener
	 */
	public synchronized void removeActionListener(ActionListener l) {
		actionListener = AWTEventMulticaster.remove(actionListener, l);
	}

	/**
	 * Process MouseClick
	 * @param e MouseEvent
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		// Clicking notifies listeners with the command "Clicked", independently of opening the
		// browser.
		if (actionListener != null) {
			actionListener.actionPerformed(new ActionEvent(this,
					ActionEvent.ACTION_PERFORMED, "Clicked"));
		}
	}

	/**
	 * Process mouse entered event.
	 * 
	 * @param e Mouse event
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
		bOn = true;
		// The current colors are saved so that mouseExited can restore them. A background that was
		// null is restored to null as well.
		sColor1 = getForeground();
		setForeground(linkColor);
		sColor2 = getBackground();
		if (linkbgColor != null)
			setBackground(linkbgColor);
		// The hand cursor marks the label as clickable while hovered.
		setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	/**
	 * Process mouse exited event.
	 * 
	 * @param e Mouse event
	 */
	@Override
	public void mouseExited(MouseEvent e) {
		bOn = false;
		// Restores the colours saved on entry, which relies on mouseEntered having run first.
		setForeground(sColor1);
		setBackground(sColor2);
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Process mouse pressed event.
	 * 
	 * @param e Mouse event
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		// The browser opens on press, not on click. Failures are only logged, and the press
		// continues normally.
		if (URL != null) {
			BrowserLauncher browser;
			try {
				browser = new BrowserLauncher();
				browser.openURLinBrowser(URL);
			} catch (BrowserLaunchingInitializingException exc) {
				exc.printStackTrace();
				String msg = exc.getClass().getName() + ": "
						+ exc.getMessage()+"\n";
				msg += "Error while initializing the browser. ";
				System.err.println(msg);
				logger.info(msg);
			} catch (UnsupportedOperatingSystemException exc) {
				exc.printStackTrace();
				String msg = exc.getClass().getName() + ": "
						+ exc.getMessage()+"\n";
				msg += "OS Error while opening the browser. ";
				System.err.println(msg);
				logger.info(msg);
			}
		}
	}

	/**
	 * Process mouse released event.
	 * 
	 * @param e Mouse event
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Gets the preferred size of this JLabel
	 * @see javax.swing.JComponent#getPreferredSize()
	 */
	@Override
	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(getFont());
		int sw = fm.stringWidth(getText());
		Dimension s = super.getPreferredSize();
		// The width is the text width plus 2, which leaves no room for icon or insets. The height
		// comes from JLabel.
		return new Dimension(sw + 2, s.height);
	}

}
