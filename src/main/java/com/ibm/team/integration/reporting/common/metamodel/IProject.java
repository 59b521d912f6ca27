/*
 * Project record with settable id, name and class name, plus a read-only display name.
 */
package com.ibm.team.integration.reporting.common.metamodel;

public interface IProject {
	
	String getId();
	
	void setId(String id);
	
	String getName();	
	
	void setName(String name); 
	
	String getClassName(); 
	
	void setClassName(String className);
	
	String getDisplayName();
}
