/*
 * Reads a serverSplitHandler extension element and holds descriptors for the handlers nested under
 * it: at most one component source handler, at most one component target handler, source and
 * target handlers for each item type keyed by item type URI, and an optional supported link types
 * list. The overridden hooks initialize, checkElement and processChild fill these fields from the
 * element, with processChild routing each child by its name. Once parsed, startServerSplitHandlers
 * and stopServerSplitHandlers drive the lifecycles of the nested descriptors. The getters resolve
 * handlers through those descriptors and return null or empty results for anything not configured.
 */
package com.ibm.team.serversplit.handler.descriptor;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.serversplit.handler.IComponentSourceHandler;
import com.ibm.team.serversplit.handler.IComponentTargetHandler;
import com.ibm.team.serversplit.handler.IItemTypeSourceHandler;
import com.ibm.team.serversplit.handler.IItemTypeTargetHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Descriptor for server split handler elements.
 */
public class ServerSplitHandlerDescriptor extends AbstractServerSplitHandlerDescriptor implements IServerSplitHandlerDescriptor {

    /**
     * Set by the last matching child, so a second componentSourceHandler child replaces the first;
     * null when the element has none.
     */
    private ComponentSourceHandlerDescriptor componentSourceHandlerDescriptor;
    /**
     * Same rule as the source descriptor: the last componentTargetHandler child wins, and the
     * field is null when there is none.
     */
    private ComponentTargetHandlerDescriptor componentTargetHandlerDescriptor;
    /**
     * Keyed by the child's itemTypeURI attribute; a second child with the same URI replaces the
     * earlier descriptor in the map.
     */
    private Map<String/* itemTypeURI */, ItemTypeSourceHandlerDescriptor> itemTypeSourceHandlerDescriptors;
    private Map<String/* itemTypeURI */, ItemTypeTargetHandlerDescriptor> itemTypeTargetHandlerDescriptors;
	/**
	 * Built from a supportedLinkTypes child with the projectmove implementation class, not the
	 * SupportedLinkTypesDescriptor in this package; null when that child is absent, which
	 * getSupportedLinkTypes turns into an empty list.
	 */
	private com.ibm.team.projectmove.internal.impl.SupportedLinkTypesDescriptor supportedLinkTypesDescriptor;
    
	/**
	 * Creates the server split handler descriptor for this element.
	 * @param element The element.
	 */
    public ServerSplitHandlerDescriptor(IConfigurationElement element) {
        super(element, "serverSplitHandler"); //$NON-NLS-1$
    }
    
    @Override
	protected void initialize() {
        super.initialize();
        // processChild copies the name and component id onto the component handler descriptors, so
        // whatever getName and getComponentId return at that moment is what those children get.
        setName(getAttribute("name")); //$NON-NLS-1$
        setComponentId(getAttribute("componentId")); //$NON-NLS-1$
        // The maps have to exist before any item-type child is added, because the add, start, stop
        // and getter methods use them without null checks.
        this.itemTypeSourceHandlerDescriptors = new HashMap<String, ItemTypeSourceHandlerDescriptor>();
        this.itemTypeTargetHandlerDescriptors = new HashMap<String, ItemTypeTargetHandlerDescriptor>();
    }
    
    @Override
	protected void checkElement() {
        super.checkElement();
        // An element that passes the base checks but has no nested children is rejected here with
        // IllegalArgumentException.
        checkChildren();
    }
    
    private void checkChildren() {
        if (hasChildren()) {
            // At least one child: it's valid.
            return;
        }
        // there are no children, this is not valid, abort
        String bundleSymbolicName = getBundleSymbolicName();
        String elementName = getElementName();
		String unspecified = "<unspecified>"; //$NON-NLS-1$
        String name = getName();
		// A missing name attribute appears as <unspecified> in the message instead of null.
		name = name == null ? unspecified : name;
        String pattern = Messages.getServerString("MigrationHandlerDescriptor.NoNestedElementInExtensionError"); //$NON-NLS-1$
        String extensionId = "extensionService"; //$NON-NLS-1$
		// The name fills two placeholders of the pattern; the pattern text itself comes from the
		// server message bundle.
		String message = NLS.bind(pattern, bundleSymbolicName, new Object[] { elementName, extensionId, name, name });
        // Throwing aborts processing of this element, and the caller sees the configuration error
        // as IllegalArgumentException.
        throw new IllegalArgumentException(message);
    }
    
