/*
 * Auditable item model that pairs a uri string field with a single small-string helper. The helper
 * type comes from BaseJPIHelperSmallStringQueryModel rather than BaseJPIHelperQueryModel, which
 * sets it apart from the plain with-helper model.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.impl.JPIAuditableWithHelperSmallStringQueryModelImpl;

public interface BaseJPIAuditableWithHelperSmallStringQueryModel extends BaseAuditableQueryModel {

    public interface JPIAuditableWithHelperSmallStringQueryModel extends BaseJPIAuditableWithHelperSmallStringQueryModel, ISingleItemQueryModel {
    	public static JPIAuditableWithHelperSmallStringQueryModel ROOT = new JPIAuditableWithHelperSmallStringQueryModelImpl(null, null);
	}

	public interface ManyJPIAuditableWithHelperSmallStringQueryModel extends BaseJPIAuditableWithHelperSmallStringQueryModel, IManyItemQueryModel {}

	    IStringField uri();

	    /**
	     * Single view, so it resolves to one helper rather than a list.
	     */
	    BaseJPIHelperSmallStringQueryModel.JPIHelperSmallStringQueryModel jpiHelper();

}
