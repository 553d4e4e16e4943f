package de.dalvatec.web;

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
            ListFolderResult result = dbxClient.files().listFolder(remotePath);

            for (Metadata metadata : result.getEntries()) {
                if (metadata instanceof FolderMetadata) {
                    ListFolderResult result2 = dbxClient.files().listFolder(metadata.getPathLower());
                    for (Metadata metadata2 : result2.getEntries()) {
                        if (metadata2 instanceof FileMetadata) {
                            if (!(metadata2 instanceof DeletedMetadata)) {
                                files.add(removeDropPath(metadata2.getPathDisplay(),dropboxPath));
                            }
                        }
                    }
                }
            }

            if (!result.getHasMore()) {
                result = dbxClient.files().listFolderContinue(result.getCursor());
            }
        } catch (Exception e) {
            System.err.println("DBX Exception: "+e.getLocalizedMessage());
            return null;
        }
        return files;
   
    }
    
    private String removeDropPath(final String originalPath, final String dropboxPath) {
        if (originalPath.toLowerCase().indexOf(dropboxPath.toLowerCase())==0) {
            return originalPath.substring(dropboxPath.length()+1);
        } else {
            return originalPath;
        }
    }


}
