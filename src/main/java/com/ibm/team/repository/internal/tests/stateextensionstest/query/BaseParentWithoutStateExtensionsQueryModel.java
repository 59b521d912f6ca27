package com.ibm.team.repository.internal.tests.stateextensionstest.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.stateextensionstest.query.impl.ParentWithoutStateExtensionsQueryModelImpl;

/**
 * Base interface for ParentWithoutStateExtensionsQueryModel and
 * ManyParentWithoutStateExtensionsQueryModel
 */
public interface BaseParentWithoutStateExtensionsQueryModel extends BaseAuditableQueryModel {

	/**
	 * Query field for the parent's name string; subclasses such as the child model inherit it.
	 */
	public IStringField name();

	
	/**
	 * Query model element for querying sets and lists of ParentWithoutStateExtensions items
	 */
	public static interface ManyParentWithoutStateExtensionsQueryModel extends BaseParentWithoutStateExtensionsQueryModel, IManyItemQueryModel 
	{
	}
	
	/**
	 * Single-item query model for ParentWithoutStateExtensions. ROOT has a null extent and a null
	 * field, making it the start of a query path rather than a reference followed from another
	 * item.
	 */
	public static interface ParentWithoutStateExtensionsQueryModel extends BaseParentWithoutStateExtensionsQueryModel, ISingleItemQueryModel 
	{ 
		/**
		 * Root query model element for building queries on ParentWithoutStateExtensions properties
		 * @category Root Model Element
		 */
		public static final ParentWithoutStateExtensionsQueryModel ROOT = new ParentWithoutStateExtensionsQueryModelImpl(null, null);
	}
}