    @Override
	protected void processChild(IConfigurationElement child) {
    	 // Child names are compared ignoring case, so componentSourceHandler and
    	 // COMPONENTSOURCEHANDLER select the same branch.
    	 String childName = child.getName();
         if (childName.equalsIgnoreCase("componentSourceHandler")) { //$NON-NLS-1$
             ComponentSourceHandlerDescriptor componentSourceHandlerDesc = new ComponentSourceHandlerDescriptor(child);
         	 // The component handler descriptors take this descriptor's component id and name
         	 // instead of reading their own attributes.
         	 componentSourceHandlerDesc.setComponentId(getComponentId());
         	 componentSourceHandlerDesc.setName(getName());
             setComponentSourceHandlerDescriptor(componentSourceHandlerDesc);
         } else if (childName.equalsIgnoreCase("componentTargetHandler")) { //$NON-NLS-1$
        	 ComponentTargetHandlerDescriptor componentTargetHandlerDesc = new ComponentTargetHandlerDescriptor(child);
        	 componentTargetHandlerDesc.setComponentId(getComponentId());
        	 componentTargetHandlerDesc.setName(getName());
             setComponentTargetHandlerDescriptor(componentTargetHandlerDesc);
         } else if (childName.equalsIgnoreCase("itemTypeSourceHandler")) { //$NON-NLS-1$
        	 // The URI is taken straight from the attribute; if it is absent the key is null,
        	 // which HashMap accepts as a single key.
        	 String itemTypeURI = child.getAttribute("itemTypeURI"); //$NON-NLS-1$
        	 ItemTypeSourceHandlerDescriptor itemTypeSourceHandlerDesc = new ItemTypeSourceHandlerDescriptor(child);
        	 itemTypeSourceHandlerDesc.setItemTypeURI(itemTypeURI);
             addItemTypeSourceHandlerDescriptor(itemTypeURI, itemTypeSourceHandlerDesc);
         }  else if (childName.equalsIgnoreCase("itemTypeTargetHandler")) { //$NON-NLS-1$
        	 String itemTypeURI = child.getAttribute("itemTypeURI"); //$NON-NLS-1$
        	 ItemTypeTargetHandlerDescriptor itemTypeTargetHandlerDesc = new ItemTypeTargetHandlerDescriptor(child);
        	 itemTypeTargetHandlerDesc.setItemTypeURI(itemTypeURI);
             addItemTypeTargetHandlerDescriptor(itemTypeURI, itemTypeTargetHandlerDesc);
         } else if (childName.equalsIgnoreCase("supportedLinkTypes")) { //$NON-NLS-1$
        	 com.ibm.team.projectmove.internal.impl.SupportedLinkTypesDescriptor linkTypeDesc = new com.ibm.team.projectmove.internal.impl.SupportedLinkTypesDescriptor(child);
             setSupportedLinkTypesDescriptor(linkTypeDesc);
         }	 
         else {
             // Any other child name is left to the base class to handle.
             super.processChild(child);
         }
     }

    /**
     * Sets the component source handler descriptor.
     * @param componentSourceHandlerDescriptor The component source handler descriptor.
     */
    private void setComponentSourceHandlerDescriptor(
            ComponentSourceHandlerDescriptor componentSourceHandlerDescriptor) {
        this.componentSourceHandlerDescriptor = componentSourceHandlerDescriptor;
    }
    
    /**
     * Sets the component target handler descriptor.
     * @param componentTargetHandlerDescriptor The component target handler descriptor.
     */
    private void setComponentTargetHandlerDescriptor(
            ComponentTargetHandlerDescriptor componentTargetHandlerDescriptor) {
        this.componentTargetHandlerDescriptor = componentTargetHandlerDescriptor;
    }

