package com.ibm.team.repository.common.model.impl;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeEList;
import org.eclipse.emf.ecore.util.InternalEList;

import com.ibm.team.repository.common.model.ExternalUser;
import com.ibm.team.repository.common.model.ExternalUserStatus;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * An external user: its first user id and name stand for it.
 */
public class ExternalUserImpl extends VirtualImpl implements ExternalUser {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected EList<String> userIds;

	protected EList<String> fullNames;

	protected EList<String> emailAddresses;

	protected ExternalUserStatus status;

	private static final int STATUS_ESETFLAG = 1 << 3;

	protected ExternalUserImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.EXTERNAL_USER;
	}

	public List<String> getUserIds() {
		if (userIds == null) {
			userIds = new EDataTypeEList.Unsettable<String>(String.class, this, RepositoryPackage.EXTERNAL_USER__USER_IDS);
		}
		return userIds;
	}

	public void unsetUserIds() {
		if (userIds != null) ((InternalEList.Unsettable<?>) userIds).unset();
	}

	public boolean isSetUserIds() {
		return userIds != null && ((InternalEList.Unsettable<?>) userIds).isSet();
	}

	public List<String> getFullNames() {
		if (fullNames == null) {
			fullNames = new EDataTypeEList.Unsettable<String>(String.class, this, RepositoryPackage.EXTERNAL_USER__FULL_NAMES);
		}
		return fullNames;
	}

	public void unsetFullNames() {
		if (fullNames != null) ((InternalEList.Unsettable<?>) fullNames).unset();
	}

	public boolean isSetFullNames() {
		return fullNames != null && ((InternalEList.Unsettable<?>) fullNames).isSet();
	}

	public List<String> getEmailAddresses() {
		if (emailAddresses == null) {
			emailAddresses = new EDataTypeEList.Unsettable<String>(String.class, this, RepositoryPackage.EXTERNAL_USER__EMAIL_ADDRESSES);
		}
		return emailAddresses;
	}

	public void unsetEmailAddresses() {
		if (emailAddresses != null) ((InternalEList.Unsettable<?>) emailAddresses).unset();
	}

	public boolean isSetEmailAddresses() {
		return emailAddresses != null && ((InternalEList.Unsettable<?>) emailAddresses).isSet();
	}

	public ExternalUserStatus getStatus() {
		return status;
	}

	public NotificationChain basicSetStatus(ExternalUserStatus newValue, NotificationChain msgs) {
		ExternalUserStatus old = status;
		status = newValue;
		boolean oldESet = (eSetFlags & STATUS_ESETFLAG) != 0;
		eSetFlags |= STATUS_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, RepositoryPackage.EXTERNAL_USER__STATUS, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setStatus(ExternalUserStatus newValue) {
		if (newValue != status) {
			NotificationChain msgs = null;
			if (status != null)
				msgs = ((InternalEObject) status).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - RepositoryPackage.EXTERNAL_USER__STATUS, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - RepositoryPackage.EXTERNAL_USER__STATUS, null, msgs);
			msgs = basicSetStatus(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & STATUS_ESETFLAG) != 0;
			eSetFlags |= STATUS_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.EXTERNAL_USER__STATUS, newValue, newValue, !oldESet));
		}
	}

	public NotificationChain basicUnsetStatus(NotificationChain msgs) {
		ExternalUserStatus old = status;
		status = null;
		boolean oldESet = (eSetFlags & STATUS_ESETFLAG) != 0;
		eSetFlags &= ~STATUS_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.EXTERNAL_USER__STATUS, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void unsetStatus() {
		if (status != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) status).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - RepositoryPackage.EXTERNAL_USER__STATUS, null, msgs);
			msgs = basicUnsetStatus(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & STATUS_ESETFLAG) != 0;
			eSetFlags &= ~STATUS_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.EXTERNAL_USER__STATUS, null, null, oldESet));
		}
	}

	public boolean isSetStatus() {
		return (eSetFlags & STATUS_ESETFLAG) != 0;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case RepositoryPackage.EXTERNAL_USER__STATUS:
			return basicUnsetStatus(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.EXTERNAL_USER__USER_IDS:
			return getUserIds();
		case RepositoryPackage.EXTERNAL_USER__FULL_NAMES:
			return getFullNames();
		case RepositoryPackage.EXTERNAL_USER__EMAIL_ADDRESSES:
			return getEmailAddresses();
		case RepositoryPackage.EXTERNAL_USER__STATUS:
			return getStatus();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.EXTERNAL_USER__USER_IDS:
			getUserIds().clear();
			getUserIds().addAll((Collection<? extends String>) newValue);
			return;
		case RepositoryPackage.EXTERNAL_USER__FULL_NAMES:
			getFullNames().clear();
			getFullNames().addAll((Collection<? extends String>) newValue);
			return;
		case RepositoryPackage.EXTERNAL_USER__EMAIL_ADDRESSES:
			getEmailAddresses().clear();
			getEmailAddresses().addAll((Collection<? extends String>) newValue);
			return;
		case RepositoryPackage.EXTERNAL_USER__STATUS:
			setStatus((ExternalUserStatus) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.EXTERNAL_USER__USER_IDS:
			unsetUserIds();
			return;
		case RepositoryPackage.EXTERNAL_USER__FULL_NAMES:
			unsetFullNames();
			return;
		case RepositoryPackage.EXTERNAL_USER__EMAIL_ADDRESSES:
			unsetEmailAddresses();
			return;
		case RepositoryPackage.EXTERNAL_USER__STATUS:
			unsetStatus();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.EXTERNAL_USER__USER_IDS:
			return isSetUserIds();
		case RepositoryPackage.EXTERNAL_USER__FULL_NAMES:
			return isSetFullNames();
		case RepositoryPackage.EXTERNAL_USER__EMAIL_ADDRESSES:
			return isSetEmailAddresses();
		case RepositoryPackage.EXTERNAL_USER__STATUS:
			return isSetStatus();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * @return the first user id, or null
	 */
	public String getUserId() {
		return getUserIds().isEmpty() ? null : getUserIds().get(0);
	}

	/**
	 * @return the first full name, or null
	 */
	public String getFullName() {
		return getFullNames().isEmpty() ? null : getFullNames().get(0);
	}

	public IStatus isValidUser() {
		if (getStatus() != null && getStatus().isValid()) {
			return Status.OK_STATUS;
		}
		return new Status(IStatus.ERROR, "com.ibm.team.repository.common", getStatus() == null ? null : getStatus().getMessage()); //$NON-NLS-1$
	}

}
