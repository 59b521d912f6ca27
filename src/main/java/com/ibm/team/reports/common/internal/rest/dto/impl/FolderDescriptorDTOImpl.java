package com.ibm.team.reports.common.internal.rest.dto.impl;

import com.ibm.team.reports.common.internal.rest.dto.FolderDescriptorDTO;
import com.ibm.team.reports.common.internal.rest.dto.RestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.sdo.impl.EDataObjectImpl;

/**
 * An implementation of the model object '<em><b>Folder Descriptor DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.reports.common.internal.rest.dto.impl.FolderDescriptorDTOImpl#getFolderUUID <em>Folder UUID</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.rest.dto.impl.FolderDescriptorDTOImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.rest.dto.impl.FolderDescriptorDTOImpl#getDescription <em>Description</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.rest.dto.impl.FolderDescriptorDTOImpl#getParentUUID <em>Parent UUID</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.rest.dto.impl.FolderDescriptorDTOImpl#getTeamAreaUUID <em>Team Area UUID</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.rest.dto.impl.FolderDescriptorDTOImpl#isShared <em>Shared</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.rest.dto.impl.FolderDescriptorDTOImpl#isSystem <em>System</em>}</li>
 * </ul>
 * </p>
 */
public class FolderDescriptorDTOImpl extends EDataObjectImpl implements FolderDescriptorDTO {
    /**
     * Bit flags holding the boolean attribute values and the set state of each attribute.
     */
	protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getFolderUUID() <em>Folder UUID</em>}' attribute.
     * @see #getFolderUUID()
     */
	protected static final String FOLDER_UUID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getFolderUUID() <em>Folder UUID</em>}' attribute.
     * @see #getFolderUUID()
     */
	protected String folderUUID = FOLDER_UUID_EDEFAULT;

    /**
     * The flag representing whether the Folder UUID attribute has been set.
     */
	protected static final int FOLDER_UUID_ESETFLAG = 1 << 0;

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
	protected static final int DESCRIPTION_ESETFLAG = 1 << 2;

    /**
     * The default value of the '{@link #getParentUUID() <em>Parent UUID</em>}' attribute.
     * @see #getParentUUID()
     */
	protected static final String PARENT_UUID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getParentUUID() <em>Parent UUID</em>}' attribute.
     * @see #getParentUUID()
     */
	protected String parentUUID = PARENT_UUID_EDEFAULT;

    /**
     * The flag representing whether the Parent UUID attribute has been set.
     */
	protected static final int PARENT_UUID_ESETFLAG = 1 << 3;

    /**
     * The default value of the '{@link #getTeamAreaUUID() <em>Team Area UUID</em>}' attribute.
     * @see #getTeamAreaUUID()
     */
	protected static final String TEAM_AREA_UUID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getTeamAreaUUID() <em>Team Area UUID</em>}' attribute.
     * @see #getTeamAreaUUID()
     */
	protected String teamAreaUUID = TEAM_AREA_UUID_EDEFAULT;

    /**
     * The flag representing whether the Team Area UUID attribute has been set.
     */
	protected static final int TEAM_AREA_UUID_ESETFLAG = 1 << 4;

    /**
     * The default value of the '{@link #isShared() <em>Shared</em>}' attribute.
     * @see #isShared()
     */
	protected static final boolean SHARED_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isShared() <em>Shared</em>}' attribute.
     * @see #isShared()
     */
	protected static final int SHARED_EFLAG = 1 << 5;

    /**
     * The flag representing whether the Shared attribute has been set.
     */
	protected static final int SHARED_ESETFLAG = 1 << 6;

    /**
     * The default value of the '{@link #isSystem() <em>System</em>}' attribute.
     * @see #isSystem()
     */
	protected static final boolean SYSTEM_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isSystem() <em>System</em>}' attribute.
     * @see #isSystem()
     */
	protected static final int SYSTEM_EFLAG = 1 << 7;

    /**
     * The flag representing whether the System attribute has been set.
     */
	protected static final int SYSTEM_ESETFLAG = 1 << 8;

    /**
     * ALL_FLAGS packs one set bit per attribute. Bits 0 to 4 hold the set state of the five
     * strings. Shared uses bit 5 for its value and bit 6 for its set state, and System uses bits 7
     * and 8. A new flag must take an unused bit, no higher than bit 31.
     */
    protected FolderDescriptorDTOImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return RestPackage.Literals.FOLDER_DESCRIPTOR_DTO;
    }

	/**
	 * An unset attribute and one explicitly set to null both return null here. Only
	 * isSetFolderUUID distinguishes them.
	 */
	public String getFolderUUID() {
		return folderUUID;
	}

	/**
	 * Null is accepted and still marks the attribute set. Feature ID 0 in the notice must match
	 * the case used in eGet, eSet, eUnset and eIsSet. The last argument is true only when the
	 * attribute moves from unset to set.
	 */
	public void setFolderUUID(String newFolderUUID) {
		String oldFolderUUID = folderUUID;
		folderUUID = newFolderUUID;
		boolean oldFolderUUIDESet = (ALL_FLAGS & FOLDER_UUID_ESETFLAG) != 0;
		ALL_FLAGS |= FOLDER_UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldFolderUUID, folderUUID, !oldFolderUUIDESet));
	}

	/**
	 * Resets to null and clears only the set bit. The UNSET notice reports a set-state change only
	 * if the attribute had been set. Calling it on an unset attribute still notifies.
	 */
	public void unsetFolderUUID() {
		String oldFolderUUID = folderUUID;
		boolean oldFolderUUIDESet = (ALL_FLAGS & FOLDER_UUID_ESETFLAG) != 0;
		folderUUID = FOLDER_UUID_EDEFAULT;
		ALL_FLAGS &= ~FOLDER_UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldFolderUUID, FOLDER_UUID_EDEFAULT, oldFolderUUIDESet));
	}

	public boolean isSetFolderUUID() {
		return (ALL_FLAGS & FOLDER_UUID_ESETFLAG) != 0;
	}

	public String getName() {
		return name;
	}

	/**
	 * Follows the same pattern as setFolderUUID under feature ID 1. Each attribute's ID equals its
	 * case in the switch statements below.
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

	public String getDescription() {
		return description;
	}

	/**
	 * Same pattern, feature ID 2.
	 */
	public void setDescription(String newDescription) {
		String oldDescription = description;
		description = newDescription;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldDescription, description, !oldDescriptionESet));
	}

	public void unsetDescription() {
		String oldDescription = description;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
	}

	public boolean isSetDescription() {
		return (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
	}

	public String getParentUUID() {
		return parentUUID;
	}

	/**
	 * Same pattern, feature ID 3.
	 */
	public void setParentUUID(String newParentUUID) {
		String oldParentUUID = parentUUID;
		parentUUID = newParentUUID;
		boolean oldParentUUIDESet = (ALL_FLAGS & PARENT_UUID_ESETFLAG) != 0;
		ALL_FLAGS |= PARENT_UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldParentUUID, parentUUID, !oldParentUUIDESet));
	}

	public void unsetParentUUID() {
		String oldParentUUID = parentUUID;
		boolean oldParentUUIDESet = (ALL_FLAGS & PARENT_UUID_ESETFLAG) != 0;
		parentUUID = PARENT_UUID_EDEFAULT;
		ALL_FLAGS &= ~PARENT_UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldParentUUID, PARENT_UUID_EDEFAULT, oldParentUUIDESet));
	}

	public boolean isSetParentUUID() {
		return (ALL_FLAGS & PARENT_UUID_ESETFLAG) != 0;
	}

	public String getTeamAreaUUID() {
		return teamAreaUUID;
	}

	/**
	 * Same pattern, feature ID 4.
	 */
	public void setTeamAreaUUID(String newTeamAreaUUID) {
		String oldTeamAreaUUID = teamAreaUUID;
		teamAreaUUID = newTeamAreaUUID;
		boolean oldTeamAreaUUIDESet = (ALL_FLAGS & TEAM_AREA_UUID_ESETFLAG) != 0;
		ALL_FLAGS |= TEAM_AREA_UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldTeamAreaUUID, teamAreaUUID, !oldTeamAreaUUIDESet));
	}

	public void unsetTeamAreaUUID() {
		String oldTeamAreaUUID = teamAreaUUID;
		boolean oldTeamAreaUUIDESet = (ALL_FLAGS & TEAM_AREA_UUID_ESETFLAG) != 0;
		teamAreaUUID = TEAM_AREA_UUID_EDEFAULT;
		ALL_FLAGS &= ~TEAM_AREA_UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldTeamAreaUUID, TEAM_AREA_UUID_EDEFAULT, oldTeamAreaUUIDESet));
	}

	public boolean isSetTeamAreaUUID() {
		return (ALL_FLAGS & TEAM_AREA_UUID_ESETFLAG) != 0;
	}

	/**
	 * Shared is read from bit 5 of ALL_FLAGS, so an unset attribute reads as false.
	 */
	public boolean isShared() {
		return (ALL_FLAGS & SHARED_EFLAG) != 0;
	}

	/**
	 * The old value is taken before bit 5 is rewritten so the notice can report it. Bit 6 is then
	 * set, even when the value is unchanged.
	 */
	public void setShared(boolean newShared) {
		boolean oldShared = (ALL_FLAGS & SHARED_EFLAG) != 0;
		if (newShared) ALL_FLAGS |= SHARED_EFLAG; else ALL_FLAGS &= ~SHARED_EFLAG;
		boolean oldSharedESet = (ALL_FLAGS & SHARED_ESETFLAG) != 0;
		ALL_FLAGS |= SHARED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldShared, newShared, !oldSharedESet));
	}

	/**
	 * Clears both the value bit and the set bit before listeners are notified, so isShared falls
	 * back to false.
	 */
	public void unsetShared() {
		boolean oldShared = (ALL_FLAGS & SHARED_EFLAG) != 0;
		boolean oldSharedESet = (ALL_FLAGS & SHARED_ESETFLAG) != 0;
		ALL_FLAGS &= ~SHARED_EFLAG;
		ALL_FLAGS &= ~SHARED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldShared, SHARED_EDEFAULT, oldSharedESet));
	}

	public boolean isSetShared() {
		return (ALL_FLAGS & SHARED_ESETFLAG) != 0;
	}

	/**
	 * System uses bits 7 and 8 in the same way Shared uses bits 5 and 6.
	 */
	public boolean isSystem() {
		return (ALL_FLAGS & SYSTEM_EFLAG) != 0;
	}

	/**
	 * The old value is taken before bit 7 is rewritten so the notice can report it. The notice
	 * uses feature ID 6.
	 */
	public void setSystem(boolean newSystem) {
		boolean oldSystem = (ALL_FLAGS & SYSTEM_EFLAG) != 0;
		if (newSystem) ALL_FLAGS |= SYSTEM_EFLAG; else ALL_FLAGS &= ~SYSTEM_EFLAG;
		boolean oldSystemESet = (ALL_FLAGS & SYSTEM_ESETFLAG) != 0;
		ALL_FLAGS |= SYSTEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldSystem, newSystem, !oldSystemESet));
	}

	/**
	 * Clears both bit 7 and bit 8, so isSystem falls back to false.
	 */
	public void unsetSystem() {
		boolean oldSystem = (ALL_FLAGS & SYSTEM_EFLAG) != 0;
		boolean oldSystemESet = (ALL_FLAGS & SYSTEM_ESETFLAG) != 0;
		ALL_FLAGS &= ~SYSTEM_EFLAG;
		ALL_FLAGS &= ~SYSTEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldSystem, SYSTEM_EDEFAULT, oldSystemESet));
	}

	public boolean isSetSystem() {
		return (ALL_FLAGS & SYSTEM_ESETFLAG) != 0;
	}

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            // Feature IDs 0 to 6 follow the order of the attributes and the IDs sent in
            // notifications. Anything else goes to EDataObjectImpl.
            case 0:
                return getFolderUUID();
            case 1:
                return getName();
            case 2:
                return getDescription();
            case 3:
                return getParentUUID();
            case 4:
                return getTeamAreaUUID();
            case 5:
                // Booleans are returned as the shared Boolean constants.
                return isShared() ? Boolean.TRUE : Boolean.FALSE;
            case 6:
                return isSystem() ? Boolean.TRUE : Boolean.FALSE;
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                // String features accept null, which sets the attribute to null and marks it set.
                setFolderUUID((String)newValue);
                return;
            case 1:
                setName((String)newValue);
                return;
            case 2:
                setDescription((String)newValue);
                return;
            case 3:
                setParentUUID((String)newValue);
                return;
            case 4:
                setTeamAreaUUID((String)newValue);
                return;
            case 5:
                // Boolean features unbox the argument, so null throws a NullPointerException
                // instead of unsetting.
                setShared(((Boolean)newValue).booleanValue());
                return;
            case 6:
                setSystem(((Boolean)newValue).booleanValue());
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            // Each case clears its own set bit and restores the default: null for strings, false
            // for booleans.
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
                unsetTeamAreaUUID();
                return;
            case 5:
                unsetShared();
                return;
            case 6:
                unsetSystem();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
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
                return isSetTeamAreaUUID();
            case 5:
                return isSetShared();
            case 6:
                return isSetSystem();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        if (eIsProxy()) return super.toString();

        // Each attribute prints <unset> when its set bit is clear. A string explicitly set to null
        // prints as null.
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (folderUUID: ");
        if ((ALL_FLAGS & FOLDER_UUID_ESETFLAG) != 0) result.append(folderUUID); else result.append("<unset>");
        result.append(", name: ");
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
        result.append(", description: ");
        if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>");
        result.append(", parentUUID: ");
        if ((ALL_FLAGS & PARENT_UUID_ESETFLAG) != 0) result.append(parentUUID); else result.append("<unset>");
        result.append(", teamAreaUUID: ");
        if ((ALL_FLAGS & TEAM_AREA_UUID_ESETFLAG) != 0) result.append(teamAreaUUID); else result.append("<unset>");
        result.append(", shared: ");
        // Boolean values are printed from their value bit only when the matching set bit is on.
        if ((ALL_FLAGS & SHARED_ESETFLAG) != 0) result.append((ALL_FLAGS & SHARED_EFLAG) != 0); else result.append("<unset>");
        result.append(", system: ");
        if ((ALL_FLAGS & SYSTEM_ESETFLAG) != 0) result.append((ALL_FLAGS & SYSTEM_EFLAG) != 0); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }
}
