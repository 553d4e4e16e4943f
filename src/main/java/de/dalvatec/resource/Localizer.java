package de.dalvatec.resource;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * loads localized icons and texts from resources packages
 * uses the locale given to the constructor
 */
public class Localizer{

	/**
	 * Base name of the ResourceBundle; bundle lookup resolves it against the locale passed to the
	 * constructor, falling back to the base properties file.
	 */
	private static String resourceFileName = "de.dalvatec.resource.resources.dalvatec";
	/**
	 * Icon mapping file read by initIcons from the package folder; setIconset replaces it, but
	 * only takes effect while the map has not been loaded yet.
	 */
	private static String iconFileName =     "tangoicons.ini";

	/**
	 * Lazily filled by initIcons and never rebuilt, so later changes to iconFileName do not reach
	 * an instance that has already loaded icons.
	 */
	private Hashtable<String,String> iconData = null;	
	
	/**
	 * Static, so every new Localizer replaces the bundle and locale seen by all existing
	 * instances.
	 */
	private static ResourceBundle resources;    
    private static Locale loc;

	private static Logger logger = Logger.getLogger(Localizer.class.getName());
	
    public Localizer(Locale argLoc){
    	Localizer.loc = argLoc;
		// Throws MissingResourceException if no bundle for the base name exists at all; the
		// constructor does not catch it.
		Localizer.resources = ResourceBundle.getBundle(resourceFileName,argLoc);    	
    }
    
    /**
     * returns a String from current ResourceBundle
     * @param nm
     * @return the localized string
     */
    public String getBundleStr(String nm){
    	try{
    		return Localizer.resources.getString(nm);
    	}
        catch (MissingResourceException mre){	
        	// The message uses the bundle's resolved country, which is empty for language-only or
        	// base bundles, giving keys like ".name".
        	logger.severe( "getBundleStr: no data for resource key: " + Localizer.resources.getLocale().getCountry() + "." + nm );
        	System.err.println( "getBundleStr: no data for resource key: " + Localizer.resources.getLocale().getCountry() + "." + nm );	                	
            // Returns a visible placeholder instead of null so callers can put the result straight
            // into UI text.
            return ( "no data for resource key: " + Localizer.resources.getLocale().getCountry() + "." + nm );
        }
    }

    /**
     * returns a String from current ResourceBundle
     * @param nm
     * @return null or the localized string
     */
    public String getDynMenuStr(String nm){
    	try{
    		// Unlike getBundleStr, a missing key is expected here and gives null without logging;
    		// callers use null to mean "no entry".
    		return Localizer.resources.getString(nm);
    	}
        catch (MissingResourceException mre){	
            return null;
        }
    }
    
    /**
     * returns a local URL for resources in default package
     * @param res
     * @return the URL
     */
    public URL getURL(String res){
    	URL ret = null;
    	try {
			// A relative name resolves against this class's package, so "resources/x" means
			// de/dalvatec/resource/resources/x; null is returned if nothing is found.
			ret = this.getClass().getResource(res);    			
		} catch (RuntimeException e) {
			logger.severe("no data for URL: " + res);
        	System.err.println("no data for URL: " + res);	                	
		}
    	return ret;
    }
    
    /**
     * returns a local InputStream for resources in default package
     * @param res
     * @return the InputStream
     */
    public InputStream getInputStream(String res){
    	InputStream ret = null;
    	try {
			ret = this.getClass().getResourceAsStream(res);    			
		} catch (Exception e) {
			logger.severe("no stream for resource: " + res);
        	System.err.println("no stream for resource: " + res);	                	
		}
    	return ret;
    }
   
    /**
     * returns the dynamic tool resource URL for the argument resourceImageName
     * @param resourceImageName
     * @return
     */
    public URL getDynToolURL(String resourceImageName){
    	String resName = null;
    	URL resNameURL = null;
    	resName = this.getDynMenuStr(resourceImageName);
    	if (resName != null){
        	// Keys name a file relative to the resources subfolder; the prefix makes it a path
        	// relative to this class.
        	resName = "resources/"+resName;
        	resNameURL = this.getURL(resName);
    	}
    	return resNameURL;
    }

