/*
 * Creates a new stream from a working copy and then fills it in. The stream is created and
 * configured first and optionally filed into a folder. Only then are locks taken, because the
 * write lock needs the new stream's context handle. Under those locks, components are added and
 * the flow table is set. When the stream was derived from a workspace that is not a stream, that
 * workspace also gets a flow to the new stream and may make it its current collaboration. The
 * locks are released in a finally block whatever happens.
 */
package com.ibm.team.filesystem.ui.operations;

import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.internal.utils.FlowNodeLock;
import com.ibm.team.filesystem.client.internal.utils.FlowTableUtil;
import com.ibm.team.filesystem.client.internal.utils.WorkspaceLockUtil;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.filesystem.ui.views.ComponentEntry;
import com.ibm.team.filesystem.ui.views.TeamPlaceWorkingCopy;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.operations.AddToFolderOperation;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentDetails;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentDetailsFunction;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.IConfigurationDescriptor;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IScmService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class NewStreamOperation extends RepositoryOperation {
	/**
	 * Read for every input and also written: createStream stores the new stream's wrapper and
	 * connection back into it.
	 */
	private final TeamPlaceWorkingCopy workingCopy;

    public NewStreamOperation(TeamPlaceWorkingCopy workingCopy) {
		this.workingCopy = workingCopy;
	}

    /**
     * Obtain the read/write locks needed for the operation and return them as a lock that can be
     * released by the caller.
     * 
     * @param newStream the new workspace connection
     * @param progress a progress monitor (may be null)
     */
	private FlowNodeLock obtainLocks(IWorkspaceConnection newStream,
			IProgressMonitor progress) throws TeamRepositoryException {
        // Gathering the component sources takes 90 of the 100 ticks, and acquiring the locks takes
        // the last 10.
        SubMonitor monitor = SubMonitor.convert(progress, 100);
        ArrayList<IContextHandle> writeLocksNeeded = new ArrayList<IContextHandle>(2);
        writeLocksNeeded.add(newStream.getContextHandle());
        // The base workspace is changed later, when a flow to the new stream is added, so it is
        // write-locked too; otherwise only the new stream is.
        if (shouldAddFlowToNewStream()) {
            writeLocksNeeded.add(workingCopy.getOriginalPlace().getWorkspace());
        }
		Collection<ConfigurationFacade> srcComponents = EditWorkspaceOperation.getComponentSources(workingCopy.getComponentsToAdd(),
				monitor.newChild(90));
		ArrayList<IConfigurationDescriptor> readLocksNeeded = new ArrayList<IConfigurationDescriptor>(srcComponents.size());
        // Each component source becomes a read lock, held while the components are added to the
        // new stream.
        for (IConfigurationDescriptor descriptor : (Collection<IConfigurationDescriptor>) (Collection) srcComponents) {
        	readLocksNeeded.add(descriptor);
		}
        return WorkspaceLockUtil.acquireLocks(Collections.emptyList(),
                writeLocksNeeded, readLocksNeeded,
                Collections.emptyList(), monitor.newChild(10));
	}

	/**
     * Create the components specified in the new workspace.
	 * 
	 * @param workspace the new workspace connection ready to have components added
	 * @param progress a progress monitor
     */
	private void createComponents(IWorkspaceConnection workspace, SubMonitor progress) throws TeamRepositoryException {
		// Copied once so that the entries and the operations built from them share the same
		// indexes for the pairing below.
		List<ComponentEntry> componentsToAdd = new ArrayList<ComponentEntry>(workingCopy.getComponentsToAdd());
		// With nothing to add, no operations are built and no progress is consumed.
		if (componentsToAdd.isEmpty()) {
			return;
		}
        progress.setWorkRemaining(100);

		// Get the add operations for all of the components to add
		SubMonitor collectOpsProgress = progress.newChild(25);
		collectOpsProgress.setWorkRemaining(componentsToAdd.size());
		ITeamRepository repo = workspace.teamRepository();
		List<IFlowNodeConnection.IComponentOp> addOps = new ArrayList<IFlowNodeConnection.IComponentOp>();
		for (ComponentEntry entry : componentsToAdd) {
			addOps.add(EditWorkspaceOperation.getAdditionOp(workspace, entry, collectOpsProgress.newChild(1)));
		}
		// All additions go to the server in one call; afterwards each op carries the component it
		// added, which the loops below read back.
		workspace.applyComponentOperations(addOps, progress.newChild(75));
		
		List<ComponentWrapper> wrappers = new ArrayList<ComponentWrapper>(componentsToAdd.size());
		// Update the new component entries from the server results
		for (int i = 0; i < componentsToAdd.size(); i ++) {
			// Entries and ops are paired by index, so entry i gets the component from op i; the
			// ops list must stay in the order the entries were read.
			ComponentEntry entry = componentsToAdd.get(i);
			IFlowNodeConnection.IComponentOp op = addOps.get(i);
			ComponentWrapper componentWrapper = new ComponentWrapper(repo, (IComponent) op.getComponent());
			entry.setComponent(componentWrapper);
			wrappers.add(componentWrapper);
		}
		
		// Fetch component details for the newly added components
		Map<ComponentWrapper, ComponentDetails> componentDetails = ComponentDetailsFunction.fetchComponentDetails(
				wrappers, progress.newChild(10));
		for (int i = 0; i < componentsToAdd.size(); i ++) {
			ComponentEntry entry = componentsToAdd.get(i);
			// Details are looked up by the same wrapper stored in the entry; an entry missing from
			// the result keeps its previous details.
			ComponentDetails details = componentDetails.get(entry.getComponent());
			if (details != null) {
				entry.setDetails(details);
			}
		}
	}

	/**
	 * Creates the stream, sets its visibility, file lock patterns and custom
	 * attributes, and re-assigns the editor input working copy with the newly
	 * made stream.
	 */
	private IWorkspaceConnection createStream(ITeamRepository repo, IProcessAreaHandle parent,
			String name, String comment, String exclusiveFileLocks,
			Map<String, Object> customAttributes, SubMonitor progress)
			throws TeamRepositoryException {
		// Four ticks, one per server call. The custom-attribute tick goes unused when there are no
		// attributes, and setWorkRemaining(0) closes the step either way.
		progress.setWorkRemaining(4);
		IWorkspaceConnection ret = SCMPlatform.getWorkspaceManager(repo)
				.createStream(parent,
						name, comment, progress.newChild(1));
		// Only the read scope comes from the working copy here; the owner slot gets the NOOP_OWNER
		// constant.
		ret.setOwnerAndVisibility(IScmService.NOOP_OWNER,
				workingCopy.getReadScope(), progress.newChild(1));
		ret.setExclusiveFileLockPatterns(exclusiveFileLocks,
				progress.newChild(1));
		// customAttributes must not be null; an empty map skips the call.
		if (!customAttributes.isEmpty()) {
			ret.setCustomAttributes(customAttributes, null, progress
					.newChild(1));
		}
		progress.setWorkRemaining(0);
		// From here on the working copy refers to the new stream, so later steps and the caller
		// read the created stream from it.
		workingCopy.setWorkspaceWrapper(WorkspaceUtil.toWrapper(ret));
		workingCopy.setWorkspaceConnection(ret);
		return ret;
	}

	@Override
    public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
			throws TeamRepositoryException, OperationFailedException {
		SubMonitor progress = SubMonitor.convert(monitor, Messages.NewStreamOperation_creating, 100);
		
		ITeamRepository repo = workingCopy.getRepository();
		IAuditable owner = workingCopy.getOwner();
		String name = workingCopy.getPlaceName();
		String description= workingCopy.getDescription();
		String autoLockPatterns = workingCopy.getAutoLockPatterns();
		Map<String, Object> customAttributes = workingCopy.getCustomAttributesToAdd();
		
		// The owner must be a process area handle; any other owner type fails this cast before
		// anything is created.
		IWorkspaceConnection ret = createStream(repo, (IProcessAreaHandle)owner,
				name, description, autoLockPatterns, customAttributes, progress.newChild(10));

		// Add the stream to the folder
		if (repo.equals(workingCopy.getFolderRepo())
				&& (workingCopy.shouldAddToRootFolder() || (workingCopy.getParentFolder() != null))) {
			try{
				AddToFolderOperation addChildrenOperation = new AddToFolderOperation();				
				IAuditable folderOwner;
				// The folder owner falls back in order: an explicit folder owner, then the parent
				// owner when the stream is owned by a team area, otherwise the stream's own owner.
				if(workingCopy.getFolderOwner() != null)
					folderOwner = workingCopy.getFolderOwner();
				else
					folderOwner = owner instanceof ITeamArea ? workingCopy.getParentOwner() : owner;
				addChildrenOperation.add(folderOwner, workingCopy.getParentFolder(), ret.getResolvedWorkspace());
				addChildrenOperation.run(progress.newChild(10), problems);
			}
			catch(Exception e) {
				String message = NLS.bind(Messages.NewStreamOperation_noFolderPermissionMessage, workingCopy.getPlaceName());
				DialogUtil.openError(workingCopy.getShell(), Messages.NewStreamOperation_noFolderPermissionTitle, message);
				throw e;
			}
		}
		// Rescales the rest to 80 whether or not the folder step used its 10 ticks.
		progress.setWorkRemaining(80);

		// Taken only now because obtainLocks needs the new stream's context handle; released in
		// the finally below.
		FlowNodeLock flowNodeLocks = obtainLocks(ret, progress.newChild(5));
		try {
			// Make components in the new workspace as necessary
			createComponents(ret, progress.newChild(30));
			
			// Runs after the components are added, while the locks are still held.
			NewWorkspaceOperation.setFlowTable(ret, workingCopy, progress.newChild(10));
			
			// add this as a collaboration to the workspace the new one was derived from
			if (shouldAddFlowToNewStream()) {
				AbstractPlaceWrapper basePlace = workingCopy.getOriginalPlace();
				IWorkspaceConnection baseWorkspaceConnection = basePlace.getWorkspaceConnection(progress.newChild(25));
				FlowTableUtil.addCollaboration(baseWorkspaceConnection, ret, progress.newChild(5));
                
                // set the new one as the current collaboration of the workspace it was derived from,
                // but only if that workspace has no current accept flow or already accepts from the new one
				IFlowTable finalFlowTable = baseWorkspaceConnection.getFlowTable();
                // Example: if the base workspace currently accepts from stream A, it keeps A. It
                // switches to the new stream only when it has no current accept flow, or when that
                // flow already points at the new stream.
                IFlowEntry currentAcceptFlow = finalFlowTable.getCurrentAcceptFlow();
                boolean setCurrentCollaboration;
                if (currentAcceptFlow == null) {
                    // no accept set, so defaults to the accept to self
                    setCurrentCollaboration = true;
                } else {
                    setCurrentCollaboration = currentAcceptFlow.getFlowNode().sameItemId(ret.getResolvedWorkspace().getItemHandle());
                }
                if (setCurrentCollaboration) {
                    IActiveWorkspaceManager awm = FileSystemResourcesPlugin.getActiveWorkspaceManager();
                    
                    awm.setWorkspaceCollaboration(baseWorkspaceConnection.getResolvedWorkspace(), ret, true, progress.newChild(5));
                }
			}
		} finally {
			// Released even when a step above throws; the stream and any components already
			// created stay in place.
			flowNodeLocks.release();
		}
		progress.done();
	}

	private boolean shouldAddFlowToNewStream() {
		AbstractPlaceWrapper basePlace = workingCopy.getOriginalPlace();
		// True only when there is a base place and it is a workspace rather than a stream; a
		// stream made without a base, or from another stream, gets no flow.
		if (basePlace != null && !basePlace.getWorkspace().isStream()) {
			return true;
		}
		return false;
	}
}
