/*
 * Rewrites a merged CVS change-set log so that each path has at most one change per change set and
 * its changes appear in revision order, and adds a re-encoded copy of the log to a tar archive.
 * cleanUpMerge first makes one pass that collapses duplicate changes per path and records
 * out-of-order pairs. It then repeats passes over two temporary files until a pass finds no new
 * conflicts. In each pass, a later-revision change is held back until the earlier-revision change
 * it conflicts with has been written. Conflicts and held-back changes live in maps keyed by
 * ChangesetChangePair, whose equality looks only at the change, so a change matches whichever
 * change set carries it. addLogToArchive reads the log with CVSLogFileReader and writes it through
 * a generic writer into a gzipped tar entry.
 */
package com.ibm.team.filesystem.ccvs.internal;

import com.ibm.team.filesystem.ccvs.internal.util.CVSUtil;
import com.ibm.team.internal.repository.rcp.tar.TarEntry;
import com.ibm.team.internal.repository.rcp.tar.TarOutputStream;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.importz.IChangeSetFileReader;
import com.ibm.team.scm.client.importz.IChangeSetFileWriter;
import com.ibm.team.scm.client.importz.IImportChange;
import com.ibm.team.scm.client.importz.IImportChangeSet;
import com.ibm.team.scm.client.importz.IMigrationFactory;
import com.ibm.team.scm.client.importz.internal.ChangeSetBuffer;
import com.ibm.team.scm.client.importz.internal.utils.DebugUtils;
import com.ibm.team.scm.client.importz.spi.ChangeSetFileWriter;
import com.ibm.team.scm.client.importz.spi.DerivedImportChangeSet;
import com.ibm.team.scm.client.importz.spi.LogCacheMerger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;
import org.eclipse.team.internal.ccvs.core.util.Util;

public class CVSLogCacheMerger extends LogCacheMerger {
	/**
	 * Both comparators keep no state, so one shared instance of each serves every call.
	 */
	private static final CVSChangesComparator cvsChangesComparator = new CVSChangesComparator();
	private static final ChangesetChangesPairComparator changesetChangesPairComparator = new ChangesetChangesPairComparator();

	public CVSLogCacheMerger() {
		super(new CVSDerivedChangeSetComparator());
	}

	/*
	 * Removes duplicate changes per path and rewrites the log until no change of a path
	 * is written after a change with a later revision of the same path.
	 */
	protected File cleanUpMerge(File result, IMigrationFactory factory) throws IOException {
		
		// Set only after every pass succeeds; the finally block keeps the returned file only when
		// this is true, so on any exception all temporary files are deleted.
		boolean keepCachedFile = false;

		File intermediate1 = File.createTempFile("intermediate", null); //$NON-NLS-1$
		File intermediate2= null;
		File cleanedUp = null;
		try {

			intermediate1.deleteOnExit();

			// versionMap maps a path to the pair last accepted for it; conflictMap maps an
			// accepted pair (later revision, written earlier) to the earlier-revision pair found
			// after it.
			Map versionMap = new HashMap();
			Map conflictMap = new HashMap();
			IChangeSetFileReader reader = factory.createChangeSetFileReader(result);
			try {
				IChangeSetFileWriter writer = factory.createChangeSetFileWriter(reader);
				writer.startWrite(intermediate1);

				ChangeSetBuffer buffer = new ChangeSetBuffer(reader);
				// The buffer is refilled only when empty, and the loop ends when refilling still
				// leaves it empty.
				for (;;) {
					if (buffer.isEmpty()) {
						buffer.primeBuffer();
					}
					if (buffer.isEmpty()) {
						break;
					}
					DerivedImportChangeSet changeSet = (DerivedImportChangeSet)buffer.removeFirst();
					buffer.resetOffset();
					buffer.walkBuffer(changeSet);
					List uniqueChanges = removeDuplicates(changeSet.getChanges());

					computeConflicts(changeSet, uniqueChanges, versionMap, conflictMap);
					// A change set whose changes all cancelled out, such as an add followed by a
					// delete, is dropped instead of being written empty.
					if (!uniqueChanges.isEmpty()) {
						writer.writeElement(changeSet, uniqueChanges);
					}
				}
				writer.closeWrite();
			} finally {
				reader.close();
			}

			intermediate2 = File.createTempFile("intermediate", null); //$NON-NLS-1$
			intermediate2.deleteOnExit();
			
			// If the first pass found no conflicts the loop never runs, and intermediate1 is the
			// result.
			cleanedUp = intermediate1;
			
			// Now we have to iterate again and remove any changes that conflict and remember which ones they were.
			while (!conflictMap.isEmpty()) {
				
				// Version state starts fresh because each pass rereads the whole file from its
				// start; conflicts found in this pass decide whether another pass runs.
				Map newConflictMap = new HashMap();
				Map waitForMap = new HashMap();
				versionMap = new HashMap();
	
				reader = factory.createChangeSetFileReader(intermediate1);
				try {
					IChangeSetFileWriter writer = factory.createChangeSetFileWriter(reader);

					writer.startWrite(intermediate2);
					IImportChangeSet changeSet= null;
					while ((changeSet = reader.next(null)) != null) {
						List changes = changeSet.getChanges();
						// Held-back changes are removed before conflicts are computed, so they
						// enter versionMap only when they are written after their predecessor.
						filterChanges((DerivedImportChangeSet)changeSet, changes, conflictMap, waitForMap);
						computeConflicts((DerivedImportChangeSet)changeSet, changes, versionMap, newConflictMap);
						if (!changes.isEmpty()) {
							writer.writeElement(changeSet, changes);
						}
						
						List pairs = getWaitingChanges((DerivedImportChangeSet)changeSet, changes, waitForMap, newConflictMap);
						for (Iterator i = pairs.iterator(); i.hasNext();) {
							ChangesetChangesPair pair = (ChangesetChangesPair) i.next();
							computeConflicts(pair.changeSet, pair.changes, versionMap, newConflictMap);
							write(writer, pair);
						}
					}
					writer.closeWrite();
				} finally {
					reader.close();
				}
				
				// Swap things for the next iteration
				cleanedUp = intermediate2;
				intermediate2 = intermediate1;
				intermediate1 = cleanedUp;
				conflictMap = newConflictMap;
			}

			keepCachedFile = true;
			
		} finally {
			// Clean up the intermediate files. If we are keeping the cache file it will contain the current intermediate file.
			if (intermediate1 != cleanedUp || !keepCachedFile)
				intermediate1.delete();
			if (intermediate2 != null && (intermediate2 != cleanedUp || !keepCachedFile))
				intermediate2.delete();
		}
		return cleanedUp;
	}

