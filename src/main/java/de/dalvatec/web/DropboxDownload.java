/*
 * Downloads one Dropbox file into a local folder tree and returns 0 on success or 1 on any
 * failure, printing the reason to standard error. auth runs first so that dbxClient is ready. The
 * remote path is then built, the local target is checked with isInside, one parent folder is
 * created if needed, and only after that is the file streamed to disk.
 */
package de.dalvatec.web;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.FileMetadata;

import de.dalvatec.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DropboxDownload extends DropboxCommon {

    public int downloadFile(final String proppath, final String localFile, final String dropboxPath) {
        auth(proppath, dropboxPath);
        String remoteFileWithPath = dropboxPath;
        // A folder name of length 0 or 1, such as "/", gets no extra separator: "/" plus
        // "2020/a.zip" gives "/2020/a.zip", while "/backups" gives "/backups/2020/a.zip".
        if (dropboxPath.length()>1) remoteFileWithPath += "/";
        remoteFileWithPath += localFile;
        String yearpath = "";
        // yearpath is everything before the last slash, e.g. "2020" for "2020/a.zip"; a name with
        // no slash, or with only a leading one, leaves it empty.
        int lastPos = localFile.lastIndexOf("/");
        if (lastPos > 0) {
            yearpath = localFile.substring(0, lastPos);
        }
        String localFileWithPath= Utils.extractLocalAddress(proppath+File.separator+ localFile);
        try {
            File baseDir = new File(Utils.extractLocalAddress(proppath+File.separator));
            // Canonical paths resolve ".." and links, so a name such as "../x" that ends up
            // outside the base folder is rejected before anything is written.
            if (!isInside(baseDir, new File(localFileWithPath))) {
                System.err.println("Invalid local file name : "+localFile);
                return 1;
            }
        } catch (IOException ex) {
            System.err.println("Invalid local file name : "+localFile);
            return 1;
        }
        if (yearpath.length() > 0) {
            File yeardir = new File(Utils.extractLocalAddress(proppath+File.separator+yearpath));
            if (!yeardir.exists()) {
                try {
                    // mkdir creates only the last level, so a nested yearpath needs its parent
                    // folders to exist already.
                    yeardir.mkdir();
                } catch (Exception e) {
                    System.err.println("Cannot create directory : "+yearpath);
                    return 1;
                }
            }
        }

        try {
            System.out.println("Download "+ remoteFileWithPath + " to "+localFileWithPath);
            // The local file is opened and truncated before the download starts, so a Dropbox
            // error leaves an empty or partial file; the finally block closes the stream on both
            // paths.
            OutputStream out = new FileOutputStream(localFileWithPath);
            FileMetadata metadata = null;
            try {
                metadata = dbxClient.files().downloadBuilder(remoteFileWithPath).download(out);
            } catch (DbxException ex) {
                System.err.println("Error downloading from Dropbox: " + ex.getMessage());
                return 1;
            } finally {
            out.close();
            }
        } catch (IOException ex) {
            System.err.println("Error writing to file \"" + localFileWithPath + "\": " + ex.getMessage());
            return 1;
        }
        return 0;
    }  

    private static boolean isInside(final File base, final File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The trailing separator keeps a sibling folder such as /data2 from matching base /data.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

}
