/*
 * Refreshes a system-definition node's label in its domain tree from a background job. updateNode
 * schedules a job that the user can see. The job's run method posts a tree-viewer update to the
 * SWT display thread and returns at once. Subclasses supply the system definition that the node
 * shows.
 */
package com.ibm.team.enterprise.systemdefinition.ui.node;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainContentProvider;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * Common node for extensions{@link ISystemDefinition}
 *
 */
public abstract class AbstractEnterpriseExtensionsSystemDefinitionNode extends AbstractEnterpriseExtensionsNode{

	/**
	 * 
	 * @return ISystemDefinition
	 */
	public abstract ISystemDefinition getSystemDefinition();

	/**
	 * Update properties information on node
	 * @param node to be updated
	 */
	public static void updateNode(final AbstractEnterpriseExtensionsNode node) {

		Job job = new Job(Messages.AbstractEnterpriseExtensionsSystemDefinitionNode_0) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// The viewer is touched only on the display thread. asyncExec queues the
					// update and returns, so the job ends before the refresh runs, and exceptions
					// thrown by update itself do not reach this catch.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							((EnterpriseExtensionsDomainContentProvider)node.getDomain().getContentProvider()).getTreeViewer().update(node, null);
						}
					});
					// OK only means the update was queued, not that the label was refreshed.
					return Status.OK_STATUS;																								
				} catch (Exception e) {					
					// Failures while posting the runnable become an error status for the job, with
					// the exception kept as its cause.
					return new Status(IStatus.ERROR, "com.ibm.team.enterprise.systemdefinition.ui", Messages.action_refresh_node_failed, e); //$NON-NLS-1$
				} finally {
					// Runs on both the OK path and the error path.
					monitor.done();
				}
			}
		};
		// Marks the job as started by the user, so the platform may show its progress.
		job.setUser(true);
		job.schedule(); 		
	}
}
