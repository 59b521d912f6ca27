/*
 * Shows the files the wizard input describes as a checkable table and lets the user pick which
 * ones to share. Checkbox clicks and the two buttons change only the input's selected-files
 * WritableSet. The page listens to that set and, on each change, re-applies the checks, refreshes
 * the count label and recomputes page completion. The listener is attached in createControl and
 * detached in dispose, because the set belongs to the input, not to this page.
 */
package com.ibm.team.internal.filesystem.ui.wizards.sharing.files;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;

import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchViewerComparator;

/**
 * Wizard page to allow users to select which of the unshared files they wish
 * to share.
 * 
 */
public class SelectFilesToSharePage extends WizardPage implements IChangeListener {

	private CheckboxTableViewer fViewer;
	private Label fSelectedCountLabel;
	private final FileSharingWizardInput fInput;

	/**
	 * Each row is labelled with only the last segment of the shareable's local path and has no
	 * image. Elements that are not an IShareable get a null label.
	 */
	private class ShareableLabelProvider implements ILabelProvider {

		public void addListener(ILabelProviderListener listener) {
		}

		public void dispose() {
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
		}

		public Image getImage(Object element) {
			return null;
		}

		public String getText(Object o) {
			if (o instanceof IShareable) {
				IShareable shareable = (IShareable)o;
				return shareable.getLocalPath().getName();
			}
			return null;
		}
	}

	public SelectFilesToSharePage(String pageName, String title, ImageDescriptor titleImage,
			FileSharingWizardInput input) {
		super(pageName, title, titleImage);
		fInput = input;
		setDescription(Messages.SelectFilesToSharePage_PageDescription);
	}
	
	public void createControl(Composite parent) {
		
		// create the main composite
		Composite composite = new Composite(parent, SWT.NONE);
		
		// label
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.SelectFilesToSharePage_AvailableUnsharedFiles);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).span(2, 1).applyTo(label);
		
		// dialog viewer
		fViewer = new CheckboxTableViewer(new Table(composite, SWT.CHECK | SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL));
		fViewer.setContentProvider(new ArrayContentProvider());
		fViewer.setLabelProvider(new ShareableLabelProvider());
		fViewer.setComparator(new WorkbenchViewerComparator());
		// The viewer gets the collection that getUnsharedFiles builds at this moment. That method
		// returns a new HashSet on each call, so the rows are fixed when the control is created.
		fViewer.setInput(fInput.getUnsharedFiles());
		// A click only updates the selected set. The set's change event then reaches handleChange,
		// which re-checks rows from the set. The table's check state therefore always mirrors the
		// set rather than being managed separately.
		fViewer.addCheckStateListener(new ICheckStateListener () {	
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				Object element = event.getElement();
				if (element instanceof IShareable) {
					IShareable shareable = (IShareable)element;
					if (event.getChecked()) {
						fInput.getSelectedFiles().add(shareable);
					} else {
						fInput.getSelectedFiles().remove(shareable);
					}
				} 				
			}	
		});
		
		// buttons composite
		Composite buttonsComposite = new Composite(composite, SWT.NONE);
		
		// select all button
		Button selectAllButton = new Button(buttonsComposite, SWT.PUSH);
		selectAllButton.setText(Messages.SelectFilesToSharePage_SelectAllButonText);
		selectAllButton.addListener(SWT.Selection, new Listener() {	
			@Override
			public void handleEvent(Event e) {
				// Adds every listed file to the set. Rows become checked through the change
				// listener, not through the viewer directly.
				fInput.getSelectedFiles().addAll(fInput.getUnsharedFiles());
			}
		});
		
		// deselect all button
		Button deselectAllButton = new Button(buttonsComposite, SWT.PUSH);
		deselectAllButton.setText(Messages.SelectFilesToSharePage_DeselectAllButtonText);
		deselectAllButton.addListener(SWT.Selection, new Listener() {	
			@Override
			public void handleEvent(Event e) {
				// Clears the whole selected set, including any entries the input added that are
				// not listed in the table.
				fInput.getSelectedFiles().clear();				
			}
		});
		
		//bindings
		fInput.getSelectedFiles().addChangeListener(this);
		
		// layout buttons
		GridLayoutFactory.fillDefaults().generateLayout(buttonsComposite); 
		
		// label
		fSelectedCountLabel = new Label(composite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).span(2, 1).applyTo(fSelectedCountLabel);
		
		// layout top composite
		GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(LayoutConstants2.getWizardPageMargins()).generateLayout(composite);

		setControl(composite);
		// The input's constructor already put every passed shareable into the selected set, so
		// this initial sync starts with those rows checked. No change event fires for that earlier
		// population.
		updateCheckedFiles();
		updateEnablements();
		Dialog.applyDialogFont(composite);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(
				composite,
				"com.ibm.team.filesystem.ide.ui.wizard_share_selectfiles"); //$NON-NLS-1$

	}	

	private void updateCheckedFiles(){
		// Checks exactly the rows whose element is in the set and unchecks the others.
		fViewer.setCheckedElements(fInput.getSelectedFiles().toArray(new Object[fInput.getSelectedFiles().size()]));
	}
	
	private void updateEnablements() {
		updateSelectedCountLabel();
		updatePageComplete();
	}
	
	private void updateSelectedCountLabel() { 
		// Shows selected against listed, for example 2 and 5 when two of five files are checked.
		// The first number is the size of the whole selected set.
		fSelectedCountLabel.setText(NLS.bind(Messages.SelectFilesToSharePage_SelectionCountLabel,
							Integer.valueOf(fInput.getSelectedFiles().size()),
							Integer.valueOf(fInput.getUnsharedFiles().size())));
	}
	
	private void updatePageComplete() {
		// The page is complete only while at least one file is selected, so Deselect All makes it
		// incomplete.
		setPageComplete(fInput.getSelectedFiles().size() > 0);
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Gives the table keyboard focus each time the page becomes visible, so the user can
			// toggle checks at once.
			fViewer.getControl().setFocus();
		}
	}

	public void handleChange(ChangeEvent event) {
		updateCheckedFiles();
		updateEnablements();		
	}
	
	@Override
	public void dispose() {
		// The selected set outlives this page. Without removing the listener, later changes would
		// reach handleChange and touch disposed widgets.
		fInput.getSelectedFiles().removeChangeListener(this);
		super.dispose();
	}
}
