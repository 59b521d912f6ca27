package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.IVirtualType;

/**
 * A virtual type: finds its class in the package registered under its namespace URI, and creates
 * virtuals of it. Made by {@link VirtualTypeRegistry}, one for each virtual class.
 */
class VirtualTypeImpl extends TypeImpl implements IVirtualType {

	VirtualTypeImpl(String name, String namespaceURI) {
		super();
		setName(name);
		setNamespaceURI(namespaceURI);
	}

	public IVirtual createVirtual() {
		EClass c = findEClass(getName());
		if (c == null || c.isAbstract()) {
			throw new IllegalStateException("No virtual class " + getName() + " in " + getNamespaceURI()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return (IVirtual) c.getEPackage().getEFactoryInstance().create(c);
	}
}
