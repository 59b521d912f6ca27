/*
 * Builds the wizard page where the user picks the export target: an existing directory or an
 * archive file. Each choice has a radio button, a history combo and a Browse button. Every text
 * change, radio toggle or browse result runs updateStatus. That method checks the chosen path,
 * stores it in the shared export context as fDirectoryPath or fArchivePath, sets the error message
 * and refreshes the wizard buttons; isPageComplete then reads those context fields back.
 * persistHistory saves the chosen mode and the active combo's value in the plugin preference
 * store, and createControl restores the mode the next time the page is built.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.internal.common.util.ProcessDefinitionUtil;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import java.io.File;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;

/**
 * The destination file page of the {@link ExportProcessDefinitionWizard}.
 */
public class ExportProcessDefinitionDestinationPage extends AbstractProcessWizardPage {

	/**
	 * Preference key that holds ARCHIVE or DIRECTORY; persistHistory writes it and createControl
	 * reads it to preselect a radio button.
	 */
	private static final String PREF_LAST_DEFINITION_EXPORT_TYPE = "lastDefinitionExportType"; //$NON-NLS-1$
	private static final String ARCHIVE = "archive"; //$NON-NLS-1$
	private static final String DIRECTORY = "directory"; //$NON-NLS-1$

	/**
	 * Each HistoryCombo gets its own prefix together with the plugin preference store, so the
	 * directory and archive histories are handed distinct names.
	 */
	private static final String EXPORT_DIRECTORY_HISTORY_PREFIX = "exportDirectoryHistory"; //$NON-NLS-1$
	private static final String EXPORT_ARCHIVE_HISTORY_PREFIX = "exportArchiveHistory"; //$NON-NLS-1$

    private HistoryCombo fDirectoryCombo;
    private HistoryCombo fArchiveCombo;

    private Button fBrowseDirectoryButton;
    private Button fSelectDirectory;

    private Button fSelectArchive;
    private Button fBrowseArchiveButton;

	/**
	 * The context passed in is the one the wizard later reads in doFinish, so the paths that
	 * updateStatus writes here become the export destination.
	 */
	protected ExportProcessDefinitionDestinationPage(ExportProcessDefinitionContext context) {
		super(Messages.ExportProcessContainerDestinationPage_1);
		setDescription(Messages.ExportProcessContainerDestinationPage_2);
		fWizardContext = context;
	}

