/*
 * Internal handle type for last-scan-result items; LastScanResult extends it.
 */
package com.ibm.team.enterprise.scd.internal.common.model;

import com.ibm.team.enterprise.scd.common.model.ILastScanResultHandle;
import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface LastScanResultHandle extends SimpleItemHandle, ILastScanResultHandle {

}
