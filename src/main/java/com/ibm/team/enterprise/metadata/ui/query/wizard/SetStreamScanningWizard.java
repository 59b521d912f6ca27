/*
 * Loads the per-stream scanning flags for a process area's project area in a background job, shows
 * them on one checkbox page, and sends the edited flags back on finish. The fetch starts only from
 * init(IProcessAreaHandle); the workbench init does nothing. The job stores its result in fStreams
 * and then pushes it to the page on the UI thread. performFinish writes each map's "scanFlag" from
 * its check state, serializes the list as a JSON array, and sends it through the same client
 * inside the container's progress run.
 */
package com.ibm.team.enterprise.metadata.ui.query.wizard;

import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.enterprise.metadata.client.collection.ClientFactory;
import com.ibm.team.enterprise.metadata.client.collection.IMetadataCollectionClient;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.scm.common.IWorkspace;

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class SetStreamScanningWizard extends Wizard implements IWorkbenchWizard{
	private SetStreamScanningFirstPage fFirstPage;
	/**
	 * Set by the job to the parsed JSON array, which is used directly as the list of stream maps.
	 */
	private List<Map<String,String>> fStreams  = null;
	/**
	 * Created inside the job and reused by performFinish, so finishing relies on the job having
	 * run.
	 */
	private IMetadataCollectionClient fClient;
	
	private List<IWorkspace> initialSelectedStreams;

	public SetStreamScanningWizard() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#canFinish()
	 */
	public boolean canFinish() {
		return super.canFinish();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages() {
		super.addPages();
		// If pages are added before the job finishes, the page receives null here and is filled
		// later from jobFinished.
		fFirstPage = new SetStreamScanningFirstPage(
				Messages.SetStreamScanningWizardPageTitle,fStreams);
		fFirstPage
		.setTitle(Messages.SetStreamScanningWizardPageTitle);
		fFirstPage
		.setDescription(Messages.SetStreamScanningWizardPageDescription);
		addPage(fFirstPage);

	}

	public void init(final IProcessAreaHandle processAreaHandle) {

		setWindowTitle(Messages.SetStreamScanningWizardTitle);
		final ITeamRepository teamRepository = (ITeamRepository) processAreaHandle.getOrigin();
		Job getScanningStatusJob = new TeamBuildJob(Messages.Job_RetrieveScanStatus_Name, true,
				teamRepository) {
			
		    @Override
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				fClient = ClientFactory.getMetadataCollectionClient(teamRepository);
				String jsonString = "{}"; //$NON-NLS-1$
				IProjectAreaHandle projectAreaHandle;
				// A project area handle is used as is; any other process area is fetched in full
				// to find the project area that owns it.
				if (processAreaHandle instanceof IProjectAreaHandle) {
					projectAreaHandle = (IProjectAreaHandle) processAreaHandle;
				} else {
					IProcessArea processArea = (IProcessArea) teamRepository.itemManager().fetchCompleteItem(
							processAreaHandle, IItemManager.DEFAULT,
							monitor);
					projectAreaHandle = processArea.getProjectArea();
				}
				jsonString = fClient.getScanningStatusForStreams(projectAreaHandle, monitor);
				JSONArray jsonArray = JSONArray.parse(new StringReader(jsonString));
				fStreams = jsonArray;
				return Status.OK_STATUS;
			}
			
			@Override
			protected void jobFinished(IStatus status) {
				// Widget updates are moved to the display thread with asyncExec. This runs
				// whatever the job status is, passing the page whatever fStreams holds.
				Display.getDefault().asyncExec(new Runnable() {
		            @Override
                    public void run(){
		                if (fFirstPage != null) {
    		                fFirstPage.handleScanningStatusFinished(fStreams);
    		                // Applied after the fetched data so the initial selection adds checks
    		                // on top of those from "scanFlag".
    		                if (initialSelectedStreams != null) {
    		                    fFirstPage.setInitialSelectedStreams(initialSelectedStreams);
    		                }
		                }
		            }
		        });
			}
		};
		getScanningStatusJob.schedule();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	public boolean performFinish() {

		JSONArray jsonArray = new JSONArray();
		
		for (Map<String,String> stream : fStreams) {
			String scanFlag = "false";
			if (fFirstPage.getViewer().getChecked(stream)) {
				scanFlag = "true";
			}
			// Changes the map in place, so the list the page shows carries the new flag as well.
			stream.put("scanFlag",scanFlag);
			JSONObject jsonObject = new JSONObject();
			jsonObject.putAll(stream);
			jsonArray.add(jsonObject);
		}
		
		IRunnableWithProgress op = new IRunnableWithProgress() {
			@Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					fClient.updateScanningStatusForStreams(jsonArray.toString(), monitor);
				} catch (TeamRepositoryException tre) {
					throw new InvocationTargetException(tre);
				}
			}
		};

		try {
			// fork true runs the update off the UI thread; cancelable false disables the cancel
			// button.
			getContainer().run(true, false, op);
		} catch (InvocationTargetException ite) {
			// A server failure is shown in an error dialog, yet the method still returns true, so
			// the wizard closes.
			MessageDialog.openError(getShell(), Messages.SetStreamScanningWizardTitle, ite.getTargetException()
					.getMessage());
		} catch (InterruptedException ie) {
			throw new OperationCanceledException();
		}

		return true;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		
	}

	public void setInitialSelectedStreams(List<IWorkspace> initialSelectedStreams) {
		// Copied so later changes to the caller's list do not affect the wizard; a null argument
		// makes the ArrayList constructor throw NullPointerException.
		this.initialSelectedStreams = new ArrayList<IWorkspace>(initialSelectedStreams);
	}
}
