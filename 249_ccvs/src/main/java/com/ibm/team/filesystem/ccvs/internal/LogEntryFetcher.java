package com.ibm.team.filesystem.ccvs.internal;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.filesystem.ccvs.internal.util.CVSUtil;
import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.scm.client.importz.spi.LogCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.team.internal.ccvs.core.CVSException;
import org.eclipse.team.internal.ccvs.core.CVSTag;
import org.eclipse.team.internal.ccvs.core.ICVSRemoteFile;
import org.eclipse.team.internal.ccvs.core.ICVSRemoteResource;
import org.eclipse.team.internal.ccvs.core.ILogEntry;
import org.eclipse.team.internal.ccvs.core.client.Command.LocalOption;
import org.eclipse.team.internal.ccvs.core.client.RLog;
import org.eclipse.team.internal.ccvs.core.client.listeners.ILogEntryListener;
import org.eclipse.team.internal.ccvs.core.util.Util;

/**
 * Collects rlog entries per repository-relative path as an ILogEntryListener. An optional
 * initial-state pass runs first, then a changes pass, and the entries are then turned into
 * LogEntry objects grouped by revision. Nothing is ever cleared, so a second getFileToFetch call
 * on the same instance adds to the data of the first.
 */
public class LogEntryFetcher implements ILogEntryListener {

	private static final Comparator logEntriesRevisionComparator = new LogEntriesRevisionComparator();

	/**
	 * Sentinel kept in initialState for files deleted at the initial state. It never equals a real
	 * revision, so isInitialState never matches it. Because it is non-null, later initial-state
	 * entries for that path are skipped.
	 */
	private static final String DELETED_REVISION = "-1";
	private static final int FETCHING_CHANGES = 0;
	private static final int FETCHING_INITIAL_STATE = 1;
	
	public static void fetchLogs(ICVSRemoteResource remoteResource, LocalOption[] localOptions, CVSTag tag, ILogEntryListener logEntryCache, IProgressMonitor progress) throws CVSException {
		RemoteLogOperation remoteLogOperation = new RemoteLogOperation(new ICVSRemoteResource[] { remoteResource }, localOptions, tag, logEntryCache);	
		CVSUtil.retryOp(remoteLogOperation, progress);
	}
	
	// The entries to be processed
	private Map<String, List<ILogEntry>> entries = new HashMap<String, List<ILogEntry>>();
	// The authors for all log entries that we cache.
	private Set<String> authors = new HashSet<String>();
	// The earliest and latest date for all the entries. Used to set the dates of changesets we
	// create ourselves (e.g. for version tags or base version of branches)	
	private Date earliestDate = new Date();
	/**
	 * Starts at the epoch while earliestDate starts at the current time, so the first dated entry
	 * moves both. With no dated entries they keep these values, which base-of-branch and
	 * version-tag entries then use as their dates.
	 */
	private Date latestDate = new Date(0);
	// Map that translates remote files to local paths for all files of interest
	private CVSResourceMap resourceMap;
	// Maps local path to current local version
	private Map /*<CVSVersionState>*/ latestVersions;	
	
	/**
	 * Only fetchInitialState switches this to FETCHING_INITIAL_STATE, and its finally block always
	 * switches it back.
	 */
	private int state = FETCHING_CHANGES;
	
	// Maps repository-relative path to the revision of the initial state
	private Map<String, String> initialState = new HashMap<String, String>();

	private final CVSTag tag;

	private final Date startDate;

	private final String initialStateAuthor;

	private final Date endDate;

	/**
	 * A change to fetch for one file. path is the local path; revision can differ from the wrapped
	 * log entry's own revision when a branch placeholder was resolved.
	 */
	public abstract static class LogEntry {
		
		private final String path;
		private final String revision;
		
		public LogEntry(String path, String revision) {
			this.path = path;
			this.revision = revision;
		}
		
		public String getLocalPath() {
			return path;
		}
		
		public String getRevision() {
			return revision;
		}
		
