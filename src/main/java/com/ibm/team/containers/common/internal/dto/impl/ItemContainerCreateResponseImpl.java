package com.ibm.team.containers.common.internal.dto.impl;

import com.ibm.team.containers.common.IItemContainerHandle;
import com.ibm.team.containers.common.internal.dto.DtoPackage;
import com.ibm.team.containers.common.internal.dto.ItemContainerCreateResponse;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Item Container Create Response</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.containers.common.internal.dto.impl.ItemContainerCreateResponseImpl#getCreatedContainers <em>Created Containers</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ItemContainerCreateResponseImpl extends ItemContainerResponseImpl implements ItemContainerCreateResponse {
  /**
   * The cached value of the '{@link #getCreatedContainers() <em>Created Containers</em>}' reference list.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getCreatedContainers()
   * @generated
   * @ordered
   */
  protected EList createdContainers;

	protected ItemContainerCreateResponseImpl() {
		super();
	}

	@Override
  protected EClass eStaticClass() {
		return DtoPackage.Literals.ITEM_CONTAINER_CREATE_RESPONSE;
	}

	public List getCreatedContainers() {
		if (createdContainers == null) {
			createdContainers = new EObjectResolvingEList.Unsettable(IItemContainerHandle.class, this, DtoPackage.ITEM_CONTAINER_CREATE_RESPONSE__CREATED_CONTAINERS);
		}
		return createdContainers;
	}

	public void unsetCreatedContainers() {
		if (createdContainers != null) ((InternalEList.Unsettable)createdContainers).unset();
	}

	public boolean isSetCreatedContainers() {
		if (createdContainers != null) return ((InternalEList.Unsettable)createdContainers).isSet();
		return false;
	}

	@Override
  public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case DtoPackage.ITEM_CONTAINER_CREATE_RESPONSE__CREATED_CONTAINERS:
				return getCreatedContainers();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
  public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case DtoPackage.ITEM_CONTAINER_CREATE_RESPONSE__CREATED_CONTAINERS:
				getCreatedContainers().clear();
				getCreatedContainers().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
  public void eUnset(int featureID) {
		switch (featureID) {
			case DtoPackage.ITEM_CONTAINER_CREATE_RESPONSE__CREATED_CONTAINERS:
				unsetCreatedContainers();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
  public boolean eIsSet(int featureID) {
		switch (featureID) {
			case DtoPackage.ITEM_CONTAINER_CREATE_RESPONSE__CREATED_CONTAINERS:
				return isSetCreatedContainers();
		}
		return super.eIsSet(featureID);
	}

} //ItemContainerCreateResponseImpl
