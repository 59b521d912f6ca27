/*
 * Checks local file-system changes into a repository workspace component and records the committed
 * state back into the local copy file area. execute takes three locks in order: the repository
 * workspace write lock, the Eclipse workspace root rule and a copy file area lock. It then
 * resolves the pending changes, cancels ignored ones, optionally verifies that shares are in sync,
 * widens the selection with the changes it depends on, and groups the changes by chosen change
 * set. commitChanges uploads file content through a content manager session, builds one list of
 * configuration operations per change set, commits, and then writes new item info into the copy
 * file area. The inner CheckinUploadHandler and the outer operation share per-item results through
 * maps keyed by item UUID, which updateMetadata reads after the commit and which are then set to
 * null.
 */
package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileItemInfo;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.InverseFileItemInfo;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaStore;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeTracker;
import com.ibm.team.filesystem.client.internal.operations.AbstractCommitOperation;
import com.ibm.team.filesystem.client.internal.operations.VerifySharesOperation;
import com.ibm.team.filesystem.client.internal.utils.FlowNodeLock;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.client.internal.utils.WorkspaceLockUtil;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.DilemmaHandler;
import com.ibm.team.filesystem.client.operations.IFailedUpload;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.internal.FileItem;
import com.ibm.team.filesystem.common.internal.FilesystemFactory;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.operations.ChangeSetChooser;
import com.ibm.team.filesystem.rcp.core.internal.operations.FailedUpload;
import com.ibm.team.filesystem.rcp.core.internal.resources.ContentProperties;
import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceUtil;
import com.ibm.team.filesystem.rcp.core.internal.resources.ShareableResource;
import com.ibm.team.repository.client.IContentManagerInputStreamProvider;
import com.ibm.team.repository.client.IContentManagerSession;
import com.ibm.team.repository.client.util.UploadAdapter;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.ContentLineDelimiterError;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.common.utils.HashComputingInputStream;
import com.ibm.team.repository.common.utils.LineDelimiterUtil;
import com.ibm.team.repository.common.utils.LineDelimiterVerifier;
import com.ibm.team.repository.common.utils.ReaderToInputStream;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.repository.common.utils.VerifyConvertToCRInputStream;
import com.ibm.team.repository.common.utils.VerifyConvertToCRLFInputStream;
import com.ibm.team.repository.common.utils.VerifyConvertToLFInputStream;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IComponentStateSummary;
import com.ibm.team.scm.common.dto.IItemUpdateReport;
import com.ibm.team.scm.common.dto.ISyncTime;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.Folder;
import com.ibm.team.scm.common.internal.ScmFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Checksum;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Commits either explicit local changes or the pending changes of given shareables, into a given
 * change set or into change sets picked per change. The fields below carry upload results from the
 * upload callbacks to the metadata step.
 */
public class NewCheckInOperation extends AbstractCommitOperation {
	/**
	 * Default copy file area; its root is used to find the change tracker and the shares, and it
	 * is locked for the whole commit.
	 */
	private final CopyFileAreaStore cfa;
	/**
	 * Null until execute fills it, unless a constructor was given explicit changes;
	 * getTraceMessage reads its length.
	 */
	private 	ILocalChange[] toCommit;
	/**
	 * Comment for a change set created when a group has no chosen change set and the component has
	 * no current one; the change-set constructors set it to the empty string.
	 */
	private final String newChangeSetComment;
	/**
	 * Only consulted when toCommit is null; if this is also null, every pending change of the
	 * component is committed.
	 */
	private IShareable[] shareablesToCommit;
	/**
	 * Local modification stamp per item id, written by CheckinUploadHandler.init and again by
	 * convert after a rewrite, and read by updateMetadata.
	 */
	private Map <UUID, Long> modTimes = new HashMap<UUID, Long>();
	/**
	 * Size of the uploaded, delimiter-converted bytes per item id. uploadCompleted fills it
	 * together with the next two maps while holding this map's lock.
	 */
	private Map <UUID, Long> uploadContentSize = new HashMap<UUID, Long>();
	/**
	 * Checksum computed over the uploaded stream, turned into a HashCode for the stored item info.
	 */
	private Map <UUID, Checksum> uploadHashCode = new HashMap<UUID, Checksum>();
	/**
	 * Content returned by the repository for each upload; addConfigOp attaches it to the saved
	 * file item, and updateMetadata copies its properties.
	 */
	private Map <UUID, Content> uploadContent = new HashMap<UUID, Content>();
	/**
	 * Executable flag per file, recorded in addConfigOp even when no content is uploaded, so
	 * updateMetadata can store it for every saved file.
	 */
	private Map <UUID, Boolean> executable = new HashMap<UUID, Boolean>();
	/**
	 * Handlers whose local file must be rewritten with the expected delimiters; they are converted
	 * only after the session has joined and no upload failed.
	 */
	private List<CheckinUploadHandler> filesNeedingConversion = new ArrayList<CheckinUploadHandler>();
	/**
	 * Statuses from failed uploads; if any are present after the session joins, commitChanges
	 * raises them instead of the session's own error status.
	 */
	private List<IStatus> failureUploads = new ArrayList<IStatus>();
	/**
	 * Line-delimiter dilemmas where the handler answered to continue the upload, gathered under
	 * this list's lock.
	 */
	private List<IFailedUpload> failedUploads = new ArrayList<IFailedUpload>();

	/**
	 * Commits the pending changes of the given shareables into an existing change set; each
	 * shareable must be shared and belong to the component.
	 */
	public NewCheckInOperation(IWorkspaceConnection workspace, IComponentHandle component, 
							   IShareable[] shareablesCommit, IChangeSetHandle changeSet, 
							   CommitDilemmaHandler commitProblemHandler) {
		
		super(workspace, component, changeSet, commitProblemHandler);
		validateShareablesToCommit(component, shareablesCommit);
		cfa = CopyFileAreaStore.getDefaultCopyFileArea();
		this.toCommit = null;
		this.shareablesToCommit = shareablesCommit;
		newChangeSetComment = "";
	}
	
	/**
	 * Commits the pending changes of the given shareables, letting the chooser pick change sets; a
	 * null comment is rejected up front because it may be needed to create a change set.
	 */
	public NewCheckInOperation(IWorkspaceConnection workspace, IComponentHandle component, 
								IShareable[] shareablesCommit, String newChangeSetComment, 
								CommitDilemmaHandler commitProblemHandler) {
		super(workspace, component, commitProblemHandler);
		validateShareablesToCommit(component, shareablesCommit);
		if(newChangeSetComment == null) {
			throw new IllegalArgumentException();
		}
		cfa = CopyFileAreaStore.getDefaultCopyFileArea();
		this.toCommit = null;
		this.shareablesToCommit = shareablesCommit;
		this.newChangeSetComment = newChangeSetComment;
	}
	
	/**
	 * Throws IllegalArgumentException for a null array, an unshared shareable, or a share whose
	 * sharing descriptor names another component; an empty array passes.
	 */
	private void validateShareablesToCommit(IComponentHandle component, IShareable[] shareablesCommit) {
		if (shareablesCommit == null)
			throw new IllegalArgumentException();
		
		for (IShareable shareable : shareablesCommit) {
			IShare share = shareable.getShare();
			if (share == null)
				throw new IllegalArgumentException();
			if (!share.getSharingDescriptor().getComponent().sameItemId(component))
				throw new IllegalArgumentException();				
		}
	}
	