		/**
		 * Uses the path argument rather than the field; addToCache passes the field. Returns null
		 * when there is nothing to record.
		 */
		public CVSImportChange asImportChange(String path, String contentType) {
			// An entry that is both an addition and a deletion is ignored
			if (isAddition() && isDeletion()) {
				return null;
			}
			
			CVSImportChange change = CVSImportChange.createChange(path, getRevision(), isDeletion(), isAddition(), contentType);
			if (change.isIgnoreFileChange() && PathUtils.getSegments(path).length == 1) {
				// We are ignoring any top-level ignore file changes
				return null;
			}
			return change;
		}

		public void addToCache(LogCache cache, String contentType, InputStream contents) throws IOException {
			CVSImportChange currentChange = asImportChange(this.path, contentType);
			if (currentChange != null) {
				cache.addChange(getDate(), getComment(), getAuthor(), currentChange, contents);
			}
		}

		public abstract String getComment();
		
		public abstract String getAuthor();
		
		public abstract Date getDate();
		
		public abstract String getRepositoryRelativePath();
		
        public abstract boolean isAddition();
        
		public abstract boolean isDeletion();

		public abstract void markAsAddition();

		/**
		 * Handle the case where no contents could be fetched for the current change.
		 * Return true if handled, false otherwise.
		 * @return whether a 'no content fetched' condition was handled.
		 */
		public boolean handleNoContentFetched() {
			return false; // no
		}
		
		// To be used by subclasses if required
		public void setNext(LogEntry next) {}
	}
	
	private static class LogEntryWrapper extends LogEntry {

		private ILogEntry logEntry;
		private boolean isAddition;

		public LogEntryWrapper(String path, ILogEntry logEntry, String revision) {
			super(path, revision);
			this.logEntry = logEntry;
		}
		
		public String getAuthor() {
			return logEntry.getAuthor();
		}
		
		public String getComment() {
			return logEntry.getComment();
		}
		
		public boolean isAddition() {
			return isAddition;
		}
		
		public boolean isDeletion() {
			// An entry without a state is never treated as a deletion.
			if (logEntry.getState() != null && logEntry.isDeletion()) {
				return true;
			}
			return false;
		}
		
		public Date getDate() {
			return logEntry.getDate();
		}
		
		public String getRepositoryRelativePath() {
			return logEntry.getRemoteFile().getRepositoryRelativePath();
		}
		
		public void markAsAddition() {
			isAddition = true;
		}
	}
	
	/**
	 * Synthetic entry for a file's revision at the start date; it is always an addition. Plain
	 * instances are only built for HEAD or branch tags after the initial-state pass, which runs
	 * for them only when startDate is set, so startDate is non-null here.
	 */
	private class InitialStateLogEntry extends LogEntry {

		private final String author;
		private final String repositoryRelativePath;

		private LogEntry next;

		public InitialStateLogEntry(String path, String revision, String author, String repositoryRelativePath) {
			super(path, revision);
			this.author = author;
			this.repositoryRelativePath = repositoryRelativePath;
		}
		
		public String getAuthor() {
			return author;
		}
		
		public String getComment() {
			return NLS.bind(CVSImportMessages.LogEntryFetcher_1, LogEntryFetcher.this.tag.getName(), DateFormat.getInstance().format(startDate));
		}
		
		public Date getDate() {
			return startDate;
		}
		
		public String getRepositoryRelativePath() {
			return repositoryRelativePath;
		}
		
		public boolean isAddition() {
			return true;
		}
		
		public boolean isDeletion() {
			return false;
		}
		
		public void markAsAddition() {
			// Already marked
		}
		
		public boolean handleNoContentFetched() {
			// On a branch, missing content means the file had no revision at the start date. The
			// next entry then becomes the file's first addition, and true is returned.
			boolean branch = LogEntryFetcher.this.tag.getType() == CVSTag.BRANCH;
			if (branch) {
				// Mark the next entry as an addition
				if (next != null) {
					next.markAsAddition();
				}
				return true; // handled
			}
			return false; // not handled
		}
		
		public void setNext(LogEntry next) {
			this.next = next;
		}
	}
	
	/**
	 * Dated at the earliest entry seen, so the branch base is stamped no later than any fetched
	 * change.
	 */
	private class BaseOfBranchLogEntry extends InitialStateLogEntry {

