/*
 * Tests photos on a track in the viewer. JPEGs are imported and placed on a track point by their
 * EXIF time, and a camera clock offset is corrected in the picture table. Photos without EXIF are
 * reported, and single photos are mixed with an album file. A tour's album is shown, reloaded and
 * managed, and the logbook's album and lap-time views are checked. The jpg and album helpers build
 * photos and album files on the fly. GpsRig.answer prepares the reply for a chooser or dialog
 * before run starts the action that opens it, and saw checks the messages that were shown.
 */
package de.dalvatec.gpsviewer;

import static de.dalvatec.gpsviewer.GpsRig.answer;
import static de.dalvatec.gpsviewer.GpsRig.run;
import static de.dalvatec.gpsviewer.GpsRig.saw;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.core.ui.TourPreview;
import de.dalvatec.picture.Picture;
import de.dalvatec.picture.PictureReader;
import de.dalvatec.picture.PictureWriter;
import de.dalvatec.pictureviewer.PictureData;
import de.dalvatec.pictureviewer.PictureManager;
import de.dalvatec.pictureviewer.ThumbsPanel;
import de.dalvatec.pictureviewer.Viewer;
import de.dalvatec.tour.LapTimes;
import de.dalvatec.tour.TrackPoint;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Pictures on the track, the album and its manager, and the lap times of a track file. */
@Timeout(120)
class GPSViewerPicturesTest extends GpsViewerTestBase {

	/**
	 * Messages are looked up as localized texts, so the checks do not depend on the language of
	 * the bundle.
	 */
	private String str(String key) {
		return hub.local.getBundleStr(key);
	}

	@SuppressWarnings("unchecked")
	private List<Picture> pictures() throws Exception {
		return (List<Picture>) GpsRig.field(viewer, "pictures");
	}

	private GPSViewer ride(String album) throws Exception {
		// Opens a ten-point sample track in a viewer with the given album path and keeps that
		// viewer in the base class field, from which it is closed.
		return viewer = GpsRig.open(GpsRig.gpx(dir.resolve("ride.gpx"), "Ride", GpsRig.line(10)).toString(), album);
	}

	@Test
	void photosAreMatchedToTheTrackByTimeShownAndExported() throws Exception {
		ride("");
		// The EXIF time is 85 s after the sample start, and the import must place the photo on the
		// point with longitude 8.654.
		Path jpg = jpg(dir.resolve("pics").resolve("a.jpg"), "TestCam", 80 + 5);
		answer(GpsRig.files(jpg));
		run(viewer, GPSViewer.importPicsAction);
		assertEquals(8.654, pictures().get(0).getTrackPt().getLon(), 1e-9);

		// a double click on the photo symbol shows the photo with its EXIF data
		TrackPoint at = pictures().get(0).getTrackPt();
		// The screen position of the photo's track point is where the double click has to land on
		// the glass pane.
		Point p = viewer.getMap().getUserPt(at.getLat(), at.getLon());
		JComponent glass = (JComponent) GpsRig.field(viewer, "glass");
		GpsRig.edt(() -> {
			// A MOUSE_CLICKED event with button 1 and a click count of 2, dispatched on the event
			// thread.
			glass.dispatchEvent(new MouseEvent(glass, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, p.x, p.y, 2, false));
		});
		assertTrue(saw("TestCam"));

		File album = dir.resolve("album.xml").toFile();
		answer(album);
		run(viewer, GPSViewer.exportPicsAction);
		// The exported album is reread as rows of key/value maps, one for each picture.
		Vector<Hashtable<String, String>> read = new PictureReader(album.getPath()).read();
		assertEquals(1, read.size());
		assertEquals(8.654, Double.parseDouble(read.get(0).get("lon")), 1e-9);
	}

	@Test
	void aCameraClockOffIsCorrectedInThePictureTable() throws Exception {
		ride("");
		// the camera shows an hour less than the GPS at point 6
		Path jpg = jpg(dir.resolve("pics").resolve("late.jpg"), "TestCam", 120 - 3600);
		// The camera time is 120 - 3600 s. In the picture table, 60 is entered as the offset, the
		// table is recalculated and then confirmed with option 0, which must bring the photo to
		// the point with longitude 8.656.
		answer(GpsRig.files(jpg), -1, (Consumer<Dialog>) d -> {
			GpsRig.find(d, PictureTable.class).offset.setText("60");
			// The button's label starts with a space, so the lookup adds one in front.
			GpsRig.button(d, " " + str("recalculate")).doClick();
			GpsRig.choose(GpsRig.find(d, JOptionPane.class), 0);
		});
		run(viewer, GPSViewer.importPicsAction);
		// The information message must end in 1, the count of the single photo.
		assertTrue(saw(str("infoGpsExif3") + "1"));
		assertEquals(8.656, pictures().get(0).getTrackPt().getLon(), 1e-9);
	}

