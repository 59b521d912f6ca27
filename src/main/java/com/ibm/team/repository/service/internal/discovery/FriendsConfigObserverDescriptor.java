/*
 * Describes one configObserver extension element. Validation adds a rule that the element has
 * exactly one child. A child named extensionService, matched without regard to case, becomes a
 * typed descriptor for an IFriendsConfigObserver implementation, and
 * getExtensionServiceElementDescriptor returns that descriptor. Any other child is passed to the
 * base class.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.discovery.IFriendsConfigObserver;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IConfigurationElement;

public class FriendsConfigObserverDescriptor extends AbstractElementDescriptor implements IFriendsConfigObserverDescriptor {

    /**
     * Stays null until processChild meets an extensionService child.
     */
    private IExtensionServiceElementDescriptor<IFriendsConfigObserver> extensionServiceElementDescriptor;

    public FriendsConfigObserverDescriptor(IConfigurationElement element) {
        super(element, "configObserver"); //$NON-NLS-1$
    }

    @Override
    public IExtensionServiceElementDescriptor<IFriendsConfigObserver> getExtensionServiceElementDescriptor() {
        return extensionServiceElementDescriptor;
    }

    @Override
    protected void checkElement() {
        super.checkElement();
        // Runs after the base checks. A failure throws IllegalArgumentException naming the bundle
        // and the element.
        checkChildren();
    }

    private void checkChildren() {
        // Verify that there is exactly one child element, an extension service
        int children = getNumberOfChildren();
        
        // Zero children, or two or more, both fall through to the exception.
        if (children == 1) {
            return;
        } else {
            String bundleSymbolicName = getBundleSymbolicName();
            String elementName = getElementName();
            throw new IllegalArgumentException(MessageFormat.format("The bundle {0} has a <{1}> element that does not contain exactly one nested <{2}> element.", //$NON-NLS-1$
                    bundleSymbolicName,
                    elementName,
                    "extensionService")); //$NON-NLS-1$
        }
        
    }
    
    @Override
    protected void processChild(IConfigurationElement child) {
        String name = child.getName();
        // The name comparison ignores case, so extensionService in any casing produces the typed
        // descriptor.
        if (name.equalsIgnoreCase("extensionService")) { //$NON-NLS-1$
            this.extensionServiceElementDescriptor = new ExtensionServiceElementDescriptor<IFriendsConfigObserver>(child, IFriendsConfigObserver.class);
        } else {            
            super.processChild(child);
        }
    }

}
