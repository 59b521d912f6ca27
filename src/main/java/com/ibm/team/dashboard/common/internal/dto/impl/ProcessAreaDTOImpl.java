package com.ibm.team.dashboard.common.internal.dto.impl;

import com.ibm.team.dashboard.common.internal.dto.DtoPackage;
import com.ibm.team.dashboard.common.internal.dto.ProcessAreaDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class ProcessAreaDTOImpl extends EObjectImpl implements ProcessAreaDTO {
    /**
     * Bit field holding the "is set" flags and the boolean attribute values.
     * @generated
     * @ordered
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getItemId() <em>Item Id</em>}' attribute.
     * @see #getItemId()
     * @generated
     * @ordered
     */
    protected static final String ITEM_ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getItemId() <em>Item Id</em>}' attribute.
     * @see #getItemId()
     * @generated
     * @ordered
     */
    protected String itemId = ITEM_ID_EDEFAULT;

    /**
     * The flag representing whether the Item Id attribute has been set.
     * @generated
     * @ordered
     */
    protected static final int ITEM_ID_ESETFLAG = 1 << 0;

    /**
     * The default value of the '{@link #getName() <em>Name</em>}' attribute.
     * @see #getName()
     * @generated
     * @ordered
     */
    protected static final String NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
     * @see #getName()
     * @generated
     * @ordered
     */
    protected String name = NAME_EDEFAULT;

    /**
     * The flag representing whether the Name attribute has been set.
     * @generated
     * @ordered
     */
    protected static final int NAME_ESETFLAG = 1 << 1;

    /**
     * The cached value of the '{@link #getPath() <em>Path</em>}' attribute list.
     * @see #getPath()
     * @generated
     * @ordered
     */
    protected EList path;

    /**
     * The cached value of the '{@link #getChildren() <em>Children</em>}' containment reference list.
     * @see #getChildren()
     * @generated
     * @ordered
     */
    protected EList children;

    /**
     * The default value of the '{@link #isMember() <em>Member</em>}' attribute.
     * @see #isMember()
     * @generated
     * @ordered
     */
    protected static final boolean MEMBER_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isMember() <em>Member</em>}' attribute.
     * @see #isMember()
     * @generated
     * @ordered
     */
    protected static final int MEMBER_EFLAG = 1 << 2;

    /**
     * The flag representing whether the Member attribute has been set.
     * @generated
     * @ordered
     */
    protected static final int MEMBER_ESETFLAG = 1 << 3;

    /**
     * The default value of the '{@link #isCanDelete() <em>Can Delete</em>}' attribute.
     * @see #isCanDelete()
     * @generated
     * @ordered
     */
    protected static final boolean CAN_DELETE_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isCanDelete() <em>Can Delete</em>}' attribute.
     * @see #isCanDelete()
     * @generated
     * @ordered
     */
    protected static final int CAN_DELETE_EFLAG = 1 << 4;

    /**
     * The flag representing whether the Can Delete attribute has been set.
     * @generated
     * @ordered
     */
    protected static final int CAN_DELETE_ESETFLAG = 1 << 5;

    /**
     * @generated
     */
    protected ProcessAreaDTOImpl() {
        super();
    }

    /**
     * @generated
     */
    protected EClass eStaticClass() {
        return DtoPackage.Literals.PROCESS_AREA_DTO;
    }

    /**
     * @generated
     */
    public String getItemId() {
        return itemId;
    }

    /**
     * @generated
     */
    public void setItemId(String newItemId) {
        String oldItemId = itemId;
        itemId = newItemId;
        boolean oldItemIdESet = (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
        ALL_FLAGS |= ITEM_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldItemId, itemId, !oldItemIdESet));
    }

    /**
     * @generated
     */
    public void unsetItemId() {
        String oldItemId = itemId;
        boolean oldItemIdESet = (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
        itemId = ITEM_ID_EDEFAULT;
        ALL_FLAGS &= ~ITEM_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldItemId, ITEM_ID_EDEFAULT, oldItemIdESet));
    }

    /**
     * @generated
     */
    public boolean isSetItemId() {
        return (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
    }

    /**
     * @generated
     */
    public String getName() {
        return name;
    }

    /**
     * @generated
     */
    public void setName(String newName) {
        String oldName = name;
        name = newName;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldName, name, !oldNameESet));
    }

    /**
     * @generated
     */
    public void unsetName() {
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldName, NAME_EDEFAULT, oldNameESet));
    }

    /**
     * @generated
     */
    public boolean isSetName() {
        return (ALL_FLAGS & NAME_ESETFLAG) != 0;
    }

    /**
     * @generated
     */
    public List getPath() {
        if (path == null) {
            path = new EDataTypeUniqueEList.Unsettable(String.class, this, 2);
        }
        return path;
    }

    /**
     * @generated
     */
    public void unsetPath() {
        if (path != null)
            ((InternalEList.Unsettable)path).unset();
    }

    /**
     * @generated
     */
    public boolean isSetPath() {
        return path != null && ((InternalEList.Unsettable)path).isSet();
    }

    /**
     * @generated
     */
    public List getChildren() {
        if (children == null) {
            children = new EObjectContainmentEList.Unsettable(ProcessAreaDTO.class, this, 3);
        }
        return children;
    }

    /**
     * @generated
     */
    public void unsetChildren() {
        if (children != null)
            ((InternalEList.Unsettable)children).unset();
    }

    /**
     * @generated
     */
    public boolean isSetChildren() {
        return children != null && ((InternalEList.Unsettable)children).isSet();
    }

    /**
     * @generated
     */
    public boolean isMember() {
        return (ALL_FLAGS & MEMBER_EFLAG) != 0;
    }

    /**
     * @generated
     */
    public void setMember(boolean newMember) {
        boolean oldMember = (ALL_FLAGS & MEMBER_EFLAG) != 0;
        if (newMember) ALL_FLAGS |= MEMBER_EFLAG; else ALL_FLAGS &= ~MEMBER_EFLAG;
        boolean oldMemberESet = (ALL_FLAGS & MEMBER_ESETFLAG) != 0;
        ALL_FLAGS |= MEMBER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4, oldMember, newMember, !oldMemberESet));
    }

    /**
     * @generated
     */
    public void unsetMember() {
        boolean oldMember = (ALL_FLAGS & MEMBER_EFLAG) != 0;
        boolean oldMemberESet = (ALL_FLAGS & MEMBER_ESETFLAG) != 0;
        ALL_FLAGS &= ~MEMBER_EFLAG;
        ALL_FLAGS &= ~MEMBER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldMember, MEMBER_EDEFAULT, oldMemberESet));
    }

    /**
     * @generated
     */
    public boolean isSetMember() {
        return (ALL_FLAGS & MEMBER_ESETFLAG) != 0;
    }

    /**
     * @generated
     */
    public boolean isCanDelete() {
        return (ALL_FLAGS & CAN_DELETE_EFLAG) != 0;
    }

    /**
     * @generated
     */
    public void setCanDelete(boolean newCanDelete) {
        boolean oldCanDelete = (ALL_FLAGS & CAN_DELETE_EFLAG) != 0;
        if (newCanDelete) ALL_FLAGS |= CAN_DELETE_EFLAG; else ALL_FLAGS &= ~CAN_DELETE_EFLAG;
        boolean oldCanDeleteESet = (ALL_FLAGS & CAN_DELETE_ESETFLAG) != 0;
        ALL_FLAGS |= CAN_DELETE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5, oldCanDelete, newCanDelete, !oldCanDeleteESet));
    }

    /**
     * @generated
     */
    public void unsetCanDelete() {
        boolean oldCanDelete = (ALL_FLAGS & CAN_DELETE_EFLAG) != 0;
        boolean oldCanDeleteESet = (ALL_FLAGS & CAN_DELETE_ESETFLAG) != 0;
        ALL_FLAGS &= ~CAN_DELETE_EFLAG;
        ALL_FLAGS &= ~CAN_DELETE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldCanDelete, CAN_DELETE_EDEFAULT, oldCanDeleteESet));
    }

    /**
     * @generated
     */
    public boolean isSetCanDelete() {
        return (ALL_FLAGS & CAN_DELETE_ESETFLAG) != 0;
    }

    /**
     * @generated
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID) {
            case 3:
                return ((InternalEList)getChildren()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    /**
     * @generated
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getItemId();
            case 1:
                return getName();
            case 2:
                return getPath();
            case 3:
                return getChildren();
            case 4:
                return isMember() ? Boolean.TRUE : Boolean.FALSE;
            case 5:
                return isCanDelete() ? Boolean.TRUE : Boolean.FALSE;
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * @generated
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                setItemId((String)newValue);
                return;
            case 1:
                setName((String)newValue);
                return;
            case 2:
                getPath().clear();
                getPath().addAll((Collection)newValue);
                return;
            case 3:
                getChildren().clear();
                getChildren().addAll((Collection)newValue);
                return;
            case 4:
                setMember(((Boolean)newValue).booleanValue());
                return;
            case 5:
                setCanDelete(((Boolean)newValue).booleanValue());
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * @generated
     */
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetItemId();
                return;
            case 1:
                unsetName();
                return;
            case 2:
                unsetPath();
                return;
            case 3:
                unsetChildren();
                return;
            case 4:
                unsetMember();
                return;
            case 5:
                unsetCanDelete();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * @generated
     */
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetItemId();
            case 1:
                return isSetName();
            case 2:
                return isSetPath();
            case 3:
                return isSetChildren();
            case 4:
                return isSetMember();
            case 5:
                return isSetCanDelete();
        }
        return super.eIsSet(featureID);
    }

    /**
     * @generated
     */
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (itemId: ");
        if ((ALL_FLAGS & ITEM_ID_ESETFLAG) != 0) result.append(itemId); else result.append("<unset>");
        result.append(", name: ");
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
        result.append(", path: ");
        result.append(path);
        result.append(", member: ");
        if ((ALL_FLAGS & MEMBER_ESETFLAG) != 0) result.append((ALL_FLAGS & MEMBER_EFLAG) != 0); else result.append("<unset>");
        result.append(", canDelete: ");
        if ((ALL_FLAGS & CAN_DELETE_ESETFLAG) != 0) result.append((ALL_FLAGS & CAN_DELETE_EFLAG) != 0); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
