/*
 * Stores a triple of three strings (subject id, predicate and object) as an EMF model object that
 * tells a feature never set apart from one set to null. Each setter or unsetter updates one field
 * and its bit in ALL_FLAGS, then notifies listeners when eNotificationRequired says any are
 * present. The reflective eGet, eSet, eUnset and eIsSet methods subtract EOFFSET_CORRECTION to
 * turn a package feature ID into a local number from 1 to 3. They route those numbers to the typed
 * accessors and pass any other ID to the superclass.
 */
package com.ibm.team.jrs.internal.impl;

import com.ibm.team.jrs.internal.JrsPackage;
import com.ibm.team.jrs.internal.StringTriple;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>String Triple</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.jrs.internal.impl.StringTripleImpl#getSubjectId <em>Subject Id</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.StringTripleImpl#getPredicate <em>Predicate</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.StringTripleImpl#getObject <em>Object</em>}</li>
 * </ul>
 * </p>
 */
public class StringTripleImpl extends HelperImpl implements StringTriple {
	/**
	 * Bit flags recording which features of this helper have been set
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getSubjectId() <em>Subject Id</em>}' feature
	 */
	protected static final String SUBJECT_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getSubjectId() <em>Subject Id</em>}' feature
	 */
	protected String subjectId = SUBJECT_ID_EDEFAULT;

	/**
	 * The three flags use the values 2, 4 and 8, so setting subjectId and object makes ALL_FLAGS
	 * 10, and unsetting subjectId afterwards leaves 8.
	 */
	protected static final int SUBJECT_ID_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getPredicate() <em>Predicate</em>}' feature
	 */
	protected static final String PREDICATE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getPredicate() <em>Predicate</em>}' feature
	 */
	protected String predicate = PREDICATE_EDEFAULT;

	protected static final int PREDICATE_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getObject() <em>Object</em>}' feature
	 */
	protected static final String OBJECT_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getObject() <em>Object</em>}' feature
	 */
	protected String object = OBJECT_EDEFAULT;

	/**
	 * This flag stays raised after setObject(null), so a null object still counts as set.
	 */
	protected static final int OBJECT_ESETFLAG = 1 << 3;

	/**
	 * Offset between the package feature IDs of this class and the local
	 * numbering 1 (subjectId), 2 (predicate), 3 (object)
	 */
	private static final int EOFFSET_CORRECTION = JrsPackage.Literals.STRING_TRIPLE
			.getFeatureID(JrsPackage.Literals.STRING_TRIPLE__SUBJECT_ID) - 1;

	protected StringTripleImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return JrsPackage.Literals.STRING_TRIPLE;
	}

	public String getSubjectId() {
		return subjectId;
	}

	/**
	 * Marks the feature set even when the value is null or unchanged.
	 */
	public void setSubjectId(String newSubjectId) {
		String oldSubjectId = subjectId;
		subjectId = newSubjectId;
		// The old flag is read before it is raised, so the notification's last argument is true
		// only when this call turns the feature from unset to set.
		boolean oldSubjectIdESet = (ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0;
		ALL_FLAGS |= SUBJECT_ID_ESETFLAG;
		// 1 + EOFFSET_CORRECTION rebuilds the package feature ID of subjectId, which is the same
		// ID that eGet and eSet accept.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					1 + EOFFSET_CORRECTION, oldSubjectId,
					subjectId, !oldSubjectIdESet));
	}

	public void unsetSubjectId() {
		String oldSubjectId = subjectId;
		// Captured before the flag is cleared below; the UNSET notification passes it on to say
		// whether the feature had been set.
		boolean oldSubjectIdESet = (ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0;
		subjectId = SUBJECT_ID_EDEFAULT;
		ALL_FLAGS &= ~SUBJECT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					1 + EOFFSET_CORRECTION, oldSubjectId,
					SUBJECT_ID_EDEFAULT, oldSubjectIdESet));
	}

	/**
	 * Tests the flag rather than the value, so an explicit null still reports true.
	 */
	public boolean isSetSubjectId() {
		return (ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0;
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
			eNotify(new ENotificationImpl(this, Notification.SET,
					2 + EOFFSET_CORRECTION, oldPredicate,
					predicate, !oldPredicateESet));
	}

	public void unsetPredicate() {
		String oldPredicate = predicate;
		boolean oldPredicateESet = (ALL_FLAGS & PREDICATE_ESETFLAG) != 0;
		predicate = PREDICATE_EDEFAULT;
		ALL_FLAGS &= ~PREDICATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					2 + EOFFSET_CORRECTION, oldPredicate,
					PREDICATE_EDEFAULT, oldPredicateESet));
	}

	public boolean isSetPredicate() {
		return (ALL_FLAGS & PREDICATE_ESETFLAG) != 0;
	}

	public String getObject() {
		return object;
	}

	public void setObject(String newObject) {
		String oldObject = object;
		object = newObject;
		boolean oldObjectESet = (ALL_FLAGS & OBJECT_ESETFLAG) != 0;
		ALL_FLAGS |= OBJECT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					3 + EOFFSET_CORRECTION, oldObject, object,
					!oldObjectESet));
	}

	public void unsetObject() {
		String oldObject = object;
		boolean oldObjectESet = (ALL_FLAGS & OBJECT_ESETFLAG) != 0;
		object = OBJECT_EDEFAULT;
		ALL_FLAGS &= ~OBJECT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					3 + EOFFSET_CORRECTION, oldObject,
					OBJECT_EDEFAULT, oldObjectESet));
	}

	public boolean isSetObject() {
		return (ALL_FLAGS & OBJECT_ESETFLAG) != 0;
	}

	/**
	 * If subjectId has package ID 5, the offset is 4, so ID 6 yields 2 and returns the predicate.
	 * This relies on predicate and object holding the two IDs right after subjectId.
	 */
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
	 * A value that is not a String makes the cast throw ClassCastException; null passes the cast
	 * and marks the feature set.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			setSubjectId((String) newValue);
			return;
		case 2:
			setPredicate((String) newValue);
			return;
		case 3:
			setObject((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Goes through the typed unsetters, so the flag is cleared and listeners are notified just as
	 * with a direct call.
	 */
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
	 * The StringTriple interface and this class use the same IDs, so each of the three known IDs
	 * is returned unchanged and any other ID with that base class yields -1.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == StringTriple.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
			case 1:
				return 1 + EOFFSET_CORRECTION;
			case 2:
				return 2 + EOFFSET_CORRECTION;
			case 3:
				return 3 + EOFFSET_CORRECTION;
			default:
				return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * A proxy prints only the superclass text. Otherwise each feature shows its value, or
	 * "<unset>" when its flag is clear, so the suffix reads " (subjectId: s1, predicate: <unset>,
	 * object: null)" when object was set to null.
	 */
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (subjectId: ");
		if ((ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0)
			result.append(subjectId);
		else
			result.append("<unset>");
		result.append(", predicate: ");
		if ((ALL_FLAGS & PREDICATE_ESETFLAG) != 0)
			result.append(predicate);
		else
			result.append("<unset>");
		result.append(", object: ");
		if ((ALL_FLAGS & OBJECT_ESETFLAG) != 0)
			result.append(object);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //StringTripleImpl
