/*
 * Stores an approval descriptor's six features in fields: id, name, type identifier, cumulative
 * state identifier, cumulative state date and due date. One bit mask tracks which of them have
 * been set, so a feature set to its default value can be told apart from one that was never set.
 * Each typed setter and unsetter updates the field and its bit, then sends a change notification
 * when listeners need one. The reflective eGet, eSet, eUnset and eIsSet map the ModelPackage
 * feature ids to those methods and pass any other id to HelperImpl.
 */
package com.ibm.team.workitem.common.internal.model.impl;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.workitem.common.internal.model.ApprovalDescriptor;
import com.ibm.team.workitem.common.internal.model.ModelPackage;

/**
 * An approval descriptor, with its features kept in fields.
 */
public class ApprovalDescriptorImpl extends HelperImpl implements ApprovalDescriptor {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * The default values returned by the getters and restored by the unsetters; id defaults to 0
	 * and the other five features to null.
	 */
	protected static final int ID_EDEFAULT = 0;

	protected int id = ID_EDEFAULT;

	/**
	 * This is bit 0 of eSetFlags, and the six features use bits 0 to 5; after setId and setName
	 * the mask is 0b11, which is 3.
	 */
	private static final int ID_ESETFLAG = 1 << 0;

	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	private static final int NAME_ESETFLAG = 1 << 1;

	protected static final String TYPE_IDENTIFIER_EDEFAULT = null;

	protected String typeIdentifier = TYPE_IDENTIFIER_EDEFAULT;

	private static final int TYPE_IDENTIFIER_ESETFLAG = 1 << 2;

	protected static final String CUMULATIVE_STATE_IDENTIFIER_EDEFAULT = null;

	protected String cumulativeStateIdentifier = CUMULATIVE_STATE_IDENTIFIER_EDEFAULT;

	private static final int CUMULATIVE_STATE_IDENTIFIER_ESETFLAG = 1 << 3;

	protected static final Timestamp CUMULATIVE_STATE_DATE_EDEFAULT = null;

	protected Timestamp cumulativeStateDate = CUMULATIVE_STATE_DATE_EDEFAULT;

	private static final int CUMULATIVE_STATE_DATE_ESETFLAG = 1 << 4;

	protected static final Timestamp DUE_DATE_EDEFAULT = null;

	protected Timestamp dueDate = DUE_DATE_EDEFAULT;

	/**
	 * This is the highest bit in use, 1 << 5 = 32, so a seventh feature would take 1 << 6.
	 */
	private static final int DUE_DATE_ESETFLAG = 1 << 5;

	/**
	 * The constructor is protected, so code outside this package and its subclasses cannot call
	 * it; ModelFactory declares createApprovalDescriptor for making descriptors.
	 */
	protected ApprovalDescriptorImpl() {
		super();
	}

	/**
	 * Gives EMF the class this object is an instance of, used when no other class has been
	 * assigned.
	 */
	@Override
	protected EClass eStaticClass() {
		return ModelPackage.Literals.APPROVAL_DESCRIPTOR;
	}

	public int getId() {
		return id;
	}

	/**
	 * Marks the id as set even when the new value equals the default: setId(0) on a new descriptor
	 * leaves id at 0 but makes isSetId true.
	 */
	public void setId(int newValue) {
		int old = id;
		id = newValue;
		// The set bit is read before it is raised, because the notification's last argument,
		// !oldESet, tells listeners whether this call changed the feature from unset to set.
		boolean oldESet = (eSetFlags & ID_ESETFLAG) != 0;
		eSetFlags |= ID_ESETFLAG;
		// A notification is built only when listeners are attached and delivery is on; its old and
		// new values may be equal, as when the same id is set twice.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.APPROVAL_DESCRIPTOR__ID, old, id, !oldESet));
	}

