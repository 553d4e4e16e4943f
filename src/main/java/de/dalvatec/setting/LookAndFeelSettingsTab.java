/*
 * Builds the look-and-feel settings tab and writes its choices back to the shared Settings. The
 * tab covers the theme, icon set, background logo, window opacities and default font size.
 * createSettingsPanel loads the current values into Swing controls and wires listeners.
 * lookChanged and configTheme react to edits and call checkIfAreaIsToMakeVisible, which shows a
 * red restart notice when the theme, icon set, logo or skin theme pack differ from their starting
 * values. saveSettings stores the controls in Settings and keeps the notice state in a static
 * flag, so a panel rebuilt later in the same run still shows the notice. createSettingsPanel must
 * run first, since the other methods use the controls it creates.
 */
package de.dalvatec.setting;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.LookAndFeelObject;
import de.dalvatec.ui.SkinLaFSettings;
import de.dalvatec.ui.SliderPanel;
import de.dalvatec.ui.UIUtils;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * <h3>Look & Feel settings</h3> A {@link SettingsTab} which is used in the
 * {@link SettingsDialog}.<br>
 * Here it is possible to configure the different look&feels.
 * 
 * 
 */
public class LookAndFeelSettingsTab implements SettingsTab {

  /**
   * Static, so every instance shares the localizer and settings, and each new tab replaces them
   * for all instances.
   */
  private static Localizer local;
  private static Settings settings;
  private JComboBox jCBLaF;
  private JComboBox jCIcons;
  private JPanel mainPanel;
  private JButton jBConfig;
  InputField logoTF;
  private JTextArea jTAInfoArea;
  /**
   * indexStartLaF is the theme index in effect when the tab was first shown without pending
   * changes; iconidx is the index of the stored icon set and is recomputed on every panel build.
   */
  private static int indexStartLaF, iconidx;
  private static String indexStartSkinLF;
  private SliderPanel opacityReport, opacitySystem, opacityOthers;
  /**
   * Static, so it outlives the panel and tells a rebuilt panel that a restart is still pending.
   */
  private static boolean isSomethingChanged = false;
  private JCheckBox opacityMenu;
  private JComboBox defaultFont;

  public LookAndFeelSettingsTab(Settings settings) {

    // Assigning a static field here means the latest constructed tab decides which Settings all
    // instances read and write.
    LookAndFeelSettingsTab.settings = settings;
    local = Settings.getLocal();
  }

  // wraps the installed look&feels for the selection combo box
  private LookAndFeelObject[] getLookAndFeelObjects() {

    UIManager.LookAndFeelInfo[] info = UIManager.getInstalledLookAndFeels();
    // One wrapper per installed look-and-feel, in UIManager order, so combo indexes follow that
    // order.
    LookAndFeelObject[] result = new LookAndFeelObject[info.length];
    for (int i = 0; i < info.length; i++) {
      result[i] = new LookAndFeelObject(info[i]);
    }
    return result;
  }

  @Override
  public JPanel createSettingsPanel() {

    FormLayout layout = new FormLayout(
        "5dlu, pref, 3dlu, fill:default:grow, 3dlu, pref, 5dlu",
        "pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, " +
        "10dlu, pref, 10dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, " +
        "pref, 5dlu, pref, fill:3dlu:grow, pref");

    CellConstraints cc = new CellConstraints();
    mainPanel = new JPanel(layout);
    mainPanel.setBorder(Borders.DIALOG_BORDER);

    mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(
        UIUtils.createSeparatorLabel(local.getBundleStr("settings.L&FTab.look"))),
        cc.xyw(1, 1, 7));

    mainPanel.add(new JLabel(local.getBundleStr("settings.L&FTab.label.theme") + ":"), cc.xy(2, 3));