    /**
     * returns the dynamic tool image for the argument resourceImageName
     * @param resourceImageName
     * @return
     */
    public ImageIcon getDynToolImageIcon(String resourceImageName){
    	URL resNameURL = this.getDynToolImageURL(resourceImageName);
    	if (resNameURL == null)
    		return null;
    	ImageIcon orig = new ImageIcon(resNameURL);
    	String version = 
    		System.getProperty("os.name")+" "+
    		System.getProperty("os.version")+" "+
    		System.getProperty("os.arch");
    	// indexOf must be greater than zero, so the marker is never matched at the very start of
    	// os.name. Icons narrower than 25 pixels are enlarged by 4, so a 16-pixel icon becomes
    	// 20x20; width is used for both sides, so the result is always square.
    	if ( (version.toLowerCase().indexOf("wetab") > 0) && (orig.getIconWidth() < 25) )
    		return new ImageIcon(orig.getImage().getScaledInstance( orig.getIconWidth()+4, orig.getIconWidth()+4, Image.SCALE_FAST) );
    	else
    		return orig;
    }
    
    /**
     * returns the dynamic tool Image URL for the argument resourceImageName
     * @param resourceImageName
     * @return
     */
    public URL getDynToolImageURL(String resourceImageName){
    	URL resNameURL = null;
    	String resName = getDynMenuStr(resourceImageName);
    	if (resName != null){
    	    resNameURL = getImageURL(resName);
    	    // Falls back to treating the bundle value as a file under resources/ when the icon
    	    // file has no entry for it.
    	    if (resNameURL == null){
    	    	System.err.println("Missing Icon in icons.ini: "+resName);
    	    	resNameURL = getURL( "resources/"+resName );	
    	    }
    	}
    	return resNameURL;
    }

    /**
     * returns the image for the argument argName
     * @param argName
     * @return
     */
    public ImageIcon getImageIcon(String argName){
    	URL url = this.getImageURL(argName);
    	if (url == null)
    		return null;
    	ImageIcon orig = new ImageIcon(url);

    	// small icons are enlarged on WeTab systems
    	String version = 
    		System.getProperty("os.name")+" "+
    		System.getProperty("os.version")+" "+
    		System.getProperty("os.arch");
    	if ( (version.toLowerCase().indexOf("wetab") > 0) && (orig.getIconWidth() < 25) )
    		return new ImageIcon(orig.getImage().getScaledInstance( orig.getIconWidth()+4, orig.getIconWidth()+4, Image.SCALE_FAST) );
    	else
    		return orig;
    }

    /**
     * returns the URL to the image for the argument argName
     * @param argName
     * @return image for the argument argName
     */
    public URL getImageURL(String argName){
    	URL imageURL; 	
    	// reads tango icon file and builds URL
    	initIcons();
        // Hashtable never holds null values, so the null check below only matters if the map type
        // changes.
        if ( iconData.containsKey(argName) ){        	
        	String dummyString = iconData.get(argName);
        	if (dummyString != null) {
        		imageURL = this.getURL(dummyString);
                return imageURL;    			
        	}        		
            else
            	return null;
        }
        return null;	
    }

    /**
     * returns the image path for the argument argName
     * @param argName
     * @return the image path for the argument argName
     */
    public String getImageString(String argName){
    	initIcons();
        if ( iconData.containsKey(argName) ){
            return iconData.get(argName);
        }
        return null;	
    }

    /**
     * loads tango icon file into map
     */
    private void initIcons() {
    	// Creating the map before reading means a failed read leaves it empty and is not retried;
    	// later lookups just return null.
    	if (iconData == null){
        	iconData = new Hashtable<String,String>();
    		try {
    			BufferedReader in =
    				    new BufferedReader(
    				        new InputStreamReader(
    				        		getClass().getResourceAsStream("/de/dalvatec/resource/"+iconFileName)
    				        	)
    				        );
    			String str;
    			while ((str = in.readLine()) != null) {			    	
    			    int pos = str.indexOf( "=" );
    			    // Lines without "=" or starting with "=" are skipped; key and value are
    			    // trimmed, and a later duplicate key overwrites the earlier one.
    			    if ( pos > 0 ){
        			    iconData.put( str.substring( 0, pos ).trim(), str.substring( pos + 1, str.length() ).trim() );    			    	
    			    }
    			}
    			in.close();		        			
    		}
       		catch (Exception ex){
    			ex.printStackTrace();
    			String msg = ex.getClass().getName()+": "+ex.getMessage()+"\n"+ 
    			 "IO Error reading Icons from: "+iconFileName+(".");
    			System.err.println(msg);
    			logger.severe(msg);        			
    		}
    	}
	}    

