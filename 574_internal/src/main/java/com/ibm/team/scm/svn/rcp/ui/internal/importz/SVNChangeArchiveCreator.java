/*
 * Builds a change-set archive from a Subversion repository for the repository paths that the
 * mapping covers. Each mapped path gets a SyncRoot holding a local tree of that path's state. The
 * log for the chosen revision range is fetched first. When a start revision is given, one change
 * set for the state at that revision is written. Each later log entry is then replayed by an SVN
 * update into the affected roots, and the resulting SVNChange lists become ImportChangeSets
 * written to the archive, with moves detected by pairing copies and deletes in the same entry. An
 * authentication failure reruns the whole import after a password dialog.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.importz;

import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.importz.IFileProperties;
import com.ibm.team.scm.client.importz.IImportChange;
import com.ibm.team.scm.client.importz.IImportChangeSet;
import com.ibm.team.scm.client.importz.IImportData;
import com.ibm.team.scm.client.importz.IMigrationFactory;
import com.ibm.team.scm.client.importz.spi.ChangeSetArchiveCreator;
import com.ibm.team.scm.client.importz.spi.ImportChange;
import com.ibm.team.scm.client.importz.spi.ImportChangeSet;
import com.ibm.team.scm.client.importz.spi.ImportData;
import com.ibm.team.scm.client.importz.svn.internal.ISVN2ComponentPathMapping;
import com.ibm.team.scm.client.importz.svn.internal.SVNTreeFile;
import com.ibm.team.scm.client.importz.svn.internal.SVNTreeNode;
import com.ibm.team.scm.svn.rcp.ui.internal.SVNRCPMessages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.tmatesoft.svn.core.SVNAuthenticationException;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * The openArchive, writeChangeSet, archiveContents and closeArchive calls are not defined in this
 * class. The fields below are set by initialize and are then shared by all the steps of one
 * createChangeSetArchive run.
 */
public class SVNChangeArchiveCreator extends ChangeSetArchiveCreator {
	/**
	 * Relative path that stands for a sync root itself, used both for the synthetic change built
	 * in processEntry and for the tree lookup in hasDeleteFor.
	 */
	protected static final String ROOT_PATH = ""; //$NON-NLS-1$

	/**
	 * Sentinel for an open end of the revision range. initialize maps any revision <= 0 to it, and
	 * fetchLogs turns it into revision 0 for the start and into the repository head for the end.
	 */
	public static final long IMPORT_COMPLETE_HISTORY = -1;
	
	/**
	 * Moves detected in one log entry. Each query joins the root path and the change's relative
	 * path into a full repository path, then compares that path with the sources and targets of
	 * the moves.
	 */
	private class Moves {
		private final List<MoveDescription> moves;

		public Moves(List<MoveDescription> moves) {
			this.moves = moves;
		}

		/**
		 * Only a change of type 1 can count as the source of a move, and only when its full path
		 * is a move's delete path.
		 */
		public boolean isSourceOfMove(SyncRoot root, SVNChange change) {
			if (change.getType() == 1) {
				String path = PathUtils.appendPath(root.getRootPath(), change.getPath());
				if (isSourceOfMove(path))
					return true;
			}
			return false;
		}

		private boolean isSourceOfMove(String path) {
			for (MoveDescription move : moves) {
				if (move.isDeletePath(path))
					return true;
			}
			return false;
		}

		/**
		 * Unlike the other queries, this one accepts a change of any type and needs an exact match
		 * on the target path.
		 */
		public boolean isTargetOfMove(SyncRoot root, SVNChange change) {
			String path = PathUtils.appendPath(root.getRootPath(), change.getPath());
			for (MoveDescription move : moves) {
				if (PathUtils.isPathsEquals(path, move.getTargetPath()))
					return true;
			}
			return false;
		}

