package com.ibm.rqm.requirement.common;

/**
 * A handle of a requirement linked from a requirements application.
 */
public interface ICalmRequirementHandle extends IAbstractRequirementHandle {
}
