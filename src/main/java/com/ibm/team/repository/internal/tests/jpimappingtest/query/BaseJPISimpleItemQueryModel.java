/*
 * Declares one uri string field on the simple-item base. That field is inherited by the single
 * view, which also holds a ROOT constant, and by the many view.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.impl.JPISimpleItemQueryModelImpl;

public interface BaseJPISimpleItemQueryModel extends BaseSimpleItemQueryModel {

    public interface JPISimpleItemQueryModel extends BaseJPISimpleItemQueryModel, ISingleItemQueryModel {
    	/**
    	 * Implicitly static and final, so every reader gets the same instance.
    	 */
    	public static JPISimpleItemQueryModel ROOT = new JPISimpleItemQueryModelImpl(null, null);
	}

	public interface ManyJPISimpleItemQueryModel extends BaseJPISimpleItemQueryModel, IManyItemQueryModel {}

	    IStringField uri();

}
