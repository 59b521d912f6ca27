/*
 * Builds the main page of the template import wizard: a project-area picker, a file combo filled
 * from import history with a Browse button, and two option checkboxes. Each control writes its
 * value into the parent WorkItemTemplateImportWizard as soon as it changes, so the wizard holds
 * all the state and the page keeps only widgets. A file change from typing or browsing runs
 * updatePageComplete. That method checks that the file exists and that a project is chosen, then
 * starts a background content check whose warning is posted back on the UI thread. The page starts
 * incomplete, and only updatePageComplete can mark it complete.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.templates;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.internal.template.WorkItemTemplateCheck;
import com.ibm.team.workitem.rcp.ui.internal.HelpContextIds;
import com.ibm.team.workitem.rcp.ui.internal.ProjectAreaPicker;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * The main page of the wizard for importing work item templates.
 */
public class ImportWorkItemTemplatePage extends AbstractWorkItemTemplatePage {
	
	/**
	 * Filter patterns for the Browse dialog; XML is listed first, so it is the filter the dialog
	 * shows by default.
	 */
	private static final String ALL_SUFFIX= "*.*"; //$NON-NLS-1$
	private static final String XML_SUFFIX= "*.xml"; //$NON-NLS-1$
	
	private Combo fProjectCombo;
	private Combo fFileCombo;
	
	private Button fOverwriteName;
	private Button fUpdateIdentifier;

