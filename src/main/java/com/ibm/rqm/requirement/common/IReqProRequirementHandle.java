package com.ibm.rqm.requirement.common;

/**
 * A handle of a requirement imported from a requirements project.
 */
public interface IReqProRequirementHandle extends IAbstractRequirementHandle {
}
