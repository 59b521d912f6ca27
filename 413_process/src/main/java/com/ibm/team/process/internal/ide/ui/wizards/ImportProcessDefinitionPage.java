/*
 * A wizard page that lets the user pick either a directory or a zip archive holding an exported
 * process definition. It reads the definition's name.txt and processId.txt, shows them in editable
 * fields, and records the chosen path, name and id in the shared ImportProcessDefinitionContext.
 * The radio buttons call handleSelectionToggled, which enables one combo and calls updateStatus.
 * updateStatus clears both context paths and runs validateArchive or validateDirectory; these fill
 * the fields and call verifyUniqueNameAndProcessId against the definitions fetched when the page
 * becomes visible. isPageComplete reads the path the validators leave in the context, and
 * persistHistory stores the active combo's value and the import type in the plugin preference
 * store.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.internal.common.util.ProcessDefinitionUtil;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * This page allows you to select a directory containing the export of a process definition.
 * It also provides some UI to show the name and ID of the process definition in the directory.
 *
 */
public class ImportProcessDefinitionPage extends AbstractProcessWizardPage {
	
    /**
     * Values stored under PREF_LAST_IMPORT_TYPE; createControl compares only against ARCHIVE, so
     * any other stored value, or none at all, selects the directory option.
     */
    private static final String ARCHIVE = "archive";
    private static final String DIRECTORY = "directory";

	private static final String PREF_LAST_IMPORT_TYPE = "lastDefinitionImportType";
	
    /**
     * Preference-key prefix handed to the directory HistoryCombo so its history is kept apart from
     * the archive combo's.
     */
    private static final String IMPORT_DIRECTORY_HISTORY_PREFIX = "importDirectoryHistory"; //$NON-NLS-1$
    
    private static final String IMPORT_ARCHIVE_HISTORY_PREFIX = "importArchiveHistory"; //$NON-NLS-1$

    private HistoryCombo fDirectoryCombo;
    
    private HistoryCombo fArchiveCombo;
    
    /**
     * Maps a repository UUID string to the List of process definitions fetched from it;
     * fetchAllProcessDefinitions fills it once per repository and getProcessDefinitions reads it.
     */
    private Map fProcessDefintions = new HashMap();

    private Text fName;

    private Text fProcessId;
    
    /**
     * Shared by both combos and both text fields; updateStatus uses e.widget to tell whether a
     * source path or an edited name or id changed. The validators detach it while they set the
     * fields, so that filling them does not start the name and id checks.
     */
    private ModifyListener fModifyListener= new ModifyListener() {
        public void modifyText(ModifyEvent e) {
            updateStatus(e.widget, false);
        }
    };

    
    private Button fSelectDirectory;

    private Button fSelectArchive;

    private Button fBrowseArchiveButton;
    
    private Button fBrowseDirectoryButton;

    
    /**
     * The context is kept in the inherited fWizardContext field and cast back to its concrete type
     * by getWizardContext.
     */
    protected ImportProcessDefinitionPage(ImportProcessDefinitionContext context) {
        super(Messages.ImportProcessDefinitionDirectoryPage_1);
        fWizardContext= context;
    }

    public void createControl(Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.makeColumnsEqualWidth = false;
        composite.setLayout(layout);
        GridData gridData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gridData);
		setControl(composite);
		
		// The first group holds the two source options, each a radio button over an indented combo
		// and a Browse button in the group's two columns.
		Group picker = new Group(composite, SWT.NONE);
        layout = new GridLayout(2, false);
        picker.setLayout(layout);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
		picker.setLayoutData(gridData);
	    picker.setText(Messages.ImportProcessDefinitionPage_0);
        
