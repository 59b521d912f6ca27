package com.ibm.team.containers.common.internal.rest.dto.impl;

import com.ibm.team.containers.common.internal.rest.dto.ItemHandleDTO;
import com.ibm.team.containers.common.internal.rest.dto.RestDtoPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * The REST form of an item handle: the item's id, type name and type namespace as strings, each
 * unsettable. The flag bits 0 to 2 are this class's; subclasses use the bits from 3 on.
 */
public class ItemHandleDTOImpl extends EObjectImpl implements ItemHandleDTO {
    protected int ALL_FLAGS = 0;

    protected static final String ITEM_ID_EDEFAULT = null;

    protected String itemId = ITEM_ID_EDEFAULT;

    protected static final int ITEM_ID_ESETFLAG = 1 << 0;

    protected static final String ITEM_TYPE_EDEFAULT = null;

    protected String itemType = ITEM_TYPE_EDEFAULT;

    protected static final int ITEM_TYPE_ESETFLAG = 1 << 1;

    protected static final String ITEM_NAMESPACE_EDEFAULT = null;

    protected String itemNamespace = ITEM_NAMESPACE_EDEFAULT;

    protected static final int ITEM_NAMESPACE_ESETFLAG = 1 << 2;

    protected ItemHandleDTOImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return RestDtoPackage.Literals.ITEM_HANDLE_DTO;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String newItemId) {
        String oldItemId = itemId;
        itemId = newItemId;
        boolean oldItemIdESet = (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
        ALL_FLAGS |= ITEM_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    RestDtoPackage.ITEM_HANDLE_DTO__ITEM_ID, oldItemId, itemId,
                    !oldItemIdESet));
    }

    public void unsetItemId() {
        String oldItemId = itemId;
        boolean oldItemIdESet = (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
        itemId = ITEM_ID_EDEFAULT;
        ALL_FLAGS &= ~ITEM_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    RestDtoPackage.ITEM_HANDLE_DTO__ITEM_ID, oldItemId,
                    ITEM_ID_EDEFAULT, oldItemIdESet));
    }

    public boolean isSetItemId() {
        return (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String newItemType) {
        String oldItemType = itemType;
        itemType = newItemType;
        boolean oldItemTypeESet = (ALL_FLAGS & ITEM_TYPE_ESETFLAG) != 0;
        ALL_FLAGS |= ITEM_TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    RestDtoPackage.ITEM_HANDLE_DTO__ITEM_TYPE, oldItemType, itemType,
                    !oldItemTypeESet));
    }

    public void unsetItemType() {
        String oldItemType = itemType;
        boolean oldItemTypeESet = (ALL_FLAGS & ITEM_TYPE_ESETFLAG) != 0;
        itemType = ITEM_TYPE_EDEFAULT;
        ALL_FLAGS &= ~ITEM_TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    RestDtoPackage.ITEM_HANDLE_DTO__ITEM_TYPE, oldItemType,
                    ITEM_TYPE_EDEFAULT, oldItemTypeESet));
    }

    public boolean isSetItemType() {
        return (ALL_FLAGS & ITEM_TYPE_ESETFLAG) != 0;
    }

    public String getItemNamespace() {
        return itemNamespace;
    }

    public void setItemNamespace(String newItemNamespace) {
        String oldItemNamespace = itemNamespace;
        itemNamespace = newItemNamespace;
        boolean oldItemNamespaceESet = (ALL_FLAGS & ITEM_NAMESPACE_ESETFLAG) != 0;
        ALL_FLAGS |= ITEM_NAMESPACE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    RestDtoPackage.ITEM_HANDLE_DTO__ITEM_NAMESPACE, oldItemNamespace, itemNamespace,
                    !oldItemNamespaceESet));
    }

    public void unsetItemNamespace() {
        String oldItemNamespace = itemNamespace;
        boolean oldItemNamespaceESet = (ALL_FLAGS & ITEM_NAMESPACE_ESETFLAG) != 0;
        itemNamespace = ITEM_NAMESPACE_EDEFAULT;
        ALL_FLAGS &= ~ITEM_NAMESPACE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    RestDtoPackage.ITEM_HANDLE_DTO__ITEM_NAMESPACE, oldItemNamespace,
                    ITEM_NAMESPACE_EDEFAULT, oldItemNamespaceESet));
    }

    public boolean isSetItemNamespace() {
        return (ALL_FLAGS & ITEM_NAMESPACE_ESETFLAG) != 0;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case RestDtoPackage.ITEM_HANDLE_DTO__ITEM_ID:
            return getItemId();
        case RestDtoPackage.ITEM_HANDLE_DTO__ITEM_TYPE:
            return getItemType();
        case RestDtoPackage.ITEM_HANDLE_DTO__ITEM_NAMESPACE:
            return getItemNamespace();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case RestDtoPackage.ITEM_HANDLE_DTO__ITEM_ID:
            setItemId((String) newValue);
            return;
        case RestDtoPackage.ITEM_HANDLE_DTO__ITEM_TYPE:
            setItemType((String) newValue);
            return;
        case RestDtoPackage.ITEM_HANDLE_DTO__ITEM_NAMESPACE:
            setItemNamespace((String) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID) {
        case RestDtoPackage.ITEM_HANDLE_DTO__ITEM_ID:
            unsetItemId();
            return;
        case RestDtoPackage.ITEM_HANDLE_DTO__ITEM_TYPE:
            unsetItemType();
            return;
        case RestDtoPackage.ITEM_HANDLE_DTO__ITEM_NAMESPACE:
            unsetItemNamespace();
            return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case RestDtoPackage.ITEM_HANDLE_DTO__ITEM_ID:
            return isSetItemId();
        case RestDtoPackage.ITEM_HANDLE_DTO__ITEM_TYPE:
            return isSetItemType();
        case RestDtoPackage.ITEM_HANDLE_DTO__ITEM_NAMESPACE:
            return isSetItemNamespace();
        }
        return super.eIsSet(featureID);
    }

    public String toString() {
        if (eIsProxy())
            return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (itemId: "); //$NON-NLS-1$
        if ((ALL_FLAGS & ITEM_ID_ESETFLAG) != 0)
            result.append(itemId);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", itemType: "); //$NON-NLS-1$
        if ((ALL_FLAGS & ITEM_TYPE_ESETFLAG) != 0)
            result.append(itemType);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", itemNamespace: "); //$NON-NLS-1$
        if ((ALL_FLAGS & ITEM_NAMESPACE_ESETFLAG) != 0)
            result.append(itemNamespace);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(')');
        return result.toString();
    }
}
