/*
 * Holds one external group's name together with a list of role strings, as an EMF object whose
 * features can be read and written through typed accessors or by feature id. The id-based methods
 * eGet, eSet, eUnset and eIsSet dispatch to those accessors. The name records whether it was set
 * in a bit of eSetFlags, kept apart from its value, so a name set to null still counts as set. The
 * role list tracks its own set state. Each change to the name notifies attached listeners.
 */
package com.ibm.team.repository.common.model.impl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeEList;
import org.eclipse.emf.ecore.util.InternalEList;

import com.ibm.team.repository.common.model.ExternalGroupToRoleMapping;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The ExternalGroupToRoleMapping of the repository metamodel, with its features kept in fields.
 */
public class ExternalGroupToRoleMappingImpl extends VirtualImpl implements ExternalGroupToRoleMapping {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final String GROUP_NAME_EDEFAULT = null;

	/**
	 * Starts at the null default; whether it was assigned is read from eSetFlags, never inferred
	 * from the value being null.
	 */
	protected String groupName = GROUP_NAME_EDEFAULT;

	/**
	 * Bit value 1 in eSetFlags; set by setGroupName, cleared by unsetGroupName, read by
	 * isSetGroupName and toString.
	 */
	private static final int GROUP_NAME_ESETFLAG = 1 << 0;

	/**
	 * Stays null until getRoles first runs; while null, isSetRoles reports false and unsetRoles
	 * has nothing to clear.
	 */
	protected EList<String> roles;

	protected ExternalGroupToRoleMappingImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.EXTERNAL_GROUP_TO_ROLE_MAPPING;
	}

	public String getGroupName() {
		return groupName;
	}

	/**
	 * Marks the name as set even when the new value is null or equals the old one. The
	 * notification's last argument is true only if the name was unset before, which tells
	 * listeners that its set state changed as well as its value.
	 */
	public void setGroupName(String newValue) {
		String old = groupName;
		groupName = newValue;
		boolean oldESet = (eSetFlags & GROUP_NAME_ESETFLAG) != 0;
		eSetFlags |= GROUP_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.EXTERNAL_GROUP_TO_ROLE_MAPPING__GROUP_NAME, old, groupName, !oldESet));
	}

	/**
	 * Restores the null default and clears the bit; the UNSET notification reports a set-state
	 * change only when the name had been set.
	 */
	public void unsetGroupName() {
		String old = groupName;
		boolean oldESet = (eSetFlags & GROUP_NAME_ESETFLAG) != 0;
		groupName = GROUP_NAME_EDEFAULT;
		eSetFlags &= ~GROUP_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.EXTERNAL_GROUP_TO_ROLE_MAPPING__GROUP_NAME, old, GROUP_NAME_EDEFAULT, oldESet));
	}

	public boolean isSetGroupName() {
		return (eSetFlags & GROUP_NAME_ESETFLAG) != 0;
	}

	/**
	 * Creates the unsettable list lazily. Creating it does not make it set; only a change to its
	 * contents does.
	 */
	public List<String> getRoles() {
		if (roles == null) {
			roles = new EDataTypeEList.Unsettable<String>(String.class, this, RepositoryPackage.EXTERNAL_GROUP_TO_ROLE_MAPPING__ROLES);
		}
		return roles;
	}

	public void unsetRoles() {
		if (roles != null) ((InternalEList.Unsettable<?>) roles).unset();
	}

	public boolean isSetRoles() {
		return roles != null && ((InternalEList.Unsettable<?>) roles).isSet();
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.EXTERNAL_GROUP_TO_ROLE_MAPPING__GROUP_NAME:
			return getGroupName();
		case RepositoryPackage.EXTERNAL_GROUP_TO_ROLE_MAPPING__ROLES:
			return getRoles();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.EXTERNAL_GROUP_TO_ROLE_MAPPING__GROUP_NAME:
			setGroupName((String) newValue);
			return;
		// Clears before adding, so the given collection replaces the roles rather than merging
		// with them.
		case RepositoryPackage.EXTERNAL_GROUP_TO_ROLE_MAPPING__ROLES:
			getRoles().clear();
			getRoles().addAll((Collection<? extends String>) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.EXTERNAL_GROUP_TO_ROLE_MAPPING__GROUP_NAME:
			unsetGroupName();
			return;
		case RepositoryPackage.EXTERNAL_GROUP_TO_ROLE_MAPPING__ROLES:
			unsetRoles();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.EXTERNAL_GROUP_TO_ROLE_MAPPING__GROUP_NAME:
			return isSetGroupName();
		case RepositoryPackage.EXTERNAL_GROUP_TO_ROLE_MAPPING__ROLES:
			return isSetRoles();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// For a proxy only the inherited text is returned. Otherwise only the name is shown: set
		// to "admins" gives "(groupName: admins)", set to null gives "(groupName: null)", and
		// never set or unset gives "(groupName: <unset>)".
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (groupName: "); //$NON-NLS-1$
		if ((eSetFlags & GROUP_NAME_ESETFLAG) != 0) result.append(groupName); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
