package com.ibm.team.git.common.internal.model;

import com.ibm.team.git.common.model.IAuthorizationDescriptorHandle;
import com.ibm.team.repository.common.model.SimpleItemHandle;

/**
 * Handle for AuthorizationDescriptor.
 *
 */
public interface AuthorizationDescriptorHandle extends SimpleItemHandle, IAuthorizationDescriptorHandle {

}
