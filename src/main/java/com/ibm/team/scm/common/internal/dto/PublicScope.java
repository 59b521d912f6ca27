package com.ibm.team.scm.common.internal.dto;

import com.ibm.team.repository.common.model.Virtual;
import com.ibm.team.scm.common.dto.IPublicScope;

/**
 * The PublicScope of the scm data transfer metamodel: a read scope that lets everyone read.
 */
public interface PublicScope extends Virtual, IPublicScope {
}
