/*
 * Wraps one configuration element of an "authAdvisor" contribution. The element must carry a realm
 * attribute, and it can also carry a display name. A child element named "extensionService"
 * becomes a typed service descriptor, and that descriptor is the only source of the IAuthAdvisor
 * implementation. Other children go to the base class handling. A failed implementation lookup is
 * logged and reported to the caller as null.
 */
package com.ibm.team.repository.internal.servlet.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.auth.IAuthAdvisor;

import org.eclipse.core.runtime.IConfigurationElement;

public class AuthAdvisorDescriptor extends AbstractElementDescriptor implements IAuthAdvisorDescriptor {

    private IExtensionServiceElementDescriptor<IAuthAdvisor> extensionServiceElementDescriptor;

    public AuthAdvisorDescriptor(IConfigurationElement element) {
        super(element, "authAdvisor"); //$NON-NLS-1$
    }

    private void checkRealmAttributeIsSet() {
        String aliasAttribute = getRealmAttribute();
        checkAttributeIsSet(aliasAttribute, "realm"); //$NON-NLS-1$
    }

    @Override
    protected void checkElement() {
        super.checkElement();
        // The realm check comes after the base checks and adds to them; the registry uses realm as
        // its map key.
        checkRealmAttributeIsSet();
    }

    @Override
    public String getRealmAttribute() {
        return getAttribute("realm"); //$NON-NLS-1$
    }

    @Override
    public String getDisplayNameAttribute() {
        return getAttribute("displayName"); //$NON-NLS-1$
    }

    @Override
    public IExtensionServiceElementDescriptor<IAuthAdvisor> getExtensionServiceElementDescriptor() {
        return extensionServiceElementDescriptor;
    }

    @Override
    protected void processChild(IConfigurationElement child) {
        String name = child.getName();
        // The name match ignores case. If more than one such child appears, the last one processed
        // replaces the earlier descriptor.
        if (name.equalsIgnoreCase("extensionService")) { //$NON-NLS-1$
            // The child element and the IAuthAdvisor type go to the descriptor, which later
            // supplies the implementation and is started and stopped by the registry.
            extensionServiceElementDescriptor = (IExtensionServiceElementDescriptor<IAuthAdvisor>) new ExtensionServiceElementDescriptor
                    <IAuthAdvisor>(child, IAuthAdvisor.class);
        } else {
            super.processChild(child);
        }
    }

    @Override
    public IAuthAdvisor getImplementation() {
        try {
            return extensionServiceElementDescriptor.getImplementation();
        } catch (TeamServiceRegistryException exception) {
            // The exception is logged here and not rethrown, so callers only see a null result.
            logError("Exception thrown while retrieving IAuthAdvisor implementation", exception); //$NON-NLS-1$
        }
        return null;
    }
}
