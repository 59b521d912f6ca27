package com.ibm.team.enterprise.deployment.toolkit.util;

import org.apache.tools.ant.Project;

/**
 * Utility class for retrieving the runtime and definition version numbers for the deployment builds
 * Used to check deployment tasks to see if 3.0 was used
 *
 */
public class CheckDeploymentVersions {
	 private static String runtimeVersion30 = "3.0.0";
	 private static String definitionVersion30 = "3.0.0";
	/**
	 * Retrieves the runtime version
	 * @param project 
	 * @return the runtime version for the current build
	 */
	public String getRuntimeVersion(Project project){
		if (project.getProperty("team.deploy.common.runtime.version")!= null){
		return project.getProperty("team.deploy.common.runtime.version");
		}
		// An unset runtime property is treated as version 3.0.0.
		return runtimeVersion30;
		
	}
	
	/**
	 * Retrieves the definition version
	 * @param project
	 * @return the definition version for the current build
	 */
	public static String getDefinitionVersion(Project project){
		if (project.getProperty("team.deploy.common.definition.version")!= null){
			return project.getProperty("team.deploy.common.definition.version");
			}
		return definitionVersion30;	
	}
	
	/**
	 * Returns true if the current runtime value is greater than the 3.0 value.
	 * @param project
	 * @return true if greater; false if less than or equal
	 */
	public static boolean isRuntimeVersionGreaterThan30(Project project) {
		// This is a plain string comparison, not a numeric one. "3.0.1" counts as greater, but
		// "10.0.0" sorts below "3.0.0". An unset property gives false.
		if (project.getProperty("team.deploy.common.runtime.version") != null) {
			if (project.getProperty("team.deploy.common.runtime.version")
					.compareTo(runtimeVersion30) > 0) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Returns true if the current definition value is greater than the 3.0 value.
	 * @param project
	 * @return true if greater; false if less than or equal
	 */
	public static boolean isDefinitionVersionGreaterThan30(Project project) {
		// This uses the same string comparison as the runtime check. An unset property gives
		// false, so the caller takes the 3.0 path.
		if (project.getProperty("team.deploy.common.definition.version") != null) {
			if (project.getProperty("team.deploy.common.definition.version")
					.compareTo(definitionVersion30) > 0) {
				return true;
			}
			return false;
		}
		return false;
	}
}
