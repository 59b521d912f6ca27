package com.ibm.team.enterprise.metadata.ui.collection.utils;

import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportPropertyValue;

import java.util.List;

/**
 * Interface definition for the DAT collection wizard building classes (Property Section).
 * 
 */
public interface IComplexWidgetSet extends IAbstractWidgetSet {

	/**
	 * Returns the whole list of properties, where IWidgetSet returns a single one.
	 */
	List<TransportProperty> getProperty();

	/**
	 * One value per row, in displayed order for DependencyTypeWidgetSet.
	 */
	List<TransportPropertyValue> getPropertyValue();

}
