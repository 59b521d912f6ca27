package com.ibm.team.filesystem.ccvs.internal;

import com.ibm.team.filesystem.ccvs.internal.util.CVSUtil;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.ide.ui.internal.logical.PartialFileSystemView;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.importz.internal.ImportDeliverHelper;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.team.core.Team;
import org.eclipse.team.core.TeamException;
import org.eclipse.team.internal.ccvs.core.CVSException;
import org.eclipse.team.internal.ccvs.core.CVSTag;
import org.eclipse.team.internal.ccvs.core.ICVSRemoteFile;
import org.eclipse.team.internal.ccvs.core.ICVSRemoteResource;
import org.eclipse.team.internal.ccvs.core.ICVSRepositoryLocation;
import org.eclipse.team.internal.ccvs.core.ICVSResource;
import org.eclipse.team.internal.ccvs.core.client.Command;
import org.eclipse.team.internal.ccvs.core.client.Commit;
import org.eclipse.team.internal.ccvs.core.client.Session;
import org.eclipse.team.internal.ccvs.core.client.listeners.StatusListener;
import org.eclipse.team.internal.ccvs.core.connection.CVSServerException;
import org.eclipse.team.internal.ccvs.core.resources.RemoteFile;
import org.eclipse.team.internal.ccvs.core.resources.RemoteFolder;

@SuppressWarnings("restriction")
public class CVSImportDeliverHelper extends ImportDeliverHelper {

	private static final String UNKNOWN_PATH = "/Unknown/";
	private Session[] session;
	private Map latestFolderStates;
	private Map latestFileStates;
	private PartialFileSystemView pfsView;
	private Random rnd = new Random();
	private Map itemMap;
	private Map pendingLatestDeliveries;
	/** Map from path strings to CVSRemoteResource elements. */
	private Map pathMap = new HashMap();
	/** Map from ICVSRepositoryLocation to a set of existing folder paths. */
	private Map existingFolders;
	/**
	 * Reads the pfsView field, so it sees the change sets added so far in commitToRemoteSCM. It
	 * does not see the local view used in checkAndInitDeliver.
	 */
	protected class PFSItemFetcher implements IItemFetcher
	{
		public List<IVersionable> fetch(final List<IVersionableHandle> items, final IProgressMonitor monitor) throws TeamRepositoryException {
			return pfsView.getItems(items, monitor);
		}

		public List<Map<String, IVersionableHandle>> fetchChildren(final List<IFolderHandle> items, final IProgressMonitor monitor) throws TeamRepositoryException {
			return pfsView.getChildren(items, monitor);
		}
	}

	public CVSImportDeliverHelper(CVSSyncImportParticipant participant,
			IWorkspaceConnection workspace) {
		super(participant, workspace);
		pendingLatestDeliveries = new HashMap();
	}

	protected boolean directoriesSignificant() {
		return false;
	}

