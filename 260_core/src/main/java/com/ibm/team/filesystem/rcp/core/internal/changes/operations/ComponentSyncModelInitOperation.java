/*
 * Prepares a component sync model for first use. It waits until the plug-in bundle has finished
 * starting, then, while holding the model, updates the sync manager and refreshes each component
 * context before initializing the local synchronization manager.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.operations;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.operations.FileSystemOperation;
import com.ibm.team.filesystem.client.operations.DilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.LocalSynchronizationManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.Bundle;

public class ComponentSyncModelInitOperation extends FileSystemOperation {
	ComponentSyncModel model;
	public ComponentSyncModelInitOperation(DilemmaHandler handler) {
		super(handler);
	}
	public void init(ComponentSyncModel model) {
		this.model = model;
	}

	@Override
	protected void execute(org.eclipse.core.runtime.IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		long traceBegin = 0;
		if (ModelUtil.TRACE_REFRESH) traceBegin = ModelUtil.logBegin(getClass().getSimpleName() + ".execute()");
		// Polls every 100 ms on the model's monitor, which model.wait releases between polls; an
		// interrupt just ends the wait. With no plug-in instance the operation returns without
		// touching the model.
		synchronized(model) {
			FileSystemResourcesPlugin plugin = FileSystemResourcesPlugin.getDefault();
			if (plugin == null) return;
			Bundle bundle = plugin.getBundle();
			// Wait while the plug-in bundle is still starting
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
			// Of 100 units, 30 go to the sync manager update and 70 to the contexts below.
			monitor.beginTask(Messages.ComponentSyncModel_3, 100);
			((ComponentSyncManager)model.getComponentSyncManager()).update(new SubProgressMonitor(monitor, 30));
			
			IComponentSyncContext[] contexts = model.getComponentSyncContexts();
			SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 70);
			try {
				if (ModelUtil.TRACE_REFRESH) ModelUtil.log(String.format("%s.execute(): About to refresh %d contexts", getClass().getSimpleName(), contexts.length));
				// Three units per context: one for the refresh and one for each local source
				// update. With 5 contexts, the 70 units are split over 15 steps.
				subMonitor.beginTask(Messages.ComponentSyncModel_4, contexts.length*3);
				for (int i = 0; i < contexts.length; i++) {
					contexts[i].refresh(true, new SubProgressMonitor(subMonitor, 1));
					contexts[i].getLocalChangeSource().update(new SubProgressMonitor(subMonitor, 1));
					contexts[i].getLocalConflictSource().update(new SubProgressMonitor(subMonitor, 1));
				}
			} finally {
				subMonitor.done();
			}
			((LocalSynchronizationManager)model.getLocalSynchronizationManager()).init();
		} finally {
			// Runs on failure as well, so the model acquired above is released.
			model.release();
			monitor.done();
			if (ModelUtil.TRACE_REFRESH) ModelUtil.logEnd(getClass().getSimpleName() + ".execute() ends", traceBegin);
		}
	}

}