		/**
		 * Only changes of type 3, 2 or 5 whose full path lies inside some move's target subtree
		 * count, so a type 1 change inside a moved folder is not treated as part of the move.
		 */
		public boolean isInvolvedInMove(SyncRoot root, SVNChange change) {
			if (change.getType() == 3 || change.getType() == 2 || change.getType() == 5) {
				String path = PathUtils.appendPath(root.getRootPath(), change.getPath());
				for (MoveDescription move : moves) {
					if (move.isWithinTargetSubtree(path)) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * Picks the most specific move when several target subtrees contain the path. A later
		 * match replaces the current one whenever the current one is an ancestor of it, so a
		 * nested move wins over the move of its parent folder. Returns null in the same cases
		 * where isInvolvedInMove returns false.
		 */
		public MoveDescription findMove(SyncRoot root, SVNChange change) {
			MoveDescription found = null;
			if (change.getType() == 3 || change.getType() == 2 || change.getType() == 5) {
				String path = PathUtils.appendPath(root.getRootPath(), change.getPath());
				for (MoveDescription move : moves) {
					if (move.isWithinTargetSubtree(path)) {
						if (found == null || found.isAncestorOf(move))
							found = move;
					}
				}
			}
			return found;
		}

		/**
		 * Collects the deleted log paths that lie inside a move's target subtree but are not
		 * themselves a move source. processDeletes turns each of them into an explicit change.
		 */
		@SuppressWarnings("unchecked")
		public List<SVNLogEntryPath> getDeletes(SVNLogEntry logEntry) {
			List<SVNLogEntryPath> result = new ArrayList<SVNLogEntryPath>();
			Map<String, SVNLogEntryPath> changedPaths = logEntry.getChangedPaths();
			for (SVNLogEntryPath logEntryPath : changedPaths.values()) {
				if (logEntryPath.getType() == SVNLogEntryPath.TYPE_DELETED) {
					if (isChildOfMove(logEntryPath)) {
						result.add(logEntryPath);
					}
				}
			}
			return result;
		}

		private boolean isChildOfMove(SVNLogEntryPath logEntryPath) {
			String path = logEntryPath.getPath();
			for (MoveDescription move : moves) {
				if (move.isWithinTargetSubtree(path) && !isSourceOfMove(path))
					return true;
			}
			return false;
		}
	}

	/**
	 * Read-only view over all sync roots that is addressed by full repository paths. Each call
	 * finds the owning root, makes the path relative to it, and delegates to that root's tree. It
	 * is handed to the SVNChange conversions as the tree field.
	 */
	private class SVNRevisionTree implements ISVNRevisionTree {

		@Override
		public IFileProperties getFileProperties(String path) {
			SVNTreeNode node = getNode(path);
			if (node instanceof SVNTreeFile) {
				SVNTreeFile file = (SVNTreeFile)node;
				return file.getFileProperties();
			}
			return null;
		}

		@Override
		public SVNTreeNode getNode(String path) {
			SyncRoot syncRoot = getSyncRoot(path);
			String relativePath = PathUtils.getRelativePath(syncRoot.getRootPath(), path);
			return syncRoot.getTree().getNode(relativePath);
		}

		@Override
		public String getWorkspacePath(String path) {
			// The mapping gives null for paths outside every component, which isInScope relies on.
			return mapping.getComponentRelativePath(path);
		}

		@Override
		public boolean isContentChange(String path, File contents) throws TeamRepositoryException {
			SyncRoot syncRoot = getSyncRoot(path);
			String relativePath = PathUtils.getRelativePath(syncRoot.getRootPath(), path);
			return syncRoot.isContentChange(relativePath, contents);
		}
	}

	/**
	 * Keyed by the mapped repository path. Filled by initializeSyncRoots and disposed in the
	 * finally block at the end of each run.
	 */
	private Map<String, SyncRoot> roots = new HashMap<String, SyncRoot>();
	private File archiveFile;
	private SVNRepositoryInfo repositoryInfo;
	private ISVN2ComponentPathMapping mapping;
	private ISVNRevisionTree tree = new SVNRevisionTree();
	/**
	 * Either IMPORT_COMPLETE_HISTORY or a positive revision after initialize. A positive value
	 * makes the run write an initial-state change set.
	 */
	private long earliestRevision;
	/**
	 * Either IMPORT_COMPLETE_HISTORY, meaning the repository head, or a revision not below
	 * earliestRevision.
	 */
	private long latestRevision;
	/**
	 * Author used for the initial-state change set when the log has no entry at exactly the
	 * earliest revision.
	 */
	private String defaultUser;

	public SVNChangeArchiveCreator(IMigrationFactory migrationFactory) {
		super(migrationFactory);
	}

	/**
	 * Runs the import and retries it while the user keeps confirming the password dialog. The
	 * one-element arrays let the anonymous Runnable write results back, because it can only
	 * capture effectively final locals. syncExec blocks until the dialog closes, so the flags are
	 * set before they are read.
	 */
	public void createChangeSetArchive(IImportData importData, IProgressMonitor monitor) throws TeamRepositoryException {
		final SVNRepositoryInfo repository = initialize(importData);
		final boolean[] tryAgain = new boolean[] {true };
		while (tryAgain[0]) {
			final SVNAuthenticationException e;
			try {
				createChangeSetArchive(monitor);
				return;
			} catch (SVNAuthenticationException ex) {
				e = ex;
			}
			// Reset before the dialog so that only an OK answer sets it back to true and starts
			// another attempt.
			tryAgain[0] = false;
			final boolean[] canceled = new boolean[1];
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					PasswordDialog dialog = new PasswordDialog(repository.getRepository().getLocation().toString(), repository.getCredentials(), e.getMessage());
					// Cancelling the dialog turns into OperationCanceledException rather than an
					// error that wraps the authentication failure.
					tryAgain[0] = dialog.open() == Window.OK;
					canceled[0] = !tryAgain[0];
				}
			});
			if (canceled[0])
				throw new OperationCanceledException();
			if (!tryAgain[0])
				throw new TeamRepositoryException(e);
		}
	}

