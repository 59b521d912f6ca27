/*
 * Helper query model with one uri string field. Its views mix in ISingleQueryModel and
 * IManyQueryModel instead of the item variants and declare no ROOT, so they are reached through
 * item accessors such as jpiHelper.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseJPIHelperQueryModel extends BaseHelperQueryModel {

    public interface JPIHelperQueryModel extends BaseJPIHelperQueryModel, ISingleQueryModel {
	}

	public interface ManyJPIHelperQueryModel extends BaseJPIHelperQueryModel, IManyQueryModel {}

	    IStringField uri();

}
