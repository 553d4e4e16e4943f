/*
 * Shows a window that browses a directory tree of tour and GPS track files, shows a one-line
 * summary of each file and opens it in a chart or map viewer. A constructor starts a SwingWorker
 * that loads the icons and walks the directory through TurFilter into TourNode objects. Only after
 * that does init build the JTree, the toolbar and the mouse handling, and show the frame.
 * Directory nodes keep their full path and file nodes their bare name, so a file's path is rebuilt
 * from its parent node. The turFiles and gpsFiles flags, read live by TurFilter, decide which
 * extensions count.
 */
package de.dalvatec.ui;

import de.dalvatec.filter.ImportTours;
import de.dalvatec.gps.Track;
import de.dalvatec.gps.TrackReader;
import de.dalvatec.gpsviewer.GPSViewer;
import de.dalvatec.graphic.ChartViewer;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.util.OperatingSystem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingWorker;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

public class TourTree extends JFrame
{

	private static final long serialVersionUID = 4610103390966545265L;

	/**
	 * Shared by directory listing, summary reading and viewer choice; its checks read turFiles and
	 * gpsFiles on every call, so changing them later affects clicks but not the tree already
	 * built.
	 */
	private TurFilter turFilter = new TurFilter();
	private boolean turFiles = true;
	private boolean gpsFiles = true;

	/**
	 * Assigned on the worker thread in doInBackground before addNodes runs, because addNodes
	 * attaches these icons to the nodes it creates.
	 */
	private Icon iconNode;
	private Icon iconTurFile;
	private Icon iconGpsFile;

	private JTree tree;
	private JLabel information = new JLabel();
	private String rootPath;
	private TourNode rootNode;

	private String title = "Tour Browser";

	private Localizer local;
	private Settings settings;

	/**
	 * When true, every accepted file is parsed while the tree is built, which lengthens loading;
	 * otherwise summaries are filled in when the user clicks.
	 */
	private boolean autoExtractInfo = false;

	private boolean touchOptimized = false;

	/**
	 * Shows every tour and GPS extension and leaves summaries to be read on demand.
	 */
	public TourTree(String path, Localizer local, Settings settings, boolean touchOptimized)
	{
		this.rootPath = path;
		this.local = local;
		this.settings = settings;
		this.touchOptimized = touchOptimized;
		// TourNodeThread builds the whole tree off the event thread and init then shows the frame,
		// so opening a large directory does not block the caller.
		new TourNodeThread().execute();
	}

	/**
	 * Like the shorter constructor, but lets the caller narrow the file types, set the window
	 * title and choose eager summary reading.
	 */
	public TourTree(String path, Localizer local, Settings settings, String title, boolean turFiles, boolean gpsFiles,
			boolean autoExtractInfo, boolean touchOptimized)
	{
		this.turFiles = turFiles;
		this.gpsFiles = gpsFiles;
		this.rootPath = path;
		this.local = local;
		this.settings = settings;
		this.title = title;
		this.autoExtractInfo = autoExtractInfo;
		this.touchOptimized = touchOptimized;
		new TourNodeThread().execute();
	}

	/**
	 * Runs on the event thread from TourNodeThread.done and relies on rootNode and the icons being
	 * set already; Windows gets the large logo, other systems the small one.
	 */
	private void init()
	{
		URL url;
		if (OperatingSystem.isWindows())
		{
			url = local.getImageURL("bxp-logo-large");
		} else
		{
			url = local.getImageURL("bxp-logo-small");
		}
		setIconImage(new ImageIcon(url).getImage());

		// TourNodeThread built the tree by walking the whole directory under rootPath at once; with
		// autoExtractInfo set, every accepted file was also parsed there.
		tree = new JTree(rootNode);
		tree.setCellRenderer(new TourNodeCellRenderer(this.iconNode));
		tree.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
			}

			public void mouseReleased(MouseEvent e)
			{
			}

