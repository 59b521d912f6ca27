/*
 * Groups resources in two levels, first by component and then by project, keeping each project's
 * resources in a list in insertion order, and creates each level the first time a key is used.
 */
package com.ibm.team.enterprise.build.common.buildreport;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class AbstractResourceCollection<T> {

	protected Hashtable<String, Hashtable<String, List<T>>> collection = new Hashtable<String, Hashtable<String, List<T>>>();
	
	protected AbstractResourceCollection(){}
	
	public void addResource(String component, String project, T resource){
			
		//getting the project collection
		Hashtable<String, List<T>> projectCollection = collection.get(component);
		// Double-checked creation: the unlocked read is repeated under the table's lock, so
		// concurrent adds for a new component share one project table.
		if(projectCollection == null){
			synchronized (collection) {
				if(collection.containsKey(component)){
					projectCollection = collection.get(component);
				}
				else{
					projectCollection = new Hashtable<String, List<T>>();
					collection.put(component, projectCollection);
				}
			}
		}
		
		//getting the resource collection
		List<T> resourceList = projectCollection.get(project);
		if(resourceList == null){
			synchronized (projectCollection) {
				if(projectCollection.containsKey(project)){
					resourceList = projectCollection.get(project);
				}
				else{
					resourceList = new ArrayList<T>();
					projectCollection.put(project, resourceList);
				}
			}
		}
		
		//adding the resource
		synchronized (resourceList) {
			resourceList.add(resource);
		}
	}
	
	
	/**
	 * Returns the live table itself, so callers see any later additions.
	 */
	public Hashtable<String, Hashtable<String, List<T>>> getResources() {
		return collection;
	} 
}
