/*
 * Handle type for a version, on the simple item handle; Version extends it.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface VersionHandle extends SimpleItemHandle {

}
