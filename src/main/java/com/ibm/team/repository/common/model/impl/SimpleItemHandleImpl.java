package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.SimpleItemHandle;

/**
 * The SimpleItemHandle of the repository metamodel, with its features kept in fields.
 */
public class SimpleItemHandleImpl extends ManagedItemHandleImpl implements SimpleItemHandle {
	protected SimpleItemHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.SIMPLE_ITEM_HANDLE;
	}

}