	private SVNRepositoryInfo initialize(IImportData importData) {
		// importData must be both an SVNImportData and an ImportData; otherwise the casts throw
		// ClassCastException.
		SVNImportData svnImportData = (SVNImportData)importData;
		File archiveFile = ((ImportData)importData).getArchiveFile();
		SVNRepositoryInfo repository = svnImportData.getRepository();
		initialize(archiveFile, repository, svnImportData.getMapping(), svnImportData.getEarliestRevision(), svnImportData.getLatestRevision(), svnImportData.getDefaultUser());
		return repository;
	}

	/**
	 * Normalizes the range. For example, earliest 0 becomes IMPORT_COMPLETE_HISTORY, latest 0
	 * means the head, and earliest 100 with latest 50 becomes the range 100 to 100. The latest
	 * revision is compared with the raw earliestRevision parameter, not with the normalized field.
	 */
	private void initialize(File archiveFile, SVNRepositoryInfo repositoryInfo, ISVN2ComponentPathMapping mapping, long earliestRevision, long latestRevision, String defaultUser) {
		this.archiveFile = archiveFile;
		this.repositoryInfo = repositoryInfo;
		this.mapping = mapping;
		this.defaultUser = defaultUser;
		if (earliestRevision <= 0)
			this.earliestRevision = IMPORT_COMPLETE_HISTORY;
		else
			this.earliestRevision = earliestRevision;
		if (latestRevision <= 0)
			this.latestRevision = IMPORT_COMPLETE_HISTORY;
		else if (latestRevision < earliestRevision)
			this.latestRevision = earliestRevision;
		else
			this.latestRevision = latestRevision;
	}

	/**
	 * Progress starts at 1000 units. Fetching the log takes 100 of them, and the rest is rescaled
	 * once the number of log entries is known.
	 */
	private void createChangeSetArchive(IProgressMonitor monitor) throws TeamRepositoryException, SVNAuthenticationException {
		try {
			openArchive(archiveFile);

			SubMonitor progress = SubMonitor.convert(monitor, 1000);

			Collection<String> paths = mapping.getRepositoryPaths();
			initializeSyncRoots(paths);

			List<SVNLogEntry> logs = fetchLogs(earliestRevision, latestRevision, paths, progress.newChild(100));

			// Only a positive start revision needs an initial snapshot. IMPORT_COMPLETE_HISTORY
			// starts from revision 0, where every change comes from the log itself.
			if (earliestRevision > 0) {
				progress.setWorkRemaining(100 + 100 * logs.size());
				SVNLogEntry initialEntry;
				Date date;
				// The log entry at exactly the earliest revision supplies the snapshot's date and
				// author. Otherwise the date of the first later entry is used, or the current time
				// when the log is empty, and the author falls back to defaultUser.
				if (logs.size() > 0 && logs.get(0).getRevision() == earliestRevision) {
					initialEntry = logs.get(0);
					date = initialEntry.getDate();
				} else {
					initialEntry = null;
					if (logs.size() > 0) {
						date = logs.get(0).getDate();
					} else {
						date = new Date();
					}
				}
				fetchInitialState(paths, initialEntry, date, progress.newChild(100));
			}
			// now process the changes of each revision
			if (logs.size() > 0) {
				progress.setWorkRemaining(100 * logs.size());
				for (SVNLogEntry logEntry : logs) {
					// With IMPORT_COMPLETE_HISTORY no entry has revision -1, so nothing is
					// skipped.
					if (logEntry.getRevision() == earliestRevision)
						continue; // we already processed the initial state for the earliest revision
					processEntry(paths, logEntry, progress.newChild(100));
				}
			}
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		} finally {
			try {
				closeArchive();
			} catch (IOException e) {
				throw new TeamRepositoryException(e);
			} finally {
				for (SyncRoot root : roots.values()) {
					root.dispose();
				}
				monitor.done();
			}
		}
	}

