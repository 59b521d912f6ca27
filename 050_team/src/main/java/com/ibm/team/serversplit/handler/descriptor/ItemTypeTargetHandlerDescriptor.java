/*
 * Target-side twin of the item-type source descriptor, for an itemTypeTargetHandler element.
 * initialize records the itemTypeURI attribute. Each extensionService child, matched
 * case-insensitively, becomes a descriptor typed to IItemTypeTargetHandler. start, stop and
 * getItemTypeTargetHandler all forward to it. No name attribute is read here, so the inherited
 * name stays unset unless a caller sets it.
 */
package com.ibm.team.serversplit.handler.descriptor;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.serversplit.handler.IItemTypeTargetHandler;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * describes the item type Target element
 */
public class ItemTypeTargetHandlerDescriptor extends
		AbstractServerSplitHandlerDescriptor {

	/**
	 * Assigned from the last extensionService child processed, or through the setter. It stays
	 * null otherwise, and the lifecycle methods below then have nothing to delegate to.
	 */
	private IExtensionServiceElementDescriptor<IItemTypeTargetHandler> itemTypeTargetHandlerElementDescriptor;

	/**
	 * Read from the itemTypeURI attribute in initialize and replaceable via the public setter.
	 */
	private String itemTypeURI;
	
	public String getItemTypeURI() {
		return itemTypeURI;
	}

	public void setItemTypeURI(String itemTypeURI) {
		this.itemTypeURI = itemTypeURI;
	}
	
	protected ItemTypeTargetHandlerDescriptor(IConfigurationElement element) {
		super(element, IServerSplitHandlerDescriptor.ITEM_TYPE_TARGET_HANDLER);		
	}
	
	@Override
	protected void initialize() {
		super.initialize();
		this.setItemTypeURI(getAttribute(IServerSplitHandlerDescriptor.ITEM_TYPE_URI));
	}

	@Override
	protected void processServerSplitHandler(IConfigurationElement child) {
		ExtensionServiceElementDescriptor<IItemTypeTargetHandler> 
			desc = new ExtensionServiceElementDescriptor<IItemTypeTargetHandler>(child, IItemTypeTargetHandler.class);
		setItemTypeTargetHandlerDescriptor(desc);
	}
	
	@Override
	protected void processChild(IConfigurationElement child) {
		String name = child.getName();
		// Other child elements fall through to the superclass processChild.
		if (name.equalsIgnoreCase("extensionService")) {
			this.processServerSplitHandler(child);
		} else {
			super.processChild(child);
		}
	}

	public void start() throws TeamServiceRegistryException {
		itemTypeTargetHandlerElementDescriptor.start();
	}
    
	public void stop() throws TeamServiceRegistryException {
		this.itemTypeTargetHandlerElementDescriptor.stop();
	}
	
	
	/**
	 * Forwards to the wrapped descriptor's getImplementation, propagating any
	 * TeamServiceRegistryException from it.
	 */
	public IItemTypeTargetHandler getItemTypeTargetHandler() throws TeamServiceRegistryException {
		return itemTypeTargetHandlerElementDescriptor.getImplementation();	
	}

	public IExtensionServiceElementDescriptor<IItemTypeTargetHandler> getItemTypeTargetHandlerDescriptor() {
		return itemTypeTargetHandlerElementDescriptor;
	}

	public void setItemTypeTargetHandlerDescriptor(IExtensionServiceElementDescriptor<IItemTypeTargetHandler> targetHandlerElementDescriptor) {
		this.itemTypeTargetHandlerElementDescriptor = targetHandlerElementDescriptor;
	}
}
