/*
 * Compares a selected build's snapshot with a workspace that the build workspace accepts changes
 * from. selectionChanged records the shell and build result, and run schedules a user job that
 * fetches the build's workspace and snapshot contributions and reads the workspace's accept
 * sources. With no accept source a warning is shown, with one the compare opens directly, and with
 * several the user first picks a workspace or stream in a dialog. The dialog and the compare are
 * both posted to the display thread, and each checks the shell again before acting.
 */
package com.ibm.team.build.internal.ui.scm;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.ui.helper.BuildUIHelper;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.build.internal.ui.query.BuildQueryRow;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialog;
import com.ibm.team.filesystem.ui.changes.ChangesViewUtil;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;

@SuppressWarnings("restriction")
public class CompareWithLatestActionDelegate extends ActionDelegate {

	/**
	 * Shell and build result come from the last selectionChanged call; the two handles are
	 * refilled by fetchContributions on each run.
	 */
	private Shell fShell;
	private IBuildResult fBuildResult;
	private IWorkspaceHandle fWorkspaceHandle;
	private IBaselineSetHandle fSnapshotHandle;

	/**
	 * The job name is built from fBuildResult, so a build result must have been selected before
	 * run.
	 */
	public void run(IAction action) {
		String jobName = NLS.bind(Messages.CompareWithLatestActionDelegate_JOB_NAME, fBuildResult.getLabel());
		Job job = new TeamBuildJob(jobName, true) {
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				return compare(monitor);
			}
			protected void jobFinished(IStatus status) {
				handleJobDone(status);
			}
			
		};
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Called with the job's status when the job finishes; subclasses can override it.
	 */
	protected void handleJobDone(IStatus status) {
		// Nothing to do
	}

