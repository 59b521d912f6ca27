/*
 * Extends the auditable base query model above, so it inherits uri without redeclaring it. It adds
 * a jpiHelper accessor that steps into the single helper model, and its nested single and many
 * views mix in the item query contracts.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query;

import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.impl.JPIAuditableInheritedQueryModelImpl;

public interface BaseJPIAuditableInheritedQueryModel extends BaseJPIAuditableBaseQueryModel {

    public interface JPIAuditableInheritedQueryModel extends BaseJPIAuditableInheritedQueryModel, ISingleItemQueryModel {
    	public static JPIAuditableInheritedQueryModel ROOT = new JPIAuditableInheritedQueryModelImpl(null, null);
	}

	public interface ManyJPIAuditableInheritedQueryModel extends BaseJPIAuditableInheritedQueryModel, IManyItemQueryModel {}

	    BaseJPIHelperQueryModel.JPIHelperQueryModel jpiHelper();

}
