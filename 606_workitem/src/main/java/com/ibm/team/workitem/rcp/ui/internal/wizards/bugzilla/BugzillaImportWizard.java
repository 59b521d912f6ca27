/*
 * Imports Bugzilla bugs as work items, either by querying a Bugzilla server or by reading a
 * previously saved zip file. addPages creates the single main page, and performFinish passes that
 * page to the static performOperation. performOperation reads every option from the page, stores
 * them through SettingsHelper for the next run, builds a BugzillaConfiguration and picks a
 * retrieval strategy. The import then runs in the wizard container under a progress monitor.
 * Imported handles go into a list that the worker, the display job and the error handling share.
 * Called with a non-null mapping path, performOperation computes a mapping file instead of
 * importing.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.bugzilla;

import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.importer.BugzillaImporter;
import com.ibm.team.workitem.common.internal.importer.bugzilla.BugzillaException;
import com.ibm.team.workitem.common.internal.importer.bugzilla.BugzillaFilteredRetrieval;
import com.ibm.team.workitem.common.internal.importer.bugzilla.BugzillaLogStatusMonitor;
import com.ibm.team.workitem.common.internal.importer.bugzilla.BugzillaNumberedRetrieval;
import com.ibm.team.workitem.common.internal.importer.bugzilla.BugzillaZipFileRetrieval;
import com.ibm.team.workitem.common.internal.importer.bugzilla.IBugRetrievalStrategy;
import com.ibm.team.workitem.common.internal.importer.bugzilla.mappers.BugzillaMapping;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.core.internal.WorkItemRCPCorePlugin;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.BugzillaConfiguration;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Imports and converts Bugzilla bugs to workitems
 *
 */
public class BugzillaImportWizard extends Wizard implements IImportWizard {
    
    /**
     * Created by addPages and read by performFinish, so pages must be added before the wizard can
     * finish.
     */
    ImportBugzillaMainPage fMainPage;

