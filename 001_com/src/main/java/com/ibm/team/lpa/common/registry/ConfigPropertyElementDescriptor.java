package com.ibm.team.lpa.common.registry;

import com.ibm.team.lpa.common.IConfigValidator;

import unnamed.AbstractElementDescriptor;
import unnamed.IConfigurationElement;

/**
 * Wrapper class for IConfigurationElements describing config
 * properties.
 */
public class ConfigPropertyElementDescriptor extends AbstractElementDescriptor
                                             implements IConfigPropertyDescriptor
{
    /** The validator, created on first use. */
    private IConfigValidator validatorImpl;
    
    /**
     * Constructs a new ConfigPropertyElementDescriptor
     * 
     * @param element
     *      The wrapped config element.
     */
    protected ConfigPropertyElementDescriptor(IConfigurationElement element)
    {
        super(element);
    }
    
    /**
     * @return
     *      The value of the name attribute.
     */
    public String getNameAttribute()
    {
        return getAttribute(ConfigPropertyExtensionRegistryConstants.ATTR_NAME);
    }
    
    /**
     * @return
     *      The value of the type attribute.
     */
    public String getTypeAttribute()
    {
        return getAttribute(ConfigPropertyExtensionRegistryConstants.ATTR_TYPE);
    }
    
    /**
     * @return
     *      The value of the description attribute.
     */
    public String getDescriptionAttribute()
    {
        return getAttribute(ConfigPropertyExtensionRegistryConstants.ATTR_DESCRIPTION);
    }
    
    /**
     * @return
     *      The value of the order attribute.
     */
    public String getOrderAttribute()
    {
        return getAttribute(ConfigPropertyExtensionRegistryConstants.ATTR_ORDER);
    }
    
    /**
     * @return
     *      The value of the validator attribute.
     */
    public String getValidatorAttribute()
    {
        return getAttribute(ConfigPropertyExtensionRegistryConstants.ATTR_VALID);
    }
    
    /**
     * @return
     *      The value of the default attribute.
     */
    public String getDefaultAttribute()
    {
        return getAttribute(ConfigPropertyExtensionRegistryConstants.ATTR_DEFAULT);
    }
    
    /**
     * Returns the validator, creating it on first use.
     */
    public synchronized IConfigValidator getValidator()
    {
        if (validatorImpl == null) {
            validatorImpl = createValidator();
        }
        return validatorImpl;
    }

    /**
     * Creates the validator for this config property.
     * 
     * @return
     *      Always <code>null</code>; no validator is instantiated.
     */
    private IConfigValidator createValidator()
    {
        return null;
    }
}
