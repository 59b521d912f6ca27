package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The ContributorHandle of the repository metamodel, with its features kept in fields.
 */
public class ContributorHandleImpl extends AuditableHandleImpl implements ContributorHandle {
	protected ContributorHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.CONTRIBUTOR_HANDLE;
	}

}