	/**
	 * Commits explicit changes into an existing change set; passing null changes makes execute
	 * commit every pending change of the component, because shareablesToCommit stays null.
	 */
	public NewCheckInOperation(IWorkspaceConnection workspace, IComponentHandle component, 
							   IChangeSetHandle changeSet, ILocalChange[] toCommit, 
							   CommitDilemmaHandler commitProblemHandler) {
		super(workspace, component, changeSet, commitProblemHandler);
		cfa = CopyFileAreaStore.getDefaultCopyFileArea();
		this.toCommit = toCommit;
		this.newChangeSetComment = "";
	}
	
	/**
	 * Commits explicit changes with change sets chosen per change; the comment must be non-null.
	 */
	public NewCheckInOperation(IWorkspaceConnection workspace, IComponentHandle component, 
			                   ILocalChange[] toCommit, String newChangeSetComment, 
			                   CommitDilemmaHandler commitProblemHandler) {
		
		super(workspace, component, commitProblemHandler);
		if (newChangeSetComment == null) {
			throw new IllegalArgumentException();
		}
		cfa = CopyFileAreaStore.getDefaultCopyFileArea();
		this.toCommit = toCommit;
		this.newChangeSetComment = newChangeSetComment;
	}

	/**
	 * The locks are released in reverse order in nested finally blocks, so a failure at any step
	 * still frees the copy file area, the workspace rule and the repository lock.
	 */
	protected void execute(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		SubMonitor mon = SubMonitor.convert(monitor, Messages.NewCheckInOperation_ProgressMessage, 100);
		mon.setTaskName(Messages.NewCheckInOperation_ProgressMessage);
		// Write lock on the repository workspace for this one component; its determinants are
		// later handed to the change set chooser.
		FlowNodeLock jazzWorkspaceLock = WorkspaceLockUtil.acquireWrite(workspace, Collections.singleton(component), Collections.EMPTY_LIST);
		try {
			LocalChangeManager lcm = (LocalChangeManager)FileSystemCore.getSharingManager().getLocalChangeManager();
			ISchedulingRule workspaceRule = ResourcesPlugin.getWorkspace().getRoot();
			try {
				// Holding the workspace root rule keeps other Eclipse jobs from changing resources
				// while changes are read and local files may be rewritten.
				Job.getJobManager().beginRule(workspaceRule, mon.newChild(1));
				ISchedulingRule rule = this.cfa.lock(this.component, this.workspace.getResolvedWorkspace(), mon.newChild(1));
				try {
					// With no tracker there is no local state for this workspace and component, so
					// execute returns without committing anything.
					LocalChangeTracker lct = lcm.findTracker(this.workspace.getResolvedWorkspace(), this.component, this.cfa.getRoot());
				
					//Could not find any local state.
					if(lct == null) {
						return;
					}
					
					// The tracker's monitor is held across the whole selection and commit, so the
					// pending changes read here cannot shift underneath the commit.
					synchronized(lct) {
						// Pending changes are synced first so the change list below reflects the
						// latest local edits.
						lcm.syncPendingChanges(this.workspace.getResolvedWorkspace(), this.component, this.cfa.getRoot());
						String checkInMsg = NLS.bind(Messages.NewCheckInOperation_ProgresMessageCheckIn, new Object[]{this.workspace.getResolvedWorkspace().getName()});
						mon.setTaskName(checkInMsg);
						
						// Explicit changes win; otherwise the changes come from the given
						// shareables, or, when those are null too, from the whole component.
						if(this.toCommit == null) {
							if(this.shareablesToCommit == null) {
								this.toCommit = lcm.getPendingChanges(this.workspace.getResolvedWorkspace(), this.component, this.cfa.getRoot());
							} else {
								this.toCommit = lcm.getPendingChanges(shareablesToCommit);
							}
						}
						HashMap<String, IShare> toVerify = new HashMap<String, IShare>();
						List toCancel = new ArrayList();
						SharingManager sharingManager = SharingManager.getInstance();
						// Each change's shareable is looked up through its share. Ignored
						// shareables have their change cancelled instead of committed. The other
						// shares are keyed by path, so a share reached by many changes is verified
						// once.
						for (int i=0;i<toCommit.length;i++) {
							IShare share = sharingManager.getShare(cfa.getRoot(), toCommit[i].getPath());
							IShareable shareable = share.getShareable(toCommit[i].getPath(), toCommit[i].getTarget() instanceof IFolderHandle);
							if (shareable.shouldBeIgnored())
								toCancel.add(toCommit[i]);
							else 
								toVerify.put(share.getPath().toString(), share);
						}
						
						// A handler of the wrong kind is replaced by the default commit handler,
						// because the verification step needs commit-specific answers.
						DilemmaHandler dilemmaHandler = getDilemmaHandler(); 
						if (!(dilemmaHandler instanceof CommitDilemmaHandler))
							dilemmaHandler = CommitDilemmaHandler.getDefault();
						
						// Verification runs only when it is enabled and the handler has not
						// already chosen to ignore every out-of-sync share.
						if (verifyInSyncEnabled() && !((CommitDilemmaHandler)dilemmaHandler).willIgnoreAllSharesOutOfSync()) {						
							if (!toVerify.isEmpty()) {
								VerifySharesOperation verifyOp = new VerifySharesOperation(sharingManager.getDefaultCFARoot(), (CommitDilemmaHandler)dilemmaHandler);
								verifyOp.addToVerify(this.workspace, toVerify.values());
								verifyOp.run(mon.newChild(10));
							}
						}
						
						if (!toCancel.isEmpty()) {
							// Cancelled changes are skipped later by addRequiredChanges, which
							// drops any change whose isCanceled is true.
							lcm.cancelChanges((ILocalChange[])toCancel.toArray(new ILocalChange[toCancel.size()]));
						}
						
						Collection<IAuditable> determinants = new ArrayList<IAuditable>();
						jazzWorkspaceLock.addDeterminants(determinants);
						// The chooser receives the determinants gathered by the workspace lock.
						ChangeSetChooser organizer = new ChangeSetChooser(this.workspace, determinants);
						HashMap<UUID, IChangeSetHandle> changeSetsToCommit = new HashMap<UUID, IChangeSetHandle>();					
						HashMap <UUID, Set<ILocalChange>> changesToCommit = new HashMap<UUID, Set<ILocalChange>>();
						
						// Progress split: 1 unit to widen the selection, 1 to choose change sets,
						// 9 marked worked after grouping, and 90 for uploading and committing.
						mon.setWorkRemaining(100);
						Set<ILocalChange> allChanges = addRequiredChanges(this.toCommit, lct, mon.newChild(1));
						SubMonitor iterProgress = mon.newChild(1);
						iterProgress.setWorkRemaining(allChanges.size());
						// Changes are grouped by the item id of their best change set. A null
						// choice goes under the null key, which HashMap accepts; commitChanges
						// later maps that key to the current or a new change set.
						for(ILocalChange change : allChanges) {
							IChangeSetHandle bestChangeSet = organizer.getBestChangeSet(this.component, change.getTarget(), this.changeSet, iterProgress.newChild(1));
							UUID key;
							if(bestChangeSet != null) {
								key = bestChangeSet.getItemId();
								changeSetsToCommit.put(key, bestChangeSet);
							} else {
								key = null;
							}
							Set<ILocalChange> changes = changesToCommit.get(key);
							if (changes == null) {
								changes = new HashSet<ILocalChange>();
								changesToCommit.put(key, changes);
							}
							changes.add(change);
						}
						mon.worked(9);
						checkCancelled(mon);
						
						commitChanges(changesToCommit, changeSetsToCommit, lcm, checkInMsg, mon.newChild(90));
					}
				} finally {
					this.cfa.release(rule, mon.newChild(1));
				}
			} finally {
				Job.getJobManager().endRule(workspaceRule);
				mon.done();
			}
		} finally {
			WorkspaceLockUtil.release(jazzWorkspaceLock);
		}
	}
	
