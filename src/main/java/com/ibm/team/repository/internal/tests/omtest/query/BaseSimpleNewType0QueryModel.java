/*
 * Declares the query model for SimpleNewType0 items: a base interface that adds one string field
 * to the simple item query model, plus single-item and many-item variants. Both variants are
 * implemented by SimpleNewType0QueryModelImpl.
 */
package com.ibm.team.repository.internal.tests.omtest.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.omtest.query.impl.SimpleNewType0QueryModelImpl;

public interface BaseSimpleNewType0QueryModel extends BaseSimpleItemQueryModel {
	
	public IStringField combinedAttrib();
	
	public interface SimpleNewType0QueryModel extends BaseSimpleNewType0QueryModel, ISingleItemQueryModel {
		/**
		 * A single static instance shared by every caller, built with a null path and a null name
		 * to serve as the starting model for queries.
		 */
		public static final SimpleNewType0QueryModel ROOT = new SimpleNewType0QueryModelImpl(null, null);
	}
	
	public interface ManySimpleNewType0QueryModel extends BaseSimpleNewType0QueryModel, IManyItemQueryModel {
	}
}
