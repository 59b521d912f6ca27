/*
 * Small-string variant of the simple-item model, with one uri string field on
 * BaseSimpleItemQueryModel. Both nested views inherit it, and the single view adds the ROOT
 * constant.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.impl.JPISimpleItemSmallStringQueryModelImpl;

public interface BaseJPISimpleItemSmallStringQueryModel extends BaseSimpleItemQueryModel {

    public interface JPISimpleItemSmallStringQueryModel extends BaseJPISimpleItemSmallStringQueryModel, ISingleItemQueryModel {
    	/**
    	 * Interface constant built once with two null arguments and shared by all callers.
    	 */
    	public static JPISimpleItemSmallStringQueryModel ROOT = new JPISimpleItemSmallStringQueryModelImpl(null, null);
	}

	public interface ManyJPISimpleItemSmallStringQueryModel extends BaseJPISimpleItemSmallStringQueryModel, IManyItemQueryModel {}

	    IStringField uri();

}