			public void mouseClicked(MouseEvent e)
			{
				// The modifiers must equal BUTTON3_MASK (4) exactly, so a right click with a key
				// held does not open the popup.
				if (e.getModifiers() == 4)
				{ // Right Mouse Button
					submenu(e.getComponent(), e.getX(), e.getY());
					return;
				}

				TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
				information.setText("");
				// Clicks on empty space, or on the root, which has no parent path, only clear the
				// label.
				if (selPath != null && selPath.getParentPath() != null)
				{
					TourNode fileNode = (TourNode) (selPath.getLastPathComponent());
					TourNode parentNode = (TourNode) (selPath.getParentPath().getLastPathComponent());
					// Directory nodes hold a full path and leaves a bare name, so for a leaf this
					// gives e.g. /data/tours + separator + ride.gpx.
					String filename = parentNode.getFilename() + File.separator + fileNode.getFilename();
					// A plain single left click (BUTTON1_MASK, 16, no keys held) on a directory
					// reads the summaries of its direct file children; other clicks on a directory
					// stop here.
					if (!fileNode.isLeaf())
					{
						if (e.getModifiers() == 16 && e.getClickCount() == 1)
						{
							setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							for (int i = 0; i < fileNode.getChildCount(); i++)
							{
								TourNode childNode = (TourNode) fileNode.getChildAt(i);
								// A leaf whose infoText still equals its name has not been read
								// yet; a failed read stores the full path instead, which differs
								// from the name, so that file is not read again.
								if (childNode != null && childNode.isLeaf() && childNode.getFilename().equals(childNode.getInfoText()))
								{
									String childFilename = fileNode.getFilename() + File.separator + childNode.getFilename();
									childNode.setInfoText(getInfoText(childFilename));
									// updateUI makes the tree re-measure rows whose text just
									// changed length.
									tree.updateUI();
								}
							}
							setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
							return;
						} else
						{
							return;
						}
					}

					// A double left click opens the viewer; a single left click shows the path in
					// the label and reads the summary only the first time.
					if (e.getModifiers() == 16 && e.getClickCount() > 1)
					{
						showViewer(filename);
					} else if (e.getModifiers() == 16 && e.getClickCount() == 1)
					{
						information.setText(filename);
						information.updateUI();
						if (fileNode.getFilename().equals(fileNode.getInfoText()))
						{
							fileNode.setInfoText(getInfoText(filename));
							tree.updateUI();
						}
					}
				}

			}
		});

		// Radio buttons serve as toolbar buttons; each action except exit clears its selection so
		// the button does not stay checked, and exit needs no reset because the frame is disposed.
		JRadioButton but1 = new JRadioButton(new ImageIcon(local.getImageURL("application-exit-small")));
		JRadioButton but2 = new JRadioButton(new ImageIcon(local.getImageURL("zoom-in-small")));
		JRadioButton but3 = new JRadioButton(new ImageIcon(local.getImageURL("zoom-out-small")));
		JRadioButton but4 = new JRadioButton(new ImageIcon(local.getImageURL("find-file-small")));

		but1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				dispose();
			}
		});

		but2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				expandAll();
				((JRadioButton) actionEvent.getSource()).setSelected(false);
			}
		});

		but3.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				collapseAll();
				((JRadioButton) actionEvent.getSource()).setSelected(false);
			}
		});

		but4.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				showSelection();
				((JRadioButton) actionEvent.getSource()).setSelected(false);
			}
		});
		but1.setToolTipText(local.getBundleStr("tourtree.exit"));
		but2.setToolTipText(local.getBundleStr("tourtree.zoomin"));
		but3.setToolTipText(local.getBundleStr("tourtree.zoomout"));
		but4.setToolTipText(local.getBundleStr("tourtree.view"));

		JPanel buttons = new JPanel();
		JLabel form = new JLabel("    ");
		buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
		buttons.add(new JLabel(" "));
		buttons.add(but1);
		buttons.add(form);
		buttons.add(but2);
		buttons.add(but3);
		buttons.add(form);
		buttons.add(but4);
		buttons.add(form);
		buttons.add(information);

		getContentPane().add(buttons, BorderLayout.NORTH);
		JScrollPane scrollpane = new JScrollPane(tree);
		getContentPane().add(scrollpane, BorderLayout.CENTER);

		setTitle(title);
		setSize(600, 400);
		setLocation(200, 200);
		setVisible(true);
	}

	/**
	 * Builds "name [date distance km climb hm]" with distance and climb cut to whole numbers. The
	 * tour check comes first, so .cdm and .csv, listed in both sets, are read as tours while
	 * turFiles is on. A failed read prints to stderr and returns the path itself; a name matching
	 * neither enabled set gives an empty string.
	 */
	private String getInfoText(String filename)
	{
		String info = "";
		if (this.turFilter.showTurFile(filename.toLowerCase()))
		{
			try
			{
				ImportTours tur = new ImportTours(settings);
				Tour tour = tur.getTourFromImportFilter(null, filename);
				info = tour.getName() + " [" + tour.getStartDate() + " " + (int) tour.getDist() + " km " + tour.getAltUp() + " hm]";
			} catch (Exception ex)
			{
				System.err.println("Error reading: " + filename);
				info = filename;
			}
		} else if (this.turFilter.showGpsFile(filename.toLowerCase()))
		{
			try
			{
				Track track = TrackReader.read(filename);
				info = track.getName();
				// A track without a name is labelled Track.
				if (info == null || info.length() == 0)
				{
					info = "Track";
				}
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
				// The climb is computed with the altitude threshold from settings.
				info += " [" + sdf.format(track.getDate().getTime()) + " " + (int) track.getDst() + " km "
						+ (int) track.getHm(settings.getAltThreshold()) + " hm]";
			} catch (Exception ex)
			{
				System.err.println("Error reading: " + filename);
				info = filename;
			}
		}
		return info;
	}

	/**
	 * Offers the toolbar actions as a popup at the click point; menu items keep no selection, so
	 * they need no reset.
	 */
	private void submenu(Component comp, int x, int y)
	{
		JPopupMenu tablesub = new JPopupMenu();
		JMenuItem sub1 = new JMenuItem(local.getBundleStr("tourtree.exit"), new ImageIcon(local.getImageURL("application-exit-small")));
		JMenuItem sub2 = new JMenuItem(local.getBundleStr("tourtree.zoomin"), new ImageIcon(local.getImageURL("zoom-in-small")));
		JMenuItem sub3 = new JMenuItem(local.getBundleStr("tourtree.zoomout"), new ImageIcon(local.getImageURL("zoom-out-small")));
		JMenuItem sub4 = new JMenuItem(local.getBundleStr("tourtree.view"), new ImageIcon(local.getImageURL("find-file-small")));
		sub1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				dispose();
			}
		});

		sub2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				expandAll();
			}
		});

		sub3.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				collapseAll();
			}
		});

		sub4.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				showSelection();
			}

		});

		tablesub.add(sub2);
		tablesub.add(sub3);
		tablesub.addSeparator();
		tablesub.add(sub4);
		tablesub.addSeparator();
		tablesub.add(sub1);
		tablesub.show(comp, x, y);
	}

	private void expandAll()
	{
		// getRowCount is read on every pass and grows as rows open, so rows revealed by earlier
		// expansions are visited too and the whole tree ends up expanded.
		for (int i = 0; i < tree.getRowCount(); i++)
		{
			tree.expandRow(i);
		}
	}

	private void collapseAll()
	{
		// Starts at row 1 so the root stays open; collapsing a row removes its descendants from
		// the row list, so the loop steps through the root's children and leaves them visible but
		// closed.
		for (int i = 1; i < tree.getRowCount(); i++)
		{
			tree.collapseRow(i);
		}
	}

	/**
	 * With nothing selected an error dialog is shown instead of a viewer; the path is built the
	 * same way as in the click handler.
	 */
	private void showSelection()
	{
		TreePath selPath = tree.getSelectionPath();
		if (selPath == null)
		{
			JOptionPane.showMessageDialog(this, local.getBundleStr("tourtree.noentry"), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		TourNode fileNode = (TourNode) (selPath.getLastPathComponent());
		TourNode parentNode = (TourNode) (selPath.getParentPath().getLastPathComponent());
		String filename = parentNode.getFilename() + File.separator + fileNode.getFilename();
		showViewer(filename);
	}

	/**
	 * Tour extensions go to ChartViewer and GPS extensions to a new GPSViewer window, checked in
	 * that order; a path matching neither opens nothing, and viewer exceptions are printed, not
	 * rethrown.
	 */
	private void showViewer(String filename)
	{
		try
		{
			if (turFilter.showTurFile(filename.toLowerCase()))
			{
				new ChartViewer(filename, true);
			} else if (turFilter.showGpsFile(filename.toLowerCase()))
			{
				GPSViewer mainProg = new GPSViewer("GPSViewer", this.touchOptimized);
				mainProg.initTracks(filename, null, null);
				mainProg.setVisible(true);
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Adds a node for dir under curTop and fills it recursively, returning that node, which for
	 * the root call becomes the tree root. Entries come from turFilter and are sorted
	 * case-insensitively. Subdirectories are recursed into during the first pass and files added
	 * only in the second, so within each directory all folders come before files.
	 */
	TourNode addNodes(TourNode curTop, File dir)
	{
		String curPath = dir.getPath();
		TourNode curDir = new TourNode(curPath, iconNode);
		if (curTop != null)
		{ // should only be null at root
			curTop.add(curDir);
		}
		Vector<String> list = new Vector<String>();
		// A listing failure here ends the whole build; the exception reaches TourNodeThread.done
		// and is shown there.
		File[] tmp = dir.listFiles(turFilter);
		for (int i = 0; i < tmp.length; i++)
		{
			list.addElement(tmp[i].getName());
		}
		Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
		Vector<String> files = new Vector<String>();
		for (int i = 0; i < list.size(); i++)
		{
			String thisObject = list.elementAt(i);
			String newPath;
			// For the path "." children keep their bare names instead of gaining a "." prefix.
			if (curPath.equals("."))
			{
				newPath = thisObject;
			} else
			{
				newPath = curPath + File.separator + thisObject;
			}
			File newFile;
			if ((newFile = new File(newPath)).isDirectory())
			{
				addNodes(curDir, newFile);
			} else
			{
				files.addElement(thisObject);
			}
		}

		for (int fnum = 0; fnum < files.size(); fnum++)
		{
			String filename = files.elementAt(fnum);
			String info;
			if (this.autoExtractInfo)
			{
				info = getInfoText(curPath + File.separator + filename);
			} else
			{
				info = filename;
			}

			// Files matching both sets (.cdm, .csv) get the tour icon while turFiles is on.
			if (turFilter.showTurFile(filename.toLowerCase()))
			{
				curDir.add(new TourNode(filename, info, iconTurFile));
			} else
			{
				curDir.add(new TourNode(filename, info, iconGpsFile));
			}
		}
		return curDir;
	}

	/**
	 * Tree node holding the name used to build paths, the text shown in the tree and its icon; the
	 * shown text starts as the name and is replaced by the summary once it is read.
	 */
	private class TourNode extends DefaultMutableTreeNode
	{

		private static final long serialVersionUID = -6738664932601010683L;
		private Icon icon;
		private String filename;
		private String infoText;

		public TourNode(String filename, Icon icon)
		{
			super(filename);
			this.icon = icon;
			this.filename = filename;
			this.infoText = filename;
		}

		public TourNode(String filename, String infoText, Icon icon)
		{
			super(filename);
			this.icon = icon;
			this.filename = filename;
			this.infoText = infoText;
		}

		public Icon getIcon()
		{
			return icon;
		}

		public String getFilename()
		{
			return filename;
		}

		public String getInfoText()
		{
			return infoText;
		}

		public void setFilename(String filename)
		{
			this.filename = filename;
		}

		public void setInfoText(String infoText)
		{
			this.infoText = infoText;
		}

		/**
		 * JTree shows this text. Text that starts with rootPath and is longer is cut to its last
		 * path element, e.g. /data/tours/2019 under root /data/tours shows as 2019. The root's own
		 * path is not longer than rootPath and is shown whole, as is text not starting with
		 * rootPath.
		 */
		public String toString()
		{
			String outname = "";

			if (infoText.indexOf(rootPath) == 0 && infoText.length() > rootPath.length())
			{
				int pos = infoText.lastIndexOf(File.separator);
				if (pos > 0)
				{
					outname = infoText.substring(pos + 1);
				} else
				{
					outname = infoText.substring(rootPath.length() + 1);
				}
			} else
			{
				outname = infoText;
			}

			return outname;
		}

	}

	/**
	 * Builds the node tree on a worker thread, then runs init on the event thread; a failed build
	 * is reported in a message dialog.
	 */
	class TourNodeThread extends SwingWorker<Object, Object>
	{

		/**
		 * Icons are created before addNodes because it attaches them to the nodes; any exception
		 * thrown here reaches done through get().
		 */
		@Override
		protected Object doInBackground()
		{
			iconNode = new ImageIcon(local.getImageURL("open-file-small"));
			iconTurFile = new ImageIcon(local.getImageURL("altitude-profile-small"));
			iconGpsFile = new ImageIcon(local.getImageURL("gps-icon-small"));
			return addNodes(null, new File(rootPath));
		}

		/**
		 * Runs on the event thread, so init may build Swing components here; a failed build shows
		 * the exception in a dialog and no tree window appears.
		 */
		@Override
		protected void done()
		{
			try
			{
				rootNode = (TourNode) get();
				init();
			} catch (Exception e)
			{
				JOptionPane.showMessageDialog(null, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Uses each TourNode's own icon; a node without one falls back to the icon passed in, except
	 * the root, which keeps the default look.
	 */
	private class TourNodeCellRenderer extends DefaultTreeCellRenderer
	{

		private static final long serialVersionUID = 1557510102349153422L;

		Icon settIcon = null;

		public TourNodeCellRenderer(Icon icon)
		{
			settIcon = icon;
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int rowIndex,
				boolean hasFocus)
		{
			JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, rowIndex, hasFocus);
			if (value instanceof TourNode)
			{
				TourNode node = (TourNode) value;
				Icon icon = node.getIcon();
				if (icon != null)
				{
					label.setIcon(icon);
				} else
				{
					if (!node.isRoot())
					{
						if (settIcon != null)
							setIcon(settIcon);
					}
				}
			}
			return label;
		}
	}

	/**
	 * A directory is accepted only if listing it with this same filter finds something, which
	 * recurses until a matching file turns up, so folders without matching files at any depth are
	 * hidden; an unreadable directory lists as null and is rejected. Files pass if either enabled
	 * extension set matches their lower-cased name.
	 */
	private class TurFilter implements FileFilter
	{

		public boolean accept(File node)
		{
			if (node.isDirectory())
			{
				File[] tmp = node.listFiles(turFilter);
				if (tmp == null || tmp.length == 0)
				{
					return false;
				} else
				{
					return true;
				}
			}
			if (showTurFile(node.getName().toLowerCase()))
			{
				return true;
			}
			if (showGpsFile(node.getName().toLowerCase()))
			{
				return true;
			} else
			{
				return false;
			}
		}

		/**
		 * Callers pass lower-cased names, since endsWith compares case-sensitively.
		 */
		public boolean showTurFile(String filename)
		{
			if (isTurFiles() == true)
			{
				if (filename.endsWith(".tur") || filename.endsWith(".cdm") || filename.endsWith(".csv") || filename.endsWith(".crp")
						|| filename.endsWith(".hrm"))
					return true;
			}

			return false;
		}

		public boolean showGpsFile(String filename)
		{
			if (isGpsFiles() == true)
			{
				if (filename.endsWith(".gpx") || filename.endsWith(".txt") || filename.endsWith(".tcx") || filename.endsWith(".crs")
						|| filename.endsWith(".cdm") || filename.endsWith(".csv") || filename.endsWith(".kml"))
					return true;
			}

			return false;
		}
	}

	/**
	 * TurFilter reads this on every check.
	 */
	public boolean isTurFiles()
	{
		return turFiles;
	}

	public void setTurFiles(boolean turFiles)
	{
		this.turFiles = turFiles;
	}

	public boolean isGpsFiles()
	{
		return gpsFiles;
	}

	public void setGpsFiles(boolean gpsFiles)
	{
		this.gpsFiles = gpsFiles;
	}

}
