/*
 * Describes a folder as an EMF model object with six string features and two boolean features,
 * each of which can be set, unset and tested for being set. One int field, ALL_FLAGS, records the
 * set state of every feature and also stores both boolean values, so each accessor reads or writes
 * only its own bits. Setters and unsetters update the value and flags first and only then notify
 * attached adapters with the old and new values. The reflective eGet, eSet, eUnset and eIsSet
 * methods map feature IDs 0 to 7 onto the typed accessors, using the same IDs the notifications
 * carry, and pass any other ID to EObjectImpl.
 */
package com.ibm.team.reports.common.internal.dto.impl;

import com.ibm.team.reports.common.internal.dto.DtoPackage;
import com.ibm.team.reports.common.internal.dto.FolderDescriptorDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class FolderDescriptorDTOImpl extends EObjectImpl implements FolderDescriptorDTO {
	/**
	 * Bit layout: 1 folderUUID set, 2 name set, 4 description set, 8 parentUUID set, 16
	 * processAreaUUID set, 32 shared value, 64 shared set, 128 system value, 256 system set, 512
	 * projectAreaUUID set. Starting at 0 leaves every feature unset and both booleans false.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * With null defaults, a string feature that is unset and one explicitly set to null both read
	 * as null, and only the matching isSet method tells them apart.
	 */
	protected static final String FOLDER_UUID_EDEFAULT = null;

	protected String folderUUID = FOLDER_UUID_EDEFAULT;

	protected static final int FOLDER_UUID_ESETFLAG = 1;

	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	protected static final int NAME_ESETFLAG = 2;

	protected static final String DESCRIPTION_EDEFAULT = null;

	protected String description = DESCRIPTION_EDEFAULT;

	protected static final int DESCRIPTION_ESETFLAG = 4;

	protected static final String PARENT_UUID_EDEFAULT = null;

	protected String parentUUID = PARENT_UUID_EDEFAULT;

	protected static final int PARENT_UUID_ESETFLAG = 8;

	protected static final String PROCESS_AREA_UUID_EDEFAULT = null;

	protected String processAreaUUID = PROCESS_AREA_UUID_EDEFAULT;

	protected static final int PROCESS_AREA_UUID_ESETFLAG = 16;

	/**
	 * Shared has no field of its own: its value is bit 32 of ALL_FLAGS and its set state is bit
	 * 64, and the accessors test those literal bits.
	 */
	protected static final boolean SHARED_EDEFAULT = false;
	protected static final int SHARED_EFLAG = 32;
	protected static final int SHARED_ESETFLAG = 64;

	/**
	 * System follows the same scheme as shared, on bits 128 for the value and 256 for the set
	 * state.
	 */
	protected static final boolean SYSTEM_EDEFAULT = false;
	protected static final int SYSTEM_EFLAG = 128;
	protected static final int SYSTEM_ESETFLAG = 256;

	protected static final String PROJECT_AREA_UUID_EDEFAULT = null;

	protected String projectAreaUUID = PROJECT_AREA_UUID_EDEFAULT;

	protected static final int PROJECT_AREA_UUID_ESETFLAG = 512;

	/**
	 * Only this package or a subclass can call this constructor, and every feature starts unset.
	 */
	protected FolderDescriptorDTOImpl() {
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.FOLDER_DESCRIPTOR_DTO;
	}

	@Override
	public String getFolderUUID() {
		return this.folderUUID;
	}

	@Override
	public void setFolderUUID(String newFolderUUID) {
		// The old value is captured before assignment so that the notification can carry it.
		String oldFolderUUID = this.folderUUID;
		this.folderUUID = newFolderUUID;
		// The flag is read before it is raised, so the last notification argument is true only on
		// an unset-to-set change.
		boolean oldFolderUUIDESet = (this.ALL_FLAGS & 1) != 0;
		// The flag is raised even when newFolderUUID is null, which is what separates an explicit
		// null from an unset feature.
		this.ALL_FLAGS = (this.ALL_FLAGS | 0x1);
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldFolderUUID, this.folderUUID, !oldFolderUUIDESet));
	}

	@Override
	public void unsetFolderUUID() {
		// The old value and the old set state are both read before the reset, so the UNSET
		// notification reports what was stored and whether the set state actually changed.
		String oldFolderUUID = this.folderUUID;
		boolean oldFolderUUIDESet = (this.ALL_FLAGS & 1) != 0;
		this.folderUUID = FOLDER_UUID_EDEFAULT;
		// 0xFFFFFFFE clears only bit 1 and keeps every other feature's flags, including the
		// boolean values.
		this.ALL_FLAGS = (this.ALL_FLAGS & 0xFFFFFFFE);
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldFolderUUID, FOLDER_UUID_EDEFAULT, oldFolderUUIDESet));
	}

	@Override
	public boolean isSetFolderUUID() {
		if ((this.ALL_FLAGS & 1) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String newName) {
		String oldName = this.name;
		this.name = newName;
		// Same pattern as folderUUID, using bit 2 and notification feature ID 1.
		boolean oldNameESet = (this.ALL_FLAGS & 2) != 0;
		this.ALL_FLAGS = (this.ALL_FLAGS | 0x2);
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldName,
					this.name, !oldNameESet));
	}

	@Override
	public void unsetName() {
		String oldName = this.name;
		boolean oldNameESet = (this.ALL_FLAGS & 2) != 0;
		this.name = NAME_EDEFAULT;
		// 0xFFFFFFFD is the complement of 2, so only the name bit is cleared.
		this.ALL_FLAGS = (this.ALL_FLAGS & 0xFFFFFFFD);
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldName,
					NAME_EDEFAULT, oldNameESet));
	}

	@Override
	public boolean isSetName() {
		if ((this.ALL_FLAGS & 2) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public String getDescription() {
		return this.description;
	}

	@Override
	public void setDescription(String newDescription) {
		String oldDescription = this.description;
		this.description = newDescription;
		boolean oldDescriptionESet = (this.ALL_FLAGS & 4) != 0;
		this.ALL_FLAGS = (this.ALL_FLAGS | 0x4);
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldDescription, this.description, !oldDescriptionESet));
	}

	@Override
	public void unsetDescription() {
		String oldDescription = this.description;
		boolean oldDescriptionESet = (this.ALL_FLAGS & 4) != 0;
		this.description = DESCRIPTION_EDEFAULT;
		// 0xFFFFFFFB is the complement of 4.
		this.ALL_FLAGS = (this.ALL_FLAGS & 0xFFFFFFFB);
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
	}

	@Override
	public boolean isSetDescription() {
		if ((this.ALL_FLAGS & 4) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public String getParentUUID() {
		return this.parentUUID;
	}

	@Override
	public void setParentUUID(String newParentUUID) {
		String oldParentUUID = this.parentUUID;
		this.parentUUID = newParentUUID;
		boolean oldParentUUIDESet = (this.ALL_FLAGS & 8) != 0;
		this.ALL_FLAGS = (this.ALL_FLAGS | 0x8);
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldParentUUID, this.parentUUID, !oldParentUUIDESet));
	}

	@Override
	public void unsetParentUUID() {
		String oldParentUUID = this.parentUUID;
		boolean oldParentUUIDESet = (this.ALL_FLAGS & 8) != 0;
		this.parentUUID = PARENT_UUID_EDEFAULT;
		// 0xFFFFFFF7 clears bit 8 only.
		this.ALL_FLAGS = (this.ALL_FLAGS & 0xFFFFFFF7);
		if (eNotificationRequired())
			eNotify(
					new ENotificationImpl(this, Notification.UNSET, 3, oldParentUUID, PARENT_UUID_EDEFAULT, oldParentUUIDESet));
	}

	@Override
	public boolean isSetParentUUID() {
		if ((this.ALL_FLAGS & 8) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public String getProcessAreaUUID() {
		return this.processAreaUUID;
	}

	@Override
	public void setProcessAreaUUID(String newProcessAreaUUID) {
		String oldProcessAreaUUID = this.processAreaUUID;
		this.processAreaUUID = newProcessAreaUUID;
		// 0x10 is 16, the set bit for processAreaUUID.
		boolean oldProcessAreaUUIDESet = (this.ALL_FLAGS & 0x10) != 0;
		this.ALL_FLAGS = (this.ALL_FLAGS | 0x10);
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldProcessAreaUUID, this.processAreaUUID,
					!oldProcessAreaUUIDESet));
	}

	@Override
	public void unsetProcessAreaUUID() {
		String oldProcessAreaUUID = this.processAreaUUID;
		boolean oldProcessAreaUUIDESet = (this.ALL_FLAGS & 0x10) != 0;
		this.processAreaUUID = PROCESS_AREA_UUID_EDEFAULT;
		// 0xFFFFFFEF clears bit 16 only.
		this.ALL_FLAGS = (this.ALL_FLAGS & 0xFFFFFFEF);
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldProcessAreaUUID, PROCESS_AREA_UUID_EDEFAULT,
					oldProcessAreaUUIDESet));
	}

	@Override
	public boolean isSetProcessAreaUUID() {
		if ((this.ALL_FLAGS & 16) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isShared() {
		if ((this.ALL_FLAGS & 32) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public void setShared(boolean newShared) {
		// The old boolean is taken from bit 32 before it changes, and -33 is the complement of 32,
		// so the else branch clears just that bit.
		boolean oldShared = (this.ALL_FLAGS & 32) != 0;
		if (newShared)
			this.ALL_FLAGS |= 32;
		else
			this.ALL_FLAGS &= -33;
		// The set bit is separate from the value bit, so setShared(false) still marks the feature
		// as set: isShared stays false and isSetShared becomes true.
		boolean oldSharedESet = (this.ALL_FLAGS & 64) != 0;
		this.ALL_FLAGS = (this.ALL_FLAGS | 0x40);
		if (eNotificationRequired())
			eNotify(
					new ENotificationImpl(this, Notification.SET, 5, oldShared, newShared, !oldSharedESet));
	}

	@Override
	public void unsetShared() {
		// Example: if ALL_FLAGS is 0x61 (folderUUID set, shared true and set), the two masks give
		// 0x41 and then 0x01. That clears the value bit and the set bit and leaves folderUUID
		// alone, and the notification reports old true, new false and a set-state change.
		boolean oldShared = (this.ALL_FLAGS & 32) != 0;
		boolean oldSharedESet = (this.ALL_FLAGS & 64) != 0;
		this.ALL_FLAGS &= -33;
		this.ALL_FLAGS = (this.ALL_FLAGS & 0xFFFFFFBF);
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldShared, false, oldSharedESet));
	}

	@Override
	public boolean isSetShared() {
		if ((this.ALL_FLAGS & 64) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isSystem() {
		if ((this.ALL_FLAGS & 128) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public void setSystem(boolean newSystem) {
		// Same scheme as setShared on bits 128 and 256; -129 clears only the value bit.
		boolean oldSystem = (this.ALL_FLAGS & 128) != 0;
		if (newSystem)
			this.ALL_FLAGS |= 128;
		else
			this.ALL_FLAGS &= -129;
		boolean oldSystemESet = (this.ALL_FLAGS & 256) != 0;
		this.ALL_FLAGS = (this.ALL_FLAGS | 0x100);
		if (eNotificationRequired())
			eNotify(
					new ENotificationImpl(this, Notification.SET, 6, oldSystem, newSystem, !oldSystemESet));
	}

	@Override
	public void unsetSystem() {
		boolean oldSystem = (this.ALL_FLAGS & 128) != 0;
		boolean oldSystemESet = (this.ALL_FLAGS & 256) != 0;
		// -129 clears the value bit and 0xFFFFFEFF clears bit 256, so system returns to false and
		// unset.
		this.ALL_FLAGS &= -129;
		this.ALL_FLAGS = (this.ALL_FLAGS & 0xFFFFFEFF);
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldSystem, false, oldSystemESet));
	}

	@Override
	public boolean isSetSystem() {
		if ((this.ALL_FLAGS & 256) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public String getProjectAreaUUID() {
		return this.projectAreaUUID;
	}

	@Override
	public void setProjectAreaUUID(String newProjectAreaUUID) {
		String oldProjectAreaUUID = this.projectAreaUUID;
		this.projectAreaUUID = newProjectAreaUUID;
		// 512 (0x200) is the set bit for projectAreaUUID.
		boolean oldProjectAreaUUIDESet = (this.ALL_FLAGS & 512) != 0;
		this.ALL_FLAGS = (this.ALL_FLAGS | 0x200);
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldProjectAreaUUID, this.projectAreaUUID,
					!oldProjectAreaUUIDESet));
	}

	@Override
	public void unsetProjectAreaUUID() {
		String oldProjectAreaUUID = this.projectAreaUUID;
		boolean oldProjectAreaUUIDESet = (this.ALL_FLAGS & 512) != 0;
		this.projectAreaUUID = PROJECT_AREA_UUID_EDEFAULT;
		// 0xFFFFFDFF clears bit 512 only.
		this.ALL_FLAGS = (this.ALL_FLAGS & 0xFFFFFDFF);
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldProjectAreaUUID, PROJECT_AREA_UUID_EDEFAULT,
					oldProjectAreaUUIDESet));
	}

	@Override
	public boolean isSetProjectAreaUUID() {
		if ((this.ALL_FLAGS & 512) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Booleans come back as the shared Boolean.TRUE or Boolean.FALSE instances, and IDs outside 0
	 * to 7 fall through to EObjectImpl.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 0:
			return getFolderUUID();
		case 1:
			return getName();
		case 2:
			return getDescription();
		case 3:
			return getParentUUID();
		case 4:
			return getProcessAreaUUID();
		case 5:
			return isShared() ? Boolean.TRUE : Boolean.FALSE;
		case 6:
			return isSystem() ? Boolean.TRUE : Boolean.FALSE;
		case 7:
			return getProjectAreaUUID();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * String casts accept null and store it as an explicit set value; for IDs 5 and 6, a null or
	 * non-Boolean argument throws before the setter runs.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			setFolderUUID((String) newValue);
			return;
		case 1:
			setName((String) newValue);
			return;
		case 2:
			setDescription((String) newValue);
			return;
		case 3:
			setParentUUID((String) newValue);
			return;
		case 4:
			setProcessAreaUUID((String) newValue);
			return;
		case 5:
			setShared(((Boolean) newValue).booleanValue());
			return;
		case 6:
			setSystem(((Boolean) newValue).booleanValue());
			return;
		case 7:
			setProjectAreaUUID((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Unsetting any of IDs 0 to 7 restores the default value and clears the matching set bit.
	 */
	public void eUnset(int featureID) {
		switch (featureID) {
		case 0:
			unsetFolderUUID();
			return;
		case 1:
			unsetName();
			return;
		case 2:
			unsetDescription();
			return;
		case 3:
			unsetParentUUID();
			return;
		case 4:
			unsetProcessAreaUUID();
			return;
		case 5:
			unsetShared();
			return;
		case 6:
			unsetSystem();
			return;
		case 7:
			unsetProjectAreaUUID();
			return;
		}
		super.eUnset(featureID);
	}

	/**
	 * This reports set bits, not differences from the defaults, so a feature explicitly set to
	 * null or false still counts as set.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 0:
			return isSetFolderUUID();
		case 1:
			return isSetName();
		case 2:
			return isSetDescription();
		case 3:
			return isSetParentUUID();
		case 4:
			return isSetProcessAreaUUID();
		case 5:
			return isSetShared();
		case 6:
			return isSetSystem();
		case 7:
			return isSetProjectAreaUUID();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * A proxy prints only the superclass text, without the feature list.
	 */
	public String toString() {
		if (eIsProxy())
			return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (folderUUID: ");
		// Each string prints its value only when its set bit is on, so an explicitly set null
		// prints as null and an unset one prints as <unset>.
		if ((this.ALL_FLAGS & 1) != 0)
			result.append(this.folderUUID);
		else {
			result.append("<unset>");
		}
		result.append(", name: ");
		if ((this.ALL_FLAGS & 2) != 0)
			result.append(this.name);
		else {
			result.append("<unset>");
		}
		result.append(", description: ");
		if ((this.ALL_FLAGS & 4) != 0)
			result.append(this.description);
		else {
			result.append("<unset>");
		}
		result.append(", parentUUID: ");
		if ((this.ALL_FLAGS & 8) != 0)
			result.append(this.parentUUID);
		else {
			result.append("<unset>");
		}
		result.append(", processAreaUUID: ");
		if ((this.ALL_FLAGS & 16) != 0)
			result.append(this.processAreaUUID);
		else {
			result.append("<unset>");
		}
		result.append(", shared: ");
		// Each boolean is gated on its set bit (64 or 256) and then printed from its value bit (32
		// or 128) as true or false.
		if ((this.ALL_FLAGS & 64) != 0)
			result.append((this.ALL_FLAGS & 0x20) != 0);
		else {
			result.append("<unset>");
		}
		result.append(", system: ");
		if ((this.ALL_FLAGS & 256) != 0)
			result.append((this.ALL_FLAGS & 0x80) != 0);
		else {
			result.append("<unset>");
		}
		result.append(", projectAreaUUID: ");
		if ((this.ALL_FLAGS & 512) != 0)
			result.append(this.projectAreaUUID);
		else {
			result.append("<unset>");
		}
		result.append(')');
		return result.toString();
	}
}
