/*
 * Declares the query model for SimpleOldType0 items: a base interface that adds two string fields
 * to the simple item query model, plus single-item and many-item variants. Both variants are
 * implemented by SimpleOldType0QueryModelImpl.
 */
package com.ibm.team.repository.internal.tests.omtest.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.omtest.query.impl.SimpleOldType0QueryModelImpl;

public interface BaseSimpleOldType0QueryModel extends BaseSimpleItemQueryModel {
	
	public IStringField attrib1();
	
	public IStringField attrib2();
	
	public interface SimpleOldType0QueryModel extends BaseSimpleOldType0QueryModel, ISingleItemQueryModel {
		/**
		 * A single static instance shared by every caller, built with a null path and a null name
		 * to serve as the starting model for queries.
		 */
		public static final SimpleOldType0QueryModel ROOT = new SimpleOldType0QueryModelImpl(null, null);
	}
	
	public interface ManySimpleOldType0QueryModel extends BaseSimpleOldType0QueryModel, IManyItemQueryModel {
	}
}
