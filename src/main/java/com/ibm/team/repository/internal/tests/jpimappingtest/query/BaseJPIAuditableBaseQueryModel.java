/*
 * Exposes query fields for one auditable item type: the outer interface adds a uri string field to
 * the auditable base. The nested single and many views inherit that field and mix in
 * ISingleItemQueryModel or IManyItemQueryModel.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.impl.JPIAuditableBaseQueryModelImpl;

public interface BaseJPIAuditableBaseQueryModel extends BaseAuditableQueryModel {

    public interface JPIAuditableBaseQueryModel extends BaseJPIAuditableBaseQueryModel, ISingleItemQueryModel {
    	/**
    	 * As an interface field this is implicitly public, static and final, so one instance is
    	 * shared by every reader.
    	 */
    	public static JPIAuditableBaseQueryModel ROOT = new JPIAuditableBaseQueryModelImpl(null, null);
	}

	public interface ManyJPIAuditableBaseQueryModel extends BaseJPIAuditableBaseQueryModel, IManyItemQueryModel {}

	    IStringField uri();

}
