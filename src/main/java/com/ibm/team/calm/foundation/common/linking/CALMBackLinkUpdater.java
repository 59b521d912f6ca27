package com.ibm.team.calm.foundation.common.linking;

import com.ibm.team.calm.foundation.common.IBackLinkUpdater;
import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.calm.foundation.common.internal.Messages;
import com.ibm.team.calm.foundation.common.internal.linking.CALMBackLinkOperation;
import com.ibm.team.calm.foundation.common.internal.linking.HttpClientWrapper;
import com.ibm.team.calm.foundation.common.internal.linking.IHttpAccess;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Utility class for updating remote OSLC resources with new links.
 */
public class CALMBackLinkUpdater
{
    /**
     * Status code used for the aggregate MultiStatus and for every child or single error status.
     */
    public static final int PROBLEM_MODIFYING_CALM_LINK = 0x00050000;
    
    public enum OperationType {
        ADD, 
        REMOVE
    }
    
    private final String fLinkedResourceUrl;
    private final String fLinkedResourceComment;
    
    /**
     * Set only when a write pass finishes without aborting, and consumed by revert().
     */
    private List<IBackLinkUpdater> fSuccessfulWrites;
    
    /**
     * Constructor for the updater.
     * @param linkedResourceUrl The URL of the CALM resource that the updates should be in relation to.  This is used
     * to generate the correct URI for the linked resource. For example, the RQM external link is
     * https://localhost:9443/qm/resource/itemName/...?uri=com.ibm.rqm.QualityPlan/1234
     * So if you have a Request being added, and the CALM resource id is 5678 and the remote
     * URI was https://calm-one.example/qm/resource/itemName/...?uri=com.ibm.rqm.QualityPlan/1234
     * The correct uri value for the Request would be https://calm-two.example/req/resource/itemName/...?uri=com.ibm.req.Request/5678
     * 
     * @param linkedResourceComment Comment for the link - will be added to the targets.
     */
    public CALMBackLinkUpdater(String linkedResourceUrl, String linkedResourceComment)
        throws IllegalArgumentException
    {
        // Both values are required. The URL is the value added to or removed from each target
        // resource's back-link property, and the comment goes with each add.
        if (linkedResourceUrl == null || linkedResourceComment == null)
        {
            throw new IllegalArgumentException();
        }
        
        fLinkedResourceUrl = linkedResourceUrl;
        fLinkedResourceComment = linkedResourceComment;
    }
    
    /**
     * Updates backlinks in the supplied resources.
     * 
     * @param addedReferences
     * @param deletedReferences
     * @param ignoreProblems
     * @return An IStatus object with the results of the update.
     * @throws NotLoggedInException
     * @throws TeamRepositoryException
     */
    public IStatus updateBacklinks(
    		IHttpClient httpAccess,
            Collection<IReference> addedReferences,
            Collection<IReference> deletedReferences, 
            boolean ignoreProblems,
            Map<ILinkType, String> configurationManagementsByLinkType) throws NotLoggedInException, TeamRepositoryException
    {
        // Additions go in before removals. Grouping keeps this order inside each resource's list,
        // so a resource's removals are applied after its additions.
        Collection<BackLinkChange> changes = new ArrayList<BackLinkChange>();
        
        populateChanges(addedReferences, OperationType.ADD, changes);
        populateChanges(deletedReferences, OperationType.REMOVE, changes);
        
        return updateBacklinks(httpAccess, changes, ignoreProblems, configurationManagementsByLinkType);
    }
    
    public IStatus updateBacklinks(
    	IHttpClient httpAccess,
        Collection<IReference> addedReferences,
        Collection<IReference> deletedReferences,  
        boolean ignoreProblems) throws NotLoggedInException, TeamRepositoryException {
    	// A null map means no configuration management is looked up for any link type.
    	return updateBacklinks(
    		httpAccess,
    		addedReferences,
    		deletedReferences,
    		ignoreProblems,
    		null);
    }
    
