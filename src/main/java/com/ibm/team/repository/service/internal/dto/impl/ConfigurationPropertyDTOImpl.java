/*
 * Holds the eight attributes of one configuration property as an EMF object: five strings and
 * three enumeration values. Each attribute has a getter, a setter, an unset method and an isSet
 * test. One int bitmask records which attributes have been explicitly set, separately from their
 * values, so a value that was set and a value left at its default can be told apart. Setters and
 * unsetters capture the old value and old set-state first, then notify listeners with a fixed
 * feature number (0 to 7). The reflective eGet, eSet, eUnset and eIsSet switches and toString use
 * those same numbers and bits.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.AccessPolicy;
import com.ibm.team.repository.service.internal.dto.ConfigurationPropertyDTO;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.PropertyType;
import com.ibm.team.repository.service.internal.dto.UpdatePolicy;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * Each attribute has its own value field and its own bit in ALL_FLAGS, and every write goes
 * through a setter or unsetter that updates both together.
 */
public class ConfigurationPropertyDTOImpl extends EObjectImpl
        implements ConfigurationPropertyDTO {
    /**
     * Bitmask of set-states: bit n belongs to feature number n, for n from 0 to 7. It starts at 0,
     * so every attribute is unset on construction. For example, after setName and setAccessPolicy
     * it holds 2 | 32 = 34.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The string defaults are null, so an unset string and a string set to null both read back as
     * null; only the isSet methods and toString tell them apart.
     */
    protected static final String DISPLAY_NAME_EDEFAULT = null;

    protected String displayName = DISPLAY_NAME_EDEFAULT;

    /**
     * The flags are 1, 2, 4 and so on up to 128, one distinct bit each, so OR sets one flag and
     * AND with the complement clears it without touching the others.
     */
    protected static final int DISPLAY_NAME_ESETFLAG = 1 << 0;
    protected static final String NAME_EDEFAULT = null;

    protected String name = NAME_EDEFAULT;

    protected static final int NAME_ESETFLAG = 1 << 1;
    protected static final String DEFAULT_VALUE_EDEFAULT = null;

    protected String defaultValue = DEFAULT_VALUE_EDEFAULT;

    protected static final int DEFAULT_VALUE_ESETFLAG = 1 << 2;
    protected static final String OVERRIDE_VALUE_EDEFAULT = null;

    protected String overrideValue = OVERRIDE_VALUE_EDEFAULT;

    protected static final int OVERRIDE_VALUE_ESETFLAG = 1 << 3;
    protected static final String DESCRIPTION_EDEFAULT = null;

    protected String description = DESCRIPTION_EDEFAULT;

    protected static final int DESCRIPTION_ESETFLAG = 1 << 4;
    /**
     * Enum defaults serve three uses: the initial value, the value restored by unset, and the
     * value substituted when a setter receives null.
     */
    protected static final AccessPolicy ACCESS_POLICY_EDEFAULT = AccessPolicy.OPEN_LITERAL;

    protected AccessPolicy accessPolicy = ACCESS_POLICY_EDEFAULT;

    protected static final int ACCESS_POLICY_ESETFLAG = 1 << 5;
    protected static final UpdatePolicy UPDATE_POLICY_EDEFAULT = UpdatePolicy.NO_RESTART_LITERAL;

    protected UpdatePolicy updatePolicy = UPDATE_POLICY_EDEFAULT;

    protected static final int UPDATE_POLICY_ESETFLAG = 1 << 6;
    protected static final PropertyType PROPERTY_TYPE_EDEFAULT = PropertyType.STRING_LITERAL;

    protected PropertyType propertyType = PROPERTY_TYPE_EDEFAULT;

    protected static final int PROPERTY_TYPE_ESETFLAG = 1 << 7;
    /**
     * Protected, so code outside the package and its subclasses cannot call new on this class
     * directly.
     */
    protected ConfigurationPropertyDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        // EMF uses this metaclass to describe the object's features.
        return DtoPackage.Literals.CONFIGURATION_PROPERTY_DTO;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * A null argument is stored as is and still marks the attribute as set.
     */
    public void setDisplayName(String newDisplayName) {
        String oldDisplayName = displayName;
        displayName = newDisplayName;
        // Read before the next line sets the bit; reading it afterwards would always give true.
        boolean oldDisplayNameESet = (ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= DISPLAY_NAME_ESETFLAG;
        // The notification is built only when listeners want it. Its last argument is true only
        // when this call moved the attribute from unset to set, so a second setDisplayName passes
        // false.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldDisplayName, displayName, !oldDisplayNameESet));
    }

    /**
     * The notification's last argument is the previous set-state, so it is true only when this
     * call actually cleared a set attribute; unsetting twice reports false the second time.
     */
    public void unsetDisplayName() {
        String oldDisplayName = displayName;
        // Captured before the bit is cleared below, for the same reason as in the setter.
        boolean oldDisplayNameESet = (ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0;
        displayName = DISPLAY_NAME_EDEFAULT;
        ALL_FLAGS &= ~DISPLAY_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldDisplayName, DISPLAY_NAME_EDEFAULT, oldDisplayNameESet));
    }

    /**
     * Stays true after any set call, even one with null or the default value, until the matching
     * unset.
     */
    public boolean isSetDisplayName() {
        return (ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0;
    }

    public String getName() {
        return name;
    }

    /**
     * Same pattern as setDisplayName, reporting feature number 1.
     */
    public void setName(String newName) {
        String oldName = name;
        name = newName;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldName, name, !oldNameESet));
    }

    public void unsetName() {
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldName, NAME_EDEFAULT, oldNameESet));
    }

    public boolean isSetName() {
        return (ALL_FLAGS & NAME_ESETFLAG) != 0;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Feature number 2, flag value 4.
     */
    public void setDefaultValue(String newDefaultValue) {
        String oldDefaultValue = defaultValue;
        defaultValue = newDefaultValue;
        boolean oldDefaultValueESet = (ALL_FLAGS & DEFAULT_VALUE_ESETFLAG) != 0;
        ALL_FLAGS |= DEFAULT_VALUE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldDefaultValue, defaultValue, !oldDefaultValueESet));
    }

    public void unsetDefaultValue() {
        String oldDefaultValue = defaultValue;
        boolean oldDefaultValueESet = (ALL_FLAGS & DEFAULT_VALUE_ESETFLAG) != 0;
        defaultValue = DEFAULT_VALUE_EDEFAULT;
        ALL_FLAGS &= ~DEFAULT_VALUE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldDefaultValue, DEFAULT_VALUE_EDEFAULT, oldDefaultValueESet));
    }

    public boolean isSetDefaultValue() {
        return (ALL_FLAGS & DEFAULT_VALUE_ESETFLAG) != 0;
    }

    public String getOverrideValue() {
        return overrideValue;
    }

    /**
     * Feature number 3, flag value 8.
     */
    public void setOverrideValue(String newOverrideValue) {
        String oldOverrideValue = overrideValue;
        overrideValue = newOverrideValue;
        boolean oldOverrideValueESet = (ALL_FLAGS & OVERRIDE_VALUE_ESETFLAG) != 0;
        ALL_FLAGS |= OVERRIDE_VALUE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3, oldOverrideValue, overrideValue, !oldOverrideValueESet));
    }

    public void unsetOverrideValue() {
        String oldOverrideValue = overrideValue;
        boolean oldOverrideValueESet = (ALL_FLAGS & OVERRIDE_VALUE_ESETFLAG) != 0;
        overrideValue = OVERRIDE_VALUE_EDEFAULT;
        ALL_FLAGS &= ~OVERRIDE_VALUE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldOverrideValue, OVERRIDE_VALUE_EDEFAULT, oldOverrideValueESet));
    }

    public boolean isSetOverrideValue() {
        return (ALL_FLAGS & OVERRIDE_VALUE_ESETFLAG) != 0;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Feature number 4, flag value 16.
     */
    public void setDescription(String newDescription) {
        String oldDescription = description;
        description = newDescription;
        boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
        ALL_FLAGS |= DESCRIPTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4, oldDescription, description, !oldDescriptionESet));
    }

    public void unsetDescription() {
        String oldDescription = description;
        boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
        description = DESCRIPTION_EDEFAULT;
        ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
    }

    public boolean isSetDescription() {
        return (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
    }

    public AccessPolicy getAccessPolicy() {
        return accessPolicy;
    }

    public void setAccessPolicy(AccessPolicy newAccessPolicy) {
        AccessPolicy oldAccessPolicy = accessPolicy;
        // Null is replaced by OPEN_LITERAL, but the bit is still set below. So after
        // setAccessPolicy(null), getAccessPolicy returns OPEN_LITERAL, isSetAccessPolicy returns
        // true, and toString prints the literal rather than <unset>.
        accessPolicy = newAccessPolicy == null ? ACCESS_POLICY_EDEFAULT : newAccessPolicy;
        boolean oldAccessPolicyESet = (ALL_FLAGS & ACCESS_POLICY_ESETFLAG) != 0;
        ALL_FLAGS |= ACCESS_POLICY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5, oldAccessPolicy, accessPolicy, !oldAccessPolicyESet));
    }

    public void unsetAccessPolicy() {
        AccessPolicy oldAccessPolicy = accessPolicy;
        boolean oldAccessPolicyESet = (ALL_FLAGS & ACCESS_POLICY_ESETFLAG) != 0;
        // After unset the getter returns the same OPEN_LITERAL that a null set produces; only the
        // cleared bit differs.
        accessPolicy = ACCESS_POLICY_EDEFAULT;
        ALL_FLAGS &= ~ACCESS_POLICY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldAccessPolicy, ACCESS_POLICY_EDEFAULT, oldAccessPolicyESet));
    }

    public boolean isSetAccessPolicy() {
        return (ALL_FLAGS & ACCESS_POLICY_ESETFLAG) != 0;
    }

    public UpdatePolicy getUpdatePolicy() {
        return updatePolicy;
    }

    public void setUpdatePolicy(UpdatePolicy newUpdatePolicy) {
        UpdatePolicy oldUpdatePolicy = updatePolicy;
        // Null maps to NO_RESTART_LITERAL in the same way, and the update-policy bit (64) is still
        // set.
        updatePolicy = newUpdatePolicy == null ? UPDATE_POLICY_EDEFAULT : newUpdatePolicy;
        boolean oldUpdatePolicyESet = (ALL_FLAGS & UPDATE_POLICY_ESETFLAG) != 0;
        ALL_FLAGS |= UPDATE_POLICY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 6, oldUpdatePolicy, updatePolicy, !oldUpdatePolicyESet));
    }

    public void unsetUpdatePolicy() {
        UpdatePolicy oldUpdatePolicy = updatePolicy;
        boolean oldUpdatePolicyESet = (ALL_FLAGS & UPDATE_POLICY_ESETFLAG) != 0;
        updatePolicy = UPDATE_POLICY_EDEFAULT;
        ALL_FLAGS &= ~UPDATE_POLICY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldUpdatePolicy, UPDATE_POLICY_EDEFAULT, oldUpdatePolicyESet));
    }

    public boolean isSetUpdatePolicy() {
        return (ALL_FLAGS & UPDATE_POLICY_ESETFLAG) != 0;
    }

    public PropertyType getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(PropertyType newPropertyType) {
        PropertyType oldPropertyType = propertyType;
        // Null maps to STRING_LITERAL, and the property-type bit (128) is still set.
        propertyType = newPropertyType == null ? PROPERTY_TYPE_EDEFAULT : newPropertyType;
        boolean oldPropertyTypeESet = (ALL_FLAGS & PROPERTY_TYPE_ESETFLAG) != 0;
        ALL_FLAGS |= PROPERTY_TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 7, oldPropertyType, propertyType, !oldPropertyTypeESet));
    }

    public void unsetPropertyType() {
        PropertyType oldPropertyType = propertyType;
        boolean oldPropertyTypeESet = (ALL_FLAGS & PROPERTY_TYPE_ESETFLAG) != 0;
        propertyType = PROPERTY_TYPE_EDEFAULT;
        ALL_FLAGS &= ~PROPERTY_TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldPropertyType, PROPERTY_TYPE_EDEFAULT, oldPropertyTypeESet));
    }

    public boolean isSetPropertyType() {
        return (ALL_FLAGS & PROPERTY_TYPE_ESETFLAG) != 0;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Feature numbers 0 to 7 go to the typed getters. The resolve and coreType flags play no
        // part for these attributes, and any other number is handed to the superclass.
        switch (featureID) {
            case 0:
                return getDisplayName();
            case 1:
                return getName();
            case 2:
                return getDefaultValue();
            case 3:
                return getOverrideValue();
            case 4:
                return getDescription();
            case 5:
                return getAccessPolicy();
            case 6:
                return getUpdatePolicy();
            case 7:
                return getPropertyType();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        // Each case casts newValue to the attribute's type, so a value of the wrong type throws
        // ClassCastException before the field or the bit changes. Null passes every cast, so
        // eSet(5, null) ends up storing OPEN_LITERAL through setAccessPolicy.
        switch (featureID) {
            case 0:
                setDisplayName((String)newValue);
                return;
            case 1:
                setName((String)newValue);
                return;
            case 2:
                setDefaultValue((String)newValue);
                return;
            case 3:
                setOverrideValue((String)newValue);
                return;
            case 4:
                setDescription((String)newValue);
                return;
            case 5:
                setAccessPolicy((AccessPolicy)newValue);
                return;
            case 6:
                setUpdatePolicy((UpdatePolicy)newValue);
                return;
            case 7:
                setPropertyType((PropertyType)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        // Delegates to the unset methods, so reflective unsetting restores the same defaults,
        // clears the same bits and sends the same notifications as the typed calls.
        switch (featureID) {
            case 0:
                unsetDisplayName();
                return;
            case 1:
                unsetName();
                return;
            case 2:
                unsetDefaultValue();
                return;
            case 3:
                unsetOverrideValue();
                return;
            case 4:
                unsetDescription();
                return;
            case 5:
                unsetAccessPolicy();
                return;
            case 6:
                unsetUpdatePolicy();
                return;
            case 7:
                unsetPropertyType();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        // Reports the stored bit rather than comparing the value with its default, so an attribute
        // explicitly set to its default value still counts as set here.
        switch (featureID) {
            case 0:
                return isSetDisplayName();
            case 1:
                return isSetName();
            case 2:
                return isSetDefaultValue();
            case 3:
                return isSetOverrideValue();
            case 4:
                return isSetDescription();
            case 5:
                return isSetAccessPolicy();
            case 6:
                return isSetUpdatePolicy();
            case 7:
                return isSetPropertyType();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        // A proxy prints only the superclass text, with no attribute values.
        if (eIsProxy()) return super.toString();

        // The superclass text comes first, followed by each attribute in feature-number order. For
        // example, after only setName("port") the tail reads (displayName: <unset>, name: port,
        // defaultValue: <unset>, … propertyType: <unset>).
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (displayName: ");
        // Each attribute is tested by its bit, not its value: a string set to null prints as null
        // because StringBuffer.append writes null references that way, while a string never set
        // prints <unset>.
        if ((ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0) result.append(displayName); else result.append("<unset>");
        result.append(", name: ");
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
        result.append(", defaultValue: ");
        if ((ALL_FLAGS & DEFAULT_VALUE_ESETFLAG) != 0) result.append(defaultValue); else result.append("<unset>");
        result.append(", overrideValue: ");
        if ((ALL_FLAGS & OVERRIDE_VALUE_ESETFLAG) != 0) result.append(overrideValue); else result.append("<unset>");
        result.append(", description: ");
        if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>");
        result.append(", accessPolicy: ");
        // An enum set with null prints its substituted default literal here, never <unset>,
        // because its setter still sets the bit.
        if ((ALL_FLAGS & ACCESS_POLICY_ESETFLAG) != 0) result.append(accessPolicy); else result.append("<unset>");
        result.append(", updatePolicy: ");
        if ((ALL_FLAGS & UPDATE_POLICY_ESETFLAG) != 0) result.append(updatePolicy); else result.append("<unset>");
        result.append(", propertyType: ");
        if ((ALL_FLAGS & PROPERTY_TYPE_ESETFLAG) != 0) result.append(propertyType); else result.append("<unset>");
        // Closes the parenthesis opened after the superclass text.
        result.append(')');
        return result.toString();
    }

}
