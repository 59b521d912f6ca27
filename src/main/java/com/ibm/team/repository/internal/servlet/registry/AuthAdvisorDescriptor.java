/*
 * Pairs the advisor and handler configuration elements of one realm and exposes their loaded
 * implementations and start and stop calls. Two nested element descriptors wrap the elements: each
 * checks that a realm attribute is set and takes its extensionService child as a service
 * descriptor typed to IAuthAdvisor or IAuthHandler. Each setter builds a new wrapper, replacing
 * any earlier one. The realm, advisor and start and stop calls all go through the advisor wrapper,
 * and the handler calls through the handler wrapper, so a call needs its element set first.
 */
package com.ibm.team.repository.internal.servlet.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.auth.IAuthAdvisor;
import com.ibm.team.repository.service.auth.IAuthHandler;

import org.eclipse.core.runtime.IConfigurationElement;

public class AuthAdvisorDescriptor implements IAuthAdvisorDescriptor {

    /**
     * Wraps an advisor element; its service descriptor stays null unless the element has an
     * extensionService child.
     */
    private static class AuthAdvisorElementDescriptor extends AbstractElementDescriptor {

        private IExtensionServiceElementDescriptor<IAuthAdvisor> extensionServiceElementDescriptor;

        public AuthAdvisorElementDescriptor(IConfigurationElement element) {
            super(element, element.getName());
        }

        private void checkRealmAttributeIsSet() {
            String alias = getRealmAttribute();
            checkAttributeIsSet(alias, REALM_ATTRIBUTE);
        }

        @Override
        protected void checkElement() {
            // Adds the realm check to the base class's element checks.
            super.checkElement();
            checkRealmAttributeIsSet();
        }

        public String getRealmAttribute() {
            return getAttribute(REALM_ATTRIBUTE);
        }

        public IExtensionServiceElementDescriptor<IAuthAdvisor> getExtensionServiceElementDescriptor() {
            return extensionServiceElementDescriptor;
        }

        @Override
        protected void processChild(IConfigurationElement child) {
            String name = child.getName();
            // The child name is matched ignoring case; other children go to the base class.
            if (name.equalsIgnoreCase("extensionService")) { //$NON-NLS-1$
                extensionServiceElementDescriptor = new ExtensionServiceElementDescriptor(child, IAuthAdvisor.class);
            } else {
                super.processChild(child);
            }
        }

        public IAuthAdvisor getImplementation() {
            try {
                // A load failure is logged and turned into null; the registry treats a null
                // advisor as an error for the whole request.
                return extensionServiceElementDescriptor.getImplementation();
            } catch (TeamServiceRegistryException e) {
                logError("Exception thrown while retrieving IAuthAdvisor implementation", e); //$NON-NLS-1$
                return null;
            }
        }
    }

    /**
     * Mirrors the advisor wrapper for handler elements, typed to IAuthHandler.
     */
    private static class AuthHandlerElementDescriptor extends AbstractElementDescriptor {

        private IExtensionServiceElementDescriptor<IAuthHandler> extensionServiceElementDescriptor;

        public AuthHandlerElementDescriptor(IConfigurationElement element) {
            super(element, element.getName());
        }

        private void checkRealmAttributeIsSet() {
            String alias = getRealmAttribute();
            checkAttributeIsSet(alias, REALM_ATTRIBUTE);
        }

        @Override
        protected void checkElement() {
            super.checkElement();
            checkRealmAttributeIsSet();
        }

        public String getRealmAttribute() {
            return getAttribute(REALM_ATTRIBUTE);
        }

        public IExtensionServiceElementDescriptor<IAuthHandler> getExtensionServiceElementDescriptor() {
            return extensionServiceElementDescriptor;
        }

        @Override
        protected void processChild(IConfigurationElement child) {
            String name = child.getName();
            if (name.equalsIgnoreCase("extensionService")) { //$NON-NLS-1$
                extensionServiceElementDescriptor = new ExtensionServiceElementDescriptor(child, IAuthHandler.class);
            } else {
                super.processChild(child);
            }
        }

        public IAuthHandler getImplementation() {
            try {
                // On failure this returns null, which getAuthHandler passes straight back, so the
                // caller sees the same result as when no advisor matches.
                return extensionServiceElementDescriptor.getImplementation();
            } catch (TeamServiceRegistryException e) {
                logError("Exception thrown while retrieving IAuthHandler implementation", e); //$NON-NLS-1$
                return null;
            }
        }
    }

    /**
     * Both stay null until the matching setter is called.
     */
    private AuthAdvisorElementDescriptor advisorElementDescriptor;
    private AuthHandlerElementDescriptor handlerElementDescriptor;

    @Override
    public void setAdvisorConfigurationElement(IConfigurationElement element) {
        advisorElementDescriptor = new AuthAdvisorElementDescriptor(element);
    }

    @Override
    public void setHandlerConfigurationElement(IConfigurationElement element) {
        handlerElementDescriptor = new AuthHandlerElementDescriptor(element);
    }

    @Override
    public String getRealmAttribute() {
        // Reads the realm from the advisor element only, so setAdvisorConfigurationElement must
        // have been called.
        return advisorElementDescriptor.getRealmAttribute();
    }

    @Override
    public IAuthAdvisor getAdvisor() {
        return advisorElementDescriptor.getImplementation();
    }

    @Override
    public IAuthHandler getHandler() {
        return handlerElementDescriptor.getImplementation();
    }

    @Override
    public void startAdvisor() throws TeamServiceRegistryException {
        // Start and stop delegate to the service descriptor built from the extensionService child,
        // so that child must be present.
        advisorElementDescriptor.getExtensionServiceElementDescriptor().start();
    }

    @Override
    public void stopAdvisor() throws TeamServiceRegistryException {
        advisorElementDescriptor.getExtensionServiceElementDescriptor().stop();
    }

    @Override
    public void startHandler() throws TeamServiceRegistryException {
        handlerElementDescriptor.getExtensionServiceElementDescriptor().start();
    }

    @Override
    public void stopHandler() throws TeamServiceRegistryException {
        handlerElementDescriptor.getExtensionServiceElementDescriptor().stop();
    }
}
