package com.ibm.team.repository.internal.tests.configaware.impl;

import com.ibm.team.repository.internal.tests.configaware.CFurnitureHandle;
import com.ibm.team.repository.internal.tests.configaware.COffice;
import com.ibm.team.repository.internal.tests.configaware.COfficeHandle;
import com.ibm.team.repository.internal.tests.configaware.ConfigawarePackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>COffice</b></em>'.
 * <!-- begin-user-doc -->
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.configaware.impl.COfficeImpl#getFurniture <em>Furniture</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class COfficeImpl extends CCapitalImpl implements COffice {
	/**
	 * The cached value of the '{@link #getFurniture() <em>Furniture</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getFurniture()
	 * @generated
	 * @ordered
	 */
	protected EList furniture;

	/**
	 * Constructs an empty instance with all features in their default state.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected COfficeImpl() {
		super();
	}

	/**
	 * Returns the meta object for this class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for this class.
	 * @generated
	 */
	protected EClass eStaticClass() {
		return ConfigawarePackage.Literals.COFFICE;
	}

	/**
	 * Returns the value of '<em><b>Furniture</b></em>' reference list.
	 * The list contents are of type {@link com.ibm.team.repository.internal.tests.configaware.CFurnitureHandle}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of '<em>Furniture</em>' reference list.
	 * @see #isSetFurniture()
	 * @see #unsetFurniture()
	 * @generated
	 */
	public List getFurniture() {
		if (furniture == null) {
			furniture = new EObjectResolvingEList.Unsettable(CFurnitureHandle.class, this, 22 + EOFFSET_CORRECTION);
		}
		return furniture;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetFurniture() {
		if (furniture != null) ((InternalEList.Unsettable)furniture).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetFurniture() {
		if (furniture != null) return ((InternalEList.Unsettable)furniture).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 22:
				return getFurniture();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 22:
				getFurniture().clear();
				getFurniture().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 22:
				unsetFurniture();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 22:
				return isSetFurniture();
		}
		return super.eIsSet(featureID);
	}

	private static final int EOFFSET_CORRECTION = ConfigawarePackage.Literals.COFFICE.getFeatureID(ConfigawarePackage.Literals.COFFICE__FURNITURE) - 22;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == COfficeHandle.class) {
			return -1;
		}
		if (baseClass == COffice.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 22: return 22 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

} //COfficeImpl
