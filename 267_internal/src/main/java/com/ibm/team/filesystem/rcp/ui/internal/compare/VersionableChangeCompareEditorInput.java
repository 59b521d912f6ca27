/*
 * Builds a three-way compare input for one versionable change: the left side is the local copy, or
 * the repository item when no local shareable exists; the right side is the change's after state;
 * the ancestor is its before state. Each side resolves a versionable handle to a FileState and
 * wraps it in a typed element, using the line delimiter of a matching local shareable when one is
 * found. When the left side is a local file, the input listens for workspace resource changes and
 * refreshes itself; contentsCreated adds that listener and handleDispose removes it. Saving writes
 * through the superclass and then schedules a background check-in into the current patch's target
 * change set.
 */
package com.ibm.team.filesystem.rcp.ui.internal.compare;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChangeManager;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.ClientFileStateFactory;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ICheckinOperation;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.compare.ComparePropertiesState;
import com.ibm.team.filesystem.rcp.ui.internal.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.ICurrentPatch;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableChange;
import com.ibm.team.scm.common.IVersionableHandle;

import java.io.IOException;
import java.util.Collections;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.ITypedElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * A compare editor input for ITypedElement variants contained in an IVersionableChange
 */
public class VersionableChangeCompareEditorInput extends AbstractCompareEditorInput implements IResourceChangeListener {

	private IWorkspaceConnection fWorkspace;
	private IComponentHandle fComponent;
	private IVersionableChange fVersionableChange;
	/**
	 * Source id of the component's current patch when the input was built. saveChanges compares it
	 * with the live patch and skips check-in when they differ; it stays null when there was no
	 * patch, so check-in never runs.
	 */
	private UUID fOriginalCurrentPortId;
	/**
	 * Set by createLeftElement. Its being non-null decides both listener registration and removal,
	 * so the two stay paired.
	 */
	private IFile fLocalFile;
	/**
	 * Target change set of the patch seen at construction, handed to VersionableTypedElement;
	 * saveChanges instead reads the target from the patch current at save time.
	 */
	private IChangeSetHandle fTargetChangeSet;

	public VersionableChangeCompareEditorInput(IWorkbenchPage page, CompareConfiguration compareConfiguration, IWorkspaceConnection workspace, IComponentHandle component, IVersionableChange versionableChange, boolean isExternal) {
		super(compareConfiguration, isExternal);
		setPage(page);
		fWorkspace = workspace;
		fComponent = component;
		fVersionableChange = versionableChange;
		// Patch state is captured once here, so a patch started or replaced later is not reflected
		// in these fields.
		ICurrentPatch currentPort = fWorkspace.getCurrentPatch(fComponent);
		if (currentPort != null) {
			fOriginalCurrentPortId = currentPort.getSourceId();
			fTargetChangeSet = currentPort.getTargetChangeSet();
		}
	}
	
	@Override
	public void contentsCreated() {
		// Only a file-backed left side can go stale through workspace edits, so no listener is
		// added otherwise.
		if (fLocalFile != null) {
			ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
		}
		super.contentsCreated();
	}

	public String getTitle() {
		return fVersionableChange.getName();
	}

	protected String getFileName() {
		return getTitle();
	}

	public void resourceChanged(IResourceChangeEvent event) {
		if (fLocalFile != null) {
			IResourceDelta delta = event.getDelta();
			if (delta != null) {
				delta = delta.findMember(fLocalFile.getFullPath());
			}
			if (delta != null) {
				// The && binds tighter than ||: any add or remove triggers a refresh, while a
				// change triggers one only with the CONTENT or REPLACED flag. A CHANGED delta
				// carrying only a marker flag, for example, is ignored.
				if ((delta.getKind() & (IResourceDelta.ADDED | IResourceDelta.REMOVED)) > 0 || (delta.getKind() & IResourceDelta.CHANGED) > 0 && (delta.getFlags() & (IResourceDelta.CONTENT | IResourceDelta.REPLACED)) > 0) {
					Shell shell = getShell();
					if (shell != null && !shell.isDisposed()) {
						// The refresh is posted to the shell's display rather than run in the
						// listener, and it is skipped when the shell is gone or disposed.
						shell.getDisplay().asyncExec(new Runnable() {
							public void run() {
								fireInputChange();
							}
						});
					}
				}
			}
		}
	}

