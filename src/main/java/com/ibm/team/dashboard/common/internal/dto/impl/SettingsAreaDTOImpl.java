/*
 * An EMF model object that holds two containment lists, one of ProcessAreaDTO items and one of
 * ContributorDTO items, plus an unsettable string attribute. Feature IDs 0, 1 and 2 tie the typed
 * accessors to the reflective eGet, eSet, eUnset and eIsSet switches, and the two list IDs also
 * route eInverseRemove; any other ID goes to EObjectImpl. Each list is created lazily on its first
 * get. The attribute's set state lives in one bit of ALL_FLAGS, so an attribute explicitly set to
 * null is told apart from one never set.
 */
package com.ibm.team.dashboard.common.internal.dto.impl;

import com.ibm.team.dashboard.common.internal.dto.ContributorDTO;
import com.ibm.team.dashboard.common.internal.dto.DtoPackage;
import com.ibm.team.dashboard.common.internal.dto.ProcessAreaDTO;
import com.ibm.team.dashboard.common.internal.dto.SettingsAreaDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Settings Area DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.SettingsAreaDTOImpl#getProjectAreas <em>Project Areas</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.SettingsAreaDTOImpl#getContributors <em>Contributors</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.SettingsAreaDTOImpl#getScopeItemName <em>Scope Item Name</em>}</li>
 * </ul>
 * </p>
 */
public class SettingsAreaDTOImpl extends EObjectImpl implements SettingsAreaDTO {
	/**
	 * The cached value of the '{@link #getProjectAreas() <em>Project Areas</em>}' containment reference list.
	 * @see #getProjectAreas()
	 */
	protected EList projectAreas;

	/**
	 * The cached value of the '{@link #getContributors() <em>Contributors</em>}' containment reference list.
	 * @see #getContributors()
	 */
	protected EList contributors;

	/**
	 * The default value of the '{@link #getScopeItemName() <em>Scope Item Name</em>}' attribute.
	 * @see #getScopeItemName()
	 */
	protected static final String SCOPE_ITEM_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getScopeItemName() <em>Scope Item Name</em>}' attribute.
	 * @see #getScopeItemName()
	 */
	protected String scopeItemName = SCOPE_ITEM_NAME_EDEFAULT;

	/**
	 * Bit flags recording which unsettable attributes have been set.
	 */
	protected int ALL_FLAGS = 0;
	/**
	 * The flag value of the '{@link #getScopeItemName() <em>Scope Item Name</em>}' attribute.
	 * @see #getScopeItemName()
	 */
	protected static final int SCOPE_ITEM_NAME_ESETFLAG = 1 << 0;

	protected SettingsAreaDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.SETTINGS_AREA_DTO;
	}

	public List getProjectAreas() {
		if (projectAreas == null) {
			// The list is created with feature ID 0, which must match case 0 in the reflective
			// switches. This object is the owner, so items added to the list become contained by
			// it.
			projectAreas = new EObjectContainmentEList.Unsettable(ProcessAreaDTO.class, this, 0);
		}
		return projectAreas;
	}

	public void unsetProjectAreas() {
		// A list that was never fetched already counts as unset, so nothing is allocated here.
		// Unsetting a created list keeps the same list object cached.
		if (projectAreas != null) ((InternalEList.Unsettable)projectAreas).unset();
	}

	public boolean isSetProjectAreas() {
		// Returns false without creating the list when getProjectAreas has never been called.
		if (projectAreas != null) return ((InternalEList.Unsettable)projectAreas).isSet();
		return false;
	}

	public List getContributors() {
		if (contributors == null) {
			// Same lazy pattern as the project areas, but with feature ID 1, matching case 1 in
			// the switches.
			contributors = new EObjectContainmentEList.Unsettable(ContributorDTO.class, this, 1);
		}
		return contributors;
	}

	public void unsetContributors() {
		if (contributors != null) ((InternalEList.Unsettable)contributors).unset();
	}

	public boolean isSetContributors() {
		if (contributors != null) return ((InternalEList.Unsettable)contributors).isSet();
		return false;
	}

	public String getScopeItemName() {
		return scopeItemName;
	}

	public void setScopeItemName(String newScopeItemName) {
		String oldScopeItemName = scopeItemName;
		scopeItemName = newScopeItemName;
		// The old flag is read before the bit is set, so the notification can report the earlier
		// state. Its last argument is true only when this call moves the attribute from unset to
		// set. For example, the first call on a fresh object reads false and so passes true.
		boolean oldScopeItemNameESet = (ALL_FLAGS & SCOPE_ITEM_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= SCOPE_ITEM_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldScopeItemName, scopeItemName, !oldScopeItemNameESet));
	}

	public void unsetScopeItemName() {
		String oldScopeItemName = scopeItemName;
		boolean oldScopeItemNameESet = (ALL_FLAGS & SCOPE_ITEM_NAME_ESETFLAG) != 0;
		// The value returns to the default, which is null, and the bit is cleared. The
		// notification carries the previous set state, so listeners can tell whether the attribute
		// was actually set before.
		scopeItemName = SCOPE_ITEM_NAME_EDEFAULT;
		ALL_FLAGS &= ~SCOPE_ITEM_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldScopeItemName, SCOPE_ITEM_NAME_EDEFAULT, oldScopeItemNameESet));
	}

	public boolean isSetScopeItemName() {
		// Only the flag decides the result, so setScopeItemName(null) makes this return true even
		// though the value equals the default.
		return (ALL_FLAGS & SCOPE_ITEM_NAME_ESETFLAG) != 0;
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 0:
				// EMF calls this when a contained object leaves this container. basicRemove drops
				// the object from the list and adds its notification to msgs instead of sending
				// it.
				return ((InternalEList)getProjectAreas()).basicRemove(otherEnd, msgs);
			case 1:
				return ((InternalEList)getContributors()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getProjectAreas();
			case 1:
				return getContributors();
			case 2:
				return getScopeItemName();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				// A reflective set replaces the whole list: it is cleared and then filled from
				// newValue, which must be a Collection or the cast throws ClassCastException.
				getProjectAreas().clear();
				getProjectAreas().addAll((Collection)newValue);
				return;
			case 1:
				getContributors().clear();
				getContributors().addAll((Collection)newValue);
				return;
			case 2:
				// Goes through the typed setter so the set flag and the notification stay
				// consistent.
				setScopeItemName((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetProjectAreas();
				return;
			case 1:
				unsetContributors();
				return;
			case 2:
				unsetScopeItemName();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetProjectAreas();
			case 1:
				return isSetContributors();
			case 2:
				return isSetScopeItemName();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (scopeItemName: ");
		// When the flag is clear the output shows <unset>; an explicitly set null prints as null.
		if ((ALL_FLAGS & SCOPE_ITEM_NAME_ESETFLAG) != 0) result.append(scopeItemName); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} // SettingsAreaDTOImpl
