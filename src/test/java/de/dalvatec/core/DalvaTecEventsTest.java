/*
 * Checks that tours reach the main view's log through the shared event service in three ways: a
 * tour imported as if from the web, the tours selected in the data manager, and a tour edited from
 * its log entry and carried over. Events are fired on the event thread, as the program's parts
 * fire them. The log is read through LogHub.entries, which sorts the entries by date.
 */
package de.dalvatec.core;

import static de.dalvatec.core.LogHub.answering;
import static de.dalvatec.core.LogHub.choose;
import static de.dalvatec.core.LogHub.first;
import static de.dalvatec.core.LogHub.onEdt;
import static de.dalvatec.core.LogHub.option;
import static de.dalvatec.core.LogHub.text;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.dalvatec.cdm.CdmTourEdit;
import de.dalvatec.cdm.DataManager;
import de.dalvatec.datamodel.TourEntry;
import de.dalvatec.event.BxpCdmEvent;
import de.dalvatec.event.BxpCdmEventService;
import de.dalvatec.filter.ImportTours;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;

import java.awt.Component;
import java.awt.Window;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The events through which tours of the other parts reach the log of the main view. */
class DalvaTecEventsTest {

	private static final String DATE = "21.06.2023";

	@TempDir
	Path dir;

	private LogHub h;
	private DataManager dm;

	@AfterEach
	void close() throws Exception {
		if (h != null) {
			BxpCdmEventService.getEventService().removeBxpCdmEventListener(dm);
			h.close();
		}
	}

	private void start() throws Exception {
		h = LogHub.start(dir);
		dm = first(h.hub, DataManager.class);
	}

	/** A ride of 5 minutes in the program's own CDM format: 1 km, climbing 20 m. */
	private Path ride(String name) throws Exception {
		// The sections follow the CDM format; the tour starts on DATE at 14:30 and its key is "K-"
		// followed by the name.
		List<String> l = new ArrayList<String>(List.of("[CDMParams]", "Version=12", "", "[Biker]", "Lastname=Rider",
				"Firstname=Tess", "Weight=75.0", "Height=180", "", "[Bike]", "Type=Racer", "activity=Bike", "", "[CCSettings]",
				"ccDevice=CDMFile", "ccDevWheelperimeter=2100;mm", "", "[Tour]", "Key=K-" + name, "Mode=Bike1", "Name=" + name,
				"TrainArea=GA1", "StartDate=" + DATE, "StartTime=14:30:00", "StartOdometer=1200000", "RecordingInterval=10", "",
				"[Note]", "", "[Marks]", "", "[TrackPoints]"));
		// One point every 10 s from 0 to 300 s, 31 in all; at s = 150 the line reads 00:02:30,
		// 0.500 and then 110 and 130 from the integer divisions s/15 and s/5, so these columns run
		// from 100 to 120 and from 100 to 160.
		for (int s = 0; s <= 300; s += 10) {
			// Locale.US keeps the dot as the decimal separator whatever the default locale is.
			l.add(String.format(Locale.US, "00:%02d:%02d\t%.3f\t%d\t0.0\t%d\t12.0\t0\t80\t20\t0.0000000\t0.0000000", s / 60,
					s % 60, s / 300.0, 100 + s / 15, 100 + s / 5));
		}
		return Files.write(dir.resolve(name + ".cdm"), l);
	}

	private static void fire(BxpCdmEvent event) throws Exception {
		// invokeAndWait returns only after fireBxpCdmEvent has returned on the event thread, so
		// the tests check the log right after fire.
		onEdt(() -> BxpCdmEventService.getEventService().fireBxpCdmEvent(event));
	}

	private List<TourEntry> log() throws Exception {
		return onEdt(() -> LogHub.entries(h.model()));
	}

	@Test
	void tourOfTheWebSyncIsCarriedIntoTheLog() throws Exception {
		start();
		Tour tour = new ImportTours(h.settings()).getTourFromImportFilter(null, ride("Web ride").toString());
		// The main view's instance is the source, NEW_TOUR_FROM_WEB is the type and the imported
		// tour is the payload.
		fire(new BxpCdmEvent(DalvaTec.getInstance(), BxpCdmEvent.NEW_TOUR_FROM_WEB, tour, "Trans2bXp"));
		assertEquals(1, log().size());
		assertEquals(DATE, log().get(0).date);
		assertEquals(1.0f, log().get(0).dst, 0.05f);
	}