	/**
	 * Does nothing when no build result is selected or the shell is gone. Every path returns OK,
	 * and missing contributions are reported through warning dialogs instead of the status.
	 */
	private IStatus compare(IProgressMonitor monitor) throws Exception {
		if ((fBuildResult != null) && (fShell != null) && !fShell.isDisposed()) {
			fetchContributions(fBuildResult, monitor);
			if (fWorkspaceHandle != null) {
				if (fSnapshotHandle != null) {
					ITeamRepository repository = (ITeamRepository)fBuildResult.getOrigin();
					IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repository);
					IWorkspaceConnection workspaceConnection = workspaceManager.getWorkspaceConnection(fWorkspaceHandle, monitor);
					List<IFlowEntry> acceptSources = workspaceConnection.getFlowTable().acceptSources();
					if (acceptSources.size() == 0) {
						showWarningDialog(Messages.CompareWithLatestActionDelegate_NO_COLLABORATIONS_TITLE, Messages.CompareWithLatestActionDelegate_NO_COLLABORATIONS);
						return Status.OK_STATUS; // We're done.
					}
					if (acceptSources.size() == 1) {
						// The single accept source's flow node is treated as a workspace handle
						// and compared with the build's snapshot.
						IWorkspaceHandle workspaceHandle = (IWorkspaceHandle)acceptSources.get(0).getFlowNode();
						compare(workspaceHandle, fSnapshotHandle); // Can do a direct compare
						return Status.OK_STATUS; // We're done.
					}
					if (acceptSources.size() > 1) {
						// Need to ask the user which workspace to compare to.
						getWorkspaceFromUser(workspaceConnection, fSnapshotHandle, repository);
						return Status.OK_STATUS; // We're done.
					}
					// We should never get here
				} else {
					showWarningDialog(Messages.AbstractRepositoryActionDelegate_NO_SNAPSHOT_TITLE, Messages.CompareWithLatestActionDelegate_NO_SNAPSHOT);
					return Status.OK_STATUS; // We're done
				}
			} else {
				showWarningDialog(Messages.CompareWithLatestActionDelegate_NO_WORKSPACE_TITLE, Messages.CompareWithLatestActionDelegate_NO_WORKSPACE);
				return Status.OK_STATUS; // We're done
			}
		}
		return Status.OK_STATUS;
	}

	protected void showWarningDialog(final String title, final String message) {
		BuildUIHelper.showWarningDialog(fShell, title, message);
	}

	/**
	 * Opens the chooser through asyncExec so the dialog runs on the display thread, whichever
	 * thread calls this; the chosen workspace then goes through compare, which posts once more.
	 */
	private void getWorkspaceFromUser(final IWorkspaceConnection workspaceConnection, final IBaselineSetHandle snapshotHandle, final ITeamRepository repository) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				handleGetWorkspaceFromUserAsync(workspaceConnection, snapshotHandle, repository);
			}
		});
	}

	protected void handleGetWorkspaceFromUserAsync(IWorkspaceConnection workspaceConnection, final IBaselineSetHandle snapshotHandle, ITeamRepository repository) {
		// The shell is checked again because it may have been disposed before this runs; a
		// cancelled dialog returns null and nothing is compared.
		if ((fShell != null) && !fShell.isDisposed()) {
			AbstractPlaceWrapper workspaceOrStream;
			workspaceOrStream = openWorkspaceChooserDialog(workspaceConnection, repository);
			if (workspaceOrStream != null) {
				compare(workspaceOrStream.getWorkspace(), snapshotHandle);
			}
		}
	}

	protected AbstractPlaceWrapper openWorkspaceChooserDialog(IWorkspaceConnection workspaceConnection, ITeamRepository repository) {
		return WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(fShell, repository, workspaceConnection, new ArrayList());
	}

	/**
	 * Posts the compare to the display thread, where handleCompareAsync checks the shell again
	 * before opening the changes view.
	 */
	private void compare(final IWorkspaceHandle compareToWorkspace, final IBaselineSetHandle snapshotHandle) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				handleCompareAsync(compareToWorkspace, snapshotHandle);
			}
		});
	}
	
	protected void handleCompareAsync(IWorkspaceHandle compareToWorkspace, final IBaselineSetHandle snapshotHandle) {
		if ((fShell != null) && !fShell.isDisposed()) {
			openChangeExplorer(compareToWorkspace, snapshotHandle);
		}
	}
	
	/**
	 * Clears both handles first so a build lacking a contribution never keeps a value from the
	 * previous run. Both types are requested in one call; if a type occurs more than once, the
	 * last one in the array wins.
	 */
	protected void fetchContributions(IBuildResult buildResult, IProgressMonitor monitor) throws IllegalArgumentException, TeamRepositoryException {
		fWorkspaceHandle = null;
		fSnapshotHandle = null;
		ITeamRepository repository = (ITeamRepository)buildResult.getOrigin();
		ITeamBuildClient client = (ITeamBuildClient)repository.getClientLibrary(ITeamBuildClient.class);
		IBuildResultContribution[] contributions = client.getBuildResultContributions(buildResult, new String[] {"buildWorkspace", "buildSnapshot"}, monitor);
		for (IBuildResultContribution contribution : contributions) {
			if (contribution.getExtendedContributionTypeId().equals("buildWorkspace"))
				fWorkspaceHandle = (IWorkspaceHandle)contribution.getExtendedContribution();
			else if (contribution.getExtendedContributionTypeId().equals("buildSnapshot"))
				fSnapshotHandle = (IBaselineSetHandle)contribution.getExtendedContribution();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// The build result is cleared first so an unsupported selection leaves it null and compare
		// does nothing; the shell is replaced only when an active window exists.
		fBuildResult = null;
    	IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    	if (window != null)
    		fShell = window.getShell();
    	if (selection instanceof IStructuredSelection) {
    		IStructuredSelection structuredSelection = (IStructuredSelection)selection;
    		// Only the first selected element is used, and it may be either a build result record
    		// or a build query row.
    		Object object = structuredSelection.getFirstElement();
			if (object instanceof IBuildResultRecord) {
				IBuildResultRecord record = (IBuildResultRecord)object;
				fBuildResult = record.getBuildResult();
			} else if (object instanceof BuildQueryRow) {
				BuildQueryRow row = (BuildQueryRow)object;
				fBuildResult = row.getBuildResult();
			}
    	}
	}

	protected void openChangeExplorer(IWorkspaceHandle compareTargetWorkspace, IBaselineSetHandle snapshotHandle) {
    	// The repository passed to the compare is the origin of the target workspace handle.
    	IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    	if (window != null) {
			IWorkbenchPage page = window.getActivePage();
    		if (page != null)
    			ChangesViewUtil.compareWorkspaceWithSnapshot(page, (ITeamRepository)compareTargetWorkspace.getOrigin(), compareTargetWorkspace, snapshotHandle);
    	}
	}

}