	/**
	 * Actually commit the changes by calling the repository.
	 *  
	 * @param changesToCommit - A map of change set ids to the changes they contain.  Null is the key if no change set is set.
	 * @param changeSetsToCommit - A map of changes set ids to their corresponding ChangeSetHandles.
	 * @param lcm - The current LocalChangeManager
	 * @param checkInMsg - The msg that will be set in the Progress monitor if any.
	 * @param progress - A progress monitor.
	 * @throws FileSystemClientException
	 * @throws TeamRepositoryException
	 */
	private void commitChanges(HashMap<UUID, Set<ILocalChange>> changesToCommit, HashMap<UUID, IChangeSetHandle> changeSetsToCommit, LocalChangeManager lcm, String checkInMsg, IProgressMonitor progress) throws FileSystemClientException, TeamRepositoryException {
		// Progress split: 40 for the upload session, 5 for local conversions and 5 for building
		// operations; the last 60 cover 50 for the commit, 5 for metadata and 5 for any incidental
		// update.
		SubMonitor mon = SubMonitor.convert(progress, 100);
		IWorkspaceConnection.IConfigurationOpFactory configOpFactory = this.workspace.configurationOpFactory();
		
		int numChanges = 0;
		int numUploads = 0;
		
		// First pass only counts, so the session can be created knowing how many uploads to expect
		// and the collections below can be sized up front.
		for(Iterator<Set<ILocalChange>> k = changesToCommit.values().iterator(); k.hasNext(); ) {
			Set<ILocalChange> changes = k.next();			
			numChanges += changes.size();
			for(ILocalChange chg : changes) {
				// Only file targets whose type has bit 1 or bit 2 set carry content to upload; bit
				// 2 is the addition bit that addDependentChangesForNewParent asserts.
				if((chg.getTarget() instanceof IFileItemHandle) && (chg.getType() & 3) != 0) {
					numUploads++;
				}
			}
		}
		
		//Upload the content if any.
		if(numUploads != 0) {
			// Session sized to the number of uploads; each CheckinUploadHandler supplies the
			// stream and the content properties, and receives the callbacks.
			IContentManagerSession session = this.workspace.teamRepository().contentManager().createSession(
					NLS.bind(Messages.NewCheckInOperation_ProgressMessageUpload, new Object[]{workspace.getName()}), false,
					numUploads,	mon.newChild(40));
			
			try {	
				for(Iterator<Set<ILocalChange>> k = changesToCommit.values().iterator(); k.hasNext(); ) {	
					Set<ILocalChange> changes = k.next();
					for(ILocalChange chg : changes) {
						if((chg.getTarget() instanceof IFileItemHandle) && (chg.getType() & 3) != 0) {
							CheckinUploadHandler uh = new CheckinUploadHandler(chg);
							session.storeContent(uh);
						}
					}
				}
			} catch(TeamRepositoryException e) {
				//Ignore we will collect the status later and not immediately exit if there was an upload error.
			}
			// join waits for every stored upload, so all uploadCompleted and uploadFailed
			// callbacks have run before their shared results are read.
			session.join();
			//Throw any failures on Dilemma Exceptions.
			
			if(!failureUploads.isEmpty()) {
				// Statuses from the handlers take precedence over the session's aggregate error
				// status.
				RepositoryUtils.throwAppropriateException(Messages.NewCheckInOperation_ErrorMessageUpload, failureUploads.toArray(new IStatus[failureUploads.size()]));
			} else {
				RepositoryUtils.throwAppropriateException(Messages.NewCheckInOperation_ErrorMessageUpload, session.getErrorStatus());
			}
			// Conversion runs only after both error checks, so a local file is rewritten only when
			// its upload was accepted. Each handler gets one progress unit.
			SubMonitor subProgress = mon.newChild(5);
			subProgress.setWorkRemaining(filesNeedingConversion.size());
			for (Iterator<CheckinUploadHandler> i = filesNeedingConversion.iterator(); i.hasNext();) {
				CheckinUploadHandler uh = i.next();
				uh.convert(subProgress.newChild(1));
			}	
		}
		// Cleared so that convert results are not reused.
		filesNeedingConversion = null;
		
		
		// Capacity numChanges * 4 / 3 keeps the map under the default 0.75 load factor; for
		// example 30 changes give 40 slots. Insertion order keeps the leftover deletions in group
		// order for updateMetadata.
		Map <UUID, ILocalChange> changes = new LinkedHashMap<UUID, ILocalChange>(numChanges * 4 / 3);
		Collection<ILocalChange> allLocalChanges = new ArrayList<ILocalChange>(numChanges);
		ArrayList<IChangeSetHandle> changeSets = new ArrayList<IChangeSetHandle>(changesToCommit.size());
		ArrayList<Collection<? extends IWorkspaceConnection.IConfigurationOp>> configOps = new ArrayList<Collection<? extends IWorkspaceConnection.IConfigurationOp>>(changesToCommit.size());

		SubMonitor subProgress = mon.newChild(5);
		subProgress.setWorkRemaining(changesToCommit.size());
		// One operation list per change-set group. A group that yields no operations is skipped,
		// so no change set is created or committed for it.
		for(Iterator<Map.Entry<UUID, Set<ILocalChange>>> i = changesToCommit.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry<UUID, Set<ILocalChange>> entry = i.next();
			
			Collection<ILocalChange> allChanges = entry.getValue();
			allLocalChanges.addAll(allChanges);
			List<IWorkspaceConnection.IConfigurationOp> allOps = new ArrayList<IWorkspaceConnection.IConfigurationOp>(allChanges.size());
			
			for(ILocalChange chg : allChanges) {
				addConfigOp(chg, configOpFactory, allOps, subProgress);
			}
			
			if(!allOps.isEmpty()) {
				for (ILocalChange changeToCommit : allChanges) {
					// Cancelled changes and bit-16 changes are kept out of the map that
					// updateMetadata consumes; addConfigOp makes no operation for bit-16 changes.
					if(changeToCommit.isCanceled() || (changeToCommit.getType() & 0x10) != 0) {
						continue;
					}
					
					changes.put(changeToCommit.getTarget().getItemId(), changeToCommit);
				}
				IChangeSetHandle cs;
				// The null key means no change set was chosen: the component's current change set
				// is used, and one is created with newChangeSetComment only if none exists.
				if(entry.getKey() == null) {
					cs = workspace.getCurrentChangeSet(component);
					if(cs == null) {
						cs = workspace.createChangeSet(component, newChangeSetComment, true, subProgress.newChild(1));
					}
				} else {
					cs = changeSetsToCommit.get(entry.getKey());
				}
				// changeSets and configOps are parallel lists, so the operations at index i are
				// committed into the change set at index i.
				changeSets.add(cs);
				configOps.add(allOps);
			}
		}
		subProgress.done();
		//Update the progress monitor.
		mon.setTaskName(checkInMsg);
		checkCancelled(mon);
		
		
		//Commit the changes
		mon.setWorkRemaining(60);
		if(!changeSets.isEmpty()) {
			// A single commit call covers every change set; the resulting report drives the
			// metadata update, the incidental update and the configuration state below.
			IUpdateReport updateReport = this.workspace.commit(changeSets, configOps, mon.newChild(50));
			for(IChangeSetHandle cs : changeSets){
				changeSetsCommitted.put(cs.getItemId(), cs);
			}
			// Metadata is written before the upload maps are set to null, because updateMetadata
			// reads them.
			updateMetadata(updateReport, changes, mon.newChild(5));
			modTimes = null;
			uploadContentSize = null;
			uploadHashCode = null;
			uploadContent = null;
			// The local change manager is told the changes are committed only after the copy file
			// area holds the new states.
			lcm.commitChanges(allLocalChanges.toArray(new ILocalChange[allLocalChanges.size()]));
			
			// If the commit resolved other items incidentally, the workspace is updated from the
			// same report, with the in-sync check turned off for that update.
			if (!updateReport.incidentalResolutionUpdates().isEmpty()) {
				EclipseWorkspaceUpdateOperation op = new EclipseWorkspaceUpdateOperation(this.workspace, Collections.singletonList(updateReport), 2, commitProblemHandler);
				disableVerifyInSync(op);
				op.run(mon.newChild(5));
			}
			updateCFAConfigState(updateReport);
		}
		mon.done();
	}
	
