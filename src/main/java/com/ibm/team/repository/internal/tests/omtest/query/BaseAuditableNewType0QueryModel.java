/*
 * Declares the query model for AuditableNewType0 items: a base interface that adds one string
 * field to the auditable query model, plus single-item and many-item variants. Both variants are
 * implemented by AuditableNewType0QueryModelImpl.
 */
package com.ibm.team.repository.internal.tests.omtest.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.omtest.query.impl.AuditableNewType0QueryModelImpl;

public interface BaseAuditableNewType0QueryModel extends BaseAuditableQueryModel {
	
	public IStringField combinedAttrib();
	
	public interface AuditableNewType0QueryModel extends BaseAuditableNewType0QueryModel, ISingleItemQueryModel {
		/**
		 * A single static instance shared by every caller, built with a null path and a null name
		 * to serve as the starting model for queries.
		 */
		public static final AuditableNewType0QueryModel ROOT = new AuditableNewType0QueryModelImpl(null, null);
	}
	
	public interface ManyAuditableNewType0QueryModel extends BaseAuditableNewType0QueryModel, IManyItemQueryModel {
	}
}
