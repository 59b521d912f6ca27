package com.ibm.team.enterprise.systemdefinition.common.model;

/**
 * A system definition object of the z/OS platform.
 */
public interface IZosPlatformObject extends IPlatformObject {
}
