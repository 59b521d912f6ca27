/*
 * A query page holding a list of item handles, created lazily on first read as an unsettable EMF
 * list owned by this page under the ITEM_QUERY_PAGE__ITEM_HANDLES feature id. The reflective eGet,
 * eSet, eUnset and eIsSet route that id to the typed accessors and pass any other id to the
 * superclass.
 */
package com.ibm.team.repository.common.model.impl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.ItemQueryPage;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * An item query page.
 */
public class ItemQueryPageImpl extends QueryPageImpl implements ItemQueryPage {
	protected EList<IItemHandle> itemHandles;

	protected ItemQueryPageImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.ITEM_QUERY_PAGE;
	}

	public List<IItemHandle> getItemHandles() {
		if (itemHandles == null) {
			// The unsettable list tracks whether the feature is set apart from whether the list is
			// empty, and the resolving list resolves proxies when they are read.
			itemHandles = new EObjectResolvingEList.Unsettable<IItemHandle>(IItemHandle.class, this, RepositoryPackage.ITEM_QUERY_PAGE__ITEM_HANDLES);
		}
		return itemHandles;
	}

	public void unsetItemHandles() {
		// A list that was never created is already unset, so nothing needs to be created here.
		if (itemHandles != null) ((InternalEList.Unsettable<?>) itemHandles).unset();
	}

	public boolean isSetItemHandles() {
		// Answers false without creating the list.
		return itemHandles != null && ((InternalEList.Unsettable<?>) itemHandles).isSet();
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.ITEM_QUERY_PAGE__ITEM_HANDLES:
			return getItemHandles();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.ITEM_QUERY_PAGE__ITEM_HANDLES:
			// Replaces the contents, so newValue must be a collection of item handles or the cast
			// throws.
			getItemHandles().clear();
			getItemHandles().addAll((Collection<? extends IItemHandle>) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.ITEM_QUERY_PAGE__ITEM_HANDLES:
			unsetItemHandles();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.ITEM_QUERY_PAGE__ITEM_HANDLES:
			return isSetItemHandles();
		}
		return super.eIsSet(featureID);
	}

	public IItemHandle[] handlesAsArray() {
		// The array is sized exactly, so an empty list gives a zero-length array.
		return getItemHandles().toArray(new IItemHandle[getItemHandles().size()]);
	}

}