	/**
	 * Turns one local change into at most one configuration operation. Bit 4 (deletion) becomes
	 * delete, or deleteSubtree for folders. Bit 16 produces nothing. Any other change saves a
	 * fresh folder or file item that carries the target's item id.
	 */
	private void addConfigOp(ILocalChange chg, IWorkspaceConnection.IConfigurationOpFactory configOpFactory,
	                         Collection<? super IWorkspaceConnection.IConfigurationOp> allOps, SubMonitor mon) throws FileSystemClientException, TeamRepositoryException {
		if(chg.isType(4)) {
			if(chg.getTarget() instanceof IFolderHandle) {
				allOps.add(configOpFactory.deleteSubtree((IFolderHandle)chg.getTarget()));
			}else{
				allOps.add(configOpFactory.delete(chg.getTarget()));
			}
		} else if(!chg.isType(16)) {
			if(chg.getTarget() instanceof IFolderHandle) {
				Folder folder = ScmFactory.eINSTANCE.createFolder();
				folder.initNew();
				folder.setItemId(chg.getTarget().getItemId());
				folder.setParent(chg.getTargetParent());
				// A folder's name is the last segment of its resulting path, and its parent is the
				// change's target parent.
				folder.setName(chg.getResultingPath().lastSegment());
				allOps.add(configOpFactory.save(folder));
			}else{
				// Unlike folders, a file takes its parent and name from the copy file area info.
				InverseFileItemInfo info = cfa.getItemInfo(chg.getTarget(), component, workspace.getResolvedWorkspace());
				FileItem file = FilesystemFactory.eINSTANCE.createFileItem();
				file.initNew();
				file.setItemId(chg.getTarget().getItemId());
				file.setParent(info.getLocalParent());
				//for case folding we want the case as on the disk
				file.setName(info.getLocalName());
				// Executable flag and timestamp come from the file's local storage at the moment
				// the operation is built.
				IFileStorage storage = ((Shareable)chg.getShareable()).getFileStorage();
				boolean isExecutable = storage.isExecutable();
				file.setExecutable(isExecutable);
				file.setFileTimestamp(new Date(storage.getLocalTimeStamp()));
				executable.put(chg.getTarget().getItemId(), isExecutable);

				// Content source, in order: the content uploaded by this operation, then the
				// content recorded in the copy file area, and only when no content id is stored,
				// the repository's current version of the item.
				IContent uploadedContent = uploadContent.get(chg.getTarget().getItemId());
				if(uploadedContent != null) {
					file.setContent(uploadedContent);
				} else if(info.getStoredContentId() != null) {
					Content content = RepositoryFactory.eINSTANCE.createContent();
					content.setContentId(info.getStoredContentId());
					content.setDeltaPredecessor(info.getStoredDeltaPredecessor());
					content.setLineDelimiter(info.getOriginalLineDelimiter());
					content.setContentType(info.getOriginalContentType());
					content.setContentLength(info.getStoredSize());
					content.setCharacterEncoding(info.getStoredEncoding());
					content.setChecksum(info.getStoredChecksum());
					content.setLineDelimiterCount(info.getStoredNumLineDelimiters());
					file.setContent(content);						
				}else{
					//No stored content id, so take the content of the item in the repository.
					IFileItem fileItem = (IFileItem) this.workspace.configuration(this.component).fetchCompleteItem(info.getVersionableHandle(), mon.newChild(0));
					file.setContent(fileItem.getContent());
				}
				allOps.add(configOpFactory.save(file));
			}
		}	
	}

	/**
	 * Add changes to what was explicitly selected to ensure that things have an anchor point
	 * and that parents are committed before children.  Additionally ensure that things in the case of
	 * deletion that their children are also deleted.
	 * @param changesToBeCommitted - The changes that where specifically chosen to be checkedin.
	 * @param lct - The local change tracker.
	 * @param monitor - A progress monitor
	 * @return the changes to be committed
	 * @throws FileSystemClientException
	 */
	private Set<ILocalChange> addRequiredChanges(ILocalChange[] changesToBeCommitted, LocalChangeTracker lct, IProgressMonitor monitor) throws FileSystemClientException {
		// Worklist expansion: toCommit is used as a stack and the set removes duplicates. A
		// dependent is pushed only when the set did not already hold it, so each change is
		// processed at most once and the loop ends. Cancelled changes are skipped entirely.
		List<ILocalChange> toCommit = new ArrayList<ILocalChange>(Arrays.asList(changesToBeCommitted));
		Set<ILocalChange> changes = new HashSet<ILocalChange>(changesToBeCommitted.length * 4 / 3);
		SubMonitor progress = SubMonitor.convert(monitor, toCommit.size());
		
		while(!toCommit.isEmpty()) {
			ILocalChange change = toCommit.remove(toCommit.size() - 1);
			if(change.isCanceled()) {
				progress.worked(1);
				continue;
			}
			
			changes.add(change);

			// A change with a counterpart brings the counterpart along. For a bit-16 change,
			// parent dependencies are computed from the counterpart instead, since that side holds
			// the target parent.
			if(change.getCounterpart() != null) {
				changes.add(change.getCounterpart());
				if(change.isType(16)) {
					change = change.getCounterpart();
				}
				addDependentChangesForNewParent(change, toCommit, changes, lct);
			} else if(change.isType(2)) {
				addDependentChangesForNewParent(change, toCommit, changes, lct);
			} else if(change.isType(4)) { 
				addDependentChangesForDeletion(change, toCommit, changes, lct);
			}
			// Remaining work is reset to the current stack size plus one before each tick, so
			// progress follows a stack that grows as dependents are found.
			progress.setWorkRemaining(toCommit.size() + 1);
			progress.worked(1);
		}
		
		progress.done();
		return changes;
	}
	
