package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.Resolution;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Resolution</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.ResolutionImpl#getId <em>Id</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.ResolutionImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.ResolutionImpl#getIcon <em>Icon</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.ResolutionImpl#getIconUrl <em>Icon Url</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.ResolutionImpl#getDescription <em>Description</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.ResolutionImpl#getGroup <em>Group</em>}</li>
 * </ul>
 */
public class ResolutionImpl extends EObjectImpl implements Resolution {

	/**
	 * The bit mask for which fields have been explicitly set.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getId() <em>Id</em>}' attribute.
	 * @see #getId()
	 */
	protected static final String ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
	 * @see #getId()
	 */
	protected String id = ID_EDEFAULT;

	/**
	 * The flag representing whether the Id attribute has been set.
	 */
	protected static final int ID_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 */
	protected static final String NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * The flag representing whether the Name attribute has been set.
	 */
	protected static final int NAME_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getIcon() <em>Icon</em>}' attribute.
	 * @see #getIcon()
	 */
	protected static final String ICON_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getIcon() <em>Icon</em>}' attribute.
	 * @see #getIcon()
	 */
	protected String icon = ICON_EDEFAULT;

	/**
	 * The flag representing whether the Icon attribute has been set.
	 */
	protected static final int ICON_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getIconUrl() <em>Icon Url</em>}' attribute.
	 * @see #getIconUrl()
	 */
	protected static final String ICON_URL_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getIconUrl() <em>Icon Url</em>}' attribute.
	 * @see #getIconUrl()
	 */
	protected String iconUrl = ICON_URL_EDEFAULT;

	/**
	 * The flag representing whether the Icon Url attribute has been set.
	 */
	protected static final int ICON_URL_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * @see #getDescription()
	 */
	protected static final String DESCRIPTION_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * @see #getDescription()
	 */
	protected String description = DESCRIPTION_EDEFAULT;

	/**
	 * The flag representing whether the Description attribute has been set.
	 */
	protected static final int DESCRIPTION_ESETFLAG = 1 << 4;

	/**
	 * The default value of the '{@link #getGroup() <em>Group</em>}' attribute.
	 * @see #getGroup()
	 */
	protected static final String GROUP_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getGroup() <em>Group</em>}' attribute.
	 * @see #getGroup()
	 */
	protected String group = GROUP_EDEFAULT;

	/**
	 * The flag representing whether the Group attribute has been set.
	 */
	protected static final int GROUP_ESETFLAG = 1 << 5;

	/**
	 * Protected, so instances come from subclasses or code in this package. All six attributes
	 * start null and unset. ALL_FLAGS holds one bit per attribute, bits 0 to 5 in the order Id,
	 * Name, Icon, Icon Url, Description, Group. This lets an attribute explicitly set to null be
	 * told apart from one never set.
	 */
	protected ResolutionImpl() {
		super();
	}

	/**
	 * The feature IDs 0 to 5 used in the notifications and switches below are positions in this
	 * class. They must stay in step with its feature order.
	 */
	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.RESOLUTION;
	}

	public String getId() {
		return id;
	}

	/**
	 * Stores the value, marks Id as set and notifies listeners. Passing null still counts as set,
	 * so isSetId() is true afterwards.
	 */
	public void setId(String newId) {
		String oldId = id;
		id = newId;
		// Read before the bit is OR-ed in, so the negation tells listeners whether this call moved
		// Id from unset to set. For example, a first setId("a") reports a set-state change and a
		// following setId("b") does not.
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		// The notification is only built when some adapter is listening.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldId, id, !oldIdESet));
	}

	/**
	 * Resets Id to its null default and clears its bit. On an already unset Id it still notifies,
	 * with the set-state change flag false.
	 */
	public void unsetId() {
		String oldId = id;
		// Captured before the bit is cleared, so the UNSET notification reports whether Id really
		// was set.
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldId, ID_EDEFAULT, oldIdESet));
	}

	/**
	 * True after any setId call, even with null, until unsetId is called.
	 */
	public boolean isSetId() {
		return (ALL_FLAGS & ID_ESETFLAG) != 0;
	}

	public String getName() {
		return name;
	}

	/**
	 * Same pattern as setId, with feature 1 and bit 1 << 1. The remaining attributes follow it
	 * with IDs 2 to 5.
	 */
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

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String newIconUrl) {
		String oldIconUrl = iconUrl;
		iconUrl = newIconUrl;
		boolean oldIconUrlESet = (ALL_FLAGS & ICON_URL_ESETFLAG) != 0;
		ALL_FLAGS |= ICON_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldIconUrl, iconUrl, !oldIconUrlESet));
	}

	public void unsetIconUrl() {
		String oldIconUrl = iconUrl;
		boolean oldIconUrlESet = (ALL_FLAGS & ICON_URL_ESETFLAG) != 0;
		iconUrl = ICON_URL_EDEFAULT;
		ALL_FLAGS &= ~ICON_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldIconUrl, ICON_URL_EDEFAULT, oldIconUrlESet));
	}

	public boolean isSetIconUrl() {
		return (ALL_FLAGS & ICON_URL_ESETFLAG) != 0;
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
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldDescription, description, !oldDescriptionESet));
	}

	public void unsetDescription() {
		String oldDescription = description;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
	}

	public boolean isSetDescription() {
		return (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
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
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldGroup, group, !oldGroupESet));
	}

	public void unsetGroup() {
		String oldGroup = group;
		boolean oldGroupESet = (ALL_FLAGS & GROUP_ESETFLAG) != 0;
		group = GROUP_EDEFAULT;
		ALL_FLAGS &= ~GROUP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldGroup, GROUP_EDEFAULT, oldGroupESet));
	}

	public boolean isSetGroup() {
		return (ALL_FLAGS & GROUP_ESETFLAG) != 0;
	}

	/**
	 * Reflective read by feature ID. Each case must call the getter whose notifications use the
	 * same ID.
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
				return getIconUrl();
			case 4:
				return getDescription();
			case 5:
				return getGroup();
		}
		// IDs outside 0 to 5 go to the inherited handling.
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				// The cast throws ClassCastException for a non-String value. Null passes and marks
				// the attribute set.
				setId((String)newValue);
				return;
			case 1:
				setName((String)newValue);
				return;
			case 2:
				setIcon((String)newValue);
				return;
			case 3:
				setIconUrl((String)newValue);
				return;
			case 4:
				setDescription((String)newValue);
				return;
			case 5:
				setGroup((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Goes through the unset methods, so the bit is cleared and UNSET is sent instead of null just
	 * being assigned.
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
				unsetIconUrl();
				return;
			case 4:
				unsetDescription();
				return;
			case 5:
				unsetGroup();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Reports the explicit set bit, not whether the value differs from null.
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
				return isSetIconUrl();
			case 4:
				return isSetDescription();
			case 5:
				return isSetGroup();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy shows only the inherited form, without its attribute values.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		// An unset attribute prints as <unset>, and one set to null prints as null. With only Id
		// set to "r1", the tail reads " (id: r1, name: <unset>, icon: <unset>, iconUrl: <unset>,
		// description: <unset>, group: <unset>)".
		if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
		result.append(", name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", icon: ");
		if ((ALL_FLAGS & ICON_ESETFLAG) != 0) result.append(icon); else result.append("<unset>");
		result.append(", iconUrl: ");
		if ((ALL_FLAGS & ICON_URL_ESETFLAG) != 0) result.append(iconUrl); else result.append("<unset>");
		result.append(", description: ");
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>");
		result.append(", group: ");
		if ((ALL_FLAGS & GROUP_ESETFLAG) != 0) result.append(group); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ResolutionImpl
