/*
 * Declares the query paths for RefItem, an auditable item with a name and references to helpers,
 * to other RefItems and to generic item handles. Each reference comes in single and many forms.
 * Because RefItem refers to itself, paths can chain through any number of RefItem hops. The single
 * variant exposes a ROOT instance that queries can start from.
 */
package com.ibm.team.repository.internal.tests.refpatterns.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.model.query.BaseItemHandleQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.refpatterns.query.impl.RefItemQueryModelImpl;

/**
 * Query model interface.
 * 
 */
public interface BaseRefItemQueryModel extends  BaseAuditableQueryModel {
	public IStringField name();
	public BaseRefHelperQueryModel.RefHelperQueryModel singleHelper();
	public BaseRefHelperQueryModel.ManyRefHelperQueryModel manyHelpers();
	public BaseRefHelperQueryModel.ManyRefHelperQueryModel sortedHelpers();
	public BaseRefItemQueryModel.RefItemQueryModel singleItem();
	public BaseRefItemQueryModel.ManyRefItemQueryModel manyItems();
	public BaseRefItemQueryModel.ManyRefItemQueryModel sortedItems();
	/**
	 * The abstract references point at the framework's generic item handle model rather than at a
	 * concrete item type.
	 */
	public BaseItemHandleQueryModel.ItemHandleQueryModel singleAbstract();
	public BaseItemHandleQueryModel.ManyItemHandleQueryModel manyAbstract();

	public static interface RefItemQueryModel extends BaseRefItemQueryModel, ISingleItemQueryModel  {
		/**
		 * ROOT is built with no parent extent and no field name. As an interface constant it is
		 * created once, when the interface is initialised, and shared by every user.
		 */
		public static final RefItemQueryModel ROOT = new RefItemQueryModelImpl(null, null);
	};
	public static interface ManyRefItemQueryModel extends BaseRefItemQueryModel, IManyItemQueryModel  {};
}
