package com.ibm.team.scm.common.internal.dto;

import com.ibm.team.repository.common.model.Virtual;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IFileSearchCriteria;

/**
 * The FileSearchCriteria of the scm data transfer metamodel: the name pattern, whether case counts,
 * the workspace or stream searched and its components.
 */
public interface FileSearchCriteria extends Virtual, IFileSearchCriteria {

	String getNamePattern();

	boolean isCaseSensitive();

	IWorkspaceHandle getContextHandle();
}
