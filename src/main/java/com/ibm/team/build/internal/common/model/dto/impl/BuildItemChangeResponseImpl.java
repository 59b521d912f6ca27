package com.ibm.team.build.internal.common.model.dto.impl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

import com.ibm.team.build.internal.common.model.dto.BuildItemChangeResponse;
import com.ibm.team.build.internal.common.model.dto.DtoPackage;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.impl.HelperImpl;

/**
 * The build items added, deleted and updated since a time, as the server sends them.
 */
public class BuildItemChangeResponseImpl extends HelperImpl implements BuildItemChangeResponse {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected EList<IItemHandle> internalAddedItems;

	protected EList<IItemHandle> internalDeletedItems;

	protected EList<IItemHandle> internalUpdatedItems;


	protected BuildItemChangeResponseImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.BUILD_ITEM_CHANGE_RESPONSE;
	}

	public List<IItemHandle> getInternalAddedItems() {
		if (internalAddedItems == null)
			internalAddedItems = new EObjectContainmentEList.Unsettable<IItemHandle>(IItemHandle.class, this, DtoPackage.BUILD_ITEM_CHANGE_RESPONSE__INTERNAL_ADDED_ITEMS);
		return internalAddedItems;
	}

	public void unsetInternalAddedItems() {
		if (internalAddedItems != null) ((EObjectContainmentEList.Unsettable<?>) internalAddedItems).unset();
	}

	public boolean isSetInternalAddedItems() {
		return internalAddedItems != null && ((EObjectContainmentEList.Unsettable<?>) internalAddedItems).isSet();
	}

	public List<IItemHandle> getInternalDeletedItems() {
		if (internalDeletedItems == null)
			internalDeletedItems = new EObjectContainmentEList.Unsettable<IItemHandle>(IItemHandle.class, this, DtoPackage.BUILD_ITEM_CHANGE_RESPONSE__INTERNAL_DELETED_ITEMS);
		return internalDeletedItems;
	}

	public void unsetInternalDeletedItems() {
		if (internalDeletedItems != null) ((EObjectContainmentEList.Unsettable<?>) internalDeletedItems).unset();
	}

	public boolean isSetInternalDeletedItems() {
		return internalDeletedItems != null && ((EObjectContainmentEList.Unsettable<?>) internalDeletedItems).isSet();
	}

	public List<IItemHandle> getInternalUpdatedItems() {
		if (internalUpdatedItems == null)
			internalUpdatedItems = new EObjectContainmentEList.Unsettable<IItemHandle>(IItemHandle.class, this, DtoPackage.BUILD_ITEM_CHANGE_RESPONSE__INTERNAL_UPDATED_ITEMS);
		return internalUpdatedItems;
	}

	public void unsetInternalUpdatedItems() {
		if (internalUpdatedItems != null) ((EObjectContainmentEList.Unsettable<?>) internalUpdatedItems).unset();
	}

	public boolean isSetInternalUpdatedItems() {
		return internalUpdatedItems != null && ((EObjectContainmentEList.Unsettable<?>) internalUpdatedItems).isSet();
	}

	public IItemHandle[] getAddedItems() {
		return getInternalAddedItems().toArray(new IItemHandle[getInternalAddedItems().size()]);
	}

	public IItemHandle[] getDeletedItems() {
		return getInternalDeletedItems().toArray(new IItemHandle[getInternalDeletedItems().size()]);
	}

	public IItemHandle[] getUpdatedItems() {
		return getInternalUpdatedItems().toArray(new IItemHandle[getInternalUpdatedItems().size()]);
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case DtoPackage.BUILD_ITEM_CHANGE_RESPONSE__INTERNAL_ADDED_ITEMS:
			return ((InternalEList<?>) getInternalAddedItems()).basicRemove(otherEnd, msgs);
		case DtoPackage.BUILD_ITEM_CHANGE_RESPONSE__INTERNAL_DELETED_ITEMS:
			return ((InternalEList<?>) getInternalDeletedItems()).basicRemove(otherEnd, msgs);
		case DtoPackage.BUILD_ITEM_CHANGE_RESPONSE__INTERNAL_UPDATED_ITEMS:
			return ((InternalEList<?>) getInternalUpdatedItems()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case DtoPackage.BUILD_ITEM_CHANGE_RESPONSE__INTERNAL_ADDED_ITEMS:
			return getInternalAddedItems();
		case DtoPackage.BUILD_ITEM_CHANGE_RESPONSE__INTERNAL_DELETED_ITEMS:
			return getInternalDeletedItems();
		case DtoPackage.BUILD_ITEM_CHANGE_RESPONSE__INTERNAL_UPDATED_ITEMS:
			return getInternalUpdatedItems();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case DtoPackage.BUILD_ITEM_CHANGE_RESPONSE__INTERNAL_ADDED_ITEMS:
			getInternalAddedItems().clear();
			getInternalAddedItems().addAll((Collection<? extends IItemHandle>) newValue);
			return;
		case DtoPackage.BUILD_ITEM_CHANGE_RESPONSE__INTERNAL_DELETED_ITEMS:
			getInternalDeletedItems().clear();
			getInternalDeletedItems().addAll((Collection<? extends IItemHandle>) newValue);
			return;
		case DtoPackage.BUILD_ITEM_CHANGE_RESPONSE__INTERNAL_UPDATED_ITEMS:
			getInternalUpdatedItems().clear();
			getInternalUpdatedItems().addAll((Collection<? extends IItemHandle>) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case DtoPackage.BUILD_ITEM_CHANGE_RESPONSE__INTERNAL_ADDED_ITEMS:
			unsetInternalAddedItems();
			return;
		case DtoPackage.BUILD_ITEM_CHANGE_RESPONSE__INTERNAL_DELETED_ITEMS:
			unsetInternalDeletedItems();
			return;
		case DtoPackage.BUILD_ITEM_CHANGE_RESPONSE__INTERNAL_UPDATED_ITEMS:
			unsetInternalUpdatedItems();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case DtoPackage.BUILD_ITEM_CHANGE_RESPONSE__INTERNAL_ADDED_ITEMS:
			return isSetInternalAddedItems();
		case DtoPackage.BUILD_ITEM_CHANGE_RESPONSE__INTERNAL_DELETED_ITEMS:
			return isSetInternalDeletedItems();
		case DtoPackage.BUILD_ITEM_CHANGE_RESPONSE__INTERNAL_UPDATED_ITEMS:
			return isSetInternalUpdatedItems();
		}
		return super.eIsSet(featureID);
	}
}
