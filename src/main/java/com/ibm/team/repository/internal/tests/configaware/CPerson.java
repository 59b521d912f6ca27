/*
 * Configuration-aware auditable person item with optional name and phone text, an address held by
 * handle, and a photo stored as IContent.
 */
package com.ibm.team.repository.internal.tests.configaware;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.ConfigurationAwareAuditable;

public interface CPerson extends ConfigurationAwareAuditable, CPersonHandle {
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(ConfigawarePackage.eINSTANCE.getCPerson().getName(), "com.ibm.team.repository.tests.configaware");

	String getPhone();

	void setPhone(String phone);

	void unsetPhone();

	boolean isSetPhone();

	/**
	 * Refers to a separate address item through its handle.
	 */
	CAddressHandle getAddress();

	void setAddress(CAddressHandle value);

	void unsetAddress();

	boolean isSetAddress();

	/**
	 * The photo is an IContent value, not an inline byte field.
	 */
	IContent getPhoto();

	void setPhoto(IContent photo);

	void unsetPhoto();

	boolean isSetPhoto();

	String getName();

	void setName(String name);

	void unsetName();

	boolean isSetName();
}
