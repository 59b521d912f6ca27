/*
 * Query model for a triple whose object is a boolean: a string subjectId, a string predicate and a
 * boolean object. All three fields are built in initProperties and exposed through plain getters.
 * The getters return null if called before initProperties has run.
 */
package com.ibm.team.jfs.resource.internal.query.impl;

import com.ibm.team.jfs.resource.internal.query.BaseBooleanTripleQueryModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * BooleanTripleQueryModelImpl - query model class for BooleanTripleQueryModel
 */
public class BooleanTripleQueryModelImpl extends HelperQueryModelImpl  implements BaseBooleanTripleQueryModel.ManyBooleanTripleQueryModel, BaseBooleanTripleQueryModel.BooleanTripleQueryModel {
	
	private StringField subjectId;
	private StringField predicate;
	/**
	 * Uses BooleanField rather than the StringField of the other two properties, so comparisons on
	 * object are made as boolean values.
	 */
	private BooleanField object;
	
	public BooleanTripleQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
	}

	public StringField subjectId() {
		return subjectId;
	}

	public StringField predicate() {
		return predicate;
	}

	public BooleanField object() {
		return object;
	}

	/**
	 * Superclass properties are registered first, then the three fields in a fixed order. That
	 * order is the order in which their names appear in allFieldNames: subjectId, predicate,
	 * object.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		subjectId = new StringField(_implementation, "subjectId");
		allFieldNames.add("subjectId");
		allFields.put("subjectId", subjectId);
		predicate = new StringField(_implementation, "predicate");
		allFieldNames.add("predicate");
		allFields.put("predicate", predicate);
		object = new BooleanField(_implementation, "object");
		allFieldNames.add("object");
		allFields.put("object", object);
		
	}

}
