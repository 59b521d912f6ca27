package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.IVirtualType;

/**
 * A virtual type: finds its class in the package registered under its namespace URI, and creates
 * virtuals of it. Made by {@link VirtualTypeRegistry}, one for each virtual class.
 */
class VirtualTypeImpl implements IVirtualType {

	private final String name;

	private final String namespaceURI;

	VirtualTypeImpl(String name, String namespaceURI) {
		this.name = name;
		this.namespaceURI = namespaceURI;
	}

	public String getName() {
		return name;
	}

	public String getNamespaceURI() {
		return namespaceURI;
	}

	public IVirtual createVirtual() {
		EClass c = TypeRegistry.findEClass(name, namespaceURI);
		if (c == null || c.isAbstract()) {
			throw new IllegalStateException("No virtual class " + name + " in " + namespaceURI); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return (IVirtual) c.getEPackage().getEFactoryInstance().create(c);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof VirtualTypeImpl)) {
			return false;
		}
		VirtualTypeImpl other = (VirtualTypeImpl) obj;
		return String.valueOf(name).equals(other.name) && String.valueOf(namespaceURI).equals(other.namespaceURI);
	}

	@Override
	public int hashCode() {
		return String.valueOf(name).hashCode() * 31 + String.valueOf(namespaceURI).hashCode();
	}

	@Override
	public String toString() {
		return "VirtualType (name: " + name + ", namespaceURI: " + namespaceURI + ')'; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
