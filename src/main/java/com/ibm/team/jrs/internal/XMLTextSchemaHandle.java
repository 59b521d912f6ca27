package com.ibm.team.jrs.internal;

import com.ibm.team.repository.common.model.SimpleItemHandle;

/**
 * A handle to an XMLTextSchema.
 *
 */
public interface XMLTextSchemaHandle extends SimpleItemHandle {

}
