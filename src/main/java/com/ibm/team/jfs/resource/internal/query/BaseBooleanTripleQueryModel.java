/*
 * Describes a subject, predicate and object triple whose object is a boolean, as a helper model
 * with many-valued and single-valued variants.
 */
package com.ibm.team.jfs.resource.internal.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseBooleanTripleQueryModel extends BaseHelperQueryModel {

	IStringField subjectId();
	IStringField predicate();
	/**
	 * Typed as a boolean field, unlike the string, integer, timestamp and URL triple models, which
	 * share the same subjectId and predicate shape.
	 */
	IBooleanField object();
	
	public interface ManyBooleanTripleQueryModel extends BaseBooleanTripleQueryModel, IManyQueryModel {

	}

	public interface BooleanTripleQueryModel extends BaseBooleanTripleQueryModel, ISingleQueryModel {

	}
}
