/*
 * Shows a checkbox table of workspace components for the user to pick, with buttons that check or
 * uncheck every row and a checkbox for loading the workspace after it is created. createBody
 * builds the widgets, so it must run before setAvailableComponents, getComponentsToAdd or
 * getLoadWorkspace, which all touch them. setLoadWorkspace may be called earlier: it stores the
 * flag, and createBody applies it to the checkbox. The owning chain supplies the available list,
 * then reads back the checked components, whether all were chosen, and the load flag when it
 * builds the join operation.
 */
package com.ibm.team.internal.filesystem.ui.wizards.join;

import com.ibm.team.filesystem.ui.views.TeamPlaceViewSorter;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.repository.rcp.ui.internal.viewers.ComparatorSorter;
import com.ibm.team.repository.rcp.ui.labelproviders.LabelProviders;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.repository.rcp.ui.wizards.BaseWizardPage;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page for selecting which components to add to a workspace
 * 
 */
public class JoinComponentsToAddPage extends BaseWizardPage {

	/**
	 * Table whose checked elements are this page's result; its input is availableComponents.
	 */
	private CheckboxTableViewer componentsViewer;
	private Button loadButton;
	/**
	 * Starts as an empty list rather than null, so isAllComponentsChosen can compare sizes before
	 * any input arrives.
	 */
	private List<WorkspaceComponentWrapper> availableComponents = Collections.emptyList();
	/**
	 * Cached load flag that seeds the checkbox in createBody and is refreshed from it in
	 * getLoadWorkspace.
	 */
	private boolean loadWorkspace = true;

	public JoinComponentsToAddPage() {
		super("componentsToAdd", Messages.JoinComponentsToAddPage_pageTitle, null); //$NON-NLS-1$
		setMessage(Messages.JoinComponentsToAddPage_pageDescription);
	}

	@Override
	protected void createBody(Composite container) {
		Label label = new Label(container, SWT.NONE);
		label.setText(Messages.JoinComponentsToAddPage_availableComponentsText);
		// The label spans both columns of the two-column grid built at the end of createBody, so
		// the table and the button column share the next row.
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).span(2, 1).applyTo(label);

		componentsViewer = new CheckboxTableViewer(new Table(container, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI));
		componentsViewer.setContentProvider(new ArrayContentProvider());
		componentsViewer.setLabelProvider(LabelProviders.create(new ElementRemovedNotifierImpl()));
		// Rows are ordered by the team place comparator, not by the order of the input list.
		componentsViewer.setSorter(new ComparatorSorter(new TeamPlaceViewSorter()));

		Composite buttonsComposite = new Composite(container, SWT.NONE);
		Button selectAllButton = new Button(buttonsComposite, SWT.PUSH);
		selectAllButton.setText(Messages.JoinComponentsToAddPage_selectAllButton);
		selectAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				componentsViewer.setAllChecked(true);
			}
		});
		Button deselectAllButton = new Button(buttonsComposite, SWT.PUSH);
		deselectAllButton.setText(Messages.JoinComponentsToAddPage_deselectAllButton);
		deselectAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				componentsViewer.setAllChecked(false);
			}
		});
		GridLayoutFactory.fillDefaults().generateLayout(buttonsComposite);

		loadButton = new Button(container, SWT.CHECK);
		loadButton.setText(Messages.JoinComponentsToAddPage_loadAfterCreationCheckbox);
		// Applies any value passed to setLoadWorkspace before the widgets existed.
		loadButton.setSelection(loadWorkspace);

		GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getWizardPageMargins()).numColumns(2).generateLayout(container);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(container, getHelpId());
	}

	public void setAvailableComponents(List<WorkspaceComponentWrapper> availableComponents) {
		// Resets the input only when the new list differs by equals, so sending an equal list
		// again keeps the user's checks; a different list replaces them and checks every row.
		if (this.availableComponents == null || !this.availableComponents.equals(availableComponents)) {
			this.availableComponents = availableComponents;
			componentsViewer.setInput(availableComponents);
			componentsViewer.setAllChecked(true);
		}
	}

	/**
	 * Returns the checked elements as an untyped list, in the order the viewer reports them; empty
	 * when nothing is checked.
	 */
	public List getComponentsToAdd() {
		Object[] elements = componentsViewer.getCheckedElements();
		return Arrays.asList(elements);
	}

	public boolean getLoadWorkspace() {
		// Reads the checkbox and also caches its state in loadWorkspace; the checkbox must already
		// exist.
		return (loadWorkspace = loadButton.getSelection());
	}

	public boolean isAllComponentsChosen() {
		// Compares counts only, e.g. 3 checked out of 3 available gives true, 2 of 3 gives false.
		if (getComponentsToAdd().size() == availableComponents.size()) {
			return true;
		}
		return false;
	}

	public void setLoadWorkspace(boolean load) {
		loadWorkspace = load;
		// Lets the chain set the flag before the controls are created or after they are disposed.
		if (loadButton != null && !loadButton.isDisposed()) {
			loadButton.setSelection(loadWorkspace);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			componentsViewer.getControl().setFocus();
		}
	}

	protected String getHelpId() {
		return "com.ibm.team.filesystem.ide.ui.wizard_newworkspace_selectcomponents"; //$NON-NLS-1$
	}

	public void performHelp() {
		PlatformUI.getWorkbench().getHelpSystem().displayHelp(getHelpId());
	}

}
