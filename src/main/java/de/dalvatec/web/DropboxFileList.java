/*
 * Lists the files one folder level below a Dropbox folder as paths relative to that folder, or
 * returns null if any Dropbox call fails. getFiles walks the top-level entries and lists each
 * subfolder again through listEntries, which reads every page of the listing. removeDropPath then
 * cuts off the folder prefix.
 */
package de.dalvatec.web;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.DeletedMetadata;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.util.ArrayList;
import java.util.List;

public class DropboxFileList extends DropboxCommon {

    public List <String> getFiles(final String proppath, final String dropboxPath){
        auth(proppath, dropboxPath);
        String remotePath = dropboxPath;
        List <String>files = new ArrayList<String>(); 
        try {   

            // Get files and folder metadata from the given Dropbox folder
            for (Metadata metadata : listEntries(remotePath)) {
                // Only files inside direct subfolders are collected; files at the top level and
                // anything in deeper folders are skipped.
                if (metadata instanceof FolderMetadata) {
                    for (Metadata metadata2 : listEntries(metadata.getPathLower())) {
                        if (metadata2 instanceof FileMetadata) {
                            if (!(metadata2 instanceof DeletedMetadata)) {
                                files.add(removeDropPath(metadata2.getPathDisplay(),dropboxPath));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("DBX Exception: "+e.getLocalizedMessage());
            // On failure the method returns null rather than an empty list, so callers must tell
            // the two cases apart.
            return null;
        }
        return files;
   
    }
    
    /** all entries of a Dropbox folder, over every page of its listing */
    private List<Metadata> listEntries(final String path) throws DbxException {
        ListFolderResult result = dbxClient.files().listFolder(path);
        List<Metadata> entries = new ArrayList<Metadata>(result.getEntries());
        // Each result carries a cursor, and listFolderContinue is called until getHasMore is
        // false, so a folder larger than one page is read in full.
        while (result.getHasMore()) {
            result = dbxClient.files().listFolderContinue(result.getCursor());
            entries.addAll(result.getEntries());
        }
        return entries;
    }

    private String removeDropPath(final String originalPath, final String dropboxPath) {
        // The prefix test ignores case: "/Photos/2020/a.jpg" with "/photos" becomes "2020/a.jpg",
        // and the +1 drops the separator.
        if (originalPath.toLowerCase().indexOf(dropboxPath.toLowerCase())==0) {
            return originalPath.substring(dropboxPath.length()+1);
        } else {
            return originalPath;
        }
    }


}
