/*
 * Wraps one contribution to the auto-archive extension point, handing the element to the base
 * descriptor with "type" as its key attribute and exposing its "name" attribute, which the
 * registry stores as an item type whose links are archived. The overridden hooks only call the
 * base versions.
 */
package com.ibm.team.links.service.internal;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.util.MessageBundle;

import org.eclipse.core.runtime.IConfigurationElement;

class AutoArchiveLinksDescriptor extends AbstractElementDescriptor implements IAutoArchiveLinksDescriptor  {
	
	MessageBundle messages = MessageBundle.findBundle(AutoArchiveLinksDescriptor.class);

	AutoArchiveLinksDescriptor(IConfigurationElement element) {
        super(element, "type");
    }

    @Override
    protected void checkElement() {
    	super.checkElement();
    }

    @Override
    protected void initialize() {
    	super.initialize();
    }

    @Override
    protected void printOn(StringBuffer buffer) {
    	super.printOn(buffer);
    }
    
    @Override
    public String getNameAttribute() {
    	return getAttribute("name");
    }

}
