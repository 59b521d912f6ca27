package com.ibm.team.enterprise.internal.common.common.process;

/**
 * 
 *
 * Abstract element for the common elements of RTC modeling
 * 
 */
public abstract class AbstractModeledElement {
	
	public abstract String getIdentifier();

	/**
	 * Falls back to the identifier; subclasses that have a display name override this.
	 */
	public String getName() {
		return getIdentifier();
	}
}
