/*
 * Lets the user pick a TimeSpansMode for the My Work settings in a status dialog. The mode is
 * copied from the settings in the constructor, replaced by the combo's selection listener, and
 * written back only in okPressed after the superclass has handled OK, so cancelling leaves the
 * settings unchanged. The status reported is always OK.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.ide.ui.jface.StructuredContentProvider;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog to set the My Work preferences.
 * 
 *
 */
public class MyWorkPreferencesDialog extends StatusDialog {
	/**
	 * Working copy of the mode, holding the dialog's choice until OK.
	 */
	private TimeSpansMode fTimeSpansMode ;
	private final MyWorkSettings fSettings;

	public MyWorkPreferencesDialog(Shell parent, MyWorkSettings settings) {
		super(parent);
		fSettings = settings;
		setTitle(Messages.MyWorkPreferencesDialog_TITLE);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		fTimeSpansMode = fSettings.getTimeSpansMode();
	}

	protected Control createDialogArea(Composite parent) {
		Composite result = (Composite) super.createDialogArea(parent);
		// Assumes the superclass area is a Composite with a GridLayout, which is switched to a
		// single column.
		GridLayout layout = (GridLayout) result.getLayout();
		layout.numColumns = 1;

		Group displayGroup = new Group(result, SWT.NONE);
		displayGroup.setText(Messages.MyWorkPreferencesDialog_LABEL_SETTINGS);
		displayGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Two columns hold the label and the combo side by side.
		displayGroup.setLayout(new GridLayout(2, false));

		createTimeSpansSettings(displayGroup);

		Dialog.applyDialogFont(result);
		result.pack(true);
		checkStatus();
		return result;
	}

	private void createTimeSpansSettings(Group displayGroup) {
		Label timeSpansLabel = new Label(displayGroup, SWT.NONE);
		timeSpansLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		timeSpansLabel.setText(Messages.MyWorkPreferencesDialog_LABEL_GROUP_BY);
		
		Combo timeSpansCombo = new Combo(displayGroup, SWT.READ_ONLY);
		timeSpansCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		ComboViewer timeSpansComboViewer = new ComboViewer(timeSpansCombo);
		timeSpansComboViewer.setContentProvider(new StructuredContentProvider() {
			@Override
			public Object[] getElements(Object inputElement) {
				// Ignores the input and always offers every TimeSpansMode constant.
				return TimeSpansMode.values();
			}
		});
		timeSpansComboViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TimeSpansMode) element).getLabel();
			}
		});
		timeSpansComboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				// An empty selection keeps the previous mode.
				if (selection.size() >= 1) {
					fTimeSpansMode = (TimeSpansMode) selection.getFirstElement();
				}
				checkStatus();
			}
		});
		// Any input works here since the content provider ignores it; setting one makes the viewer
		// load the constants.
		timeSpansComboViewer.setInput(TimeSpansMode.class);
		// Must follow setInput, since the combo has no items to select before the input is set.
		timeSpansComboViewer.setSelection(new StructuredSelection(fTimeSpansMode));
	}
	
	protected void okPressed() {
		super.okPressed();
		// Runs after the superclass has processed OK, so the settings change only on confirmation.
		fSettings.setTimeSpansMode(fTimeSpansMode);
	}

	private void checkStatus() {
		updateStatus(Status.OK_STATUS);
	}
}
