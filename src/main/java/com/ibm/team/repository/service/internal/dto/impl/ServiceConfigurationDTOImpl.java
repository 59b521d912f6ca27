/*
 * Holds a service configuration record as an EMF object with two string attributes, service and
 * implementation class name, plus a list of references to ConfigurationPropertyDTO objects. Each
 * string attribute owns a bit in ALL_FLAGS that records whether it was explicitly set, so an
 * attribute set to null differs from one never set or later unset. Typed setters and unsetters
 * update the field and its bit, then send a SET or UNSET notification when listeners are present.
 * The reflective eGet, eSet, eUnset and eIsSet methods route feature IDs 0, 1 and 2 to those typed
 * methods. The property list is created on first access and tracks its own set state.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.ConfigurationPropertyDTO;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.ServiceConfigurationDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object
 * '<em><b>Service Configuration DTO</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>
 * {@link com.ibm.team.repository.service.internal.dto.impl.ServiceConfigurationDTOImpl#getService
 * <em>Service</em>}</li>
 * <li>
 * {@link com.ibm.team.repository.service.internal.dto.impl.ServiceConfigurationDTOImpl#getProperties
 * <em>Properties</em>}</li>
 * <li>
 * {@link com.ibm.team.repository.service.internal.dto.impl.ServiceConfigurationDTOImpl#getImplementationClassName
 * <em>Implementation Class Name</em>}</li>
 * </ul>
 * </p>
 */
