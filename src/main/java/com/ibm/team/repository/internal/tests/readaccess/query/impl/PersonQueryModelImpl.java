/*
 * Builds the query path for a Person item with two string fields, phone and name, and two
 * references, address and photo. The string fields are created and entered into the name list and
 * the field map only inside initProperties. So phone() and name() return null until that method
 * has run. The references are created lazily by their accessors and are found by name through
 * getReference.
 */
package com.ibm.team.repository.internal.tests.readaccess.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.ContentQueryModelImpl;
import com.ibm.team.repository.internal.tests.readaccess.query.BasePersonQueryModel;

import java.util.List;
import java.util.Map;

public class PersonQueryModelImpl extends AuditableQueryModelImpl implements BasePersonQueryModel.ManyPersonQueryModel, BasePersonQueryModel.PersonQueryModel {
	
    // -------------------------------------------------------------------------------------------
    // Construction
    // -------------------------------------------------------------------------------------------
	
	public PersonQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
        _implementation.setItemType("Person", "com.ibm.team.repository.tests.readaccess");
	}
	
    // -------------------------------------------------------------------------------------------
    // Property Access
    // -------------------------------------------------------------------------------------------
	
	private StringField phone;
	private AddressQueryModelImpl address;
	private ContentQueryModelImpl photo;
	private StringField name;
	
    public StringField phone() {
		// This returns the field that initProperties assigned; it is null before that call.
		return phone;
    }
	
	public AddressQueryModelImpl address() {
		// Creation happens under the lock, so every caller gets one shared address child; unlike
		// the multi-valued references in the Library model, no setSingleValueRef call follows.
		synchronized (this) {
		    if (address == null) {
		    	address = new AddressQueryModelImpl(_implementation, "address");
		    }
		    return address;
		}
	}
	
	public ContentQueryModelImpl photo() {
		synchronized (this) {
		    if (photo == null) {
		    	// The photo child is a ContentQueryModelImpl from the common model, not a query
		    	// model from this package.
		    	photo = new ContentQueryModelImpl(_implementation, "photo");
		    }
		    return photo;
		}
	}
	
    public StringField name() {
		return name;
    }
	
    // -------------------------------------------------------------------------------------------
    // Properties
    // -------------------------------------------------------------------------------------------

    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        // The fields are registered after the parent's, phone first and then name; address and
        // photo go only into allReferenceNames and never into allFields.
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        // Initialize simple value fields
		phone = new StringField(_implementation, "phone");
		allFieldNames.add("phone");
		allFields.put("phone", phone);
        // Initialize reference fields
		allReferenceNames.add("address");
		allReferenceNames.add("photo");
        // Initialize simple value fields
		name = new StringField(_implementation, "name");
		allFieldNames.add("name");
		allFields.put("name", name);
    }

	/**
	 * The parameter name hides the name field, so inside this method name is the requested
	 * reference string; names other than address and photo go to the parent.
	 */
	protected AbstractQueryPathModel getReference(String name) {
		if ("address".equals(name)) {
			return address();
		}
		
		if ("photo".equals(name)) {
			return photo();
		}
		
		return super.getReference(name);
	}
}
