package com.ibm.team.jrs.internal;

import com.ibm.team.repository.common.model.SimpleItemHandle;

/**
 * Handle for a single field description used in text indexing
 *
 * @generate
 */
public interface FieldDescriptionHandle extends SimpleItemHandle {
}
