/*
 * Keeps the list of planned tours in memory and mirrors it to a semicolon-separated text file,
 * which can also be read from an http: address. Construction builds the path and reads it at once;
 * a missing local file is answered by writing the current list, which creates an empty file on
 * first run. Each line holds date, name, comment and GPS track, and savePlanning writes them back
 * in that order, so reading and writing must agree on this field layout.
 */
package de.dalvatec.datamodel;

import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.util.Trace;
import de.dalvatec.util.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

public class Planning
{
    private String    planning;

    public Vector<PlanningData> entries;
    
    /**
     * Static, so every new Planning replaces the localizer and settings seen by all instances.
     */
    private static Localizer local;
    private static Settings  settings;

    
    public Planning(Localizer argLocal, Settings argSettings)
    {
        local = argLocal;
        settings = argSettings;
        // The file name comes from the resource bundle key planningfile and is placed in the data
        // directory.
        planning = settings.getDataDirectory() + File.separator
                 + local.getBundleStr("planningfile");
        entries = new Vector<>();
        readPlanning();
    }

    /**
     * Appends to entries without clearing them, so a second call adds every line again.
     */
    public void readPlanning()
    {
        try
        {
            BufferedReader reader;
            if (planning.startsWith("http:"))
            {
                URL url = new URL(planning);
                URLConnection conn = url.openConnection();
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            }
            else
            {
                FileInputStream source = new FileInputStream(planning);
                reader = new BufferedReader(new InputStreamReader(source));
            }

            String line;
            while ((line = reader.readLine()) != null)
            {
                PlanningData planData = new PlanningData();
                // StringTokenizer skips empty tokens, so two adjacent semicolons would shift later
                // fields left; savePlanning writes a space for each empty field to keep the
                // positions.
                StringTokenizer tokenizer = new StringTokenizer(line, ";");
                if(tokenizer.hasMoreTokens())
                    planData.setDate(tokenizer.nextToken());
                if(tokenizer.hasMoreTokens())
                    planData.setName(tokenizer.nextToken().trim());
                if(tokenizer.hasMoreTokens())
                    planData.setComment(tokenizer.nextToken().trim());
                if(tokenizer.hasMoreTokens())
                {
                    String name = tokenizer.nextToken().trim();
                    // A saved placeholder space trims to an empty name and is kept as is; only
                    // names longer than two characters are resolved against the data directory.
                    if(name.length() > 2)
                        planData.setGpstrack(Utils.buildAbsolutePath(settings.getDataDirectory(), name));
                    else
                        planData.setGpstrack(name);
                }
                entries.addElement(planData);
            }
            reader.close();
        }
        catch (FileNotFoundException ex)
        {
            // Writes the entries read so far, which creates the file; when called from the
            // constructor that list is empty.
            savePlanning();
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(null, local.getBundleStr("errorRead") + ": "
                    + planning, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void savePlanning()
    {
    	// Trace.entry and Trace.exit bracket the method; exit still runs after a write error
    	// because the catch does not return.
    	final int traceEntry = Trace.entry(3, "Planning.savePlanning()", "");    	
    	BufferedWriter out = null;
        try
        {
            FileOutputStream dest = new FileOutputStream(planning);
            out = new BufferedWriter(new OutputStreamWriter(dest));
            for(Enumeration<PlanningData> e = entries.elements(); e.hasMoreElements();)
            {
        		PlanningData entry = e.nextElement();
            	
        		out.write(entry.getDate());
            	out.write(";");
            	if(entry.getName() != null && entry.getName().length() > 0)
            		out.write(entry.getName());
            	else
            		out.write(" ");
            	out.write(";");
            	if(entry.getComment() != null && entry.getComment().length() > 0)
            		out.write(entry.getComment());
            	else
            		out.write(" ");
            	out.write(";");
            	if(entry.getGpstrack() != null && entry.getGpstrack().length() > 0)
            	{
            		String name;
            		// A track inside the data directory is stored relative to it: with directory
            		// /d/data, /d/data/tracks/a.gpx loses the directory and one separator and
            		// becomes tracks/a.gpx.
            		if(entry.getGpstrack().indexOf(settings.getDataDirectory()) == 0)
            			name = entry.getGpstrack().substring(settings.getDataDirectory().length() + 1);
            		else
            			name = entry.getGpstrack();
            		out.write(Utils.extractUniversalAddress(name));
            	}
            	else
            		out.write(" ");
            	out.newLine();
            }
            out.close();
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(null, local.getBundleStr("errorWrite")
                    + ": " + planning, "Error", JOptionPane.ERROR_MESSAGE);
        }
        Trace.exit(traceEntry);
    }

    public String getPlanning()
    {
        // Falls back to the data directory when no path is set.
        if (planning == null || planning.length() == 0)
        {
            return settings.getDataDirectory();
        }
        return planning;
    }

    /**
     * Only changes the path; nothing is reread or written until readPlanning or savePlanning is
     * called.
     */
    public void setPlanning(String planning)
    {
        this.planning = planning;
    }
}
