/*
 * Extends the CVS log listener to attach tags to each log entry, parsing each file's
 * symbolic-names section itself. messageLine runs a small state machine per file, beginFile resets
 * it, and addEntry matches the collected tag revisions against each entry's revision before
 * passing on a rebuilt entry. Every line still goes to the superclass as well.
 */
package com.ibm.team.filesystem.ccvs.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.team.internal.ccvs.core.CVSTag;
import org.eclipse.team.internal.ccvs.core.ICVSFolder;
import org.eclipse.team.internal.ccvs.core.ICVSRepositoryLocation;
import org.eclipse.team.internal.ccvs.core.client.listeners.ILogEntryListener;
import org.eclipse.team.internal.ccvs.core.client.listeners.LogEntry;
import org.eclipse.team.internal.ccvs.core.client.listeners.LogListener;
import org.eclipse.team.internal.ccvs.core.resources.RemoteFile;

public class CVSLogListener extends LogListener {
	/**
	 * BEGIN waits for the tag section, SYMBOLIC_NAMES collects tags, and DONE ignores lines until
	 * the next file.
	 */
	private static final int BEGIN = 0;
	private static final int SYMBOLIC_NAMES = 1;
	private static final int DONE = 2;
	
	private int state = BEGIN;
	private List tagRevisions = new ArrayList();
	private List tagNames = new ArrayList();

	public CVSLogListener(ILogEntryListener listener) {
		super(listener);
	}

	public IStatus messageLine(
			String line,
			ICVSRepositoryLocation location,
			ICVSFolder commandRoot,
			IProgressMonitor monitor) {
		switch (state) {
		case BEGIN:
			// Reaching a revision line while still in BEGIN means the file had no symbolic-names
			// section.
			if (line.startsWith("symbolic names:")) { //$NON-NLS-1$
				state = SYMBOLIC_NAMES;
				break;
			} else if (line.startsWith("revision ")) { //$NON-NLS-1$
				state = DONE;
				break;
			}
			break;
		case SYMBOLIC_NAMES:
			if (line.startsWith("keyword substitution:")) { //$NON-NLS-1$
				state = DONE;
				break;
			}
			// Each tag line is split at its first colon: the name skips the first character and
			// the revision starts two characters after the colon. Example: "\tREL_1: 1.2" gives
			// REL_1 and 1.2.
			int firstColon = line.indexOf(':');
			String tagName = line.substring(1, firstColon);
			String tagRevision = line.substring(firstColon + 2);
			tagNames.add(tagName);
			tagRevisions.add(tagRevision);
			break;
		default:
			break;
		}
		return super.messageLine(line, location, commandRoot, monitor);
	}
	
	protected void beginFile(ICVSRepositoryLocation location, String fileName) {
		super.beginFile(location, fileName);
		// Tags belong to one file, so they are cleared before each file's log is read.
		tagNames.clear();
		tagRevisions.clear();
		state = BEGIN;
	}

	protected void addEntry(LogEntry entry) {
		// Find out which tags each log entry matches for this file
		String revision = entry.getRevision();
		List thisRevisionTags = new ArrayList();
		for (int i = 0; i < tagNames.size(); i++) {
			String tagName = (String)tagNames.get(i);
			String tagRevision = (String)tagRevisions.get(i);
			boolean isBranch = isBranchTag(tagRevision);
			boolean matchesRevision;
			if (isBranch) {
				// If the branch tag has a zero digit before its last number, remove it so it matches the revisions on the branch
				// Eg. 1.1.0.2 becomes 1.1.2, which matches 1.1.2.1
				int lastDot = tagRevision.lastIndexOf('.');
				if (tagRevision.charAt(lastDot-1) == '0' && tagRevision.charAt(lastDot-2) == '.')
					tagRevision = tagRevision.substring(0, lastDot-2) + tagRevision.substring(lastDot);
				if (revision.startsWith(tagRevision) && revision.lastIndexOf('.') == tagRevision.length()) {
					matchesRevision = true;
				} else {
					matchesRevision = false;
				}
			} else {
				if (revision.equals(tagRevision)) {
					matchesRevision = true;
				} else {
					matchesRevision = false;
				}
			}
			if (matchesRevision) {
				int type = isBranch ? CVSTag.BRANCH : CVSTag.VERSION;
				thisRevisionTags.add(new CVSTag(tagName, type));
			}
		}
		// The entry is rebuilt with only the tags matched for its revision.
		entry = new LogEntry(
				(RemoteFile) entry.getRemoteFile(),
				revision,
				entry.getAuthor(),
				entry.getDate(),
				entry.getComment(),
				entry.getState(),
				(CVSTag[]) thisRevisionTags.toArray(new CVSTag[thisRevisionTags.size()]));
		super.addEntry(entry);
	}

	private boolean isBranchTag(String tagName) {
		int numberOfDots = 0;
		int lastDot = 0;
		for (int i = 0; i < tagName.length(); i++) {
			if (tagName.charAt(i) == '.') {
				numberOfDots++;
				lastDot = i;
			}
		}
		if (numberOfDots % 2 == 0) return true;
		if (numberOfDots == 1) return false; // a revision
		if (tagName.charAt(lastDot-1) == '0' && tagName.charAt(lastDot-2) == '.')
			return true;
		return false;
	}

}
