/*
 * Opens compare views for conflicts, repository file states, versionable changes, property change
 * details and local sandbox files. The view is either an Eclipse compare editor or an external
 * compare tool. Each public post method chooses the external path when a tool command line is
 * supplied, and for conflicts, file items and local changes only when the item is a file;
 * otherwise it takes the Eclipse path. The Eclipse paths build a CompareEditorInput and pass it to
 * the subclass's showInput, usually after checkState. The external paths first confirm that the
 * tool's executable exists locally, then build an operation through an overridable factory and run
 * it with a null monitor. The compare-properties string travels in a one-element array that is
 * handed to the subclass's dilemma handler and returned at the end.
 */
package com.ibm.team.filesystem.cli.client.ui.compare.internal;

import com.ibm.team.filesystem.cli.client.ui.compare.ICompareRestClient;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.daemon.JSONHandler;
import com.ibm.team.filesystem.client.daemon.JSONReceiver;
import com.ibm.team.filesystem.client.internal.ClientFileStateFactory;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.operations.UpdateCurrentPatchDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSyncDescription;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IAbstractConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.compare.ExternalCompareToolsUtil;
import com.ibm.team.filesystem.rcp.core.internal.compare.OpenConflictInExternalCompareOperation;
import com.ibm.team.filesystem.rcp.core.internal.compare.OpenFileItemInExternalCompareOperation;
import com.ibm.team.filesystem.rcp.core.internal.compare.OpenInExternalCompareDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.compare.OpenShareableInExternalCompareOperation;
import com.ibm.team.filesystem.rcp.core.internal.compare.OpenVersionableChangeInExternalCompareOperation;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.SyncViewDTOUtil;
import com.ibm.team.filesystem.rcp.ui.internal.compare.ConflictCompareEditorInput;
import com.ibm.team.filesystem.rcp.ui.internal.compare.FileChangeEditorInput;
import com.ibm.team.filesystem.rcp.ui.internal.compare.FileStateRemoteFunction;
import com.ibm.team.filesystem.rcp.ui.internal.compare.LocalFileCompareEditorInput;
import com.ibm.team.filesystem.rcp.ui.internal.compare.PropertyChangeDetailCompareEditorInput;
import com.ibm.team.filesystem.rcp.ui.internal.compare.VersionableChangeCompareEditorInput;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IPropertyChangeDetail;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableChange;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.internal.ICompareUIConstants;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Subclasses decide how the service's state is checked, how an editor input is displayed and which
 * dilemma handler each external operation gets; this class only resolves the items and picks the
 * path.
 */
public abstract class AbstractCompareRestClient extends JSONReceiver implements ICompareRestClient {

	protected static final int WAIT_INCR = 100;

	/**
	 * Works out to 600 steps of WAIT_INCR, which together add up to 60000.
	 */
	protected static final int MAX_WAIT = 60000 / WAIT_INCR;

	protected JSONHandler jsonHandler;

	/**
	 * Static, so a single monitor object is shared by every instance of every subclass.
	 */
	protected static final Object lock = new Object();

	public AbstractCompareRestClient() {
		super();
	}
	
	/**
	 * Finds the conflict in the shared ComponentSyncModel singleton by the id the caller sent, and
	 * rejects any element that is not an IAbstractConflictItem, including no match at all. The
	 * external tool line is chosen by the conflict's name, so a tool can be configured per file
	 * name.
	 */
	public void postShowConflictCompare(ParmsSyncDescription parms) throws TeamRepositoryException {				
		Object element = SyncViewDTOUtil.find(ComponentSyncModel.getInstance(),parms.id);
		if (!(element instanceof IAbstractConflictItem)) {
			throw new com.ibm.team.repository.common.TeamRepositoryException(NLS.bind(Messages.CompareRestClient_2, parms.id));
		}
		IAbstractConflictItem conflict = (IAbstractConflictItem) element;
		
		String externalCompareTool = parms.getExternalToolCommandLine(conflict.getName(true));
		// Non-file conflicts, such as folders, always fall back to the Eclipse editor, even when a
		// tool is configured.
		if (externalCompareTool != null && conflict.getItem() instanceof IFileItemHandle) {
			showConflictExternalCompare(conflict, externalCompareTool);
		} else {
			showConflictEclipseCompare(conflict, parms);
		}
	}

