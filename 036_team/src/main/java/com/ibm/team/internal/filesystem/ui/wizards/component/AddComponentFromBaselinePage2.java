/*
 * Wizard page that lets the user pick one baseline of a component, scoped to up to two workspaces.
 * setContext stores the component and workspaces and pushes them into the baseline viewer. The
 * viewer may not exist yet at that point, so createBody pushes them again once it is built. The
 * page is complete only while exactly one baseline is selected, and getBaseline returns that
 * choice.
 */
package com.ibm.team.internal.filesystem.ui.wizards.component;

import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.ui.BaselineSelectionPart;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.wizards.AdvanceableWizard;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.rcp.ui.internal.utils.IRunnableWithSelection;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.repository.rcp.ui.wizards.BaseWizardPage;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Second page in the wizard that adds a component with files and history.
 */
public class AddComponentFromBaselinePage2 extends BaseWizardPage {

	private BaselineSelectionPart viewer;

	private BaselineWrapper baseline;

	private IWorkspaceHandle sourceWorkspace;
	private IWorkspaceHandle additionalScope;

	private IComponentHandle component;

	private ITeamRepository repo;

	public AddComponentFromBaselinePage2() {
		super("fromBaseline2", Messages.AddComponentFromBaselinePage2_title, null); //$NON-NLS-1$
		setPageComplete(false);
	}

	/**
	 * Returns early when component, source and additional scope all name the same items as before,
	 * so the viewer is not reloaded needlessly; a change of repo alone does not count as a change.
	 */
	public void setContext(ITeamRepository repo, IComponentHandle component, IWorkspaceHandle source, IWorkspaceHandle additionalScope) {
		if (equals(this.component, component) && equals(this.sourceWorkspace, source) && equals(this.additionalScope, additionalScope))
			return;

		this.repo = repo;
		this.component = component;
		this.sourceWorkspace = source;
		this.additionalScope = additionalScope;

		updateViewerInput();
	}

	/**
	 * Two nulls are equal and a null against a non-null is not. Otherwise item IDs are compared,
	 * so distinct handle objects for one item match.
	 */
	private static boolean equals(IItemHandle handle1, IItemHandle handle2) {
		if (handle1 == null) {
			if (handle2 == null)
				return true;
			return false;
		}
		return handle1.sameItemId(handle2);
	}

	protected void createBody(Composite composite) {
		viewer = new BaselineSelectionPart(composite, WidgetFactoryContext.forWizardPage(this));
		viewer.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				onSelectionChanged((IStructuredSelection)event.getSelection());
			}
		});
		// Advancing depends on the baseline field set by the selection listener, not on the
		// double-clicked object itself.
		viewer.setDoubleClickHandler(new IRunnableWithSelection() {
			public void run(Object selectedObject, Shell targetShell) {
				// Note that it is possible to double click on an invalid
				// baseline
				if (baseline != null)
					AdvanceableWizard.advance(getWizard());
			}
		});
		GridDataFactory.fillDefaults().grab(true, true).applyTo(viewer.getControl());

		GridLayoutFactory.fillDefaults().generateLayout(composite);

		// Applies any context set before the viewer existed, then clears the selection so that the
		// page starts incomplete.
		updateViewerInput();
		onSelectionChanged(StructuredSelection.EMPTY);
	}

	private void updateViewerInput() {
		if (viewer == null)
			return;

		if (component == null)
			viewer.setComponent(null);
		else
			viewer.setComponent(ItemLocator.create(repo, component));

		// The source workspace goes first and each null handle is skipped, so the list holds zero,
		// one or two IDs.
		List<ItemId<IWorkspace>> workspaces = NewCollection.arrayList();
		if (sourceWorkspace != null) {
			ItemId<IWorkspace> workspaceItemId = ItemId.create(sourceWorkspace);
			workspaces.add(workspaceItemId);
		}
		if (additionalScope != null) {
			ItemId<IWorkspace> workspaceItemId = ItemId.create(additionalScope);
			workspaces.add(workspaceItemId);
		}

		viewer.setWorkspaces(workspaces);
	}

	private void onSelectionChanged(IStructuredSelection selection) {
		baseline = null;
		// Only a single selected BaselineWrapper counts. For example, selecting two baselines, or
		// one element that is not a baseline, leaves baseline null and the page incomplete.
		if (selection.size() == 1 && selection.getFirstElement() instanceof BaselineWrapper)
			baseline = (BaselineWrapper) selection.getFirstElement();

		setPageComplete(baseline != null);
	}

	public BaselineWrapper getBaseline() {
		return baseline;
	}

}
