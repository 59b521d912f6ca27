/*
 * Auto-resolves local conflicts by grouping them and running one local auto-resolve operation per
 * repository and sandbox, summing the resolved counts. A first pass drops items that fail the
 * modification check and files each remaining conflict under repository id, sandbox root, context
 * id and component id, while side maps keep one repository, sandbox, context handle and component
 * object for each key. A second pass walks that nesting, configures a fresh operation with the
 * configured external file merger, the repository and the sandbox, adds a descriptor for each
 * conflict item and runs it.
 */
package com.ibm.team.filesystem.ui.operations;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.LocalConflictDescriptor;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IAutoResolveLocalConflictsOperation;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalConflictItem;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Auto-resolve operations within the UI
 * 
 */
public class AutoResolveLocalOperation extends RepositoryOperation {

	/**
	 * The conflicts to process; only those passing the modification check reach an operation.
	 */
	private Collection<ILocalConflictItem> items;
	/**
	 * Accumulates across every operation run, and since it is never reset, across repeated calls
	 * of repositoryRun as well.
	 */
	private int conflictsResolvedCount;
	/**
	 * Handed to every operation the factory creates, one per repository and sandbox pair.
	 */
	private final BackupDilemmaHandler problemHandler;

	/**
	 * Constructor
	 * @param items - items to resolve
	 * @param problemHandler - handles problems encountered during execution
	 */
	public AutoResolveLocalOperation(Collection<ILocalConflictItem> items, BackupDilemmaHandler problemHandler){
		// Both arguments are checked here so repositoryRun can use them without null checks.
		if (items == null)
			throw new IllegalArgumentException();
		if (problemHandler == null)
			throw new IllegalArgumentException();
		this.items = items;
		this.problemHandler = problemHandler;
	}
	
