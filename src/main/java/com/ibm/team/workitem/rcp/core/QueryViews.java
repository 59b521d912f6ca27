package com.ibm.team.workitem.rcp.core;

import java.util.List;

/**
 * Model object interface representing the internal contents list of query views. 
 * Designed to be in container list of model root for persistence.
 */
public interface QueryViews extends Adaptable {

	/**
	 * @return List of internal contents of the QueryViews object
	 */
    public List getInternalContents();

    /**
     * Unsets the contents of a QueryViews object
     */
    public void unsetInternalContents();

    /**
     * Determines if the internal contents of an object are set
     * @return true if the contents are set, false otherwise
     */    
    public boolean isSetInternalContents();

}
