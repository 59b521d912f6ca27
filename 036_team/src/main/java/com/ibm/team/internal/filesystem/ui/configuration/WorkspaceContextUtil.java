/*
 * Static helpers that run workspace operations for a WorkspaceContext: accepting change sets into
 * its workspace, resuming change sets, and replacing its component with another connection's
 * contents. Each method asks IOperationFactory.instance for an operation bound to the caller's
 * dilemma handler, feeds it the context's workspace (and component where needed), then runs it on
 * the given monitor. replaceWith also runs an in-sync check before the server-side replace, then
 * applies the resulting update report locally.
 */
package com.ibm.team.internal.filesystem.ui.configuration;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.impl.WorkspaceContext;
import com.ibm.team.filesystem.client.internal.operations.UpdateOperation;
import com.ibm.team.filesystem.client.operations.IResumeOperation;
import com.ibm.team.filesystem.client.operations.IVerifyInSyncOperation;
import com.ibm.team.filesystem.client.operations.IWorkspaceUpdateOperation;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ResumeDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.client.operations.WorkspaceUpdateDilemmaHandler;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.IgnoreOutOfSyncOnUpdate;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.ActiveChangeSetsException;
import com.ibm.team.scm.common.ActiveChangeSetsOverlapException;
import com.ibm.team.scm.common.GapException;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class WorkspaceContextUtil {
	/**
	 * Converts each ItemId to a change set handle and runs one workspace update operation that
	 * accepts them all into the context's workspace. Returns true whenever it does not throw; an
	 * empty list returns true without building any operation. optionalSourceRepo is passed to
	 * acceptChangeSets unchanged.
	 */
	public static boolean accept(WorkspaceContext context, ITeamRepository optionalSourceRepo, List<ItemId<IChangeSet>> changeSets,
                                 WorkspaceUpdateDilemmaHandler warnWorkspaceUpdate, IProgressMonitor monitor) throws FileSystemException,
			TeamRepositoryException, GapException, ActiveChangeSetsOverlapException, ActiveChangeSetsException {
		if (changeSets.isEmpty())
			return true;
		IWorkspaceUpdateOperation updateOperation = IOperationFactory.instance.getWorkspaceUpdateOperation(warnWorkspaceUpdate);
		List<IChangeSetHandle> handles = new ArrayList<IChangeSetHandle>();
		for (ItemId<IChangeSet> changeSet : changeSets) {
			handles.add((IChangeSetHandle) changeSet.toHandle());
		}
		updateOperation.acceptChangeSets(context.getWorkspace(), optionalSourceRepo, handles);
		updateOperation.run(monitor);
		return true;

	}

	/**
	 * Run a verify operation to make sure no components are out of sync
	 * 
	 * @param wc
	 * @param problemHandler
	 * @param monitor
	 * @throws FileSystemException
	 * @throws TeamRepositoryException
	 */
	private static void verifyShares(WorkspaceContext wc, OutOfSyncDilemmaHandler problemHandler, IProgressMonitor monitor)
			throws FileSystemException, TeamRepositoryException {
		// Only the context's own workspace and component are checked; any out-of-sync problem is
		// reported through problemHandler while the operation runs.
		IVerifyInSyncOperation verifyOp = IOperationFactory.instance.getVerifyInSyncOperation(problemHandler);
		verifyOp.addToVerify(wc.getWorkspace(), wc.getComponentHandle());
		verifyOp.run(monitor);
	}

	
	/**
	 * An empty list returns before any operation is created. ItemLists.idsToHandles does the
	 * id-to-handle conversion that accept does with its own loop.
	 */
	public static void resume(WorkspaceContext wc, List<ItemId<IChangeSet>> changeSets, ResumeDilemmaHandler problemHandler, IProgressMonitor monitor) throws FileSystemException,
			TeamRepositoryException {
		if (changeSets.isEmpty())
			return;
		IResumeOperation resumeOp = IOperationFactory.instance.getResumeOperation(problemHandler);
		resumeOp.resume(wc.getWorkspace(), ItemLists.idsToHandles(changeSets));
		resumeOp.run(monitor);
	}

	
	
	public static void replaceWith(WorkspaceContext wc, IItemContext context, UpdateDilemmaHandler problemHandler, IProgressMonitor monitor)
			throws TeamRepositoryException, FileSystemException {
		// The 100 units are split 5 for the in-sync check, 35 for the server-side replace and 60
		// for applying the report to disk.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IWorkspaceConnection connection = wc.getWorkspace();
		IConnection baselineConnection = context.getConnection();
		if (connection == null) {
			throw new FileSystemException("Implementation limitation: Cannot replace with the selected object."); 
		}
		// A null handler is replaced by the default, so the getOutOfSyncDilemmaHandler call below
		// always has a handler to call.
		if (problemHandler == null) {
			problemHandler = UpdateDilemmaHandler.getDefault();
		}
		// The check runs before replaceComponent, so out-of-sync problems reach the handler before
		// anything on the server changes.
		verifyShares(wc, problemHandler.getOutOfSyncDilemmaHandler(), progress.newChild(5));
	
		// This wrapper, built from problemHandler, is what the UpdateOperation below receives as
		// its handler.
		IgnoreOutOfSyncOnUpdate ignoreSyncs = new IgnoreOutOfSyncOnUpdate(problemHandler);
		
		progress.subTask(Messages.WorkspaceContext_PROGRESS_MESSAGE_REPLACE);
		// The returned report describes how the component changed; only the following
		// UpdateOperation writes those changes to the local files.
		IUpdateReport report = connection.replaceComponent(wc.getComponentHandle(), baselineConnection, true, true, progress.newChild(35));

		
		// Apply the contents of the report to the workspace
		new UpdateOperation(connection, Collections.singletonList(report), 3, ignoreSyncs, null).run(progress.newChild(60));

	}
}
