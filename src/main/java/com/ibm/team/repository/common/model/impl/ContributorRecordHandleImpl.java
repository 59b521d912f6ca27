package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.ContributorRecordHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The ContributorRecordHandle of the repository metamodel, with its features kept in fields.
 */
public class ContributorRecordHandleImpl extends AuditableHandleImpl implements ContributorRecordHandle {
	protected ContributorRecordHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.CONTRIBUTOR_RECORD_HANDLE;
	}

}
