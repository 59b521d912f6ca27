package com.ibm.team.repository.common.model.query;

import com.ibm.team.repository.common.query.ast.IEnumField;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * The query model of the stored contents items refer to.
 */
public interface BaseContentQueryModel extends BaseHelperQueryModel {

	/**
	 * The model of one Content.
	 */
	interface ContentQueryModel extends BaseContentQueryModel, ISingleQueryModel {
	}

	/**
	 * The model of a collection of Content.
	 */
	interface ManyContentQueryModel extends BaseContentQueryModel, IManyQueryModel {
	}

	IStringField contentType();

	IStringField characterEncoding();

	IEnumField lineDelimiter();

}
