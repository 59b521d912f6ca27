/*
 * Stores a name, email address, user ID, a handle to a details item and an archived flag, each in
 * a field with its own bit in eSetFlags. Each setter writes the value, raises the bit and notifies
 * listeners. Each unsetter restores the default, which is null or false for archived, and clears
 * the bit. The reflective eGet, eSet, eUnset and eIsSet map this class's five feature IDs onto
 * those methods and pass other IDs to AuditableImpl, while toString reports the set state through
 * the bits.
 */
package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The Contributor of the repository metamodel, with its features kept in fields.
 */
public class ContributorImpl extends AuditableImpl implements Contributor {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final String NAME_EDEFAULT = null;

	/**
	 * Null by default; a null name can still count as set, since isSetName reads only bit 0.
	 */
	protected String name = NAME_EDEFAULT;

	private static final int NAME_ESETFLAG = 1 << 0;

	protected static final String EMAIL_ADDRESS_EDEFAULT = null;

	protected String emailAddress = EMAIL_ADDRESS_EDEFAULT;

	private static final int EMAIL_ADDRESS_ESETFLAG = 1 << 1;

	protected static final String USER_ID_EDEFAULT = null;

	protected String userId = USER_ID_EDEFAULT;

	private static final int USER_ID_ESETFLAG = 1 << 2;

	protected static final IContributorDetailsHandle DETAILS_EDEFAULT = null;

	/**
	 * Only the handle is kept in a plain field; setDetails and unsetDetails do no container or
	 * inverse bookkeeping, unlike a contained reference.
	 */
	protected IContributorDetailsHandle details = DETAILS_EDEFAULT;

	/**
	 * Bits 0 to 4 hold name, emailAddress, userId, details and archived as values 1, 2, 4, 8 and
	 * 16. After only setName and setArchived, eSetFlags is 1 | 16 = 17.
	 */
	private static final int DETAILS_ESETFLAG = 1 << 3;

	protected static final boolean ARCHIVED_EDEFAULT = false;

	/**
	 * A primitive with default false, so isArchived cannot show whether the value was ever set;
	 * isSetArchived gives that.
	 */
	protected boolean archived = ARCHIVED_EDEFAULT;

	private static final int ARCHIVED_ESETFLAG = 1 << 4;

