/*
 * Decodes cycle computer memory images built by CdmRig from a sample ride. decode() sets up a
 * CCDeviceHandler with the model name, the first equipment, the rider values and the file's bytes.
 * tours() then reads the settings and scans the tour ring. All tests share one hub and folder,
 * opened once before them and closed after them.
 */
package de.dalvatec.device;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.dalvatec.cdm.CdmRig;
import de.dalvatec.core.LogHub;
import de.dalvatec.event.BxpCdmEventService;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Decoding the memory image of a cycle computer as the data manager does it (openCCDevice): the
 * settings cells, the year of a tour, and the tour ring.
 */
class CCDeviceHandlerTest {

	/**
	 * The folder is static so it lives as long as the hub started in start().
	 */
	@TempDir
	static Path dir;

	private static LogHub h;

	@BeforeAll
	static void start() throws Exception {
		h = LogHub.start(dir);
	}

	@AfterAll
	static void close() throws Exception {
		h.close();
	}

	/** A handler that has decoded the dump, set up as DataManager.openCCDevice does. */
	private static CCDeviceHandler decode(String model, Path dat) throws Exception {
		Settings settings = h.settings();
		settings.setCcDevName(model);
		CCDeviceHandler devCC = new CCDeviceHandler(settings);
		// The handler gets the data of the first equipment in the settings.
		devCC.setBike(settings.getEquipment(settings.getEquipment().firstElement()).getData());
		devCC.setBikerValues(settings.getBikerWeight(), settings.getBikerHeight());
		// The raw file is passed as well; its modification date is what the HAC5 year test varies.
		devCC.setRawDataFile(dat.toFile());
		devCC.setCCData(Files.readAllBytes(dat));
		return devCC;
	}

	private static Vector<Tour> tours(CCDeviceHandler devCC) throws Exception {
		// The settings are read before the ring is scanned; every test that calls tours() keeps
		// this order.
		devCC.getCCSettings();
		devCC.scanCCData();
		return devCC.getCCTours();
	}

	private static Path dump(String model, String name) throws Exception {
		return CdmRig.dump(CdmRig.ride(dir, "Ride"), model, dir.resolve(name));
	}

	@Test
	void hac4ProSettingsTellTheRidersSex() throws Exception {
		Path dat = dump("HAC4Pro", "male.dat");
		assertEquals("male", decode("HAC4Pro", dat).getCCSettings().get("ccDevBikerSex").valueStr);
		// Writing 0x1000 into the word at 0x8005 changes the decoded sex to female.
		CdmRig.setWord(dat, 0x8005, 0x1000);
		assertEquals("female", decode("HAC4Pro", dat).getCCSettings().get("ccDevBikerSex").valueStr);
	}

	@Test
	void aHac5TourMonthAfterTheTransferMonthIsOfTheYearBefore() throws Exception {
		Path dat = dump("HAC5", "march.dat");
		// GregorianCalendar months count from zero, so 2 is March 2024; the June tour lies after
		// March and is dated 2023.
		dat.toFile().setLastModified(new GregorianCalendar(2024, 2, 15).getTimeInMillis());
		assertEquals("21.06.2023", tours(decode("HAC5", dat)).get(0).getStartDate());
		// Month 6 is July 2024; June is not after July, so the tour stays in 2024.
		dat.toFile().setLastModified(new GregorianCalendar(2024, 6, 15).getTimeInMillis());
		assertEquals("21.06.2024", tours(decode("HAC5", dat)).get(0).getStartDate());
	}

	@Test
	void freeCellsAfterTheEndOfATourBelongToNoTour() throws Exception {
		Path dat = dump("HAC5", "full.dat");
		CdmRig.setWord(dat, 0x1C1, 2 * 1024);          // the next free cell is the tour's start cell
		Vector<Tour> tours = tours(decode("HAC5", dat));
		assertEquals(1, tours.size());
		// The distance may be off by up to 10 m; 300 s is the ride's five minutes.
		assertEquals(1000, tours.get(0).getDistMeter(), 10);
		assertEquals(300, tours.get(0).getRecTimeInSec());
	}
}
