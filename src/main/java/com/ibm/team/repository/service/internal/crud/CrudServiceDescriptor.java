/*
 * Describes one crudService configuration element. initialize reads the componentId attribute,
 * processChild takes an extensionService child and a uriPrefix child, and checkElement requires
 * that componentId is set. printOn adds the component id and the extension service to the
 * description. CrudServiceRegistry stores the descriptor under its componentId, asks it for the
 * service implementation, and uses handlesUri to pick a service for a relative URI.
 */
package com.ibm.team.repository.service.internal.crud;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.ICrudService;

import org.eclipse.core.runtime.IConfigurationElement;

class CrudServiceDescriptor extends AbstractElementDescriptor implements
		ICrudServiceDescriptor {
	
	/**
	 * Construct the descriptor. This should only be called from the registry.
	 * @param element
	 */
	public CrudServiceDescriptor(IConfigurationElement element) {
		// Hands the element name "crudService" to the base descriptor.
		super(element, "crudService");
	}
	
	private String idAttribute;

	private IExtensionServiceElementDescriptor<ICrudService> extensionServiceElementDescriptor;

	private IUriPrefixDescriptor uriPrefixDescriptor;

	private void checkChildren() {
      // no children are required
	}

	private void checkComponentIdAttribute() {
		String value = getComponentIdAttribute();
		// componentId is required because the registry uses it as the map key for this descriptor.
		checkAttributeIsSet(value, "componentId");

	}
	
	@Override
    protected void checkElement()
    {
    	super.checkElement();
    	checkComponentIdAttribute();
    	checkChildren();
    }
	

	public String getComponentIdAttribute() {
		return idAttribute;
	}
	
	public IExtensionServiceElementDescriptor<ICrudService> getExtensionServiceElementDescriptor() {
		return extensionServiceElementDescriptor;
	}

	/**
	 * A null URI throws. With no uriPrefix child, the method always answers false, so the
	 * descriptor can be found only by component id. Otherwise the decision is left to the prefix
	 * descriptor's patterns.
	 */
	public boolean handlesUri(String relativeUri) {
		if (relativeUri == null)
			throw new IllegalArgumentException("relativeUri must not be null");
		if (uriPrefixDescriptor == null) {
			return false;
		} else {
			boolean matches = uriPrefixDescriptor.matchesUri(relativeUri);
			return matches;
		}
	}

	@Override
	protected void initialize() {
		super.initialize();
		
		// Reads the raw componentId attribute. checkComponentIdAttribute later verifies that it is
		// set.
		String value = getAttribute("componentId");
		setComponentIdAttribute(value);
	}


	private void printComponentIdAttributeOn(StringBuffer buffer) {
		String value = getComponentIdAttribute();
		printOn(buffer, "componentId", value);
	}

	private void printExtensionServiceElementDescriptorOn(StringBuffer buffer) {
		Object value = getExtensionServiceElementDescriptor();
		printOn(buffer, "extensionService", value);
	}
	
	@Override
	protected void printOn(StringBuffer buffer)
	{
		super.printOn(buffer);
		printComponentIdAttributeOn (buffer);
		printExtensionServiceElementDescriptorOn(buffer);
	}

	@Override
	protected void processChild(IConfigurationElement child) {
		String name = child.getName();
		// Child names are compared ignoring case. A repeated extensionService or uriPrefix child
		// replaces the earlier one, because the setters overwrite the field. Any other name goes
		// to the base class.
		if (name.equalsIgnoreCase("extensionService")) {
			IExtensionServiceElementDescriptor<ICrudService> descriptor = new ExtensionServiceElementDescriptor<ICrudService>(
					child, ICrudService.class);
			setExtensionServiceElementDescriptor(descriptor);
		} else if (name.equalsIgnoreCase("uriPrefix")) {
			setUriPrefixDescriptor(new UriPrefixDescriptor(child));
		} else {
			super.processChild(child);
		}
	}
	
	private void setComponentIdAttribute(String idAttribute) {
		this.idAttribute = idAttribute;
	}


	private void setExtensionServiceElementDescriptor(
			IExtensionServiceElementDescriptor<ICrudService> extensionServiceElementDescriptor) {
		this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
	}

	private void setUriPrefixDescriptor(
			IUriPrefixDescriptor uriPrefixDescriptor) {
		this.uriPrefixDescriptor = uriPrefixDescriptor;
	}
}
