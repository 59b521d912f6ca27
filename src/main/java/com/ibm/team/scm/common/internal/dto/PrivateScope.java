package com.ibm.team.scm.common.internal.dto;

import com.ibm.team.repository.common.model.Virtual;
import com.ibm.team.scm.common.dto.IPrivateScope;

/**
 * The PrivateScope of the scm data transfer metamodel: a read scope that lets only the owner read.
 */
public interface PrivateScope extends Virtual, IPrivateScope {
}
