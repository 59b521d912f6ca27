package com.ibm.team.gc.sdk.service;

import com.ibm.team.jfs.app.http.HttpServiceUnavailableException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.globalconfiguration.model.IContributionTree;
import com.ibm.team.repository.service.globalconfiguration.model.IContributionUriPair;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Service Interface of the Global Configuration Service.
 * 
 * <br>
 * <br>
 * !!! This interface is internal. Signatures are not allowed to change !!!
 * 
 */
public interface IGlobalConfigurationService {

	/**
	 * Name of the server property that holds the provider URI. The string itself is the lookup
	 * key, so changing it changes which property is read.
	 */
	public static final String SERVER_PROPERTY_GC_PROVIDER_URI = "globalConfigurationProviderUri"; //$NON-NLS-1$
	
	/**
	 * Get the application URI of the Global Configuration Service
	 * 
	 * @return URI to the Global configuration service application
	 * @throws HttpServiceUnavailableException
	 */
	public String getApplicationUri() throws HttpServiceUnavailableException;
	
	/**
	 * Get the list of configurations for a given set of components in this contribution tree
	 * 
	 * @param contributionUri URI to a contribution in the contribution tree
	 * @param componentUris List of components to get a configuration for
	 * @param withoutAutoResolution If true, the version that's explicitly specified in the contribution is active. If false, versions may be overwritten or added by
	 *                              automatic rules (e.g. rtc for v1.0 will avoid versions 1.0.1 through 1.0.3)
	 * @return the matching configurations
	 * @throws JfsHttpException An exception on the JFS level
	 */
	public List<String> getConfigurationsForComponents(String contributionUri, Set<String> componentUris, boolean withoutAutoResolution) throws JfsHttpException;
	
	/**
	 * Get the configuration for a given component in this contribution tree
	 * 
	 * @param contributionUri URI to a contribution in the contribution tree
	 * @param component URI to the component
	 * @return the matching configuration
	 * @throws JfsHttpException An exception on the JFS level
	 */
	public String getConfigurationForComponent(String contributionUri, String component) throws JfsHttpException;
	
	/**
	 * Returns true when the version of this contribution tree has changed.
	 * 
	 * @param contributionUri URI to a contribution in the contribution tree
	 * 
	 * @return true if contribution tree has been modified
	 * @throws JfsHttpException An exception on the JFS level
	 * @throws ItemNotFoundException  An exception caused if an item is not found
	 * @throws TeamRepositoryException  general Team Repository Exception
	 */
	public boolean contributionChanged(String contributionUri) throws JfsHttpException, TeamRepositoryException, ItemNotFoundException;

	/**
	 * Get the tree for a contribution uri
	 * 
     * @param contributionUri
     *            URI to a contribution in the contribution tree
	 * @param ancestors
     *            The structure is the contribution tree that starts with all of
     *            the ancestors of the contribution and it's children that has
     *            been passed to this API on the first parameter. If
     *            <code>ancestor</code> is true, the 'root' of the tree contains
     *            the ancestors to the contribution in parameter 1. Its direct
     *            (and only) child is the contribution in parameter 1. And then
     *            following each child element contain its parent. NULL is a
     *            special tree value that will return any existing trees. If NULL
     *            no tree is returned that has no contribution defined on the first argument.
     *            If <code>ancestor</code> is false, the 'root' of the tree contains
     *            the children of the contribution in parameter 1. And then
     *            following each child element contain its children. NULL is a
     *            special tree value that will return any existing trees. If NULL
     *            is returned, no tree is returned that has no contribution defined on the first argument.
	 * @return the contribution tree
	 * @throws JfsHttpException
	 * @throws TeamRepositoryException 
	 */
	public IContributionTree getContributionsTreeFor(String contributionUri, boolean ancestors) throws JfsHttpException, TeamRepositoryException;

	/**
	 * Get the flat list of components of all contributions of a tree without merging connected skews. 
	 * 
     * @param contributionUri
     *            URI to a contribution in the contribution tree
     * @return list of contribution item node to contribution uri 
     * @throws JfsHttpException
     * @throws TeamRepositoryException 
     *            
	 */
	public List<IContributionUriPair> getContributionComponentsWithoutSkew(String contributionUri) throws JfsHttpException, TeamRepositoryException;
	
	/**
	 * Get the flat list of components of all contributions of a tree. 
	 * Overriding in skews is considered. If child contribution contains
	 * same component that is defined by parent skews, the child component 
	 * will be returned. 
	 * 
     * @param contributionUri
     *            URI to a contribution in the contribution tree
     * @return list of contribution item node to contribution uri 
     * @throws JfsHttpException
     * @throws TeamRepositoryException 
     *            
	 */
	public List<IContributionUriPair> getFlatListOfContibutionTreeComponentsWithOverriding(String contributionUri) throws JfsHttpException, TeamRepositoryException;

	/**
	 * Get the flat list of components of all contributions of a tree. 
	 * Overriding components of contributions are considered and components
	 * that are contained in skews of parent contributions are altered as specifited
	 * Any skews or base components contained in parent contributions are removed
	 * 
	 * @param contributionUri
     *            URI to a contribution in the contribution tree
     * @return list of contribution item node to contribution uri 
     * @throws JfsHttpException
     * @throws TeamRepositoryException 
     *            
	 */
	public List<IContributionUriPair> getFlatListOfContibutionTreeComponentsWithConfigurations(String contributionUri) throws JfsHttpException, TeamRepositoryException; 
	
	/**
	 * Check if the cache is enable on the GC service
	 * @return true if the cache is enable
	 */
	public boolean isCacheEnable(); 

	/**
	 * Check if the cache is run in synchronous mode
	 * @return true if the cache is run in synchronous mode
	 */
	public boolean isCacheSynchronous(); 
	
	/**
	 * Adds the change set at changeSetUri to the contribution at contributionUri and returns a
	 * String. Failures come as IOException or TeamRepositoryException, not JfsHttpException, so
	 * callers need different catch blocks here than for the query methods.
	 */
	public String addChangeSet(String contributionUri, String changeSetUri) throws IOException, TeamRepositoryException;

	/**
	 * Counterpart of addChangeSet for the same pair of URIs, with nothing returned. It declares
	 * the same IOException and TeamRepositoryException as addChangeSet.
	 */
	public void removeChangeSet(String contributionUri, String changeSetUri) throws IOException, TeamRepositoryException;

	/**
	 * Takes only the moved change set URI with no contribution URI, unlike removeChangeSet. The
	 * change set alone must identify what is removed.
	 */
	public void removeDeletedOrDeliveredChangeSet(String movedUri) throws IOException, TeamRepositoryException;
	
	/**
	 * Looks up title, URI and mutability for one configuration URI. Server errors reach the caller
	 * as JfsHttpException subclasses.
	 */
	public IGcInfo getGcInfo(String uri) throws JfsHttpException;

	/**
	 * Given the URI of a personal configuration, returns the info of its shared configuration
	 * rather than of the personal one.
	 */
	public IGcInfo getSharedGcForPersonal(String personalGcUri) throws JfsHttpException;
	
	/**
	 * queryMutable is a Boolean object rather than a primitive, so null is a legal argument.
	 * Results are keyed by String in a Map.
	 */
	public Map<String, IGcInfo> queryGcInfo(String queryBase, Boolean queryMutable) throws JfsHttpException;
}
