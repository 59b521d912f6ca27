package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.nls.Messages;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IConfigurationPropertyValidator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Represents a <code>configurationProperties</code> element.
 * This class is not thread-safe.
 */
class ConfigurationPropertiesElementDescriptor extends AbstractElementDescriptor implements IConfigurationPropertiesElementDescriptor {

    // nls messages
    private final static String NLS_FAILED_TO_CREATE_VALIDATOR = "ConfigurationPropertiesElementDescriptor.FailedToCreateValidator"; //$NON-NLS-1$
    /**
     * The value of the <code>validatorClass</code> attribute; may be <code>null</code>.
     */
    private String validatorClassAttribute;

    /**
     * List of the sub <code>configurationProperty</code> descriptors of this descriptor.
     */
    private List<IConfigurationPropertyElementDescriptor> configurationPropertyElementDescriptors;

    /**
     * Creates a new descriptor, using the specified Eclipse configuration
     * element to extract the descriptor's details.
     *
     * @param element an Eclipse configuration element
     */
    ConfigurationPropertiesElementDescriptor(IConfigurationElement element) {
        super(element, "configurationProperties"); //$NON-NLS-1$
    }

    /**
     * Creates an instance of the service configuration's <code>IConfigurationPropertyValidator</code>
     * executable extension object.
     *
     * @return a new <code>IConfigurationPropertyValidator</code> instance
     *
     * @throws TeamServiceRegistryException if the validator instance could not be created
     */
    public IConfigurationPropertyValidator createValidatorInstance() throws TeamServiceRegistryException {
        IConfigurationPropertyValidator result = null;
        String validatorClassName = getValidatorClassAttribute();
        try {
            // A null result and a CoreException produce the same message naming
            // validatorClassName, which may itself be null when the attribute is absent.
            result = (IConfigurationPropertyValidator) createInstance("validatorClass"); //$NON-NLS-1$
            if (result == null) {
                String pattern = Messages.getServerString(NLS_FAILED_TO_CREATE_VALIDATOR);
                String message = NLS.bind(pattern, new Object[] { validatorClassName });
                throw new TeamServiceRegistryException(message);
            }
            return result;
        } catch (CoreException exception) {
            String pattern = Messages.getServerString(NLS_FAILED_TO_CREATE_VALIDATOR);
            String message = NLS.bind(pattern, new Object[] { validatorClassName });
            throw new TeamServiceRegistryException(message, exception);
        }
    }

    /**
     * Returns a list of the sub <code>configurationProperty</code> descriptors
     * found for this element.
     *
     * @return the list of the sub <code>configurationProperty</code> descriptors found
     */
    public List<IConfigurationPropertyElementDescriptor> getConfigurationPropertyElementDescriptors() {
        // Returns the live list, so changes made by callers alter this descriptor; the field is
        // null until initialize runs.
        return configurationPropertyElementDescriptors;
    }

    /**
     * Returns the value of the <code>validatorClass</code> attribute.
     *
     * @return a string or <code>null</code>.
     */
    public String getValidatorClassAttribute() {
        return validatorClassAttribute;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#initialize()
     */
    @Override
    protected void initialize() {
        super.initialize();
        setValidatorClassAttribute(getAttribute("validatorClass")); //$NON-NLS-1$
        // Capacity 7 is only a sizing hint, and the list grows as needed. The list has to exist
        // before processChild appends to it.
        setConfigurationPropertyElementDescriptors(new ArrayList<IConfigurationPropertyElementDescriptor>(7));
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#processChild(org.eclipse.core.runtime.IConfigurationElement)
     */
    @Override
    protected void processChild(IConfigurationElement element) {
        String elementName = element.getName();
        // Children are kept in document order; any other child name is passed to the base class.
        if (elementName.equals("configurationProperty")) { //$NON-NLS-1$
            IConfigurationPropertyElementDescriptor descriptor = new ConfigurationPropertyElementDescriptor(element);
            List<IConfigurationPropertyElementDescriptor> descriptors = getConfigurationPropertyElementDescriptors();
            descriptors.add(descriptor);
        } else {
            super.processChild(element);
        }
    }

    /**
     * Sets the list of the sub <code>configurationProperty</code> descriptors
     * found for this element.
     *
     * @param descriptors the new list of <code>configurationProperty</code> descriptors found
     */
    private void setConfigurationPropertyElementDescriptors(List<IConfigurationPropertyElementDescriptor> descriptors) {
        configurationPropertyElementDescriptors = descriptors;
    }

    /**
     * Sets the value of the <code>validatorClass</code> attribute.
     *
     * @param attribute a string or <code>null</code>.
     */
    private void setValidatorClassAttribute(String attribute) {
        validatorClassAttribute = attribute;
    }
}
