/*
 * Runs a work item import from a CSV file as an Eclipse import wizard, with one main page that
 * gathers the project area, import mode, CSV file, delimiter and optional mapping file.
 * performFinish saves these settings, compares the delimiter detected in the file with the chosen
 * one, asks the user to confirm, then builds a BugzillaConfiguration and runs the runnable from
 * getImportRunnable in the wizard container on a forked, cancelable thread. The runnable picks a
 * mapping, imports the rows and sets the shared fItemsImported flag, which performFinish reads
 * afterwards to word its error dialog and to decide whether the wizard closes.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.inport;

import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.importer.BugzillaImporter;
import com.ibm.team.workitem.common.importer.WorkItemImporterConfiguration;
import com.ibm.team.workitem.common.internal.importer.bugzilla.BugzillaLogStatusMonitor;
import com.ibm.team.workitem.common.internal.importer.bugzilla.mappers.BugzillaMapping;
import com.ibm.team.workitem.common.internal.importer.csv.CSVBugRetrievalStrategy;
import com.ibm.team.workitem.common.internal.importer.csv.CSVTokenizer;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.core.internal.WorkItemRCPCorePlugin;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.BugzillaConfiguration;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;
import com.ibm.team.workitem.rcp.ui.internal.wizards.bugzilla.SettingsHelper;
import com.ibm.team.workitem.rcp.ui.internal.wizards.bugzilla.WizardHelper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class WorkItemImportWizard extends Wizard implements IImportWizard {

    /**
     * Page name passed to the single main page; it is only used when the page is created in
     * addPages.
     */
    private static final String MAIN_PAGE_ID = "workItemsImportMainPage"; //$NON-NLS-1$

    /**
     * Created in addPages, so performFinish relies on addPages having run first.
     */
    private ImportWorkItemsMainPage fMainPage;

    /**
     * Written by the import runnable on the worker thread and read by performFinish on the UI
     * thread; the atomic type makes the value written in one thread visible in the other.
     */
    private AtomicBoolean fItemsImported;

    public WorkItemImportWizard() {
        fItemsImported = new AtomicBoolean();
        // Required because performFinish runs the import through getContainer().run, which reports
        // progress in the wizard's own monitor area.
        setNeedsProgressMonitor(true);
        setDefaultPageImageDescriptor(ImagePool.WORKITEM_IMPORT_WIZARD);
        setWindowTitle(Messages.WorkItemImportWizard_IMPORT_WORKITEMS);
    }

    public void addPages() {
        fMainPage = new ImportWorkItemsMainPage(MAIN_PAGE_ID, Messages.WorkItemImportWizard_IMPORT_WORKITEMS, null);
        addPage(fMainPage);
    }

    /**
     * Returns true to close the wizard; returning false keeps it open so the user can correct the
     * input or retry.
     */
    public boolean performFinish() {

        // collect the necessary input
        IProjectAreaHandle projectArea = fMainPage.getProjectArea();
        WorkItemImporterConfiguration.Mode importMode = fMainPage.getImportMode();
        String csvFile = fMainPage.getCSVFile();
		String[] csvFileList = fMainPage.getCSVFileList();
        String delimiter = fMainPage.getDelimiter();
        boolean useCustomMapping = fMainPage.useCustomMapping();
        String customMappingFile = fMainPage.getCustomMappingFile();
		String[] customMappingFileList = fMainPage.getCustomMappingFileList();

		// Settings are saved before any validation, so the user's choices are remembered even when
		// the import is aborted later in this method.
		SettingsHelper.saveWorkItemImportWizardSettings(
				projectArea != null ? projectArea.getItemId().getUuidValue() : null,
						importMode.name(),
						csvFile, csvFileList,
						delimiter,
						useCustomMapping, customMappingFile, customMappingFileList);

		String detectedDelimiter = ""; //$NON-NLS-1$
		try 
        {
			detectedDelimiter = CSVTokenizer.detectDelimiter(csvFile, delimiter);
        } 
		catch (UnsupportedEncodingException e) 
		{
			String title = Messages.WorkItemImportWizard_ERROR_IMPORT_WORKITEMS;
			String message = NLS.bind(Messages.WorkItemImportWizard_UNSUPPORTED_ENCODING_ERROR, e.getMessage());
			// The dialog has a single OK button at index 0, so choosing it aborts finishing and
			// leaves the wizard open.
			MessageDialog dialog = new MessageDialog(getContainer().getShell(), title, null, message, MessageDialog.ERROR, new String[] { IDialogConstants.OK_LABEL }, 0);
			if (dialog.open() == 0)
				return false;
		}
		catch (IOException e) 
		{
				String title = Messages.WorkItemImportWizard_ERROR_IMPORT_WORKITEMS;
				MessageDialog dialog = new MessageDialog(getContainer().getShell(), title, null, e.getMessage(), MessageDialog.ERROR, new String[] { IDialogConstants.OK_LABEL }, 0);
				if (dialog.open() == 0)
					return false;
		}
		
        // The import below still uses the delimiter the user chose, not the detected one; the
        // dialog only lets the user go on or stop.
        if (!delimiter.equals(detectedDelimiter)) {        // warn the user if changed
        	if (!WizardHelper.requestDelimiterConfirmation(getContainer().getShell(), detectedDelimiter, delimiter))
        		return false;
        }
        // The boolean tells the confirmation whether existing work items may be changed, which
        // holds for every mode other than CREATE.
        if (!WizardHelper.requestUserConfirmation(getContainer().getShell(), projectArea, 
        		importMode != WorkItemImporterConfiguration.Mode.CREATE))
        		return false;
        // create the importer configuration
        BugzillaConfiguration configuration = new BugzillaConfiguration(projectArea);
        configuration.setImportMode(importMode);
        
        // do the import
        if (!useCustomMapping)
        	customMappingFile = null;
        // Passing null for the mapping file makes the runnable fall back to the default mapping
        // even when a path was entered.
        IRunnableWithProgress runnable = getImportRunnable(configuration, csvFile, delimiter, customMappingFile);
        try {
            // The runnable runs on a separate thread (first argument) and can be cancelled (second
            // argument); cancelling surfaces here as InterruptedException.
            getContainer().run(true, true, runnable);
            return true;
        } catch (InterruptedException e) {
        	// canceled
        	return false;
        } 
        catch (InvocationTargetException e) {
        	// some error
        	Throwable t = e.getTargetException();
        	// A CoreException already carries a status, such as the one built from the import log;
        	// any other throwable is wrapped in an error status so the dialog can show its
        	// details.
        	IStatus status = null;
        	if (t instanceof CoreException)
        		status = ((CoreException)t).getStatus();
        	else
        		status = new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", 4, Messages.WorkItemImportWizard_ERROR_IMPORT_WORKITEMS, t); //$NON-NLS-1$
        	
			String message = null;
        	// If the import returned items before the error, the message says which kind of
        	// partial work was done, picked by import mode.
        	if (fItemsImported.get()) { 
        		// we successfully imported some items + some errors, make that clear in the message
    			switch (importMode) {
				case CREATE:
					message= Messages.WorkItemImportWizard_IMPORT_ERROR_MSG_CREATE;
					break;
				case UPDATE:
					message= Messages.WorkItemImportWizard_IMPORT_ERROR_MSG_UPDATE;
					break;
				case UPDATE_OR_CREATE:
					message= Messages.WorkItemImportWizard_IMPORT_ERROR_MSG_CREATE_UPDATE;
					break;
				default:
					break;
				}
        	} else {
        		//No items imported at all:
        		message = Messages.WorkItemImportWizard_IMPORT_ERROR_MSG;
        	}
        	// After the error dialog the status is also logged, and finishing then returns the
        	// flag, so the wizard closes when some items were imported despite the error.
        	ErrorDialog.openError(getContainer().getShell(),
			        Messages.WorkItemImportWizard_ERROR_IMPORT_WORKITEMS, message,
			        status);
        	WorkItemRCPCorePlugin.getDefault().logUnexpected(status);

        	//signals the result, that items have been imported:
			return fItemsImported.get();
        }
    }
    
    /**
     * Builds the import work lazily so it runs inside the container's progress context;
     * configuration is changed here by setting its mapping before the importer is created.
     */
    private IRunnableWithProgress getImportRunnable(final BugzillaConfiguration configuration, final String csvFile, final String delim, final String customMappingFile) {
        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
            	// A custom mapping is used only when a path was given and the file exists;
            	// otherwise the default mapping for the configuration is read.
            	if (customMappingFile != null && 
            		new File(customMappingFile).exists()) {
            		// if there's a custom mapping file, use that to set up the mapping
            		try {
						URL url= new File(customMappingFile).toURL();
						BugzillaMapping customMapping= BugzillaMapping.readMapping(url.toString());
						configuration.setMapping(customMapping);
            		} 
            		catch (MalformedURLException x) {
            			throw new InvocationTargetException(x);
            		} 
            		catch (TeamRepositoryException x) {
            			throw new InvocationTargetException(x);
            		} 
            	}
            	else {
                    try {
            			// otherwise use the default mapping
            			configuration.setMapping(BugzillaMapping.readDefaultMapping(configuration, new NullProgressMonitor()));
        			} catch (TeamRepositoryException e) {
        				throw new InvocationTargetException(e);
        			} 
            	}
            	BugzillaImporter importer = new BugzillaImporter(configuration);
            	BugzillaLogStatusMonitor statusMonitor = new BugzillaLogStatusMonitor();
                
                try {
                	// Reset before each run so a result from an earlier attempt cannot be reported
                	// for this one.
                	fItemsImported.set(false);
    				final List<IWorkItemHandle> items = importer.doImport(new CSVBugRetrievalStrategy(csvFile,delim), 
    						statusMonitor, monitor);
    				// Any non-empty result counts as imported; an empty list leaves the flag false
    				// and no view is opened.
    				fItemsImported.set(!items.isEmpty());
    				// if the import was successful, show all imported work items
    				if (fItemsImported.get())
    					new FoundationUIJob("") {
							@Override
							protected IStatus runProtectedInUI(IProgressMonitor monitor) throws Exception {
        						IWorkbenchWindow w = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        						if (w != null) {
									String title = Messages.WorkItemImportWizard_IMPORTED_WORKITEMS;
									// CREATE and any unlisted mode keep the default "imported"
									// title.
									switch (configuration.getImportMode())
									{
										case UPDATE:
											title = Messages.WorkItemImportWizard_UPDATED_WORKITEMS;
											break;
										case UPDATE_OR_CREATE:
											title = Messages.WorkItemImportWizard_UPDATED_IMPORTED_WORKITEMS;
											break;
										case UPDATE_CREATE_REPLACE:
											title = Messages.WorkItemImportWizard_UPDATED_REPLACED_IMPORTED_WORKITEMS;
											break;
										case UPDATE_REPLACE:
											title = Messages.WorkItemImportWizard_UPDATED_REPLACED_WORKITEMS;
											break;
										default:
											break;
									}
									WorkItemUI.showWorkItems(w, configuration.getProjectArea(), title, items.toArray(new IWorkItemHandle[items.size()]));
        						}
								return Status.OK_STATUS;
							}
    					}.schedule();
    			} 
        		catch( OperationCanceledException x) {
        			// A plain cancel with no logged problems is rethrown as a cancellation; if the
        			// status monitor holds errors, the exception is swallowed so those errors are
        			// reported by the check below instead.
        			IStatus status = statusMonitor.getStatus();
        			if (status.isOK()) {
        				throw x;
        			}
        		}
                catch (IOException e) {
                    throw new InvocationTargetException(e);
                }
                // Problems logged during an import that finished normally still make it fail: they
                // are wrapped in a CoreException, which performFinish unwraps into its error
                // dialog.
                IStatus status = statusMonitor.getStatus();
                if (!status.isOK())
                    throw new InvocationTargetException(new CoreException(status));

            }
        };
        
        return runnable;
    }

    /**
     * Empty because the wizard takes its input only from its page, not from the workbench
     * selection.
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {}
}
