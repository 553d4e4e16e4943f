package de.dalvatec.core.ui;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * Distance filter of the tour table and the search report: tours shorter than the selected number
 * of kilometres are left out; the first item "0" lets every tour through.
 */
public class KmComboBox extends JComboBox<String>
{

    private static final long serialVersionUID = 5120947373461838215L;
    /**
     * The first item must stay "0", which lets every tour through. Every item is a whole number of
     * kilometres.
     */
    private static final String[] KM = { "0", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100",
                                         "120", "150", "200", "250", "300" };

    public KmComboBox()
    {
        super(KM);
    }

    /**
     * The listener is added after the items, so filling the box fires no event.
     */
    public KmComboBox(ActionListener listener, Dimension size)
    {
        // The items come from this(), so they are in place before the listener is added.
        this();
        setPreferredSize(size);
        addActionListener(listener);
    }
}
