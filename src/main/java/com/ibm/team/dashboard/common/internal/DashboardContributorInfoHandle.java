/*
 * Extended by DashboardContributorInfo; declares nothing beyond SimpleItemHandle.
 */
package com.ibm.team.dashboard.common.internal;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface DashboardContributorInfoHandle extends SimpleItemHandle {

}
