/*
 * Defers building a ProcessStateEditorInput until the process definition is fetched.
 * constructEditorInput loads the complete definition and always produces an input connected to the
 * shared working copy. equals and isEquivalentInputClass let a future match such an input, but an
 * input that does not connect never equals a future.
 */
package com.ibm.team.process.internal.ide.ui.settings.text;

import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessDefinitionHandle;
import com.ibm.team.process.internal.ide.ui.editors.AbstractItemEditorInputFuture;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IEditorInput;

/**
 * Editor input future for a ProcessStateEditorInput.
 */
public class ProcessStateEditorInputFuture extends AbstractItemEditorInputFuture {

	private boolean fShared;

	public ProcessStateEditorInputFuture(IProcessDefinitionHandle processDefinitionHandle, boolean shared) {
		super(processDefinitionHandle);
		fShared = shared;
	}

	public boolean isShared() {
		return fShared;
	}
	
	/**
	 * The full fetch is required because ProcessStateEditorInput rejects incomplete definitions,
	 * and the repository comes from the handle's origin. A repository failure becomes a
	 * CoreException with the _1 message. A handle of any other type falls through to the _0 error.
	 */
	protected IEditorInput constructEditorInput(IProgressMonitor monitor) throws CoreException {
	    IItemHandle handle = getItemHandle();
	    ITeamRepository repo = (ITeamRepository)handle.getOrigin();
		try {
			if (handle instanceof IProcessDefinitionHandle) {
			    IItemManager manager = repo.itemManager();
			    IProcessDefinition definition = (IProcessDefinition) manager.fetchCompleteItem(handle,
			    		0, monitor);
			    return new ProcessStateEditorInput(definition, true);
			}
		} catch (TeamRepositoryException e) {
		    throw new CoreException(new Status(
		                    IStatus.ERROR, 
		                    "com.ibm.team.process.ide.ui", //$NON-NLS-1$
		                    0,
		                    Messages.ProcessStateEditorInputFuture_1, 
		                    e));
		}
		throw new CoreException(new Status(
		                IStatus.ERROR, 
		                "com.ibm.team.process.ide.ui", //$NON-NLS-1$
		                0,
		                Messages.ProcessStateEditorInputFuture_0, 
		                null));
    }

	/**
	 * Private inputs are rejected before the base comparison, matching ProcessStateEditorInput,
	 * which treats a future as equivalent only when it connects.
	 */
	public boolean equals(Object object) {
		if (object == this)
			return true;
		if (object instanceof ProcessStateEditorInput) {
			ProcessStateEditorInput input = (ProcessStateEditorInput)object;
			if (!input.connectToWorkingCopy())
				return false;
		}
		return super.equals(object);
	}
	
	// must use exact class, but need to be able to equate to the ProcessStateEditorInput
	protected boolean isEquivalentInputClass(Class theClass) {
		// Besides its own class, only ProcessStateEditorInput is accepted, so the base equality
		// check can pair a future with a loaded input.
		if (!getClass().equals(theClass)) {
			if (ProcessStateEditorInput.class.equals(theClass)) {
				return true;
			}
			return false;
		}
		return true;
	}

}
