/*
 * Holds a named container record with an owner reference, on top of the item id, type and
 * namespace inherited from ItemHandleDTOImpl. Each of its two features keeps a value field plus a
 * bit in the inherited ALL_FLAGS word, so a feature explicitly set to null is told apart from one
 * never set. The typed accessors do the work and fire EMF notifications. The reflective eGet,
 * eSet, eUnset and eIsSet methods map feature IDs 3 (name) and 4 (owner) onto those accessors and
 * pass IDs 0 to 2 to the superclass.
 */
package com.ibm.team.containers.common.internal.rest.dto.impl;

import com.ibm.team.containers.common.internal.rest.dto.ItemContainerDTO;
import com.ibm.team.containers.common.internal.rest.dto.ItemHandleDTO;
import com.ibm.team.containers.common.internal.rest.dto.RestDtoPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class ItemContainerDTOImpl extends ItemHandleDTOImpl implements
        ItemContainerDTO {

    protected static final String NAME_EDEFAULT = null;

    protected String name = NAME_EDEFAULT;

    /**
     * Bit value 8 in ALL_FLAGS. This bit and OWNER_ESETFLAG (16) must not share a bit with any
     * other flag kept in that word, or setting one feature would report another as set.
     */
    protected static final int NAME_ESETFLAG = 1 << 3;

    /**
     * Starts null and unset, and may hold an unresolved proxy until getOwner resolves it.
     */
    protected ItemHandleDTO owner;

    protected static final int OWNER_ESETFLAG = 1 << 4;

    protected ItemContainerDTOImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return RestDtoPackage.Literals.ITEM_CONTAINER_DTO;
    }

    public String getName() {
        return name;
    }

    public void setName(String newName) {
        String oldName = name;
        name = newName;
        // The old set state is read before the flag is raised. The notification's last argument is
        // therefore true only for the first set after construction or after an unset. Setting null
        // still marks the feature set.
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    RestDtoPackage.ITEM_CONTAINER_DTO__NAME, oldName, name,
                    !oldNameESet));
    }

    public void unsetName() {
        String oldName = name;
        // Read before the flag is cleared, so the UNSET notification reports a set-state change
        // only if the name had been set.
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    RestDtoPackage.ITEM_CONTAINER_DTO__NAME, oldName,
                    NAME_EDEFAULT, oldNameESet));
    }

    public boolean isSetName() {
        return (ALL_FLAGS & NAME_ESETFLAG) != 0;
    }

    public ItemHandleDTO getOwner() {
        // A proxy owner is replaced in the field by its resolved object. A RESOLVE notification
        // goes out only when resolution returned a different object, so a proxy that cannot be
        // resolved stays in place.
        if (owner != null && ((EObject) owner).eIsProxy()) {
            InternalEObject oldOwner = (InternalEObject) owner;
            owner = (ItemHandleDTO) eResolveProxy(oldOwner);
            if (owner != oldOwner) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE,
                            RestDtoPackage.ITEM_CONTAINER_DTO__OWNER,
                            oldOwner, owner));
            }
        }
        return owner;
    }

    /**
     * Returns the field as stored, proxy or not, and sends no notification.
     */
    public ItemHandleDTO basicGetOwner() {
        return owner;
    }

    public void setOwner(ItemHandleDTO newOwner) {
        ItemHandleDTO oldOwner = owner;
        owner = newOwner;
        boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0;
        ALL_FLAGS |= OWNER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    RestDtoPackage.ITEM_CONTAINER_DTO__OWNER, oldOwner, owner,
                    !oldOwnerESet));
    }

    public void unsetOwner() {
        ItemHandleDTO oldOwner = owner;
        boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0;
        owner = null;
        ALL_FLAGS &= ~OWNER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    RestDtoPackage.ITEM_CONTAINER_DTO__OWNER, oldOwner, null,
                    oldOwnerESet));
    }

    public boolean isSetOwner() {
        return (ALL_FLAGS & OWNER_ESETFLAG) != 0;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case RestDtoPackage.ITEM_CONTAINER_DTO__NAME:
            return getName();
        case RestDtoPackage.ITEM_CONTAINER_DTO__OWNER:
            // With resolve false the owner may come back still a proxy.
            if (resolve)
                return getOwner();
            return basicGetOwner();
        }
        // Feature IDs 0 to 2 belong to the inherited handle attributes.
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case RestDtoPackage.ITEM_CONTAINER_DTO__NAME:
            // A value of another type throws ClassCastException here.
            setName((String) newValue);
            return;
        case RestDtoPackage.ITEM_CONTAINER_DTO__OWNER:
            setOwner((ItemHandleDTO) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID) {
        case RestDtoPackage.ITEM_CONTAINER_DTO__NAME:
            unsetName();
            return;
        case RestDtoPackage.ITEM_CONTAINER_DTO__OWNER:
            unsetOwner();
            return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case RestDtoPackage.ITEM_CONTAINER_DTO__NAME:
            return isSetName();
        case RestDtoPackage.ITEM_CONTAINER_DTO__OWNER:
            return isSetOwner();
        }
        return super.eIsSet(featureID);
    }

    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (name: "); //$NON-NLS-1$
        // Tests the flag rather than null, so an unset name prints <unset> while a name set to
        // null prints null. The owner is never printed.
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
            result.append(name);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(')');
        return result.toString();
    }

}
