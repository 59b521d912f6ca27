/*
 * Wizard page that lets the user pick a process area from a tree and reports that area's project
 * area. Callers set the input, filters and validator before createControl. createControl builds a
 * ProjectAreaSelectionPart, applies those settings and adds the listeners. Selecting an
 * IProcessArea marks the page complete, subject to the validator, and a double-click finishes the
 * wizard when it can. getSelectedProjectArea reads the selection that the part remembers rather
 * than the viewer's current selection.
 */
package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class ProjectAreaSelectionPage extends WizardPage {

	private ProjectAreaSelectionPart fPart;
	/**
	 * Defaults to the connected project area registry; setViewerInput replaces it, but only calls
	 * made before createControl reach the tree.
	 */
	private Object fViewerInput = ConnectedProjectAreaRegistry.getDefault();
	/**
	 * Filters are collected before the control exists and installed on the tree all at once in
	 * createControl; filters added later are never applied.
	 */
	private final List<ViewerFilter> fFilters = new ArrayList<ViewerFilter>();
	private ProjectAreaSelectionPage.IProcessAreaSelectionValidator fValidator;
	/**
	 * Handed to the part's constructor when the control is built.
	 */
	private final boolean fAllowArchived;

	public ProjectAreaSelectionPage(String pageName, String description, boolean allowArchived) {
		super(pageName);
		setTitle(pageName);
		setDescription(description);
		fAllowArchived = allowArchived;
	}

	public void createControl(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getContextHelpId());

		fPart = new ProjectAreaSelectionPart(composite, fAllowArchived);
		fPart.setInput(fViewerInput);

		TreeViewer treeViewer = fPart.getTreeViewer();
		// Skipping the call when no filters were added leaves the viewer's own filter set
		// untouched.
		if (!fFilters.isEmpty()) {
			treeViewer.setFilters(fFilters.toArray(new ViewerFilter[fFilters.size()]));
		}

		treeViewer.addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {
				IWizardContainer container = getContainer();
				// Only a WizardDialog container is handled; in any other container a double-click
				// does nothing.
				if (container instanceof WizardDialog) {
					WizardDialog dialog = (WizardDialog)container;
					if (getWizard().canFinish()) {
						try {
							getWizard().performFinish();
						} finally {
							dialog.close();
						}
					}
				}
			}
		});

		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				Object selElement = selection.getFirstElement();

				// Only a process area counts, so an empty selection or any other element type
				// leaves the page incomplete.
				boolean validArea = !selection.isEmpty() && selElement instanceof IProcessArea;
				// With a validator, its message becomes the page error, and only a null result
				// completes the page.
				if (fValidator != null && validArea) {
					String msg = fValidator.validate((IProcessArea)selElement);
					setErrorMessage(msg);
					setPageComplete(msg == null);
				} else {
					setPageComplete(validArea);
				}
			}
		});

		Dialog.applyDialogFont(composite);
		setControl(composite);
		// The page starts incomplete so Finish stays disabled until the user picks a valid area.
		setPageComplete(false);
	}

	public void dispose() {
		// fPart is created in createControl, so this requires createControl to have run.
		fPart.dispose();
		super.dispose();
	}

	public IProjectAreaHandle getSelectedProjectArea() {
		// The part keeps the last IProcessArea that was selected, so this can still return an area
		// after the tree selection moves to another element type.
		if (fPart.getSelectedProcessArea() != null) {
			return fPart.getSelectedProcessArea().getProjectArea();
		}
		return null;
	}

	public TreeViewer getViewer() {
		return fPart.getTreeViewer();
	}

	public void setViewerInput(Object input) {
		fViewerInput = input;
	}

	public void addViewerFilter(ViewerFilter filter) {
		fFilters.add(filter);
	}

	public void setAreaSelectionValidator(IProcessAreaSelectionValidator validator) {
		fValidator = validator;
	}

	public ProjectAreaSelectionPart getProjectAreaSelectionPart() {
        return fPart;
    }

	private String getContextHelpId() {
		return "com.ibm.team.enterprise.systemdefinition.ui.dialog_project_selection"; //$NON-NLS-1$;
	}

	public interface IProcessAreaSelectionValidator {

		/**
		 * Validate the current selection
		 * @param area
		 * @return null for valid selection otherwise return error message
		 */
		public String validate(IProcessArea area);
	}

}
