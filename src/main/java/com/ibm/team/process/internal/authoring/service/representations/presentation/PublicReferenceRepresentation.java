package com.ibm.team.process.internal.authoring.service.representations.presentation;

import com.ibm.team.process.internal.authoring.service.representations.AbstractReferenceRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Attribute;

/**
 * A reference to a public resource as specified in the JTP namespace.
 * 
 * This representation may be nested within lists such as "phases" or 
 * "nodes," or may simply be used a body representation. It shows the external
 * client the label of the reference, the href they'll need to find the full
 * representation, and an icon they can show.
 */
public class PublicReferenceRepresentation extends
		AbstractReferenceRepresentation {

	/**
	 * The "icon" attribute of the reference. This gives the href
	 * of an icon to display with the item.
	 */
	@Attribute
	public String icon;
	
	/**
	 * The "label" attribute of the reference. The item will be 
	 * displayed to the user as this label.
	 */
	@Attribute
	public String label = "";
	
	/**
	 * The "archived" attribute of the reference. It marks whether
	 * the referenced item has been archived.
	 */
	@Attribute
	public String archived;

}
