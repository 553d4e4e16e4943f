/*
 * Builds a plain-text diagnostic report with one "key=value" line per item. It covers the program
 * title and version, locale, time zone, encoding, look and feel, OS and Java properties, the
 * settings file and data directory, memory, the log path, and the configured device and serial
 * port. Library and class path lists are split into one indented entry per line. Only the
 * serial-port queries are guarded, and their failure is written into the report instead of
 * stopping it.
 */
package de.dalvatec.util;

import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;

import java.io.File;
import java.util.TimeZone;

import javax.swing.UIManager;

public class CreateDumpInfo 
{

	public static String dumpInfo( Settings settings)
	{
		StringBuilder buf = new StringBuilder();
		Localizer local = Settings.getLocal();
		
		buf.append(local.getBundleStr("Title")+" "+Settings.getBxpVersion().toString()+"   Build: "+Settings.getBxpVersion().getBuildDate()).append("\n");
		buf.append(Settings.getCopyright()+" by "+local.getBundleStr("author")+" & "+local.getBundleStr("author2")).append("\n");
		buf.append("location="+local.getLoc().getLanguage()).append("\n");
		buf.append("timezone="+TimeZone.getDefault().getDisplayName() ).append("\n");
		buf.append("file.encoding="+System.getProperty("file.encoding") ).append("\n");
		buf.append("look&feel class="+UIManager.getLookAndFeel().getClass().getName() ).append("\n");
		buf.append("look&feel name="+UIManager.getLookAndFeel().getName() ).append("\n");
		buf.append("os.name="+System.getProperties().getProperty("os.name") ).append("\n");
		buf.append("os.arch="+System.getProperties().getProperty("os.arch")).append("\n");
		buf.append("os.version="+System.getProperties().getProperty("os.version")).append("\n");
		buf.append("user.dir="+System.getProperty("user.dir") ).append("\n");
		buf.append("user.home="+System.getProperty("user.home") ).append("\n");
		buf.append("java.io.tmpdir="+System.getProperties().getProperty("java.io.tmpdir")).append("\n");
		buf.append("java.vm.version="+System.getProperty("java.vm.version") ).append("\n");
		buf.append("java.home="+System.getProperty("java.home")).append("\n");
		// replaceAll reads the separator as a regex, which is safe for ":" or ";". For example
		// "/a:/b" becomes "/a", newline, "   /b".
		buf.append("java.library.path=\n   "+System.getProperty("java.library.path").replaceAll(File.pathSeparator,"\n   ") ).append("\n");
		buf.append("java.class.path=\n   "+System.getProperty("java.class.path").replaceAll(File.pathSeparator,"\n   ") ).append("\n");
		buf.append("Setting File="+settings.getSettingsfile()).append("\n");
		buf.append("Data Directory="+settings.getDataDirectory()).append("\n");
		buf.append("Memory="+printFreeMem()).append("\n");
		buf.append("Log File="+Utils.getLogDir()+File.separator+"dalvaTec.log").append("\n");
		buf.append("CC Device="+settings.getCcDevName()).append("\n");
		buf.append("CC Device Serial Port="+settings.getCcDevSerialPort()).append("\n");
		// If the Comm API check throws, the message still ends the report, so the caller always
		// receives a string.
		try
		{
			buf.append("Comm API="+Utils.commApiInstalled()).append("\n");
			buf.append("Serielle Ports="+Utils.serialPorts().toString()).append("\n");
		} 
		catch ( Exception e ) 
		{
			// The stack trace and a one-line summary go to stderr, and the same summary is
			// appended to the report.
			e.printStackTrace();
			String msg = e.getClass().getName()+": "+e.getMessage();
			System.err.println( msg );
			buf.append(msg).append("\n");
		} 
		return buf.toString();
	}

	public static String printFreeMem() 
	{
		Runtime rt = Runtime.getRuntime();
		long total = rt.totalMemory();
		long free = rt.freeMemory();
		long max = rt.maxMemory();
		// Dividing by 1024 twice gives whole megabytes, dropping any fraction.
		total = total / 1024;
		total = total / 1024;
		free = free / 1024;
		free = free / 1024;
		max = max / 1024;
		max = max / 1024;
		// Used is taken from the already truncated values. For example, a total of 255.9 MB and
		// 100.7 MB free become 255 and 100, giving 155 used.
		long used = total - free;
		return "Total: "+ total + "MB Free: "+ free + "MB Used: "+ used + "MB MAX: "+ max + "MB";
	}

}
