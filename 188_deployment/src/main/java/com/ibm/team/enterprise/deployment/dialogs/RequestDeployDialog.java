/*
 * Shows the request dialog for a deployment definition and overrides requestBuild to send the
 * request through IDeploymentClient. requestBuild packs the definition, the changed and deleted
 * properties, the duplicate and personal flags and any handling engine into build request
 * parameters, then calls deploy3. When that returns a summary work item and the
 * openSummaryWorkItem property is true, a UI job opens the work item in an editor. Closing by OK
 * or Cancel first stops the background jobs of the deployment request section. The remaining
 * overrides set the titles and header text and move the dialog up.
 */
package com.ibm.team.enterprise.deployment.dialogs;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestParams;
import com.ibm.team.build.internal.ui.dialogs.RequestBuildDialog;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSection;
import com.ibm.team.enterprise.build.client.deployment.IDeploymentClient;
import com.ibm.team.enterprise.deployment.internal.ui.dialogs.DeploymentRequestBuildSection;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * Request dialog for the Deployment definition type.
 * 
 */
public class RequestDeployDialog extends RequestBuildDialog {

	/**
	 * Constructor
	 * 
	 * @param parentShell
	 *            the parent shell
	 * @param buildDefinitionHandle
	 *            the build definition handle
	 */
	public RequestDeployDialog(Shell parentShell,
			IBuildDefinitionHandle buildDefinitionHandle) {
		super(parentShell, buildDefinitionHandle);
	}
	
	@Override
	protected void cancelPressed() {
		// The deployment section's jobs are stopped before the inherited cancel handling closes
		// the dialog.
		cancelJobs();
		super.cancelPressed();
	}
	
	@Override
	protected void okPressed() {
		// Same job cleanup as on cancel, done before the inherited OK handling closes the dialog.
		cancelJobs();
		super.okPressed();
	}
	
	/**
	 * Looks through the inherited sections for the first DeploymentRequestBuildSection and cancels
	 * its package job and its two UI jobs; the break leaves any later section of that type
	 * untouched.
	 */
	private void cancelJobs() {
		for(RequestBuildSection section : fSections) {
			if (section instanceof DeploymentRequestBuildSection) {
				DeploymentRequestBuildSection dS = (DeploymentRequestBuildSection)section;
				dS.cancelPkgJob();
				dS.cancelPkgUIJob();
				dS.cancelWrkUIJob();
				break;
			}
		}
	}

	protected Control createDialogArea(Composite parent) {
		Control control = super.createDialogArea(parent);
		setTitle(Messages.RequestDeployDialog_PAGE_TITLE);
		return control;
	}
	
	/*
	 * Requests the deployment through the deployment client and, if requested,
	 * opens the returned summary work item.
	 */
	protected IBuildRequest requestBuild(ITeamRepository teamRepository,
			final IBuildDefinitionHandle buildDef,
			IBuildProperty[] newAndModifiedBuildProperties,
			final IBuildProperty[] deletedBuildProperties,
			final boolean allowDuplicateRequests, final IProgressMonitor monitor)
			throws IllegalArgumentException, TeamRepositoryException {

		// Both property arrays are copied into the parameter lists through Arrays.asList, so a
		// null array would throw here rather than count as empty.
		IBuildRequestParams buildRequestParams = BuildItemFactory
				.createBuildRequestParams();
		buildRequestParams.setBuildDefinition(buildDef);
		buildRequestParams.getNewOrModifiedBuildProperties().addAll(
				Arrays.asList(newAndModifiedBuildProperties));
		buildRequestParams.getDeletedBuildProperties().addAll(
				Arrays.asList(deletedBuildProperties));
		buildRequestParams.setAllowDuplicateRequests(allowDuplicateRequests);
		buildRequestParams.setPersonalBuild(fIsPersonalBuild);
		// A handling engine is added as a potential handler only when one has been set on the
		// dialog.
		if (fHandlingEngine != null) {
			buildRequestParams.getPotentialHandlers().add(fHandlingEngine);
		}
		// invoke request build API here
		IDeploymentClient client = (IDeploymentClient) teamRepository
				.getClientLibrary(IDeploymentClient.class);
		
		// The code allows deploy3 to return null, in which case the editor step below is skipped.
		final IWorkItemHandle wiHandle = client.deploy3(buildRequestParams, monitor);

		// The editor opens only when both hold; for example, a handle with openSummaryWorkItem set
		// to "false", or with no such property, opens nothing.
		if (wiHandle != null && getSummaryWorkItemPropertyValue(newAndModifiedBuildProperties)) {
			// Scheduling a UIJob makes the editor open on the UI thread, whatever thread this
			// method runs on.
			UIJob openJob = new UIJob("") { //$NON-NLS-1$
				public IStatus runInUIThread(IProgressMonitor localMonitor) {
					IWorkbenchWindow window = PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow();
					// With no active workbench window the page passed on is null.
					IWorkbenchPage page = window == null ? null : window
							.getActivePage();

					WorkItemUI.openEditor(page, wiHandle);
					return Status.OK_STATUS;
				}
			};
			openJob.schedule();
		}
		return null;
	}

	protected String getHeaderText() {
		return Messages.RequestDeployDialog_DESCRIPTION;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.RequestDeployDialog_DIALOG_TITLE);
	}
	
	/**
	 * The first property named openSummaryWorkItem decides; Boolean.parseBoolean accepts only a
	 * case-insensitive "true", so "TRUE" gives true, "yes" gives false, and a missing property
	 * gives false.
	 */
	Boolean getSummaryWorkItemPropertyValue(IBuildProperty[] newAndModifiedBuildProperties) {
		for (IBuildProperty property : newAndModifiedBuildProperties) {
			if (property.getName().equals("team.deploy.common.openSummaryWorkItem")) { //$NON-NLS-1$
				return Boolean.parseBoolean(property.getValue());
			}
		}
		return false;
	}

    // Move the location of the dialog up by 100 pixels 
    protected Point getInitialLocation(Point initialSize) {
       
        Point nominalLocation = super.getInitialLocation(initialSize);
        
        // Example: a nominal y of 250 becomes 150, while a y of 80 is clamped to 0 so the dialog
        // never starts above the top edge.
        if (nominalLocation.y > 100)
        	nominalLocation.y -= 100; 
        else
        	nominalLocation.y = 0;
        
        return nominalLocation;
    }
    
}
