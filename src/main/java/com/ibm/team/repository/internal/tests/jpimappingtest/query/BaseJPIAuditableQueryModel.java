/*
 * Gives an auditable item type a queryable uri string field on top of the auditable base. The
 * nested single and many views share that field and differ in the contract they mix in, with a
 * ROOT constant on the single view alone.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.impl.JPIAuditableQueryModelImpl;

public interface BaseJPIAuditableQueryModel extends BaseAuditableQueryModel {

    public interface JPIAuditableQueryModel extends BaseJPIAuditableQueryModel, ISingleItemQueryModel {
    	public static JPIAuditableQueryModel ROOT = new JPIAuditableQueryModelImpl(null, null);
	}

	public interface ManyJPIAuditableQueryModel extends BaseJPIAuditableQueryModel, IManyItemQueryModel {}

	    IStringField uri();

}
