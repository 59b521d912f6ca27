package com.ibm.rqm.requirement.common;

/**
 * A handle of an external requirement.
 */
public interface IExternalRequirementHandle extends IAbstractRequirementHandle {
}