public class ServiceConfigurationDTOImpl extends EObjectImpl
        implements ServiceConfigurationDTO {

    /**
     * ALL_FLAGS specifies a set of boolean flags.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getService() <em>Service</em>}'
     * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getService()
     */
    protected static final String SERVICE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getService() <em>Service</em>}'
     * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getService()
     */
    protected String service = SERVICE_EDEFAULT;

    /**
     * The flag representing whether the service attribute has been set.
     */
    protected static final int SERVICE_ESETFLAG = 1 << 0;

    /**
     * The cached value of the '{@link #getProperties() <em>Properties</em>}'
     * reference list. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getProperties()
     */
    protected EList properties;

    /**
     * The default value of the '
     * {@link #getImplementationClassName() <em>Implementation Class Name</em>}
     * ' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getImplementationClassName()
     */
    protected static final String IMPLEMENTATION_CLASS_NAME_EDEFAULT = null;

    /**
     * The cached value of the '
     * {@link #getImplementationClassName() <em>Implementation Class Name</em>}
     * ' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getImplementationClassName()
     */
    protected String implementationClassName = IMPLEMENTATION_CLASS_NAME_EDEFAULT;

    /**
     * The flag representing whether the implementation class name attribute has
     * been set.
     */
    protected static final int IMPLEMENTATION_CLASS_NAME_ESETFLAG = 1 << 1;

    protected ServiceConfigurationDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        // Supplies the EMF class descriptor that the inherited reflective machinery reports for
        // instances of this class.
        return DtoPackage.Literals.SERVICE_CONFIGURATION_DTO;
    }

    public String getService() {
        return service;
    }

    public void setService(String newService) {
        // The old value and the old set bit are both read before anything changes, so the
        // notification carries the prior value. Its last argument is true only when this call
        // moves the attribute from unset to set.
        String oldService = service;
        service = newService;
        boolean oldServiceESet = (ALL_FLAGS & SERVICE_ESETFLAG) != 0;
        // Bit 0 (value 1) marks service as set. With both attributes set ALL_FLAGS is 3, and this
        // OR leaves it at 3 when service was already set.
        ALL_FLAGS |= SERVICE_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET,
                    0, oldService,
                    service, !oldServiceESet));
        }
    }

    /**
     * Restores the null default and clears bit 0. For example ALL_FLAGS 3 becomes 3 & ~1 = 2, so
     * only the implementation class name stays marked as set. The notification's last argument is
     * true only if service was set before, so a second unset reports no change of set state.
     */
    public void unsetService() {
        String oldService = service;
        boolean oldServiceESet = (ALL_FLAGS & SERVICE_ESETFLAG) != 0;
        service = SERVICE_EDEFAULT;
        ALL_FLAGS &= ~SERVICE_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    0, oldService,
                    SERVICE_EDEFAULT, oldServiceESet));
        }
    }

    public boolean isSetService() {
        return (ALL_FLAGS & SERVICE_ESETFLAG) != 0;
    }

    public List getProperties() {
        // The list is built on the first call, so properties stays null until the feature is read.
        // It is an unsettable, proxy-resolving reference list owned by this object under feature
        // ID 1, and it records for itself whether it has been set.
        if (properties == null) {
            properties = new EObjectResolvingEList.Unsettable(
                  ConfigurationPropertyDTO.class, this,
                  1);
        }
        return properties;
    }

    public void unsetProperties() {
        // A list that was never created already counts as unset, so nothing is built here.
        if (properties != null)
            ((InternalEList.Unsettable) properties).unset();
    }

    public boolean isSetProperties() {
        // Testing for null first answers the question without creating the list as a side effect.
        return properties != null
               && ((InternalEList.Unsettable) properties).isSet();
    }

    public String getImplementationClassName() {
        return implementationClassName;
    }

    /**
     * Follows the same steps as setService, using bit 1 (value 2) and feature ID 2 in the
     * notification.
     */
    public void setImplementationClassName(String newImplementationClassName) {
        String oldImplementationClassName = implementationClassName;
        implementationClassName = newImplementationClassName;
        boolean oldImplementationClassNameESet = (ALL_FLAGS & IMPLEMENTATION_CLASS_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= IMPLEMENTATION_CLASS_NAME_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(
                    this,
                    Notification.SET,
                    2,
                    oldImplementationClassName, implementationClassName,
                    !oldImplementationClassNameESet));
        }
    }

    public void unsetImplementationClassName() {
        String oldImplementationClassName = implementationClassName;
        boolean oldImplementationClassNameESet = (ALL_FLAGS & IMPLEMENTATION_CLASS_NAME_ESETFLAG) != 0;
        implementationClassName = IMPLEMENTATION_CLASS_NAME_EDEFAULT;
        ALL_FLAGS &= ~IMPLEMENTATION_CLASS_NAME_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(
                    this,
                    Notification.UNSET,
                    2,
                    oldImplementationClassName,
                    IMPLEMENTATION_CLASS_NAME_EDEFAULT,
                    oldImplementationClassNameESet));
        }
    }

    public boolean isSetImplementationClassName() {
        return (ALL_FLAGS & IMPLEMENTATION_CLASS_NAME_ESETFLAG) != 0;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Any feature ID other than 0, 1 or 2 falls through to the inherited EObjectImpl handling.
        switch (featureID) {
            case 0:
                return getService();
            case 1:
                return getProperties();
            case 2:
                return getImplementationClassName();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                setService((String) newValue);
                return;
            case 1:
                // Replaces the list's contents with the elements of the given collection rather
                // than storing the collection itself. getProperties creates the list first if it
                // does not yet exist.
                getProperties().clear();
                getProperties().addAll((Collection) newValue);
                return;
            case 2:
                setImplementationClassName((String) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetService();
                return;
            case 1:
                unsetProperties();
                return;
            case 2:
                unsetImplementationClassName();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetService();
            case 1:
                return isSetProperties();
            case 2:
                return isSetImplementationClassName();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        // A proxy prints only the inherited form, and none of its attribute fields are read.
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (service: ");
        // An attribute explicitly set to null prints as null, while an unset one prints <unset>.
        // For example, after only setService(null) the text ends with (service: null,
        // implementationClassName: <unset>). The property list is never printed.
        if ((ALL_FLAGS & SERVICE_ESETFLAG) != 0)
            result.append(service);
        else
            result.append("<unset>");
        result.append(", implementationClassName: ");
        if ((ALL_FLAGS & IMPLEMENTATION_CLASS_NAME_ESETFLAG) != 0)
            result.append(implementationClassName);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //ServiceConfigurationDTOImpl
