/*
 * Query model for a triple whose object is an integer: string subjectId and predicate plus a
 * numeric object. The three fields are created and registered in initProperties and returned by
 * plain getters, which give null before that method runs.
 */
package com.ibm.team.jfs.resource.internal.query.impl;

import com.ibm.team.jfs.resource.internal.query.BaseIntegerTripleQueryModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.NumericField;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * IntegerTripleQueryModelImpl - query model class for IntegerTripleQueryModel
 */
public class IntegerTripleQueryModelImpl extends HelperQueryModelImpl  implements BaseIntegerTripleQueryModel.ManyIntegerTripleQueryModel, BaseIntegerTripleQueryModel.IntegerTripleQueryModel {
	
	private StringField subjectId;
	private StringField predicate;
	/**
	 * NumericField is used here where the boolean triple model uses BooleanField, so object is
	 * compared as a number.
	 */
	private NumericField object;
	
	public IntegerTripleQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
	}

	public StringField subjectId() {
		return subjectId;
	}

	public StringField predicate() {
		return predicate;
	}

	public NumericField object() {
		return object;
	}

	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		subjectId = new StringField(_implementation, "subjectId");
		allFieldNames.add("subjectId");
		allFields.put("subjectId", subjectId);
		predicate = new StringField(_implementation, "predicate");
		allFieldNames.add("predicate");
		allFields.put("predicate", predicate);
		// The third argument passes the value type as a class name. Integer.class.getName() yields
		// "java.lang.Integer", which ties this numeric field to integer values.
		object = new NumericField(_implementation, "object", Integer.class.getName());
		allFieldNames.add("object");
		allFields.put("object", object);
		
	}

}
