package com.ibm.team.jrs.internal;

import com.ibm.team.jrs.IXMLSchemaHandle;
import com.ibm.team.repository.common.model.SimpleItemHandle;

/**
 * Represents information about how to associate a schema with a particular namespace
 *
 * @generate
 */
public interface XMLSchemaHandle extends SimpleItemHandle, IXMLSchemaHandle {
}
