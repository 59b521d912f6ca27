/*
 * Wizard page that lists the unshared projects in a checkbox table and keeps the check marks in
 * step with the wizard input's set of selected projects. Checking or unchecking a row writes to
 * that set, and the Select All and Deselect All buttons change only the set. The page is
 * registered as a change listener on the set, so each change re-applies the check marks, updates
 * the "n of m" label and recomputes page completeness. The listener is added in createControl and
 * removed in dispose.
 */
package com.ibm.team.internal.filesystem.ui.wizards.sharing;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;

import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.model.WorkbenchViewerComparator;

/**
 * Page to allow users to select the projects that should be shared by the wizard.
 */
public class UnsharedProjectSelectionPage extends WizardPage implements IChangeListener {

	/**
	 * Its rows are the unshared projects; which rows are checked always mirrors
	 * input.getSelectedProjects() after each change.
	 */
	private CheckboxTableViewer viewer;
	private Label selectedCountLabel;
	/**
	 * Wizard model shared with the other pages; its selected-projects set is the single source of
	 * truth for this page.
	 */
	private final SharingWizardInput input;

	/**
	 * Page constructor.
	 * 
	 * @param pageName
	 *            The name of this page.
	 * @param title
	 *            The title for this page.
	 * @param titleImage
	 *            The title image for this page.
	 * @param input
	 *            The shared model for this wizard.
	 */
	public UnsharedProjectSelectionPage(String pageName, String title, ImageDescriptor titleImage, SharingWizardInput input) {
		super(pageName, title, titleImage);
		this.input = input;
		setDescription(Messages.UnsharedProjectSelectionPage_pageDescription);
	}

	public void createControl(Composite parent) {
		// Create the main composite
		Composite main = new Composite(parent, SWT.NONE);

		// Create the label
		Label label = new Label(main, SWT.NONE);
		label.setText(Messages.UnsharedProjectSelectionPage_availableUnsharedProjects);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).span(2, 1).applyTo(label);

		// Create the viewer
		viewer = new CheckboxTableViewer(new Table(main, SWT.CHECK | SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL));
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new WorkbenchLabelProvider());
		viewer.setComparator(new WorkbenchViewerComparator());
		// The row list is set once here from the unshared projects and is not refreshed later.
		viewer.setInput(input.getUnsharedProjects());
		viewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				Object element = event.getElement();
				// Elements that are not projects are ignored, so they never enter the selected
				// set.
				if (element instanceof IProject) {
					IProject project = (IProject)element;
					if (event.getChecked()) {
						// Adding to the set triggers handleChange, which re-applies every check
						// mark from the set; the table and model therefore agree after each click.
						input.getSelectedProjects().add(project);
					} else {
						input.getSelectedProjects().remove(project);
					}
				}
			}
		});

		// Create the button composite
		Composite buttonsComposite = new Composite(main, SWT.NONE);

		// Create the select all button
		Button selectAllButton = new Button(buttonsComposite, SWT.PUSH);
		selectAllButton.setText(Messages.UnsharedProjectSelectionPage_selectAll);
		selectAllButton.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// Only the model changes here; the table's check marks follow through
				// handleChange.
				input.getSelectedProjects().addAll(input.getUnsharedProjects());
			}
		});
		// Create the deselect all button
		Button deselectAllButton = new Button(buttonsComposite, SWT.PUSH);
		deselectAllButton.setText(Messages.UnsharedProjectSelectionPage_deselectAll);
		deselectAllButton.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				input.getSelectedProjects().clear();
			}
		});

		// Listen to changes in the wizard input
		input.getSelectedProjects().addChangeListener(this);
		GridLayoutFactory.fillDefaults().generateLayout(buttonsComposite);

		selectedCountLabel = new Label(main, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).span(2, 1).applyTo(selectedCountLabel);

		// Configure the main composite
		GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(LayoutConstants2.getWizardPageMargins()).generateLayout(main);

		// The initial sync is needed because the set may already hold projects chosen before this
		// page was created.
		setControl(main);
		updateCheckedProjects();
		updateEnablements();

		Dialog.applyDialogFont(main);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(main, "com.ibm.team.filesystem.ide.ui.wizard_share_selectprojects"); //$NON-NLS-1$
	}

	private void updateCheckedProjects() {
		// setCheckedElements replaces all check states, so any row whose project is not in the set
		// becomes unchecked.
		viewer.setCheckedElements(input.getSelectedProjects().toArray(new Object[input.getSelectedProjects().size()]));
	}

	private void updateEnablements() {
		updateSelectedCountLabel();
		updatePageComplete();
	}

	private void updateSelectedCountLabel() {
		// For example, 2 selected out of 5 unshared projects binds the arguments 2 and 5 into the
		// label format.
		selectedCountLabel.setText(NLS.bind(Messages.UnsharedProjectSelectionPage_selectionCountLabelFormat, Integer.valueOf(input.getSelectedProjects().size()), Integer.valueOf(input.getUnsharedProjects().size())));
	}
		
	private void updatePageComplete() {
		// The page can only be completed once at least one project is selected; an empty set
		// blocks Next and Finish.
		setPageComplete(input.getSelectedProjects().size() > 0);
	}
	
	
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Moves focus to the table whenever the page is shown.
			viewer.getControl().setFocus();
		}
	}

	public void handleChange(ChangeEvent event) {
		updateCheckedProjects();
		updateEnablements();
	}

	public void dispose() {
		// Removed before the widgets are disposed, so that later set changes do not call
		// handleChange on a disposed viewer and label.
		input.getSelectedProjects().removeChangeListener(this);
		super.dispose();
	}


}
