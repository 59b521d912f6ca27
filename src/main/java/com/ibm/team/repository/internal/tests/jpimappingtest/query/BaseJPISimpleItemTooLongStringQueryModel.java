/*
 * Simple-item model with two string fields, uri and uriNoAnnotation. Both are inherited by the
 * single view, which carries its ROOT constant, and by the many view.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.impl.JPISimpleItemTooLongStringQueryModelImpl;

public interface BaseJPISimpleItemTooLongStringQueryModel extends BaseSimpleItemQueryModel {

    public interface JPISimpleItemTooLongStringQueryModel extends BaseJPISimpleItemTooLongStringQueryModel, ISingleItemQueryModel {
    	public static JPISimpleItemTooLongStringQueryModel ROOT = new JPISimpleItemTooLongStringQueryModelImpl(null, null);
	}

	public interface ManyJPISimpleItemTooLongStringQueryModel extends BaseJPISimpleItemTooLongStringQueryModel, IManyItemQueryModel {}

	    IStringField uri();

	    /**
	     * Declared in the same way as uri, so at this level the two accessors differ only by name.
	     */
	    IStringField uriNoAnnotation();

}
