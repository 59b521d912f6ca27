/*
 * Schedules a repository operation that brings the metadata of the selected resources' shares back
 * in line with the repository. It first adapts each selected element to a shareable and collects
 * its share, then runs one metadata synchronize operation per share. A failure for one element or
 * share is reported to the status collector and the loop goes on, so the others are still
 * synchronized. One progress unit covers the lookups and the remaining units are split evenly
 * across the shares.
 */
package com.ibm.team.filesystem.ui.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.operations.IMetadataSynchronizeOperation;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * This action synchronizes shares with the repository state.
 */
public class SynchronizeAction extends AbstractActionDelegate {

	@Override
	public void run(final Shell shell, final IWorkbenchPage page, IStructuredSelection selection) {
		// The selection is copied to an array up front because the operation runs later in the
		// queue.
		final Object[] resources = selection.toArray();
		getOperationRunner().enqueue(Messages.SynchronizeAction_SynchronizingProjectsJobName,
						new RepositoryOperation() {
				
				@Override
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) {
					List<IShare> shares = new ArrayList<IShare>(resources.length);
					SubMonitor progress = SubMonitor.convert(monitor, 100);
					
					SubMonitor subProgress = progress.newChild(1).setWorkRemaining(resources.length);
					// collect the shares of the selected resources
					for (Object o : resources) {
						try {
							// Each element is cast to IResource and adapted to a shareable;
							// elements whose share is null are dropped without a report.
							IShare share = ((IShareable) ((IResource) o).getAdapter(IShareable.class)).getShare(subProgress.newChild(1));
							if (share != null) {
								shares.add(share);
							}
						} catch (FileSystemException e1) {
							problems.reportProblem(StatusUtil.newStatus(this, e1));
							// continue
						}
					}

					// perform the sync
					progress.setWorkRemaining(shares.size());
					for (IShare share : shares) {
						progress.subTask(NLS.bind(Messages.SynchronizeAction_SynchronizingProgressName, share.getPath()));

						try {
							// A new operation is made for each share, so a failure is confined to
							// that share.
							IMetadataSynchronizeOperation synchronizeOperation = IOperationFactory.instance.getMetadataSynchronizeOperation(IRepositoryResolver.EXISTING_SHARED);
							synchronizeOperation.synchronizeRequest(share, null);
							
							synchronizeOperation.run(progress.newChild(1));
						} catch (Exception e) {
							problems.reportProblem(StatusUtil.newStatus(this, e));
							// continue
						}
					}
					
					progress.done();
				}
		});
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// Enabled for a non-empty structured selection; other selection kinds leave the enabled
		// state as it was.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sel = ((IStructuredSelection) selection);
			action.setEnabled(!sel.isEmpty());
		}
	}

}