	/**
	 * @see com.ibm.team.process.internal.ide.ui.wizards.AbstractProcessWizardPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		// This zero-margin outer composite becomes the page control, and the bordered group is
		// nested inside it.
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		setControl(composite);
		
		Group group = new Group(composite, SWT.NONE);
		layout = new GridLayout();
		// With two columns, each combo shares a row with its Browse button, while each radio spans
		// both columns through horizontalSpan 2.
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;
		layout.marginBottom = 10;
		group.setLayout(layout);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setText(Messages.ExportProcessContainerDestinationPage_0);

		// Directory
		fSelectDirectory = new Button(group, SWT.RADIO);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		fSelectDirectory.setLayoutData(gridData);
		fSelectDirectory.setText(Messages.ExportProcessContainerDestinationPage_9);
		fSelectDirectory.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleSelectionToggled();
			}
		});

		fDirectoryCombo = new HistoryCombo(group, ProcessIdeUIPlugin.getDefault().getPreferenceStore(), EXPORT_DIRECTORY_HISTORY_PREFIX);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalIndent = 15;
		fDirectoryCombo.setLayoutData(gridData);
		fDirectoryCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateStatus();
			}
		});
		// The combo has no label of its own, so screen readers are given the radio button's text
		// as its name.
		fDirectoryCombo.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = fSelectDirectory.getText();
			}
		});

		fBrowseDirectoryButton = new Button(group, SWT.PUSH);
		fBrowseDirectoryButton.setText(Messages.ExportProcessContainerDestinationPage_4);
		fBrowseDirectoryButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Setting an SWT radio selection in code fires no selection event and does not
				// clear the other radio. Both buttons are therefore set by hand, and the toggle
				// handler is called directly.
				if (!fSelectDirectory.getSelection()) {
					fSelectDirectory.setSelection(true);
					fSelectArchive.setSelection(false);
					handleSelectionToggled();
				}
				DirectoryDialog directoryDialog = new DirectoryDialog(parent.getShell());
				directoryDialog.setText(Messages.ExportProcessContainerDestinationPage_5);
				// The current combo path becomes the dialog's starting folder; if it is null, the
				// dialog keeps its default folder.
				String directory = getPath(fDirectoryCombo);
				if (directory != null)
					directoryDialog.setFilterPath(directory);
				// open returns null on cancel, which leaves the combo and status unchanged.
				String result = directoryDialog.open();
				if (result != null) {
					setPath(fDirectoryCombo, result);
					updateStatus();
				}
			}
		});
		
		// Archive
		fSelectArchive = new Button(group, SWT.RADIO);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		fSelectArchive.setLayoutData(gridData);
		fSelectArchive.setText(Messages.ExportProcessContainerDestinationPage_10);
		fSelectArchive.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleSelectionToggled();
			}
		});

		fArchiveCombo = new HistoryCombo(group, ProcessIdeUIPlugin.getDefault().getPreferenceStore(), EXPORT_ARCHIVE_HISTORY_PREFIX);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalIndent = 15;
		fArchiveCombo.setLayoutData(gridData);
		fArchiveCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateStatus();
			}
		});
		fArchiveCombo.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = fSelectArchive.getText();
			}
		});
		
		fBrowseArchiveButton = new Button(group, SWT.PUSH);
		fBrowseArchiveButton.setText(Messages.ExportProcessContainerDestinationPage_11);
		fBrowseArchiveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (!fSelectArchive.getSelection()) {
					fSelectArchive.setSelection(true);
					fSelectDirectory.setSelection(false);
					handleSelectionToggled();
				}
				FileDialog fileDialog = new FileDialog(parent.getShell(), SWT.SAVE);
				fileDialog.setText(Messages.ExportProcessContainerDestinationPage_12);
				String archiveText = getPath(fArchiveCombo);
				if (archiveText != null) {
					// The dialog opens in the parent folder of the current archive text; for
					// example, "C:/out/old.zip" gives "C:\out" on Windows.
					fileDialog.setFilterPath(new Path(archiveText).removeLastSegments(1).toOSString());
					// The suggested file name is set only when archive text exists. A process
					// definition gives its normalized process id plus ".zip", any other container
					// gives its name plus ".zip", and a null container gives no suggestion.
					IProcessContainer container = getWizardContext().fDefinition;
					if (container instanceof IProcessDefinition) {
						String processId = ((IProcessDefinition)container).getProcessId();
						processId = ProcessDefinitionUtil.normalizeFileName(processId);
						fileDialog.setFileName(processId + ".zip"); //$NON-NLS-1$
					} else if (container != null) {
						fileDialog.setFileName(container.getName() + ".zip"); //$NON-NLS-1$
					}
				}
				// The first filter shows only ZIP files; the second shows every file.
				fileDialog.setFilterExtensions(new String[] { "*.zip", "*" }); //$NON-NLS-1$ //$NON-NLS-2$
				String result = fileDialog.open();
				if (result != null) {
					setPath(fArchiveCombo, result);
					updateStatus();
				}
			}
		});
		
		// pick up the preferences
		IPreferenceStore store = ProcessIdeUIPlugin.getDefault().getPreferenceStore();
		// Any stored value other than ARCHIVE, including a key that was never saved, selects
		// directory mode.
		String lastImportType = store.getString(PREF_LAST_DEFINITION_EXPORT_TYPE);
		if (ARCHIVE.equals(lastImportType)) {
			fSelectArchive.setSelection(true);
		} else { // default to directory
			// Only the radio button is set here; setVisible later applies the matching combo
			// enablement and page description.
			fSelectDirectory.setSelection(true);
		}

		Dialog.applyDialogFont(composite);
		// Dialog units are computed after the dialog font is applied, so setButtonLayoutData sizes
		// both Browse buttons from that font.
		initializeDialogUnits(composite);
		setButtonLayoutData(fBrowseArchiveButton);
		setButtonLayoutData(fBrowseDirectoryButton);
	}

	/**
	 * Full response to a mode change: sync the combos and the description, then revalidate so the
	 * context and the Finish button match the new mode.
	 */
	protected void handleSelectionToggled() {
		handleSelectionToggledNoStatusUpdate();
		updateStatus();
	}

	/**
	 * Exactly one combo is enabled at a time, the one that belongs to the selected radio button.
	 */
	private void handleSelectionToggledNoStatusUpdate() {
		boolean selectDirectory = fSelectDirectory.getSelection();
		fDirectoryCombo.setEnabled(selectDirectory);
		fArchiveCombo.setEnabled(!selectDirectory);
		updateDescription();
	}

