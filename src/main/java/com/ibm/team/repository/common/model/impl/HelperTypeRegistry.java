package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.IHelperType;
import com.ibm.team.repository.common.model.HelperType;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The helper types of the packages registered with EMF: a helper type stands for each helper
 * class of a package.
 */
public class HelperTypeRegistry extends TypeRegistry<IHelperType> implements IHelperType.IRegistry {

	@Override
	protected EClass baseClass() {
		return RepositoryPackage.Literals.HELPER;
	}

	@Override
	protected IHelperType createType(String name, String namespaceURI) {
		HelperType helperType = RepositoryFactory.eINSTANCE.createHelperType();
		helperType.setName(name);
		helperType.setNamespaceURI(namespaceURI);
		return helperType;
	}

	public IHelperType getHelperType(String name, String namespaceURI) {
		return findType(name, namespaceURI);
	}
}
