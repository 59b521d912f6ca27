/*
 * Extended by Dashboard and referenced by DashboardContributorInfo; declares nothing beyond
 * SimpleItemHandle.
 */
package com.ibm.team.dashboard.common.internal;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface DashboardHandle extends SimpleItemHandle {

}
