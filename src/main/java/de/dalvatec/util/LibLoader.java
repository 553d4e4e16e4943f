package de.dalvatec.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * LibLoader Class this is used to load the platform dependent dynamic link library
 */
public class LibLoader {

    /**
     * Loads the library of the given name from the classpath.
     */
    public LibLoader(String lib) throws Exception{
        loadCommLib(lib);

    }

    private void loadCommLib(String libName) throws Exception {

        // This turns the base name into the platform file name, for example "x" becomes "libx.so"
        // on Linux.
        libName = System.mapLibraryName(libName);

        System.out.println("Trying to load: " + libName);
        System.out.println("java.library.path=" + System.getProperty("java.library.path"));
        System.out.println("user.dir=" + System.getProperty("user.dir"));
        
        // The library is looked up at the classpath root. If it is absent, the stream is null and
        // the read below throws NullPointerException.
        InputStream is = this.getClass().getClassLoader().getResourceAsStream(libName);
        
        // Copy the library into a temporary file, which can be loaded
        File f = File.createTempFile("lib", libName.lastIndexOf('.') >= 0 ? libName.substring(libName.lastIndexOf('.')) : "");
        f.deleteOnExit();
        FileOutputStream fos = new FileOutputStream(f);
        byte[] b = new byte[1000];
        int len;
        // read returns -1 at end of stream. A zero-length read just loops again.
        while((len = is.read(b)) >= 0){
            fos.write(b, 0, len);
        }
        fos.close();
        // The input stream is never closed.
        System.load(f.getAbsolutePath());
    }   
}
