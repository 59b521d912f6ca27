/*
 * Marker handle interface for Git repository descriptor items; it adds no members to
 * ISimpleItemHandle.
 */
package com.ibm.team.git.common.model;

import com.ibm.team.repository.common.ISimpleItemHandle;

public interface IGitRepositoryDescriptorHandle extends ISimpleItemHandle {
}
