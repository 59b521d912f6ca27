/*
 * Query model for the CAddress item type, with four string fields: street, city, state and zip.
 * initProperties runs the superclass registration first. It then creates each StringField on this
 * model's _implementation and records it under the same name in both the name list and the field
 * map. The getters hand back those fields.
 */
package com.ibm.team.repository.internal.tests.configaware.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.internal.tests.configaware.query.BaseCAddressQueryModel;

import java.util.List;
import java.util.Map;

/**
 * CAddressQueryModelImpl
 * 
 */
public class CAddressQueryModelImpl extends AuditableQueryModelImpl implements BaseCAddressQueryModel.ManyCAddressQueryModel, BaseCAddressQueryModel.CAddressQueryModel {
	
	/* scalar properties */
	
	private StringField street;
	private StringField city;
	private StringField state;
	private StringField zip;
	
	public CAddressQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("CAddress", "com.ibm.team.repository.tests.configaware");
	}
	
	/* scalar properties */
	
	public StringField street() {
		// Returns whatever initProperties assigned; the field is null until initProperties has
		// run.
		return street;
	}
	
	public StringField city() {
		return city;
	}
	
	public StringField state() {
		return state;
	}
	
	public StringField zip() {
		return zip;
	}
	
	/* property initialization */
	
	@SuppressWarnings("unchecked")
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		// Each field is registered under one key in allFieldNames and allFields, so the string
		// passed to StringField, the list entry and the map key must stay identical.
		street = new StringField(_implementation, "street");
		allFieldNames.add("street");
		allFields.put("street", street);
		
		city = new StringField(_implementation, "city");
		allFieldNames.add("city");
		allFields.put("city", city);
		
		state = new StringField(_implementation, "state");
		allFieldNames.add("state");
		allFields.put("state", state);
		
		zip = new StringField(_implementation, "zip");
		allFieldNames.add("zip");
		allFields.put("zip", zip);
	}
	
}
