package com.ibm.team.interop.common.internal.dto.impl;

import com.ibm.team.interop.common.dto.IManagerInfoDTO;
import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.interop.common.internal.dto.DtoPackage;
import com.ibm.team.interop.common.internal.dto.ManagerInfoDTO;
import com.ibm.team.repository.common.model.impl.VirtualImpl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class ManagerInfoDTOImpl extends VirtualImpl implements ManagerInfoDTO {
    protected static final String ID_EDEFAULT = null;

    protected String id = ID_EDEFAULT;

    /**
     * The flag representing whether the '{@link #getId() <em>Id</em>}' attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getId()
     * @generated
     * @ordered
     */
    protected static final int ID_ESETFLAG = 1 << 0;

    protected static final String NAME_EDEFAULT = null;

    protected String name = NAME_EDEFAULT;

    /**
     * The flag representing whether the '{@link #getName() <em>Name</em>}' attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getName()
     * @generated
     * @ordered
     */
    protected static final int NAME_ESETFLAG = 1 << 1;

    /**
     * The cached value of the '{@link #getTypeInfo() <em>Type Info</em>}' containment reference list.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getTypeInfo()
     * @generated
     * @ordered
     */
    protected EList typeInfo;

    /**
     * The flags representing which features have been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected int ALL_FLAGS = 0;

    /**
     * The offset correction for this class
     */
    private static final int EOFFSET_CORRECTION = DtoPackage.Literals.MANAGER_INFO_DTO.getFeatureID(DtoPackage.Literals.MANAGER_INFO_DTO__ID)
            - 0;

    protected ManagerInfoDTOImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return DtoPackage.Literals.MANAGER_INFO_DTO;
    }

    public String getId() {
        return id;
    }

    public void setId(String newId) {
        String oldId = id;
        id = newId;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        ALL_FLAGS |= ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0 + EOFFSET_CORRECTION, oldId, id, !oldIdESet));
    }

    public void unsetId() {
        String oldId = id;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        id = ID_EDEFAULT;
        ALL_FLAGS &= ~ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0 + EOFFSET_CORRECTION, oldId, ID_EDEFAULT,
                    oldIdESet));
    }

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
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
    }

    public void unsetName() {
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT,
                    oldNameESet));
    }

    public boolean isSetName() {
        return (ALL_FLAGS & NAME_ESETFLAG) != 0;
    }

    public List getTypeInfo() {
        if (typeInfo == null) {
            typeInfo = new EObjectContainmentEList.Unsettable(ITypeInfoDTO.class, this, 2 + EOFFSET_CORRECTION);
        }
        return typeInfo;
    }

    public void unsetTypeInfo() {
        if (typeInfo != null)
            ((InternalEList.Unsettable) typeInfo).unset();
    }

    public boolean isSetTypeInfo() {
        return typeInfo != null && ((InternalEList.Unsettable) typeInfo).isSet();
    }

    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 2:
            return ((InternalEList) (getTypeInfo())).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 0:
            return getId();
        case 1:
            return getName();
        case 2:
            return getTypeInfo();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 0:
            setId((String) newValue);
            return;
        case 1:
            setName((String) newValue);
            return;
        case 2:
            getTypeInfo().clear();
            getTypeInfo().addAll((Collection) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 0:
            unsetId();
            return;
        case 1:
            unsetName();
            return;
        case 2:
            unsetTypeInfo();
            return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 0:
            return isSetId();
        case 1:
            return isSetName();
        case 2:
            return isSetTypeInfo();
        }
        return super.eIsSet(featureID);
    }

    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == IManagerInfoDTO.class) {
            return -1;
        }
        if (baseClass == ManagerInfoDTO.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
            case 0:
                return 0 + EOFFSET_CORRECTION; //ManagerInfoDTO.ID

            case 1:
                return 1 + EOFFSET_CORRECTION; //ManagerInfoDTO.NAME

            case 2:
                return 2 + EOFFSET_CORRECTION; //ManagerInfoDTO.TYPE_INFO

            default:
                return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (id: ");
        if ((ALL_FLAGS & ID_ESETFLAG) != 0)
            result.append(id);
        else
            result.append("<unset>"); //$NON-NLS-1$

        result.append(", name: ");
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
            result.append(name);
        else
            result.append("<unset>"); //$NON-NLS-1$

        result.append(')');
        return result.toString();
    }

}
