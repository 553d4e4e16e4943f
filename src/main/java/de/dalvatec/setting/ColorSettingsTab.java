/*
 * Builds the color tab of the settings dialog as two grids of clickable swatches: numbered palette
 * colors taken from a copy of the settings' color list, then a 17-row grid of chart colors
 * (background, grid, altitude curves, pulse and single-color value curves). Every swatch is a
 * radio button with a ColoredSquare icon and a ButtonAction holding its slot number. A click opens
 * a color chooser and writes the result to the square and to either the palette copy or the
 * matching chart setter on Settings. saveSettings later copies the palette squares back into the
 * settings list and saves it. createSettingsPanel must run before saveSettings or any click,
 * because it creates the copy and the arrays they index.
 */
package de.dalvatec.setting;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.ColoredSquare;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * One tab of the settings dialog, showing palette and chart colors as radio-button swatches whose
 * slot numbers tie the UI arrays to the Settings getters and setters.
 */
public class ColorSettingsTab implements SettingsTab {

	/**
	 * Static, so it is shared by all instances; each construction replaces it for every existing
	 * tab and its actions.
	 */
	private static Localizer local;
	/**
	 * Static like local: a later instance's Settings is also the one earlier instances read from
	 * and write to.
	 */
	private static Settings settings;
	/**
	 * Working copy of the palette; edits land here and in the squares, and reach the settings list
	 * only in saveSettings.
	 */
	private Vector<Color> colors;
	/**
	 * Parallel to radBu and indexed by slot number: slots 0 to colors.size()-1 are the palette,
	 * and the chart colors follow in a fixed order.
	 */
	private ColoredSquare colSq[];
	private JRadioButton radBu[];
	/**
	 * Chart slots reserved after the palette; createSettingsPanel fills offsets 0 to 24, so this
	 * must stay at least 25 or the last chart swatches overflow the arrays.
	 */
	private final int xtraColorNum = 27; 
	
	public ColorSettingsTab(Settings setng) {
		settings = setng;
		local = Settings.getLocal();
	}	
	
