package com.ibm.team.containers.common.internal.dto.impl;

import com.ibm.team.containers.common.IItemContainer;
import com.ibm.team.containers.common.internal.dto.DtoPackage;
import com.ibm.team.containers.common.internal.dto.ItemContainerResponse;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Item Container Response</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.containers.common.internal.dto.impl.ItemContainerResponseImpl#getModifiedContainers <em>Modified Containers</em>}</li>
 * </ul>
 *
 * @extends EObjectImpl
 * @implements ItemContainerResponse
 */
public class ItemContainerResponseImpl extends EObjectImpl implements ItemContainerResponse {
    /**
     * Bit flags for the set state of unsettable attributes.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected int ALL_FLAGS = 0;

    /**
     * The cached value of the '{@link #getModifiedContainers() <em>Modified Containers</em>}' reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getModifiedContainers()
     * @generated
     * @ordered
     */
    protected EList modifiedContainers;

    protected ItemContainerResponseImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return DtoPackage.Literals.ITEM_CONTAINER_RESPONSE;
    }

    public List getModifiedContainers() {
        if (modifiedContainers == null) {
            modifiedContainers = new EObjectResolvingEList.Unsettable(IItemContainer.class, this, 0);
        }
        return modifiedContainers;
    }

    public void unsetModifiedContainers() {
        if (modifiedContainers != null) ((InternalEList.Unsettable) modifiedContainers).unset();
    }

    public boolean isSetModifiedContainers() {
        return modifiedContainers != null && ((InternalEList.Unsettable) modifiedContainers).isSet();
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getModifiedContainers();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                getModifiedContainers().clear();
                getModifiedContainers().addAll((Collection) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetModifiedContainers();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetModifiedContainers();
        }
        return super.eIsSet(featureID);
    }

} // ItemContainerResponseImpl
