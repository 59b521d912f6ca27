/*
 * Turns CVS log entries into a change set log. Each entry for a path becomes a one-change
 * CVSImportChangeSet plus a CVSImportChange, which are passed with the revision contents to the
 * inherited addLogEntry. The contents stream is then closed. getSortedChangeSets orders the
 * inherited change sets with CVSLogCacheMerger.compareChangeSets, and getArchivePath lets CVS
 * changes supply their own archive path.
 */
package com.ibm.team.filesystem.ccvs.internal;

import com.ibm.team.scm.client.importz.IChangeSetFileWriter;
import com.ibm.team.scm.client.importz.IImportChange;
import com.ibm.team.scm.client.importz.IImportChangeSet;
import com.ibm.team.scm.client.importz.LogCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.team.internal.ccvs.core.ILogEntry;

/**
 * A changeset log cache that can do some additional CVS specific things
 */
public class CVSLogCache extends LogCache {

	private CVSChangeSetComparator comparator = new CVSChangeSetComparator();
	
    /**
     * Create a CVSLogCache and use the given fileWriter/filename
     * as the output
     */
	public CVSLogCache(IChangeSetFileWriter fileWriter, String filename) throws IOException {
		super(fileWriter, filename);
	}

    public List getSortedChangeSets() {
    	// The cached list is rebuilt only when it is missing or its size differs from the current
    	// change set count, so callers get the same list instance while that count is unchanged.
    	if (sortedList == null || sortedList.size() != getChangeSets().size()) {
	    	sortedList = new ArrayList<IImportChangeSet>(getChangeSets());
	    	Collections.sort(sortedList, comparator);
    	}
    	return sortedList;
    }
    
    /**
     * Looks up each set's changes through getChangesFor, so the merger can compare two sets by
     * their metadata and their changes together.
     */
    private class CVSChangeSetComparator implements Comparator {
		public int compare(Object arg0, Object arg1) {
			IImportChangeSet cs1 = (IImportChangeSet) arg0;
			Collection changes1 = getChangesFor(cs1);
			IImportChangeSet cs2 = (IImportChangeSet) arg1;
			Collection changes2 = getChangesFor(cs2);
			return CVSLogCacheMerger.compareChangeSets(cs1, changes1, cs2, changes2);
		}
    }

    public void addLogEntry(String path, ILogEntry logEntry, boolean isAddition, String contentType, InputStream contents) throws IOException {
    	try {
	    	IImportChangeSet currentChangeSet = new CVSImportChangeSet(logEntry);
			CVSImportChange currentChange = new CVSImportChange(path, logEntry.getRevision(), logEntry.isDeletion(), isAddition, contentType);
					
			addLogEntry(currentChangeSet, currentChange, contents);
    	} finally {
    		// The close sits in finally so the stream is released even if building the change or
    		// adding it throws. A failed close is ignored so it cannot hide that earlier
    		// exception.
    		try {
				if (contents != null)
					contents.close();
			} catch (IOException e) {
				// ignore failures while closing
			}
    	}
    }
    
    @Override
    protected String getArchivePath(IImportChange change) {
		// CVS changes carry their own archive path; any other change falls back to the inherited
		// lookup.
		if (change instanceof CVSImportChange) {
			CVSImportChange cic = (CVSImportChange)change;
			return cic.getArchivePath();
		}
		return super.getArchivePath(change);
	}
}
