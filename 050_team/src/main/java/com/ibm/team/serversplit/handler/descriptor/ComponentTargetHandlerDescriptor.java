/*
 * Target-side counterpart for a componentTargetHandler element. initialize reads the name
 * attribute. The child routing inherited from the base class hands each extensionService child to
 * processServerSplitHandler, which wraps it in a descriptor typed to IComponentTargetHandler.
 * start, stop and getComponentTargetHandler forward to that wrapped descriptor, so it must be set
 * first.
 */
package com.ibm.team.serversplit.handler.descriptor;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.serversplit.handler.IComponentTargetHandler;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * describes the component Target handler element
 */
public class ComponentTargetHandlerDescriptor extends
		AbstractServerSplitHandlerDescriptor {

	/**
	 * Holds the descriptor built from the last extensionService child seen, because later children
	 * overwrite earlier ones. It is null until one is processed or the setter is called.
	 */
	private IExtensionServiceElementDescriptor<IComponentTargetHandler> componentTargetHandlerElementDescriptor;

	protected ComponentTargetHandlerDescriptor(IConfigurationElement element) {
		super(element, IServerSplitHandlerDescriptor.COMPONENT_TARGET_HANDLER);		
	}
	
	@Override
	protected void initialize() {
		super.initialize();
		this.setName(getAttribute(IServerSplitHandlerDescriptor.NAME));
	}

	@Override
	protected void processServerSplitHandler(IConfigurationElement child) {
		ExtensionServiceElementDescriptor<IComponentTargetHandler> 
			desc = new ExtensionServiceElementDescriptor<IComponentTargetHandler>(child, IComponentTargetHandler.class);
		setComponentTargetHandlerDescriptor(desc);
	}

	public void start() throws TeamServiceRegistryException {
		componentTargetHandlerElementDescriptor.start();
	}
    
	public void stop() throws TeamServiceRegistryException {
		this.componentTargetHandlerElementDescriptor.stop();
	}
	
	public IExtensionServiceElementDescriptor<IComponentTargetHandler> getComponentTargetHandlerDescriptor() {
		return componentTargetHandlerElementDescriptor;
	}

	public void setComponentTargetHandlerDescriptor(IExtensionServiceElementDescriptor<IComponentTargetHandler> componentTargetHandlerElementDescriptor) {
		this.componentTargetHandlerElementDescriptor = componentTargetHandlerElementDescriptor;
	}
	
	/**
	 * Delegates instance lookup to the wrapped descriptor, and registry errors propagate to the
	 * caller.
	 */
	public IComponentTargetHandler getComponentTargetHandler() throws TeamServiceRegistryException {
		return componentTargetHandlerElementDescriptor.getImplementation();	
	}

}
