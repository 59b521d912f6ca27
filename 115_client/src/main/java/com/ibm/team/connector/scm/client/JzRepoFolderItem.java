/*
 * Serves folder versions to the WVCM service layer. The child-map and child-list properties are
 * worked out through a context resource, and all other properties go to the parent version class.
 * The content comparison returns true for any pair of folder versions.
 */
package com.ibm.team.connector.scm.client;

import com.ibm.rational.wvcm.ri.impl.FolderVersionImpl;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.rational.wvcm.ri.srvc.SrvcResource;
import com.ibm.team.scm.client.IConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.wvcm.FolderVersion;
import javax.wvcm.Location;
import javax.wvcm.PropertyNameList;
import javax.wvcm.WvcmException;

public class JzRepoFolderItem
	extends JzRepoVersion
{
	public JzRepoFolderItem( JzProvider provider, Location loc )
	{
		super(provider, loc);
	}
	
	@Override
    public Class<?> get_proxyClass()
	{
		return FolderVersionImpl.class;
	}
	
	@Override
    public Object getThisProperty( PropertyNameList.PropertyName<?> propertyName, SrvcResource configuration, SrvcFeedback feedback )
	throws WvcmException
	{
		// Both child properties share one lookup. CHILD_LIST is just the values of that same map,
		// so its order follows the iteration order of the map that getFolderVersionChildMap
		// returns.
		if (propertyName.equals( FolderVersion.CHILD_MAP )
		|| propertyName.equals( FolderVersion.CHILD_LIST ))
		{
			// derive the children from the workspace of a controllable resource, otherwise from the configuration itself
			SrvcResource context = (configuration instanceof JzRepoControllableResource ?
					((JzRepoControllableResource) configuration).getWvcmWorkspace(feedback) 
					: configuration);
			
			Map<String,SrvcResource> map = context.getFolderVersionChildMap(this, feedback);
			if (propertyName.equals( FolderVersion.CHILD_MAP ))
			{
				return map;
			}
			else
			{
				return createChildListFromChildMap(map);
			}
		}
		else
		{
			return super.getThisProperty( propertyName, configuration, feedback );
		}
	}

	/**
	 * Returns true for every pair, so a content comparison never tells two folder versions apart.
	 */
	protected boolean hasSameContent( SrvcResource otherVersion, SrvcFeedback feedback )
	throws WvcmException
	{
		return true;
	}

	/**
	 * Copies the values into a new list, so a caller can change the list without touching the map.
	 */
	private List<SrvcResource> createChildListFromChildMap( Map<String,SrvcResource> map )
	{
		List<SrvcResource> result = new ArrayList<SrvcResource>();
		result.addAll( map.values() );
		return result;
	}
	
	/**
	 * Get the children of this folder as a list.
	 * @throws WvcmException 
	 */
	public List<SrvcResource> childList( IConfiguration config, SrvcFeedback feedback )
	throws WvcmException
	{
		// Unlike the CHILD_LIST property, this goes through childMap with the given IConfiguration
		// rather than a SrvcResource context. It returns a fresh list of the map's values.
		return new ArrayList<SrvcResource>(childMap( true, config, feedback).values());
	}
}
