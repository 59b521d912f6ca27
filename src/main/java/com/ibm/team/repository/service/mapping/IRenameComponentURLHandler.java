package com.ibm.team.repository.service.mapping;

import com.ibm.team.jfs.app.util.renameurlprovider.URLInfo;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

/**
 * Implementors of this interface should be configured as extensions of the {@code com.ibm.team.repository.service.renameComponentURLProvider}
 * extension point.  
 */
public interface IRenameComponentURLHandler {
	/**
	 * Return the list of URLs provided by this extension that may reference this component.  
	 * These URLs will be re-written to point to the new server if the component is used
	 * on another server.<br><br>
	 * 
	 * It is not necessary for implementors of this method to filter out additional URLs.
	 * This must be done in {@link #getAdditionalURLContributions()} 
	 * 
	 * @return a list of URLs.  if there are no URLs, return an empty list
	 * @throws TeamRepositoryException  
	 */
	public List<URLInfo> getAffectedURLContributions() throws TeamRepositoryException;

	
	/**
	 * Return the list of URLs provided by this extension that may reference this component
	 * but are unaffected by a server rename.
	 * These URLs are used for verification purposes 
	 * 
	 * @return a list of URLs.  if there are no URLs, return an empty list
	 * @throws TeamRepositoryException  
	 */
	public List<URLInfo> getAdditionalURLContributions() throws TeamRepositoryException;

	/**
	 * Return the list of URLs provided by this extension that <em>could</em> reference this component.
	 * These URLs are used for verification purposes.
	 * 
	 * @return a list of URLs.  if there are no URLs, return an empty list
	 * @throws TeamRepositoryException  
	 */
	public List<URLInfo> getPotentialURLContributions() throws TeamRepositoryException;
	
	/**
	 * The component id of this implementation of {@link IRenameComponentURLHandler}.<br>
	 * This should be the same as the component id reported by the {@link IServerRenameEventHandler}
	 * which will process the server being renamed. 
	 * 
	 * @return the component id
	 */
	public String getComponentId();
}