    /**
     * Updates backlinks in the supplied resources.
     * 
     * @param changes
     * @param ignoreProblems
     * @return An IStatus object with the results of the update.
     * @throws NotLoggedInException
     * @throws TeamRepositoryException
     */
    public IStatus updateBacklinks(
    		IHttpClient httpAccess,
            Collection<BackLinkChange> changes, 
            boolean ignoreProblems,
            Map<ILinkType, String> configurationManagementsByLinkType) throws NotLoggedInException, TeamRepositoryException
    {
    	return updateBacklinksNew(httpAccess, changes, ignoreProblems, configurationManagementsByLinkType);
    }
    
    /**
     * Updates backlinks in the supplied resources.
     * 
     * @param changes
     * @param ignoreProblems
     * @return An IStatus object with the results of the update.
     * @throws NotLoggedInException
     * @throws TeamRepositoryException
     */
    public IStatus updateBacklinks(
    		IHttpClient httpAccess,
            Collection<BackLinkChange> changes, 
            boolean ignoreProblems) throws NotLoggedInException, TeamRepositoryException
    {
    	return updateBacklinksNew(httpAccess, changes, ignoreProblems);
    }
    
    /**
     * Updates backlinks in the supplied resources.
     * 
     * @param httpAccess its modifying response is set to the inverse of ignoreProblems before use.
     * @param addedReferences
     * @param deletedReferences
     * @param ignoreProblems
     * @return An IStatus object with the results of the update.
     * @throws NotLoggedInException
     * @throws TeamRepositoryException
     */
    public IStatus updateBacklinks(
            IHttpAccess httpAccess,
            Collection<IReference> addedReferences,
            Collection<IReference> deletedReferences, 
            boolean ignoreProblems) throws NotLoggedInException, TeamRepositoryException
    {
    	// Mutates the caller's access object. A modifying response is requested only when problems
    	// must be reported.
    	httpAccess.setModifyingResponse(!ignoreProblems);
    	return updateBacklinks(
            new HttpClientWrapper(httpAccess),
            addedReferences,
            deletedReferences,
            ignoreProblems);
    }
    
    /**
     * Updates backlinks in the supplied resources.
     * 
     * @param httpAccess its modifying response is set to the inverse of ignoreProblems before use.
     * @param changes
     * @param ignoreProblems
     * @return An IStatus object with the results of the update.
     * @throws NotLoggedInException
     * @throws TeamRepositoryException
     */
    public IStatus updateBacklinks(
            IHttpAccess httpAccess,
            Collection<BackLinkChange> changes, 
            boolean ignoreProblems) throws NotLoggedInException, TeamRepositoryException
    {
    	httpAccess.setModifyingResponse(!ignoreProblems);
        return updateBacklinksNew(new HttpClientWrapper(httpAccess), changes, ignoreProblems);
    }
    
    private IStatus updateBacklinksNew(
    		IHttpClient httpAccess,
            Collection<BackLinkChange> changes, 
            boolean ignoreProblems) throws NotLoggedInException, TeamRepositoryException
    {
        return updateBacklinksNew(httpAccess, changes, ignoreProblems, null);
    }
    
    /**
     * Updates backlinks in the supplied resources.
     * 
     * @param httpAccess Note that though the methods themselves do not need a writable response, 
     * the IHttpClient implementation may need a response in order to determine if there's an error.
     * @param changes
     * @param ignoreProblems
     * @param configurationManagementsByLinkType
     * @return
     * @throws NotLoggedInException
     * @throws TeamRepositoryException
     */
    @SuppressWarnings("restriction")
	private IStatus updateBacklinksNew(
    		IHttpClient httpAccess,
            Collection<BackLinkChange> changes, 
            boolean ignoreProblems,
            Map<ILinkType, String> configurationManagementsByLinkType) throws NotLoggedInException, TeamRepositoryException
    {
    	// With no client, nothing is read or written and OK is returned.
    	if (httpAccess == null) {
    		return Status.OK_STATUS;
    	}
    	
		MultiStatus status = new MultiStatus("com.ibm.team.calm.foundation.common", PROBLEM_MODIFYING_CALM_LINK, //$NON-NLS-1$
				Messages.getString("CALMBackLinkUpdater.PROBLEM_ADD_OR_REMOVE_BACKLINKS"), null); //$NON-NLS-1$
        
        Map<String, List<BackLinkChange>> groupByResourceUri = groupByResourceUri(changes);
        // Read failures become children of status. A login failure is rethrown only when problems
        // are not ignored.
        Collection<IBackLinkUpdater> successfulReads = readRemoteResources(httpAccess, groupByResourceUri, status, ignoreProblems, configurationManagementsByLinkType);
        
		// When problems are ignored, the resources that did load are still written. The read
		// errors collected in status are then not part of the returned result.
		if (!status.isOK() && !ignoreProblems) {
		    // return now - problems reading the resources with ignore problems turned off,
	    	// so don't bother to write the modifications
			return mergeMultiStatus(status);
		}
        
        // Returns OK, or the first write error when problems are not ignored.
        return tryToWriteModifications(successfulReads, ignoreProblems);
    }
    
