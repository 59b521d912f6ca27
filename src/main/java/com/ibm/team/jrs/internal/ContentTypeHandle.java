package com.ibm.team.jrs.internal;

import com.ibm.team.repository.common.model.SimpleItemHandle;

/**
 * Content type descriptor
 *
 * generate
 */
public interface ContentTypeHandle extends SimpleItemHandle {
}