        // Directory
        fSelectDirectory = new Button(picker, SWT.RADIO);
		fSelectDirectory.setText(Messages.ImportProcessDefinitionPage_1);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        fSelectDirectory.setLayoutData(gridData);
        fSelectDirectory.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleSelectionToggled(false);
            }
		});
    
        // Create the drop-down combo for entering the directory.
        fDirectoryCombo = new HistoryCombo(picker, ProcessIdeUIPlugin.getDefault().getPreferenceStore(), IMPORT_DIRECTORY_HISTORY_PREFIX);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalIndent = 15;
        fDirectoryCombo.setLayoutData(gridData);
        fDirectoryCombo.addModifyListener(fModifyListener);
        fDirectoryCombo.getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent ev) {
                ev.result = fSelectDirectory.getText(); 
            }
        });
		
		// Provide a "Browse" button for the directories.
        fBrowseDirectoryButton = new Button(picker, SWT.PUSH);
        fBrowseDirectoryButton.setText(Messages.ImportProcessDefinitionDirectoryPage_4);
        fBrowseDirectoryButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
                // Browsing for a directory first switches the radios to the directory option, so
                // the combo the dialog fills is enabled and is the one validated.
                if (!fSelectDirectory.getSelection()) {
                    fSelectDirectory.setSelection(true);
                    fSelectArchive.setSelection(false);
                    handleSelectionToggled(false);
                }
                DirectoryDialog directoryDialog= new DirectoryDialog(parent.getShell());
                directoryDialog.setText(Messages.ImportProcessDefinitionDirectoryPage_5);
                // Opens the dialog at the current combo path when there is one.
                String directory = getPath(fDirectoryCombo);
                if (directory != null) {
                    directoryDialog.setFilterPath(directory);
                }
                String result= directoryDialog.open();
                if (result != null) {
                    // Setting the combo text fires fModifyListener, which validates the chosen
                    // directory at once.
                    setPath(fDirectoryCombo, result);
                }
            }
		});

		// Now the archive option.
        fSelectArchive = new Button(picker, SWT.RADIO);
        fSelectArchive.setText(Messages.ImportProcessDefinitionPage_2);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        fSelectArchive.setLayoutData(gridData);
		fSelectArchive.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
                handleSelectionToggled(false);
			}
		});
		
        // Create the drop-down combo for entering the archive.
        fArchiveCombo = new HistoryCombo(picker, ProcessIdeUIPlugin.getDefault().getPreferenceStore(), IMPORT_ARCHIVE_HISTORY_PREFIX);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalIndent = 15;
        fArchiveCombo.setLayoutData(gridData);
        fArchiveCombo.addModifyListener(fModifyListener);
        fArchiveCombo.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = fSelectArchive.getText();
			}
		});

		// Provide a "Browse" button for the ZIP files.
        fBrowseArchiveButton = new Button(picker, SWT.PUSH);
        fBrowseArchiveButton.setText(Messages.ImportProcessDefinitionPage_3);
        fBrowseArchiveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (!fSelectArchive.getSelection()) {
					fSelectArchive.setSelection(true);
					fSelectDirectory.setSelection(false);
					handleSelectionToggled(false);
				}
				FileDialog fileDialog= new FileDialog(parent.getShell());
				fileDialog.setText(Messages.ImportProcessDefinitionPage_4);
				String archive= getPath(fArchiveCombo);
				if (archive != null) {
				    File lastFile= new File(archive);
				    // An existing file is preselected in the dialog. Otherwise the loop walks up
				    // to the nearest existing ancestor: for a missing /a/b/c.zip where only /a
				    // exists, the filter path becomes /a. If no ancestor exists the loop ends with
				    // null and no filter path is set.
				    if (lastFile.exists() && !lastFile.isDirectory()) {
				        fileDialog.setFileName(lastFile.toString());
				    } else {
				        while (lastFile != null && !lastFile.exists()) {
				            lastFile= lastFile.getParentFile();
				        }
				        if (lastFile != null) {
				            fileDialog.setFilterPath(lastFile.toString());
				        }
				    }
				}
				// Zip files are offered first, with all files as the fallback filter.
				fileDialog.setFilterExtensions(new String[] {"*.zip", "*.*"}); //$NON-NLS-1$//$NON-NLS-2$
				String result= fileDialog.open();
				if (result != null) {
				    setPath(fArchiveCombo, result);
				}
			}
		});

        // The second group shows the name and id read from the chosen source; both fields stay
        // disabled until a source validates.
        final Group template = new Group(composite, SWT.NONE);
        layout = new GridLayout(2, false);
        template.setLayout(layout);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        template.setLayoutData(gridData);
        template.setText(Messages.ImportProcessDefinitionPage_5);
        Label nameLabel = new Label(template, SWT.NONE);
        nameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        nameLabel.setText(Messages.ImportProcessDefinitionDirectoryPage_0);
        
        fName = new Text(template, SWT.SINGLE | SWT.BORDER);
        fName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        fName.setEnabled(false);
        fName.addModifyListener(fModifyListener);
        
        Label idLabel = new Label(template, SWT.NONE);
        idLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        idLabel.setText(Messages.ImportProcessDefinitionDirectoryPage_8);
        
        fProcessId = new Text(template, SWT.SINGLE | SWT.BORDER);
        fProcessId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        fProcessId.setEnabled(false);
        fProcessId.addModifyListener(fModifyListener);
        
        // Restores the source type chosen in the last import, as saved by persistHistory.
        String lastImportType = ProcessIdeUIPlugin.getDefault().getPreferenceStore().getString(PREF_LAST_IMPORT_TYPE);
        if (ARCHIVE.equals(lastImportType)) {
			fSelectArchive.setSelection(true);
        } else {
			fSelectDirectory.setSelection(true);
        }
        // A quiet update validates the active source and fills the fields without showing an error
        // message when the page is first built.
        handleSelectionToggled(true);
        
        // The dialog font is applied before the dialog units are computed, so the button sizes set
        // next follow that font.
        Dialog.applyDialogFont(composite);
		initializeDialogUnits(composite);
        setButtonLayoutData(fBrowseDirectoryButton);
        setButtonLayoutData(fBrowseArchiveButton);
    }
    
    /**
     * Enables only the combo of the selected option and revalidates it. isQuietUpdate is passed on
     * to updateStatus as its initialization flag, which decides whether an error message is shown.
     */
    protected void handleSelectionToggled(boolean isQuietUpdate) {
		boolean selectDirectory= fSelectDirectory.getSelection();
        fDirectoryCombo.setEnabled(selectDirectory);
        fArchiveCombo.setEnabled(!selectDirectory);
        if (selectDirectory) {
            updateStatus(fDirectoryCombo, isQuietUpdate);
            setDescription(Messages.ImportProcessDefinitionDirectoryPage_2);
        } else {
            updateStatus(fArchiveCombo, isQuietUpdate);
            setDescription(Messages.ImportProcessDefinitionPage_6);
		}
    }
    
    /**
     * Each time the page is shown, an empty combo takes its first history item, and initialize
     * then reloads the repository data and revalidates.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            if (fDirectoryCombo.getText().length() == 0 && fDirectoryCombo.getItems().length > 0) {
                fDirectoryCombo.setText(fDirectoryCombo.getItem(0));
            }
            if (fArchiveCombo.getText().length() == 0 && fArchiveCombo.getItems().length > 0) {
            	fArchiveCombo.setText(fArchiveCombo.getItem(0));
            }
            initialize();
        }
        super.setVisible(visible);
    }

    /**
     * The definitions must be fetched before the quiet validation, because the duplicate-id
     * warning is checked against them.
     */
    private void initialize() {
        loginRepository(fWizardContext.fTeamRepository);
        fetchAllProcessDefinitions(fWizardContext.fTeamRepository);
        if (fSelectDirectory.getSelection()) {
            updateStatus(fDirectoryCombo, true);
        } else {
            updateStatus(fArchiveCombo, true);
        }
    }

	/**
	 * Fetches and caches the repository's process definitions; a repository already present in the
	 * map is not fetched again. If the fetch fails nothing is stored, so the next time the page is
	 * shown it tries again.
	 */
	private void fetchAllProcessDefinitions(final ITeamRepository teamRepository) {
		if (fProcessDefintions.get(teamRepository.getId().getUuidValue()) != null) {
			return;
		}
		// A one-element array lets the runnable hand a failure status back to this method, since
		// the anonymous class cannot assign a local variable.
		final IStatus[] deployStatus = new IStatus[1];
		IRunnableWithProgress deploy= new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				IProcessItemService service = (IProcessItemService) fWizardContext.fTeamRepository.getClientLibrary(IProcessItemService.class);
				try {
					monitor.beginTask(Messages.ImportProcessDefinitionDirectoryPage_9, IProgressMonitor.UNKNOWN);
					List all = service.findAllProcessDefinitions(IProcessClientService.ALL_PROPERTIES, monitor);
					fProcessDefintions.put(teamRepository.getId().getUuidValue(), all);
				} catch (TeamRepositoryException x) {
					deployStatus[0] = new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", -1, Messages.ImportProcessDefinitionDirectoryPage_10, x); //$NON-NLS-1$
				} finally {
					monitor.done();
				}
			}
		};
		try {
            // Runs forked and cancelable in the wizard container. The error dialog is only opened
            // after run returns, and only when the shell still exists.
            getContainer().run(true, true, deploy);

            if (deployStatus[0] != null && !deployStatus[0].isOK()) {
            	Shell shell = getContainer().getShell();
            	if (shell != null && !shell.isDisposed()) {
            		ErrorDialog.openError(shell, Messages.ImportProcessDefinitionDirectoryPage_18 , null, deployStatus[0]);
            	}
            }
		} catch (InvocationTargetException e) {
		} catch (InterruptedException e) {
		}
	}
    
    /**
     * Copies the stream byte by byte into memory, closes the input even when a read fails, and
     * decodes the bytes as UTF-8.
     */
    private String readString(InputStream in) throws IOException {
        BufferedInputStream inputStream = new BufferedInputStream(in);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            for (int b = inputStream.read(); b != -1; b = inputStream.read()) {
                outputStream.write(b);
            }
        } finally {
            inputStream.close();
        }
        return outputStream.toString("UTF-8"); //$NON-NLS-1$        
    }
    
    /**
     * Returns null when the archive is valid, otherwise the error message to show. On success it
     * fills the name and id fields, sets or clears the duplicate-id warning and stores the archive
     * path in the context.
     */
    private String validateArchive() {
        String text= getPath(fArchiveCombo);
        
		if (text.trim().length() == 0) {
			return Messages.ImportProcessDefinitionPage_7;
		}
        File archive= new File(text);
        if (!archive.exists()) {
			return Messages.ImportProcessDefinitionPage_8;
        }
        ZipFile zip= null;
        try {
            // An existing file that cannot be opened as a zip is reported here, before any entries
            // are read.
            zip= new ZipFile(archive);
        } catch (IOException e) {
			return Messages.ImportProcessDefinitionPage_9;
        }
        String processId= null;
        String processName= null;
        try {
            for (Enumeration e= zip.entries(); e.hasMoreElements();) {
                ZipEntry current= (ZipEntry) e.nextElement();
                if (current.isDirectory()) {
                    continue;
                }
                File entryFile= new File(current.getName());
                File parentFile= entryFile.getParentFile();
                // Only files exactly one folder deep count. For example, export/name.txt has the
                // parent export, whose own parent is null, so it is read; a root-level name.txt
                // has no parent, and a/b/name.txt is too deep, so both are skipped.
                if (parentFile != null && parentFile.getParentFile() == null) {
                    if ("name.txt".equals(entryFile.getName())) {
                        processName= readString(zip.getInputStream(current));
                        // The scan stops once both files are found. Until then a later matching
                        // entry overwrites an earlier one.
                        if (processId != null) {
                            break;
                        }
                    } else if ("processId.txt".equals(entryFile.getName())) {
                        processId= readString(zip.getInputStream(current));
                        if (processName != null) { 
                            break;
                        }
                    }
                }
            }
            // Blank values are rejected here, but the untrimmed strings are what is shown and
            // stored.
            if (processId == null || processId.trim().length() == 0) {
    			return NLS.bind(Messages.ImportProcessDefinitionPage_10, "processId.txt"); //$NON-NLS-1$
            }
            if (processName == null || processName.trim().length() == 0) {
    			return NLS.bind(Messages.ImportProcessDefinitionPage_11, "name.txt"); //$NON-NLS-1$
            }
            
            // Detaching the shared listener keeps these setText calls from running the name and id
            // branch of updateStatus.
            fName.removeModifyListener(fModifyListener);
            fProcessId.removeModifyListener(fModifyListener);
            fName.setText(processName);
            fProcessId.setText(processId);
            fName.addModifyListener(fModifyListener);
            fProcessId.addModifyListener(fModifyListener);
            fProcessId.setEnabled(true);
            fName.setEnabled(true);
            
            // Verify whether a process definition with the specified process ID already
            // exists.
            String warningMessage = verifyUniqueNameAndProcessId(processName, processId);
            if (warningMessage != null) {
                setMessage(warningMessage, WARNING);
            } else {
                setMessage(null, WARNING);
            }
            
            // The archive path is recorded only after every check passes; updateStatus cleared it
            // before calling this method.
            getWizardContext().fArchivePath= archive.toString();
            return null;
        } catch (IOException e) {
			return NLS.bind(Messages.ImportProcessDefinitionPage_12, e.getMessage());
        } finally {
            // If closing fails, the message returned from this finally block replaces whatever the
            // try block returned.
            try {
                zip.close();
            } catch (IOException e) {
				return NLS.bind(Messages.ImportProcessDefinitionPage_13, e.getMessage());
            }
        }
    }

    /**
     * Returns null when the directory is valid, otherwise an error message. Unlike the archive
     * check it reads name.txt before processId.txt and rejects only empty strings, not blank ones.
     */
    private String validateDirectory() {
        String text= getPath(fDirectoryCombo);
        
		if (text.trim().length() == 0) {
			return Messages.ImportProcessDefinitionPage_14;
		}
        File directory= new File(text);
        if (!directory.exists()) {
			return Messages.ImportProcessDefinitionDirectoryPage_6;
        } else if (!directory.isDirectory()) {
			return Messages.ImportProcessDefinitionDirectoryPage_7;
        } else {
            final String processIdFile = "processId.txt"; //$NON-NLS-1$
            try {
                final String nameFile = "name.txt"; //$NON-NLS-1$
                // The directory and file name are passed to the utility, which returns the file's
                // content or null.
                String processName = ProcessDefinitionUtil.createStringFromFile(directory, nameFile);
                if (processName == null || processName.length() == 0) {
                	return NLS.bind(Messages.ImportProcessDefinitionDirectoryPage_11, nameFile);
                }
                String processId = ProcessDefinitionUtil.createStringFromFile(directory, processIdFile);
                if (processId == null || processId.length() == 0) {
                	return NLS.bind(Messages.ImportProcessDefinitionDirectoryPage_12, processIdFile);
                }
                // The listener is detached for the same reason as in validateArchive.
                fName.removeModifyListener(fModifyListener);
                fProcessId.removeModifyListener(fModifyListener);
                fName.setText(processName);
                fProcessId.setText(processId);
                fName.addModifyListener(fModifyListener);
                fProcessId.addModifyListener(fModifyListener);
                fProcessId.setEnabled(true);
                fName.setEnabled(true);
                // Verify whether a process definition with the specified process ID already
                // exists.
                String warningMessage = verifyUniqueNameAndProcessId(processName, processId);
                if (warningMessage != null) {
                    setMessage(warningMessage, WARNING);
                } else {
                    setMessage(null, WARNING);
                }
            } catch (IOException e) {
				return NLS.bind(Messages.ImportProcessDefinitionDirectoryPage_13, processIdFile);
			}
            // Reached only after both files were read, so the context holds a path only for a
            // directory that validated.
            getWizardContext().fDirectoryPath= directory.toString();
        }
        return null;
    }
    
    /**
     * A combo change clears both context paths, validates only the changed source, and enables the
     * name and id fields only when no error results. A change to an edited field requires a
     * non-blank name, then a non-blank id, and then refreshes the duplicate-id warning. When
     * initialization is true errors are not shown, but warnings set through setMessage still
     * appear.
     */
    private void updateStatus(Widget updatedControl, boolean initialization) {
        if (updatedControl == fArchiveCombo || updatedControl == fDirectoryCombo) {
            getWizardContext().fDirectoryPath= null;
            getWizardContext().fArchivePath= null;
            String error = null;
            if (updatedControl == fArchiveCombo) {
                error = validateArchive();
            } else if (updatedControl == fDirectoryCombo ) {
                error = validateDirectory();
            }
            setErrorMessage(error, initialization);
            fProcessId.setEnabled(error == null);
            fName.setEnabled(error == null);
        } else {
            if (fName.getText().trim().length() == 0) {
				setErrorMessage(Messages.ImportProcessDefinitionDirectoryPage_14, initialization);
            } else if (fProcessId.getText().trim().length() == 0) {
				setErrorMessage(Messages.ImportProcessDefinitionDirectoryPage_15, initialization);
            } else {
                String warningMessage = verifyUniqueNameAndProcessId(fName.getText(), fProcessId.getText());
                setErrorMessage(null, initialization);
                if (warningMessage != null) {
                    setMessage(warningMessage, WARNING);
                } else {
                    setMessage(null, WARNING);
                }
            }            
        }
        
        // This also updates the status of the "Next", "Back" and "Finish" button.
        if (getContainer().getCurrentPage() != null) {
            getContainer().updateButtons();
        }
    }
    
    /**
     * Shows the error only outside initialization. During the quiet first validation a stale error
     * is therefore left as it is rather than cleared.
     */
    private void setErrorMessage(String message, boolean initialization) {
        if (!initialization) {
            setErrorMessage(message);
        }
    }
            
	/**
	 * Only the active option's combo value is saved, together with the type that createControl
	 * restores next time.
	 */
	public void persistHistory() {
        if (fSelectDirectory.getSelection()) {
            fDirectoryCombo.persistValue();
            ProcessIdeUIPlugin.getDefault().getPreferenceStore().setValue(PREF_LAST_IMPORT_TYPE, DIRECTORY);
        } else {
            fArchiveCombo.persistValue();
            ProcessIdeUIPlugin.getDefault().getPreferenceStore().setValue(PREF_LAST_IMPORT_TYPE, ARCHIVE);
        }
    }
	
    /**
     * Complete only when the active option's context path was set by a successful validation and
     * no error message is shown. For example, a valid directory followed by a switch to an empty
     * archive combo fails, because updateStatus cleared both paths.
     */
    public boolean isPageComplete() {
        if (fSelectDirectory.getSelection()) {
            String directoryPath= getWizardContext().fDirectoryPath;
            if (directoryPath == null || directoryPath.trim().length() <= 0 || getErrorMessage() != null) {
                return false;
            }
        } else {
            String archivePath= getWizardContext().fArchivePath;
            if (archivePath == null || archivePath.trim().length() <= 0 || getErrorMessage() != null) {
                return false;
            }
        }
        return true;
    }
    
	private ImportProcessDefinitionContext getWizardContext() {
		return (ImportProcessDefinitionContext) fWizardContext;
	}
    
    /**
     * Stores the name and id in the context, then looks for the first definition whose process id
     * equals processId; the name is stored but not compared. A match is kept as the definition to
     * overwrite and yields the warning, and no match clears it and returns null.
     */
    private String verifyUniqueNameAndProcessId(String name, String processId) {
        ImportProcessDefinitionContext wizardContext = getWizardContext();
        wizardContext.fName = name;
        wizardContext.fId = processId;
        
        List processDefinitions = getProcessDefinitions();
        for (Iterator it = processDefinitions.iterator(); it.hasNext();) {
            IProcessDefinition definition = (IProcessDefinition) it.next();
            // Calls equals on the definition's process id, so that id must not be null.
            if (definition.getProcessId().equals(processId)) {
                wizardContext.fDefinitionToOverwrite= definition;
                return Messages.ImportProcessDefinitionDirectoryPage_17;
            }
        }
        wizardContext.fDefinitionToOverwrite= null;
        return null;
    }
    
	/**
	 * Returns an empty list before any fetch has succeeded. Otherwise it returns the list of the
	 * first entry in the map's iteration order, which is the cached list when only one repository
	 * has been fetched.
	 */
	private List getProcessDefinitions() {
        Set entrySet = fProcessDefintions.entrySet();
        if (entrySet.isEmpty()) {
            return Collections.EMPTY_LIST;
        }
        return (List) ((Map.Entry) entrySet.iterator().next()).getValue();
	}
}
