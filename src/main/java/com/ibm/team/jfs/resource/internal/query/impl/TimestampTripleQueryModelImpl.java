/*
 * Same layout as the string triple model, except that object is a DateTimeField while subjectId
 * and predicate stay strings. Each field is built in initProperties and registered in
 * allFieldNames and allFields under its name. With no references, nothing here is created lazily
 * and reference lookup is left to the superclass.
 */
package com.ibm.team.jfs.resource.internal.query.impl;

import com.ibm.team.jfs.resource.internal.query.BaseTimestampTripleQueryModel;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

public class TimestampTripleQueryModelImpl extends HelperQueryModelImpl
		implements BaseTimestampTripleQueryModel.ManyTimestampTripleQueryModel, BaseTimestampTripleQueryModel.TimestampTripleQueryModel {
	
	private StringField subjectId;
	private StringField predicate;
	/**
	 * Only this field's type differs from the same-named field in StringTripleQueryModelImpl.
	 */
	private DateTimeField object;

	public TimestampTripleQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
	}
	
	public StringField subjectId() {
		return subjectId;
	}
	
	public StringField predicate() {
		return predicate;
	}
	
	public DateTimeField object() {
		return object;
	}
	
	/**
	 * The superclass call comes first so that inherited names lead allFieldNames; the getters
	 * return null until this method runs.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		subjectId = new StringField(_implementation, "subjectId");
		allFieldNames.add("subjectId");
		allFields.put("subjectId", subjectId);
		predicate = new StringField(_implementation, "predicate");
		allFieldNames.add("predicate");
		allFields.put("predicate", predicate);
		object = new DateTimeField(_implementation, "object");
		allFieldNames.add("object");
		allFields.put("object", object);
	}
	

}
