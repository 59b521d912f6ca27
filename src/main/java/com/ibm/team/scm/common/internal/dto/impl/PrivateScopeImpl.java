package com.ibm.team.scm.common.internal.dto.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.impl.VirtualImpl;
import com.ibm.team.scm.common.internal.dto.PrivateScope;
import com.ibm.team.scm.common.internal.dto.ScmDtoPackage;

/**
 * The PrivateScope of the scm data transfer metamodel; it has no features of its own.
 */
public class PrivateScopeImpl extends VirtualImpl implements PrivateScope {
	protected PrivateScopeImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmDtoPackage.Literals.PRIVATE_SCOPE;
	}
}
