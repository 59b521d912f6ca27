package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.RepositoryRootHandle;

/**
 * The RepositoryRootHandle of the repository metamodel, with its features kept in fields.
 */
public class RepositoryRootHandleImpl extends AuditableHandleImpl implements RepositoryRootHandle {
	protected RepositoryRootHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.REPOSITORY_ROOT_HANDLE;
	}

}
