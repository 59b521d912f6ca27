/*
 * Implements an EMF data object for a contributor with six features: an archived flag, email
 * address, name, roles, user id and process areas. Each feature records whether it has been
 * explicitly set, separately from its value. The scalar features keep that set state as bits in
 * the inherited ALL_FLAGS field. Their setters capture the old value, write the new one, mark the
 * set bit and notify listeners only when eNotificationRequired() is true. The reflective eGet,
 * eSet, eUnset and eIsSet methods route feature IDs 2 to 7 to these accessors and hand any other
 * ID to the superclass.
 */
package com.ibm.team.vs.internal.service.dto.impl;

import com.ibm.team.vs.internal.service.dto.ContributorDTO;
import com.ibm.team.vs.internal.service.dto.DtoPackage;
import com.ibm.team.vs.internal.service.dto.ProcessAreaDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class ContributorDTOImpl extends RepoItemDTOImpl implements ContributorDTO {
	protected static final boolean ARCHIVED_EDEFAULT = false;
	/**
	 * The archived value has no field of its own. It lives in bit 2 of ALL_FLAGS, and bit 3
	 * records whether it was set. Together with the other *_ESETFLAG constants, this class uses
	 * bits 2 through 6.
	 */
	protected static final int ARCHIVED_EFLAG = 1 << 2;
	protected static final int ARCHIVED_ESETFLAG = 1 << 3;
	protected static final String EMAIL_ADDRESS_EDEFAULT = null;
	protected String emailAddress = EMAIL_ADDRESS_EDEFAULT;
	protected static final int EMAIL_ADDRESS_ESETFLAG = 1 << 4;
	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;
	protected static final int NAME_ESETFLAG = 1 << 5;
	protected EList roles;
	protected static final String USER_ID_EDEFAULT = null;
	protected String userId = USER_ID_EDEFAULT;
	protected static final int USER_ID_ESETFLAG = 1 << 6;
	protected EList processAreas;

	protected ContributorDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.CONTRIBUTOR_DTO;
	}

	public boolean isArchived() {
		return (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
	}

	public void setArchived(boolean newArchived) {
		// The old value is read before the bit changes so that the notification can report it.
		boolean oldArchived = (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
		if (newArchived) ALL_FLAGS |= ARCHIVED_EFLAG; else ALL_FLAGS &= ~ARCHIVED_EFLAG;
		boolean oldArchivedESet = (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
		ALL_FLAGS |= ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldArchived, newArchived, !oldArchivedESet));
	}

	/**
	 * Clears both the value bit and the set bit, so isArchived() returns false afterwards,
	 * matching ARCHIVED_EDEFAULT.
	 */
	public void unsetArchived() {
		boolean oldArchived = (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
		boolean oldArchivedESet = (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
		ALL_FLAGS &= ~ARCHIVED_EFLAG;
		ALL_FLAGS &= ~ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldArchived, ARCHIVED_EDEFAULT, oldArchivedESet));
	}

	public boolean isSetArchived() {
		return (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String newEmailAddress) {
		String oldEmailAddress = emailAddress;
		emailAddress = newEmailAddress;
		boolean oldEmailAddressESet = (ALL_FLAGS & EMAIL_ADDRESS_ESETFLAG) != 0;
		ALL_FLAGS |= EMAIL_ADDRESS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldEmailAddress, emailAddress, !oldEmailAddressESet));
	}

	public void unsetEmailAddress() {
		String oldEmailAddress = emailAddress;
		boolean oldEmailAddressESet = (ALL_FLAGS & EMAIL_ADDRESS_ESETFLAG) != 0;
		// Resets to the null default and clears the set bit. Afterwards getEmailAddress() returns
		// null and isSetEmailAddress() returns false.
		emailAddress = EMAIL_ADDRESS_EDEFAULT;
		ALL_FLAGS &= ~EMAIL_ADDRESS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldEmailAddress, EMAIL_ADDRESS_EDEFAULT, oldEmailAddressESet));
	}

	public boolean isSetEmailAddress() {
		return (ALL_FLAGS & EMAIL_ADDRESS_ESETFLAG) != 0;
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldName, name, !oldNameESet));
	}

	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	public List getRoles() {
		if (roles == null) {
			// Created lazily as feature 5. It is a unique list, so adding a duplicate string has
			// no effect. The unsettable list tracks its own set state, so calling this getter
			// alone does not make isSetRoles() true.
			roles = new EDataTypeUniqueEList.Unsettable(String.class, this, 5);
		}
		return roles;
	}

	public void unsetRoles() {
		// The null check avoids creating a list only to unset it. A list that was never created
		// already counts as unset.
		if (roles != null) ((InternalEList.Unsettable) roles)
				.unset();
	}

	public boolean isSetRoles() {
		// A list that was never created is reported as unset without being allocated.
		return roles != null && ((InternalEList.Unsettable) roles)
				.isSet();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String newUserId) {
		String oldUserId = userId;
		userId = newUserId;
		boolean oldUserIdESet = (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
		ALL_FLAGS |= USER_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldUserId, userId, !oldUserIdESet));
	}

	public void unsetUserId() {
		String oldUserId = userId;
		boolean oldUserIdESet = (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
		userId = USER_ID_EDEFAULT;
		ALL_FLAGS &= ~USER_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldUserId, USER_ID_EDEFAULT, oldUserIdESet));
	}

	public boolean isSetUserId() {
		return (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
	}

	public List getProcessAreas() {
		if (processAreas == null) {
			// Created lazily as feature 7. It holds ProcessAreaDTO references and resolves proxies
			// when elements are read.
			processAreas = new EObjectResolvingEList.Unsettable(ProcessAreaDTO.class, this, 7);
		}
		return processAreas;
	}

	public void unsetProcessAreas() {
		if (processAreas != null) ((InternalEList.Unsettable) processAreas)
				.unset();
	}

	public boolean isSetProcessAreas() {
		return processAreas != null && ((InternalEList.Unsettable) processAreas)
				.isSet();
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 2:
			// The primitive flag is boxed, because reflective access returns an Object.
			return isArchived() ? Boolean.TRUE : Boolean.FALSE;
		case 3:
			return getEmailAddress();
		case 4:
			return getName();
		case 5:
			return getRoles();
		case 6:
			return getUserId();
		case 7:
			return getProcessAreas();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 2:
			// newValue must be a non-null Boolean. Any other value fails on the cast or the
			// unboxing.
			setArchived(((Boolean) newValue).booleanValue());
			return;
		case 3:
			setEmailAddress((String) newValue);
			return;
		case 4:
			setName((String) newValue);
			return;
		case 5:
			// The list's contents are replaced rather than the list itself, so references held by
			// callers stay valid. newValue must be a Collection.
			getRoles().clear();
			getRoles().addAll((Collection) newValue);
			return;
		case 6:
			setUserId((String) newValue);
			return;
		case 7:
			// The same replacement is applied to process areas. Every element must be a
			// ProcessAreaDTO for the typed list to accept it.
			getProcessAreas().clear();
			getProcessAreas().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case 2:
			unsetArchived();
			return;
		case 3:
			unsetEmailAddress();
			return;
		case 4:
			unsetName();
			return;
		case 5:
			unsetRoles();
			return;
		case 6:
			unsetUserId();
			return;
		case 7:
			unsetProcessAreas();
			return;
		}
		// IDs outside 2 to 7 belong to the superclass's features.
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 2:
			return isSetArchived();
		case 3:
			return isSetEmailAddress();
		case 4:
			return isSetName();
		case 5:
			return isSetRoles();
		case 6:
			return isSetUserId();
		case 7:
			return isSetProcessAreas();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		// A proxy prints only the superclass form, without its feature values.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (archived: "); //$NON-NLS-1$
		// Unset scalars print "<unset>", so a feature never set can be told apart from one
		// explicitly set to false or null.
		if ((ALL_FLAGS & ARCHIVED_ESETFLAG) != 0) result.append((ALL_FLAGS & ARCHIVED_EFLAG) != 0); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", emailAddress: "); //$NON-NLS-1$
		if ((ALL_FLAGS & EMAIL_ADDRESS_ESETFLAG) != 0) result.append(emailAddress); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", name: "); //$NON-NLS-1$
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", roles: "); //$NON-NLS-1$
		// Roles are printed as they stand. This prints "null" if getRoles() has never been called.
		result.append(roles);
		result.append(", userId: "); //$NON-NLS-1$
		if ((ALL_FLAGS & USER_ID_ESETFLAG) != 0) result.append(userId); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
