/*
 * Shows caller-supplied text in a resizable, centered window with a read-only editor pane and Copy
 * to Clipboard and OK buttons. The constructor builds the whole window and makes it visible, so
 * callers only construct it. Clicked hyperlinks in the text are passed to jepHyperlinkUpdate,
 * which opens them in the system browser through BrowserLauncher. Both the OK button and close()
 * dispose the window.
 */
package de.dalvatec.util;

import de.dalvatec.graphic.UIColors;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.ui.WindowClosingOnEsc;

import edu.stanford.ejalbert.BrowserLauncher;
import edu.stanford.ejalbert.exception.BrowserLaunchingInitializingException;
import edu.stanford.ejalbert.exception.UnsupportedOperatingSystemException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class ShowScrollBox extends JFrame implements WindowClosingOnEsc {
    
    private static final long serialVersionUID = -1110843853150143517L;
    /**
     * Holds the displayed text; both the copy button and the hyperlink listener read it.
     */
    private JEditorPane jContentPane = new JEditorPane();

    // Logger
    private static Logger logger = Logger.getLogger(ShowScrollBox.class.getName());    

    public ShowScrollBox( String title, String type, String text ) {
        // Registers this window with UIUtils as a WindowClosingOnEsc; close() below is the method
        // that closing calls.
        UIUtils.registerForClosing(this);
        // Sizing constants
        int winWidth = 500, winHeight = 600;
        setTitle(title);
        getContentPane().setLayout(new BorderLayout(0, 10));
        setSize(new Dimension(winWidth, winHeight));
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the window, e.g. on a 1920x1080 screen x = 960 - 250 = 710 and y = 540 - 300 =
        // 240; a screen smaller than the window gives negative coordinates.
        setLocation((screen.width / 2) - (winWidth / 2),
                    (screen.height / 2) - (winHeight / 2));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(true);
        setBackground(UIColors.ColorGray86);

        // Content type is given by the caller
        jContentPane = new JEditorPane();
        jContentPane.setEditable(false);
        jContentPane.setOpaque(false);
        // The content type must be set before setText so the text is parsed by the matching editor
        // kit, for example as HTML rather than plain text.
        jContentPane.setContentType(type);
        // Makes a charset meta tag in HTML text be ignored instead of making Swing abort reading
        // the text.
        jContentPane.getDocument().putProperty("IgnoreCharsetDirective", Boolean.TRUE);
        jContentPane.setText(text);
        // Non-editable
        jContentPane.setEditable(false);
        jContentPane.setBackground(UIColors.ColorGray86);
        // Swing only fires hyperlink events while the pane is not editable, which is why editing
        // is switched off above.
        jContentPane.addHyperlinkListener(new HyperlinkListener() {
          public void hyperlinkUpdate(HyperlinkEvent evt) {
            jepHyperlinkUpdate(evt);
          }
        });    
    
        JScrollPane jScrollPane = new JScrollPane();
        jScrollPane.setBackground(UIColors.ColorGray86);
        jScrollPane.setViewportView(jContentPane);
        getContentPane().add(jScrollPane, BorderLayout.CENTER);
        
        JPanel btnPanel = new JPanel();
        btnPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        btnPanel.setBorder(BorderFactory.createEmptyBorder( 0, 0, 10, 10));
        btnPanel.setBackground(UIColors.ColorGray86);
        
        // Button "Copy to clipboard"
        JButton jBC2Cb = new JButton("Copy to Clipboard");
        jBC2Cb.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                Document doc = jContentPane.getDocument();
                String msg ;
                try {
                    // Copies the document's text content, so for HTML the rendered text goes to
                    // the clipboard without its tags.
                    StringSelection sel = new StringSelection(doc.getText(0, doc.getLength()));
                    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, null);
                }
                catch (BadLocationException e1) {
                    e1.printStackTrace();                    
                    msg = e1.getClass().getName() + ": " + e1.getMessage() ;
                    System.err.println (msg);
                }
            }
        });

        btnPanel.add(jBC2Cb);
        // A label of blanks acts as a spacer between the two buttons.
        btnPanel.add ( new JLabel("          "));
        
        // OK Button
        JButton jBOk = new JButton("OK");
        jBOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The window is hidden and then disposed, releasing its native resources.
                setVisible(false);
                dispose();
            }
        });
        btnPanel.add(jBOk);

        getContentPane().add(btnPanel, BorderLayout.SOUTH);
        
        setVisible(true);
    }
 
    @Override
	public void close() {
        // Disposes the window just as the OK button does.
        dispose();
    }

    public void jepHyperlinkUpdate(HyperlinkEvent e) {
      // Only clicks (ACTIVATED) are handled; hovering over a link (ENTERED and EXITED) does
      // nothing.
      if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
        URL u = e.getURL();
        // The URL is null when the link target could not be turned into a URL, and such links are
        // ignored.
        String urlString = (u == null) ? null : u.toExternalForm();
        if ((urlString == null) )
          return;
        else  {
          try {
              // A new launcher is created on each click; failures are printed and logged at info
              // level, and the window stays open.
              BrowserLauncher browser = new BrowserLauncher();
              browser.openURLinBrowser(urlString);
           }
          catch (BrowserLaunchingInitializingException exc) {
            exc.printStackTrace();
            String msg = exc.getClass().getName() + ": " + exc.getMessage() + "\n"+
              "Error while initializing the browser. " ;
            System.err.println(msg); 
            logger.info(msg);
          }
          catch (UnsupportedOperatingSystemException exc) {
            exc.printStackTrace();
            String msg = exc.getClass().getName() + ": " + exc.getMessage() + "\n"+
              "OS Error while opening the browser. " ;
            System.err.println(msg); 
            logger.info(msg);
          }
        }
      }
    }

}
