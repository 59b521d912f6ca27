package com.ibm.team.containers.common.internal.dto.impl;

import com.ibm.team.containers.common.internal.dto.DtoPackage;
import com.ibm.team.containers.common.internal.dto.ItemContainerQueryResult;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeEList;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Item Container Query Result</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.containers.common.internal.dto.impl.ItemContainerQueryResultImpl#getNextPageToken <em>Next Page Token</em>}</li>
 *   <li>{@link com.ibm.team.containers.common.internal.dto.impl.ItemContainerQueryResultImpl#getItems <em>Items</em>}</li>
 *   <li>{@link com.ibm.team.containers.common.internal.dto.impl.ItemContainerQueryResultImpl#getInaccessibleItems <em>Inaccessible Items</em>}</li>
 * </ul>
 *
 * @extends EObjectImpl
 * @implements ItemContainerQueryResult
 */
public class ItemContainerQueryResultImpl extends EObjectImpl implements ItemContainerQueryResult {
    /**
     * The flag representing whether the nextPageToken EAttribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getNextPageToken() <em>Next Page Token</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getNextPageToken()
     * @generated
     * @ordered
     */
    protected static final String NEXT_PAGE_TOKEN_EDEFAULT = null;
    /**
     * The cached value of the '{@link #getNextPageToken() <em>Next Page Token</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getNextPageToken()
     * @generated
     * @ordered
     */
    protected String nextPageToken = NEXT_PAGE_TOKEN_EDEFAULT;
    /**
     * The flag used to mark the NextPageToken attribute as set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int NEXT_PAGE_TOKEN_ESETFLAG = 1;

    /**
     * The cached value of the '{@link #getItems() <em>Items</em>}' reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getItems()
     * @generated
     * @ordered
     */
    protected EList items;

    /**
     * The cached value of the '{@link #getInaccessibleItems() <em>Inaccessible Items</em>}' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getInaccessibleItems()
     * @generated
     * @ordered
     */
    protected EList inaccessibleItems;

    protected ItemContainerQueryResultImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return DtoPackage.Literals.ITEM_CONTAINER_QUERY_RESULT;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public void setNextPageToken(final String newNextPageToken) {
        final String oldNextPageToken = nextPageToken;
        nextPageToken = newNextPageToken;
        final boolean oldNextPageTokenESet = (ALL_FLAGS & NEXT_PAGE_TOKEN_ESETFLAG) != 0;
        ALL_FLAGS |= NEXT_PAGE_TOKEN_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(
                    this,
                    Notification.SET,
                    0,
                    oldNextPageToken,
                    nextPageToken,
                    !oldNextPageTokenESet));
        }
    }

    public void unsetNextPageToken() {
        final String oldNextPageToken = nextPageToken;
        final boolean oldNextPageTokenESet = (ALL_FLAGS & NEXT_PAGE_TOKEN_ESETFLAG) != 0;
        nextPageToken = NEXT_PAGE_TOKEN_EDEFAULT;
        ALL_FLAGS &= ~NEXT_PAGE_TOKEN_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this,
                    Notification.UNSET,
                    0,
                    oldNextPageToken,
                    NEXT_PAGE_TOKEN_EDEFAULT,
                    oldNextPageTokenESet));
        }
    }

    public boolean isSetNextPageToken() {
        return (ALL_FLAGS & NEXT_PAGE_TOKEN_ESETFLAG) != 0;
    }

    public List getItems() {
        if (items == null) {
            items = new EObjectResolvingEList.Unsettable(IItemHandle.class, this, 1);
        }
        return items;
    }

    public void unsetItems() {
        if (items != null) ((InternalEList.Unsettable) items).unset();
    }

    public boolean isSetItems() {
        return items != null && ((InternalEList.Unsettable) items).isSet();
    }

    public List getInaccessibleItems() {
        if (inaccessibleItems == null) {
            inaccessibleItems = new EDataTypeEList.Unsettable(UUID.class, this, 2);
        }
        return inaccessibleItems;
    }

    public void unsetInaccessibleItems() {
        if (inaccessibleItems != null) ((InternalEList.Unsettable) inaccessibleItems).unset();
    }

    public boolean isSetInaccessibleItems() {
        return inaccessibleItems != null && ((InternalEList.Unsettable) inaccessibleItems).isSet();
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getNextPageToken();
            case 1:
                return getItems();
            case 2:
                return getInaccessibleItems();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                setNextPageToken((String) newValue);
                return;
            case 1:
                getItems().clear();
                getItems().addAll((Collection) newValue);
                return;
            case 2:
                getInaccessibleItems().clear();
                getInaccessibleItems().addAll((Collection) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetNextPageToken();
                return;
            case 1:
                unsetItems();
                return;
            case 2:
                unsetInaccessibleItems();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetNextPageToken();
            case 1:
                return isSetItems();
            case 2:
                return isSetInaccessibleItems();
        }
        return super.eIsSet(featureID);
    }

    public String toString() {
        if (eIsProxy()) return super.toString();

        final StringBuffer result = new StringBuffer(super.toString());
        result.append(" (nextPageToken: ");
        if ((ALL_FLAGS & NEXT_PAGE_TOKEN_ESETFLAG) != 0)
            result.append(nextPageToken);
        else
            result.append("<unset>");
        result.append(", inaccessibleItems: ");
        result.append(inaccessibleItems);
        result.append(')');
        return result.toString();
    }

} // ItemContainerQueryResultImpl
