package com.ibm.team.repository.internal.tests.refpatterns.impl;

import com.ibm.team.repository.internal.tests.refpatterns.RefItemSubclass;
import com.ibm.team.repository.internal.tests.refpatterns.RefItemSubclassHandle;
import com.ibm.team.repository.internal.tests.refpatterns.RefpatternsPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class RefItemSubclassImpl extends RefItemImpl implements RefItemSubclass {
	/**
	 * The default value of the '{@link #getSubclassName() <em>Subclass Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSubclassName()
	 * @generated
	 * @ordered
	 */
	protected static final String SUBCLASS_NAME_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getSubclassName() <em>Subclass Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSubclassName()
	 * @generated
	 * @ordered
	 */
	protected String subclassName;
/**
 * The flag representing whether the Subclass Name attribute has been set.
 * <!-- begin-user-doc -->
 * <!-- end-user-doc -->
 * @generated
 * @ordered
 */
	protected static final int SUBCLASS_NAME_ESETFLAG = 1 << 18;
	/**
	 * The offset of the first and last object features.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
    private static final int EOFFSET_CORRECTION = RefpatternsPackage.Literals.REF_ITEM_SUBCLASS
        .getFeatureID(RefpatternsPackage.Literals.REF_ITEM_SUBCLASS__SUBCLASS_NAME) - 30;

	/**
	 * Creates an instance of <code>'<em><b>RefItemSubclass</b></em>'</code>.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
    protected RefItemSubclassImpl() {
		super();
        this.subclassName = SUBCLASS_NAME_EDEFAULT;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return RefpatternsPackage.Literals.REF_ITEM_SUBCLASS;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    @Override
	public String getSubclassName() {
		return subclassName;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    @Override
	public void setSubclassName(String newSubclassName) {
		String oldSubclassName = subclassName;
		subclassName = newSubclassName;
		boolean oldSubclassNameESet = (ALL_FLAGS & SUBCLASS_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= SUBCLASS_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 30 + EOFFSET_CORRECTION, oldSubclassName, subclassName, !oldSubclassNameESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    @Override
	public void unsetSubclassName() {
		String oldSubclassName = subclassName;
		boolean oldSubclassNameESet = (ALL_FLAGS & SUBCLASS_NAME_ESETFLAG) != 0;
		subclassName = SUBCLASS_NAME_EDEFAULT;
		ALL_FLAGS &= ~SUBCLASS_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 30 + EOFFSET_CORRECTION, oldSubclassName, SUBCLASS_NAME_EDEFAULT, oldSubclassNameESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    @Override
	public boolean isSetSubclassName() {
		return (ALL_FLAGS & SUBCLASS_NAME_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 30:
				return getSubclassName();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 30:
				setSubclassName((String)newValue);
        return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 30:
				unsetSubclassName();
        return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 30:
				return isSetSubclassName();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == RefItemSubclassHandle.class) {
			return -1;
		}
		if (baseClass == RefItemSubclass.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 30: return 30 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (subclassName: ");
		if ((ALL_FLAGS & SUBCLASS_NAME_ESETFLAG) != 0) result.append(subclassName); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //RefItemSubclassImpl
