package com.ibm.team.scm.common.internal;

import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.scm.common.IChangeSet;

/**
 * A change set as stored: it contains its changes.
 */
public interface ChangeSet extends Auditable, ChangeSetHandle, IChangeSet {
}
