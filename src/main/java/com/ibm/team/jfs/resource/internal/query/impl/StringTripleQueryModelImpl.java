/*
 * Query model for a helper record of three string fields, subjectId, predicate and object. Each
 * field is created in initProperties and registered in allFieldNames and allFields under its own
 * name. No references are defined, so there is no getReference override, and the getters return
 * null until initProperties has run.
 */
package com.ibm.team.jfs.resource.internal.query.impl;

import com.ibm.team.jfs.resource.internal.query.BaseStringTripleQueryModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

public class StringTripleQueryModelImpl extends HelperQueryModelImpl
		implements BaseStringTripleQueryModel.ManyStringTripleQueryModel, BaseStringTripleQueryModel.StringTripleQueryModel {
	
	private StringField subjectId;
	private StringField predicate;
	private StringField object;

	/**
	 * Unlike the item models here, no item type is set; only the superclass constructor runs.
	 */
	public StringTripleQueryModelImpl(IQueryPath anExtent, String aField) {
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
	 * Inherited properties are registered by the superclass call before these three.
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
