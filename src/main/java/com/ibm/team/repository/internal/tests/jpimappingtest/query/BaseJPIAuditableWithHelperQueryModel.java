/*
 * Query model for an auditable item that holds one helper. uri is a string field on the item, and
 * jpiHelper returns the single helper view, whose own uri field is reached through that path.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.impl.JPIAuditableWithHelperQueryModelImpl;

public interface BaseJPIAuditableWithHelperQueryModel extends BaseAuditableQueryModel {

    public interface JPIAuditableWithHelperQueryModel extends BaseJPIAuditableWithHelperQueryModel, ISingleItemQueryModel {
    	/**
    	 * Shared constant, since interface fields are implicitly public, static and final.
    	 */
    	public static JPIAuditableWithHelperQueryModel ROOT = new JPIAuditableWithHelperQueryModelImpl(null, null);
	}

	public interface ManyJPIAuditableWithHelperQueryModel extends BaseJPIAuditableWithHelperQueryModel, IManyItemQueryModel {}

	    IStringField uri();

	    BaseJPIHelperQueryModel.JPIHelperQueryModel jpiHelper();

}
