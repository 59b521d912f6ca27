package com.ibm.rqm.planning.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of an objective.
 */
public interface IObjectiveHandle extends IItemHandle {
}
