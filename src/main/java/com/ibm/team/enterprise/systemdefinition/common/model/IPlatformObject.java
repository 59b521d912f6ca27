package com.ibm.team.enterprise.systemdefinition.common.model;

/**
 * A system definition object of one platform; its subtypes name the platform.
 */
public interface IPlatformObject {
}