	private void initializeSyncRoots(Collection<String> paths) {
		for (String path : paths) {
			roots.put(path, new SyncRoot(mapping, path));
		}
	}

	/**
	 * Tries an exact key match first, then returns the first root whose path is a parent folder of
	 * the given path. Returns null when no root covers the path.
	 */
	private SyncRoot getSyncRoot(String path) {
		SyncRoot syncRoot = roots.get(path);
		if (syncRoot != null)
			return syncRoot;
		for (String rootPath : roots.keySet()) {
			if (PathUtils.isParentFolder(rootPath, path)) {
				return roots.get(rootPath);
			}
		}
		return null;
	}

	private void fetchInitialState(Collection<String> paths, SVNLogEntry initialEntry, Date date, SubMonitor progress) throws TeamRepositoryException {
		// Callers only reach this with a positive earliest revision. The snapshot is an update of
		// every root to that revision.
		Assert.isTrue(earliestRevision != IMPORT_COMPLETE_HISTORY);
		if (SyncRoot.DEBUG) {
			System.out.println("Fetching state at revision "  + earliestRevision); //$NON-NLS-1$
		}
		progress.setWorkRemaining(paths.size() * 100);
		Map<String, List<SVNChange>> changes = new HashMap<String, List<SVNChange>>();
		for (String path : paths) {
			try {
				List<SVNChange> changeList = update(path, earliestRevision, progress.newChild(100));
				changes.put(path, changeList);
			} catch (TeamRepositoryException e) {
				// A mapped path that does not exist yet at the start revision is left out of the
				// map instead of failing the import. It is picked up later by processEntry once a
				// log entry touches it.
				if (!isPathDoesNotExistError(e)) {
					throw e;
				}
			}
		}
		try {
			IImportChangeSet changeSet = processChangesForInitialState(initialEntry, date, changes, progress.newChild(10));
			if (!changeSet.getChanges().isEmpty())
				writeChangeSet(changeSet);
		} catch (IOException e) {
			throw new TeamRepositoryException(NLS.bind(SVNRCPMessages.SVNChangeArchiveCreator_7, Long.valueOf(earliestRevision)), e);
		}
	}

