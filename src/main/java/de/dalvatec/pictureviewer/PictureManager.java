package de.dalvatec.pictureviewer;

import de.dalvatec.picture.Picture;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

/**
 * The picture manager: an album in a window with two tabs, the thumbnails (sort, edit, remove,
 * add pictures, open another album) and the viewer of single pictures.
 */
public class PictureManager extends JFrame {
	private static final long serialVersionUID = 2871407398424815672L;
	/**
	 * Default window size, cut down to the screen size on small displays.
	 */
	private static final int WIDTH = 1000;
	private static final int HEIGHT = 750;

	/** Creates the manager for an album
	 * @param local localizer
	 * @param settings settings; with "show pictures in maximum size" the window fills the screen
	 * @param albumFile the album (XML); a new album if the file does not exist
	 * @param touchOptimized touch optimized version
	 */
	public PictureManager(Localizer local, Settings settings, String albumFile, boolean touchOptimized) {
		super(local.getBundleStr("pictureViewer") + " - " + albumFile);
		setIconImage(new ImageIcon(local.getImageURL("bxp-logo-large")).getImage());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// the viewer takes its picture size from the window, so the size comes first
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		if (settings != null && settings.getShowPixMaxSize()) {
			// Leaves a 100 pixel margin in each direction, e.g. 1820 x 980 on a 1920 x 1080
			// screen.
			setSize(screen.width - 100, screen.height - 100);
		}
		else {
			setSize(Math.min(WIDTH, screen.width), Math.min(HEIGHT, screen.height));
		}
		// Centres the window on the screen, now that its size is known.
		setLocationRelativeTo(null);

		ManagerPanel.setLocalizer(local);
		// Switched on before the album is read, so the pictures created below are made with it.
		Picture.setCreateThumbs(true);
		PictureData model = new PictureData();
		// Read before the panels are built, so both tabs start from the loaded pictures and the
		// actual index.
		model.readPictures(albumFile, this);

		JTabbedPane pane = new JTabbedPane();
		ThumbsPanel thumbs = new ThumbsPanel(this, pane, model, touchOptimized);
		Viewer viewer = new Viewer(this, pane, model, touchOptimized);
		// adding the first tab selects it, which fills the thumbnails
		pane.addTab(local.getBundleStr("picture.tab.thumbs"), thumbs);
		pane.addTab(local.getBundleStr("picture.tab.viewer"), viewer);
		getContentPane().add(pane);
	}
}
