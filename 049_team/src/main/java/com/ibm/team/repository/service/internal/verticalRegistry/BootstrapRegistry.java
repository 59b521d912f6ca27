/*
 * Maps EMF package namespace URIs to descriptors of componentBootstrap elements from the
 * repository service's bootstrapping extension point, and hands out the component initializer
 * registered for a package. handleExtensionAdded validates each element by building a Descriptor
 * and stores it under its packageURI attribute, while handleExtensionRemoved drops the entry under
 * that same key. The initializer class is instantiated lazily, only when getInitializer first asks
 * a descriptor for it, and is then cached in that descriptor. Writes to the shared descriptor map
 * are synchronized on the map itself.
 */
package com.ibm.team.repository.service.internal.verticalRegistry;

import com.ibm.team.repository.common.util.ExtensionReader;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractRepositoryComponentInitializer;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EPackage;

public class BootstrapRegistry extends ExtensionReader {

    /**
     * Wraps one configuration element. The constructor throws IllegalArgumentException unless the
     * element's name is componentBootstrap and its packageURI attribute is non-empty, so every
     * descriptor that exists has a usable map key.
     */
    private static class Descriptor {

        private static final String COMPONENT_BOOTSTRAP = "componentBootstrap"; //$NON-NLS-1$

        private static final String PACKAGE_URI = "packageURI"; //$NON-NLS-1$
        private static final String INITIALIZER_CLASS = "initializerClass"; //$NON-NLS-1$
        private static final String MIGRATION_PROVIDER_CLASS = "migrationProviderClass"; //$NON-NLS-1$

        /**
         * Reads the attribute straight from an element without validating it, so removal can find
         * the key without building a Descriptor.
         */
        private static String getPackageURI(IConfigurationElement element) {
            String value = element.getAttribute(PACKAGE_URI);
            return value;
        }

        private IConfigurationElement element;
        private AbstractRepositoryComponentInitializer initializer;

        private Descriptor(IConfigurationElement element) {
            setElement(element);
            // The element must be set first, because both checks read the name and the attribute
            // through getElement.
            checkElement();
        }

        private void checkElement() {
            checkName(COMPONENT_BOOTSTRAP);
            checkPackageUri();
        }

        private void checkName(String name) {
            String elementName = getElementName();
            boolean valid = elementName.equals(name);
            if(valid) {
                return;
            }
            String message = NLS.bind("Illegal element name <{0}> should have been <{1}>", new Object[] { elementName, name }); //$NON-NLS-1$
            throw new IllegalArgumentException(message);
        }

        private void checkPackageUri() {
            String packageUri = getPackageURI();
            // Null and the empty string both fail, so packageURI="" gets the same message as a
            // missing attribute.
            boolean valid = packageUri != null && packageUri.length() != 0;
            if(valid) {
                return;
            }
            String message = NLS.bind("<{0}> element has a missing or invalid {1} attribute", new Object[] { COMPONENT_BOOTSTRAP, PACKAGE_URI }); //$NON-NLS-1$
            throw new IllegalArgumentException(message);
        }

        private AbstractRepositoryComponentInitializer createInitializer() throws CoreException {
            IConfigurationElement element = getElement();
            // The class named by the initializerClass attribute is instantiated here, and a
            // CoreException from this step propagates unchanged to getInitializer.
            Object created = element.createExecutableExtension(INITIALIZER_CLASS);
            // A class that loads but has the wrong type becomes a CoreException with an ERROR
            // status under this bundle's symbolic name. Callers can then handle both kinds of
            // failure in one catch.
            if(! (created instanceof AbstractRepositoryComponentInitializer)) {
                String name = getInitializerClass();
                String message = NLS.bind("Implementation \"{0}\" must be an instance of {1}", new Object[] { name, AbstractRepositoryComponentInitializer.class.getName() }); //$NON-NLS-1$
                IStatus status = new Status(IStatus.ERROR, RepoServiceBundleActivator.getBundleSymbolicName(), message);
                throw new CoreException(status);
            }
            AbstractRepositoryComponentInitializer initializer = (AbstractRepositoryComponentInitializer) created;
            return initializer;
        }

