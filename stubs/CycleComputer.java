import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a CicloSport cycle computer (HAC5, HAC4Pro or HAC4000) on a serial line.
 * <p>
 * It starts socat to make a pseudo-terminal pair, /dev/ttyCC0 for the program (its serial port
 * setting ccDevSerialPort) and /dev/ttyCC1 for itself. Like the device it waits for the start
 * byte 0xD8 and answers with its raw memory image: "AFRO", hardware and software id, the memory
 * words (little endian) and a checksum. The image holds the settings the program reads and one
 * tour in the tour ring (a start cell 0xAA, data cells 0xBB ... 0xCC with six increments each, an
 * end cell 0xDD), built from a tour file of the program's own CDM format ([Tour] StartDate,
 * StartTime, Mode, StartOdometer, RecordingInterval; [TrackPoints]). The device's encoding is
 * lossy: distance in 10 m steps, altitude and pulse in small steps, temperature and cadence per
 * cell, start time in minutes; a HAC5 gives no year, the program takes it from the transfer date.
 * <p>
 * Start: java stubs/CycleComputer.java tour.cdm [HAC5|HAC4Pro|HAC4000]
 * (needs socat; the program runs with -Dgnu.io.rxtx.SerialPorts=/dev/ttyCC0 and ccDevName set to
 * the same model). With a third argument, a file name ending in .dat, it writes the image there as
 * a raw dump instead, which the Data Manager opens without a device.
 */
public class CycleComputer {

	static final String APP_PORT = "/dev/ttyCC0";
	static final String DEVICE_PORT = "/dev/ttyCC1";

	/** Model: HAC5 or HAC4Pro (HAC4000 is a HAC4Pro) */
	private final boolean hac5;
	private final int rawDataSize;
	private final int ringStart;
	private final int ringEnd;
	/** Word index of the next free cell pointer (stored as byte address) */
	private final int nextFreeWord;
	private final int[] words;

	CycleComputer(String model) {
		hac5 = model.equals("HAC5");
		if (!hac5 && !model.equals("HAC4Pro") && !model.equals("HAC4000"))
			throw new IllegalArgumentException("model must be HAC5, HAC4Pro or HAC4000");
		rawDataSize = hac5 ? 65544 : 65691;
		ringStart = hac5 ? 1024 : 0xA0;
		ringEnd = 32768;
		nextFreeWord = hac5 ? 0x1C1 : 0x95;
		words = new int[hac5 ? 32768 : 32840];
	}

	// ---- tour file ------------------------------------------------------------------------

	/** One track point: seconds since start, distance m, altitude m, pulse, cadence, temperature */
	record Point(int sec, double dist, double alt, double pulse, int cad, int temp) { }

	Map<String, String> tourKeys = new HashMap<>();
	List<Point> points = new ArrayList<>();

