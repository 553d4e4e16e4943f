package de.dalvatec.ui;

import java.util.ArrayList;
import java.util.List;

import org.jfree.data.xy.AbstractXYDataset;

/**
 * XY dataset with one series of {@link X2YDataItem}s, whose items carry two x-values, e.g. distance
 * (x1) and time (x2) of a track point. The dataset shows one of them as x, so a chart can switch
 * its x-axis between distance and time without building new data.
 */
public class X2YDataset extends AbstractXYDataset {

	private static final long serialVersionUID = -3326458651302366839L;

	private Comparable<?> seriesKey;
	private List<X2YDataItem> items = new ArrayList<X2YDataItem>();
	/** false: x is x1 of the items, true: x is x2 */
	private boolean useX2 = false;

	/**
	 * @param seriesKey key of the series, shown in legends and tool tips
	 */
	public X2YDataset(Comparable<?> seriesKey) {
		this.seriesKey = seriesKey;
	}

	/**
	 * Adds an item at the end of the series.
	 *
	 * @param item the item
	 */
	public void add(X2YDataItem item) {
		items.add(item);
		// Listeners are notified on every single add.
		fireDatasetChanged();
	}

	/**
	 * Chooses which x-value of the items is the x of the dataset.
	 *
	 * @param useX2 false for x1 (e.g. distance), true for x2 (e.g. time)
	 */
	public void setUseX2(boolean useX2) {
		this.useX2 = useX2;
		// Listeners are notified, so a chart reads the x-values again.
		fireDatasetChanged();
	}

	@Override
	public int getSeriesCount() {
		// There is always exactly one series; the series index passed to the getters is ignored.
		return 1;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Comparable getSeriesKey(int series) {
		return seriesKey;
	}

	@Override
	public int getItemCount(int series) {
		return items.size();
	}

	@Override
	public Number getX(int series, int item) {
		// item must be within 0 .. getItemCount - 1; otherwise the list throws
		// IndexOutOfBoundsException.
		X2YDataItem dataItem = items.get(item);
		return useX2 ? dataItem.getX2() : dataItem.getX1();
	}

	@Override
	public Number getY(int series, int item) {
		return items.get(item).getY();
	}
}