	protected ITypedElement createLeftElement(IFile file) throws FileSystemException {
		fLocalFile = file; // so we can use this if context changes underneath us
		return super.createLeftElement(fLocalFile);
	}

	protected TypedElementAndData computeLeft(IProgressMonitor monitor) throws CoreException, IOException, TeamRepositoryException {
		// Three ticks: finding the shareable, fetching the repository item, and building the
		// element.
		SubMonitor progress = SubMonitor.convert(monitor, 3);
		IVersionableHandle versionable = fVersionableChange.getVersionable();
		IShareable shareable = ComponentSyncUtil.findShareable(fWorkspace.getContextHandle(), fComponent, versionable, progress.newChild(1));
		// No local shareable but an after state exists, so the left side is built from the item in
		// the workspace's configuration instead of from disk.
		if (shareable == null && fVersionableChange.getAfterState() != null) {
			String name = getFileName();
			String label = NLS.bind(Messages.ConflictCompareEditorInput_3, name);
			ITeamRepository repo = fWorkspace.teamRepository(); 
			IVersionable versionableItem = fWorkspace.configuration(fComponent).fetchCompleteItem(versionable, progress.newChild(1));
			// The item could not be fetched from the configuration, so an element for no shareable
			// is made with the same label used when nothing is present locally.
			if (versionableItem == null) {
				ITypedElement element = createLeftElement(null, progress.newChild(1));
				return new TypedElementAndData(element,  Messages.ContentChangeCompareEditorInput_2,  shareable);
			}
			versionableItem = (IVersionable) versionableItem.getWorkingCopy();
			FileState fileState = ClientFileStateFactory.create(repo, versionableItem.getItemType(), versionableItem);
			IInputStreamProvider inputStreamProvider = fileState.getContents();
			// Contents that are already disposable are used as they are; any other provider is
			// copied into a local buffer, reported against the caller's monitor rather than the
			// sub-monitor.
			DisposableInputStreamProvider buffer = inputStreamProvider instanceof DisposableInputStreamProvider
					? (DisposableInputStreamProvider) inputStreamProvider
					: TemporaryOutputStream.createLocalBuffer(inputStreamProvider, monitor);
			VersionableTypedElement element = new VersionableTypedElement(fWorkspace, fComponent, versionableItem, buffer, fTargetChangeSet);
			return new TypedElementAndData(element, label, fileState, versionableItem);
		}
		// Reached when a shareable was found, or when none was found and the after state is null;
		// in the latter case the element is created for a null shareable.
		ITypedElement element = createLeftElement(shareable, progress.newChild(1));
		String fileName;
		if (shareable != null) {
			fileName = getFileName();
		} else {
			fileName = Messages.ContentChangeCompareEditorInput_2;
		}
		return new TypedElementAndData(element, fileName, shareable);
	}

	/**
	 * A null after state still goes through compute, which then returns a null element and file
	 * state under the alternate label.
	 */
	protected TypedElementAndData computeRight(IProgressMonitor monitor) throws CoreException, TeamRepositoryException, IOException {
		String label = null;
		if (fVersionableChange.getAfterState() != null) {
			label = NLS.bind(Messages.ContentChangeCompareEditorInput_1, getFileName());
		} else {
			label = Messages.SimpleConflictCompareEditorInput_15;
		}
		return compute(fVersionableChange.getAfterState(), label, monitor);
	}

	/**
	 * With no before state the label stays null and compute yields no element, leaving the
	 * ancestor empty.
	 */
	protected TypedElementAndData computeAncestor(IProgressMonitor monitor) throws CoreException, TeamRepositoryException, IOException {
		String label = null;
		if (fVersionableChange.getBeforeState() != null) {
			label = NLS.bind(Messages.ContentChangeCompareEditorInput_0, getFileName());
		}
		return compute(fVersionableChange.getBeforeState(), label, monitor);
	}

