package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.ManagedItemHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The ManagedItemHandle of the repository metamodel, with its features kept in fields.
 */
public class ManagedItemHandleImpl extends ItemHandleImpl implements ManagedItemHandle {
	protected ManagedItemHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.MANAGED_ITEM_HANDLE;
	}

}
