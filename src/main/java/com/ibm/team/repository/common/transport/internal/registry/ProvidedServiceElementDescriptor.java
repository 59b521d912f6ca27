/*
 * Describes one providedService configuration element. initialize reads the interface,
 * wrapperFactoryClass and uriAlias attributes into fields, processChild captures an optional
 * properties child, and checkElement then validates what was read, requiring only the interface
 * attribute. The interface class and the wrapper factory are built lazily on first request and
 * cached in fields, each under its own lock. printOn appends the three attributes after the
 * superclass output.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.service.IServiceProviderWrapperFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/*
 * A descriptor for a providedService element
 */
class ProvidedServiceElementDescriptor
extends AbstractElementDescriptor
implements IProvidedServiceElementDescriptor {
    
    private String interfaceAttribute;

    private String wrapperFactoryClassAttribute;

    private String uriAliasAttribute;

    private Class<?> interfaceClass; // Cached class loaded from interfaceAttribute

    private IPropertiesElementDescriptor propertiesElementDescriptor;
    /**
     * Cached factory instance; it stays null until getWrapperFactory first builds one, and is
     * never built when no class name is configured.
     */
    private IServiceProviderWrapperFactory wrapperFactory;

    ProvidedServiceElementDescriptor(final IConfigurationElement configElement) {
        super(configElement, "providedService"); //$NON-NLS-1$
    }

    /**
     * Lets subclasses describe elements with another name while reusing the same attribute
     * reading, checks and printing.
     */
    protected ProvidedServiceElementDescriptor(final IConfigurationElement configElement, String elementName) {
        super(configElement, elementName);
    }

    protected void checkElement() {
        super.checkElement();
        // A missing properties child is replaced by a SimplePropertiesElementDescriptor, so after
        // this check getPropertiesElementDescriptor no longer returns null.
        if (propertiesElementDescriptor == null) {
            propertiesElementDescriptor = new SimplePropertiesElementDescriptor();
        }
        checkInterfaceAttribute();
        checkWrapperFactoryClassAttribute();
        checkUriAliasAttribute();
    }

    private void checkInterfaceAttribute() {
        String value = getInterfaceAttribute();
        checkAttributeIsSet(value, "interface"); //$NON-NLS-1$
    }

    private void checkUriAliasAttribute() {
        String value = getUriAliasAttribute();
        // uriAlias is optional: a null value passes without checks, while a present value must
        // still pass checkAttributeIsSet.
        if (value == null) {
            return;
        }
        checkAttributeIsSet(value, "uriAlias"); //$NON-NLS-1$
    }

    private void checkWrapperFactoryClassAttribute() {
        String value = getWrapperFactoryClassAttribute();
        // wrapperFactoryClass is optional in the same way; null here is also what makes
        // getWrapperFactory return null.
        if (value == null) {
            return;
        }
        checkAttributeIsSet(value, "wrapperFactoryClass"); //$NON-NLS-1$
    }

    private IServiceProviderWrapperFactory createWrapperFactory()
    throws CoreException {
        // createInstance builds the object from the class named by the wrapperFactoryClass
        // attribute; a class that does not implement IServiceProviderWrapperFactory fails at this
        // cast with ClassCastException rather than CoreException.
        IServiceProviderWrapperFactory factory =
                (IServiceProviderWrapperFactory) createInstance(
                        "wrapperFactoryClass"); //$NON-NLS-1$
        return factory;
    }

    public final String getInterfaceAttribute() {
        return interfaceAttribute;
    }

    public final Class<?> getInterfaceClass()
            throws ClassNotFoundException {
        // The lock on this makes concurrent callers wait for the first load to finish. If
        // loadInterface throws, nothing is cached and the next call tries again.
        synchronized (this) {
            if (interfaceClass == null) {
                String name = getInterfaceAttribute();
                Class<?> loadedInterface = loadInterface(name);
                setInterfaceClass(loadedInterface);
            }

            return interfaceClass;
        }
    }

    public final IPropertiesElementDescriptor getPropertiesElementDescriptor() {
        return propertiesElementDescriptor;
    }

    public String getUriAliasAttribute() {
        return uriAliasAttribute;
    }

    public IServiceProviderWrapperFactory getWrapperFactory()
            throws CoreException {
        String className = wrapperFactoryClassAttribute;
        // With no wrapperFactoryClass attribute there is no factory, and null is returned on each
        // call without taking any lock.
        if (className == null) {
            return null;
        }
        // The lock is taken on the class-name string itself. Inside it a factory is created only
        // while none is cached, so a CoreException from createInstance propagates and leaves the
        // field null for a later retry.
        synchronized (wrapperFactoryClassAttribute) {
            if (wrapperFactory == null) {
                IServiceProviderWrapperFactory factory = createWrapperFactory();
                setWrapperFactory(factory);
            }
            return wrapperFactory;
        }
    }

    public String getWrapperFactoryClassAttribute() {
        return wrapperFactoryClassAttribute;
    }

    protected void initialize() {
        super.initialize();
        // Attributes are read into fields here, before checkElement validates them; a null value
        // is what the optional checks treat as not configured.
        setInterfaceAttribute(getAttribute("interface")); //$NON-NLS-1$
        setWrapperFactoryClassAttribute(getAttribute(
                "wrapperFactoryClass")); //$NON-NLS-1$
        setUriAliasAttribute(getAttribute("uriAlias")); //$NON-NLS-1$
    }

    private void printInterfaceAttributeOn(final StringBuffer buffer) {
        String value = getInterfaceAttribute();
        printOn(buffer, "interface", value); //$NON-NLS-1$
    }

    protected void printOn(StringBuffer buffer) {
        super.printOn(buffer);
        printInterfaceAttributeOn(buffer);
        printWrapperFactoryAttributeOn(buffer);
        printUriAliasAttributeOn(buffer);
    }

    private void printUriAliasAttributeOn(StringBuffer buffer) {
        String value = getUriAliasAttribute();
        printOn(buffer, "uriAlias", value); //$NON-NLS-1$
    }

    private void printWrapperFactoryAttributeOn(StringBuffer buffer) {
        String value = getWrapperFactoryClassAttribute();
        printOn(buffer, "wrapperFactoryClass", value); //$NON-NLS-1$
    }

    protected void processChild(IConfigurationElement element) {
        String name = element.getName();
        // Child names match case-insensitively, so "Properties" also counts. If several properties
        // children appear, the last one processed replaces the earlier ones; any other name goes
        // to the superclass.
        if (name.equalsIgnoreCase("properties")) { //$NON-NLS-1$
            IPropertiesElementDescriptor child = new PropertiesElementDescriptor(element);
            setPropertiesElementDescriptor(child);
        } else {
            super.processChild(element);
        }
    }

    private void setInterfaceAttribute(String interfaceName) {
        interfaceAttribute = interfaceName;
    }

    private void setInterfaceClass(Class<?> interfaceClazz) {
        interfaceClass = interfaceClazz;
    }

    private void setPropertiesElementDescriptor(
            IPropertiesElementDescriptor propertiesDesc) {
        propertiesElementDescriptor = propertiesDesc;
    }

    private void setUriAliasAttribute(String alias) {
        uriAliasAttribute = alias;
    }

    private void setWrapperFactory(IServiceProviderWrapperFactory factory) {
        wrapperFactory = factory;
    }

    private void setWrapperFactoryClassAttribute(String factoryClassName) {
        wrapperFactoryClassAttribute = factoryClassName;
    }

}
