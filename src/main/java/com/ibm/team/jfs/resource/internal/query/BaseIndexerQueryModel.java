/*
 * Describes an indexer as a simple item with one queryable string name. It offers many-item and
 * single-item variants, and index entries reach the single one through their indexer navigation.
 */
package com.ibm.team.jfs.resource.internal.query;

import com.ibm.team.jfs.resource.internal.query.impl.IndexerQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseIndexerQueryModel extends BaseSimpleItemQueryModel {

	IStringField name();

	public interface ManyIndexerQueryModel extends BaseIndexerQueryModel, IManyItemQueryModel {

	}

	public interface IndexerQueryModel extends BaseIndexerQueryModel, ISingleItemQueryModel {

		/**
		 * Built once at interface initialization, with both constructor arguments null.
		 */
		public static final IndexerQueryModel ROOT = new IndexerQueryModelImpl(null, null);
	}
}
