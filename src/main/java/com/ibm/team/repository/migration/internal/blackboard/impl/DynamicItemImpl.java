package com.ibm.team.repository.migration.internal.blackboard.impl;

import com.ibm.team.repository.migration.internal.blackboard.BlackboardPackage;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItem;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Dynamic Item</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * </p>
 *
 * @generated
 */
public class DynamicItemImpl extends DynamicItemHandleImpl implements
		DynamicItem {
	/**
	 * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
	 */
	protected DynamicItemImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return BlackboardPackage.Literals.DYNAMIC_ITEM;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isCurrent() {
		return getBoolean("blackboarditem.current");
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void setCurrent(boolean isCurrent) {
		setBoolean("blackboarditem.current", isCurrent);
	}

} // DynamicItemImpl
