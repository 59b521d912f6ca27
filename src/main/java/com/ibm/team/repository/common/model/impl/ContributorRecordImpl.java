/*
 * Holds a contributor record's name, email address, archived flag, details handle and two
 * contained lists of user ids and identities, on top of the features inherited from AuditableImpl.
 * The scalar features keep their values in fields and record whether each is set in one bit of
 * eSetFlags. The lists are created on first access and track their own set state. Typed setters
 * and unsetters update the field and its bit, then notify any listeners. The reflective eGet,
 * eSet, eUnset and eIsSet switch on the feature ID, call those typed methods, and hand unknown IDs
 * to the superclass.
 */
package com.ibm.team.repository.common.model.impl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.IContributorUserId;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The ContributorRecord of the repository metamodel, with its features kept in fields.
 */
public class ContributorRecordImpl extends AuditableImpl implements ContributorRecord {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * Value name takes after unsetName. A new record also holds it, with its set bit still clear.
	 */
	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	/**
	 * Bit 0 of eSetFlags. The scalar features use bits 0, 1, 2 and 5, while the two lists keep
	 * their set state in the list objects instead.
	 */
	private static final int NAME_ESETFLAG = 1 << 0;

	protected static final String EMAIL_ADDRESS_EDEFAULT = null;

	protected String emailAddress = EMAIL_ADDRESS_EDEFAULT;

	private static final int EMAIL_ADDRESS_ESETFLAG = 1 << 1;

	protected static final boolean ARCHIVED_EDEFAULT = false;

	protected boolean archived = ARCHIVED_EDEFAULT;

	private static final int ARCHIVED_ESETFLAG = 1 << 2;

	/**
	 * Containment list of user ids, null until getUserIds first runs. Its elements get this record
	 * as their container.
	 */
	protected EList<IContributorUserId> userIds;

	protected EList<IContributorIdentity> identities;

	protected static final IContributorDetailsHandle DETAILS_EDEFAULT = null;

	/**
	 * A plain reference, not a contained one: setDetails stores the handle with no container
	 * bookkeeping, and eInverseRemove has no case for it.
	 */
	protected IContributorDetailsHandle details = DETAILS_EDEFAULT;

	private static final int DETAILS_ESETFLAG = 1 << 5;

