package com.ibm.team.jfs.resource.internal.impl;

import com.ibm.team.jfs.resource.internal.ResourcePackage;
import com.ibm.team.jfs.resource.internal.UrlTriple;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Url Triple</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.UrlTripleImpl#getSubjectId <em>Subject Id</em>}</li>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.UrlTripleImpl#getPredicate <em>Predicate</em>}</li>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.UrlTripleImpl#getObject <em>Object</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class UrlTripleImpl extends HelperImpl implements UrlTriple {
	/**
	 * All of the {@link Boolean} flags for this {@link EClass}. 
	 * This contains the flags for each of the {@link EClass}' and its ancestors' features.
	 * See {@link #eIsSet}, {@link #eSet}, and {@link #eUnset}.
	 */
	protected int ALL_FLAGS = 0;
	/**
	 * The default value of the '{@link #getSubjectId() <em>Subject Id</em>}' attribute.
	 * <!-- begin-user-doc
	 * <!-- end-user-doc
	 * @see #getSubjectId()
	 * @generated
	 * @ordered
	 */
	protected static final String SUBJECT_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getSubjectId() <em>Subject Id</em>}' attribute.
	 * <!-- begin-user-doc
	 * <!-- end-user-doc
	 * @see #getSubjectId()
	 * @generated
	 * @ordered
	 */
	protected String subjectId = SUBJECT_ID_EDEFAULT;

	/**
	 * The flag indicating whether the '{@link #getSubjectId() <em>Subject Id</em>}' attribute is set.
	 * <!-- begin-user-doc
	 * <!-- end-user-doc
	 * @see #getSubjectId()
	 * @generated
	 * @ordered
	 */
	protected static final int SUBJECT_ID_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getPredicate() <em>Predicate</em>}' attribute.
	 * <!-- begin-user-doc
	 * <!-- end-user-doc
	 * @see #getPredicate()
	 * @generated
	 * @ordered
	 */
	protected static final String PREDICATE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getPredicate() <em>Predicate</em>}' attribute.
	 * <!-- begin-user-doc
	 * <!-- end-user-doc
	 * @see #getPredicate()
	 * @generated
	 * @ordered
	 */
	protected String predicate = PREDICATE_EDEFAULT;

	/**
	 * The flag indicating whether the '{@link #getPredicate() <em>Predicate</em>}' attribute is set.
	 * <!-- begin-user-doc
	 * <!-- end-user-doc
	 * @see #getPredicate()
	 * @generated
	 * @ordered
	 */
	protected static final int PREDICATE_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getObject() <em>Object</em>}' attribute.
	 * <!-- begin-user-doc
	 * <!-- end-user-doc
	 * @see #getObject()
	 * @generated
	 * @ordered
	 */
	protected static final String OBJECT_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getObject() <em>Object</em>}' attribute.
	 * <!-- begin-user-doc
	 * <!-- end-user-doc
	 * @see #getObject()
	 * @generated
	 * @ordered
	 */
	protected String object = OBJECT_EDEFAULT;

	/**
	 * The flag indicating whether the '{@link #getObject() <em>Object</em>}' attribute is set.
	 * <!-- begin-user-doc
	 * <!-- end-user-doc
	 * @see #getObject()
	 * @generated
	 * @ordered
	 */
	protected static final int OBJECT_ESETFLAG = 1 << 3;

	/**
	 * A correction for each {@link EStructuralFeature} ID for this {@link EClass}.
	 */
    private static final int EOFFSET_CORRECTION = ResourcePackage.Literals.URL_TRIPLE.getFeatureID(ResourcePackage.Literals.URL_TRIPLE__SUBJECT_ID) - 1;

    /**
	 * <!-- begin-user-doc
	 * <!-- end-user-doc
	 * @generated
	 */
	protected UrlTripleImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc
	 * <!-- end-user-doc
	 * @generated
	 */
	@Override
    protected EClass eStaticClass() {
		return ResourcePackage.Literals.URL_TRIPLE;
	}

	/**
	 * <!-- begin-user-doc
	 * <!-- end-user-doc
	 * @generated
	 */
	public String getSubjectId() {
		return subjectId;
	}

	/**
	 * <!-- begin-user-doc
	 * <!-- end-user-doc
	 * @generated
	 */
	public void setSubjectId(String newSubjectId) {
		String oldSubjectId = subjectId;
		subjectId = newSubjectId;
		boolean oldSubjectIdESet = (ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0;
		ALL_FLAGS |= SUBJECT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldSubjectId, subjectId, !oldSubjectIdESet));
	}

	/**
	 * <!-- begin-user-doc
	 * <!-- end-user-doc
	 * @generated
	 */
	public void unsetSubjectId() {
		String oldSubjectId = subjectId;
		boolean oldSubjectIdESet = (ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0;
		subjectId = SUBJECT_ID_EDEFAULT;
		ALL_FLAGS &= ~SUBJECT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldSubjectId, SUBJECT_ID_EDEFAULT, oldSubjectIdESet));
	}

	/**
	 * <!-- begin-user-doc
	 * <!-- end-user-doc
	 * @generated
	 */
	public boolean isSetSubjectId() {
		if ((ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc
	 * <!-- end-user-doc
	 * @generated
	 */
	public String getPredicate() {
		return predicate;
	}

	/**
	 * <!-- begin-user-doc
	 * <!-- end-user-doc
	 * @generated
	 */
	public void setPredicate(String newPredicate) {
		String oldPredicate = predicate;
		predicate = newPredicate;
		boolean oldPredicateESet = (ALL_FLAGS & PREDICATE_ESETFLAG) != 0;
		ALL_FLAGS |= PREDICATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldPredicate, predicate, !oldPredicateESet));
	}

	/**
	 * <!-- begin-user-doc
	 * <!-- end-user-doc
	 * @generated
	 */
	public void unsetPredicate() {
		String oldPredicate = predicate;
		boolean oldPredicateESet = (ALL_FLAGS & PREDICATE_ESETFLAG) != 0;
		predicate = PREDICATE_EDEFAULT;
		ALL_FLAGS &= ~PREDICATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldPredicate, PREDICATE_EDEFAULT, oldPredicateESet));
	}

	/**
	 * <!-- begin-user-doc
	 * <!-- end-user-doc
	 * @generated
	 */
	public boolean isSetPredicate() {
		if ((ALL_FLAGS & PREDICATE_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc
	 * <!-- end-user-doc
	 * @generated
	 */
	public String getObject() {
		return object;
	}

	/**
	 * <!-- begin-user-doc
	 * <!-- end-user-doc
	 * @generated
	 */
	public void setObject(String newObject) {
		String oldObject = object;
		object = newObject;
		boolean oldObjectESet = (ALL_FLAGS & OBJECT_ESETFLAG) != 0;
		ALL_FLAGS |= OBJECT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldObject, object, !oldObjectESet));
	}

	/**
	 * <!-- begin-user-doc
	 * <!-- end-user-doc
	 * @generated
	 */
	public void unsetObject() {
		String oldObject = object;
		boolean oldObjectESet = (ALL_FLAGS & OBJECT_ESETFLAG) != 0;
		object = OBJECT_EDEFAULT;
		ALL_FLAGS &= ~OBJECT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldObject, OBJECT_EDEFAULT, oldObjectESet));
	}

	/**
	 * <!-- begin-user-doc
	 * <!-- end-user-doc
	 * @generated
	 */
	public boolean isSetObject() {
		if ((ALL_FLAGS & OBJECT_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc
	 * <!-- end-user-doc
	 * @generated
	 */
    @Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getSubjectId();
			case 2:
				return getPredicate();
			case 3:
				return getObject();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc
	 * <!-- end-user-doc
	 * @generated
	 */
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
				setObject((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc
	 * <!-- end-user-doc
	 * @generated
	 */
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

	/**
	 * <!-- begin-user-doc
	 * <!-- end-user-doc
	 * @generated
	 */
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

    /**
     * <!-- begin-user-doc
     * The offset correction must be changed when enabling use of {@link #eBaseStructuralFeatureID(int, Class)}.
     * <!-- end-user-doc
     * @generated
     */
    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == UrlTriple.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 1: return 1 + EOFFSET_CORRECTION;
                case 2: return 2 + EOFFSET_CORRECTION;
                case 3: return 3 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
	 * <!-- begin-user-doc
	 * <!-- end-user-doc
	 * @generated NOT
	 */
    @Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (subjectId: ");
		if ((ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0) result.append(subjectId); else result.append("<unset>");
		result.append(", predicate: ");
		if ((ALL_FLAGS & PREDICATE_ESETFLAG) != 0) result.append(predicate); else result.append("<unset>");
		result.append(", object: ");
		if ((ALL_FLAGS & OBJECT_ESETFLAG) != 0) result.append(object); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //UrlTripleImpl
