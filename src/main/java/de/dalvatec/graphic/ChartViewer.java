package de.dalvatec.graphic;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.event.AppClosing;
import de.dalvatec.event.AppListener;
import de.dalvatec.filter.ImportTours;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.ui.WindowClosingOnEsc;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Window that shows the profile of a tour, optionally with a compare tour, in a TourPanel.
 */
public class ChartViewer extends JFrame implements AppClosing, WindowClosingOnEsc {
	private static final long serialVersionUID = -3313780591575208471L;

	private TourPanel jTourPanel;
	private AppListener listener = null;
	private Settings settings;

	/**
	 * Reads the profile file and shows it.
	 *
	 * @param profileFile the file
	 * @param show true shows the window at once
	 * @throws Exception if the file cannot be read or the panel cannot be built
	 */
	public ChartViewer(String profileFile, boolean show) throws Exception {
		this(load(profileFile), null, show);
	}

	/**
	 * Reads both files and shows the first with the second as compare tour.
	 *
	 * @param file the file
	 * @param cmpFile the compare file
	 * @param show true shows the window at once
	 * @throws Exception if the file cannot be read or the panel cannot be built
	 */
	public ChartViewer(String file, String cmpFile, boolean show) throws Exception {
		this(load(file), new ImportTours().getTourFromImportFilter(null, cmpFile), show);
	}

	/**
	 * @param tour the tour
	 * @param show true shows the window at once
	 * @throws Exception if the panel cannot be built
	 */
	public ChartViewer(Tour tour, boolean show) throws Exception {
		this(tour, null, show);
	}

	private ChartViewer(Tour tour, Tour cmpTour, boolean show) throws Exception {
		settings = DalvaTec.getSettings();
		Localizer local = Settings.getLocal();
		setTitle(tour.getName() + " - " + local.getBundleStr("Title"));
		setIconImage(new ImageIcon(local.getImageURL("bxp-logo-large")).getImage());
		// A compare file that could not be read has been reported by the import already.
		jTourPanel = cmpTour == null ? new TourPanel(tour, this) : new TourPanel(tour, cmpTour, this);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(jTourPanel, BorderLayout.CENTER);
		// Closing goes through close(), so the place and size are stored before the window is
		// disposed.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		UIUtils.registerForClosing(this);
		setLocation(settings.getProfileLocation());
		setSize(settings.getProfileSize());
		setVisible(show);
	}

	/**
	 * Reads a tour through the import filters, which report a failure themselves.
	 */
	private static Tour load(String file) throws IOException {
		// A null tour becomes an exception, so no window is built without a tour.
		Tour tour = new ImportTours().getTourFromImportFilter(null, file);
		if (tour == null) {
			throw new IOException("Cannot read " + file);
		}
		return tour;
	}

	/**
	 * @return the panel with the chart
	 */
	public TourPanel getJTourPanel() {
		return jTourPanel;
	}

	/**
	 * Stores the window's place and closes it.
	 */
	public void close() {
		if (listener != null) {
			// Leaves the list first, so the program does not call appClosing on a closed window.
			listener.removeAppListener(this);
			listener = null;
		}
		exit();
	}

	private void exit() {
		jTourPanel.close();
		// Read again when the next window opens, so it appears at the same place and size.
		settings.setProfileLocation(getLocation());
		settings.setProfileSize(getSize());
		dispose();
	}

	/**
	 * The program closes: the window goes without leaving the listener list, which the program
	 * is walking through.
	 */
	@Override
	public void appClosing() {
		exit();
	}

	@Override
	public void setListener(AppListener appListener) {
		listener = appListener;
		// Registration happens only here; close() leaves the list only when it was called.
		listener.addAppListener(this);
	}
}
