package com.ibm.team.workitem.rcp.ui.internal.wizards;

import java.util.Set;

/**
 * Holds Work Item information while work item wizards are running.
 */
public interface IExtractWorkItemWizardContext {

	/**
	 * Returns the set of property ID's that should be copied.
	 * 
	 * @return Set of property IDs to be copied
	 */
	public Set<String> getCopyProperties();

	/**
	 * Add a property ID to the set of properties to be copied.
	 * 
	 * @param property
	 *            the property id of the work item property to be copied
	 */
	public void addCopyProperty(String property);

	/**
	 * Remove a property from the set of property ids to be copied.
	 * @param property
	 *            the property id of the work item property to be copied
	 */
	public void removeCopyProperty(String property);
	
}
