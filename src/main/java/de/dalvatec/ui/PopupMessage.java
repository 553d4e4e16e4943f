package de.dalvatec.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Popup message.
 */
public class PopupMessage extends JDialog implements Runnable {

    /** Generated UID */
    private static final long serialVersionUID = -2431733623172754114L;

    /** continue */
    private boolean cont;

    /** message */
    private String msg;

    /** title */
    private String title;

    /** Component */
    private Component comp;

    /**
     * Constructor.
     *
     * @param comp the Component this dialog is relative too
     * @param title the title
     * @param msg the message
     */
    public PopupMessage(Component comp, String title, String msg) {
        super();
        this.msg = msg;
        this.title = title;
        this.comp = comp;
        setup();
    }

    /**
     * Constructor.
     *
     * @param comp the Component this dialog is relative too
     * @param title the title
     * @param msg the message
     */
    public PopupMessage(JFrame comp, String title, String msg) {
        super(comp);
        this.msg = msg;
        this.title = title;
        this.comp = comp;
        setup();
    }

    /**
     * Constructor.
     *
     * @param comp the Component this dialog is relative too
     * @param title the title
     * @param msg the message
     */
    public PopupMessage(JDialog comp, String title, String msg) {
        super(comp);
        this.msg = msg;
        this.title = title;
        this.comp = comp;
        setup();
    }

    /**
     * Setup the message dialog
     */
    private void setup() {
        // initialize constraints
        CellConstraints cc = new CellConstraints();
        // Closing through the window frame does nothing; the dialog only goes away when stopIt()
        // calls dispose().
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // Being modal, setVisible(true) in run() blocks the calling thread until the dialog is
        // disposed.
        setModal(true);
        setTitle(this.title);

        // create objects
        JPanel panel = new JPanel();
        JLabel label = new JLabel(msg, SwingConstants.CENTER);
        label.setForeground(Color.blue);

        // create layout
        panel.setLayout(new FormLayout("10dlu, fill:pref:grow, 10dlu", "10dlu, fill:pref:grow, 10dlu"));

        // add elements
        panel.add(label, cc.xy(2, 2));
        this.getContentPane().add(panel);

        // pack and center
        pack();
        // This needs the size from pack(), so it must come after it; a null comp centers the
        // dialog on the screen.
        this.setLocationRelativeTo(comp);
    }

    @Override
    public void run() {
        try {
            // Set before setVisible, because a modal show blocks and stopIt() may clear the flag
            // while it is still showing.
            this.cont = true;
            this.setVisible(true);
            // Keeps run() from returning until stopIt() clears the flag; this loop spins without
            // sleeping.
            while (this.cont) {
                // just wait here

            }

        } catch (Exception e) {
            e.printStackTrace();
            String msg = e.getClass().getName() + ": " + e.getMessage();
            System.err.println(msg);
        }

    }

    /**
     * Stop the thread.
     */
    public void stopIt() {
        // Clear the flag before dispose() so the loop in run() ends once the modal show returns.
        this.cont = false;
        this.dispose();
    }

}
