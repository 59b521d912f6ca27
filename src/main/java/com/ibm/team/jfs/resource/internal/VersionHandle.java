/*
 * Handle type for Version, based on SimpleItemHandle with no added members.
 */
package com.ibm.team.jfs.resource.internal;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface VersionHandle extends SimpleItemHandle {
}
