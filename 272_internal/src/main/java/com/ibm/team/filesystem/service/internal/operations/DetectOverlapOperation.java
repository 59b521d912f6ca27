/*
 * Finds, for each overlap request, which requested versionables sit on the ancestor path of
 * another requested versionable in the same configuration. run builds a configuration from the
 * request's workspace and component, or else from its baseline, and asks the SCM service for the
 * ancestor path of every handle in the group. detectOverlaps indexes every ancestor on each path
 * to the path's final item, then looks each final item up in that index. Only requests with at
 * least one overlap produce a response, and that response carries the overlaps together with every
 * ancestor report of the request.
 */
package com.ibm.team.filesystem.service.internal.operations;

import com.ibm.team.filesystem.common.internal.dto.FilesystemDTOFactory;
import com.ibm.team.filesystem.common.internal.dto.OverlapDescription;
import com.ibm.team.filesystem.common.internal.dto.OverlapRequest;
import com.ibm.team.filesystem.common.internal.dto.OverlapResponse;
import com.ibm.team.filesystem.service.internal.ServiceHelper;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DetectOverlapOperation {

    private ServiceHelper services;
    private OverlapRequest[] overlapRequests;
    private ISynchronizationTimes[] syncTimes;

    public DetectOverlapOperation(ServiceHelper services, OverlapRequest[] overlapRequests, ISynchronizationTimes[] syncTimes) {
        this.services = services;
        this.overlapRequests = overlapRequests;
        this.syncTimes = syncTimes;
    }

    /**
     * Both collections are rebuilt for each request, so overlaps are detected only within one
     * request's group.
     */
    private Collection<OverlapDescription> detectOverlaps(IAncestorReport[] group1Paths) {
        HashMap<UUID, List<IVersionableHandle>> group1Map = new HashMap<>();
        ArrayList<IVersionableHandle> group1ToVerify = new ArrayList<>(group1Paths.length);
        
        init(group1Paths, group1ToVerify, group1Map);
        
        return compare(group1ToVerify, group1Map);
    }
    
    
    /**
     * The last pair of a path is taken as the requested item and every earlier pair as its
     * ancestor. For example, path root/a/b gives b to verify and maps root→[b] and a→[b]; if a is
     * also requested, its lookup finds [b].
     */
    private void init(IAncestorReport[] paths, ArrayList<IVersionableHandle> toVerify,
            HashMap<UUID, List<IVersionableHandle>> descendantMap) {
        for(IAncestorReport report : paths) {
            List<INameItemPair> pairs = report.getNameItemPairs();
            
            // An empty path contributes nothing, so its item is neither checked nor indexed.
            if(!pairs.isEmpty()) {
                IVersionableHandle element = pairs.get(pairs.size() - 1).getItem();
                toVerify.add(element);
                Iterator<INameItemPair> pairIterator = pairs.iterator();
                
                // Stops one short of the end, so an item is never mapped as its own ancestor.
                for(int j = 0; j < report.getNameItemPairs().size() - 1; j++) {
                    IVersionableHandle ancestor = pairIterator.next().getItem();
                    List<IVersionableHandle> pathsContainingVersionable = descendantMap.get(ancestor.getItemId());
                    
                    if(pathsContainingVersionable == null) {
                        pathsContainingVersionable = new ArrayList<>();
                        descendantMap.put(ancestor.getItemId(), pathsContainingVersionable);
                    }
                    
                    pathsContainingVersionable.add(element);
                }
            }
        }
    }
    
    /**
     * An item found as a key is an ancestor of at least one other requested item; the list stored
     * under it becomes that item's overlapped children.
     */
    private Collection<OverlapDescription> compare(ArrayList<IVersionableHandle> groupToVerify,
            HashMap<UUID, List<IVersionableHandle>> groupAncestorsMap) {
        ArrayList<OverlapDescription> result = new ArrayList<>();
        
        for(IVersionableHandle element : groupToVerify) {
            List<IVersionableHandle> overlappedVersionables = groupAncestorsMap.get(element.getItemId());
            
            if(overlappedVersionables != null) {
                OverlapDescription description = FilesystemDTOFactory.eINSTANCE.createOverlapDescription();
                description.setElement(element);
                result.add(description);
                
                description.getOverlappedChildren().addAll(overlappedVersionables);
            }
        }
        
        return result;
    }
    
    public OverlapResponse[] run(IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
        // Cancellation is checked when the counter exceeds 8, i.e. before the 10th, 19th, 28th and
        // later requests, and never before the first nine.
        int checkCancelled = 0;
        ArrayList<OverlapResponse> result = new ArrayList<>();
        for(OverlapRequest request : overlapRequests) {
            if(checkCancelled > 8) {
                services.checkCancelled(monitor);
                checkCancelled = 0;
            }
            checkCancelled++;
            
            ServiceConfigurationProvider configProvider;
            // A workspace, when present, takes precedence over the baseline.
            if(request.getWorkspace() != null) {
                configProvider = ServiceConfigurationProvider.FACTORY.create(request.getWorkspace(), request.getComponent());
            } else {
                configProvider = ServiceConfigurationProvider.FACTORY.create(request.getBaseline());
            }
                        
            IVersionableHandle[] group1Handles = new IVersionableHandle[request.getGroup().size()];
            group1Handles = (IVersionableHandle[]) request.getGroup().toArray(group1Handles);
            
            IAncestorReport[] group1Ancestors = services.getScmService().configurationLocateAncestors(
                    configProvider, group1Handles, syncTimes, monitor);
            
            Collection<OverlapDescription> overlapsFound = detectOverlaps(group1Ancestors);
            if(!overlapsFound.isEmpty()) {
                OverlapResponse overlapResponse = FilesystemDTOFactory.eINSTANCE.createOverlapResponse();
                overlapResponse.setContext(request.getContext());
                overlapResponse.setComponent(request.getComponent());
                overlapResponse.getOverlapDescriptions().addAll(overlapsFound);
                
                // All ancestor reports of the request are copied, not only those of overlapping
                // items.
                Collection<IAncestorReport> ancestors = overlapResponse.getAncestorReports();
                for(IAncestorReport ancestorReport : group1Ancestors) {
                    ancestors.add(ancestorReport);
                }
                
                result.add(overlapResponse);
            }
        }
        
        // Returns an empty array when no request has an overlap.
        return result.toArray(new OverlapResponse[result.size()]);
        
    }
}
