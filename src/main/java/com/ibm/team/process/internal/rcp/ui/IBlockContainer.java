package com.ibm.team.process.internal.rcp.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

/**
 * Services a UI block needs from its host: shell, status reporting, default button and its layout,
 * finishing, and page-completion state.
 */
public interface IBlockContainer
{
	public abstract void setStatus(IStatus status);

	public abstract Shell getShell();

	public abstract GridData setLayoutData(Button button);

	public abstract Button getDefaultButton();

	public abstract void finish();

	public abstract void setPageComplete(boolean b);

	public abstract boolean isPageComplete();
	
	/**
	 * Return <code>true</code> if it makes sense to allow an editor to be opened.  This may
	 * depend on the context in which the block is being used.  For example, its not sensible
	 * to open an editor in the synchronization services wizard. 
	 */
	public boolean allowOpenEditorsOnFinish();

}
