package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.LocationUtil;
import com.ibm.team.repository.common.model.Item;

import java.io.UnsupportedEncodingException;

/**
 * Base class for web UI redirect services, with helpers to resolve a location
 * to an item and to build web application URIs.
 */
public abstract class AbstractWebUIRedirectService extends AbstractService implements IWebUIRedirectService {

	/**
	 * Resolve the given reference to an item representation
	 *
	 * @param loc
	 * @return the item aliased by the given location
	 * @throws TeamRepositoryException
	 */
	protected IItem getItem(Location loc) throws TeamRepositoryException {
		IItem item = null;
		// Throws if ILocationService is neither bound nor implemented by this service.
		ILocationService locService = getService(ILocationService.class);
		IItemHandle handle = loc.getItemHandle();
		// A null handle, or one without a state id, resolves to the current item.
		if (handle != null && handle.hasStateId())
			// The handle carries a state id, so resolve that state
			item = locService.resolveState(loc, null);
		else
			item = locService.resolveItem(loc, null);
		return item;
	}

	/**
	 * 
	 * @param item the item with the project area reference
	 * @return the name of the project area in which the item resides
	 * @throws TeamRepositoryException
	 * 
	 * @deprecated
	 */
	@Deprecated
	protected String getProjectAreaNameByProperty(IItem item) throws TeamRepositoryException {
			if (item == null)
					throw new IllegalArgumentException("item must not be null"); //$NON-NLS-1$

			IItemHandle projectAreaHandle = null;
			// The item must be an Item instance or this cast throws. A missing property surfaces
			// as IllegalArgumentException and becomes the TeamRepositoryException below.
			try {
					projectAreaHandle = (IItemHandle)((Item)item).getPropertyValue("projectArea"); //$NON-NLS-1$
			} catch (IllegalArgumentException ex) {
			}
			if (projectAreaHandle == null)
					throw new TeamRepositoryException("Referenced item has no projectArea reference"); //$NON-NLS-1$

			Item projectArea =
				(Item) getService(IRepositoryItemService.class).fetchItem(projectAreaHandle, IRepositoryItemService.COMPLETE);
			String name = (String) projectArea.getPropertyValue("name");
			if (name == null)
				throw new TeamRepositoryException("Referenced item has no name reference"); //$NON-NLS-1$

			return name;
	}

    protected String getWebAppUri(Location loc, String projectArea) throws UnsupportedEncodingException {
        // The result is the request repository URL, then "web/projects/", then the encoded project
        // area name, with no trailing slash.
        StringBuffer buf = new StringBuffer(128);
        buf.append(getRequestRepositoryURL());  // already ends with a slash
        buf.append("web/projects/");   //$NON-NLS-1$
        buf.append(LocationUtil.encode(projectArea));   
        return buf.toString();
    }
}
