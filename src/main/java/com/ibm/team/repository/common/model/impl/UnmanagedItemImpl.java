package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.UnmanagedItem;

/**
 * The UnmanagedItem of the repository metamodel, with its features kept in fields.
 */
public class UnmanagedItemImpl extends ItemImpl implements UnmanagedItem {
	protected UnmanagedItemImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.UNMANAGED_ITEM;
	}

}
