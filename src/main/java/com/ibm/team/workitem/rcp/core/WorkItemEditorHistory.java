package com.ibm.team.workitem.rcp.core;

import java.util.List;

/**
 *Interface for WorkItemEditorHistory object retrieved from client model root
 */
public interface WorkItemEditorHistory extends Adaptable {

	/**
	 * @return List of internal contents of the WorkItemEditorHistory object
	 */
    public List getInternalContents();

    /**
     * Unsets the contents of a WorkItemEditorHistory object
     */
    public void unsetInternalContents();

    /**
     * Determines if the internal contents of an object are set
     * @return true if the contents are set, false otherwise
     */    
    public boolean isSetInternalContents();

}