	public JPanel createSettingsPanel() {
		JPanel tabPanel = new JPanel();
		// Columns are a 5dlu indent, a growing content column and a 3dlu margin. Rows are
		// separator, gap, palette grid, 10dlu gap, separator, gap, chart grid. Separators span
		// columns 1 and 2, while grids sit only in column 2.
		tabPanel.setLayout(new FormLayout("5dlu, fill:default:grow, 3dlu",
		"pref, 3dlu, pref, 10dlu, pref, 3dlu, pref"));
		tabPanel.setBorder(Borders.DIALOG_BORDER);
		CellConstraints cc = new CellConstraints();
		// ////////////////////////////////////////////////////////////////////
		// Color Settings Panel
		// ////////////////////////////////////////////////////////////////////
		// COLORS
		tabPanel.add(DefaultComponentFactory.getInstance()
				.createSeparator(UIUtils.createSeparatorLabel(local.getBundleStr("settings.ColorSettingsTab.diagColor"))),
				cc.xyw(1, 1, 2));	
		// Make a new copy of colors 
		Vector<Color> colorsTmp = settings.getColors();
		// Rebuilt from red, green and blue only, so each copy is opaque whatever alpha the setting
		// had, and changes made in the dialog leave the settings list alone until saved.
		colors = new Vector<Color>();
		Iterator<Color> it = colorsTmp.iterator(); 
		while(it.hasNext()) {
			Color col = (Color)it.next();
			colors.add(new Color(col.getRed(), col.getGreen(), col.getBlue()));
		}
		
		JPanel colorPanel = new JPanel();
		// With the row count fixed at 4, GridLayout works out the column count from the number of
		// swatches: 8 colors give 4 rows of 2, and 16 give 4 rows of 4.
		colorPanel.setLayout(new GridLayout(4,4, 10,5));	
		// Both arrays are sized from the palette length at build time; ButtonAction relies on
		// colors keeping that length.
		colSq = new ColoredSquare[colors.size() + xtraColorNum];		
		radBu = new JRadioButton[colors.size() + xtraColorNum];			
		for(int c = 0; c < colors.size(); c++) {		
			colSq[c] = new ColoredSquare(colors.elementAt(c));
			// The visible number is the index plus one, so slot 0 is shown as 1.
			radBu[c] = UIUtils.createRadioButton(" " + local.getBundleStr("settings.ColorSettingsTab.label") + " " + (c + 1), colSq[c], false);
			colorPanel.add(radBu[c]);
			// The slot number passed here is how the action finds both the color to edit and the
			// square to repaint.
			radBu[c].addActionListener(new ButtonAction(c));
		}
		
		tabPanel.add(colorPanel, cc.xy(2, 3));
		// ALTITUDE DIAGRAM		
		tabPanel.add(DefaultComponentFactory.getInstance()
				.createSeparator(UIUtils.createSeparatorLabel(local.getBundleStr("settings.ProfileSettingsTab.title") + " " + local.getBundleStr("settings.ColorSettingsTab.title"))),
				cc.xyw(1, 5, 2));		
		
		JPanel altitudePanel = new JPanel();
		// Four columns, each row holding a label plus up to three swatches, padded with empty
		// labels. The rows are background, grid, altitude, altitude 2, a blank, pulse, five
		// single-color rows, a blank, and five more single-color rows, which is exactly 17.
		altitudePanel.setLayout(new GridLayout(17,4));
		
		// The chart labels come from one semicolon-separated resource; indices 0 to 6 are read
		// below, so it needs at least seven entries.
		String labels[] = local.getBundleStr("tourChart.rangeTypes").split(";");
		
		// Chart slots start right after the palette. With 8 palette colors, background low is slot
		// 8 and the last swatch, average speed, is slot 32. The order below must match the offsets
		// tested in ButtonAction.
		int actColNum = colors.size();
		// BACKGROUND COLOR
		altitudePanel.add(new JLabel(local.getBundleStr("digramBgColor")));
		
		// Offset 0 is background low, offset 1 is background high, and offset 2 is the marker that
		// closes the first row.
		colSq[actColNum] = new ColoredSquare(settings.getChartColorBackLow());
		radBu[actColNum] = UIUtils.createRadioButton(" " + local.getBundleStr("digramGradient") + " " + local.getBundleStr("cte.Tour.ValueMin"), colSq[actColNum], false);
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		colSq[actColNum] = new ColoredSquare(settings.getChartColorBackHigh());
		radBu[actColNum] = UIUtils.createRadioButton(" " + local.getBundleStr("cte.Tour.ValueMax"), colSq[actColNum], false);
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);	
		
		actColNum++;
		colSq[actColNum] = new ColoredSquare(settings.getChartColorMarker());
		radBu[actColNum] = UIUtils.createRadioButton(" " + local.getBundleStr("exportMarks"), colSq[actColNum], false);
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		
		// GRID
		actColNum++;
		altitudePanel.add(new JLabel("Grid"));
	
