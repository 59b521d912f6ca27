/*
 * Reads an "internalTextQueryEngineProvider" configuration element into a descriptor. Its "name"
 * attribute is stored during initialization. A nested "extensionService" child is wrapped in a
 * typed extension service descriptor for the text query engine provider. Element checking rejects
 * an element that has no children at all.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.textsearch.IInternalTextQueryEngineProvider;

import org.eclipse.core.runtime.IConfigurationElement;

class InternalTextQueryEngineProviderDescriptor extends AbstractElementDescriptor implements
		IInternalTextQueryEngineProviderDescriptor {

	InternalTextQueryEngineProviderDescriptor(IConfigurationElement element) {
		super(element, "internalTextQueryEngineProvider"); //$NON-NLS-1$
	}
	
	/**
	 * Both fields have no initializers, so values assigned by hooks running inside the superclass
	 * constructor are not reset afterwards.
	 */
	private String nameAttribute;
	private IExtensionServiceElementDescriptor<IInternalTextQueryEngineProvider> extensionServiceElementDescriptor;
	
	private void checkChildren() {
    	boolean hasChildren = hasChildren();
    	if (!hasChildren) {
    		// This checks only that some child exists, whatever its name; the "extensionService"
    		// name is matched in processChild.
    		String message = NLS.bind("The <{0}> element must have at least one nested <{1}> element", getElementName(), "extensionService");
    		throw new IllegalArgumentException(message);
    	}
    }
	
	@Override
	protected void checkElement() {
		super.checkElement();
		// Runs after the inherited checks, so general element errors are reported before the
		// missing-children error.
		checkChildren();
	}
	
	public IExtensionServiceElementDescriptor<IInternalTextQueryEngineProvider> getExtensionServiceElementDescriptor() {
		return extensionServiceElementDescriptor;
	}
	
	public String getNameAttribute() {
		return nameAttribute;
	}
	
	@Override
	protected void initialize() {
		super.initialize();
		// A missing attribute leaves whatever getAttribute returns for it.
		setNameAttribute(getAttribute("name")); //$NON-NLS-1$
	}
	
	@Override
	protected void processChild(IConfigurationElement child) {
		String elementName = child.getName();
		// The name match ignores case. If there are several such children, each one replaces the
		// stored descriptor, so the last one is kept.
		if (elementName.equalsIgnoreCase("extensionService")) { //$NON-NLS-1$
			IExtensionServiceElementDescriptor<IInternalTextQueryEngineProvider> descriptor = new ExtensionServiceElementDescriptor<IInternalTextQueryEngineProvider>(child,IInternalTextQueryEngineProvider.class);
			setExtensionServiceElementDescriptor(descriptor);
		} else {
			// Children with any other name get the inherited handling.
			super.processChild(child);
		}
	}
	
	private void setExtensionServiceElementDescriptor(
			IExtensionServiceElementDescriptor<IInternalTextQueryEngineProvider> extensionServiceElementDescriptor) {
		this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
	}
	
	private void setNameAttribute(String nameAttribute) {
		this.nameAttribute = nameAttribute;
	}

}
