/*
 * Shows an undecorated, screen-centred window with program and runtime details taken from a
 * localized help file. It adds buttons that open a configuration dump, the license, a version
 * check and the credits, or close the window. Each constructor stores the subtitle and settings
 * and calls setup, which builds and shows the window at once; the owner argument plays no part in
 * placement. Each button's listener calls one private method, which opens its own box or dialog.
 */
package de.dalvatec.ui;

import de.dalvatec.graphic.UIColors;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.util.CreateDumpInfo;
import de.dalvatec.util.ShowAutoscrollBox;
import de.dalvatec.util.ShowScrollBox;
import de.dalvatec.util.Utils;
import de.dalvatec.util.Version;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * This building brick dialog class represents a simple version info box.
 */
public class AboutBox extends JFrame implements WindowClosingOnEsc
{
	private static final long serialVersionUID = -3055353446703431663L;

	private Localizer local;

	private Settings settings;

	private String title;

	private String subTitle;

	private static Logger logger = Logger.getLogger(AboutBox.class.getName());

/**
 * Constructor a new AboutBox object.
 *
 * @param comp the owner of the box.
 * @param subTitle Subtitle text
 * @param set The global program settings
 */
	public AboutBox(Component comp, String subTitle, Settings set)
	{
		this.subTitle = subTitle;
		this.settings = set;
		// setUndecorated must come before the window becomes displayable, and setup's pack() makes
		// it displayable, so this call has to precede setup.
		setUndecorated(true);
		setup();
	}

/**
 * Constructor a new AboutBox object.
 *
 * @param comp the owner of the box.
 * @param subTitle Subtitle text
 * @param set The global program settings
 */
	public AboutBox(JDialog comp, String subTitle, Settings set)
	{
		this.subTitle = subTitle; 
		this.settings = set;
		setUndecorated(true);
		setup();
	}

/**
 * Constructor a new AboutBox object.
 *
 * @param comp the owner of the box.
 * @param subTitle Subtitle text
 * @param set The global program settings
 */
	public AboutBox(JFrame comp, String subTitle, Settings set)
	{
		this.subTitle = subTitle; 
		this.settings = set;
		setUndecorated(true);
		setup();
	}

/**
 * Method setup.
 */
	private void setup()
	{
		UIUtils.registerForClosing(this);
		local = Settings.getLocal();
		title = local.getBundleStr("Title"); 

		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		
		getContentPane().setBackground(UIColors.ColorGray86);
		getContentPane().setLayout(new BorderLayout());

		JPanel panelLeft = new JPanel(new BorderLayout());
		panelLeft.setBackground(UIColors.ColorGray86);
		
		JLabel gfx = new JLabel(new ImageIcon(local.getImageURL("bxp-about-logo")));
		panelLeft.add(gfx, "South");
		getContentPane().add(panelLeft, "West");
		
		UIManager.setOpacity(this, settings.getOpacitySystem());
		
		JPanel panelRight = new JPanel();
		panelRight.setBackground(UIColors.ColorGray86);
		panelRight.setLayout(new BorderLayout());

		// The help file is read line by line into buf. Any exception is printed and logged, and
		// the box then shows whatever was read, possibly nothing.
		InputStream ins = local.getInputStream("helpfiles/" + local.getBundleStr("aboutFile"));
		StringBuffer buf = new StringBuffer();
		String inLine;
		try
		{
			BufferedReader r = new BufferedReader(new InputStreamReader(ins));
			while ((inLine = r.readLine()) != null)
			{
				buf.append(inLine).append("\n");
			}
			r.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " + e.getMessage();
			System.err.println(msg);
			logger.severe(msg);
		}
		
		// @title is replaced at every occurrence; each other placeholder is replaced only at its
		// first occurrence.
		String text = buf.toString().replaceAll("@title", title);  
		text = text.replaceFirst("@version", Settings.getBxpVersion().toString());
		text = text.replaceFirst("@subTitle", subTitle);
		text = text.replaceFirst("@build", Settings.getBxpVersion().getBuildDate());
		text = text.replaceFirst("@java_version", System.getProperty("java.version"));
		text = text.replaceFirst("@platform", System.getProperty("os.name") + " " + System.getProperty("os.version"));
		text = text.replaceFirst("@system", System.getProperty("os.arch"));
		text = text.replaceFirst("@location", System.getProperty("user.country") + "," + System.getProperty("user.language"));
		text = text.replaceFirst("@copyright", Settings.getCopyright());
		
		panelRight.add(UIUtils.createHtmlHelpTextArea(text), "Center");

		// Content: buttons
		String[] options = local.getBundleStr("noticeOptions").split(";");
		
		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 10));
		btnPanel.setBackground(UIColors.ColorGray86);
		JButton configBtn = new JButton(options[4]);
		configBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showConfig();
			}
		});
		btnPanel.add(configBtn);
		
		JButton licenseBtn = new JButton(options[3]);
		licenseBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showLicense();
			}
		});
		btnPanel.add(licenseBtn);
		
		JButton versionBtn = new JButton(options[2]);
		versionBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				checkVersion();
			}
		});
		btnPanel.add(versionBtn);

		JButton creditBtn = new JButton(options[1]);
		creditBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showCredits();
			}
		});
		btnPanel.add(creditBtn);
		
		JLabel dummyBtn = new JLabel("          ");
		btnPanel.add(dummyBtn);
		JButton okBtn = new JButton(options[0]);
		okBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		// OK is the default button, so Enter closes the window.
		getRootPane().setDefaultButton(okBtn);
		btnPanel.add(okBtn);
		panelRight.add(btnPanel, BorderLayout.SOUTH);

		JPanel panelContent = new JPanel();
		panelContent.setBackground(UIColors.ColorGray86);
		panelContent.setLayout(new BorderLayout());
		panelContent.add(new JLabel("  "), "West");
		panelContent.add(panelRight, "Center");
		EtchedBorder etchedBorder = (EtchedBorder)BorderFactory.createEtchedBorder();
		panelContent.setBorder(etchedBorder);

		getContentPane().add(panelContent, "Center");
		pack();

		// Centring happens after pack() so that getWidth() and getHeight() reflect the packed
		// size.
		setLocation((screen.width / 2) - (getWidth() / 2), (screen.height / 2) - (getHeight() / 2));
		setVisible(true);
	}

