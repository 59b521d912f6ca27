package com.ibm.team.enterprise.internal.process.ui.aspect;

import com.ibm.team.enterprise.internal.common.common.process.CategoryElement;
import com.ibm.team.enterprise.internal.common.common.process.StateElement;
import com.ibm.team.enterprise.internal.process.ui.nls.Messages;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionStatusDialog;

/**
 * Dialog for Required Work Item State editor that enables the user to select
 * the allowed valued of the Required State.
 */
public class EditWorkItemStatesDialog extends SelectionStatusDialog {

	private CheckboxTableViewer viewer;
	private final CategoryElement category;
	private final StateElement[] disabledStates;
	private final StateElement[] selectedStates;
	private boolean hasMadeSelection = false;

	public EditWorkItemStatesDialog(Shell parent, CategoryElement category,
			String title, StateElement[] disableStates,
			StateElement[] selectedStates) {
		super(parent);
		this.category = category;
		setTitle(title);
		disabledStates = disableStates;
		this.selectedStates = selectedStates;
	}

	/**
	 * Left empty because okPressed stores the checked elements as the selection result before
	 * delegating, so there is nothing to compute here.
	 */
	@Override
	protected void computeResult() {
		// do nothing, will instead implement okPressed()
	}
	
	/**
	 * The OK button stays disabled after the dialog is built. Only a check change enables it, so
	 * reopening and confirming without edits is not possible.
	 */
	public void create() {
		super.create();
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		GridLayoutFactory.fillDefaults().spacing(-1, 10).margins(10, 10).applyTo(composite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

		// description text
		Label label = new Label(composite, SWT.LEFT);
		label.setText(Messages.EditWorkItemStateDialog_DESCRIPTION);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(label);

		viewer = CheckboxTableViewer.newCheckList(composite, SWT.BORDER | SWT.SINGLE);
		GridDataFactory.fillDefaults().grab(true, true).minSize(300, 250).applyTo(viewer.getTable());

		// content provider
		viewer.setContentProvider(new IStructuredContentProvider() {
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
			
			public void dispose() {
			}
			
			public Object[] getElements(Object inputElement) {
				if (inputElement != null && inputElement instanceof CategoryElement) {
					return ((CategoryElement) inputElement).getAvailableStates().toArray();
				}
				return new Object[0];
			}
		});

		// label provider to get labels of the state values from the element's getName() method
		viewer.setLabelProvider(new ILabelProvider() {
			public void addListener(ILabelProviderListener listener) {
			}

			public void dispose() {
			}

			public Image getImage(Object element) {
				return null;
			}

			public String getText(Object element) {
				if (element instanceof StateElement) {
					return ((StateElement) element).getName();
				}
				return ""; //$NON-NLS-1$
			}

			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			public void removeListener(ILabelProviderListener listener) {
			}
		});

		// this input is to retrieve the elements using the content provider
		// CategoryElement input provides its available states
		viewer.setInput(category);
		// states that are disabled, and are selected will appear grayed out and checked
		grayOutDisabledStates();
		// Input must be set before graying, because grayOutDisabledStates walks the table rows
		// that setInput creates. Checking afterwards marks every preselected state, grayed or not.
		viewer.setCheckedElements(selectedStates);

		viewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				Object changedElement = event.getElement();

				// if one of the elements that were selected was disabled in the workflow the user can still remove it here
				if (viewer.getGrayed(changedElement)) {
					viewer.setChecked(changedElement, false);
				}
				// From now on updateStatus passes errors through unchanged, so an empty selection
				// shows its message.
				hasMadeSelection = true;
				validateSelection();
			}
		});

		// At this point no selection has been made, so an empty selection is reported as OK with
		// no message rather than as an error.
		validateSelection();

		return composite;
	}

	protected void validateSelection() {
		if (viewer.getCheckedElements().length == 0) {
			updateStatus(new Status(IStatus.ERROR, "com.ibm.team.enterprise.process.ui", Messages.RequiredWorkItemsStateEditor_NO_STATE_SELECTION_ERROR)); //$NON-NLS-1$
		} else {
			updateStatus(new Status(IStatus.OK, "com.ibm.team.enterprise.process.ui", "")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	/**
	 * Until the user changes a check, any status is replaced by OK with an empty message, keeping
	 * plugin, code and exception. A null status is passed on as is.
	 */
	@Override
	protected void updateStatus(IStatus status) {
		if (!hasMadeSelection && status != null) {
			Status newStatus = new Status(IStatus.OK, status.getPlugin(),
					status.getCode(), "", status.getException()); //$NON-NLS-1$
			super.updateStatus(newStatus);
		} else {
			super.updateStatus(status);
		}
	}

	/**
	 * If the dialog is entered for the nth time, the disabled states will remain grayed
	 */
	protected void grayOutDisabledStates() {
		// Every table element is cast to StateElement, and disabledStates must not be null. States
		// match by identifier, not by object identity.
		int count = viewer.getTable().getItemCount();
		for (int i = 0; i < count; i++) {
			StateElement next = (StateElement) viewer.getElementAt(i);
			for (StateElement state : disabledStates) {
				if (next.getIdentifier().equals(state.getIdentifier())) {
					viewer.setGrayed(next, true);
					viewer.getTable().getItem(i).setForeground(WorkItemIDEUIPlugin.getDefault().getMidShadow());
				}
			}
		}
	}

	/**
	 * Grayed states that are still checked are part of the result.
	 */
	protected void okPressed() {
		setSelectionResult(viewer.getCheckedElements());
		super.okPressed();
	}

}
