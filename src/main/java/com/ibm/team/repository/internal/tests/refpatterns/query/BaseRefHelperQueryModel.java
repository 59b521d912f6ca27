/*
 * Declares the query paths for a helper type: a name, an optional string field, and references
 * both to the no-references helper and to RefItem. Each reference comes in a single, a many and a
 * sorted form. Single references return the single-valued variant of the target model, while the
 * many and sorted references return its many-valued variant.
 */
package com.ibm.team.repository.internal.tests.refpatterns.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * Query model interface.
 * 
 */
public interface BaseRefHelperQueryModel extends  BaseHelperQueryModel {
	public IStringField name();
	public BaseNoRefsQueryModel.NoRefsQueryModel singleHelper();
	public BaseNoRefsQueryModel.ManyNoRefsQueryModel manyHelpers();
	/**
	 * Sorted references are typed exactly like the plain many references; nothing in this
	 * interface tells them apart.
	 */
	public BaseNoRefsQueryModel.ManyNoRefsQueryModel sortedHelpers();
	public BaseRefItemQueryModel.RefItemQueryModel singleItem();
	public BaseRefItemQueryModel.ManyRefItemQueryModel manyItems();
	public BaseRefItemQueryModel.ManyRefItemQueryModel sortedItems();
	public IStringField optionalAttributeWithDefault();

	public static interface RefHelperQueryModel extends BaseRefHelperQueryModel, ISingleQueryModel  {};
	public static interface ManyRefHelperQueryModel extends BaseRefHelperQueryModel, IManyQueryModel  {};
}