	/**
	 * Ensure that children from a delete folder are also deleted.
	 * @param change a deleted change that is in process
	 * @param toCommit The listof changes to be committed.
	 * @param changes The set of changes to be committed.
	 * @param lct The local change tracker.
	 * @throws FileSystemClientException
	 */
	private void addDependentChangesForDeletion(ILocalChange change, List<ILocalChange> toCommit, Set<ILocalChange> changes, LocalChangeTracker lct) throws FileSystemClientException {
		// Only folder deletions have children; a file deletion adds nothing.
		if(!(change.getTarget() instanceof IFolderHandle)) {
			return;
		}
		
		InverseFileItemInfo info = this.cfa.getItemInfo(change.getTarget(), this.component, this.workspace.getContextHandle());
		// Depth-first walk over the remote children of the deleted folder. A child with a pending
		// change must carry bit 8, and it is queued for commit without descending into it. A
		// folder child with no change is walked further.
		List<IVersionableHandle> toVisit = new ArrayList<IVersionableHandle>(info.getRemoteChildren().values());
		while(!toVisit.isEmpty()) {
			IVersionableHandle item = toVisit.remove(toVisit.size() - 1);
			ILocalChange chg = lct.getPendingChange(item);
			
			if(chg.getType() != 0) {
				Assert.isTrue(chg.isType(8));
				if(changes.add(chg)) {
					toCommit.add(chg);
				}
				continue;
			}
			
			if(item instanceof IFolderHandle) {
				info = this.cfa.getItemInfo(item, this.component, this.workspace.getContextHandle());
				toVisit.addAll(info.getRemoteChildren().values());
			}
		}
	}
	
	/**
	 * Add any dependent changes to this change that are required to be changes to be
	 * committed.  In some cases a change need only exist and not be committed.  Also
	 * ensure that the new parent exists.
	 * @param change A pending change.
	 * @param toCommit The list of changes to be committed.
	 * @param changes The set of changes to be committed.
	 * @param lct The local change tracker.
	 * @throws FileSystemClientException
	 */
	private void addDependentChangesForNewParent(ILocalChange change, List<ILocalChange> toCommit, Set<ILocalChange> changes, LocalChangeTracker lct) throws FileSystemClientException {
		// Two dependencies can apply: the change that vacates the target name in an existing
		// parent, and, when the parent itself is new, the parent's own addition.
		ILocalChange dep = getDependentChangeForNewParent(change, lct);
		if(dep != null && changes.add(dep)) {
			toCommit.add(dep);
		}

		IFolderHandle parent = change.getTargetParent();
		if(!parent.hasStateId()) {
			//The parent is new as well, so its addition has to be committed too.
			dep = lct.getPendingChange(parent);
			// A parent without a state id must have a pending addition, which is asserted.
			Assert.isTrue(dep.isType(2));
			if(changes.add(dep)) {
				toCommit.add(dep);
			}
		}
	}

	/**
	 * Finds the pending change of whatever already holds the target name in the parent. Returns
	 * null for a new parent, which has no remote children to collide with.
	 */
	private ILocalChange getDependentChangeForNewParent(ILocalChange change, LocalChangeTracker lct) throws FileSystemClientException {
		IFolderHandle parent = change.getTargetParent();
		if(!parent.hasStateId()) {
			return null;
		}
		
		String name = change.getResultingPath().lastSegment();
		InverseFileItemInfo info = this.cfa.getItemInfo(parent, this.component, this.workspace.getContextHandle());
		IVersionableHandle conflicting = null;
		// On a case-insensitive copy file area the names are compared after upper- then
		// lower-casing, scanning every remote child. For example, adding "Readme.txt" matches a
		// remote "README.TXT", whose pending change becomes a dependency.
		if(!this.cfa.isCaseSensitive()) {
			name = name.toUpperCase().toLowerCase();
			for(Map.Entry<String, IVersionableHandle> e : info.getRemoteChildren().entrySet()) {
				String rName = e.getKey().toUpperCase().toLowerCase();
				if(name.equals(rName)) {
					conflicting = e.getValue();
					break;
				}
			}
		}else{
			conflicting = info.getRemoteChildren().get(name);
		}
		// A match with the parent's own item id is ignored. Otherwise the occupant's pending
		// change must carry bit 4 or bit 8 (mask 0xc), which is asserted.
		if(conflicting != null && !conflicting.sameItemId(parent)) {
			ILocalChange dep = lct.getPendingChange(conflicting);
			Assert.isTrue((dep.getType() & 0xc) != 0);
			return dep;
		}

		return null;
	}
	
	/**
	 * Updates the meta data stored in the copyfilearea in the config.properties file
	 * @param updateReport The update report.
	 * @param changes The changes that where committed.
	 * @param monitor A progress monitor.
	 * @throws FileSystemClientException
	 */
	private void updateMetadata(IUpdateReport updateReport, Map <UUID, ILocalChange> changes, IProgressMonitor monitor) throws FileSystemClientException {
		// Each item with a new current state gets a fresh FileItemInfo and is removed from
		// changes. Whatever remains afterwards must be a deletion, and its tree info is removed.
		// Failures are collected per item, so one bad item does not stop the rest.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		progress.setWorkRemaining(changes.size());
		int completed = 0;
		int size = updateReport.updates().size();
		for(Iterator<IItemUpdateReport> i = updateReport.updates().iterator(); i.hasNext(); ) {
			IItemUpdateReport report = (IItemUpdateReport)i.next();
			
			progress.subTask(NLS.bind(Messages.NewCheckInOperation_ProgressMetadata, new Object[]{++completed, size}));
			
			try {
				if(report.getNewCurrentState() != null) {
					ILocalChange change = changes.remove(report.item().getItemId());
					long modTime = -1;
					HashCode hash = null;
					long contentLength = -1;
					LineDelimiter lineDelimiter = null, originalLineDelimiter = null;
					String contentType = null, originalContentType = null;
					UUID contentId = null;
					UUID deltaPredecessor= null;
					long storedSize = -1;
					String encoding = null;
					long storedChecksum = -1;
					long storedNumLineDelimiters = -1;
					boolean isExecutable = false;
					
					IFolderHandle parent;
					String name;
					if(report.item() instanceof IFolderHandle) {
						// For folders with bit 2 or bit 8 set (mask 0xa), parent and name come
						// from the change. Otherwise the stored info is kept, and the change path
						// must end in the stored name.
						if(change != null && (change.getType() & 0xa) != 0) {
							parent = change.getTargetParent();
							name = change.getResultingPath().lastSegment();
						} else {
							FileItemInfo oldInfo = this.cfa.getItemInfo(report.item(), report.getComponent(), this.workspace.getResolvedWorkspace());
							if(change != null && !oldInfo.getName().equals(change.getPath().lastSegment())) {
								throw new IllegalStateException("Name should have been " + oldInfo.getName() + " but the path is " + change.getPath());
							}
							parent = oldInfo.getParent();
							name = oldInfo.getName();
						}
					} else {
						// File info starts from the stored values, and the uploaded content below
						// overrides them for files that were uploaded.
						FileItemInfo oldInfo = this.cfa.getItemInfo(report.item(), report.getComponent(), this.workspace.getResolvedWorkspace());
						if(oldInfo != null) {
							originalLineDelimiter = oldInfo.getOriginalLineDelimiter();
							lineDelimiter = oldInfo.getLineDelimiter();
							modTime = oldInfo.getLastModification();
							hash = oldInfo.getHash();
							contentLength = oldInfo.getContentLength();
							originalContentType = oldInfo.getOriginalContentType();
							contentType = oldInfo.getContentType();
							contentId = oldInfo.getStoredContentId();
							deltaPredecessor= oldInfo.getStoredDeltaPredecessor();
							storedSize = oldInfo.getStoredSize();
							encoding = oldInfo.getStoredEncoding();
							storedChecksum = oldInfo.getStoredChecksum();
							storedNumLineDelimiters = oldInfo.getStoredNumLineDelimiters();
							isExecutable = oldInfo.isOriginalExecutable();
						}
						
						// Without bit 2 or bit 8 the stored parent and name are kept, after the
						// same name check as for folders.
						if((change.getType() & 0xa) == 0) {
							if(!oldInfo.getName().equals(change.getPath().lastSegment())) {
								throw new IllegalStateException("Name should have been " + oldInfo.getName() + " but the path is " + change.getPath());
							}
							parent = oldInfo.getParent();
							name = oldInfo.getName();
						} else {
							parent = change.getTargetParent();
							name = change.getResultingPath().lastSegment();
						}
						
						//Use the recently uploaded content
						UUID itemId = report.item().getItemId();
						// A size entry exists only for files whose upload completed, so this is
						// the test for freshly uploaded content.
						Long contentSize = uploadContentSize.get(itemId);
						if(contentSize != null) {
							Checksum checksum = uploadHashCode.get(itemId);
							hash = new HashCode(checksum);
							contentLength = contentSize;
							modTime = modTimes.get(itemId);
							Content contentUploaded = uploadContent.get(itemId);
							originalLineDelimiter = contentUploaded.getLineDelimiter();
							//If the content was uploaded line delimiters match the content.
							lineDelimiter = originalLineDelimiter;
							originalContentType = contentUploaded.getContentType();
							// An already stored content type is kept; the uploaded type fills it
							// only when none was stored.
							if (contentType == null) {
								contentType = contentUploaded.getContentType();
							}
							contentId = contentUploaded.getContentId();
							deltaPredecessor = contentUploaded.getDeltaPredecessor();
							storedSize = contentUploaded.getContentLength();
							encoding = contentUploaded.getCharacterEncoding();
							storedChecksum = contentUploaded.getChecksum();
							storedNumLineDelimiters = contentUploaded.getLineDelimiterCount();
						}
						
						//We have to save executable even if we don't upload the contents.
						Boolean exec = executable.get(itemId);
						if(exec != null) {
							isExecutable = exec.booleanValue();
						}
					}
					// The executable flag is passed for both the original and the current value,
					// so the two stored values agree after the commit.
					this.cfa.setItemInfo(report.item(), report.getComponent(), this.workspace.getResolvedWorkspace(), new FileItemInfo(
							report.getNewCurrentState(),
							modTime, 
							parent, 
							name, 
							hash, 
							contentLength, 
							originalLineDelimiter,
							lineDelimiter, 
							originalContentType,
							contentType,
							contentId,
							deltaPredecessor,
							storedSize,
							encoding,
							storedChecksum,
							storedNumLineDelimiters,
							isExecutable, 
							isExecutable), 
							progress.newChild(1)
					);
				}
			} catch (FileSystemClientException e) {
				this.collectStatus(FileSystemStatus.getStatusFor(e));
			}
		}
		
		//For any deletions make sure that their info is removed from the file system as well.
		for (ILocalChange change : changes.values()) {
			// A leftover change that is not a deletion means the report had no new state for it;
			// this is recorded as an error status and skipped.
			if(!change.isType(4)) {
				this.collectStatus(new Status(IStatus.ERROR, "com.ibm.team.filesystem.rcp.core", "Change is not a deletion: " + change));
				continue;
			}
			
			try {
				this.cfa.deleteTreeInfo(change.getTarget(), this.component, this.workspace.getContextHandle(), progress.newChild(1));
			}catch(FileSystemClientException e) {
				this.collectStatus(FileSystemStatus.getStatusFor(e));
			}	
		}
		progress.done();
	}
	
