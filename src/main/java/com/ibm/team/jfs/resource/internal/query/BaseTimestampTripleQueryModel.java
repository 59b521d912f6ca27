/*
 * Describes a subject, predicate and object triple whose object is a date-time, as a helper model
 * with many-valued and single-valued variants.
 */
package com.ibm.team.jfs.resource.internal.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseTimestampTripleQueryModel extends BaseHelperQueryModel {

	IStringField subjectId();
	
	IStringField predicate();
	/**
	 * A date-time field, where the other triple models use string, boolean or numeric fields.
	 */
	IDateTimeField object();

	public interface ManyTimestampTripleQueryModel extends BaseTimestampTripleQueryModel, IManyQueryModel {

	}

	public interface TimestampTripleQueryModel extends BaseTimestampTripleQueryModel, ISingleQueryModel {

	}

}
