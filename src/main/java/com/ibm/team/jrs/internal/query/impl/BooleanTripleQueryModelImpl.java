/*
 * Query model for a subject/predicate/object row: subjectId and predicate are string fields and
 * object is a boolean field. initProperties builds all three on the inherited _implementation and
 * registers each under its own name; the accessors just hand back those instances.
 */
package com.ibm.team.jrs.internal.query.impl;

import com.ibm.team.jrs.internal.query.BaseBooleanTripleQueryModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

public class BooleanTripleQueryModelImpl extends HelperQueryModelImpl implements BaseBooleanTripleQueryModel.ManyBooleanTripleQueryModel, BaseBooleanTripleQueryModel.BooleanTripleQueryModel {

	public BooleanTripleQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
	}

	private StringField subjectId;

	private StringField predicate;

	private BooleanField object;

	/**
	 * All three accessors return null until initProperties has assigned their fields.
	 */
	public StringField subjectId() {
		return this.subjectId;
	}

	public StringField predicate() {
		return this.predicate;
	}

	public BooleanField object() {
		return this.object;
	}

	/**
	 * The registration order here (subjectId, predicate, object) is the order in which the names
	 * follow the superclass's entries in allFieldNames.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		this.subjectId = new StringField(_implementation, "subjectId");
		allFieldNames.add("subjectId");
		allFields.put("subjectId", this.subjectId);
		this.predicate = new StringField(_implementation, "predicate");
		allFieldNames.add("predicate");
		allFields.put("predicate", this.predicate);
		this.object = new BooleanField(_implementation, "object");
		allFieldNames.add("object");
		allFields.put("object", this.object);
	}

}
