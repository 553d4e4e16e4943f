/*
 * Builds the training chart panel: a row with activity and area filters, previous and next buttons
 * and a milestone jump list, placed above a TrainGraphic. The listeners turn each choice into a
 * call on the graphic. The first item of every combo is a prompt that maps to the empty string,
 * which the graphic reads as no filter or no jump.
 */
package de.dalvatec.train;

import de.dalvatec.core.BxpPanel;
import de.dalvatec.datamodel.TourLogsDataModel;
import de.dalvatec.setting.Settings;
import de.dalvatec.util.Activity;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TrainGraphicDialog extends BxpPanel {
    private static final long serialVersionUID = 7191196174965958203L;
    private TrainGraphic graphic;

    private final String COMBO_ACTI = "Activity";
    private final String COMBO_AREA = "Area";
    private final String COMBO_MILE = "Milestone";

    public TrainGraphicDialog(TourLogsDataModel model, Settings argSettings) {
	super("TrainGrapicDialog", argSettings);

	JComboBox activityCombo = new JComboBox();
	activityCombo.setName(COMBO_ACTI);
	activityCombo.addItem(local.getBundleStr("trainFilterActi"));
	for (Iterator<Activity> it = settings.getActivities().iterator(); it.hasNext();) {
	    Activity act = it.next();
	    activityCombo.addItem(act.getName());
	}
	// When the model's activity is the localized "all activities" text, the activity stored in
	// settings is preselected instead.
	if (model.getActActivity().equals(local.getBundleStr("reportAllActivities"))) {
	    activityCombo.setSelectedItem(settings.getActActivity());
	} else {
	    activityCombo.setSelectedItem(model.getActActivity());
	}
	// Listeners are attached only after the initial selection, so no event reaches graphic before
	// it is created below.
	activityCombo.addActionListener(new ComboAction());

	JComboBox areaCombo = new JComboBox();
	areaCombo.setName(COMBO_AREA);
	areaCombo.addItem(local.getBundleStr("trainFilterArea"));
	for (int i = 0; i < model.getAreaValSize(); i++) {
	    areaCombo.addItem(model.getAreaVal()[i]);
	}
	areaCombo.setSelectedIndex(0);
	areaCombo.addActionListener(new ComboAction());

	ImageIcon prevIcon = new ImageIcon(local.getImageURL("prev-small"));
	ImageIcon nextIcon = new ImageIcon(local.getImageURL("next-small"));

	JButton buttonPrev = new JButton(prevIcon);
	buttonPrev.setMargin(new Insets(1, 1, 1, 1));
	JButton buttonNext = new JButton(nextIcon);
	buttonNext.setMargin(new Insets(1, 1, 1, 1));

	buttonPrev.setName("prev");
	buttonNext.setName("next");
	buttonPrev.addActionListener(new ButtonAction());
	buttonNext.addActionListener(new ButtonAction());

	JComboBox milestones = new JComboBox();
	milestones.addItem(local.getBundleStr("trainGoto"));
	milestones.setName(COMBO_MILE);
	milestones.setSelectedIndex(0);
	milestones.addActionListener(new ComboAction());
	// Items take the text from getMilestones, the form that gotoMilestone parses back into a date.
	Vector<String> msVector = ((TrainNode) model.getTrainModel().getRoot()).getMilestones();
	for (int i = 0; i < msVector.size(); i++) {
	    milestones.addItem(msVector.elementAt(i));
	}

	JPanel comboPanel = new JPanel();
	comboPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
	comboPanel.add(activityCombo);
	comboPanel.add(areaCombo);
	comboPanel.add(new JLabel(" "));
	comboPanel.add(buttonPrev);
	comboPanel.add(buttonNext);
	comboPanel.add(new JLabel(" "));
	comboPanel.add(milestones);

	graphic = new TrainGraphic(model, local, settings);
	this.setLayout(new BorderLayout());
	this.add(comboPanel, BorderLayout.NORTH);
	this.add(graphic, BorderLayout.CENTER);
	// Gives the chart the same starting activity the combo shows, since the combo's preselection
	// fired no event.
	if (model.getActActivity().equals(local.getBundleStr("reportAllActivities"))) {
	    graphic.setActivity(settings.getActActivity());
	} else {
	    graphic.setActivity(model.getActActivity());
	}

    }

    /**
     * Tells the two buttons apart by the component names set in the constructor.
     */
    class ButtonAction extends AbstractAction {

	private static final long serialVersionUID = 8300091188027297981L;

	public void actionPerformed(ActionEvent e) {
	    JButton clickedButton = (JButton) e.getSource();
	    if (clickedButton != null) {
		if (clickedButton.getName().equals("prev")) {
		    graphic.prev();
		} else if (clickedButton.getName().equals("next")) {
		    graphic.next();
		}
	    }
	}
    }

    class ComboAction extends AbstractAction {
	private static final long serialVersionUID = 1855244143268514343L;

	ComboAction() {
	    super("Combo");
	}

	public void actionPerformed(ActionEvent e) {
	    String item = "";
	    JComboBox jComboBox = (JComboBox) e.getSource();
	    // Index 0 is the prompt item, so item stays empty. The combo's name then decides which
	    // graphic method receives it.
	    if (jComboBox.getSelectedIndex() > 0) {
		item = (String) jComboBox.getSelectedItem();
	    }
	    if (jComboBox.getName().equals(COMBO_ACTI)) {
		graphic.setActivity(item);
	    } else if (jComboBox.getName().equals(COMBO_AREA)) {
		graphic.setArea(item);
	    } else if (jComboBox.getName().equals(COMBO_MILE)) {
		graphic.gotoMilestone(item);
	    }

	}
    }

}