	@Override
	public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {

		// Total work equals the number of conflict items, including those skipped later.
		SubMonitor progress = SubMonitor.convert(monitor, items.size());
		
		try {
			Map<UUID, ITeamRepository> repositories = new HashMap<UUID, ITeamRepository>();
			Map<UUID, IContextHandle> contextHandles = new HashMap<UUID, IContextHandle>();
			Map<UUID, IComponentHandle> components = new HashMap<UUID, IComponentHandle>();
			Map<ILocation, ISandbox> sandboxes = new HashMap<ILocation, ISandbox>();
			// Nesting is repository id, sandbox root, context id, component id, list of
			// versionable handles; two conflicts with the same four keys land in the same list.
			Map<UUID, Map<ILocation, Map<UUID, Map<UUID, List<IVersionableHandle>>>>> localConflictItems = new HashMap<UUID, Map<ILocation, Map<UUID, Map<UUID, List<IVersionableHandle>>>>>();
			for (ILocalConflictItem conflict : items) {
				// Items failing this check appear in no map and are resolved by no operation.
				if (!conflict.isModificationChange(4)) {
					continue;
				}
				ITeamRepository repository= conflict.getComponentSyncContext().getRemoteIncomingTeamRepository();
				// The first repository object seen for an id is kept; later conflicts with the
				// same id reuse it through the map.
				if(repositories.get(repository.getId()) == null) {
					repositories.put(repository.getId(), repository);
				}
				
				Map<ILocation, Map<UUID, Map<UUID, List<IVersionableHandle>>>> sandboxesMap = localConflictItems.get(repository.getId());
				if (sandboxesMap == null) {
					sandboxesMap = new HashMap<ILocation, Map<UUID, Map<UUID, List<IVersionableHandle>>>>();
					localConflictItems.put(repository.getId(), sandboxesMap);
				}

				ISandbox sandbox= conflict.getSandbox();
				// Sandboxes are keyed by root location, so conflicts in sandboxes with the same
				// root share one sandbox object and one operation.
				if(sandboxes.get(sandbox.getRoot()) == null) {
					sandboxes.put(sandbox.getRoot(), sandbox);
				}
				Map<UUID, Map<UUID, List<IVersionableHandle>>> contextMap = sandboxesMap.get(sandbox.getRoot());
				if (contextMap == null) {
					contextMap = new HashMap<UUID, Map<UUID, List<IVersionableHandle>>>();
					sandboxesMap.put(sandbox.getRoot(), contextMap);
				}
				
				IContextHandle contextHandle = conflict.getComponentSyncContext().getOutgoingActivitySource().getContextHandle();
				if(contextHandles.get(contextHandle.getItemId()) == null) {
					contextHandles.put(contextHandle.getItemId(), contextHandle);
				}
				Map<UUID, List<IVersionableHandle>> componentMap = contextMap.get(contextHandle.getItemId());
				if (componentMap == null) {
					componentMap = new HashMap<UUID, List<IVersionableHandle>>();
					contextMap.put(contextHandle.getItemId(), componentMap);
				}
				
				IComponent component= conflict.getComponentSyncContext().getComponent();
				UUID componentItemId= component.getItemId();
				if(components.get(componentItemId) == null) {
					components.put(componentItemId, component);
				}

				// Inside this loop the name items means the per-component list, shadowing the
				// field of the same name.
				List<IVersionableHandle> items = componentMap.get(componentItemId);
				if (items == null) {
					items = new ArrayList<IVersionableHandle>();
					componentMap.put(componentItemId, items);
				}
				items.add(conflict.getItem());
			}
			
			for (Map.Entry<UUID, Map<ILocation, Map<UUID, Map<UUID, List<IVersionableHandle>>>>> entry : localConflictItems.entrySet()) {
				ITeamRepository repository = repositories.get(entry.getKey());
				for (Map.Entry<ILocation, Map<UUID, Map<UUID, List<IVersionableHandle>>>> entry2 : entry.getValue().entrySet()) {
					ISandbox sandbox = sandboxes.get(entry2.getKey());
					// A fresh operation is made per repository and sandbox; for example, conflicts
					// in two sandboxes of one repository give two operations and two runs.
					IAutoResolveLocalConflictsOperation autoResolveConflictsOperation = IOperationFactory.instance.getAutoResolveLocalConflictsOperation(problemHandler);
					autoResolveConflictsOperation.setFileContentMerger(FileSystemResourcesPlugin.getConfiguredExternalFileContentMerger());
					autoResolveConflictsOperation.setTeamRepository(repository);
					autoResolveConflictsOperation.setSandbox(sandbox);
					for (Map.Entry<UUID, Map<UUID, List<IVersionableHandle>>> entry3 : entry2.getValue().entrySet()) {
						IContextHandle contextHandle = contextHandles.get(entry3.getKey());
						for (Map.Entry<UUID, List<IVersionableHandle>> entry4 : entry3.getValue().entrySet()) {
							IComponentHandle componentHandle = components.get(entry4.getKey());
							for (IVersionableHandle item : entry4.getValue()) {
								// Each descriptor carries the context, component and sandbox
								// shared by its group plus the conflicting item's id.
								autoResolveConflictsOperation.addConflictToResolve(new LocalConflictDescriptor(contextHandle, componentHandle, sandbox, item.getItemId()));					
							}
						}
					}
					
					// Now, resolve the conflicts
					autoResolveConflictsOperation.run(progress.newChild(items.size()));
	
					// Adds this run's result, so the field ends as the sum over all repository and
					// sandbox runs.
					conflictsResolvedCount += autoResolveConflictsOperation.numberOfConflictsResolved();
				}
			}
		} catch (FileSystemException e) {
			// A FileSystemException is rethrown unchanged; other exceptions propagate without
			// being caught.
			throw e;
		}
	}

	/**
	 * @return number of conflicts resolved
	 */
	public int numberOfConflictsResolved() {
		// The sum gathered by repositoryRun; it stays zero until a run has resolved something.
		return conflictsResolvedCount;
	}
	
}
