/*
 * Gives the value of the name attribute on a descriptor's type element.
 */
package com.ibm.team.links.service.internal;

public interface IAutoArchiveLinksDescriptor {

	public static final String ELEMENT = "type"; //$NON-NLS-1$
	public static final String ATTR_name = "name"; //$NON-NLS-1$
	
	public String getNameAttribute();

}