	protected ContributorRecordImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.CONTRIBUTOR_RECORD;
	}

	public String getName() {
		return name;
	}

	public void setName(String newValue) {
		// The old value and old set bit are read before the write, so the notification can report
		// both the previous value and whether the set state changed.
		String old = name;
		name = newValue;
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		// The bit is set even when newValue is null or equals the current value. So setName(null)
		// makes isSetName true while getName stays null.
		eSetFlags |= NAME_ESETFLAG;
		// The notification is built only when listeners are attached. Its last argument is true
		// only when this call turned the name from unset to set.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.CONTRIBUTOR_RECORD__NAME, old, name, !oldESet));
	}

	public void unsetName() {
		String old = name;
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		// Restores the default and clears the bit. Calling it on a name that is already unset
		// still notifies, with old value null and the set-change argument false.
		name = NAME_EDEFAULT;
		eSetFlags &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CONTRIBUTOR_RECORD__NAME, old, NAME_EDEFAULT, oldESet));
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
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.CONTRIBUTOR_RECORD__EMAIL_ADDRESS, old, emailAddress, !oldESet));
	}

	public void unsetEmailAddress() {
		String old = emailAddress;
		boolean oldESet = (eSetFlags & EMAIL_ADDRESS_ESETFLAG) != 0;
		emailAddress = EMAIL_ADDRESS_EDEFAULT;
		eSetFlags &= ~EMAIL_ADDRESS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CONTRIBUTOR_RECORD__EMAIL_ADDRESS, old, EMAIL_ADDRESS_EDEFAULT, oldESet));
	}

	public boolean isSetEmailAddress() {
		return (eSetFlags & EMAIL_ADDRESS_ESETFLAG) != 0;
	}

	public boolean isArchived() {
		return archived;
	}

	public void setArchived(boolean newValue) {
		boolean old = archived;
		// On a new record, setArchived(false) leaves archived false but sets bit 2. isSetArchived
		// then returns true, and toString prints "archived: false" instead of "<unset>".
		archived = newValue;
		boolean oldESet = (eSetFlags & ARCHIVED_ESETFLAG) != 0;
		eSetFlags |= ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.CONTRIBUTOR_RECORD__ARCHIVED, old, archived, !oldESet));
	}

	public void unsetArchived() {
		boolean old = archived;
		boolean oldESet = (eSetFlags & ARCHIVED_ESETFLAG) != 0;
		// Resets to false and clears bit 2, so a record whose archived is false may or may not
		// count as set, depending on which call came last.
		archived = ARCHIVED_EDEFAULT;
		eSetFlags &= ~ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CONTRIBUTOR_RECORD__ARCHIVED, old, ARCHIVED_EDEFAULT, oldESet));
	}

	public boolean isSetArchived() {
		return (eSetFlags & ARCHIVED_ESETFLAG) != 0;
	}

	public List<IContributorUserId> getUserIds() {
		// The list is built only on first read. A record that never reads its user ids carries no
		// list object.
		if (userIds == null) {
			userIds = new EObjectContainmentEList.Unsettable<IContributorUserId>(IContributorUserId.class, this, RepositoryPackage.CONTRIBUTOR_RECORD__USER_IDS);
		}
		return userIds;
	}

	public void unsetUserIds() {
		// A list that was never created has nothing to unset, and isSetUserIds reports false for
		// it without creating it.
		if (userIds != null) ((InternalEList.Unsettable<?>) userIds).unset();
	}

	public boolean isSetUserIds() {
		return userIds != null && ((InternalEList.Unsettable<?>) userIds).isSet();
	}

	public List<IContributorIdentity> getIdentities() {
		if (identities == null) {
			// Built lazily like the user id list, with the same containment: an added identity
			// gets this record as its container.
			identities = new EObjectContainmentEList.Unsettable<IContributorIdentity>(IContributorIdentity.class, this, RepositoryPackage.CONTRIBUTOR_RECORD__IDENTITIES);
		}
		return identities;
	}

	public void unsetIdentities() {
		if (identities != null) ((InternalEList.Unsettable<?>) identities).unset();
	}

	public boolean isSetIdentities() {
		return identities != null && ((InternalEList.Unsettable<?>) identities).isSet();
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
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.CONTRIBUTOR_RECORD__DETAILS, old, details, !oldESet));
	}

	public void unsetDetails() {
		IContributorDetailsHandle old = details;
		boolean oldESet = (eSetFlags & DETAILS_ESETFLAG) != 0;
		details = DETAILS_EDEFAULT;
		eSetFlags &= ~DETAILS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CONTRIBUTOR_RECORD__DETAILS, old, DETAILS_EDEFAULT, oldESet));
	}

	public boolean isSetDetails() {
		return (eSetFlags & DETAILS_ESETFLAG) != 0;
	}

	/**
	 * Called when a contained user id or identity leaves this record from the element's side.
	 * basicRemove takes it out of the list without updating the element again, and adds the
	 * notification to msgs. Other feature IDs go to the superclass.
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case RepositoryPackage.CONTRIBUTOR_RECORD__USER_IDS:
			return ((InternalEList<?>) getUserIds()).basicRemove(otherEnd, msgs);
		case RepositoryPackage.CONTRIBUTOR_RECORD__IDENTITIES:
			return ((InternalEList<?>) getIdentities()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.CONTRIBUTOR_RECORD__NAME:
			return getName();
		case RepositoryPackage.CONTRIBUTOR_RECORD__EMAIL_ADDRESS:
			return getEmailAddress();
		case RepositoryPackage.CONTRIBUTOR_RECORD__ARCHIVED:
			// The primitive is boxed, so reflective readers get a Boolean.
			return isArchived();
		case RepositoryPackage.CONTRIBUTOR_RECORD__USER_IDS:
			return getUserIds();
		case RepositoryPackage.CONTRIBUTOR_RECORD__IDENTITIES:
			return getIdentities();
		case RepositoryPackage.CONTRIBUTOR_RECORD__DETAILS:
			return getDetails();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.CONTRIBUTOR_RECORD__NAME:
			setName((String) newValue);
			return;
		case RepositoryPackage.CONTRIBUTOR_RECORD__EMAIL_ADDRESS:
			setEmailAddress((String) newValue);
			return;
		case RepositoryPackage.CONTRIBUTOR_RECORD__ARCHIVED:
			// A reflective write of archived needs a Boolean: null throws NullPointerException on
			// unboxing, and another type throws ClassCastException.
			setArchived(((Boolean) newValue).booleanValue());
			return;
		case RepositoryPackage.CONTRIBUTOR_RECORD__USER_IDS:
			// A list feature is replaced by clearing it and then adding every element of newValue,
			// which must be a collection of user ids. The containment list makes each added
			// element contained by this record.
			getUserIds().clear();
			getUserIds().addAll((Collection<? extends IContributorUserId>) newValue);
			return;
		case RepositoryPackage.CONTRIBUTOR_RECORD__IDENTITIES:
			getIdentities().clear();
			getIdentities().addAll((Collection<? extends IContributorIdentity>) newValue);
			return;
		case RepositoryPackage.CONTRIBUTOR_RECORD__DETAILS:
			setDetails((IContributorDetailsHandle) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.CONTRIBUTOR_RECORD__NAME:
			unsetName();
			return;
		case RepositoryPackage.CONTRIBUTOR_RECORD__EMAIL_ADDRESS:
			unsetEmailAddress();
			return;
		case RepositoryPackage.CONTRIBUTOR_RECORD__ARCHIVED:
			unsetArchived();
			return;
		case RepositoryPackage.CONTRIBUTOR_RECORD__USER_IDS:
			// Goes to the list's own unset, so eIsSet for this ID then follows the list's set
			// state rather than eSetFlags.
			unsetUserIds();
			return;
		case RepositoryPackage.CONTRIBUTOR_RECORD__IDENTITIES:
			unsetIdentities();
			return;
		case RepositoryPackage.CONTRIBUTOR_RECORD__DETAILS:
			unsetDetails();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.CONTRIBUTOR_RECORD__NAME:
			return isSetName();
		case RepositoryPackage.CONTRIBUTOR_RECORD__EMAIL_ADDRESS:
			return isSetEmailAddress();
		case RepositoryPackage.CONTRIBUTOR_RECORD__ARCHIVED:
			return isSetArchived();
		case RepositoryPackage.CONTRIBUTOR_RECORD__USER_IDS:
			return isSetUserIds();
		case RepositoryPackage.CONTRIBUTOR_RECORD__IDENTITIES:
			return isSetIdentities();
		case RepositoryPackage.CONTRIBUTOR_RECORD__DETAILS:
			return isSetDetails();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the superclass text, without the feature values.
		if (eIsProxy()) return super.toString();
		// Only the three scalar features are listed, and each chooses its text from its set bit
		// alone. A name set to null prints as "null", while a name never set prints "<unset>".
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: "); //$NON-NLS-1$
		if ((eSetFlags & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", emailAddress: "); //$NON-NLS-1$
		if ((eSetFlags & EMAIL_ADDRESS_ESETFLAG) != 0) result.append(emailAddress); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", archived: "); //$NON-NLS-1$
		if ((eSetFlags & ARCHIVED_ESETFLAG) != 0) result.append(archived); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
