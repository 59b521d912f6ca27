/*
 * Describes a subject, predicate and object triple with all-string fields, as a helper model with
 * many-valued and single-valued variants.
 */
package com.ibm.team.jfs.resource.internal.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseUrlTripleQueryModel extends BaseHelperQueryModel {

	IStringField subjectId();
	
	IStringField predicate();

	/**
	 * Typed as a plain string field, the same as in the string triple model, so only the separate
	 * collection on the index entry keeps URL values apart.
	 */
	IStringField object();

	public interface ManyUrlTripleQueryModel extends BaseUrlTripleQueryModel, IManyQueryModel {

	}

	public interface UrlTripleQueryModel extends BaseUrlTripleQueryModel, ISingleQueryModel {

	}

}
