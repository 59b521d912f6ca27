/*
 * Builds the wizard page where the user picks an export destination: an existing directory or an
 * archive file, each with a radio button, a history drop-down and a browse button. Every edit,
 * toggle or browse result runs updateStatus. It clears both paths in the shared context, checks
 * the active choice, then either shows an error or stores that path. isPageComplete reads the
 * stored path. createControl restores the last mode from the plugin preference store, and
 * persistHistory writes the mode and the active combo value back when the wizard finishes.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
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

public class ExportProcessContainerDestinationPage extends AbstractProcessWizardPage {

	/**
	 * Preference key for the last export mode; any stored value other than ARCHIVE, including an
	 * unset one, makes createControl start in directory mode.
	 */
	private static final String PREF_LAST_DEFINITION_EXPORT_TYPE = "lastDefinitionExportType"; //$NON-NLS-1$
	private static final String ARCHIVE = "archive"; //$NON-NLS-1$
	private static final String DIRECTORY = "directory"; //$NON-NLS-1$
	/**
	 * Each prefix is passed with the plugin preference store to its own HistoryCombo, so directory
	 * and archive histories are kept under separate keys.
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
	 * The context is shared with the wizard: updateStatus writes the chosen path into it and the
	 * wizard's doFinish reads it.
	 */
	protected ExportProcessContainerDestinationPage(ExportProcessContainerContext context) {
		super(Messages.ExportProcessContainerDestinationPage_1);
		setDescription(Messages.ExportProcessContainerDestinationPage_2);
		this.fWizardContext = context;
	}

	public void createControl(final Composite parent) {
        
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Group group = new Group(composite, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;
		layout.marginBottom = 10;
		group.setLayout(layout);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setText(Messages.ExportProcessContainerDestinationPage_0);
		
		setControl(group);
		
		fSelectDirectory = new Button(group, SWT.RADIO);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		fSelectDirectory.setLayoutData(gridData);
		fSelectDirectory.setText(Messages.ExportProcessContainerDestinationPage_9);
		fSelectDirectory.addSelectionListener(new SelectionAdapter() {
			@Override
            public void widgetSelected(SelectionEvent e) {
				handleSelectionToggled();
			}});

		// Directory
		
		fDirectoryCombo = new HistoryCombo(group, SWT.DROP_DOWN, ProcessIdeUIPlugin.getDefault().getPreferenceStore(), EXPORT_DIRECTORY_HISTORY_PREFIX);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		// The indent sets the combo below and to the right of its radio button label, which spans
		// both columns.
		gridData.horizontalIndent = 15;
		fDirectoryCombo.setLayoutData(gridData);
		// Text changes rerun validation, so the context path and the Finish button follow what is
		// typed.
		fDirectoryCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateStatus();
			}});
		
		fBrowseDirectoryButton = new Button(group, SWT.PUSH);
		fBrowseDirectoryButton.setText(Messages.ExportProcessContainerDestinationPage_4);
		fBrowseDirectoryButton.addSelectionListener(new SelectionAdapter() {
			@Override
            public void widgetSelected(SelectionEvent e) {
			    // Calling setSelection in code does not clear the other radio, so both are set
			    // here. Browsing for a directory therefore switches the page into directory mode
			    // before the dialog opens.
			    if (!fSelectDirectory.getSelection()) {
			    	fSelectDirectory.setSelection(true);
			        fSelectArchive.setSelection(false);
			    	handleSelectionToggled();
			    }
				DirectoryDialog directoryDialog = new DirectoryDialog(parent.getShell());
				directoryDialog.setText(Messages.ExportProcessContainerDestinationPage_5);
				// The dialog starts at the current combo path when there is one.
				String directory = getPath(fDirectoryCombo);
				if (directory != null) {
					directoryDialog.setFilterPath(directory);
				}
				// open returns null on cancel, which leaves the combo and status unchanged.
				String result = directoryDialog.open();
				if (result != null) {
					setPath(fDirectoryCombo, result);
					updateStatus();
				}
			}});
		
		//
		// Archive 
		//
		
		fSelectArchive = new Button(group, SWT.RADIO);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		fSelectArchive.setLayoutData(gridData);
		fSelectArchive.setText(Messages.ExportProcessContainerDestinationPage_10);
		fSelectArchive.addSelectionListener(new SelectionAdapter() {
			@Override
            public void widgetSelected(SelectionEvent e) {
				handleSelectionToggled();
			}});
		
		fArchiveCombo = new HistoryCombo(group, SWT.DROP_DOWN, ProcessIdeUIPlugin.getDefault().getPreferenceStore(), EXPORT_ARCHIVE_HISTORY_PREFIX);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalIndent = 15;
		fArchiveCombo.setLayoutData(gridData);
		fArchiveCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateStatus();
			}});

		fBrowseArchiveButton = new Button(group, SWT.PUSH);
		fBrowseArchiveButton.setText(Messages.ExportProcessContainerDestinationPage_11);
		
		fBrowseArchiveButton.addSelectionListener(new SelectionAdapter() {
			@Override
            public void widgetSelected(SelectionEvent e) {
				if (!fSelectArchive.getSelection()) {
					fSelectArchive.setSelection(true);
					fSelectDirectory.setSelection(false);
					handleSelectionToggled();
				}
				// SWT.SAVE lets the user name a file that does not exist yet, matching
				// updateStatus, which only rejects an existing directory in archive mode.
				FileDialog fileDialog = new FileDialog(parent.getShell(), SWT.SAVE);
				fileDialog.setText(Messages.ExportProcessContainerDestinationPage_12);
				String archive = getPath(fArchiveCombo);
				if (archive != null) {
					fileDialog.setFilterPath(archive);
				}
				// "*.zip" comes first so archives are listed by default; "*" still allows any
				// other name.
				fileDialog.setFilterExtensions(new String [] {"*.zip", "*"});
				String result = fileDialog.open();
				if (result != null) {
					setPath(fArchiveCombo, result);
					updateStatus();
				}
			}});
		
		// handleSelectionToggled must run after the radio is restored so combo enablement,
		// description and status match the restored mode.
		String lastImportType = ProcessIdeUIPlugin.getDefault().getPreferenceStore().getString(PREF_LAST_DEFINITION_EXPORT_TYPE);
		if (ARCHIVE.equals(lastImportType)) {
		    fSelectArchive.setSelection(true);
		} else {
		    fSelectDirectory.setSelection(true);
		}
		handleSelectionToggled();
		
		// The dialog font is applied before initializeDialogUnits, so that setButtonLayoutData
		// sizes the two browse buttons from that font.
		Dialog.applyDialogFont(composite);
		initializeDialogUnits(composite);
		
		setButtonLayoutData(fBrowseArchiveButton);
		setButtonLayoutData(fBrowseDirectoryButton);
	}

	/**
	 * Only the active mode's combo is enabled; the browse buttons stay enabled and switch the mode
	 * themselves.
	 */
	protected void handleSelectionToggled() {
		boolean selectDirectory = fSelectDirectory.getSelection();
		fDirectoryCombo.setEnabled(selectDirectory);
		fArchiveCombo.setEnabled(!selectDirectory);
		updateDescription();
		updateStatus();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
	 */
	@Override
    public void setVisible(boolean visible) {
		// When the page appears, each empty combo is filled with its first history entry. The
		// description is refreshed because the container may have been chosen on an earlier page.
		if (visible) {
			// Put something in the combo if nothing has been specified yet
			if (fDirectoryCombo.getText().length() == 0 && fDirectoryCombo.getItems().length > 0) {
				fDirectoryCombo.setText(fDirectoryCombo.getItem(0));
			}
			if (fArchiveCombo.getText().length() == 0 && fArchiveCombo.getItems().length > 0) {
				fArchiveCombo.setText(fArchiveCombo.getItem(0));
			}
			updateDescription();
		}
		super.setVisible(visible);
	}
	
	/**
	 * In directory mode the text names the process id when the container is an IProcessDefinition,
	 * and uses generic directory text otherwise; archive mode has its own text.
	 */
	private void updateDescription() {
		boolean selectDirectory = fSelectDirectory.getSelection();
		if (selectDirectory) {
		    IProcessContainer container = getWizardContext().fContainer;
			if (container instanceof IProcessDefinition) {
				setDescription(NLS.bind(Messages.ExportProcessContainerDestinationPage_6, ((IProcessDefinition)container).getProcessId()));
				
			} else {
				setDescription(Messages.ExportProcessContainerDestinationPage_13);
			}
		} else {
			setDescription(Messages.ExportProcessContainerDestinationPage_14);
		}
	}

    /**
     * Both paths are cleared first, so at most one is non-null afterwards; doFinish picks archive
     * export whenever the archive path is set. Directory mode needs an existing directory. Archive
     * mode accepts any path that is not an existing directory: an existing folder "exports" gives
     * an error, while a missing "exports/p.zip" is stored.
     */
    private void updateStatus() {
        getWizardContext().fDirectoryPath = null;
        getWizardContext().fArchivePath = null;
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
    		File file = new File(text);
    		if (file.exists() && file.isDirectory()) {
    			setErrorMessage(Messages.ExportProcessContainerDestinationPage_15);
    		} else {
    			setErrorMessage(null);
    			getWizardContext().fArchivePath = text;
    		}
    	}
        // updateButtons makes the wizard ask isPageComplete again, so Finish follows the new
        // context paths.
        getContainer().updateButtons();
    }

	/**
	 * Saves only the active combo's value along with the mode; the wizard calls this from
	 * performFinish.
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
	 * Reads the path that updateStatus stored, not the combo text, and also rejects a stored path
	 * that is empty or only whitespace.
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
     * The constructor stores an ExportProcessContainerContext in the inherited field, so this cast
     * holds unless that field is reassigned.
     */
    private ExportProcessContainerContext getWizardContext() {
        return (ExportProcessContainerContext) fWizardContext;
    }
}
