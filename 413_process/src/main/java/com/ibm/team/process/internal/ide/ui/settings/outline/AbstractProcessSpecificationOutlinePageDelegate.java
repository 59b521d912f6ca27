package com.ibm.team.process.internal.ide.ui.settings.outline;

import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;

/**
 * Delegate used by a process specification outline page.
 */
public abstract class AbstractProcessSpecificationOutlinePageDelegate {

	/**
	 * Back reference used only so subclasses can trigger a refresh of the page.
	 */
	private final AbstractProcessSpecificationOutlinePage fOutlinePage;

	/**
	 * Creates a new instance of the delegate with a reference to the containing outline page.
	 * 
	 * @param outlinePage the outline page which contains this instance.
	 */
	protected AbstractProcessSpecificationOutlinePageDelegate(AbstractProcessSpecificationOutlinePage outlinePage) {
		// The page is fixed for the delegate's lifetime.
		fOutlinePage= outlinePage;
	}

	/**
	 * Refreshes the outline tree viewer.
	 */
	protected final void refreshOutlinePage() {
		// Goes through the page's disposed check and asynchronous refresh, so calling it after the
		// control is gone does nothing.
		fOutlinePage.refreshOutlineView();
	}

	/**
	 * Gives subclasses a chance to dispose of resources.
	 */
	public abstract void dispose();
	
	/**
	 * Mandatory notification that a new process state container working copy became available.
	 * {@link #removeProcessStateWorkingCopyListeners(IProcessContainerWorkingCopy)}
	 * will be called for every non-null {@code stateContainerWorkingCopy} that is added by this method.
	 * 
	 * @param stateContainerWorkingCopy the containing process state working copy
	 */
	public abstract void addProcessStateWorkingCopyListeners(IProcessContainerWorkingCopy stateContainerWorkingCopy);

	/**
	 * Mandatory notification that the given process state container working copy is no longer available for showing in the outline.
	 * The delegate most probably wants to dispose listeners here on this working copy.
	 * 
	 * @param stateContainerWorkingCopy the process state container working copy to remove
	 */
	public abstract void removeProcessStateWorkingCopyListeners(IProcessContainerWorkingCopy stateContainerWorkingCopy);
	
}
