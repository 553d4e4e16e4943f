/*
 * Builds the start panel: three large image buttons on a grey gradient, a logo, and a version
 * line. The buttons forward to the settings, open and new-entry actions of bXp; the new entry
 * switches to the second tab and uses the current date. The panel keeps no state of its own beyond
 * its child components. A plain left double-click on the background, outside the buttons, calls
 * the check action. A JGoodies FormLayout places the buttons and their labels in a diagonal stair
 * down the panel.
 */
package de.dalvatec.core;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.setting.Settings;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Welcome Panel as first panel in mainframe
 */

public class Welcome extends BxpPanel
{
	private static final long serialVersionUID = -7658710244020504809L;

	/**
	 * Constructor
	 * 
	 * @param version
	 *            version shown on the panel
	 * @param argSettings
	 *            Settings
	 */
	public Welcome(String version, Settings argSettings)
	{
		super("Welcome", argSettings);
		create(version);
	}

	private void create(String version)
	{
		// Resource paths are classpath-absolute. Class.getResource returns null for a missing
		// resource, so each image must be packaged with the classes or create() fails.
		String logo1 = "/de/dalvatec/resource/resources/bxpShadow.png";
		String logo2 = "/de/dalvatec/resource/resources/xt002.png";
		String logo3 = "/de/dalvatec/resource/resources/xt003.png";

		// The logo is shown through an HTML label that points at the resource URL, not through an
		// ImageIcon.
		String html = "<html><body>" + "<img src='" + getClass().getResource(logo1).toString() + "' hspace=0 vspace=0>"
				+ "</body></html>";
		JLabel welcomeMessage = new JLabel(" DalvaTec " + version);
		welcomeMessage
				.setFont(new Font(welcomeMessage.getFont().getFontName(), java.awt.Font.BOLD, 24));
		welcomeMessage.setForeground(java.awt.Color.white);
		Action action1 = new AbstractAction()
		{
			private static final long serialVersionUID = -1858180244020184809L;

			public void actionPerformed(ActionEvent e)
			{
				bXp.settingsAction();
			}
		};

		Action action2 = new AbstractAction()
		{
			private static final long serialVersionUID = -7658180244020184809L;

			public void actionPerformed(ActionEvent e)
			{
				bXp.callOpenAction();
			}
		};
		Action action3 = new AbstractAction()
		{
			private static final long serialVersionUID = -7651880244020184809L;

			public void actionPerformed(ActionEvent e)
			{
				// Takes the date and time when the button is pressed, not when the panel is built.
				// The tab is activated before the entry is created.
				Calendar actDate = Calendar.getInstance();
				bXp.activateTab("tab2Label");
				bXp.newEntry(actDate);
			}
		};

		// All three buttons share the same base and rollover images; only the icon drawn on top
		// differs.
		ImageIcon buttonIcon = new ImageIcon(getClass().getResource(logo2));
		ImageIcon buttonRolloverIcon = new ImageIcon(getClass().getResource(logo3));

		ImageIcon icon1 = new ImageIcon(local.getDynToolImageURL("optionsImage"));
		ImageIcon icon2 = new ImageIcon(local.getDynToolImageURL("openImage"));
		ImageIcon icon3 = new ImageIcon(local.getDynToolImageURL("tab2Image"));

		final JRadioButton actionButton1 = new WelcomeButton(icon1, buttonIcon, buttonRolloverIcon, action1);
		final JRadioButton actionButton2 = new WelcomeButton(icon2, buttonIcon, buttonRolloverIcon, action2);
		final JRadioButton actionButton3 = new WelcomeButton(icon3, buttonIcon, buttonRolloverIcon, action3);

		JLabel label1 = new JLabel(local.getBundleStr("optionsLabel"));
		JLabel label2 = new JLabel(local.getBundleStr("openLabel"));
		JLabel label3 = new JLabel(local.getBundleStr("tableNew"));

		label1.setFont(new Font(welcomeMessage.getFont().getFontName(), java.awt.Font.BOLD, 20));

		label1.setForeground(java.awt.Color.black);
		label2.setFont(new Font(welcomeMessage.getFont().getFontName(), java.awt.Font.BOLD, 20));
		label2.setForeground(java.awt.Color.black);
		label3.setFont(new Font(welcomeMessage.getFont().getFontName(), java.awt.Font.BOLD, 20));
		label3.setForeground(java.awt.Color.black);

		// ---- FormLayout zur Anordnung der Buttons
		setLayout(new FormLayout("10dlu, 60dlu, 80dlu, 10dlu, 80dlu, 10dlu, 80dlu, 10dlu, fill:default:grow",
				"10dlu, 11dlu, 1dlu, 80dlu, 1dlu, 80dlu, 1dlu, 80dlu, fill:default:grow, pref, 1dlu"));
		// ---- Buttons anzeigen
		CellConstraints cc = new CellConstraints();
		// Each button sits two columns and two rows past the previous one (3,4 then 5,6 then 7,8),
		// and its label starts in the next column, forming a stair. Row 10 holds the logo and the
		// version text.
		add(actionButton1, cc.xy(3, 4));
		add(label1, cc.xyw(4, 4, 4));
		add(actionButton2, cc.xy(5, 6));
		add(label2, cc.xyw(6, 6, 4));
		add(actionButton3, cc.xy(7, 8));
		add(label3, cc.xyw(8, 8, 2));
		add(new JLabel(html), cc.xy(2, 10));
		add(welcomeMessage, cc.xyw(3, 10, 4));
		this.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
			}

