/*
 * Binds an editor part to a working copy. The input must be an IWorkingCopyFactory; the
 * constructor allocates a copy from the shared manager and registers it with the site. dispose
 * releases the copy by the same factory before base cleanup.
 */
package com.ibm.team.repository.rcp.ui.parts;

import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopy;
import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopyFactory;
import com.ibm.team.repository.rcp.ui.workingcopy.WorkingCopies;

import org.eclipse.core.runtime.CoreException;

public class AbstractEditorPart extends AbstractPart {

	private IWorkingCopyFactory workingCopyFactory;

	private IWorkingCopy workingCopy;

	public AbstractEditorPart(IControlSite site, Object input) {
		super(site, input);
		// Rejection happens after super has already hooked the dispose listener onto the site's
		// parent.
		if (!(input instanceof IWorkingCopyFactory)) {
			throw new IllegalArgumentException();
		}
		this.workingCopyFactory = (IWorkingCopyFactory)input;

		try {
			this.workingCopy = WorkingCopies.getWorkingCopyManager().allocate(workingCopyFactory);
		} catch (CoreException e) {
			// The checked CoreException is wrapped unchecked, so construction fails outright.
			throw new RuntimeException(e);
		}
		site.addInput(workingCopy);
	}

	protected IWorkingCopy getWorkingCopy() {
		return workingCopy;
	}

	protected void dispose() {
		WorkingCopies.getWorkingCopyManager().deallocate(workingCopyFactory);
		super.dispose();
	}
}
