/*
 * Exports the results of a work item query to a file. init restores the saved settings into the
 * shared context and adds the main page and the attribute page, which both edit that same context.
 * On finish the wizard builds request parameters from the context and asks the query client for an
 * export link. It turns that link into a location, downloads the content into the chosen file or a
 * temporary one, saves the settings and may open the file. canFinish and performFinish use the
 * page fields, so init must run before them, and failures are shown as page error messages.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.export;

import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceException;
import com.ibm.team.repository.common.transport.UriUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.transport.client.ITeamRestServiceClient;
import com.ibm.team.repository.transport.client.ITeamRestServiceClient.IRestClientConnection;
import com.ibm.team.repository.transport.client.ITeamRestServiceClient.IRestClientConnection.Response;
import com.ibm.team.workitem.client.GlobalConfigurationManager;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.internal.query.IExportDescriptor;
import com.ibm.team.workitem.common.internal.query.util.ExportLocations;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.queries.QueryExecutionHandlerRegistry;
import com.ibm.team.workitem.rcp.ui.internal.util.RepositoryOperationRunnable;
import com.ibm.team.workitem.rcp.ui.internal.wizards.export.WorkItemExportWizardContext.Column;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * 
 * The work item export wizard
 * 
 */

public class WorkItemExportWizard extends Wizard implements IExportWizard {

    /**
     * Shared with both pages; it supplies the query, columns, delimiter, encoding and target path,
     * and is written back to the dialog settings after a finish that does not throw.
     */
    private WorkItemExportWizardContext fContext;
    private WorkItemExportWizardMainPage fMainPage;
    private WorkItemExportWizardAttributePage fAttributePage;
    /**
     * Set in init; used only to find the active workbench page when the exported file is opened.
     */
    private IWorkbench fWorkbench;

    /**
     * Creates the wizard for the given context.
     */
    public WorkItemExportWizard(WorkItemExportWizardContext context) {
        fContext= context;
        setWindowTitle(Messages.WorkItemExportWizard_WINDOW_TITLE);
        // Needed because performFinish runs its server calls through the container's progress
        // support.
        setNeedsProgressMonitor(true);
        initSettings();
    }
    
