/*
 * Opens a fixed-size window showing the page at the given URL, which after a pause scrolls itself
 * down one pixel per timer tick until it reaches the end. The constructor builds the window in
 * jbInit, loads the page, shows it and starts a 30 ms Swing timer whose ticks go to
 * actionPerformed. Activated links open in the browser through UIUtils. The OK button and close()
 * both stop the timer and dispose of the window, and the Copy button reads the same editor pane.
 */
package de.dalvatec.util;

import de.dalvatec.graphic.UIColors;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.ui.WindowClosingOnEsc;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class ShowAutoscrollBox extends JFrame implements ActionListener, WindowClosingOnEsc {
	private static final long serialVersionUID = 436677755506621804L;
	private JScrollPane jScrollPane = new JScrollPane();
	private JEditorPane jAutoscrollPane = new JEditorPane();
	/**
	 * Intervall is the next vertical view offset; waitInt counts elapsed ticks for the start
	 * delay.
	 */
	private int Intervall = 0;
	private int waitInt = 0;
	private Timer timer;
	private String progName;
	private ImageIcon logo;
	private static Logger logger = Logger.getLogger(ShowAutoscrollBox.class.getName());



	public ShowAutoscrollBox(String progName, URL page, ImageIcon logo) {
		this.progName = progName;
		this.logo = logo;
		UIUtils.registerForClosing(this);
		jbInit();
		try {
			// A load failure is only printed; the window still opens and the timer still runs.
			jAutoscrollPane.setPage(page);
		} catch (IOException e) {
			e.printStackTrace();
			String msg = e.getClass().getName()+": "+e.getMessage();
			System.err.println (msg);
		}
		setVisible(true);
		// At 30 ms per tick, the 100-tick wait in actionPerformed gives about 3 s before scrolling
		// starts.
		timer = new Timer(30,this);
		timer.start();
	}


	private void jbInit() {
		int winWidth = 478, winHeight = 478;
		this.setTitle(progName);
		this.getContentPane().setLayout(new BorderLayout(0, 10));
		this.setSize(new Dimension(winWidth, winHeight));
		//Center the Window on the Screen
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Centred: on a 1920 x 1080 screen the top left corner is (960 - 239, 540 - 239) = (721,
		// 301).
		this.setLocation(((screen.width/2)-(winWidth/2)),((screen.height/2)-(winHeight/2)));
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setResizable(false);
		this.setBackground(UIColors.ColorGray86);

		JButton jBIcon = new JButton(logo);
		getContentPane().add(jBIcon, BorderLayout.NORTH);


		jAutoscrollPane.setAutoscrolls(true);
		jAutoscrollPane.setDoubleBuffered(true);
		jAutoscrollPane.setEditable(false);
		jAutoscrollPane.setBackground(UIColors.ColorGray86);	
		jAutoscrollPane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent evt) {
				jepHyperlinkUpdate(evt);
			}
		});

		jScrollPane.setViewportView(jAutoscrollPane);
		// With both scrollbars hidden, the timer is the only thing that moves the view.
		jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		getContentPane().add(jScrollPane, BorderLayout.CENTER);

		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		btnPanel.setBorder(BorderFactory.createEmptyBorder(0,0,10,10));
		btnPanel.setBackground(UIColors.ColorGray86);

		JButton jBC2Cb = new JButton("Copy to Clipboard");
		jBC2Cb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Document doc = jAutoscrollPane.getDocument();
				try {
					// Copies the whole document as plain text; a null owner means nothing is
					// notified when the clipboard is later replaced.
					StringSelection sel = new StringSelection(doc.getText(0, doc.getLength()));
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, null);
				} catch (BadLocationException e1) {
					e1.printStackTrace();
					String msg = e1.getClass().getName()+": "+e1.getMessage();
					System.err.println (msg);
				}
			} });
		btnPanel.add(jBC2Cb);
		btnPanel.add (new JLabel("          "));

		JButton jBOk = new JButton("OK");
		jBOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton1ActionPerformed(evt);
			}});
		btnPanel.add (jBOk);

		getContentPane().add(btnPanel, BorderLayout.SOUTH);

		// show the window
		setVisible(true); 
	}

	private void jButton1ActionPerformed(ActionEvent evt) {
		// Without stop the Swing timer would keep firing after dispose.
		timer.stop();
		setVisible(false);
		dispose();
	}

	@Override
	public void close() {
		timer.stop();
		setVisible(false);
		dispose();
	}

	public void actionPerformed(ActionEvent e) {
		// Stops once the offset is past 10 and past the content height minus the scroll pane
		// height: a 1200 px page in a 380 px pane stops once the offset exceeds 820.
		if ( (Intervall > 10) & (Intervall > jAutoscrollPane.getSize().getHeight()-jScrollPane.getSize().getHeight())) {
			timer.stop();
			return;
		}    	
		waitInt++;
		if (waitInt > 100) {
			JViewport View = jScrollPane.getViewport();
			// Post-increment: the first scroll step shows offset 0, then 1, 2 and so on.
			View.setViewPosition( new Point(0, Intervall++) );
		}

		repaint();
	}


	/**
	 * Only activation opens a link; hover entry and exit events are ignored.
	 */
	public void jepHyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
			UIUtils.openURLinBrowser(e.getURL().toExternalForm());
	}
}