	@Test
	void selectedToursOfTheDataManagerAreTransferredIntoTheLog() throws Exception {
		start();
		// Matches the model of the dump built below; the data manager refuses a dump of another
		// model.
		h.settings().setCcDevName("HAC4Pro");
		// the memory image of the cycle computer stand-in, as a raw dump
		Class<?> cc = Class.forName("CycleComputer");
		var ctor = cc.getDeclaredConstructor(String.class);
		ctor.setAccessible(true);
		Object device = ctor.newInstance("HAC4Pro");
		// Invoked in this order: read the ride, build the memory image, then take its bytes.
		Method[] steps = { cc.getDeclaredMethod("readCdm", String.class), cc.getDeclaredMethod("buildImage"),
				cc.getDeclaredMethod("imageBytes") };
		for (Method m : steps) {
			m.setAccessible(true);
		}
		steps[0].invoke(device, ride("Ride").toString());
		steps[1].invoke(device);
		Path dat = Files.write(dir.resolve("ride.dat"), (byte[]) steps[2].invoke(device));

		onEdt(() -> h.hub.activateTab("tab6Label"));
		answering(() -> h.hub.getMenubar().getItemByName("open").doClick(),
				option(text("confDatOrProfilOptions").split(";")[0]), choose(dat.toFile()));
		JTable table = first(dm, JTable.class);
		// Waits up to 100 × 100 ms = 10 s for the dump's row to appear.
		for (int i = 0; i < 100 && onEdt(() -> table.getRowCount()) == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(1, (int) onEdt(() -> table.getRowCount()));
		assertEquals(0, log().size(), "what the data manager reads for itself stays out of the log");

		onEdt(() -> table.selectAll());
		// The hub is the source and the data manager the payload; the tours that reach the log are
		// the ones selected in its table.
		fire(new BxpCdmEvent(h.hub, BxpCdmEvent.TRANSFER_TOURS_TO_BXP, dm, "Trans2bXp"));
		assertEquals(1, log().size());
		assertEquals(DATE, log().get(0).date);
		// dm is taken from the new sign-in so that close removes the current listener.
		h = h.assertListedAndReadBack();
		dm = first(h.hub, DataManager.class);
	}

	@Test
	void tourEditedFromTheLogIsCarriedOverIntoItsEntry() throws Exception {
		start();
		Path cdm = ride("Before");
		TourEntry entry = new TourEntry(LogHub.line(DATE, "Before", "00:05:00", 1f, 20, "Racer", "GA1", "Bike"));
		// Only the file name is stored, not the full path.
		entry.profile = cdm.getFileName().toString();
		onEdt(() -> {
			h.model().newEntry(entry);
			h.model().update();
		});
		// as the tour table does for "edit the profile" of an entry
		String key = onEdt(() -> BxpPanel.editProfile(h.hub, cdm.toString(), Settings.getLocal()));
		onEdt(() -> h.model().editTour(entry, key));
		CdmTourEdit editor = null;
		for (Window w : Window.getWindows()) {
			// Only a showing editor counts; if several are showing, the last one found is used.
			if (w instanceof CdmTourEdit && w.isShowing()) {
				editor = (CdmTourEdit) w;
			}
		}
		// Copied into an effectively final variable for the lambdas below.
		CdmTourEdit cte = editor;
		onEdt(() -> {
			for (JFormattedTextField f : LogHub.all(cte.getContentPane(), JFormattedTextField.class)) {
				if ("TourName".equals(f.getName())) {
					f.setValue("After");
					// postActionEvent commits the new value as pressing Enter would.
					f.postActionEvent();
				}
			}
			for (JComboBox<?> c : LogHub.all(cte.getContentPane(), JComboBox.class)) {
				if ("BikeType".equals(c.getName())) {
					c.setSelectedItem("MTB");
				}
			}
		});
		onEdt(() -> {
			for (int i = 0; i < cte.getJMenuBar().getMenuCount(); i++) {
				for (Component c : cte.getJMenuBar().getMenu(i).getMenuComponents()) {
					// Items are matched by action command, not by label, across every menu of the
					// editor.
					if (c instanceof JMenuItem && "miCarryOverTour".equals(((JMenuItem) c).getActionCommand())) {
						((JMenuItem) c).doClick();
					}
				}
			}
		});
		assertEquals(1, log().size());
		assertEquals("After", log().get(0).name);
		assertEquals("MTB", log().get(0).equipment);
	}
}
