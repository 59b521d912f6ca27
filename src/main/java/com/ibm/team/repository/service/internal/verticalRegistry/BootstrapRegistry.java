/*
 * Maps EMF package namespace URIs to the component initializers declared on the "bootstrapping"
 * extension point. Each added configuration element is checked and wrapped in a Descriptor, then
 * stored in a shared map under its packageURI attribute. An element is accepted only if it is
 * named componentBootstrap and has a non-empty packageURI, and rejected elements are logged and
 * reported as false. getInitializer looks up a package's nsURI, creates the initializerClass
 * instance once and caches it on the descriptor. Removal deletes the entry using the element's
 * packageURI.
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

    private static final String PLUGIN_ID= "com.ibm.team.repository.service";
    private static final String EXTENSION_POINT_ID= "bootstrapping";

    /**
     * Holds one componentBootstrap element and the initializer created from it, which is cached
     * after the first successful creation.
     */
    private static class Descriptor {

        private static final String COMPONENT_BOOTSTRAP= "componentBootstrap";
        private static final String PACKAGE_URI= "packageURI";
        private static final String INITIALIZER_CLASS= "initializerClass";

        /* expedient for retrieving the uri from anything */
        private static String getPackageURI(IConfigurationElement element) {
            // Reads the attribute straight from the element, so removal can find the map key
            // without building a Descriptor, which would run the checks and could throw.
            String value= element.getAttribute(PACKAGE_URI);
            return value;
        }

        /**
         * Constructs a descriptor.
         *
         * @param element The configuration element.
         */
        private Descriptor(IConfigurationElement element) {
            super();
            // The element has to be set before the checks run, because they read it through
            // getElement.
            this.setElement(element);
            this.checkElement();
        }

        private void checkElement() {
            // A wrong element name or an absent or empty packageURI throws
            // IllegalArgumentException. handleExtensionAdded catches it and rejects the extension.
            this.checkName(COMPONENT_BOOTSTRAP);
            this.checkPackageUri();
        }

        private void checkName(String name) {
            String elementName= getElementName();
            boolean valid= elementName.equals(name);
            if (valid) {
                return;
            }
            String message= "Illegal element name <{0}> should have been <{1}>";
            message= NLS.bind(message, elementName, new Object[] { name });
            throw new IllegalArgumentException(message);
        }

        private void checkPackageUri() {
            String packageUri= this.getPackageURI();
            // A null URI and a zero-length URI are both rejected, since either would make a
            // useless map key.
            boolean valid= packageUri != null && packageUri.length() != 0;
            if (valid) {
                return;
            }
            String messageTemplate= "<{0}> element has a missing or invalid {1} attribute";
            String message= NLS.bind(messageTemplate, COMPONENT_BOOTSTRAP, new Object[] { PACKAGE_URI });
            throw new IllegalArgumentException(message);
        }

        private AbstractRepositoryComponentInitializer createInitializer() throws CoreException {
            IConfigurationElement element= this.getElement();
            // This instantiates the class named by the initializerClass attribute of the element.
            Object object= element.createExecutableExtension(INITIALIZER_CLASS);
            // An object of the wrong type is turned into a CoreException with an ERROR status
            // under this bundle's symbolic name, so callers handle it like any other creation
            // failure.
            if (!(object instanceof AbstractRepositoryComponentInitializer)) {

                String name= this.getInitializerClass();
                String messageTemplate= "Implementation \"{0}\" must be an instance of {1}";
                String clazzName= AbstractRepositoryComponentInitializer.class.getName();
                String message= NLS.bind(messageTemplate, name, new Object[] { clazzName });
                int severity= IStatus.ERROR;
                String bundleName= RepoServiceBundleActivator.getBundleSymbolicName();
                IStatus status= new Status(severity, bundleName, message);
                throw new CoreException(status);

            }

            AbstractRepositoryComponentInitializer componentInitializer= (AbstractRepositoryComponentInitializer)object;
            return componentInitializer;
        }

        private String getAttribute(String name) {
            IConfigurationElement element= this.getElement();
            String value= element.getAttribute(name);
            return value;
        }

        private IConfigurationElement getElement() {
            return this.element;
        }

        private String getElementName() {
            IConfigurationElement element= this.getElement();
            String name= element.getName();
            return name;
        }

        public AbstractRepositoryComponentInitializer getInitializer() throws CoreException {

            // Locking on the descriptor means callers racing on the first request create the
            // initializer only once.
            synchronized (this) {

                // If createInitializer throws, the field stays null, so the next request tries to
                // create it again.
                if (null == this.initializer) {

                    AbstractRepositoryComponentInitializer componentInitializer= this.createInitializer();
                    this.setInitializer(componentInitializer);

                }

            }

            return this.initializer;
        }

        public String getInitializerClass() {
            String value= this.getAttribute(INITIALIZER_CLASS);
            return value;
        }

        public String getPackageURI() {
            String value= this.getAttribute(PACKAGE_URI);
            return value;
        }

        private void setElement(IConfigurationElement element) {
            this.element= element;
        }

        private void setInitializer(AbstractRepositoryComponentInitializer initializer) {
            this.initializer= initializer;
        }

        private IConfigurationElement element;

        private AbstractRepositoryComponentInitializer initializer;
    }

    private static final Log LOGGER= LogFactory.getLog(BootstrapRegistry.class);

    public BootstrapRegistry() {
        super(PLUGIN_ID, EXTENSION_POINT_ID);
        // The map is created once here, before any extension is handled, and the add and remove
        // handlers lock on this same instance.
        this.setDescriptors(new HashMap(16));
    }

    private Map getDescriptors() {
        return this.descriptors;
    }

    public AbstractRepositoryComponentInitializer getInitializer(EPackage componentPackage) {

        AbstractRepositoryComponentInitializer initializer= null;

        Map map= this.getDescriptors();
        // The package's nsURI must equal the packageURI string of the contribution exactly to be
        // found.
        Object namespaceUri= componentPackage.getNsURI();
        Descriptor descriptor= (Descriptor)map.get(namespaceUri);
        if (descriptor != null) {
            try {
                initializer= descriptor.getInitializer();
            } catch (CoreException exception) {
                String className= descriptor.getInitializerClass();
                String message= NLS.bind(Messages.getServerString("BootstrapRegistry.FailedToCreateInitializer"), className, new Object[] {});
                LOGGER.error(message, exception);
            }
        }

        return initializer;
    }

    protected boolean handleExtensionAdded(IConfigurationElement element) {

        boolean valid= true;

        Map map= this.getDescriptors();

        try {

            Descriptor descriptor= new Descriptor(element);
            // A second contribution with the same packageURI replaces the earlier descriptor and
            // its cached initializer without any warning.
            Object key= descriptor.getPackageURI();
            synchronized (map) {
                map.put(key, descriptor);
            }

        } catch (IllegalArgumentException exception) {

            // Only the validation errors from the Descriptor constructor are caught here, and the
            // extension is reported as invalid.
            LOGGER.error("Illegal extension detected", exception);
            valid= false;

        }

        return valid;
    }

    protected boolean handleExtensionRemoved(IConfigurationElement element) {

        boolean valid;

        Map map= this.getDescriptors();
        // The key is read from the element itself, because the stored Descriptor is only reachable
        // through that key.
        Object key= Descriptor.getPackageURI(element);

        Object value= null;
        synchronized (map) {
           value= map.remove(key);
           // The result is false when nothing was registered under the URI, for example when the
           // element was rejected on add or its packageURI is null.
           valid= value != null;
        }


        return valid;
    }

    private void setDescriptors(Map descriptors) {
        this.descriptors= descriptors;
    }

    private Map descriptors;

}
