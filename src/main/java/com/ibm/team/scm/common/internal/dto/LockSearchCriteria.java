package com.ibm.team.scm.common.internal.dto;

import com.ibm.team.repository.common.model.Virtual;
import com.ibm.team.scm.common.dto.ILockSearchCriteria;

/**
 * The LockSearchCriteria of the scm data transfer metamodel: the streams, components and versionables
 * whose locks are searched, and the contributor who holds them.
 */
public interface LockSearchCriteria extends Virtual, ILockSearchCriteria {
}
