package de.dalvatec.ui;

import de.dalvatec.setting.Settings;
import de.dalvatec.setting.SettingsDialog;
import de.dalvatec.util.ColoredSquare;
import de.dalvatec.util.LinkLabel;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Static helpers that build the recurring parts of the user interface, so that they look the
 * same everywhere.
 */
public class UIUtils {

	private static Logger logger = Logger.getLogger(UIUtils.class.getName());

	/**
	 * Only static helpers, so the class is never instantiated.
	 */
	private UIUtils() {
	}

	/**
	 * Opens the settings dialog.
	 *
	 * @param parent component the dialog belongs to
	 * @param itemName localised name of the settings item to show first, null for the default
	 * @return the change logs of the tabs after OK, null after Cancel
	 */
	public static Vector<Hashtable<String, String>> callSettingsDialog(Component parent, String itemName) {
		return SettingsDialog.showDialog(parent, itemName);
	}

	/**
	 * @param text title of a separator
	 * @return a bold label in the colour of titled borders, for DefaultComponentFactory.createSeparator
	 */
	public static JLabel createSeparatorLabel(String text) {
		JLabel label = new JLabel(text, JLabel.LEFT);
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		// The look and feel need not define this key; the label then keeps its default colour.
		Color color = javax.swing.UIManager.getColor("TitledBorder.titleColor");
		if (color != null) {
			label.setForeground(color);
		}
		return label;
	}

