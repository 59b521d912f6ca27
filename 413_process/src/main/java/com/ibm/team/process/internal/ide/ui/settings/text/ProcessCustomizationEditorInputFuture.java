package com.ibm.team.process.internal.ide.ui.settings.text;

import com.ibm.team.process.client.workingcopies.IProjectAreaWorkingCopy;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.ide.ui.editors.AbstractItemEditorInputFuture;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.ui.IEditorInput;

/**
 * Input future for customization editor.
 */
public class ProcessCustomizationEditorInputFuture extends AbstractItemEditorInputFuture {

	/**
	 * Set once in the constructor and only reported by isShared; constructEditorInput does not
	 * read it.
	 */
	private boolean fShared;

	/**
	 * @param processArea -  the process area. Must not be <code>null</code>.
	 */
	public ProcessCustomizationEditorInputFuture(IProcessArea processArea, boolean shared) {
		// Only the item handle is kept, so the full process area is fetched again in
		// constructEditorInput. A null process area fails here.
		super(processArea.getItemHandle());
		fShared = shared;
	}

	/**
	 * Returns true if the editor is a working copy onto a shared project area
	 */
	public boolean isShared() {
		return fShared ;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.ide.ui.editors.AbstractItemEditorInputFuture#constructEditorInput(org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected IEditorInput constructEditorInput(IProgressMonitor monitor)
			throws CoreException {
		IItemHandle handle = getItemHandle();
		ITeamRepository repo = (ITeamRepository) handle.getOrigin();
		IProcessArea processArea;
		// The 1000 units are split evenly, 500 for each of the two fetches.
		monitor.beginTask(Messages.ProcessCustomizationEditorInputFuture_0, 1000);
		try {
			IItemManager manager = repo.itemManager();
			// Only process area handles are accepted. Any other handle fails with a CoreException
			// before anything is fetched.
			if (handle instanceof IProcessAreaHandle) {
				processArea = (IProcessArea) manager.fetchCompleteItem(handle, 0, new SubProgressMonitor(monitor, 500));
			} else {
				throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", IStatus.OK, Messages.ProcessCustomizationEditorInputFuture_1 , null)); //$NON-NLS-1$
			}
			// The process area holds only a handle to its project area, so the complete project
			// area needs a second fetch.
			IProjectArea cachedProjectArea = (IProjectArea) manager.fetchCompleteItem(processArea.getProjectArea(), 0, new SubProgressMonitor(monitor, 500));

			ProcessCustomizationEditorInput editorInput = new ProcessCustomizationEditorInput(processArea, cachedProjectArea, true);
			IProjectAreaWorkingCopy projectAreaWorkingCopy = editorInput.getPrivateProjectAreaWorkingCopy();
			// Start asynchronous initialization process.
			projectAreaWorkingCopy.asyncInitialize(null);
			// Uninitialized working copy is attached to editor. Don't wait for initialization process to end.
			return editorInput;
		} catch (TeamRepositoryException e) {
			// Repository failures are rethrown as CoreException, and the original exception is
			// kept as the cause.
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", IStatus.OK, Messages.ProcessCustomizationEditorInputFuture_2 , e)); //$NON-NLS-1$
		} finally {
			// Runs on success, on the wrong-handle error and on a repository failure.
			monitor.done();
		}
	}

	protected boolean isEquivalentInputClass(Class theClass) {
		// The future and the input it builds count as the same class, so an open editor can be
		// matched against either of them.
		if (this.getClass().equals(theClass) || ProcessCustomizationEditorInput.class.equals(theClass)) {
			return true;
		}
		return false;
	}

	public boolean equals(Object object) {
		if (object == this) {
			return true; // same instance
		}
		
		if (object instanceof ProcessCustomizationEditorInput) {
			ProcessCustomizationEditorInput editorInput = (ProcessCustomizationEditorInput) object;
			// If we can't connect to the working copy associated with the input, it has been closed.
			if (!editorInput.connectToWorkingCopy()) {
				return false;
			}
		}
		
		// An input whose working copy can still be connected, or any other object, is compared by
		// the superclass.
		return super.equals(object);
	}

}
