/*
 * Resolves a collection of conflict items with a single auto-resolve operation, built from the
 * factory with the EXISTING_SHARED resolver and the configured external file merger. For each
 * conflict it reads the component sync context from the outgoing activity source's model, then
 * registers that context's local workspace connection and logical conflict report together with
 * the conflict's logical change. One run after the loop resolves everything registered, and the
 * run's count is added to the field read by numberOfConflictsResolved.
 */
package com.ibm.team.filesystem.ui.operations;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.operations.AutoResolveConflictsDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IAutoResolveConflictsOperation;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Auto-resolve operations within the UI
 * 
 */
public class AutoResolveOperation extends RepositoryOperation {

	/**
	 * Conflicts to resolve; each must reach a component sync context through its outgoing activity
	 * source.
	 */
	private Collection<IConflictItem> items;
	private int conflictsResolvedCount;
	/**
	 * Passed to the factory when the single resolve operation is created.
	 */
	private final AutoResolveConflictsDilemmaHandler problemHandler;

	/**
	 * Constructor
	 * @param items - items to resolve
	 * @param problemHandler - handles problems encountered during execution
	 */
	public AutoResolveOperation(Collection<IConflictItem> items, AutoResolveConflictsDilemmaHandler problemHandler){
		// Both arguments are checked here so repositoryRun can use them without null checks.
		if (items == null)
			throw new IllegalArgumentException();
		if (problemHandler == null)
			throw new IllegalArgumentException();
		this.items = items;
		this.problemHandler = problemHandler;
	}
	
	public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {

		// Total work equals the number of conflict items; the whole amount goes to the single run
		// below.
		SubMonitor progress = SubMonitor.convert(monitor, items.size());
		
		try {
			IAutoResolveConflictsOperation autoResolveConflictsOperation = IOperationFactory.instance.getAutoResolveConflictsOperation(problemHandler, IRepositoryResolver.EXISTING_SHARED);
			autoResolveConflictsOperation.setFileContentMerger(FileSystemResourcesPlugin.getConfiguredExternalFileContentMerger());
			for (IConflictItem conflict : items) {
				// The sync context supplies both the workspace connection and the logical conflict
				// report used for this conflict.
				IComponentSyncContext context = conflict.getOutgoingActivitySource().getModel();
				IWorkspaceConnection connection = context.getWorkspaceSyncContext().getLocal();
				ILogicalConflictReport conflictReport = context.getLogicalConflictReport();
				// Registering a conflict does not resolve it; nothing is resolved until run is
				// called after the loop.
				autoResolveConflictsOperation.autoResolveConflict(connection, conflictReport, conflict.getLogicalChange());
			}
			
			// Now, resolve the conflicts
			autoResolveConflictsOperation.run(progress.newChild(items.size()));
	
			// Adds to, rather than replaces, the count, so repeated runs accumulate.
			conflictsResolvedCount += autoResolveConflictsOperation.numberOfConflictsResolved();
			
			TeamRepositoryException[] teamRepositoryExceptions = new TeamRepositoryException[1];
			if (teamRepositoryExceptions[0] != null) {
				throw teamRepositoryExceptions[0];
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
		return conflictsResolvedCount;
	}
	
}
