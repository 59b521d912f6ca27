package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * A managed item state.
 */
public class ManagedItemImpl extends ItemImpl implements ManagedItem {
	protected ManagedItemImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.MANAGED_ITEM;
	}

	/**
	 * A managed item derives no properties of its own; classes that derive some set them here,
	 * after this.
	 */
	public void fixDerivedProperties() {
		// the properties of a managed item are all set by its users
	}

}
