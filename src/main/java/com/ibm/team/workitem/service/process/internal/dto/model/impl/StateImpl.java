/*
 * Holds the attributes of one workflow state as an EMF object: seven single-valued attributes plus
 * a lazily created list of action ID strings. Each setter stores the value, marks it set in the
 * shared ALL_FLAGS bit field and, when listeners are attached, fires an EMF notification; each
 * unset method restores the default and clears the mark. The reflective eGet, eSet, eUnset and
 * eIsSet methods map feature IDs 0 through 7 onto these typed accessors. The same IDs are passed
 * to every notification, so reflective and typed access report the same feature. toString prints
 * <unset> for any attribute whose set bit is clear.
 */
package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.State;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class StateImpl extends EObjectImpl implements State {
	/**
	 * Bit field shared by all attributes: bits 0 to 4 and 7 record whether id, name, icon, group,
	 * iconUrl and description were set, bit 5 holds the showResolution value itself and bit 6
	 * records whether it was set; a new attribute must take a free bit, for example 1 << 8.
	 */
	protected int ALL_FLAGS = 0;

	protected static final String ID_EDEFAULT = null;

	protected String id = ID_EDEFAULT;

	protected static final int ID_ESETFLAG = 1 << 0;

	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	protected static final int NAME_ESETFLAG = 1 << 1;

	protected static final String ICON_EDEFAULT = null;

	protected String icon = ICON_EDEFAULT;

	protected static final int ICON_ESETFLAG = 1 << 2;

	protected static final String GROUP_EDEFAULT = null;

	protected String group = GROUP_EDEFAULT;

	protected static final int GROUP_ESETFLAG = 1 << 3;

	/**
	 * Stays null until getActionIds is first called, so the unset, isSet and toString code must
	 * all allow for null.
	 */
	protected EList actionIds;

	protected static final String ICON_URL_EDEFAULT = null;

	protected String iconUrl = ICON_URL_EDEFAULT;

	protected static final int ICON_URL_ESETFLAG = 1 << 4;

	protected static final boolean SHOW_RESOLUTION_EDEFAULT = false;

	/**
	 * No boolean field backs showResolution; this bit is its value, so setShowResolution(true) on
	 * a fresh object makes ALL_FLAGS 32 | 64 = 96.
	 */
	protected static final int SHOW_RESOLUTION_EFLAG = 1 << 5;

	protected static final int SHOW_RESOLUTION_ESETFLAG = 1 << 6;

	protected static final String DESCRIPTION_EDEFAULT = null;

	protected String description = DESCRIPTION_EDEFAULT;

	protected static final int DESCRIPTION_ESETFLAG = 1 << 7;

	protected StateImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.STATE;
	}

	public String getId() {
		return id;
	}

	/**
	 * Any value, null included, counts as set, so setId(null) still makes isSetId return true even
	 * though getId returns the same null as an unset id.
	 */
	public void setId(String newId) {
		String oldId = id;
		id = newId;
		// Read after the assignment but before the bit is raised, so a first call sees false and
		// reports a set-state change (0 to 1 in ALL_FLAGS); reading it after the OR would always
		// report no change.
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldId, id, !oldIdESet));
	}

	/**
	 * The notification's last argument is true only when the id had been set, so unsetting an
	 * unset id fires an UNSET event that marks no set-state change.
	 */
	public void unsetId() {
		String oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldId, ID_EDEFAULT, oldIdESet));
	}

	public boolean isSetId() {
		return (ALL_FLAGS & ID_ESETFLAG) != 0;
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
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldName, name, !oldNameESet));
	}

	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String newIcon) {
		String oldIcon = icon;
		icon = newIcon;
		boolean oldIconESet = (ALL_FLAGS & ICON_ESETFLAG) != 0;
		ALL_FLAGS |= ICON_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldIcon, icon, !oldIconESet));
	}

	public void unsetIcon() {
		String oldIcon = icon;
		boolean oldIconESet = (ALL_FLAGS & ICON_ESETFLAG) != 0;
		icon = ICON_EDEFAULT;
		ALL_FLAGS &= ~ICON_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldIcon, ICON_EDEFAULT, oldIconESet));
	}

	public boolean isSetIcon() {
		return (ALL_FLAGS & ICON_ESETFLAG) != 0;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String newGroup) {
		String oldGroup = group;
		group = newGroup;
		boolean oldGroupESet = (ALL_FLAGS & GROUP_ESETFLAG) != 0;
		ALL_FLAGS |= GROUP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldGroup, group, !oldGroupESet));
	}

	public void unsetGroup() {
		String oldGroup = group;
		boolean oldGroupESet = (ALL_FLAGS & GROUP_ESETFLAG) != 0;
		group = GROUP_EDEFAULT;
		ALL_FLAGS &= ~GROUP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldGroup, GROUP_EDEFAULT, oldGroupESet));
	}

	public boolean isSetGroup() {
		return (ALL_FLAGS & GROUP_ESETFLAG) != 0;
	}

	/**
	 * Created on first access with feature ID 4 and owned by this object; as an unsettable unique
	 * list it records whether it has ever been modified, and a value that is already present is
	 * not added twice.
	 */
	public List getActionIds() {
		if (actionIds == null) {
			actionIds = new EDataTypeUniqueEList.Unsettable(String.class, this, 4);
		}
		return actionIds;
	}

	/**
	 * If the list was never created there is nothing to clear and it already counts as unset, so
	 * the call does nothing.
	 */
	public void unsetActionIds() {
		if (actionIds != null)
			((InternalEList.Unsettable) actionIds).unset();
	}

	/**
	 * A list created only by reading it through getActionIds still counts as unset until it is
	 * modified.
	 */
	public boolean isSetActionIds() {
		return actionIds != null && ((InternalEList.Unsettable) actionIds).isSet();
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String newIconUrl) {
		String oldIconUrl = iconUrl;
		iconUrl = newIconUrl;
		boolean oldIconUrlESet = (ALL_FLAGS & ICON_URL_ESETFLAG) != 0;
		ALL_FLAGS |= ICON_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldIconUrl, iconUrl, !oldIconUrlESet));
	}

	public void unsetIconUrl() {
		String oldIconUrl = iconUrl;
		boolean oldIconUrlESet = (ALL_FLAGS & ICON_URL_ESETFLAG) != 0;
		iconUrl = ICON_URL_EDEFAULT;
		ALL_FLAGS &= ~ICON_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldIconUrl, ICON_URL_EDEFAULT, oldIconUrlESet));
	}

	public boolean isSetIconUrl() {
		return (ALL_FLAGS & ICON_URL_ESETFLAG) != 0;
	}

	public boolean isShowResolution() {
		return (ALL_FLAGS & SHOW_RESOLUTION_EFLAG) != 0;
	}

	/**
	 * The old value is taken from the value bit before it changes, and the set bit is read before
	 * it is raised, so listeners get both the previous boolean and whether this call first set it.
	 */
	public void setShowResolution(boolean newShowResolution) {
		boolean oldShowResolution = (ALL_FLAGS & SHOW_RESOLUTION_EFLAG) != 0;
		if (newShowResolution)
			ALL_FLAGS |= SHOW_RESOLUTION_EFLAG;
		else
			ALL_FLAGS &= ~SHOW_RESOLUTION_EFLAG;
		boolean oldShowResolutionESet = (ALL_FLAGS & SHOW_RESOLUTION_ESETFLAG) != 0;
		ALL_FLAGS |= SHOW_RESOLUTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldShowResolution, newShowResolution, !oldShowResolutionESet));
	}

	/**
	 * Clearing both bits restores the default false and the unset state together; the event
	 * carries the old value and SHOW_RESOLUTION_EDEFAULT as the new one.
	 */
	public void unsetShowResolution() {
		boolean oldShowResolution = (ALL_FLAGS & SHOW_RESOLUTION_EFLAG) != 0;
		boolean oldShowResolutionESet = (ALL_FLAGS & SHOW_RESOLUTION_ESETFLAG) != 0;
		ALL_FLAGS &= ~SHOW_RESOLUTION_EFLAG;
		ALL_FLAGS &= ~SHOW_RESOLUTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldShowResolution, SHOW_RESOLUTION_EDEFAULT, oldShowResolutionESet));
	}

	public boolean isSetShowResolution() {
		return (ALL_FLAGS & SHOW_RESOLUTION_ESETFLAG) != 0;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String newDescription) {
		String oldDescription = description;
		description = newDescription;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldDescription, description, !oldDescriptionESet));
	}

	public void unsetDescription() {
		String oldDescription = description;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
	}

	public boolean isSetDescription() {
		return (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
	}

	/**
	 * resolve and coreType are ignored for these features; IDs outside 0 to 7 go to the
	 * superclass.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 0:
			return getId();
		case 1:
			return getName();
		case 2:
			return getIcon();
		case 3:
			return getGroup();
		case 4:
			return getActionIds();
		case 5:
			return getIconUrl();
		case 6:
			// Wraps the primitive so reflective callers receive a Boolean object.
			return isShowResolution() ? Boolean.TRUE : Boolean.FALSE;
		case 7:
			return getDescription();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * newValue must match each feature's type; for ID 6 a null value fails on booleanValue with a
	 * NullPointerException.
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			setId((String) newValue);
			return;
		case 1:
			setName((String) newValue);
			return;
		case 2:
			setIcon((String) newValue);
			return;
		case 3:
			setGroup((String) newValue);
			return;
		case 4:
			// Replaces the list contents rather than the list object, so the owner and unsettable
			// tracking are kept and the list counts as set afterwards.
			getActionIds().clear();
			getActionIds().addAll((Collection) newValue);
			return;
		case 5:
			setIconUrl((String) newValue);
			return;
		case 6:
			setShowResolution(((Boolean) newValue).booleanValue());
			return;
		case 7:
			setDescription((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Each case delegates to the typed unset method, so reflective unsets fire the same
	 * notifications.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case 0:
			unsetId();
			return;
		case 1:
			unsetName();
			return;
		case 2:
			unsetIcon();
			return;
		case 3:
			unsetGroup();
			return;
		case 4:
			unsetActionIds();
			return;
		case 5:
			unsetIconUrl();
			return;
		case 6:
			unsetShowResolution();
			return;
		case 7:
			unsetDescription();
			return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Reports the tracked set state, not whether the value differs from its default.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 0:
			return isSetId();
		case 1:
			return isSetName();
		case 2:
			return isSetIcon();
		case 3:
			return isSetGroup();
		case 4:
			return isSetActionIds();
		case 5:
			return isSetIconUrl();
		case 6:
			return isSetShowResolution();
		case 7:
			return isSetDescription();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Proxies print only the superclass form, since their attributes are not loaded.
	 */
	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		if ((ALL_FLAGS & ID_ESETFLAG) != 0)
			result.append(id);
		else
			result.append("<unset>");
		result.append(", name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
			result.append(name);
		else
			result.append("<unset>");
		result.append(", icon: ");
		if ((ALL_FLAGS & ICON_ESETFLAG) != 0)
			result.append(icon);
		else
			result.append("<unset>");
		result.append(", group: ");
		if ((ALL_FLAGS & GROUP_ESETFLAG) != 0)
			result.append(group);
		else
			result.append("<unset>");
		// Printed without a set check: the list's own string form, or null if the list was never
		// created.
		result.append(", actionIds: ");
		result.append(actionIds);
		result.append(", iconUrl: ");
		if ((ALL_FLAGS & ICON_URL_ESETFLAG) != 0)
			result.append(iconUrl);
		else
			result.append("<unset>");
		result.append(", showResolution: ");
		if ((ALL_FLAGS & SHOW_RESOLUTION_ESETFLAG) != 0)
			result.append((ALL_FLAGS & SHOW_RESOLUTION_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(", description: ");
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0)
			result.append(description);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
