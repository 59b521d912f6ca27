/*
 * Describes one "redirector" extension element. The constructor reads the optional override flag.
 * checkElement requires exactly one nested child element. processChild turns a child named
 * extensionService into a typed service descriptor for IWebUIRedirectService, which the registry
 * starts and stops.
 */
package com.ibm.team.repository.service.internal.webuiRedirector;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.IWebUIRedirectService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

public class WebUIRedirectorElementDescriptor extends AbstractElementDescriptor implements IWebUIRedirectorElementDescriptor
{
    /**
     * Set only in processChild when a child named extensionService is seen, and left null
     * otherwise.
     */
    private IExtensionServiceElementDescriptor<IWebUIRedirectService> extensionServiceElementDescriptor;
    
    private final static Log LOGGER = LogFactory.getLog(WebUIRedirectorElementDescriptor.class);
    
    /**
     * Fixed at construction, and false unless the attribute reads as true.
     */
    private final boolean _override;
    
    public WebUIRedirectorElementDescriptor(IConfigurationElement element, String id)
    {
        super(element, "redirector"); //$NON-NLS-1$
        // A missing attribute gives false. Boolean.valueOf yields true only for "true" ignoring
        // case, so "TRUE" gives true while "yes" or "1" give false.
        final String attrVal = element.getAttribute("override"); //$NON-NLS-1$
        if (attrVal != null) {
        	Boolean boolVal = null;
        	
        	try {
        		boolVal = Boolean.valueOf(attrVal);
        	} catch(final Exception e) {
        		final String msg = String.format("The WebUIRedirector extension \"%s\" has an ill-formed '%s' attribute value \"%s\" - must be 'true' or 'false'.  Exception message: %s", element.getName(), "override", attrVal, e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
        		LOGGER.error(msg);
        	}
        	// A value that could not be read counts as false.
    		_override = (boolVal != null) ? boolVal.booleanValue() : false; 
        } else {
        	_override = false;
        }
    }
    
    @Override
    public boolean isOverride()
    {
        return _override;
    }

    private void checkChildren()
    {
        // Zero or two nested children throw an IllegalArgumentException that names the bundle and
        // the element.
        int children = getNumberOfChildren();
        if (children == 1)
        {
            // ok
            return;
        }
        
        String pattern = "The bundle '%s' has a <%s> element that does not contain exactly one nested <%s> element"; //$NON-NLS-1$
        String bundleSymbolicName = getBundleSymbolicName();
        String elementName = getElementName();
        String message = String.format(pattern, bundleSymbolicName, elementName, "extensionService"); //$NON-NLS-1$
        
        throw new IllegalArgumentException(message);
    }

    @Override
    protected void checkElement()
    {
        // The superclass checks run first, then the child count.
        super.checkElement();
        checkChildren();
    }
    
    @Override
    public IExtensionServiceElementDescriptor<IWebUIRedirectService> getExtensionServiceElementDescriptor()
    {
        return extensionServiceElementDescriptor;
    }
    
    private void printExtensionServiceElementDescriptorOn(StringBuffer buffer)
    {
        Object value = getExtensionServiceElementDescriptor();
        // printOn appends this entry after whatever the superclass prints.
        printOn(buffer, "extensionService", value); //$NON-NLS-1$
    }
    
    @Override
    protected void printOn(StringBuffer buffer)
    {
        super.printOn(buffer);
        printExtensionServiceElementDescriptorOn(buffer);
    }
    
    @Override
    protected void processChild(IConfigurationElement child)
    {
        String name = child.getName();
        // The name is compared ignoring case, so "ExtensionService" also matches, and every other
        // child goes to the superclass.
        if (name.equalsIgnoreCase("extensionService")) //$NON-NLS-1$
        {
            extensionServiceElementDescriptor = new ExtensionServiceElementDescriptor<IWebUIRedirectService>(child, IWebUIRedirectService.class);
        }
        else
        {
            super.processChild(child);
        }
    }
}
