/*
 * Holds a file handle and the ordered list of properties attached to it. Lookups and removals walk
 * the list in insertion order and match on both namespace and name. Additions run
 * AssertHelper.validateDuplicateProperty against the current list before appending.
 * getAllProperties(boolean) is the only accessor that filters by namespace, hiding the SCM
 * namespace unless asked.
 */
package com.ibm.team.enterprise.scd.internal.common.api;

import com.ibm.team.enterprise.scd.common.AssertHelper;
import com.ibm.team.enterprise.scd.common.api.IScdProperty;
import com.ibm.team.enterprise.scd.common.api.IScdPropertyFile;
import com.ibm.team.filesystem.common.IFileItemHandle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a scd property file
 */
public class ScdPropertyFile implements IScdPropertyFile {
		
	private IFileItemHandle file;
	
	private List<IScdProperty> properties;
	
	protected ScdPropertyFile(IFileItemHandle file) {
		
		this.file = file;	
		// Starts empty, so propertySize returns 0 and getProperty returns null until something is
		// added.
		properties = new ArrayList<IScdProperty>();
	}
	
	public IFileItemHandle getFile() {
	  return file;
	}
	
	/**
	 * Returns the first match in insertion order, or null when no entry matches.
	 */
	public IScdProperty getProperty(String namespace, String  name) {
		AssertHelper.validateParam(namespace, "namespace");
		AssertHelper.validateParam(name, "name");
		
		Iterator<IScdProperty> iter = properties.iterator();
		while(iter.hasNext()){
			IScdProperty property = (IScdProperty) iter.next();
			if(property.getName().equals(name) && property.getNamespace().equals(namespace)) {
				return property;
			}
		}

		return null;
	}

	/**
	 * Returns a new list holding every match; the list is empty, not null, when none match.
	 */
	public List<IScdProperty> getAllProperties(String namespace, String name){
		AssertHelper.validateParam(namespace, "namespace");
		AssertHelper.validateParam(name, "name");

		List<IScdProperty> propertyList = new ArrayList<IScdProperty>();
		Iterator<IScdProperty> iter = properties.iterator();
		while(iter.hasNext()){
			IScdProperty property = (IScdProperty) iter.next();
			if(property.getName().equals(name) && property.getNamespace().equals(namespace)) {
				propertyList.add(property);
			}
		}
		return propertyList;
	}
	
	public List<IScdProperty> getAllProperties(boolean includeSCMProperties) {
		List<IScdProperty> propertyList = new ArrayList<IScdProperty>();
		Iterator<IScdProperty> iter = properties.iterator();
		while(iter.hasNext()){
			IScdProperty property = (IScdProperty) iter.next();
			// Keeps an entry when it is outside the SCM namespace or when includeSCMProperties is
			// true; with true, every property is returned in a new list.
			if (!"http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/".equals(property.getNamespace()) || includeSCMProperties) {
				propertyList.add(property);
			}
		}
		return propertyList;
	}

	public void addProperty(IScdProperty newProperty) {
		AssertHelper.validateParam(newProperty, "newProperty");
		AssertHelper.validateDuplicateProperty(properties, newProperty);
		properties.add(newProperty);		
	}

	/**
	 * Entries are checked and appended one at a time, so each is checked against a list that
	 * already includes earlier entries of the same batch.
	 */
	public void addProperties(List<IScdProperty> newProperties) {
		AssertHelper.validateParam(newProperties, "newProperties");	
		Iterator<IScdProperty> iter = newProperties.iterator();
		while(iter.hasNext()){
			IScdProperty newProperty = (IScdProperty) iter.next();
			AssertHelper.validateDuplicateProperty(properties, newProperty);
			properties.add(newProperty);	
		}
	}
	
	public void removeProperty(String namespace, String name) {
		AssertHelper.validateParam(namespace, "namespace");
		AssertHelper.validateParam(name, "name");
		
		Iterator<IScdProperty> iter = properties.iterator();
		while(iter.hasNext()){
			IScdProperty property = (IScdProperty) iter.next();
			// only the first matching property is removed
			if(namespace.equals(property.getNamespace()) && name.equals(property.getName())){
				       // Remove the current element from the iterator and the list.
				iter.remove();
				// Stops after the first match; removeAllProperties removes every match instead.
				break;
			}
		}
	}

	public void removeAllProperties(String namespace, String name) {
		AssertHelper.validateParam(namespace, "namespace");
		AssertHelper.validateParam(name, "name");
		
		Iterator<IScdProperty> iter = properties.iterator();
		while(iter.hasNext()){
			IScdProperty property = (IScdProperty) iter.next();
			if(namespace.equals(property.getNamespace()) && name.equals(property.getName())){
				iter.remove();
			}
		}
	}
	
	/**
	 * Delegates to getProperty, which repeats the parameter checks.
	 */
	public boolean containsProperty(String namespace, String  name) {
		AssertHelper.validateParam(namespace, "namespace");
		AssertHelper.validateParam(name, "name");
		
		if(getProperty(namespace, name)!= null) {
			return true;
		}
		
		return false;
	}

	/**
	 * Counts every entry, including SCM-namespace ones that getAllProperties(false) hides.
	 */
	public int propertySize() {
		
		return properties.size();
		
	}

}