/**
 * Method showConfig.
 */
	private void showConfig()
	{
		// Shows the settings dump from CreateDumpInfo as plain text, titled with program name and
		// version.
		new ShowScrollBox(title + " " + Settings.getBxpVersion().toString() + " - Configuration",
						  "txt/plain",
						  CreateDumpInfo.dumpInfo(settings));
	}

/**
 * Method showLicense.
 */
	private void showLicense()
	{
		String strURL = "helpfiles/" + local.getBundleStr("licensefile");
		URL url = local.getURL(strURL);
		ImageIcon logo = new ImageIcon(local.getImageURL("bxp-start-logo")); 
		new ShowAutoscrollBox(title + " " + Settings.getBxpVersion().toString() + " - License", url, logo);
	}

/**
 * Method showCredits.
 */
	private void showCredits()
	{
		String strURL = "helpfiles/" + local.getBundleStr("creditsfile");
		URL url = local.getURL(strURL);
		ImageIcon logo = new ImageIcon(local.getImageURL("bxp-start-logo")); 
		new ShowAutoscrollBox(title + " " + Settings.getBxpVersion().toString() + " - Credits", url, logo);
	}

/**
 * Method checkVersion.
 */
	private void checkVersion()
	{
		// If the server version equals Version(1,11), an error message is shown. Otherwise a newer
		// server version opens the new-version dialog and is logged, and an equal or older one
		// gets the "version ok" message.
		Version versionOnServer = Utils.getVersionOnServer(local.getBundleStr("version.File"));
		Version currentVersion = Settings.getBxpVersion();
		if (!versionOnServer.equals(new Version(1,11)))
		{
			if (currentVersion.compareTo(versionOnServer) < 0)
			{
				UIUtils.createNewVersionDialog(this, versionOnServer.toString());
				logger.info("New program version " + versionOnServer.toString() + " available.");
			}
			else
			{
				JOptionPane.showMessageDialog(this,
											  local.getBundleStr("version.Ok"),
											  title + " " + currentVersion.toString(),
											  JOptionPane.INFORMATION_MESSAGE);
			}
		}
		else
		{
			JOptionPane.showMessageDialog(this,
										  local.getBundleStr("version.Err"),
										  title + " " + currentVersion.toString(),
										  JOptionPane.ERROR_MESSAGE);
		}
	}

/**
 * Method close.
 */
	public void close()
	{
		this.dispose();
	}
}
