/*
 * Checks the resource bundle against the program's own source text. The sources are read once into
 * a single string, and each test pulls string literals out of call patterns with regular
 * expressions. Every extracted name is then looked up through an English Localizer: as a key, as a
 * split list value, as a menu or tool-bar tree, or as a class-path resource. The results are
 * gathered into sorted sets, so a failure message names everything missing at once and not just
 * the first gap.
 */
package de.dalvatec.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Checks the resources against what the program's sources under src/main/java read: bundle keys,
 * menu and tool-bar trees, icons, images and help pages.
 */
class ResourcesTest {

	/**
	 * This path is relative, so it resolves against the working directory; the tests must run from
	 * the project root.
	 */
	private static final Path SOURCES = Paths.get("src/main/java/de/dalvatec");

	/**
	 * Filled once by readSources before any test runs. All files are joined with newlines and
	 * scanned as one text.
	 */
	private static String allSources;
	/**
	 * JUnit creates a test instance per method by default, so each test gets its own Localizer.
	 */
	private final Localizer local = new Localizer(Locale.ENGLISH);

	@BeforeAll
	static void readSources() throws IOException {
		// Files.walk holds directory handles open, so the stream is closed by try-with-resources.
		try (Stream<Path> files = Files.walk(SOURCES)) {
			allSources = files.filter(p -> p.toString().endsWith(".java")).map(ResourcesTest::read)
					.collect(Collectors.joining("\n"));
		}
	}

