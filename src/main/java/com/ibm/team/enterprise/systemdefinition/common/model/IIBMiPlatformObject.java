package com.ibm.team.enterprise.systemdefinition.common.model;

/**
 * A system definition object of the IBM i platform.
 */
public interface IIBMiPlatformObject extends IPlatformObject {
}
