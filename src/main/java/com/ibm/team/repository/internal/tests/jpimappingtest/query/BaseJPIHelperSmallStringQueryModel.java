/*
 * Small-string counterpart of the helper model, with a uri string field over BaseHelperQueryModel.
 * Its single and many views have no ROOT and are reached from item accessors such as jpiHelper and
 * jpiHelpers.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseJPIHelperSmallStringQueryModel extends BaseHelperQueryModel {

    public interface JPIHelperSmallStringQueryModel extends BaseJPIHelperSmallStringQueryModel, ISingleQueryModel {
	}

	public interface ManyJPIHelperSmallStringQueryModel extends BaseJPIHelperSmallStringQueryModel, IManyQueryModel {}

	    IStringField uri();

}
