package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.Literal;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Literal</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.LiteralImpl#getId <em>Id</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.LiteralImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.LiteralImpl#getExternalValue <em>External Value</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.LiteralImpl#getIcon <em>Icon</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.LiteralImpl#getIconUrl <em>Icon Url</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.LiteralImpl#isDefaultValue <em>Default Value</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.LiteralImpl#isUnassigned <em>Unassigned</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.LiteralImpl#isArchived <em>Archived</em>}</li>
 * </ul>
 * Feature IDs, in the order above, are 0 to 7.
 */
public class LiteralImpl extends EObjectImpl implements Literal {

	/**
	 * Bit flags holding the boolean attribute values and which attributes are set.
	 */
	protected int ALL_FLAGS = 0;
	/**
	 * The default value of the '{@link #getId() <em>Id</em>}' attribute.
	 */
	protected static final String ID_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
	 */
	protected String id = ID_EDEFAULT;
	/**
	 * The bit marking the Id attribute as set.
	 */
	protected static final int ID_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 */
	protected static final String NAME_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 */
	protected String name = NAME_EDEFAULT;
	/**
	 * The bit marking the Name attribute as set.
	 */
	protected static final int NAME_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getExternalValue() <em>External Value</em>}' attribute.
	 */
	protected static final String EXTERNAL_VALUE_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getExternalValue() <em>External Value</em>}' attribute.
	 */
	protected String externalValue = EXTERNAL_VALUE_EDEFAULT;
	/**
	 * The bit marking the External Value attribute as set.
	 */
	protected static final int EXTERNAL_VALUE_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getIcon() <em>Icon</em>}' attribute.
	 */
	protected static final String ICON_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getIcon() <em>Icon</em>}' attribute.
	 */
	protected String icon = ICON_EDEFAULT;
	/**
	 * The bit marking the Icon attribute as set.
	 */
	protected static final int ICON_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #getIconUrl() <em>Icon Url</em>}' attribute.
	 */
	protected static final String ICON_URL_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getIconUrl() <em>Icon Url</em>}' attribute.
	 */
	protected String iconUrl = ICON_URL_EDEFAULT;
	/**
	 * The bit marking the Icon Url attribute as set.
	 */
	protected static final int ICON_URL_ESETFLAG = 1 << 4;

	/**
	 * The default value of the '{@link #isDefaultValue() <em>Default Value</em>}' attribute.
	 */
	protected static final boolean DEFAULT_VALUE_EDEFAULT = false;
	/**
	 * The flag used to store the value of the '{@link #isDefaultValue() <em>Default Value</em>}' attribute.
	 */
	protected static final int DEFAULT_VALUE_EFLAG = 1 << 5;
	/**
	 * The bit marking the Default Value attribute as set.
	 */
	protected static final int DEFAULT_VALUE_ESETFLAG = 1 << 6;

	/**
	 * The default value of the '{@link #isUnassigned() <em>Unassigned</em>}' attribute.
	 */
	protected static final boolean UNASSIGNED_EDEFAULT = false;
	/**
	 * The flag used to store the value of the '{@link #isUnassigned() <em>Unassigned</em>}' attribute.
	 */
	protected static final int UNASSIGNED_EFLAG = 1 << 7;
	/**
	 * The bit marking the Unassigned attribute as set.
	 */
	protected static final int UNASSIGNED_ESETFLAG = 1 << 8;

	/**
	 * The default value of the '{@link #isArchived() <em>Archived</em>}' attribute.
	 */
	protected static final boolean ARCHIVED_EDEFAULT = false;
	/**
	 * The flag used to store the value of the '{@link #isArchived() <em>Archived</em>}' attribute.
	 */
	protected static final int ARCHIVED_EFLAG = 1 << 9;
	/**
	 * The bit marking the Archived attribute as set.
	 */
	protected static final int ARCHIVED_ESETFLAG = 1 << 10;

	/**
	 * Every attribute starts unset, with null strings, false booleans and ALL_FLAGS at 0.
	 */
	protected LiteralImpl() {
		super();
	}

	/**
	 * The metaclass returned here must list its features in the same order as the numeric IDs 0 to
	 * 7 used in the notifications and switches below; reordering either side routes values to the
	 * wrong feature.
	 */
	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.LITERAL;
	}

	public String getId() {
		return id;
	}

	/**
	 * Storing null still marks Id as set, so isSetId() returns true and toString() prints "null"
	 * rather than "<unset>".
	 */
	public void setId(String newId) {
		String oldId = id;
		id = newId;
		// The set bit is read before it is ORed in, so the notification reports a set-state change
		// only on the first set.
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		// Notification objects are built only when adapters are listening.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldId, id, !oldIdESet));
	}

	/**
	 * Restores the null default and clears the set bit. The last notification argument is true
	 * only if Id was set before, so unsetting an unset Id reports no set-state change.
	 */
	public void unsetId() {
		String oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldId, ID_EDEFAULT, oldIdESet));
	}

	/**
	 * True after any setId call, including setId(null), until unsetId.
	 */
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

	public String getExternalValue() {
		return externalValue;
	}

	public void setExternalValue(String newExternalValue) {
		String oldExternalValue = externalValue;
		externalValue = newExternalValue;
		boolean oldExternalValueESet = (ALL_FLAGS & EXTERNAL_VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= EXTERNAL_VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldExternalValue, externalValue, !oldExternalValueESet));
	}

	public void unsetExternalValue() {
		String oldExternalValue = externalValue;
		boolean oldExternalValueESet = (ALL_FLAGS & EXTERNAL_VALUE_ESETFLAG) != 0;
		externalValue = EXTERNAL_VALUE_EDEFAULT;
		ALL_FLAGS &= ~EXTERNAL_VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldExternalValue, EXTERNAL_VALUE_EDEFAULT, oldExternalValueESet));
	}

	public boolean isSetExternalValue() {
		return (ALL_FLAGS & EXTERNAL_VALUE_ESETFLAG) != 0;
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
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldIcon, icon, !oldIconESet));
	}

	public void unsetIcon() {
		String oldIcon = icon;
		boolean oldIconESet = (ALL_FLAGS & ICON_ESETFLAG) != 0;
		icon = ICON_EDEFAULT;
		ALL_FLAGS &= ~ICON_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldIcon, ICON_EDEFAULT, oldIconESet));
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
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldIconUrl, iconUrl, !oldIconUrlESet));
	}

	public void unsetIconUrl() {
		String oldIconUrl = iconUrl;
		boolean oldIconUrlESet = (ALL_FLAGS & ICON_URL_ESETFLAG) != 0;
		iconUrl = ICON_URL_EDEFAULT;
		ALL_FLAGS &= ~ICON_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldIconUrl, ICON_URL_EDEFAULT, oldIconUrlESet));
	}

	public boolean isSetIconUrl() {
		return (ALL_FLAGS & ICON_URL_ESETFLAG) != 0;
	}

	/**
	 * The three booleans keep both value and set state in ALL_FLAGS: Default Value uses bits 5 and
	 * 6, Unassigned bits 7 and 8, Archived bits 9 and 10, while bits 0 to 4 mark the five string
	 * attributes as set. For example, setArchived(true) on a fresh object leaves ALL_FLAGS at 512
	 * + 1024 = 1536.
	 */
	public boolean isDefaultValue() {
		return (ALL_FLAGS & DEFAULT_VALUE_EFLAG) != 0;
	}

	public void setDefaultValue(boolean newDefaultValue) {
		// The old value must be read before the value bit changes, or the notification would carry
		// the new value as both old and new.
		boolean oldDefaultValue = (ALL_FLAGS & DEFAULT_VALUE_EFLAG) != 0;
		if (newDefaultValue) ALL_FLAGS |= DEFAULT_VALUE_EFLAG; else ALL_FLAGS &= ~DEFAULT_VALUE_EFLAG;
		boolean oldDefaultValueESet = (ALL_FLAGS & DEFAULT_VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= DEFAULT_VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldDefaultValue, newDefaultValue, !oldDefaultValueESet));
	}

	/**
	 * Clearing the value bit makes isDefaultValue() return false, matching DEFAULT_VALUE_EDEFAULT.
	 * setDefaultValue(false) gives the same value but keeps the set bit, so isSetDefaultValue()
	 * still tells the two apart.
	 */
	public void unsetDefaultValue() {
		boolean oldDefaultValue = (ALL_FLAGS & DEFAULT_VALUE_EFLAG) != 0;
		boolean oldDefaultValueESet = (ALL_FLAGS & DEFAULT_VALUE_ESETFLAG) != 0;
		ALL_FLAGS &= ~DEFAULT_VALUE_EFLAG;
		ALL_FLAGS &= ~DEFAULT_VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldDefaultValue, DEFAULT_VALUE_EDEFAULT, oldDefaultValueESet));
	}

	public boolean isSetDefaultValue() {
		return (ALL_FLAGS & DEFAULT_VALUE_ESETFLAG) != 0;
	}

	public boolean isUnassigned() {
		return (ALL_FLAGS & UNASSIGNED_EFLAG) != 0;
	}

	public void setUnassigned(boolean newUnassigned) {
		boolean oldUnassigned = (ALL_FLAGS & UNASSIGNED_EFLAG) != 0;
		if (newUnassigned) ALL_FLAGS |= UNASSIGNED_EFLAG; else ALL_FLAGS &= ~UNASSIGNED_EFLAG;
		boolean oldUnassignedESet = (ALL_FLAGS & UNASSIGNED_ESETFLAG) != 0;
		ALL_FLAGS |= UNASSIGNED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldUnassigned, newUnassigned, !oldUnassignedESet));
	}

	public void unsetUnassigned() {
		boolean oldUnassigned = (ALL_FLAGS & UNASSIGNED_EFLAG) != 0;
		boolean oldUnassignedESet = (ALL_FLAGS & UNASSIGNED_ESETFLAG) != 0;
		ALL_FLAGS &= ~UNASSIGNED_EFLAG;
		ALL_FLAGS &= ~UNASSIGNED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldUnassigned, UNASSIGNED_EDEFAULT, oldUnassignedESet));
	}

	public boolean isSetUnassigned() {
		return (ALL_FLAGS & UNASSIGNED_ESETFLAG) != 0;
	}

	/**
	 * Returns false both when Archived was never set and after unsetArchived; use isSetArchived()
	 * to tell those from an explicit false.
	 */
	public boolean isArchived() {
		return (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
	}

	public void setArchived(boolean newArchived) {
		boolean oldArchived = (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
		if (newArchived) ALL_FLAGS |= ARCHIVED_EFLAG; else ALL_FLAGS &= ~ARCHIVED_EFLAG;
		boolean oldArchivedESet = (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
		ALL_FLAGS |= ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldArchived, newArchived, !oldArchivedESet));
	}

	public void unsetArchived() {
		boolean oldArchived = (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
		boolean oldArchivedESet = (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
		ALL_FLAGS &= ~ARCHIVED_EFLAG;
		ALL_FLAGS &= ~ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldArchived, ARCHIVED_EDEFAULT, oldArchivedESet));
	}

	public boolean isSetArchived() {
		return (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
	}

	/**
	 * Booleans come back boxed. IDs outside 0 to 7 go to the superclass.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getId();
			case 1:
				return getName();
			case 2:
				return getExternalValue();
			case 3:
				return getIcon();
			case 4:
				return getIconUrl();
			case 5:
				return isDefaultValue();
			case 6:
				return isUnassigned();
			case 7:
				return isArchived();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Values are cast without checks: a non-String for IDs 0 to 4 or a non-Boolean for IDs 5 to 7
	 * throws ClassCastException, and null for IDs 5 to 7 throws NullPointerException when unboxed.
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setId((String)newValue);
				return;
			case 1:
				setName((String)newValue);
				return;
			case 2:
				setExternalValue((String)newValue);
				return;
			case 3:
				setIcon((String)newValue);
				return;
			case 4:
				setIconUrl((String)newValue);
				return;
			case 5:
				setDefaultValue((Boolean)newValue);
				return;
			case 6:
				setUnassigned((Boolean)newValue);
				return;
			case 7:
				setArchived((Boolean)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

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
				unsetExternalValue();
				return;
			case 3:
				unsetIcon();
				return;
			case 4:
				unsetIconUrl();
				return;
			case 5:
				unsetDefaultValue();
				return;
			case 6:
				unsetUnassigned();
				return;
			case 7:
				unsetArchived();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Reports the explicit set bits, not whether a value differs from its default, so a feature
	 * set to null or false counts as set.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetId();
			case 1:
				return isSetName();
			case 2:
				return isSetExternalValue();
			case 3:
				return isSetIcon();
			case 4:
				return isSetIconUrl();
			case 5:
				return isSetDefaultValue();
			case 6:
				return isSetUnassigned();
			case 7:
				return isSetArchived();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * A proxy prints only the superclass text. Otherwise each feature prints its value if set and
	 * "<unset>" if not, so an unset feature and one explicitly set to null or false read
	 * differently.
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		// StringBuffer.append with a null String appends "null", which is how a set-but-null
		// attribute appears.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
		result.append(", name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", externalValue: ");
		if ((ALL_FLAGS & EXTERNAL_VALUE_ESETFLAG) != 0) result.append(externalValue); else result.append("<unset>");
		result.append(", icon: ");
		if ((ALL_FLAGS & ICON_ESETFLAG) != 0) result.append(icon); else result.append("<unset>");
		result.append(", iconUrl: ");
		if ((ALL_FLAGS & ICON_URL_ESETFLAG) != 0) result.append(iconUrl); else result.append("<unset>");
		result.append(", defaultValue: ");
		if ((ALL_FLAGS & DEFAULT_VALUE_ESETFLAG) != 0) result.append((ALL_FLAGS & DEFAULT_VALUE_EFLAG) != 0); else result.append("<unset>");
		result.append(", unassigned: ");
		if ((ALL_FLAGS & UNASSIGNED_ESETFLAG) != 0) result.append((ALL_FLAGS & UNASSIGNED_EFLAG) != 0); else result.append("<unset>");
		result.append(", archived: ");
		if ((ALL_FLAGS & ARCHIVED_ESETFLAG) != 0) result.append((ALL_FLAGS & ARCHIVED_EFLAG) != 0); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