	/**
	 * Before-states are indexed by component id, so each after-state can be stored together with
	 * its matching before-time.
	 */
	private void updateCFAConfigState(IUpdateReport updateReport) throws FileSystemClientException {
		HashMap<UUID, ISyncTime> beforeStates = new HashMap<UUID, ISyncTime>();
		for (Iterator<IComponentStateSummary> i = updateReport.getComponentStatesBefore().iterator(); i.hasNext();) {
			IComponentStateSummary summary = i.next();
			beforeStates.put(summary.getComponent().getItemId(), summary.getConfigurationTime());
		}
		for (Iterator<IComponentStateSummary> i = updateReport.getComponentStatesAfter().iterator(); i.hasNext();) {
			IComponentStateSummary summary = i.next();
			ISyncTime beforeState = beforeStates.get(summary.getComponent().getItemId());
			cfa.setConfigurationState(workspace.getResolvedWorkspace(), component, beforeState, summary.getConfigurationTime(), null);
		}
	}
	
	
	@Override
	protected String getTraceMessage() {
		return super.getTraceMessage() + " " + this.workspace.getName() + " " + this.toCommit.length + " changes committed";
	}

	/**
	 * Upload callback for one changed file. Its getters initialize it lazily from the change.
	 * getInputStream hands out the file's bytes converted to the expected line delimiter and
	 * hashes them as they are read. The completion and failure callbacks publish results into the
	 * outer maps and lists, and convert rewrites the local file when its delimiters differed from
	 * the expected ones.
	 */
	private class CheckinUploadHandler extends UploadAdapter implements IContentManagerInputStreamProvider {
		ILocalChange change;
		UUID itemId;
		IPath path;
		IShareable shareable;
		IFileStorage file;
		UUID predecessorId;
		ContentProperties contentProperties;
		/**
		 * True when the copy file area has no line delimiter recorded for the item; a delimiter
		 * error is then settled silently by uploading without conversion.
		 */
		boolean inferredLineDelimiter;
		LineDelimiterVerifier delimiterVerifier;
		LineDelimiter expectedLineDelimiter;
		LineDelimiter propsLineDelimiter;
		LineDelimiter foundLineDelimiter;
		/**
		 * The stream most recently handed out; updateFields captures its size and checksum and
		 * then drops it.
		 */
		HashComputingInputStream contents;
		long size;
		Checksum hashcode;
		/**
		 * A previous line-delimiter decision, applied once by init and then cleared.
		 */
		private FailedUpload override;
		private boolean forceConsistentDelimiters;
		
		/**
		 * Holds only the change; all other fields are filled by init on first use.
		 */
		public CheckinUploadHandler(ILocalChange localChange) throws FileSystemClientException {
			this.change = localChange;
			override = null;
		}
		
		public CheckinUploadHandler(ILocalChange localChange, FailedUpload override) throws FileSystemClientException {
			this.change = localChange;
			this.override = override;
		}
		
		/**
		 * Each getter calls init first, so whichever the session calls first triggers
		 * initialization.
		 */
		public String getCharacterEncoding() throws TeamRepositoryException {
			init();
			return contentProperties.encoding;
		}

		public String getContentType() throws TeamRepositoryException {
			init();
			return contentProperties.mimeType;
		}

		public LineDelimiter getLineDelimiter() throws TeamRepositoryException {
			init();
			return propsLineDelimiter;
		}

		public UUID getPredecessorContentId() throws TeamRepositoryException {
			init();
			return predecessorId;
		}

		public IContentManagerInputStreamProvider getStreamProvider() throws TeamRepositoryException {
			return this;
		}

		/**
		 * The stream itself is returned unchanged; the call is used to capture the size, checksum
		 * and found delimiter of the stream read before.
		 */
		public InputStream wrapInputStream(InputStream in) throws IOException, TeamRepositoryException {
			updateFields();
			return in;
		}

		private void updateFields() {
			if (delimiterVerifier != null) {
				foundLineDelimiter = delimiterVerifier.getLineDelimiter();
				delimiterVerifier = null;
			}
			if (contents != null) {
				size = contents.getContentSize();
				hashcode = contents.getChecksum();
				contents = null;
			}
		}
		
