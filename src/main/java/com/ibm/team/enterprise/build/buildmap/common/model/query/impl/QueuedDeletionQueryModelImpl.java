/*
 * Query model for QueuedDeletion items, exposing two references: a build map and a build
 * definition. It declares no scalar fields of its own; initProperties only registers the two
 * reference names. The matching child models are built lazily on first access, either through
 * their accessors or through getReference by name. Both lazy accessors lock on this instance, so
 * they share one monitor.
 */
package com.ibm.team.enterprise.build.buildmap.common.model.query.impl;

import com.ibm.team.build.internal.common.model.query.impl.BuildDefinitionQueryModelImpl;
import com.ibm.team.enterprise.build.buildmap.common.model.query.BaseQueuedDeletionQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;

import java.util.List;
import java.util.Map;

public class QueuedDeletionQueryModelImpl extends SimpleItemQueryModelImpl
	implements BaseQueuedDeletionQueryModel.ManyQueuedDeletionQueryModel, BaseQueuedDeletionQueryModel.QueuedDeletionQueryModel
{
	private BuildMapQueryModelImpl buildmap;
	private BuildDefinitionQueryModelImpl buildDefinition;

	public QueuedDeletionQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("QueuedDeletion", "com.ibm.team.enterprise.build.buildmap");
	}

	public BuildMapQueryModelImpl buildmap() {
		// Locking on this makes the check and creation atomic, so concurrent callers get the same
		// build map model.
		synchronized (this) {
			if (this.buildmap == null) {
				this.buildmap = new BuildMapQueryModelImpl(_implementation, "buildmap");
			}
			return this.buildmap;
		} 
	}

	public BuildDefinitionQueryModelImpl buildDefinition() {
		synchronized (this) {
			if (this.buildDefinition == null) {
				this.buildDefinition = new BuildDefinitionQueryModelImpl(_implementation, "buildDefinition");
			}
			return this.buildDefinition;
		} 
	}

	/**
	 * Adds only the two reference names, which getReference below resolves to child models.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		
		allReferenceNames.add("buildmap");
		allReferenceNames.add("buildDefinition");
	}
	
	protected AbstractQueryPathModel getReference(String name) {
		// Each known name maps to its lazy accessor, so repeated lookups return the same instance;
		// other names go to the superclass.
		if ("buildmap".equals(name)) {
			return buildmap();
		}
		if ("buildDefinition".equals(name)) {
			return buildDefinition();
		}
		return super.getReference(name);
	}
}
