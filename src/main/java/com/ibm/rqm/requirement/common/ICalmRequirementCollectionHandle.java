package com.ibm.rqm.requirement.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of a collection of requirements linked from a requirements application.
 */
public interface ICalmRequirementCollectionHandle extends IItemHandle {
}
