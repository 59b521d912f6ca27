package com.ibm.team.repository.common.model.query;

import com.ibm.team.repository.common.query.ast.IEnumField;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IUUIDField;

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

	IUUIDField contentId();

	IStringField contentType();

	IStringField characterEncoding();

	INumericField contentLength();

	IStringField checksum();

	IEnumField lineDelimiter();

	INumericField lineDelimiterCount();
}
