/*
 * Shows the components of a chosen workspace or stream in a name-sorted table and lets the user
 * pick the ones to add. The wizard calls setWorkspace, which updates the description and gives the
 * table a new query; the same rebuild runs from createBody, so the order of the two calls does not
 * matter. The query's results are narrowed to a single component when one is being replaced.
 * Selection changes store the selected list and decide page completion from the multi-select flag,
 * and getComponents returns that list adapted to component wrappers.
 */
package com.ibm.team.internal.filesystem.ui.wizards.component;

import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.filesystem.ui.queries.WorkspaceComponentsQuery;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.wizards.AdvanceableWizard;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.IRunnableWithSelection;
import com.ibm.team.repository.rcp.ui.internal.viewers.LabelColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.wizards.BaseWizardPage;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/** Wizard page that allows a user to select a component to use as a source.
 */
public class AddComponentFromWorkspacePage2 extends BaseWizardPage {

	/**
	 * Passed to each WorkspaceComponentsQuery, which it serves when fetching components.
	 */
	private IOperationRunner runner;

	private SimpleTableViewer viewer;

	private AbstractPlaceWrapper workspace;

	private List components;

	/**
	 * When non-null, the table offers only the component with this item id.
	 */
	private ComponentWrapper componentToReplace;

	/**
	 * When false, the page completes only with exactly one row selected, even though the table
	 * itself allows multiple selection.
	 */
	private boolean allowMultiSelect;

	public AddComponentFromWorkspacePage2(IOperationRunner runner) {
		// Default form: no component to replace and multiple selection allowed.
		this(runner, null, true);
	}

	public AddComponentFromWorkspacePage2(IOperationRunner runner, ComponentWrapper toReplace, boolean allowMultiSelect) {
		super("fromWorkspace2", Messages.AddComponentFromWorkspacePage2_title, null); //$NON-NLS-1$
		this.runner = runner;
		this.componentToReplace = toReplace;
		this.allowMultiSelect = allowMultiSelect;
		setPageComplete(false);
	}

	public void setWorkspace(AbstractPlaceWrapper workspace) {
		// Skips the rebuild when the same workspace is set again, as judged by NullUtil.equals.
		if (NullUtil.equals(this.workspace, workspace))
			return;

		this.workspace = workspace;
		// Passing null keeps the previous description, and updateViewerInput then returns without
		// changing the table.
		if (workspace != null) {
			setDescription(NLS.bind(Messages.AddComponentFromWorkspacePage2_description, workspace.getWorkspace().getName()));
		}
		updateViewerInput();
	}

	@Override
	protected void createBody(Composite parent) {
		// Always created with SWT.MULTI; the single-selection rule is enforced through page
		// completion instead.
		Table table = new Table(parent, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		table.setHeaderVisible(false);

		viewer = new SimpleTableViewer(table, null, null); // use default content provider and label provider

		// first column is component name
		new LabelColumn(viewer, Messages.AddComponentFromWorkspacePage2_componentsColumnHeading, -1)
			.setComparator(new Comparator() {
				public int compare(Object e1, Object e2) {
					WorkspaceComponentWrapper c1 = (WorkspaceComponentWrapper) e1;
					WorkspaceComponentWrapper c2 = (WorkspaceComponentWrapper) e2;
					// Sorts case-insensitively by component name; the casts rely on every row
					// being a WorkspaceComponentWrapper.
					return c1.getComponent().getName().compareToIgnoreCase(c2.getComponent().getName());
				}
		});

		viewer.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				onSelectionChanged((IStructuredSelection) event.getSelection());
			}
		});

		viewer.setDoubleClickHandler(new IRunnableWithSelection() {
			public void run(Object selectedObject, Shell targetShell) {
				// Unlike the baseline page, this advances without checking the current selection
				// here.
				AdvanceableWizard.advance(getWizard());
			}
		});

		// Fills the table if a workspace was set before the controls existed, then starts with an
		// empty selection so the page is incomplete.
		updateViewerInput();
		onSelectionChanged(StructuredSelection.EMPTY);

		GridLayoutFactory.fillDefaults().generateLayout(parent);
	}

	private void updateViewerInput() {
		// Needs both a workspace and a built table; whichever of setWorkspace or createBody runs
		// last does the work.
		if (workspace == null || viewer == null)
			return;

		WorkspaceComponentsQuery query = new WorkspaceComponentsQuery(workspace.getRepository(), workspace.getWorkspace(), runner) {
			@Override
			public List fetchResult(boolean shouldRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
				// Wraps the normal fetch; for example when replacing component X, results [A, X,
				// B] become [X], and a workspace without X gives an empty list, so the page can
				// never complete.
				List components = super.fetchResult(shouldRefresh, monitor);
				if (componentToReplace == null) {
					return components;
				}

				// if we are replacing a component, only offer the component
				// with the same item id
				for (Iterator i = components.iterator(); i.hasNext();) {
					WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper) i.next();
					if (wrapper.getComponent().sameItemId(componentToReplace.getComponent())) {
						return Collections.singletonList(wrapper);
					}
				}
				return Collections.emptyList();
			}
		};

		viewer.setInput(query);
	}

	private void onSelectionChanged(IStructuredSelection selection) {
		// Stores the raw selected elements; they are adapted only when getComponents is called.
		components = selection.toList();
		if (allowMultiSelect) {
			setPageComplete(!components.isEmpty());
		} else {
			// For example two rows selected with multi-select off leaves the page incomplete.
			setPageComplete(components.size() == 1);
		}
	}

	public List<WorkspaceComponentWrapper> getComponents() {
		// Adapts each stored element to WorkspaceComponentWrapper for the wizard.
		return (List<WorkspaceComponentWrapper>) AdapterUtil.adaptList(components, WorkspaceComponentWrapper.class);
	}
}
