package com.ibm.team.enterprise.metadata.internal.common.query;

import com.ibm.team.enterprise.metadata.common.query.IScdQueryDescriptor;
import com.ibm.team.repository.common.model.Auditable;

/**
 * The model class of the query descriptor.
 */
public interface ScdQueryDescriptor extends Auditable, ScdQueryDescriptorHandle, IScdQueryDescriptor {
}
