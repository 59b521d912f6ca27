/*
 * Declares the query model for AuditableOldType0 items: a base interface that adds two string
 * fields to the auditable query model, plus single-item and many-item variants. Both variants are
 * implemented by AuditableOldType0QueryModelImpl.
 */
package com.ibm.team.repository.internal.tests.omtest.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.omtest.query.impl.AuditableOldType0QueryModelImpl;

public interface BaseAuditableOldType0QueryModel extends BaseAuditableQueryModel {
	
	public IStringField attrib1();
	
	public IStringField attrib2();
	
	public interface AuditableOldType0QueryModel extends BaseAuditableOldType0QueryModel, ISingleItemQueryModel {
		/**
		 * A single static instance shared by every caller, built with a null path and a null name
		 * to serve as the starting model for queries.
		 */
		public static final AuditableOldType0QueryModel ROOT = new AuditableOldType0QueryModelImpl(null, null);
	}
	
	public interface ManyAuditableOldType0QueryModel extends BaseAuditableOldType0QueryModel, IManyItemQueryModel {
	}
}
