/*
 * Handle type for a PLEEnabledProjectAreaId item, on the simple item handle.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface PLEEnabledProjectAreaIdHandle extends SimpleItemHandle {

}
