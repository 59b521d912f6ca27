package com.ibm.team.projectmove.common;

import com.ibm.team.repository.common.ISimpleItemHandle;

/**
 * A Project Move Status Handle
 * 
 * @see IProjectMoveStatus
 * 
 */
public interface IProjectMoveStatusHandle extends ISimpleItemHandle {

}