	protected ImportWorkItemTemplatePage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
		setDescription(Messages.ImportWorkItemTemplatePage_DECRIPTION);
	}

	public void createControl(Composite parent) {
		// Two columns, so each label and its control share one row of the grid.
		Composite composite= createComposite(parent, 2, true, true);
		initializeDialogUnits(composite);
		
		// The order sets the rows: project row, then file row, then the options group spanning
		// both columns.
		createProjectAreaCombo(composite);
		createFileGroup(composite);
		createOptionsGroup(composite);

		setControl(composite);
		Dialog.applyDialogFont(composite);
		
		 HelpContextIds.hookHelpListener(composite, 
	    		"com.ibm.team.workitem.rcp.ui.import_work_item_template_wizard_main_page"); //$NON-NLS-1$
		 
		// Stays incomplete until a file change runs updatePageComplete and both the file and the
		// project pass.
		setPageComplete(false);
	}
	
	private void createFileGroup(Composite container) {
		Label label= new Label(container, SWT.NONE);
		label.setText(Messages.ImportWorkItemTemplatePage_FILE_COMBO_LABEL);
		
		// create file selection controls
		Composite fileComposite = createComposite(container, 2, true, false);
		// Editable (no READ_ONLY), so typing fires the modify listener on every keystroke.
		fFileCombo= new Combo(fileComposite, SWT.DROP_DOWN|SWT.BORDER);
		fFileCombo.setVisibleItemCount(15);
		fFileCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		fFileCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent evt) {
				String newPath= fFileCombo.getText();
				// A null wizard file compares as the empty string, so an empty combo text with no
				// file selected does nothing.
				String oldPath= getParentWizard().getSelectedFile() != null ? 
						getParentWizard().getSelectedFile().getPath() : ""; //$NON-NLS-1$
				// Skips the update when the text already equals the stored path, so the same path
				// does not rerun validation and the background check.
				if (!newPath.equals(oldPath)) {
					// Any text becomes a File, even an empty or partial one; updatePageComplete
					// then reports it as a bad file.
					getParentWizard().setSelectedFile(new File(newPath));
					setErrorMessage(null);
					updatePageComplete(true);
				}

			}
		});

		// History entries only fill the dropdown; none is selected, so the text starts empty.
		List<String> history= TemplateImportHistory.getInstance().getEntries();
		fFileCombo.setItems(history.toArray(new String[history.size()]));
		
		Button browseReadFile= new Button(fileComposite, SWT.PUSH);
		browseReadFile.setText(Messages.ImportWorkItemTemplatePage_BROWSE_BUTTON_LABEL);
		GridData gridData= new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.horizontalIndent= 5;
		browseReadFile.setLayoutData(gridData);
		browseReadFile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				onBrowseFile();
			}
		});
		
		// Applies the dialog's standard button sizing to the Browse button.
		setButtonLayoutData(browseReadFile);
	}
	
	private void createProjectAreaCombo(Composite container) {
		Label label= new Label(container, SWT.NONE);
		label.setText(Messages.ImportWorkItemTemplatePage_PROJECT_AREA_COMBO_LABEL);
		
		// Read-only, so the selection index always refers to an item added by
		// restoreValuesForCombo.
		fProjectCombo= new Combo(container, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		fProjectCombo.setVisibleItemCount(15);
		GridData spanData= new GridData(SWT.FILL, GridData.CENTER, true, false);
		fProjectCombo.setLayoutData(spanData);
		
		final IProjectAreaHandle defaultProj= getParentWizard().getSelectedProject();
		final List<IProjectAreaHandle> connectedProjects= ProjectAreaPicker.getAllConnectedProjectAreas(true);
		restoreValuesForCombo(connectedProjects, defaultProj, fProjectCombo);

		fProjectCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent evt) {
				// The index maps straight into connectedProjects because restoreValuesForCombo
				// adds labels in the same order as that list.
				IProjectAreaHandle selProj= connectedProjects.get(fProjectCombo.getSelectionIndex());
				getParentWizard().setSelectedProject(selProj);
			}
		});
		
		setControl(container);
		Dialog.applyDialogFont(container);
		
		HelpContextIds.hookHelpListener(container, 
				"com.ibm.team.workitem.rcp.ui.new_work_item_wizard_project_area_page"); //$NON-NLS-1$
	}
	
	private void createOptionsGroup(Composite container) {
		Group optGroup= new Group(container, SWT.ICON_QUESTION);
		optGroup.setLayout(new GridLayout());
		// Spans both grid columns horizontally, under the label/control rows.
		GridData gridData= new GridData(SWT.FILL, SWT.NONE, true, false, 2, 2);
		optGroup.setLayoutData(gridData);
		optGroup.setText(Messages.ImportWorkItemTemplatePage_OPTION_GROUP_LABEL);
		
		// Starts unchecked; the wizard's overwrite flag changes only when the user toggles it.
		fOverwriteName= new Button(optGroup, SWT.CHECK);
		fOverwriteName.setLayoutData(new GridData());
		fOverwriteName.setText(Messages.ImportWorkItemTemplatePage_OVERWRITE_TEMPLATE_CHECK_LABEL);
		fOverwriteName.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				getParentWizard().setOverwriteSameName(fOverwriteName.getSelection());
			}
		});
		
		fUpdateIdentifier= new Button(optGroup, SWT.CHECK);
		fUpdateIdentifier.setLayoutData(new GridData());
		fUpdateIdentifier.setText(Messages.ImportWorkItemTemplatePage_UPDATE_IDENTIFIER_CHECK_LABEL);
		// Unlike the overwrite box, this one starts from the wizard's current value.
		fUpdateIdentifier.setSelection(getParentWizard().getUpdateIdentifier());
		fUpdateIdentifier.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				getParentWizard().setUpdateIdentifier(fUpdateIdentifier.getSelection());
			}
		});
	}

	/**
	 * Updates the status and the completion of this page controls based on the
	 * specified qualifier to control showing error messages.
	 * 
	 * @param showErrors
	 *            Whether or not to display error messages.
	 */
	private void updatePageComplete(boolean showErrors) {
		// Listeners can run before createControl finishes; without a control there is nothing to
		// update.
		if (!isControlCreated()) {
			return;
		}
		
		String fileIssue= null;
		File selFile= getParentWizard().getImportFile();
		// The project is checked only when the file is usable, so at most one issue is reported,
		// and the file issue comes first.
		if (selFile == null || !selFile.exists() || selFile.isDirectory()) {
			fileIssue= Messages.ImportWorkItemTemplatePage_ERROR_SELECTED_FILE;
		} else {
			if (getParentWizard().getSelectedProject() == null) {
				fileIssue= Messages.ImportWorkItemTemplatePage_ERROR_SELECTED_PROJECT;
			}
		}

		// Completion depends only on the issue, never on showErrors.
		setPageComplete(fileIssue == null);
		// The else branch also runs when showErrors is false, clearing the message and starting
		// the content check.
		if (showErrors && fileIssue != null) {
			setMessage(fileIssue, IMessageProvider.WARNING);
		} else {
			setMessage(null);
			// Runs after the message is cleared, so a warning posted by the check is not wiped by
			// this method.
			checkSelectedFileContent();
		}
		// Refreshes Next/Finish to match the new completion state.
		getContainer().updateButtons();
	}
	
	/**
	 * Check content of selected file if any. The check runs in a background
	 * thread of the wizard container.
	 * 
	 * If 'isValid' check fails, an appropriate message is set as page message
	 * but it does not influence on page completion status.
	 */
	private void checkSelectedFileContent() {
		try {
			// fork=true runs the check off the UI thread while the container shows progress and
			// allows cancelling; the call returns when the runnable ends.
			getContainer().run(true, true, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					// Two units of work, one of which goes to reading the file.
					SubMonitor progress= SubMonitor.convert(monitor, Messages.ImportWorkItemTemplatePage_TASK_CHECK_TEMPLATE_FILE_CONTENT, 2);
					try {
						String templateContent= getParentWizard().readContentFromFile(progress.newChild(1));
						final IStatus status= WorkItemTemplateCheck.isValid(templateContent);
						// A non-OK status only sets a warning; page completion was already decided
						// by the caller.
						if (status.getSeverity() != IStatus.OK) {
							// setMessage must run on the UI thread, so the warning is posted
							// asynchronously from the worker thread.
							getContainer().getShell().getDisplay().asyncExec(new Runnable() {
								@Override
								public void run() {
									setMessage(status.getMessage(), IMessageProvider.WARNING);
								}
							});
						}
					} catch (Exception ex) {
						// Wraps any failure, including a read error, so the catch below can show
						// it on the page.
						throw new InvocationTargetException(ex, ex.getLocalizedMessage());
					}
				}
			});
		} catch (InvocationTargetException ex) {
			// Shown as an error message; the page stays complete if it already was.
			setMessage(ex.getLocalizedMessage(), IMessageProvider.ERROR);
		} catch (InterruptedException ex) {
			// Cancellation is turned into the unchecked OperationCanceledException, which
			// propagates to the caller.
			throw new OperationCanceledException();
		}
	}
	
	private void onBrowseFile() {
		FileDialog dialog= new FileDialog(getShell(), SWT.SAVE);
		dialog.setFilterExtensions(new String[] {XML_SUFFIX, ALL_SUFFIX} );
		
		// The current text picks the dialog's start folder; for example, "/home/u/t.xml" becomes
		// "/home/u", which is used if that folder exists.
		String knownPathName= fFileCombo.getText();
		if (knownPathName != null && knownPathName.length() > 0) {
			File knownPath= new File(knownPathName);
			// An existing directory is kept as typed; a file, or a path that does not exist yet,
			// is cut back to its parent when it contains a separator.
			if ((knownPath.isFile() || !knownPath.exists()) && knownPathName.contains(File.separator)) {
				knownPathName= knownPathName.substring(0, knownPathName.lastIndexOf(File.separatorChar));
				knownPath= new File(knownPathName);  
			}
			if (knownPath.exists()) {
				dialog.setFilterPath(knownPathName);
			}
		}
		
		// Null means the user cancelled, so nothing changes.
		String res= dialog.open();
		if (res != null) {
			// The full path is rebuilt from folder plus name; for example, filter path "/home/u"
			// and name "t.xml" give "/home/u/t.xml".
			IPath path= new Path(dialog.getFilterPath());
			path= path.addTrailingSeparator();
			String fileName= dialog.getFileName();
			// Appended as the last item, which the next lines select.
			fFileCombo.add(path.toOSString() + fileName);
			int pos= fFileCombo.getItems().length - 1;
			if (pos >= 0) {
				fFileCombo.select(pos);
			}
			// Stores the file and validates directly instead of relying on the combo's modify
			// listener.
			getParentWizard().setSelectedFile(new File(path.toOSString() + fileName));
			updatePageComplete(true);
		}
	}
	
	/**
	 * Restore values for project area combo.
	 * 
	 * @param areas
	 *            list of areas
	 * @param projectArea
	 *            default selected value for project area part
	 * @param combo
	 *            the combo containing the project areas
	 */
	private static void restoreValuesForCombo(List<IProjectAreaHandle> areas, IProjectAreaHandle projectArea, Combo combo) {
		// With no connected areas the combo stays empty and nothing is selected.
		if (areas.size() == 0) {
			return;
		}
		// Falls back to the first area when there is no default project or it is not in the list.
		int target= 0;
		int length= areas.size();
		for (int idx= 0; idx < length; idx++) {
			IProjectAreaHandle cur= areas.get(idx);
			// Each label is computed by ProjectAreaPicker against the full list of connected
			// areas.
			combo.add(ProjectAreaPicker.getUnambiguousProjectName(ProjectAreaPicker.getAllConnectedProjectAreas(true), cur));
			// Matched by item id rather than by object, so a different handle to the same area
			// still matches.
			if (projectArea != null && cur.getItemId().equals(projectArea.getItemId())) {
				target= idx;
			}
		}
		// Runs before the modify listener is attached, so this first selection is not written back
		// to the wizard.
		combo.select(target);
	}

	/**
	 * The page must be added to a WorkItemTemplateImportWizard, or this cast throws
	 * ClassCastException.
	 */
	private WorkItemTemplateImportWizard getParentWizard() {
		return (WorkItemTemplateImportWizard) getWizard();
	}
}
