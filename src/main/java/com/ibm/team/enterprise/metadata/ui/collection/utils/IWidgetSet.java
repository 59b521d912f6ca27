package com.ibm.team.enterprise.metadata.ui.collection.utils;

import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportPropertyValue;

/**
 * Interface definition for the DAT collection wizard building classes (Property).
 * 
 */
public interface IWidgetSet extends IAbstractWidgetSet {

	/**
	 * A single property, where IComplexWidgetSet returns a list of them.
	 */
	TransportProperty getProperty();

	TransportPropertyValue getPropertyValue();

}
