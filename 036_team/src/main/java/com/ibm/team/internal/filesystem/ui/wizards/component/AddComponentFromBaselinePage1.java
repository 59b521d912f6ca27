/*
 * Builds the first page of the add-component-from-baseline wizard. A tree lists the repository's
 * components, found through a component search query, and the page counts as complete only while
 * exactly one component is selected. Each selection change updates the component field, which
 * getComponent exposes to the wizard. A double click advances the wizard, but only when a
 * component is selected.
 */
package com.ibm.team.internal.filesystem.ui.wizards.component;

import com.ibm.team.filesystem.ui.views.AbstractRepositoryTreeProvider;
import com.ibm.team.filesystem.ui.views.TeamPlaceViewSorter;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentSearchCriteria;
import com.ibm.team.internal.filesystem.ui.wizards.AdvanceableWizard;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreePathRunnable;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTreeViewer;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.wizards.BaseWizardPage;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

public class AddComponentFromBaselinePage1 extends BaseWizardPage {

	private ITeamRepository repository;
	private IOperationRunner runner;
	private SimpleTreeViewer viewer;
	/**
	 * Holds the single selected component, or null; onSelectionChanged keeps it in step with the
	 * tree selection.
	 */
	private ComponentWrapper component;

	public AddComponentFromBaselinePage1(ITeamRepository repo,
			IOperationRunner runner) {
		super("fromBaseline1", //$NON-NLS-1$
				Messages.AddComponentFromBaselinePage1_pageTitle, null);
		setDescription(Messages.AddComponentFromBaselinePage1_pageDescription);
		this.repository = repo;
		this.runner = runner;
	}

	@Override
	protected void createBody(Composite parent) {
		Tree tree = new Tree(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		// The provider answers only for the repository input, so components appear directly under
		// the root.
		viewer = new SimpleTreeViewer(tree, new ComponentsTreeProvider(runner));
		viewer.getSelectionProvider().addSelectionChangedListener(
				new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						onSelectionChanged((IStructuredSelection) event
								.getSelection());
					}
				});
		viewer.setDoubleClickHandler(new ITreePathRunnable() {
			public void run(TreePath selectedObject, Shell targetShell) {
				// Reuses the result of the last selection change, so a double click on anything
				// that did not resolve to one component does nothing.
				if (component != null) {
					AdvanceableWizard.advance(getWizard());
				}
			}
		});
		viewer.setSorter(new TeamPlaceViewSorter());
		// The repository becomes the tree root, which is the one parent type
		// ComponentsTreeProvider recognises.
		viewer.setInput(repository);

		// Runs the handler once with an empty selection, so the page starts incomplete until the
		// user picks a component.
		onSelectionChanged(StructuredSelection.EMPTY);
		GridLayoutFactory.fillDefaults().generateLayout(parent);
	}

	private void onSelectionChanged(IStructuredSelection selection) {
		component = null;
		// Clears the choice for multi-selection or non-component elements; for example, two
		// selected components give a size of 2 and leave component null.
		if (selection.size() == 1
				&& selection.getFirstElement() instanceof ComponentWrapper) {
			component = (ComponentWrapper) selection.getFirstElement();
		}
		setPageComplete(component != null);
	}

	public ComponentWrapper getComponent() {
		return component;
	}

	private class ComponentsTreeProvider extends AbstractRepositoryTreeProvider {
		private IOperationRunner runner;

		public ComponentsTreeProvider(IOperationRunner runner) {
			this.runner = runner;
		}

		public ISetWithListeners getChildren(Object parent) {
			if (parent instanceof ITeamRepository) {
				ITeamRepository provider = (ITeamRepository) parent;
				// Each request builds a fresh component search over the given repository and runs
				// it through the wizard's operation runner.
				return new ComponentSearchCriteria(provider).getQuery(runner);
			}
			// No query is supplied for any parent other than a repository.
			return null;
		}
	}
}
