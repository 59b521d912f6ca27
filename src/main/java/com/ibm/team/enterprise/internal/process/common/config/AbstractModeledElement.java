package com.ibm.team.enterprise.internal.process.common.config;

public abstract class AbstractModeledElement {
	
	/**
	 * Returns the identifier of this element.
	 * @return
	 */
	public abstract String getIdentifier();
	
	/**
	 * If the element has a name, it should override this
	 * method and return the name. Otherwise, this
	 * implementation returns the identifier
	 * 
	 * @return The name or label associated with this element
	 */
	public String getName() {
		// The default name is the identifier. Subclasses with a separate display name override
		// this.
		return getIdentifier();
	}
	

}