		public BaseOfBranchLogEntry(String path, String revision, String author, String repositoryRelativePath) {
			super(path, revision, author, repositoryRelativePath);
		}
		
		public Date getDate() {
			return earliestDate;
		}
		
		public String getComment() {
			return NLS.bind(CVSImportMessages.LogEntryFetcher_0, LogEntryFetcher.this.tag.getName());
		}
		
	}
	
	/**
	 * Dated at the latest entry seen, so the tag snapshot is stamped no earlier than any fetched
	 * change.
	 */
	private class VersionTagLogEntry extends InitialStateLogEntry {

		public VersionTagLogEntry(String path, String revision, String author, String repositoryRelativePath) {
			super(path, revision, author, repositoryRelativePath);
		}
		
		public Date getDate() {
			return latestDate;
		}
		
		public String getComment() {
			return NLS.bind(CVSImportMessages.LogEntryFetcher_2, LogEntryFetcher.this.tag.getName());
		}
		
	}
	
	/**
	 * Orders a file's entries oldest first. Identical revisions tie, and a predecessor revision
	 * sorts first. When neither is a predecessor of the other, commit dates decide.
	 */
	private static class LogEntriesRevisionComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			LogEntry entry1 = (LogEntry) o1;
			LogEntry entry2 = (LogEntry) o2;
			// Same revisions are equal
			if (entry1.getRevision().equals(entry2.getRevision())) {
				return 0;
			}
			// Convert revisions to digits
			int[] r1 = Util.convertToDigits(entry1.getRevision());
			int[] r2 = Util.convertToDigits(entry2.getRevision());
			
			// One entry is predecessor
			if (CVSUtil.isPredecessorRevision(r1, r2)) {
				return -1;
			}
			
			if (CVSUtil.isPredecessorRevision(r2, r1)) {
				return 1;
			}
			
