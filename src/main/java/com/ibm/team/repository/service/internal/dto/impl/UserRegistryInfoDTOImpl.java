package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.UserRegistryInfoDTO;
import java.util.Collection;
import java.util.List;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * What the external user registry allows: whether it can be queried and written, and which user
 * attributes are read-only.
 * Each single-valued feature keeps whether it is set in a bit of ALL_FLAGS, apart from its value.
 */
public class UserRegistryInfoDTOImpl extends HelperImpl implements UserRegistryInfoDTO {

    /**
     * One bit a single-valued feature of this class: set while the feature holds a value.
     */
    protected int ALL_FLAGS = 0;

    protected UserRegistryInfoDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DtoPackage.Literals.USER_REGISTRY_INFO_DTO;
    }

    private static final int EOFFSET_CORRECTION = DtoPackage.Literals.USER_REGISTRY_INFO_DTO.getFeatureID(DtoPackage.Literals.USER_REGISTRY_INFO_DTO__QUERYABLE) - 1;

    protected static final boolean QUERYABLE_EDEFAULT = false;
    protected boolean queryable = QUERYABLE_EDEFAULT;

    protected static final int QUERYABLE_ESETFLAG = 1 << 0;

    public boolean isQueryable() {
        return queryable;
    }

    public void setQueryable(boolean newQueryable) {
        boolean oldQueryable = queryable;
        queryable = newQueryable;
        boolean oldQueryableESet = (ALL_FLAGS & QUERYABLE_ESETFLAG) != 0;
        ALL_FLAGS |= QUERYABLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldQueryable,
                queryable, !oldQueryableESet));
    }

    public void unsetQueryable() {
        boolean oldQueryable = queryable;
        boolean oldQueryableESet = (ALL_FLAGS & QUERYABLE_ESETFLAG) != 0;
        queryable = QUERYABLE_EDEFAULT;
        ALL_FLAGS &= ~QUERYABLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldQueryable,
                QUERYABLE_EDEFAULT, oldQueryableESet));
    }

    public boolean isSetQueryable() {
        return (ALL_FLAGS & QUERYABLE_ESETFLAG) != 0;
    }

    protected EList readOnlyAttributes;

    public List getReadOnlyAttributes() {
        if (readOnlyAttributes == null) {
            readOnlyAttributes = new EDataTypeUniqueEList.Unsettable(String.class, this, 2 + EOFFSET_CORRECTION);
        }
        return readOnlyAttributes;
    }

    public void unsetReadOnlyAttributes() {
        if (readOnlyAttributes != null) ((InternalEList.Unsettable) readOnlyAttributes).unset();
    }

    public boolean isSetReadOnlyAttributes() {
        return readOnlyAttributes != null && ((InternalEList.Unsettable) readOnlyAttributes).isSet();
    }

    protected static final boolean WRITABLE_EDEFAULT = false;
    protected boolean writable = WRITABLE_EDEFAULT;

    protected static final int WRITABLE_ESETFLAG = 1 << 1;

    public boolean isWritable() {
        return writable;
    }

    public void setWritable(boolean newWritable) {
        boolean oldWritable = writable;
        writable = newWritable;
        boolean oldWritableESet = (ALL_FLAGS & WRITABLE_ESETFLAG) != 0;
        ALL_FLAGS |= WRITABLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldWritable,
                writable, !oldWritableESet));
    }

    public void unsetWritable() {
        boolean oldWritable = writable;
        boolean oldWritableESet = (ALL_FLAGS & WRITABLE_ESETFLAG) != 0;
        writable = WRITABLE_EDEFAULT;
        ALL_FLAGS &= ~WRITABLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldWritable,
                WRITABLE_EDEFAULT, oldWritableESet));
    }

    public boolean isSetWritable() {
        return (ALL_FLAGS & WRITABLE_ESETFLAG) != 0;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return Boolean.valueOf(isQueryable());
            case 2:
                return getReadOnlyAttributes();
            case 3:
                return Boolean.valueOf(isWritable());
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                setQueryable(((Boolean) newValue).booleanValue());
                return;
            case 2:
                getReadOnlyAttributes().clear();
                getReadOnlyAttributes().addAll((Collection) newValue);
                return;
            case 3:
                setWritable(((Boolean) newValue).booleanValue());
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                unsetQueryable();
                return;
            case 2:
                unsetReadOnlyAttributes();
                return;
            case 3:
                unsetWritable();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return isSetQueryable();
            case 2:
                return isSetReadOnlyAttributes();
            case 3:
                return isSetWritable();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (queryable: ");
        if ((ALL_FLAGS & QUERYABLE_ESETFLAG) != 0) result.append(queryable); else result.append("<unset>");
        result.append(", readOnlyAttributes: ");
        result.append(readOnlyAttributes);
        result.append(", writable: ");
        if ((ALL_FLAGS & WRITABLE_ESETFLAG) != 0) result.append(writable); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
