/*
 * Joins the internal SimpleItemHandle type with the public repository handle interface and
 * declares no members of its own.
 */
package com.ibm.team.git.common.internal.model;

import com.ibm.team.git.common.model.IGitRepositoryDescriptorHandle;
import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface GitRepositoryDescriptorHandle extends SimpleItemHandle, IGitRepositoryDescriptorHandle {

}