	/**
	 * Collects the held-back pairs that wait on any of the given written changes and merges those
	 * whose change sets are sameAs into one list. Returns the groups sorted by earliest date.
	 * combine widens the date range of the first group's change set object in place.
	 */
	private List getWaitingChanges(DerivedImportChangeSet changeSet, List changes, Map waitForMap, Map conflictMap) {
		List waitingChanges = new ArrayList();
		ChangesetChangePair pair = new ChangesetChangePair(changeSet, null);
		for (Iterator i = changes.iterator(); i.hasNext();) {
			pair.change = (CVSImportChange) i.next();
			ChangesetChangePair waiting = (ChangesetChangePair) waitForMap.get(pair);
			if (waiting != null) {
				waitingChanges.add(waiting);
			}
		}
		// Group by changeset so we keep changeset history
		List toCommit = new ArrayList(waitingChanges.size());
		nextWaiting: for (Iterator i = waitingChanges.iterator(); i.hasNext();) {
			pair = (ChangesetChangePair) i.next();
			for (Iterator j = toCommit.iterator(); j.hasNext();) {
				ChangesetChangesPair pair2 = (ChangesetChangesPair) j.next();
				if (pair2.changeSet.sameAs(pair.changeSet)) {
					pair2.combine(pair);
					continue nextWaiting;
				}
			}
			toCommit.add(new ChangesetChangesPair(pair.changeSet, new ArrayList(Collections.singleton(pair.change))));
		}
		Collections.sort(toCommit, changesetChangesPairComparator);
		return toCommit;
	}

	/**
	 * A change that is a key in conflictMap is a later revision written before an earlier one. It
	 * is removed from the caller's list in place and stored in waitForMap under the
	 * earlier-revision pair it must follow.
	 */
	private void filterChanges(DerivedImportChangeSet changeSet, List changes, Map conflictMap, Map waitForMap) {
		// One probe pair is reused for every lookup; this works because equality and hash use only
		// the change. Values stored in the maps are fresh pairs.
		ChangesetChangePair pair = new ChangesetChangePair(changeSet, null);
		for (Iterator i = changes.iterator(); i.hasNext();) {
			pair.change = (CVSImportChange) i.next();
			ChangesetChangePair conflict = (ChangesetChangePair) conflictMap.get(pair);
			if (conflict != null) {
				// We have a conflict so hold the change back until the conflicting change has been written
				i.remove();
				waitForMap.put(conflict, new ChangesetChangePair(pair.changeSet, pair.change));
			}
		}
	}

