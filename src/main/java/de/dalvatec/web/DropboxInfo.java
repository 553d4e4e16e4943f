/*
 * Queries the linked Dropbox account for its display name and for its allocated and free space.
 * Each method calls auth first. On a Dropbox API error it prints the message and returns its
 * default: an empty name or 0.0 GiB.
 */
package de.dalvatec.web;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.users.FullAccount;
import com.dropbox.core.v2.users.SpaceAllocation;

public class DropboxInfo extends DropboxCommon {

    public String getAccountName(final String proppath, final String dropboxPath){
        auth(proppath, dropboxPath);
        String name = "";
        try {
            try {
                FullAccount dbxAccountInfo = null;
                dbxAccountInfo = dbxClient.users().getCurrentAccount();
                name = dbxAccountInfo.getName().getDisplayName();
            } catch (DbxException ex) {
                System.err.println("Error making API call: " + ex.getMessage());                
            }
        } catch (Exception e) {
            System.err.println("DbxException " + e.getLocalizedMessage());
        }
        return name;        
    }  

    /**
     * @return total allocated space in Dropbox account [GiB]
     */
    public double getTotalSize(final String proppath, final String dropboxPath){
        auth(proppath, dropboxPath);
        long totalSpace=0;
        double dropboxSize =0;
        try {
            SpaceAllocation allocation = dbxClient.users().getSpaceUsage().getAllocation();
            // A team account reports the team's allocation, and an individual account reports its
            // own quota.
            totalSpace = allocation.isTeam() ? allocation.getTeamValue().getAllocated() : allocation.getIndividualValue().getAllocated();
            // Bytes are scaled to hundredths of a GiB and cut to a whole number, so the value is
            // truncated, not rounded, to two decimals: 1610612736 bytes gives 150.0, then 1.5.
            dropboxSize =(totalSpace * 100.0) / 1024.0 / 1024.0 / 1024.0; //GB
            long roundedValue = (long)dropboxSize;
            dropboxSize = roundedValue/100.0;
        } catch (DbxException ex) {
            System.err.println("Error making API call: " + ex.getMessage());                
        }
        return dropboxSize;
    }


    /**
     * @return available free space in Dropbox account [GiB]
     */
    public double getFreeSpace(final String proppath, final String dropboxPath){
        auth(proppath, dropboxPath);
        long usedSpace=0;
        long totalSpace=0;
        double dropboxSize =0;
        try {
            // The used space and the allocation come from two separate getSpaceUsage requests.
            usedSpace = dbxClient.users().getSpaceUsage().getUsed();
            SpaceAllocation allocation = dbxClient.users().getSpaceUsage().getAllocation();
            totalSpace = allocation.isTeam() ? allocation.getTeamValue().getAllocated() : allocation.getIndividualValue().getAllocated();
            // This uses the same two-decimal truncation as getTotalSize, applied to allocated
            // minus used; a negative difference is cut toward zero.
            dropboxSize = ((totalSpace - usedSpace) * 100.0) / 1024.0 / 1024.0 / 1024.0; //GB
            long roundedValue = (long)dropboxSize;
            dropboxSize = roundedValue/100.0;
        } catch (DbxException ex) {
            System.err.println("Error making API call: " + ex.getMessage());                
        }
        return dropboxSize;
    }


}
