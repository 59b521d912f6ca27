/*
 * Turns paged query results into buildable file descriptors for files whose component is among the
 * given components. parseResultsForImpactedFile reads each row of the current page and resolves
 * the row's component UUID against the supplied array with getComponentByUUID. It adds a
 * descriptor to the caller's set, then fetches following pages through the query service by token
 * until none remains. Construction passes its arguments unchanged to AbstractQueryImpactedFiles.
 */
package com.ibm.team.enterprise.internal.buildablesubset.service;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetFactory;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableFileDesc2;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.Set;

public class QueryImpactedFiles2 extends AbstractQueryImpactedFiles<IBuildableFileDesc2> {

    public QueryImpactedFiles2(IBuildDefinitionHandle definition, IQueryService queryService,
            IComponent[] componentHandles) {
        super(definition, queryService, componentHandles);
    }

    /**
     * Rows are read by position: column 0 holds the file item UUID, column 1 the SCM path and
     * column 2 the owning component's UUID. A row whose component is not in componentHandles is
     * dropped.
     */
    protected void parseResultsForImpactedFile(IDataQueryPage results, Set<IBuildableFileDesc2> fileDescs,
            IComponent[] componentHandles, IQueryService queryService) throws TeamRepositoryException {
        
        try {
            do {
                for (int i = 0; i < results.getSize(); i++) {
                    String fileItemUUID = null;
                    String scmLocation = null;
                    com.ibm.team.repository.common.UUID componentUUID = null;
                
                    fileItemUUID = results.getRow(i).getUUID(0).getUuidValue();
                    scmLocation = results.getRow(i).getString(1);
                    componentUUID = results.getRow(i).getUUID(2);
    
                    IComponent parentComponent = getComponentByUUID(componentUUID, componentHandles);
                    
                    if (fileItemUUID != null && parentComponent != null) { 
                        IBuildableFileDesc2 fileDesc = BuildablesubsetFactory.eINSTANCE.createBuildableFileDesc();
                        fileDesc.setComponent(parentComponent);
                        
                        // The handle is built from the item UUID alone, with a null state id.
                        IVersionableHandle fileHandle = (IVersionableHandle) IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(fileItemUUID), null);
                        fileDesc.setFileItem(fileHandle);
                        
                        fileDesc.setScmPath(scmLocation);
                        
                        fileDescs.add(fileDesc);
                    }
                }
    
                // Each further page is requested with the same query token at the next start
                // position, 512 rows at a time. It replaces the current page, and the loop runs
                // again on it.
                if (results.hasNext()) { 
                    results = (IDataQueryPage) queryService.fetchPage(results.getToken(), results.getNextStartPosition(), 512);
                } else {
                    break;
                }
            } while (true);
        } catch (Exception e) {
            // Any failure, including a TeamRepositoryException already raised inside the loop, is
            // rethrown wrapped in a new TeamRepositoryException.
            throw new TeamRepositoryException(e);
        }
    }
    
    /**
     * Linear search that returns the first component whose item id equals the UUID. It returns
     * null when either argument is null or nothing matches.
     */
    public static IComponent getComponentByUUID(UUID componentUUID, IComponent[] componentHandles) {
        if(componentUUID == null || componentHandles == null) {
            return null;
        }
        
        for (IComponent componentHandle : componentHandles) {
            if(componentHandle.getItemId().equals(componentUUID)) {
                return componentHandle;
            }
        }
        
        return null;
    }
    
}