    /**
     * Gets or creates one named section in the plugin's dialog settings, so restoreState in init
     * and saveState in performFinish share the same stored values across wizard runs.
     */
    private void initSettings() {
        IDialogSettings settings= WorkItemRCPUIPlugin.getDefault().getDialogSettings();
        IDialogSettings section= settings.getSection("WorkItemExportWizard"); //$NON-NLS-1$
        if (section == null) {
            section= settings.addNewSection("WorkItemExportWizard"); //$NON-NLS-1$
        }
        setDialogSettings(section);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    public boolean performFinish() {
        // Checked again here because canFinish also refreshes the permission error on the main
        // page.
        if (canFinish()) {
            final IQueryDescriptorHandle handle= fContext.getQuery();
            // A one-element array lets the anonymous runnable return the export link, since
            // captured locals must be final.
            final String[] locationDetails= new String[1];
            final IExportDescriptor exportDescriptor= fContext.getExportDescriptor();
            try {

                //Define query string parameters for export request
                Map<String, List<String>> parameters= createParameters();
                // The handler is always asked first; the JSON parameter values are added only when
                // it returns true and the query has parameter variables, otherwise the export goes
                // on without them.
                if (QueryExecutionHandlerRegistry.getExecutionHandler().handleUnboundQueryParameterValues(fContext.getQuery(), getShell()) && fContext.getQuery().hasParameterVariables()) {
                    String variableValues= fContext.getQuery().getParameterValues().toJson().toString(false);
                    parameters.put("jsonParameterValues", Collections.singletonList(UriUtil.encode(variableValues)));//$NON-NLS-1$
                }
                String globalConfiguration = GlobalConfigurationManager.getInstance().getGlobalConfigurationURIString(fContext.getQuery().getProjectArea());
                // The configuration context parameter is sent only when the project area has a
                // global configuration URI.
                if (globalConfiguration != null) {
                    parameters.put("oslc_config.context", Collections.singletonList(UriUtil.encode(globalConfiguration))); //$NON-NLS-1$
                }

                //Resolve query descriptor
                final IQueryClient queryClient= (IQueryClient) ClientUtils.getClientLibrary(fContext.getQuery(), IQueryClient.class);
                // fork=false runs the request in the UI thread and cancelable=true lets the user
                // stop it; a cancel arrives as InterruptedException below.
                getContainer().run(false, true, new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        monitor.beginTask(Messages.WorkItemExportWizard_TASK_RESOLVE_QUERY_DESCRIPTOR, IProgressMonitor.UNKNOWN);
                        try {
                            //Get query descriptor link from server
                            locationDetails[0]= queryClient.getQueryExportLink(fContext.getQuery(), exportDescriptor.getContentType(), ExportLocations.createQueryString(parameters), monitor);

                        } catch (TeamRepositoryException e) {
                            // Wrapping lets the container rethrow the server failure as
                            // InvocationTargetException, whose message is then put on both pages.
                            throw new InvocationTargetException(e.fillInStackTrace(), e.getMessage());
                        } finally {
                            monitor.done();
                        }
                    }
                });

                //Check that we have location and filename.
                if (locationDetails[0] == null) {
                    // With no link the wizard stays open and no message is set.
                    return false;
                }
                
                // The link is split on '@': the part after the first '@' is passed as the second
                // argument and the part before it as the third; any further parts are ignored.
                String[] locationInfo= locationDetails[0].split("@"); //$NON-NLS-1$
                Location location= ExportLocations.createExportLocation(handle, locationInfo[1], locationInfo[0]);
                
                //Fetch contents from server.
                File file= fetchContents(location);
                
                //Save state for later use
                fContext.saveState(getDialogSettings());
                
                //Open file if requested
                if (file != null && fContext.openAutomatically()) {
                    
                    // Three cases: open when the user asked for it; keep quiet when the user named
                    // a path; otherwise a temporary file was used and is opened anyway, since
                    // nothing else would show the result.
                    WorkItemUI.open(fWorkbench.getActiveWorkbenchWindow().getActivePage(), file.toURI());
                
                } else if (file != null && fContext.getFilePath().trim().length() > 0) {
                    //Don't auto open
                
                } else if (file != null) {
                    
                    //No file was specified for export so a temporary file will be opened regardless of user preferences.
                    WorkItemUI.open(fWorkbench.getActiveWorkbenchWindow().getActivePage(), file.toURI());

                }
                // Only a written file closes the wizard; false keeps it open so the user can read
                // the error and retry.
                return file != null;
                
            } catch (InvocationTargetException e) {
                // The message goes on both pages so it is visible whichever page is current.
                fMainPage.setErrorMessage(e.getLocalizedMessage());
                fAttributePage.setErrorMessage(e.getLocalizedMessage());
                return false;
            } catch (InterruptedException e) {
                // Cancelling the server request closes the wizard.
                return true;
            }
        }
        return false;
    }

    /**
     * Create query parameters from state configured in wizard.
     */
    private Map<String, List<String>> createParameters() {
        // Each selected column's encoded identifier goes into "col", and a column showing internal
        // values also gets its own key mapped to "id". Example: summary shown as label and state
        // shown as internal value give col=[summary, state] and state=[id].
        HashMap<String, List<String>> parameters= new HashMap<String, List<String>>();
        ArrayList<String> columns= new ArrayList<String>();
        for (Column column : fContext.getSelectedColumns()) {
            String identifier= UriUtil.encode(column.attribute.getIdentifier());
            columns.add(identifier);
            if (!column.showLabel) { // Only put a parameter if non-default value is used.
                parameters.put(identifier, Collections.singletonList("id")); //$NON-NLS-1$
            }
        }
        parameters.put("col", columns); //$NON-NLS-1$
        parameters.put("_linkStyle", Collections.singletonList("absolute")); //$NON-NLS-1$ //$NON-NLS-2$
        parameters.put("fieldDelimiter",  Collections.singletonList(fContext.getDelimiter())); //$NON-NLS-1$
        parameters.put("encoding", Collections.singletonList(fContext.getFileEncoding())); //$NON-NLS-1$
        // Boolean options are sent as the strings "true" or "false".
        parameters.put("quoteStrings", Collections.singletonList(Boolean.toString(fContext.isQuoteFieldsEnabled()))); //$NON-NLS-1$
        parameters.put("headersIncluded", Collections.singletonList(Boolean.toString(fContext.isColumnHeadersIncluded()))); //$NON-NLS-1$    
        return parameters;
    }
    
    
    /*
     * Fetch contents from server and copy to a stream.
     */
    private File fetchContents(Location location) {
        // Picks the target file, confirms any overwrite, then streams the server response for the
        // location into it; it returns the file on success and null otherwise, reporting errors on
        // the pages itself.
        try {
            File file;
            String contextPath= fContext.getFilePath();
            if (contextPath == null || contextPath.trim().length() <= 0) { //Use a temporary file
                String queryName= fContext.getQuery().getName();
                // File.createTempFile rejects prefixes shorter than three characters, so short
                // names get the query UUID appended, for example "Q1" becomes "Q1_" followed by
                // the UUID.
                if (queryName.length() < 3)
                    queryName= NLS.bind("{0}_{1}", queryName, new Object[] {fContext.getQuery().getItemId().getUuidValue()}); //$NON-NLS-1$
                file= File.createTempFile(queryName, fContext.getExportDescriptor().getExtension());
                // The temporary file is removed when the JVM exits.
                file.deleteOnExit();
            } else {
                String filePath= cleanUpFilePath(contextPath);
                file= new File(filePath);
            }
            
            //Check if overwite is allowed
            if (!fContext.overWriteExisting() && file.exists()) {
                if (!MessageDialog.openQuestion(getShell(), Messages.WorkItemExportWizard_CONFIRM_REPLACE, Messages.WorkItemExportWizard_OVERWRITE_EXISTING)) {
                    return null;
                }
            }
            
            //Fetch the contents from server.
            final OutputStream outputStream= new FileOutputStream(file);
            TeamRepository repository= (TeamRepository) fContext.getTeamRepository();
            final ITeamRestServiceClient restClient= repository.getItemRestService();
            // A repository without an item REST service cannot serve the export, which is reported
            // on the main page.
            if (restClient == null) {
                fMainPage.setErrorMessage(Messages.WorkItemExportWizard_LOCAL_REPOSITORY_NOT_SUPPORTED);
                return null;
            }
            
            RepositoryOperationRunnable<Boolean> runnable= new RepositoryOperationRunnable<Boolean>() {
                @Override
                protected Boolean performOperation(IProgressMonitor monitor) throws TeamRepositoryException {
                    InputStream inputStream= null;
                    try {
                        monitor.beginTask(Messages.WorkItemExportWizard_EXPORTING_WORKITEMS_PROGRESS, IProgressMonitor.UNKNOWN);
                        
                        // Start request
                        IRestClientConnection connection= restClient.getConnection(location);
                        // Cancellation is checked after connecting and again after the GET, before
                        // any bytes are copied into the file.
                        if (monitor.isCanceled()) {
                            throw new OperationCanceledException();
                        }
    
                        // process results
                        Response response= connection.doGet();
                        if (monitor.isCanceled()) {
                            throw new OperationCanceledException();
                        }
                        inputStream= response.getResponseStream();
                        try {
                           ClientUtils.copyStream(inputStream, outputStream, monitor);
                           
                        } catch (IOException e) {
                           // Rewrapping lets copy failures go through the runnable's status and
                           // getErrorMessage like server errors.
                           throw new TeamRepositoryException(e.getLocalizedMessage(), e);
                        }
    
                    } finally {
                        // The streams are closed and the monitor finished on success, cancel and
                        // failure alike.
                        ClientUtils.silentClose(inputStream);
                        ClientUtils.silentClose(outputStream);
                        monitor.done();
                    }
                    return true;
                }
    
                protected String getErrorMessage(Throwable e) {
                    // Server-side failures report their status code together with the message;
                    // anything else gets the generic text.
                    if (e instanceof TeamServiceException) {
                        TeamServiceException teamException= (TeamServiceException) e;
                        return NLS.bind(Messages.WorkItemExportWizard_UNEXPECTED_ERROR, teamException.getStatusCode(), new Object[] {e.getLocalizedMessage()});
                    }
                    return NLS.bind(Messages.WorkItemExportWizard_UNKNOWN_ERROR, e.getLocalizedMessage(), new Object[0]);
                }
            };
            runnable.run(getContainer());
            if (runnable.getStatus().isOK()) {
                return file;
            } else {
                // A status of CANCEL severity is not reported; other failures show their message
                // on the main page only.
                if (runnable.getStatus().getSeverity() != IStatus.CANCEL) {
                    fMainPage.setErrorMessage(runnable.getStatus().getMessage());
                }
            }
            return null;
            
        } catch (FileNotFoundException e) {
            fMainPage.setErrorMessage(e.getLocalizedMessage());
            fAttributePage.setErrorMessage(e.getLocalizedMessage());
            return null;
        } catch (IOException e) {
            fMainPage.setErrorMessage(e.getLocalizedMessage());
            fAttributePage.setErrorMessage(e.getLocalizedMessage());
            return null;
        } catch (IllegalArgumentException e) {
            fMainPage.setErrorMessage(e.getLocalizedMessage());
            fAttributePage.setErrorMessage(e.getLocalizedMessage());
            return null;
        }
    }

    // Clean up the file name to avoid invalid characters
    private String cleanUpFilePath(String filePath) {
        // Only the last path segment is cleaned; the characters > < | ? * : / \ and comma become
        // '_', so "out/a:b?.csv" becomes "out/a_b_.csv" and the directory part is kept as typed.
        String originalFileName= new File(filePath).getName();
        String cleanedFileName= originalFileName.replaceAll("[><|?*:/\\\\,]", "_"); //$NON-NLS-1$ //$NON-NLS-2$
        return new StringBuilder(filePath.substring(0, filePath.lastIndexOf(originalFileName))).append(cleanedFileName).toString();
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#canFinish()
     */
    public boolean canFinish() {
        // Needs an initialized context and an export descriptor; after that, the result depends
        // only on the export permission.
        boolean canFinish= fContext.isInitialized() && fContext.getExportDescriptor() != null;
        if (canFinish) {
            if (!fContext.isExportPermitted()) {
                // Side effect: the main page shows the missing-permission message or has its error
                // cleared on every call.
                fMainPage.setErrorMessage(Messages.WorkItemExportWizardMainPage_NO_PERMISSIONS_DESCRIPTION);                
            } else {
                fMainPage.setErrorMessage(null);
            }
            return fContext.isExportPermitted();
        }
        return canFinish;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#getNextPage(org.eclipse.jface.wizard.IWizardPage)
     */
    public IWizardPage getNextPage(IWizardPage page) {
        // Without a descriptor, or with one that does not support columns, the main page is the
        // last page and the attribute page is skipped.
        if (page == fMainPage && (fContext.getExportDescriptor() == null || !fContext.getExportDescriptor().isColumnsSupported())) {
            return null;
        }
        return super.getNextPage(page);
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        fWorkbench= workbench;
        // Restored before the pages are built so they start from the saved values; the pages are
        // created here, not in the constructor, which is why the wizard's other methods need init
        // to have run.
        fContext.restoreState(getDialogSettings());
        fMainPage= new WorkItemExportWizardMainPage(fContext); 
        fAttributePage= new WorkItemExportWizardAttributePage(fContext); 
        addPage(fMainPage);
        addPage(fAttributePage);
    }
}
