/*
 * Builds the map viewer settings panel and writes the user's edits back to Settings. It covers the
 * tile provider and its key, an own tile cache, a home latitude and longitude, track width and
 * three colors, and a GIS server with a user name. createSettingsPanel fills every component from
 * the stored values and must run before saveSettings, which reads them. ComboAction turns the key
 * field and its link on or off as the provider changes. ButtonAction opens a color chooser for one
 * of three colored squares, and saveSettings later stores their colors. The localizer and settings
 * are static and shared by all instances.
 */
package de.dalvatec.setting;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.ColoredSquare;
import de.dalvatec.util.LinkLabel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

public class GPSViewerSettingsTab implements SettingsTab {
	private static Localizer local;
	private static Settings settings;
	private JComboBox tileProvider;
	private JComboBox gisserver;
	private JSpinner trackWidth;
	private JRadioButton trackColorButton;
	private JRadioButton overlayColorButton;
	private JRadioButton pointColorButton;
	private InputField latField;
	private InputField lonField;
	private InputField ownCache;
	private InputField username;
	private InputField tileProviderKey;
	JCheckBox ownCacheOn;
	private ColoredSquare trackColor;
	private ColoredSquare pointColor;
	private ColoredSquare overlayColor;

	private JPanel mainPanel;
	private LinkLabel apiKeyLink;

	public GPSViewerSettingsTab(Settings settings) {
		GPSViewerSettingsTab.settings = settings;
		local = Settings.getLocal();
	}

	@Override
	public JPanel createSettingsPanel() {
		// Labels sit in column 2, fields in column 4, and the width spinner and color buttons in
		// column 3. Content uses odd rows with 3dlu spacers between them, and 8dlu gaps come
		// before rows 17, 21 and 27.
		FormLayout layout = new FormLayout("5dlu, pref, 24dlu, fill:default:grow, 3dlu, pref, 100dlu", "pref, " + "3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, "
		        + "pref, 3dlu, pref, 3dlu, pref, 8dlu, pref, 3dlu, pref, 8dlu, " + "pref, 3dlu, pref, 3dlu, pref,8dlu, pref, 3dlu, pref, 3dlu, pref");
		CellConstraints cc = new CellConstraints();
		mainPanel = new JPanel(layout);
		mainPanel.setBorder(Borders.DIALOG_BORDER);

		String actTileProvider = settings.getGpsviewerTileProvider();
		tileProvider = new JComboBox();
		tileProviderKey = new InputField();
		gisserver = new JComboBox();
		apiKeyLink = new LinkLabel("thunderforest.com");
		apiKeyLink.setURL("http://thunderforest.com/pricing");

		// Fixed providers come from a semicolon-separated resource string. idx records the
		// position that matches the stored provider, and if the provider appears twice the last
		// match wins.
		String[] fixTileProviders = local.getBundleStr("gps.tileserver").split(";");
		// Fill the combobox with choices
		int i;
		int idx = -1;
		for (i = 0; i < fixTileProviders.length; i++) {
			if (fixTileProviders[i].equals(actTileProvider)) {
				idx = i;
			}
			tileProvider.addItem(fixTileProviders[i]);
		}

		// Look, if actual provider is already in list, otherwise add it
		if (idx < 0) {
			tileProvider.addItem(actTileProvider);
			idx = i;
		}
		// The listener is attached before the selection is set, so setSelectedIndex already fires
		// ComboAction and gives the key field and link their initial enabled state.
		tileProvider.addActionListener(new ComboAction());
		tileProvider.setSelectedIndex(idx); // set current provider
		// Editable, so a provider the user types in is stored as-is by saveSettings through
		// getSelectedItem.
		tileProvider.setEditable(true);

		tileProviderKey.setText(settings.getTileProviderKey());

		// Fill the gisserver combo
		gisserver.addItem(Settings.getGpsgisserver());
		// The stored server is always at index 0. The default server is offered second only when
		// it differs, so the list never holds it twice.
		gisserver.setSelectedIndex(0); // set current gisserver
		gisserver.setEditable(true);
		if (!Settings.getGpsgisserver().equals(Settings.GIS_SERVER)) {
			gisserver.addItem(Settings.GIS_SERVER);
		}

		ownCache = new InputField(settings.getGpsviewerOwnCache());
		ownCacheOn = new JCheckBox(local.getBundleStr("settings.GPSViewer.ownCacheOn"));
		ownCacheOn.setSelected(settings.isGpsviewerOwnCacheOn());
		mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(
		        UIUtils.createSeparatorLabel(local.getBundleStr("settings.GPSViewer.title"))), cc.xyw(1, 1, 7));
		mainPanel.add(new JLabel(local.getBundleStr("settings.GPSViewer.provider") + ":"), cc.xy(2, 3));
		mainPanel.add(tileProvider, cc.xy(4, 3));
		mainPanel.add(new JLabel(local.getBundleStr("settings.GPSViewer.providerKey") + ":"), cc.xy(2, 5));
		mainPanel.add(tileProviderKey, cc.xy(4, 5));
		mainPanel.add(apiKeyLink, cc.xy(6, 5));
		mainPanel.add(new JLabel(local.getBundleStr("settings.GPSViewer.ownCache") + ":"), cc.xy(2, 7));
		mainPanel.add(ownCache, cc.xy(4, 7));
		mainPanel.add(ownCacheOn, cc.xy(4, 9));

		mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(
		        UIUtils.createSeparatorLabel(local.getBundleStr("settings.GPSViewer.home"))), cc.xyw(1, 11, 7));
		latField = new InputField(String.valueOf(settings.getGpsviewerHomeLat()));
		lonField = new InputField(String.valueOf(settings.getGpsviewerHomeLon()));
		username = new InputField(String.valueOf(settings.getGpsgeouser()));
		mainPanel.add(new JLabel(local.getBundleStr("settings.GPSViewer.lat") + ":"), cc.xy(2, 13));
		mainPanel.add(latField, cc.xy(4, 13));
		mainPanel.add(new JLabel(local.getBundleStr("settings.GPSViewer.lon") + ":"), cc.xy(2, 15));
		mainPanel.add(lonField, cc.xy(4, 15));

		mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(
		        UIUtils.createSeparatorLabel(local.getBundleStr("settings.GPSViewer.track"))), cc.xyw(1, 17, 7));
		// Width is limited to 1–9 in steps of 1. SpinnerNumberModel rejects a stored width outside
		// that range with an IllegalArgumentException.
		SpinnerModel spmodel = new SpinnerNumberModel(settings.getGpsviewerLineWidth(), 1, 9, 1);
		trackWidth = new JSpinner(spmodel);
		trackColor = new ColoredSquare(settings.getGpsviewerLineColor());
		pointColor = new ColoredSquare(settings.getGpsviewerTrackPtColor());
		overlayColor = new ColoredSquare(settings.getGpsviewerOverlayColor());
		// Each radio button is tied to its colored square and, through ButtonAction 1, 2 or 3,
		// opens a color chooser for it.
		trackColorButton = UIUtils.createRadioButton("", trackColor, false);
		pointColorButton = UIUtils.createRadioButton("", pointColor, false);
		overlayColorButton = UIUtils.createRadioButton("", overlayColor, false);
		trackColorButton.addActionListener(new ButtonAction(1));
		pointColorButton.addActionListener(new ButtonAction(2));
		overlayColorButton.addActionListener(new ButtonAction(3));
		mainPanel.add(new JLabel(local.getBundleStr("settings.GPSViewer.trackWidth") + ":"), cc.xy(2, 19));
		mainPanel.add(trackWidth, cc.xy(3, 19));
		mainPanel.add(new JLabel(local.getBundleStr("settings.GPSViewer.trackColor") + ":"), cc.xy(2, 21));
		mainPanel.add(trackColorButton, cc.xy(3, 21));
		mainPanel.add(new JLabel(local.getBundleStr("settings.GPSViewer.overlayColor") + ":"), cc.xy(2, 23));
		mainPanel.add(overlayColorButton, cc.xy(3, 23));
		mainPanel.add(new JLabel(local.getBundleStr("settings.GPSViewer.pointColor") + ":"), cc.xy(2, 25));
		mainPanel.add(pointColorButton, cc.xy(3, 25));

		mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(UIUtils.createSeparatorLabel("GIS Service")), cc.xyw(1, 27, 7));
		mainPanel.add(new JLabel("GIS Server:"), cc.xy(2, 29));
		mainPanel.add(gisserver, cc.xy(4, 29));
		mainPanel.add(new JLabel("Username:"), cc.xy(2, 31));
		mainPanel.add(username, cc.xy(4, 31));

		return mainPanel;
	}

	@Override
	public void saveSettings() {
		settings.setGpsviewerTileProvider((String) tileProvider.getSelectedItem());
		settings.setGpsviewerTileProviderKey(tileProviderKey.getText());
		// These constants mark a value as not parsed. If a field fails to parse, its value stays
		// at the constant, the matching setter below is skipped, and the stored home coordinate is
		// kept.
		double latVal = 50.2327, lonVal = 8.45685;

		try {
			// Any failure, such as a NumberFormatException for text like "abc", is only logged to
			// standard error.
			latVal = Double.valueOf(latField.getText());
		} catch (Exception e) { // Stay with old val
			System.err.println("Number format Exception: Latitude");
		}
		try {
			lonVal = Double.valueOf(lonField.getText());
		} catch (Exception e) { // Stay with old val
			System.err.println("Number format Exception: Longitude");
		}
		if (latVal != 50.2327) {
			settings.setGpsviewerHomeLat(latVal);
		}
		if (lonVal != 8.45685) {
			settings.setGpsviewerHomeLon(lonVal);
		}
		// The model was built from int values, so its value is an Integer and the cast holds.
		settings.setGpsviewerLineWidth((Integer) trackWidth.getModel().getValue());
		settings.setGpsviewerLineColor(trackColor.getColor());
		settings.setGpsviewerTrackPtColor(pointColor.getColor());
		settings.setGpsviewerOverlayColor(overlayColor.getColor());
		settings.setGpsviewerOwnCache(ownCache.getText());
		settings.setGpsviewerOwnCacheOn(ownCacheOn.isSelected());
		settings.setGpsgeouser(username.getText());
		Settings.setGpsgisserver((String) gisserver.getSelectedItem());
		settings.saveGPSViewer();
	}

	/**
	 * Get title and icon
	 */
	@Override
	public Icon getIcon() {
		return null;
	}

	@Override
	public String getTitle() {
		return local.getBundleStr("settings.GPSViewer.title");
	}

	/**
	 * No change log for this tab
	 */
	@Override
	public Hashtable<String, String> getChangeLog() {
		return null;
	}

	/**
	 * Enables the key field and link only for thunderforest tile providers
	 */
	class ComboAction extends AbstractAction {
		private static final long serialVersionUID = 3582363033228065298L;
		private int no;

		ComboAction() {
			super("Combo");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			JComboBox box = (JComboBox) e.getSource();
			String selItem = (String) box.getSelectedItem();
			// The check is case-sensitive, so a provider typed with different capitals disables
			// the key field and link.
			if (selItem.contains("thunderforest")) {
				tileProviderKey.setEnabled(true);
				apiKeyLink.setEnabled(true);
			} else {
				tileProviderKey.setEnabled(false);
				apiKeyLink.setEnabled(false);
			}
		}
	}

	/**
	 * Implements actions with the button
	 */
	public class ButtonAction extends AbstractAction {
		private static final long serialVersionUID = 2883193250916592640L;
		private int no;

		ButtonAction(int argNo) {
			super("Button");
			no = argNo;
		}

		/**
		 * Button 1 edits the track color, 2 the point color, and any other number the overlay
		 * color. A cancelled dialog returns null, so the old color is written back unchanged.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			Color ret;
			Color selcol = Color.white;
			if (no == 1) {
				selcol = trackColor.getColor();
			} else if (no == 2) {
				selcol = pointColor.getColor();
			} else {
				selcol = overlayColor.getColor();
			}
			ret = JColorChooser.showDialog(null, local.getBundleStr("settings.ColorSettingsTab.selectColor"), selcol);
			if (ret != null) {
				selcol = ret;
			}
			// Clearing the selection stops the radio button from showing as checked after use, and
			// updateUI refreshes it so the new square color appears.
			if (no == 1) {
				trackColor.setColor(selcol);
				trackColorButton.setSelected(false);
				trackColorButton.updateUI();
			} else if (no == 2) {
				pointColor.setColor(selcol);
				pointColorButton.setSelected(false);
				pointColorButton.updateUI();
			} else {
				overlayColor.setColor(selcol);
				overlayColorButton.setSelected(false);
				overlayColorButton.updateUI();
			}
		}
	}

}
