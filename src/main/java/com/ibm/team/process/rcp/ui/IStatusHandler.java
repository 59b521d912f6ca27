package com.ibm.team.process.rcp.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Handler that reports a status and provides a composite and button layout.
 */
public interface IStatusHandler
{
    /**
     * This method is called to inform the user of errors, warnings, or information.
     */
    public void setStatus(IStatus status);
	
	public Composite getComposite();
	
	/**
	 * Applies the handler's button layout to the given button and returns the GridData used.
	 */
	public GridData setButtonLayoutData(Button button);
}