	/**
	 * The parms argument is not read here; the editor input gets a fresh CompareConfiguration and
	 * the null and false arguments as shown.
	 */
	private void showConflictEclipseCompare(IAbstractConflictItem conflict, ParmsSyncDescription parms) throws TeamRepositoryException {
		checkState();
		CompareEditorInput input = new ConflictCompareEditorInput(new CompareConfiguration(), conflict, null, false);
		showInput(input);
	}

	/**
	 * Nothing is opened unless the first token of the command line names an existing local file;
	 * otherwise a TeamRepositoryException is thrown.
	 */
	private void showConflictExternalCompare(IAbstractConflictItem conflict, String externalCompareTool) throws TeamRepositoryException {
		if (!isValidExecutable(externalCompareTool)) {
			throw new TeamRepositoryException(Messages.CompareRestClient_EXTERNAL_TOOLS_1);
		}
		OpenConflictInExternalCompareOperation externalCompareOperation = getOpenConflictInExternalCompareOperation(externalCompareTool, conflict);
		externalCompareOperation.run(null);
	}

	/**
	 * Overridable factory, so subclasses can substitute the operation; the dilemma handler comes
	 * from the abstract per-conflict hook.
	 */
	protected OpenConflictInExternalCompareOperation getOpenConflictInExternalCompareOperation(String externalCompareTool,
			IAbstractConflictItem conflict) {
		OpenConflictInExternalCompareOperation externalCompareOperation = new OpenConflictInExternalCompareOperation(externalCompareTool, conflict, getConflictExternalCompareDilemmaHandler(conflict));
		return externalCompareOperation;
	}

	/**
	 * Unlike the other post methods, checkState runs before either path is chosen, so even the
	 * external tool path requires a valid state. The value returned by the external call is
	 * ignored; the array slot it shared with the handler is returned instead.
	 */
	public String postShowFileItemCompare(ParmsShowItemCompare parms) throws TeamRepositoryException {				
		String[] compareProperties = {parms.compareProperties};		
		checkState();

		String externalCompareTool = parms.getExternalToolCommandLine();
		if (externalCompareTool != null && "file".equals(parms.versionableItemType)) { //$NON-NLS-1$
			showFileItemExternalCompare(parms, compareProperties, externalCompareTool, null);
		} else {
			showFileItemEclipseCompare(parms);		
		}

		return compareProperties[0];
	}

