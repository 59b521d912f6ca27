/*
 * Lets the user pick exactly one baseline of a component, searched within up to two workspaces.
 * The wizard supplies the repository, component and workspaces through setContext, either before
 * or after the page's controls exist. updateViewerInput pushes that context into the
 * BaselineSelectionPart only once createBody has built it, and createBody calls it again so
 * context set earlier is not lost. Selection changes store the chosen baseline and drive page
 * completion, and getBaseline hands it back to the wizard.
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

public class AddComponentFromBaselinePage2 extends BaseWizardPage {

	/**
	 * Null until createBody runs, which is why every use of it is guarded.
	 */
	private BaselineSelectionPart viewer;
	private BaselineWrapper baseline;
	/**
	 * Together with additionalScope, forms the list of workspaces that bounds the baseline search;
	 * either may be null.
	 */
	private IWorkspaceHandle sourceWorkspace;
	private IWorkspaceHandle additionalScope;

	private IComponentHandle component;

	/**
	 * Only used to build the ItemLocator for the component.
	 */
	private ITeamRepository repo;

	public AddComponentFromBaselinePage2() {
		super("fromBaseline2", Messages.AddComponentFromBaselinePage2_title, null); //$NON-NLS-1$
		// The page cannot finish until a single baseline is selected.
		setPageComplete(false);
	}

	public void setContext(ITeamRepository repo, IComponentHandle component, IWorkspaceHandle workspace, IWorkspaceHandle additionalWorkspace) {
		// Skips the rebuild when the component and both workspaces name the same items as before;
		// a call that changes only the repository is therefore ignored.
		if (equals(this.component, component) && equals(sourceWorkspace, workspace) && equals(additionalScope, additionalWorkspace))
			return;
		this.repo = repo;
		this.component = component;
		this.sourceWorkspace = workspace;
		this.additionalScope = additionalWorkspace;
		updateViewerInput();
	}

	/**
	 * Compares handles by item id rather than object identity; two nulls are equal, and a null
	 * first handle never equals a non-null one.
	 */
	private static boolean equals(IItemHandle handle1 , IItemHandle handle2){
		if (handle1 == null){
			if (handle2 == null)
				return true;
			return false;
		}
		return handle1.sameItemId(handle2);
	}


	@Override
	protected void createBody(Composite composite) {
		viewer = new BaselineSelectionPart(composite, WidgetFactoryContext.forWizardPage(this));
		viewer.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				onSelectionChanged((IStructuredSelection) event.getSelection());
			}
		});

		viewer.setDoubleClickHandler(new IRunnableWithSelection() {
			public void run(Object selectedObject, Shell targetShell) {
				// Double-click advances the wizard only when onSelectionChanged has already
				// accepted a baseline.
				if (baseline != null)
					AdvanceableWizard.advance(getWizard());
			}
		});

		GridDataFactory.fillDefaults().grab(true, true).applyTo(viewer.getControl());
		GridLayoutFactory.fillDefaults().generateLayout(composite);

		// Applies any context that arrived before the controls existed, then clears the selection
		// state so the page starts incomplete.
		updateViewerInput();
		onSelectionChanged(StructuredSelection.EMPTY);
	}

	private void updateViewerInput() {
		if (viewer == null)
			return;

		// Holds zero to two entries, source first; for example only an additional workspace gives
		// a one-entry scope.
		final List<ItemId<IWorkspace>> workspaces = NewCollection.arrayList();
		if (sourceWorkspace != null) {
			final ItemId<IWorkspace> workspaceItemId = ItemId.create(sourceWorkspace);
			workspaces.add(workspaceItemId);
		}
		if (additionalScope != null) {
			final ItemId<IWorkspace> workspaceItemId = ItemId.create(additionalScope);
			workspaces.add(workspaceItemId);
		}
		viewer.setWorkspaces(workspaces);
		// A null component clears the viewer's component instead of building a locator from a null
		// handle.
		if (component == null)
			viewer.setComponent(null);
		else
			viewer.setComponent(ItemLocator.create(repo, component));
	}

	private void onSelectionChanged(IStructuredSelection selection) {
		baseline = null;
		// Accepts only a single selected BaselineWrapper; a multi-selection or any other element
		// type leaves baseline null.
		if (selection.size() == 1 && (selection.getFirstElement() instanceof BaselineWrapper)) {
			baseline = (BaselineWrapper) selection.getFirstElement();
		}
		setPageComplete(baseline != null);
	}

	public BaselineWrapper getBaseline() {
		return baseline;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Focuses the baseline table each time the page is shown, if the page has been built.
		if (visible && viewer != null)
			viewer.setFocusOnTable();
	}
}
