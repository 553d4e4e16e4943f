package de.dalvatec.core.ui;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * Choice of the summed value: index 0 distance, 1 climb, 2 time, labelled by the caller.
 */
public class ModeComboBox extends JComboBox<String>
{

    private static final long serialVersionUID = 8034719265530117944L;

    /**
     * The listener is added after the items, so filling the box fires no event.
     */
    public ModeComboBox(ActionListener listener, Dimension size, String dst, String hm, String tm)
    {
        // The argument order fixes the indices: 0 is distance, 1 is climb, 2 is time.
        super(new String[] { dst, hm, tm });
        setPreferredSize(size);
        addActionListener(listener);
    }
}
