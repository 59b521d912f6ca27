package com.ibm.team.apt.api.common.repository;

import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;

/**
 * One end of a link or a cross-artifact reference; getLink and getItemHandle may each return null.
 */
public interface IReference {

	public Endpoint getEndpoint();

	public String getUri();
	
	public String getIconUri();
	
	public String getComment();
	
	/**
	 * @return the link this reference belongs to, or null for cross-artifact references
	 */
	public ILink getLink();

	/**
	 * For references that belong to a link, this method returns the reference belonging to the other endpoint
	 */
	public IReference getOtherRef();
	
	/**
	 * @return an item handle, or null if the reference cannot be resolved to an external item
	 */
	public IUIItemHandle<IUIItem> getItemHandle();
	
	/**
	 * A separate method, not an equals override, so collections relying on equals do not use this
	 * comparison.
	 */
	public boolean isEqual(IReference otherRef);
}
