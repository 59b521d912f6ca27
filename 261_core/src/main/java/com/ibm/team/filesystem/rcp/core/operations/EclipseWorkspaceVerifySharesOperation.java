package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.internal.operations.VerifySharesOperation;
import com.ibm.team.filesystem.client.operations.ILoadOperation;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.IEclipseFileSystemManager;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * An operation that verifies shares using the Eclipse Workspace
 */
public class EclipseWorkspaceVerifySharesOperation extends VerifySharesOperation {

	/**
	 * Create the operation
	 * @param problemHandler a problem handler to use when resolving cases where
	 * the shares are out of sync with the repository.
	 */
	public EclipseWorkspaceVerifySharesOperation(OutOfSyncDilemmaHandler problemHandler) {
		// The default copy file area root is read once, when the operation is created.
		super(FileSystemCore.getSharingManager().getDefaultCFARoot(), problemHandler);
	}
	
	/**
	 * @see VerifySharesOperation#reloadOutOfSync(HashMap, HashMap, HashMap, IProgressMonitor)
	 */
	protected void reloadOutOfSync(HashMap <String, IShareOutOfSync> sharesToReload, HashMap<IConnection, HashMap<UUID, IComponentHandle>> configurationsToReload, HashMap<String, IShareOutOfSync> inconsistentShares, IProgressMonitor progress) throws FileSystemClientException, TeamRepositoryException {
		// 100 units: 10 for requesting the reload and 90 for running the load.
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		
		// only the inconsistent shares are reloaded here
		if (!inconsistentShares.isEmpty()) {
			Collection<IShare> shares = new ArrayList<IShare>(inconsistentShares.size());
			for (IShareOutOfSync outOfSync : inconsistentShares.values()) {
				shares.add(outOfSync.getShare());
			}
			// Reloads with the inherited verifyInSyncDilemmaHandler, not the handler passed to the
			// constructor.
			ILoadOperation op = IEclipseFileSystemManager.instance.getLoadOperation(verifyInSyncDilemmaHandler);
			op.requestReLoad(shares, monitor.newChild(10));
			op.run(monitor.newChild(90));
		}
	}	
	
}
