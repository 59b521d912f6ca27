/*
 * Holds seven boolean permission attributes of an EMF object and packs all of them into one int
 * bitmask. Each attribute uses two bits: one stores its value and one records whether it has been
 * explicitly set. Each attribute's getter, setter, unsetter and isSet query touch only its own two
 * bits of ALL_FLAGS. The setters and unsetters send EMF notifications tagged with feature indexes
 * 0 to 6. The reflective eGet, eSet, eUnset and eIsSet methods map those same indexes onto the
 * typed accessors, and toString reports each attribute from the same bits.
 */
package com.ibm.team.dashboard.common.internal.dto.impl;

import com.ibm.team.dashboard.common.internal.dto.DtoPackage;
import com.ibm.team.dashboard.common.internal.dto.PermissionsDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class PermissionsDTOImpl extends EObjectImpl implements PermissionsDTO {
	/**
	 * Every attribute's state lives here: the even bits 0, 2, …, 12 hold the values, and the odd
	 * bit just above each holds its set-marker. It starts at 0, so every attribute reads false and
	 * unset until a setter runs.
	 */
	protected int ALL_FLAGS = 0;
	
	protected PermissionsDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.PERMISSIONS_DTO;
	}

	/**
	 * For addTab, bit 0 holds the value and bit 1 the set-marker. Each later attribute repeats
	 * this pattern two bits higher.
	 */
	protected static final boolean ADD_TAB_EDEFAULT = false;
	protected static final int ADD_TAB_EFLAG = 1 << 0;
	protected static final int ADD_TAB_ESETFLAG = 1 << 1;
	/**
	 * Reads only the value bit, so an unset attribute and one set to false both return false;
	 * isSetAddTab tells them apart.
	 */
	public boolean isAddTab() {
		return ((ALL_FLAGS & ADD_TAB_EFLAG) != 0);
	}
	public void setAddTab(boolean newAddTab) {
		boolean oldAddTab = (ALL_FLAGS & ADD_TAB_EFLAG) != 0;
		if (newAddTab) ALL_FLAGS |= ADD_TAB_EFLAG; else ALL_FLAGS &= ~ADD_TAB_EFLAG;
		// The set-marker is read after the value bit changes, which is harmless because they are
		// separate bits. Its old state supplies the notification's last argument, which is true
		// when this call moves the attribute from unset to set.
		boolean oldAddTabESet = (ALL_FLAGS & ADD_TAB_ESETFLAG) != 0;
		ALL_FLAGS |= ADD_TAB_ESETFLAG;
		// Notifications are built only when listeners need them. A notification is sent even when
		// the new value equals the old one, because no comparison is made.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldAddTab, newAddTab, !oldAddTabESet));
	}
	/**
	 * Clears both bits, which returns the attribute to false and unset. The UNSET notification
	 * carries the default false as the new value and whether the attribute was set before.
	 * Unsetting an attribute that is already unset still notifies, with that flag false.
	 */
	public void unsetAddTab() {
		boolean oldAddTab = (ALL_FLAGS & ADD_TAB_EFLAG) != 0;
		boolean oldAddTabESet = (ALL_FLAGS & ADD_TAB_ESETFLAG) != 0;
		ALL_FLAGS &= ~ADD_TAB_EFLAG;
		ALL_FLAGS &= ~ADD_TAB_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldAddTab, ADD_TAB_EDEFAULT, oldAddTabESet));
	}
	/**
	 * True after any setAddTab call, including setAddTab(false), and false again after
	 * unsetAddTab.
	 */
	public boolean isSetAddTab() {
		return ((ALL_FLAGS & ADD_TAB_ESETFLAG) != 0);
	}

	protected static final boolean CREATE_EDEFAULT = false;
	/**
	 * Uses bits 2 and 3. For example, setCreate(true) on a fresh object turns ALL_FLAGS from 0
	 * into 4 | 8 = 12.
	 */
	protected static final int CREATE_EFLAG = 1 << 2;
	protected static final int CREATE_ESETFLAG = 1 << 3;
	public boolean isCreate() {
		return ((ALL_FLAGS & CREATE_EFLAG) != 0);
	}
	/**
	 * Same scheme as setAddTab, with feature index 1 in the notification. That index must stay in
	 * step with case 1 of the reflective switches below.
	 */
	public void setCreate(boolean newCreate) {
		boolean oldCreate = (ALL_FLAGS & CREATE_EFLAG) != 0;
		if (newCreate) ALL_FLAGS |= CREATE_EFLAG; else ALL_FLAGS &= ~CREATE_EFLAG;
		boolean oldCreateESet = (ALL_FLAGS & CREATE_ESETFLAG) != 0;
		ALL_FLAGS |= CREATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldCreate, newCreate, !oldCreateESet));
	}
	public void unsetCreate() {
		boolean oldCreate = (ALL_FLAGS & CREATE_EFLAG) != 0;
		boolean oldCreateESet = (ALL_FLAGS & CREATE_ESETFLAG) != 0;
		ALL_FLAGS &= ~CREATE_EFLAG;
		ALL_FLAGS &= ~CREATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldCreate, CREATE_EDEFAULT, oldCreateESet));
	}
	public boolean isSetCreate() {
		return ((ALL_FLAGS & CREATE_ESETFLAG) != 0);
	}

	protected static final boolean MODIFY_EDEFAULT = false;
	/**
	 * Uses bits 4 and 5.
	 */
	protected static final int MODIFY_EFLAG = 1 << 4;
	protected static final int MODIFY_ESETFLAG = 1 << 5;
	public boolean isModify() {
		return ((ALL_FLAGS & MODIFY_EFLAG) != 0);
	}
	public void setModify(boolean newModify) {
		boolean oldModify = (ALL_FLAGS & MODIFY_EFLAG) != 0;
		if (newModify) ALL_FLAGS |= MODIFY_EFLAG; else ALL_FLAGS &= ~MODIFY_EFLAG;
		boolean oldModifyESet = (ALL_FLAGS & MODIFY_ESETFLAG) != 0;
		ALL_FLAGS |= MODIFY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldModify, newModify, !oldModifyESet));
	}
	public void unsetModify() {
		boolean oldModify = (ALL_FLAGS & MODIFY_EFLAG) != 0;
		boolean oldModifyESet = (ALL_FLAGS & MODIFY_ESETFLAG) != 0;
		ALL_FLAGS &= ~MODIFY_EFLAG;
		ALL_FLAGS &= ~MODIFY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldModify, MODIFY_EDEFAULT, oldModifyESet));
	}
	public boolean isSetModify() {
		return ((ALL_FLAGS & MODIFY_ESETFLAG) != 0);
	}

	protected static final boolean DELETE_EDEFAULT = false;
	/**
	 * Uses bits 6 and 7.
	 */
	protected static final int DELETE_EFLAG = 1 << 6;
	protected static final int DELETE_ESETFLAG = 1 << 7;
	public boolean isDelete() {
		return ((ALL_FLAGS & DELETE_EFLAG) != 0);
	}
	public void setDelete(boolean newDelete) {
		boolean oldDelete = (ALL_FLAGS & DELETE_EFLAG) != 0;
		if (newDelete) ALL_FLAGS |= DELETE_EFLAG; else ALL_FLAGS &= ~DELETE_EFLAG;
		boolean oldDeleteESet = (ALL_FLAGS & DELETE_ESETFLAG) != 0;
		ALL_FLAGS |= DELETE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldDelete, newDelete, !oldDeleteESet));
	}
	public void unsetDelete() {
		boolean oldDelete = (ALL_FLAGS & DELETE_EFLAG) != 0;
		boolean oldDeleteESet = (ALL_FLAGS & DELETE_ESETFLAG) != 0;
		ALL_FLAGS &= ~DELETE_EFLAG;
		ALL_FLAGS &= ~DELETE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldDelete, DELETE_EDEFAULT, oldDeleteESet));
	}
	public boolean isSetDelete() {
		return ((ALL_FLAGS & DELETE_ESETFLAG) != 0);
	}

	protected static final boolean VIEW_PERSONAL_EDEFAULT = false;
	/**
	 * Uses bits 8 and 9.
	 */
	protected static final int VIEW_PERSONAL_EFLAG = 1 << 8;
	protected static final int VIEW_PERSONAL_ESETFLAG = 1 << 9;
	public boolean isViewPersonal() {
		return ((ALL_FLAGS & VIEW_PERSONAL_EFLAG) != 0);
	}
	public void setViewPersonal(boolean newViewPersonal) {
		boolean oldViewPersonal = (ALL_FLAGS & VIEW_PERSONAL_EFLAG) != 0;
		if (newViewPersonal) ALL_FLAGS |= VIEW_PERSONAL_EFLAG; else ALL_FLAGS &= ~VIEW_PERSONAL_EFLAG;
		boolean oldViewPersonalESet = (ALL_FLAGS & VIEW_PERSONAL_ESETFLAG) != 0;
		ALL_FLAGS |= VIEW_PERSONAL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldViewPersonal, newViewPersonal, !oldViewPersonalESet));
	}
	public void unsetViewPersonal() {
		boolean oldViewPersonal = (ALL_FLAGS & VIEW_PERSONAL_EFLAG) != 0;
		boolean oldViewPersonalESet = (ALL_FLAGS & VIEW_PERSONAL_ESETFLAG) != 0;
		// Example: with ALL_FLAGS = 0x300 (viewPersonal true and set) and nothing else, clearing
		// bits 8 and 9 leaves 0.
		ALL_FLAGS &= ~VIEW_PERSONAL_EFLAG;
		ALL_FLAGS &= ~VIEW_PERSONAL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldViewPersonal, VIEW_PERSONAL_EDEFAULT, oldViewPersonalESet));
	}
	public boolean isSetViewPersonal() {
		return ((ALL_FLAGS & VIEW_PERSONAL_ESETFLAG) != 0);
	}

	protected static final boolean VIEW_TEAM_EDEFAULT = false;
	/**
	 * Uses bits 10 and 11.
	 */
	protected static final int VIEW_TEAM_EFLAG = 1 << 10;
	protected static final int VIEW_TEAM_ESETFLAG = 1 << 11;
	public boolean isViewTeam() {
		return ((ALL_FLAGS & VIEW_TEAM_EFLAG) != 0);
	}
	public void setViewTeam(boolean newViewTeam) {
		boolean oldViewTeam = (ALL_FLAGS & VIEW_TEAM_EFLAG) != 0;
		if (newViewTeam) ALL_FLAGS |= VIEW_TEAM_EFLAG; else ALL_FLAGS &= ~VIEW_TEAM_EFLAG;
		boolean oldViewTeamESet = (ALL_FLAGS & VIEW_TEAM_ESETFLAG) != 0;
		ALL_FLAGS |= VIEW_TEAM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldViewTeam, newViewTeam, !oldViewTeamESet));
	}
	public void unsetViewTeam() {
		boolean oldViewTeam = (ALL_FLAGS & VIEW_TEAM_EFLAG) != 0;
		boolean oldViewTeamESet = (ALL_FLAGS & VIEW_TEAM_ESETFLAG) != 0;
		ALL_FLAGS &= ~VIEW_TEAM_EFLAG;
		ALL_FLAGS &= ~VIEW_TEAM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldViewTeam, VIEW_TEAM_EDEFAULT, oldViewTeamESet));
	}
	public boolean isSetViewTeam() {
		return ((ALL_FLAGS & VIEW_TEAM_ESETFLAG) != 0);
	}

	protected static final boolean VIEW_PROJECT_EDEFAULT = false;
	/**
	 * Uses bits 12 and 13, the highest in use. A further attribute would take bits 14 and 15.
	 */
	protected static final int VIEW_PROJECT_EFLAG = 1 << 12;
	protected static final int VIEW_PROJECT_ESETFLAG = 1 << 13;
	public boolean isViewProject() {
		return ((ALL_FLAGS & VIEW_PROJECT_EFLAG) != 0);
	}
	public void setViewProject(boolean newViewProject) {
		boolean oldViewProject = (ALL_FLAGS & VIEW_PROJECT_EFLAG) != 0;
		if (newViewProject) ALL_FLAGS |= VIEW_PROJECT_EFLAG; else ALL_FLAGS &= ~VIEW_PROJECT_EFLAG;
		boolean oldViewProjectESet = (ALL_FLAGS & VIEW_PROJECT_ESETFLAG) != 0;
		ALL_FLAGS |= VIEW_PROJECT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldViewProject, newViewProject, !oldViewProjectESet));
	}
	public void unsetViewProject() {
		boolean oldViewProject = (ALL_FLAGS & VIEW_PROJECT_EFLAG) != 0;
		boolean oldViewProjectESet = (ALL_FLAGS & VIEW_PROJECT_ESETFLAG) != 0;
		ALL_FLAGS &= ~VIEW_PROJECT_EFLAG;
		ALL_FLAGS &= ~VIEW_PROJECT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldViewProject, VIEW_PROJECT_EDEFAULT, oldViewProjectESet));
	}
	public boolean isSetViewProject() {
		return ((ALL_FLAGS & VIEW_PROJECT_ESETFLAG) != 0);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Feature IDs 0–6 match the indexes the setters put in their notifications. resolve and
		// coreType play no part for these attributes, and the result is boxed as the shared
		// Boolean constants.
		switch (featureID) {
			case 0:
				return isAddTab() ? Boolean.TRUE : Boolean.FALSE;
			case 1:
				return isCreate() ? Boolean.TRUE : Boolean.FALSE;
			case 2:
				return isModify() ? Boolean.TRUE : Boolean.FALSE;
			case 3:
				return isDelete() ? Boolean.TRUE : Boolean.FALSE;
			case 4:
				return isViewPersonal() ? Boolean.TRUE : Boolean.FALSE;
			case 5:
				return isViewTeam() ? Boolean.TRUE : Boolean.FALSE;
			case 6:
				return isViewProject() ? Boolean.TRUE : Boolean.FALSE;
		}
		// Any other ID is left to the superclass.
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		// For IDs 0–6, newValue must be a non-null Boolean. Otherwise the cast throws
		// ClassCastException or the unboxing throws NullPointerException.
		switch (featureID) {
			case 0:
				setAddTab(((Boolean)newValue).booleanValue());
				return;
			case 1:
				setCreate(((Boolean)newValue).booleanValue());
				return;
			case 2:
				setModify(((Boolean)newValue).booleanValue());
				return;
			case 3:
				setDelete(((Boolean)newValue).booleanValue());
				return;
			case 4:
				setViewPersonal(((Boolean)newValue).booleanValue());
				return;
			case 5:
				setViewTeam(((Boolean)newValue).booleanValue());
				return;
			case 6:
				setViewProject(((Boolean)newValue).booleanValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		// Routes to the per-attribute unsetters, so reflective unsetting also clears the
		// set-marker and sends the UNSET notification.
		switch (featureID) {
			case 0:
				unsetAddTab();
				return;
			case 1:
				unsetCreate();
				return;
			case 2:
				unsetModify();
				return;
			case 3:
				unsetDelete();
				return;
			case 4:
				unsetViewPersonal();
				return;
			case 5:
				unsetViewTeam();
				return;
			case 6:
				unsetViewProject();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// Reports the set-marker bit, not the value, so a feature explicitly set to false counts
		// as set.
		switch (featureID) {
			case 0:
				return isSetAddTab();
			case 1:
				return isSetCreate();
			case 2:
				return isSetModify();
			case 3:
				return isSetDelete();
			case 4:
				return isSetViewPersonal();
			case 5:
				return isSetViewTeam();
			case 6:
				return isSetViewProject();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// Proxies print only the inherited form, without reading the flags.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (addTab: ");
		// Each attribute prints true or false only when its set-marker is on, and <unset>
		// otherwise. For example, ALL_FLAGS = 12 prints addTab: <unset>, create: true, and <unset>
		// for the remaining five.
		if ((ALL_FLAGS & ADD_TAB_ESETFLAG) != 0) result.append((ALL_FLAGS & ADD_TAB_EFLAG) != 0); else result.append("<unset>");
		result.append(", create: ");
		if ((ALL_FLAGS & CREATE_ESETFLAG) != 0) result.append((ALL_FLAGS & CREATE_EFLAG) != 0); else result.append("<unset>");
		result.append(", modify: ");
		if ((ALL_FLAGS & MODIFY_ESETFLAG) != 0) result.append((ALL_FLAGS & MODIFY_EFLAG) != 0); else result.append("<unset>");
		result.append(", delete: ");
		if ((ALL_FLAGS & DELETE_ESETFLAG) != 0) result.append((ALL_FLAGS & DELETE_EFLAG) != 0); else result.append("<unset>");
		result.append(", viewPersonal: ");
		if ((ALL_FLAGS & VIEW_PERSONAL_ESETFLAG) != 0) result.append((ALL_FLAGS & VIEW_PERSONAL_EFLAG) != 0); else result.append("<unset>");
		result.append(", viewTeam: ");
		if ((ALL_FLAGS & VIEW_TEAM_ESETFLAG) != 0) result.append((ALL_FLAGS & VIEW_TEAM_EFLAG) != 0); else result.append("<unset>");
		result.append(", viewProject: ");
		if ((ALL_FLAGS & VIEW_PROJECT_ESETFLAG) != 0) result.append((ALL_FLAGS & VIEW_PROJECT_EFLAG) != 0); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //PermissionsDTOImpl
