/*
 * Configuration-aware auditable address item built from optional text fields, each with get, set,
 * unset and isSet calls.
 */
package com.ibm.team.repository.internal.tests.configaware;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.ConfigurationAwareAuditable;

public interface CAddress extends ConfigurationAwareAuditable, CAddressHandle {
	/**
	 * Item type looked up in the registry when the interface loads, keyed by the model class name
	 * and the namespace string.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(ConfigawarePackage.eINSTANCE.getCAddress().getName(), "com.ibm.team.repository.tests.configaware");

	String getStreet();
	void setStreet(String value);
	void unsetStreet();
	boolean isSetStreet();

	String getCity();
	void setCity(String value);
	void unsetCity();
	boolean isSetCity();

	String getState();
	void setState(String value);
	void unsetState();
	boolean isSetState();

	String getZip();
	void setZip(String value);
	void unsetZip();
	boolean isSetZip();

}
