package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Location resolver element descriptor 
 */
public class LocationResolverDescriptor extends AbstractElementDescriptor implements ILocationResolverDescriptor {

	private IExtensionServiceElementDescriptor<ILocationResolver> extensionServiceElementDescriptor;
	private String idAttribute;
	
	/**
	 * Constructor
	 * 
	 * @param element the IConfigurationElement for this locationResolver extension.
	 */	
	protected LocationResolverDescriptor(IConfigurationElement element) {
		super(element, "locationResolver"); //$NON-NLS-1$
	}
	
	/**
	 * check the element against the inner extension schema
	 */	
	protected void checkElement() {
		super.checkElement();
		// The id check runs after the base element checks.
		checkIdAttribute();
	}

	/**
	 * Make sure that the id attribute is there.
	 */
	private void checkIdAttribute(){
		boolean valid = false;
		String id = getIdAttribute();
		// An empty string is rejected the same way as a missing attribute.
		valid = id != null && id.length() != 0;
		
		if(valid){
			return;
		}
		
		String message = "<{0}> element has a missing or invalid ''{1}'' attribute"; //$NON-NLS-1$
		String elementName = getElementName();
		// Names the attribute actually read in initialize, componentId, not "id".
		String attributeName = "componentId"; //$NON-NLS-1$
		String error = NLS.bind(message, elementName, attributeName);
		// LocationResolverRegistry catches this and rethrows it with its own message.
		throw new IllegalArgumentException(error);
	}


	/**
	 * Get the extension service element descriptor for the class that implements the ILocationResolver interface.
	 * 
	 * @return the extension service element descriptor
	 */
	public IExtensionServiceElementDescriptor<ILocationResolver> getExtensionServiceElementDescriptor() {
		// Null until an extensionService child has been processed.
		return extensionServiceElementDescriptor;
	}
	
	public String getIdAttribute() {
		return idAttribute;
	}
	
	protected void initialize() {
		super.initialize();
		// The descriptor's id comes from the componentId attribute.
		setIdAttribute(getAttribute("componentId")); //$NON-NLS-1$
	}
	
	/**
	 * Process the child element of the locationResolver configuration element.
	 * @param element the child configuration element to process
	 */
	protected void processChild(IConfigurationElement element) {
		String name = element.getName();
		// Matched case-insensitively. If there are several extensionService children, the last one
		// wins. All other children go to the base class.
		if(name.equalsIgnoreCase("extensionService")){ //$NON-NLS-1$
			IExtensionServiceElementDescriptor<ILocationResolver> locationResolverElementDescriptor = new ExtensionServiceElementDescriptor<ILocationResolver>(element, ILocationResolver.class);
			setExtensionServiceElementDescriptor(locationResolverElementDescriptor);
		}
		else{
			super.processChild(element);
		}
	}

	/**
	 * @param extensionServiceElementDescriptor
	 */
	private void setExtensionServiceElementDescriptor(IExtensionServiceElementDescriptor<ILocationResolver> extensionServiceElementDescriptor) {
		this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
	}
	
	/**
	 * @param idAttribute name set for id
	 */
	private void setIdAttribute(String idAttribute) {
		this.idAttribute = idAttribute;
	}
}
