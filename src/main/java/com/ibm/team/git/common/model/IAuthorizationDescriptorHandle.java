/*
 * Marker handle interface for authorization descriptor items; it adds no members.
 */
package com.ibm.team.git.common.model;

import com.ibm.team.repository.common.ISimpleItemHandle;

public interface IAuthorizationDescriptorHandle extends ISimpleItemHandle {
}
