/*
 * Query model for an auditable item whose helper link is multi-valued. Besides uri, jpiHelpers
 * returns the many form of the helper model, so a path can continue from the item into the
 * helper's own fields.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.impl.JPIAuditableWithHelperListQueryModelImpl;

public interface BaseJPIAuditableWithHelperListQueryModel extends BaseAuditableQueryModel {

    public interface JPIAuditableWithHelperListQueryModel extends BaseJPIAuditableWithHelperListQueryModel, ISingleItemQueryModel {
    	public static JPIAuditableWithHelperListQueryModel ROOT = new JPIAuditableWithHelperListQueryModelImpl(null, null);
	}

	public interface ManyJPIAuditableWithHelperListQueryModel extends BaseJPIAuditableWithHelperListQueryModel, IManyItemQueryModel {}

	    IStringField uri();

	    /**
	     * Returns the many form, not the JPIHelperQueryModel that jpiHelper returns in other
	     * models in this package.
	     */
	    BaseJPIHelperQueryModel.ManyJPIHelperQueryModel jpiHelpers();

}