		colSq[actColNum] = new ColoredSquare(settings.getChartColorGridLow());
		radBu[actColNum] = UIUtils.createRadioButton(" " + local.getBundleStr("digramGradient") + " " + local.getBundleStr("cte.Tour.ValueMin"), colSq[actColNum], false);		
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		colSq[actColNum] = new ColoredSquare(settings.getChartColorGridHigh());
		radBu[actColNum] = UIUtils.createRadioButton(" " + local.getBundleStr("cte.Tour.ValueMax"), colSq[actColNum], false);		
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		// Offset 5 is shown as the cursor swatch but is stored through the grid line setter.
		colSq[actColNum] = new ColoredSquare(settings.getChartColorGridLine());
		radBu[actColNum] = UIUtils.createRadioButton(" Cursor", colSq[actColNum], false);		
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);		
		
		// ALTITUDE
		actColNum++;
		altitudePanel.add(new JLabel((labels[0])));
		
		// Altitude takes offsets 6 to 8 and altitude 2 takes offsets 9 to 11, each as low, high
		// and line.
		colSq[actColNum] = new ColoredSquare(settings.getChartColorAltLow());
		radBu[actColNum] = UIUtils.createRadioButton(" " + local.getBundleStr("digramGradient") + " " + local.getBundleStr("cte.Tour.ValueMin"), colSq[actColNum], false);		
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		colSq[actColNum] = new ColoredSquare(settings.getChartColorAltHigh());
		radBu[actColNum] = UIUtils.createRadioButton(" " + local.getBundleStr("cte.Tour.ValueMax"), colSq[actColNum], false);		
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		colSq[actColNum] = new ColoredSquare(settings.getChartColorAltLine());
		radBu[actColNum] = UIUtils.createRadioButton(" " + local.getBundleStr("settings.GPSViewer.trackColor"), colSq[actColNum], false);		
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		
		// ALTITUDE 2
		actColNum++;
		altitudePanel.add(new JLabel(labels[0] + " " + local.getBundleStr("settings.ColorSettingsTab.label")  + " 2" ));
		
		colSq[actColNum] = new ColoredSquare(settings.getChartColorAlt2Low());
		radBu[actColNum] = UIUtils.createRadioButton(" " + local.getBundleStr("digramGradient") + " " + local.getBundleStr("cte.Tour.ValueMin"), colSq[actColNum], false);		
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		colSq[actColNum] = new ColoredSquare(settings.getChartColorAlt2High());
		radBu[actColNum] = UIUtils.createRadioButton(" " + local.getBundleStr("cte.Tour.ValueMax"), colSq[actColNum], false);		
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		colSq[actColNum] = new ColoredSquare(settings.getChartColorAlt2Line());
		radBu[actColNum] = UIUtils.createRadioButton(" " + local.getBundleStr("settings.GPSViewer.trackColor"), colSq[actColNum], false);		
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		
		// PULSE
		actColNum++;
		// Four empty cells make a full blank row between the curve groups and the pulse row.
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));
		
		altitudePanel.add(new JLabel(labels[1]));
		// Pulse takes offsets 12 to 14 as minimum, maximum and average.
		colSq[actColNum] = new ColoredSquare(settings.getChartColorPulseMin());
		radBu[actColNum] = UIUtils.createRadioButton(" " + local.getBundleStr("cte.Tour.ValueMin"), colSq[actColNum], false);
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		colSq[actColNum] = new ColoredSquare(settings.getChartColorPulseMax());
		radBu[actColNum] = UIUtils.createRadioButton(" " + local.getBundleStr("cte.Tour.ValueMax"), colSq[actColNum], false);
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		colSq[actColNum] = new ColoredSquare(settings.getChartColorPulse());
		radBu[actColNum] = UIUtils.createRadioButton(" " + local.getBundleStr("cte.Tour.ValueAvg"), colSq[actColNum], false);
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
	
		
		// CADENCE
		actColNum++;
		altitudePanel.add(new JLabel((labels[2])));
		// Cadence is offset 15, the first single-color row; it and each row after it are padded
		// with two empty cells to fill the four columns.
		colSq[actColNum] = new ColoredSquare(settings.getChartColorCC());
		radBu[actColNum] = UIUtils.createRadioButton("", colSq[actColNum], false);		
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		// Each single-color block increments right after its own swatch, so the next block uses
		// actColNum without incrementing first.
		actColNum++;
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));
		
		// SPEED
		altitudePanel.add(new JLabel((labels[3])));
		colSq[actColNum] = new ColoredSquare(settings.getChartColorSPD());
		radBu[actColNum] = UIUtils.createRadioButton("", colSq[actColNum], false);		
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));		
		
		// POWER
		altitudePanel.add(new JLabel((labels[4])));
		colSq[actColNum] = new ColoredSquare(settings.getChartColorPOW());
		radBu[actColNum] = UIUtils.createRadioButton("", colSq[actColNum], false);		
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));	
		
		// TEMPERATURE
		altitudePanel.add(new JLabel((labels[5])));
		colSq[actColNum] = new ColoredSquare(settings.getChartColorTMP());
		radBu[actColNum] = UIUtils.createRadioButton("", colSq[actColNum], false);		
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));	
		
		// GRADIENT
		altitudePanel.add(new JLabel((labels[6])));
		colSq[actColNum] = new ColoredSquare(settings.getChartColorSTG());
		radBu[actColNum] = UIUtils.createRadioButton("", colSq[actColNum], false);		
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		// Two cells finish the gradient row, and the next four form the second blank row before
		// distance.
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));
		
		// DISTANCE
		altitudePanel.add(new JLabel((local.getBundleStr("diagramLabelDST"))));
		colSq[actColNum] = new ColoredSquare(settings.getChartColorDST());
		radBu[actColNum] = UIUtils.createRadioButton("", colSq[actColNum], false);		
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));
		
		// HEARTRATE * MINUTES
		altitudePanel.add(new JLabel((local.getBundleStr("diagramLabelHM"))));
		colSq[actColNum] = new ColoredSquare(settings.getChartColorHM());
		radBu[actColNum] = UIUtils.createRadioButton("", colSq[actColNum], false);		
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));
		
		// TOTAL MINUTES
		altitudePanel.add(new JLabel((local.getBundleStr("diagramLabelTM"))));
		colSq[actColNum] = new ColoredSquare(settings.getChartColorTM());
		radBu[actColNum] = UIUtils.createRadioButton("", colSq[actColNum], false);		
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));
		
		// WEIGHT
		altitudePanel.add(new JLabel((local.getBundleStr("reportWeightName"))));
		colSq[actColNum] = new ColoredSquare(settings.getChartColorWEI());
		radBu[actColNum] = UIUtils.createRadioButton("", colSq[actColNum], false);		
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));
		
		// AVERSPEED
		altitudePanel.add(new JLabel((local.getBundleStr("view.avs"))));
		colSq[actColNum] = new ColoredSquare(settings.getChartColorAVS());
		radBu[actColNum] = UIUtils.createRadioButton("", colSq[actColNum], false);		
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		// Leaves actColNum at colors.size() + 25, one past the average speed slot at offset 24.
		actColNum++;
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));
		tabPanel.add(altitudePanel, cc.xy(2, 7));			
			
		return tabPanel;
	}

	/**
	 * Copies each palette square back into the settings list by position, then saves it. It reads
	 * colSq, which holds the same colors as the copy after every click. Chart colors are not
	 * handled here because ButtonAction already wrote them to Settings. It fails if
	 * createSettingsPanel has not run yet.
	 */
	public void saveSettings() {	
		// COLORS
		for (int d = 0; d < colors.size(); d++) {
			settings.getColors().set(d, colSq[d].getColor());
		}
		settings.saveColors();
	}
	
	/**
	 * This tab supplies no icon.
	 */
	public Icon getIcon() {
		return null;
	}

	public String getTitle() {
		return local.getBundleStr("settings.ColorSettingsTab.title");
	}
	
	/**
	 * This tab reports no change log.
	 */
	public Hashtable<String,String> getChangeLog() {
		return null;
	}
	
	/**
	 * Inner class, so each action reaches the enclosing tab's colors, colSq and radBu through its
	 * slot number.
	 */
	public class ButtonAction extends AbstractAction
	{
		private static final long serialVersionUID = 2146193250916592640L;
		/**
		 * Slot number in the parallel arrays, fixed when the swatch is built.
		 */
		private int no;
		
		ButtonAction(int i) {
			// The action name is never shown, because the action is attached with
			// addActionListener rather than setAction, so the button keeps its own text.
			super("Button");
			no = i;
		}
		
		public void actionPerformed(ActionEvent e) {
			
			// White is used as the starting color only for a slot beyond offset 24, which no built
			// swatch has.
			Color selcol = Color.white;
			// Recomputed on each click, and it equals the build-time offset only while the palette
			// copy keeps its length. For example, with 8 colors, slot 9 reads background high.
			int maxnum = colors.size();
			if(no < maxnum) {
				selcol = colors.elementAt(no);
			} else if(no == maxnum) {
				selcol = settings.getChartColorBackLow();
			} else if(no == maxnum + 1) {
				selcol = settings.getChartColorBackHigh();
			} else if(no == maxnum + 2) {
				selcol = settings.getChartColorMarker();
			} else if(no == maxnum + 3) {
				selcol = settings.getChartColorGridLow();
			} else if(no == maxnum + 4) {
				selcol = settings.getChartColorGridHigh();
			} else if(no == maxnum + 5) {				
				selcol = settings.getChartColorGridLine();
			} else if(no == maxnum + 6) {
				selcol = settings.getChartColorAltLow();
			} else if(no == maxnum + 7) {
				selcol = settings.getChartColorAltHigh();
			} else if(no == maxnum + 8) {				
				selcol = settings.getChartColorAltLine();
			}  else if(no == maxnum + 9) {
				selcol = settings.getChartColorAlt2Low();
			} else if(no == maxnum + 10) {
				selcol = settings.getChartColorAlt2High();
			} else if(no == maxnum + 11) {				
				selcol = settings.getChartColorAlt2Line();
			} else if(no == maxnum + 12) {
				selcol = settings.getChartColorPulseMin();
			} else if(no == maxnum + 13) {
				selcol = settings.getChartColorPulseMax();
			} else if(no == maxnum + 14) {				
				selcol = settings.getChartColorPulse();
			} else if(no == maxnum + 15) {				
				selcol = settings.getChartColorCC();
			} else if(no == maxnum + 16) {				
				selcol = settings.getChartColorSPD();
			} else if(no == maxnum + 17) {				
				selcol = settings.getChartColorPOW();
			} else if(no == maxnum + 18) {				
				selcol = settings.getChartColorTMP();
			} else if(no == maxnum + 19) {				
				selcol = settings.getChartColorSTG();
			} else if(no == maxnum + 20) {				
				selcol = settings.getChartColorDST();
			} else if(no == maxnum + 21) {				
				selcol = settings.getChartColorHM();
			} else if(no == maxnum + 22) {				
				selcol = settings.getChartColorTM();
			} else if(no == maxnum + 23) {				
				selcol = settings.getChartColorWEI();
			} else if(no == maxnum + 24) {				
				selcol = settings.getChartColorAVS();
			}
			
			// showDialog returns null on cancel. In that case the old color stays in selcol and is
			// written back unchanged below.
			Color ret = JColorChooser.showDialog(null, local.getBundleStr("settings.ColorSettingsTab.selectColor"), selcol);
			if(ret != null) {				
				selcol = ret;
			}
			// This chain must mirror the read chain above and the build order in
			// createSettingsPanel. Palette slots change only the copy, while chart slots go
			// straight into Settings, before saveSettings is ever called.
			if(no < maxnum) {
				colors.set(no, selcol);
			} else if(no == maxnum) {
				settings.setChartColorBackLow(selcol);
			} else if(no == maxnum + 1) {
				settings.setChartColorBackHigh(selcol);
			}  else if(no == maxnum + 2) {
				settings.setChartColorMarker(selcol);
			} else if(no == maxnum + 3) {
				settings.setChartColorGridLow(selcol);
			} else if(no == maxnum + 4) {
				settings.setChartColorGridHigh(selcol);
			} else if(no == maxnum + 5) {
				settings.setChartColorGridLine(selcol);
			} else if(no == maxnum + 6) {
				settings.setChartColorAltLow(selcol);
			} else if(no == maxnum + 7) {
				settings.setChartColorAltHigh(selcol);
			} else if(no == maxnum + 8) {			
				settings.setChartColorAltLine(selcol);
			}  else if(no == maxnum + 9) {
				settings.setChartColorAlt2Low(selcol);
			} else if(no == maxnum + 10) {
				settings.setChartColorAlt2High(selcol);
			} else if(no == maxnum + 11) {				
				settings.setChartColorAlt2Line(selcol);
			} else if(no == maxnum + 12) {
				settings.setChartColorPulseMin(selcol);
			} else if(no == maxnum + 13) {
				settings.setChartColorPulseMax(selcol);
			} else if(no == maxnum + 14) {				
				settings.setChartColorPulse(selcol);
			} else if(no == maxnum + 15) {
				settings.setChartColorCC(selcol);
			} else if(no == maxnum + 16) {
				settings.setChartColorSPD(selcol);
			} else if(no == maxnum + 17) {
				settings.setChartColorPOW(selcol);
			} else if(no == maxnum + 18) {
				settings.setChartColorTMP(selcol);
			} else if(no == maxnum + 19) {
				settings.setChartColorSTG(selcol);
			} else if(no == maxnum + 20) {
				settings.setChartColorDST(selcol);
			}  else if(no == maxnum + 21) {
				settings.setChartColorHM(selcol);
			}  else if(no == maxnum + 22) {
				settings.setChartColorTM(selcol);
			} else if(no == maxnum + 23) {				
				settings.setChartColorWEI(selcol);
			} else if(no == maxnum + 24) {				
				settings.setChartColorAVS(selcol);
			}

			// The swatch is refreshed with the new color, and its check mark is cleared so it acts
			// as a button and not a choice. updateUI reinstalls the look-and-feel delegate so the
			// icon repaints.
			colSq[no].setColor(selcol);
			radBu[no].setSelected(false);
			radBu[no].updateUI();
		}
	}
}
