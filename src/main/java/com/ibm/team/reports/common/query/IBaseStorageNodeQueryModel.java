/*
 * Exposes storage nodes as simple items whose three string fields, type, key and subKey, can
 * appear in query predicates. ROOT is a single-item starting point and the many variant stands for
 * collections of nodes.
 */
package com.ibm.team.reports.common.query;

import com.ibm.team.reports.common.internal.query.impl.StorageNodeQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * A storage node object.
 */
public interface IBaseStorageNodeQueryModel extends BaseSimpleItemQueryModel {

	/**
	 * Each accessor returns a field handle for building query expressions rather than a node's
	 * actual value.
	 */
	public IStringField type();
	/**
	 * Key field, queried the same way as type.
	 */
	public IStringField key();
	/**
	 * Sub-key field, queried the same way as type.
	 */
	public IStringField subKey();
	
	/**
	 * Root query model builder.
	 */
	public interface IStorageNodeQueryModel extends IBaseStorageNodeQueryModel, ISingleItemQueryModel {

		/**
		 * root storage node builder
		 */
		public final static IStorageNodeQueryModel ROOT = new StorageNodeQueryModelImpl(null, null);

	}

	/**
	 * Many root query model builder interface.
	 */
	public interface IManyStorageNodeQueryModel extends IBaseStorageNodeQueryModel, IManyItemQueryModel {

	}

	
}
