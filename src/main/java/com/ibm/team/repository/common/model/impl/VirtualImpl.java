package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.Virtual;

/**
 * The Virtual of the repository metamodel, with its features kept in fields.
 */
public class VirtualImpl extends EObjectImpl implements Virtual {
	protected VirtualImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.VIRTUAL;
	}

}
