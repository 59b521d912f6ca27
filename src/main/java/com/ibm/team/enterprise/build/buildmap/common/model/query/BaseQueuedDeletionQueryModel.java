/*
 * Declares the query model for QueuedDeletion items. It exposes a reference to a build map and one
 * to a build definition, with single-item and many-item variants.
 */
package com.ibm.team.enterprise.build.buildmap.common.model.query;

import com.ibm.team.build.common.model.query.IBaseBuildDefinitionQueryModel;
import com.ibm.team.enterprise.build.buildmap.common.model.query.impl.QueuedDeletionQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

public interface BaseQueuedDeletionQueryModel extends BaseSimpleItemQueryModel {
	/**
	 * Typed as the build map's single-item query model, so conditions can reach into the
	 * referenced build map's own fields.
	 */
	BaseBuildMapQueryModel.BuildMapQueryModel buildmap();

	IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel buildDefinition();

	/**
	 * A single item query interface for QueuedDeletion
	 */
	public interface QueuedDeletionQueryModel extends BaseQueuedDeletionQueryModel, ISingleItemQueryModel {
		/**
		 * Created once when the interface is initialized, with both constructor arguments null,
		 * and shared by all callers.
		 */
		QueuedDeletionQueryModel ROOT = new QueuedDeletionQueryModelImpl(null, null);
	}
	
	/**
	 * A many item query interface for QueuedDeletion
	 */
	public interface ManyQueuedDeletionQueryModel extends BaseQueuedDeletionQueryModel, IManyItemQueryModel {
	}

}
