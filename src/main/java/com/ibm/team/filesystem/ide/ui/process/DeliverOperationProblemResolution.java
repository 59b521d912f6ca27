package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.client.IAdvisorProblemResolutionDelegate;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.IProcessReport;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.process.DeliverOperationData;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Base class for resolving deliver advisor problems. It finds the deliver operation data in the
 * report tree, fetches the complete change sets and the source workspace connection, then calls
 * execute on the UI thread.
 */
public abstract class DeliverOperationProblemResolution implements IAdvisorProblemResolutionDelegate {

    class OpData {
    	public DeliverOperationData opData;
    	public IProjectAreaHandle area;
    	public OpData(DeliverOperationData data, IProjectAreaHandle area) {
    		opData = data;
    		this.area = area;
    	}
    }

	public boolean run(IAdvisorInfo info, IProgressMonitor monitor) {
		// find out if this deliver advisor can 'fix' this deliver transaction
		// Advisor info should give us a report.  We need to walk it to find the deliver operation.
		// Once we find the deliver operation we can process it.
		final OpData data = getOperationData(info);
		// An array lets the UI-thread runnable set the result. It stays false if no data is found,
		// there are no change set handles, no workbench page exists, or fetching fails.
		final boolean[] result = new boolean[1];
		if (data == null) {
			JFaceUtils.showMessage(Messages.DeliverOperationProblemResolution_InternalErrorMessageTitle,
					            Messages.DeliverOperationProblemResolution_CannotFindDeliverOperationDataMessage,
					            4);
		} else {
			// Ten ticks in total: 7 for fetching the change sets and 3 for opening the workspace
			// connection.
			SubMonitor progress = SubMonitor.convert(monitor, 10);
			List<IChangeSetHandle> changeSetHandles = data.opData.getChangeSetHandles();
			List<IChangeSet> changeSets = new ArrayList<IChangeSet>(changeSetHandles.size());
			// execute is only called when at least one change set handle exists.
			if (changeSetHandles.size() > 0) {
				IChangeSetHandle firstChange = changeSetHandles.get(0);
				// The repository is taken from the first handle and used to fetch every handle.
				ITeamRepository repo = (ITeamRepository)firstChange.getOrigin();
				try {
					changeSets.addAll(repo.itemManager().fetchCompleteItems(changeSetHandles, 0, progress.newChild(7)));
					final IWorkspaceConnection connection = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(data.opData.getSourceWorkspace(), progress.newChild(3));

					IWorkbenchPage page= JFaceUtils.getWorkbenchPage();
					if (page != null) {
						final Shell shell= page.getWorkbenchWindow().getShell();
						// syncExec blocks until execute returns, so result[0] is set before it is
						// read below.
						shell.getDisplay().syncExec(new Runnable() {
							public void run() {
								result[0] = execute(shell, data.opData, changeSets, connection);
							}
						});
					}
				} catch (TeamRepositoryException e) {
					JFaceUtils.showMessage(Messages.DeliverOperationProblemResolution_ErrorMessageTitle,
							Messages.DeliverOperationProblemResolution_ErrorFetchingChangesFromRepoMessage,
							4);
				}
			}
		}
		return result[0];
	}

	/**
	 * Called from run on the UI thread, so that any dialogs it creates are created on the UI thread.
	 * 
	 * @param parent - parent Shell for any dialogs.
	 * @param data - Operation Data for the deliver operation as found on its advisor report.
	 * @param changeSets - A complete change sets from the operation data. If none were found, this may be empty.
	 * @param sourceConnection
	 * @return - true is success, false otherwise.
	 */
	protected abstract boolean execute(Shell parent, DeliverOperationData data, List changeSets, IWorkspaceConnection sourceConnection);

	/**
	 * Starts at the info's report and walks up through its parents. Returns the nearest match, or
	 * null once the root has been checked.
	 */
	private OpData getOperationData(IReportInfo info) {
		IProcessReport report = info.getProcessReport();
		while (true) {
			OpData data = findOperationData(report);
			if (data != null)
				return data;
			report = report.getParentReport();
			if (report == null)
				break;
		}
		return null;
	}

	/**
	 * Checks the report itself first, if it is an operation report, then only its direct operation
	 * reports, without going deeper.
	 */
	private OpData findOperationData(IProcessReport report) {
		IOperationReport[] reports = report.getOperationReports();
		if (report instanceof IOperationReport) {
			OpData data = extractFromReport((IOperationReport)report);
			if (data != null)
				return data;
		}
		for (int i = 0; i < reports.length; i++) {
			IOperationReport operationReport = reports[i];
			OpData data = extractFromReport(operationReport);
			if (data != null)
				return data;
		}
		return null;
	}

	private OpData extractFromReport(IOperationReport report) {
		// Matches only the deliver operation id, and only when its data is DeliverOperationData.
		if (report.getOperationId().equals("com.ibm.team.scm.client.deliver")) {
			AdvisableOperation operation = report.getOperation();
			Object data = operation.getOperationData();
			if (data instanceof DeliverOperationData) {
				return new OpData((DeliverOperationData)data, operation.getProcessArea().getProjectArea());
			}
		}
		return null;
	}
}
