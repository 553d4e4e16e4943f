/*
 * Shows an HTML page from a URL in a Swing frame with back, forward, home and close buttons, and
 * can optionally edit that page and save it back to the file path of its URL. Visited pages are
 * kept in urlHistory, and urlPtr is a 1-based position in it, so the page shown is
 * urlHistory.get(urlPtr-1). Link clicks drop any forward entries and append the new page, while
 * back and forward only move the pointer; all three load through linkActivated, which shows a wait
 * cursor and runs PageLoader on the event queue. In edit mode the toolbar also gets a save button,
 * a font size box and editor actions that have icons, and saveHTML keeps the last saved text so
 * close() can offer to save changes. The adapter classes at the end forward each button and
 * hyperlink event to a package-private handler.
 */
package de.dalvatec.util;

import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.ui.InfoBox;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.ui.WindowClosingOnEsc;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class SimpleHTMLViewer extends JFrame implements WindowClosingOnEsc {

	private static final long serialVersionUID = -9155179757798901469L;
	/**
	 * Start URL given to the constructor: Home goes back to it, saveDialog writes to its path, and
	 * the picture chooser starts from its path.
	 */
	private URL page;
	/**
	 * 1-based index of the current page in urlHistory: 1 is the first entry, and urlHistory.size()
	 * is the last one.
	 */
	private int urlPtr;
	private ArrayList<URL> urlHistory = new ArrayList<URL>();
	BorderLayout borderLayout1 = new BorderLayout();
	JToolBar jToolBar1 = new JToolBar();
	JButton jbClose = new JButton();
	JButton jbBack = new JButton();
	JButton jbForward = new JButton();
	JTextField jtfURL = new JTextField();
	JScrollPane jScrollPane1 = new JScrollPane();
	JEditorPane jepHtmlViewer = new JEditorPane();
	JButton jbHome = new JButton();
	
	
	/**
	 * Static, so each commonInit overwrites it for every viewer; all instances use the Localizer
	 * of the viewer built most recently.
	 */
	private static Localizer local;
	/**
	 * Base directory for relative image paths when the page path has no separator; the editable
	 * constructor replaces it with the settings data directory.
	 */
	private String userDirectory = System.getProperty("user.dir");
	private MyImageAction pictureAction;
	private boolean isEditable = false;
	/**
	 * Editor text as last loaded or saved; close() compares the current text with it to decide
	 * whether to ask about saving.
	 */
	private String saveHTML = "";
	
	/*
	 * constructor for editable jframe, with save button
	 */
	public SimpleHTMLViewer(String title, URL url, Localizer local, Settings settings, boolean argEditable) {
		// Must be set before commonInit, because commonInit reads it to decide whether to create a
		// missing file.
		isEditable = argEditable; 
		commonInit(title, url, local);
		// Comes after commonInit because jbInit always makes the pane read-only; this turns
		// editing back on for edit mode.
		jepHtmlViewer.setEditable(isEditable);
		userDirectory = settings.getDataDirectory();
		if (isEditable) {
			JButton jbSave = new JButton();
			jbSave.setIcon(new ImageIcon(local.getImageURL("save-file-small")));
			jbSave.addActionListener(new SimpleHTMLViewer_jbSave_actionAdapter(this));
			jToolBar1.add(Box.createHorizontalStrut(30));
			jToolBar1.add(jbSave);
			jToolBar1.add(Box.createHorizontalStrut(30));
			jToolBar1.add(new JLabel(local.getBundleStr("noticeFontSize")));
			jToolBar1.add(getFontComboBox());
			jToolBar1.add(Box.createHorizontalStrut(30));
			// Adds only the filtered and ordered actions from getSupportedActions, each shown as
			// an icon button.
			for (Action action : getSupportedActions()) {
				jToolBar1.add(action);
			}
			// Baseline for close(): opening and closing without typing anything matches this text,
			// so no save prompt appears.
			saveHTML = jepHtmlViewer.getText();
		}
	}

	/*
	 * constructor for viewing only
	 */
	public SimpleHTMLViewer(String title, URL url, Localizer local) {
		commonInit(title, url, local);
	}

	/**
	 * Shared setup for both constructors. Exceptions are only printed, so if loading fails the
	 * remaining steps are skipped, including setVisible and the first history entry.
	 */
	public void commonInit(String title, URL url, Localizer local) {
		try {
			this.local = local;
			ImageIcon logo = new ImageIcon(local.getImageURL("bxp-logo-large"));
			this.setIconImage(logo.getImage());
			// Needs local to be set first, because jbInit loads every toolbar icon through it.
			jbInit();
			page = url;
			setTitle(title);
			// In edit mode a missing target is first created as a small skeleton page.
			// page.getFile() is used as a local file system path here.
			if (isEditable && !checkFileExists(page.getFile())) {
				createHTMLFile(page.getFile());
				jepHtmlViewer.setContentType("text/html");
			}
			jepHtmlViewer.setPage(page);
			jtfURL.setText(page.toString());
			setVisible(true);
			// The pointer starts at 1 and the start page is entry 0, which is the invariant the
			// back, forward and hyperlink handlers rely on.
			urlPtr = 1;
			urlHistory.add(page);
		} catch (IOException ex) {
			System.out.println("IOException: " + ex);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Writes the editor text, plus a trailing newline, to the URL's path with the platform default
	 * charset, then updates saveHTML and confirms with an info box. On IOException only an error
	 * dialog appears and saveHTML stays unchanged, so close() will still ask.
	 */
	private void saveDialog() {
		String clname = page.getPath();
		BufferedWriter br = null;
		try {
			FileOutputStream dest = new FileOutputStream(clname);
			br = new BufferedWriter(new OutputStreamWriter(dest));
			br.write(jepHtmlViewer.getText());
			br.newLine();
			br.close();
			saveHTML = jepHtmlViewer.getText();

			InfoBox info = new InfoBox();
			info.setParent(this);
			info.showInfoBox(local.getImageIcon("infobox-logo"),
					local.getBundleStr("noticeSave") + clname);
		} catch (IOException ex) {
	    	JOptionPane.showMessageDialog(this,
	    			local.getBundleStr("errorNotFound") + ": " + clname,
	    			"Error",
	    			JOptionPane.ERROR_MESSAGE);
		}
	}

	private void jbInit() throws Exception {
		// The frame does nothing by default when the user closes it; processWindowEvent handles
		// WINDOW_CLOSING instead.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.getContentPane().setLayout(borderLayout1);
		this.setSize(new Dimension(700,800));
		
		UIUtils.registerForClosing(this);
		
		// Back and forward start disabled because the history holds only the start page.
		jbBack.setEnabled(false);
		jbBack.setToolTipText("Back");
		jbBack.setIcon(new ImageIcon(local.getImageURL("prev-small")));
		jbBack.addActionListener(new SimpleHTMLViewer_jbBack_actionAdapter(this));
		jbForward.setEnabled(false);
		jbForward.setToolTipText("Forward");
		jbForward.setIcon(new ImageIcon(local.getImageURL("next-small")));
		jbForward.addActionListener(new SimpleHTMLViewer_jbForward_actionAdapter(this));
		jtfURL.setBorder(BorderFactory.createLoweredBevelBorder());
		jtfURL.setEditable(false);
		// Placeholder texts; commonInit replaces the field text, and setPage replaces the pane
		// content.
		jtfURL.setText("jtfURL");
		jepHtmlViewer.setEditable(false);
		jepHtmlViewer.setText("jEditorPane1");
		jepHtmlViewer.addHyperlinkListener(new SimpleHTMLViewer_jepHtmlViewer_hyperlinkAdapter(this));
		jbClose.addActionListener(new SimpleHTMLViewer_jbClose_actionAdapter(this));
		jToolBar1.setFloatable(false);
		jbHome.setToolTipText("Home");
		jbHome.setIcon(new ImageIcon(local.getImageURL("home-small")));
		jbHome.addActionListener(new SimpleHTMLViewer_jbHome_actionAdapter(this));
		jbClose.setToolTipText("Close");
		jbClose.setIcon(new ImageIcon(local.getImageURL("application-exit-small")));
		this.getContentPane().add(jToolBar1, BorderLayout.NORTH);
		jToolBar1.add(jbBack);
		jToolBar1.add(jbForward);
		jToolBar1.add(jbClose);
		jToolBar1.add(jbHome);
		this.getContentPane().add(jtfURL, BorderLayout.SOUTH);
		this.getContentPane().add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(jepHtmlViewer, null);
	}

	/**
	 * Saves the current cursor and shows a wait cursor. The load is queued instead of run now so
	 * the cursor change can paint before setPage blocks.
	 */
	protected void linkActivated(URL u) {
		Cursor c = jepHtmlViewer.getCursor();
		Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		jepHtmlViewer.setCursor(waitCursor);
		SwingUtilities.invokeLater(new PageLoader(u, c));
	}

	/**
	 * Runs twice. The first run loads url, clears it and posts itself again; the second run, with
	 * url null, restores the saved cursor after the page has painted.
	 */
	class PageLoader implements Runnable {

		PageLoader(URL u, Cursor c) {
			url = u;
			cursor = c;
		}

		public void run() {
			if (url == null) {
				// restore the original cursor
				jepHtmlViewer.setCursor(cursor);
				Container parent = jepHtmlViewer.getParent();
				parent.repaint();
			} else {
				// The old document is kept so a failed load can put it back.
				Document doc = jepHtmlViewer.getDocument();
				try {
					jepHtmlViewer.setPage(url);
					jtfURL.setText(url.toString());
				} catch (IOException ioe) {
					jepHtmlViewer.setDocument(doc);
					getToolkit().beep();
				} finally {
					// schedule the cursor to revert after
					// the paint has happended.
					url = null;
					SwingUtilities.invokeLater(this);
				}
			}
		}

		URL url;
		Cursor cursor;
	}
	
	@Override
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		// Closing the window only hides the frame; it does not call close(), so there is no save
		// prompt and no dispose here.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			this.setVisible(false);
		}
	}
	
	@Override
	public void close() {
		// The save prompt only appears in edit mode when the text differs from the last saved
		// text. The frame is disposed whatever the answer.
		if (isEditable && !saveHTML.equals(jepHtmlViewer.getText())) {
			if (JOptionPane.showConfirmDialog(this, 
					local.getBundleStr("fileChooserSaveChanges"),
					"Warning",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				saveDialog();
			}
		}
		this.dispose();
	}


	void jbClose_actionPerformed(ActionEvent e) {
		close();
	}

	/**
	 * Moves the pointer back without changing the list. Example: with [A,B,C] and urlPtr 3, the
	 * pointer becomes 2 and loads index 1 (B); pressing again gives 1, loads A and disables Back.
	 */
	void jbBack_actionPerformed(ActionEvent e) {
		urlPtr = (urlPtr == 1) ? 1 : urlPtr-1;
		if (urlPtr == 1) jbBack.setEnabled(false);
		URL urlBack = urlHistory.get(urlPtr-1);
		linkActivated(urlBack);
		jbForward.setEnabled(true);
	}

	/**
	 * Mirror of Back: at urlPtr == size the pointer stays put and Forward is disabled. Example:
	 * with [A,B,C] and urlPtr 2, the pointer becomes 3, C loads and Forward turns off.
	 */
	void jbForward_actionPerformed(ActionEvent e) {
		urlPtr = (urlPtr == urlHistory.size()) ? urlPtr : urlPtr+1;
		if (urlPtr == urlHistory.size()) jbForward.setEnabled(false);
		URL urlBack = urlHistory.get(urlPtr-1);
		linkActivated(urlBack);
		jbBack.setEnabled(true);
	}

	void jbSave_actionPerformed(ActionEvent e) {
		saveDialog();
	}

	/**
	 * Tests for a file by opening and closing it; any exception, including a missing or unreadable
	 * file, counts as absent.
	 */
	private boolean checkFileExists(String argName) {
		try {
			FileInputStream in =
				new FileInputStream(argName);
			in.close();
			return true;
		}
		catch (Exception f) {
			return false;
		}
	}

	/*
	 * version for plain viewer, creates a JScrollPane including the JEditorPane.
	 */
	public static JScrollPane createViewer(String title, URL url, Localizer local, Settings settings) {
		JScrollPane jScrollPane1 = new JScrollPane();
    JEditorPane jepHtmlViewer = new JEditorPane();
		try {
			jepHtmlViewer.setPage(url);			
		} catch (Exception e) {
			return null;
		}
		jScrollPane1.getViewport().add(jepHtmlViewer, null);
		return jScrollPane1;
	}
	
	/**
	 * Writes a skeleton page with one heading. Failures are only logged, and the later setPage
	 * then fails inside commonInit's catch.
	 */
	void createHTMLFile(String argName) {
		try {
			FileOutputStream out = 
				new FileOutputStream(argName);
			BufferedWriter br = 
				new BufferedWriter(new OutputStreamWriter(out));
			br.write("<html>");
			br.newLine();
			br.write("  <head></head>");
			br.newLine();
			br.write("  <body>");
			br.newLine();
			br.write("    <h1>Tourendokumentation</h1>");
			br.newLine();
			br.write("  </body>");
			br.newLine();
			br.write("</html>");
			br.newLine();
			br.close();
			out.close();
		}
		catch (Exception f) {
			System.err.println("cannot create file: " + argName);
		}		
	}
	
	/**
	 * On activation, forward entries are replaced. Example: with [A,B,C] and urlPtr 1 (showing A),
	 * clicking D sets index 1 to D, giving [A,D,C], then trims to [A,D], and urlPtr becomes 2.
	 * ENTERED shows the link description in the address field, and EXITED shows the current page
	 * again.
	 */
	void jepHtmlViewer_hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			if (urlPtr != urlHistory.size()) {
				urlHistory.set(urlPtr, e.getURL());
				while (urlHistory.size() > urlPtr + 1) {
					urlHistory.remove(urlPtr + 1);
				}
			} else {
				urlHistory.add(e.getURL());
			}
			urlPtr++;
			linkActivated(e.getURL());
			jbBack.setEnabled(true);
			jbForward.setEnabled(false);
		} 
		if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
			jtfURL.setText(e.getDescription());
		}
		if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
			final JEditorPane pane = (JEditorPane) e.getSource();
			jtfURL.setText(pane.getPage().toString());
		}
	}

	/**
	 * Reloads the start page directly, without PageLoader, and cuts the history down to entry 0.
	 * Entry 0 is the start page, because nothing else writes index 0.
	 */
	void jbHome_actionPerformed(ActionEvent e) {
		jbBack.setEnabled(false);
		jbForward.setEnabled(false);
		try {
			jepHtmlViewer.setPage(page);
		} catch (IOException ex) {
			System.out.println("IOException: " + ex);
		}
		jtfURL.setText(page.toString());
		urlPtr = 1;
		urlHistory.add(page);
		while (urlHistory.size() > 1) {
			urlHistory.remove(1);
		}
	}

	/**
	 * Inserts an image in two steps. The first call opens the chooser, which sets the inherited
	 * html field to an img tag. It then calls itself with fileNeeded false, so the superclass
	 * inserts that html, and the flag is reset for the next use.
	 */
	class MyImageAction extends HTMLEditorKit.InsertHTMLTextAction {

		private static final long serialVersionUID = 8226152409763609156L;
		private boolean fileNeeded = true;
		
		MyImageAction(
				String name, 
				String html, 
				HTML.Tag parentTag, 
				HTML.Tag addTag,
				HTML.Tag alternateParentTag, 
				HTML.Tag alternateAddTag) {
			super(name, html, parentTag, addTag, 
					alternateParentTag, alternateAddTag);
		}
		

		@Override
		public void actionPerformed(ActionEvent ae) {
			if (!fileNeeded) {
				super.actionPerformed(ae);
				fileNeeded = true;
				jepHtmlViewer.setContentType("text/html");
			} else {
				if (getPictureDialog()) {
					fileNeeded = false;
					// The editor pane is the event source so the superclass finds the target pane
					// from this event.
					actionPerformed(new ActionEvent(jepHtmlViewer, ActionEvent.ACTION_PERFORMED, ""));
				}
			}
		}
		
		
		/**
		 * Returns true only if the chosen image path can be made relative to the page's directory,
		 * or to userDirectory when the page path has no separator. Example: page path
		 * /data/tour/notes.html and choice /data/tour/img/a.jpg give localPath /data/tour (length
		 * 10), so the result is img/a.jpg.
		 */
		public boolean getPictureDialog () {
			String path = ".";
			if (page != null) {
				path = page.getPath();
			}
			PgmFileFilter ff = new PgmFileFilter();
			ff.addExtension("jpg");
			ff.addExtension("png");
	    ff.addExtension("gif");
			JFileChooser chooser = new JFileChooser(path);
			chooser.setFileFilter(ff);
			if (chooser.showOpenDialog(SimpleHTMLViewer.this) == JFileChooser.APPROVE_OPTION) { 
				try {
					String result = chooser.getSelectedFile().getCanonicalPath();
					if (result == null) return false;
					String sep = System.getProperties().getProperty("file.separator");
					String userDir = userDirectory;
					// Backslashes become slashes so the chosen path can match the page's URL-style
					// path; the separator search below tries file.separator, then '/', then '\\'.
					if (result.indexOf("\\") >= 0) result = result.replace("\\", "/");
					System.err.println("userDir = " + userDir);  
					System.err.println("resultPath = " + result);  
					System.err.println("path = " + path);
					int pos = path.lastIndexOf(sep);
					if (pos < 0) pos = path.lastIndexOf("/");
					if (pos < 0) pos = path.lastIndexOf("\\");
					if (pos >= 0) {
						/* relative path */
						String localPath = path.substring(0, pos);
						int pos2 = result.indexOf(localPath);
						if (pos2 >= 0 && pos2 < result.length()) {
							// The +1 skips the separator after localPath, so the img src has no
							// leading slash.
							result = result.substring(localPath.length()+pos2+1, result.length());
							html = "<img src='" + result + "'>";			
							return true;
						}
					} else {
						if (path.length() > 1) {
							/* absolute path */
							pos = result.indexOf(userDir);
							if (pos >= 0 && pos < result.length()) {
								result = result.substring(userDir.length()+1, result.length());
								html = "<img src='" + result + "'>";			
								return true;
							}
						}
					}  

					// Reached when the image is outside the allowed base directory, so no absolute
					// path gets inserted.
					JOptionPane.showMessageDialog(SimpleHTMLViewer.this,
							local.getBundleStr("errorAbsolutePath"),
							"Error",
							JOptionPane.ERROR_MESSAGE);
					return false;
				} catch (IOException ex) {
			    	JOptionPane.showMessageDialog(SimpleHTMLViewer.this,
			    			local.getBundleStr("errorNotFound") + ": " + chooser.getSelectedFile().getName(),
			    			"Error",
			    			JOptionPane.ERROR_MESSAGE);
				  return false;
				}
		  }
			return false;
		} 
		
	}

	
	/**
	 * Collects the editor kit's actions plus the picture, superscript and subscript actions. Any
	 * action without an icon named after it is dropped; for example font-bold looks up
	 * font-bold-small. The rest are ordered by mySupportedActions, which compares names with '-'
	 * turned into '_'.
	 */
	Action [] getSupportedActions() {
		
		ArrayList supportedActionList = new ArrayList(Arrays.asList(jepHtmlViewer.getEditorKit().getActions()));

		pictureAction = new MyImageAction("InsertPicture",
																			"<img src='samplefile.jpg'>",
																			HTML.Tag.H1, HTML.Tag.IMG,
																			HTML.Tag.H1, HTML.Tag.IMG);
		
		supportedActionList.add(pictureAction);
    supportedActionList.add(new StyledEditorKit.StyledTextAction("font-superscript") {
  			private static final long serialVersionUID = -7626084671612586313L;

  			public void actionPerformed(ActionEvent e) {
  				JEditorPane editor = getEditor(e);
  				if (editor != null) {
  					StyledEditorKit kit = getStyledEditorKit(editor);
  					MutableAttributeSet attr = kit.getInputAttributes();
  					// Toggles superscript against the current input attributes, so pressing the
  					// button twice turns it off again.
  					boolean superscript = (StyleConstants.isSuperscript(attr)) ? false : true;
  					SimpleAttributeSet sas = new SimpleAttributeSet();
  					StyleConstants.setSuperscript(sas, superscript);
  					setCharacterAttributes(editor, sas, false);
  				}
  			}
  	  	});
		
    supportedActionList.add(new StyledEditorKit.StyledTextAction("font-subscript") {
			private static final long serialVersionUID = -8575906886949793138L;

			public void actionPerformed(ActionEvent e) {
				JEditorPane editor = getEditor(e);
				if (editor != null) {
					StyledEditorKit kit = getStyledEditorKit(editor);
					MutableAttributeSet attr = kit.getInputAttributes();
					// Works like superscript: the subscript flag is flipped based on the current
					// input attributes.
					boolean subscript = (StyleConstants.isSubscript(attr)) ? false : true;
					SimpleAttributeSet sas = new SimpleAttributeSet();
					StyleConstants.setSubscript(sas, subscript);
					setCharacterAttributes(editor, sas, false);
				}
			}
	  	});
		
		//Build a list of actions we actually support
		String[] mySupportedActions = {"font_bold", "font_italic", "font_underline", "left_justify", "center_justify", "right_justify", "copy_to_clipboard", "cut_to_clipboard", "paste_from_clipboard", "insertpicture"};

		//Throw away any action that has no icon
		for (Iterator i = supportedActionList.iterator(); i.hasNext();) {
			Action a = (Action) i.next();
			// InsertPicture becomes insertpicture-small here and insertpicture in the ordering
			// below, which matches its entry in the list.
			String name = a.getValue(Action.NAME).toString().toLowerCase().replace('_', '-') + "-small";
			URL url = local.getImageURL(name);
	    if (url != null) {
	    	a.putValue(Action.SMALL_ICON, new ImageIcon(url));
			} else {
				i.remove();
			}
		}

		// Put the list in a prefered order
		Action[] supportedActions = new Action[supportedActionList.size()];
		int y = 0;
		for (int j = 0; j < mySupportedActions.length; j++) {
			for (Iterator i = supportedActionList.iterator(); i.hasNext();) {
				Action a = (Action) i.next();
				String name = a.getValue(Action.NAME).toString().toLowerCase().replace('-', '_');
				if (mySupportedActions[j].equals(name)) {
					supportedActions[y++] = a;
					break;
				}
			}
		}
		return supportedActions;
	}

	
	/**
	 * Offers sizes 8 to 48. The fontSizes and fontNames arrays must line up by index, because the
	 * selected index picks the action name and the selected text is parsed as the point size.
	 */
	JComboBox getFontComboBox() {
		final String[] fontSizes = {
				"font_size_8", "font_size_10", "font_size_12",
				"font_size_14", "font_size_16", "font_size_18",
				"font_size_24", "font_size_36", "font_size_48"
		};
		String[] fontNames = {"8", "10", "12", "14", "16", "18", "24", "36", "48"};
		final JComboBox comboBox = new JComboBox(fontNames);
		comboBox.setPreferredSize(new Dimension(40, 14));
		// Set before the listener is added, so showing 14 at startup applies no font size.
		comboBox.setSelectedItem("14");
		comboBox.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	    	// FontSizeAction finds its editor from the event; the source is the combo box rather
	    	// than an editor pane, so it falls back to the text component that has focus.
	    	StyledEditorKit.FontSizeAction action = new StyledEditorKit.FontSizeAction(fontSizes[comboBox.getSelectedIndex()], Integer.parseInt((String) comboBox.getSelectedItem()));
	    	action.actionPerformed(new ActionEvent(comboBox, ActionEvent.ACTION_PERFORMED, fontSizes[comboBox.getSelectedIndex()]));
	    }
		});
		
		return comboBox;
	}
	
}