	@Test
	void photosWithoutExifAreReportedAndACancelReportsNothing() throws Exception {
		ride("");
		// No reply is prepared for this first run, which stands for a cancelled chooser and must
		// report nothing.
		run(viewer, GPSViewer.importPicsAction);
		// With no camera model, jpg writes the plain JPEG without an EXIF segment.
		answer(GpsRig.files(jpg(dir.resolve("plain.jpg"), null, 0)));
		run(viewer, GPSViewer.importPicsAction);
		assertTrue(saw(str("errorGpsNoExif")));
		// Exactly one no-EXIF message is expected, so the cancelled run before must not have added
		// one.
		assertEquals(1, GpsRig.seen.stream().filter(s -> s.contains(str("errorGpsNoExif"))).count());
	}

	@Test
	void aGalleryKeepsItsFolderBesideAPhotoOfTheDataFolder() throws Exception {
		ride("");
		// A fresh folder inside the data directory. The nanoTime suffix keeps repeated runs from
		// sharing a folder.
		Path folder = Path.of(DalvaTec.getSettings().getDataDirectory(), "album" + System.nanoTime());
		Path photo = jpg(folder.resolve("a.jpg"), "TestCam", 80);
		Path gallery = album(folder, "b.jpg", 8.653);
		answer(GpsRig.files(photo, gallery));
		run(viewer, GPSViewer.importPicsAction);
		assertEquals(2, pictures().size());
		// The single photo is recorded with the data directory as its path, while the album
		// picture keeps its own folder.
		assertEquals(DalvaTec.getSettings().getDataDirectory(), pictures().get(0).getImagePath());
		assertEquals(folder.toString(), pictures().get(1).getImagePath());
		// 64 is the width written for the album entry and also the width of the generated JPEG.
		assertEquals(64, pictures().get(1).getImage().getIconWidth());
	}

	@Test
	void theAlbumOfATourIsShownReloadedAndManaged() throws Exception {
		Path album = album(dir.resolve("album"), "a.jpg", 8.655);
		ride(album.toString());
		assertEquals(1, pictures().size());
		assertEquals(8.655, pictures().get(0).getTrackPt().getLon(), 1e-9);

		boolean max = DalvaTec.getSettings().getShowPixMaxSize();
		// Toggling the size setting reloads the pictures, which must stay one picture with the
		// album folder as its path.
		run(viewer, GPSViewer.showPixMaxSize);
		assertEquals(!max, DalvaTec.getSettings().getShowPixMaxSize());
		assertEquals(1, pictures().size());
		assertEquals(dir.resolve("album").toString(), pictures().get(0).getImagePath());
		// The setting is toggled back because it lives in the settings shared with later tests.
		run(viewer, GPSViewer.showPixMaxSize);

		run(viewer, GPSViewer.albumAction);
		// The manager window is found by its title: the localized viewer name, a dash and the
		// album path.
		PictureManager manager = GpsRig.window(PictureManager.class, str("pictureViewer") + " - " + album);
		assertNotNull(manager);
		GpsRig.edt(() -> {
			manager.dispose();
		});
	}

	@Test
	void theLogbookShowsAlbumsAndLapTimes() throws Exception {
		// as the tour table does for an album attachment
		Path album = album(dir.resolve("album"), "a.jpg", 8.655);
		PictureManager manager = GpsRig.onEdt(() -> new PictureManager(hub.local, DalvaTec.getSettings(), album.toString(), false));
		try {
			// The private model of the thumbnails panel holds the pictures the manager loaded.
			PictureData model = (PictureData) GpsRig.field(GpsRig.find(manager, ThumbsPanel.class), "model");
			assertEquals(1, model.getPictureSize());
			assertEquals("a.jpg", model.getPictureAt(0).getImageName());
		} finally {
			GpsRig.edt(() -> {
				manager.dispose();
			});
		}

		// the pictures tab of the tour preview shows the album of a tour's text attachment
		TourPreview preview = GpsRig.onEdt(() -> {
			TourPreview tp = new TourPreview(DalvaTec.getSettings(), hub.local, TourPreview.EditMode, false);
			// The album path goes in the third argument, the attachment that the pictures tab
			// shows.
			tp.showTour("", "", album.toString(), "Tour", "", 0);
			return tp;
		});
		Viewer pictures = GpsRig.find(preview, Viewer.class);
		assertEquals(1, ((PictureData) GpsRig.field(pictures, "model")).getPictureSize());

		// as the tour table does for the lap times of a track attachment
		Path file = GpsRig.gpx(dir.resolve("laps.gpx"), "Laps", GpsRig.line(30));
		// A one-element array lets the dialog callback pass the row count out of the lambda.
		int[] rows = { -1 };
		answer((Consumer<Dialog>) d -> {
			rows[0] = GpsRig.find(d, JTable.class).getRowCount();
			GpsRig.choose(GpsRig.find(d, JOptionPane.class), -1);
		});
		GpsRig.edt(() -> {
			// calculate runs on the event thread, where its dialog opens and the callback above
			// reads the table.
			new LapTimes(hub, DalvaTec.getSettings(), hub.local, file.toString()).calculate(1);
		});
		// 29 steps of about 72 m: two laps of 1 km
		assertEquals(2, rows[0]);
	}

