/*
 * Handle type for default text descriptions, adding no members.
 */
package com.ibm.team.jfs.resource.internal;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public abstract interface DefaultTextDescriptionHandle extends SimpleItemHandle {
}
