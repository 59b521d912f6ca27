/*
 * Query model for the CLibrary item type, with no scalar fields of its own, only six references.
 * address, contactInfo and bookmobile are single-valued; books, members and events are
 * many-valued. initProperties only registers the six names. Each child model is created on first
 * access through its accessor or through getReference, then cached in its field.
 */
package com.ibm.team.repository.internal.tests.configaware.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.internal.tests.configaware.query.BaseCLibraryQueryModel;

import java.util.List;
import java.util.Map;

/**
 * CLibraryQueryModelImpl
 * 
 */
public class CLibraryQueryModelImpl extends AuditableQueryModelImpl implements BaseCLibraryQueryModel.ManyCLibraryQueryModel, BaseCLibraryQueryModel.CLibraryQueryModel {
	
	/**
	 * Each field stays null until its accessor first runs; all six accessors synchronize on this,
	 * so they share one lock.
	 */
	private CAddressQueryModelImpl address;
	private CBookQueryModelImpl books;
	private CPersonQueryModelImpl members;
	private CContactInfoQueryModelImpl contactInfo;
	private CEventQueryModelImpl events;
	private BookmobileQueryModelImpl bookmobile;
	
	public CLibraryQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("CLibrary", "com.ibm.team.repository.tests.configaware");
	}
	
	/* reference properties */
	
	public CAddressQueryModelImpl address() {
		synchronized (this) { 
			if (address == null) {
				address = new CAddressQueryModelImpl(_implementation, "address");
			}
			return address;
		}
	}
	
	public CBookQueryModelImpl books() {
		synchronized (this) { 
			if (books == null) {
				books = new CBookQueryModelImpl(_implementation, "books");
				// Only books, members and events get setSingleValueRef(false); the other three
				// references are left as constructed.
				getImplementation(books).setSingleValueRef(false);
			}
			return books;
		}
	}
	
	public CPersonQueryModelImpl members() {
		synchronized (this) { 
			if (members == null) {
				members = new CPersonQueryModelImpl(_implementation, "members");
				getImplementation(members).setSingleValueRef(false);
			}
			return members;
		}
	}
	
	public CContactInfoQueryModelImpl contactInfo() {
		synchronized (this) { 
			if (contactInfo == null) {
				contactInfo = new CContactInfoQueryModelImpl(_implementation, "contactInfo");
			}
			return contactInfo;
		}
	}
	
	public CEventQueryModelImpl events() {
		synchronized (this) { 
			if (events == null) {
				events = new CEventQueryModelImpl(_implementation, "events");
				getImplementation(events).setSingleValueRef(false);
			}
			return events;
		}
	}
	
	public BookmobileQueryModelImpl bookmobile() {
		synchronized (this) { 
			if (bookmobile == null) {
				bookmobile = new BookmobileQueryModelImpl(_implementation, "bookmobile");
			}
			return bookmobile;
		}
	}
	
	/* property initialization */
	
	@SuppressWarnings("unchecked")
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		// The six names added here must match the strings in getReference one for one, or a
		// registered reference would fall through to the superclass lookup.
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		allReferenceNames.add("address");
		allReferenceNames.add("books");
		allReferenceNames.add("members");
		allReferenceNames.add("contactInfo");
		allReferenceNames.add("events");
		allReferenceNames.add("bookmobile");
	}

	/**
	 * For example, getReference("members") calls members(). On the first call that creates a
	 * CPersonQueryModelImpl for field "members" and flags it many-valued; a second call returns
	 * the same object. Unknown names go to the superclass.
	 */
	protected AbstractQueryPathModel getReference(String name) {
		if ("address".equals(name)) {
			return address();
		}
		if ("books".equals(name)) {
			return books();
		}
		if ("members".equals(name)) {
			return members();
		}
		if ("contactInfo".equals(name)) {
			return contactInfo();
		}
		if ("events".equals(name)) {
			return events();
		}
		if ("bookmobile".equals(name)) {
			return bookmobile();
		}
		return super.getReference(name);
	}
	
}
