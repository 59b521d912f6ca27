package com.ibm.team.workitem.rcp.core;

import java.util.List;

/**
 * Model object interface representing a container of queries.
 * Designed to be in container list of model root for persistence
 * 
 */
public interface Queries extends Adaptable {

	/**
	 * @return List of internal contents of the Queries object
	 */
    public List getInternalContents();

    /**
     * Unsets the contents of a Queries object
     */
    public void unsetInternalContents();

    /**
     * Determines if the internal contents of an object are set
     * @return true if the contents are set, false otherwise
     */    
    public boolean isSetInternalContents();

}
