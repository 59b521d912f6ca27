package com.ibm.team.repository.migration.internal.blackboard.impl;

import com.ibm.team.repository.migration.internal.blackboard.BlackboardPackage;
import com.ibm.team.repository.migration.internal.blackboard.DynamicElement;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Dynamic Element</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * </p>
 *
 * @generated
 */
public class DynamicElementImpl extends UnknownPropertiesImpl implements DynamicElement {
	/**
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
	 */
	protected DynamicElementImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return BlackboardPackage.Literals.DYNAMIC_ELEMENT;
	}

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public String getNamespaceURI() {
    	return getString("blackboarditem.nsURI");
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public String getTypeName() {
    	return getString("blackboarditem.typeName");
    }
    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public void setNamespaceURI(String nsURI) {
        setString("blackboarditem.nsURI", nsURI);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public void setTypeName(String typeName) {
        setString("blackboarditem.typeName", typeName);
    }
} // DynamicElementImpl
