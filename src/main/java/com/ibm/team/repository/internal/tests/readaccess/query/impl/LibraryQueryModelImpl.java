/*
 * Builds the query path for a Library item. The constructor sets the Library item type on the
 * shared _implementation. Five accessors each create their child query model on first use, reuse
 * it afterwards, and chain it to that same _implementation under the reference's name.
 * initProperties adds those five names after the parent's entries. getReference maps each of the
 * same strings back to its accessor and passes any other name to the parent.
 */
package com.ibm.team.repository.internal.tests.readaccess.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.internal.tests.readaccess.query.BaseLibraryQueryModel;

import java.util.List;
import java.util.Map;

public class LibraryQueryModelImpl extends AuditableQueryModelImpl implements BaseLibraryQueryModel.ManyLibraryQueryModel, BaseLibraryQueryModel.LibraryQueryModel {
	
    // -------------------------------------------------------------------------------------------
    // Construction
    // -------------------------------------------------------------------------------------------
	
	public LibraryQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
        // This runs after super returns, so the parent constructor's work comes first and the
        // Library type is set afterwards.
        _implementation.setItemType("Library", "com.ibm.team.repository.tests.readaccess");
	}
	
	// -------------------------------------------------------------------------------------------
    // Property Path Navigation
    // -------------------------------------------------------------------------------------------
	
	private AddressQueryModelImpl address;
	private BookQueryModelImpl books;
	private PersonQueryModelImpl members;
	private ContactInfoQueryModelImpl contactInfo;
	private EventQueryModelImpl events;
	
	public AddressQueryModelImpl address() {
		// Holding this object's lock makes the null check and the creation one step, so threads
		// calling at the same time all get one shared child instead of each building its own.
		synchronized (this) {
		    if (address == null) {
		    	address = new AddressQueryModelImpl(_implementation, "address");
		    }
		    return address;
		}
	}
	
	public BookQueryModelImpl books() {
		synchronized (this) {
		    if (books == null) {
		    	books = new BookQueryModelImpl(_implementation, "books");
		    	// Only books, members and events call setSingleValueRef(false) on their child;
		    	// address and contactInfo keep whatever the child has by default.
		    	getImplementation(books).setSingleValueRef(false);
		    }
		    return books;
		}
	}
	
	public PersonQueryModelImpl members() {
		synchronized (this) {
		    if (members == null) {
		    	members = new PersonQueryModelImpl(_implementation, "members");
		    	getImplementation(members).setSingleValueRef(false);
		    }
		    return members;
		}
	}
	
	public ContactInfoQueryModelImpl contactInfo() {
		synchronized (this) {
		    if (contactInfo == null) {
		    	contactInfo = new ContactInfoQueryModelImpl(_implementation, "contactInfo");
		    }
		    return contactInfo;
		}
	}
	
	public EventQueryModelImpl events() {
		synchronized (this) {
		    if (events == null) {
		    	events = new EventQueryModelImpl(_implementation, "events");
		    	getImplementation(events).setSingleValueRef(false);
		    }
		    return events;
		}
	}
	
    // -------------------------------------------------------------------------------------------
    // Properties
    // -------------------------------------------------------------------------------------------

    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        // The parent's names are added first, so these five follow them in allReferenceNames;
        // nothing is added to allFieldNames or allFields here.
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        // Initialize reference fields
		allReferenceNames.add("address");
		allReferenceNames.add("books");
		allReferenceNames.add("members");
		allReferenceNames.add("contactInfo");
		allReferenceNames.add("events");
    }

	protected AbstractQueryPathModel getReference(String name) {
		// Each string here must match a name added in initProperties so that lookup by name
		// reaches the cached child; a name that matches nothing falls through to
		// super.getReference.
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
		
		return super.getReference(name);
	}
}
