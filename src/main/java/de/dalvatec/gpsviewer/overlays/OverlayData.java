/*
 * Reads and writes the overlay list, kept in a semicolon-separated file inside the data directory,
 * one overlay per line as folder path, location and name. loadOverlays turns each line into an
 * Overlay and hangs it under folder nodes found or created by getSubNode. When the file is
 * missing, it falls back to the name/path pairs stored in Settings. saveOverlays writes the same
 * line format, storing locations relative to the data directory where possible, and read or write
 * failures are reported in an error dialog.
 */
package de.dalvatec.gpsviewer.overlays;

import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.util.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class OverlayData implements OverlayDataModel {

	private String overlayFile;
	private Localizer local;

	public OverlayData(Localizer localizer, String dataDirectory) {

		local = localizer;
		// The file name comes from the resource bundle key "overlayfile".
		overlayFile = dataDirectory	+ File.separator + local.getBundleStr("overlayfile");
		
	}

	public void loadOverlays(OverlayTreeNode top, Settings settings) {
		String str;
		BufferedReader br;
		try	{
			// If overlay done from internet
			if (overlayFile.startsWith("http:"))	{
				URL url = new URL(overlayFile);
				URLConnection conn = url.openConnection();
				br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			}
			else {
				FileInputStream source = new FileInputStream(overlayFile);
				br = new BufferedReader(new InputStreamReader(source));
			}
			
			while ((str = br.readLine()) != null) {
				Overlay ovl = new Overlay();
				// For example "maps/topo;ovl/a.xml;Topo" gives path "maps/topo", a URL resolved
				// against the data directory, and name "Topo"; fields missing from a line stay
				// unset.
				StringTokenizer strTok = new StringTokenizer(str, ";");
				if (strTok.hasMoreTokens())
					ovl.setPath(strTok.nextToken().trim());
				if (strTok.hasMoreTokens())
					ovl.setUrl(Utils.buildAbsolutePath(settings.getDataDirectory(), strTok.nextToken().trim()));
				if (strTok.hasMoreTokens())
					ovl.setName(strTok.nextToken().trim());

				OverlayTreeNode sub = getSubNode(top, ovl.getPath());
				sub.add(new OverlayTreeNode(ovl, false));
			}
			
			br.close();

		} catch (FileNotFoundException f) {

			// read in old style
			String[] ovlStr = settings.getGpsOverlays().split(";");
			// FileNotFoundException is caught before its parent IOException, so a missing file
			// takes this fallback; pairs are name then path, an odd trailing element is skipped
			// ("A;a.xml;B" yields only A), and all fallback overlays go directly under top.
			for (int i = 0; i < ovlStr.length; i += 2) {
				if (i + 1 < ovlStr.length) {
					String name = ovlStr[i];
					String path = ovlStr[i + 1];
					String url = Utils.buildAbsolutePath(settings.getDataDirectory(), path);
					top.add(new OverlayTreeNode(new Overlay(name, url), false));
				}
			}
			
		} catch (IOException e) {
			// Any other read error only shows a dialog; nodes already added stay in the tree.
			JOptionPane.showMessageDialog(null,
					local.getBundleStr("errorRead") + ": " + overlayFile,
					"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void saveOverlays(List<Overlay> entries, Settings settings) {

		BufferedWriter out = null;
		try {
			FileOutputStream dest = new FileOutputStream(overlayFile);
			out = new BufferedWriter(new OutputStreamWriter(dest));

			for (Iterator<Overlay> iterator = entries.iterator(); iterator.hasNext();) {
				Overlay entry = (Overlay) iterator.next();
				// An empty path is written as "/" because StringTokenizer skips empty fields,
				// which would shift the URL into the path slot; on load getSubNode maps "/" back
				// to top.
				if (entry.getPath() != null && entry.getPath().length() > 0) {
					out.write(entry.getPath());
				} else {
					out.write("/");
				}
				out.write(";");
				String name;
				// Strips the data directory plus one separator: with directory "/data",
				// "/data/ovl/a.xml" is written as "ovl/a.xml".
				if (entry.getUrl().indexOf(settings.getDataDirectory()) == 0) {
					name = entry.getUrl().substring(settings.getDataDirectory().length()+1);
				} else {
					name = entry.getUrl();
				}
				out.write(Utils.extractUniversalAddress(name));
				out.write(";");
				if (entry.getName() != null && entry.getName().length() > 0) {
					out.write(entry.getName());
				} else {
					// A blank name is written as a single space so the field is not empty; loading
					// trims it back to "".
					out.write(" ");
				}
				out.newLine();
			}
			out.close();

		} catch (IOException e) {
			JOptionPane.showMessageDialog(null,
					local.getBundleStr("errorWrite") + ": " + overlayFile,
					"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Walks the slash-separated path recursively, reusing or creating one folder node per segment:
	 * "maps/topo" finds or adds "maps" under top, then "topo" under it, and returns the "topo"
	 * node; "" and "/" return top.
	 */
	private OverlayTreeNode getSubNode(OverlayTreeNode top, String path) {
		OverlayTreeNode sub = null;
		int pos = path.indexOf("/");
		if ((pos < 0 && path.trim().length() == 0)
				|| (pos == 0 && path.trim().length() == 1))
			return top;

		String name;
		if (pos < 0)
			name = path;
		else
			name = path.substring(0, pos);

		// search if subnode exists
		for (int i = 0; i < top.getChildCount(); i++) {
			OverlayTreeNode act = (OverlayTreeNode) top.getChildAt(i);
			// Only nodes that allow children match, so an overlay leaf with the same name is never
			// reused as a folder.
			if (act.getAllowsChildren()
					&& act.getUserObject().toString().equals(name)) {
				sub = act;
				break;
			}
		}

		if (sub == null) {
			sub = new OverlayTreeNode(name);
			top.add(sub);
		}

		if (pos >= 0)
			return getSubNode(sub, path.substring(pos + 1));
		else
			return sub;

	}

}
