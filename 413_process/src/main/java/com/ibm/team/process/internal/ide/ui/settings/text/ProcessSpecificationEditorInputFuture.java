/*
 * Defers building a process specification editor input until it is needed. The handle is resolved
 * to a complete process container through the repository's item manager and wrapped in a
 * ProcessSpecificationEditorInput bound to the shared working copy. Equality is arranged so that
 * this future and a connected editor input can match each other.
 */
package com.ibm.team.process.internal.ide.ui.settings.text;

import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.common.IProcessContainerHandle;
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

public class ProcessSpecificationEditorInputFuture extends AbstractItemEditorInputFuture {

	private boolean fShared;

	public ProcessSpecificationEditorInputFuture(IProcessContainerHandle processContainerHandle, boolean shared) {
		super(processContainerHandle);
		this.fShared = shared;
	}

	public boolean isShared() {
		return fShared;
	}

	/**
	 * Throws a CoreException when the handle is not a process container handle. That exception is
	 * not caught by the catch clause below, so it reaches the caller unchanged. Repository errors
	 * from the fetch are wrapped in a CoreException that keeps the cause.
	 */
	protected IEditorInput constructEditorInput(IProgressMonitor monitor) throws CoreException {
		IItemHandle handle = getItemHandle();
		ITeamRepository repo = (ITeamRepository)handle.getOrigin();
		try {
			IItemManager manager = repo.itemManager();
			if (handle instanceof IProcessContainerHandle) {
				// A complete item is needed because the editor input constructor throws
				// IllegalArgumentException for an incomplete container.
				final IProcessContainer processContainer = (IProcessContainer)manager.fetchCompleteItem(handle, 0, monitor);
				return new ProcessSpecificationEditorInput(processContainer, true);
			}else{
				throw new CoreException(
						new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, Messages.ProcessSpecificationEditorInputFuture_0, null)); //$NON-NLS-1$
			}
		} catch (TeamRepositoryException e) {
			throw new CoreException(
					new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, Messages.ProcessSpecificationEditorInputFuture_1, e)); //$NON-NLS-1$
		}
	}


	public boolean equals(Object object) {
		if (object == this) return true;
		if (object instanceof ProcessSpecificationEditorInput) {
			ProcessSpecificationEditorInput input = (ProcessSpecificationEditorInput)object;
			// An input that does not connect to the working copy is never equal. This mirrors
			// ProcessSpecificationEditorInput.isEquivalentInputClass, which accepts this class
			// only for connected inputs.
			if (!input.connectToWorkingCopy()) return false;

		}
		return super.equals(object);
	}

	protected boolean isEquivalentInputClass(Class theClass) {
		return this.getClass().equals(theClass) || (ProcessSpecificationEditorInput.class.equals(theClass));
	}
}
