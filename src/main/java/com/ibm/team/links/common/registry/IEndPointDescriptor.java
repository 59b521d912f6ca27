package com.ibm.team.links.common.registry;

import java.net.URL;
import java.util.List;

import com.ibm.team.repository.common.IItemType;

/**
 * Describes one end (source or target) of a link type.
 */
public interface IEndPointDescriptor {

	/**
	 * @return the id of the end point
	 */
	String getId();

	/**
	 * @return the name of the end point as shown to users
	 */
	String getDisplayName();

	/**
	 * @return the link type this end point belongs to
	 */
	ILinkType getLinkType();

	/**
	 * @return the item type that references at this end name, or null for URI ends
	 */
	IItemType getReferencedItemType();

	/**
	 * @return the icon of the end point, or null
	 */
	URL getIcon();

	/**
	 * @return true when an item links to at most one other through this end
	 */
	boolean isSingleValued();

	/**
	 * @return true when an item may link to many others through this end
	 */
	boolean isMultiValued();

	/**
	 * @return true when references at this end name items
	 */
	boolean isItemReference();

	/**
	 * @return true when this is the source end of its link type
	 */
	boolean isSource();

	/**
	 * @return true when this is the target end of its link type
	 */
	boolean isTarget();

	/**
	 * @return the content types of the URLs that this end accepts
	 */
	List<String> getURLContentTypes();
}
