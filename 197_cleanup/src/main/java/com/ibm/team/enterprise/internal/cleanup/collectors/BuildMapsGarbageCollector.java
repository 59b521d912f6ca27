/*
 * Removes build maps whose build definition no longer exists in the repository. cleanup drives
 * three steps. First, a DISTINCT query through the build map service collects every build
 * definition UUID that build maps refer to. Next, each UUID is fetched through the repository item
 * service to find the ones that are gone. Finally, for each gone definition a second query lists
 * its build maps, whose slugs are cut from their resource URLs and passed to
 * deleteBuildMapFromSlugWithHistory. Both services come from the constructor and are held for the
 * collector's life, and the SPARQL text for both queries is built by the helpers at the end.
 */
package com.ibm.team.enterprise.internal.cleanup.collectors;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.IQueryResults;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BuildMapsGarbageCollector {

    /**
     * Runs the SPARQL queries over build map data and deletes build maps by slug.
     */
    private IBuildMapService fBuildMapService;
    /**
     * Used only to test whether each referenced build definition can still be fetched.
     */
    private IRepositoryItemService fRepositoryItemService;
    private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$
    public static Log logger = LogFactory.getLog(BuildMapsGarbageCollector.class);

    public BuildMapsGarbageCollector(IBuildMapService buildMapService, IRepositoryItemService repositoryItemService) {
        this.fBuildMapService = buildMapService;
        this.fRepositoryItemService = repositoryItemService;
    }

    /**
     * Runs one full collection pass. It returns early, skipping the closing info message, when no
     * build map names any build definition.
     */
    public void cleanup() {
        if (logger.isInfoEnabled()) {
            logger.info("Starting garbage collection of buildmaps associated with deleted build definitions."); //$NON-NLS-1$
        }
        
        // Gather unique build definition UUIDs referenced by the buildmaps.
        if (logger.isTraceEnabled()) {
            logger.trace("Gathering unique build definition handles");
        }
        List<IBuildDefinitionHandle> buildDefinitionHandles = gatherUniqueBuildDefinitionHandles();
        if (logger.isTraceEnabled()) {
            logger.trace("Unique build definition handles = " + (buildDefinitionHandles == null ? "null" : buildDefinitionHandles.size()));
        }
        
        // This also covers a null query result, because gatherUniqueBuildDefinitionHandles returns
        // an empty list in that case rather than null.
        if (buildDefinitionHandles.size() == 0) {
            return; // no unique build definition handles, nothing to do
        }
        
        // The above list could contain both existing and deleted build definitions; find the deleted ones.
        if (logger.isTraceEnabled()) {
            logger.trace("Gathering deleted build definition handles");
        }
        List<IBuildDefinitionHandle> deletedBuildDefinitions = gatherDeletedBuildDefinitionHandles(buildDefinitionHandles);
        if (logger.isTraceEnabled()) {
            logger.trace("Deleted build definition handles = " + (deletedBuildDefinitions == null ? "null" : deletedBuildDefinitions.size()));
        }
        
        if (deletedBuildDefinitions.size() > 0) {
            // Delete all buildmaps associated with the deleted build definitions.
            for (IBuildDefinitionHandle buildDefinitionHandle : deletedBuildDefinitions) {
                if (logger.isTraceEnabled()) {
                    logger.trace("Attempting to delete buildmaps for build definition" + buildDefinitionHandle.getItemId());
                }
                // Each deleted definition gets its own query and its own deletions; a definition
                // with no matching maps simply deletes nothing.
                deleteAllBuildMapsForBuildDefinition(buildDefinitionHandle);
            }
        }
        
        if (logger.isInfoEnabled()) {
            logger.info("Finished garbage collection of buildmaps associated with deleted build definitions."); //$NON-NLS-1$
        }
    }
    
    /**
     * Judges each handle by a complete fetch: a null item or an ItemNotFoundException both count
     * as deleted. Any other repository error is logged and the handle is left out, so its build
     * maps are kept on this pass.
     */
    private List<IBuildDefinitionHandle> gatherDeletedBuildDefinitionHandles(List<IBuildDefinitionHandle> buildDefinitionHandles){
        List<IBuildDefinitionHandle> deletedBuildDefinitions = new ArrayList<IBuildDefinitionHandle>();
        // Both branches return the same freshly made list, which stays empty when there is no
        // input.
        if (buildDefinitionHandles.size() > 0) {
            for (IBuildDefinitionHandle buildDefinitionHandle : buildDefinitionHandles) {
                try {
                    IBuildDefinition buildDefinition = (IBuildDefinition)fRepositoryItemService.fetchItem(buildDefinitionHandle, IRepositoryItemService.COMPLETE);
                    if (buildDefinition == null) {
                        deletedBuildDefinitions.add(buildDefinitionHandle);
                    }
                } catch (ItemNotFoundException exitemNotFoundException) {                  
                    deletedBuildDefinitions.add(buildDefinitionHandle);
                } catch (TeamRepositoryException e) {
                    logger.error(e);
                }
            }
            return deletedBuildDefinitions;
        } else {
            return deletedBuildDefinitions;
        }
    }
    
    /**
     * Builds one handle per row of the DISTINCT query by reading its buildDefinitionUUID binding,
     * and skips rows without that binding. A null result from runQuery yields an empty list, never
     * null.
     */
    private List<IBuildDefinitionHandle> gatherUniqueBuildDefinitionHandles() {
        List<IBuildDefinitionHandle> buildDefinitionHandles = new ArrayList<IBuildDefinitionHandle>();
        String uniqueBuildDefinitionListQuery = getUniqueBuildDefinitionQuery();

        IQueryResults results = fBuildMapService.runQuery(uniqueBuildDefinitionListQuery, null);
        if (results == null) {
            return buildDefinitionHandles;
        }

        List<SelectResult> selectResults = results.getResults();
        for (SelectResult selectResult : selectResults) {
            List<Binding> bindings = selectResult.getBindings();
            String buildDefinitionUUID = null;
            
            // Now extract the UUID and add to list of unique buildDefinitionUUIDs
            for (Binding binding : bindings) {
                
                // The name matches the variable selected in getUniqueBuildDefinitionQuery; the
                // first binding with that name wins.
                if (binding.getName().equals("buildDefinitionUUID")) { 
                    buildDefinitionUUID = binding.getValue();
                    break;
                }
            }
            if (buildDefinitionUUID != null){
                // The handle is built from the parsed UUID alone, with null as the second
                // argument.
                buildDefinitionHandles.add((IBuildDefinitionHandle)IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(buildDefinitionUUID), null));
            }
        }
        return buildDefinitionHandles;
    }

    /**
     * Lists every build map whose buildDefinitionUUID equals this handle's item id and deletes
     * each one by slug. Rows lacking a resource binding are skipped, and a null query result ends
     * the method with nothing deleted.
     */
    private void deleteAllBuildMapsForBuildDefinition(IBuildDefinitionHandle buildDefinitionHandle) {
        String buildMapsForDeletedBuildDefinitioQuery = getBuildMapsForBuildDefinitionQuery(buildDefinitionHandle.getItemId().getUuidValue());
        if (logger.isDebugEnabled()){
            logger.debug("Querying for buildmaps associated with build definition");
        }
        IQueryResults results = fBuildMapService.runQuery(buildMapsForDeletedBuildDefinitioQuery, null);
        if (results == null) {
           return;
        }
        if (logger.isDebugEnabled()){
            logger.debug("Query returned " + results.size());
        }
        // Determine which buildmaps to delete.
        List<SelectResult> selectResults = results.getResults();
        for (SelectResult selectResult : selectResults) {
            List<Binding> bindings = selectResult.getBindings();
            String url = null;
            // Loop through the List<Binding> of the SelectResult to extract the buildmaps url.
            for (Binding binding : bindings) {
               
                if (binding.getName().equals("resource")) { //$NON-NLS-1$
                    url = binding.getValue();
                    break;
                  
                }
            }
            if (url != null) {
                // The slug is cut from the resource URL, not read from a separate binding, so the
                // URL's form decides what gets deleted.
                String buildMapSlug = getBuildMapSlug(url);
                if (logger.isDebugEnabled()){
                    logger.debug("Attempting to delete buildmap " + buildMapSlug);
                }
                fBuildMapService.deleteBuildMapFromSlugWithHistory(buildMapSlug);
                }
        }


    }
    
    /**
     * For a URL ending in "enterprise_buildmap/abc123", the marker's index plus its 19 characters
     * plus 1 for the slash lands on 'a', giving "abc123".
     */
    private String getBuildMapSlug(String url){
        // The slug is the part of the url after "enterprise_buildmap/".
        return url.substring(url.indexOf("enterprise_buildmap") + "enterprise_buildmap".length() + 1);
    }

    /**
     * Selects every ?resource whose ns1:buildDefinitionUUID equals the given UUID string, which is
     * placed inside the quoted literal as is.
     */
    private String getBuildMapsForBuildDefinitionQuery(String uuidValue) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("PREFIX ns1: <http://www.ibm.com/team/enterprise/build/buildmap/1.0/> \n");
        buffer.append("SELECT ?resource \n");
        buffer.append("WHERE { \n  ");
        buffer.append("?resource  ns1:buildDefinitionUUID \"" + uuidValue + "\".\n");
        buffer.append("}\n");
        return buffer.toString();
    }

    /**
     * DISTINCT makes each build definition UUID appear once however many build maps share it, so
     * cleanup fetches each definition only once.
     */
    private String getUniqueBuildDefinitionQuery() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("PREFIX ns1: <http://www.ibm.com/team/enterprise/build/buildmap/1.0/> \n");
        buffer.append("SELECT DISTINCT ?buildDefinitionUUID \n");
        buffer.append("WHERE { \n  "); 
        buffer.append("?resource  ns1:buildDefinitionUUID ?buildDefinitionUUID.\n");
        buffer.append("}\n");
        return buffer.toString();
    }
}