    public String getResourceFileName() {
    	return resourceFileName;    
    }
    
    public ResourceBundle getResources() {
    	return resources;    
    }

	public Locale getLoc() {
		return loc;
	}

	public void setIconset(String iconset) {
		Localizer.iconFileName = iconset;
	}
	
	public Locale[] getAllAvailabelLocales(){
		Locale[] locales =  null;

		ArrayList<Locale> langArray = new ArrayList<Locale>();

		InputStream ins = this.getInputStream("resources/bxpPropFile.lst");
		BufferedReader r;
        String inLine;
        try {
			r = new BufferedReader( new InputStreamReader(ins) );
			while((inLine=r.readLine())!=null){
				// Each line names a bundle file "dalvatec_<locale>.properties";
				// "dalvatec_de_DE.properties" gives "de_DE". A line lacking ".properties"
				// throws, ending the read with the locales gathered so far.
				langArray.add(getLocaleForString(inLine.substring("dalvatec_".length(), inLine.lastIndexOf(".properties"))));
			}
			r.close();
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getClass().getName()+": "+e.getMessage();
			logger.severe(msg);
			System.err.println(msg);
		}
		
		
		// On a missing list file the stream is null and the catch leaves an empty array, never
		// null.
		locales =  new Locale[langArray.size()];
		for (int i=0;i<langArray.size();i++){
			locales[i] = langArray.get(i);
		}

		// Sorted by display name in the default locale, so the order shown depends on the JVM's
		// locale.
		Arrays.sort( locales, new Comparator() {
			   public int compare( Object o1, Object o2 ) {
				   Locale lo1 = (Locale) o1;
				   Locale lo2 = (Locale) o2;
				   return lo1.getDisplayName().compareTo( lo2.getDisplayName() );
			   }
			}
				);
		return locales;
	}

	/**
	 * Returns null, not an empty array, when the jar cannot be opened.
	 */
	public Locale[] getAllAvailabelLocales(String appName){
		Locale[] locales =  null;
		try {
			ArrayList<Locale> langArray = new ArrayList<Locale>();
			JarFile file = new JarFile( new File(appName+".jar") );
			Enumeration<JarEntry> entries = file.entries();
			while (entries.hasMoreElements()){
				JarEntry entry = (JarEntry) entries.nextElement();
				String name = entry.getName();
				if (name.startsWith(appName+"_")){
					if (name.lastIndexOf(".properties") > 0){
						// The locale part follows the "<appName>_" prefix of the entry name.
						name = name.substring((appName+"_").length(), name.lastIndexOf(".properties"));					
						langArray.add(getLocaleForString(name));
					}
				}
			}
			locales =  new Locale[langArray.size()];
			for (int i=0;i<langArray.size();i++){
				locales[i] = (Locale) langArray.get(i);
			}		
			
			Arrays.sort( locales, new Comparator() {
				   public int compare( Object o1, Object o2 ) {
					   Locale lo1 = (Locale) o1;
					   Locale lo2 = (Locale) o2;
					   return lo1.getDisplayName().compareTo( lo2.getDisplayName() );
				   }
				}
					);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();		
		}
		return locales;				
	}
		
	private void addLocaleFiles(File dir, ArrayList<Locale> langArray) {
		String[] files; 
		if(!dir.exists() || !dir.isDirectory()) return;
		files = dir.list();
		for(int fn=0; fn<files.length; fn++) {
			String fname = files[fn]; 
			if ((fname.startsWith("dalvatec_"))&&(fname.endsWith(".properties"))){
				// Duplicates are skipped, so the same locale found in several places is listed
				// once.
				Locale loc = getLocaleForString(fname.substring("dalvatec_".length(), fname.lastIndexOf(".properties")));
				if (!langArray.contains(loc))
					langArray.add(loc);
			}
		}
		
	}

	private Locale getLocaleForString (String string){
		// Splits "de_DE_x" into language, country and variant; extra parts past the third are
		// ignored, and an empty string gives a locale with empty language.
		String[] split = string.split("_");
		if (split.length>=3) return new Locale( split[0], split[1], split[2] );
		else if (split.length==2) return new Locale( split[0], split[1] );
		else return new Locale( split[0] );		
	}
}
