/*
 * Extends the dependency build configuration element contract without adding any methods, and
 * contributes only a string identifier constant.
 */
package com.ibm.team.enterprise.zos.build.common;

import com.ibm.team.enterprise.build.common.IDependencyBuildConfigurationElement;

public interface IZosDependencyBuildConfigurationElement extends IDependencyBuildConfigurationElement {

	/**
	 * The identifier's value is this interface's own fully qualified name.
	 */
	public static final String ELEMENT_ID = "com.ibm.team.enterprise.zos.build.common.IZosDependencyBuildConfigurationElement";

}
