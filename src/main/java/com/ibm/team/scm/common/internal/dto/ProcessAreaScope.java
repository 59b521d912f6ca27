package com.ibm.team.scm.common.internal.dto;

import com.ibm.team.repository.common.model.Virtual;
import com.ibm.team.scm.common.dto.IProcessAreaScope;

/**
 * The ProcessAreaScope of the scm data transfer metamodel: a read scope that lets the members of a
 * process area read.
 */
public interface ProcessAreaScope extends Virtual, IProcessAreaScope {
}