			// Order by date
			return entry1.getDate().compareTo(entry2.getDate());
		}
		
	}
	
	/**
	 * latestVersions maps local paths to CVSVersionState values; a null initialStateAuthor becomes
	 * "unknown".
	 */
	public LogEntryFetcher(CVSResourceMap resourceMap, Map latestVersions, CVSTag tag, Date startDate, Date endDate, String initialStateAuthor) {
		this.resourceMap = resourceMap;
		this.latestVersions = latestVersions;
		this.tag = tag;
		this.startDate = startDate;
		this.endDate = endDate;
		if (initialStateAuthor == null) {
			this.initialStateAuthor = "unknown"; //$NON-NLS-1$
		} else {
			this.initialStateAuthor = initialStateAuthor;
		}
	}

	public void handleLogEntryReceived(ILogEntry entry) {
		ICVSRemoteFile file = entry.getRemoteFile();
		String path = file.getRepositoryRelativePath();
		// Checked before the placeholder test, so a deletion in the initial pass only records the
		// sentinel and adds no entry.
		if (state == FETCHING_INITIAL_STATE && entry.getState() != null && entry.isDeletion()) {
			// Mark the initial state with a terminal value to indicate deletion
			initialState.put(path, DELETED_REVISION);
			return;
		}
		
		String revision = getRevision(entry, tag);
		// getRevision leaves the placeholder only when no tag on the entry matched the requested
		// one.
		if (revision.equals("branchRevision")) { //$NON-NLS-1$
			// We can't check for changes on branch roots so skip the entry.
			return;
		}
		
		// The first initial-state entry per path wins, and that includes the deletion sentinel.
		if (state == FETCHING_INITIAL_STATE && initialState.get(path) != null) {
			// We already have an entry for the initial state
			return;
		}
		
		if (state == FETCHING_INITIAL_STATE && tag.getType() == CVSTag.HEAD && !isHeadRevision(revision)) {
			// Avoid the fetch of all entries that is done for initial state when the tag is HEAD
			return;
		}
		
		// get entries list
		List<ILogEntry> fileEntries = entries.get(path);
		if (fileEntries == null) {
			fileEntries = new ArrayList<ILogEntry>();
			entries.put(path, fileEntries);
		}
		// add entry to list
		fileEntries.add(entry);

		// Calculate initial state (versions fetched for the first CVS log)
		if (state == FETCHING_INITIAL_STATE) {
			// There is always one initial state entry per file.
			if (!revision.equals("branchRevision")) //$NON-NLS-1$
				initialState.put(path, revision);
		}
		
		String author = entry.getAuthor();
		if (author != null) {
			authors.add(author);
		}
		Date date = entry.getDate();
		// Entries without a date leave the date range untouched.
		if (date != null && date.compareTo(earliestDate) < 0)
			earliestDate = date;
		if (date != null && date.compareTo(latestDate) > 0)
			latestDate = date;
	}

	private boolean isHeadRevision(String revision) {
		if (Util.convertToDigits(revision).length == 2){
			return true;
		}
		return false;
	}
	
	// Build a map that associates each revision with a list of file paths to be fetched
	private Map<String, List<LogEntry>> getFilesToFetch(CVSTag tag) {
		// Files to fetch
		Map<String, List<LogEntry>> remoteFileRevisions = new HashMap<String, List<LogEntry>>();
		
		// The result is keyed by revision string, so one list can hold entries of different files
		// that share a revision number. Within each file, entries are also linked through setNext
		// after sorting.
		for (Map.Entry<String, List<ILogEntry>> entry : entries.entrySet()) {
			
			String filePath = entry.getKey();
			
			List<ILogEntry> fileLogs = entry.getValue();
			List<LogEntry> entriesList= new ArrayList<LogEntry>(fileLogs.size());
			// Will need to add base of branch version
			boolean hasBaseOfBranch = false;
			
			for (Iterator iterator = fileLogs.iterator(); iterator.hasNext();) {
				ILogEntry logEntry = (ILogEntry) iterator.next();
				String localPath = resourceMap.getPathFor(logEntry.getRemoteFile());
				String currentLocalRevision = getCurrentLocalRevision(localPath);
				String revision = getRevision(logEntry, tag);

				// Fetch when the file has no local version, or when its local version is a
				// predecessor of this revision.
				if (shouldFetch(filePath, currentLocalRevision, revision, null)) {
					LogEntry toAdd;
					String repositoryRelativePath = logEntry.getRemoteFile().getRepositoryRelativePath();
					// Initial-state entries are recognised before the base-of-branch placeholder.
					if (isInitialState(repositoryRelativePath, revision)) {
						if (tag.getType() == CVSTag.VERSION) {
							toAdd = new VersionTagLogEntry(localPath, revision, getAuthorForInitialState(), repositoryRelativePath);
						} else {
							// This is a log entry for the initial state of a file when fetching 
							// a branch or the head.
							toAdd = new InitialStateLogEntry(localPath, revision, getAuthorForInitialState(), repositoryRelativePath);
						}
					} else if (isBaseOfBranch(logEntry)) {
						// The entry is the base of the branch, so no custom
						// base of branch entry is added below.
						hasBaseOfBranch = true;
						toAdd = new BaseOfBranchLogEntry(localPath, revision, getAuthorForInitialState(), repositoryRelativePath);
					} else {
						toAdd = new LogEntryWrapper(localPath, logEntry, revision);
					}
					addEntry(toAdd, revision, remoteFileRevisions);
					entriesList.add(toAdd);
				}
			}
			// hasInitialState looks at all files: once any file got an initial-state revision, no
			// file gets a synthetic base. fileLogs.get(0) is the first entry received for this
			// file.
			if (!hasBaseOfBranch && tag.getType() == CVSTag.BRANCH && !hasInitialState()&& fileLogs.size() > 0) {
				// We have not encountered the source revision which means that we should add a custom entry
				// pointing to the source revision so that the branch changes are applied.
				ILogEntry logEntry = (ILogEntry)fileLogs.get(0);
				String branchRevision = logEntry.getRevision();
				String baseRevision = CVSUtil.getBaseRevision(branchRevision);
				// Check if we need to fetch the base of branch
				String localPath = resourceMap.getPathFor(logEntry.getRemoteFile());
				String currentLocalRevision = getCurrentLocalRevision(localPath);
				if (shouldFetch(filePath, currentLocalRevision, baseRevision, null)) {
					String repositoryRelativePath = logEntry.getRemoteFile().getRepositoryRelativePath();
					LogEntry toAdd = new BaseOfBranchLogEntry(localPath,
							baseRevision, getAuthorForInitialState(),
							repositoryRelativePath);
					addEntry(toAdd, baseRevision, remoteFileRevisions);
					entriesList.add(toAdd);
				}
			}
			if (!entriesList.isEmpty()) {
				// Sort the entries by revision, link each to the next one and mark
				// entries that follow a deletion as additions.
				LogEntry[] entries = new LogEntry[entriesList.size()];
				entriesList.toArray(entries);
				Arrays.sort(entries, logEntriesRevisionComparator);
				CVSVersionState current = getCurrentLocalVersionState(entries[0].getLocalPath());
				// A missing or deleted local version makes the first sorted entry an addition.
				boolean previousIsDeletion = current == null || current.isDeletion;
				LogEntry logEntry = null;
				for (int idx = 0; idx < entries.length; idx++) {
					if (logEntry != null) {
						// Links each entry to its successor, so an initial-state entry without
						// content can mark the next one as an addition.
						logEntry.setNext(entries[idx]);
					}
					logEntry = entries[idx];
					if (previousIsDeletion && !logEntry.isAddition()) {
						// The previous state was a deletion (or absent), so the current entry is an add
						logEntry.markAsAddition();
					}
					// After a deletion the following entry becomes an addition; initial-state
					// entries already are additions.
					previousIsDeletion = logEntry.isDeletion();
				}
			}
		}
		return remoteFileRevisions;
	}

	/**
	 * Groups entries by revision, so all files needing the same revision end up in one list.
	 */
	private void addEntry(LogEntry toAdd, String revision, Map<String, List<LogEntry>> remoteFileRevisions) {
		List<LogEntry> toFetch = remoteFileRevisions.get(revision);
		if (toFetch == null) {
			toFetch = new ArrayList<LogEntry>();
			remoteFileRevisions.put(revision, toFetch);
		}
		toFetch.add(toAdd);
	}

	private boolean hasInitialState() {
		return !initialState.isEmpty();
	}

	private boolean isBaseOfBranch(ILogEntry logEntry) {
		return logEntry.getRevision().equals("branchRevision"); //$NON-NLS-1$
	}

	private String getAuthorForInitialState() {
		return initialStateAuthor;
	}


	// Returns true if specified revision for remote file is part of the initial state 
	private boolean isInitialState(String repositoryRelativePath, String revision) {
		String initialRevision  = (String)initialState.get(repositoryRelativePath);
		if (initialRevision != null && initialRevision.equals(revision))
			return true;
		return false;
	}
	
	
	
	private CVSVersionState getCurrentLocalVersionState(String localPath) {
		return (CVSVersionState)latestVersions.get(localPath);
	}
	
	private String getCurrentLocalRevision(String localPath) {
		CVSVersionState versionState = getCurrentLocalVersionState(localPath);
		String currentRev = versionState == null ? null : versionState.version;
		return currentRev;
	}
	
	/*
	 * For a branch revision entry fetched for a branch or HEAD tag, returns the
	 * branch revision that belongs to the given tag; otherwise the entry's revision.
	 */

	private String getRevision(ILogEntry logEntry, CVSTag tag) {
		String revision;
		// Only a "branchRevision" placeholder is resolved. getTags and getBranchRevisions are read
		// as parallel arrays, and the branch revision at the index of the requested tag is
		// returned. Without a match the placeholder itself is returned.
		if (((tag.getType() == CVSTag.BRANCH) || (tag.getType() == CVSTag.HEAD)) && logEntry.getRevision().equals("branchRevision") && //$NON-NLS-1$
				logEntry instanceof org.eclipse.team.internal.ccvs.core.client.listeners.LogEntry) {
			org.eclipse.team.internal.ccvs.core.client.listeners.LogEntry le = (org.eclipse.team.internal.ccvs.core.client.listeners.LogEntry)logEntry;
			String[] branchRevisions = le.getBranchRevisions();
			if (branchRevisions != null && branchRevisions.length > 0) {
				CVSTag[] tags = le.getTags();
				for (int i = 0; i < tags.length; i++) {
					CVSTag t = tags[i];
					if (t.equals(tag)) {
						return branchRevisions[i];
					}
				}
			}
		}
		revision = logEntry.getRevision();
		return revision;
	}

	