	private void showFileItemEclipseCompare(ParmsShowItemCompare parms) throws TeamRepositoryException {
		ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(parms.repositoryUrl);
		if(repo == null) { 
			throw new TeamRepositoryException(NLS.bind(Messages.CompareRestClient_3, parms.repositoryUrl));
		}
		
		StateId<IVersionable> beforeState;
		StateId<IVersionable> afterState;	
		
		// A null state id means that side did not exist, so it becomes a deleted state for the
		// same item. The item type and item id are always shared by both sides.
		if (parms.beforeStateId == null) {
			beforeState = new StateId(parms.getItemType(), UUID.valueOf(parms.itemId), StateId.STATE_DELETED);
		} else {
			beforeState = new StateId(parms.getItemType(), UUID.valueOf(parms.itemId), UUID.valueOf(parms.beforeStateId));
		}
		if (parms.afterStateId == null) {
			afterState = new StateId(parms.getItemType(), UUID.valueOf(parms.itemId), StateId.STATE_DELETED);
		} else {
			afterState = new StateId(parms.getItemType(), UUID.valueOf(parms.itemId), UUID.valueOf(parms.afterStateId));		
		}
				
		Path beforePath;
		// Missing path hints borrow from the other side. For example, with beforePathHint null and
		// afterPathHint "a/b.txt", both paths become "a/b.txt"; with both null, both are the empty
		// path.
		if (parms.beforePathHint == null) {
			beforePath = new Path(parms.afterPathHint == null ? "" : parms.afterPathHint); //$NON-NLS-1$
		} else {
			beforePath = new Path(parms.beforePathHint);
		}
		Path afterPath = (parms.afterPathHint == null ? beforePath : new Path(parms.afterPathHint));
	
		FileChangeEditorInput input = FileChangeEditorInput.createFrom(repo, afterState, afterPath, beforeState, beforePath);
		// Default label suffixes are written back into parms, so the caller's object keeps them
		// after this call.
		if (parms.afterLabelSuffix == null) parms.afterLabelSuffix = Messages.AbstractCompareRestClient_0;
		if (parms.beforeLabelSuffix == null) parms.beforeLabelSuffix = Messages.AbstractCompareRestClient_1;
		input.setLabels(parms.afterLabelSuffix, parms.beforeLabelSuffix);
		showInput(input);
	}