        private String getAttribute(String name) {
            IConfigurationElement element = getElement();
            String value = element.getAttribute(name);
            return value;
        }

        private IConfigurationElement getElement() {
            return element;
        }

        private String getElementName() {
            IConfigurationElement element = getElement();
            String name = element.getName();
            return name;
        }

        public AbstractRepositoryComponentInitializer getInitializer() throws CoreException {
            // Locking on the descriptor means concurrent first calls create only one initializer.
            // If createInitializer throws, the field stays null and the next call tries again.
            synchronized (this) {
              if (initializer == null) {
                  AbstractRepositoryComponentInitializer initializer = createInitializer();
                  setInitializer(initializer);
              }
            }
            return initializer;
        }

        public String getInitializerClass() {
            String value = getAttribute(INITIALIZER_CLASS);
            return value;
        }

        public String getMigrationProviderClass() {
            String value = getAttribute(MIGRATION_PROVIDER_CLASS);
            return value;
        }

        public String getPackageURI() {
            String value = getAttribute(PACKAGE_URI);
            return value;
        }

        private void setElement(IConfigurationElement element) {
            this.element = element;
        }

        private void setInitializer(AbstractRepositoryComponentInitializer initializer) {
            this.initializer = initializer;
        }

    }

    private static final Log LOGGER = LogFactory.getLog(BootstrapRegistry.class);

    private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$

    private static final String EXTENSION_POINT_ID = "bootstrapping"; //$NON-NLS-1$

    private Map descriptors;

    public BootstrapRegistry() {
        super(PLUGIN_ID, EXTENSION_POINT_ID);
        setDescriptors(new HashMap(16));
    }

    private Map getDescriptors() {
        return descriptors;
    }

    public AbstractRepositoryComponentInitializer getInitializer(EPackage componentPackage) {
        AbstractRepositoryComponentInitializer initializer = null;
        Map map = getDescriptors();
        // The lookup key is the package's nsURI, which must match a registered element's
        // packageURI attribute exactly.
        Object namespaceUri = componentPackage.getNsURI();
        Descriptor descriptor = (Descriptor) map.get(namespaceUri);
        if(descriptor != null) {
          try {
            initializer = descriptor.getInitializer();
          }
          catch(CoreException exception) {
            String name = descriptor.getInitializerClass();
            LOGGER.error(NLS.bind(Messages.getServerString("BootstrapRegistry.FailedToCreateInitializer"), new Object[] { name }), exception); //$NON-NLS-1$
          }
        }
        return initializer;
    }

    @Override
    protected boolean handleExtensionAdded(IConfigurationElement element) {
        boolean valid = true;
        Map map = getDescriptors();
        try {
            // Building the Descriptor performs the validation, so an invalid element never reaches
            // the map.
            Descriptor descriptor = new Descriptor(element);
            Object key = descriptor.getPackageURI();
            synchronized(map) {
                // A second element with the same packageURI replaces the first, so the last one
                // added wins.
                map.put(key, descriptor);
            }
        }
        catch(IllegalArgumentException exception) {
            // The failure is logged and reported through a false return instead of being
            // propagated.
            LOGGER.error("Illegal extension detected", exception); //$NON-NLS-1$
            valid = false;
        }
        return valid;
    }

    @Override
    protected boolean handleExtensionRemoved(IConfigurationElement element) {
        Map map = getDescriptors();
        // Removal goes by key alone, so removing either of two elements that share a packageURI
        // deletes whichever descriptor is stored at that moment.
        Object key = Descriptor.getPackageURI(element);
        Object value = null;
        boolean removed;
        synchronized(map) {
            value = map.remove(key);
            removed = value != null;
        }
        // The result is false when nothing was stored under the key, for example for an element
        // that failed validation when it was added.
        boolean valid = removed;
        return valid;
    }

    private void setDescriptors(Map descriptors) {
        this.descriptors = descriptors;
    }

}
