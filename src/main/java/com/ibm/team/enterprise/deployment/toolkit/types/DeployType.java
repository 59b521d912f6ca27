package com.ibm.team.enterprise.deployment.toolkit.types;

import java.util.HashMap;

import org.apache.tools.ant.types.DataType;

/**
 * A class to allow Mapping entries to be set in the ANT script
 * 
 */
public class DeployType extends DataType {

	private HashMap<String, Long> timestamps;
	
	public DeployType(){
		timestamps = new HashMap<String, Long>();
	}
	
	/**
	 * Returns the map held by this instance, not a copy, so callers fill it through this getter.
	 */
	public HashMap<String, Long> getTimestamps() {
		return timestamps;
	}
	
}
