/*
 * Handle type for fields text descriptions, adding no members.
 */
package com.ibm.team.jfs.resource.internal;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public abstract interface FieldsTextDescriptionHandle extends SimpleItemHandle {
}