	protected ContributorImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.CONTRIBUTOR;
	}

	public String getName() {
		return name;
	}

	/**
	 * The notification carries the previous value and a last flag that is true only on the first
	 * change from unset to set; the other String and handle setters follow the same steps.
	 */
	public void setName(String newValue) {
		String old = name;
		name = newValue;
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		eSetFlags |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.CONTRIBUTOR__NAME, old, name, !oldESet));
	}

	/**
	 * The old value and old bit are read before the reset so the UNSET notification reports what
	 * was there and whether the feature had been set.
	 */
	public void unsetName() {
		String old = name;
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		eSetFlags &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CONTRIBUTOR__NAME, old, NAME_EDEFAULT, oldESet));
	}

	public boolean isSetName() {
		return (eSetFlags & NAME_ESETFLAG) != 0;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String newValue) {
		String old = emailAddress;
		emailAddress = newValue;
		boolean oldESet = (eSetFlags & EMAIL_ADDRESS_ESETFLAG) != 0;
		eSetFlags |= EMAIL_ADDRESS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.CONTRIBUTOR__EMAIL_ADDRESS, old, emailAddress, !oldESet));
	}

	public void unsetEmailAddress() {
		String old = emailAddress;
		boolean oldESet = (eSetFlags & EMAIL_ADDRESS_ESETFLAG) != 0;
		emailAddress = EMAIL_ADDRESS_EDEFAULT;
		eSetFlags &= ~EMAIL_ADDRESS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CONTRIBUTOR__EMAIL_ADDRESS, old, EMAIL_ADDRESS_EDEFAULT, oldESet));
	}

	public boolean isSetEmailAddress() {
		return (eSetFlags & EMAIL_ADDRESS_ESETFLAG) != 0;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String newValue) {
		String old = userId;
		userId = newValue;
		boolean oldESet = (eSetFlags & USER_ID_ESETFLAG) != 0;
		eSetFlags |= USER_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.CONTRIBUTOR__USER_ID, old, userId, !oldESet));
	}

	public void unsetUserId() {
		String old = userId;
		boolean oldESet = (eSetFlags & USER_ID_ESETFLAG) != 0;
		userId = USER_ID_EDEFAULT;
		eSetFlags &= ~USER_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CONTRIBUTOR__USER_ID, old, USER_ID_EDEFAULT, oldESet));
	}

	public boolean isSetUserId() {
		return (eSetFlags & USER_ID_ESETFLAG) != 0;
	}

	public IContributorDetailsHandle getDetails() {
		return details;
	}

	public void setDetails(IContributorDetailsHandle newValue) {
		IContributorDetailsHandle old = details;
		details = newValue;
		boolean oldESet = (eSetFlags & DETAILS_ESETFLAG) != 0;
		eSetFlags |= DETAILS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.CONTRIBUTOR__DETAILS, old, details, !oldESet));
	}

	public void unsetDetails() {
		IContributorDetailsHandle old = details;
		boolean oldESet = (eSetFlags & DETAILS_ESETFLAG) != 0;
		details = DETAILS_EDEFAULT;
		eSetFlags &= ~DETAILS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CONTRIBUTOR__DETAILS, old, DETAILS_EDEFAULT, oldESet));
	}

	public boolean isSetDetails() {
		return (eSetFlags & DETAILS_ESETFLAG) != 0;
	}

	public boolean isArchived() {
		return archived;
	}

	/**
	 * Setting false still counts as set, so after setArchived(false) isSetArchived is true though
	 * the value equals the default.
	 */
	public void setArchived(boolean newValue) {
		boolean old = archived;
		archived = newValue;
		boolean oldESet = (eSetFlags & ARCHIVED_ESETFLAG) != 0;
		eSetFlags |= ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.CONTRIBUTOR__ARCHIVED, old, archived, !oldESet));
	}

	/**
	 * Resets to false and clears bit 4, so both isArchived and isSetArchived then return false.
	 */
	public void unsetArchived() {
		boolean old = archived;
		boolean oldESet = (eSetFlags & ARCHIVED_ESETFLAG) != 0;
		archived = ARCHIVED_EDEFAULT;
		eSetFlags &= ~ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CONTRIBUTOR__ARCHIVED, old, ARCHIVED_EDEFAULT, oldESet));
	}

	public boolean isSetArchived() {
		return (eSetFlags & ARCHIVED_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.CONTRIBUTOR__NAME:
			return getName();
		case RepositoryPackage.CONTRIBUTOR__EMAIL_ADDRESS:
			return getEmailAddress();
		case RepositoryPackage.CONTRIBUTOR__USER_ID:
			return getUserId();
		case RepositoryPackage.CONTRIBUTOR__DETAILS:
			return getDetails();
		case RepositoryPackage.CONTRIBUTOR__ARCHIVED:
			// The primitive is autoboxed to a Boolean for the reflective caller.
			return isArchived();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.CONTRIBUTOR__NAME:
			setName((String) newValue);
			return;
		case RepositoryPackage.CONTRIBUTOR__EMAIL_ADDRESS:
			setEmailAddress((String) newValue);
			return;
		case RepositoryPackage.CONTRIBUTOR__USER_ID:
			setUserId((String) newValue);
			return;
		case RepositoryPackage.CONTRIBUTOR__DETAILS:
			setDetails((IContributorDetailsHandle) newValue);
			return;
		case RepositoryPackage.CONTRIBUTOR__ARCHIVED:
			// The value must be a Boolean: null throws NullPointerException on unboxing and any
			// other type throws ClassCastException.
			setArchived(((Boolean) newValue).booleanValue());
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		// Each case restores the feature's default and clears its bit, rather than writing the
		// default through eSet, which would leave the bit raised.
		switch (featureID) {
		case RepositoryPackage.CONTRIBUTOR__NAME:
			unsetName();
			return;
		case RepositoryPackage.CONTRIBUTOR__EMAIL_ADDRESS:
			unsetEmailAddress();
			return;
		case RepositoryPackage.CONTRIBUTOR__USER_ID:
			unsetUserId();
			return;
		case RepositoryPackage.CONTRIBUTOR__DETAILS:
			unsetDetails();
			return;
		case RepositoryPackage.CONTRIBUTOR__ARCHIVED:
			unsetArchived();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.CONTRIBUTOR__NAME:
			return isSetName();
		case RepositoryPackage.CONTRIBUTOR__EMAIL_ADDRESS:
			return isSetEmailAddress();
		case RepositoryPackage.CONTRIBUTOR__USER_ID:
			return isSetUserId();
		case RepositoryPackage.CONTRIBUTOR__DETAILS:
			return isSetDetails();
		case RepositoryPackage.CONTRIBUTOR__ARCHIVED:
			return isSetArchived();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the inherited form.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		// Each field is printed only when its bit is set and as "<unset>" otherwise, so a name set
		// to null prints "name: null" while a never-set name prints "name: <unset>".
		result.append(" (name: "); //$NON-NLS-1$
		if ((eSetFlags & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", emailAddress: "); //$NON-NLS-1$
		if ((eSetFlags & EMAIL_ADDRESS_ESETFLAG) != 0) result.append(emailAddress); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", userId: "); //$NON-NLS-1$
		if ((eSetFlags & USER_ID_ESETFLAG) != 0) result.append(userId); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", archived: "); //$NON-NLS-1$
		// Once set, archived is appended as true or false, e.g. ", archived: false" after
		// setArchived(false).
		if ((eSetFlags & ARCHIVED_ESETFLAG) != 0) result.append(archived); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
