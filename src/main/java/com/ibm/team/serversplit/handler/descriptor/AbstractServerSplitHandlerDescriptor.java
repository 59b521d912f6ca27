/*
 * Common base for the four handler descriptors. It keeps the name and component id, requires the
 * element to have children, and routes each extensionService child to the subclass's
 * processServerSplitHandler. Other children go to the generic element handling. Subclasses supply
 * the typed wrapping and the start/stop lifecycle.
 */
package com.ibm.team.serversplit.handler.descriptor;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;

import org.eclipse.core.runtime.IConfigurationElement;

public abstract class AbstractServerSplitHandlerDescriptor extends
		AbstractElementDescriptor {
	
	private String name;
	private String componentId;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComponentId() {
		return componentId;
	}

	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}

	protected AbstractServerSplitHandlerDescriptor(IConfigurationElement element, 
			String name){
		super(element, name);
	}
	@Override
	protected void initialize() {
		super.initialize();
	}

	@Override
	protected void checkElement() {
		super.checkElement();
		// Children are required because the subclasses build their handler descriptor from a child
		// element.
		checkHasChildren();
	}
	
	@Override
	protected void processChild(IConfigurationElement child) {
		// The element name comparison ignores case.
		if(child.getName().equalsIgnoreCase("extensionService")){
			this.processServerSplitHandler(child);
		}else {
			super.processChild(child);
		}
	}
	
	protected abstract void processServerSplitHandler(IConfigurationElement child);

	public abstract void start() throws TeamServiceRegistryException;
	public abstract void stop() throws TeamServiceRegistryException;

}
