/*
 * Internal handle type for scan request items; ScanRequest extends it.
 */
package com.ibm.team.enterprise.scd.internal.common.model;

import com.ibm.team.enterprise.scd.common.model.IScanRequestHandle;
import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface ScanRequestHandle extends SimpleItemHandle, IScanRequestHandle {

}
