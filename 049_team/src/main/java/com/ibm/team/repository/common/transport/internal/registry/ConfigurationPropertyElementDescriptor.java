package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Represents a <code>configurationProperty</code> element.
 */
class ConfigurationPropertyElementDescriptor extends AbstractElementDescriptor
        implements IConfigurationPropertyElementDescriptor {

    /**
     * The value of the <code>name</code> attribute.
     */
    private String nameAttribute;

    /**
     * The value of the <code>default</code> attribute; may be <code>null</code>.
     */
    private String defaultAttribute;

    /**
     * The value of the <code>accessPolicy</code> attribute; may be
     * <code>null</code>.
     */
    private String accessPolicyAttribute;

    /**
     * The value of the <code>type</code> attribute; may be
     * <code>null</code>.
     */
    private String typeAttribute;

    /**
     * The value of the <code>updatePolicy</code> attribute; may be
     * <code>null</code>.
     */
    private String updatePolicyAttribute;

    /**
     * The value of the <code>required</code> attribute.
     */
    private String requiredAttribute;

    /**
     * Creates a new descriptor, using the specified Eclipse configuration
     * element to extract the descriptor's details.
     *
     * @param element an Eclipse configuration element
     */
    ConfigurationPropertyElementDescriptor(IConfigurationElement element) {
        super(element, "configurationProperty"); //$NON-NLS-1$
    }

    /**
     * Checks the <code>accessPolicy</code> attribute against the known access policies.
     */
    private void checkAccessPolicy() {
        // Accepted names come from the AccessPolicy constants, so adding a constant widens what
        // this check allows without changing this method.
        AccessPolicy[] policies = AccessPolicy.values();
        String[] names = new String[policies.length];
        for (int i = 0; i < policies.length; i++)
            names[i] = policies[i].name();
        String value = getAccessPolicyAttribute();
        checkAttributeIsLegal(value, "accessPolicy", false, names); //$NON-NLS-1$
    }

    /**
     * Checks the <code>description</code> attribute.
     */
    private void checkDescription() {
        String value = getDescriptionAttribute();
        checkAttributeIsSet(value, "description", false); //$NON-NLS-1$
    }

    /**
     * Checks the <code>displayableName</code> attribute.
     */
    private void checkDisplayableName() {
        String value = getDisplayableNameAttribute();
        checkAttributeIsSet(value, "displayableName", false); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#checkElement()
     */
    @Override
    protected void checkElement() {
        // The name is checked before the other attributes because the component id prefix test
        // reads it.
        super.checkElement();
        checkName();
        checkDescription();
        checkDisplayableName();
        checkAccessPolicy();
        checkType();
        checkUpdatePolicy();
        checkRequired();
    }

    /**
     * Checks the <code>name</code> attribute.
     */
    private void checkName() {
        String value = getNameAttribute();
        checkAttributeIsSet(value, "name", false); //$NON-NLS-1$
        // Only warns; a prefixed name is still accepted, and getQualifiedName then returns it
        // unchanged.
        checkNameDoesNotStartWithComponentId();
    }

    /**
     * Checks whether the configuration property name starts with its component id;
     * logs a warning if it does.
     */
    private void checkNameDoesNotStartWithComponentId() {
        String name = getNameAttribute();
        String componentId = getComponentId();
        // Needs a serviceProvider or extensionService ancestor that defines componentId, because
        // String.startsWith does not accept null.
        boolean prefixed = name.startsWith(componentId);
        if (prefixed)
            warnComponentIdUsedAsNamePrefix(componentId);
    }

    /**
     * Checks the <code>required</code> attribute.
     */
    private void checkRequired() {
        String value = getRequiredAttribute();
        // Only the TRUE and FALSE constants are allowed; initialize supplies TRUE when the
        // attribute is absent.
        String true_ = IConfigurationPropertyElementDescriptor.TRUE;
        String false_ = IConfigurationPropertyElementDescriptor.FALSE;
        checkAttributeIsLegal(value, "required", false, new String[] { true_, false_ }); //$NON-NLS-1$
    }

    /**
     * Checks the <code>type</code> attribute.
     */
    private void checkType() {
        String value = getTypeAttribute();
        // The type names are a fixed list here, not taken from an enum, so a new type must be
        // added to this array.
        checkAttributeIsLegal(value, "type", false, new String[] { "STRING", "LONG", "INTEGER", "BOOLEAN" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    }

    /**
     * Checks the <code>updatePolicy</code> attribute against the known update policies.
     */
    private void checkUpdatePolicy() {
        // Accepted names come from the UpdatePolicy constants, so adding a constant widens what
        // this check allows.
        UpdatePolicy[] policies = UpdatePolicy.values();
        String[] names = new String[policies.length];
        for (int i = 0; i < policies.length; i++)
            names[i] = policies[i].name();
        String value = getUpdatePolicyAttribute();
        checkAttributeIsLegal(value, "updatePolicy", false, names); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.registry.IConfigurationPropertyElementDescriptor#getAccessPolicy()
     */
    public AccessPolicy getAccessPolicy() {
        // Enum valueOf throws NullPointerException when the attribute is absent and
        // IllegalArgumentException for a name that is not a constant.
        return AccessPolicy.valueOf(getAccessPolicyAttribute());
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.registry.IConfigurationPropertyElementDescriptor#getAccessPolicyAttribute()
     */
    public String getAccessPolicyAttribute() {
        return accessPolicyAttribute;
    }

    /**
     * Returns the component id that contains this service.
     *
     * @return The id of the component containing this service, or <code>null</code>
     */
    private String getComponentId() {

        // check if the ancestor element is a service provider
        IConfigurationElement serviceProviderElement = getServiceProviderElement();
        // A serviceProvider ancestor is preferred, and extensionService is tried only when there
        // is none. The id can still be null if the ancestor lacks the attribute.
        if (serviceProviderElement != null) {
            String componentId = serviceProviderElement.getAttribute("componentId"); //$NON-NLS-1$
            return componentId;
        }

        // check if the ancestor element is an extension service
        IConfigurationElement extensionServiceElement = getExtensionServiceElement();
        if (extensionServiceElement != null) {
            String componentId = extensionServiceElement.getAttribute("componentId"); //$NON-NLS-1$
            return componentId;
        }

        // No known ancestor, so there is no component id.
        return null;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.registry.IConfigurationPropertyElementDescriptor#getDefaultAttribute()
     */
    public String getDefaultAttribute() {
        return defaultAttribute;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.registry.IConfigurationPropertyElementDescriptor#getDescriptionAttribute()
     */
    public String getDescriptionAttribute() {
        // Read from the element on every call, not cached in initialize like most other
        // attributes.
        return getAttribute("description"); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.registry.IConfigurationPropertyElementDescriptor#getDisplayableNameAttribute()
     */
    public String getDisplayableNameAttribute() {
        return getAttribute("displayableName"); //$NON-NLS-1$
    }

    /**
     * Returns the extension service configuration element if there is one for this service.
     *
     * @return The configuration element for the extension service
     */
    private IConfigurationElement getExtensionServiceElement() {
        return getAncestor("extensionService"); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.registry.IConfigurationPropertyElementDescriptor#getNameAttribute()
     */
    public String getNameAttribute() {
        return nameAttribute;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.registry.IConfigurationPropertyElementDescriptor#getQualifiedName()
     */
    public String getQualifiedName() {
        String name = getNameAttribute();
        String componentId = getComponentId();
        // Plain prefix test with no dot check. Example: componentId "a.b" with name "timeout"
        // gives "a.b.timeout"; the name "a.b.timeout" is returned as is, and so is "a.bc".
        if (name.startsWith(componentId))
            return name;
        StringBuilder result = new StringBuilder();
        result.append(componentId);
        result.append('.');
        result.append(name);
        return result.toString();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.registry.IConfigurationPropertyElementDescriptor#getRequiredAttribute()
     */
    public String getRequiredAttribute() {
        return requiredAttribute;
    }

    /**
     * Returns the service provider configuration element if there is one for this service.
     *
     * @return The configuration element for the service provider
     */
    private IConfigurationElement getServiceProviderElement() {
        return getAncestor("serviceProvider"); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.registry.IConfigurationPropertyElementDescriptor#getTypeAttribute()
     */
    public String getTypeAttribute() {
        return typeAttribute;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.registry.IConfigurationPropertyElementDescriptor#getUpdatePolicy()
     */
    public UpdatePolicy getUpdatePolicy() {
        return UpdatePolicy.valueOf(getUpdatePolicyAttribute());
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.registry.IConfigurationPropertyElementDescriptor#getUpdatePolicyAttribute()
     */
    public String getUpdatePolicyAttribute() {
        return updatePolicyAttribute;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#initialize()
     */
    @Override
    protected void initialize() {
        super.initialize();
        setNameAttribute(getAttribute("name")); //$NON-NLS-1$
        setDefaultAttribute(getAttribute("default")); //$NON-NLS-1$
        setTypeAttribute(getAttribute("type")); //$NON-NLS-1$
        setAccessPolicyAttribute(getAttribute("accessPolicy")); //$NON-NLS-1$
        setUpdatePolicyAttribute(getAttribute("updatePolicy")); //$NON-NLS-1$
        String defaultValue = IConfigurationPropertyElementDescriptor.TRUE;
        // A property without a required attribute reports TRUE.
        setRequiredAttribute(getAttribute("required", defaultValue)); //$NON-NLS-1$
    }

    /**
     * Records the value of the <code>accessPolicy</code> attribute.
     */
    private void printAccessAttributeOn(StringBuffer stringBuilder) {
        String value = getAccessPolicyAttribute();
        printOn(stringBuilder, "accessPolicy", value); //$NON-NLS-1$
    }

    /**
     * Records the value of the <code>default</code> attribute.
     */
    private void printDefaultAttributeOn(StringBuffer stringBuilder) {
        String value = getDefaultAttribute();
        printOn(stringBuilder, "default", value); //$NON-NLS-1$
    }

    /**
     * Records the value of the <code>description</code> attribute.
     */
    private void printDescriptionAttributeOn(StringBuffer stringBuilder) {
        String value = getDescriptionAttribute();
        printOn(stringBuilder, "description", value); //$NON-NLS-1$
    }

    /**
     * Records the value of the <code>displayableName</code> attribute.
     */
    private void printDisplayableNameAttributeOn(StringBuffer stringBuilder) {
        String value = getDisplayableNameAttribute();
        printOn(stringBuilder, "displayableName", value); //$NON-NLS-1$
    }

    /**
     * Records the value of the <code>name</code> attribute.
     */
    private void printNameAttributeOn(StringBuffer stringBuilder) {
        String value = getNameAttribute();
        printOn(stringBuilder, "name", value); //$NON-NLS-1$
    }

    /**
     * Records the values of the descriptor's standard
     * (that is, defined for this <code>ConfigurationPropertyElementDescriptor</code>)
     * attributes.
     *
     * @param stringBuilder a string buffer for the attributes
     */
    @Override
    protected void printOn(StringBuffer stringBuilder) {
        // Output order is the base values, then name, displayable name, description, default,
        // type, access policy, update policy and required.
        super.printOn(stringBuilder);
        printNameAttributeOn(stringBuilder);
        printDisplayableNameAttributeOn(stringBuilder);
        printDescriptionAttributeOn(stringBuilder);
        printDefaultAttributeOn(stringBuilder);
        printTypeAttributeOn(stringBuilder);
        printAccessAttributeOn(stringBuilder);
        printUpdatePolicyAttributeOn(stringBuilder);
        printRequiredAttributeOn(stringBuilder);
    }

    /**
     * Records the value of the <code>required</code> attribute.
     */
    private void printRequiredAttributeOn(StringBuffer stringBuilder) {
        String value = getRequiredAttribute();
        printOn(stringBuilder, "required", value); //$NON-NLS-1$
    }

    /**
     * Records the value of the <code>type</code> attribute.
     */
    private void printTypeAttributeOn(StringBuffer stringBuilder) {
        String value = getTypeAttribute();
        printOn(stringBuilder, "type", value); //$NON-NLS-1$
    }

    /**
     * Records the value of the <code>updatePolicy</code> attribute.
     */
    private void printUpdatePolicyAttributeOn(StringBuffer stringBuilder) {
        String value = getUpdatePolicyAttribute();
        printOn(stringBuilder, "updatePolicy", value); //$NON-NLS-1$
    }

    /**
     * Sets the value of the <code>accessPolicy</code> attribute; may be
     * <code>null</code>.
     */
    private void setAccessPolicyAttribute(String attribute) {
        accessPolicyAttribute = attribute;
    }

    /**
     * Sets the value of the <code>default</code> attribute; may be
     * <code>null</code>.
     */
    private void setDefaultAttribute(String attribute) {
        defaultAttribute = attribute;
    }

    /**
     * Sets the value of the <code>name</code> attribute.
     */
    private void setNameAttribute(String attribute) {
        nameAttribute = attribute;
    }

    /**
     * Sets the value of the <code>required</code> attribute.
     */
    private void setRequiredAttribute(String attribute) {
        requiredAttribute = attribute;
    }

    /**
     * Sets the value of the <code>type</code> attribute; may be
     * <code>null</code>.
     */
    private void setTypeAttribute(String attribute) {
        typeAttribute = attribute;
    }

    /**
     * Sets the value of the <code>updatePolicy</code> attribute; may be
     * <code>null</code>.
     */
    private void setUpdatePolicyAttribute(String attribute) {
        updatePolicyAttribute = attribute;
    }

    /**
     * Logs a warning indicating that the specified component ID is used
     * as the name prefix in this <code>configurationProperty</code> descriptor.
     *
     * @param componentId the component ID
     */
    private void warnComponentIdUsedAsNamePrefix(String componentId) {
        String bundleName = getBundleSymbolicName();
        String name = getNameAttribute();
        String pattern = "The {0} bundle''s {1} uses the component id \"{2}\" as the prefix to a <{3}> element''s \"{4}\" attribute with the value \"{5}\"."; //$NON-NLS-1$
        // Names the bundle and its plugin.xml so the warning identifies the file that declares the
        // property.
        String message = NLS.bind(pattern, new Object[] { bundleName, "plugin.xml", componentId, "configurationProperty", "name", name }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        logWarning(message);
    }

}
