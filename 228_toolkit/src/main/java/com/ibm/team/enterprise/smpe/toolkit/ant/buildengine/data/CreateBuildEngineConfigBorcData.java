package com.ibm.team.enterprise.smpe.toolkit.ant.buildengine.data;

import com.ibm.team.build.extensions.common.IBuildEngineConfigType;
import com.ibm.team.build.extensions.common.IBuildEngineConfigTypeCollector;
import com.ibm.team.build.extensions.common.IBuildEngineDataCollector;
import com.ibm.team.build.extensions.common.IBuildEngineTask;
import com.ibm.team.enterprise.smpe.toolkit.ant.buildengine.type.CreateBuildEngineConfigBorcType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data collector used to process and collect the toolkit properties specified in the build configuration
 * Represents the task data required for the build engine.
 */
public class CreateBuildEngineConfigBorcData implements IBuildEngineDataCollector<CreateBuildEngineConfigBorcType>, 
										  IBuildEngineConfigTypeCollector<CreateBuildEngineConfigBorcType> {

	/**
	 * Stores the task instance associated to this data collector.
	 */
	private final IBuildEngineTask task;

	/**
	 * Stores the list of possible data types associated to this data collector.
	 */
	private final List<CreateBuildEngineConfigBorcType> dataTypeInstances = new ArrayList<CreateBuildEngineConfigBorcType>();
	
	/**
	 * Stores the list of specified properties associated to this data collector.
	 */
	private final Map<String, CreateBuildEngineConfigBorcType> propertySpecified = new HashMap<String, CreateBuildEngineConfigBorcType>();
	
	/**
	 * Initializes a new instance of <code>CreateBuildEngineConfigBorcData</code> class
	 * @param task task instance associated to this data collector
	 */
	public CreateBuildEngineConfigBorcData(IBuildEngineTask task) {

		// The task is stored as given; getTask hands back this same instance to process, which
		// reads engine details and helper operations from it.
		this.task = task;
	}

	/**
	 * Adds type instance to collector.
	 * @param instance type entry associating user defined configuration property to required configuration property
	 */
	public final void addTypeInstance(IBuildEngineConfigType instance) {

		// The cast means only Borc type instances may be added; any other IBuildEngineConfigType
		// fails here with a ClassCastException. Instances keep insertion order, and duplicate
		// names are all kept.
		dataTypeInstances.add((CreateBuildEngineConfigBorcType) instance);
	}

	/**
	 * Returns the list of retrieved type instances
	 * @return type instance list
	 */
	public List<CreateBuildEngineConfigBorcType> getTypeInstances() {
		
		// Returns the live list rather than a copy, so instances added later show up in lists
		// already handed out.
		return dataTypeInstances;
	}

	/**
     * Retrieves map of property names that have been validated
     * @return map of property names
     */
	public final Map<String, CreateBuildEngineConfigBorcType> getPropertySpecified() {
		
		// This live map is filled by validateName on the type instances, only when a name passes
		// every check. Because it is keyed by name, a repeated name keeps the instance validated
		// last.
		return propertySpecified;
	}
		
	/**
	 * Retrieves task associated with data collector
	 */
	public final IBuildEngineTask getTask() {
		
		return task;
	}
}
