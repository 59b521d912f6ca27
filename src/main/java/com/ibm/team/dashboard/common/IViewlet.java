package com.ibm.team.dashboard.common;

import java.util.List;

/**
 * Interface for a viewlet
 */
public interface IViewlet {

	/**
	 * Get the id of the viewlet definition
	 * @return the id of the viewlet definition
	 */
	String getDefinitionId();
	
	/**
	 * Get the relative URL for the viewlet icon
	 * @return the relative URL
	 */
	String getIcon();

	/**
	 * Get the viewlet's memento
	 * @return the memento
	 */
	IMemento getMemento();

    /**
     * Get the viewlet preferences
     * @return the preferences
     */
	List<IPreference> getPreferences();
	
	/**
	 * Gets the viewlet's title
	 * @return the viewlet title
	 */
	String getTitle();
	
	/**
	 * Gets the viewlet definition's version
	 * @return the viewlet version
	 */
	String getVersion();
	
	/**
	 * Set the id of the viewlet definition
	 */
	void setDefinitionId(String id);

	/**
	 * Set the relative URL for the viewlet icon
	 */
	void setIcon(String url);

	/**
	 * Sets the viewlet's title
	 */
	void setTitle(String title);

	/**
	 * Sets the viewlet definition's version
	 */
	void setVersion(String version);
}
