package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.ContributorDetailsHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The ContributorDetailsHandle of the repository metamodel, with its features kept in fields.
 */
public class ContributorDetailsHandleImpl extends AuditableHandleImpl implements ContributorDetailsHandle {
	protected ContributorDetailsHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.CONTRIBUTOR_DETAILS_HANDLE;
	}

}
