package com.ibm.team.build.internal.ui.dialogs;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.ui.dialogs.requestbuild.IRequestBuildSectionFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Wraps one configuration element of the request build dialog sections extension point. The
 * constructor checks that the class attribute is present and not blank, and that the order
 * attribute is present and holds an integer. The manager treats an IllegalArgumentException from
 * here as a missing or invalid extension.
 */
public class RequestBuildDialogSectionExtension {

    public static final String ORDER_ATTRIBUTE = "order"; //$NON-NLS-1$
    public static final String CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$

    private IConfigurationElement fPluginConfigurationElement;
    private String fClassAttribute;
    private String fOrderAttribute;

    /**
     * -1 means the order has not been parsed yet. getOrderNumber fills this in on its first call.
     */
    private int fOrderNumber = -1;

    /**
     * Constructor.
     * 
     * @param pluginConfigurationElement
     *            the {@link IConfigurationElement} that describes the Request
     *            Build Dialog section.
     */
    public RequestBuildDialogSectionExtension(IConfigurationElement pluginConfigurationElement) {
        ValidationHelper.validateNotNull("configElement", pluginConfigurationElement); //$NON-NLS-1$
        this.fPluginConfigurationElement = pluginConfigurationElement;
        this.fClassAttribute = pluginConfigurationElement.getAttribute(CLASS_ATTRIBUTE);
        this.fOrderAttribute = pluginConfigurationElement.getAttribute(ORDER_ATTRIBUTE);
        // Validation runs before the object can be used, so hashCode, equals, toString and
        // getOrderNumber can all assume non-null attributes and an integer order.
        validateAttributes();
    }

    /**
     * Returns the class attribute.
     * 
     * @return the class attribute.
     */
    public String getClassAttribute() {
        return fClassAttribute;
    }

    /**
     * Returns the order attribute.
     * 
     * @return the order attribute.
     */
    public String getOrderAttribute() {
        return fOrderAttribute;
    }

    /**
     * Returns the order number. Since this method will typically be used to
     * perform a comparison of orders, the string order value is converted and
     * cached in an effort to minimize string-to-int conversions.
     * 
     * @return the order number.
     * @throws IllegalArgumentException
     *             if order attribute cannot be parsed.
     */
    public int getOrderNumber() {
        if (fOrderNumber == -1) {
            // Trims the value the same way validateAttributes did, so " 20 " parses to 20. A parse
            // failure throws NumberFormatException, which is a subclass of
            // IllegalArgumentException.
            fOrderNumber = Integer.parseInt(getOrderAttribute().trim());
        }

        return fOrderNumber;
    }

    /**
     * Returns the instance of the section factory.
     * 
     * @return the instance of the section factory.
     * @throws IllegalArgumentException
     *             if the section factory could not be instantiated.
     * @throws CoreException
     */
    public IRequestBuildSectionFactory createSectionFactory() throws IllegalArgumentException, CoreException {
        return createExecutableExtension();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Uses only the class attribute, to match equals.
        return fClassAttribute.hashCode();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Requires an exact class match, so an instance of a subclass never equals an instance of
        // this class.
        if (getClass() != obj.getClass()) {
            return false;
        }

        RequestBuildDialogSectionExtension other = (RequestBuildDialogSectionExtension) obj;

        // NOTE: Do not compare order since Request Build Dialog sections should
        // never be defined by a given class name more than once.

        if (!this.fClassAttribute.equals(other.fClassAttribute)) {
            return false;
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return fClassAttribute;
    }

    /**
     * Ensures that attribute values have been specified and can be parsed.
     */
    private void validateAttributes() {
        // class
        ValidationHelper.validateNotNull(CLASS_ATTRIBUTE, fClassAttribute);
        ValidationHelper.validateNotEmpty(CLASS_ATTRIBUTE, fClassAttribute.trim());

        // order
        ValidationHelper.validateNotNull(ORDER_ATTRIBUTE, fOrderAttribute);
        ValidationHelper.validateNotEmpty(ORDER_ATTRIBUTE, fOrderAttribute.trim());
        ValidationHelper.validateIsInteger(ORDER_ATTRIBUTE, fOrderAttribute.trim());
    }

    /**
     * Instantiates an instance of the class corresponding to the specified
     * class attribute.
     * 
     * @return an instance of the class corresponding to the specified class
     *         attribute.
     * @throws CoreException
     * @throws IllegalArgumentException
     *             if the executable extension is not of
     *             IRequestBuildSectionFactory
     */
    private IRequestBuildSectionFactory createExecutableExtension() throws CoreException, IllegalArgumentException {
        // Loads and instantiates the contributed class on every call. A CoreException passes
        // through to the caller when the class cannot be created.
        Object obj = fPluginConfigurationElement.createExecutableExtension(CLASS_ATTRIBUTE);
        // Rejects a class that does not implement IRequestBuildSectionFactory before the cast
        // below.
        ValidationHelper.validateIsType(CLASS_ATTRIBUTE, IRequestBuildSectionFactory.class, obj);
        return (IRequestBuildSectionFactory) obj;
    }

}