    /**
     * Reverts the writes of an update performed with <code>updateBacklinks</code>. Does nothing if no
     * update has completed its writes.
     */
    public void revert()
    {
        // Reverting runs at most once per successful write pass. Later calls do nothing until
        // another pass completes.
        if (fSuccessfulWrites != null)
        {
            tryToRevertModifications(fSuccessfulWrites);
            
            fSuccessfulWrites = null;
        }
    }
    
    private void populateChanges(Collection<IReference> references, OperationType operationType, Collection<BackLinkChange> modifiedReferences)
    {
        // A null collection contributes no changes.
        if (references != null)
        {
            for (IReference reference : references)
            {
                // The reference's URI string becomes the key of the remote resource to update.
                String linkTypeId = reference.getLink().getLinkType().getLinkTypeId();
                modifiedReferences.add(
                    new BackLinkChange(reference.createURI().toString(), linkTypeId, operationType));
            }
        }
    }
    
    private Map<String, List<BackLinkChange>> groupByResourceUri(Collection<BackLinkChange> changes)
        throws TeamRepositoryException
    {
        Map<String, List<BackLinkChange>> modifiedResources = new HashMap<String, List<BackLinkChange>>();
        
        for (BackLinkChange change : changes)
        {
            String sourceUrl = change.getUri();
            
            // If the source URL is the same as the target URL, just skip it.
            if (sourceUrl.equals(fLinkedResourceUrl))
            {
                continue;
            }
            
            // Grouping by URI means each remote resource is loaded and written once, even when
            // several changes target it. Because the map is a HashMap, the order of resources is
            // unspecified.
            List<BackLinkChange> refs = modifiedResources.get(sourceUrl);
            if (refs == null)
            {
                refs = new ArrayList<BackLinkChange>();
                modifiedResources.put(sourceUrl, refs);
            }
            
            refs.add(change);
        }
        
        return modifiedResources;
    }
    
    private Collection<IBackLinkUpdater> readRemoteResources(IHttpClient httpAccess, Map<String, List<BackLinkChange>> changes, MultiStatus status, 
    		boolean ignoreProblems, Map<ILinkType, String> configurationManagementsByLinkType)
        throws TeamRepositoryException
    {
        ArrayList<IBackLinkUpdater> result = new ArrayList<IBackLinkUpdater>();
        
        for (Map.Entry<String, List<BackLinkChange>> entry : changes.entrySet())
        {
            String sourceURL = entry.getKey();
            List<BackLinkChange> refs = entry.getValue();
            
            if (refs.isEmpty())
            {
                continue;
            }
            
            try
            {
                // A null result means this resource has nothing to change. It is not treated as an
                // error.
                IBackLinkUpdater resource = readRemoteResource(httpAccess, sourceURL, refs, configurationManagementsByLinkType);
                if (resource != null)
                {
                    result.add(resource);
                }
            }
            catch (NotLoggedInException ex)
            {
                // When problems are ignored, a resource that fails on login is dropped without any
                // status entry.
                if (!ignoreProblems)
                {
                    // Unlike other exceptions, this is unrecoverable, so just
                    // rethrow it.
                    throw ex;
                }
            }
            catch (TeamRepositoryException ex)
            {
                // Other failures are recorded, and the remaining resources are still read.
                status.add(new Status(IStatus.ERROR, "com.ibm.team.calm.foundation.common", PROBLEM_MODIFYING_CALM_LINK, //$NON-NLS-1$
                    ex.getMessage(), ex));
            }
        }
        
        return result;
    }
    