	private TypedElementAndData compute(IVersionableHandle versionable, String label, IProgressMonitor monitor) throws CoreException, TeamRepositoryException, IOException {
		// One tick each for the delimiter lookup, the state load and the element creation; done()
		// in finally completes the monitor even when a step throws.
		SubMonitor progress = SubMonitor.convert(monitor, 3);
		try {
			FileLineDelimiter localLineDelimiter = getLocalLineDelimiter(versionable, progress.newChild(1));
			FileState fileState = getFileState(versionable, progress.newChild(1));
			ITypedElement element = createTypedElement(fileState, localLineDelimiter, progress.newChild(1));
			return new TypedElementAndData(element, label, fileState);
		} finally {
			progress.done();
		}
	}

	/*
	 * find line delimiter on local version
	 */
	private FileLineDelimiter getLocalLineDelimiter(IVersionableHandle versionable, IProgressMonitor monitor) throws FileSystemException {
		// Two ticks: locating the shareable and reading its delimiter. A null versionable or no
		// local match returns null, and createTypedElement receives that null.
		SubMonitor progress = SubMonitor.convert(monitor, 2);
		try {
			FileLineDelimiter localLineDelimiter = null;
			if (versionable != null) {
				IShareable shareable = ComponentSyncUtil.findShareable(fWorkspace.getContextHandle(), fComponent, versionable, progress.newChild(1));
				if (shareable != null) {
					localLineDelimiter = shareable.getLineDelimiter(progress.newChild(1));
				}
			}
			return localLineDelimiter;
		} finally {
			progress.done();
		}
	}

	/*
	 * Load the given versionable's FileState.
	 */
	private FileState getFileState(IVersionableHandle versionable, IProgressMonitor monitor) throws TeamRepositoryException {
		// A missing before or after state maps to a null FileState, which createTypedElement turns
		// into a null element.
		if (versionable == null) {
			return null;
		}
		ITeamRepository repo = fWorkspace.teamRepository(); 
		// The complete state is fetched from the repository for this exact handle, not from the
		// workspace configuration as computeLeft does.
		IVersionable versionableItem = SCMPlatform.getWorkspaceManager(repo).versionableManager().fetchCompleteState(versionable, monitor);
		FileState fileState = ClientFileStateFactory.create(repo, versionableItem.getItemType(), versionableItem);
		return fileState;
	}

	/*
	 * Creates the type element for the file state
	 */
	private ITypedElement createTypedElement(FileState fileState, FileLineDelimiter localLineDelimiter, IProgressMonitor monitor) throws IOException {
		ITypedElement element;
		if (fileState == null) {
			element = null;
		} else if (fileState.getStateId().getItemType().equals(IFileItem.ITEM_TYPE)) {
			element = InputStreamProviderTypedElement.createTypedElement(fileState, localLineDelimiter, monitor);
		} else {
			element = new FolderTypedElement(FileChangeEditorInput.getName(fileState));
		}
		return element;
	}

	@Override
	protected ComparePropertiesState createFilePropertyState(TypedElementAndData left, TypedElementAndData right, TypedElementAndData ancestor, IProgressMonitor monitor) throws FileSystemException {
		// A local shareable on the left takes precedence, and its properties are compared against
		// the right and ancestor states, either of which may be null.
		IShareable localShareable = left.getShareable();
		if (localShareable != null) {
			return ComparePropertiesState.createFor(localShareable, right.getFileState(), ancestor.getFileState(), monitor);
		}
		// when left is a VersionableTypedElement, let the element create the properties state
		if (left.getElement() instanceof VersionableTypedElement && left.getVersionable() != null) {
			// The element builds the state itself, which gives it access to the workspace,
			// component and target change set it was created with.
			return ((VersionableTypedElement) left.getElement()).createComparePropertiesState(left.getFileState(), right.getFileState(), ancestor.getFileState());
		} else {
			return ComparePropertiesState.createFor(left.getFileState(), right.getFileState(), ancestor.getFileState());
		}
	}
	
