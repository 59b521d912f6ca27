package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.model.HelperType;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * A helper type: finds its class in the package registered under its namespace URI, and
 * creates helpers of it.
 */
public class HelperTypeImpl extends TypeImpl implements HelperType {
	protected HelperTypeImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.HELPER_TYPE;
	}

	public IHelper createHelper() {
		EClass c = findEClass(getName());
		if (c == null) {
			throw new IllegalStateException("No helper class " + getName() + " in " + getNamespaceURI()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return (IHelper) c.getEPackage().getEFactoryInstance().create(c);
	}

}
