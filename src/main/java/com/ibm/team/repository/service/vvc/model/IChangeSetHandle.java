/*
 * Handle type for change set items; declares no members.
 */
package com.ibm.team.repository.service.vvc.model;

import com.ibm.team.repository.common.ISimpleItemHandle;

public interface IChangeSetHandle extends ISimpleItemHandle {
}