	@Override	
	protected boolean includeFileProperties() {
		return false;
	}

	@Override
	public int hashCode() {
		// Combines the resolved workspace item id, component item id and change id with multiplier
		// 31; a null field contributes 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fWorkspace == null) ? 0 : fWorkspace.getResolvedWorkspace().getItemId().hashCode());
		result = prime * result + ((fComponent == null) ? 0 : fComponent.getItemId().hashCode());
		result = prime * result + ((fVersionableChange == null) ? 0 : fVersionableChange.getId().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		VersionableChangeCompareEditorInput other = (VersionableChangeCompareEditorInput) obj;
		if (fWorkspace == null) {
			if (other.fWorkspace != null)
				return false;
		} else if (!fWorkspace.equals(other.fWorkspace))
			return false;
		if (fComponent == null) {
			if (other.fComponent != null)
				return false;
		} else if (!fComponent.sameItemId(other.fComponent))
			return false;
		if (fVersionableChange == null) {
			if (other.fVersionableChange != null)
				return false;
		} else if (!fVersionableChange.getId().equals(other.fVersionableChange.getId()))
			return false;
		return true;
	}

	@Override
	public void handleDispose() {
		// Same guard as contentsCreated, so a listener is only removed when the file-backed path
		// was taken.
		if (fLocalFile != null) {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		}
		super.handleDispose();
	}

	@Override
	public void saveChanges(IProgressMonitor monitor) throws CoreException {
		// The superclass save runs first, so the local file holds the new content before the job
		// looks for changes to check in.
		super.saveChanges(monitor);
		Job job = new Job(Messages.ContentChangeCompareEditorInput_3) {
			protected IStatus run(IProgressMonitor monitor) {
				ICheckinOperation commitOp = IOperationFactory.instance.getCheckinOperation(CommitDilemmaHandler.getDefault(), IRepositoryResolver.EXISTING_SHARED);
				ICurrentPatch currentPort = fWorkspace.getCurrentPatch(fComponent);
				// Check-in happens only when a patch existed at construction and the live patch
				// still has that source id; otherwise the job returns OK without doing anything.
				if (fOriginalCurrentPortId != null && currentPort != null && currentPort.getSourceId().equals(fOriginalCurrentPortId)) {
					SubMonitor progress = SubMonitor.convert(monitor, 4);
					try {
						IShareable shareable = ComponentSyncUtil.findShareable(fWorkspace.getContextHandle(), fComponent, fVersionableChange.getVersionable(), progress.newChild(1));
						if (shareable != null) {
							ILocalChangeManager lcm = FileSystemCore.getSharingManager().getLocalChangeManager();
							// Check if the content needs to be checked in
							lcm.refreshChanges(Collections.singletonList(shareable), ILocalChangeManager.RefreshType.TRAVERSE_ALL_KNOWN, progress.newChild(1));
							IShare share = shareable.getShare(progress.newChild(1));
							if (share != null) {
								// Pending changes are synced for the share's connection and
								// component before requesting the check-in.
								lcm.syncPendingChanges(share.getSharingDescriptor().getConnectionHandle(), share.getSharingDescriptor().getComponent(), shareable.getSandbox(), progress.newChild(1));
							}
							// The target is read from the patch at save time, which has already
							// been matched against the original source id.
							commitOp.requestCheckin(new IShareable[] { shareable }, currentPort.getTargetChangeSet(), null, progress.newChild(1));
							commitOp.run(progress.newChild(1));
						}
					} catch (TeamRepositoryException e) {
						// Repository failures are reported as the job's status; success, or no
						// matching shareable, returns OK.
						return FileSystemStatusUtil.getStatusFor(e);
					}
				}
				return Status.OK_STATUS;
			}
		};
		// A non-user job, so Eclipse opens no progress dialog for the check-in.
		job.setUser(false);
		job.schedule();
	}

}