//	 Check if fetching the specified revision is necessary. Compare with stored local version if required.
	private boolean shouldFetch(String filePath, String currentRev, String revision, Map latestVersions) {
		// Compare with given latest versions
		if (latestVersions == null) {
			if (currentRev == null) {
				return true;
			}
			// Compare with known version if there is one
			return CVSUtil.isPredecessorRevision(Util.convertToDigits(currentRev),
					Util.convertToDigits(revision));
		} else {
			// Comparing with latest version specified
			String latestVersionStr = (String)latestVersions.get(filePath);
			if (latestVersionStr == null)
				return false;

			if (currentRev == null) {
				if (revision.equals(latestVersionStr)
						|| CVSUtil.isPredecessorRevision(Util.convertToDigits(revision),
								Util.convertToDigits(latestVersionStr)))
					return true;
			} else {
				// We fetch if the rev is between the current and latest
				// version specified
				if (revision.equals(currentRev))
					return false;
				int[] askedVersion = Util.convertToDigits(revision);
				int[] latestVersion = Util.convertToDigits(latestVersionStr);
				int[] currentVersion = Util.convertToDigits(currentRev);
				if ((revision.equals(latestVersionStr) || CVSUtil.isPredecessorRevision(askedVersion,
						latestVersion))
						&& CVSUtil.isPredecessorRevision(currentVersion, askedVersion))
					return true;
			}
			return false;
		}
	}

	
	private void fetchInitialState(ICVSRemoteResource remoteResource, CVSTag tag, CVSTag startTag, SubMonitor progress) throws CVSException {
		LocalOption[] localOptions = getLocalOptionForInitialState(tag, startTag);
		try {
			// Set inside the try so the finally restores FETCHING_CHANGES even if the fetch fails.
			// The tag argument is null because the options already select the revisions.
			state = FETCHING_INITIAL_STATE;
			fetchLogs(remoteResource, localOptions, null, this, progress.newChild(50));
		} finally {
			state = FETCHING_CHANGES;
		}
	}

	public Map<String, List<LogEntry>> getFileToFetch(ICVSRemoteResource remoteResource, IProgressMonitor monitor) throws CVSException {
		try {
			// Work is split 25 for the initial-state pass and 75 for the change pass. Without an
			// initial pass, the monitor is cut to the 75 still needed.
			SubMonitor progress = SubMonitor.convert(monitor, CVSImportMessages.CVSImporter_5, 100);
			CVSTag startTag = null;
			if ((startDate != null && supportsDateRange()) || tag.getType() == CVSTag.VERSION) {
				// We need the initial state when fetching a date range or a version tag
				if (startDate != null) {
					startTag = new CVSTag(startDate);
				}
				// This fetches the entries for the initial state
				fetchInitialState(remoteResource, tag, startTag, progress.newChild(25));
			} else {
				progress.setWorkRemaining(75);
			}
			
			CVSTag endTag = null;
			if (endDate != null  && supportsDateRange()) {
				endTag = new CVSTag(endDate);
			}

			// This will bring the other entries that are in range
			if (tag.getType() != CVSTag.VERSION) {
				fetchLogs(remoteResource, getLocalOptions(tag, startTag, endTag), tag, this, progress.newChild(75));
			}
			Map fileToFetch = getFilesToFetch(CVSUtil.getTag(remoteResource));
			return fileToFetch;
		} catch (CVSException e) {
			// Check for a does not exist exception and return
			if (isDoesNotExistException(e)) {
				return Collections.EMPTY_MAP;
			}
			throw e;
		}
	}

	private boolean supportsDateRange() {
		if (tag.getType() != CVSTag.HEAD && tag.getType() != CVSTag.BRANCH) {
			return false;
		} else {
			return true;
		}
	}

	private LocalOption[] getLocalOptions(CVSTag tag, CVSTag startTag, CVSTag endTag) {
		if (tag.getType() == CVSTag.HEAD) {
			if (startTag != null || endTag != null) {
				return new LocalOption[] { RLog.NO_TAGS, RLog.ONLY_INCLUDE_CHANGES, new LocalOption("-r:HEAD") {}, getDateRangeOption(startTag, endTag) }; //$NON-NLS-1$
			}
			return new LocalOption[] { RLog.NO_TAGS, RLog.ONLY_INCLUDE_CHANGES, new LocalOption("-r:HEAD") {}, }; //$NON-NLS-1$
		}
		if (tag.getType() == CVSTag.BRANCH) {
			// We want to get all the revisions for the branch that were committed
			if (startTag != null || endTag != null) {
				return new LocalOption[] { RLog.NO_TAGS, RLog.ONLY_INCLUDE_CHANGES, new LocalOption("-r:" + tag.getName()) {}, getDateRangeOption(startTag, endTag) }; //$NON-NLS-1$
			}
			return new LocalOption[] { new LocalOption("-r:" + tag.getName()) {}, }; //$NON-NLS-1$
		}
		if (tag.getType() == CVSTag.VERSION) {
			return new LocalOption[] { RLog.NO_TAGS, new LocalOption("-r" + tag.getName()) {},}; //$NON-NLS-1$
		}
		// We don't support date
		throw new IllegalArgumentException("Date tags are not supported as the main tag to fetch. Specify a start and end date instead"); //$NON-NLS-1$
	}

	/**
	 * startTag must be non-null for HEAD, branch and date tags. getFileToFetch supplies one for
	 * HEAD and branches, because it only enters the initial pass for them when startDate is set.
	 */
	private LocalOption[] getLocalOptionForInitialState(CVSTag tag, CVSTag startTag) {
		LocalOption[] localOptions;
		if (tag.getType() == CVSTag.HEAD) {
			localOptions = new LocalOption[] { RLog.NO_TAGS, // We don't need the tags
					new LocalOption("-r:" + tag.getName()) {}, // Select latest revisions // $NON-NLS-1$
					new LocalOption("-d" + startTag.getName()) {} // From beginning to given // $NON-NLS-1$
			};
		} else if (tag.getType() == CVSTag.BRANCH) {
			localOptions = new LocalOption[] {
			new LocalOption("-r" + tag.getName()) {}, // Select revisions on given branch // $NON-NLS-1$
					new LocalOption("-d" + startTag.getName()) {} // From begining to given // $NON-NLS-1$
			};
		} else if (tag.getType() == CVSTag.DATE) {
			localOptions = new LocalOption[] { RLog.NO_TAGS, // We don't need the tags
					new LocalOption("-d" + startTag.getName()) {} // Get revisions up to given tag // $NON-NLS-1$
			};
		} else if (tag.getType() == CVSTag.VERSION) {
			localOptions = new LocalOption[] { RLog.NO_TAGS, // We don't need the tags
					new LocalOption("-r" + tag.getName()) {}, }; //$NON-NLS-1$
			
		} else {
			throw new IllegalArgumentException();
		}
		return localOptions;
	}

	/**
	 * At least one bound must be non-null. One-sided ranges use -d>= or -d<=, and two bounds go
	 * through RLog.makeTagOption.
	 */
	private LocalOption getDateRangeOption(CVSTag startTag, CVSTag endTag) {
		if (endTag == null)
			return new LocalOption("-d>=" + startTag.getName()) {}; //$NON-NLS-1$
		if (startTag == null)
			return new LocalOption("-d<=" + endTag.getName()) {}; //$NON-NLS-1$
		return RLog.makeTagOption(startTag, endTag);
	}

	/**
	 * Checks if the CVSException is a "does not exist exception".
	 * 
	 * @param e
	 *            exception object
	 * @return true, if the exception is a "does not exist exception"
	 */
	private boolean isDoesNotExistException(CVSException e) {
		// Counts when the top status or any direct child carries code -17; deeper children are not
		// checked.
		if (e.getStatus().getCode() == -17)
			return true;
		
		for (int i= 0; i < e.getStatus().getChildren().length; ++i)
			if (e.getStatus().getChildren()[i].getCode() == -17)
				return true;
		
		return false;
	}
}
