package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.ComponentDTO;
import com.ibm.team.repository.service.internal.dto.ComponentStatusDTO;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.ServiceStatusDTO;
import java.util.Collection;
import java.util.List;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * The DTO of the same name, with its features kept in fields.
 * Each single-valued feature keeps whether it is set in a bit of ALL_FLAGS, apart from its value.
 */
public class ComponentStatusDTOImpl extends EObjectImpl implements ComponentStatusDTO {

    /**
     * One bit a single-valued feature of this class: set while the feature holds a value.
     */
    protected int ALL_FLAGS = 0;

    protected ComponentStatusDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DtoPackage.Literals.COMPONENT_STATUS_DTO;
    }

    protected EList serviceStatuses;

    public List getServiceStatuses() {
        if (serviceStatuses == null) {
            serviceStatuses = new EObjectResolvingEList.Unsettable(ServiceStatusDTO.class, this, 0);
        }
        return serviceStatuses;
    }

    public void unsetServiceStatuses() {
        if (serviceStatuses != null) ((InternalEList.Unsettable) serviceStatuses).unset();
    }

    public boolean isSetServiceStatuses() {
        return serviceStatuses != null && ((InternalEList.Unsettable) serviceStatuses).isSet();
    }


    protected ComponentDTO component;

    protected static final int COMPONENT_ESETFLAG = 1 << 0;

    public ComponentDTO getComponent() {
        if (component != null && ((EObject) component).eIsProxy()) {
            InternalEObject oldComponent = (InternalEObject) component;
            component = (ComponentDTO) eResolveProxy(oldComponent);
            if (component != oldComponent) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 1, oldComponent, component));
            }
        }
        return component;
    }

    public ComponentDTO basicGetComponent() {
        return component;
    }

    public void setComponent(ComponentDTO newComponent) {
        ComponentDTO oldComponent = component;
        component = newComponent;
        boolean oldComponentESet = (ALL_FLAGS & COMPONENT_ESETFLAG) != 0;
        ALL_FLAGS |= COMPONENT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldComponent, component,
                !oldComponentESet));
    }

    public void unsetComponent() {
        ComponentDTO oldComponent = component;
        boolean oldComponentESet = (ALL_FLAGS & COMPONENT_ESETFLAG) != 0;
        component = null;
        ALL_FLAGS &= ~COMPONENT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldComponent, null, oldComponentESet));
    }

    public boolean isSetComponent() {
        return (ALL_FLAGS & COMPONENT_ESETFLAG) != 0;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getServiceStatuses();
            case 1:
                if (resolve) return getComponent();
                return basicGetComponent();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                getServiceStatuses().clear();
                getServiceStatuses().addAll((Collection) newValue);
                return;
            case 1:
                setComponent((ComponentDTO) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetServiceStatuses();
                return;
            case 1:
                unsetComponent();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetServiceStatuses();
            case 1:
                return isSetComponent();
        }
        return super.eIsSet(featureID);
    }

}
