/*
 * Handle type for a deliver session, built on the simple item handle.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface DeliverSessionHandle extends SimpleItemHandle {
}
