/*
 * Query model for MigrationInfo items: it exposes three integer counters (remaining, processed,
 * migrated), a state enum field and a reference to a build definition. The scalar fields are
 * created and registered by name in initProperties. The build definition reference is only listed
 * by name there. Its model is built lazily on first request, either through its accessor or
 * through getReference by name.
 */
package com.ibm.team.enterprise.build.buildmap.common.model.query.impl;

import com.ibm.team.build.internal.common.model.query.impl.BuildDefinitionQueryModelImpl;
import com.ibm.team.enterprise.build.buildmap.common.model.query.BaseMigrationInfoQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.EnumField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.NumericField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;

import java.util.List;
import java.util.Map;

public class MigrationInfoQueryModelImpl extends SimpleItemQueryModelImpl
	implements BaseMigrationInfoQueryModel.ManyMigrationInfoQueryModel, BaseMigrationInfoQueryModel.MigrationInfoQueryModel
{
	private NumericField remaining;
	private NumericField processed;
	private NumericField migrated;
	private BuildDefinitionQueryModelImpl buildDefinition;
	private EnumField state;

	public MigrationInfoQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		// Tags the underlying query path with item type MigrationInfo in this namespace, so paths
		// built from this model refer to that item type.
		_implementation.setItemType("MigrationInfo", "com.ibm.team.enterprise.build.buildmap");
	}

	/**
	 * The counter and state fields are assigned only in initProperties, so these getters return
	 * null until it has run.
	 */
	public NumericField remaining() {
		return remaining;
	}
	
	public NumericField processed() {
		return processed;
	}
	
	public NumericField migrated() {
		return migrated;
	}
	
	public BuildDefinitionQueryModelImpl buildDefinition() {
		// Locking on this makes the null check and the creation one step, so concurrent callers
		// share a single child model instead of each building their own.
		synchronized (this) {
			if (this.buildDefinition == null) {
				this.buildDefinition = new BuildDefinitionQueryModelImpl(_implementation, "buildDefinition");
			}
			return this.buildDefinition;
		} 
	}

	public EnumField state() {
		return state;
	}

	/**
	 * Each scalar field uses one string as its constructor name, its allFieldNames entry and its
	 * allFields key.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		
		remaining = new NumericField(_implementation, "remaining", Integer.class.getName());
		allFieldNames.add("remaining");
		allFields.put("remaining", remaining);
		
		processed = new NumericField(_implementation, "processed", Integer.class.getName());
		allFieldNames.add("processed");
		allFields.put("processed", processed);
		
		migrated = new NumericField(_implementation, "migrated", Integer.class.getName());
		allFieldNames.add("migrated");
		allFields.put("migrated", migrated);
		
		// Only the reference name is recorded here; buildDefinition() creates the model object
		// later, and getReference reaches it by this name.
		allReferenceNames.add("buildDefinition");

		// Unlike the numeric fields, the enum field is built without a value type name.
		state = new EnumField(_implementation, "state");
		allFieldNames.add("state");
		allFields.put("state", state);
	}
	
	protected AbstractQueryPathModel getReference(String name) {
		// Any name other than buildDefinition falls through to the superclass lookup.
		if ("buildDefinition".equals(name)) {
			return buildDefinition();
		}
		return super.getReference(name);
	}
}
