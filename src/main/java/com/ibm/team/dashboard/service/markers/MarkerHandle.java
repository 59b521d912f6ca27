/*
 * Marker handle type, adding nothing to the inherited SimpleItemHandle contract.
 */
package com.ibm.team.dashboard.service.markers;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface MarkerHandle extends SimpleItemHandle {
}