		/**
		 * Change monitoring is off while the file is opened, so reading for upload is not reported
		 * as a local change.
		 */
		public InputStream getInputStream(int flags) throws IOException, TeamRepositoryException {
			init();
			updateFields();
			try {
				SharingManager.getInstance().disableChangeMonitoring();
			
				InputStream in;
				try {
					in = this.file.getContents();
				} catch (FileSystemClientException e) {
					throw new TeamRepositoryException(e);
				}
				// Raw upload: hand out the file contents unchanged
				if ((flags & 2) != 0)
					return in;
			
				// With no delimiter policy the bytes are only hashed; foundLineDelimiter stays
				// unset, which uploadCompleted accepts only when the expected delimiter is NONE.
				if (propsLineDelimiter == LineDelimiter.LINE_DELIMITER_NONE) {
					delimiterVerifier = null;
					expectedLineDelimiter = propsLineDelimiter;
					contents = new HashComputingInputStream(in);
					return contents;
				}
			
				// The platform policy resolves to the delimiter of the running platform.
				if (propsLineDelimiter == LineDelimiter.LINE_DELIMITER_PLATFORM)
					expectedLineDelimiter = LineDelimiter.getPlatformDelimiter();
				else
					expectedLineDelimiter = propsLineDelimiter;
			
				// A forced upload converts without verifying. Otherwise a verifying converter is
				// picked for LF, CRLF or CR, and any other delimiter is rejected with
				// IllegalStateException.
				if(forceConsistentDelimiters) {
					this.delimiterVerifier = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(in, contentProperties.encoding, expectedLineDelimiter);
				} else if (expectedLineDelimiter == LineDelimiter.LINE_DELIMITER_LF)
					this.delimiterVerifier = new VerifyConvertToLFInputStream(in, contentProperties.encoding);
				else if (expectedLineDelimiter == LineDelimiter.LINE_DELIMITER_CRLF)
					this.delimiterVerifier = new VerifyConvertToCRLFInputStream(in, contentProperties.encoding);
				else if (expectedLineDelimiter == LineDelimiter.LINE_DELIMITER_CR)
					this.delimiterVerifier = new VerifyConvertToCRInputStream(in, contentProperties.encoding);
				else {
					throw new IllegalStateException();
				}
				// The hash wraps the converted bytes, so the recorded size and checksum describe
				// what was uploaded rather than the local file.
				contents = new HashComputingInputStream(new ReaderToInputStream(delimiterVerifier));
				return contents;
			} finally {
				SharingManager.getInstance().enableChangeMonitoring();
			}
		}
		
		public void uploadCanceled() throws TeamRepositoryException {
			delimiterVerifier = null;
			contents = null;
		}
		
		/**
		 * Decides whether the local file must be rewritten. For example, expected CRLF but found
		 * LF needs conversion; found NONE means the file had no line ends, so nothing is
		 * rewritten.
		 */
		public void uploadCompleted(IContent content) throws TeamRepositoryException {
			updateFields();
			boolean needsConversion = false;
			
			if(forceConsistentDelimiters) {
				//Forced consistent delimiters always require the local file to be rewritten.
				needsConversion = true;
			} else if (foundLineDelimiter == null) {
				if (expectedLineDelimiter != LineDelimiter.LINE_DELIMITER_NONE)
					throw new IllegalStateException();
			} else if (foundLineDelimiter != expectedLineDelimiter) {
				if (foundLineDelimiter != LineDelimiter.LINE_DELIMITER_NONE)
					needsConversion = true;
			}

			// Copied into locals before taking the lock; the three maps and the conversion list
			// are updated together under the lock of uploadContentSize.
			UUID id = itemId;
			Long size = this.size;
			Checksum hashcode = this.hashcode;
			Content uploadedContent = (Content)content;
			synchronized (uploadContentSize) {
				uploadContentSize.put(id, size);
				uploadHashCode.put(id, hashcode);
				uploadContent.put(id, uploadedContent);
				if (needsConversion)
					filesNeedingConversion.add(this);
			}
		}
		
