/*
 * Schedule property editor that lets the user pick a package for the build definition given
 * through setWorkingCopy. editProperty reads the definition's item id, package definition UUID and
 * template id, and shows an error and stops if no package definition is set. Otherwise it
 * schedules a Job that fetches that definition's package handles. openViewPackageDialog joins the
 * job before handing packageHandles to ViewPackageDialog, and the label of the chosen package
 * becomes the property value.
 */
package com.ibm.team.enterprise.deployment.internal.ui.editors;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.ui.properties.AbstractBuildPropertyEditor;
import com.ibm.team.build.ui.properties.IBuildPropertyEditorContext;
import com.ibm.team.build.ui.properties.ISchedulePropertyEditor;
import com.ibm.team.enterprise.build.client.packaging.IPackageJFSClient;
import com.ibm.team.enterprise.deployment.internal.ui.dialogs.SelectPackageMember;
import com.ibm.team.enterprise.deployment.internal.ui.dialogs.ViewPackageDialog;
import com.ibm.team.enterprise.deployment.internal.ui.nls.Messages;
import com.ibm.team.enterprise.packaging.common.jfs.IPackageHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class DeployPackageSchedulePropertyEditor extends AbstractBuildPropertyEditor implements ISchedulePropertyEditor {

	private Job findPackagesJob = null;
	/**
	 * Written by findPackagesJob on its worker thread, and read only after openViewPackageDialog
	 * has joined that job.
	 */
	private List<IPackageHandle> packageHandles;
	private final ArrayList<SelectPackageMember> PackageMembers = new ArrayList<SelectPackageMember>();
	private IBuildDefinition fWorkingCopy = null;
	private UUID element;
	private UUID packageId;
	private String template;
	private ViewPackageDialog dialog = null;

	public boolean editProperty(IBuildPropertyEditorContext context) {

		// Without a working copy all three values stay null, so the check below shows the error.
		element = fWorkingCopy != null ? fWorkingCopy.getItemId() : null; 
		packageId = fWorkingCopy != null ? getPackageDefinitionUUID() : null;
		template = fWorkingCopy != null ? fWorkingCopy.getProperty("com.ibm.team.build.internal.template.id").getValue() : null; //$NON-NLS-1$

		if(packageId==null){
			MessageDialog.openError(context.getShell(), 
					Messages.DeployPackageSchedulePropertyEditor_NO_PACKAGE_DEFINITION_SPECIFIED_ERROR_TITLE, 
					Messages.DeployPackageSchedulePropertyEditor_NO_PACKAGE_DEFINITION_SPECIFIED_ERROR_MSG 
			);
			return false;
		}

		// The job body reads the same working copy again and fills packageHandles and
		// PackageMembers in the background.
		findPackagesJob = new Job(Messages.DeploymentRequestBuildSection_GETTING_PACKAGE_INFORMATION_JOB_NAME ) {
			protected IStatus run(IProgressMonitor monitor) {
				
				IPackageJFSClient clientLibrary = (IPackageJFSClient)context.getTeamRepository().getClientLibrary(IPackageJFSClient.class);
				UUID packageDefinitionUUID = getPackageDefinitionUUID();
				try {
					packageHandles = clientLibrary.getAllPackageHandles(packageDefinitionUUID);
				} catch (TeamRepositoryException e) {
					e.printStackTrace();
				}

				// Each handle becomes a SelectPackageMember that carries its label and two empty
				// strings.
				for(IPackageHandle packageHandle : packageHandles){
					String packages = packageHandle.getLabel();
					SelectPackageMember mapping = new SelectPackageMember(packages, "", "", packageHandle); //$NON-NLS-1$ //$NON-NLS-2$
					PackageMembers .add(mapping);
				}

				return Status.OK_STATUS;

			}
		};

		findPackagesJob.schedule();

		// Runs on the calling thread right after scheduling, and the dialog call blocks until the
		// job has finished.
		String propertyValue = openViewPackageDialog(context.getShell(), context.getTeamRepository(), context.getProperty().getValue());

		// Null means the dialog was cancelled, returned no selection, or was not opened. In that
		// case the property is left as it was.
		if (propertyValue != null) {
			context.getProperty().setValue(propertyValue);
			return true;
		}
		
		return false;
	}


	private String openViewPackageDialog(Shell shell, ITeamRepository repo, String initialValue) {
		// All four values must be set. Otherwise no dialog is shown and null comes back.
		if(element!=null && packageId !=null && template != null && findPackagesJob !=null){
			try {
				findPackagesJob.join();
				
				
				dialog =  new ViewPackageDialog(shell, repo, packageHandles, element, packageId, template, false);
				if (dialog != null && dialog.open() == Window.OK){
					Object[] results = dialog.getResult();
					// Only the first selected entry counts, and its package label, not its id, is
					// returned.
					if((results.length>0) && (results[0] != null)){
						SelectPackageMember result = (SelectPackageMember)results[0];						
						return result.getPackageHandle().getLabel();
					} else {
						return null;
					}
				}

			} catch (InterruptedException e) {
				// An interrupted wait is treated as no selection.
				return null;
			}
		}
		return null;
	}

	/**
	 * Returns the first property with this name whose value is not empty, parsed with
	 * UUID.valueOf, or null when none matches.
	 */
	private UUID getPackageDefinitionUUID() {
		List<IBuildProperty> properties = fWorkingCopy.getProperties();
		for(IBuildProperty property : properties){
			if(property.getName().equals("team.deploy.common.packagedefinitionUUID")&&!(property.getValue().equalsIgnoreCase(""))) //$NON-NLS-1$ //$NON-NLS-2$
				return UUID.valueOf(property.getValue());
		}
		return null;
	}


	public void setWorkingCopy(IBuildDefinition workingCopy) {
		fWorkingCopy = workingCopy;
	}
}
