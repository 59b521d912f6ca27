/*
 * Mirrors the helper-list auditable model but points jpiHelpers at the small-string helper model.
 * The item's own uri field and the ROOT-bearing single view follow the same pattern as its
 * siblings.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.impl.JPIAuditableWithHelperListSmallStringQueryModelImpl;

public interface BaseJPIAuditableWithHelperListSmallStringQueryModel extends BaseAuditableQueryModel {

    public interface JPIAuditableWithHelperListSmallStringQueryModel extends BaseJPIAuditableWithHelperListSmallStringQueryModel, ISingleItemQueryModel {
    	public static JPIAuditableWithHelperListSmallStringQueryModel ROOT = new JPIAuditableWithHelperListSmallStringQueryModelImpl(null, null);
	}

	public interface ManyJPIAuditableWithHelperListSmallStringQueryModel extends BaseJPIAuditableWithHelperListSmallStringQueryModel, IManyItemQueryModel {}

	    IStringField uri();

	    /**
	     * The helper models declare no ROOT, so within these files accessors like this one are the
	     * way into them.
	     */
	    BaseJPIHelperSmallStringQueryModel.ManyJPIHelperSmallStringQueryModel jpiHelpers();

}
