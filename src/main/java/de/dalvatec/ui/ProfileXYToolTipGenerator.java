package de.dalvatec.ui;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.jfree.util.PublicCloneable;

/**
 * A standard tool tip generator for {@link XYDataset} objects.
 *
 */
public class ProfileXYToolTipGenerator implements XYToolTipGenerator,
            Cloneable, PublicCloneable, Serializable {

/** For serialization. */
private static final long serialVersionUID = 829562567254242633L;

/**
 * The default tool tip format string.
 */
public static final String DEFAULT_TOOL_TIP_FORMAT
                                    = "{0}: {2}<br>";

/**
 * Is the display in Distance, so the formatter for X has to be set to Distance.
 * Otherwise it is Time
 */
private boolean displayDist = true;

/**
 * The plot to retrieve series names and values
 */
private XYPlot plot;

/**
 * The formatter formatting the x values.
 */
private NumberFormat xFormat;

/**
 * The formatter formatting the x values if in Time.
 */
private DateFormat xDateFormat;

/**
 * The formatter formatting the y values.
 */
private NumberFormat yFormat;

/**
 * The string to show for null y values.
 */
private String nullYString;

/**
 * Creates a default tooltip generator.
 * @param plot plot
 * @param displayDist flag for display in distance
 * @param tourStart start of tour
 */
public ProfileXYToolTipGenerator(XYPlot plot, boolean displayDist, Date tourStart) {
		xFormat = NumberFormat.getNumberInstance();
        yFormat = NumberFormat.getNumberInstance();
        this.displayDist = displayDist;
        this.nullYString = "null";
        // Time mode formats x as milliseconds in GMT, so x is treated as an elapsed duration, not
        // a local clock time.
        xDateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.GERMAN);
        xDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        this.plot = plot;
    }


/**
 * Generates the tool tip text for an item in a dataset.
 *
 * @param dataset  the dataset.
 * @param series  the series index (zero-based).
 * @param item  the item index (zero-based).
 *
 * @return The tool tip text.
 */
@Override
public String generateToolTip(XYDataset dataset, int series, int item) {
    String result = null;
    StringBuilder buf = new StringBuilder();
    String xValue = null;
    Object[] items2 = null;
	// Reads plot datasets 0 to 6, always series 0 and the given item, so the plot must hold at
	// least seven X2YDataset entries of matching length; the dataset and series arguments are not
	// used.
	for (int i=0; i < 7; i++) {
    	items2 = createItemArray((X2YDataset)plot.getDataset(i), 0, item);
    	if (i == 0) {
    		// The header shows the x value of dataset 0 only, on the assumption that every dataset
    		// shares that x.
    		xValue = items2[1].toString();
    	}
	// Gives one line per dataset, as "series key: y value".
	buf.append(MessageFormat.format(DEFAULT_TOOL_TIP_FORMAT, items2));
}
// The loop always appends, so with seven datasets this is never empty and null is never returned.
if (buf.length() != 0) {
 result = "<html><body>"
 		+ "<b>Trackpoint: "+xValue+"</b><br>"
 		+buf.toString()+"</body></html>";
}
return result;
}


/**
 * Creates an array of items that can be passed to the
 * {@link MessageFormat#format(Object[])} method for creating labels.
 *
 * @param dataset  the dataset (<code>null</code> not permitted).
 * @param series  the series index (zero-based).
 * @param item  the item index (zero-based).
 *
 * @return The items (never <code>null</code>).
 */
protected Object[] createItemArray(X2YDataset dataset, int series, int item) {
    Object[] result = new Object[3];
    result[0] = dataset.getSeriesKey(series).toString();
    double x = dataset.getXValue(series, item);
    if (displayDist) {
            result[1] = this.xFormat.format(x);
    } else {
            // A double x becomes whole milliseconds, for example 3723000.0 is shown as 01:02:03.
            result[1] = this.xDateFormat.format(new Date((long) x));
    }
    double y = dataset.getYValue(series, item);
    // Uses "null" only when y is NaN and the raw value is really null; a NaN that is stored is
    // formatted by yFormat.
    if (Double.isNaN(y) && dataset.getY(series, item) == null) {
            result[2] = this.nullYString;
    } else {
            result[2] = this.yFormat.format(y);
    }
    return result;
}
/**
 * Tests this generator for equality with an arbitrary object.
 *
 * @param obj  the object (<code>null</code> permitted).
 *
 * @return A boolean.
 */
@Override
public boolean equals(Object obj) {
    if (obj == this) {
        return true;
    }
    if (!(obj instanceof ProfileXYToolTipGenerator)) {
        return false;
    }

    // The superclass check is reference identity, so two different generators are never equal.
    return super.equals(obj);
}
/**
 * Creates an independent copy of this generator.
 *
 * @return A clone.
 *
 * @throws CloneNotSupportedException if there is a problem creating the
 *         clone.
 */
@Override
public Object clone()
        throws CloneNotSupportedException {

    return super.clone();
}
}
