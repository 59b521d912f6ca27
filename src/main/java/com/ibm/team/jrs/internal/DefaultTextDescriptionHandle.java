package com.ibm.team.jrs.internal;

import com.ibm.team.repository.common.model.SimpleItemHandle;

/**
 * Handle for a default text indexing description
 *
 * @generate
 */
public interface DefaultTextDescriptionHandle extends SimpleItemHandle {
}
