/*
 * Pairs a status with the service it belongs to, as an EMF object holding two non-containment
 * references, one to a StatusDTO and one to a ServiceDTO. Each reference has a bit in ALL_FLAGS (1
 * for status, 2 for service) that records whether it was explicitly set. The get methods replace a
 * proxy with the resolved object when read and announce that with a RESOLVE notification, while
 * the basicGet methods return the stored reference unchanged. eGet chooses between the two by its
 * resolve flag. Setters, unsetters and the reflective eSet, eUnset and eIsSet route feature IDs 0
 * and 1 to the typed methods.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.ServiceDTO;
import com.ibm.team.repository.service.internal.dto.ServiceStatusDTO;
import com.ibm.team.repository.service.internal.dto.StatusDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Service
 * Status DTO</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>
 * {@link com.ibm.team.repository.service.internal.dto.impl.ServiceStatusDTOImpl#getStatus
 * <em>Status</em>}</li>
 * <li>
 * {@link com.ibm.team.repository.service.internal.dto.impl.ServiceStatusDTOImpl#getService
 * <em>Service</em>}</li>
 * </ul>
 * </p>
 */
public class ServiceStatusDTOImpl extends EObjectImpl
        implements ServiceStatusDTO {

    /**
     * ALL_FLAGS specifies a set of boolean flags.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The cached value of the '{@link #getStatus() <em>Status</em>}' reference.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getStatus()
     */
    protected StatusDTO status;

    /**
     * The flag representing whether the status reference has been set.
     */
    protected static final int STATUS_ESETFLAG = 1 << 0;

    /**
     * The cached value of the '{@link #getService() <em>Service</em>}'
     * reference. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getService()
     */
    protected ServiceDTO service;

    /**
     * The flag representing whether the service reference has been set.
     */
    protected static final int SERVICE_ESETFLAG = 1 << 1;

    protected ServiceStatusDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        // Supplies the EMF class descriptor that the inherited reflective machinery reports for
        // instances of this class.
        return DtoPackage.Literals.SERVICE_STATUS_DTO;
    }

    public StatusDTO getStatus() {
        // Resolution happens only for a non-null proxy. eResolveProxy hands back the proxy itself
        // when it cannot be resolved, in which case the field is left unchanged.
        if (status != null && ((EObject) status).eIsProxy()) {
            InternalEObject oldStatus = (InternalEObject) status;
            status = (StatusDTO) eResolveProxy(oldStatus);
            // The resolved object replaces the proxy in the field, so later calls skip resolution.
            // A RESOLVE notification goes out only when the reference actually changed, and the
            // set bit is not touched.
            if (status != oldStatus) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE,
                            0, oldStatus,
                            status));
            }
        }
        return status;
    }

    /**
     * Returns the stored reference without resolving it, so the result may still be a proxy.
     */
    public StatusDTO basicGetStatus() {
        return status;
    }

    public void setStatus(StatusDTO newStatus) {
        // The old reference and old set bit are read first so the notification reports the prior
        // state. Its last argument is true only when the reference goes from unset to set.
        StatusDTO oldStatus = status;
        status = newStatus;
        boolean oldStatusESet = (ALL_FLAGS & STATUS_ESETFLAG) != 0;
        ALL_FLAGS |= STATUS_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET,
                    0, oldStatus, status,
                    !oldStatusESet));
        }
    }

    public void unsetStatus() {
        StatusDTO oldStatus = status;
        boolean oldStatusESet = (ALL_FLAGS & STATUS_ESETFLAG) != 0;
        // Unset and null are the same value here, so the bit alone distinguishes setStatus(null)
        // from unsetStatus().
        status = null;
        ALL_FLAGS &= ~STATUS_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    0, oldStatus, null,
                    oldStatusESet));
        }
    }

    public boolean isSetStatus() {
        return (ALL_FLAGS & STATUS_ESETFLAG) != 0;
    }

    /**
     * Uses the same resolve-on-read steps as getStatus, with feature ID 1 in the RESOLVE
     * notification.
     */
    public ServiceDTO getService() {
        if (service != null && ((EObject) service).eIsProxy()) {
            InternalEObject oldService = (InternalEObject) service;
            service = (ServiceDTO) eResolveProxy(oldService);
            if (service != oldService) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE,
                            1, oldService,
                            service));
            }
        }
        return service;
    }

    public ServiceDTO basicGetService() {
        return service;
    }

    /**
     * Sets bit 1 (value 2). With both references set ALL_FLAGS is 3, and unsetting the service
     * then leaves 3 & ~2 = 1.
     */
    public void setService(ServiceDTO newService) {
        ServiceDTO oldService = service;
        service = newService;
        boolean oldServiceESet = (ALL_FLAGS & SERVICE_ESETFLAG) != 0;
        ALL_FLAGS |= SERVICE_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET,
                    1, oldService, service,
                    !oldServiceESet));
        }
    }

    public void unsetService() {
        ServiceDTO oldService = service;
        boolean oldServiceESet = (ALL_FLAGS & SERVICE_ESETFLAG) != 0;
        service = null;
        ALL_FLAGS &= ~SERVICE_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    1, oldService, null,
                    oldServiceESet));
        }
    }

    public boolean isSetService() {
        return (ALL_FLAGS & SERVICE_ESETFLAG) != 0;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                // When resolve is false, callers get the raw reference, and no RESOLVE
                // notification can be triggered.
                if (resolve)
                    return getStatus();
                return basicGetStatus();
            case 1:
                if (resolve)
                    return getService();
                return basicGetService();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                // The value is cast without any further check, so a null argument stores null and
                // still marks the status as set.
                setStatus((StatusDTO) newValue);
                return;
            case 1:
                setService((ServiceDTO) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetStatus();
                return;
            case 1:
                unsetService();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetStatus();
            case 1:
                return isSetService();
        }
        // Any feature ID other than 0 or 1 goes to the inherited handling.
        return super.eIsSet(featureID);
    }

} //ServiceStatusDTOImpl
