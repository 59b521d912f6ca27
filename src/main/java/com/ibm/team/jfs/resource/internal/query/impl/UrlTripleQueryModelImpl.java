/*
 * Query model for a helper record whose subjectId, predicate and object are all string fields. Its
 * fields match StringTripleQueryModelImpl, and only the implemented interfaces differ. Each field
 * is created in initProperties and registered in allFieldNames and allFields.
 */
package com.ibm.team.jfs.resource.internal.query.impl;

import com.ibm.team.jfs.resource.internal.query.BaseUrlTripleQueryModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

public class UrlTripleQueryModelImpl extends HelperQueryModelImpl
		implements BaseUrlTripleQueryModel.ManyUrlTripleQueryModel, BaseUrlTripleQueryModel.UrlTripleQueryModel {
	
	private StringField subjectId;
	private StringField predicate;
	private StringField object;

	/**
	 * No item type is set here, unlike the item models; construction is left to the superclass.
	 */
	public UrlTripleQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
	}
	
	public StringField subjectId() {
		return subjectId;
	}
	
	public StringField predicate() {
		return predicate;
	}
	
	public StringField object() {
		return object;
	}
	
	/**
	 * Registration follows the superclass call, then subjectId, predicate and object in that
	 * order; the getters return null before this runs.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		subjectId = new StringField(_implementation, "subjectId");
		allFieldNames.add("subjectId");
		allFields.put("subjectId", subjectId);
		predicate = new StringField(_implementation, "predicate");
		allFieldNames.add("predicate");
		allFields.put("predicate", predicate);
		object = new StringField(_implementation, "object");
		allFieldNames.add("object");
		allFields.put("object", object);
	}
	

}
