/*
 * Describes an itemTypeSourceHandler element. initialize records the itemTypeURI attribute, and
 * processChild hands each extensionService child to processServerSplitHandler, which wraps it in a
 * descriptor typed to IItemTypeSourceHandler. start, stop and getItemTypeSourceHandler all forward
 * to that wrapped descriptor. Unlike the component descriptors, this one does not set a name from
 * the element.
 */
package com.ibm.team.serversplit.handler.descriptor;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.serversplit.handler.IItemTypeSourceHandler;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * describes the item type source element
 */
public class ItemTypeSourceHandlerDescriptor extends AbstractServerSplitHandlerDescriptor {

	/**
	 * Null until an extensionService child is processed or the setter runs. With several such
	 * children the last one wins.
	 */
	private IExtensionServiceElementDescriptor<IItemTypeSourceHandler> itemTypeSourceHandlerElementDescriptor;

	/**
	 * Taken from the itemTypeURI attribute during initialize; the public setter can replace it
	 * afterwards.
	 */
	private String itemTypeURI;
	
	public String getItemTypeURI() {
		return itemTypeURI;
	}

	public void setItemTypeURI(String itemTypeURI) {
		this.itemTypeURI = itemTypeURI;
	}
	
	protected ItemTypeSourceHandlerDescriptor(IConfigurationElement element) {
		super(element, IServerSplitHandlerDescriptor.ITEM_TYPE_SOURCE_HANDLER);		
	}
	
	@Override
	protected void initialize() {
		super.initialize();
		this.setItemTypeURI(getAttribute(IServerSplitHandlerDescriptor.ITEM_TYPE_URI));
	}

	@Override
	protected void processServerSplitHandler(IConfigurationElement child) {
		ExtensionServiceElementDescriptor<IItemTypeSourceHandler> 
		desc = new ExtensionServiceElementDescriptor<IItemTypeSourceHandler>(child, IItemTypeSourceHandler.class);
		setItemTypeSourceHandlerDescriptor(desc);
	}
	
	@Override
	protected void processChild(IConfigurationElement child) {
		String name = child.getName();
		// Routes the same way as the base class: a case-insensitive match on extensionService,
		// with everything else passed to the superclass.
		if (name.equalsIgnoreCase("extensionService")) {
			this.processServerSplitHandler(child);
		} else {
			super.processChild(child);
		}
	}

    
	public void start() throws TeamServiceRegistryException {
		itemTypeSourceHandlerElementDescriptor.start();
	}
    
	public void stop() throws TeamServiceRegistryException {
		this.itemTypeSourceHandlerElementDescriptor.stop();
	}
	
	/**
	 * Returns the wrapped descriptor's getImplementation result. This needs the wrapped descriptor
	 * to be set, because the field is dereferenced directly.
	 */
	public IItemTypeSourceHandler getItemTypeSourceHandler() throws TeamServiceRegistryException {
		return itemTypeSourceHandlerElementDescriptor.getImplementation();	
	}

	public IExtensionServiceElementDescriptor<IItemTypeSourceHandler> getItemTypeSourceHandlerDescriptor() {
		return itemTypeSourceHandlerElementDescriptor;
	}

	public void setItemTypeSourceHandlerDescriptor(IExtensionServiceElementDescriptor<IItemTypeSourceHandler> itemTypeSourceHandlerElementDescriptor) {
		this.itemTypeSourceHandlerElementDescriptor = itemTypeSourceHandlerElementDescriptor;
	}
	
}