	private void computeConflicts(DerivedImportChangeSet changeSet, List changes, Map versionMap, Map conflictMap) {	
		for (Iterator i = changes.iterator(); i.hasNext();) {
			CVSImportChange change = (CVSImportChange) i.next();
			ChangesetChangePair pair = (ChangesetChangePair)versionMap.get(change.getPath());
			if (pair != null) {
				int[] curVer = Util.convertToDigits(pair.change.getRevision());
				int[] newVer = Util.convertToDigits(change.getRevision());
				if (!CVSUtil.isPredecessorRevision(curVer, newVer)) {
					if (CVSUtil.isPredecessorRevision(newVer, curVer)) {
						// Changes are out of order
						conflictMap.put(pair, new ChangesetChangePair(changeSet, change));
						// Don't update since we want to keep the most recent version
						continue;
					} else {
						// Error.  This should not happen
						StatusUtil.log(this, NLS.bind("Revisions {0} and {1} for path {2} are not from the same branch", new String[] { pair.change.getRevision(), change.getRevision(), change.getPath() })); //$NON-NLS-1$
					}
				}
			}
			// Assume no conflict and replace the version with the newest revision
			versionMap.put(change.getPath(), new ChangesetChangePair(changeSet, change));
		}
	}

	private List removeDuplicates(List changesList) {
		CVSImportChange [] changes = new CVSImportChange[changesList.size()];
		changesList.toArray(changes);
		Arrays.sort(changes, cvsChangesComparator);
		List result = new ArrayList();
		for (int i = 0; i < changes.length;) {
			CVSImportChange change = changes[i];
			int lastMatch = i;
			// Find the last change with the same path
			for (++i; i < changes.length && change.getPath().equals(changes[i].getPath()); ++i, ++lastMatch);
			// The identity test holds only when the group has a single element.
			if (change == changes[lastMatch]) {
				// Only one change for this path, so we have no duplicates.
				result.add(change);
			} else {
				// Otherwise the combined change takes its revision and deletion state from the
				// last change, and its addition state and content type from the first.
				if (change.isAddition() && changes[lastMatch].isDeletion()) {
					// The file was added then deleted.
					// Skip the add and delete change since they cancel each other out
				} else {
					// Collapse the intermediate changes into one change with the
					// last revision and deletion state and the first addition state
					CVSImportChange combinedChange = CVSImportChange.createChange(change.getPath(),
							changes[lastMatch].getRevision(),
							changes[lastMatch].isDeletion(),
							change.isAddition(),
							change.getFileProperties().getContentType());
					result.add(combinedChange);
				}
			}
		}
		return result;
	}

	/**
	 * Writes nothing for an empty list, so no empty change set reaches the output.
	 */
	protected void write(IChangeSetFileWriter resultWriter, ChangesetChangesPair pair) throws IOException {
		if (!pair.changes.isEmpty()) {
			resultWriter.writeElement(pair.changeSet, pair.changes);
		}
	}

	/**
	 * Equality and hash use only change, never changeSet, so change must be set before the pair is
	 * hashed or compared.
	 */
	private static class ChangesetChangePair {
		private DerivedImportChangeSet changeSet;
		private CVSImportChange change;
		public ChangesetChangePair(DerivedImportChangeSet changeSet, CVSImportChange change) {
			super();
			this.changeSet = changeSet;
			this.change = change;
		}
		public int hashCode() {
			return change.hashCode();
		}
		public boolean equals(Object obj) {
			if (obj == this)
				return true;
			if (!(obj instanceof ChangesetChangePair)) {
				return false;
			}
			return change.equals(((ChangesetChangePair)obj).change);
		}
	}

	/**
	 * A change set together with the changes to write under it. Both combine overloads widen this
	 * set's earliest and latest dates to cover the other's, mutating the set in place, and then
	 * append the other's changes.
	 */
	private static class ChangesetChangesPair {
		private DerivedImportChangeSet changeSet;
		private List changes;
		public ChangesetChangesPair(DerivedImportChangeSet changeSet, List changes) {
			super();
			this.changeSet = changeSet;
			this.changes = changes;
		}
		public void combine(ChangesetChangesPair other) {
			if (changeSet.getEarliestDate().compareTo(other.changeSet.getEarliestDate()) > 0) {
				changeSet.setEarliestDate(other.changeSet.getEarliestDate());
			}
			if (changeSet.getLatestDate().compareTo(other.changeSet.getLatestDate()) < 0) {
				changeSet.setLatestDate(other.changeSet.getLatestDate());
			}
			changes.addAll(other.changes);
		}
		public void combine(ChangesetChangePair other) {
			if (changeSet.getEarliestDate().compareTo(other.changeSet.getEarliestDate()) > 0) {
				changeSet.setEarliestDate(other.changeSet.getEarliestDate());
			}
			if (changeSet.getLatestDate().compareTo(other.changeSet.getLatestDate()) < 0) {
				changeSet.setLatestDate(other.changeSet.getLatestDate());
			}
			changes.add(other.change);
		}
	}

