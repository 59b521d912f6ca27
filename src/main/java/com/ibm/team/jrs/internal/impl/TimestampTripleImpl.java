/*
 * Stores a triple whose subject id and predicate are strings and whose object is a
 * java.sql.Timestamp, as an EMF model object that tells a never-set feature apart from one set to
 * null. Setters and unsetters keep each field in step with its bit in ALL_FLAGS and send a SET or
 * UNSET notification only when eNotificationRequired reports listeners. Reflective access
 * subtracts EOFFSET_CORRECTION from a package feature ID to reach the local numbers 1 to 3. It
 * sends those to the typed accessors and passes any other ID to the superclass.
 */
package com.ibm.team.jrs.internal.impl;

import com.ibm.team.jrs.internal.JrsPackage;
import com.ibm.team.jrs.internal.TimestampTriple;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Timestamp Triple</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.jrs.internal.impl.TimestampTripleImpl#getSubjectId <em>Subject Id</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.TimestampTripleImpl#getPredicate <em>Predicate</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.TimestampTripleImpl#getObject <em>Object</em>}</li>
 * </ul>
 * </p>
 */
public class TimestampTripleImpl extends HelperImpl implements TimestampTriple {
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
	 * The flags use the values 2, 4 and 8, so setting all three features gives ALL_FLAGS 14, and
	 * unsetPredicate then leaves 10.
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
	protected static final Timestamp OBJECT_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getObject() <em>Object</em>}' feature
	 */
	protected Timestamp object = OBJECT_EDEFAULT;

	/**
	 * setObject raises this flag even for null, so isSetObject can tell an explicit null timestamp
	 * from one never set.
	 */
	protected static final int OBJECT_ESETFLAG = 1 << 3;

	/**
	 * Offset between the package feature IDs of this class and the local
	 * numbering 1 (subjectId), 2 (predicate), 3 (object)
	 */
	private static final int EOFFSET_CORRECTION = JrsPackage.Literals.TIMESTAMP_TRIPLE
			.getFeatureID(JrsPackage.Literals.TIMESTAMP_TRIPLE__SUBJECT_ID) - 1;

	protected TimestampTripleImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return JrsPackage.Literals.TIMESTAMP_TRIPLE;
	}

	public String getSubjectId() {
		return subjectId;
	}

	/**
	 * The old flag is read after the field is written but before the flag is raised, so the
	 * notification reports a first-time set with a true last argument.
	 */
	public void setSubjectId(String newSubjectId) {
		String oldSubjectId = subjectId;
		subjectId = newSubjectId;
		boolean oldSubjectIdESet = (ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0;
		ALL_FLAGS |= SUBJECT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					1 + EOFFSET_CORRECTION, oldSubjectId,
					subjectId, !oldSubjectIdESet));
	}

	/**
	 * Restores the null default and clears the flag. The notification's last argument says whether
	 * subjectId had been set before this call, so unsetting twice sends false the second time.
	 */
	public void unsetSubjectId() {
		String oldSubjectId = subjectId;
		boolean oldSubjectIdESet = (ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0;
		subjectId = SUBJECT_ID_EDEFAULT;
		ALL_FLAGS &= ~SUBJECT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					1 + EOFFSET_CORRECTION, oldSubjectId,
					SUBJECT_ID_EDEFAULT, oldSubjectIdESet));
	}

	public boolean isSetSubjectId() {
		return (ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0;
	}

	public String getPredicate() {
		return predicate;
	}

	/**
	 * Follows the same pattern as setSubjectId, reported under local feature 2.
	 */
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

	public Timestamp getObject() {
		return object;
	}

	public void setObject(Timestamp newObject) {
		Timestamp oldObject = object;
		object = newObject;
		boolean oldObjectESet = (ALL_FLAGS & OBJECT_ESETFLAG) != 0;
		ALL_FLAGS |= OBJECT_ESETFLAG;
		// Notifies under local feature 3, carrying both the old and the new Timestamp in the
		// event.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					3 + EOFFSET_CORRECTION, oldObject, object,
					!oldObjectESet));
	}

	public void unsetObject() {
		Timestamp oldObject = object;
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

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// If the package gives subjectId ID 3, the offset is 2, so IDs 3, 4 and 5 map to cases 1,
		// 2 and 3, and any other ID falls through to the superclass.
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

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			setSubjectId((String) newValue);
			return;
		case 2:
			setPredicate((String) newValue);
			return;
		case 3:
			// Needs a java.sql.Timestamp or null; any other object, such as a plain
			// java.util.Date, makes the cast throw ClassCastException.
			setObject((Timestamp) newValue);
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

	/**
	 * Answers from the flags, so a feature set to null reports true here.
	 */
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
	 * The IDs of the TimestampTriple interface equal this class's own IDs, so the three known ones
	 * come back unchanged and any other ID for that interface gives -1.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == TimestampTriple.class) {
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
	 * A proxy returns only the superclass text. Otherwise each feature prints its value, or
	 * "<unset>" when its flag is clear, and the Timestamp appears through its own toString.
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

} //TimestampTripleImpl