	/**
	 * Wraps IOException in an unchecked exception because the stream's map step cannot throw
	 * checked ones.
	 */
	private static String read(Path p) {
		try {
			return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Collects capture group 1 of every match into a TreeSet, so duplicates collapse and the order
	 * is sorted; for example, getBundleStr( "abc" ) with the key pattern yields abc.
	 */
	private static Set<String> find(String regex, String text) {
		Set<String> found = new TreeSet<String>();
		Matcher m = Pattern.compile(regex).matcher(text);
		while (m.find()) {
			found.add(m.group(1));
		}
		return found;
	}

	/**
	 * A key counts as present when getDynMenuStr returns non-null for it.
	 */
	private boolean has(String key) {
		return local.getDynMenuStr(key) != null;
	}

	/**
	 * The separator is a regex, and String.split drops trailing empty strings: "a;b;" gives [a,
	 * b].
	 */
	private List<String> list(String key, String separator) {
		return Arrays.asList(local.getBundleStr(key).split(separator));
	}

	@Test
	void everyKeyTheCodeReadsIsInTheBundle() {
		// Only calls with a literal argument are found; keys built from variables are missed,
		// which is why the run-time loops below add them by hand.
		Set<String> keys = find("getBundleStr\\(\\s*\"([^\"]*)\"\\s*\\)", allSources);
		keys.addAll(find("getDynToolImage(?:URL|Icon)\\(\\s*\"([^\"]*)\"", allSources));
		// tool tips that Utils.createRadioButton looks up, and the cycle computer values that the
		// data manager shows under their own name
		keys.addAll(find("createRadioButton\\(\\s*[^,;]*?,\\s*\"([^\"]+)\"", allSources));
		keys.addAll(find("new CCSetting\\(\\s*\"(ccDev\\w*)\"", allSources));
		// keys built at run time
		for (int no = 0; no < 10; no++) {
			keys.add("tab" + no + "Label");
			keys.add("tab" + no + "Image");
		}
		// An area value SK, for instance, requires both trainSK and trainSKdesc.
		for (String area : list("trainAreas", ";")) {
			keys.add("train" + area);
			keys.add("train" + area + "desc");
		}
		// Each entry of settings.defEquip needs a numbered key, from settings.defEquip1 up to the
		// entry count.
		for (int no = 1; no <= list("settings.defEquip", ";").size(); no++) {
			keys.add("settings.defEquip" + no);
		}
		for (String section : find("(?:addDefaultLimits2OptionsFile|loadLimitsData)\\(\"(\\w+)\"\\)", allSources)) {
			// Lowercases only the first letter of the section name: PulseTrain becomes
			// settings.pulseTrain.
			keys.add("settings." + section.substring(0, 1).toLowerCase() + section.substring(1));
		}
		Set<String> missing = keys.stream().filter(k -> !has(k)).collect(Collectors.toCollection(TreeSet::new));
		assertTrue(missing.isEmpty(), "keys missing in the bundle: " + missing);
	}

	@Test
	void listValuesHaveTheEntriesTheCodeIndexes() {
		List<String> areas = list("trainAreas", ";");
		assertEquals(7, areas.size(), "TrainPlanModel shows 7 training areas");
		assertTrue(areas.containsAll(Arrays.asList("WSA", "GA1", "SK", "GA2")), "TourEntryImport sets these areas");
		// The column list is five fixed columns plus one per training area, which makes 12 for 7
		// areas.
		assertEquals(5 + areas.size(), list("trainColnames", ",").size());
		assertEquals(7, list("trainWeekdays", ",").size());
		assertEquals(7, list("tourChart.rangeTypes", ";").size());
		assertEquals(12, list("dateChooserMonths", ";").size());
		assertEquals(7, list("dateChooserDays", ";").size());
		assertEquals(4, list("dateChooserEntries", ";").size());
		assertEquals(5, list("noticeOptions", ";").size());
		assertEquals(4, list("gps.lapoptions", ",").size());
		assertEquals(14, list("gps.trackTableHeader", ",").size());
		assertEquals(19, list("tourTableHeader", ";").size());
		assertTrue(list("markerHeader", ";").size() >= 9);
		assertTrue(list("tourDataSetHeader", ";").size() >= 11);
		List<String> tpHeader = list("tourDataSetTableHeader", ";");
		assertEquals(15, tpHeader.size());
		Set<String> titles = new TreeSet<String>();
		for (String column : tpHeader) {
			// Each column is expected to read title<br>…:number. If there is no <br>, substring(0,
			// -1) throws, and if the text after the last colon is not a number, parseInt throws.
			// Either exception fails the test.
			titles.add(column.substring(0, column.lastIndexOf("<br>")));
			Integer.parseInt(column.substring(column.lastIndexOf(":") + 1));
		}
		// Fifteen distinct titles out of fifteen columns means no two columns share a title.
		assertEquals(15, titles.size(), "the editor finds its columns by title");
		for (String column : list("tourTableHeader", ";")) {
			Integer.parseInt(column.substring(column.lastIndexOf(":") + 1));
		}
		for (int no = 1; no <= list("settings.defEquip", ";").size(); no++) {
			assertTrue(list("settings.defEquip" + no, ";").size() >= 12, "settings.defEquip" + no);
		}
		for (String section : new String[] { "PulseTrain", "PulseStat", "Speed", "Grad", "Power" }) {
			for (String limit : list("settings.limits" + section, ";")) {
				// Each limit must be exactly a:b. Because split drops trailing empty strings, "x:"
				// yields one part and fails.
				assertEquals(2, limit.split(":").length, section + ": " + limit);
			}
		}
		// The icon files and icon names pair up by index, so the two lists must have the same
		// length.
		assertEquals(list("settings.L&FTab.iconfiles", ";").size(), list("settings.L&FTab.iconnames", ";").size());
		Integer.parseInt(local.getBundleStr("dateChooserFirstDayOfWeek"));
	}

	/** Walks a menu like DynMenuBar.createMenu; gathers the item codes into items. */
	private void walkMenu(String menu, List<String> items, Set<String> problems) {
		// A token that is itself a bundle key is treated as a submenu and walked recursively; any
		// other token is a leaf item. Problems are gathered, not thrown, so one run reports them
		// all.
		if (!has(menu + "Label")) {
			problems.add(menu + "Label");
		}
		for (String token : local.getBundleStr(menu).trim().split("\\s+")) {
			// A blank value splits into a single empty token, which is skipped here, as are "-"
			// separators.
			if (token.isEmpty() || token.equals("-")) {
				continue;
			}
			if (has(token)) {
				walkMenu(token, items, problems);
			} else {
				items.add(token);
				if (!has(token + "Label")) {
					problems.add(token + "Label");
				}
				// Images are optional for menu items; the image is only checked when its key
				// exists.
				if (has(token + "Image") && local.getDynToolImageURL(token + "Image") == null) {
					problems.add(token + "Image");
				}
			}
		}
	}

	private List<String> menuItems(String bar, Set<String> problems) {
		List<String> items = new ArrayList<String>();
		for (String menu : local.getBundleStr(bar).trim().split("\\s+")) {
			walkMenu(menu, items, problems);
		}
		return items;
	}

	/**
	 * Unlike menus, tool-bar tokens are all leaves, and each needs both a 16-pixel image and a
	 * tool tip.
	 */
	private List<String> toolItems(String bar, Set<String> problems) {
		List<String> items = new ArrayList<String>();
		for (String token : local.getBundleStr(bar).trim().split("\\s+")) {
			if (token.equals("-")) {
				continue;
			}
			items.add(token);
			if (local.getDynToolImageURL(token + "Image16") == null) {
				problems.add(token + "Image16");
			}
			if (!has(token + "Tooltip")) {
				problems.add(token + "Tooltip");
			}
		}
		return items;
	}

	@Test
	void everyItemOfTheMenuAndToolBarsResolves() {
		Set<String> problems = new TreeSet<String>();
		// Bar keys come from the literal second argument of each DynMenuBar constructor in the
		// sources.
		for (String bar : find("new DynMenuBar\\(\\s*\\w+,\\s*\"([^\"]+)\"", allSources)) {
			menuItems(bar, problems);
		}
		for (String bar : find("new DynToolBar\\(\\s*\\w+,\\s*\"([^\"]+)\"", allSources)) {
			toolItems(bar, problems);
		}
		// the main view's bars; its panels switch the items open, save and sync on both
		List<String> menu = menuItems("menubar", problems);
		List<String> tools = toolItems("toolbar", problems);
		// Every item the main view switches with setMenuEnabled must appear on both the main menu
		// bar and the main tool bar.
		for (String item : find("setMenuEnabled\\(\"(\\w+)\"", allSources)) {
			assertTrue(menu.contains(item) && tools.contains(item), "main menu and tool bar lack " + item);
		}
		assertTrue(problems.isEmpty(), "menu and tool-bar keys missing or not resolving: " + problems);
	}

	@Test
	void theGpsMenuHasAnItemForEveryActionOfTheViewer() throws IOException {
		String viewer = read(SOURCES.resolve("gpsviewer/GPSViewer.java"));
		// Maps each string constant's name to its value, so action constants can be turned into
		// item names.
		Matcher c = Pattern.compile("static final String (\\w+) = \"([^\"]+)\"").matcher(viewer);
		Map<String, String> names = new HashMap<String, String>();
		while (c.find()) {
			names.put(c.group(1), c.group(2));
		}
		// the names of defaultActions: constants passed to the actions, or set by their own
		// constructors
		String actions = viewer.substring(viewer.indexOf("defaultActions = {"), viewer.indexOf("};", viewer.indexOf("defaultActions = {")));
		Set<String> registered = new TreeSet<String>();
		// Catches actions built with a constant argument: new X(exitAction) and new
		// X(GPSViewer.exitAction) both yield exitAction.
		for (String constant : find("new \\w+\\(\\s*(?:GPSViewer\\.)?(\\w+)\\s*\\)", actions)) {
			assertNotNull(names.get(constant), constant);
			registered.add(names.get(constant));
		}
		for (String action : find("new (\\w+)\\(\\)", actions)) {
			// For a no-argument action, finds the class's constructor whose body starts with
			// super(GPSViewer.CONST) and takes that constant.
			Matcher own = Pattern.compile(action + "\\(\\)\\s*\\{\\s*super\\(GPSViewer\\.(\\w+)\\)").matcher(viewer);
			assertTrue(own.find(), action);
			assertNotNull(names.get(own.group(1)), own.group(1));
			registered.add(names.get(own.group(1)));
		}
		// Only the item list matters here, so the problems set is discarded.
		List<String> items = menuItems("gps.menubar", new TreeSet<String>());
		for (String action : registered) {
			assertTrue(items.contains(action), "gps.menubar lacks " + action);
		}
		for (String constant : find("menubar\\.setItem(?:Selected|Visible)\\(GPSViewer\\.(\\w+)", viewer)) {
			assertTrue(items.contains(names.get(constant)), "gps.menubar lacks " + names.get(constant));
		}
		// An item that the viewer selects must have a Flags key to be built as a check box.
		for (String constant : find("menubar\\.setItemSelected\\(GPSViewer\\.(\\w+)", viewer)) {
			assertTrue(has(names.get(constant) + "Flags"), names.get(constant) + " must be a check box");
		}
	}

	@Test
	void everyIconImageAndPageTheCodeLoadsExists() throws IOException {
		Set<String> missing = new TreeSet<String>();
		for (String icon : find("getImage(?:Icon|URL|String)\\(\\s*\"([^\"]*)\"", allSources)) {
			if (local.getImageURL(icon) == null) {
				missing.add("icon " + icon);
			}
		}
		// Absolute /de/dalvatec/… PNG literals are checked directly on the class path.
		Set<String> paths = find("\"(/de/dalvatec/[\\w/]+\\.png)\"", allSources);
		for (String file : find("getURL\\(\\s*\"(resources/[^\"]+)\"", allSources)) {
			paths.add("/de/dalvatec/resource/" + file);
		}
		// Icon names in UserView are relative to the user icon folder, so that folder is prefixed
		// here.
		for (String icon : find("\"([\\w-]+\\.png)\"", read(SOURCES.resolve("user/ui/UserView.java")))) {
			paths.add("/de/dalvatec/user/resource/icons/" + icon);
		}
		// The help page file names are bundle values, so the path is built from the value each key
		// returns.
		for (String key : find("helpfiles/\"\\s*\\+\\s*local\\.getBundleStr\\(\"(\\w+)\"\\)", allSources)) {
			paths.add("/de/dalvatec/resource/helpfiles/" + local.getBundleStr(key));
		}
		for (String path : paths) {
			if (getClass().getResource(path) == null) {
				missing.add(path);
			}
		}
		assertTrue(missing.isEmpty(), "not found: " + missing);

		// the about page is a template whose @-fields AboutBox fills
		String about;
		try (InputStream in = local.getInputStream("helpfiles/" + local.getBundleStr("aboutFile"))) {
			about = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Every @-placeholder that AboutBox replaces must appear in the about page, or the
		// replacement would do nothing.
		for (String field : find("replace(?:All|First)\\(\"(@\\w+)\"", read(SOURCES.resolve("ui/AboutBox.java")))) {
			assertTrue(about.contains(field), "about page lacks " + field);
		}
	}

	@Test
	void languageListNamesTheBundles() {
		Locale[] locales = local.getAllAvailabelLocales();
		assertTrue(locales.length > 0);
		for (Locale loc : locales) {
			// The name is relative, so it resolves against this class's package; a locale such as
			// en_US gives resources/dalvatec_en_US.properties.
			assertNotNull(getClass().getResource("resources/dalvatec_" + loc + ".properties"), loc.toString());
		}
	}
}
