/*
 * Fetches related artifacts for a batch of versionable state handles with a single SCM service
 * call and maps each input state to its result. The public method finds the service through the
 * repository's workspace manager. The private overload validates the input, turns the collection
 * into an array, and pairs each returned result with its handle by position.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.RelatedArtifacts;
import com.ibm.team.scm.common.internal.dto2.RelatedArtifactsDTO;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.StateId;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Client-side utilities for computing related artifacts on IVersionableHandle's.
 *
 */
public final class RelatedArtifactsUtils {
    
    /**
     * Throws so that even reflective instantiation fails, because every member is static.
     */
    private RelatedArtifactsUtils() {
        throw new RuntimeException("Do not create instances of " + getClass().getName()); //$NON-NLS-1$
    }

    /**
     * Get the related artifacts for each of the given item state handles
     * using the given GC and options.
     * 
     * @param itemStateHandles
     * @param gcUri
     * @param filterUnderTisPath options passed on to the server, must not be null.
     * @param repo
     * @param monitor
     * @return map from input StateId to RelatedArtifacts (never null)
     * @throws TeamRepositoryException
     */
    public static Map<StateId<IVersionable>, RelatedArtifacts> getRelatedArtifacts(
            Collection<IVersionableHandle> itemStateHandles,
            URI gcUri, 
            String[] filterUnderTisPath,
            ITeamRepository repo, 
            IProgressMonitor monitor) 
                    throws TeamRepositoryException {
        
        // Checked before the service lookup, which casts the workspace manager obtained for this
        // repository.
        Assert.isNotNull(repo);
        
        final IScmService scmService = getScmService(repo);

        return getRelatedArtifacts(itemStateHandles, gcUri, filterUnderTisPath, scmService, monitor);
            
    }

    private static Map<StateId<IVersionable>, RelatedArtifacts> getRelatedArtifacts(
            Collection<IVersionableHandle> itemStateHandles,
            URI gcUri, 
            String[] filterUnderTisPath,
            IScmService scmService,
            IProgressMonitor progress) 
                    throws TeamRepositoryException
    {
        
        // A null or empty collection returns an immutable empty map without calling the service,
        // so the filter and service checks below are skipped in that case.
        if( itemStateHandles == null || itemStateHandles.isEmpty() ) {
            return Collections.emptyMap();
        }
        
        // Null handles pass this check, while any non-null handle without a state id makes
        // Assert.isLegal throw IllegalArgumentException.
        assertStateHandlesValid(itemStateHandles);
        Assert.isNotNull(filterUnderTisPath);
        Assert.isNotNull(scmService);
        
        // The array fixes one order, used both for the service call and for matching results back
        // to handles in the loop below.
        final IVersionableHandle[] stateHandleArg = itemStateHandles.toArray(new IVersionableHandle[itemStateHandles.size()]);

        // A single unit of work, handed entirely to the repository progress monitor for the
        // service call.
        final SubMonitor monitor = SubMonitor.convert(progress, 1);
        IRepositoryProgressMonitor progressMonitor = IRepositoryProgressMonitor.ITEM_FACTORY.createItem(monitor.newChild(1));
        // gcUri must be non-null here because it is converted with toString.
        RelatedArtifactsDTO[] serviceResult = 
                scmService
                    .getRelatedArtifacts(
                            stateHandleArg, 
                            gcUri.toString(), 
                            filterUnderTisPath, 
                            progressMonitor);
        final Map<StateId<IVersionable>, RelatedArtifacts> result = NewCollection
                .hashMap(
                itemStateHandles.size() * 2
                );

        // results come back in the same order as the handles passed in
        int handleIndex = 0;
        for (RelatedArtifactsDTO dto : serviceResult) {
            // The n-th DTO is keyed by the state of the n-th handle: with handles [a, b], the
            // second DTO maps to StateId(b). If two handles give equal StateIds, the later put
            // replaces the earlier entry.
            final StateId<IVersionable > stateId = new StateId<IVersionable>(stateHandleArg[handleIndex++]);
            final RelatedArtifacts artifacts = RelatedArtifacts.create(dto);
            result.put(stateId, artifacts);
        }

        return result;
    }
    
    /**
     * Only non-null handles are checked, so null elements are tolerated here.
     */
    private static void assertStateHandlesValid(Collection<IVersionableHandle> itemStateHandles) {
        for (IVersionableHandle h : itemStateHandles) {
            if( h != null ) {
                Assert.isLegal(h.hasStateId());
            }
        }
    }
       
    private static IScmService getScmService(ITeamRepository repo) throws TeamRepositoryException {

        // The cast requires the manager for this repository to be the concrete WorkspaceManager,
        // which exposes the server configuration service.
        WorkspaceManager wm = (WorkspaceManager) SCMPlatform.getWorkspaceManager(repo);
        return wm.getServerConfigurationService();

    }
    
}
