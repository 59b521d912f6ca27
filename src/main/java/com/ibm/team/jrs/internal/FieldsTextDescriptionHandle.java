package com.ibm.team.jrs.internal;

import com.ibm.team.repository.common.model.SimpleItemHandle;

/**
 * Handle for a field based text indexing description
 *
 * @generate
 */
public interface FieldsTextDescriptionHandle extends SimpleItemHandle {
}
