/*
 * An Eclipse object-contribution action that makes each selected report the default report
 * descriptor of its project area, on the repository the report came from. selectionChanged
 * rebuilds the shared reports list on every selection change, and run reads that list later. When
 * the list is empty, run returns without scheduling anything.
 */
package com.ibm.team.reports.apt.ide.ui.internal.actions;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.reports.apt.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.ide.ui.internal.nodes.ReportNode;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class SetAPTChartAction implements IObjectActionDelegate {
	/**
	 * Holds only descriptors taken from ReportNode elements of the latest selection;
	 * selectionChanged replaces its contents.
	 */
	private List<IReportDescriptor> reports= new LinkedList<IReportDescriptor>();
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		
	}

	public void run(IAction action) {
		if (reports.isEmpty()) {
			return;
		}
		Job job= new Job(Messages.getString("SetAPTChartAction.0")) { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				try {
					monitor.beginTask(Messages.getString("SetAPTChartAction.0"), 600*reports.size()); //$NON-NLS-1$
					for (IReportDescriptor report : reports) {
						// The manager comes from the report's own origin repository, so reports
						// from different repositories are each set on their own server.
						ITeamRepository repository= (ITeamRepository) report.getOrigin();
						IProjectAreaHandle projectAreaHandle = report.getProjectArea();
						// Reports without a project area are skipped without any message.
						if (projectAreaHandle != null) {
							IReportManager reportManager= (IReportManager) repository.getClientLibrary(IReportManager.class);
							reportManager.setDefaultReportDescriptor(projectAreaHandle, report, new SubProgressMonitor(monitor,100));
						}
					}
					return Status.OK_STATUS;
				} catch (Exception e) {
					return new Status(IStatus.ERROR, "com.ibm.team.reports.apt.ide.ui", Messages.getString("SetAPTChartAction.2"), e); //$NON-NLS-1$ //$NON-NLS-2$
				} finally {
					// Runs on both success and failure, so the progress task is always closed.
					monitor.done();
				}
			}
		};
		// Marks the job as user-initiated, so the workbench shows its progress to the user.
		job.setUser(true);
		job.schedule();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Clearing first means a selection with no report nodes leaves run nothing to do.
		reports.clear();
		if(selection instanceof IStructuredSelection){
			Object[] objects = ((IStructuredSelection)selection).toArray();
			for (Object obj : objects) {
				if (obj instanceof ReportNode) {
					reports.add(((ReportNode) obj).getDescriptor());
				}
			}
		}
	}
}
