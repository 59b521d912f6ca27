/*
 * Extends the RefItem query paths with one extra string field for the subclass, and inherits every
 * RefItem field and reference.
 */
package com.ibm.team.repository.internal.tests.refpatterns.query;

import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.refpatterns.query.impl.RefItemSubclassQueryModelImpl;

/**
 * Query model interface.
 * 
 */
public interface BaseRefItemSubclassQueryModel extends  BaseRefItemQueryModel {
	public IStringField subclassName();

	public static interface RefItemSubclassQueryModel extends BaseRefItemSubclassQueryModel, ISingleItemQueryModel  {
		/**
		 * A separate ROOT built from the subclass implementation, so paths started here can reach
		 * subclassName as well as the inherited RefItem paths.
		 */
		public static final RefItemSubclassQueryModel ROOT = new RefItemSubclassQueryModelImpl(null, null);
	};
	public static interface ManyRefItemSubclassQueryModel extends BaseRefItemSubclassQueryModel, IManyItemQueryModel  {};
}
