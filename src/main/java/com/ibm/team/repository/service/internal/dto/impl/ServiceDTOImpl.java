/*
 * Holds a service description as an EMF object with four attributes: interface name, visibililty,
 * implementation class name and alias name. Each attribute owns one bit of ALL_FLAGS (values 1, 2,
 * 4 and 8) that records whether it was explicitly set, so a value set to its default can be told
 * apart from an unset one. Typed setters and unsetters change the field and its bit, then send a
 * SET or UNSET notification when listeners are present. The reflective eGet, eSet, eUnset and
 * eIsSet methods map feature IDs 0 to 3 onto those typed methods in the same order. toString
 * prints each attribute, or <unset>, according to its bit.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.ServiceDTO;
import com.ibm.team.repository.service.internal.dto.ServiceVisibility;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>
 * Service DTO</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>
 * {@link com.ibm.team.repository.service.internal.dto.impl.ServiceDTOImpl#getInterfaceName
 * <em>Interface Name</em>}</li>
 * <li>
 * {@link com.ibm.team.repository.service.internal.dto.impl.ServiceDTOImpl#getVisibililty
 * <em>Visibililty</em>}</li>
 * <li>
 * {@link com.ibm.team.repository.service.internal.dto.impl.ServiceDTOImpl#getImplementationClassName
 * <em>Implementation Class Name</em>}</li>
 * <li>
 * {@link com.ibm.team.repository.service.internal.dto.impl.ServiceDTOImpl#getAliasName
 * <em>Alias Name</em>}</li>
 * </ul>
 * </p>
 */
public class ServiceDTOImpl extends EObjectImpl implements ServiceDTO {

    /**
     * ALL_FLAGS specifies a set of boolean flags.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '
     * {@link #getInterfaceName() <em>Interface Name</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getInterfaceName()
     */
    protected static final String INTERFACE_NAME_EDEFAULT = null;

    /**
     * The cached value of the '
     * {@link #getInterfaceName() <em>Interface Name</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getInterfaceName()
     */
    protected String interfaceName = INTERFACE_NAME_EDEFAULT;

    /**
     * The flag representing whether the interface name attribute has been set.
     */
    protected static final int INTERFACE_NAME_ESETFLAG = 1 << 0;

    /**
     * The default value of the '{@link #getVisibililty() <em>Visibililty</em>}'
     * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getVisibililty()
     */
    protected static final ServiceVisibility VISIBILILTY_EDEFAULT = ServiceVisibility.LOCAL_LITERAL;

    /**
     * The cached value of the '{@link #getVisibililty() <em>Visibililty</em>}'
     * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getVisibililty()
     */
    protected ServiceVisibility visibililty = VISIBILILTY_EDEFAULT;

    /**
     * The flag representing whether the visibililty attribute has been set.
     */
    protected static final int VISIBILILTY_ESETFLAG = 1 << 1;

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
    protected static final int IMPLEMENTATION_CLASS_NAME_ESETFLAG = 1 << 2;

