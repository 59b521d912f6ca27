/*
 * Holds an editable copy of a project area's process-provider settings: whether the area supplies
 * process to others, whether it uses a provider, and which provider it uses (a local project area
 * or a remote cached provider). The constructor reads only the two flags from the underlying
 * project area. asyncUpdate later fetches the provider item off the calling thread and fires a
 * change event. Setters mark the copy dirty and fire change events, and syncSave writes the fields
 * back onto a mutable project area. dispose clears the flags, and a copy with both flags null
 * counts as disposed, so a pending update does nothing.
 */
package com.ibm.team.process.internal.client.workingcopies;

import com.ibm.team.process.client.workingcopies.IUpdateContext;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.client.IProcessInternalClientService;
import com.ibm.team.process.internal.common.IProcessProviderCacheItemHandle;
import com.ibm.team.process.internal.common.ProcessProviderCacheItem;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.process.internal.common.enterprise.IProcessProvider;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Process Provider Working Copy - We care about three values that are related
 * Does this process area supply process for others? (IsProvider) Does this
 * process use a process from some provider? (UsesProcessProvider) What is the
 * process provider? (ProcessProvider)
 * 
 * Setting the process provider also determines the UsesProcessProvider value
 * (UsesProcessProvider == (ProcessProvider != null)).
 * 
 * Saving fails if UsesProcessProvider is true but there is no ProcessProvider.
 */
public class ProcessProviderWorkingCopy extends PropertyWorkingCopy implements IPropertyWorkingCopy {

	/**
	 * Property name of the event fired after asyncUpdate has reloaded the provider; that event
	 * carries no old or new value.
	 */
	public static String PROCESS_PROVIDER_SETTING_EVENT_PROPERTY = "ProcessProviderChange"; //$NON-NLS-1$

	public static final String USES_PROCESS_EVENT_PROPERTY = "ProcessProviderUsesChange"; //$NON-NLS-1$
	private static final String IS_PROCESS_EVENT_PROPERTY = "ProcessProviderIsChange"; //$NON-NLS-1$
	public static final String PROCESS_PROVIDER_EVENT_PROPERTY = "ProcessProviderProjectAreaChange"; //$NON-NLS-1$
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	private Boolean fIsProcessProvider;
	private Boolean fUsesProcessProvider;
	private IProcessProvider fProcessProvider;
	/**
	 * The owning project-area working copy; its underlying area supplies the initial flags and the
	 * repository.
	 */
	private ProjectAreaWorkingCopy fProjectAreaWorkingCopy;
	/**
	 * Repository the project area came from; provider items and the process client library are
	 * fetched through it.
	 */
	protected ITeamRepository fCachedTeamRepository;
	
	/**
	 * True when fProcessProvider is a remote cache item rather than a local project area; syncSave
	 * uses it to choose which field to write.
	 */
	private boolean fIsRemote;
	/**
	 * Display title of the remote server; it is empty unless a remote provider was loaded.
	 */
	private String fRemoteServerTitle;

	public ProcessProviderWorkingCopy(ProjectAreaWorkingCopy projectAreaWorkingCopy) {
		fProjectAreaWorkingCopy = projectAreaWorkingCopy;
		ProjectArea projectArea = (ProjectArea) fProjectAreaWorkingCopy.getUnderlyingProcessArea();
		fCachedTeamRepository = (ITeamRepository) projectArea.getOrigin();	
		// fProcessProvider stays null here until asyncUpdate fetches it.
		updateFields(projectArea);
	}

	private void updateFields(ProjectArea projectArea) {
		fIsProcessProvider = projectArea.isProcessProvider();
		// A remote provider counts as used just like a local one, so both handles are checked.
		fUsesProcessProvider = projectArea.getProcessProvider() != null || projectArea.getRemoteProcessProvider() != null;
	}

	public Boolean getIsProcessProvider() {
		return fIsProcessProvider;
	}

	public Boolean getUsesProcessProvider() {
		return fUsesProcessProvider;			
	}

	public IProcessProvider getProcessProvider() {
		return fProcessProvider;
	}

	/**
	 * Asynchronously fetches the process provider of the given project area
	 * and uses it to update this working copy
	 */
	public void asyncUpdate(final IProjectArea projectArea, final int flags, IUpdateContext context, IProgressMonitor monitor) {
		if (isDisposed())
			return;
		IUpdateRequest updateRequest = new UpdateRequest(Messages.getString("ProcessProviderWorkingCopy.JOB_NAME")) { //$NON-NLS-1$
			public IStatus execute(IUpdateContext context, IProgressMonitor monitor) {
				// The copy may be disposed while the request waits to run, so the check is
				// repeated here.
				if (ProcessProviderWorkingCopy.this.isDisposed())
					return Status.OK_STATUS;
				// The 1000 units match the sub-monitors in updateProcessProviderFromProjectArea:
				// all 1000 for a local fetch, or 500 for the remote item and 500 for the server
				// title.
				monitor.beginTask("", 1000); //$NON-NLS-1$
				try {
					ProjectArea teamArea = (ProjectArea) projectArea;		
					updateProcessProviderFromProjectArea(teamArea, flags, monitor);

					// The flags are refreshed after the fetch so they agree with the provider that
					// was just loaded.
					updateFields(teamArea);

					fireWorkingCopyChanged(new WorkingCopyChangeEvent(ProcessProviderWorkingCopy.this, PROCESS_PROVIDER_SETTING_EVENT_PROPERTY, null, null));
				} catch (TeamRepositoryException e) {
					// A failure that happens after dispose is dropped instead of being reported as
					// an error.
					if (ProcessProviderWorkingCopy.this.isDisposed())
						return Status.OK_STATUS;
					return new Status(IStatus.ERROR, "com.ibm.team.process.client", 0, getName(), e); //$NON-NLS-1$
				} finally {
					monitor.done();
				}

				return Status.OK_STATUS;
			}
		};

		ExecUtil.asyncExec(updateRequest, context, monitor);
	}

