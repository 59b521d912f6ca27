package com.ibm.team.repository.common.model.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.FetchResult;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * A fetch result: the items missing are those not found and those the reader may not see.
 */
public class FetchResultImpl extends VirtualImpl implements FetchResult {
	protected EList<IItemHandle> retrievedItems;

	protected EList<IItemHandle> notFoundItems;

	protected EList<IItemHandle> permissionDeniedItems;

	protected FetchResultImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.FETCH_RESULT;
	}

	public List<IItemHandle> getRetrievedItems() {
		if (retrievedItems == null) {
			retrievedItems = new EObjectResolvingEList.Unsettable<IItemHandle>(IItemHandle.class, this, RepositoryPackage.FETCH_RESULT__RETRIEVED_ITEMS);
		}
		return retrievedItems;
	}

	public void unsetRetrievedItems() {
		if (retrievedItems != null) ((InternalEList.Unsettable<?>) retrievedItems).unset();
	}

	public boolean isSetRetrievedItems() {
		return retrievedItems != null && ((InternalEList.Unsettable<?>) retrievedItems).isSet();
	}

	public List<IItemHandle> getNotFoundItems() {
		if (notFoundItems == null) {
			notFoundItems = new EObjectResolvingEList.Unsettable<IItemHandle>(IItemHandle.class, this, RepositoryPackage.FETCH_RESULT__NOT_FOUND_ITEMS);
		}
		return notFoundItems;
	}

	public void unsetNotFoundItems() {
		if (notFoundItems != null) ((InternalEList.Unsettable<?>) notFoundItems).unset();
	}

	public boolean isSetNotFoundItems() {
		return notFoundItems != null && ((InternalEList.Unsettable<?>) notFoundItems).isSet();
	}

	public List<IItemHandle> getPermissionDeniedItems() {
		if (permissionDeniedItems == null) {
			permissionDeniedItems = new EObjectResolvingEList.Unsettable<IItemHandle>(IItemHandle.class, this, RepositoryPackage.FETCH_RESULT__PERMISSION_DENIED_ITEMS);
		}
		return permissionDeniedItems;
	}

	public void unsetPermissionDeniedItems() {
		if (permissionDeniedItems != null) ((InternalEList.Unsettable<?>) permissionDeniedItems).unset();
	}

	public boolean isSetPermissionDeniedItems() {
		return permissionDeniedItems != null && ((InternalEList.Unsettable<?>) permissionDeniedItems).isSet();
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.FETCH_RESULT__RETRIEVED_ITEMS:
			return getRetrievedItems();
		case RepositoryPackage.FETCH_RESULT__NOT_FOUND_ITEMS:
			return getNotFoundItems();
		case RepositoryPackage.FETCH_RESULT__PERMISSION_DENIED_ITEMS:
			return getPermissionDeniedItems();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.FETCH_RESULT__RETRIEVED_ITEMS:
			getRetrievedItems().clear();
			getRetrievedItems().addAll((Collection<? extends IItemHandle>) newValue);
			return;
		case RepositoryPackage.FETCH_RESULT__NOT_FOUND_ITEMS:
			getNotFoundItems().clear();
			getNotFoundItems().addAll((Collection<? extends IItemHandle>) newValue);
			return;
		case RepositoryPackage.FETCH_RESULT__PERMISSION_DENIED_ITEMS:
			getPermissionDeniedItems().clear();
			getPermissionDeniedItems().addAll((Collection<? extends IItemHandle>) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.FETCH_RESULT__RETRIEVED_ITEMS:
			unsetRetrievedItems();
			return;
		case RepositoryPackage.FETCH_RESULT__NOT_FOUND_ITEMS:
			unsetNotFoundItems();
			return;
		case RepositoryPackage.FETCH_RESULT__PERMISSION_DENIED_ITEMS:
			unsetPermissionDeniedItems();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.FETCH_RESULT__RETRIEVED_ITEMS:
			return isSetRetrievedItems();
		case RepositoryPackage.FETCH_RESULT__NOT_FOUND_ITEMS:
			return isSetNotFoundItems();
		case RepositoryPackage.FETCH_RESULT__PERMISSION_DENIED_ITEMS:
			return isSetPermissionDeniedItems();
		}
		return super.eIsSet(featureID);
	}

	public boolean hasNotFoundItems() {
		return !getNotFoundItems().isEmpty();
	}

	public boolean hasPermissionDeniedItems() {
		return !getPermissionDeniedItems().isEmpty();
	}

	public List getMissingItems() {
		List<IItemHandle> missing = new ArrayList<IItemHandle>(getNotFoundItems());
		missing.addAll(getPermissionDeniedItems());
		return missing;
	}

}
