/*
 * Holds a match string and an ordered list of nested DependencyData elements, which Ant fills
 * through setMatch and add when it configures this data type from a build file.
 */
package com.ibm.team.enterprise.systemdefinition.toolkit.types;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.types.DataType;

public class SourceCodeDataRule extends DataType {

	private static final String ZERO_LENGTH_STRING = "";
	private static final int DEFAULT_ARRAY_SIZE = 5;
	private String fMatch = ZERO_LENGTH_STRING;
	
	// DependencyData 
	private final ArrayList<DependencyData> dependencyDataList =
	        new ArrayList<DependencyData>(DEFAULT_ARRAY_SIZE);
	    
	public String getMatch() {
	    return fMatch;
	}
	
	public void setMatch(String match) {
	    fMatch = match;
	}

	/**
	 * Returns the live list itself, so changes by callers alter this rule.
	 */
	public List<DependencyData> getDependencyDataList() {
	    return dependencyDataList;
	}

	public final void add(DependencyData dependencyData) {
	    this.dependencyDataList.add(dependencyData);
	}
}
