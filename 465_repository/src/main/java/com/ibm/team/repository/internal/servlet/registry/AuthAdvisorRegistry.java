package com.ibm.team.repository.internal.servlet.registry;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.auth.IAuthAdvisor;
import com.ibm.team.repository.service.auth.IAuthHandler;
import com.ibm.team.repository.servlet.internal.Messages;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Process extensions of type <code>com.ibm.team.repository.service.authAdvisor</code>.
 */
public class AuthAdvisorRegistry extends ExtensionRegistryReader<IAuthAdvisorDescriptor> {

    private static final String EXTENSION_POINT_ID = "authAdvisor"; //$NON-NLS-1$
    private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$
    
    private HashMap<String, IAuthAdvisorDescriptor> _descriptorMap;

    public AuthAdvisorRegistry() {
        super(PLUGIN_ID, EXTENSION_POINT_ID);
    }

    /**
     * Given a servlet request, return an authentication handler that is appropriate
     * to that servlet if there is one.  Otherwise, return <code>null</code>.
     * @param request The servlet request for which a handler is desired
     * @return An <code>IAuthHandler</code> for the appropriate realm, or
     * <code>null</code> if there isn't one.
     * @throws TeamServiceRegistryException if there is a problem with the auth advisor(s)
     */
    public IAuthHandler getAuthHandler(HttpServletRequest request) throws TeamServiceRegistryException {
        // The first advisor that returns a non-null handler wins. Advisors that decline return
        // null and the search moves on.
        Iterator i = getDescriptors().iterator();
        while (i.hasNext()) {
            IAuthAdvisorDescriptor descriptor = (IAuthAdvisorDescriptor)i.next();

            IAuthAdvisor advisor = descriptor.getImplementation();
            // An advisor with no implementation ends the whole lookup with an exception, even if a
            // later advisor would have matched.
            if (advisor == null) {
                String msg = NLS.bind(
                        Messages.getClientString("AuthAdvisorRegistry.FailedAdvisor"), //$NON-NLS-1$
                        request.getRequestURL());
                throw new TeamServiceRegistryException(msg);
            }
            IAuthHandler handler = advisor.getAuthHandler(request);
            if (handler != null)
                return handler;
        }
        return null;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#createDescriptorByConfigurationElementMap()
     */
    protected Map<IConfigurationElement, IAuthAdvisorDescriptor> createDescriptorByConfigurationElementMap() {
        // Keys are ordered by ascending "order" attribute, then by toString(). Two elements that
        // match on both count as one key, so the later one replaces the earlier.
        return new TreeMap<IConfigurationElement, IAuthAdvisorDescriptor>(
            new Comparator<IConfigurationElement>() {
                public int compare(IConfigurationElement e1, IConfigurationElement e2) {
                    int o1 = getOrder(e1);
                    int o2 = getOrder(e2);
                    int res = o1 - o2;
                    // Equal orders fall back to the string form so that distinct elements with the
                    // same order are kept apart.
                    if (res == 0) 
                        res = e1.toString().compareTo(e2.toString());
                    return res;
                }
    
                // Elements without a valid "order" attribute sort last
                private int getOrder(IConfigurationElement e) {
                    String o = e.getAttribute("order"); //$NON-NLS-1$
                    if (o != null) {
                        try {
                            return Integer.parseInt(o);
                        }
                        catch (NumberFormatException e1) {}
                    }
                    // A missing or non-numeric attribute becomes Integer.MAX_VALUE. For example,
                    // "5" sorts before "abc", which sorts as if it had no order.
                    return Integer.MAX_VALUE;
                }
            });
    }

    public IAuthAdvisor getAuthAdvisorByRealm(String realmId) {
        if (realmId == null) throw new IllegalArgumentException("realmId must not be null"); //$NON-NLS-1$
        // A null realm is rejected, but an empty one only yields null without a lookup.
        if (realmId.length() == 0) return null;
        IAuthAdvisorDescriptor descriptor;
        // The map is guarded by its own monitor because extensions may be added or removed while
        // lookups run.
        synchronized (_descriptorMap) {
            descriptor = _descriptorMap.get(realmId);
        }
        if (descriptor == null) return null;
        // Any failure to obtain the implementation is logged and turned into null, the same result
        // as an unknown realm.
        IAuthAdvisor service = serviceForDescriptor(descriptor);
        return service;
    }
    
    private IAuthAdvisor serviceForDescriptor(IAuthAdvisorDescriptor descriptor) {
        IAuthAdvisor service = null;
        try {
            IExtensionServiceElementDescriptor<IAuthAdvisor> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
            service = extensionServiceElementDescriptor.getImplementation();
        } catch (TeamServiceRegistryException exception) {
            logException(exception);
        }
        return service;
    }
    
    /**
     * Processes a configuration element for the extension being added:
     * creates its descriptor, starts the service and registers the
     * descriptor under its realm.
     * 
     * @param configElement the configuration element to be added
     * @return the descriptor created from the added configuration element
     * @throws TeamServiceRegistryException if an error occurs.
     */
    protected IAuthAdvisorDescriptor handleExtensionAdded(IConfigurationElement configElement) throws TeamServiceRegistryException {
        IAuthAdvisorDescriptor descriptor = new AuthAdvisorDescriptor(configElement);
        IExtensionServiceElementDescriptor<IAuthAdvisor> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
        // The service is started before the put, so if start() throws, the descriptor is never
        // registered under its realm.
        extensionServiceElementDescriptor.start();
        String realmId = descriptor.getRealmAttribute();
        synchronized (_descriptorMap) {
            // A second advisor with the same realm replaces the first in this map.
            _descriptorMap.put(realmId, descriptor);
        }
        return descriptor;
    }

    protected void handleExtensionRemoved(IConfigurationElement configElement, IAuthAdvisorDescriptor descriptor) throws Exception {
        String realmId = descriptor.getRealmAttribute();
        synchronized (_descriptorMap) {
            // The realm is unmapped before stop(), so realm lookups stop finding the advisor while
            // it shuts down.
            _descriptorMap.remove(realmId);
        }
        IExtensionServiceElementDescriptor<IAuthAdvisor> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
        extensionServiceElementDescriptor.stop();
    }
    
    protected void initialize() {
        super.initialize();
        int size = estimateHashedCollectionSize(10);
        // This must run before any add, remove or realm lookup, since they all synchronize on this
        // map.
        _descriptorMap = new HashMap<String, IAuthAdvisorDescriptor>(size);
    }

}