	/**
	 * Recognizes a missing path only by a substring of the message of the SVNException that update
	 * wraps as the cause. Any other failure is rethrown by the caller.
	 */
	private boolean isPathDoesNotExistError(TeamRepositoryException e) {
		Throwable cause = e.getCause();
		if (cause instanceof SVNException) {
			if (cause.getMessage().indexOf("Target path does not exist") != -1) { //$NON-NLS-1$
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * The change set is named after the earliest revision. The trees are updated only after every
	 * change has been converted, so the conversions through the tree field see the state before
	 * this snapshot.
	 */
	private IImportChangeSet processChangesForInitialState(SVNLogEntry logEntry, Date logEntryDate, Map<String, List<SVNChange>> changes, SubMonitor progress) throws TeamRepositoryException, IOException {
		ImportChangeSet set = new ImportChangeSet(Long.toString(earliestRevision), logEntryDate, NLS.bind(SVNRCPMessages.SVNChangeArchiveCreator_8, Long.valueOf(earliestRevision)), logEntry == null ? defaultUser : logEntry.getAuthor());
		for (Map.Entry<String, List<SVNChange>> entry : changes.entrySet()) {
			processChangesForInitialState(set, getSyncRoot(entry.getKey()), entry.getValue());
		}
		updateTree(changes);
		return set;
	}

	private void processChangesForInitialState(ImportChangeSet set, SyncRoot root, List<SVNChange> changes) throws TeamRepositoryException, IOException {
		for (SVNChange change : changes) {
			// The replace flag is always false here, because the initial snapshot has no paired
			// deletion to replace.
			ImportChange importChange = change.asImportChange(root.getRootPath(), tree, false);
			if (importChange != null) {
				addChangeToSet(set.getDate(), change, importChange, set);
			}
		}
	}

	/**
	 * Skips roots the entry does not touch. A root that is deleted, or whose ancestor is deleted,
	 * gets one synthetic type 1 change on the root path instead of an update that would fail.
	 * Every other touched root is updated to the entry's revision. Progress is 100 units per path
	 * plus 10 for building the change set.
	 */
	private void processEntry(Collection<String> paths, SVNLogEntry logEntry, SubMonitor progress) throws TeamRepositoryException {
		if (SyncRoot.DEBUG) {
			System.out.println(logEntry);
		}
		progress.setWorkRemaining(paths.size() * 100 + 10);
		Map<String, List<SVNChange>> changes = new HashMap<String, List<SVNChange>>();
		for (String path : paths) {
			if (hasOverlap(path, logEntry)) {
				if (hasDeleteFor(path, logEntry)) {
					changes.put(path, Collections.singletonList(new SVNChange(1, ROOT_PATH, logEntry.getRevision())));
				} else {
					List<SVNChange> changeList = update(path, logEntry.getRevision(), progress.newChild(100));
					changes.put(path, changeList);
				}
			}
		}
		try {
			IImportChangeSet changeSet = processChanges(logEntry, changes, progress.newChild(10));
			if (!changeSet.getChanges().isEmpty())
				writeChangeSet(changeSet);
		} catch (IOException e) {
			throw new TeamRepositoryException(NLS.bind(SVNRCPMessages.SVNChangeArchiveCreator_1,
					Long.valueOf(logEntry.getRevision())), e);
		}
	}

	/**
	 * Moves are detected from the log entry before any change is converted, because the conversion
	 * of each root's changes depends on them. Explicit deletes inside move targets are added after
	 * all roots are done, and the trees are updated last.
	 */
	private IImportChangeSet processChanges(SVNLogEntry logEntry, Map<String, List<SVNChange>> changes, SubMonitor progress) throws IOException, TeamRepositoryException {
		Moves moves = findMoves(logEntry);
		ImportChangeSet set = new ImportChangeSet(Long.toString(logEntry.getRevision()), logEntry.getDate(), ensureNotNull(logEntry.getMessage()),logEntry.getAuthor());
		for (Map.Entry<String, List<SVNChange>> entry : changes.entrySet()) {
			processChanges(logEntry, set, getSyncRoot(entry.getKey()), entry.getValue(), moves);
		}
		processDeletes(logEntry, set, moves);
		updateTree(changes);
		return set;
	}

	private void processDeletes(SVNLogEntry logEntry, ImportChangeSet set, Moves moves) {
		List<SVNLogEntryPath> deletes = moves.getDeletes(logEntry);
		for (SVNLogEntryPath logEntryPath : deletes) {
			String beforePath = mapping.getComponentRelativePath(logEntryPath.getPath());
			// Only the before path is given, converted to a component-relative path.
			IImportChange change = new ImportChange(32, Long.toString(logEntry.getRevision()), beforePath, null, null, null);
			set.add(change);
		}
	}

	private void updateTree(Map<String, List<SVNChange>> changes) {
		for (Map.Entry<String, List<SVNChange>> entry : changes.entrySet()) {
			SyncRoot root = getSyncRoot(entry.getKey());
			for (SVNChange change : entry.getValue()) {
				change.applyTo(root.getTree());
			}
		}
	}

	/**
	 * Converts one root's changes in list order. Sources of a move are dropped, since the move is
	 * reported at its target. A change at exactly a move target becomes a move, and any other
	 * change inside a target subtree becomes a modification after the move. A file deletion that
	 * the log reports as a replacement is held back in replaces, so a later change on the same
	 * path is converted with replace set. This only works when the deletion comes before the
	 * re-add in the list.
	 */
	private void processChanges(SVNLogEntry logEntry, ImportChangeSet set, SyncRoot root, List<SVNChange> changes, Moves moves) throws TeamRepositoryException, IOException {
		Map<String, SVNChange> replaces = new HashMap<String, SVNChange>();
		for (SVNChange change : changes) {
			if (moves.isSourceOfMove(root, change))
				continue;
			if (moves.isInvolvedInMove(root, change)) {
				MoveDescription move = moves.findMove(root, change);
				String path = PathUtils.appendPath(root.getRootPath(), change.getPath());
				// move is not null here, because isInvolvedInMove and findMove test the same types
				// and the same subtree condition.
				if (PathUtils.isPathsEquals(move.getTargetPath(), path)) {
					ImportChange importChange = change.asMove(root.getRootPath(), tree, move);
					if (importChange != null) {
						addChangeToSet(logEntry.getDate(), change, importChange, set);
					}
				} else {
					// Tells the conversion whether the log itself lists this exact path as
					// modified, replaced or added, as opposed to it only lying under a moved
					// folder.
					boolean hasReportedModification = hasReportedModification(logEntry, PathUtils.appendPath(root.getRootPath(), change.getPath()));
					ImportChange importChange = change.asModificationAfterMove(logEntry.getRevision(), root.getRootPath(), tree, move, hasReportedModification);
					if (importChange != null) {
						addChangeToSet(logEntry.getDate(), change, importChange, set);
					}
				}
				continue;
			} else if (isDeletionForFileReplace(root, change, logEntry)) {
				replaces.put(change.getPath(), change);
				continue;
			}
			boolean replace = replaces.get(change.getPath()) != null;
			ImportChange importChange = change.asImportChange(root.getRootPath(), tree, replace);
			if (importChange != null) {
				addChangeToSet(logEntry.getDate(), change, importChange, set);
			}
		}
	}

	/**
	 * True for a type 1 change whose node in the root's tree is still a file and whose full path
	 * the log marks as REPLACED. The tree still holds the pre-revision state here because
	 * updateTree runs later.
	 */
	private boolean isDeletionForFileReplace(SyncRoot root, SVNChange change, SVNLogEntry logEntry) {
		if (change.getType() == 1) {
			if (root.getTree().getNode(change.getPath()) instanceof SVNTreeFile) {
				String fullPath = root.getFullPath(change);
				for (Object value : logEntry.getChangedPaths().values()) {
					SVNLogEntryPath changedPath = (SVNLogEntryPath) value;
					if (changedPath.getType() == SVNLogEntryPath.TYPE_REPLACED
							&& PathUtils.isPathsEquals(changedPath.getPath(), fullPath)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean hasReportedModification(SVNLogEntry logEntry, String path) {
		for (Object obj : logEntry.getChangedPaths().values()) {
			if (obj instanceof SVNLogEntryPath) {
				SVNLogEntryPath logEntryPath = (SVNLogEntryPath)obj;
				if ((logEntryPath.getType() == SVNLogEntryPath.TYPE_MODIFIED
						|| logEntryPath.getType() == SVNLogEntryPath.TYPE_REPLACED
						|| logEntryPath.getType() == SVNLogEntryPath.TYPE_ADDED)
						&& PathUtils.isPathsEquals(logEntryPath.getPath(), path))
					return true;
			}
		}
		return false;
	}

	/**
	 * The change is always recorded. File contents, when present, are stored under the change's
	 * archive path with the given date.
	 */
	private void addChangeToSet(Date date, SVNChange change, ImportChange importChange, ImportChangeSet set) throws IOException {
		set.add(importChange);
		File file = change.getContents();
		if (file != null) {
			archiveContents(importChange.getArchivePath(), file, date);
		}
	}

	/**
	 * A log entry may carry no commit message, but the change set gets an empty comment instead of
	 * null.
	 */
	private String ensureNotNull(String message) {
		if (message == null) {
			return ""; //$NON-NLS-1$
		}
		return message;
	}

	/**
	 * Runs in two steps: first collect the in-scope deletes by path, then pair them with copies.
	 */
	private Moves findMoves(SVNLogEntry logEntry) {
		Map<String, SVNLogEntryPath> deletes = findDeletes(logEntry);
		List<MoveDescription> moves = findMoves(logEntry, deletes);
		return new Moves(moves);
	}

	/**
	 * A move is an added path copied from an in-scope source, where both ends are in scope, the
	 * copy source revision is not older than our tree's node at that path, and a delete of the
	 * source exists in the same entry. When the source lies under an earlier move's source, the
	 * delete to look for is the path after that parent move. Such a parent is only found if its
	 * entry came earlier in this loop.
	 */
	private List<MoveDescription> findMoves(SVNLogEntry logEntry, Map<String, SVNLogEntryPath> deletes) {
		List<MoveDescription> result = new ArrayList<MoveDescription>();
		for (Object value : logEntry.getChangedPaths().values()) {
			SVNLogEntryPath changedPath = (SVNLogEntryPath) value;
			if (changedPath.getType() == SVNLogEntryPath.TYPE_ADDED) {
				if (changedPath.getCopyPath() != null
						&& isInScope(changedPath.getCopyPath())
						&& isInScope(changedPath.getPath())
						&& isCurrentRevision(changedPath.getCopyPath(), changedPath.getCopyRevision())) {
					MoveDescription parentMove = findParentMove(result, changedPath.getCopyPath());
					String afterMovePath = changedPath.getCopyPath();
					if (parentMove != null) {
						afterMovePath = parentMove.getAfterMovePath(afterMovePath);
					}
					SVNLogEntryPath delete = deletes.get(afterMovePath);
					if (delete != null) {
						deletes.remove(changedPath.getCopyPath());
						MoveDescription move = new MoveDescription(delete, changedPath, parentMove);
						result.add(move);
						if (SyncRoot.DEBUG) {
							System.out.println("Move detected: " + move.toString()); //$NON-NLS-1$
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the deepest earlier move whose source strictly contains copyFromPath. A candidate
	 * replaces the current choice when its source lies below the current one's source.
	 */
	private MoveDescription findParentMove(List<MoveDescription> result, String copyFromPath) {
		MoveDescription parentMove = null;
		for (MoveDescription possibleParent : result) {
			if (PathUtils.isParentFolder(possibleParent.getSourcePath(), copyFromPath)
					&& !PathUtils.isPathsEquals(possibleParent.getSourcePath(), copyFromPath)) {
				if (parentMove == null || PathUtils.isParentFolder(parentMove.getSourcePath(), possibleParent.getSourcePath())) {
					parentMove = possibleParent;
				}
			}
		}
		return parentMove;
	}

	/**
	 * Keyed by the full repository path so that findMoves can look up the deleted counterpart of a
	 * copy source.
	 */
	private Map<String, SVNLogEntryPath> findDeletes(SVNLogEntry logEntry) {
		Map<String, SVNLogEntryPath> result = new HashMap<String, SVNLogEntryPath>();
		for (Object value : logEntry.getChangedPaths().values()) {
			SVNLogEntryPath changedPath = (SVNLogEntryPath) value;
			if (changedPath.getType() == SVNLogEntryPath.TYPE_DELETED) {
				if (isInScope(changedPath.getPath())) {
					result.put(changedPath.getPath(), changedPath);
				}
			}
		}
		return result;
	}

	/**
	 * A path is in scope exactly when the mapping gives it a component-relative path.
	 */
	private boolean isInScope(String path) {
		if (mapping.getComponentRelativePath(path) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Checks that the copy comes from the state our tree already holds. For example, a node at
	 * revision 40 copied from revision 42 passes, but a copy from revision 38 does not. The first
	 * root containing the path decides, and a path that is in no root's tree gives false.
	 */
	private boolean isCurrentRevision(String copyPath, long copyRevision) {
		for (String path : roots.keySet()) {
			if (PathUtils.isParentFolder(path, copyPath)) {
				String relativePath = PathUtils.getRelativePath(path, copyPath);
				SyncRoot root = roots.get(path);
				SVNTreeNode node = root.getTree().getNode(relativePath);
				if (node != null) {
					if (node.getRevision() <= copyRevision)
						return true;
					else
						return false;
				}
			}
		}
		return false;
	}

	/**
	 * Updates one root to the revision. The reporter describes the state the root's tree is in
	 * now, and the editor collects what the server sends, which getChanges turns into SVNChanges.
	 * The reporter and editor share the 100 units in a 10/90 split.
	 */
	private List<SVNChange> update(String path, long revision, SubMonitor progress) throws TeamRepositoryException {
		try {
			progress.setWorkRemaining(100);
			SVNRepository repository = repositoryInfo.getRepository(path);
			SyncRoot root = getSyncRoot(path);
			ISVNEditor editor = root.createEditor(progress.newChild(90));
			repository.update(revision, null, true, root.createReporter(revision, progress.newChild(10)), editor);
			return root.getChanges(editor);
		} catch (SVNException e) {
			// A runtime cause is rethrown unwrapped. Everything else is wrapped so that
			// isPathDoesNotExistError can inspect the SVNException cause.
			handleWrappedRuntimeException(e);
			throw new TeamRepositoryException(
					NLS.bind(SVNRCPMessages.SVNChangeArchiveCreator_2, new Object[] {repositoryInfo.getLocation().toString(), path, Long.valueOf(revision)}),
					e);
		}
	}

	protected static void handleWrappedRuntimeException(SVNException e) {
		if (e.getCause() instanceof RuntimeException) {
			throw (RuntimeException)e.getCause();
		}
	}

	/**
	 * For example, tracking /trunk/proj overlaps with a change to /trunk/proj/src/A.java, and with
	 * a copy or delete of /trunk. A plain modification of /trunk or any change under /branches
	 * does not overlap.
	 */
	private boolean hasOverlap(String path, SVNLogEntry logEntry) {
		@SuppressWarnings("unchecked")
		Collection<SVNLogEntryPath> changedPaths = logEntry.getChangedPaths().values();
		for (SVNLogEntryPath changedPath : changedPaths) {
			if (PathUtils.isParentFolder(path, changedPath.getPath())) {
				// if changed path is below the path we track we have an overlap
				return true;
			}
			if (PathUtils.isParentFolder(changedPath.getPath(), path)
					&& (changedPath.getCopyPath() != null || changedPath.getType() == SVNLogEntryPath.TYPE_DELETED)) {
				// if a path higher in the hierarchy is copied or deleted we also have an overlap
				return true;
			}
		}
		return false;
	}

	/**
	 * An ancestor delete counts only while the root's tree still has a root node. A root that does
	 * not exist in the tree gets no synthetic delete.
	 */
	private boolean hasDeleteFor(String path, SVNLogEntry logEntry) {
		@SuppressWarnings("unchecked")
		Collection<SVNLogEntryPath> changedPaths = logEntry.getChangedPaths().values();
		for (SVNLogEntryPath changedPath : changedPaths) {
			if (changedPath.getType() == SVNLogEntryPath.TYPE_DELETED) {
				if (PathUtils.isPathsEquals(changedPath.getPath(), path)) {
					return true;
				} else if (PathUtils.isParentFolder(changedPath.getPath(), path)) {
					SyncRoot root = getSyncRoot(path);
					if (root.getTree().getNode(ROOT_PATH) != null)
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * For example, a start of 50 with the head at 40 gives an empty list, and an end of
	 * IMPORT_COMPLETE_HISTORY fetches up to the head. Authentication failures pass through
	 * unwrapped so that the retry loop in the public createChangeSetArchive can catch them.
	 */
	private List<SVNLogEntry> fetchLogs(long startRevision, long endRevision, Collection<String> paths, IProgressMonitor monitor) throws TeamRepositoryException, SVNAuthenticationException {
		try {
			SVNRepository repository = repositoryInfo.getRepository();
			long currentRepoRevision = repository.getLatestRevision();
			long firstRevision;
			if (startRevision == IMPORT_COMPLETE_HISTORY)
				firstRevision = 0;
			else
				firstRevision = Math.min(startRevision, currentRepoRevision);
			if (currentRepoRevision > startRevision) {
				long lastRevision;
				if (endRevision == IMPORT_COMPLETE_HISTORY)
					lastRevision = currentRepoRevision;
				else
					lastRevision = Math.min(currentRepoRevision, endRevision);
				ResponsiveLogFetcher fetcher = new ResponsiveLogFetcher(repository, paths.toArray(new String[paths.size()]), firstRevision, lastRevision);
				return fetcher.fetchLogs(monitor);
			} else {
				return Collections.emptyList();
			}
		} catch (SVNAuthenticationException e) {
			throw e;
		} catch (SVNException e) {
			handleWrappedRuntimeException(e);
			throw new TeamRepositoryException(NLS.bind(SVNRCPMessages.SVNChangeArchiveCreator_5, repositoryInfo.getLocation().toString()), e);
		}
	}
}