	protected void checkAndInitDeliver(List<IChangeSet> changeSets,
			IProgressMonitor monitor) throws IOException, CoreException, TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// Here we make sure we know a mapping for all of our changeSets, this
		// can throw exceptions that will abort the delivery.
		PartialFileSystemView pfsView = new PartialFileSystemView(getWorkspace(), getParticipant().getComponent());
		SubMonitor submonitor = progress.newChild(50);
		submonitor.beginTask("Ensuring all needed mappings exist", changeSets.size() * 2);
		for (Iterator changeSetIter = changeSets.iterator(); changeSetIter.hasNext();) {
			IChangeSet cs = (IChangeSet) changeSetIter.next();
			pfsView.addChangeSet(cs, submonitor.newChild(1));
			SubMonitor subSubProgress = submonitor.newChild(1);
			// Two ticks per change, reset before each child so deletions, which are skipped, don't
			// leave ticks unaccounted for.
			int workLeft = cs.changes().size() * 2;
			subSubProgress.beginTask("", workLeft);
			for (Iterator changeIter = cs.changes().iterator(); changeIter.hasNext();) {
				IChange change = (IChange) changeIter.next();
				// Only changes with an after state need a mapping; deletions are skipped.
				if (change.afterState() != null) {
					subSubProgress.setWorkRemaining(workLeft);
					String path = pfsView.getPath(change.item(), false, subSubProgress.newChild(1));
					ensureMappingExists(path);

				}
				workLeft -= 2;
			}
			subSubProgress.done();
		}
		submonitor.done();
		super.checkAndInitDeliver(changeSets, progress.newChild(50));
		monitor.done();
	}
	
	/**
	 * A null path is checked as UNKNOWN_PATH, where getPathAndRevision places files whose path
	 * can't be found.
	 */
	protected void ensureMappingExists(String path) throws TeamException {
		if (path == null) {
			checkMappingForPath(UNKNOWN_PATH);
		} else {
			checkMappingForPath(path);
		}
	}

	protected void checkMappingForPath(String path) throws TeamException {
		// True only for the path "/.CVS", which is never checked for a mapping.
		if ((path + "/").equals("/.CVS/")) return;
		
		if (getResourceForPath(path) == null) {
			throw new TeamException(
					new Status(
							IStatus.ERROR,
							"com.ibm.team.scm.client.importz.cvs",
							0,
							"No remote resource mapping could be found for " + path, null));
		}
	}

	protected void commitToRemoteSCM(List<IChangeSet> changeSets,
			IProgressMonitor monitor) throws TeamException, IOException, TeamRepositoryException {
		// One session slot per mapped resource; getSessionFor fills the slots as repository
		// locations are first used.
		session = new Session[((CVSSyncImportParticipant) getParticipant()).getCVSResourceMap().getResources().length];
		
		List commitList = getDirCommitList(changeSets);
		
		// We want to make all directory commits ASAP, the first eligible one should suffice.
		Iterator dirCommitIter = commitList.iterator();
		IChangeSet nextDirCommit;
		if (dirCommitIter.hasNext()) {
			nextDirCommit = (IChangeSet)dirCommitIter.next();
		} else {
			nextDirCommit = null;
		}
		
		// Fresh view; change sets are added one at a time below, so it always reflects the state
		// after the current change set.
		pfsView = new PartialFileSystemView(getWorkspace(), getParticipant().getComponent());
		SubMonitor progress = SubMonitor.convert(monitor, "Committing to CVS", changeSets.size() + 1);
		
		// Baseline layout before any change set is applied, compared against in commitDirs.
		itemMap = this.getCurrentItemMap(progress.newChild(1));

		boolean needDirCommit = false;
		PFSItemFetcher fetcher = new PFSItemFetcher();

		for (Iterator changeSetIter = changeSets.iterator(); changeSetIter.hasNext();) {
			SubMonitor subProgress = progress.newChild(1).setWorkRemaining(100);
			IChangeSet cs = (IChangeSet) changeSetIter.next();
			
			pfsView.addChangeSet(cs, subProgress.newChild(8));
			
			// Directories are committed at the next eligible change set from getDirCommitList, or
			// at every later one once a commit has been deferred. The list keeps change set order,
			// so comparing with the head of the iterator is enough.
			boolean doCommitDirs = needDirCommit || ((nextDirCommit != null) && cs.getItemId().equals(nextDirCommit.getItemId()));
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(cs.getLastChangeDate());
			// Calendar months are zero-based, hence the +1. Fields are not zero-padded, so month 3
			// gives "_3_" rather than "_03_". The random suffix keeps two change sets with the
			// same second apart.
			String branch = "SOURCECONTROL_" + cal.get(Calendar.YEAR) + "_" + (cal.get(Calendar.MONTH) + 1) + "_" + cal.get(Calendar.DATE) + "_" + cal.get(Calendar.HOUR_OF_DAY) + "_" + cal.get(Calendar.MINUTE) + "_" + cal.get(Calendar.SECOND) + "_" + Math.abs(rnd.nextInt());
			List auditables = new ArrayList(1);
			auditables.add(cs.getAuthor());
			IContributor contributor = (IContributor)getParticipant().getWorkspace().teamRepository().itemManager().fetchCompleteItem(cs.getAuthor(), 0, subProgress.newChild(2));
			String author = contributor.getName();
			
			String comment = getComment(cs);

			commitFiles(cs, branch, author, comment, subProgress.newChild(doCommitDirs ? 80 : 90));
			
			if (doCommitDirs) {
				List states = new ArrayList(getFinalStates());
				
				List finalStates = pfsView.getItems(states, subProgress.newChild(1));
				
				// Handle file deletions
				// First, find the items that have disappeared
				for (ListIterator stateIter = states.listIterator(), finalStateIter = finalStates.listIterator(); stateIter.hasNext();) {
					if (finalStateIter.next() == null) {
						IVersionableHandle vh = (IVersionableHandle)stateIter.next();
						finalStateIter.set(vh.getItemType().createItemHandle(vh.getItemId(), null));
					} else {
						stateIter.next();
					}
				}
				
				TeamRepositoryException e = checkMissingParents(getFinalStates(), fetcher, monitor);
				
				if (e != null) {
					// Still some problems in there, delay committing directories
					if (!dirCommitIter.hasNext()) {
						// Set flag to check later
						needDirCommit = true;
					}
					doCommitDirs = false;
				}
				if (doCommitDirs) {
					commitDirs(author, cs.getLastChangeDate(), comment, subProgress.newChild(9));
					needDirCommit = false;
				}
				if (dirCommitIter.hasNext()) {
					nextDirCommit = (IChangeSet)dirCommitIter.next();
				} else {
					nextDirCommit = null;
				}
			}
			
			subProgress.done();
		}
		// A directory commit that was deferred and never succeeded means the configuration still
		// has orphaned items after the last change set.
		if (needDirCommit) {
			throw new IllegalStateException("Configuration has orphaned/missing children, shouldn't have gotten this far");
		}
		
		monitor.done();
	}

	/**
	 * Delivers the pending latest versions and the moved files, then applies the remaining
	 * pending deletions/branch deletions.
	 * @param author
	 * @param date
	 * @param comment
	 * @param monitor
	 * @throws java.io.IOException
	 * @throws CVSException
	 */
	protected void commitDirs(String author, Date date, String comment,
			IProgressMonitor monitor) throws IOException, CVSException, TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		Map currentItemMap = getCurrentItemMap(progress.newChild(50));
		// Commits and deletions in this pass need no folder creation order beyond what commitFile
		// does. The commit message is prefixed with the author and the change set date.
		String commitText = "[" + author + "] (" + DateFormat.getInstance().format(date) + ") " + comment;
		
		SubMonitor subMonitor = progress.newChild(45);
		
		// Each entry gets 10 ticks, 1 to fetch the state and 9 to commit. Resetting the remaining
		// work before each child keeps entries that need nothing from leaving ticks unused.
		int workRemaining = currentItemMap.size() * 10;
		subMonitor.beginTask("", workRemaining);

		// Compares each file's current path with the path recorded at the previous directory
		// commit in itemMap. Both have no leading slash, so one is added before the CVS lookups.
		for (Iterator i = currentItemMap.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry)i.next();
			
			String path = (String)entry.getValue();
			
			String oldPath = (String)itemMap.get(entry.getKey());
			
			if (oldPath == null) {
				throw new RuntimeException("An old path for " + path + " was not added.");
			}
			
			// A pending latest delivery always wins over a move, because committing the newest
			// content at the current path also covers a rename.
			if (pendingLatestDeliveries.remove(entry.getKey()) != null) {
				// Need to deliver newest version
				subMonitor.setWorkRemaining(workRemaining);
				
				IFileItem file = getLatestState((UUID)entry.getKey(),subMonitor.newChild(1));
				
				path = "/" + path;

				CVSVersionState predVerState = (CVSVersionState)((CVSSyncImportParticipant)getParticipant()).getLatestImportedVersions().get(path);

				String version = (predVerState == null || predVerState.isDeletion) ? null : predVerState.version;
				commitFile(path, version, commitText, file, subMonitor.newChild(9));
			} else {
				if (!path.equals(oldPath)) {
					subMonitor.setWorkRemaining(workRemaining);
					// Path was moved
					IFileItem file = getLatestState((UUID)entry.getKey(), subMonitor.newChild(1));
					moveFile("/" + oldPath, "/" + path, file, commitText, subMonitor.newChild(9));
				}
			}
			
			workRemaining -= 10;
		}
		
		subMonitor.done();

		// All renames/updates are done, now we can do deletions
		subMonitor = progress.newChild(5);
		subMonitor.beginTask("", pendingLatestDeliveries.size());
		for (Iterator pendingIter = pendingLatestDeliveries.entrySet().iterator(); pendingIter.hasNext();) {
			Map.Entry entry = (Map.Entry)pendingIter.next();
			// Entries are removed as they are handled, so the map is empty for the next directory
			// commit.
			pendingIter.remove();
			
			String path = (String)entry.getValue();
			CVSVersionState oldVersState = (CVSVersionState)((CVSSyncImportParticipant)getParticipant()).getLatestImportedVersions().get(path);
			IFileItemHandle handle = (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle((UUID)entry.getKey(), null);
			// When trunk has no live revision at the path, only the branch deletion is recorded;
			// otherwise a real CVS removal is committed against that revision.
			if ((oldVersState == null) || (oldVersState.isDeletion)) {
				addBranchDeletion(path, handle, subMonitor.newChild(1));
			} else {
				deleteFile(path, oldVersState.version, commitText, handle, subMonitor.newChild(1));
			}
		}
		
		// The current layout becomes the baseline that the next directory commit compares against.
		itemMap = currentItemMap;
		
		monitor.done();
	}
	
	protected IFileItem getLatestState(UUID itemId, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repo = getParticipant().getWorkspace().teamRepository();
		
		UUID latestState = (UUID)latestFileStates.get(itemId);
		IFileItemHandle fh = (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(itemId, latestState);
		
		// A null entry means the item wasn't touched in this import, so the view's current state
		// is used; otherwise the exact recorded state is fetched.
		if (latestState == null) {
			return (IFileItem)pfsView.getItem(fh, monitor);
		} else {
			return (IFileItem) SCMPlatform.getWorkspaceManager(repo).versionableManager().fetchCompleteState(fh, monitor);
		}
	}

	protected void moveFile(String oldPath, String newPath, IFileItem file, String message, IProgressMonitor monitor) throws IOException, CVSException, TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		// Delete oldPath, see if it exists.
		CVSVersionState oldVersState = (CVSVersionState)((CVSSyncImportParticipant)getParticipant()).getLatestImportedVersions().get(oldPath);
		String expectedOldVersion = (String)getStateRevisionMap().get(file.getStateId().getUuidValue());
		// The old path is removed only when trunk's latest revision there is the one this file's
		// state was synced from and isn't already a deletion. Otherwise nothing of this file
		// exists at the old path to remove.
		if (oldVersState.version.equals(expectedOldVersion) && !oldVersState.isDeletion) {
			// Exists and was synced up, so must exist remotely
			deleteFile(oldPath, oldVersState.version, message, file, progress.newChild(20));
		}
		
		// Now, create newPath
		progress.setWorkRemaining(80);
		
		// Don't know version to shoot for, use what we used most recently.  This turns this into an update and will ensure that
		// we don't end up with a whole bunch of disjointed 1.1 branches
		CVSVersionState predVersState = (CVSVersionState)((CVSSyncImportParticipant)getParticipant()).getLatestImportedVersions().get(newPath);
		// Using the newest revision at the new path as the base turns the create into an update,
		// instead of starting another 1.1 line there.
		String version = (predVersState == null || predVersState.isDeletion) ? null : predVersState.version;
		commitFile(newPath, version, message, file, progress.newChild(80));
		
		monitor.done();
	}

	protected void deleteFile(String path, String revision, String message, IFileItemHandle fileItem, IProgressMonitor monitor) throws CVSException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		ICVSRemoteResource resource = getResourceForPath(path);
		Session session = getSessionFor(resource.getRepository(), progress.newChild(20));
		String repositoryPath = "/" + resource.getRepositoryRelativePath();
		String parentPath = CVSUtil.getParentFolderPath(repositoryPath);
		
		RemoteCVSFolder folder = new RemoteCVSFolder(null, resource.getRepository(), parentPath, CVSUtil.getTag(resource), pathMap);
		// The folder was given pathMap, and the folder and file are registered there by repository
		// path before the command runs. The map is cleared afterwards so the next command starts
		// empty.
		pathMap.put(parentPath, folder);

		// Add the file, marked as deleted
		RemoteCVSFile file = new RemoteCVSFile(folder, 4, CVSUtil.getBaseName(repositoryPath), revision, getMode(repositoryPath, null), CVSUtil.getTag(resource));
		pathMap.put(repositoryPath, file);

		// Do commit
		ICVSRemoteFile[] files = new ICVSRemoteFile[] {file};
		IStatus status = CVSUtil.retryCommand(Command.COMMIT, session, Command.NO_GLOBAL_OPTIONS, 
				new Command.LocalOption[] {
					Commit.makeArgumentOption(Command.MESSAGE_OPTION, message)
				},
				files, null, progress.newChild(40)); 
		
		if (status.getCode() == -10) {
			throw new CVSServerException(status);
		}
		
		// Get revisions
		CVSStatusVersionListener statusVersionListener = new CVSStatusVersionListener();
		// The commit listener isn't used for deletions; the new revision of the removed file is
		// read back with a separate status command.
		status = CVSUtil.retryCommand(Command.STATUS, session, Command.NO_GLOBAL_OPTIONS, Command.NO_LOCAL_OPTIONS, 
				files, new StatusListener(statusVersionListener), progress.newChild(40));
		if (status.getCode() == -10) {
			throw new CVSServerException(status);
		}
		pathMap.clear();

		String newVersion = statusVersionListener.getVersion(file.getRepositoryRelativePath());
		if (newVersion == null) {
			// Something wrong, committed a file and it has no version?
			throw new RuntimeException("Cannot find a new version for the deletion");
		} else {
			// This is the latest deletion since we won't get to do newer ones.
			((CVSSyncImportParticipant)getParticipant()).deliveredLatestDeletion(path, newVersion, fileItem);
		}
		
		monitor.done();
	}
	
	/**
	 * Records a deletion only when status reports a revision for the path on its tag. If no
	 * revision comes back, the file never existed there and nothing is recorded.
	 */
	protected void addBranchDeletion(String path, IFileItemHandle fileItem, IProgressMonitor monitor) throws CVSException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		ICVSRemoteResource resource = getResourceForPath(path);
		Session session = getSessionFor(resource.getRepository(), progress.newChild(20));

		String repositoryPath = "/" + resource.getRepositoryRelativePath();
		String parentPath = CVSUtil.getParentFolderPath(repositoryPath);
		
		RemoteCVSFolder folder = new RemoteCVSFolder(null, resource.getRepository(), parentPath, CVSUtil.getTag(resource), pathMap);
		pathMap.put(parentPath, folder);

		// Add the file, marked as deleted
		RemoteCVSFile file = new RemoteCVSFile(folder, 4, CVSUtil.getBaseName(repositoryPath), null, null, CVSUtil.getTag(resource));
		pathMap.put(repositoryPath, file);

		// Get revisions
		ICVSRemoteFile[] files = new ICVSRemoteFile[] {file};
		CVSStatusVersionListener statusVersionListener = new CVSStatusVersionListener();
		IStatus status = CVSUtil.retryCommand(Command.STATUS, session, Command.NO_GLOBAL_OPTIONS, Command.NO_LOCAL_OPTIONS, 
				files, new StatusListener(statusVersionListener), progress.newChild(80));
		if (status.getCode() == -10) {
			throw new CVSServerException(status);
		}
		pathMap.clear();

		String newVersion = statusVersionListener.getVersion(file.getRepositoryRelativePath());
		if (newVersion == null) {
			// File doesn't exist, so dont' bother updating
			return;
		}

		((CVSSyncImportParticipant)getParticipant()).deliveredLatestDeletion(path, newVersion, fileItem);
		
		monitor.done();
	}
	
	/**
	 * Commits a file.  The revision given should be the expected base revision of the file.  If the file at
	 * 'path' does not exist on this branch, then this revision will be ignored and 'path' will be treated as
	 * a new file to be created.
	 * 
	 * @param path
	 * @param revision
	 * @param message
	 * @param fileItem
	 * @param monitor
	 * @throws java.io.IOException
	 * @throws CVSException
	 */
	protected void commitFile(String path, String revision, String message, IFileItem fileItem, 
			IProgressMonitor monitor) throws IOException, CVSException, TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ICVSRemoteResource resource = getResourceForPath(path);
		
		Session session = getSessionFor(resource.getRepository(), progress.newChild(2));
		
		String repositoryPath = "/" + resource.getRepositoryRelativePath();
		String parentPath = CVSUtil.getParentFolderPath(repositoryPath);
		
		CVSVersionState predVersState = (CVSVersionState)((CVSSyncImportParticipant)getParticipant()).getLatestImportedVersions().get(path);
		
		RemoteFolder folder;
		// Without an imported revision at this path the file is new, so any missing parent folders
		// are added on the server before the commit.
		if (predVersState == null) {
			// New file, make sure folders exist
			folder = createFolder(parentPath, resource.getRepository(), CVSUtil.getTag(resource), progress.newChild(3));
		} else {
			folder = new RemoteCVSFolder(null, resource.getRepository(), parentPath, CVSUtil.getTag(resource), pathMap);
			pathMap.put(parentPath, folder);
		}
		
		progress.setWorkRemaining(95);
		
		CVSNewVersionListener newVersionListener = new CVSNewVersionListener();

		File tmp = retrieveContents(fileItem, progress.newChild(15));

		RemoteCVSFile file;
		IStatus status;
		try {
			// The file is marked as modified so that its contents get committed
			file = new RemoteCVSFile(folder, 5, CVSUtil.getBaseName(repositoryPath), revision, getMode(repositoryPath, tmp), CVSUtil.getTag(resource));
			pathMap.put(repositoryPath, file);
			file.setTimeStamp(fileItem.getFileTimestamp());

			file.setContents(tmp);
			
			ICVSRemoteFile[] files = new ICVSRemoteFile[] {file};
			
			
			// Here, we use our own customized listener so that we can easily get the version numbers back out
			// It would be good if we could properly handle the case where the resulting revision is on a conflicting branch, but
			// this is very complicated.
			status = CVSUtil.retryCommand(Command.COMMIT, session, Command.NO_GLOBAL_OPTIONS, 
					new Command.LocalOption[] {
						Commit.makeArgumentOption(Command.MESSAGE_OPTION, message)
					},
					files, newVersionListener, progress.newChild(80)); 
	
		} finally {
			tmp.delete();
		}

		// Cleared before the status check, so a failed commit leaves no stale entries behind.
		pathMap.clear();
		if (status.getCode() == -10) {
			throw new CVSServerException(status);
		}

		String newVersion = newVersionListener.getVersion(file.getRepositoryRelativePath());
		// Falls back to the base revision, which is null for a new file.
		if (newVersion == null) {
			// Something goofy, committed a new file but got no version back?
			// This could happen if the server and/or the client is too old?
			newVersion = revision;
		}
		
		((CVSSyncImportParticipant)getParticipant()).deliveredLatestVersion(path, newVersion, fileItem);	
		
		monitor.done();
	}
	/**
	 * Look at the data in changeSet and create branches/check in files as needed
	 * @param changeSet
	 * @param branch name of the branch to create when one is needed
	 * @param author
	 * @param comment
	 * @param monitor
	 * @throws java.io.IOException
	 * @throws CVSException
	 */
	protected void commitFiles(IChangeSet changeSet, String branch, String author, String comment, IProgressMonitor monitor) throws IOException, CVSException, TeamRepositoryException {
		int workRemaining = changeSet.changes().size();
		SubMonitor progress = SubMonitor.convert(monitor, workRemaining);
		
		String commitText = "[" + author + "] (" + DateFormat.getInstance().format(changeSet.getLastChangeDate()) + ") " + comment;
		
		for (Iterator changeIter = changeSet.changes().iterator(); changeIter.hasNext();) {
			IChange change = (IChange) changeIter.next();
			
			// We only care about files
			if (change.item() instanceof IFileItemHandle) {
				progress.setWorkRemaining(workRemaining);
				processChange(change, branch, changeSet.getLastChangeDate(), commitText, progress.newChild(1));
			}
			workRemaining--;

		}
		
		monitor.done();
	}
	
	protected void processChange(IChange change, String branch, Date date, String comment, IProgressMonitor monitor) throws IOException, CVSException, TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		
		// If we are deleting an item we didn't know about, then don't actually do anything
		String[] result = getPredecessor(change, progress.newChild(3));
		String rev = result[0];
		String path = result[1];

		// A deletion of a file that has no known CVS revision has nothing to remove on the server.
		if ((rev == null) && (change.afterState() == null)) {
			// Not coming from a known CVS relative resource, so we don't have anything
			// to do.
			progress.done();
			return;
		}
		
		boolean newLatest = changesLatest(change);
		// A change that doesn't start from the item's latest state must never land on trunk, so it
		// goes onto a branch.
		boolean forceBranch = !newLatest;
		
		ICVSRemoteResource resource = getResourceForPath(path);
		Session session = getSessionFor(resource.getRepository(), progress.newChild(2));
		
		String repositoryPath = "/" + resource.getRepositoryRelativePath();
		String parentPath = CVSUtil.getParentFolderPath(repositoryPath);
		String fileName = CVSUtil.getBaseName(repositoryPath);
	
		CVSTag tag;
		
		boolean deliveredLatest = false;
		if (rev != null) {
			// We have predecessor
			RemoteCVSFolder folder = new RemoteCVSFolder(null, resource.getRepository(), parentPath, null, pathMap);
			pathMap.put(parentPath, folder);

			RemoteFile file = new RemoteFile(folder, 2, fileName, rev, null, null);
			pathMap.put(repositoryPath, file);

			CVSVersionState latestVerState = (CVSVersionState)((CVSSyncImportParticipant)getParticipant()).getLatestImportedVersions().get(path);
			
			String latestRev = latestVerState == null ? null : latestVerState.version;
			
			// Stays on the resource's own tag only when the change starts from the latest state
			// and from the latest imported revision.
			if (!forceBranch && rev.equals(latestRev)) {
				// Same, at latest, no need to branch
				deliveredLatest = true;
				tag = CVSUtil.getTag(resource);				
			} else {
				
				// Need to branch, see if a branch already exists
				String existingBranch;
				
				if (!rev.equals(latestRev)) {
					// File isn't at latest version, so we can't have branched this revision in this changeset.
					// This also reduces the slowness of having to query the server.
					existingBranch = getBranchName(session, file, progress.newChild(3));
				} else {
					existingBranch = null;
				}
				
				progress.setWorkRemaining(92);
				
				// A new branch is tagged off the predecessor revision, using the name the caller
				// chose for this change set. All files branched in one change set therefore share
				// that branch name.
				if (existingBranch == null) {
					tag = new CVSTag(branch, CVSTag.BRANCH);
					file = new RemoteFile(folder, 2, fileName, rev, null, tag);
					pathMap.put(repositoryPath, file);

					createBranch(session, file, progress.newChild(2));
				} else {
					// Branch current, no need to recreate it
					tag = new CVSTag(existingBranch, CVSTag.BRANCH);
				}
				
			}
		} else {
			// No predecessor

			CVSVersionState latestVerState = (CVSVersionState)((CVSSyncImportParticipant)getParticipant()).getLatestImportedVersions().get(path);
			boolean fileExists = latestVerState != null;
			
			String predecessorVer = (String)getParticipant().getStateRevisionMap().get(change.item().getItemId().getUuidValue());
			
			// With no predecessor revision, a branch is used when the path already has a trunk
			// revision other than the one recorded for this item, or when the change isn't from
			// the latest state.
			if ((fileExists && !latestVerState.version.equals(predecessorVer)) || forceBranch) {
				// We are either branching off of a branch (since the user deleted it since it was last at trunk)
				// or we are creating a new branch
				// Get us into the branch directly, we use the return value to speed things up later
				
				if (!fileExists) {
					// Folder needs to be created
					createFolder(parentPath, resource.getRepository(), CVSUtil.getTag(resource), progress.newChild(5));
				}

				tag = new CVSTag(branch, CVSTag.BRANCH);
			} else { 
				deliveredLatest = true;
				// We are adding at trunk, so don't put us on the branch
				tag = CVSUtil.getTag(resource);
				
				if (!fileExists) {
					// Folder needs to be created
					createFolder(parentPath, resource.getRepository(), tag, progress.newChild(5));
				}
			}
		}		

		progress.setWorkRemaining(90);
		// The folder is rebuilt with the chosen tag, so the commit goes to that branch or trunk.
		pathMap.clear();
		RemoteCVSFolder folder = new RemoteCVSFolder(null, resource.getRepository(), parentPath, tag, pathMap);
		pathMap.put(parentPath, folder);
		
		IFileItem fileItem;
		File tmp;
		if (change.afterState() != null) {
			ITeamRepository repo = getParticipant().getWorkspace().teamRepository();
			fileItem = (IFileItem)SCMPlatform.getWorkspaceManager(repo).versionableManager().fetchCompleteState(change.afterState(), progress.newChild(5));

			tmp = retrieveContents(fileItem, progress.newChild(35));
		} else {
			fileItem = null;
			tmp = null;
		}
		
		progress.setWorkRemaining(50);
		
		RemoteCVSFile file = new RemoteCVSFile(folder, 5, 
				fileName, rev, getMode(repositoryPath, tmp), tag);
		pathMap.put(repositoryPath, file);
		
		// For a deletion there are no contents, so the change set date stands in for the file
		// timestamp.
		if (change.afterState() == null) {
			// Set the date of the new deletion
			file.setTimeStamp(date);
			// Must set sync state to deleted
			file.setWorkspaceSyncState(4);
		} else {
			// Set the date of the new creation
			file.setTimeStamp(fileItem.getFileTimestamp());
			file.setContents(tmp);
		}
		
		CVSNewVersionListener newVersionListener = new CVSNewVersionListener();

		ICVSRemoteFile[] files = new ICVSRemoteFile[] {file};
		IStatus status;
		try{
			status = CVSUtil.retryCommand(Command.COMMIT, session, Command.NO_GLOBAL_OPTIONS, 
					new Command.LocalOption[] {
						Commit.makeArgumentOption(Command.MESSAGE_OPTION, comment)
					},
					files, newVersionListener, progress.newChild(45)); 

		} finally {
			if (tmp != null) {
				tmp.delete();
			}
		}

		if (status.getCode() == -10) {
			throw new CVSServerException(status);
		}

		// Here, we need to remove the latest deliveries, because we already got the latest delivery	
		if (deliveredLatest) {
			pendingLatestDeliveries.remove(change.item().getItemId());
		} else if (newLatest) {
			if (!pendingLatestDeliveries.containsKey(change.item().getItemId())) {
				pendingLatestDeliveries.put(change.item().getItemId(), path);
			}
		}
		
		// Keeps the first path seen for the item, without a leading slash, to match the format of
		// getCurrentItemMap.
		if (!itemMap.containsKey(change.item().getItemId())) {
			itemMap.put(change.item().getItemId(), path.startsWith("/") ? path.substring(1) : path);
		}
		
		if (change.afterState() == null) {
			// Do a status and look for the new version tag.
			
			CVSStatusVersionListener statusVersionListener = new CVSStatusVersionListener();
			status = CVSUtil.retryCommand(Command.STATUS, session, Command.NO_GLOBAL_OPTIONS, Command.NO_LOCAL_OPTIONS, 
					files, new StatusListener(statusVersionListener), progress.newChild(5));
			if (status.getCode() == -10) {
				throw new CVSServerException(status);
			}

			String newVersion = statusVersionListener.getVersion(file.getRepositoryRelativePath());
			if (newVersion == null) {
				// Something wrong, committed a file and it has no version?
				throw new RuntimeException("Cannot find a new version for the deletion");
			} else {
				// This is the latest deletion since we won't get to do newer ones.
				
				if (newLatest) {
					// This was the most recently used predecessor for this file, so we should remember the new cached version
					latestFileStates.put(change.item().getItemId(), change.item().getItemId());
				}
				
				if (deliveredLatest) {
					((CVSSyncImportParticipant)getParticipant()).deliveredLatestDeletion(path, newVersion, change.item());
				} else {
					((CVSSyncImportParticipant)getParticipant()).deliveredDeletion(path, newVersion, change.item());
				}
			}
			
		} else {
		
			String newVersion = newVersionListener.getVersion(file.getRepositoryRelativePath());
			if (newVersion == null) {
				// Something goofy, committed a new file but got no version back?
				// This could happen if the server and/or the client is too old?
				newVersion = rev;
			}
			
			// Only a change from the latest state advances it, so later changes are compared
			// against this change's result.
			if (newLatest) {
				// This was the most recently used predecessor for this file, so we should remember the new cached version
				latestFileStates.put(change.item().getItemId(), change.afterState().getStateId());
			}
			
			if (deliveredLatest) {
				((CVSSyncImportParticipant)getParticipant()).deliveredLatestVersion(path, newVersion, change.afterState());
			} else {
				((CVSSyncImportParticipant)getParticipant()).deliveredVersion(path, newVersion, change.afterState());
			}
		}

		pathMap.clear();
		
		monitor.done();
	}
	
	protected void createBranch(Session session, ICVSRemoteFile file, IProgressMonitor monitor) throws CVSException {
		ICVSRemoteFile[] files = new ICVSRemoteFile[] { file };
		
		// Retry a few times on I/O errors, reopening the session in between
		
		int tries = 0;
		
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		
		IStatus status;
		// Up to three retries after I/O errors, four attempts in all, with the session reopened
		// between them. Only the first attempt gets progress ticks.
		while (true) {
			try {
				status = Command.TAG.execute(session, Command.NO_GLOBAL_OPTIONS, 
						Command.NO_LOCAL_OPTIONS, CVSUtil.getTag(file), files, null, progress.newChild(tries==0 ? 100 : 0));			
				break;
			} catch (CVSException e) {
				if (tries < 3 && CVSUtil.isIOError(e)) {
					session.close();
					session.open(progress.newChild(0));
					tries++;
				} else {
					throw e;
				}
			}
		}
		
		monitor.done();
		
		// Error messages do not cause the return status to be an ERROR status as it is in normal CVS
		if (status.getCode() == -10) {
			throw new CVSServerException(status);
		}
	}

	protected String getBranchName(Session session, ICVSRemoteFile file, IProgressMonitor monitor) throws CVSException {
		ICVSRemoteFile[] files = new ICVSRemoteFile[] { file };

		String version;
		try {
			version = file.getRevision();
		} catch (TeamException e) {
			throw CVSException.wrapException(e);
		}
		
		BranchNameLogEntryListener listener = new BranchNameLogEntryListener(files);
		// Logs the revisions from the file's revision onward and takes the first branch name
		// found. The caller treats null as meaning no branch exists yet.
		IStatus status = CVSUtil.retryCommand(Command.LOG, session, Command.NO_GLOBAL_OPTIONS, new Command.LocalOption[] {
			new Command.LocalOption("-r" + version + ":") {}
		}, files, new CVSLogListener(listener), monitor);
		
		// Error messages do not cause the return status to be an ERROR status as it is in normal CVS
		if (status.getCode() == -10) {
			throw new CVSServerException(status);
		}
		
		return listener.getBranchNames()[0];
	}


	
	/**
	 * Determine the predecessor of the given file for this change
	 * @param change the change containing the state
	 * @param monitor a progress monitor
	 * @return the revision and path of the predecessor
	 * @throws TeamRepositoryException 
	 */
	protected String[] getPredecessor(IChange change, IProgressMonitor monitor) throws TeamRepositoryException {
		IFileItemHandle item = (IFileItemHandle)change.item();
		
		if (isLatestState((IFileItemHandle)change.beforeState(), item)) {
			return getPathAndRevision((IFileItemHandle)change.beforeState(), item, monitor);
		} else {
			for (Iterator iter = change.mergeStates().iterator(); iter.hasNext();) {
				IFileItemHandle state = (IFileItemHandle)iter.next();
				if (isLatestState(state, item)) {
					return getPathAndRevision(state, item, monitor);
				}
			}
		}
		
		return getPathAndRevision((IFileItemHandle)change.beforeState(), item, monitor);
	}
	
	/**
	 * Determines whether the change starts from the latest known state of its item,
	 * either through its before state or one of its merge states.
	 * @param change
	 * @return
	 */
	protected boolean changesLatest(IChange change) {
		IFileItemHandle item = (IFileItemHandle)change.item();
		
		if (isLatestState((IFileItemHandle)change.beforeState(), item)) {
			return true;
		}
		
		for (Iterator iter = change.mergeStates().iterator(); iter.hasNext();) {
			IFileItemHandle state = (IFileItemHandle)iter.next();
			if (isLatestState(state, item)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Given a state and an item, returns an array containing the states revision and path
	 * 
	 * @param state
	 * @param item
	 * @param monitor 
	 * @return
	 * @throws TeamRepositoryException 
	 */
	protected String[] getPathAndRevision(IFileItemHandle state, IFileItemHandle item, IProgressMonitor monitor) throws TeamRepositoryException {
		String [] result = new	String[2];
		
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		String rev;
		String path;
		if (state == null) {
			rev = null;
			// Check in the path map
			path = (String)((CVSSyncImportParticipant)getParticipant()).getStatePathMap().get(item.getItemId().getUuidValue());
			
			if (path == null) {			
				path = pfsView.getPath(item, false, progress.newChild(95));
				
				// Check our item map
				if (path == null) {
					path = (String)itemMap.get(item.getItemId());
					
					if (path == null) {
						// We don't know what path this goes under
						// See if there is anything we can salvage from the name of the item
						path = pfsView.getPath(item, true, progress.newChild(5));
						if (path.length() == 0) {
							path = UNKNOWN_PATH + Math.abs(rnd.nextInt()) + "/Unknown";
						} else {
							// There might be some categorical information in the path
							path = UNKNOWN_PATH + Math.abs(rnd.nextInt()) + path;
						}
					} else {
						// It was used before, so just use it here
						path = "/" + path;
					}
				} 
			}
		} else {
			rev = (String)getStateRevisionMap().get(state.getStateId().getUuidValue());
			path = (String)((CVSSyncImportParticipant)getParticipant()).getStatePathMap().get(state.getStateId().getUuidValue());
		}

		monitor.done();
		
		result[0] = rev;
		result[1] = path;
				
		return result;
	}
	
	/**
	 * latestFileStates must hold an entry for the item. A null state, meaning the item didn't
	 * exist before, matches only the item-id marker.
	 */
	protected boolean isLatestState(IFileItemHandle state, IFileItemHandle item) {
		UUID latestState = (UUID)latestFileStates.get(item.getItemId());
		
		if (state == null) {
			return latestState.equals(item.getItemId());
		} else {
			return latestState.equals(state.getStateId());
		}
	}

	/**
	 * Returns the change sets, in the given order, after which every folder and file has exactly
	 * one live state. Only at those points can directories be committed without missing files.
	 * Each item starts with its latest known state; a change removes the state it starts from and
	 * any merge states, then adds its result. A deletion, or a missing before state, is
	 * represented by the item id itself. Throws if any item still has several live states after
	 * the last change set.
	 */
	protected List getDirCommitList(List changeSets) {

		// Sized so the combined folder and file entries fit without a rehash at the default load
		// factor of 0.75. For example, 30 folders and 60 files give 90 / 0.75 = 120.
		Map latestStates = new HashMap((int)((latestFolderStates.size() + latestFileStates.size()) / 0.75));
		
		// Scan the change sets and see which ones contain enough data to do directory deliveries without missing files
		List dirCommitList = new ArrayList(changeSets.size());
		Set itemsWithMultipleStates = new HashSet();
		for (Iterator iter = latestFolderStates.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			latestStates.put(entry.getKey(), new HashSet(Collections.singleton(entry.getValue())));
		}
		
		for (Iterator iter = latestFileStates.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			latestStates.put(entry.getKey(), new HashSet(Collections.singleton(entry.getValue())));
		}
		
		for (Iterator changeSetIter = changeSets.iterator(); changeSetIter.hasNext();) {
			IChangeSet cs = (IChangeSet) changeSetIter.next();
			for (Iterator changeIter = cs.changes().iterator(); changeIter.hasNext();) {
				IChange change = (IChange) changeIter.next();
				Set states = (Set)latestStates.get(change.item().getItemId());
				if (change.beforeState() != null) {
					states.remove(change.beforeState().getStateId());
				} else {
					states.remove(change.item().getItemId());
				}
				
				for (Iterator mergeIter = change.mergeStates().iterator(); mergeIter.hasNext();) {
					IVersionableHandle handle = (IVersionableHandle) mergeIter.next();
					if (handle != null) {
						states.remove(handle.getStateId());
					} else {
						states.remove(change.item().getItemId());
					}
				}
				
				if (change.afterState() != null) {
					states.add(change.afterState().getStateId());
				} else {
					// Deletion
					states.add(change.item().getItemId());
				}
				
				// See if all of the states have found successors/created successors
				if (states.size() > 1) {
					itemsWithMultipleStates.add(change.item().getItemId());
				} else {
					itemsWithMultipleStates.remove(change.item().getItemId());
				}
			}
			if (itemsWithMultipleStates.isEmpty()) {
				dirCommitList.add(cs);
			}
		}
		
		if (!itemsWithMultipleStates.isEmpty()) {
			throw new IllegalStateException("There are uncaught gaps in the configuration");
		}
		
		return dirCommitList;
	}
	
	protected List<IVersionable> getAffectedItemStates(List<IVersionableHandle> affectedItems, IProgressMonitor monitor)throws TeamRepositoryException  {
		List affected = super.getAffectedItemStates(affectedItems, monitor);
		latestFolderStates = new HashMap((int)(affected.size() / 0.75));
		latestFileStates = new HashMap((int)(affected.size() / 0.75));
		// The two lists are walked in step, so the superclass must return one state per handle, in
		// the same order. A null state means deleted, and the item id is stored as the
		// latest-state marker.
		for (Iterator affectedIter = affected.iterator(), affectedItemIter = affectedItems.iterator(); affectedIter.hasNext();) {
			IVersionableHandle state = (IVersionableHandle)affectedIter.next();
			IVersionableHandle item = (IVersionableHandle)affectedItemIter.next();

			if (item instanceof IFolderHandle) {
				if (state != null) {
					latestFolderStates.put(state.getItemId(), state.getStateId());
				} else {
					// Deleted, so reset latest state to item id
					latestFolderStates.put(item.getItemId(), item.getItemId());
				}
			} else if (item instanceof IFileItemHandle) {
				if (state != null) {
					latestFileStates.put(state.getItemId(), state.getStateId());
				} else {
					// Deleted, so reset latest state to item id
					latestFileStates.put(item.getItemId(), item.getItemId());
				}
			}
		}
		
		return affected;
	}
	
	/**
	 * Ensure the given path actually exists in CVS, creating
	 * intermediate folders if they don't exist on the remote server.
	 * @param path a path
	 * @param repo the location of the repository in which to create it
	 * @param tag name of the branch in which to create it, or null for HEAD
	 * @param monitor a progress monitor
	 * @return the most recently created RemoteFolder
	 * @throws CVSException
	 */
	private RemoteFolder createFolder(String path, ICVSRepositoryLocation repo, CVSTag tag, IProgressMonitor monitor) throws CVSException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		
		progress.subTask("Create path: " + path);
		if (existingFolders == null) {
			buildExistingFolders();
		}
		
		// Check path in question and first parent that exists
		Set existingFoldersInRepo = (Set)existingFolders.get(repo);
		if (existingFoldersInRepo == null) {
			existingFoldersInRepo = new HashSet();
			existingFolders.put(repo, existingFoldersInRepo);
		}
		
		List toCreate = new ArrayList();
		// Walks up until a known folder or the root; toCreate holds the deepest folder first. For
		// /a/b/c with /a known, toCreate is [/a/b/c, /a/b] and path ends at /a.
		for (;!existingFoldersInRepo.contains(path) && !path.equals("/");path = CVSUtil.getParentFolderPath(path)) {
			toCreate.add(path);
		}
		
		monitor.beginTask("creating " + path, toCreate.size() + 1);
		Session session = getSessionFor(repo, progress.newChild(1));
		RemoteFolder folder;
		if (!path.equals("/")) {
			// Create remote folder with topmost existing parent 
			folder = new RemoteCVSFolder(null, repo, path, tag, pathMap);
			pathMap.put(path, folder);
		} else {
			folder = (RemoteFolder)session.getLocalRoot(); 
		}
		
		// Go downward, creating folders as needed, from first nonexistent parent path
		for (ListIterator pathIter = toCreate.listIterator(toCreate.size()); pathIter.hasPrevious();) {
			String childPath = (String) pathIter.previous();
			folder = new RemoteCVSFolder(folder, repo, childPath, tag, pathMap);
			pathMap.put(childPath, folder);
			IStatus status = CVSUtil.retryCommand(Command.ADD, session, Command.NO_GLOBAL_OPTIONS, Command.NO_LOCAL_OPTIONS, 
					new ICVSResource[] { folder }, null, progress.newChild(1));
			// Error messages do not cause the return status to be an ERROR status as it is in normal CVS
			if (status.getCode() == -10) {
				throw new CVSServerException(status);
			}
			
			existingFoldersInRepo.add(childPath);
		}
		monitor.done();
		
		return folder;
	}

	/**
	 * Built once, on first use. Every ancestor of a file with an imported version is taken to
	 * exist. The climb stops at an ancestor already recorded, because its own ancestors were
	 * recorded with it; "/" is never stored.
	 */
	private void buildExistingFolders() {
		existingFolders = new HashMap();
		for (Iterator keyIter = ((CVSSyncImportParticipant)getParticipant()).getLatestImportedVersions().keySet().iterator(); keyIter.hasNext();) {
			ICVSRemoteResource resource = getResourceForPath((String) keyIter.next());

			Set existingFoldersInRepo = (Set)existingFolders.get(resource.getRepository());
			if (existingFoldersInRepo == null) {
				existingFoldersInRepo = new HashSet();
				existingFolders.put(resource.getRepository(), existingFoldersInRepo);
			}

			String path = CVSUtil.getParentFolderPath("/" + resource.getRepositoryRelativePath());
			for (;!existingFoldersInRepo.contains(path) && !path.equals("/");path = CVSUtil.getParentFolderPath(path)) {
				existingFoldersInRepo.add(path);
			}
		}
	}

	private Session getSessionFor(ICVSRepositoryLocation location, IProgressMonitor monitor) throws CVSException {
		SubMonitor progress = SubMonitor.convert(monitor, 1);
		
		int i;
		// Sessions fill the array from index 0 with no gaps, so the first null slot ends the
		// search. There is one slot per mapped resource, which limits the helper to that many
		// distinct repository locations.
		for (i=0;(i<session.length) && (session[i] != null);i++) {
			if (session[i].getCVSRepositoryLocation().equals(location)){
				monitor.done();
				return session[i];
			}
		}
		
		if (i >= session.length) {
			throw new RuntimeException("Something is wrong, have too many sessions open");
		}
		
		RemoteFolder root = new RemoteCVSFolder(null, location, "", null, pathMap);
		session[i] = new Session(location, root);
		
		session[i].open(progress.newChild(1));
		
		monitor.done();
		return session[i];
	}
	
	private ICVSRemoteResource getResourceForPath(String path) {
		return ((CVSSyncImportParticipant)getParticipant()).getCVSResourceMap().getResourceFor(path);
	}
	
	/** 
	 * @param monitor
	 * @return A map from IItem#getItemId() to String paths, minus the leading slash
	 * @throws TeamRepositoryException 
	 */
	protected Map getCurrentItemMap(IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		
		Map itemMap = new HashMap();
		
		IFolderHandle folder = (IFolderHandle) pfsView.locate("/", progress.newChild(1));
		
		List<Map<String, IVersionableHandle>> childEntries = pfsView.getChildren(Collections.singletonList(folder), progress.newChild(1));
		
		List paths = Collections.singletonList("");
		
		int ticksRemaining = 1000;

		progress.setWorkRemaining(ticksRemaining);
		for (;;) {
			
			List newPaths = new ArrayList(paths.size() * 2);
			List toFetch = new ArrayList(newPaths.size());
			Iterator<String> pathIter = paths.iterator();
			for (Map<String,IVersionableHandle> childMap : childEntries) {
				String folderPath = pathIter.next();
				
				for (Map.Entry<String, IVersionableHandle> e : childMap.entrySet()) {
					IVersionableHandle item = e.getValue();
					String name = e.getKey();
					if (item instanceof IFileItemHandle) {
						itemMap.put(item.getItemId(), folderPath + name);
					} else if (item instanceof IFolderHandle) {
						toFetch.add(item);
						newPaths.add(folderPath + name + '/');
					}
				}
			}
			
			if (toFetch.isEmpty()) {
				break;
			}
			
			paths = newPaths;
			
			// Take half of the remaining ticks
			int ticks = ticksRemaining / 2;
			ticksRemaining -= ticks;
			
			childEntries = pfsView.getChildren(toFetch, progress.newChild(ticks));
		}
		monitor.done();
		
		return itemMap;
	}
	
	/**
	 * The caller owns the returned file and must delete it; deleteOnExit is a backstop. On failure
	 * the file is deleted here before the exception propagates.
	 */
	protected File retrieveContents(IFileItem file, IProgressMonitor monitor) throws IOException, TeamRepositoryException {
		File tmp = File.createTempFile("content", null);
		boolean success = false;
		try {
			tmp.deleteOnExit();
			FileSystemCore
					.getContentManager(
							getParticipant().getWorkspace().teamRepository())
					.retrieveContent(file, file.getContent(),
							new FileOutputStream(tmp), monitor);
			success = true;
		// On success, we hold on to the file until it is done with it.  After
		// any exception, we then throw it away.
		} finally {
			if (!success) {
				tmp.delete();
			}
		}

		return tmp;
	}

	protected void writeSyncInfo(File file) throws IOException {
		CVSSyncImportParticipant participant = (CVSSyncImportParticipant)getParticipant(); 
		CVSSyncFileWriter writer = new CVSSyncFileWriter(
				participant.getWorkspace(),
				participant.getComponent(),
				participant.getCommittedChangeSets(),
				participant.getBaseStateRevisionMap(),
				participant.getCVSResourceMap(),
				participant.getLatestFileVersions(),
				participant.getStatePathMap(),
				false);
		
		writer.writeFile(file);
	}

	protected void writeSyncInfo(IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		CVSSyncImportParticipant participant = (CVSSyncImportParticipant)getParticipant();
		CVSSyncFileWriter writer = new CVSSyncFileWriter(
				participant.getWorkspace(),
				participant.getComponent(),
				participant.getCommittedChangeSets(),
				participant.getBaseStateRevisionMap(),
				participant.getCVSResourceMap(),
				participant.getLatestFileVersions(),
				participant.getStatePathMap());
		
		writer.write(monitor);
		
		IChangeSetHandle syncChangeSet = writer.getLastChangeSet();
		getParticipant().acceptedChangeSets(Collections.singleton(syncChangeSet), getParticipant().getBaseStateRevisionMap());
		getParticipant().updateSyncFileHandle(writer.getLastUpdateReport());
	}

	/**
	 * Text or binary keyword substitution is chosen by Team's file content manager from the name
	 * and contents. With null contents, as for a deletion, the choice rests on the name and an
	 * empty stream.
	 */
	protected Command.KSubstOption getMode(String path, File contents) {
		return Team.getFileContentManager().getType(new SourceControlStorage(path, contents)) == Team.TEXT ? Command.KSUBST_TEXT : Command.KSUBST_BINARY;
	}


	private static class SourceControlStorage implements IStorage {

		/**
		 * Shared between instances; it holds no state and always reports end of stream.
		 */
		private static final InputStream EMPTY_INPUT_STREAM = new InputStream() {public int read() throws IOException {return -1;}};
		private IPath path;
		private File contents;

		public SourceControlStorage(String path, File contents) {
			super();
			this.path = Path.fromOSString(path);
			this.contents = contents;
		}
		
		public String getName() {
			return path.lastSegment();
		}

		public IPath getFullPath() {
			return path;
		}

		public boolean isReadOnly() {
			return true;
		}

		public InputStream getContents() throws CoreException {
			if (contents == null) {
				return EMPTY_INPUT_STREAM;
			} else {
				try {
					return new FileInputStream(contents);
				} catch (IOException e) {
					throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.scm.client.importz.cvs", 0, e.getMessage() == null ? "" : e.getMessage(), e));
				}
			}
		}

		public Object getAdapter(Class adapter) {
			if (adapter.isInstance(this)) {
				return this;
			} else {
				return null;
			}
		}
		
	}

	
	/**
	 * Delivery is only allowed when every mapped resource is on HEAD or on a branch.
	 * @return
	 */
	public boolean allowsDeliver() {
		ICVSRemoteResource[] resources = ((CVSSyncImportParticipant)getParticipant()).getCVSResourceMap().getResources();
		
		for (int i = 0; i < resources.length; i++) {
			CVSTag tag = CVSUtil.getTag(resources[i]);
			if ((tag.getType() != CVSTag.HEAD) && (tag.getType() != CVSTag.BRANCH)) {
				return false;
			}
		}
		return true;
	}
}
