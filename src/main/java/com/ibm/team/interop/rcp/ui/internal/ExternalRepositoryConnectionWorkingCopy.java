/*
 * Holds an editable copy of an external repository connection, together with the project area it
 * names and the project areas connected to the repository. revert reloads these from the server on
 * the caller's thread, but only after a license check passes; a failed check disables reverts and
 * saves for the rest of this object's life. save runs a job and waits for it. The job stores its
 * result in fStatus rather than throwing, and save turns any non-OK status into a CoreException.
 * The admin and license client libraries are looked up once and then reused.
 */
package com.ibm.team.interop.rcp.ui.internal;

import com.ibm.team.interop.client.admin.IItemConnectorAdminClient;
import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.InteropFactory;
import com.ibm.team.interop.rcp.ui.InteropRcpUiPlugin;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ILicenseClient;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.workingcopy.AbstractWorkingCopy;
import com.ibm.team.repository.rcp.ui.workingcopy.SaveConflictException;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;

public class ExternalRepositoryConnectionWorkingCopy extends AbstractWorkingCopy {

	public ExternalRepositoryConnectionWorkingCopy(IExternalRepositoryConnection externalRepositoryConnection, ITeamRepository repository) {
		if (repository == null) {
			throw new IllegalArgumentException("repository cannot be null");
		}
		fRepository = repository;

		// A null connection starts a new, blank one. A non-working-copy is replaced by its working
		// copy, and its username and password are copied across.
		if (externalRepositoryConnection == null) {
			fExternalRepositoryConnection = InteropFactory.INSTANCE.creatExternalRepositoryConnection();
		} else {
			if (externalRepositoryConnection.isWorkingCopy()) {
				fExternalRepositoryConnection = externalRepositoryConnection;
			} else {
				fExternalRepositoryConnection = (IExternalRepositoryConnection) externalRepositoryConnection.getWorkingCopy();
				fExternalRepositoryConnection.setUsername(externalRepositoryConnection.getUsername());
				fExternalRepositoryConnection.setPassword(externalRepositoryConnection.getPassword());
			}
		}
	}

	public IExternalRepositoryConnection getExternalRepositoryConnection() {
		return fExternalRepositoryConnection;
	}

	public ITeamRepository getRepository() {
		return fRepository;
	}

	public IProjectArea getProjectArea() {
		// Joins fRevertJob before reading, so a reload running in that job finishes first. A
		// reload started through revert runs on the caller's thread instead.
		waitForRevertJob();
		return fProjectArea;
	}

	public void updateProjectArea(IProjectArea projectArea) {
		fProjectArea = projectArea;
	}

	public List<IProjectArea> getConnectedProjectAreas() {
		waitForRevertJob();
		// Stays an empty list until a revert succeeds, and again if no connected project areas are
		// registered.
		return fConnectedProjectAreas;
	}

	public IStatus getStatus() {
		return fStatus;
	}

	public boolean isLicensed() { 
		// fNoLicense is set only by doRevert, when the license check fails or throws.
		return !fNoLicense;
	}

	public void dispose() {

	}

	public ImageDescriptor getImage() {
		return null;
	}

	public String getName() {
		return null;
	}

	public String getToolTipText() {
		return null;
	}

	public void revert(IProgressMonitor progress) {
		// Marks the copy invalid while it reloads. doRevert sets it valid again on every return
		// path.
		this.setValid(false);
		doRevert(progress);
	}

	public void save(IProgressMonitor progress) throws CoreException, SaveConflictException {
		// Once unlicensed, save does nothing and throws nothing.
		if (fNoLicense) {
			return;
		}
		// Runs as a user job rather than a system job. runJob blocks until it ends, so fStatus
		// holds this save's outcome when it is checked below.
		fSaveJob.setSystem(false);
		runJob(fSaveJob);
		if (!fStatus.isOK()) {
			throw new CoreException(fStatus);
		}
	}

	public void saveAndOverwrite(IProgressMonitor progress) throws CoreException {
		
	}
	