	void readCdm(String fileName) throws IOException {
		String section = "";
		try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("[")) {
					section = line;
				} else if (section.equals("[Tour]") && line.contains("=")) {
					tourKeys.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
				} else if (section.equals("[TrackPoints]") && line.length() > 0 && !line.startsWith("#")) {
					// time, km, alt, gradient, pulse, speed, power, cadence, temperature, lat, lon
					String[] f = line.split("\t");
					String[] t = f[0].split(":");
					int sec = Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
					points.add(new Point(sec, Double.parseDouble(f[1].replace(",", "")) * 1000,
							Integer.parseInt(f[2]), Integer.parseInt(f[4]), Integer.parseInt(f[7]), Integer.parseInt(f[8])));
				}
			}
		}
		if (points.isEmpty() || !tourKeys.containsKey("StartDate") || !tourKeys.containsKey("StartTime"))
			throw new IOException(fileName + ": no [Tour] StartDate/StartTime or no [TrackPoints]");
	}

	/** Value of the track at a time, linear between points */
	double at(int sec, java.util.function.ToDoubleFunction<Point> value) {
		Point prev = points.get(0);
		for (Point p : points) {
			if (p.sec() >= sec) {
				if (p.sec() == prev.sec()) return value.applyAsDouble(p);
				double f = (sec - prev.sec()) / (double) (p.sec() - prev.sec());
				return value.applyAsDouble(prev) + f * (value.applyAsDouble(p) - value.applyAsDouble(prev));
			}
			prev = p;
		}
		return value.applyAsDouble(prev);
	}

	// ---- device encoding --------------------------------------------------------------------

	static int bcd(int value) {
		return Integer.parseInt(Integer.toString(value), 16);
	}

	/** Altitude change of a 6 bit code: steps beyond 16 count sevenfold */
	static int decodeAlt(int v) {
		return v > 16 ? 16 + (v - 16) * 7 : v < -16 ? -16 + (v + 16) * 7 : v;
	}

	int modeCode(String mode) {
		String[] modes = hac5 ? new String[] {"Bike1", "Bike2", "RDS", "Alpine", "Run"}
				: new String[] {"", "Run", "Bike2", "Bike1", "Ski"};
		for (int i = 0; i < modes.length; i++)
			if (modes[i].equals(mode)) return i;
		return hac5 ? 0 : 3;        // Bike1
	}

	/** Builds the memory words from the tour read by readCdm */
	void buildImage() {
		String[] d = tourKeys.get("StartDate").split("\\.");
		String[] t = tourKeys.get("StartTime").split(":");
		int day = Integer.parseInt(d[0]), month = Integer.parseInt(d[1]), year = Integer.parseInt(d[2]);
		int hour = Integer.parseInt(t[0]), minute = Integer.parseInt(t[1]);
		int odoKm = Integer.parseInt(tourKeys.getOrDefault("StartOdometer", "0")) / 1000;
		int wanted = Integer.parseInt(tourKeys.getOrDefault("RecordingInterval", "10"));
		int[] intervals = {2, 5, 10, 20};
		int code = 2;
		for (int i = intervals.length - 1; i >= 0; i--)
			if (wanted <= intervals[i]) code = i;
		int interval = intervals[code];

		java.util.Arrays.fill(words, 0);
		for (int w = ringStart; w < ringEnd; w++) words[w] = 0xFFFF;      // free memory

		// increments of one interval each; the last one may be shorter
		int start = points.get(0).sec(), end = points.get(points.size() - 1).sec();
		int count = Math.max(1, (end - start + interval - 1) / interval);
		int startAlt = (int) Math.round(points.get(0).alt());
		int startPulse = (int) Math.round(points.get(0).pulse());
		double dist = 0, alt = startAlt, pulse = startPulse;
		int[] inc = new int[Math.max(6, count)];
		int[] cad = new int[inc.length], temp = new int[inc.length];
		int gain = 0, loss = 0;
		for (int k = 0; k < count; k++) {
			int sec = Math.min(end, start + (k + 1) * interval);
			Point p = points.get(0);
			for (Point q : points) if (q.sec() <= sec) p = q;
			int dd = (int) Math.max(0, Math.min(63, Math.round((at(sec, Point::dist) - dist) / 10)));
			dist += dd * 10;
			double dAlt = at(sec, Point::alt) - alt;
			int va = 0;
			for (int v = -32; v < 32; v++)
				if (Math.abs(decodeAlt(v) - dAlt) < Math.abs(decodeAlt(va) - dAlt)) va = v;
			alt += decodeAlt(va);
			if (decodeAlt(va) > 0) gain += decodeAlt(va); else loss -= decodeAlt(va);
			int step = hac5 ? 1 : 2;
			int vp = (int) Math.max(-8, Math.min(7, Math.round((at(sec, Point::pulse) - pulse) / step)));
			pulse += vp * step;
			inc[k] = (vp & 0xF) << 12 | (va & 0x3F) << 6 | dd;
			cad[k] = p.cad();
			temp[k] = p.temp();
		}
		int lastLength = (end - start) - (count - 1) * interval;

		// start cell
		int c = ringStart;
		words[c] = modeCode(tourKeys.getOrDefault("Mode", "")) << 12 | code << 8 | 0xAA;
		words[c + 1] = 0;
		words[c + 2] = hac5 ? hour << 8 | minute : bcd(hour) << 8 | bcd(minute);
		words[c + 3] = hac5 ? month << 8 | day : bcd(month) << 8 | bcd(day);
		words[c + 4] = odoKm & 0xFFFF;
		words[c + 5] = odoKm >> 16;
		words[c + 6] = startAlt & 0xFFFF;
		words[c + 7] = startPulse & 0xFF;
		// data cells: the first is 0xBB and holds six increments, the last is 0xCC and holds the
		// rest; its balance time (seconds in the cell, one interval less if they end on a full
		// interval) tells how many increments it holds
		for (int k = 0; k < inc.length; k += 6) {
			c += 8;
			int n = Math.min(6, inc.length - k);
			int real = Math.max(1, Math.min(n, count - k));      // without a short tour's padding
			boolean last = k > 0 && k + 6 >= inc.length;
			int sumTemp = 0, sumCad = 0;
			for (int i = 0; i < real; i++) {
				sumTemp += temp[k + i];
				sumCad += cad[k + i];
			}
			int type = k == 0 ? 0xBB : last ? 0xCC : 0x00;
			words[c] = (Math.round(sumTemp / (float) real) & 0xFF) << 8 | type;
			int balance = (n - 1) * interval + (lastLength < interval ? lastLength : 0);
			// HAC5: high byte mark (0xFF none), low byte cadence, which also serves as the balance
			// time; HAC4Pro: high byte mark and balance time, low byte cadence
			int cadence = Math.min(255, Math.round(sumCad / (float) real));
			words[c + 1] = hac5 ? 0xFF00 | (last ? balance : cadence) : (last ? balance << 8 : 0) | cadence;
			for (int i = 0; i < 6; i++) words[c + 2 + i] = i < n ? inc[k + i] : 0;
		}
		c += 8;
		words[c] = 0x00DD;
		for (int i = 1; i < 8; i++) words[c + i] = 0;
		int nextFree = c + 8;
		words[nextFreeWord] = 2 * nextFree;

		int tourSec = end - start, totalKm = odoKm + (int) (dist / 1000);
		if (hac5) {
			words[448] = 0x4F42;                                  // id
			words[4] = 1;                                         // firmware 1.0
			words[67] = 2100;                                     // wheel perimeter mm
			words[259] = 2100;
			words[11] = (108 - 40) << 8;                          // age 40
			words[12] = 75 << 8;                                  // weight kg
			words[13] = 3 << 8 | 1;                               // fitness 3, male
			words[14] = 170 << 8 | 120;                           // pulse limits
			words[15] = 180 << 8 | 130;
			for (int w = 0x1C2; w <= 0x1DF; w++) words[w] = 0xFFFF;    // totals unset
			words[0x1C2] = tourSec & 0xFFFF;
			words[0x1C3] = tourSec >> 16;
			words[0x1C4] = (totalKm * 1000) & 0xFFFF;
			words[0x1C5] = (totalKm * 1000) >> 16;
			words[0x1C6] = gain;
			words[0x1C7] = 0;
			words[0x1C8] = loss;
			words[0x1C9] = 0;
		} else {
			words[128] = 0xC831;                                  // id
			words[129] = bcd(month) << 8 | bcd(day);              // transfer date: the tour's day,
			words[130] = bcd(year);                               // which gives the tour its year
			words[0x8D] = totalKm / 10000;                        // odometer
			words[0x8F] = totalKm % 10000;
			words[0x85] = gain;
			words[0x98] = loss;
			words[0x8000] = startAlt;                             // home altitude
			words[0x8003] = 2100;                                 // wheel perimeters mm
			words[0x8004] = 2100;
			words[0x8006] = 10;                                   // bike weight kg
			words[0x8008] = 75;                                   // biker weight kg
			words[0x800D] = 170;                                  // pulse limits
			words[0x800E] = 120;
		}
	}

	byte[] imageBytes() {
		byte[] raw = new byte[rawDataSize];
		raw[0] = 'A'; raw[1] = 'F'; raw[2] = 'R'; raw[3] = 'O';
		raw[4] = (byte) (hac5 ? 0x03 : 0x02);                     // hardware id
		raw[5] = 0x01;                                            // software id
		int sum = 0;
		for (int w = 0; w < words.length; w++) {
			raw[6 + 2 * w] = (byte) words[w];
			raw[7 + 2 * w] = (byte) (words[w] >> 8);
			sum = (sum + words[w]) & 0xFFFF;
		}
		int pos = 6 + 2 * words.length;
		if (hac5) {                                               // checksum word
			raw[pos] = (byte) sum;
			raw[pos + 1] = (byte) (sum >> 8);
		} else {                                                  // checksum as 4 hex digits
			byte[] hex = String.format("%04X\r", sum).getBytes();
			System.arraycopy(hex, 0, raw, pos, 5);
		}
		return raw;
	}

	// ---- serial line --------------------------------------------------------------------------

	/** Answers every start byte with the image, until the line closes */
	void serve(byte[] image) throws IOException, InterruptedException {
		try (InputStream in = new FileInputStream(DEVICE_PORT); OutputStream out = new FileOutputStream(DEVICE_PORT)) {
			System.out.println("waiting for the start byte 0xD8 on " + APP_PORT);
			int b;
			while ((b = in.read()) >= 0) {
				if (b != 0xD8) continue;
				out.write(image);
				out.flush();
				System.out.println("sent " + image.length + " bytes");
				// The program repeats the start byte until it sees data: drop those repeats
				long quietSince = System.currentTimeMillis();
				while (System.currentTimeMillis() - quietSince < 1000) {
					Thread.sleep(100);
					int n = in.available();
					if (n > 0) {
						in.read(new byte[n]);
						quietSince = System.currentTimeMillis();
					}
				}
			}
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: java stubs/CycleComputer.java tour.cdm [HAC5|HAC4Pro|HAC4000 [dump.dat]]");
			System.exit(1);
		}
		CycleComputer cc = new CycleComputer(args.length > 1 ? args[1] : "HAC5");
		cc.readCdm(args[0]);
		cc.buildImage();
		byte[] image = cc.imageBytes();
		if (args.length > 2) {
			Files.write(Path.of(args[2]), image);
			return;
		}

		Process socat = new ProcessBuilder("socat", "pty,link=" + APP_PORT + ",raw,echo=0",
				"pty,link=" + DEVICE_PORT + ",raw,echo=0").inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
		for (int i = 0; i < 50 && !Files.exists(Path.of(DEVICE_PORT)); i++) Thread.sleep(100);
		cc.serve(image);
	}
}
