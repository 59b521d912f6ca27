/*
 * Simple-item model that holds a uri string field and a jpiHelper accessor. jpiHelper returns the
 * single view of the helper model, so a query path can step from the item into the helper's
 * fields.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.impl.JPISimpleItemWithHelperQueryModelImpl;

public interface BaseJPISimpleItemWithHelperQueryModel extends BaseSimpleItemQueryModel {

    public interface JPISimpleItemWithHelperQueryModel extends BaseJPISimpleItemWithHelperQueryModel, ISingleItemQueryModel {
    	public static JPISimpleItemWithHelperQueryModel ROOT = new JPISimpleItemWithHelperQueryModelImpl(null, null);
	}

	public interface ManyJPISimpleItemWithHelperQueryModel extends BaseJPISimpleItemWithHelperQueryModel, IManyItemQueryModel {}

	    IStringField uri();

	    /**
	     * Single view, so the path targets one helper rather than a list.
	     */
	    BaseJPIHelperQueryModel.JPIHelperQueryModel jpiHelper();

}
