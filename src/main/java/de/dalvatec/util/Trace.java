/*
 * Static level-filtered console tracing: entry prints a call and returns a handle, out prints
 * lines under that handle's method name, and exit prints the closing bracket. Handles are the
 * current nesting depth, and each printed line is indented two spaces per open entry after the
 * method name, which is padded to column 36.
 */
package de.dalvatec.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public final class Trace {

	private static int FIRSTCOL = 36;

	private static int level = 0;
	private static int traceEntry = 0;
	private static Hashtable stack = new Hashtable();


	public Trace(int argLevel) {
		init(argLevel);
	}

	public static void init(int argLevel) {
		level = argLevel;
		traceEntry = 0;
		printOut("Trace.init()", "traceLevel= " + argLevel);
	}

	/**
	 * Returns 0 when the level is filtered out; out and exit ignore 0, so callers can pass the
	 * result on unchanged.
	 */
	public static int entry(int argLevel, String method, String param) {
		if (argLevel <= level) {
			traceEntry++;
			// The key is the depth, so a later entry at the same depth overwrites the stored name.
			stack.put(Integer.valueOf(traceEntry), method);
			printOut(method, "[> " + param);
			return traceEntry;
		}
		return 0;
	}

	public static void out(int argLevel, int argEntry, String text) {
		if (argLevel <= level && argEntry > 0) {
			printOut((String)stack.get(Integer.valueOf(argEntry)), "  " + text);
		}
	}

	public static void exit(int argEntry) {
		if (argEntry > 0) {
			printOut((String)stack.get(Integer.valueOf(argEntry)), "]");
			traceEntry--;
			if (traceEntry < 0) traceEntry = 0;
		}
	}

	public static void resetValues() {
		traceEntry = 0;
		stack = new Hashtable();
	}

	private static void printOut(String method, String param) {
    if (method == null) method = "";
    int diff = FIRSTCOL - method.length();
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS ");
		System.out.print(sdf.format(new Date()) + method);

		if (diff > 0) {
			for (int j=0;j<diff;j++) System.out.print(" ");
		}
		for (int i=0;i<traceEntry;i++) System.out.print("  "); 
		System.out.println(param);
	}

}