	/**
	 * Unlike the Eclipse path, an empty state id counts as missing here, just like null. The
	 * monitor is forwarded only to the state fetch, and the caller passes null.
	 */
	private String showFileItemExternalCompare(ParmsShowItemCompare parms, String[] compareProperties, String externalCompareTool, IProgressMonitor monitor) throws TeamRepositoryException {
		String commandLine = externalCompareTool;

		if (!isValidExecutable(commandLine)) {
			throw new TeamRepositoryException(Messages.CompareRestClient_EXTERNAL_TOOLS_0);
		}
		
		ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(parms.repositoryUrl);
		if(repo == null) { 
			throw new TeamRepositoryException(NLS.bind(Messages.CompareRestClient_3, parms.repositoryUrl));
		}		
		
		FileState beforeFileState;
		FileState afterFileState;
		boolean hasBeforeState;
		boolean hasAfterState;	
				
		UUID itemUUID = UUID.valueOf(parms.itemId);
		// Handles are queued before, then after, and fetched in one server round trip; the fetched
		// list is read back by position.
		List<IFileItemHandle> toFetch = new ArrayList<IFileItemHandle>();

		if (parms.beforeStateId == null) {
			hasBeforeState = false;
		} else {
			if (parms.beforeStateId.length()==0) {
				hasBeforeState = false;			
			} else {
				UUID beforeStateUUID = UUID.valueOf(parms.beforeStateId);
				IFileItemHandle filehandle = (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(repo,itemUUID,beforeStateUUID);
				toFetch.add(filehandle);
				hasBeforeState = true;					
			}
		}
		if (parms.afterStateId == null) {
			hasAfterState = false;			
		} else {
			if (parms.afterStateId.length()==0) {
				hasAfterState = false;			
			} else {
				UUID afterStateUUID = UUID.valueOf(parms.afterStateId);
				IFileItemHandle filehandle = (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(repo,itemUUID,afterStateUUID);
				toFetch.add(filehandle);
				hasAfterState = true;					
			}	
		}
		
		// If neither state id is given, the list to fetch is empty and both sides end up as
		// deleted states.
		List versionables = SCMPlatform.getWorkspaceManager(repo).versionableManager().fetchCompleteStates(toFetch,monitor);
		
		// A null entry in the fetched result is treated like a missing state and shown as deleted,
		// rather than failing.
		if (hasBeforeState && versionables.get(0) != null) {			
			IVersionable versionable = (IVersionable)versionables.get(0); 
			beforeFileState = ClientFileStateFactory.create(repo,versionable.getItemType(),versionable);
		} else {
			beforeFileState = FileState.getDeletedState(IFileItem.ITEM_TYPE,null);			
		}
		
		// the after state follows the before state in the fetched list when both were requested
		int afterStateIndex = hasBeforeState ? 1 : 0;
		
		// Example: with only afterStateId given, one handle is fetched and afterStateIndex is 0;
		// with both given, the after state sits at index 1.
		if (hasAfterState && versionables.get(afterStateIndex) != null) {	
			IVersionable versionable = (IVersionable)versionables.get(afterStateIndex); 
			afterFileState = ClientFileStateFactory.create(repo,versionable.getItemType(),versionable);
		} else {
			afterFileState = FileState.getDeletedState(IFileItem.ITEM_TYPE,null);
		}	
		
		if (parms.afterLabelSuffix == null) parms.afterLabelSuffix = Messages.AbstractCompareRestClient_0;
		if (parms.beforeLabelSuffix == null) parms.beforeLabelSuffix = Messages.AbstractCompareRestClient_1;

		OpenFileItemInExternalCompareOperation externalCompareOperation = getOpenFileItemInExternalCompareOperation(commandLine, compareProperties,
				beforeFileState, parms.beforeLabelSuffix, afterFileState, parms.afterLabelSuffix);
		externalCompareOperation.run(null);
		
		return compareProperties[0];
	}

	/**
	 * The operation's constructor takes the after side before the before side, so the argument
	 * order here is deliberate. The handler shares the compareProperties array.
	 */
	protected OpenFileItemInExternalCompareOperation getOpenFileItemInExternalCompareOperation(String externalCompareTool, String[] compareProperties,
			FileState beforeFileState, String beforeLabelSuffix, FileState afterFileState, String afterLabelSuffix) {
		OpenFileItemInExternalCompareOperation externalCompareOperation;
		externalCompareOperation = new OpenFileItemInExternalCompareOperation(externalCompareTool, afterFileState, afterLabelSuffix, beforeFileState, beforeLabelSuffix, getFileItemExternalCompareDilemmaHandler(compareProperties));
		return externalCompareOperation;
	}

	/**
	 * The external branch stores its return value in the array slot; since that value is the same
	 * slot, the result is what the handler left there, or the caller's original string. The
	 * Eclipse branch returns the input unchanged.
	 */
	public String postShowVersionableChangeCompare(ParmsShowVersionableChangeCompare parms) throws TeamRepositoryException {
		String[] compareProperties = { parms.compareProperties };

		String externalCompareTool = parms.getExternalToolCommandLine();
		if (externalCompareTool == null) {
			showVersionableChangeEclipseCompare(parms);
		} else {
			compareProperties[0] = showVersionableChangeExternalCompare(parms, compareProperties, externalCompareTool);
		}

		return compareProperties[0];
	}

	/**
	 * The 50 units of progress are split into five children of 10: workspace, change, property
	 * detail, shareable lookup and editor-input creation. A change whose versionable has no
	 * shareable in the workspace's component is reported as an error.
	 */
	public void postShowPropertyChangeDetailCompare(ParmsShowPropertyChangeDetailCompare parms, IProgressMonitor monitor) throws TeamRepositoryException {
		checkState();

		SubMonitor progress = SubMonitor.convert(monitor, 50);
		IWorkspaceConnection workspace = parms.getWorkspaceConnection(progress.newChild(10));
		IComponentHandle component = parms.getComponentHandle();
		IVersionableChange versionableChange = parms.getVersionableChange(progress.newChild(10));
		IPropertyChangeDetail propertyChangeDetail= parms.getPropertyChangeDetail(progress.newChild(10));
		IShareable shareable = ComponentSyncUtil.findShareable(workspace.getContextHandle(), component, versionableChange.getVersionable(), progress.newChild(10));
		if (shareable == null) {
			throw new com.ibm.team.repository.common.TeamRepositoryException(NLS.bind(Messages.AbstractCompareRestClient_3, versionableChange.getName()));
		}
		
		// Overrides uncheckedInChanges to return 0 without looking at the changes map, so the
		// editor input gets that fixed answer instead of prompting.
		UpdateCurrentPatchDilemmaHandler customHandler = new UpdateCurrentPatchDilemmaHandler() {
			public int uncheckedInChanges(
					Map<ConfigurationFacade, Collection<ILocalChange>> changes) {
				return 0;
			}
		};
		
		PropertyChangeDetailCompareEditorInput input = PropertyChangeDetailCompareEditorInput.create(workspace, component, versionableChange, propertyChangeDetail, shareable, customHandler, progress.newChild(10));
		input.setInEditor(true);
		showInput(input);
	}

	/**
	 * No checkState is done on this path; only the executable check guards it.
	 */
	private String showVersionableChangeExternalCompare(ParmsShowVersionableChangeCompare parms, String[] compareProperties, String externalCompareTool) throws TeamRepositoryException {
		String commandLine = externalCompareTool;

		if (!isValidExecutable(commandLine)) {
			throw new TeamRepositoryException(Messages.CompareRestClient_EXTERNAL_TOOLS_0);
		}

		IWorkspaceConnection workspace = parms.getWorkspaceConnection(null);
		IComponentHandle component = parms.getComponentHandle();
		IVersionableChange versionableChange = parms.getVersionableChange();

		OpenVersionableChangeInExternalCompareOperation operation = getOpenVersionableChangeInExternalCompareOperation(commandLine, workspace, component, versionableChange, parms.useThreeWayCompare, getShareableExternalCompareDilemmaHandler(compareProperties));
		operation.run(null);

		return compareProperties[0];
	}

	/**
	 * Overridable factory; the dilemma handler passed in is the shareable one built from the
	 * shared compareProperties array.
	 */
	protected OpenVersionableChangeInExternalCompareOperation getOpenVersionableChangeInExternalCompareOperation(String commandLine, IWorkspaceConnection workspace,
			IComponentHandle component, IVersionableChange versionableChange, boolean useThreeWayCompare, 
			OpenInExternalCompareDilemmaHandler shareableExternalCompareDilemmaHandler) {
		OpenVersionableChangeInExternalCompareOperation operation = new OpenVersionableChangeInExternalCompareOperation(commandLine, workspace, component, versionableChange, useThreeWayCompare, shareableExternalCompareDilemmaHandler);
		return operation;
	}

	/**
	 * Both the ancestor-visible property and the change-ignored setting follow useThreeWayCompare,
	 * so the ancestor pane and that filter switch on and off together.
	 */
	private void showVersionableChangeEclipseCompare(ParmsShowVersionableChangeCompare parms) throws TeamRepositoryException {
		checkState();
		
		IWorkspaceConnection workspace = parms.getWorkspaceConnection(null);
		IComponentHandle component = parms.getComponentHandle();
		IVersionableChange versionableChange = parms.getVersionableChange();
			
		CompareConfiguration compareConfiguration = new CompareConfiguration();
		compareConfiguration.setProperty(ICompareUIConstants.PROP_ANCESTOR_VISIBLE, parms.useThreeWayCompare);
		compareConfiguration.setChangeIgnored(3, parms.useThreeWayCompare);
		
		CompareEditorInput input = new VersionableChangeCompareEditorInput(null, compareConfiguration, workspace, component, versionableChange, false);
		input.setHelpContextId("com.ibm.team.filesystem.ide.ui.editor_patchcompare"); //$NON-NLS-1$
		showInput(input);
	}

	/**
	 * External comparison is offered only for files; any other item type, or no configured tool,
	 * opens the Eclipse editor.
	 */
	public String postShowLocalFileChangeCompare(ParmsShowLocalChangeCompare parms) throws TeamRepositoryException {				
		String[] compareProperties = {parms.compareProperties};		

		String externalCompareTool = parms.getExternalToolCommandLine();
		if (externalCompareTool != null && "file".equals(parms.versionableItemType)) { //$NON-NLS-1$
			compareProperties[0] = showLocalFileChangeExternalCompare(parms, compareProperties, externalCompareTool);
		} else {
			showLocalFileChangeEclipseCompare(parms);
		}
		
		return compareProperties[0];
	}

	/**
	 * The repository is required even when no remote state is given. If no shareable matches the
	 * path, nothing is shown and no error is raised.
	 */
	private void showLocalFileChangeEclipseCompare(ParmsShowLocalChangeCompare parms) throws TeamRepositoryException {
		checkState();
		
		ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(parms.repositoryUrl);
		if(repo == null) { 
			throw new TeamRepositoryException(NLS.bind(Messages.CompareRestClient_4, parms.repositoryUrl));
		}
		
		IShareable shareable = getShareable(parms.sandboxPath, parms.path);
		if (shareable != null) {
			CompareEditorInput input;
			// An item or state id that is missing or empty makes the remote side a deleted state,
			// so the local file is shown as an addition against nothing.
			if (parms.itemId == null || parms.stateId == null || parms.itemId.length()==0 || parms.stateId.length()==0) {
				input = new LocalFileCompareEditorInput(new CompareConfiguration(), shareable, null, FileState.getDeletedState(parms.getItemType(),null), false);
			} else {
				StateId<IVersionable> remote = new StateId(parms.getItemType(), UUID.valueOf(parms.itemId), UUID.valueOf(parms.stateId));
				input = new LocalFileCompareEditorInput(new CompareConfiguration(), shareable, new FileStateRemoteFunction(repo, remote), false);
			}
			
			showInput(input);
		}
	}

	/**
	 * Returns the caller's original properties untouched when the shareable is not found, because
	 * no operation runs in that case.
	 */
	private String showLocalFileChangeExternalCompare(ParmsShowLocalChangeCompare parms, String[] compareProperties, String externalCompareTool) throws TeamRepositoryException {
		if (!isValidExecutable(externalCompareTool)) {
			throw new TeamRepositoryException(Messages.CompareRestClient_EXTERNAL_TOOLS_0);
		}

		ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(parms.repositoryUrl);
		if (repo == null) {
			throw new TeamRepositoryException(NLS.bind(Messages.CompareRestClient_4, parms.repositoryUrl));
		}
		IShareable shareable = getShareable(parms.sandboxPath, parms.path);
		if (shareable != null) {
			FileState remoteFileState;
			if (parms.itemId == null || parms.stateId == null || parms.itemId.length() == 0 || parms.stateId.length() == 0) {
				remoteFileState = FileState.getDeletedState(IFileItem.ITEM_TYPE, null);
			} else {
				UUID itemUUID = UUID.valueOf(parms.itemId);
				UUID stateUUID = UUID.valueOf(parms.stateId);
				IFileItemHandle filehandle;
				filehandle = (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(repo, itemUUID, stateUUID);
				// A single state is fetched here with a null monitor; the result is cast to
				// IFileItem, matching the file handle created above.
				IVersionable versionable = (IFileItem) SCMPlatform.getWorkspaceManager(repo).versionableManager().fetchCompleteState(filehandle, null);
				remoteFileState = ClientFileStateFactory.create(repo, filehandle.getItemType(), versionable);
			}
			OpenShareableInExternalCompareOperation externalCompareOperation = getOpenShareableInExternalCompareOperation(externalCompareTool, compareProperties, shareable, remoteFileState);
			externalCompareOperation.run(null);
		}
		return compareProperties[0];
	}

	protected OpenShareableInExternalCompareOperation getOpenShareableInExternalCompareOperation(String externalCompareTool,
			String[] compareProperties, IShareable shareable, FileState remoteFileState) {
		OpenShareableInExternalCompareOperation externalCompareOperation = new OpenShareableInExternalCompareOperation(externalCompareTool, shareable, remoteFileState, getShareableExternalCompareDilemmaHandler(compareProperties));
		return externalCompareOperation;
	}

	/**
	 * Only the first token of the parsed command line is checked, as a local file path. An empty
	 * command array, an empty first token, a file-system error or a SecurityException all yield
	 * false rather than an exception.
	 */
	private static boolean isValidExecutable(String commandLine) {
		boolean isValid = false;
		String[] commandArray = ExternalCompareToolsUtil.createCommandArray(commandLine);
		if (commandArray.length > 0) {
			String filePath = commandArray[0];
			if (filePath == null || filePath.length() == 0) {
				isValid = false;
			} else {
				try {
					isValid = exists(new Path(filePath), TempHelper.MONITOR);
				} catch (FileSystemException e) {
					isValid = false;
				} catch (SecurityException e) {
					isValid = false;
				}
			}
		} 
		return isValid;
	}

	/**
	 * Checks whether the given path exists in the local file system.
	 * @throws FileSystemException if the file information can't be fetched
	 */
	private static boolean exists(IPath path, IProgressMonitor progress) throws FileSystemException {
		// All 100 units of progress go to the single fetchInfo call.
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		
		IFileStore fileStorage = EFS.getLocalFileSystem().getStore(path);
		
		try {
			IFileInfo fileInfo = fileStorage.fetchInfo(EFS.NONE, monitor.newChild(100));
			// The attribute test short-circuits to true before the plain existence check is
			// consulted.
			if (fileInfo.getAttribute(32)) {  // false if does not exist
				return true;
			}
			if (!fileInfo.exists()) {
				return false;
			}
			
			return true;
		} catch (CoreException e) {
			// CoreException from the store is rewrapped so callers deal only with
			// FileSystemException, which isValidExecutable turns into false.
			throw new FileSystemException(NLS.bind(Messages.AbstractCompareRestClient_2, path.toString()), e);
		}
	}
		
	/**
	 * The file path is split into segments and looked up as a FILE relative to the sandbox root. A
	 * missing sandbox throws, while a missing file yields a null shareable that the callers check
	 * for.
	 */
	private static IShareable getShareable(String sandboxPath, String filePath) throws TeamRepositoryException {
		ISandbox sandbox = FileSystemCore.getSharingManager().getSandbox(new PathLocation(sandboxPath), true);

		if (sandbox == null) {
			throw new com.ibm.team.repository.common.TeamRepositoryException(NLS.bind(Messages.CompareRestClient_5, sandboxPath));
		}
		return sandbox.findShareable(new RelativeLocation(new Path(filePath).segments()), ResourceType.FILE);
	}
	
	/**
	 * Called before building an editor input on the Eclipse paths, and by postShowFileItemCompare
	 * before either path; it throws to abort the request.
	 */
	protected abstract void checkState() throws TeamRepositoryException;

	/**
	 * Receives every Eclipse editor input built here; how it is displayed is left to the subclass.
	 */
	protected abstract void showInput(CompareEditorInput input) throws TeamRepositoryException;

	/**
	 * Supplies the handler for the external conflict operation; it receives the conflict being
	 * opened.
	 */
	protected abstract OpenInExternalCompareDilemmaHandler getConflictExternalCompareDilemmaHandler(IAbstractConflictItem conflict);

	/**
	 * Receives the same array that postShowFileItemCompare returns from, so the handler works on
	 * the slot the caller gets back.
	 */
	protected abstract OpenInExternalCompareDilemmaHandler getFileItemExternalCompareDilemmaHandler(String[] compareProperties);

	/**
	 * Shared by the local-file and versionable-change external paths; the array passed in is the
	 * one their post methods return from.
	 */
	protected abstract OpenInExternalCompareDilemmaHandler getShareableExternalCompareDilemmaHandler(String[] compareProperties);
}
