package de.dalvatec.core.ui;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * Climb filter of the tour table and the search report: tours with less climb than the selected
 * number of metres are left out; the first item "0" lets every tour through.
 */
public class HmComboBox extends JComboBox<String>
{

    private static final long serialVersionUID = -6274031948829165401L;
    /**
     * The first item must stay "0", which lets every tour through. Every item is a whole number of
     * metres.
     */
    private static final String[] HM = { "0", "100", "200", "300", "400", "500", "750", "1000", "1500",
                                         "2000", "2500", "3000", "4000", "5000" };

    public HmComboBox()
    {
        super(HM);
    }

    /**
     * The listener is added after the items, so filling the box fires no event.
     */
    public HmComboBox(ActionListener listener, Dimension size)
    {
        // The items come from this(), so they are in place before the listener is added.
        this();
        setPreferredSize(size);
        addActionListener(listener);
    }
}
