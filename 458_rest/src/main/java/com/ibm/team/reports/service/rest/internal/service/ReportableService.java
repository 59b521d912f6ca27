/*
 * Serves GET and POST requests by passing them to a core data services request handler, after
 * making sure every resource adaptor declared through the resourceAdaptor extension point has been
 * set up. The inner registry only records an adaptor's configuration when its extension appears.
 * The adaptor is created, initialized and added to the platform adapter registry on the next
 * request, through setupAdaptors. activate starts the extension reader and initializes the
 * handler. deactivate destroys the handler, stops the reader and tears down every adaptor set up
 * so far. The registry's three maps are all guarded by one lock, since request threads and
 * extension callbacks reach them concurrently.
 */
package com.ibm.team.reports.service.rest.internal.service;

import com.ibm.rational.dataservices.ICommonFrameworkAdapter;
import com.ibm.rational.dataservices.api.CoreAPIFactory;
import com.ibm.rational.dataservices.api.IAdapterHandle;
import com.ibm.rational.dataservices.api.IRequestHandler;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.team.reports.service.rest.internal.util.Constants;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.permission.SecurityHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * This class provides a REST service to get information about resources the server exposes through the REST API.
 */
public class ReportableService extends TeamRawService implements
		IReportableService {

	/* -------------------------------------------------------------------------------------------------------------
	 * REGISTERED RESOURCE ADAPTOR SETUP AND LIFECYCLE
	 * ------------------------------------------------------------------------------------------------------------- */

    /*
     * The onInit/onDestroy lifecycle of an adaptor is not invoked when it is added through the extension point.
     * Adding an extension only stores its configuration element; the adaptor lifecycle operations are delayed
     * until an actual GET/POST on this service.
     */
    private class ResourceAdapterRegistry extends ExtensionRegistryReader<String>{
        
        /**
         * Extension point read under Constants.PLUGIN_ID; only its "adaptor" elements are handled,
         * and the attribute names below are read from them and passed to addAdaptor.
         */
        private static final String EXTENSION_POINT_ID = "resourceAdaptor"; //$NON-NLS-1$
        private static final String ADAPTOR_ELEMENT_NAME = "adaptor"; //$NON-NLS-1$
        private static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
        private static final String DESCRIPTION_ATTRIBUTE = "description"; //$NON-NLS-1$
        private static final String VERSION_ATTRIBUTE = "version"; //$NON-NLS-1$
        private static final String PRODUCT_NAME_ATTRIBUTE = "productName"; //$NON-NLS-1$
        /**
         * Optional attribute; a missing or empty value becomes -1, otherwise Integer.parseInt is
         * used, which throws NumberFormatException on non-numeric text.
         */
        private static final String MAX_THREADS_ATTRIBUTE = "maxThreads"; //$NON-NLS-1$
        
        /**
         * Keyed by adaptor name, holding the single "extensionService" child recorded when the
         * extension appeared; setupAdaptors walks these entries.
         */
        private final Map<String, IConfigurationElement> configurationElements = new HashMap<String, IConfigurationElement>();
        /**
         * Descriptor per adaptor name, created and started once and then reused; clear leaves
         * entries here, so a later setupAdaptors call takes the same descriptor and calls onInit
         * again.
         */
        private final Map<String, IExtensionServiceElementDescriptor<ICommonFrameworkAdapter>> extensionServiceElements = new HashMap<String, IExtensionServiceElementDescriptor<ICommonFrameworkAdapter>>();
        /**
         * Handles returned by addAdaptor; a name being present here is what marks the adaptor as
         * set up, so setupAdaptors skips it.
         */
        private final Map<String, IAdapterHandle> adaptors = new HashMap<String, IAdapterHandle>();
        /**
         * Single monitor for all three maps, shared by setupAdaptors on every request, by clear,
         * and by the extension add and remove callbacks.
         */
        private final Object lock = new Object();
        
        protected ResourceAdapterRegistry() {
            super(Constants.PLUGIN_ID, EXTENSION_POINT_ID);
        }
        
        /**
         * Removes every set-up adaptor from the platform registry and calls its onDestroy, but
         * leaves configurationElements and extensionServiceElements untouched and does not stop
         * descriptors; only names present in adaptors are visited.
         */
        public void clear() {
            synchronized (lock) {
                // Iterate over a copy since adaptors are removed from the map in the loop
                for (String name : new ArrayList<String>(adaptors.keySet())) {
                    // Remove the adaptor from the platform
                    IAdapterHandle adaptor = adaptors.remove(name);
                    if (adaptor != null)
                        CoreAPIFactory.getAdapterRegistry().removeAdaptor(adaptor);
                    
                    // Execute the adaptor onDestroy() lifecycle
                    IExtensionServiceElementDescriptor<ICommonFrameworkAdapter> extensionServiceElement = extensionServiceElements.get(name);
                    if (extensionServiceElement != null) {
                        try {
                            ICommonFrameworkAdapter coreAdaptor =  extensionServiceElement.getImplementation();
                            coreAdaptor.onDestroy();
                        } catch (TeamServiceRegistryException e) {
                            ReportableService.this.getLog().error(e.getMessage(), e);
                        }
                    }
                }
            }
        }
        
        /**
         * Brings up each recorded adaptor not yet in adaptors. It creates and starts its
         * descriptor on first use, calls onInit with a fresh empty map, adds it to the platform
         * registry, and stores the returned handle. If one of the two caught exceptions is thrown
         * for one adaptor, it is logged and the loop continues; because nothing was stored in
         * adaptors, the next request tries that adaptor again.
         */
        public void setupAdaptors() {
            // Register adaptors which are not already registered
            synchronized (lock) {
                for (Map.Entry<String, IConfigurationElement> entry : configurationElements.entrySet()) {
                    String name = entry.getKey();
                    IConfigurationElement configurationElement = entry.getValue();
                    
                    // Skip already registered adaptors
                    if (adaptors.containsKey(name))
                        continue;
                    
                    String description = configurationElement.getAttribute(DESCRIPTION_ATTRIBUTE);
                    String version = configurationElement.getAttribute(VERSION_ATTRIBUTE);
                    String productName = configurationElement.getAttribute(PRODUCT_NAME_ATTRIBUTE);
                    // Example: maxThreads missing or "" gives -1 to addAdaptor, "8" gives 8.
                    String maxThreads = configurationElement.getAttribute(MAX_THREADS_ATTRIBUTE);
                    
                    try {
                        // Create and start the extension service element if none exists for this adaptor
                        IExtensionServiceElementDescriptor<ICommonFrameworkAdapter> extensionServiceElement = extensionServiceElements.get(name);
                        if (extensionServiceElement == null) {
                            // The descriptor is stored before start() is called, so later passes
                            // take it from the map and don't call start again.
                            extensionServiceElement = (IExtensionServiceElementDescriptor) new ExtensionServiceElementDescriptor(configurationElement, ICommonFrameworkAdapter.class);
                            extensionServiceElements.put(name, extensionServiceElement);
                            extensionServiceElement.start();
                        }

                        ICommonFrameworkAdapter coreAdaptor =  extensionServiceElement.getImplementation();
                        // Execute onInit lifecycle
                        coreAdaptor.onInit(name, new HashMap());
                        
                        // Add the adaptor to the platform
                        IAdapterHandle adaptor = CoreAPIFactory.getAdapterRegistry().addAdaptor(coreAdaptor, name, description, version, productName, (maxThreads == null || maxThreads.length() == 0) ? -1 : Integer.parseInt(maxThreads));
                        // Stored only after addAdaptor returns, so an adaptor whose setup threw is
                        // retried on the next call.
                        adaptors.put(name, adaptor);
                    } catch (TeamServiceRegistryException e) {
                        ReportableService.this.getLog().error(e.getMessage(), e);
                    } catch (ResourceErrorMessageException e) {
                        ReportableService.this.getLog().error(e.getMessage(), e);
                    }
                }
            }
        }
        
        @Override
        protected String handleExtensionAdded(IConfigurationElement element) {
            // Returns the adaptor name for "adaptor" elements and null for any other element. The
            // name is returned even when nothing was stored, in which case setupAdaptors never
            // creates that adaptor.
            if (element.getName().equals(ADAPTOR_ELEMENT_NAME)) {
                String name = element.getAttribute(NAME_ATTRIBUTE);
                
                // Store the "extensionService" configuration element
                // The resource adaptor is not created at this time;
                // this is done on the first GET or POST.
                IConfigurationElement[] children = element.getChildren("extensionService"); //$NON-NLS-1$
                // Exactly one "extensionService" child is required; with zero or several the
                // element is ignored. A later element with the same name replaces the stored one,
                // but if that name is already in adaptors, setupAdaptors keeps skipping it.
                if (children.length == 1) {
                    IConfigurationElement child = children[0];
                    synchronized (lock) {
                        configurationElements.put(name, child);
                    }
                }
                
                return name;
            } else {
                return null;
            }
        }
        
        @Override
        protected void handleExtensionRemoved(IConfigurationElement element, String name) {
            // Reverses setup for one name: removes the handle from the platform, calls onDestroy,
            // stops the descriptor and forgets all three entries, so a re-added extension starts
            // from scratch. If getImplementation throws, stop is skipped but the descriptor is
            // still dropped.
            if (element.getName().equals(ADAPTOR_ELEMENT_NAME)) {
                synchronized (lock) {
                    // Remove the adaptor from the platform
                    IAdapterHandle adaptor = adaptors.remove(name);
                    if (adaptor != null)
                        CoreAPIFactory.getAdapterRegistry().removeAdaptor(adaptor);
                    
                    // Execute the adaptor onDestroy() lifecycle
                    // and release extension service element
                    IExtensionServiceElementDescriptor<ICommonFrameworkAdapter> extensionServiceElement = extensionServiceElements.remove(name);
                    if (extensionServiceElement != null) {
                        try {
                            ICommonFrameworkAdapter coreAdaptor = extensionServiceElement.getImplementation();
                            coreAdaptor.onDestroy();
                            
                            extensionServiceElement.stop();
                        } catch (TeamServiceRegistryException e) {
                            ReportableService.this.getLog().error(e.getMessage(), e);
                        }
                    }
                    
                    // Done under the same lock as the teardown steps, so a concurrent
                    // setupAdaptors cannot recreate the adaptor partway through removal.
                    configurationElements.remove(name);
                }
            }
        }
    }
    
    /* -------------------------------------------------------------------------------------------------------------
     * MEMBER AND LIFECYCLE
     * ------------------------------------------------------------------------------------------------------------- */

    // The resource adapter registry
	private final ResourceAdapterRegistry registry = new ResourceAdapterRegistry();
    
	// The request handler
    private final IRequestHandler handler = CoreAPIFactory.newRequestHandler();
    
    /**
     * The extension reader starts before the handler is initialized. A ServletException from init
     * is only logged, so activation still completes.
     */
    @Override
    protected void activate() {
        super.activate();
        registry.start();
        try {
                handler.init();
        } catch (ServletException e) {
                getLog().error(e.getMessage(), e);
        }
    }
    
    /**
     * Order: handler destroyed, extension reading stopped, every set-up adaptor removed and
     * destroyed, then the superclass deactivates.
     */
    @Override
    protected void deactivate() {
        handler.destroy();
        registry.stop();
        registry.clear();
        super.deactivate();
    }

    /* -------------------------------------------------------------------------------------------------------------
     * HTTP REQUEST PROCESSING
     * ------------------------------------------------------------------------------------------------------------- */

    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
    	// The flag returned by setCouldBeSCRFAttack(false) is kept and restored in finally, even
    	// when setup or handleGet throws; POST does not touch this flag.
    	Boolean oldValue = SecurityHelper.setCouldBeSCRFAttack(false);
    	try {
    		// Ensure that adaptors registered through extensions are set up
    		registry.setupAdaptors();     
    		// Process the request
                handler.handleGet(getPrefix(uri, request), request, response);
        } catch (ServletException e) {
                // Only the ServletException message is carried over into the IOException.
                throw new IOException(e.getMessage());
        } finally {
        		SecurityHelper.setCouldBeSCRFAttack(oldValue);
        }
    }

    /**
     * Same flow as GET: adaptors are set up, then the request is handled with the same derived
     * prefix.
     */
    public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
    	try {
	        // Ensure that adaptors registered through extensions are set up
    		registry.setupAdaptors();
    		// Process the request
                handler.handlePost(getPrefix(uri, request), request, response);
        } catch (ServletException e) {
                throw new IOException(e.getMessage());
        }
    }

    /* -------------------------------------------------------------------------------------------------------------
     * PRIVATE HELPER
     * ------------------------------------------------------------------------------------------------------------- */

	private String getPrefix(String uri, HttpServletRequest request) {
		// Strips the context and servlet path, then keeps the part before uri as the prefix.
		// Example: request URI "/ctx/svc/a/items", context "/ctx", servlet "/svc", uri "items"
		// gives "/a/items" and then the prefix "/a/". If the remainder doesn't end with uri, the
		// prefix is "".
		String requestURI = request.getRequestURI().substring((request.getContextPath() + request.getServletPath()).length());
		return requestURI.endsWith(uri) ? requestURI.substring(0, requestURI.length() - uri.length()) : "";
	}
	
}
