package com.ibm.team.repository.common.model.impl;

import java.util.List;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.IVirtualType;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The virtual types of the packages registered with EMF: a virtual type stands for each virtual
 * class of a package.
 */
public class VirtualTypeRegistry extends TypeRegistry<IVirtualType> implements IVirtualType.IRegistry {

	@Override
	protected EClass baseClass() {
		return RepositoryPackage.Literals.VIRTUAL;
	}

	@Override
	protected IVirtualType createType(String name, String namespaceURI) {
		return new VirtualTypeImpl(name, namespaceURI);
	}

	public IVirtualType getVirtualType(String name, String namespaceURI) {
		return findType(name, namespaceURI);
	}

	/**
	 * The virtual types of all virtual classes of the registered packages.
	 */
	public IVirtualType[] getAllVirtualTypes() {
		List<IVirtualType> types = findAllTypes();
		return types.toArray(new IVirtualType[types.size()]);
	}
}
