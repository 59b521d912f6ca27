/*
 * Loads a project area in the background and builds its editor input. It logs in if needed,
 * fetches the area and its process provider (local, remote or none), refreshes the process client
 * cache, then creates a ProjectAreaEditorInput and starts initialising its working copy. A
 * repository failure returns a ProjectAreaEditorErrorInput instead of throwing. The Refresher
 * later uses that error input to retry.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.client.IProcessInternalClientService;
import com.ibm.team.process.internal.common.IProcessProviderCacheItem;
import com.ibm.team.process.internal.common.IProcessProviderCacheItemHandle;
import com.ibm.team.process.internal.common.ProcessProviderCacheItem;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessSpecificationEditorInput;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.ui.IEditorInput;

/**
 * An input that is yet to be created.  Useful because it allows us start
 * an editor in the UI thread that needs to load a project area in 
 * a background thread.
 */
public class ProjectAreaEditorInputFuture extends ProcessAreaEditorInputFuture {

	public ProjectAreaEditorInputFuture(IProjectAreaHandle projectArea, String activePageId) {
		super(projectArea,activePageId);
	}

	protected IEditorInput constructEditorInput(IProgressMonitor monitor) throws CoreException {
		// The 1000 units are shared across the steps. For example, an already logged-in session
		// with a local provider reports 300 + 400 + 200 = 900 units.
		SubMonitor progress = SubMonitor.convert(monitor, 1000);
		
		IItemHandle handle = getItemHandle();
		try {
			// A handle that is not a project area handle raises a CoreException. Only
			// TeamRepositoryException is caught below, so this one reaches the caller.
			if (!(handle instanceof IProjectAreaHandle)) {
				throw new CoreException(new Status(Status.ERROR, "com.ibm.team.process.ide.ui", 0, Messages.ProjectAreaEditorInputFuture_0, null)); //$NON-NLS-1$
			}
			if (!getTeamRepository().loggedIn()) {
				getTeamRepository().login(progress.newChild(400));
			} else {
				progress.worked(300);
			}
			IItemManager itemManager = getTeamRepository().itemManager();
			IProjectArea projectArea = (IProjectArea) itemManager.fetchCompleteItem(handle,1,progress.newChild(400));
			ProcessSpecificationEditorInput specInput = new ProcessSpecificationEditorInput(projectArea,true);
			IProjectAreaHandle processProviderHandle = ((ProjectArea)projectArea).getProcessProvider();
			IProcessProviderCacheItemHandle remoteProcessProviderHandle = ((ProjectArea)projectArea).getRemoteProcessProvider();
			
			// A local process provider takes precedence, and the remote cache item is fetched only
			// when there is none.
			if (processProviderHandle != null) {
				IProjectArea processProvider = (IProjectArea) itemManager.fetchCompleteItem(processProviderHandle, 1, progress.newChild(200));
				specInput.setProcessProvider((ProjectArea)processProvider);
			} else if (remoteProcessProviderHandle != null) {
				IProcessProviderCacheItem remoteProcessProvider = (IProcessProviderCacheItem) itemManager.fetchCompleteItem(remoteProcessProviderHandle, 1, progress.newChild(500));
				specInput.setProcessProvider((ProcessProviderCacheItem)remoteProcessProvider);
			} else {
				progress.worked(200);
			}
			// force the process client cache to be refreshed
			ITeamRepository repository = (ITeamRepository) projectArea.getOrigin();
			IProcessInternalClientService processClient = (IProcessInternalClientService) repository.getClientLibrary(IProcessInternalClientService.class);
			processClient.refreshProcessCache();
			ProcessAreaEditorInput input = new ProjectAreaEditorInput(projectArea, getActivePageId(),specInput);
			IProcessAreaWorkingCopy workingCopy = input.getProcessAreaWorkingCopy();
			// Initialisation is started asynchronously, so the returned input's working copy may
			// not be ready yet.
			workingCopy.asyncInitialize(null);
			workingCopy.requestUpdateContext();
			return input;
		} catch (TeamRepositoryException x) {
			return new ProjectAreaEditorErrorInput(handle, getName(), new Status(Status.ERROR, "com.ibm.team.process.ide.ui", 0, Messages.ProjectAreaEditorInputFuture_1 , x)); //$NON-NLS-1$
		} finally {
			// Runs on every path, including the thrown CoreException.
			monitor.done();
		}
	}

	protected boolean isEquivalentInputClass(Class theClass) {
		if (this.getClass().equals(theClass) || ProjectAreaEditorInput.class.equals(theClass) || ProjectAreaEditorErrorInput.class.equals(theClass) )
			return true;
		return false;
	}
}
