/*
 * Holds four optional string properties as an EMF model object, tracking for each one both its
 * value and whether it has been explicitly set, in the shared ALL_FLAGS bitmask. Typed setters and
 * unsetters update the field and the flag together, then fire an EMF SET or UNSET notification
 * when listeners need it. The reflective eGet, eSet, eUnset and eIsSet methods turn a runtime
 * feature ID into a local number 1 to 4 by subtracting EOFFSET_CORRECTION and dispatch to those
 * typed methods. IDs outside that range are passed to HelperImpl.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.LDAPPropertyValuesDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class LDAPPropertyValuesDTOImpl extends HelperImpl implements LDAPPropertyValuesDTO {
	/**
	 * Bitmask of "is set" flags, one bit per property: 2, 4, 8 and 16. A set bit means the
	 * property was assigned, even if it was assigned null. The bit is cleared only by the matching
	 * unset method.
	 */
	protected int ALL_FLAGS = 0;

	protected static final String FIND_USERS_BY_USER_ID_QUERY_EDEFAULT = null;

	protected String findUsersByUserIdQuery = FIND_USERS_BY_USER_ID_QUERY_EDEFAULT;

	protected static final int FIND_USERS_BY_USER_ID_QUERY_ESETFLAG = 1 << 1;

	protected static final String FIND_USERS_BY_NAME_QUERY_EDEFAULT = null;

	protected String findUsersByNameQuery = FIND_USERS_BY_NAME_QUERY_EDEFAULT;

	protected static final int FIND_USERS_BY_NAME_QUERY_ESETFLAG = 1 << 2;

	protected static final String FIND_USERS_BY_ANY_NAME_QUERY_EDEFAULT = null;

	protected String findUsersByAnyNameQuery = FIND_USERS_BY_ANY_NAME_QUERY_EDEFAULT;

	protected static final int FIND_USERS_BY_ANY_NAME_QUERY_ESETFLAG = 1 << 3;

	protected static final String FIND_GROUPS_FOR_USER_QUERY_EDEFAULT = null;

	protected String findGroupsForUserQuery = FIND_GROUPS_FOR_USER_QUERY_EDEFAULT;

	protected static final int FIND_GROUPS_FOR_USER_QUERY_ESETFLAG = 1 << 4;

	// Shift between the local feature numbers (1..4) and the feature IDs known to the EClass at runtime
	private static final int EOFFSET_CORRECTION = DtoPackage.Literals.LDAP_PROPERTY_VALUES_DTO.getFeatureID(DtoPackage.Literals.LDAP_PROPERTY_VALUES_DTO__FIND_USERS_BY_USER_ID_QUERY) - 1;

	protected LDAPPropertyValuesDTOImpl() {
		super();
	}

	/**
	 * EMF uses this EClass for reflective metadata, and it is the same EClass from which
	 * EOFFSET_CORRECTION is derived, so the two stay consistent.
	 */
	protected EClass eStaticClass() {
		return DtoPackage.Literals.LDAP_PROPERTY_VALUES_DTO;
	}

	@Override
	public String getFindUsersByUserIdQuery() {
		return findUsersByUserIdQuery;
	}

	@Override
	public void setFindUsersByUserIdQuery(String newFindUsersByUserIdQuery) {
		// The old value and the old set flag are captured before anything changes, because the
		// notification must report the state as it was before the call.
		String oldFindUsersByUserIdQuery = findUsersByUserIdQuery;
		findUsersByUserIdQuery = newFindUsersByUserIdQuery;
		boolean oldFindUsersByUserIdQueryESet = (ALL_FLAGS & FIND_USERS_BY_USER_ID_QUERY_ESETFLAG) != 0;
		// The flag is set even when the new value is null, so isSetFindUsersByUserIdQuery() can
		// tell an explicit null apart from the default.
		ALL_FLAGS |= FIND_USERS_BY_USER_ID_QUERY_ESETFLAG;
		// A notification is built only when eNotificationRequired() is true. The final argument is
		// the isSetChange flag, which is true only when this call moved the property from unset to
		// set.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldFindUsersByUserIdQuery, findUsersByUserIdQuery, !oldFindUsersByUserIdQueryESet));
	}

	@Override
	public void unsetFindUsersByUserIdQuery() {
		String oldFindUsersByUserIdQuery = findUsersByUserIdQuery;
		boolean oldFindUsersByUserIdQueryESet = (ALL_FLAGS & FIND_USERS_BY_USER_ID_QUERY_ESETFLAG) != 0;
		// Unsetting restores the default of null and clears the bit. The UNSET notification
		// reports the default as its new value and passes true as isSetChange only if the property
		// had been set before.
		findUsersByUserIdQuery = FIND_USERS_BY_USER_ID_QUERY_EDEFAULT;
		ALL_FLAGS &= ~FIND_USERS_BY_USER_ID_QUERY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldFindUsersByUserIdQuery, FIND_USERS_BY_USER_ID_QUERY_EDEFAULT, oldFindUsersByUserIdQueryESet));
	}

	@Override
	public boolean isSetFindUsersByUserIdQuery() {
		// This reads only the flag and ignores the value, so a property explicitly set to null
		// still reports true.
		return (ALL_FLAGS & FIND_USERS_BY_USER_ID_QUERY_ESETFLAG) != 0;
	}

	@Override
	public String getFindUsersByNameQuery() {
		return findUsersByNameQuery;
	}

	@Override
	public void setFindUsersByNameQuery(String newFindUsersByNameQuery) {
		String oldFindUsersByNameQuery = findUsersByNameQuery;
		// Follows the same sequence as setFindUsersByUserIdQuery, using flag 4 and local feature
		// number 2.
		findUsersByNameQuery = newFindUsersByNameQuery;
		boolean oldFindUsersByNameQueryESet = (ALL_FLAGS & FIND_USERS_BY_NAME_QUERY_ESETFLAG) != 0;
		ALL_FLAGS |= FIND_USERS_BY_NAME_QUERY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldFindUsersByNameQuery, findUsersByNameQuery, !oldFindUsersByNameQueryESet));
	}

	@Override
	public void unsetFindUsersByNameQuery() {
		String oldFindUsersByNameQuery = findUsersByNameQuery;
		boolean oldFindUsersByNameQueryESet = (ALL_FLAGS & FIND_USERS_BY_NAME_QUERY_ESETFLAG) != 0;
		// Follows the same sequence as unsetFindUsersByUserIdQuery, using flag 4 and local feature
		// number 2.
		findUsersByNameQuery = FIND_USERS_BY_NAME_QUERY_EDEFAULT;
		ALL_FLAGS &= ~FIND_USERS_BY_NAME_QUERY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldFindUsersByNameQuery, FIND_USERS_BY_NAME_QUERY_EDEFAULT, oldFindUsersByNameQueryESet));
	}

	@Override
	public boolean isSetFindUsersByNameQuery() {
		return (ALL_FLAGS & FIND_USERS_BY_NAME_QUERY_ESETFLAG) != 0;
	}

	@Override
	public String getFindUsersByAnyNameQuery() {
		return findUsersByAnyNameQuery;
	}

	@Override
	public void setFindUsersByAnyNameQuery(String newFindUsersByAnyNameQuery) {
		String oldFindUsersByAnyNameQuery = findUsersByAnyNameQuery;
		// Follows the same sequence as the other setters, using flag 8 and local feature number 3.
		findUsersByAnyNameQuery = newFindUsersByAnyNameQuery;
		boolean oldFindUsersByAnyNameQueryESet = (ALL_FLAGS & FIND_USERS_BY_ANY_NAME_QUERY_ESETFLAG) != 0;
		ALL_FLAGS |= FIND_USERS_BY_ANY_NAME_QUERY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldFindUsersByAnyNameQuery, findUsersByAnyNameQuery, !oldFindUsersByAnyNameQueryESet));
	}

	@Override
	public void unsetFindUsersByAnyNameQuery() {
		String oldFindUsersByAnyNameQuery = findUsersByAnyNameQuery;
		boolean oldFindUsersByAnyNameQueryESet = (ALL_FLAGS & FIND_USERS_BY_ANY_NAME_QUERY_ESETFLAG) != 0;
		// Follows the same sequence as the other unsetters, using flag 8 and local feature number
		// 3.
		findUsersByAnyNameQuery = FIND_USERS_BY_ANY_NAME_QUERY_EDEFAULT;
		ALL_FLAGS &= ~FIND_USERS_BY_ANY_NAME_QUERY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldFindUsersByAnyNameQuery, FIND_USERS_BY_ANY_NAME_QUERY_EDEFAULT, oldFindUsersByAnyNameQueryESet));
	}

	@Override
	public boolean isSetFindUsersByAnyNameQuery() {
		return (ALL_FLAGS & FIND_USERS_BY_ANY_NAME_QUERY_ESETFLAG) != 0;
	}

	@Override
	public String getFindGroupsForUserQuery() {
		return findGroupsForUserQuery;
	}

	@Override
	public void setFindGroupsForUserQuery(String newFindGroupsForUserQuery) {
		String oldFindGroupsForUserQuery = findGroupsForUserQuery;
		// Follows the same sequence as the other setters, using flag 16 and local feature number
		// 4.
		findGroupsForUserQuery = newFindGroupsForUserQuery;
		boolean oldFindGroupsForUserQueryESet = (ALL_FLAGS & FIND_GROUPS_FOR_USER_QUERY_ESETFLAG) != 0;
		ALL_FLAGS |= FIND_GROUPS_FOR_USER_QUERY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldFindGroupsForUserQuery, findGroupsForUserQuery, !oldFindGroupsForUserQueryESet));
	}

	@Override
	public void unsetFindGroupsForUserQuery() {
		String oldFindGroupsForUserQuery = findGroupsForUserQuery;
		boolean oldFindGroupsForUserQueryESet = (ALL_FLAGS & FIND_GROUPS_FOR_USER_QUERY_ESETFLAG) != 0;
		// Follows the same sequence as the other unsetters, using flag 16 and local feature number
		// 4.
		findGroupsForUserQuery = FIND_GROUPS_FOR_USER_QUERY_EDEFAULT;
		ALL_FLAGS &= ~FIND_GROUPS_FOR_USER_QUERY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldFindGroupsForUserQuery, FIND_GROUPS_FOR_USER_QUERY_EDEFAULT, oldFindGroupsForUserQueryESet));
	}

	@Override
	public boolean isSetFindGroupsForUserQuery() {
		return (ALL_FLAGS & FIND_GROUPS_FOR_USER_QUERY_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Subtracting the offset turns the runtime ID into a local number. With an offset of 6, ID
		// 9 becomes case 3 and returns findUsersByAnyNameQuery; any other result falls through to
		// HelperImpl.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getFindUsersByUserIdQuery();
			case 2:
				return getFindUsersByNameQuery();
			case 3:
				return getFindUsersByAnyNameQuery();
			case 4:
				return getFindGroupsForUserQuery();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				// The value is cast to String, so passing a non-String object for one of these
				// features throws ClassCastException. Going through the typed setter ensures the
				// flag is updated and the notification is fired.
				setFindUsersByUserIdQuery((String)newValue);
				return;
			case 2:
				setFindUsersByNameQuery((String)newValue);
				return;
			case 3:
				setFindUsersByAnyNameQuery((String)newValue);
				return;
			case 4:
				setFindGroupsForUserQuery((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				// Delegating to the typed unsetter keeps the reset to null, the flag clear and the
				// UNSET notification identical to a direct call.
				unsetFindUsersByUserIdQuery();
				return;
			case 2:
				unsetFindUsersByNameQuery();
				return;
			case 3:
				unsetFindUsersByAnyNameQuery();
				return;
			case 4:
				unsetFindGroupsForUserQuery();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// Reports the stored flag rather than comparing against null, which matches the typed
		// isSet methods.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetFindUsersByUserIdQuery();
			case 2:
				return isSetFindUsersByNameQuery();
			case 3:
				return isSetFindUsersByAnyNameQuery();
			case 4:
				return isSetFindGroupsForUserQuery();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// For the LDAPPropertyValuesDTO interface, the feature IDs map to themselves, because the
		// local number is re-added to the same offset. An ID outside 1 to 4 returns -1; any other
		// base class is resolved by HelperImpl.
		if (baseClass == LDAPPropertyValuesDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				case 3: return 3 + EOFFSET_CORRECTION;
				case 4: return 4 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		// A proxy prints only the superclass text and shows none of the property values.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (findUsersByUserIdQuery: ");
		// An unset property prints as "<unset>", while a property set to null prints as "null".
		// The output therefore mirrors the set flags rather than the field values alone.
		if ((ALL_FLAGS & FIND_USERS_BY_USER_ID_QUERY_ESETFLAG) != 0) result.append(findUsersByUserIdQuery); else result.append("<unset>");
		result.append(", findUsersByNameQuery: ");
		if ((ALL_FLAGS & FIND_USERS_BY_NAME_QUERY_ESETFLAG) != 0) result.append(findUsersByNameQuery); else result.append("<unset>");
		result.append(", findUsersByAnyNameQuery: ");
		if ((ALL_FLAGS & FIND_USERS_BY_ANY_NAME_QUERY_ESETFLAG) != 0) result.append(findUsersByAnyNameQuery); else result.append("<unset>");
		result.append(", findGroupsForUserQuery: ");
		if ((ALL_FLAGS & FIND_GROUPS_FOR_USER_QUERY_ESETFLAG) != 0) result.append(findGroupsForUserQuery); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