    private IBackLinkUpdater readRemoteResource(IHttpClient httpAccess, String sourceURL, List<BackLinkChange> refs, 
    		Map<ILinkType, String> configurationManagementsByLinkType)
        throws TeamRepositoryException
    {
        /*
         * We know that the refs will all be relevant to the same resource, but
         * the link types may not be the same. We need to determine the correct
         * resource description and the changed properties in order to properly
         * load the resource.
         */
        HashSet<String> changedProperties = new HashSet<String>();
        OSLCResourceDescription targetResourceDescription = null;
        String configurationManagement = null;
        
        // When refs differ in link type, the resource description and the configuration management
        // both come from the last ref in the list.
        for (BackLinkChange ref : refs)
        {
            CALMLinkTypeInformation calmLinkType = ref.getCALMLinkType();
            
            String backLinkProp = calmLinkType.getTargetResourceBackLinkProperty();
            if (backLinkProp != null)
            {
                changedProperties.add(backLinkProp);
            }
            
            targetResourceDescription = calmLinkType.getTargetResourceDescription();
            if (configurationManagementsByLinkType != null) {
            	configurationManagement = configurationManagementsByLinkType.get(calmLinkType.getItemLinkType());
            }
        }
        
        // Without a description or at least one back-link property, nothing is loaded and the
        // resource is skipped.
        if (targetResourceDescription == null || changedProperties.isEmpty())
        {
            // There's nothing to do.
            return null;
        }
        
        // This is the union of back-link properties across all refs. For example, two changes on
        // the same property give a one-element array.
        String[] requiredProperties = changedProperties.toArray(new String[changedProperties.size()]);
        IBackLinkUpdater updater = getResourceUpdater(targetResourceDescription, sourceURL, requiredProperties, httpAccess, configurationManagement);
        // No updater means no supported version of the resource. This is reported as an error for
        // this URL only.
        if (updater == null)
        {
            throw new TeamRepositoryException(NLS.bind(
                Messages.getString("CALMBackLinkUpdater.ERROR_UNKNOWN_VERSION"), //$NON-NLS-1$
                sourceURL));
        }
        
        // Changes are applied to the loaded state in list order, so for one property an add comes
        // before a remove.
        for (BackLinkChange ref : refs)
        {
            String propertyId = ref.getCALMLinkType().getTargetResourceBackLinkProperty();
            
            if (ref.getOperationType() == OperationType.ADD)
            {
                updater.addLink(propertyId, fLinkedResourceUrl, fLinkedResourceComment);
            }
            else
            {
                updater.removeLink(propertyId, fLinkedResourceUrl);
            }
        }
        
        return updater;
    }
    
    /**
     * Same as the overload below, with no configuration management.
     */
    protected IBackLinkUpdater getResourceUpdater(OSLCResourceDescription targetResourceDescription, String sourceURL, String[] requiredProperties, IHttpClient httpAccess)
        throws TeamRepositoryException
    {
    	return getResourceUpdater(targetResourceDescription, sourceURL, requiredProperties, httpAccess, null);
    }
    
    protected IBackLinkUpdater getResourceUpdater(OSLCResourceDescription targetResourceDescription, String sourceURL, 
    		String[] requiredProperties, 
    		IHttpClient httpAccess, 
    		String configurationManagement)
        throws TeamRepositoryException
    {
    	return targetResourceDescription.loadResourceWithUpdater(sourceURL, null, configurationManagement, httpAccess, requiredProperties);
    }
    
