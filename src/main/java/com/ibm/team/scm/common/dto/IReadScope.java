package com.ibm.team.scm.common.dto;

import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;

/**
 * Who may read a workspace or stream and the items in it.
 */
public interface IReadScope {
	/**
	 * Creates the read scopes.
	 */
	ScmDtoFactory FACTORY = ScmDtoFactory.eINSTANCE;
}
