package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.UnmanagedItemHandle;

/**
 * The UnmanagedItemHandle of the repository metamodel, with its features kept in fields.
 */
public class UnmanagedItemHandleImpl extends ItemHandleImpl implements UnmanagedItemHandle {
	protected UnmanagedItemHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.UNMANAGED_ITEM_HANDLE;
	}

}
