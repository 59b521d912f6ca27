package com.ibm.team.scm.common.internal.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.model.query.BaseItemHandleQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;

/**
 * The query model of the changes a change set holds.
 */
public interface BaseChangeQueryModel extends BaseHelperQueryModel {

	/**
	 * The changed versionable.
	 */
	BaseItemHandleQueryModel.ItemHandleQueryModel item();

	interface ManyChangeQueryModel extends BaseChangeQueryModel, IManyQueryModel {
	}
}
