package com.ibm.team.scm.common.internal;

import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.scm.common.IComponent;

/**
 * A component as stored.
 */
public interface Component extends Auditable, ComponentHandle, IComponent {
}