	/**
	 * Restores the default and clears the bit; unlike setId(0), this makes isSetId false again.
	 */
	public void unsetId() {
		int old = id;
		// Read before the bit is cleared, so the notification's last argument is true only when
		// the id was set before this call.
		boolean oldESet = (eSetFlags & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		eSetFlags &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.APPROVAL_DESCRIPTOR__ID, old, ID_EDEFAULT, oldESet));
	}

	/**
	 * Reads the bit, not the value, so it is false for a new descriptor and true after setId(0).
	 */
	public boolean isSetId() {
		return (eSetFlags & ID_ESETFLAG) != 0;
	}

	public String getName() {
		return name;
	}

	/**
	 * Follows the same pattern as setId: null is a valid new value and still counts as set, so
	 * setName(null) makes isSetName true while getName stays null.
	 */
	public void setName(String newValue) {
		String old = name;
		name = newValue;
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		eSetFlags |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.APPROVAL_DESCRIPTOR__NAME, old, name, !oldESet));
	}

	/**
	 * The old value is kept so that listeners see what was removed.
	 */
	public void unsetName() {
		String old = name;
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		eSetFlags &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.APPROVAL_DESCRIPTOR__NAME, old, NAME_EDEFAULT, oldESet));
	}

	public boolean isSetName() {
		return (eSetFlags & NAME_ESETFLAG) != 0;
	}

	public String getTypeIdentifier() {
		return typeIdentifier;
	}

	public void setTypeIdentifier(String newValue) {
		String old = typeIdentifier;
		typeIdentifier = newValue;
		boolean oldESet = (eSetFlags & TYPE_IDENTIFIER_ESETFLAG) != 0;
		eSetFlags |= TYPE_IDENTIFIER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.APPROVAL_DESCRIPTOR__TYPE_IDENTIFIER, old, typeIdentifier, !oldESet));
	}

	public void unsetTypeIdentifier() {
		String old = typeIdentifier;
		boolean oldESet = (eSetFlags & TYPE_IDENTIFIER_ESETFLAG) != 0;
		typeIdentifier = TYPE_IDENTIFIER_EDEFAULT;
		eSetFlags &= ~TYPE_IDENTIFIER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.APPROVAL_DESCRIPTOR__TYPE_IDENTIFIER, old, TYPE_IDENTIFIER_EDEFAULT, oldESet));
	}

	public boolean isSetTypeIdentifier() {
		return (eSetFlags & TYPE_IDENTIFIER_ESETFLAG) != 0;
	}

	public String getCumulativeStateIdentifier() {
		return cumulativeStateIdentifier;
	}

	/**
	 * The cumulative state identifier and the cumulative state date are separate features with
	 * separate bits; setting one does not set or change the other.
	 */
	public void setCumulativeStateIdentifier(String newValue) {
		String old = cumulativeStateIdentifier;
		cumulativeStateIdentifier = newValue;
		boolean oldESet = (eSetFlags & CUMULATIVE_STATE_IDENTIFIER_ESETFLAG) != 0;
		eSetFlags |= CUMULATIVE_STATE_IDENTIFIER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.APPROVAL_DESCRIPTOR__CUMULATIVE_STATE_IDENTIFIER, old, cumulativeStateIdentifier, !oldESet));
	}

	public void unsetCumulativeStateIdentifier() {
		String old = cumulativeStateIdentifier;
		boolean oldESet = (eSetFlags & CUMULATIVE_STATE_IDENTIFIER_ESETFLAG) != 0;
		cumulativeStateIdentifier = CUMULATIVE_STATE_IDENTIFIER_EDEFAULT;
		eSetFlags &= ~CUMULATIVE_STATE_IDENTIFIER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.APPROVAL_DESCRIPTOR__CUMULATIVE_STATE_IDENTIFIER, old, CUMULATIVE_STATE_IDENTIFIER_EDEFAULT, oldESet));
	}

	public boolean isSetCumulativeStateIdentifier() {
		return (eSetFlags & CUMULATIVE_STATE_IDENTIFIER_ESETFLAG) != 0;
	}

	public Timestamp getCumulativeStateDate() {
		return cumulativeStateDate;
	}

	public void setCumulativeStateDate(Timestamp newValue) {
		Timestamp old = cumulativeStateDate;
		cumulativeStateDate = newValue;
		boolean oldESet = (eSetFlags & CUMULATIVE_STATE_DATE_ESETFLAG) != 0;
		eSetFlags |= CUMULATIVE_STATE_DATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.APPROVAL_DESCRIPTOR__CUMULATIVE_STATE_DATE, old, cumulativeStateDate, !oldESet));
	}

	public void unsetCumulativeStateDate() {
		Timestamp old = cumulativeStateDate;
		boolean oldESet = (eSetFlags & CUMULATIVE_STATE_DATE_ESETFLAG) != 0;
		cumulativeStateDate = CUMULATIVE_STATE_DATE_EDEFAULT;
		eSetFlags &= ~CUMULATIVE_STATE_DATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.APPROVAL_DESCRIPTOR__CUMULATIVE_STATE_DATE, old, CUMULATIVE_STATE_DATE_EDEFAULT, oldESet));
	}

	public boolean isSetCumulativeStateDate() {
		return (eSetFlags & CUMULATIVE_STATE_DATE_ESETFLAG) != 0;
	}

	public Timestamp getDueDate() {
		return dueDate;
	}

	public void setDueDate(Timestamp newValue) {
		Timestamp old = dueDate;
		dueDate = newValue;
		boolean oldESet = (eSetFlags & DUE_DATE_ESETFLAG) != 0;
		eSetFlags |= DUE_DATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.APPROVAL_DESCRIPTOR__DUE_DATE, old, dueDate, !oldESet));
	}

	public void unsetDueDate() {
		Timestamp old = dueDate;
		boolean oldESet = (eSetFlags & DUE_DATE_ESETFLAG) != 0;
		dueDate = DUE_DATE_EDEFAULT;
		eSetFlags &= ~DUE_DATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.APPROVAL_DESCRIPTOR__DUE_DATE, old, DUE_DATE_EDEFAULT, oldESet));
	}

	public boolean isSetDueDate() {
		return (eSetFlags & DUE_DATE_ESETFLAG) != 0;
	}

	/**
	 * Reflective read that boxes the int id as an Integer and returns the other fields as they
	 * are; resolve and coreType matter only for the ids passed on to HelperImpl.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case ModelPackage.APPROVAL_DESCRIPTOR__ID:
			return getId();
		case ModelPackage.APPROVAL_DESCRIPTOR__NAME:
			return getName();
		case ModelPackage.APPROVAL_DESCRIPTOR__TYPE_IDENTIFIER:
			return getTypeIdentifier();
		case ModelPackage.APPROVAL_DESCRIPTOR__CUMULATIVE_STATE_IDENTIFIER:
			return getCumulativeStateIdentifier();
		case ModelPackage.APPROVAL_DESCRIPTOR__CUMULATIVE_STATE_DATE:
			return getCumulativeStateDate();
		case ModelPackage.APPROVAL_DESCRIPTOR__DUE_DATE:
			return getDueDate();
		}
		// Ids not listed here, such as 0, belong to the Helper base.
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Reflective write that goes through the typed setters, so the set bits and notifications are
	 * the same as for direct calls.
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ModelPackage.APPROVAL_DESCRIPTOR__ID:
			// The value must be a non-null Integer: unboxing null throws NullPointerException, and
			// a value of another type throws ClassCastException.
			setId((Integer) newValue);
			return;
		case ModelPackage.APPROVAL_DESCRIPTOR__NAME:
			// The String and Timestamp casts accept null, which sets the feature to null and marks
			// it as set.
			setName((String) newValue);
			return;
		case ModelPackage.APPROVAL_DESCRIPTOR__TYPE_IDENTIFIER:
			setTypeIdentifier((String) newValue);
			return;
		case ModelPackage.APPROVAL_DESCRIPTOR__CUMULATIVE_STATE_IDENTIFIER:
			setCumulativeStateIdentifier((String) newValue);
			return;
		case ModelPackage.APPROVAL_DESCRIPTOR__CUMULATIVE_STATE_DATE:
			setCumulativeStateDate((Timestamp) newValue);
			return;
		case ModelPackage.APPROVAL_DESCRIPTOR__DUE_DATE:
			setDueDate((Timestamp) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Reflective unset that goes through the typed unsetters, restoring each default and clearing
	 * its bit.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case ModelPackage.APPROVAL_DESCRIPTOR__ID:
			unsetId();
			return;
		case ModelPackage.APPROVAL_DESCRIPTOR__NAME:
			unsetName();
			return;
		case ModelPackage.APPROVAL_DESCRIPTOR__TYPE_IDENTIFIER:
			unsetTypeIdentifier();
			return;
		case ModelPackage.APPROVAL_DESCRIPTOR__CUMULATIVE_STATE_IDENTIFIER:
			unsetCumulativeStateIdentifier();
			return;
		case ModelPackage.APPROVAL_DESCRIPTOR__CUMULATIVE_STATE_DATE:
			unsetCumulativeStateDate();
			return;
		case ModelPackage.APPROVAL_DESCRIPTOR__DUE_DATE:
			unsetDueDate();
			return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Answers from the set bits, not by comparing values with defaults, so a feature set to its
	 * default value still counts as set.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case ModelPackage.APPROVAL_DESCRIPTOR__ID:
			return isSetId();
		case ModelPackage.APPROVAL_DESCRIPTOR__NAME:
			return isSetName();
		case ModelPackage.APPROVAL_DESCRIPTOR__TYPE_IDENTIFIER:
			return isSetTypeIdentifier();
		case ModelPackage.APPROVAL_DESCRIPTOR__CUMULATIVE_STATE_IDENTIFIER:
			return isSetCumulativeStateIdentifier();
		case ModelPackage.APPROVAL_DESCRIPTOR__CUMULATIVE_STATE_DATE:
			return isSetCumulativeStateDate();
		case ModelPackage.APPROVAL_DESCRIPTOR__DUE_DATE:
			return isSetDueDate();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * A proxy prints only the inherited form, without the feature list.
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		// For other objects, each feature is appended, with <unset> printed when its bit is clear.
		// After setId(3) alone, the tail reads (id: 3, name: <unset>, typeIdentifier: <unset>, and
		// so on up to dueDate: <unset>), while a feature set to null prints null.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: "); //$NON-NLS-1$
		if ((eSetFlags & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", name: "); //$NON-NLS-1$
		if ((eSetFlags & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", typeIdentifier: "); //$NON-NLS-1$
		if ((eSetFlags & TYPE_IDENTIFIER_ESETFLAG) != 0) result.append(typeIdentifier); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", cumulativeStateIdentifier: "); //$NON-NLS-1$
		if ((eSetFlags & CUMULATIVE_STATE_IDENTIFIER_ESETFLAG) != 0) result.append(cumulativeStateIdentifier); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", cumulativeStateDate: "); //$NON-NLS-1$
		if ((eSetFlags & CUMULATIVE_STATE_DATE_ESETFLAG) != 0) result.append(cumulativeStateDate); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", dueDate: "); //$NON-NLS-1$
		if ((eSetFlags & DUE_DATE_ESETFLAG) != 0) result.append(dueDate); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
