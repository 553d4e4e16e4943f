package de.dalvatec.pictureviewer;

import de.dalvatec.picture.Picture;
import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.BxpFileChooser;
import de.dalvatec.util.PgmFileFilter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * A tab of the picture manager (ThumbsPanel, Viewer) or the stand-alone viewer: the album model,
 * the owning frame and tabbed pane, and the album jobs that both tabs offer.
 */
public class ManagerPanel extends JPanel {
	private static final long serialVersionUID = -6446358432781123524L;

	/** localizer shared by all panels */
	protected static Localizer local;

	/** the album */
	protected PictureDataModel model;

	/** the owning frame, null in stand-alone mode */
	protected JFrame parent;

	/** the tabbed pane of the manager, null in stand-alone mode */
	protected JTabbedPane pane;

	protected boolean touchOptimized;

	public ManagerPanel(JFrame argParent, JTabbedPane argPane, PictureDataModel argModel, boolean argTouchOptimized) {
		this.parent = argParent;
		this.pane = argPane;
		this.model = argModel;
		this.touchOptimized = argTouchOptimized;
	}

	public static void setLocalizer(Localizer argLocal) {
		local = argLocal;
	}

	public void setParent(JFrame argParent) {
		this.parent = argParent;
	}

	public JLabel createLabel() {
		return createLabel("");
	}

	public JLabel createLabel(String text) {
		JLabel label = new JLabel(text);
		label.setForeground(Color.black);
		label.setVerticalAlignment(JLabel.TOP);
		return label;
	}

	/** @return true, if the component is the selected tab */
	public boolean isPaneActive(Component c) {
		// Always false in stand-alone mode.
		return pane != null && pane.getSelectedComponent() == c;
	}

	/** switches to the thumbnails */
	public void changeView() {
		// Does nothing without a tabbed pane.
		selectTab(ThumbsPanel.class);
	}

	/** shows a picture in the viewer tab
	 * @param idx index of the picture
	 */
	public void changeView(int idx) {
		// The picture is chosen before the switch, so the viewer shows it when it appears.
		model.setActualPic(idx);
		selectTab(Viewer.class);
	}

	private void selectTab(Class<?> tab) {
		if (pane != null) {
			for (int i = 0; i < pane.getTabCount(); i++) {
				// If several tabs match, the last one is selected.
				if (tab.isInstance(pane.getComponentAt(i))) {
					pane.setSelectedIndex(i);
				}
			}
		}
	}

	/** removes a picture from the album after asking
	 * @param idx index of the picture
	 * @return true, if it was removed
	 */
	public boolean removePicture(int idx) {
		// Invalid indexes return false without a dialog.
		if (idx < 0 || idx >= model.getPictureSize()) {
			return false;
		}
		int ret = JOptionPane.showConfirmDialog(parent, local.getBundleStr("picture.button.remove") + "? " + model.getPictureAt(idx).getImageName(),
				"Info", JOptionPane.YES_NO_OPTION);
		if (ret != JOptionPane.YES_OPTION) {
			return false;
		}
		model.removePicture(idx);
		model.savePictures();
		return true;
	}

	/** edits name and description of a picture
	 * @param idx index of the picture
	 * @return true, if something was changed
	 */
	public boolean editPicture(int idx) {
		if (idx < 0 || idx >= model.getPictureSize()) {
			return false;
		}
		Picture pic = model.getPictureAt(idx);
		JTextField name = new JTextField(pic.getImageName());
		JTextArea desc = new JTextArea(pic.getImageDesc(), 5, 30);
		desc.setLineWrap(true);
		desc.setWrapStyleWord(true);
		JScrollPane descPane = new JScrollPane(desc);
		descPane.setPreferredSize(new Dimension(350, 100));
		Object[] message = { new JLabel(local.getBundleStr("Name") + ":"), name, new JLabel(local.getBundleStr("exportDesc") + ":"), descPane };
		int ret = JOptionPane.showConfirmDialog(parent, message, local.getBundleStr("picture.button.edit"), JOptionPane.OK_CANCEL_OPTION);
		// Unchanged texts count as no change, and nothing is saved.
		if (ret != JOptionPane.OK_OPTION || (name.getText().equals(pic.getImageName()) && desc.getText().equals(pic.getImageDesc()))) {
			return false;
		}
		// The picture is changed in place in the model, then the album is saved.
		pic.setImageName(name.getText());
		pic.setImageDesc(desc.getText());
		model.savePictures();
		return true;
	}

	/** moves a picture to another position; the order is stored by movePicture()
	 * @return true, if the picture was moved
	 */
	public boolean movePicture(int from, int to) {
		// Both indexes must be valid. Nothing is saved here, so several moves are stored at once
		// by movePicture().
		if (from < 0 || to < 0 || from >= model.getPictureSize() || to >= model.getPictureSize()) {
			return false;
		}
		model.movePicture(from, to);
		return true;
	}

	/** stores the album in the order shown */
	public void movePicture() {
		model.savePictures();
	}

	/** chooses another album
	 * @return true, if an album was read
	 */
	public boolean openGalerie() {
		BxpFileChooser chooser = new BxpFileChooser(model.getAlbumPath());
		PgmFileFilter filter = new PgmFileFilter();
		filter.addExtension("xml");
		filter.setDescription("XML Galerie");
		chooser.addChoosableFileFilter(filter);
		if (chooser.showOpenDialog(parent, touchOptimized) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		// parent may be null in stand-alone mode.
		model.readPictures(chooser.getSelectedFile().getAbsolutePath(), parent);
		if (parent != null) {
			parent.setTitle(local.getBundleStr("pictureViewer") + " - " + chooser.getSelectedFile().getAbsolutePath());
		}
		return true;
	}

	/** adds pictures to the album; pictures outside the album folder are copied into it
	 * @return true, if pictures were added
	 */
	public boolean uploadPicture() {
		BxpFileChooser chooser = new BxpFileChooser(model.getAlbumPath());
		PgmFileFilter filter = new PgmFileFilter();
		filter.addExtension("jpg");
		filter.setDescription("JPG");
		chooser.addChoosableFileFilter(filter);
		chooser.setMultiSelectionEnabled(true);
		if (chooser.showOpenDialog(parent, touchOptimized) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		// With the separator, '/a/pics2/x.jpg' does not count as inside the album '/a/pics'.
		String albumPath = model.getAlbumPath() + File.separator;
		File[] files = chooser.getSelectedFiles();
		for (int i = 0; i < files.length; i++) {
			String name = files[i].getAbsolutePath();
			try {
				if (name.startsWith(albumPath)) {
					// Stored relative to the album folder, subfolders included.
					name = name.substring(albumPath.length());
				}
				else {
					// Without options an existing target throws; the file is reported and skipped.
					Files.copy(files[i].toPath(), new File(albumPath + files[i].getName()).toPath());
					name = files[i].getName();
				}
			} catch (IOException e) {
				JOptionPane.showMessageDialog(parent, local.getBundleStr("errorWrite") + " " + albumPath + files[i].getName(), "Error", JOptionPane.ERROR_MESSAGE);
				// One failed file does not stop the others.
				continue;
			}
			model.addPicture(new Picture(model.getAlbumPath(), name));
		}
		// Saved even if no picture was added.
		model.savePictures();
		// True once any file was chosen, whether or not it was added.
		return files.length > 0;
	}
}
