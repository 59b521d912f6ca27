/*
 * Initializes a component sync model once the plugin bundle has finished starting. Between the
 * model's acquire and release, it updates the sync manager, refreshes each sync context and its
 * local change source, and then initializes the local synchronization manager. init must supply
 * the model before execute runs.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.internal.operations.FileSystemOperation;
import com.ibm.team.filesystem.client.operations.DilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.LocalSynchronizationManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.Bundle;

public class ComponentSyncModelInitOperation extends FileSystemOperation {

	ComponentSyncModel model;

	public ComponentSyncModelInitOperation(DilemmaHandler dilemmaHandler) {
		super(dilemmaHandler);
	}

	public void init(ComponentSyncModel model) {
		this.model = model;
	}

	protected void execute(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		// Wait while the bundle is still starting
		synchronized (model) {
			Bundle bundle = FileSystemResourcesPlugin.getDefault().getBundle();
			while ((bundle.getState() & Bundle.STARTING) != 0) {
				try {
					model.wait(100);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		try {
			model.acquire();
			monitor.beginTask(Messages.ComponentSyncModel_3, 100);
			((ComponentSyncManager) model.getComponentSyncManager()).update(new SubProgressMonitor(monitor, 30));
			IComponentSyncContext[] contexts = model.getComponentSyncContexts();
			SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 70);
			try {
				subMonitor.beginTask(Messages.ComponentSyncModel_4, contexts.length);
				for (int i = 0; i < contexts.length; i++) {
					// Each context is refreshed before its local change source is updated.
					contexts[i].refresh(true, new SubProgressMonitor(subMonitor, 1));
					contexts[i].getLocalChangeSource().update();
				}
			} finally {
				subMonitor.done();
			}
			((LocalSynchronizationManager) model.getLocalSynchronizationManager()).init();
		} finally {
			model.release();
			monitor.done();
		}
	}
}
