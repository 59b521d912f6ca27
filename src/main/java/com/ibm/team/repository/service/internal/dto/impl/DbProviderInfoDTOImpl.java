package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.DbProviderInfoDTO;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * The DTO of the same name, with its features kept in fields.
 * Each single-valued feature keeps whether it is set in a bit of ALL_FLAGS, apart from its value.
 */
public class DbProviderInfoDTOImpl extends EObjectImpl implements DbProviderInfoDTO {

    /**
     * One bit a single-valued feature of this class: set while the feature holds a value.
     */
    protected int ALL_FLAGS = 0;

    protected DbProviderInfoDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DtoPackage.Literals.DB_PROVIDER_INFO_DTO;
    }

    protected static final String ID_EDEFAULT = null;
    protected String id = ID_EDEFAULT;

    protected static final int ID_ESETFLAG = 1 << 0;

    public String getId() {
        return id;
    }

    public void setId(String newId) {
        String oldId = id;
        id = newId;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        ALL_FLAGS |= ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldId, id, !oldIdESet));
    }

    public void unsetId() {
        String oldId = id;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        id = ID_EDEFAULT;
        ALL_FLAGS &= ~ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldId, ID_EDEFAULT, oldIdESet));
    }

    public boolean isSetId() {
        return (ALL_FLAGS & ID_ESETFLAG) != 0;
    }

    protected static final String IMPLEMENTATION_CLASS_EDEFAULT = null;
    protected String implementationClass = IMPLEMENTATION_CLASS_EDEFAULT;

    protected static final int IMPLEMENTATION_CLASS_ESETFLAG = 1 << 1;

    public String getImplementationClass() {
        return implementationClass;
    }

    public void setImplementationClass(String newImplementationClass) {
        String oldImplementationClass = implementationClass;
        implementationClass = newImplementationClass;
        boolean oldImplementationClassESet = (ALL_FLAGS & IMPLEMENTATION_CLASS_ESETFLAG) != 0;
        ALL_FLAGS |= IMPLEMENTATION_CLASS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldImplementationClass,
                implementationClass, !oldImplementationClassESet));
    }

    public void unsetImplementationClass() {
        String oldImplementationClass = implementationClass;
        boolean oldImplementationClassESet = (ALL_FLAGS & IMPLEMENTATION_CLASS_ESETFLAG) != 0;
        implementationClass = IMPLEMENTATION_CLASS_EDEFAULT;
        ALL_FLAGS &= ~IMPLEMENTATION_CLASS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldImplementationClass,
                IMPLEMENTATION_CLASS_EDEFAULT, oldImplementationClassESet));
    }

    public boolean isSetImplementationClass() {
        return (ALL_FLAGS & IMPLEMENTATION_CLASS_ESETFLAG) != 0;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getId();
            case 1:
                return getImplementationClass();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                setId((String) newValue);
                return;
            case 1:
                setImplementationClass((String) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetId();
                return;
            case 1:
                unsetImplementationClass();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetId();
            case 1:
                return isSetImplementationClass();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (id: ");
        if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
        result.append(", implementationClass: ");
        if ((ALL_FLAGS & IMPLEMENTATION_CLASS_ESETFLAG) != 0) result.append(implementationClass); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
