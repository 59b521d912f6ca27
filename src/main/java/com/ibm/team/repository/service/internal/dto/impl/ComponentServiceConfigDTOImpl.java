package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.service.internal.dto.ComponentServiceConfigDTO;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.ServiceConfigurationDTO;
import com.ibm.team.repository.service.internal.dto.ServiceDTO;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * A service of a component and its configuration.
 * Each single-valued feature keeps whether it is set in a bit of ALL_FLAGS, apart from its value.
 */
public class ComponentServiceConfigDTOImpl extends HelperImpl implements ComponentServiceConfigDTO {

    /**
     * One bit a single-valued feature of this class: set while the feature holds a value.
     */
    protected int ALL_FLAGS = 0;

    protected ComponentServiceConfigDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DtoPackage.Literals.COMPONENT_SERVICE_CONFIG_DTO;
    }

    private static final int EOFFSET_CORRECTION = DtoPackage.Literals.COMPONENT_SERVICE_CONFIG_DTO.getFeatureID(DtoPackage.Literals.COMPONENT_SERVICE_CONFIG_DTO__SERVICE) - 1;


    protected ServiceDTO service;

    protected static final int SERVICE_ESETFLAG = 1 << 0;

    public ServiceDTO getService() {
        if (service != null && ((EObject) service).eIsProxy()) {
            InternalEObject oldService = (InternalEObject) service;
            service = (ServiceDTO) eResolveProxy(oldService);
            if (service != oldService) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 1 + EOFFSET_CORRECTION,
                oldService, service));
            }
        }
        return service;
    }

    public ServiceDTO basicGetService() {
        return service;
    }

    public void setService(ServiceDTO newService) {
        ServiceDTO oldService = service;
        service = newService;
        boolean oldServiceESet = (ALL_FLAGS & SERVICE_ESETFLAG) != 0;
        ALL_FLAGS |= SERVICE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldService,
                service, !oldServiceESet));
    }

    public void unsetService() {
        ServiceDTO oldService = service;
        boolean oldServiceESet = (ALL_FLAGS & SERVICE_ESETFLAG) != 0;
        service = null;
        ALL_FLAGS &= ~SERVICE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldService, null,
                oldServiceESet));
    }

    public boolean isSetService() {
        return (ALL_FLAGS & SERVICE_ESETFLAG) != 0;
    }


    protected ServiceConfigurationDTO config;

    protected static final int CONFIG_ESETFLAG = 1 << 1;

    public ServiceConfigurationDTO getConfig() {
        if (config != null && ((EObject) config).eIsProxy()) {
            InternalEObject oldConfig = (InternalEObject) config;
            config = (ServiceConfigurationDTO) eResolveProxy(oldConfig);
            if (config != oldConfig) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 2 + EOFFSET_CORRECTION,
                oldConfig, config));
            }
        }
        return config;
    }

    public ServiceConfigurationDTO basicGetConfig() {
        return config;
    }

    public void setConfig(ServiceConfigurationDTO newConfig) {
        ServiceConfigurationDTO oldConfig = config;
        config = newConfig;
        boolean oldConfigESet = (ALL_FLAGS & CONFIG_ESETFLAG) != 0;
        ALL_FLAGS |= CONFIG_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldConfig, config,
                !oldConfigESet));
    }

    public void unsetConfig() {
        ServiceConfigurationDTO oldConfig = config;
        boolean oldConfigESet = (ALL_FLAGS & CONFIG_ESETFLAG) != 0;
        config = null;
        ALL_FLAGS &= ~CONFIG_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldConfig, null,
                oldConfigESet));
    }

    public boolean isSetConfig() {
        return (ALL_FLAGS & CONFIG_ESETFLAG) != 0;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                if (resolve) return getService();
                return basicGetService();
            case 2:
                if (resolve) return getConfig();
                return basicGetConfig();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                setService((ServiceDTO) newValue);
                return;
            case 2:
                setConfig((ServiceConfigurationDTO) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                unsetService();
                return;
            case 2:
                unsetConfig();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return isSetService();
            case 2:
                return isSetConfig();
        }
        return super.eIsSet(featureID);
    }

}
