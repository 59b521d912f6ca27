package com.ibm.team.containers.common.internal.rest.dto.impl;

import com.ibm.team.containers.common.internal.rest.dto.ItemContainerQueryResultDTO;
import com.ibm.team.containers.common.internal.rest.dto.ItemHandleDTO;
import com.ibm.team.containers.common.internal.rest.dto.RestDtoPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * The REST form of one page of a container query: the token of the next page, the ids of the
 * items the caller may not read, and the handles of the items found.
 */
public class ItemContainerQueryResultDTOImpl extends EObjectImpl implements ItemContainerQueryResultDTO {
    protected int ALL_FLAGS = 0;

    protected static final String NEXT_PAGE_TOKEN_EDEFAULT = null;

    protected String nextPageToken = NEXT_PAGE_TOKEN_EDEFAULT;

    protected static final int NEXT_PAGE_TOKEN_ESETFLAG = 1 << 0;

    protected EList inaccessibleItemIds;

    protected EList items;

    protected ItemContainerQueryResultDTOImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return RestDtoPackage.Literals.ITEM_CONTAINER_QUERY_RESULT_DTO;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public void setNextPageToken(String newNextPageToken) {
        String oldNextPageToken = nextPageToken;
        nextPageToken = newNextPageToken;
        boolean oldNextPageTokenESet = (ALL_FLAGS & NEXT_PAGE_TOKEN_ESETFLAG) != 0;
        ALL_FLAGS |= NEXT_PAGE_TOKEN_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    RestDtoPackage.ITEM_CONTAINER_QUERY_RESULT_DTO__NEXT_PAGE_TOKEN,
                    oldNextPageToken, nextPageToken, !oldNextPageTokenESet));
    }

    public void unsetNextPageToken() {
        String oldNextPageToken = nextPageToken;
        boolean oldNextPageTokenESet = (ALL_FLAGS & NEXT_PAGE_TOKEN_ESETFLAG) != 0;
        nextPageToken = NEXT_PAGE_TOKEN_EDEFAULT;
        ALL_FLAGS &= ~NEXT_PAGE_TOKEN_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    RestDtoPackage.ITEM_CONTAINER_QUERY_RESULT_DTO__NEXT_PAGE_TOKEN,
                    oldNextPageToken, NEXT_PAGE_TOKEN_EDEFAULT, oldNextPageTokenESet));
    }

    public boolean isSetNextPageToken() {
        return (ALL_FLAGS & NEXT_PAGE_TOKEN_ESETFLAG) != 0;
    }

    public List getInaccessibleItemIds() {
        if (inaccessibleItemIds == null) {
            inaccessibleItemIds = new EDataTypeUniqueEList.Unsettable(String.class, this,
                    RestDtoPackage.ITEM_CONTAINER_QUERY_RESULT_DTO__INACCESSIBLE_ITEM_IDS);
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

    public List getItems() {
        if (items == null) {
            items = new EObjectResolvingEList.Unsettable(ItemHandleDTO.class, this,
                    RestDtoPackage.ITEM_CONTAINER_QUERY_RESULT_DTO__ITEMS);
        }
        return items;
    }

    public void unsetItems() {
        if (items != null)
            ((InternalEList.Unsettable) items).unset();
    }

    public boolean isSetItems() {
        return items != null && ((InternalEList.Unsettable) items).isSet();
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case RestDtoPackage.ITEM_CONTAINER_QUERY_RESULT_DTO__NEXT_PAGE_TOKEN:
            return getNextPageToken();
        case RestDtoPackage.ITEM_CONTAINER_QUERY_RESULT_DTO__INACCESSIBLE_ITEM_IDS:
            return getInaccessibleItemIds();
        case RestDtoPackage.ITEM_CONTAINER_QUERY_RESULT_DTO__ITEMS:
            return getItems();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case RestDtoPackage.ITEM_CONTAINER_QUERY_RESULT_DTO__NEXT_PAGE_TOKEN:
            setNextPageToken((String) newValue);
            return;
        case RestDtoPackage.ITEM_CONTAINER_QUERY_RESULT_DTO__INACCESSIBLE_ITEM_IDS:
            getInaccessibleItemIds().clear();
            getInaccessibleItemIds().addAll((Collection) newValue);
            return;
        case RestDtoPackage.ITEM_CONTAINER_QUERY_RESULT_DTO__ITEMS:
            getItems().clear();
            getItems().addAll((Collection) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID) {
        case RestDtoPackage.ITEM_CONTAINER_QUERY_RESULT_DTO__NEXT_PAGE_TOKEN:
            unsetNextPageToken();
            return;
        case RestDtoPackage.ITEM_CONTAINER_QUERY_RESULT_DTO__INACCESSIBLE_ITEM_IDS:
            unsetInaccessibleItemIds();
            return;
        case RestDtoPackage.ITEM_CONTAINER_QUERY_RESULT_DTO__ITEMS:
            unsetItems();
            return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case RestDtoPackage.ITEM_CONTAINER_QUERY_RESULT_DTO__NEXT_PAGE_TOKEN:
            return isSetNextPageToken();
        case RestDtoPackage.ITEM_CONTAINER_QUERY_RESULT_DTO__INACCESSIBLE_ITEM_IDS:
            return isSetInaccessibleItemIds();
        case RestDtoPackage.ITEM_CONTAINER_QUERY_RESULT_DTO__ITEMS:
            return isSetItems();
        }
        return super.eIsSet(featureID);
    }

    public String toString() {
        if (eIsProxy())
            return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (nextPageToken: "); //$NON-NLS-1$
        if ((ALL_FLAGS & NEXT_PAGE_TOKEN_ESETFLAG) != 0)
            result.append(nextPageToken);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", inaccessibleItemIds: "); //$NON-NLS-1$
        result.append(inaccessibleItemIds);
        result.append(')');
        return result.toString();
    }
}
