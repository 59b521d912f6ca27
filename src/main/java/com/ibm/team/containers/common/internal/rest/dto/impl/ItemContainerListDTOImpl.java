/*
 * Holds a list of container records and a list of inaccessible item id strings, both as unsettable
 * EMF features. Each list is created on first access by its getter, and the unset and isSet
 * methods treat a list that was never created as unset. The reflective eGet, eSet, eUnset and
 * eIsSet methods route feature IDs 0 (itemContainers) and 1 (inaccessibleItemIds) to these getters
 * and pass other IDs to EObjectImpl.
 */
package com.ibm.team.containers.common.internal.rest.dto.impl;

import com.ibm.team.containers.common.internal.rest.dto.ItemContainerDTO;
import com.ibm.team.containers.common.internal.rest.dto.ItemContainerListDTO;
import com.ibm.team.containers.common.internal.rest.dto.RestDtoPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class ItemContainerListDTOImpl extends EObjectImpl implements
        ItemContainerListDTO {

    protected int ALL_FLAGS = 0;

    /**
     * Null until getItemContainers runs. It holds references to ItemContainerDTO objects that this
     * list does not contain or own.
     */
    protected EList itemContainers;

    protected EList inaccessibleItemIds;

    protected ItemContainerListDTOImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return RestDtoPackage.Literals.ITEM_CONTAINER_LIST_DTO;
    }

    public List getItemContainers() {
        if (itemContainers == null) {
            // The resolving list replaces proxy entries with their resolved objects when they are
            // read.
            itemContainers = new EObjectResolvingEList.Unsettable(
                    ItemContainerDTO.class, this,
                    RestDtoPackage.ITEM_CONTAINER_LIST_DTO__ITEM_CONTAINERS);
        }
        return itemContainers;
    }

    public void unsetItemContainers() {
        // There is nothing to clear when the list was never created.
        if (itemContainers != null)
            ((InternalEList.Unsettable) itemContainers).unset();
    }

    public boolean isSetItemContainers() {
        // Creating the list through a getter does not by itself mark it set. Only a change to its
        // content does that.
        return itemContainers != null
                && ((InternalEList.Unsettable) itemContainers).isSet();
    }

    public List getInaccessibleItemIds() {
        if (inaccessibleItemIds == null) {
            // A unique list refuses a string that is already present, so the ids never hold
            // duplicates.
            inaccessibleItemIds = new EDataTypeUniqueEList.Unsettable(
                    String.class, this,
                    RestDtoPackage.ITEM_CONTAINER_LIST_DTO__INACCESSIBLE_ITEM_IDS);
        }
        return inaccessibleItemIds;
    }

    public void unsetInaccessibleItemIds() {
        if (inaccessibleItemIds != null)
            ((InternalEList.Unsettable) inaccessibleItemIds).unset();
    }

    public boolean isSetInaccessibleItemIds() {
        return inaccessibleItemIds != null
                && ((InternalEList.Unsettable) inaccessibleItemIds).isSet();
    }

    /**
     * A reflective read creates the list as a side effect but leaves it unset.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case RestDtoPackage.ITEM_CONTAINER_LIST_DTO__ITEM_CONTAINERS:
            return getItemContainers();
        case RestDtoPackage.ITEM_CONTAINER_LIST_DTO__INACCESSIBLE_ITEM_IDS:
            return getInaccessibleItemIds();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case RestDtoPackage.ITEM_CONTAINER_LIST_DTO__ITEM_CONTAINERS:
            // Replaces the content rather than the list object, so callers already holding the
            // list see the new elements. newValue must be a Collection, and the change marks the
            // list set.
            getItemContainers().clear();
            getItemContainers().addAll((Collection) newValue);
            return;
        case RestDtoPackage.ITEM_CONTAINER_LIST_DTO__INACCESSIBLE_ITEM_IDS:
            getInaccessibleItemIds().clear();
            getInaccessibleItemIds().addAll((Collection) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID) {
        case RestDtoPackage.ITEM_CONTAINER_LIST_DTO__ITEM_CONTAINERS:
            unsetItemContainers();
            return;
        case RestDtoPackage.ITEM_CONTAINER_LIST_DTO__INACCESSIBLE_ITEM_IDS:
            unsetInaccessibleItemIds();
            return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case RestDtoPackage.ITEM_CONTAINER_LIST_DTO__ITEM_CONTAINERS:
            return isSetItemContainers();
        case RestDtoPackage.ITEM_CONTAINER_LIST_DTO__INACCESSIBLE_ITEM_IDS:
            return isSetInaccessibleItemIds();
        }
        return super.eIsSet(featureID);
    }

    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (inaccessibleItemIds: "); //$NON-NLS-1$
        // Prints null when the id list was never created. The container list is not printed.
        result.append(inaccessibleItemIds);
        result.append(')');
        return result.toString();
    }

}
