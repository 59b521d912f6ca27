/*
 * Parses an indexer element from a plugin extension into sub-descriptors. processChild sends an
 * extensionService child to an ExtensionServiceElementDescriptor for IJRSResourceIndexer, sends
 * each handlesContentType child to a HandlesContentTypeDescriptor, and passes anything else to the
 * base class. checkElement throws an IllegalArgumentException unless a service descriptor was set
 * and more than one child is present. printOn appends both kinds of child to the base description.
 * The list must exist before processChild adds to it, and initialize is where it is created.
 */
package com.ibm.team.jrs.service.internal.indexing;

import com.ibm.team.jrs.service.IJRSResourceIndexer;
import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A JRSIndexer descriptor that describes a JRS indexer from the plugin.xml.
 * 
 * This class takes the plugin xml file entry and parses it into
 * sub-descriptors.
 */
public class JRSIndexerDescriptor extends AbstractElementDescriptor implements IJrsIndexerDescriptor {
 	/**
 	 * Set by processChild; if there are several extensionService children, the last one wins.
 	 */
 	private IExtensionServiceElementDescriptor<IJRSResourceIndexer> extensionServiceElementDescriptor;

 	/**
 	 * Holds the content-type children in the order processChild receives them.
 	 */
 	private List<IHandlesContentTypeDescriptor> handlesContentTypeDescriptor;
	
	
	public JRSIndexerDescriptor(IConfigurationElement element) {
		super(element, IJrsIndexerDescriptor.ELEMENT);
	}
	
	@Override
	protected void initialize() {
		super.initialize();
		handlesContentTypeDescriptor = new ArrayList<IHandlesContentTypeDescriptor>();
	}

	
	private void checkChildren() {
        int n = getNumberOfChildren();
        // Passes only with at least two children and a service descriptor, for example one
        // extensionService plus one handlesContentType. A lone extensionService child gives a
        // count of 1 and fails.
        if ((n > 1) && (getExtensionServiceElementDescriptor() != null)) return;
        
        String template = "The bundle '%s' has a <%s> element that does not contain exactly one nested <%s> element " + //$NON-NLS-1$
                    "and one or more <%s> element."; //$NON-NLS-1$
        
        String bundle = getBundleSymbolicName();
        String name = getElementName();
        String extensionServiceElement = "extensionService"; //$NON-NLS-1$
        String handlesContentTypeElement = IHandlesContentTypeDescriptor.ELEMENT;
        
        // The message names the bundle, this element, and both expected child element names.
        String message = String.format(template, bundle, name, extensionServiceElement, handlesContentTypeElement);
        
        throw new IllegalArgumentException(message);
    }

    @Override
    protected void checkElement() {
        super.checkElement();
        checkChildren();
    }
    
	public IExtensionServiceElementDescriptor<IJRSResourceIndexer> getExtensionServiceElementDescriptor() {
        return extensionServiceElementDescriptor;
    }
    
    private void printExtensionServiceElementDescriptorOn(StringBuffer buffer) {
        Object child = getExtensionServiceElementDescriptor();
        printOn(buffer, "extensionService", child); //$NON-NLS-1$
    }
    
    private void printHandlesContentTypeElementDescriptorOn(StringBuffer buffer) {
        List <IHandlesContentTypeDescriptor> list = getHandlesContentTypeDescriptors();
        for(IHandlesContentTypeDescriptor child : list){
        	printOn(buffer, IHandlesContentTypeDescriptor.ELEMENT, child);

        }
    }    
    
    @Override
    protected void printOn(StringBuffer buffer) {
        super.printOn(buffer);
        printExtensionServiceElementDescriptorOn(buffer);
        printHandlesContentTypeElementDescriptorOn(buffer);
    }
    
    @Override
    protected void processChild(IConfigurationElement child) {
        String name = child.getName();
        // The extensionService name is matched case-insensitively, while handlesContentType needs
        // an exact match.
        if (name.equalsIgnoreCase("extensionService")) { //$NON-NLS-1$
            // A raw-type cast gives the constructed descriptor the IJRSResourceIndexer generic
            // type.
            IExtensionServiceElementDescriptor<IJRSResourceIndexer> descriptor = (IExtensionServiceElementDescriptor) new ExtensionServiceElementDescriptor(child, IJRSResourceIndexer.class);
            setExtensionServiceElementDescriptor(descriptor);
        } else if (name.equals(IHandlesContentTypeDescriptor.ELEMENT)) {
            IHandlesContentTypeDescriptor descriptor = new HandlesContentTypeDescriptor(child);
            addHandlesContentTypeDescriptor(descriptor);
        } else {
            super.processChild(child);
        }
    }
    
    private void setExtensionServiceElementDescriptor(IExtensionServiceElementDescriptor<IJRSResourceIndexer> extensionServiceElementDescriptor) {
        this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
    }
    
    /**
     * Returns the live list, not a copy.
     */
    public List<IHandlesContentTypeDescriptor> getHandlesContentTypeDescriptors() {
        return handlesContentTypeDescriptor;
    }
    
    private void addHandlesContentTypeDescriptor(IHandlesContentTypeDescriptor descriptor) {
        this.handlesContentTypeDescriptor.add(descriptor);
    }
}
