/*
 * Wizard that lets the user pick where a replacement for a given component comes from, and passes
 * the resulting namespace to a callback. The choice page comes first, and `getPageOrder` consults
 * its current choice to append the baseline chain's pages, the workspace page, or the two snapshot
 * pages. `performFinish` branches on the same choice: a baseline namespace from the chain, a
 * workspace namespace built from the picked workspace, a snapshot namespace computed in a job and
 * delivered later on the UI thread, or null for flows. `addPages` creates every page, so it must
 * run before either method.
 */
package com.ibm.team.internal.filesystem.ui.wizards.component;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.ISnapshot;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.wizards.component.ReplaceComponentChoicePage.ComponentChoice;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.wizards.ChainedWizard;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class ReplaceComponentWizard extends ChainedWizard {

	private final ComponentWrapper component;
	private ReplaceComponentChoicePage choicePage;
	private AddComponentFromWorkspacePage1 fromWorkspacePage1;
	private IWorkspaceHandle sourceWorkspace;
	private IWorkspaceHandle additionalWorkspace;
	private String description;
	private boolean filterSourceWorkspace;
	private IPartResult<ItemNamespace> callback;
	private AddComponentFromWorkspacePage1 fromSnapshotPage1;
	private JobRunner backgroundRunner = new JobRunner(false);
	private JobRunner foregroundRunner = new JobRunner(true);
	private PickBaselineChain pickBaselineChain;
	private AddComponentsFromSnapshotPage1 fromSnapshotPage2;
	private final boolean allowFlowTargetsChoice;

	public ReplaceComponentWizard(IWorkspaceHandle sourceWorkspace, IWorkspaceHandle additionalScope, final ComponentWrapper component, IPartResult<ItemNamespace> callback, boolean filterSourceWorkspace, boolean allowFlowTargetsChoice) {
		// `Assert.isLegal` throws `IllegalArgumentException` when the component or callback is
		// null.
		Assert.isLegal(component != null);
		Assert.isLegal(callback != null);
		this.sourceWorkspace = sourceWorkspace;
		this.additionalWorkspace = additionalScope;
		this.component = component;
		this.callback = callback;
		this.filterSourceWorkspace = filterSourceWorkspace;
		this.allowFlowTargetsChoice = allowFlowTargetsChoice;
		setForcePreviousAndNextButtons(true);
		setWindowTitle(Messages.ReplaceComponentWizard_title);
		setDefaultPageImageDescriptor(ImagePool.REPLACE_COMPONENT_WIZBAN);
	}

	/**
	 * Works before or after `addPages`: the text is stored for `addPages` and is also pushed
	 * straight onto the choice page if that page already exists.
	 */
	public void setDescription(String description) {
		this.description = description;
		if (choicePage != null)
			choicePage.setDescription(description);
	}
	
	
	@Override
	public void addPages() {
		// With filtering on, the default is `BASELINE` and the workspace page is limited to the
		// source workspace; with filtering off, the default is `WORKSPACE` and the page is
		// unfiltered.
		ComponentChoice defaultChoice = filterSourceWorkspace ? ComponentChoice.BASELINE : ComponentChoice.WORKSPACE;
		ITeamRepository repo = component.getRepository();
		choicePage = new ReplaceComponentChoicePage(repo, sourceWorkspace, allowFlowTargetsChoice, defaultChoice);
		choicePage.setDescription(description);
		addPage(choicePage);
		// Passing the wrapped component means the chain skips its own component-selection page
		// whenever that component is non-null.
		pickBaselineChain = new PickBaselineChain(repo, sourceWorkspace, additionalWorkspace, component.getComponent());
		pickBaselineChain.init(getPageChainSite());
		pickBaselineChain.setBaselinePageDescription(NLS.bind(Messages.ReplaceComponentWizard_selectBaselineDesc, component.getComponent().getName()));
		ITeamRepository repository = component.getRepository();
		// The workspace route offers only streams, while the snapshot route below offers both
		// workspaces and streams.
		fromWorkspacePage1 = new AddComponentFromWorkspacePage1(repository, filterSourceWorkspace ? sourceWorkspace : null, WORKSPACES_OR_STREAMS.STREAMS);
		fromWorkspacePage1.setDesiredComponent(ItemId.forItem(component.getComponent()));
		addPage(fromWorkspacePage1);
		fromSnapshotPage1 = new AddComponentFromWorkspacePage1(repository, null, WORKSPACES_OR_STREAMS.BOTH);
		fromSnapshotPage1.setDescription(Messages.ReplaceComponentWizard_0);
		addPage(fromSnapshotPage1);
		fromSnapshotPage2 = new AddComponentsFromSnapshotPage1(backgroundRunner);
		fromSnapshotPage2.setDescription(Messages.ReplaceComponentWizard_1);
		addPage(fromSnapshotPage2);
		foregroundRunner = new JobRunner(true);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), "com.ibm.team.filesystem.ide.ui.wizard_selectecomponentfromanywhere"); //$NON-NLS-1$
	}
	
	public boolean performFinish() {
		switch (choicePage.getChoice()) {
		case BASELINE:
			callback.setResult(pickBaselineChain.getBaseline());
			return true;
		case WORKSPACE:
			AbstractPlaceWrapper place = fromWorkspacePage1.getWorkspace();
			callback.setResult(WorkspaceNamespace.create(place.getWorkspace(), component.getComponent()));
			return true;
		case SNAPSHOT:
			// Values the job needs are captured as finals, and `Display.getCurrent` is read here
			// on the UI thread so the result can be posted back to it later.
			final SnapshotId snapshotId = fromSnapshotPage2.getSnapshotId();
			final ItemId<IComponent> componentId = ItemId.forItem(component.getComponent());
			final Display display = Display.getCurrent();
			// Finish returns true at once; the callback receives the namespace only after this job
			// completes.
			foregroundRunner.enqueue(Messages.ReplaceComponentWizard_2, new RepositoryOperation() {
				@Override
				public void repositoryRun(IProgressMonitor monitor,
						IStatusCollector problems)
						throws TeamRepositoryException, FileSystemException, OperationFailedException {
					// 20 of 100 units go to loading the snapshot and 80 to resolving the
					// component's namespace within it.
					SubMonitor progress = SubMonitor.convert(monitor, 100);
					ISnapshot snapshot = snapshotId.getSnapshot(progress.newChild(20));
					final ItemNamespace namespace = snapshot.getNamespaceFor(componentId, progress.newChild(80));
					// The callback is invoked on the UI thread, not on the job thread.
					display.asyncExec(new Runnable() {
						public void run() {
							callback.setResult(namespace);
						}
					});
				}
			});
			return true;
		case FLOWS:
			// Flow targets were already written by the choice page, so there is no namespace to
			// return.
			callback.setResult(null);
			return true;
		}
		return false;
	}

	/**
	 * Rebuilt on every call from the current choice; `FLOWS` adds nothing, leaving only the choice
	 * page.
	 */
	public List<IWizardPage> getPageOrder() {
		ArrayList<IWizardPage> result = NewCollection.arrayList();
		result.add(choicePage);
		switch (choicePage.getChoice()) {
		case BASELINE:
			result.addAll(pickBaselineChain.getPageOrder());
			break;
		case WORKSPACE:
			result.add(fromWorkspacePage1);
			break;
		case SNAPSHOT:
			result.add(fromSnapshotPage1);
			// Each recomputation passes the workspace selected on the first snapshot page to the
			// second.
			fromSnapshotPage2.setWorkspace(fromSnapshotPage1.getWorkspace());
			result.add(fromSnapshotPage2);
			break;
		}
		return result;
	}

}
