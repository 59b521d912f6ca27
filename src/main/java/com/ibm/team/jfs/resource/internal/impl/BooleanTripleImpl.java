package com.ibm.team.jfs.resource.internal.impl;

import com.ibm.team.jfs.resource.internal.BooleanTriple;
import com.ibm.team.jfs.resource.internal.ResourcePackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Boolean Triple</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.BooleanTripleImpl#getSubjectId <em>Subject Id</em>}</li>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.BooleanTripleImpl#getPredicate <em>Predicate</em>}</li>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.BooleanTripleImpl#isObject <em>Object</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class BooleanTripleImpl extends HelperImpl implements BooleanTriple {
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getSubjectId() <em>Subject Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSubjectId()
	 * @generated
	 * @ordered
	 */
	protected static final String SUBJECT_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getSubjectId() <em>Subject Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSubjectId()
	 * @generated
	 * @ordered
	 */
	protected String subjectId = SUBJECT_ID_EDEFAULT;

	/**
     * The flag representing whether the Subject Id attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
     * @ordered
	 */
	protected static final int SUBJECT_ID_ESETFLAG = 2;

	/**
	 * The default value of the '{@link #getPredicate() <em>Predicate</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPredicate()
	 * @generated
	 * @ordered
	 */
	protected static final String PREDICATE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getPredicate() <em>Predicate</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPredicate()
	 * @generated
	 * @ordered
	 */
	protected String predicate = PREDICATE_EDEFAULT;

	/**
     * The flag representing whether the Predicate attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
     * @ordered
	 */
	protected static final int PREDICATE_ESETFLAG = 4;

	/**
	 * The default value of the '{@link #isObject() <em>Object</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isObject()
	 * @generated
	 * @ordered
	 */
	protected static final boolean OBJECT_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isObject() <em>Object</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isObject()
	 * @generated
	 * @ordered
	 */
	protected static final int OBJECT_EFLAG = 8;

	/**
     * The flag representing whether the Object attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated
     * @ordered
	 */
	protected static final int OBJECT_ESETFLAG = 16;

	// Shift between the local feature numbers below and the feature IDs of the EClass.
	private static final int EOFFSET_CORRECTION = ResourcePackage.Literals.BOOLEAN_TRIPLE.getFeatureID(ResourcePackage.Literals.BOOLEAN_TRIPLE__SUBJECT_ID) - 1;

	protected BooleanTripleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ResourcePackage.Literals.BOOLEAN_TRIPLE;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String newSubjectId) {
		String oldSubjectId = subjectId;
		subjectId = newSubjectId;
		boolean oldSubjectIdESet = (ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0;
		ALL_FLAGS |= SUBJECT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldSubjectId, subjectId, !oldSubjectIdESet));
	}

	public void unsetSubjectId() {
		String oldSubjectId = subjectId;
		boolean oldSubjectIdESet = (ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0;
		subjectId = SUBJECT_ID_EDEFAULT;
		ALL_FLAGS &= ~SUBJECT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldSubjectId, SUBJECT_ID_EDEFAULT, oldSubjectIdESet));
	}

	public boolean isSetSubjectId() {
		if ((ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public String getPredicate() {
		return predicate;
	}

	public void setPredicate(String newPredicate) {
		String oldPredicate = predicate;
		predicate = newPredicate;
		boolean oldPredicateESet = (ALL_FLAGS & PREDICATE_ESETFLAG) != 0;
		ALL_FLAGS |= PREDICATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldPredicate, predicate, !oldPredicateESet));
	}

	public void unsetPredicate() {
		String oldPredicate = predicate;
		boolean oldPredicateESet = (ALL_FLAGS & PREDICATE_ESETFLAG) != 0;
		predicate = PREDICATE_EDEFAULT;
		ALL_FLAGS &= ~PREDICATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldPredicate, PREDICATE_EDEFAULT, oldPredicateESet));
	}

	public boolean isSetPredicate() {
		if ((ALL_FLAGS & PREDICATE_ESETFLAG) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isObject() {
		if ((ALL_FLAGS & OBJECT_EFLAG) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public void setObject(boolean newObject) {
		boolean oldObject = (ALL_FLAGS & OBJECT_EFLAG) != 0;
		 if (newObject) ALL_FLAGS |= OBJECT_EFLAG; else ALL_FLAGS &= ~OBJECT_EFLAG;
		boolean oldObjectESet = (ALL_FLAGS & OBJECT_ESETFLAG) != 0;
		ALL_FLAGS |= OBJECT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldObject, newObject, !oldObjectESet));
	}

	public void unsetObject() {
		boolean oldObject = (ALL_FLAGS & OBJECT_EFLAG) != 0;
		boolean oldObjectESet = (ALL_FLAGS & OBJECT_ESETFLAG) != 0;
		ALL_FLAGS &= ~OBJECT_EFLAG;
		ALL_FLAGS &= ~OBJECT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldObject, OBJECT_EDEFAULT, oldObjectESet));
	}

	public boolean isSetObject() {
		if ((ALL_FLAGS & OBJECT_ESETFLAG) != 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getSubjectId();
			case 2:
				return getPredicate();
			case 3:
				return isObject() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setSubjectId((String)newValue);
				return;
			case 2:
				setPredicate((String)newValue);
				return;
			case 3:
				setObject((Boolean)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetSubjectId();
				return;
			case 2:
				unsetPredicate();
				return;
			case 3:
				unsetObject();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetSubjectId();
			case 2:
				return isSetPredicate();
			case 3:
				return isSetObject();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == BooleanTriple.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				case 3: return 3 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (subjectId: ");
		if ((ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0) result.append(subjectId); else result.append("<unset>");
		result.append(", predicate: ");
		if ((ALL_FLAGS & PREDICATE_ESETFLAG) != 0) result.append(predicate); else result.append("<unset>");
		result.append(", object: ");
		if ((ALL_FLAGS & OBJECT_ESETFLAG) != 0) result.append((ALL_FLAGS & OBJECT_EFLAG) != 0); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //BooleanTripleImpl
