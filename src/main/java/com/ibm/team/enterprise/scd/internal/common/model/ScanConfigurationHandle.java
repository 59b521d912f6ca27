/*
 * Internal handle type for scan configuration items; ScanConfiguration extends it, so an item can
 * stand in for its handle.
 */
package com.ibm.team.enterprise.scd.internal.common.model;

import com.ibm.team.enterprise.scd.common.model.IScanConfigurationHandle;
import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface ScanConfigurationHandle extends SimpleItemHandle, IScanConfigurationHandle {

}
