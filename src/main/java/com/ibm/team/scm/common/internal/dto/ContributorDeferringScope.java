package com.ibm.team.scm.common.internal.dto;

import com.ibm.team.repository.common.model.Virtual;
import com.ibm.team.scm.common.dto.IContributorDeferringScope;

/**
 * The ContributorDeferringScope of the scm data transfer metamodel: a read scope that defers to the read
 * access of another item (its scope).
 */
public interface ContributorDeferringScope extends Virtual, IContributorDeferringScope {
}
