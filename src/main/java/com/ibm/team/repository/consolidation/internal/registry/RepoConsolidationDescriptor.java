/*
 * Describes one consolidationHandler configuration element. It reads the componentId and name
 * attributes during initialization. From its children it picks up an extensionService child, which
 * becomes a service descriptor for an IConsolidationHandler, and a collisionItemTypes child
 * listing item type names. The registry uses the component id as its lookup key and starts and
 * stops the extension service descriptor. It also copies the name and component id onto each
 * handler instance it obtains.
 */
package com.ibm.team.repository.consolidation.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.consolidation.IConsolidationHandler;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class RepoConsolidationDescriptor extends AbstractElementDescriptor {

    /**
     * Set only from an extensionService child; stays null if the element has none.
     */
    private IExtensionServiceElementDescriptor<IConsolidationHandler> extensionServiceElementDescriptor;

    private CollisionItemTypesDescriptor collisionItemTypesDescriptor;

    private String componentIdAttribute;

    private String nameAttribute;
    
    public static final String ELEMENT = "consolidationHandler";

    private static final String COMPONENT_ID_ATTRIBUTE = "componentId"; 
    private static final String NAME_ATTRIBUTE = "name";

    public RepoConsolidationDescriptor(IConfigurationElement element) {
        super(element, ELEMENT);
    }

    @Override
    protected void initialize() {
        super.initialize();
        // The registry keys this descriptor by the componentId read here and leaves it out of its
        // component map when the value is null.
        setComponentIdAttribute(getAttribute(COMPONENT_ID_ATTRIBUTE));
        setNameAttribute(getAttribute(NAME_ATTRIBUTE));
    }

    @Override
    protected void checkElement() {
        super.checkElement();
    }

    @Override
    protected void processChild(IConfigurationElement child) {
        String name = child.getName();
        // Each matching child overwrites the previous value through its setter, so if several
        // extensionService or collisionItemTypes children appear, the last of each kind is kept.
        if (name.equals("extensionService")) {
            IExtensionServiceElementDescriptor<IConsolidationHandler> descriptor = new ExtensionServiceElementDescriptor<IConsolidationHandler>(
                    child, IConsolidationHandler.class);
            setExtensionServiceElementDescriptor(descriptor);
        } else if (name.equals(CollisionItemTypesDescriptor.ELEMENT)) {
            CollisionItemTypesDescriptor collisionItemTypesDesc = new CollisionItemTypesDescriptor(child);
            setCollisionItemTypesDescriptor(collisionItemTypesDesc);
        } else {
            super.processChild(child);
        }
    }

    public IExtensionServiceElementDescriptor<IConsolidationHandler> getExtensionServiceElementDescriptor() {
        return extensionServiceElementDescriptor;
    }

    public void setExtensionServiceElementDescriptor(
            IExtensionServiceElementDescriptor<IConsolidationHandler> extensionServiceElementDescriptor) {
        this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
    }

    public void setCollisionItemTypesDescriptor(
            CollisionItemTypesDescriptor descriptor) {
        this.collisionItemTypesDescriptor = descriptor;
    }

    public CollisionItemTypesDescriptor getCollisionItemTypesDescriptor() {
        return collisionItemTypesDescriptor;
    }

    private void setComponentIdAttribute(String componentIdAttribute) {
        this.componentIdAttribute = componentIdAttribute;
    }

    private void setNameAttribute(String nameAttribute) {
        this.nameAttribute = nameAttribute;
    }

    public String getComponentIdAttribute() {
        return componentIdAttribute;
    }

    public String getNameAttribute() {
        return nameAttribute;
    }

    /**
     * Delegates to the collisionItemTypes child and returns its item type names in the order its
     * itemType children were read.
     */
    public List<String> getCollisionItemTypes() {
        return getCollisionItemTypesDescriptor().getItemTypes();
    }

}
