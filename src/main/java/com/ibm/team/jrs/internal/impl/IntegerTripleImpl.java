package com.ibm.team.jrs.internal.impl;

import com.ibm.team.jrs.internal.IntegerTriple;
import com.ibm.team.jrs.internal.JrsPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Integer Triple</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.jrs.internal.impl.IntegerTripleImpl#getSubjectId <em>Subject Id</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.IntegerTripleImpl#getPredicate <em>Predicate</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.IntegerTripleImpl#getObject <em>Object</em>}</li>
 * </ul>
 * </p>
 */
public class IntegerTripleImpl extends HelperImpl implements IntegerTriple {
	/**
	 * Bit flags recording which attributes have been set.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getSubjectId() <em>Subject Id</em>}' attribute.
	 * @see #getSubjectId()
	 */
	protected static final String SUBJECT_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getSubjectId() <em>Subject Id</em>}' attribute.
	 * @see #getSubjectId()
	 */
	protected String subjectId = SUBJECT_ID_EDEFAULT;

	/**
	 * The flag representing whether the Subject Id attribute has been set.
	 */
	protected static final int SUBJECT_ID_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getPredicate() <em>Predicate</em>}' attribute.
	 * @see #getPredicate()
	 */
	protected static final String PREDICATE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getPredicate() <em>Predicate</em>}' attribute.
	 * @see #getPredicate()
	 */
	protected String predicate = PREDICATE_EDEFAULT;

	/**
	 * The flag representing whether the Predicate attribute has been set.
	 */
	protected static final int PREDICATE_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getObject() <em>Object</em>}' attribute.
	 * @see #getObject()
	 */
	protected static final int OBJECT_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getObject() <em>Object</em>}' attribute.
	 * @see #getObject()
	 */
	protected int object = OBJECT_EDEFAULT;

	/**
	 * The flag representing whether the Object attribute has been set.
	 */
	protected static final int OBJECT_ESETFLAG = 1 << 3;

	/**
	 * Offset mapping the local feature numbers (1 to 3) onto the feature IDs of the class.
	 */
	private static final int EOFFSET_CORRECTION = JrsPackage.Literals.INTEGER_TRIPLE.getFeatureID(JrsPackage.Literals.INTEGER_TRIPLE__SUBJECT_ID) - 1;

	/**
	 * Callers outside the package obtain instances through JrsFactory.createIntegerTriple.
	 */
	protected IntegerTripleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return JrsPackage.Literals.INTEGER_TRIPLE;
	}

	/**
	 * Local feature 1 maps to the class feature ID of subjectId, 2 to predicate and 3 to object.
	 * For example, if subjectId's feature ID were 5, the offset would be 4, so feature ID 6 gives
	 * local number 2 (predicate).
	 */
	public String getSubjectId() {
		return subjectId;
	}

	/**
	 * Any call marks the attribute as set, even with null. isSetSubjectId can therefore tell an
	 * explicit null from the default null.
	 */
	public void setSubjectId(String newSubjectId) {
		String oldSubjectId = subjectId;
		subjectId = newSubjectId;
		// The old set-state is read before the flag is raised. The SET notification then marks a
		// set change only when the attribute moves from unset to set.
		boolean oldSubjectIdESet = (ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0;
		ALL_FLAGS |= SUBJECT_ID_ESETFLAG;
		// Listeners are notified after the field and flag are updated, so they see the new state.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldSubjectId, subjectId, !oldSubjectIdESet));
	}

	public void unsetSubjectId() {
		String oldSubjectId = subjectId;
		// The old set-state is read before the flag is cleared. The UNSET notification marks a set
		// change only when the attribute was set before.
		boolean oldSubjectIdESet = (ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0;
		subjectId = SUBJECT_ID_EDEFAULT;
		ALL_FLAGS &= ~SUBJECT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldSubjectId, SUBJECT_ID_EDEFAULT, oldSubjectIdESet));
	}

	public boolean isSetSubjectId() {
		if((ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0) {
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
		if((ALL_FLAGS & PREDICATE_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public int getObject() {
		return object;
	}

	/**
	 * Setting 0 still raises the flag, so an explicit 0 is told apart from the default 0 by
	 * isSetObject.
	 */
	public void setObject(int newObject) {
		int oldObject = object;
		object = newObject;
		boolean oldObjectESet = (ALL_FLAGS & OBJECT_ESETFLAG) != 0;
		ALL_FLAGS |= OBJECT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldObject, object, !oldObjectESet));
	}

	public void unsetObject() {
		int oldObject = object;
		boolean oldObjectESet = (ALL_FLAGS & OBJECT_ESETFLAG) != 0;
		object = OBJECT_EDEFAULT;
		ALL_FLAGS &= ~OBJECT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldObject, OBJECT_EDEFAULT, oldObjectESet));
	}

	public boolean isSetObject() {
		if((ALL_FLAGS & OBJECT_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Feature IDs that map to local numbers outside 1 to 3 belong to the superclass and are
		// passed on to it.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getSubjectId();
			case 2:
				return getPredicate();
			case 3:
				// The int is boxed because eGet returns Object.
				return new Integer(getObject());
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				// A non-String value throws ClassCastException. null is accepted and still marks
				// the attribute as set.
				setSubjectId((String)newValue);
				return;
			case 2:
				setPredicate((String)newValue);
				return;
			case 3:
				// newValue must be a non-null Integer. null throws NullPointerException and any
				// other type throws ClassCastException.
				setObject(((Integer)newValue).intValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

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

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// For IntegerTriple the IDs already use this class's numbering, so features 1 to 3 come
		// back unchanged and anything else gives -1.
		if (baseClass == IntegerTriple.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				case 3: return 3 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	public String toString() {
		// A proxy prints only the superclass text, without attribute values.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (subjectId: ");
		// An unset attribute prints "<unset>", while one set to null prints "null".
		if ((ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0) result.append(subjectId); else result.append("<unset>");
		result.append(", predicate: ");
		if ((ALL_FLAGS & PREDICATE_ESETFLAG) != 0) result.append(predicate); else result.append("<unset>");
		result.append(", object: ");
		if ((ALL_FLAGS & OBJECT_ESETFLAG) != 0) result.append(object); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