	/**
	 * Each time the page is shown, an empty combo is filled with its first history item, then
	 * enablement and description are synced. Status is not recomputed directly in this method.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			if (fDirectoryCombo.getText().length() == 0 && fDirectoryCombo.getItems().length > 0) {
				fDirectoryCombo.setText(fDirectoryCombo.getItem(0));
			}
			if (fArchiveCombo.getText().length() == 0 && fArchiveCombo.getItems().length > 0) {
				fArchiveCombo.setText(fArchiveCombo.getItem(0));
			}
			handleSelectionToggledNoStatusUpdate();
		}
	    super.setVisible(visible);
	}
	
	/**
	 * Chooses one of three descriptions. Directory mode with a process definition names the
	 * default root folder "template". Directory mode with any other container gets a general
	 * message, and archive mode gets its own.
	 */
	private void updateDescription() {
		boolean selectDirectory = fSelectDirectory.getSelection();
		if (selectDirectory) {
			IProcessContainer container = getWizardContext().fDefinition;
			if (container instanceof IProcessDefinition) {
				String defaultRootDirectory = "template"; //$NON-NLS-1$
				setDescription(NLS.bind(Messages.ExportProcessContainerDestinationPage_6, defaultRootDirectory));
			} else {
				setDescription(Messages.ExportProcessContainerDestinationPage_13);
			}
		} else {
			setDescription(Messages.ExportProcessContainerDestinationPage_14);
		}
	}
	
	/**
	 * Both paths are cleared first, so at most one is set afterwards, the one for the selected
	 * mode; a failed check leaves both null. doFinish relies on this, because it chooses archive
	 * export only when fArchivePath is non-null.
	 */
	private void updateStatus() {
		getWizardContext().fDirectoryPath = null;
		getWizardContext().fArchivePath = null;
		// A directory target must already exist and must be a directory.
		if (fSelectDirectory.getSelection()) {
			String text = getPath(fDirectoryCombo);
			File file = new File(text);
			if (!file.exists()) {
				setErrorMessage(Messages.ExportProcessContainerDestinationPage_7);
			} else if (!file.isDirectory()) {
				setErrorMessage(Messages.ExportProcessContainerDestinationPage_8);
			} else {
				setErrorMessage(null);
				getWizardContext().fDirectoryPath = text;
			}
		} else {
			String text = getPath(fArchiveCombo);

			// An archive target is rejected only when it names an existing directory. For example,
			// a missing "out.zip" passes, while an existing folder "out" fails.
			File file = new File(text);
			boolean exists = file.exists();
			if (exists && file.isDirectory()) {
				setErrorMessage(Messages.ExportProcessContainerDestinationPage_15);
			} else {
				setErrorMessage(null);
				getWizardContext().fArchivePath = text;
			}
		}
		// Refreshing the buttons makes the wizard call isPageComplete again with the context
		// values just written.
		getContainer().updateButtons();
	}

	/**
	 * Called from the wizard's performFinish; it saves only the active combo's value, together
	 * with the chosen mode.
	 */
	public void persistHistory() {
		if (fSelectDirectory.getSelection()) {
			fDirectoryCombo.persistValue();
			ProcessIdeUIPlugin.getDefault().getPreferenceStore().setValue(PREF_LAST_DEFINITION_EXPORT_TYPE, DIRECTORY);
		} else {
			fArchiveCombo.persistValue();
			ProcessIdeUIPlugin.getDefault().getPreferenceStore().setValue(PREF_LAST_DEFINITION_EXPORT_TYPE, ARCHIVE);
		}
	}
	
	/**
	 * Completion depends on the context paths left by the last updateStatus, not on the raw combo
	 * text. A path of only spaces, such as "   ", trims to length 0 and counts as incomplete.
	 */
	public boolean isPageComplete() {
		if (fSelectDirectory.getSelection()) {
			String directoryPath = getWizardContext().fDirectoryPath;
			if (directoryPath != null && directoryPath.trim().length() > 0) {
				return true;
			}
			return false;
		}
		String archivePath = getWizardContext().fArchivePath;
		if (archivePath != null && archivePath.trim().length() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * The page's context field is typed more generally, so this cast exposes the export-specific
	 * fields.
	 */
	private ExportProcessDefinitionContext getWizardContext() {
		return (ExportProcessDefinitionContext)fWizardContext;
	}
}