/**
 * Each adapter holds its viewer and forwards one event to the matching package-private handler.
 */
class SimpleHTMLViewer_jbClose_actionAdapter implements java.awt.event.ActionListener {
	SimpleHTMLViewer adaptee;

	SimpleHTMLViewer_jbClose_actionAdapter(SimpleHTMLViewer adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jbClose_actionPerformed(e);
	}
}

class SimpleHTMLViewer_jbBack_actionAdapter implements java.awt.event.ActionListener {
	SimpleHTMLViewer adaptee;

	SimpleHTMLViewer_jbBack_actionAdapter(SimpleHTMLViewer adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jbBack_actionPerformed(e);
	}
}

class SimpleHTMLViewer_jbForward_actionAdapter implements java.awt.event.ActionListener {
	SimpleHTMLViewer adaptee;

	SimpleHTMLViewer_jbForward_actionAdapter(SimpleHTMLViewer adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jbForward_actionPerformed(e);
	}
}

class SimpleHTMLViewer_jepHtmlViewer_hyperlinkAdapter implements javax.swing.event.HyperlinkListener {
	SimpleHTMLViewer adaptee;

	SimpleHTMLViewer_jepHtmlViewer_hyperlinkAdapter(SimpleHTMLViewer adaptee) {
		this.adaptee = adaptee;
	}

	public void hyperlinkUpdate(HyperlinkEvent e) {
		adaptee.jepHtmlViewer_hyperlinkUpdate(e);
	}
}

class SimpleHTMLViewer_jbHome_actionAdapter implements java.awt.event.ActionListener {
	SimpleHTMLViewer adaptee;

	SimpleHTMLViewer_jbHome_actionAdapter(SimpleHTMLViewer adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jbHome_actionPerformed(e);
	}
}

class SimpleHTMLViewer_jbSave_actionAdapter implements java.awt.event.ActionListener {
	SimpleHTMLViewer adaptee;

	SimpleHTMLViewer_jbSave_actionAdapter(SimpleHTMLViewer adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jbSave_actionPerformed(e);
	}
}
