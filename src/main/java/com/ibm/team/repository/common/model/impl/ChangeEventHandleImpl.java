package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.ChangeEventHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The ChangeEventHandle of the repository metamodel, with its features kept in fields.
 */
public class ChangeEventHandleImpl extends UnmanagedItemHandleImpl implements ChangeEventHandle {
	protected ChangeEventHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.CHANGE_EVENT_HANDLE;
	}

}
