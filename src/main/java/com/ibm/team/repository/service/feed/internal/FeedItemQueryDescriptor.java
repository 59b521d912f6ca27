/*
 * Describes one feedItemQuery configuration element: it reads the element's id attribute and wraps
 * its extensionService child in a service descriptor typed to IFeedItemQuery.
 * FeedItemQueryRegistry then files that descriptor by id, starts and stops it, and asks it for the
 * implementation.
 */
package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.feed.IFeedItemQuery;

import org.eclipse.core.runtime.IConfigurationElement;

class FeedItemQueryDescriptor extends AbstractElementDescriptor implements IFeedItemQueryDescriptor {

    FeedItemQueryDescriptor ( IConfigurationElement element ) {
        super(element, "feedItemQuery"); //$NON-NLS-1$
    }


    /* (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#checkElement()
     */
    protected void checkElement ( ) {
        super.checkElement();
        // Runs the base checks first, then rejects a missing or empty id with
        // IllegalArgumentException, which FeedItemQueryRegistry catches in order to skip the
        // element.
        checkIdAttribute();
    }

    private void checkIdAttribute ( ) {
    	// Reads the id stored by initialize; if initialize has not run yet, the value is null and
    	// the check fails.
    	String value = getIdAttribute();
    	boolean valid = ( value != null && value.length() != 0 );
    	if ( valid ) {
			return;
		}
    	throw new IllegalArgumentException(String.format("<%s> element has a missing or invalid 'id' attribute", getElementName())); //$NON-NLS-1$
    }

    @Override
	public IExtensionServiceElementDescriptor<IFeedItemQuery> getExtensionServiceElementDescriptor() {
		final IExtensionServiceElementDescriptor<IFeedItemQuery> answer = this.extensionServiceElementDescriptor;
		return answer;
	}

    @Override
	public String getIdAttribute() {
		return this.idAttribute;
	}
    
    /* (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#initialize()
     */
    @Override
	protected void initialize ( ) {
		super.initialize();
		setIdAttribute(getAttribute("id")); //$NON-NLS-1$
    }

 
    /* (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#processChild(org.eclipse.core.runtime.IConfigurationElement)
     */
    protected void processChild ( IConfigurationElement child ) {
    	final String name = child.getName();
		// The child name is matched ignoring case. If several such children exist, the last one
		// processed wins, and with none the service descriptor stays null.
		if ( name.equalsIgnoreCase("extensionService") ) { //$NON-NLS-1$
			final IExtensionServiceElementDescriptor<IFeedItemQuery> descriptor =
				new ExtensionServiceElementDescriptor<IFeedItemQuery>(child, IFeedItemQuery.class);
			setExtensionServiceElementDescriptor(descriptor);
		} else {
			// Any other child is left to the base class's handling.
			super.processChild(child);
		}
    }

    /**
     * @param feedItemQueryElementDescriptor the feedItemQueryElementDescriptor to set
     */
    private void setExtensionServiceElementDescriptor(IExtensionServiceElementDescriptor<IFeedItemQuery> feedItemQueryElementDescriptor) {
        this.extensionServiceElementDescriptor = feedItemQueryElementDescriptor;
    }
    
    private void setIdAttribute ( String string ) {
		this.idAttribute = string;
	}
    

	private String idAttribute;
	private IExtensionServiceElementDescriptor<IFeedItemQuery> extensionServiceElementDescriptor;

}