    /**
     * Writes each updater in turn. When problems are not ignored, the first failure reverts the
     * updaters already written in this pass and stops, and fSuccessfulWrites keeps its previous
     * value. When problems are ignored, failed updaters are skipped and only the successful ones
     * are recorded.
     */
    private IStatus tryToWriteModifications(Collection<IBackLinkUpdater> updaters, boolean ignoreProblems)
        throws NotLoggedInException
    {
        List<IBackLinkUpdater> result = new ArrayList<IBackLinkUpdater>();
        
        for (IBackLinkUpdater cur : updaters)
        {
            try
            {
                cur.write();
                result.add(cur);
            }
            catch (NotLoggedInException ex)
            {
                if (!ignoreProblems)
                {
                    // Make sure to rethrow the exception. This should cause the
                    // outer transaction to be failed, but this won't happen if
                    // we just return an IStatus.
                    tryToRevertModifications(result);
                    throw ex;
                }
            }
            catch (TeamRepositoryException ex)
            {
                // The updaters after the failing one are never written.
                if (!ignoreProblems)
                {
                    tryToRevertModifications(result);
                    return new Status(IStatus.ERROR, "com.ibm.team.calm.foundation.common", PROBLEM_MODIFYING_CALM_LINK, ex.getMessage(), ex); //$NON-NLS-1$
                }
            }
        }
        
        fSuccessfulWrites = result;
        
        return Status.OK_STATUS;
    }
    
    /**
     * This is best effort: every updater is tried, even when an earlier revert fails.
     */
    private void tryToRevertModifications(Collection<IBackLinkUpdater> updates)
    {
        for (IBackLinkUpdater curOp : updates)
        {
            try
            {
                curOp.revert();
            }
            catch (TeamRepositoryException ex)
            {
                // Ignore any exceptions during rollback. There's not much we
                // can do.
            }
        }
    }
    
    /**
     * Called only when status holds at least one child. A single child is returned unchanged.
     * Otherwise the child messages are joined, each followed by '|'; for example "a" and "b"
     * become "a|b|".
     */
    private IStatus mergeMultiStatus(MultiStatus status)
    {
        IStatus[] children = status.getChildren();
        
        if (children.length == 1)
        {
            return children[0];
        }
        
        StringBuilder builder = new StringBuilder();
        for (IStatus curChild : children)
        {
            builder.append(curChild.getMessage()).append('|');
        }
        
        // Severity, plugin and code come from the MultiStatus. The child exceptions are not
        // carried over.
        return new Status(status.getSeverity(), status.getPlugin(), status.getCode(), builder.toString(), null);
    }
    
    /**
     * One link change against one remote resource. The link type information is resolved from the
     * registry when the object is built.
     */
    public static class BackLinkChange
    {
        private final String fTargetResourceUri;
        private final CALMLinkTypeInformation fCALMLinkType;
        private final OperationType fOperation;
        private final String fConfigurationManagement;
        
        /**
         * Converts the older operation type enum, then delegates.
         */
        public BackLinkChange(String targetResourceUri, String linkTypeId, CALMBackLinkOperation.OperationType operationType)
        {
        	this(targetResourceUri, linkTypeId, operationType.toNew());
        }
        
        public BackLinkChange(String targetResourceUri, String linkTypeId, OperationType operationType)
	    {
	        this(targetResourceUri, linkTypeId, operationType, null);
	    }
        
        public BackLinkChange(String targetResourceUri, String linkTypeId, OperationType operationType, String configurationManagement)
        {
            // The configuration management may be null. The other three values are required.
            if (targetResourceUri == null || linkTypeId == null || operationType == null)
            {
                throw new IllegalArgumentException();
            }
            
            fTargetResourceUri = targetResourceUri;
            fCALMLinkType = CALMLinkTypeInformationRegistry.getLinkTypeInformation(linkTypeId);
            fOperation = operationType;
            fConfigurationManagement = configurationManagement;
        }
        
        public String getUri()
        {
            return fTargetResourceUri;
        }
        
        public CALMLinkTypeInformation getCALMLinkType()
        {
            return fCALMLinkType;
        }
        
        public OperationType getOperationType()
        {
            return fOperation;
        }
        
        /**
         * readRemoteResource takes configuration management from the per-link-type map, not from
         * this field.
         */
        public String getConfigurationManagement()
        {
        	return fConfigurationManagement;
        }
    }
}
