/*
 * Describes a subject, predicate and object triple whose object is numeric, as a helper model with
 * many-valued and single-valued variants.
 */
package com.ibm.team.jfs.resource.internal.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseIntegerTripleQueryModel extends BaseHelperQueryModel {

	IStringField subjectId();
	IStringField predicate();
	/**
	 * A numeric field, unlike the other triple models, which use the same subjectId and predicate
	 * string fields.
	 */
	INumericField object();
	
	public interface ManyIntegerTripleQueryModel extends BaseIntegerTripleQueryModel, IManyQueryModel {

	}

	public interface IntegerTripleQueryModel extends BaseIntegerTripleQueryModel, ISingleQueryModel {

	}
}
