package com.ibm.rqm.requirement.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of a requirement linked from a requirements application.
 */
public interface ICalmRequirementHandle extends IItemHandle {
}