		/**
		 * Rewrites the local file with the expected delimiters, and refuses with
		 * IllegalStateException when uploadCompleted would not have asked for conversion.
		 */
		public void convert(IProgressMonitor monitor) throws FileSystemClientException {
			if(!forceConsistentDelimiters && (foundLineDelimiter == null || foundLineDelimiter == expectedLineDelimiter || foundLineDelimiter == LineDelimiter.LINE_DELIMITER_NONE))
				throw new IllegalStateException();
			
			//Suspend change monitoring while the local file is rewritten.
			try {
				SharingManager.getInstance().disableChangeMonitoring();
				
				TemporaryOutputStream tmpOut = null;
				InputStream fileIn = null;
				InputStream tmpIn = null;
				try {
					LineDelimiterVerifier conversionStream;				
					fileIn = this.file.getContents();
					if(forceConsistentDelimiters) {
						conversionStream = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(fileIn, contentProperties.encoding, expectedLineDelimiter);
					} else if (expectedLineDelimiter == LineDelimiter.LINE_DELIMITER_LF)
						conversionStream = new VerifyConvertToLFInputStream(fileIn, contentProperties.encoding);
					else if (expectedLineDelimiter == LineDelimiter.LINE_DELIMITER_CRLF)
						conversionStream = new VerifyConvertToCRLFInputStream(fileIn, contentProperties.encoding);
					else if (expectedLineDelimiter == LineDelimiter.LINE_DELIMITER_CR)
						conversionStream = new VerifyConvertToCRInputStream(fileIn, contentProperties.encoding);
					else {
						throw new IllegalStateException();
					}
					
					SubMonitor progress = SubMonitor.convert(monitor, 100);
					InputStream in = new ReaderToInputStream(conversionStream);
					SubMonitor subProgress = progress.newChild(50);
					
					int work = 1000;
					int worked = 0;
					// Each chunk is counted twice, once when read and once when written, so
					// transferred ends at size * 2 and fills all 1000 ticks. For example, with
					// size 8192 the first 4096-byte chunk reports 250 ticks after reading and 500
					// after writing.
					long total = this.size * 2;
					long transferred = 0;
					subProgress.setWorkRemaining(work);
					byte [] buffer = new byte[4096];
					// The converted bytes go to a temporary stream first, so the source file is
					// closed before its contents are replaced.
					tmpOut = TemporaryOutputStream.getTemporaryOutputStream(this.size);
					for(int numbytes = in.read(buffer); numbytes != -1; numbytes = in.read(buffer)) {
						transferred += numbytes;
						
						int newWorked = (int)(((double)transferred) / total * work);
						subProgress.worked(newWorked - worked);
						worked = newWorked;
						
						tmpOut.write(buffer, 0, numbytes);
						
						transferred += numbytes;
						
						newWorked = (int)(((double)transferred) / total * work);
						subProgress.worked(newWorked - worked);
						worked = newWorked;
					}
					subProgress.done();
					
					fileIn.close();
					fileIn = null;
					tmpOut.close();
					
					tmpIn = tmpOut.getInputStream(progress.newChild(25));
					this.file.setContents(tmpIn, progress.newChild(25));
					tmpIn.close();
					tmpIn = null;
					tmpOut.dispose();
					tmpOut = null;
	
					// The uploaded size and checksum are stored again, and the modification stamp
					// of the rewritten file replaces the one init recorded, so the stored info
					// matches the file now on disk.
					uploadContentSize.put(this.itemId, this.size);
					uploadHashCode.put(this.itemId, this.hashcode);
					modTimes.put(this.itemId, this.file.getModificationStamp());
				}catch(CoreException e) {
					throw new FileSystemClientException(StatusUtil.newStatus(
								"com.ibm.team.filesystem.client", 
								NLS.bind(Messages.NewCheckInOperation_ErrorEclipseWorkspace, new Object[]{path}),
								e)
					);
				}catch(IOException e) {
					throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, NLS.bind(Messages.NewCheckInOperation_ErrorLineDelimiter, new Object[]{path}), e));
				}finally {
					// Cleanup is best effort; each stream still open after a failure is closed,
					// and a close error is swallowed so the original exception is not masked.
					if(fileIn != null) {
						try {
							fileIn.close();
						}catch(IOException e) {
							//Best effort
						}
					}
					if(tmpIn != null) {
						try {
							tmpIn.close();
						}catch(IOException e) {
							//Best effort
						}
					}
					if(tmpOut != null) {
						try {
							tmpOut.close();
							tmpOut.dispose();
						}catch(IOException e) {
							//Best effort
						}
					}
				}
			} finally {
				SharingManager.getInstance().enableChangeMonitoring();
			}
		}
		/**
		 * Clears the live streams first. A line-delimiter error returns true after switching to an
		 * unconverted or forced upload. Any other outcome records a status and returns false.
		 */
		public boolean uploadFailed(TeamRepositoryException e) {
			delimiterVerifier = null;
			contents = null;
			try {
				SharingManager.getInstance().disableChangeMonitoring();
				
				Throwable cause = e.getCause();
				if (cause instanceof ContentLineDelimiterError) {
					// An inferred delimiter is dropped silently, so any later getInputStream call
					// skips delimiter verification.
					if (inferredLineDelimiter) {
						propsLineDelimiter = LineDelimiter.LINE_DELIMITER_NONE;
						return true;
					}
					
					IFailedUpload failedUpload = new FailedUpload(shareable, false);
					int reaction = commitProblemHandler.lineDelimiterErrors(failedUpload);
					// Reaction 1 records a CANCEL status. Reaction 0 keeps the dilemma and applies
					// its choice of forced conversion or no conversion. Any other reaction falls
					// through to the error statuses below.
					if (reaction == 1) {
						Throwable rootCause = getRootCause(e);
						IStatus status = new Status(IStatus.CANCEL, "com.ibm.team.filesystem.client", NLS.bind(Messages.NewCheckInOperation_0, new Object[]{ file.getFullPath().toString(), contentProperties.encoding }), rootCause);
						synchronized(failureUploads) {
							failureUploads.add(status);
						}
						return false;
					} else if (reaction == 0) {
						synchronized(failedUploads) {
							failedUploads.add(failedUpload);
						}
						this.forceConsistentDelimiters = failedUpload.isForceConsistentDelimiters();
						if(!forceConsistentDelimiters) {
							propsLineDelimiter = LineDelimiter.LINE_DELIMITER_NONE;
						}
						return true;
					}
				}

				IStatus status;
				Throwable rootCause = getRootCause(e);
				// The status message is chosen from the root cause: an unsupported encoding, a
				// character coding error, a line delimiter error, or a generic failure.
				if (rootCause instanceof UnsupportedEncodingException || rootCause instanceof UnsupportedCharsetException) {
					status = new Status(IStatus.ERROR, "com.ibm.team.filesystem.client", NLS.bind(Messages.NewCheckInOperation_0, new Object[]{ file.getFullPath().toString(), contentProperties.encoding }), rootCause);
				} else if (rootCause instanceof CharacterCodingException) {
					status = new Status(IStatus.ERROR, "com.ibm.team.filesystem.client", NLS.bind(Messages.NewCheckInOperation_1, new Object[]{ file.getFullPath().toString(), contentProperties.encoding }), rootCause);
				} else if (rootCause instanceof ContentLineDelimiterError) {
					status = new Status(IStatus.ERROR, "com.ibm.team.filesystem.client", NLS.bind(Messages.NewCheckInOperation_2, new Object[]{ file.getFullPath().toString(), propsLineDelimiter }), rootCause);
				} else {
					status = new Status(IStatus.ERROR, "com.ibm.team.filesystem.client", NLS.bind(Messages.NewCheckInOperation_3, new Object[]{ file.getFullPath().toString() }), rootCause);
				}
				synchronized(failureUploads) {
					failureUploads.add(status);
				}
			} finally {
				SharingManager.getInstance().enableChangeMonitoring();
			}
			return false;
		}

		/**
		 * Unwraps nested TeamRepositoryException causes up to 50 levels and stops at a null cause
		 * or a non-repository exception. For example, a repository exception wrapping another one
		 * around an IOException yields that IOException.
		 */
		private Throwable getRootCause(Throwable rootCause) {
			int paranoiaCount = 0;
			
			for (;paranoiaCount < 50 && rootCause instanceof TeamRepositoryException; ++paranoiaCount) {
				Throwable t = ((TeamRepositoryException)rootCause).getCause();
				if (t == null)
					break;
				rootCause = t;
			}
			return rootCause;
		}

		public void uploadStart() throws TeamRepositoryException {
		}
		/**
		 * Runs once, because change is set to null at the end. It records the modification stamp
		 * before the content is read, loads the content properties from the Eclipse resource or
		 * from the file contents and name, and reads the predecessor content id for the upload.
		 */
		private void init() throws TeamRepositoryException {
			if(this.change != null) {
				try {
					SharingManager.getInstance().disableChangeMonitoring();
					
					ILocalChange localChange = this.change;
					this.shareable = localChange.getShareable();
					this.file = ((Shareable)shareable).getFileStorage();
					this.itemId = localChange.getTarget().getItemId();
					this.path = localChange.getResultingPath();
					Long modStamp = this.file.getModificationStamp();
					UUID id = this.itemId;
					synchronized (modTimes) {
						modTimes.put(id, modStamp);
					}
					
					if(this.shareable instanceof ShareableResource) {
						contentProperties = ResourceUtil.getContentProperties((IFile)((ShareableResource)shareable).getResource());
					} else {
						contentProperties = ResourceUtil.getContentProperties(file.getContents(), localChange.getResultingPath().lastSegment());
					}
					// Missing content properties stop the upload, since the encoding and delimiter
					// policy are needed to build the stream.
					if(contentProperties == null) {
						throw new TeamRepositoryException(NLS.bind(Messages.NewCheckInOperation_4, new Object[] {file.getFullPath()}));
					}
					
					this.propsLineDelimiter = contentProperties.lineDelimiter;
					
					FileItemInfo info = cfa.getItemInfo(localChange.getTarget(), component, workspace.getResolvedWorkspace());
					//The line delimiter is inferred when none is recorded for the item.
					inferredLineDelimiter = info.getLineDelimiter() == null;
					predecessorId = info.getStoredContentId();
	
					//These member variables correspond almost exactly to the change member. 
					//They will no longer be valid once change is set null
					//all accesses from that point forward should be through the member variables.
					this.change = null;
					
					// An override either forces consistent delimiters or turns off both conversion
					// and inference, and is then discarded so it applies once.
					if(override != null) {
						if (override.isForceConsistentDelimiters()) {
							forceConsistentDelimiters = true;
						} else {
							propsLineDelimiter = LineDelimiter.LINE_DELIMITER_NONE;
							this.inferredLineDelimiter = false; //Turn off inferring
							forceConsistentDelimiters = false;
						}
						this.override = null; 
					}
				} catch(CoreException e) {
					throw new TeamRepositoryException(
							NLS.bind(Messages.NewCheckInOperation_ErrorMessageUploadEclipseFileArea, 
							new Object[]{change.getResultingPath()}),
							e
					);
				}  finally {
					SharingManager.getInstance().enableChangeMonitoring();
				}
			}
		}
	}
}