    public BugzillaImportWizard() {
        // performOperation runs the import through container.run with a progress monitor, so the
        // wizard must ask its container for one.
        setNeedsProgressMonitor(true);
        setDefaultPageImageDescriptor(ImagePool.BUGZILLA_IMPORT_WIZARD);         
        setWindowTitle(Messages.BugzillaImportWizard_IMPORT_BUGS);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */  
    public void addPages() {
        // No page image is given, so the page falls back to the wizard's default image set in the
        // constructor.
        fMainPage = new ImportBugzillaMainPage("bugzillaImportMainPage", Messages.BugzillaImportWizard_IMPORT_BUGS, null); //$NON-NLS-1$
        addPage(fMainPage);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    public boolean performFinish() {
        // A null mapping path means a real import, which also lets the project-area confirmation
        // run.
        return performOperation(getContainer(), fMainPage, null);
    }

    /**
     * Complete the wizard using the info on the main page as a user of the wizard would
     * using the wizard.
     * @param container
     * @param mainPage
     * @param computeMappingFile
     * @return whether the operation was successful
     */
    public static boolean performOperation(IWizardContainer container, ImportBugzillaMainPage mainPage, String computeMappingFile) {
        // All values are read from the page here on the calling thread; the final ones are what
        // the forked runnable uses later.
        String bugzillaURL = mainPage.getBugzillaURL();
        final String fromBug = mainPage.getFromBugId();
        final String toBug = mainPage.getToBugId();
        final String userName = mainPage.getUserName();
        // The password reaches the configuration but is not among the values passed to
        // saveImportWizardSettings below.
        final String passWord = mainPage.getPassword();
        final String saveFileName = mainPage.getSaveFileName();
        final String[] saveDirList = mainPage.getSaveFileList();
        final boolean needsAuthentication = mainPage.needsAuthentication();
        final boolean isBasicHTTPAuthentication = mainPage.isBasicHTTPAuthentication();
        boolean saveXML = mainPage.isSaveXML();
        IProjectAreaHandle projectArea = mainPage.getProjectArea();
        boolean overWrite = mainPage.isOverWrite();
        boolean isBugzillaImport = mainPage.isBugzillaImport();
        boolean isFilteredImport = mainPage.isFilterProduct();
        final boolean isUseCustomMapping = mainPage.isUseCustomMapping();
        final String customMappingFile = mainPage.getCustomMappingFile();
        final String[] customMappingFileList = mainPage.getCustomMappingFileList();
        final String productName = mainPage.getProductName();
        final String importFile = mainPage.getImportFile();
        final String[] importDirList = mainPage.getImportFileList();
        
        // Save settings for next time
        SettingsHelper.saveImportWizardSettings(bugzillaURL, fromBug, toBug, productName, userName, needsAuthentication,
                isBasicHTTPAuthentication, saveXML, projectArea != null ? projectArea.getItemId().getUuidValue() : null,
                saveFileName, overWrite, saveDirList, importFile, importDirList, isBugzillaImport, isUseCustomMapping, customMappingFile, customMappingFileList);
        
        
        // A zip import has no server, so the URL is blanked for the configuration, while the
        // settings saved above still keep what was typed.
        if (!isBugzillaImport) {
            bugzillaURL = ""; //$NON-NLS-1$
        }
        if (saveXML) {
            // Saving to XML writes bugs to a file, so dropping the project area also skips the
            // confirmation below and gives the configuration a null project area.
            projectArea = null; // don't need to save with an existing project area
        }
        
        // We don't care about the ProjectArea if we're only computing the mapping file.
        // Also if we're not saving to a project then we don't care about the project area.
        if (computeMappingFile == null && projectArea != null) {
            // Declining returns false before any work starts, so performFinish leaves the wizard
            // open.
            if (!WizardHelper.requestUserConfirmation(container.getShell(), projectArea, false)) {
                return false;
            }
        }
        final BugzillaConfiguration configuration = new BugzillaConfiguration(bugzillaURL, projectArea);
        // Only a non-null path selects compute-only mode, and the same path becomes the mapping
        // save target.
        configuration.setComputeMappingFileOnly(computeMappingFile != null);
        configuration.setSaveMappingFile(computeMappingFile);
        // Authentication and XML options apply only to server imports; a zip import never sets
        // them.
        if (isBugzillaImport) {
            configuration.setNeedsAuthentication(needsAuthentication);
            configuration.setIsBasicHTTPAuthentication(isBasicHTTPAuthentication);
            configuration.setUsername(userName);
            configuration.setPassword(passWord);
            configuration.setIsSaveXML(saveXML);
            if (saveXML) {
                configuration.setOverWriteExisting(overWrite);
                configuration.setSaveFileName(saveFileName);
            }
        }

        final IBugRetrievalStrategy retrieval;
        // Strategy choice: zip file when not importing from a server, product filter when
        // filtering, otherwise a numeric range of bug IDs.
        if (!isBugzillaImport) {
            try {
                retrieval = new BugzillaZipFileRetrieval(importFile); 
            } catch (BugzillaException e) {
                // A zip that cannot be opened is reported at once, and the method returns false
                // before anything runs.
                ErrorDialog.openError(container.getShell(), Messages.BugzillaImportWizard_ERROR_IMPORTING_BUGS, null, e.getStatus());
                return false;
            }
        } else if (isFilteredImport) {
            retrieval = new BugzillaFilteredRetrieval(configuration, productName);
        } else {
            // Both IDs must be numeric text; for example, "100" and "120" are passed on as the
            // ints 100 and 120.
            retrieval = new BugzillaNumberedRetrieval(configuration, Integer.parseInt(fromBug), Integer.parseInt(toBug));
        }
        // Filled inside the runnable and read afterwards by the display job and the error handler,
        // where its emptiness picks the message and the return value.
        final List<IWorkItemHandle> importedItems = new ArrayList<IWorkItemHandle>(); 
        try {
            // fork=true runs the import off the calling thread, and cancelable=true lets the user
            // cancel; run blocks until the runnable ends.
            container.run(true, true, new IRunnableWithProgress() {

                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {                                                
                    if (isUseCustomMapping) {
                        try {
                                // The custom mapping is loaded inside the runnable, so a bad file
                                // surfaces through the InvocationTargetException handler below
                                // rather than here.
                                URL url = new File(customMappingFile).toURL();
                                BugzillaMapping customMapping = BugzillaMapping.readMapping(url.toString());
                            configuration.setMapping(customMapping);
                        } catch (MalformedURLException x) {
                            throw new InvocationTargetException(x);
                        } catch (TeamRepositoryException x) {
                            throw new InvocationTargetException(x);
                        }
                    }
                    BugzillaImporter importer = new BugzillaImporter(configuration);
                    // Collects problems logged during the import; its status is checked after
                    // doImport, including after a cancel.
                    BugzillaLogStatusMonitor statusMonitor = new BugzillaLogStatusMonitor();
                    try {
                        List<IWorkItemHandle> items = importer.doImport(retrieval, statusMonitor, monitor);
                        importedItems.addAll(items);
                        // Select the imported items in a view if any items were imported
                        if (!importedItems.isEmpty()) {
                            // A separate job shows the imported items in the active window, and
                            // only when at least one item was imported.
                            new FoundationUIJob("") { //$NON-NLS-1$
                                
                                protected IStatus runProtectedInUI(IProgressMonitor monitor) throws Exception {
                                    IWorkbenchWindow w = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                                    // When there is no active window, nothing is shown and the job
                                    // still returns OK.
                                    if (w != null) {
                                        String title = Messages.BugzillaImportWizard_IMPORTED_WORKITEMS;
                                        WorkItemUI.showWorkItems(w, configuration.getProjectArea(), title, importedItems.toArray(new IWorkItemHandle[importedItems.size()]));
                                    }
                                    return Status.OK_STATUS;
                                }
                            }.schedule();
                        }
                    } catch (OperationCanceledException x) {
                        IStatus status = statusMonitor.getStatus();
                        // A cancel is rethrown only when nothing was logged; if problems were
                        // logged, the cancel is absorbed and the error status below is reported
                        // instead.
                        if (status.isOK()) {
                            throw x;
                        }
                    }
                    
                    
                    IStatus status = statusMonitor.getStatus();
                    if (!status.isOK()) {
                        // A non-OK status is wrapped so that the catch below shows it in the error
                        // dialog.
                        throw new InvocationTargetException(new CoreException(status));
                    }
                }                
            });
        } catch (InterruptedException e) {
            // A cancel returns false, so the wizard stays open.
            return false;
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            IStatus status = null;
            if (t instanceof CoreException) {
                status = ((CoreException)t).getStatus();
            } else {
                // Any failure other than a CoreException is wrapped in an error status with plugin
                // id "com.ibm.team.workitem.rcp.ui", code 4 and the original throwable.
                status = new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", 4, Messages.BugzillaImportWizard_ERROR_IMPORTING_BUGS, t); //$NON-NLS-1$
            }
            // When some items were already imported, the partial-failure wording is used;
            // otherwise the generic one.
            String message = (!importedItems.isEmpty()) ? Messages.BugzillaImportWizard_IMPORT_ERROR_MSG :
                        Messages.BugzillaImportWizard_IMPORT_ERROR_MSG_GENERIC;
            ErrorDialog.openError(container.getShell(), Messages.BugzillaImportWizard_ERROR_IMPORTING_BUGS, message, status);
            WorkItemRCPCorePlugin.getDefault().logUnexpected(status);
            // Partial success counts as finished: for example, 3 items imported and then a failure
            // returns true and closes the wizard, while 0 items returns false.
            return !importedItems.isEmpty();
        } finally {
            // The zip retrieval is closed on success, cancel and failure alike.
            if (retrieval instanceof BugzillaZipFileRetrieval) {
                ((BugzillaZipFileRetrieval)retrieval).close();
            }
        }

        // Reached only when run completes without cancel or error.
        return true;
    }
        
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.IImportWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }
}
