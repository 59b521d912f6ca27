/*
 * Simple-item counterpart of the auditable small-string helper model. It has a uri string field
 * plus jpiHelper, which returns the single view of BaseJPIHelperSmallStringQueryModel rather than
 * the plain helper model.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.impl.JPISimpleItemWithHelperSmallStringQueryModelImpl;

public interface BaseJPISimpleItemWithHelperSmallStringQueryModel extends BaseSimpleItemQueryModel {

    public interface JPISimpleItemWithHelperSmallStringQueryModel extends BaseJPISimpleItemWithHelperSmallStringQueryModel, ISingleItemQueryModel {
    	/**
    	 * Interface field, so it is implicitly public, static and final, built once with two null
    	 * arguments.
    	 */
    	public static JPISimpleItemWithHelperSmallStringQueryModel ROOT = new JPISimpleItemWithHelperSmallStringQueryModelImpl(null, null);
	}

	public interface ManyJPISimpleItemWithHelperSmallStringQueryModel extends BaseJPISimpleItemWithHelperSmallStringQueryModel, IManyItemQueryModel {}

	    IStringField uri();

	    BaseJPIHelperSmallStringQueryModel.JPIHelperSmallStringQueryModel jpiHelper();

}
