/*
 * Handle type for configurations, adding nothing to SimpleItemHandle.
 */
package com.ibm.team.jfs.resource.internal;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public abstract interface ConfigurationHandle extends SimpleItemHandle {
}