	private void doRevert(IProgressMonitor monitor) {
		// fNoLicense never resets, so once the check has failed, later reverts skip the server
		// entirely.
		if (fNoLicense) {
			setValid(true);
			return;
		}
		// Cleared before the license check, so a failed check or a missing connection leaves both
		// empty.
		fProjectArea = null;
		fConnectedProjectAreas = Collections.emptyList();
		
		try {
			licenseClient().assertLicense(InteropRcpUiPlugin.LICENSED_OPERATION_ID, monitor);
		} catch (LicenseNotGrantedException e) {
			fStatus = StatusUtil.newStatus(this, Messages.ExternalConnection_NOT_LICENSED, e);
			fNoLicense = true;
			setValid(true);
			return;
		} catch (Throwable e) {
			fStatus = StatusUtil.newStatus(this, e);
			fNoLicense = true;
			setValid(true);
			return;
		}
		
		try {
			if (!fExternalRepositoryConnection.isNewItem()) {
				// A stored connection is looked up again by name. If it is gone, it becomes a new
				// blank connection and fStatus keeps its earlier value.
				IExternalRepositoryConnection externalRepositoryConnection = adminClient().findExternalRepositoryConnection(fExternalRepositoryConnection.getName(), monitor);
				if (externalRepositoryConnection == null) {
					fExternalRepositoryConnection = InteropFactory.INSTANCE.creatExternalRepositoryConnection();
					setValid(true);
					return;
				} else {
					fExternalRepositoryConnection = (IExternalRepositoryConnection)externalRepositoryConnection.getWorkingCopy();
					fExternalRepositoryConnection.setUsername(externalRepositoryConnection.getUsername());
					fExternalRepositoryConnection.setPassword(externalRepositoryConnection.getPassword());
				}
			}
			if (fExternalRepositoryConnection.getProjectArea() != null) {
				fProjectArea = (IProjectArea) fRepository.itemManager().fetchCompleteItem(fExternalRepositoryConnection.getProjectArea(), 0, monitor);
			}
			// The list is fetched only when it is non-empty. With zero handles it keeps the empty
			// list set above.
			List handles = ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(fRepository, false);
			if (handles.size() != 0) {
				fConnectedProjectAreas = fRepository.itemManager().fetchCompleteItems(
						handles,
						0, monitor);
			}
			fStatus= Status.OK_STATUS;
		} catch(TeamRepositoryException e) {
			// On a server error the fields may be partly filled; for example, the project area may
			// be loaded while the connected list is still empty.
			fStatus = StatusUtil.newStatus(this, Messages.ExternalRepositoryConnectionWorkingCopy_ERROR_RELOADING, e);
		}		
		setValid(true);
	}

	/**
	 * @param monitor
	 */
	private void doSave(IProgressMonitor monitor) {
		try {
			// The saved item comes back from the server. Its working copy is kept so that later
			// edits go into a fresh copy.
			fExternalRepositoryConnection = adminClient().saveExternalRepositoryConnection(fExternalRepositoryConnection, monitor);
			fExternalRepositoryConnection = (IExternalRepositoryConnection) fExternalRepositoryConnection.getWorkingCopy();

			fStatus = Status.OK_STATUS;
		} catch (TeamRepositoryException e) {
			fStatus = StatusUtil.newStatus(this, Messages.ExternalRepositoryConnectionWorkingCopy_ERROR_SAVING, e);
		}
	}


	/**
	 * This is a job that reloads the external repository connection from the server
	 */
	private Job fRevertJob = new Job(Messages.ExternalRepositoryConnectionWorkingCopy_RELOADING_JOB_NAME) {
		protected IStatus run(IProgressMonitor monitor) {
			doRevert(monitor);
			return Status.OK_STATUS;
		}
	};

	private Job fSaveJob = new Job(Messages.ExternalRepositoryConnectionWorkingCopy_SAVING_JOB_NAME) {
		protected IStatus run(IProgressMonitor monitor) {
			doSave(monitor);
			return Status.OK_STATUS;
		}
	};

	private final ITeamRepository fRepository;

	private IExternalRepositoryConnection fExternalRepositoryConnection;
	
	private IProjectArea fProjectArea;

	private List<IProjectArea> fConnectedProjectAreas;

	/**
	 * Runs a job, waiting for it to complete.
	 * @param job
	 */
	private void runJob(Job job) {
		job.schedule();

		try {
			// An interrupt is ignored and the caller goes on; a save would then read whatever
			// fStatus holds at that moment.
			job.join();
		} catch (InterruptedException e) {
			// ignore
		}
	}

	private void waitForRevertJob() {
		
		try {
			fRevertJob.join();
		} catch (InterruptedException e) {
			
		}
		
	}
	
	private IItemConnectorAdminClient adminClient() {
		if (fAdminClient == null) {
			// Looked up once, on first use, and cached in fAdminClient.
			fAdminClient = (IItemConnectorAdminClient)fRepository.getClientLibrary(IItemConnectorAdminClient.class);
		}
		return fAdminClient;
	}
	
	private ILicenseClient licenseClient() {
		if (fLicenseClient == null) {
			fLicenseClient = (ILicenseClient)fRepository.getClientLibrary(ILicenseClient.class);
		}
		return fLicenseClient;
	}
	
	/**
	 * Starts as OK, so getStatus reports OK before any revert or save has run.
	 */
	private IStatus fStatus = Status.OK_STATUS;
	private boolean fNoLicense;
	private IItemConnectorAdminClient fAdminClient;
	private ILicenseClient fLicenseClient;
}
