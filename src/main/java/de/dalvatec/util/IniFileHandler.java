/*
 * Reads and rewrites sections of an INI-style text file. A section starts at a line containing
 * "[name]" and runs to the next line whose trimmed text begins with '['. The constructor only
 * checks that the target exists, or for an "http:" address that a stream opens, and stores the
 * path; every later call reopens it. Loads return a section as a key/value table or as a list of
 * lines, from a URL or a local file. Saves and deletes write a temp copy with the section replaced
 * or dropped, then copy it back over the original through IOFileHandler.copyFile.
 */
package de.dalvatec.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

public class IniFileHandler {

    /**
     * Local path or "http:" URL, set once by the constructor and read by every method.
     */
    String filename;
    private static Logger logger = Logger.getLogger(IniFileHandler.class.getName());
    
    /**
     * Missing files, unreachable URLs (IOException) and denied access (SecurityException) all
     * surface as NoIniFileException, so callers handle one type.
     */
    public IniFileHandler(String path) throws Exception
    {
        filename = path;        
 
        try {
            if (filename.startsWith("http:") )             {
                URL testURL = null;
                testURL = new URL(filename);
                URLConnection urlconn = testURL.openConnection();
                // The stream is opened only to prove the URL answers; it is not read.
                urlconn.getInputStream();
            }
            else {
                File testFile = new File(filename);
                if (testFile.exists() == false) {
                	logger.severe("Ini file "+path+" does not exists.");
                    throw new NoIniFileException("Ini file "+path+" does not exists.");
                }
            }
        } 
        
        catch (IOException ioe)
        {
        	logger.severe("Ini file "+path+" does not exists.");
            throw new NoIniFileException("Ini file "+path+" does not exists.");
        }

        catch (SecurityException ex)
        {
        	logger.severe("You have no access on the Ini file "+path);
            throw new NoIniFileException("You have no access on the Ini file "+path);
        }
    }
    
