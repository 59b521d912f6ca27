/*
 * Describes a subject, predicate and object triple whose three parts are all strings, as a helper
 * model with many-valued and single-valued variants.
 */
package com.ibm.team.jfs.resource.internal.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseStringTripleQueryModel extends BaseHelperQueryModel {

	IStringField subjectId();
	
	IStringField predicate();
	IStringField object();

	public interface ManyStringTripleQueryModel extends BaseStringTripleQueryModel, IManyQueryModel {

	}

	public interface StringTripleQueryModel extends BaseStringTripleQueryModel, ISingleQueryModel {

	}

}
