/*
 * Simple-item model with two separate string fields, uri1 and uri2, in place of a single uri. Both
 * are inherited by the single view, which carries the ROOT constant, and by the many view.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.impl.JPISimpleItemWithTwoURLsQueryModelImpl;

public interface BaseJPISimpleItemWithTwoURLsQueryModel extends BaseSimpleItemQueryModel {

    public interface JPISimpleItemWithTwoURLsQueryModel extends BaseJPISimpleItemWithTwoURLsQueryModel, ISingleItemQueryModel {
    	public static JPISimpleItemWithTwoURLsQueryModel ROOT = new JPISimpleItemWithTwoURLsQueryModelImpl(null, null);
	}

	public interface ManyJPISimpleItemWithTwoURLsQueryModel extends BaseJPISimpleItemWithTwoURLsQueryModel, IManyItemQueryModel {}

	    IStringField uri1();

	    IStringField uri2();

}
