/*
 * Describes a componentSourceHandler configuration element. initialize reads its name attribute,
 * and each extensionService child is wrapped in an extension-service descriptor typed to
 * IComponentSourceHandler, which is then stored. start, stop and getComponentSourceHandler all
 * forward to that stored descriptor. They therefore depend on an extensionService child having
 * been processed, or on the setter having been called, before they run.
 */
package com.ibm.team.serversplit.handler.descriptor;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.serversplit.handler.IComponentSourceHandler;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * describes the component source handler element
 */
public class ComponentSourceHandlerDescriptor extends
		AbstractServerSplitHandlerDescriptor {

	/**
	 * Set by processServerSplitHandler or the public setter and null before either. A second
	 * extensionService child replaces the first, so only the last one is kept.
	 */
	private IExtensionServiceElementDescriptor<IComponentSourceHandler> componentSourceHandlerElementDescriptor;

	protected ComponentSourceHandlerDescriptor(IConfigurationElement element) {
		super(element, IServerSplitHandlerDescriptor.COMPONENT_SOURCE_HANDLER);		
	}
	
	@Override
	protected void initialize() {
		super.initialize();
		this.setName(getAttribute(IServerSplitHandlerDescriptor.NAME));
	}
    
	public void start() throws TeamServiceRegistryException {
		componentSourceHandlerElementDescriptor.start();
	}
    
	public void stop() throws TeamServiceRegistryException {
		this.componentSourceHandlerElementDescriptor.stop();
	}
	
	@Override
	protected void processServerSplitHandler(IConfigurationElement child) {
		ExtensionServiceElementDescriptor<IComponentSourceHandler> 
		desc = new ExtensionServiceElementDescriptor<IComponentSourceHandler>(child, IComponentSourceHandler.class);
		setComponentSourceHandlerDescriptor(desc);
		
	}
	@Override
	protected void processChild(IConfigurationElement child) {
		String name = child.getName();
		// The element name is matched case-insensitively, so ExtensionService also qualifies. Any
		// other child goes to the superclass handling.
		if (name.equalsIgnoreCase("extensionService")) {
			this.processServerSplitHandler(child);
		} else {
			super.processChild(child);
		}
	}
	
	public IComponentSourceHandler getComponentSourceHandler() throws TeamServiceRegistryException {
		// Returns whatever the wrapped descriptor's getImplementation yields. A
		// TeamServiceRegistryException from it propagates unchanged to the caller.
		return componentSourceHandlerElementDescriptor.getImplementation();	
	}

	public void setComponentSourceHandlerDescriptor(IExtensionServiceElementDescriptor<IComponentSourceHandler> componentSourceHandlerElementDescriptor) {
		this.componentSourceHandlerElementDescriptor = componentSourceHandlerElementDescriptor;	}

	public IExtensionServiceElementDescriptor<IComponentSourceHandler> getComponentSourceHandlerDescriptor() {
		return componentSourceHandlerElementDescriptor;
	}
	
}
