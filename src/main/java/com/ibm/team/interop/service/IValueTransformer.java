package com.ibm.team.interop.service;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Map;

/**
 * An instance of this class enables arbitrary transfomations of the values of
 * synchronized attributes between a Jazz work item attribute and an external
 * object property in <code>IInteropItemService</code>.
 * <p>
 * This is intended to provide a fine-grain extension point for transforming
 * attribute values. The transfomations may include general group-to-and-from,
 * split-join, and property-conversion transformations.
 */
public interface IValueTransformer {
	/**
	 * Transforms a value of the synchronized external object property
	 * identified by <code>externalPropertyName</code> before setting the
	 * corresponding Jazz property identified by <code>propertyName</code>. If
	 * conversion is not supported, the method must return
	 * <code>((IExternalState)state).getBox(externalPropertyName)</code>.
	 * @param propertyName work item property name
	 * @param externalState state of the external object
	 * @param externalPropertyName external property name
	 * @param jazzCache state of dependent Jazz property values
	 * @param preferences preferences controlling the synchronization process
	 * @param externalProxy provides access to the external object's repository
	 * @param syncRule the sync rule that is being applied
	 * @param processArea the target project area
	 * @return transformed value or <code>null</code>
	 * @throws TeamRepositoryException 
	 */
	public Object transformExternalToJazz(String propertyName, Map<String, ?> externalState, String externalPropertyName, Map<String, ?> jazzCache, Map<String, ?> preferences, IExternalProxy externalProxy, ISyncRule syncRule, IProcessArea processArea) throws TeamRepositoryException;
	
	/**
	 * Transforms a value of a synchronized Jazz work item property identified
	 * by <code>propertyName</code> before setting the corresponding external
	 * property identified by <code>externalPropertyName</code>. If conversion
	 * is not supported, the method must return
	 * <code>state.getBox(propertyName)</code>.
	 * @param externalPropertyName external property name
	 * @param externalCache state of dependent external property values
	 * @param propertyName work item property name
	 * @param jazzState state of the work item
	 * @param preferences preferences controlling the synchronization process
	 * @param externalProxy provides access to the external object's repository
	 * @param syncRule the sync rule that is being applied
	 * @param processArea the target project area
	 * @return transformed value or <code>null</code>
	 * @throws TeamRepositoryException 
	 */
	public Object transformJazzToExternal(String externalPropertyName, Map<String, ?> externalCache, String propertyName, Map<String, ?> jazzState, Map<String, ?> preferences, IExternalProxy externalProxy, ISyncRule syncRule, IProcessArea processArea) throws TeamRepositoryException;
}
