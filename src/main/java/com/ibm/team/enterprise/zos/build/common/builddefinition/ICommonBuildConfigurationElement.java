package com.ibm.team.enterprise.zos.build.common.builddefinition;

/**
 * Some common definitions for build property definitions.
 */
public interface ICommonBuildConfigurationElement {

}