    /**
     * Replaces the section body with data as key=value lines, or appends the section at the end if
     * absent. Example: "[a]", "x=1", "[b]", "y=2" with saveSection("a", {z=3}) gives "[a]", "z=3",
     * "", "[b]", "y=2".
     */
    public void saveSection(String sectionName, Hashtable<String,String> data) throws Exception
    {
        String section = sectionName;
        Hashtable<String,String> sectionData = data;
        boolean written = false;
        // The temp file is new for each save, named after the ini file, under java.io.tmpdir.
        String tmpDir = System.getProperties().getProperty("java.io.tmpdir");
        String tmpFile = this.filename;

        // Keeps only the base name as the temp prefix, e.g. "/etc/app.ini" becomes "app.ini";
        // File.createTempFile rejects prefixes shorter than three characters.
        if (tmpFile.lastIndexOf(File.separator) > -1)
        	tmpFile = tmpFile.substring(tmpFile.lastIndexOf(File.separator)+1, tmpFile.length());
        
        tmpFile = File.createTempFile(tmpFile, null, new File(tmpDir)).getPath();

        BufferedReader fr = null;
        BufferedWriter fw = null;

        try
        {
            String line = "";                
            fw = new BufferedWriter(new FileWriter(tmpFile));
            fr = new BufferedReader(new FileReader(this.filename));

            try
            {
                while( (line=fr.readLine()).indexOf("["+section+"]") < 0 ) //copy old file header 
                {
                    fw.write(line);
                    fw.newLine();
                }
            }
            
            catch (NullPointerException ex)
            {
                //section not yet in ini file
                fw.newLine();
            }

            // In the not-found case the header is written after the blank line added above, so the
            // new section sits at the end of the file.
            fw.write("["+section+"]");
            fw.newLine();

            // Hashtable iteration order is unspecified, so keys may be written in a different
            // order than they were put.
            Iterator<String> sdIt = sectionData.keySet().iterator();
            while (sdIt.hasNext()) {
                String key = sdIt.next().toString();
                String value = sectionData.get(key).toString();
                fw.write(key+"="+value);
                fw.newLine();
            }
            // A blank line separates the new body from whatever follows.
            fw.newLine();
        
            try
            {
                // Discards the old body, comments included, up to the next header, which is then
                // written unchanged. When the section was absent, the reader is already at end of
                // file and nothing is written here.
                while ( ((line = fr.readLine()) != null) &&
                        (!(line.trim().length() > 0 && line.trim().charAt(0)=='[')) ) //skip old section up to next section header
                {
                    ; //do nothing
                }
                if (line != null) 
                {
                    fw.write( line );
                    fw.newLine();
                }
            }
            catch (NullPointerException e)
            {
                //no section in ini file found
                //file finished
                //end copy loop
            }

            //copy rest of old file
            while ((line = fr.readLine()) != null) 
            {
                fw.write( line );
                fw.newLine();
            }            
            // Set only after the last line is copied, so the copy-back in finally never sees
            // partial output.
            written = true;
        }
        catch (FileNotFoundException f)
        {
            throw f;
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (NullPointerException e)
        {
            throw e;
        }
        finally {
           // The copy-back runs only when the whole file was written. If fw or fr is still
           // null, close throws and the error is logged and rethrown instead.
           try{
                fw.close();
                fr.close();
                if (written)
                    IOFileHandler.copyFile(tmpFile, this.filename);
                File nf = new File(tmpFile);
                // The temp file is deleted whether or not it was copied back.
                nf.delete();
            }
            catch (Exception e){
                // An exception thrown here replaces any exception already leaving the try block.
                logger.severe("Ini file section "+this.filename+"["+section+"] not successfully saved!");
                System.err.println("Ini file section "+this.filename+"["+section+"] not successfully saved!");
                throw e;
            } 
        }
    }

    /**
     * Returns the section's non-blank, non-comment lines split at the first '='. The line is
     * trimmed but not the parts, so "port = 80" gives key "port " and value " 80". A line without
     * '=' maps to an empty value; a repeated key keeps its last value. A missing header makes
     * readLine return null, and the resulting NullPointerException is rethrown.
     */
    public Hashtable<String,String> loadSection(String header) throws Exception
    {
        Hashtable<String,String> sectionData = new Hashtable<String,String>(); //genutzt fuer key/value
        BufferedReader fs = null;

        try
        {
            // Only the "http:" prefix is read over the network; anything else is opened as a local
            // file.
            if ( filename.startsWith("http:")) {
                    URL hostFile = new URL(filename);
                    URLConnection urlconn = hostFile.openConnection();
                    fs = new BufferedReader(new InputStreamReader(urlconn.getInputStream()));
            }
            else {
                fs = new BufferedReader(new FileReader(filename));
            }

            // Same substring header match as saveSection; the header line is consumed here, so the
            // next loop starts on the body.
            while ( fs.readLine().indexOf("["+header+"]") < 0 )
            {
                //warte bis section header gef
                //hack
            }
            
            String secLine;

            while ( (secLine=fs.readLine()) != null )
            {
                //einlesen bis naechster header
                secLine = secLine.trim();
                // Lines starting with '#' or '!' are comments; the next header ends the section.
                if (secLine.length() > 0 && (secLine.charAt(0) == '#' || secLine.charAt(0) == '!')) continue;
                else if (secLine.length() > 0 && secLine.charAt(0) == '[') break;             
                if (secLine.length() > 0)
                {
                    String key = "";
                    String value = "";
                    // Splitting at the first '=' keeps later ones in the value: "url=a=b" gives
                    // key "url", value "a=b".
                    if (secLine.indexOf("=") > -1) {
                        key = secLine.substring(0,secLine.indexOf("="));
                        value = secLine.substring(secLine.indexOf("=")+1,secLine.length());
                    }
                    else
                    {
                        key = secLine.trim();
                        value = "";
                    }
                    sectionData.put(key,value);//  genutzt fuer key/value
                }
            }

        }
        catch (FileNotFoundException f)
        {
            sectionData = null;
            throw f;
        }
        catch (IOException ioe)
        {
            sectionData = null;
            throw ioe;
        }
        catch (NullPointerException e)
        {
            sectionData = null;            
            // The stream is closed again in finally; closing an already closed BufferedReader has
            // no effect.
            fs.close();
            throw e;
        }
        finally
        {
            try{
                fs.close();
            }
            catch (Exception e){
                throw e;
            }
        }
        return sectionData;
    }
    
    /**
     * Same rewrite as saveSection, but each element is written as one whole line in list order, so
     * the caller controls the exact text, e.g. "k=v" or a comment.
     */
    public void saveSectionAsVector(String sectionName, Vector<String> data) throws Exception
    {
        String section = sectionName;
        Vector<String> sectionData = data;
        boolean written = false;
        String tmpDir = System.getProperties().getProperty("java.io.tmpdir");
        String tmpFile = this.filename;

        if (tmpFile.lastIndexOf(File.separator) > -1)
        	tmpFile = tmpFile.substring(tmpFile.lastIndexOf(File.separator)+1, tmpFile.length());
        
        tmpFile = File.createTempFile(tmpFile, null, new File(tmpDir)).getPath();

        BufferedReader fr = null;
        BufferedWriter fw = null;

        try
        {
            String line = "";                
            fw = new BufferedWriter(new FileWriter(tmpFile));
            fr = new BufferedReader(new FileReader(this.filename));

            try
            {
                while( (line=fr.readLine()).indexOf("["+section+"]") < 0 ) //copy old file header 
                {
                    fw.write(line);
                    fw.newLine();
                }
            }
            
            catch (NullPointerException ex)
            {
                //section not yet in ini file
                fw.newLine();
            }

            fw.write("["+section+"]");
            fw.newLine();

            // Vector order is kept.
            Iterator<String> sdIt = sectionData.iterator();
            while (sdIt.hasNext()) {
                String value = sdIt.next().toString();
                fw.write(value);
                fw.newLine();
            }
            fw.newLine();
        
            try
            {
                while ( ((line = fr.readLine()) != null) &&
                        (!(line.trim().length() > 0 && line.trim().charAt(0)=='[')) ) //skip old section up to next section header
                {
                    ; //do nothing
                }
                if (line != null) 
                {
                    fw.write( line );
                    fw.newLine();
                }
            }
            catch (NullPointerException e)
            {
                //no section in ini file found
                //file finished
                //end copy loop
            }

            //copy rest of old file
            while ((line = fr.readLine()) != null) 
            {
                fw.write( line );
                fw.newLine();
            }            
            written = true;
        }
        catch (FileNotFoundException f)
        {
            throw f;
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (NullPointerException e)
        {
            throw e;
        }
        finally {
           try{
                fw.close();
                fr.close();
                if (written)
                    IOFileHandler.copyFile(tmpFile, this.filename);
                File nf = new File(tmpFile);
                nf.delete();
            }
            catch (Exception e){
                logger.severe("Ini file section "+this.filename+"["+section+"] not successfully saved!");
                System.err.println("Ini file section "+this.filename+"["+section+"] not successfully saved!");
                throw e;
            } 
        }
    }
    
    /**
     * Returns the section's trimmed, non-blank, non-comment lines in file order. Unlike
     * loadSection, a missing header yields an empty list instead of an exception.
     */
    public Vector<String> loadSectionAsVector(String header) throws Exception
    {
        // Starts with room for 10 and grows by 100; trimToSize at the end drops the unused
        // capacity.
        Vector<String> sectionData = new Vector<String>(10,100);
        BufferedReader fs = null;

        try
        {
            if ( filename.startsWith("http:")) {
                    URL hostFile = new URL(filename);
                    URLConnection urlconn = hostFile.openConnection();
                    fs = new BufferedReader(new InputStreamReader(urlconn.getInputStream()));
            }
            else {
                fs = new BufferedReader(new FileReader(filename));
            }

            while ( fs.readLine().indexOf("["+header+"]") < 0 )
            {
                //warte bis section header gef
                //hack
            }
            
            String secLine;

            while ( (secLine=fs.readLine()) != null )
            {
                //einlesen bis naechster header
                secLine = secLine.trim();
                if (secLine.length() > 0 && (secLine.charAt(0) == '#' || secLine.charAt(0) == '!')) continue;
                    else if (secLine.length() > 0 && secLine.charAt(0) == '[') break;             
                if (secLine.length() > 0)
                    sectionData.add(new String(secLine));//  only value
            }
        }
        catch (FileNotFoundException f)
        {
            sectionData = null;
            throw f;
        }
        catch (IOException ioe)
        {
            sectionData = null;
            throw ioe;
        }
        catch (NullPointerException e)
        {
            //section header not found: return the (empty) list
            fs.close();
        }
        finally
        {
            try{
                fs.close();
            }
            catch (Exception e){
                throw e;
            }
        }
        sectionData.trimToSize();
        return sectionData;
    }
    
    /**
     * Copies the file without the section's header and body. Example: "[a]", "x=1", "[b]" with
     * deleteSection("a") gives just "[b]". If the section is absent, every line is copied through
     * and, unlike the saves, no blank line is added.
     */
    public void deleteSection(String sectionName) throws Exception
    {
        String section = sectionName;
        boolean written = false;
        String tmpDir = System.getProperties().getProperty("java.io.tmpdir");
        String tmpFile = this.filename;

        if (tmpFile.lastIndexOf(File.separator) > -1)
        	tmpFile = tmpFile.substring(tmpFile.lastIndexOf(File.separator)+1, tmpFile.length());
        
        tmpFile = File.createTempFile(tmpFile, null, new File(tmpDir)).getPath();
        
        BufferedReader fr = null;
        BufferedWriter fw = null;

        try
        {
            String line = "";
            fw = new BufferedWriter(new FileWriter(tmpFile));
            fr = new BufferedReader(new FileReader(this.filename));

            try
            {
                // The matched header is not copied, which is what removes it.
                while (( line = fr.readLine()).indexOf( "[" + section + "]" ) < 0 )   // gehe bis section header gefunden, wenn nicht gefunden -> exception
                {
                    fw.write(line);
                    fw.newLine();
                }
            }
            catch (NullPointerException e)
            {
                //section not yet in ini file
                //nothing
            }

            try
            {
                // Body lines are read and dropped; the following header, if any, is kept.
                while ( ((line = fr.readLine()) != null) &&
                        (!(line.trim().length() > 0 && line.trim().charAt(0) == '[')) ) //gehe bis nächster section header gefunden
                {
                   //tue nix
                }
                if (line != null)
                {
                    fw.write( line );
                    fw.newLine();
                }
            }
            catch (NullPointerException e)
            {
                //no other section in ini file found
                //file finished
                //end copy loop
            }

            //copy rest of old file
            while ((line = fr.readLine()) != null) 
            {
                fw.write( line );
                fw.newLine();
            }
            written = true;
        }
        catch (IOException e)
        {
            throw e;
        }
        finally
        {
            try{
                fw.close();
                fr.close();
                if (written)
                    IOFileHandler.copyFile(tmpFile, this.filename);
                File nf = new File(tmpFile);
                nf.delete();
                // Logged also when the section was not present, because written is true either
                // way.
                logger.info("Ini file section "+this.filename+"["+section+"] successfully deleted!");
                System.out.println("Ini file section "+this.filename+"["+section+"] successfully deleted.");
            }
            catch (Exception e)
            {
                logger.severe("Ini file section "+this.filename+"["+section+"] not successfully deleted!");
                System.err.println("Ini file section "+this.filename+"["+section+"] not successfully deleted!");
                throw e;
            } 
        }
    }
    
    /**
     * Lists header names in file order, trimmed, with duplicates kept and empty names skipped. It
     * always uses FileReader, so an "http:" filename is opened as a local path.
     */
    public Vector<String> getSections() throws Exception
    {
       
        BufferedReader fs = null;
        Vector<String> sectionList = new Vector<String>();

        try
        {
          fs = new BufferedReader(new FileReader(filename));
           
          String section;
          while ( (section = fs.readLine()) != null)
          {
        	  // A line starting with '[' and with a ']' after it counts as a header.
        	  if (section.trim().length() == 0 || section.trim().charAt(0) == '#' 
        		  || section.trim().charAt(0) == '!' || section.trim().charAt(0) != '['
        		  || section.indexOf("]") < section.indexOf("[")) continue; // einlesen bis section header gef
        	  // Takes the text between the first '[' and first ']', e.g. "  [ db ] x" gives " db
        	  // ", then "db" after trim.
        	  section = section.substring( section.indexOf("[")+1, section.indexOf("]") );
        	  if (section.trim().length() > 0)
        		  sectionList.add(section.trim());

          }
        }
        catch (Exception e)
        {
         // On any read error no partial list is returned; the exception is rethrown.
         sectionList = null;
         throw e;
        }
        finally
        {
            try{
                fs.close();
            }
            catch (Exception e){
                throw e;
            }
        } 
        return sectionList;
    }
}
