/*
 * Uploads one file from the data directory to Dropbox with the client built by the inherited auth,
 * and reports each failure on System.err and as return value 1 instead of throwing.
 */
package de.dalvatec.web;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.WriteMode;

import de.dalvatec.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DropboxUpload extends DropboxCommon {

    /**
     * Uploads proppath/localFile to dropboxPath/localFile; localFile may carry a year folder
     * ("2014/run.gpx"). An existing remote file is overwritten.
     * @return 0 on success, 1 on error
     */
    public int uploadFile(final String proppath, final String localFile, final String dropboxPath) {
        auth(proppath, dropboxPath);
        String remoteFileWithPath = dropboxPath;
        // A path of length 0 or 1 gets no extra slash, so "/" with "2014/run.gpx" gives
        // "/2014/run.gpx", while "/Tours" gives "/Tours/2014/run.gpx".
        if (dropboxPath.length()>1) remoteFileWithPath += "/";
        remoteFileWithPath += localFile;
        String localFileWithPath= Utils.extractLocalAddress(proppath+File.separator+ localFile);

        try {
            System.out.println("Upload "+ localFileWithPath + " to "+remoteFileWithPath);
            // A missing local file throws FileNotFoundException, which the outer IOException
            // handler reports.
            InputStream in = new FileInputStream(localFileWithPath);
            try {
                dbxClient.files().uploadBuilder(remoteFileWithPath).withMode(WriteMode.OVERWRITE).uploadAndFinish(in);
            } catch (DbxException ex) {
                System.err.println("Error uploading to Dropbox: " + ex.getMessage());
                return 1;
            } finally {
                // The close runs after the DbxException return too, and a failing close also ends
                // in the outer handler.
                in.close();
            }
        } catch (IOException ex) {
            System.err.println("Error reading file \"" + localFileWithPath + "\": " + ex.getMessage());
            return 1;
        }
        return 0;
    }

}