    /**
     * Adds an item type source handler descriptor.
     * @param itemTypeURI The item type's handled URI.
     * @param itemTypeSourceHandlerDescriptor The item type source handler descriptor.
     */
    private void addItemTypeSourceHandlerDescriptor(String itemTypeURI,
            ItemTypeSourceHandlerDescriptor itemTypeSourceHandlerDescriptor) {
        this.itemTypeSourceHandlerDescriptors.put(itemTypeURI, itemTypeSourceHandlerDescriptor);
    }

    private void addItemTypeTargetHandlerDescriptor(String itemTypeURI,
            ItemTypeTargetHandlerDescriptor itemTypeTargetHandlerDescriptor) {
        this.itemTypeTargetHandlerDescriptors.put(itemTypeURI, itemTypeTargetHandlerDescriptor);
    }
    
    private void setSupportedLinkTypesDescriptor(com.ibm.team.projectmove.internal.impl.SupportedLinkTypesDescriptor supportedLinkTypesDescriptor) {
		this.supportedLinkTypesDescriptor = supportedLinkTypesDescriptor;
	}
    
	@Override
	public void startServerSplitHandlers() throws TeamServiceRegistryException {
		// Component handlers start before item-type handlers, and the item-type handlers start in
		// HashMap iteration order, not in the order of the children in the extension. If one start
		// throws, the handlers after it are not started.
		if (componentSourceHandlerDescriptor != null) {
			componentSourceHandlerDescriptor.start();
		}
		if (componentTargetHandlerDescriptor != null) {
			componentTargetHandlerDescriptor.start();
		}
		if (!itemTypeSourceHandlerDescriptors.isEmpty()) {
			for (ItemTypeSourceHandlerDescriptor itemTypeSourceHandlerDescriptor : 
				itemTypeSourceHandlerDescriptors.values()) {
				itemTypeSourceHandlerDescriptor.start();
			}
		}
		if (!itemTypeTargetHandlerDescriptors.isEmpty()) {
			for (ItemTypeTargetHandlerDescriptor itemTypeTargetHandlerDescriptor : 
				itemTypeTargetHandlerDescriptors.values()) {
				itemTypeTargetHandlerDescriptor.start();
			}
		}
	}

	@Override
	public void stopServerSplitHandlers() throws TeamServiceRegistryException {
		// Stops in the same order that startServerSplitHandlers starts them, not in reverse. An
		// exception from one stop leaves the handlers after it running.
		if (componentSourceHandlerDescriptor != null) {
			componentSourceHandlerDescriptor.stop();
		}
		if (componentTargetHandlerDescriptor != null) {
			componentTargetHandlerDescriptor.stop();
		}
		if (!itemTypeSourceHandlerDescriptors.isEmpty()) {
			for (ItemTypeSourceHandlerDescriptor itemTypeSourceHandlerDescriptor : 
				itemTypeSourceHandlerDescriptors.values()) {
				itemTypeSourceHandlerDescriptor.stop();
			}
		}
		if (!itemTypeTargetHandlerDescriptors.isEmpty()) {
			for (ItemTypeTargetHandlerDescriptor itemTypeTargetHandlerDescriptor : 
				itemTypeTargetHandlerDescriptors.values()) {
				itemTypeTargetHandlerDescriptor.stop();
			}
		}
	}

	@Override
	public IComponentSourceHandler getComponentSourceHandler()
			throws TeamServiceRegistryException {
		// Null means no componentSourceHandler child was configured; otherwise the descriptor
		// supplies the handler.
		if (componentSourceHandlerDescriptor != null) {
			return componentSourceHandlerDescriptor.getComponentSourceHandler();
		}
		return null;
	}

	@Override
	public IComponentTargetHandler getComponentTargetHandler()
			throws TeamServiceRegistryException {
		// Null means no componentTargetHandler child was configured.
		if (componentTargetHandlerDescriptor != null) {
			return componentTargetHandlerDescriptor.getComponentTargetHandler();
		}
		return null;
	}

