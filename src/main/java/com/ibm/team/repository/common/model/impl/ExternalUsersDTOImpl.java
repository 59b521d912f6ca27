/*
 * Carries a list of contained external users and an int limit, as an EMF object. The user list is
 * created on first access and tracks its own set state, while the limit records whether it was set
 * in a bit of eSetFlags. The id-based eGet, eSet, eUnset and eIsSet methods route through the
 * typed accessors. eInverseRemove keeps the list in step when a contained user is detached from
 * it.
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

import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.model.ExternalUsersDTO;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The ExternalUsersDTO of the repository metamodel, with its features kept in fields.
 */
public class ExternalUsersDTOImpl extends VirtualImpl implements ExternalUsersDTO {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * Containment list: each user added here takes this object as its container. It stays null
	 * until getExternalUsers runs.
	 */
	protected EList<IExternalUser> externalUsers;

	protected static final int MAX_LIMIT_OF_RETURNED_USERS_EDEFAULT = 0;

	/**
	 * Defaults to 0; only its set flag tells an explicit 0 from no value.
	 */
	protected int maxLimitOfReturnedUsers = MAX_LIMIT_OF_RETURNED_USERS_EDEFAULT;

	/**
	 * Bit value 2 in eSetFlags, the only flag this class sets or clears.
	 */
	private static final int MAX_LIMIT_OF_RETURNED_USERS_ESETFLAG = 1 << 1;

	protected ExternalUsersDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.EXTERNAL_USERS_DTO;
	}

	/**
	 * Creates the unsettable containment list lazily. Adding a user that belongs to another
	 * container moves it here.
	 */
	public List<IExternalUser> getExternalUsers() {
		if (externalUsers == null) {
			externalUsers = new EObjectContainmentEList.Unsettable<IExternalUser>(IExternalUser.class, this, RepositoryPackage.EXTERNAL_USERS_DTO__EXTERNAL_USERS);
		}
		return externalUsers;
	}

	/**
	 * Clears and marks the list unset; if it was never created, nothing needs doing.
	 */
	public void unsetExternalUsers() {
		if (externalUsers != null) ((InternalEList.Unsettable<?>) externalUsers).unset();
	}

	public boolean isSetExternalUsers() {
		return externalUsers != null && ((InternalEList.Unsettable<?>) externalUsers).isSet();
	}

	public int getMaxLimitOfReturnedUsers() {
		return maxLimitOfReturnedUsers;
	}

	/**
	 * Stores any int and marks the limit as set, even when it is unchanged. The notification
	 * reports a set-state change only if the limit was unset before.
	 */
	public void setMaxLimitOfReturnedUsers(int newValue) {
		int old = maxLimitOfReturnedUsers;
		maxLimitOfReturnedUsers = newValue;
		boolean oldESet = (eSetFlags & MAX_LIMIT_OF_RETURNED_USERS_ESETFLAG) != 0;
		eSetFlags |= MAX_LIMIT_OF_RETURNED_USERS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.EXTERNAL_USERS_DTO__MAX_LIMIT_OF_RETURNED_USERS, old, maxLimitOfReturnedUsers, !oldESet));
	}

	/**
	 * Restores 0 and clears the bit; the UNSET notification reports a set-state change only if the
	 * limit had been set.
	 */
	public void unsetMaxLimitOfReturnedUsers() {
		int old = maxLimitOfReturnedUsers;
		boolean oldESet = (eSetFlags & MAX_LIMIT_OF_RETURNED_USERS_ESETFLAG) != 0;
		maxLimitOfReturnedUsers = MAX_LIMIT_OF_RETURNED_USERS_EDEFAULT;
		eSetFlags &= ~MAX_LIMIT_OF_RETURNED_USERS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.EXTERNAL_USERS_DTO__MAX_LIMIT_OF_RETURNED_USERS, old, MAX_LIMIT_OF_RETURNED_USERS_EDEFAULT, oldESet));
	}

	public boolean isSetMaxLimitOfReturnedUsers() {
		return (eSetFlags & MAX_LIMIT_OF_RETURNED_USERS_ESETFLAG) != 0;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case RepositoryPackage.EXTERNAL_USERS_DTO__EXTERNAL_USERS:
			// Takes the detached user out of the list through basicRemove, which does not call
			// back into that user. Notifications are added to the caller's chain.
			return ((InternalEList<?>) getExternalUsers()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.EXTERNAL_USERS_DTO__EXTERNAL_USERS:
			return getExternalUsers();
		case RepositoryPackage.EXTERNAL_USERS_DTO__MAX_LIMIT_OF_RETURNED_USERS:
			return getMaxLimitOfReturnedUsers();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.EXTERNAL_USERS_DTO__EXTERNAL_USERS:
			// Clears before adding, so the given users replace the current ones and the old ones
			// lose this object as container.
			getExternalUsers().clear();
			getExternalUsers().addAll((Collection<? extends IExternalUser>) newValue);
			return;
		case RepositoryPackage.EXTERNAL_USERS_DTO__MAX_LIMIT_OF_RETURNED_USERS:
			// Expects an Integer box, unboxed into the typed setter.
			setMaxLimitOfReturnedUsers(((Integer) newValue).intValue());
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.EXTERNAL_USERS_DTO__EXTERNAL_USERS:
			unsetExternalUsers();
			return;
		case RepositoryPackage.EXTERNAL_USERS_DTO__MAX_LIMIT_OF_RETURNED_USERS:
			unsetMaxLimitOfReturnedUsers();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.EXTERNAL_USERS_DTO__EXTERNAL_USERS:
			return isSetExternalUsers();
		case RepositoryPackage.EXTERNAL_USERS_DTO__MAX_LIMIT_OF_RETURNED_USERS:
			return isSetMaxLimitOfReturnedUsers();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy gets the inherited text only. The user list is never printed; only the limit is,
		// for example "(maxLimitOfReturnedUsers: 25)" once set to 25, or "<unset>" in its place
		// before.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (maxLimitOfReturnedUsers: "); //$NON-NLS-1$
		if ((eSetFlags & MAX_LIMIT_OF_RETURNED_USERS_ESETFLAG) != 0) result.append(maxLimitOfReturnedUsers); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
