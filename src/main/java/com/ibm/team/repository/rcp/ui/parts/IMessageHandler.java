package com.ibm.team.repository.rcp.ui.parts;

import org.eclipse.core.runtime.IStatus;

/**
 * Receives status messages. ControlSiteDecorator ignores them.
 */
public interface IMessageHandler {
    public static int ID_NO_ICON = -1163014131;
    
    /**
     * Set the status of the part to the specified status.  
     * @param status
     */
    public void setStatus(IStatus status);
 
}
