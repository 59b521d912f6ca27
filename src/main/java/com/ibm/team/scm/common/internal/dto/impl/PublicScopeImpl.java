package com.ibm.team.scm.common.internal.dto.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.impl.VirtualImpl;
import com.ibm.team.scm.common.internal.dto.PublicScope;
import com.ibm.team.scm.common.internal.dto.ScmDtoPackage;

/**
 * The PublicScope of the scm data transfer metamodel; it has no features of its own.
 */
public class PublicScopeImpl extends VirtualImpl implements PublicScope {
	protected PublicScopeImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmDtoPackage.Literals.PUBLIC_SCOPE;
	}
}
