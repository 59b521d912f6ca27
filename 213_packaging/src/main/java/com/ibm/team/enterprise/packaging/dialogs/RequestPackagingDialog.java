/*
 * Replaces the build request step of the request build dialog with a packaging call. requestBuild
 * assembles build request parameters. It then asks the repository's IPackagingClient to create a
 * package from the definition, the new or modified properties and the monitor, and returns null
 * instead of a build request. When a work item handle comes back and the openSummaryWorkItem
 * property is true, a UI job opens that work item in an editor. getSummaryWorkItemPropertyValue
 * reads that flag from the property array.
 */
package com.ibm.team.enterprise.packaging.dialogs;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestParams;
import com.ibm.team.build.internal.ui.dialogs.RequestBuildDialog;
import com.ibm.team.enterprise.build.client.packaging.IPackagingClient;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public class RequestPackagingDialog extends RequestBuildDialog {

    IWorkItemHandle wiHandle;
    
    Boolean openSummaryWorkItem;
    
	public RequestPackagingDialog(final Shell parentShell, IBuildDefinitionHandle buildDefinitionHandle) {
        super(parentShell, buildDefinitionHandle);
    }

    /**
     * Override RequestBuildDialog#requestBuild to create the package through IPackagingClient#createPackage
     */
    @Override
    protected IBuildRequest requestBuild(ITeamRepository teamRepository,
            IBuildDefinitionHandle buildDefinitionHandle,
            IBuildProperty[] newAndModifiedBuildProperties,
            IBuildProperty[] deletedBuildProperties,
            boolean allowDuplicateRequests,
            IProgressMonitor monitor) throws IllegalArgumentException,
            TeamRepositoryException {   	 
        IBuildRequestParams params = BuildItemFactory.createBuildRequestParams();
        params.setBuildDefinition(buildDefinitionHandle);
        // Arrays.asList throws NullPointerException for a null array, so both property arrays must
        // be non-null here.
        params.getNewOrModifiedBuildProperties().addAll(
                Arrays.asList(newAndModifiedBuildProperties));
        params.getDeletedBuildProperties().addAll(
                Arrays.asList(deletedBuildProperties));
        params.setAllowDuplicateRequests(allowDuplicateRequests);
        params.setPersonalBuild(fIsPersonalBuild);
        // A handling engine is added only when one is set; with null, no potential handler is
        // added.
        if (fHandlingEngine != null) {
            params.getPotentialHandlers().add(fHandlingEngine);
        }
        
               
        // The packaging client is obtained from the repository passed in; createPackage yields the
        // summary work item handle, and a null handle skips the editor step below.
        IPackagingClient packagingClient = (IPackagingClient) teamRepository.getClientLibrary(IPackagingClient.class);
        final IWorkItemHandle wiHandle = packagingClient.createPackage(buildDefinitionHandle, newAndModifiedBuildProperties, monitor);
        // open the workItem if option is set
        if ((wiHandle != null) && (getSummaryWorkItemPropertyValue(newAndModifiedBuildProperties)) ) {
        	// The editor must be opened on the UI thread, so the call is wrapped in a UIJob that
        	// is scheduled to run there; the handle is captured as a final local.
        	UIJob job = new UIJob("") {
                @Override
                public IStatus runInUIThread(IProgressMonitor monitor) {

                	 IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                     // With no active window, activePage stays null and is passed to openEditor as
                     // it is.
                     IWorkbenchPage activePage = window != null ? window.getActivePage() : null;
                     
                     // open the summary work item
                     WorkItemUI.openEditor(activePage, wiHandle);
                    
                     return Status.OK_STATUS;
                } 
            };
            job.schedule();
        }
        // Callers of requestBuild always receive null from this override.
        return null; // IPackagingClient#createPackage() returns a work item handle, not an IBuildRequest
    }
    /**
     * Returns the parsed value of the first property whose name matches exactly (case-sensitive),
     * or false when none matches; Boolean.parseBoolean yields true only for "true" in any case.
     */
    Boolean getSummaryWorkItemPropertyValue(IBuildProperty[] newAndModifiedBuildProperties){
    	for (IBuildProperty property: newAndModifiedBuildProperties) {
    		if (property.getName().equals("team.package.common.openSummaryWorkItem")) {
    			return Boolean.parseBoolean(property.getValue());
    		}
    	}
    	return false;
    }
}
