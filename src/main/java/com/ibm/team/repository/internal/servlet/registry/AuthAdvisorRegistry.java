/*
 * Reads authAdvisor extensions from the repository service plug-in and merges each realm's advisor
 * and handler elements into one shared descriptor, kept in a concurrent map keyed by realm. Adding
 * an extension creates or reuses that descriptor and starts its advisor. Removing one drops the
 * realm and stops both parts. At request time getAuthHandler walks the descriptors and returns the
 * handler of the first advisor that claims the request, starting it first. initialize must run
 * before extensions are added, because it creates the realm map.
 */
package com.ibm.team.repository.internal.servlet.registry;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.auth.IAuthAdvisor;
import com.ibm.team.repository.service.auth.IAuthHandler;
import com.ibm.team.repository.servlet.internal.Messages;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.IConfigurationElement;

public class AuthAdvisorRegistry extends ExtensionRegistryReader<IAuthAdvisorDescriptor> {

    private final static String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$
    private final static String EXTENSION_POINT_ID = "authAdvisor"; //$NON-NLS-1$

    /**
     * Maps a realm id to its descriptor, so a realm's advisor and handler elements end up in the
     * same descriptor whichever is read first.
     */
    private ConcurrentHashMap<String, IAuthAdvisorDescriptor> _descriptorMap;

    public AuthAdvisorRegistry() {
        super(PLUGIN_ID, EXTENSION_POINT_ID);
    }

    /**
     * Asks all the registered IAuthAdvisors if they want to handle this request and returns the
     * handler of the first one that does, or null if none does.
     */
    public IAuthHandler getAuthHandler(HttpServletRequest req) throws TeamServiceRegistryException {
        // The first advisor that accepts the request wins, and later advisors are not asked.
        for (IAuthAdvisorDescriptor descriptor : getDescriptors()) {
            IAuthAdvisor advisor = descriptor.getAdvisor();
            // A descriptor whose advisor is null aborts the whole lookup with an exception instead
            // of being skipped.
            if (advisor == null) {
                String msg = NLS.bind(Messages.getClientString("AuthAdvisorRegistry.FailedAdvisor"), //$NON-NLS-1$
                        req.getRequestURL());
                logError(msg);
                throw new TeamServiceRegistryException(msg);
            }
            if (advisor.shouldHandleRequest(req)) {
                try {
                    // The handler is started lazily here, on the first request its advisor claims,
                    // not when its element is added.
                    descriptor.startHandler();
                    return descriptor.getHandler();
                } catch (TeamServiceRegistryException e) {
                    // The message names the realm so the failing handler can be identified.
                    String msg = NLS.bind(Messages.getClientString("AuthAdvisorRegistry.HandlerError"), //$NON-NLS-1$
                            descriptor.getRealmAttribute());
                    logException(e);
                    throw new TeamServiceRegistryException(msg, e);
                }
            }
        }
        return null;
    }

    protected Map<IConfigurationElement, IAuthAdvisorDescriptor> createDescriptorByConfigurationElementMap() {
        return new TreeMap<IConfigurationElement, IAuthAdvisorDescriptor>(new Comparator<IConfigurationElement>() {
            public int compare(IConfigurationElement e1, IConfigurationElement e2) {
                // A missing or non-numeric order counts as Integer.MAX_VALUE, so an element with
                // order 10 sorts before one with order abc or with no order.
                int o1 = getOrder(e1);
                int o2 = getOrder(e2);
                int res = Integer.compare(o1, o2);
                if (res == 0) {
                    // Ties between equal orders are broken by string form, because a TreeMap
                    // treats a zero result as the same key.
                    res = e1.toString().compareTo(e2.toString());
                }
                return res;
            }

            private int getOrder(IConfigurationElement e) {
                String o = e.getAttribute("order"); //$NON-NLS-1$
                if (o != null) {
                    try {
                        return Integer.parseInt(o);
                    } catch (NumberFormatException e1) {
                        return Integer.MAX_VALUE;
                    }
                }
                return Integer.MAX_VALUE;
            }
        });
    }

    @Override
    protected IAuthAdvisorDescriptor handleExtensionAdded(IConfigurationElement element) throws TeamServiceRegistryException {
        String elementName = element.getName();
        // Each element must carry a realm attribute, since ConcurrentHashMap rejects null keys.
        String realmId = element.getAttribute(IAuthAdvisorDescriptor.REALM_ATTRIBUTE);
        IAuthAdvisorDescriptor descriptor = null;
        if (elementName.equalsIgnoreCase(IAuthAdvisorDescriptor.ADVISOR_ELEMENT)) {
            descriptor = _descriptorMap.get(realmId);
            if (descriptor == null) {
                descriptor = new AuthAdvisorDescriptor();
                // If two elements of one realm are added at once, putIfAbsent keeps a single
                // descriptor and the loser adopts the winner's.
                IAuthAdvisorDescriptor newDescriptor = _descriptorMap.putIfAbsent(realmId, descriptor);
                if (newDescriptor != null) {
                    descriptor = newDescriptor;
                }
            }
            descriptor.setAdvisorConfigurationElement(element);
            // The advisor starts as soon as its element arrives.
            descriptor.startAdvisor();
        } else if (elementName.equalsIgnoreCase(IAuthAdvisorDescriptor.HANDLER_ELEMENT)) {
            descriptor = _descriptorMap.get(realmId);
            if (descriptor == null) {
                descriptor = new AuthAdvisorDescriptor();
                IAuthAdvisorDescriptor newDescriptor = _descriptorMap.putIfAbsent(realmId, descriptor);
                if (newDescriptor != null) {
                    descriptor = newDescriptor;
                }
            }
            // The handler element is only recorded here, and getAuthHandler starts it later.
            descriptor.setHandlerConfigurationElement(element);
        }
        // Elements with any other name return null.
        return descriptor;
    }

    @Override
    protected void handleExtensionRemoved(IConfigurationElement element, IAuthAdvisorDescriptor descriptor) throws Exception {
        String realmId = descriptor.getRealmAttribute();
        // Removing either element of a realm drops the whole realm entry and stops both its
        // advisor and its handler.
        _descriptorMap.remove(realmId);

        descriptor.stopAdvisor();
        descriptor.stopHandler();
    }

    @Override
    protected void initialize() {
        super.initialize();
        int size = estimateHashedCollectionSize(4);
        // The map is created here, after the base initialization, because handleExtensionAdded
        // reads it.
        _descriptorMap = new ConcurrentHashMap<String, IAuthAdvisorDescriptor>(size);
    }
}
