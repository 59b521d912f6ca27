package com.ibm.team.repository.migration.internal.blackboard.impl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.migration.blackboard.PropertyNotFoundException;
import com.ibm.team.repository.migration.internal.blackboard.BlackboardPackage;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItemHandle;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Dynamic Item Handle</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * </p>
 *
 * @generated
 */
public class DynamicItemHandleImpl extends DynamicElementImpl implements DynamicItemHandle {
	/**
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
	 */
	protected DynamicItemHandleImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return BlackboardPackage.Literals.DYNAMIC_ITEM_HANDLE;
	}

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public UUID getItemId() {
    	return getUUID("blackboarditem.itemId");
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public UUID getStateId() {
    	return getUUID("blackboarditem.stateId");
    }
    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public void setItemId(UUID itemId) {
        setUUID("blackboarditem.itemId", itemId);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public void setStateId(UUID stateId) {
        setUUID("blackboarditem.stateId", stateId);
    }

	@Override
	public String toString() {
		UUID stateUUID;
		try {
			stateUUID = getStateId();
		} catch (PropertyNotFoundException e) {
			stateUUID = null;
		}

		return String.format("itemId=%s stateId=%s nsURI=%s typeName=%s", getItemId(), //$NON-NLS-1$
				stateUUID, getNamespaceURI(), getTypeName());
	}
} // DynamicItemHandleImpl