	/**
	 * @param title title of the border
	 * @return an etched border with the title at the left
	 */
	public static Border createTitledEtchedBorder(String title) {
		return BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title);
	}

	/**
	 * @param title title of the border
	 * @param justification position of the title, e.g. TitledBorder.LEFT
	 * @param color colour of the title
	 * @return an etched border with the title
	 */
	public static Border createTitledEtchedBorder(String title, int justification, Color color) {
		TitledBorder border = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title);
		border.setTitleJustification(justification);
		border.setTitleColor(color);
		return border;
	}

	/**
	 * @param text text of the button
	 * @param icon icon shown instead of the round mark, e.g. a ColoredSquare
	 * @param selected start state
	 * @return the radio button
	 */
	public static JRadioButton createRadioButton(String text, Icon icon, boolean selected) {
		return new JRadioButton(text, icon, selected);
	}

	/**
	 * @param text help text; long lines are wrapped at word boundaries
	 * @return a read-only text area that looks like a label
	 */
	public static JTextArea createHelpTextArea(String text) {
		JTextArea area = new JTextArea(text);
		area.setEditable(false);
		area.setFocusable(false);
		area.setOpaque(false);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		// A JTextArea has its own default font, so the label font is set to make the help text
		// look like a label.
		area.setFont(new JLabel().getFont());
		area.setBorder(BorderFactory.createEmptyBorder());
		return area;
	}

	/**
	 * @param html help text in HTML; links open in the browser
	 * @return a read-only HTML view without background
	 */
	public static Component createHtmlHelpTextArea(String html) {
		JEditorPane pane = new JEditorPane("text/html", html);
		pane.setEditable(false);
		pane.setOpaque(false);
		pane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				// Only ACTIVATED, a click, opens the browser; ENTERED and EXITED are hover events.
				// A link whose URL cannot be formed has a null URL and is ignored.
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
					openURLinBrowser(e.getURL().toExternalForm());
				}
			}
		});
		return pane;
	}

	/**
	 * @param comp a component inside a dialog or frame
	 * @return the window that contains comp, or comp itself if it is a window; null if comp is in
	 *         no window
	 */
	public static Component getBestDialogParent(Component comp) {
		// getWindowAncestor looks only at the parents, so a window passed in would yield its
		// owner, not itself.
		if (comp instanceof Window) {
			return comp;
		}
		return SwingUtilities.getWindowAncestor(comp);
	}

	/**
	 * Shows a window centred over its owner, or over the screen if it has none. A modal dialog
	 * returns only when it is closed.
	 *
	 * @param window the window to show
	 */
	public static void centerAndShow(Window window) {
		// A window not yet sized is packed first, so setLocationRelativeTo centres it by its real
		// size. A null owner centres it on the screen.
		if (window.getWidth() == 0 || window.getHeight() == 0) {
			window.pack();
		}
		window.setLocationRelativeTo(window.getOwner());
		// For a modal dialog this call blocks until the dialog is closed.
		window.setVisible(true);
	}

	/**
	 * Lets the Escape key close the window.
	 *
	 * @param window the window; its close method is called on Escape
	 */
	public static void registerForClosing(final WindowClosingOnEsc window) {
		// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component of the window has the
		// focus. The key links the input map entry to the action map entry; registering again
		// replaces both.
		final String key = "closeOnEsc";
		window.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), key);
		window.getRootPane().getActionMap().put(key, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				window.close();
			}
		});
	}

	/**
	 * Opens a page in the browser; failures are logged.
	 *
	 * @param url address of the page
	 */
	public static void openURLinBrowser(String url) {
		try {
			new BrowserLauncher().openURLinBrowser(url);
		} catch (Exception e) {
			String msg = e.getClass().getName() + ": " + e.getMessage() + "\n" + "Error while opening the browser for " + url;
			System.err.println(msg);
			logger.info(msg);
		}
	}

	/**
	 * Tells that a newer program version exists, with a link to the home page.
	 *
	 * @param parent component the message is shown over
	 * @param version the newer version
	 */
	public static void createNewVersionDialog(Component parent, String version) {
		String title = Settings.getLocal().getBundleStr("Title");
		String homeSite = Settings.getLocal().getBundleStr("link2homeSite");
		// JOptionPane shows each array element on its own line, so the link sits below the version
		// text.
		Object[] message = new Object[2];
		message[0] = new JLabel(title + " " + version);
		message[1] = new LinkLabel(homeSite, homeSite, Color.blue);
		JOptionPane.showMessageDialog(parent, message, title + " " + version, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * @param text text of the label
	 * @param color text colour
	 * @param style font style, e.g. Font.BOLD
	 * @param size font size
	 * @return the label
	 */
	public static JLabel createLabel(String text, Color color, int style, int size) {
		JLabel label = new JLabel(text);
		label.setForeground(color);
		// deriveFont(int, float) sets style and size together. The float cast matters, because
		// deriveFont(int) alone would take the size as a style.
		label.setFont(label.getFont().deriveFont(style, (float) size));
		return label;
	}

	/**
	 * @param title title of a tab
	 * @param closeAction action of the close button
	 * @return tab component with the title and a small close button, for JTabbedPane.setTabComponentAt
	 */
	public static Component createPaneComponent(String title, Action closeAction) {
		// A FlowLayout without gaps keeps the tab header compact; the label's 5-pixel right border
		// is the only space before the button.
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		// Not opaque, so the tab's own background shows through.
		panel.setOpaque(false);
		JLabel label = new JLabel(title);
		label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		panel.add(label);
		// The button takes its enabled state and handler from closeAction; setText afterwards
		// replaces the action's name.
		JButton button = new JButton(closeAction);
		// the action's name is not shown, only a small cross
		button.setText("x");
		button.setMargin(new Insets(0, 2, 0, 2));
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		// Not focusable, so clicking the cross leaves the focus where it was.
		button.setFocusable(false);
		panel.add(button);
		return panel;
	}

	/**
	 * @param color colour of the legend entry
	 * @param text text of the entry
	 * @param size font size
	 * @return a coloured square followed by the text
	 */
	public static Component createLegendEntry(Color color, String text, int size) {
		JLabel label = new JLabel(text, new ColoredSquare(color), JLabel.LEFT);
		// The float cast makes this a size change; deriveFont(int) would set the style.
		label.setFont(label.getFont().deriveFont((float) size));
		return label;
	}

	/**
	 * @param text value to show
	 * @param columns width in columns
	 * @param color text colour
	 * @return a read-only text field with white background, for values in reports
	 */
	public static JTextField createText(String text, int columns, Color color) {
		JTextField field = new JTextField(text, columns);
		field.setEditable(false);
		field.setForeground(color);
		// A read-only field would otherwise get the look and feel's background for non-editable
		// fields.
		field.setBackground(Color.white);
		return field;
	}

	/**
	 * @return name of the font the look and feel uses for labels
	 */
	public static String getDefaultFontName() {
		return new JLabel().getFont().getName();
	}
}
