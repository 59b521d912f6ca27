/*
 * Exposes the resources contributed through a plug-in extension point as one data-services
 * adapter. A nested registry reads each "resource" element, keeps one service descriptor per
 * resource name and starts or stops that descriptor as extensions arrive or leave. onInit must
 * start the registry before any lookup can succeed; onDestroy and service deactivation stop it
 * again. findXmlResource sends a request that carries no resource identifiers to a listing
 * resource, and any other request to the resource registered under its first identifier. The
 * descriptor map is shared between request threads and extension callbacks, so every access goes
 * through one lock object.
 */
package com.ibm.team.reports.service.rest.internal;

import com.ibm.rational.dataservices.ICommonFrameworkAdapter;
import com.ibm.rational.dataservices.IResource;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.resources.ResourceBundleAccessor;
import com.ibm.team.reports.service.rest.IRepositoryResource;
import com.ibm.team.reports.service.rest.internal.nls.RepositoryMessage;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.AbstractService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;

public class RepositoryAdapter extends AbstractService 
    implements ICommonFrameworkAdapter {

    /**
     * Reads the "repositoryResource" extension point of the "com.ibm.team.reports.service.rest"
     * namespace. The String type argument is the per-extension value that handleExtensionAdded
     * returns, here the resource name, and handleExtensionRemoved receives it back.
     */
    public class RepositoryResourceRegistry extends ExtensionRegistryReader<String> {
        private static final String EXTENSION_POINT_ID = "repositoryResource"; //$NON-NLS-1$
        private static final String RESOURCE_ELEMENT_NAME = "resource"; //$NON-NLS-1$
        private static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
    
        /**
         * Keyed by each element's name attribute, so a later extension with the same name replaces
         * the earlier descriptor.
         */
        private final Map<String, IExtensionServiceElementDescriptor<IResource>> extensionServiceElements = new HashMap<String, IExtensionServiceElementDescriptor<IResource>>();
        private final Object lock = new Object();
    
        protected RepositoryResourceRegistry() {
            super("com.ibm.team.reports.service.rest", EXTENSION_POINT_ID);
        }

        /**
         * Copies the keys into a new array while holding the lock, so callers can iterate it while
         * extensions change. The order is HashMap order, not registration order.
         */
        public String[] getResourceNames() {
            synchronized(lock) {
                Set<String> names = extensionServiceElements.keySet();
                return names.toArray(new String[names.size()]);
            }
        }
    
        /**
         * Asks the descriptor for its implementation on every call. An IRepositoryResource is
         * given the name it was looked up by, so its type name matches the registry key. The
         * method returns null for an unknown name, and also when getImplementation fails; in that
         * case the failure is logged.
         */
        public IResource getResource(String resourceName) {
            synchronized(lock) {
                IExtensionServiceElementDescriptor<IResource> extensionServiceElement = 
                    extensionServiceElements.get(resourceName);
                if (extensionServiceElement != null) {
                    try {
                        IResource resource = (IResource) extensionServiceElement.getImplementation();
                        if (resource instanceof IRepositoryResource) {
                            ((IRepositoryResource)resource).setResourceTypeName(resourceName);
                        }
                        return resource;
                    }
                    catch (TeamServiceRegistryException e) {
                        RepositoryAdapter.this.getLog().error(e.getMessage(), e);
                    }
                }
            }
            return null;
        }

        @SuppressWarnings({ "unchecked", "rawtypes" })
        @Override
        protected String handleExtensionAdded(IConfigurationElement element) {
            // Elements other than "resource" are ignored and yield null.
            if (element.getName().equals(RESOURCE_ELEMENT_NAME)) {
                IConfigurationElement[] children = element.getChildren("extensionService"); //$NON-NLS-1$
                String name = element.getAttribute(NAME_ATTRIBUTE);
                // A resource is registered only when it has exactly one extensionService child.
                // Otherwise nothing is stored, but the name is still returned.
                if (children.length == 1) {
                    IConfigurationElement child = children[0];
                    IExtensionServiceElementDescriptor<IResource> extensionServiceElement =
                        (IExtensionServiceElementDescriptor) new ExtensionServiceElementDescriptor(child, IResource.class);
    
                    // The descriptor is put into the map before start is called. If start fails,
                    // the failure is logged and the entry stays registered.
                    synchronized (lock) {
                        extensionServiceElements.put(name, extensionServiceElement);
                        try {
                            extensionServiceElement.start();
                        }
                        catch (TeamServiceRegistryException e) {
                            RepositoryAdapter.this.getLog().error(e.getMessage(), e);
                        }
                    }
                }
                
                return name;
            }
            else {
                return null;
            }
        }
    
        @Override
        protected void handleExtensionRemoved(IConfigurationElement element, String name) {
            // Stops the descriptor stored under the name that handleExtensionAdded returned for
            // this element. Names with no stored descriptor are passed over.
            if (element.getName().equals(RESOURCE_ELEMENT_NAME)) {
                synchronized (lock) {
                    IExtensionServiceElementDescriptor<IResource> extensionServiceElement = extensionServiceElements.get(name);
                    if (extensionServiceElement != null) {
                        try {
                            extensionServiceElement.stop();
                        }
                        catch (TeamServiceRegistryException e) {
                            RepositoryAdapter.this.getLog().error(e.getMessage(), e);
                        }
                    }
                }
            }
        }
    };
    
    /**
     * Each adapter owns its own registry, and that registry is filled only through the extension
     * callbacks.
     */
    private final RepositoryResourceRegistry registry = new RepositoryResourceRegistry();

    @Override
    protected void deactivate() {
        registry.stop();
        super.deactivate();
    }
    
    /**
     * The adaptor name and parameters are not used. Until this has run the map stays empty, so
     * lookups return null and listings are empty.
     */
    public void onInit(String adaptorName, Map<String, String> parameters) throws ResourceErrorMessageException {
        registry.start();
    }

    public void onDestroy() {
        registry.stop();
    }

    /**
     * With no identifiers, the result is the listing of all registered names. Otherwise only the
     * first identifier is used, and the result is null if no resource is registered under it.
     */
    public IResource findXmlResource(IRequestInfo reqInfo) 
        throws ResourceErrorMessageException {
        List<String> resourceIdentifiers = reqInfo.getResourceIdentifiers();
        if (resourceIdentifiers.size() == 0) {
            return new ResourcesResource(this);
        }
        else {
            return registry.getResource(resourceIdentifiers.iterator().next());
        }
    }

    public ResourceBundleAccessor getResourceMessageBundleAccessor() {
        return RepositoryMessage.getResourceBundleAccessor();
    }

    /**
     * ResourceResourceSet uses this to enumerate the rows of the listing resource.
     */
    public String[] getResourceNames() {
        return registry.getResourceNames();
    }
    
    public IResource getResource(String resourceName) {
        return registry.getResource(resourceName);
    }
}
