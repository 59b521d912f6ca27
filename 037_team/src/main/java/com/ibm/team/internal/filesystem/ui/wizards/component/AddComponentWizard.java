/*
 * A wizard for adding components, offering three paths (from a baseline, from the components of a
 * workspace or stream, or from a snapshot) behind a first choice page. getPageOrder rebuilds the
 * page list from the current choice and passes the workspace picked on one page to the page after
 * it. performFinish reads the result of the chosen path and hands it to the ICallback given to the
 * constructor. The baseline result is resolved in a queued repository operation and handed back on
 * the UI thread.
 */
package com.ibm.team.internal.filesystem.ui.wizards.component;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.adapters.WrapperUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.wizards.ChainedWizard;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class AddComponentWizard extends ChainedWizard {
	
	public interface ICallback {	
		public void addComponentFromBaseline(BaselineWrapper bw);
		public void addComponentsFromWorkspace(List<WorkspaceComponentWrapper> wscWrappers);
		public void addComponentsFromSnapshot(SnapshotWrapper sw);
	}
	
	private ITeamRepository repository;
	private ICallback callback;
	/**
	 * Shared by the second workspace page and the snapshot page for their queries; the baseline
	 * finish enqueues on a separate runner.
	 */
	private final JobRunner rq = new JobRunner(false);
	
	private AddComponentChoicePage choicePage;
	
	/**
	 * From Baseline pages
	 */	
	private PickBaselineChain fromBaselineChain;
		
	/**
	 * From Workspace pages
	 */
	private AddComponentFromWorkspacePage1 fromWorkspacePage1;
	private AddComponentFromWorkspacePage2 fromWorkspacePage2;
	
	/**
	 * From Snapshot pages
	 */
	private AddComponentFromWorkspacePage1 fromSnapshotPage1;
	private AddComponentsFromSnapshotPage1 fromSnapshotPage2;
	
	/**
	 * May be null, since the constructor does not check it; it is passed only to the first page of
	 * the workspace path, while the snapshot path passes null instead.
	 */
	private IWorkspaceHandle toIgnore;

	/**
	 * Assert.isLegal throws unless both the repository and the callback are non-null; Back and
	 * Next are forced visible because the pages after the first depend on the choice.
	 */
	public AddComponentWizard(ITeamRepository repo, IWorkspaceHandle toIgnore, ICallback callback) {
		Assert.isLegal(repo != null);
		Assert.isLegal(callback != null);
		this.repository = repo;
		this.callback = callback;
		this.toIgnore = toIgnore;
		setForcePreviousAndNextButtons(true);
		setWindowTitle(Messages.AddComponentWizard_title);
		setDefaultPageImageDescriptor(ImagePool.ADD_COMPONENT_WIZBAN);
	}
	
	@Override
	public void addPages() {
		choicePage = new AddComponentChoicePage();
		addPage(choicePage);	
		
		// The baseline pages are not added with addPage; the chain is bound to the wizard's page
		// chain site, and its pages join the wizard only through getPageOrder.
		fromBaselineChain = new PickBaselineChain(repository, null, null, null);
		fromBaselineChain.init(getPageChainSite());
		
		fromWorkspacePage1 = new AddComponentFromWorkspacePage1(repository, toIgnore, WORKSPACES_OR_STREAMS.STREAMS);
		fromWorkspacePage1.setDescription(Messages.AddComponentWizard_selectWorkspaceForComponents);
		addPage(fromWorkspacePage1);
		fromWorkspacePage2 = new AddComponentFromWorkspacePage2(rq);
		addPage(fromWorkspacePage2);
		
		fromSnapshotPage1 = new AddComponentFromWorkspacePage1(repository, null, WORKSPACES_OR_STREAMS.BOTH);
		fromSnapshotPage1.setDescription(Messages.AddComponentWizard_selectWorkspaceForSnapshot);
		addPage(fromSnapshotPage1);
		fromSnapshotPage2 = new AddComponentsFromSnapshotPage1(rq);
		fromSnapshotPage2.setDescription(Messages.AddComponentWizard_selectSnapshot);
		addPage(fromSnapshotPage2);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), "com.ibm.team.filesystem.ide.ui.wizard_addcomponent"); //$NON-NLS-1$
	}
	
	/**
	 * Always starts with the choice page and appends the pages of the current choice, so changing
	 * the choice switches paths; any other choice value yields only the choice page.
	 */
	@Override
	public List<IWizardPage> getPageOrder() {
		final List<IWizardPage> result = NewCollection.arrayList();
		result.add(choicePage);
		
		switch(choicePage.getChoice()) {
		case BASELINE: {
			result.addAll(fromBaselineChain.getPageOrder());
			break;
		}
		case WORKSPACE: {
			result.add(fromWorkspacePage1);
			// Runs every time the order is computed, so page two always queries the workspace
			// currently picked on page one.
			fromWorkspacePage2.setWorkspace(fromWorkspacePage1.getWorkspace());
			result.add(fromWorkspacePage2);
			break;
		}
		case SNAPSHOT: {
			result.add(fromSnapshotPage1);
			fromSnapshotPage2.setWorkspace(fromSnapshotPage1.getWorkspace());
			result.add(fromSnapshotPage2);
			break;
		}
		}
		
		return result;
	}
	
	@Override
	public boolean performFinish() {
		// Captured here on the UI thread so the queued operation can post the callback back to
		// this display.
		final Display display = Display.getCurrent();
		
		switch(choicePage.getChoice()) {
		case BASELINE: {
			final BaselineNamespace baseline = fromBaselineChain.getBaseline();
			JobRunner userRunner = new JobRunner(true);
			userRunner.enqueue(Messages.AddComponentWizard_0, new RepositoryOperation() {
				@Override
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
					// Resolving the namespace may contact the repository, so it runs inside the
					// operation; if the result is not a BaselineWrapper, the callback is never
					// called.
					final Object wrapper = WrapperUtil.createWrapperFromNamespace(baseline, monitor);
					if(wrapper instanceof BaselineWrapper) {
						final BaselineWrapper bw = (BaselineWrapper) wrapper;
						SWTUtil.greedyExec(display, new Runnable() {
							@Override
							public void run() {
								callback.addComponentFromBaseline(bw);
							}
						});
					}
				}
			});
			// Returns once the operation is queued, so the wizard closes before the baseline is
			// resolved.
			return true;
		}
		case WORKSPACE: {
			List<WorkspaceComponentWrapper> components = fromWorkspacePage2.getComponents();
			callback.addComponentsFromWorkspace(components);
			return true;
		}
		case SNAPSHOT: {
			SnapshotWrapper snapshot = fromSnapshotPage2.getSnapshot();
			callback.addComponentsFromSnapshot(snapshot);
			return true;
		}
		}
		
		return false;
	}
}
