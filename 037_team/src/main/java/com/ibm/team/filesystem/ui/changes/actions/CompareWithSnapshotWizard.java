/*
 * Two-page wizard that lets the user pick a workspace or stream, then a snapshot from it, and
 * passes the chosen snapshot to an ICallback on finish. getNextPage hands the chosen workspace to
 * the snapshot page before showing it, so the pages must be visited in order. The static open
 * helper builds a callback that compares a given baseline set with the chosen one. It also hides
 * that baseline set from the snapshot list.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.filesystem.client.internal.snapshot.BaselineSetId;
import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.internal.filesystem.ui.wizards.AdvanceableWizard;
import com.ibm.team.internal.filesystem.ui.wizards.component.SnapshotPickerPage;
import com.ibm.team.internal.filesystem.ui.wizards.component.WorkspacePickerPage;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class CompareWithSnapshotWizard extends AdvanceableWizard {
	
	private ITeamRepository repository;
	private ICallback callback;

	/**
	 * The original baseline set's repository is used both for the workspace picker and for the
	 * original side of the comparison; the picked snapshot carries its own repository.
	 */
	public static void open(Shell shell, final IWorkbenchPage page, final IBaselineSet original) {
		final ITeamRepository repo = ClientRepositoryUtil.getRepository(original);
		ICallback callback = new ICallback() {
			public void compareWithSnapshot(SnapshotWrapper snapshot) {
				ChangesViewConverter.compare(page, BaselineSetId.create(repo, original), BaselineSetId.create(snapshot.getRepository(), snapshot.getSnapshot()));
			}
		};

		// Passing the original as a singleton ignore list stops the user from comparing a snapshot
		// with itself.
		CompareWithSnapshotWizard wizard = new CompareWithSnapshotWizard(repo, Collections.singletonList(original), callback);
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.open();
	}
	
	/**
	 * Job runner given to the snapshot page for its own background work.
	 */
	private final JobRunner rq = new JobRunner(Messages.CompareWithSnapshotWizard_CompareSnapshotJobName, false); 
	private WorkspacePickerPage workspacePage;
	private SnapshotPickerPage snapshotPage;
	private List<? extends IBaselineSetHandle> toIgnore;
	
	public interface ICallback {
		void compareWithSnapshot(SnapshotWrapper snapshot);
	}
	
	public CompareWithSnapshotWizard(ITeamRepository repo, ICallback callback) {
		this(repo, null, callback);
	}
	
	/**
	 * repo and callback are required, and Assert.isLegal throws IllegalArgumentException if either
	 * is null; toIgnore may be null, as the shorter constructor passes.
	 */
	public CompareWithSnapshotWizard(ITeamRepository repo, List<? extends IBaselineSetHandle> toIgnore, ICallback callback) {
		Assert.isLegal(repo != null);
		Assert.isLegal(callback != null);
		this.repository = repo;
		this.toIgnore = toIgnore;
		this.callback = callback;
		setWindowTitle(Messages.CompareWithSnapshotWizard_CompareSnapshotTitle);
		setDefaultPageImageDescriptor(ImagePool.COMPARE_WITH_SNAPSHOT_WIZBAN);
	}
	
	public void addPages() {
		workspacePage = new WorkspacePickerPage(repository, null, WORKSPACES_OR_STREAMS.BOTH);
		workspacePage.setDescription(Messages.CompareWithSnapshotWizard_PickRepoMessage);
		addPage(workspacePage);
		
		snapshotPage = new SnapshotPickerPage(rq);
		snapshotPage.setDescription(Messages.CompareWithSnapshotWizard_SelectSnapshotMessage);
		snapshotPage.setToIgnore(toIgnore);
		addPage(snapshotPage);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), "com.ibm.team.filesystem.ide.ui.wizard_comparewithsnapshot");
	}
	
	/**
	 * Before moving on, the snapshot page receives the workspace just picked so it can list that
	 * workspace's snapshots. The snapshot page is last, so every other page gets null.
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		if (page == workspacePage) {
			snapshotPage.setWorkspace(workspacePage.getWorkspace());
			return snapshotPage;
		}
		return null;
	}
	
	/**
	 * Finish always closes the wizard; any comparison happens inside the callback.
	 */
	public boolean performFinish() {
		SnapshotWrapper snapshot = snapshotPage.getSnapshot();
		callback.compareWithSnapshot(snapshot);
		return true;
	}
	
	/**
	 * The null check covers calls made before addPages has created the pages; after that, both
	 * pages must report complete.
	 */
	public boolean canFinish() {
		if (workspacePage != null && workspacePage.isPageComplete() && snapshotPage.isPageComplete()) {
			return true;
		}
		return false;
	}
}
