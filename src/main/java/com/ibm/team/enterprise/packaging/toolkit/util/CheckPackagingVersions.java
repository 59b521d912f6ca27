/*
 * Static helpers that read the packaging runtime and definition versions from Ant project
 * properties. Each getter returns the 3.0.0 default when its property is unset.
 */
package com.ibm.team.enterprise.packaging.toolkit.util;

import org.apache.tools.ant.Project;

public class CheckPackagingVersions {
	
	private static String runtimeVersion30 = "3.0.0"; //$NON-NLS-1$ //Default runtime version when the property is not set
	private static String definitionVersion30 = "3.0.0"; //$NON-NLS-1$ //Default definition version when the property is not set
	
	public static String getRuntimeVersion(Project project){
		if(project.getProperty("team.package.common.runtime.version")!=null) //$NON-NLS-1$
			return project.getProperty("team.package.common.runtime.version"); //$NON-NLS-1$
		else
			return runtimeVersion30; 
	}
	
	public static String getDefinitionVersion(Project project){
		if(project.getProperty("team.package.common.definition.version")!=null) //$NON-NLS-1$
			return project.getProperty("team.package.common.definition.version"); //$NON-NLS-1$
		else
			return definitionVersion30; 
	}
	
	/**
	 * Returns false both when the property is unset and when it equals 3.0.0, so only a value that
	 * sorts above the default counts.
	 */
	public static boolean isRuntimeVersionGreaterThan30(Project project){
		if(project.getProperty("team.package.common.runtime.version")!=null){ //$NON-NLS-1$
			// compareTo is a lexicographic String comparison, so "3.1.0" gives true, but "10.0.0"
			// gives false because '1' sorts before '3'.
			if(project.getProperty("team.package.common.runtime.version").compareTo(runtimeVersion30)>0){ //$NON-NLS-1$
				return true;
			}
			else{
				return false;
			}
		}
		else
			return false;
	}
	
	/**
	 * Uses the same rule and lexicographic comparison as the runtime check, applied to the
	 * definition version property.
	 */
	public static boolean isDefinitionVersionGreaterThan30(Project project){
		if(project.getProperty("team.package.common.definition.version")!=null){ //$NON-NLS-1$
			if(project.getProperty("team.package.common.definition.version").compareTo(definitionVersion30)>0){ //$NON-NLS-1$
				return true;
			}
			else{
				return false;
			}
		}
		else
			return false;
	}
	
}
