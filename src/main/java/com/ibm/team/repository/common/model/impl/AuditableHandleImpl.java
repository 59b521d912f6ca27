package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The AuditableHandle of the repository metamodel, with its features kept in fields.
 */
public class AuditableHandleImpl extends ManagedItemHandleImpl implements AuditableHandle {
	protected AuditableHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.AUDITABLE_HANDLE;
	}

}
