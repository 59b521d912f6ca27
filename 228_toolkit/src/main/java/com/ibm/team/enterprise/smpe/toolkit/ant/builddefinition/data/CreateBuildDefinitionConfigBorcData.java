package com.ibm.team.enterprise.smpe.toolkit.ant.builddefinition.data;

import com.ibm.team.build.extensions.common.IBuildConfigurationDataCollector;
import com.ibm.team.build.extensions.common.IBuildDefinitionConfigType;
import com.ibm.team.build.extensions.common.IBuildDefinitionDataCollector;
import com.ibm.team.build.extensions.common.IBuildDefinitionTask;
import com.ibm.team.enterprise.smpe.toolkit.ant.builddefinition.type.CreateBuildDefinitionConfigBorcType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BorcBuildProperty datatype objects.
 */
public class CreateBuildDefinitionConfigBorcData
       implements IBuildDefinitionDataCollector<CreateBuildDefinitionConfigBorcType>
                , IBuildConfigurationDataCollector<CreateBuildDefinitionConfigBorcType> {

	private final IBuildDefinitionTask task;

	/** List of Borc data type instances collected from ANT element */
	private final List<CreateBuildDefinitionConfigBorcType> dataTypeInstances = new ArrayList<CreateBuildDefinitionConfigBorcType>();

	/** Map of Borc properties that have been specified (so that we can apply as overrides) */
	private final Map<String, CreateBuildDefinitionConfigBorcType> propertySpecified = new HashMap<String, CreateBuildDefinitionConfigBorcType>();

	// Ctor
	public CreateBuildDefinitionConfigBorcData(IBuildDefinitionTask task) {
		super();
		this.task = task;
	}

	/** Add element object to this data object */
	public final void addDataTypeInstance(IBuildDefinitionConfigType type) {
		// The cast throws ClassCastException for any type other than
		// CreateBuildDefinitionConfigBorcType, so the list only ever holds Borc instances.
		dataTypeInstances.add((CreateBuildDefinitionConfigBorcType)type);
	}

	/** ANT elements */
	public final List<CreateBuildDefinitionConfigBorcType> getDataTypeInstances() {
		// Returns the live list, not a copy; an instance added later is seen by any caller that
		// already holds it.
		return dataTypeInstances;
	}

	/** Map of properties that have been specified via a option (if required) */
	public final Map<String, CreateBuildDefinitionConfigBorcType> getPropertySpecified() {
		// Returns the live map; entries that callers put here, keyed by property name, are what
		// process applies as explicit values.
		return propertySpecified;
	}

	/** Inherited Task class */
	public final IBuildDefinitionTask getTask() {
		return this.task;
	}

}