    /**
     * The default value of the '{@link #getAliasName() <em>Alias Name</em>}'
     * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getAliasName()
     */
    protected static final String ALIAS_NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getAliasName() <em>Alias Name</em>}'
     * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getAliasName()
     */
    protected String aliasName = ALIAS_NAME_EDEFAULT;

    /**
     * The flag representing whether the alias name attribute has been set.
     */
    protected static final int ALIAS_NAME_ESETFLAG = 1 << 3;

    protected ServiceDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        // Supplies the EMF class descriptor that the inherited reflective machinery reports for
        // instances of this class.
        return DtoPackage.Literals.SERVICE_DTO;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String newInterfaceName) {
        // The old value and the old set bit are captured before the change so the notification can
        // report the prior state. Its last argument is true only when the attribute goes from
        // unset to set.
        String oldInterfaceName = interfaceName;
        interfaceName = newInterfaceName;
        boolean oldInterfaceNameESet = (ALL_FLAGS & INTERFACE_NAME_ESETFLAG) != 0;
        // Bit 0 (value 1) marks the interface name as set. Setting all four attributes gives
        // ALL_FLAGS = 1 + 2 + 4 + 8 = 15.
        ALL_FLAGS |= INTERFACE_NAME_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET,
                    0, oldInterfaceName,
                    interfaceName, !oldInterfaceNameESet));
        }
    }

    /**
     * Returns the attribute to its null default and clears bit 0. For example ALL_FLAGS 15 becomes
     * 15 & ~1 = 14. The notification's last argument is true only if the attribute was set before
     * this call.
     */
    public void unsetInterfaceName() {
        String oldInterfaceName = interfaceName;
        boolean oldInterfaceNameESet = (ALL_FLAGS & INTERFACE_NAME_ESETFLAG) != 0;
        interfaceName = INTERFACE_NAME_EDEFAULT;
        ALL_FLAGS &= ~INTERFACE_NAME_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    0, oldInterfaceName,
                    INTERFACE_NAME_EDEFAULT, oldInterfaceNameESet));
        }
    }

    /**
     * Reads only the bit, so an interface name explicitly set to null still reports true here.
     */
    public boolean isSetInterfaceName() {
        return (ALL_FLAGS & INTERFACE_NAME_ESETFLAG) != 0;
    }

    public ServiceVisibility getVisibililty() {
        return visibililty;
    }

    public void setVisibililty(ServiceVisibility newVisibililty) {
        ServiceVisibility oldVisibililty = visibililty;
        // A null argument is replaced by the LOCAL_LITERAL default, so the field never holds null,
        // yet the set bit is still raised below. After setVisibililty(null) the value equals the
        // one unsetVisibililty leaves, but isSetVisibililty returns true instead of false.
        visibililty = newVisibililty == null ? VISIBILILTY_EDEFAULT : newVisibililty;
        boolean oldVisibililtyESet = (ALL_FLAGS & VISIBILILTY_ESETFLAG) != 0;
        // Bit 1 (value 2) marks visibililty as set.
        ALL_FLAGS |= VISIBILILTY_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET,
                    1, oldVisibililty,
                    visibililty, !oldVisibililtyESet));
        }
    }

    public void unsetVisibililty() {
        ServiceVisibility oldVisibililty = visibililty;
        boolean oldVisibililtyESet = (ALL_FLAGS & VISIBILILTY_ESETFLAG) != 0;
        // Restores LOCAL_LITERAL rather than null, so getVisibililty returns a non-null value even
        // when the attribute is unset.
        visibililty = VISIBILILTY_EDEFAULT;
        ALL_FLAGS &= ~VISIBILILTY_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    1, oldVisibililty,
                    VISIBILILTY_EDEFAULT, oldVisibililtyESet));
        }
    }

    /**
     * Since the value itself is never null, this bit is the only way to tell an explicit
     * LOCAL_LITERAL from an unset attribute.
     */
    public boolean isSetVisibililty() {
        return (ALL_FLAGS & VISIBILILTY_ESETFLAG) != 0;
    }

    public String getImplementationClassName() {
        return implementationClassName;
    }

    /**
     * Follows the same steps as setInterfaceName, using bit 2 (value 4) and feature ID 2.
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

    /**
     * Clears bit 2 and restores the null default. For example ALL_FLAGS 6 becomes 6 & ~4 = 2.
     */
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

    public String getAliasName() {
        return aliasName;
    }

    /**
     * Follows the same steps as setInterfaceName, using bit 3 (value 8) and feature ID 3.
     */
    public void setAliasName(String newAliasName) {
        String oldAliasName = aliasName;
        aliasName = newAliasName;
        boolean oldAliasNameESet = (ALL_FLAGS & ALIAS_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= ALIAS_NAME_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET,
                    3, oldAliasName,
                    aliasName, !oldAliasNameESet));
        }
    }

    /**
     * Clears bit 3 and restores the null default. For example ALL_FLAGS 8 becomes 8 & ~8 = 0,
     * leaving every attribute unset.
     */
    public void unsetAliasName() {
        String oldAliasName = aliasName;
        boolean oldAliasNameESet = (ALL_FLAGS & ALIAS_NAME_ESETFLAG) != 0;
        aliasName = ALIAS_NAME_EDEFAULT;
        ALL_FLAGS &= ~ALIAS_NAME_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    3, oldAliasName,
                    ALIAS_NAME_EDEFAULT, oldAliasNameESet));
        }
    }

    public boolean isSetAliasName() {
        return (ALL_FLAGS & ALIAS_NAME_ESETFLAG) != 0;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // The resolve and coreType arguments are not used for these four attributes. Any other
        // feature ID goes to the inherited handling.
        switch (featureID) {
            case 0:
                return getInterfaceName();
            case 1:
                return getVisibililty();
            case 2:
                return getImplementationClassName();
            case 3:
                return getAliasName();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                setInterfaceName((String) newValue);
                return;
            case 1:
                // Passing null through this path also stores LOCAL_LITERAL and marks the attribute
                // set, because setVisibililty replaces null with the default.
                setVisibililty((ServiceVisibility) newValue);
                return;
            case 2:
                setImplementationClassName((String) newValue);
                return;
            case 3:
                setAliasName((String) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        // Each case delegates to the typed unsetter, so reflective and direct unsets send the same
        // notifications.
        switch (featureID) {
            case 0:
                unsetInterfaceName();
                return;
            case 1:
                unsetVisibililty();
                return;
            case 2:
                unsetImplementationClassName();
                return;
            case 3:
                unsetAliasName();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        // The answers come from the ALL_FLAGS bits, not from comparing values with their defaults.
        switch (featureID) {
            case 0:
                return isSetInterfaceName();
            case 1:
                return isSetVisibililty();
            case 2:
                return isSetImplementationClassName();
            case 3:
                return isSetAliasName();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        // A proxy prints only the inherited form, and none of its attribute fields are read.
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (interfaceName: ");
        // The attributes print in feature-ID order. For example, with only the alias name set to
        // "x" the text ends with (interfaceName: <unset>, visibililty: <unset>,
        // implementationClassName: <unset>, aliasName: x).
        if ((ALL_FLAGS & INTERFACE_NAME_ESETFLAG) != 0)
            result.append(interfaceName);
        else
            result.append("<unset>");
        result.append(", visibililty: ");
        // An unset visibililty prints <unset> even though the field holds LOCAL_LITERAL.
        if ((ALL_FLAGS & VISIBILILTY_ESETFLAG) != 0)
            result.append(visibililty);
        else
            result.append("<unset>");
        result.append(", implementationClassName: ");
        if ((ALL_FLAGS & IMPLEMENTATION_CLASS_NAME_ESETFLAG) != 0)
            result.append(implementationClassName);
        else
            result.append("<unset>");
        result.append(", aliasName: ");
        if ((ALL_FLAGS & ALIAS_NAME_ESETFLAG) != 0)
            result.append(aliasName);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //ServiceDTOImpl