			public void mouseReleased(MouseEvent e)
			{
			}

			public void mouseClicked(MouseEvent e)
			{

				// This is an equality test with BUTTON1_MASK, not a bit test, so a left click with
				// Shift, Ctrl or a similar key held does not count.
				int mod = e.getModifiers();
				if (mod == InputEvent.BUTTON1_MASK)
				{ // left
					// simulate clicking check-Button by doubleclicking in non-button area in the mainframe
					if (e.getClickCount() > 1)
					{
						bXp.callCheckAction();
					}
				}
			}
		});
	}

	/**
	 * Override paintComponent to display a gradient as background color.
	 */
	protected void paintComponent(Graphics g)
	{
		// super runs first and the gradient covers its output. Child components are painted after
		// this method, so they appear on top.
		super.paintComponent(g);

		Graphics2D g2 = (Graphics2D) g;
		Paint oldMode = g2.getPaint();
		// The gradient runs from dark grey at the top left to grey at the bottom right, over the
		// whole panel.
		g2.setPaint(new GradientPaint(0, 0, java.awt.Color.darkGray, getWidth(), getHeight(), java.awt.Color.gray));
		g2.fillRect(0, 0, getWidth(), getHeight());
		// Restores the previous paint so later drawing with the same Graphics isn't left using the
		// gradient.
		g2.setPaint(oldMode);

	}

	/**
	 * A nice looking JRadioButton.
	 */
	public class WelcomeButton extends JRadioButton
	{
		private static final long serialVersionUID = -7658180244020504809L;
		ImageIcon icon;

		/**
		 * The radio button's own icon is the shared base image, swapped for the rollover image
		 * under the mouse. The per-button icon is kept separately and painted over it.
		 */
		public WelcomeButton(ImageIcon icon, ImageIcon buttonIcon, ImageIcon buttonRolloverIcon, Action action)
		{
			super(buttonIcon);
			this.icon = icon;
			setRolloverIcon(buttonRolloverIcon);
			addActionListener(action);
		}

		/**
		 * Override paintComponent to draw the Icon on the Button.
		 */
		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			// Centres the overlay on the base icon's size, shifted 2 pixels right: a base 80 wide
			// and an overlay 32 wide give 40 - 16 + 2 = 26. It measures getIcon(), so the overlay
			// position doesn't change on rollover.
			g.drawImage(icon.getImage(), getIcon().getIconWidth() / 2 - icon.getIconWidth() / 2 + 2, getIcon()
					.getIconHeight() / 2 - icon.getIconHeight() / 2, null);
		}
	}
}
