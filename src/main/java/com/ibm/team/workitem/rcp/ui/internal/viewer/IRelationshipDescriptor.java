package com.ibm.team.workitem.rcp.ui.internal.viewer;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Describes a single relationship between two work items
 */
public interface IRelationshipDescriptor {
	
	/**
	 * A shared zero-length array to return when there are no relations. It has no elements that
	 * could be changed.
	 */
	public static final IRelationshipDescriptor[] NO_RELATIONS = new IRelationshipDescriptor[0];

	/**
	 * Returns the name of the relationship
	 */
	public String getName();
	
	/**
	 * Returns an icon associated with the direction of the relationship (e.g.
	 * children, linked resources, tracks, etc.).
	 */
	public ImageDescriptor getIcon();
	
	/**
	 * Returns a description of the relation type
	 */
	public String getTooltip();

	/**
	 * Returns a the unique string which identifies this relationship
	 */
	public String getId();
	
}