	/** an album folder with one picture at 49.87 N and the given longitude */
	private static Path album(Path folder, String pic, double lon) throws Exception {
		// The picture file itself carries the EXIF time of the sample start, and the album entry
		// below gives its position.
		jpg(folder.resolve(pic), "TestCam", 0);
		Hashtable<String, String> entry = new Hashtable<String, String>();
		entry.put("pic", pic);
		entry.put("name", pic);
		entry.put("lat", "49.87");
		entry.put("lon", String.valueOf(lon));
		// The width and height match the 64x48 JPEG that jpg generates.
		entry.put("w", "64");
		entry.put("h", "48");
		Vector<Hashtable<String, String>> rows = new Vector<Hashtable<String, String>>();
		rows.add(entry);
		Path xml = folder.resolve("album.xml");
		// The album is written as album.xml inside the folder, and its path is what the import and
		// the viewers are given.
		new PictureWriter(xml.toString()).write(rows);
		return xml;
	}

	/**
	 * A 64x48 JPEG; with a camera model it carries EXIF with the model and, as "Date/Time
	 * Original", the local time of the sample tracks' start plus the given seconds.
	 */
	static Path jpg(Path file, String model, int seconds) throws Exception {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.green);
		g.fillRect(0, 0, 64, 48);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", jpeg);
		byte[] plain = jpeg.toByteArray();
		Files.createDirectories(file.getParent());
		// Without a model, the encoded JPEG is written as it is, with no EXIF segment.
		if (model == null) {
			Files.write(file, plain);
			return file;
		}
		// Both strings end in NUL, which the count of a TIFF ASCII value includes.
		byte[] m = (model + "\0").getBytes("US-ASCII");
		byte[] d = (new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new Date(GpsRig.START + seconds * 1000L)) + "\0").getBytes("US-ASCII");
		// TIFF: IFD0 (Model, pointer to the Exif IFD) at 8, Exif IFD (DateTimeOriginal) at 38, data at 56
		ByteBuffer tiff = ByteBuffer.allocate(56 + m.length + d.length).order(ByteOrder.LITTLE_ENDIAN);
		// Little-endian TIFF header: byte order II, magic number 42, and the first IFD at offset
		// 8.
		tiff.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt(8);
		// IFD0 holds two entries of 12 bytes each. Its 2 + 2 * 12 + 4 bytes end at 38, where the
		// Exif IFD starts.
		tiff.putShort((short) 2);
		// Model tag, type ASCII, with a count of m.length. Its value lies at offset 56 because it
		// is longer than the 4 bytes an entry can hold.
		tiff.putShort((short) 0x0110).putShort((short) 2).putInt(m.length).putInt(56);
		// Exif IFD pointer, type LONG, with a count of 1 and the value 38.
		tiff.putShort((short) 0x8769).putShort((short) 4).putInt(1).putInt(38);
		// No next IFD follows.
		tiff.putInt(0);
		// The Exif IFD has a single entry. Its 2 + 12 + 4 bytes end at 56, where the string data
		// begins.
		tiff.putShort((short) 1);
		// DateTimeOriginal, type ASCII, stored right after the model at 56 + m.length.
		tiff.putShort((short) 0x9003).putShort((short) 2).putInt(d.length).putInt(56 + m.length);
		tiff.putInt(0);
		tiff.put(m).put(d);
		// The APP1 length counts its own 2 bytes, the 6-byte Exif header and the TIFF block, but
		// not the FF E1 marker.
		int length = 2 + 6 + tiff.capacity();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The first two bytes of a JPEG are its start-of-image marker. The APP1 segment goes right
		// after them, and the rest of the image follows unchanged.
		out.write(plain, 0, 2);
		// The segment length is written big-endian, as JPEG requires, whatever byte order the TIFF
		// block uses.
		out.write(new byte[] { (byte) 0xFF, (byte) 0xE1, (byte) (length >> 8), (byte) length, 'E', 'x', 'i', 'f', 0, 0 });
		out.write(tiff.array());
		out.write(plain, 2, plain.length - 2);
		Files.write(file, out.toByteArray());
		return file;
	}
}