	@Override
	public Map<String, IItemTypeSourceHandler> getItemTypeSourceHandlers()
			throws TeamServiceRegistryException {
		// A new map is built on each call, so changes made by the caller do not reach the
		// descriptor map, and each handler is fetched from its descriptor at call time.
		Map<String, IItemTypeSourceHandler> itemTypeSourceHandlers = new HashMap<String, IItemTypeSourceHandler>();
		Set<Entry<String, ItemTypeSourceHandlerDescriptor>> entries = itemTypeSourceHandlerDescriptors.entrySet();
		for (Entry<String, ItemTypeSourceHandlerDescriptor> entry : entries) {
			String itemTypeURI = entry.getKey();
			ItemTypeSourceHandlerDescriptor itemTypeSourceHandlerDescriptor = entry.getValue();
			// Entries whose descriptor is null are left out of the result instead of mapping the
			// URI to null.
			if (itemTypeSourceHandlerDescriptor != null) {
				itemTypeSourceHandlers.put(itemTypeURI, itemTypeSourceHandlerDescriptor.getItemTypeSourceHandler());
			}
		}
		return itemTypeSourceHandlers;
	}

	@Override
	public Map<String, IItemTypeTargetHandler> getItemTypeTargetHandlers()
			throws TeamServiceRegistryException {
		// Mirrors getItemTypeSourceHandlers: a fresh map each call, with one handler per URI whose
		// descriptor is not null.
		Map<String, IItemTypeTargetHandler> itemTypeTargetHandlers = new HashMap<String, IItemTypeTargetHandler>();
		Set<Entry<String, ItemTypeTargetHandlerDescriptor>> entries = itemTypeTargetHandlerDescriptors.entrySet();
		for (Entry<String, ItemTypeTargetHandlerDescriptor> entry : entries) {
			String itemTypeURI = entry.getKey();
			ItemTypeTargetHandlerDescriptor itemTypeTargetHandlerDescriptor = entry.getValue();
			if (itemTypeTargetHandlerDescriptor != null) {
				itemTypeTargetHandlers.put(itemTypeURI, itemTypeTargetHandlerDescriptor.getItemTypeTargetHandler());
			}
		}
		return itemTypeTargetHandlers;
	}
	
	@Override
	public List<String> getSupportedLinkTypes()
			throws TeamServiceRegistryException {
		// Collections.emptyList is immutable, so a caller must not add to the result when no link
		// types were configured.
		if(supportedLinkTypesDescriptor == null) {
			return Collections.emptyList();
		}
		
		return supportedLinkTypesDescriptor.getLinkTypes();
	}

	@Override
	public String getComponentSourceHandlerName() throws TeamServiceRegistryException {
		return null;
	}

	@Override
	public String getComponentTargethandlerName() throws TeamServiceRegistryException {
		return null;
	}

	@Override
	public IItemTypeSourceHandler getItemTypeSourceHandler(String itemTypeURI)
			throws TeamServiceRegistryException {
		// Lookup is by exact, case-sensitive URI string, even though child element names were
		// matched ignoring case; an unconfigured URI gives null.
		ItemTypeSourceHandlerDescriptor descriptor = 
			itemTypeSourceHandlerDescriptors.get(itemTypeURI);
		if (descriptor != null) {
			return descriptor.getItemTypeSourceHandler();
		}
		return null;
	}

	@Override
	public IItemTypeTargetHandler getItemTypeTargetHandler(String itemTypeURI)
			throws TeamServiceRegistryException {
		// Same lookup rule as the source variant: exact URI match, with null for an unknown URI.
		ItemTypeTargetHandlerDescriptor descriptor = 
			itemTypeTargetHandlerDescriptors.get(itemTypeURI);
		if (descriptor != null) {
			return descriptor.getItemTypeTargetHandler();
		}
		return null;
	}

	/**
	 * The nested handlers are started by startServerSplitHandlers; this lifecycle method does
	 * nothing itself.
	 */
	@Override
	public void start() throws TeamServiceRegistryException {
	}

	/**
	 * The nested handlers are stopped by stopServerSplitHandlers; this method does nothing itself.
	 */
	@Override
	public void stop() throws TeamServiceRegistryException {
	}

	@Override
	protected void processServerSplitHandler(IConfigurationElement child) {
	}

}
