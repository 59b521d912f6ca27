package com.ibm.team.interop.service;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Map;

/**
 * Common methods shared between external and Jazz repository managers.
 */
public interface IInteropRepositoryManager {
	/**
	 * Indicates whether the synchronized work item property identified by
	 * <code>propertyName</code> and the synchronized external object property
	 * identified by <code>externalPropertyName</code> are considered to be
	 * equal, taking into account the given preferences. Either value may be
	 * <code>null</code>; however, both may not be. Note: This method should only be called when
	 * there is enough condifience in comparing the content of external object with the Jazz one,
	 * even before the content is synced for the property in question.
	 * <p>
	 * Examples of when this method can be called:
	 * 1. When finding exiting counterpart id in external repository to a id in Jazz, after the propety value
	 *    is retrieved for both external object (e.g., using getState) and Jazz workitem (e.g., using
	 *    transform). And both of the property values can be uniquely identifying the object.
	 * 2. When finding exiting counterpart id in Jazz repository to a id from external repository, using
	 *    the link in the Jazz workitem. The property name in Jazz item is known and can uniquely identifying
	 *    the workitem.
	 * @param propertyName work item property name
	 * @param value1 work item property value
	 * @param value2 external object property value
	 * @param preferences preferences controlling the synchronization process
	 * @return <code>true</code> if the values are equal or <code>null</code> if
	 *     the method does not define equality in the given context
	 * @throws TeamRepositoryException 
	 */
	public Boolean equalProperty(String propertyName, Object value1, Object value2, Map<String, ?> preferences) throws TeamRepositoryException;
	
	/**
	 * Merges the given work item property value and an external object property
	 * represented in the synchronization engine's encoding.
	 * @param propertyName work item property name
	 * @param base base work item property value
	 * @param value1 new work item property value
	 * @param value2 new external object property value
	 * @param preferences preferences controlling the synchronization process
	 * @return merged property value
	 * @throws TeamRepositoryException 
	 */
	public Object mergeProperty(String propertyName, Object base, Object value1, Object value2, Map<String, ?> preferences) throws TeamRepositoryException;
}
