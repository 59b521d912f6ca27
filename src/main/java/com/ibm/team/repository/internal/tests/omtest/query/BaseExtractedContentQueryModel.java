/*
 * Declares the query model for ExtractedContent items: a base interface that adds one UUID field
 * to the auditable query model, plus single-item and many-item variants. Both variants are
 * implemented by ExtractedContentQueryModelImpl.
 */
package com.ibm.team.repository.internal.tests.omtest.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IUUIDField;
import com.ibm.team.repository.internal.tests.omtest.query.impl.ExtractedContentQueryModelImpl;

public interface BaseExtractedContentQueryModel extends BaseAuditableQueryModel {
	
	public IUUIDField backPointer();
	
	public interface ExtractedContentQueryModel extends BaseExtractedContentQueryModel, ISingleItemQueryModel {
		/**
		 * A single static instance shared by every caller, built with a null path and a null name
		 * to serve as the starting model for queries.
		 */
		public static final ExtractedContentQueryModel ROOT = new ExtractedContentQueryModelImpl(null, null);
	}
	
	public interface ManyExtractedContentQueryModel extends BaseExtractedContentQueryModel, IManyItemQueryModel {
	}
}
