/*
 * Defines the identifier and property keys of the IBM i dependency build configuration element,
 * covering failure handling, search paths, library lists and pre- and post-commands.
 */
package com.ibm.team.enterprise.ibmi.build.common;

import com.ibm.team.enterprise.build.common.IDependencyBuildConfigurationElement;

public interface IIBMiDependencyBuildConfigurationElement extends IDependencyBuildConfigurationElement {
	
	/**
	 * Equals the interface's own fully qualified name.
	 */
	public static final String ELEMENT_ID = "com.ibm.team.enterprise.ibmi.build.common.IIBMiDependencyBuildConfigurationElement"; //$NON-NLS-1$

	
	/**
	 * The plain keys sit under the ant prefix, while the COMMAND variants add an icmd segment, so
	 * failOnError and its level can be set separately for commands.
	 */
	public static final String PROPERTY_FAIL_ON_ERROR = "com.ibm.team.enterprise.ibmi.build.ant.failOnError";
		
	public static final String PROPERTY_FAIL_ON_ERROR_LEVEL = "com.ibm.team.enterprise.ibmi.build.ant.failOnError.level";
		
	public static final String PROPERTY_FAIL_ON_ERROR_COMMAND = "com.ibm.team.enterprise.ibmi.build.ant.icmd.failOnError";
	
	public static final String PROPERTY_FAIL_ON_ERROR_LEVEL_COMMAND = "com.ibm.team.enterprise.ibmi.build.ant.icmd.failOnError.level";
	
	public static final String PROPERTY_SEARCH_PATH = "com.ibm.team.enterprise.ibmi.build.searchPath";
		
	public static final String PROPERTY_APPEND_LOAD_AND_OBJECT_LIBRARIES = "com.ibm.team.enterprise.ibmi.build.AppendLoadObjLibraries";
	
	public static final String PROPERTY_APPEND_REFERENCED_LIBRARIES = "com.ibm.team.enterprise.ibmi.build.appendReferencedLibraries";
	
	public static final String PROPERTY_REFERENCED_LIBRARIES = "com.ibm.team.enterprise.ibmi.build.referencedLibraries";
	
	/**
	 * Unlike the other keys, these two start with team.enterprise.build.ibmi instead of the
	 * com.ibm package prefix.
	 */
	public static final String PROPERTY_PRE_COMMAND = "team.enterprise.build.ibmi.preCommand";
	public static final String PROPERTY_POST_COMMAND = "team.enterprise.build.ibmi.postCommand";

}
