package com.ibm.team.repository.common.model.query;

import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.IQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IUUIDField;

/**
 * The query model of helpers: the structured values items hold.
 */
public interface BaseHelperQueryModel extends IQueryModel {

	/**
	 * The model of one Helper.
	 */
	interface HelperQueryModel extends BaseHelperQueryModel, ISingleQueryModel {
	}

	/**
	 * The model of a collection of Helper.
	 */
	interface ManyHelperQueryModel extends BaseHelperQueryModel, IManyQueryModel {
	}

	IUUIDField internalId();
}
