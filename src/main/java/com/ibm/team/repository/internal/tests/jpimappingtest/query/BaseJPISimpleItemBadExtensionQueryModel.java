/*
 * Simple-item query model that exposes one uri string field. The outer interface holds the field,
 * the nested single view adds the shared ROOT constant, and the many view mixes in
 * IManyItemQueryModel.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.impl.JPISimpleItemBadExtensionQueryModelImpl;

public interface BaseJPISimpleItemBadExtensionQueryModel extends BaseSimpleItemQueryModel {

    public interface JPISimpleItemBadExtensionQueryModel extends BaseJPISimpleItemBadExtensionQueryModel, ISingleItemQueryModel {
    	/**
    	 * Created with two null arguments when the interface is first initialized.
    	 */
    	public static JPISimpleItemBadExtensionQueryModel ROOT = new JPISimpleItemBadExtensionQueryModelImpl(null, null);
	}

	public interface ManyJPISimpleItemBadExtensionQueryModel extends BaseJPISimpleItemBadExtensionQueryModel, IManyItemQueryModel {}

	    IStringField uri();

}
