package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.ExtensionServiceDTO;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * The DTO of the same name, with its features kept in fields.
 * Each single-valued feature keeps whether it is set in a bit of ALL_FLAGS, apart from its value.
 */
public class ExtensionServiceDTOImpl extends EObjectImpl implements ExtensionServiceDTO {

    /**
     * One bit a single-valued feature of this class: set while the feature holds a value.
     */
    protected int ALL_FLAGS = 0;

    protected ExtensionServiceDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DtoPackage.Literals.EXTENSION_SERVICE_DTO;
    }

    protected static final String IMPLEMENTATION_CLASS_NAME_EDEFAULT = null;
    protected String implementationClassName = IMPLEMENTATION_CLASS_NAME_EDEFAULT;

    protected static final int IMPLEMENTATION_CLASS_NAME_ESETFLAG = 1 << 0;

    public String getImplementationClassName() {
        return implementationClassName;
    }

    public void setImplementationClassName(String newImplementationClassName) {
        String oldImplementationClassName = implementationClassName;
        implementationClassName = newImplementationClassName;
        boolean oldImplementationClassNameESet = (ALL_FLAGS & IMPLEMENTATION_CLASS_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= IMPLEMENTATION_CLASS_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldImplementationClassName,
                implementationClassName, !oldImplementationClassNameESet));
    }

    public void unsetImplementationClassName() {
        String oldImplementationClassName = implementationClassName;
        boolean oldImplementationClassNameESet = (ALL_FLAGS & IMPLEMENTATION_CLASS_NAME_ESETFLAG) != 0;
        implementationClassName = IMPLEMENTATION_CLASS_NAME_EDEFAULT;
        ALL_FLAGS &= ~IMPLEMENTATION_CLASS_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldImplementationClassName,
                IMPLEMENTATION_CLASS_NAME_EDEFAULT, oldImplementationClassNameESet));
    }

    public boolean isSetImplementationClassName() {
        return (ALL_FLAGS & IMPLEMENTATION_CLASS_NAME_ESETFLAG) != 0;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getImplementationClassName();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                setImplementationClassName((String) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetImplementationClassName();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetImplementationClassName();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (implementationClassName: ");
        if ((ALL_FLAGS & IMPLEMENTATION_CLASS_NAME_ESETFLAG) != 0) result.append(implementationClassName); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