    LookAndFeelObject[] obj = getLookAndFeelObjects();
    jCBLaF = new JComboBox(obj);
    String lf = settings.getLookAndFeel();
    // If several entries match, the last one wins; if none match, the combo keeps its initial
    // first entry.
    for (int i = 0; i < obj.length; i++) {
      if (obj[i].getLFClassName().equals(lf)) {
        jCBLaF.setSelectedItem(obj[i]);
      }
    }
    // Listeners are attached after the initial selection, so setSelectedItem does not call
    // lookChanged before jBConfig exists.
    jCBLaF.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent arg0) {

        lookChanged();
      }
    });
    mainPanel.add(jCBLaF, cc.xy(4, 3));
    jBConfig = new JButton(local.getBundleStr("settings.L&FTab.config"));
    jBConfig.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent arg0) {

        configTheme();
      }
    });
    mainPanel.add(jBConfig, cc.xy(6, 3));
    jTAInfoArea = UIUtils.createHelpTextArea(local.getBundleStr("settings.RestartInfo"));
    jTAInfoArea.setForeground(Color.RED);
    jTAInfoArea.setVisible(isSomethingChanged);

    // Start values are recorded only when no restart is pending, so after a saved change the
    // notice is still judged against the values in effect before it.
    if (!isSomethingChanged) {
      indexStartLaF = jCBLaF.getSelectedIndex();
      indexStartSkinLF = settings.getSkinLFThemepack();
    }

    // iconfiles and iconnames are parallel ';'-separated bundle lists; name j is shown for file j,
    // e.g. "a;b" gives two entries.
    String[] iconfiles = local.getBundleStr("settings.L&FTab.iconfiles").split(";");
    String[] iconnames = local.getBundleStr("settings.L&FTab.iconnames").split(";");
    Vector<String> nameVec = new Vector<String>();
    for (int i = 0; i < iconnames.length; i++) {
      nameVec.addElement(iconnames[i]);
    }
    // Falls back to index 0 when the stored icon set is not in the list; the last match wins
    // otherwise.
    iconidx = 0;
    for (int j = 0; j < iconfiles.length; j++) {
      if (iconfiles[j].equals(settings.getIconset())) {
        iconidx = j;
      }
    }
    jCIcons = new JComboBox(nameVec);
    jCIcons.setSelectedIndex(iconidx);
    jCIcons.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent arg0) {

        lookChanged();
      }
    });
    mainPanel.add(new JLabel(local.getBundleStr("settings.L&FTab.icons") + ":"), cc.xy(2, 5));
    mainPanel.add(jCIcons, cc.xy(4, 5));

    logoTF = new InputField(settings.getBackgroundlogo());

    defaultFont = new JComboBox();
    defaultFont.addItem("8");
    defaultFont.addItem("10");
    defaultFont.addItem("12");
    defaultFont.addItem("14");
    defaultFont.addItem("16");
    defaultFont.addItem("18");
    defaultFont.addItem("20");
    defaultFont.addItem("22");
    defaultFont.addItem("48");
    defaultFont.addItem("96");
    // Items are strings, so the stored size is converted to match; a size not in the list leaves
    // the first item, "8", selected.
    defaultFont.setSelectedItem(String.valueOf(settings.getDefaultFontSize()));
    
    defaultFont.addActionListener(new ActionListener() {
      
      @Override
      public void actionPerformed(ActionEvent e) {

        // Any font pick shows the notice without comparing to the start value, and a later
        // checkIfAreaIsToMakeVisible call can hide it again because font size is not part of that
        // check.
        jTAInfoArea.setVisible(true);
      }
    });

    JButton logoChange = new JButton(local.getBundleStr("settings.DirSettingsTab.change"));
    logoChange.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {

        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(local.getBundleStr("settings.L&FTab.logo"));
        fc.setApproveButtonText("Ok");
        fc.setCurrentDirectory(new File(settings.getDataDirectory()));
        int retVal = fc.showOpenDialog(null);
        if (retVal == JFileChooser.APPROVE_OPTION) {
          File f = fc.getSelectedFile();
          logoTF.setText(f.getAbsolutePath());
          checkIfAreaIsToMakeVisible();
        }
      }
    });
    mainPanel.add(new JLabel(local.getBundleStr("settings.L&FTab.logo") + ": "), cc.xy(2, 7));
    mainPanel.add(logoTF, cc.xy(4, 7));
    mainPanel.add(logoChange, cc.xy(6, 7));

    mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(
        UIUtils.createSeparatorLabel(local.getBundleStr("settings.L&FTab.opacity"))),
        cc.xyw(1, 9, 7));
    // Settings keeps opacity as a fraction and the slider as a percent; 0.755 becomes 75 because
    // the cast truncates.
    opacityReport = new SliderPanel(local.getBundleStr("settings.L&FTab.opacity1"), 60, 0, 100,
        (int) (100 * settings.getOpacityReport()));
    opacitySystem = new SliderPanel(local.getBundleStr("settings.L&FTab.opacity2"), 60, 0, 100,
        (int) (100 * settings.getOpacitySystem()));
    opacityOthers = new SliderPanel(local.getBundleStr("settings.L&FTab.opacity3"), 60, 0, 100,
        (int) (100 * settings.getOpacityOthers()));
    opacityMenu = new JCheckBox(local.getBundleStr("settings.L&FTab.opacity4"));
    opacityMenu.setSelected(settings.isOpacityMenu());
    mainPanel.add(opacityReport, cc.xyw(1, 11, 4));
    mainPanel.add(opacitySystem, cc.xyw(1, 13, 4));
    mainPanel.add(opacityOthers, cc.xyw(1, 15, 4));
    mainPanel.add(opacityMenu, cc.xyw(1, 17, 4));

    mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(
        UIUtils.createSeparatorLabel("Font")), cc.xyw(1, 19, 7));
    mainPanel.add(new JLabel("Size [px]"), cc.xy(2, 21));
    mainPanel.add(defaultFont, cc.xy(4, 21));

    mainPanel.add(jTAInfoArea, cc.xyw(1, 23, 6));
    // Sets the config button state for the initial theme and computes the first notice visibility.
    lookChanged();

    return mainPanel;
  }

  // method checking if the info area should be visible
  private void checkIfAreaIsToMakeVisible() {

    // The notice shows if any one condition holds, e.g. icon selection moved from index 0 to 2, or
    // the logo path text no longer equals the stored path.
    jTAInfoArea.setVisible(jCBLaF.getSelectedIndex() != indexStartLaF ||
        jCIcons.getSelectedIndex() != iconidx ||
        !(logoTF.getText().equals(settings.getBackgroundlogo())) ||
        indexStartSkinLF.compareTo(settings.getSkinLFThemepack()) != 0);
  }

  protected void configTheme() {

    String classname = ((LookAndFeelObject) jCBLaF.getSelectedItem()).getLFClassName();
    // Only the skin look-and-feel class opens the skin dialog; other classes under the same prefix
    // enable the button, but pressing it only re-evaluates the notice.
    if (classname.startsWith("com.l2fprod.gui.plaf.skin.SkinLookAndFeel")) {
      // The nearest dialog ancestor is used as parent so the skin dialog is modal to the settings
      // window.
      SkinLaFSettings lufSet = new SkinLaFSettings((JDialog) UIUtils.getBestDialogParent(mainPanel),
          settings, local);
      UIUtils.centerAndShow(lufSet);
    }
    // Runs after the dialog closes, since the dialog may have changed the skin theme pack stored
    // in Settings.
    checkIfAreaIsToMakeVisible();
  }

  protected void lookChanged() {

    String classname = ((LookAndFeelObject) jCBLaF.getSelectedItem()).getLFClassName();
    if (classname.startsWith("com.l2fprod")) {
      jBConfig.setEnabled(true);
    } else {
      jBConfig.setEnabled(false);
    }

    checkIfAreaIsToMakeVisible();
  }

  @Override
  public void saveSettings() {

    LookAndFeelObject obj = (LookAndFeelObject) jCBLaF.getSelectedItem();
    settings.setLookAndFeel(obj.getLFClassName());
    if (obj.getLFClassName().startsWith("com.l2fprod.gui.plaf.skin.SkinLookAndFeel")) {
      settings.setSkinLFEnabled(true);
    } else {
      settings.setSkinLFEnabled(false);
    }
    // Remembering the notice state lets a rebuilt panel keep it visible and keep the original
    // start values.
    isSomethingChanged = jTAInfoArea.isVisible();

    String[] iconfiles = local.getBundleStr("settings.L&FTab.iconfiles").split(";");
    // The names list may be longer than the files list; an index past the files list leaves the
    // icon set unchanged.
    if (jCIcons.getSelectedIndex() < iconfiles.length) {
      settings.setIconset(iconfiles[jCIcons.getSelectedIndex()]);
    }
    settings.setBackgroundlogo(logoTF.getText());
    // Converts percent back to a fraction, e.g. 60 gives 0.6f.
    settings.setOpacityOthers((float) opacityOthers.getSliderValue() / 100f);
    settings.setOpacityReport((float) opacityReport.getSliderValue() / 100f);
    settings.setOpacitySystem((float) opacitySystem.getSliderValue() / 100f);
    settings.setOpacityMenu(opacityMenu.isSelected());
    // Every item is a numeric string, so parsing the selection cannot fail.
    settings.setDefaultFontSize(Integer.parseInt((String) defaultFont.getSelectedItem()));
    // Persists only after every setter above has run, so one save covers all fields.
    settings.saveSettings();
  }

  @Override
  public Icon getIcon() {

    // The tab shows no icon.
    return null;
  }

  @Override
  public String getTitle() {

    return local.getBundleStr("settings.L&FTab.title");
  }

  @Override
  public Hashtable<String, String> getChangeLog() {

    // The tab has no change log to report.
    return null;
  }
}
