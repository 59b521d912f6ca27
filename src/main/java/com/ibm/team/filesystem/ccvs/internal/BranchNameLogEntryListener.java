package com.ibm.team.filesystem.ccvs.internal;

import com.ibm.team.filesystem.ccvs.internal.util.CVSUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.team.core.TeamException;
import org.eclipse.team.internal.ccvs.core.CVSTag;
import org.eclipse.team.internal.ccvs.core.ICVSRemoteFile;
import org.eclipse.team.internal.ccvs.core.ILogEntry;
import org.eclipse.team.internal.ccvs.core.client.listeners.ILogEntryListener;
import org.eclipse.team.internal.ccvs.core.util.Util;

/**
 * A listener for ILogEntry objects that 
 * receives revisions in descending revision order.
 * Used to find the branch names specified in
 * an ordered list of ICVSRemoteFile.
 */
public class BranchNameLogEntryListener implements ILogEntryListener {
    /**
     * Kept in the caller's order, and getBranchNames returns its names in this same order.
     */
    private ICVSRemoteFile[] files;
    /**
     * Keys are the repository-relative path plus "_" plus the branch part of a revision, so one
     * file on two branches gets two separate entries.
     */
    private Map /* String -> int[] */ revisionMap;
    private Map /* String -> CVSTag */ tagMap;
    
    /**
     * Create a new listener that will track the branch
     * name for the given ordered set of remote file objects.
     * 
     * @param files the ordered set of remote file objects to track 
     */
    public BranchNameLogEntryListener(ICVSRemoteFile [] files) {
        this.files = files;
        
        revisionMap = new HashMap();
        tagMap = new HashMap();
        
        // Pre-populate the maps with null values because we
        // use the existence of keys to (nested in the predecessor
        // test) decide if we can update the map
        for (int i = 0; i < files.length; i++) {
            String key = getKey(files[i]);
            revisionMap.put(key, null);
            tagMap.put(key, null);
            
        }
    }

    /**
     * The revision string is turned into its numeric parts so that CVSUtil can compare revisions.
     */
    private void addToMap(String key, String revision, CVSTag[] tags) {
        int[] existingRevision = (int[]) revisionMap.get(key);
        int[] newRevision = Util.convertToDigits(revision);
        
        // We are receiving the revisions in descending order.
        // To find the *latest* revision for a branch, we need
        // only collect the first one we receive for each branch
        // and ignore any subsequent ones, meaning, if we have a
        // new revision and there is no pre-existing revision or the
        // one we have is not a predecessor of its pre-existing
        // counterpart then we have found a latest revision.
        if (existingRevision == null || !CVSUtil.isPredecessorRevision(newRevision, existingRevision)) {
            revisionMap.put(key, newRevision);
            // The tag is stored with the revision it came with, so the two maps always describe
            // the same log entry.
            tagMap.put(key, getBranchTag(tags));
        }
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.team.internal.ccvs.core.client.listeners.ILogEntryListener
     */
    public void handleLogEntryReceived(ILogEntry entry) {
        // The key comes from the entry's own revision. Entries on other branches of a tracked file
        // do not match any key.
        String key = getKey(entry.getRemoteFile(), entry.getRevision());
        
        // Ensure only files of interest are considered, others are ignored
        // The map was pre-populated with keys for the files of interest
        if (revisionMap.containsKey(key)) {
            // We have found a file for which we are interested in the
            // latest log revision.  Record the revision and its
            // branch tag if any.
            addToMap(key, entry.getRevision(), entry.getTags());
        }
    }
    
    private String getBranch(String revision) {
        int lastDot = revision.lastIndexOf('.');
        if (lastDot >= 0) {
            return revision.substring(0, lastDot);
        } else {
            return revision;
        }
    }
    
    /**
     * A TeamException is rethrown unchecked, so it reaches callers of the constructor and of
     * getBranchNames.
     */
    private String getKey(ICVSRemoteFile file) {
        try {
            String revision = file.getRevision();
            return getKey(file, revision);
        } catch (TeamException e) {
            // This should never happen because the remote is initialized
            throw new RuntimeException(e);
        }
    }

    private String getKey(ICVSRemoteFile file, String revision) {
        return file.getRepositoryRelativePath() + "_" + getBranch(revision); //$NON-NLS-1$
    }

    /**
     * Returns the first tag of type BRANCH, or null when there is none.
     */
    private CVSTag getBranchTag(CVSTag[] tags) {
        for (int i = 0; i < tags.length; i++) {
            if (tags[i].getType() == CVSTag.BRANCH) {
                return tags[i];
            }
        }
        return null;
    }
    
    /**
     * Get the ordered set of branch names corresponding to the ordered set
     * of ICVSRemoteFile objects this listener was initialized with.  If a
     * file is found to have a latest revision on the trunk, the branch name
     * for that revision will be CVSTag.DEFAULT.  If a revision for a file
     * was not received, the branch name will be set to null indicating that
     * the file should be disregarded for import.
     * 
     * NOTE: this method should not be called until this listener has been used
     *       for fetching all of the requested log entries. 
     * 
     * @return an ordered set of branch names for the files this listener
     *         was initialized with.
     */
    public String[] getBranchNames() {
        String [] names = new String[files.length];
        
        for (int i = 0; i < files.length; i++) {
            String key = getKey(files[i]);
            int [] revision;
            
            try {
                revision = Util.convertToDigits(files[i].getRevision());
            } catch (TeamException e) {
                // This should never happen because the remote is initialized
                throw new RuntimeException(e);
            }
            // This is null when no entry was received for the key, and Arrays.equals then returns
            // false, so the file gets a null name.
            int [] latestRevision = (int[]) revisionMap.get(key);
            
            // Check the CVS revision we have for this file: if it is
            // exactly equal to latest revision, then we have received
            // log entries for the file, and can get the branch name from
            // the CVSTag made available when we fetched log entries.
            // If the CVS revision we have is *not* exactly equal to the 
            // latest revision, then the file did not have any entries
            // on the specified branch, and should be disregarded.
            if (!Arrays.equals(latestRevision, revision)) {
                names[i] = null;
            } else {
                CVSTag tag = (CVSTag) tagMap.get(key);
                // No branch tag is only accepted for a two-part trunk revision such as "1.5"
                // (digits {1,5}). Any other revision without a branch tag is an error.
                if (tag == null) {
                    if (revision.length != 2) {
                        throw new IllegalStateException(CVSImportMessages.BranchNameLogEntryListener_1);
                    }
                    names[i] = CVSTag.DEFAULT.getName();
                    continue;
                }
                names[i] = tag.getName();
            }
        }
        
        return names;
    }
}