	public boolean isDisposed() {
		// dispose sets both flags to null, and that is what marks the copy as disposed.
		if (fIsProcessProvider == null && fUsesProcessProvider == null) {
			return true;
		} else {
			return false;
		}
	}

	public void dispose() {
		fIsProcessProvider = null;
		fUsesProcessProvider = null;
		fProcessProvider = null;

		super.dispose();
	}

	public void syncSave(IProjectArea mutableProjectArea, List processItemsToSaveCollector, SubProgressMonitor subProgressMonitor)                         
			throws TeamRepositoryException {

		ProjectArea teamArea = (ProjectArea) mutableProjectArea;
		// A local provider and a remote provider are never both saved: whichever is not in use is
		// cleared, with null for the local one and an empty string for the remote URL.
		if (fUsesProcessProvider) {	
			
			// If uses is true but no provider was chosen, for example after
			// setUsesProcessProvider(true) without a setProcessProvider call, the save fails.
			if (fProcessProvider == null) {
				throw new TeamRepositoryException(Messages.getString("ProcessProviderWorkingCopy.NO_PROCESS_PROVIDER_EXCEPTION_MESSAGE")); //$NON-NLS-1$
			} else {				
				if(isProcessProviderRemote()) {
					// A remote provider is stored by the URL taken from its cache item.
					teamArea.setRemoteProcessProviderUrl(((ProcessProviderCacheItem) fProcessProvider).getProcessProviderUrl());
					teamArea.setProcessProvider(null);
				} else {
					teamArea.setProcessProvider((ProjectArea) fProcessProvider);
					teamArea.setRemoteProcessProviderUrl(EMPTY_STRING);
				}
			}
		} else {
			teamArea.setProcessProvider(null);
			teamArea.setRemoteProcessProviderUrl(EMPTY_STRING);		
		}
		// The provider flag is written whatever the uses setting is.
		teamArea.setIsProcessProvider(fIsProcessProvider);
	}

	public void setIsProcessProvider(Boolean isProcessProvider) {
		if (isProcessProvider != fIsProcessProvider) {
			Boolean oldValue = fIsProcessProvider;
			fIsProcessProvider = isProcessProvider;
			setDirty(true, true);
			fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, IS_PROCESS_EVENT_PROPERTY, oldValue, fIsProcessProvider));
		}
	}

	public void setUsesProcessProvider(Boolean usesProcessProvider) {
		if (usesProcessProvider != fUsesProcessProvider) {
			Boolean oldValue = fUsesProcessProvider;
			fUsesProcessProvider = usesProcessProvider;
			// Turning use off also drops the chosen provider, so a later save clears both provider
			// fields.
			if (!usesProcessProvider) {
				fProcessProvider = null;
			}
			setDirty(true, true);
			fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, USES_PROCESS_EVENT_PROPERTY, oldValue, fUsesProcessProvider));
		}
	}

	public void setProcessProvider(IProjectArea processProvider) {
		IProcessProvider oldProvider = fProcessProvider;
		fProcessProvider = (ProjectArea) processProvider;
		// The uses flag follows the provider: a non-null provider sets it to true and null sets it
		// to false.
		fUsesProcessProvider = (fProcessProvider != null) ? true : false;
		if(processProvider != null) {
			// Choosing a local project area replaces any remote provider, so the remote state is
			// reset.
			fIsRemote = false;
			fRemoteServerTitle = EMPTY_STRING;
		}		
		setDirty(true, true);
		fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, PROCESS_PROVIDER_EVENT_PROPERTY, oldProvider, fProcessProvider));
	}

	public ITeamRepository getOrigin() {
		return fCachedTeamRepository;
	}
	
	public boolean isProcessProviderRemote() {
		return fIsRemote;
	}
	
	private void updateProcessProviderFromProjectArea(ProjectArea area, int flags, IProgressMonitor monitor) throws TeamRepositoryException {
		// State is reset first, so an area without a provider ends with a null provider, not
		// remote, and an empty title.
		fProcessProvider = null;
		fIsRemote = false;
		IProjectAreaHandle processProvider = area.getProcessProvider();
		fRemoteServerTitle = EMPTY_STRING;
		// A local provider handle takes precedence; the remote handle is read only when there is
		// no local one.
		if (processProvider != null) {
			IItemManager itemManager = fCachedTeamRepository.itemManager();
			fProcessProvider = (ProjectArea) itemManager.fetchCompleteItem(processProvider, flags, new SubProgressMonitor(monitor, 1000));
		} else {			
			IProcessProviderCacheItemHandle remoteProvider = area.getRemoteProcessProvider();
			if(remoteProvider != null) {
				IItemManager itemManager = fCachedTeamRepository.itemManager();
				fProcessProvider = (ProcessProviderCacheItem) itemManager.fetchCompleteItem(remoteProvider, flags, new SubProgressMonitor(monitor, 500));
				fIsRemote = true;
				// The remote server's title comes from the process client library, looked up by
				// the provider URL.
				final IProcessInternalClientService client = (IProcessInternalClientService) getOrigin().getClientLibrary(IProcessInternalClientService.class);
				fRemoteServerTitle = client.getTitleForRemoteSever(((ProcessProviderCacheItem)fProcessProvider).getProcessProviderUrl(), new SubProgressMonitor(monitor, 500));
			}
		}
	}

	public String getRemoteServerTitle() {
		return fRemoteServerTitle;
	}
}
