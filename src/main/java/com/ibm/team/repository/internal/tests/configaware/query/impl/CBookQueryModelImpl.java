/*
 * Query model for the CBook item type: a SimpleItemQueryModelImpl subclass with string fields
 * title and author and a single-valued reference, checkedOutBy, to a person model. The fields are
 * built eagerly in initProperties. The reference is only named there, and its model is created
 * lazily by checkedOutBy(), which getReference dispatches to.
 */
package com.ibm.team.repository.internal.tests.configaware.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.internal.tests.configaware.query.BaseCBookQueryModel;

import java.util.List;
import java.util.Map;

/**
 * CBookQueryModelImpl
 * 
 */
public class CBookQueryModelImpl extends SimpleItemQueryModelImpl implements BaseCBookQueryModel.ManyCBookQueryModel, BaseCBookQueryModel.CBookQueryModel {
	
	/* scalar properties */
	
	private StringField title;
	private StringField author;
	
	/**
	 * Null until checkedOutBy() is first called; unlike title and author, initProperties does not
	 * set it.
	 */
	private CPersonQueryModelImpl checkedOutBy;
	
	public CBookQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("CBook", "com.ibm.team.repository.tests.configaware");
	}
	
	/* scalar properties */
	
	public StringField title() {
		return title;
	}
	
	public StringField author() {
		return author;
	}
	
	/* reference properties */
	
	public CPersonQueryModelImpl checkedOutBy() {
		synchronized (this) { 
			if (checkedOutBy == null) {
				checkedOutBy = new CPersonQueryModelImpl(_implementation, "checkedOutBy");
			}
			return checkedOutBy;
		}
	}
	
	/* property initialization */
	
	@SuppressWarnings("unchecked")
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		// The superclass call comes first so that inherited fields are registered before title and
		// author.
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		title = new StringField(_implementation, "title");
		allFieldNames.add("title");
		allFields.put("title", title);
		
		author = new StringField(_implementation, "author");
		allFieldNames.add("author");
		allFields.put("author", author);
		
		allReferenceNames.add("checkedOutBy");
	}

	/**
	 * The string compared here must match the one added to allReferenceNames; any other name goes
	 * to the superclass.
	 */
	protected AbstractQueryPathModel getReference(String name) {
		if ("checkedOutBy".equals(name)) {
			return checkedOutBy();
		}
		return super.getReference(name);
	}
	
}
