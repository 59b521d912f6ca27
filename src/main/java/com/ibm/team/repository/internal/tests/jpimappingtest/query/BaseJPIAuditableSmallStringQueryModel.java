/*
 * Follows the same shape as the other auditable models here. It has a uri string field over the
 * auditable base, a single view holding a ROOT constant, and a many view that mixes in
 * IManyItemQueryModel.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.impl.JPIAuditableSmallStringQueryModelImpl;

public interface BaseJPIAuditableSmallStringQueryModel extends BaseAuditableQueryModel {

    public interface JPIAuditableSmallStringQueryModel extends BaseJPIAuditableSmallStringQueryModel, ISingleItemQueryModel {
    	/**
    	 * Built once, with two null arguments, when the interface is initialized.
    	 */
    	public static JPIAuditableSmallStringQueryModel ROOT = new JPIAuditableSmallStringQueryModelImpl(null, null);
	}

	public interface ManyJPIAuditableSmallStringQueryModel extends BaseJPIAuditableSmallStringQueryModel, IManyItemQueryModel {}

	    IStringField uri();

}
