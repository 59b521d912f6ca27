package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.JPIMappingHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The JPIMappingHandle of the repository metamodel, with its features kept in fields.
 */
public class JPIMappingHandleImpl extends SimpleItemHandleImpl implements JPIMappingHandle {
	protected JPIMappingHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.JPI_MAPPING_HANDLE;
	}

}
