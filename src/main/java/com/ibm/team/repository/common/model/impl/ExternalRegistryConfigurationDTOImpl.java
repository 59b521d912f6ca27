/*
 * Carries an external registry's settings as an EMF object: two boolean switches, an int limit, a
 * list of read-only attribute names, and two lists of contained objects, namely groups and
 * group-to-role mappings. Each scalar records whether it was set in its own bit of eSetFlags, so
 * an unset feature can be told apart from one explicitly set to its default. Each list tracks its
 * own set state. The id-based methods eGet, eSet, eUnset and eIsSet route through the typed
 * accessors. eInverseRemove lets a contained object that leaves this configuration drop out of the
 * right list.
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
import org.eclipse.emf.ecore.util.EDataTypeEList;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

import com.ibm.team.repository.common.IExternalGroupToRoleMapping;
import com.ibm.team.repository.common.model.ExternalGroup;
import com.ibm.team.repository.common.model.ExternalRegistryConfigurationDTO;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The ExternalRegistryConfigurationDTO of the repository metamodel, with its features kept in fields.
 */
public class ExternalRegistryConfigurationDTOImpl extends VirtualImpl implements ExternalRegistryConfigurationDTO {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final boolean QUERYABLE_EDEFAULT = false;

	/**
	 * Defaults to false; isSetQueryable, not this value, says whether a caller assigned it.
	 */
	protected boolean queryable = QUERYABLE_EDEFAULT;

	/**
	 * Bit value 1 in eSetFlags.
	 */
	private static final int QUERYABLE_ESETFLAG = 1 << 0;

	protected static final boolean WRITABLE_EDEFAULT = false;

	protected boolean writable = WRITABLE_EDEFAULT;

	/**
	 * Bit value 2 in eSetFlags; the three scalar flags never overlap, so each can be set or
	 * cleared alone.
	 */
	private static final int WRITABLE_ESETFLAG = 1 << 1;

	protected static final int MAX_LIMIT_FOR_USER_SEARCH_QUERY_EDEFAULT = 0;

	/**
	 * Defaults to 0. A stored 0 may come from an explicit set or from never being set; only the
	 * flag tells them apart.
	 */
	protected int maxLimitForUserSearchQuery = MAX_LIMIT_FOR_USER_SEARCH_QUERY_EDEFAULT;

	/**
	 * Bit value 4 in eSetFlags. After setQueryable(true) and setMaxLimitForUserSearchQuery(50) on
	 * a new object, eSetFlags is 1 | 4 = 5.
	 */
	private static final int MAX_LIMIT_FOR_USER_SEARCH_QUERY_ESETFLAG = 1 << 2;

	/**
	 * Lazily created plain string list, so strings are stored as given with no container link.
	 */
	protected EList<String> readOnlyUserAttributes;

	/**
	 * Containment list, so a group added here takes this configuration as its container; stays
	 * null until getGroups runs.
	 */
	protected EList<ExternalGroup> groups;

	protected EList<IExternalGroupToRoleMapping> groupToRoleMapping;

	protected ExternalRegistryConfigurationDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.EXTERNAL_REGISTRY_CONFIGURATION_DTO;
	}

	public boolean isQueryable() {
		return queryable;
	}

	/**
	 * Sets the flag even when the value does not change. The notification carries the old and new
	 * value, and its last argument is true only if the feature was unset before.
	 */
	public void setQueryable(boolean newValue) {
		boolean old = queryable;
		queryable = newValue;
		boolean oldESet = (eSetFlags & QUERYABLE_ESETFLAG) != 0;
		eSetFlags |= QUERYABLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__QUERYABLE, old, queryable, !oldESet));
	}

	/**
	 * Puts back the false default and clears the bit. The UNSET notification's last argument is
	 * true only if the feature had been set, so listeners can tell a real unset from a repeated
	 * one.
	 */
	public void unsetQueryable() {
		boolean old = queryable;
		boolean oldESet = (eSetFlags & QUERYABLE_ESETFLAG) != 0;
		queryable = QUERYABLE_EDEFAULT;
		eSetFlags &= ~QUERYABLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__QUERYABLE, old, QUERYABLE_EDEFAULT, oldESet));
	}

	public boolean isSetQueryable() {
		return (eSetFlags & QUERYABLE_ESETFLAG) != 0;
	}

	public boolean isWritable() {
		return writable;
	}

	public void setWritable(boolean newValue) {
		boolean old = writable;
		writable = newValue;
		boolean oldESet = (eSetFlags & WRITABLE_ESETFLAG) != 0;
		eSetFlags |= WRITABLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__WRITABLE, old, writable, !oldESet));
	}

	public void unsetWritable() {
		boolean old = writable;
		boolean oldESet = (eSetFlags & WRITABLE_ESETFLAG) != 0;
		writable = WRITABLE_EDEFAULT;
		eSetFlags &= ~WRITABLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__WRITABLE, old, WRITABLE_EDEFAULT, oldESet));
	}

	public boolean isSetWritable() {
		return (eSetFlags & WRITABLE_ESETFLAG) != 0;
	}

	public int getMaxLimitForUserSearchQuery() {
		return maxLimitForUserSearchQuery;
	}

	/**
	 * Stores any int, negative values included, and marks the limit as set. It follows the same
	 * flag and notification rules as setQueryable.
	 */
	public void setMaxLimitForUserSearchQuery(int newValue) {
		int old = maxLimitForUserSearchQuery;
		maxLimitForUserSearchQuery = newValue;
		boolean oldESet = (eSetFlags & MAX_LIMIT_FOR_USER_SEARCH_QUERY_ESETFLAG) != 0;
		eSetFlags |= MAX_LIMIT_FOR_USER_SEARCH_QUERY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__MAX_LIMIT_FOR_USER_SEARCH_QUERY, old, maxLimitForUserSearchQuery, !oldESet));
	}

	public void unsetMaxLimitForUserSearchQuery() {
		int old = maxLimitForUserSearchQuery;
		boolean oldESet = (eSetFlags & MAX_LIMIT_FOR_USER_SEARCH_QUERY_ESETFLAG) != 0;
		maxLimitForUserSearchQuery = MAX_LIMIT_FOR_USER_SEARCH_QUERY_EDEFAULT;
		eSetFlags &= ~MAX_LIMIT_FOR_USER_SEARCH_QUERY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__MAX_LIMIT_FOR_USER_SEARCH_QUERY, old, MAX_LIMIT_FOR_USER_SEARCH_QUERY_EDEFAULT, oldESet));
	}

	public boolean isSetMaxLimitForUserSearchQuery() {
		return (eSetFlags & MAX_LIMIT_FOR_USER_SEARCH_QUERY_ESETFLAG) != 0;
	}

	/**
	 * Built on first access as an unsettable list: a fresh list reports unset until its contents
	 * change.
	 */
	public List<String> getReadOnlyUserAttributes() {
		if (readOnlyUserAttributes == null) {
			readOnlyUserAttributes = new EDataTypeEList.Unsettable<String>(String.class, this, RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__READ_ONLY_USER_ATTRIBUTES);
		}
		return readOnlyUserAttributes;
	}

	public void unsetReadOnlyUserAttributes() {
		if (readOnlyUserAttributes != null) ((InternalEList.Unsettable<?>) readOnlyUserAttributes).unset();
	}

	public boolean isSetReadOnlyUserAttributes() {
		return readOnlyUserAttributes != null && ((InternalEList.Unsettable<?>) readOnlyUserAttributes).isSet();
	}

	/**
	 * EMF containment list: adding a group already held by another container moves it here rather
	 * than sharing it.
	 */
	public List<ExternalGroup> getGroups() {
		if (groups == null) {
			groups = new EObjectContainmentEList.Unsettable<ExternalGroup>(ExternalGroup.class, this, RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__GROUPS);
		}
		return groups;
	}

	public void unsetGroups() {
		if (groups != null) ((InternalEList.Unsettable<?>) groups).unset();
	}

	public boolean isSetGroups() {
		return groups != null && ((InternalEList.Unsettable<?>) groups).isSet();
	}

	/**
	 * Same lazy, unsettable containment pattern as getGroups, typed to the mapping interface.
	 */
	public List<IExternalGroupToRoleMapping> getGroupToRoleMapping() {
		if (groupToRoleMapping == null) {
			groupToRoleMapping = new EObjectContainmentEList.Unsettable<IExternalGroupToRoleMapping>(IExternalGroupToRoleMapping.class, this, RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__GROUP_TO_ROLE_MAPPING);
		}
		return groupToRoleMapping;
	}

	/**
	 * Does nothing when the list was never created, so the feature stays unset without allocating
	 * a list.
	 */
	public void unsetGroupToRoleMapping() {
		if (groupToRoleMapping != null) ((InternalEList.Unsettable<?>) groupToRoleMapping).unset();
	}

	public boolean isSetGroupToRoleMapping() {
		return groupToRoleMapping != null && ((InternalEList.Unsettable<?>) groupToRoleMapping).isSet();
	}

	/**
	 * Called when a contained object is detached from this configuration. It removes the object
	 * from the list matching the feature id, through basicRemove, so the removal is not echoed
	 * back to that object. Notifications are added to the passed chain for the caller to dispatch.
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__GROUPS:
			return ((InternalEList<?>) getGroups()).basicRemove(otherEnd, msgs);
		case RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__GROUP_TO_ROLE_MAPPING:
			return ((InternalEList<?>) getGroupToRoleMapping()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__QUERYABLE:
			// Boolean and int values come back boxed, because the reflective API returns Object.
			return isQueryable();
		case RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__WRITABLE:
			return isWritable();
		case RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__MAX_LIMIT_FOR_USER_SEARCH_QUERY:
			return getMaxLimitForUserSearchQuery();
		case RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__READ_ONLY_USER_ATTRIBUTES:
			return getReadOnlyUserAttributes();
		case RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__GROUPS:
			return getGroups();
		case RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__GROUP_TO_ROLE_MAPPING:
			return getGroupToRoleMapping();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__QUERYABLE:
			// Expects a Boolean box for the flags and an Integer for the limit; the unboxed value
			// goes through the typed setter, so the set flag and notifications follow the same
			// rules.
			setQueryable(((Boolean) newValue).booleanValue());
			return;
		case RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__WRITABLE:
			setWritable(((Boolean) newValue).booleanValue());
			return;
		case RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__MAX_LIMIT_FOR_USER_SEARCH_QUERY:
			setMaxLimitForUserSearchQuery(((Integer) newValue).intValue());
			return;
		case RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__READ_ONLY_USER_ATTRIBUTES:
			// Each list case clears and then adds all, replacing the contents; for the containment
			// lists the old members are released first.
			getReadOnlyUserAttributes().clear();
			getReadOnlyUserAttributes().addAll((Collection<? extends String>) newValue);
			return;
		case RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__GROUPS:
			getGroups().clear();
			getGroups().addAll((Collection<? extends ExternalGroup>) newValue);
			return;
		case RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__GROUP_TO_ROLE_MAPPING:
			getGroupToRoleMapping().clear();
			getGroupToRoleMapping().addAll((Collection<? extends IExternalGroupToRoleMapping>) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Routes to the typed unset methods, which restore defaults and clear flags or, for lists,
	 * clear and mark them unset.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__QUERYABLE:
			unsetQueryable();
			return;
		case RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__WRITABLE:
			unsetWritable();
			return;
		case RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__MAX_LIMIT_FOR_USER_SEARCH_QUERY:
			unsetMaxLimitForUserSearchQuery();
			return;
		case RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__READ_ONLY_USER_ATTRIBUTES:
			unsetReadOnlyUserAttributes();
			return;
		case RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__GROUPS:
			unsetGroups();
			return;
		case RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__GROUP_TO_ROLE_MAPPING:
			unsetGroupToRoleMapping();
			return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Reports explicit set state, not whether a value differs from its default.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__QUERYABLE:
			return isSetQueryable();
		case RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__WRITABLE:
			return isSetWritable();
		case RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__MAX_LIMIT_FOR_USER_SEARCH_QUERY:
			return isSetMaxLimitForUserSearchQuery();
		case RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__READ_ONLY_USER_ATTRIBUTES:
			return isSetReadOnlyUserAttributes();
		case RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__GROUPS:
			return isSetGroups();
		case RepositoryPackage.EXTERNAL_REGISTRY_CONFIGURATION_DTO__GROUP_TO_ROLE_MAPPING:
			return isSetGroupToRoleMapping();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		// Prints only the three scalars, with "<unset>" for any whose bit is clear. With flags 5,
		// queryable true and limit 50, the text ends "(queryable: true, writable: <unset>,
		// maxLimitForUserSearchQuery: 50)".
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (queryable: "); //$NON-NLS-1$
		if ((eSetFlags & QUERYABLE_ESETFLAG) != 0) result.append(queryable); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", writable: "); //$NON-NLS-1$
		if ((eSetFlags & WRITABLE_ESETFLAG) != 0) result.append(writable); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", maxLimitForUserSearchQuery: "); //$NON-NLS-1$
		if ((eSetFlags & MAX_LIMIT_FOR_USER_SEARCH_QUERY_ESETFLAG) != 0) result.append(maxLimitForUserSearchQuery); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
