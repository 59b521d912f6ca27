/*
 * Holds a subject, predicate and object string as three EMF features, and keeps track of whether
 * each one is set separately from its value, using one bit word. Each setter or unsetter changes
 * the field and its bit, then sends a SET or UNSET notification when listeners require one. The
 * reflective eGet, eSet, eUnset and eIsSet calls subtract EOFFSET_CORRECTION from the feature ID
 * and route local indices 1 to 3 to the typed accessors; any other ID goes to HelperImpl. toString
 * reads the same bits, so a feature set to null prints as null, while a feature never set prints
 * as <unset>.
 */
package com.ibm.team.rtc.trs.common.internal.trs.model.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.rtc.trs.common.ITriple;
import com.ibm.team.rtc.trs.common.internal.trs.model.Triple;
import com.ibm.team.rtc.trs.common.internal.trs.model.TrsPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class TripleImpl extends HelperImpl implements Triple {

	/**
	 * Bit word for the set state: subject uses 2, predicate 4 and object 8, so each accessor
	 * tests, sets or clears only its own bit.
	 */
	protected int ALL_FLAGS = 0;
	protected static final String SUBJECT_EDEFAULT = null;
	protected String subject = SUBJECT_EDEFAULT;
	protected static final int SUBJECT_ESETFLAG = 1 << 1;
	protected static final String PREDICATE_EDEFAULT = null;
	protected String predicate = PREDICATE_EDEFAULT;
	protected static final int PREDICATE_ESETFLAG = 1 << 2;
	protected static final String OBJECT_EDEFAULT = null;
	protected String object = OBJECT_EDEFAULT;
	protected static final int OBJECT_ESETFLAG = 1 << 3;
	/**
	 * Shift between local index and real feature ID. If the package gave subject ID 5, this is 4:
	 * ID 5 becomes case 1, and 1 + 4 rebuilds 5 for notifications.
	 */
	private final static int EOFFSET_CORRECTION = TrsPackage.Literals.TRIPLE.getFeatureID(TrsPackage.Literals.TRIPLE__SUBJECT) - 1;

	protected TripleImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return TrsPackage.Literals.TRIPLE;
	}

	public String getSubject() {
		return subject;
	}

	/**
	 * Setting null still marks the feature as set, so isSetSubject turns true and toString prints
	 * null rather than <unset>.
	 */
	public void setSubject(String newSubject) {
		String oldSubject = subject;
		subject = newSubject;
		// The old bit is read before it is set, so the notification's last argument is true only
		// on the first set, when the set state actually changes.
		boolean oldSubjectESet = (ALL_FLAGS & SUBJECT_ESETFLAG) != 0;
		ALL_FLAGS |= SUBJECT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldSubject, subject, !oldSubjectESet));
	}

	/**
	 * Restores the null default and clears the bit; the notification reports a set-state change
	 * only if the feature was set before.
	 */
	public void unsetSubject() {
		String oldSubject = subject;
		boolean oldSubjectESet = (ALL_FLAGS & SUBJECT_ESETFLAG) != 0;
		subject = SUBJECT_EDEFAULT;
		ALL_FLAGS &= ~SUBJECT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldSubject, SUBJECT_EDEFAULT, oldSubjectESet));
	}

	public boolean isSetSubject() {
		if ((ALL_FLAGS & SUBJECT_ESETFLAG) != 0) {
			return true;
		}
		return false;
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
		}
		return false;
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
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldObject, object, !oldObjectESet));
	}

	public void unsetObject() {
		String oldObject = object;
		boolean oldObjectESet = (ALL_FLAGS & OBJECT_ESETFLAG) != 0;
		object = OBJECT_EDEFAULT;
		ALL_FLAGS &= ~OBJECT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldObject, OBJECT_EDEFAULT, oldObjectESet));
	}

	public boolean isSetObject() {
		if ((ALL_FLAGS & OBJECT_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Only local indices 1 to 3 are handled here; every other ID falls through to HelperImpl. The
	 * resolve and coreType flags play no part for these plain strings.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			return getSubject();
		case 2:
			return getPredicate();
		case 3:
			return getObject();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * A value that is not a String makes the cast throw ClassCastException before any field or bit
	 * changes.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			setSubject((String)newValue);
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

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			unsetSubject();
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
			return isSetSubject();
		case 2:
			return isSetPredicate();
		case 3:
			return isSetObject();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Maps a feature ID seen through an interface to this class's ID: ITriple gives -1, and
	 * Triple's three features keep their IDs. Other Triple IDs give -1.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == ITriple.class) {
			return -1;
		}
		if (baseClass == Triple.class) {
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
	 * Proxies return only the base text; otherwise the three features are appended in the order
	 * subject, predicate, object.
	 */
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (subject: ");
		if ((ALL_FLAGS & SUBJECT_ESETFLAG) != 0)
			result.append(subject);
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

}
