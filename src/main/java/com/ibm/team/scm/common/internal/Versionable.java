package com.ibm.team.scm.common.internal;

import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.scm.common.IVersionable;

/**
 * A versionable as stored: its name, its parent folder and its user properties.
 */
public interface Versionable extends Auditable, VersionableHandle, IVersionable {
}
