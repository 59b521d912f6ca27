package com.ibm.team.enterprise.buildmap.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReturnCodeResourceCollection {
	
	/**
	 * Created on first call without synchronization. Only one thread should make the first call if
	 * a single instance is needed.
	 */
	private static ReturnCodeResourceCollection singleton;	
	/**
	 * Keyed by component name, then project name. Lists keep insertion order and keep duplicates.
	 */
	private HashMap<String, HashMap<String, List<ReturnCodeResource>>> collection;
	
	private ReturnCodeResourceCollection() {
		collection = new HashMap<String, HashMap<String, List<ReturnCodeResource>>>();
	}
	
	public static ReturnCodeResourceCollection getInstance() {
		if (singleton == null) {
			singleton = new ReturnCodeResourceCollection();
		}
		return singleton;
	}
	
	/**
	 * 
	 * @param componentName  -- The component that the passed in resource belongs to
	 * @param projectName    -- The project name that the passed resource belongs to
	 * @param resource
	 */
	public void addResource(String componentName,String projectName,ReturnCodeResource resource) {
		// Null component or project names are valid HashMap keys and are grouped like any other
		// name.
		HashMap<String, List<ReturnCodeResource>> projects = collection.get(componentName);
		if (projects != null && projects.get(projectName) != null) {// We matched the project, so now add to the list for that project
			List<ReturnCodeResource> resources = projects.get(projectName);
			resources.add(resource);
		} else if (projects != null) {	//Adding a new project
			List<ReturnCodeResource> resources = new ArrayList<ReturnCodeResource>();
			resources.add(resource);
			projects.put(projectName, resources);
		} else { // Start a new list of project resources
			projects = new HashMap<String, List<ReturnCodeResource>>();
			List<ReturnCodeResource> resources = new ArrayList<ReturnCodeResource>();
			resources.add(resource);
			projects.put(projectName, resources);
			collection.put(componentName, projects);
		}
	}
	
	/**
	 * Returns the live map held by the singleton, not a copy. Changes made by callers are seen by
	 * everyone.
	 */
	public HashMap<String, HashMap<String, List<ReturnCodeResource>>> getResources() {
		return collection;
	}

}
