/*
 * Internal handle type for scan result items; ScanResult extends it.
 */
package com.ibm.team.enterprise.scd.internal.common.model;

import com.ibm.team.enterprise.scd.common.model.IScanResultHandle;
import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface ScanResultHandle extends SimpleItemHandle, IScanResultHandle {

}
