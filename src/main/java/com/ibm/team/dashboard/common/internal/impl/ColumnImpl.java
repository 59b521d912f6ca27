package com.ibm.team.dashboard.common.internal.impl;

import com.ibm.team.dashboard.common.IViewlet;
import com.ibm.team.dashboard.common.internal.Column;
import com.ibm.team.dashboard.common.internal.DashboardPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Column</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.dashboard.common.internal.impl.ColumnImpl#getViewlets <em>Viewlets</em>}</li>
 * </ul>
 *
 * @generated
 */
public class ColumnImpl extends HelperImpl implements Column {
	/**
	 * A set of bit flags representing the values of boolean attributes and whether unsettable features have been set.
	 * @generated
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The cached value of the '{@link #getViewlets() <em>Viewlets</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * Use List API to affect containment.
	 * @see #getViewlets()
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList viewlets;

	/**
	 * Correction used to convert from internal feature indices to public API indices.
	 * @generated
	 */
	private static final int EOFFSET_CORRECTION = DashboardPackage.Literals.COLUMN.getFeatureID(DashboardPackage.Literals.COLUMN__VIEWLETS) - 1;

	protected ColumnImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DashboardPackage.Literals.COLUMN;
	}

	/**
	 * Returns the viewlets list, creating it on first access.
	 * @generated
	 */
	public List getViewlets() {
		if (viewlets == null) {
			viewlets = new EObjectContainmentEList.Unsettable(IViewlet.class, this, 1 + EOFFSET_CORRECTION);
		}
		return viewlets;
	}

	/**
	 * <!-- begin-user-doc -->
	 * Resets the value of the '{@link com.ibm.team.dashboard.common.internal.Column#getViewlets <em>Viewlets</em>}' containment reference list
	 * to its default value.
	 * @see #isSetViewlets()
	 * @see #getViewlets()
	 * @generated
	 */
	public void unsetViewlets() {
		if (viewlets != null)
			((InternalEList.Unsettable)viewlets).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * Returns whether the value of the '{@link com.ibm.team.dashboard.common.internal.Column#getViewlets <em>Viewlets</em>}' containment reference list is set.
	 * @return whether the value of the '<em>Viewlets</em>' containment reference list is set.
	 * @see #unsetViewlets()
	 * @see #getViewlets()
	 * @generated
	 */
	public boolean isSetViewlets() {
		if (viewlets != null && ((InternalEList.Unsettable)viewlets).isSet()) return true;
		return false;
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return  ((InternalEList)getViewlets()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getViewlets();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				getViewlets().clear();
				getViewlets().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetViewlets();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetViewlets();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == Column.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: return 1 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

} //ColumnImpl
