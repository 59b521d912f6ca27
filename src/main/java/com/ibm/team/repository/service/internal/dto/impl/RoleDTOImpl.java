package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.RoleDTO;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * A repository role: its item id and name.
 * Each single-valued feature keeps whether it is set in a bit of ALL_FLAGS, apart from its value.
 */
public class RoleDTOImpl extends EObjectImpl implements RoleDTO {

    /**
     * One bit a single-valued feature of this class: set while the feature holds a value.
     */
    protected int ALL_FLAGS = 0;

    protected RoleDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DtoPackage.Literals.ROLE_DTO;
    }

    protected static final String ITEM_ID_EDEFAULT = null;
    protected String itemId = ITEM_ID_EDEFAULT;

    protected static final int ITEM_ID_ESETFLAG = 1 << 0;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String newItemId) {
        String oldItemId = itemId;
        itemId = newItemId;
        boolean oldItemIdESet = (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
        ALL_FLAGS |= ITEM_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldItemId, itemId, !oldItemIdESet));
    }

    public void unsetItemId() {
        String oldItemId = itemId;
        boolean oldItemIdESet = (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
        itemId = ITEM_ID_EDEFAULT;
        ALL_FLAGS &= ~ITEM_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldItemId, ITEM_ID_EDEFAULT,
                oldItemIdESet));
    }

    public boolean isSetItemId() {
        return (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
    }

    protected static final String NAME_EDEFAULT = null;
    protected String name = NAME_EDEFAULT;

    protected static final int NAME_ESETFLAG = 1 << 1;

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

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getItemId();
            case 1:
                return getName();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                setItemId((String) newValue);
                return;
            case 1:
                setName((String) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetItemId();
                return;
            case 1:
                unsetName();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetItemId();
            case 1:
                return isSetName();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (itemId: ");
        if ((ALL_FLAGS & ITEM_ID_ESETFLAG) != 0) result.append(itemId); else result.append("<unset>");
        result.append(", name: ");
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
