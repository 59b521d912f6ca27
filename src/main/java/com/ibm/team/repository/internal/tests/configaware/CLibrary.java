/*
 * Configuration-aware auditable library item that links most of the model: it refers to an address
 * and a bookmobile by handle and embeds a contact-info helper directly.
 */
package com.ibm.team.repository.internal.tests.configaware;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.ConfigurationAwareAuditable;

import java.util.List;

public interface CLibrary extends ConfigurationAwareAuditable, CLibraryHandle {
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(ConfigawarePackage.eINSTANCE.getCLibrary().getName(), "com.ibm.team.repository.tests.configaware");

	CAddressHandle getAddress();
	void setAddress(CAddressHandle address);
	void unsetAddress();
	boolean isSetAddress();

	/**
	 * Books, members and events are raw lists with no setter; callers can only get, unset or isSet
	 * them.
	 */
	List getBooks();
	void unsetBooks();
	boolean isSetBooks();

	List getMembers();
	void unsetMembers();
	boolean isSetMembers();

	/**
	 * Contact info is held as the helper object itself, not through a handle.
	 */
	CContactInfo getContactInfo();
	void setContactInfo(CContactInfo handle);
	void unsetContactInfo();
	boolean isSetContactInfo();

	List getEvents();
	void unsetEvents();
	boolean isSetEvents();
	
	BookmobileHandle getBookmobile();
	void setBookmobile(BookmobileHandle b);
	void unsetBookmobile();
	boolean isSetBookmobile();
}
