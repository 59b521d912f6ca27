/*
 * Finds buildable subsets whose workspace no longer exists in the repository and deletes them.
 * cleanup drives three steps in order: one RDF select query collects the distinct workspace UUIDs
 * that subsets refer to, each UUID is fetched from the repository item service to decide whether
 * its workspace is gone, and for each gone workspace a second query lists the subset labels, which
 * are turned into slugs and deleted. Query, parse and fetch failures are logged or printed rather
 * than thrown, so one failing step ends or skips only its own part of the run.
 */
package com.ibm.team.enterprise.internal.cleanup.collectors;

import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetService;
import com.ibm.team.enterprise.buildablesubset.common.impl.BuildableSubset;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResultFeedParser;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BuildableSubsetsGarbageCollector {

    /**
     * Runs the select queries and performs the deletes; it is set once by the constructor and
     * never replaced.
     */
    private IBuildableSubsetService fBuildableSubsetService;
    /**
     * Used only to probe whether a workspace item can still be fetched.
     */
    private IRepositoryItemService fRepositoryItemService;
    /**
     * Charset used to turn the query result string back into bytes for the feed parser.
     */
    private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$
    public static Log logger = LogFactory.getLog(BuildableSubsetsGarbageCollector.class);

    public BuildableSubsetsGarbageCollector(IBuildableSubsetService buildableSubsetService, IRepositoryItemService repositoryItemService) {
        this.fBuildableSubsetService = buildableSubsetService;
        this.fRepositoryItemService = repositoryItemService;
    }

    /**
     * Returns early when no subset refers to a workspace, so no fetches or deletes run. Deletion
     * happens workspace by workspace, so a failure for one workspace does not stop the others.
     */
    public void cleanup() {
        // Gather unique workspace UUIDs referenced by the buildable subsets.
        List<IWorkspaceHandle> workspaceHandles = gatherUniqueWorkspaceHandles();
        if (workspaceHandles.size() == 0) {
            return; // no unique workspace handles, nothing to do
        }
        
        // The above list could contain both existing and deleted workspaces; find the deleted ones.
        List<IWorkspaceHandle> deletedWorkspaces = gatherDeletedWorkspaceHandles(workspaceHandles);
        if (deletedWorkspaces.size() > 0) {
            // Delete all subsets associated with the deleted workspaces.
            for (IWorkspaceHandle workspaceHandle : deletedWorkspaces) {
                deleteAllBuildableSubsetsForWorkspace(workspaceHandle);
            }
        }
    }
    
    /**
     * Treats a workspace as deleted if the fetch returns null or throws ItemNotFoundException. Any
     * other TeamRepositoryException is logged and the handle is left out, so its subsets are kept.
     * For input A, B, C where B is not found and C fails for another reason, only B is returned.
     */
    private List<IWorkspaceHandle> gatherDeletedWorkspaceHandles(List<IWorkspaceHandle> workspaceHandles){
        List<IWorkspaceHandle> deletedWorkspaces = new ArrayList<IWorkspaceHandle>();
        if (workspaceHandles.size() > 0) {
            for (IWorkspaceHandle workspaceHandle : workspaceHandles) {
                try {
                    IWorkspace workspace = (IWorkspace)fRepositoryItemService.fetchItem(workspaceHandle, IRepositoryItemService.COMPLETE);
                    if (workspace == null) {
                        deletedWorkspaces.add(workspaceHandle);
                    }
                } catch (ItemNotFoundException exitemNotFoundException) {                  
                    deletedWorkspaces.add(workspaceHandle);
                } catch (TeamRepositoryException e) {
                    logger.error(e);
                }
            }
            return deletedWorkspaces;
        } else {
            return deletedWorkspaces;
        }
    }
    
    /**
     * Returns an empty list when the query throws, returns null, cannot be parsed, or yields no
     * rows.
     */
    private List<IWorkspaceHandle> gatherUniqueWorkspaceHandles() {
        List<IWorkspaceHandle> workspaceHandles = new ArrayList<IWorkspaceHandle>();
        String uniqueWorkspaceListQuery = getUniqueWorkspaceQuery();

        String results = null;
        try {
            results = fBuildableSubsetService.runSelectQuery(uniqueWorkspaceListQuery);
        } catch (TeamRepositoryException e1) {
            e1.printStackTrace();
        }
        if (results == null) {
            return workspaceHandles;
        }

        // Parse the query results.
        List<SelectResult> selectResults = null;
        try {
            SelectResultFeedParser parser = new SelectResultFeedParser();
            selectResults = parser.parse(new ByteArrayInputStream(results.getBytes(UTF_8)));
            if (selectResults.size() == 0) {
                return workspaceHandles; // nothing to do!
            }
        } catch (Exception e) {
            logger.error(e);
            return workspaceHandles;
        }

        for (SelectResult selectResult : selectResults) {
            List<Binding> bindings = selectResult.getBindings();
            String workspaceUUID = null;
            
            // Now extract the UUID and add to list of unique workspaceUUIDs
            for (Binding binding : bindings) {
                
                // Only the first binding named workspaceUUID in a row is used; rows without such a
                // binding add no handle.
                if (binding.getName().equals("workspaceUUID")) { 
                    workspaceUUID = binding.getValue();
                    break;
                }
            }
            if (workspaceUUID != null){
                // The handle is built from the UUID alone, with null as the second argument, which
                // is enough for the later fetch and for reading the item id back.
                workspaceHandles.add((IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(workspaceUUID), null));
            }
        }
        return workspaceHandles;
    }

    /**
     * Works from the handle's UUID value, which is used both in the query and in building each
     * slug. Silent returns on query or parse failure mean nothing is deleted for this workspace.
     */
    private void deleteAllBuildableSubsetsForWorkspace(IWorkspaceHandle workspaceHandle) {
        String subsetsForDeletedWorkspaceQuery = getSubsetsForWorkspaceQuery(workspaceHandle.getItemId().getUuidValue());
        String results = null;
        try {
            results = fBuildableSubsetService.runSelectQuery(subsetsForDeletedWorkspaceQuery);
        } catch (TeamRepositoryException e1) {
            e1.printStackTrace();
        }
        if (results == null) {
           return;
        }
        
        // Determine which subset slugs to delete.
        List<SelectResult> selectResults = null;
        try {
            SelectResultFeedParser parser = new SelectResultFeedParser();
            // getBytes with a charset name can throw UnsupportedEncodingException, which the broad
            // catch below also handles.
            selectResults = parser.parse(new ByteArrayInputStream(results.getBytes(UTF_8)));
            if (selectResults.size() == 0) {
                return; // nothing to do!
            }
        } catch (Exception e) {
            logger.error(e);
            return;
        }

        // Each row that has a label yields one delete. A failed delete is logged and the loop
        // continues with the next label.
        for (SelectResult selectResult : selectResults) {
            List<Binding> bindings = selectResult.getBindings();
            String label = null;
            
            // Loop through the List<Binding> of the SelectResult to extract the subset label.
            for (Binding binding : bindings) {
               
                if (binding.getName().equals("label")) { //$NON-NLS-1$
                    label = binding.getValue();
                    break;
                  
                }
            }
            if (label != null){
                try {
                    fBuildableSubsetService.deleteBuildableSubset(getBuildableSubsetSlug(label, workspaceHandle.getItemId().getUuidValue()));
                } catch (TeamRepositoryException e) {
                    logger.error(e);
                }
            }
        }

        

    }
    
    /**
     * Builds a throwaway BuildableSubset only to reuse its slug rule, so the slug matches what
     * getNewSlug produces for that label and UUID pair.
     */
    private String getBuildableSubsetSlug(String label, String uuidValue){
        BuildableSubset buildableSubset = new BuildableSubset();
        buildableSubset.setLabel(label);
        buildableSubset.setBuildDefinitionUUID(uuidValue);
        return buildableSubset.getNewSlug();
    }

    /**
     * The UUID value is placed between double quotes as a literal object in the triple pattern, so
     * the query matches only subjects whose buildDefinitionUUID equals that exact string.
     */
    private String getSubsetsForWorkspaceQuery(String uuidValue) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("PREFIX ns1: <http://www.ibm.com/xmlns/prod/rational/rtc/buildablesubset/1.0/> \n");
        buffer.append("SELECT ?resource ?label \n");
        buffer.append("WHERE { \n");
        buffer.append("  ?resource \n");
        buffer.append("  ns1:buildDefinitionUUID \"" + uuidValue + "\"; \n");
        buffer.append("  ns1:label  ?label.\n");
        buffer.append("}\n");
        return buffer.toString();
    }

    /**
     * DISTINCT makes each workspace UUID appear once even when many subsets share it. The label
     * pattern means subjects without a label are not counted.
     */
    private static String getUniqueWorkspaceQuery() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("PREFIX ns1: <http://www.ibm.com/xmlns/prod/rational/rtc/buildablesubset/1.0/> \n");
        buffer.append("SELECT DISTINCT ?workspaceUUID \n");
        buffer.append("WHERE { \n"); 
        buffer.append("  ?subject \n");
        buffer.append("  ns1:workspaceUUID ?workspaceUUID; \n");
        buffer.append("  ns1:label  ?label.\n");
        buffer.append("}\n");
        return buffer.toString();
    }
}