	/**
	 * Orders by path, using the before path when there is no after path, then by revision. Equal
	 * revision strings compare 0, a predecessor sorts first, and any other pair, including
	 * revisions on unrelated lines, returns 1.
	 */
	private static class CVSChangesComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			IImportChange change1 = (IImportChange) o1;
			IImportChange change2 = (IImportChange) o2;
			// Use the before path when there is no after path
			String path1 = change1.getAfterPath();
			if (path1 == null) {
				path1 = change1.getBeforePath();
			}
			String path2 = change2.getAfterPath();
			if (path2 == null) {
				path2 = change2.getBeforePath();
			}
			if (!path1.equals(path2)) {
				return path1.compareTo(path2);
			}
			if (change1.getRevision().equals(change2.getRevision())) {
				// Exact match, compare equal.
				return 0;
			}
			int[] r1 = Util.convertToDigits(change1.getRevision());
			int[] r2 = Util.convertToDigits(change2.getRevision());
			if (CVSUtil.isPredecessorRevision(r1, r2)) {
				return -1;
			} else {
				return 1;
			}
		}
	}

	/**
	 * Ascending by earliest date, so released groups are written oldest first.
	 */
	private static class ChangesetChangesPairComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			ChangesetChangesPair pair1 = (ChangesetChangesPair) o1;
			ChangesetChangesPair pair2 = (ChangesetChangesPair) o2;
			return pair1.changeSet.getEarliestDate().compareTo(pair2.changeSet.getEarliestDate());
		}
	}

	/**
	 * After the base class archives the log, this re-reads it as a CVS log and rewrites it with
	 * the generic writer into a temporary file stored as changes.txt.gz. The nested finally closes
	 * the reader, then closes the writer, archives the file and deletes it, even when reading
	 * fails.
	 */
	protected void addLogToArchive(File result, TarOutputStream tar_out) throws IOException, FileNotFoundException {
		super.addLogToArchive(result, tar_out);
		
		File tempLogFile = DebugUtils.createTempFile("changes.txt.gz"); //$NON-NLS-1$
		ChangeSetFileWriter writer = new ChangeSetFileWriter();
		writer.setDirectoriesSignificant(false);
		CVSLogFileReader reader = new CVSLogFileReader();
		try {
			reader.startRead(new InputStreamReader(new FileInputStream(result)));
			writer.startWrite(tempLogFile);
			IImportChangeSet set;
			while ((set = reader.next(null)) != null)
				writer.writeElement(set);
		} finally {
			try {
				reader.close();
			} finally {
				writer.closeWrite();
				archiveContents(tar_out, "changes.txt.gz", tempLogFile, new Date()); //$NON-NLS-1$
				DebugUtils.deleteTempFile(tempLogFile);
			}
		}
		
	}

	/**
	 * A null archivePath adds nothing; a failure while closing the input is ignored so that it
	 * cannot hide an earlier exception.
	 */
	private void archiveContents(TarOutputStream tar_out, String archivePath, File file, Date date) throws IOException {
		InputStream contents = null;
		try {
			if (archivePath != null) {
				TarEntry entry = getTarEntry(archivePath, date.getTime(), file.length());
				contents = new BufferedInputStream(new FileInputStream(file));
				addTarEntry(tar_out, entry, contents);
			}
		} finally {
			if (contents != null) {
				try {
					contents.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
	
	private TarEntry getTarEntry(String path, long timestamp, long length)
	{
		// The timestamp arrives in milliseconds and the entry stores seconds, for example 1500 ms
		// becomes 1; the same value fills every time field.
		long lastModified = timestamp / 1000L;
		return new TarEntry(path, 420L, 0L, 0L, length, lastModified,
				(byte) 48, "", "", "", 0L, 0L, lastModified, lastModified);
	 }

	private void addTarEntry(TarOutputStream tarStream, TarEntry entry, InputStream contents) throws IOException
	{
		// Contents are compressed through the stream's gzip filter as they are added.
		tarStream.putNextEntry(entry, contents, TarOutputStream.gzipFilter);
	}
}
