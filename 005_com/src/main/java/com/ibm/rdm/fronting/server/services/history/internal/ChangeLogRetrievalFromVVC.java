/*
 * Builds the history of an artifact from its VVC revision records, either as an RDF change-log
 * model (fetch) or as a paged JSON summary (fetchSummary). fetch first retrieves the concept from
 * storage and treats it as a module when it carries a structure property. For a module, module and
 * structure revisions are merged, sorted newest first and filtered, then their contents are
 * fetched in one bulk call and consecutive revisions of each concept are diffed into one shared
 * history resource. Other artifacts go through fetchNonModule, which can add link, comment and
 * bookmark revisions of a binding concept and diffs by revision URL only. The summary reuses the
 * merged list, pages it, classifies each entry by the service that owns its concept and fills
 * display names with SPARQL queries.
 */
package com.ibm.rdm.fronting.server.services.history.internal;

import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.history.VvcRevision;
import com.ibm.rdm.fronting.server.common.history.VvcRevisions;
import com.ibm.rdm.fronting.server.common.jena.core.RRMHistory;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.DescribeResult;
import com.ibm.rdm.fronting.server.common.query.DescribeResults;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.util.DateFormatUtil;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.query.IQueryService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.core.serviceInfo.IRRSResourceMapping;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleResourceUris;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.history.internal.diff.ChangeLogDiffer;
import com.ibm.rdm.fronting.server.services.history.internal.diff.ModuleChangeLogDiffer;
import com.ibm.rdm.fronting.server.services.history.internal.diff.ModuleStructureChangeLogDiffer;
import com.ibm.rdm.fronting.server.services.history.internal.loader.IChangeLogLoader;
import com.ibm.rdm.fronting.server.services.vvc.IVvcRevisionsService;
import com.ibm.rdm.fronting.server.services.vvc.VvcRevisionsParams;
import com.ibm.rdm.fronting.server.services.vvc.VvcRevisionsResponse;
import com.ibm.rdm.fronting.server.services.vvc.deliver.internal.RRMDeliverModel;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Retrieves history change logs from VVC revisions.
 */
public class ChangeLogRetrievalFromVVC extends ChangeLogRetrieval {
    
    /**
     * Prefix that marks a deleted revision in VVC JSON; batchRetrieveRevisions skips any revision
     * URL that starts with it, since there is no content to retrieve.
     */
    private static final String JSON_VVC_DELETED_VALUE = "vvc:deleted";
    /**
     * Literal revision URL of a deleted revision. It is skipped in bulk retrieval, kept as binding
     * history in fetchNonModule, and used by sanitizeAndMergeModuleRevs to find when a binding was
     * deleted.
     */
    private static final String DELETED_VALUE = "<deleted>";
    
    /**
     * Used for debug traces of revision lists, diffs and filters; guarded by isDebugEnabled where
     * whole lists are printed.
     */
    protected static final Log logger = LogFactory.getLog(ChangeLogRetrievalFromVVC.class);
    
    /**
     * The context is held by the superclass and read again in getRevisionHistory for the REST
     * parameters and the configuration URI.
     */
    public ChangeLogRetrievalFromVVC(InternalHttpExecutionContext context) {
        super(context);
    }
    
    /**
     * Decides between the module and the non-module change log by inspecting the stored concept;
     * the storage retrieve is needed only to read its structure property. The retrieved concept
     * model is handed on to the module branch, and the result is whichever model that branch
     * builds.
     */
    public Model fetch(HistoryParams params, IChangeLogLoader loader) throws Exception{
        Model changeLogsModel = null;
        String conceptUri = params.getBaseUri();
        StorageParams retrieveConceptParams = (StorageParams) params.init(new StorageParams());
        retrieveConceptParams.setURI(conceptUri);
        IServiceRequest retrieveConceptRequest = IStorageService.RETRIEVE.create(retrieveConceptParams);
        IServiceResponse retrieveResponse = retrieveConceptRequest.execute();
        Model model = (Model)retrieveResponse.getAdapter(Model.class);
        // Jena's getResource returns a resource for the URI even when the model has no statements
        // about it, so a concept without statements reaches the non-module branch instead of
        // failing here.
        Resource resource = model.getResource(conceptUri);
        Statement structureStatement = resource.getProperty(RRMModules.structure);
        // Only a concept with a structure statement takes the module path, which merges the
        // module's history with its structure concept's history.
        if(structureStatement != null) {
            changeLogsModel = fetchModuleFullChangeModel(conceptUri, params, loader, model);
        } else {
            // Not a module.
            changeLogsModel = fetchNonModule(params, loader);
        }
        return changeLogsModel;
    }

    /**
     * The summary always goes through the module path, with no structure check; the base URI is
     * passed as the module URI, which fetchAllModuleVersionMetadata also reads from params.
     */
    public JSONObject fetchSummary(HistoryParams params, IChangeLogLoader loader) throws Exception {
        return fetchModuleChangeSummary(params.getBaseUri(), params, loader);
    }
    
    /**
     * Produces one list holding the module's revisions and its structure concept's revisions,
     * newest first, with the date and contributor filters applied. The module history includes
     * neighbors and grand-neighbors, while the structure history includes neither.
     */
    private List<VvcRevision> fetchAllModuleVersionMetadata(String moduleUri, HistoryParams params, IChangeLogLoader loader) throws Exception {
        
        // The base URI is queried here rather than moduleUri; both callers pass the base URI as
        // moduleUri, so the two are the same value.
        List<VvcRevision> moduleRevisionList = getRevisionHistory(params.getBaseUri(),true, true);
        
        String structureUri = ModuleResourceUris.getStructureConceptFromModuleUrl(moduleUri);
        // Without neighbors, only revisions of the structure concept itself are merged in.
        List<VvcRevision> structureRevisionList = getRevisionHistory(structureUri,false, false);

        // Merging must come before sorting, so that structure revisions end up interleaved by time
        // with the module and neighbor revisions.
        moduleRevisionList = sanitizeAndMergeModuleRevs(moduleUri, params, moduleRevisionList, 
                structureRevisionList);
        
        // Sort from newest to oldest
        Collections.sort(moduleRevisionList,
           new Comparator<VvcRevision>() {     
               // Orders by parsed creation time, later first. For o1 at 10:00 and o2 at 11:00,
               // date2.compareTo(date1) is positive, so o2 (11:00) sorts ahead of o1.
               @Override
               public int compare(VvcRevision o1, VvcRevision o2) {     
            	   // These placeholder dates are overwritten whenever both creation times parse.
            	   Date date1 = new Date();
            	   Date date2 = new Date();
            	   try {
            		   date1 = DateFormatterUtil.getXSDDateFormat().parse(o1.getCreationTime());
            		   date2 = DateFormatterUtil.getXSDDateFormat().parse(o2.getCreationTime());
            	   } catch(ParseException e) {
            		   // propagate rethrows the ParseException wrapped in a RuntimeException, so
            		   // one unparseable creation time aborts the whole sort and with it the
            		   // history request.
            		   Throwables.propagate(e);
            	   }
                   return date2.compareTo(date1);     
               }
            }      
        	);
        
        // Filtering runs after merging, so the date and contributor filters also apply to the
        // structure revisions.
        moduleRevisionList = applyFiltersToRevisionList(params,moduleRevisionList);
        return moduleRevisionList;
    }
    
    /** 
     * Fetch the change summary rather than the full change log. Just include
     * what is required for history summary.
     * @throws Exception
     */
    private JSONObject fetchModuleChangeSummary(  String moduleUri, 
                                                  final HistoryParams params,
                                                  IChangeLogLoader loader) throws Exception {
        
        // The registry maps each revision's concept URL to the service that owns it; that
        // service's fronting name selects the change event type for the entry.
        IServiceInfoRegistry serviceInfoRegistry = (IServiceInfoRegistry) Activator.getInstance().getService(IServiceInfoRegistry.class);
        
        List<VvcRevision> allRevisionList = fetchAllModuleVersionMetadata(moduleUri, params, loader);
        // The total is counted before paging, so the paging keys at the end describe the whole
        // filtered list rather than the current page.
        int totalResults = allRevisionList.size();
        // Only the requested page of revisions is turned into JSON entries and sent through the
        // title queries.
        allRevisionList = applyPaginationToRevisionList(params, allRevisionList);
        
        final JSONObject allChangesSummary = new JSONObject();
        final JSONArray allChanges = new JSONArray();
        // Groups entries by the resource they refer to, so that one SPARQL query afterwards can
        // fill display names for all of them.
        Map<String, List<JSONObject>> entriesByConceptForDisplayName = Maps.newHashMap();
        // Each revision becomes one JSON object keyed by RDF property URIs: creation time,
        // revision URL, concept URL, creator and the predecessor's revision URL, which is null for
        // a first revision.
        for (VvcRevision thisRev : allRevisionList) {
            final JSONObject thisChangeSummary = new JSONObject();
            thisChangeSummary.put(DCTerms.modified.toString(), thisRev.getCreationTime());
            thisChangeSummary.put(RRMDeliverModel.version.toString(), thisRev.getRevisionUrl());
            thisChangeSummary.put(RRMDeliverModel.concept.toString(), thisRev.getConceptUrl());
            thisChangeSummary.put(DCTerms.contributor.toString(), thisRev.getCreatorName());
            thisChangeSummary.put(RRMHistory.previousSourceUriProperty.toString(), thisRev.getPredecessor()==null?null:thisRev.getPredecessor().getRevisionUrl());
            // Every concept on the page must map to a service, because the mapping is used
            // directly to read the fronting name.
            IRRSResourceMapping conceptMapping = serviceInfoRegistry.getResourceMapping(thisRev.getConceptUrl());
            // A Resources-service concept is split three ways: the module itself, its structure
            // concept (both reported against the module URI, so they share a display name) and any
            // other resource, which is reported against its own concept.
            if (RRCConstants.Service.Resources.getName().equals(conceptMapping.getAssociatedServiceInfo().getFrontingName())) {
                if (moduleUri.equals(thisRev.getConceptUrl())) {
                    thisChangeSummary.put(RRMHistory.changeEventProperty.toString(), RRMHistory.CHANGE_EVENT.MODULE.toString());
                    thisChangeSummary.put(RRMHistory.resourceProperty.toString(),moduleUri);
                } else if (ModuleResourceUris.getStructureConceptFromModuleUrl(moduleUri).equals(thisRev.getConceptUrl())) {
                    thisChangeSummary.put(RRMHistory.changeEventProperty.toString(), RRMHistory.CHANGE_EVENT.MODULE_STRUCTURE.toString());                    
                    thisChangeSummary.put(RRMHistory.resourceProperty.toString(),moduleUri);            
                } else {
                    thisChangeSummary.put(RRMHistory.changeEventProperty.toString(), RRMHistory.CHANGE_EVENT.RESOURCE.toString());                    
                    thisChangeSummary.put(RRMHistory.resourceProperty.toString(),thisRev.getConceptUrl());
                }
            } else if (RRCConstants.Service.Links.getName().equals(conceptMapping.getAssociatedServiceInfo().getFrontingName())) {
                // Link entries are reported against the artifact they neighbor. When neighborOf is
                // empty there is no resource key, which also keeps the entry out of the
                // display-name lookup.
                thisChangeSummary.put(RRMHistory.changeEventProperty.toString(), RRMHistory.CHANGE_EVENT.LINK.toString());
                if(!Strings.isNullOrEmpty(thisRev.getNeighborOf())) {
                    thisChangeSummary.put(RRMHistory.resourceProperty.toString(),thisRev.getNeighborOf());
                }
                
                // Get the URLs for the source and destination of the RRC link, and add the references to the change summary object.
                HashMap<String,String> titles = queryForLink(thisRev.getConceptUrl());
                // queryForLink returns at most a "subject" and an "object" key, so this loop runs
                // at most twice, with one title query per key.
                Set<String> keys = titles.keySet();
                
                //Set up query params.
                QueryParams qp = new QueryParams();
                
                for(String key : keys) {
                    /* Add the information to the change summary object. Do a generic query call to get the title and id.
                     * 
                     * Add the subject id and title to the change summary, using the key "linkSource". The value is
                     * the id and the title joined by ": ".
                     */
                    Set<String> urls = new HashSet<String>();
                    // For the subject, a title query over just that URI is run, and if both id and
                    // title come back, linkSource is set to "id: title", for example "12: Login".
                    if(key.equals("subject")) {
                        //Do a generic query call to get the title and id of the subject.
                        String subjectTitle = null;
                        String subjectId = null;
                        String subject = titles.get(key);
                        urls.add(subject);
                        String query = generateSparqlForTitles(urls);
                        
                        //call the execute query method in the query service to get the results of the request.
                        qp.setQuery(query);
                        // The query service is looked up again for each key; qp is shared between
                        // keys, but its query text is replaced before each call.
                        IQueryService queryService = (IQueryService) ServiceManager.getService(this, IQueryService.class);
                        IServiceResponse queryResponse = queryService.query(qp);
                        QueryResults queryResults = ((QueryResults)queryResponse.getAdapter(QueryResults.class));
                        List<Result> results = queryResults.getResults();
                        
                        // Extract the title and id.
                        for(Result result : results) {
                            // If several rows come back, the bindings of the last row that has
                            // them win.
                            Binding binding = result.getBindingByName("title");
                            if(binding != null) {
                                subjectTitle = binding.getLiteral().getContent();
                            }
                            binding = result.getBindingByName("id");
                            if(binding != null) {
                                subjectId = binding.getLiteral().getContent();
                            }
                        }
                        // Both parts are required; a subject with only a title or only an id adds
                        // no linkSource.
                        if(subjectId != null && subjectTitle != null)
                        {
                            // Write the info to the summary object.
                            thisChangeSummary.put(RRMHistory.linkSource.toString(), subjectId + ": " + subjectTitle);
                        }
                    }
                    else if(key.equals("object")) {
                        //Do a generic query call to get the title and id of the object.
                        String objectTitle = null;
                        String objectId = null;
                        // The object side repeats the subject steps and writes linkDestination
                        // instead.
                        String object = titles.get(key);
                        urls.add(object);
                        String query = generateSparqlForTitles(urls);
                        
                        //call the execute query method in the query service to get the results of the request.
                        qp.setQuery(query);
                        IQueryService queryService = (IQueryService) ServiceManager.getService(this, IQueryService.class);
                        IServiceResponse queryResponse = queryService.query(qp);
                        QueryResults queryResults = ((QueryResults)queryResponse.getAdapter(QueryResults.class));
                        List<Result> results = queryResults.getResults();
                        
                        // Extract the title and id.
                        for(Result result : results) {
                            Binding binding = result.getBindingByName("title");
                            if(binding != null) {
                                objectTitle = binding.getLiteral().getContent();
                            }
                            binding = result.getBindingByName("id");
                            if(binding != null) {
                                objectId = binding.getLiteral().getContent();
                            }
                        }
                        // As with the subject, a destination is written only when both id and
                        // title were found.
                        if(objectTitle != null && objectId != null)
                        {
                            // Write the info to the summary object.
                            thisChangeSummary.put(RRMHistory.linkDestination.toString(), objectId + ": " + objectTitle);
                        } 
                    }
                }
            } else if (RRCConstants.Service.Comments.getName().equals(conceptMapping.getAssociatedServiceInfo().getFrontingName())) {
                // Comment entries are reported against the artifact they neighbor, like links.
                thisChangeSummary.put(RRMHistory.changeEventProperty.toString(), RRMHistory.CHANGE_EVENT.COMMENT.toString());
                if(!Strings.isNullOrEmpty(thisRev.getNeighborOf())) {
                    thisChangeSummary.put(RRMHistory.resourceProperty.toString(),thisRev.getNeighborOf());
                }
            } else if (RRCConstants.Service.Bookmarks.getName().equals(conceptMapping.getAssociatedServiceInfo().getFrontingName())) {
                // Bookmark concepts are reported with the FOLDER change event.
                thisChangeSummary.put(RRMHistory.changeEventProperty.toString(), RRMHistory.CHANGE_EVENT.FOLDER.toString());
                if(!Strings.isNullOrEmpty(thisRev.getNeighborOf())) {
                    thisChangeSummary.put(RRMHistory.resourceProperty.toString(),thisRev.getNeighborOf());
                }
            }
            // Only entries with a resource key take part in the display-name lookup. An entry
            // whose service matches none of the branches above keeps only the base fields, with no
            // change event and no resource.
            if (thisChangeSummary.containsKey(RRMHistory.resourceProperty.toString())) {
                // The list for a resource is created the first time that resource is seen, so
                // several revisions of one resource share one list and all receive the same
                // display name.
                if (!entriesByConceptForDisplayName.containsKey(
                        thisChangeSummary.get(RRMHistory.resourceProperty.toString()))) {
                
                    entriesByConceptForDisplayName.put((String)thisChangeSummary.get(RRMHistory.resourceProperty.toString()), 
                        new ArrayList<JSONObject>());
                }
                List<JSONObject> currentList = entriesByConceptForDisplayName.get(
                        thisChangeSummary.get(RRMHistory.resourceProperty.toString()));
                
                currentList.add(thisChangeSummary);
            }
            
            // Entries are added before display names are known; the later loop writes into the
            // same objects held in entriesByConceptForDisplayName.
            allChanges.add(thisChangeSummary);
        }
        
        // One SPARQL query covers every referenced resource; it is skipped when no entry on the
        // page has a resource key.
        if (entriesByConceptForDisplayName.size() > 0) {
            Set<String> conceptUris = entriesByConceptForDisplayName.keySet();
            String sparqlQuery = generateSparqlForTitles(conceptUris);
            
            QueryParams qp = new QueryParams();
            // Unlike the link title queries, this query's parameters are initialised from the
            // history parameters before the query text is set.
            params.init(qp);
            qp.setQuery(sparqlQuery);
            IQueryService queryService = (IQueryService) ServiceManager.getService(this, IQueryService.class);
            IServiceResponse queryResponse = queryService.query(qp);
            QueryResults queryResults = ((QueryResults)queryResponse.getAdapter(QueryResults.class));
            List<Result> results = queryResults.getResults();
            
            // Extract all of the data we need, then update the summaries.
            for(Result result : results) {
                String resourceUri = null;
                String resourceTitle = null;
                String resourceId = null;
                String moduleTitle = null;
                String moduleId = null;

                Binding binding = result.getBindingByName("resourceUri");
                if(binding != null) {
                    resourceUri = binding.getUri();
                }
                binding = result.getBindingByName("title");
                if(binding != null) {
                    resourceTitle = binding.getLiteral().getContent();
                }
                binding = result.getBindingByName("id");
                if(binding != null) {
                    resourceId = binding.getLiteral().getContent();
                }
                binding = result.getBindingByName("moduleTitle");
                if(binding != null) {
                    moduleTitle = binding.getLiteral().getContent();
                }
                binding = result.getBindingByName("moduleId");
                if(binding != null) {
                    moduleId = binding.getLiteral().getContent();
                }
                
                // resourceUri comes from the VALUES list, so each bound value is one of the map
                // keys and its entry list exists.
                if(resourceUri != null) {
                    List<JSONObject> historyEntries = entriesByConceptForDisplayName.get(resourceUri);
                    for(JSONObject thisEntry : historyEntries) {
                        if(resourceId != null && resourceTitle != null) {
                            // The display name is "id: title", with " (moduleId: moduleTitle)"
                            // appended when a module id is bound. For example, id 7, title Login,
                            // module 3 titled Specs gives "7: Login (3: Specs)".
                            StringBuilder displayName = new StringBuilder(resourceId);
                            displayName.append(": ").append(resourceTitle);
                            if(moduleId != null) {
                                displayName.append(" (").append(moduleId).append(": ").append(moduleTitle).append(")");
                            }
                            thisEntry.put(RRMHistory.displayNameProperty.toString(), displayName.toString());
                        }
                    }
                }
            }
        }
        // changeLog holds only the paged entries, while the paging keys below describe the whole
        // filtered list.
        allChangesSummary.put(RRMHistory.changeLog.toString(), allChanges);
        
        //paging info
        allChangesSummary.put(RRMHistory.totalResultsProperty.toString(), totalResults);
        allChangesSummary.put(RRMHistory.firstPageProperty.toString(), buildPageString(params, 1, params.getSize()));
        
        // A next page exists while the entries up to this page do not cover the total. For
        // example, page 2 of size 10 with 25 results gives 20 < 25, so page 3 is linked.
        if (params.getPage() * params.getSize() < totalResults) {
            allChangesSummary.put(RRMHistory.nextPageProperty.toString(), 
                    buildPageString(params, params.getPage() + 1, params.getSize()));
        }
        
        int finalPage = Math.max(totalResults / params.getSize(), 1);
        allChangesSummary.put(RRMHistory.lastPageProperty.toString(), 
                buildPageString(params, finalPage, params.getSize()));

        return allChangesSummary;
    }
    
    /**
     * Create a query that requests the ID and title of the RRC resource identified by the
     * passed-in URIs.
     */
    private String generateSparqlForTitles(Set<String> conceptUris) {
        // Builds one SELECT with a VALUES block that lists every URI, so a single query covers all
        // concepts. The OPTIONAL keeps a row for each listed URI even when no title matches.
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n")
        .append(String.format("PREFIX rm: <%s>\n", XmlNamespaces.RRS30.getURL()))
        .append(String.format("PREFIX dcterms: <%s>\n", XmlNamespaces.DcTerms.getURL()))
        .append("SELECT DISTINCT ?resourceUri ?id ?title ?moduleId ?moduleTitle\n")
        .append("WHERE {\n");
        
        queryBuilder.append("VALUES ?resourceUri {\n");
        // Each URI is written between angle brackets and followed by a space inside the VALUES
        // block.
        for(String thisConcept : conceptUris) {
            queryBuilder.append("<").append(thisConcept).append("> ");
        }
        // The first UNION branch reads a plain artifact's own title and identifier. The second
        // handles a binding by taking the title and identifier from its bound artifact and
        // moduleTitle and moduleId from its module.
        queryBuilder.append("}\n")
        .append("OPTIONAL{\n")
        .append("{?resourceUri dcterms:title ?title.\n")
        .append("?resourceUri dcterms:identifier ?id}\n")
        .append("UNION{\n")
        .append("?resourceUri rm:module ?module.\n")
        .append("?resourceUri rm:boundArtifact ?bound.\n")
        .append("?module dcterms:title ?moduleTitle.\n")
        .append("?module dcterms:identifier ?moduleId.\n")
        .append("?bound dcterms:title ?title.\n")
        .append("?bound dcterms:identifier ?id.\n")
        .append("}\n")
        .append("}\n")
        .append("}\n");
        return queryBuilder.toString();
    }
    
    /** 
     * Execute a query to get the link source and destination of the given link.
     * Return the concepts for these as a hash map.
     */
    private HashMap<String,String> queryForLink(String linkUrl) {
        // The only keys are "subject" and "object"; a key is absent when the describe result has
        // no entry for it or its first value is null.
        HashMap<String,String> linkInfo = new HashMap<String,String>();

        // Subject and object are read with a DESCRIBE query.
        StringBuilder queryBuilder = new StringBuilder();
        // Only ?resourceUri is bound in the WHERE clause, so subject and object are read below
        // from the describe entries of the link resource itself.
        queryBuilder.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n")
        .append(String.format("PREFIX rm: <%s>\n", XmlNamespaces.RRS30.getURL()))
        .append(String.format("PREFIX dcterms: <%s>\n", XmlNamespaces.DcTerms.getURL()))
        .append("DESCRIBE ?resourceUri ?subject ?object \n")
        .append("WHERE {\n")
        .append("VALUES ?resourceUri {\n");
        queryBuilder.append("<").append(linkUrl).append("> }\n");
        queryBuilder.append("}\n");
        
        QueryParams qp = new QueryParams();
        qp.setQuery(queryBuilder.toString());
        IQueryService queryService = (IQueryService) ServiceManager.getService(this, IQueryService.class);
        IServiceResponse queryResponse = queryService.query(qp);

        // When the adapter gives no DescribeResults, an empty map is returned and the link entry
        // gets neither source nor destination.
        DescribeResults results = ((DescribeResults)queryResponse.getAdapter(DescribeResults.class));
        
        if(results != null) {
            List<DescribeResult> resultList = results.getDescribeResultList();
            //Add the URLs for the source and destination to the list.
            if(resultList.get(0).getDescribeEntries("subject") != null) {
                String subjectUrl = resultList.get(0).getDescribeEntries("subject")[0].getValue();
                if(subjectUrl != null) {
                    linkInfo.put("subject", subjectUrl);
                }
            }
            
            if(resultList.get(0).getDescribeEntries("object") != null) {
                String objectUrl = resultList.get(0).getDescribeEntries("object")[0].getValue();
                if(objectUrl != null) {
                    linkInfo.put("object", objectUrl);
                }
            }
        }

        return linkInfo;
    }
    
    /** 
     * Full module change log for the passed in the revision history from VVC
     * @throws Exception
     */
    private Model fetchModuleFullChangeModel(  String moduleUri, 
                                                          final HistoryParams params,
                                                          IChangeLogLoader loader, Model moduleModel) throws Exception {
        
        // This is the same merged, sorted and filtered list as the summary uses, but without
        // pagination, so every kept revision is diffed.
        List<VvcRevision> allRevisionList = fetchAllModuleVersionMetadata(moduleUri, params, loader);
        
        // Do a single batch call to get all of the contents of each revision.
        List<ChangeLogDiffer.RevisionDetails> revisionDetailsList = batchRetrieveRevisions(params,
                allRevisionList);
        
        // Grouping keeps the newest-first order within each concept, and the diff loops below rely
        // on it: index i is older than index i - 1.
        Map<String,List<ChangeLogDiffer.RevisionDetails>> byConcept = groupRevisionDetailsByConcept(revisionDetailsList);
        
        // The structure concept URI is passed to the structure differ as its concept.
        String structureUri = ModuleResourceUris.getStructureConceptFromModuleUrl(moduleUri);
        List<ChangeLogDiffer.RevisionDetails> structureRevisionDetailsList = new ArrayList<ChangeLogDiffer.RevisionDetails>();
        
        //Look for the Module Structure.
        Set<String> conceptKeys = byConcept.keySet();
        VvcRevision rev;
        // Finds the concept whose revisions belong to the module structure and copies its whole
        // list. The inner break stops after the first match within a concept, while the outer loop
        // still checks the remaining concepts.
        for (String concept : conceptKeys) {
        	List<ChangeLogDiffer.RevisionDetails> detailsTemp = byConcept.get(concept);
        	for(ChangeLogDiffer.RevisionDetails details : detailsTemp) {
        		rev = details.getRevision();
        		String conceptUrl = rev.getConceptUrl();
        		if(ModuleResourceUris.isModuleStructureConcept(conceptUrl)) {
        			structureRevisionDetailsList.addAll(byConcept.get(concept));
        			break;
        		}
        	}
            
        }
        

        // All diffs write into this one model through historyResource, which is shared by the
        // differs, the loader and the paging information.
        Model changeLogModel = RRMModel.initialiseRRMModel();
        Resource historyResource = buildHistoryResource(params.getBaseUri(),changeLogModel);

        Set<String> keys = byConcept.keySet();
        for (String conceptUri : keys) {
        	// Concepts whose URL contains /resources/ go to the module differ with their retrieved
        	// contents; all other concepts go to diffTwoVersions with revision URLs only.
        	if(conceptUri.contains("/resources/")) {
        		List<ChangeLogDiffer.RevisionDetails> conceptRevisions = byConcept.get(conceptUri);
        		// Walks from the oldest pair to the newest. With [r3, r2, r1] newest first, i = 2
        		// diffs r2 against r1 with version number 3, then i = 1 diffs r3 against r2 with
        		// version number 2.
        		for (int i = conceptRevisions.size() - 1; i > 0; i--) {
        			ChangeLogDiffer.RevisionDetails revisionDetails1 = conceptRevisions.get(i);
        			ChangeLogDiffer.RevisionDetails revisionDetails2 = conceptRevisions.get(i - 1);
        			diffTwoModuleVersions(params, conceptUri,
        					revisionDetails2,revisionDetails1, loader, historyResource, i + 1);
        		}

        		// The oldest revision is diffed against nothing.
        		ChangeLogDiffer.RevisionDetails initialRevision = conceptRevisions.get(conceptRevisions.size() - 1);
        		// The oldest revision of each concept is diffed with a null previous revision and
        		// version number 0.
        		diffTwoModuleVersions(params, conceptUri,
        				initialRevision,
        				null, loader, historyResource, 0);
        	} else {
        		// Same walk for non-resource concepts, passing revision objects and URLs instead
        		// of retrieved contents.
        		List<ChangeLogDiffer.RevisionDetails> conceptRevisions = byConcept.get(conceptUri);
        		for (int i = conceptRevisions.size() - 1; i > 0; i--) {
        			ChangeLogDiffer.RevisionDetails revisionDetails1 = conceptRevisions.get(i);
        			ChangeLogDiffer.RevisionDetails revisionDetails2 = conceptRevisions.get(i - 1);
        			diffTwoVersions(params, conceptUri,
        					revisionDetails2.getRevision(),
        					revisionDetails1.getRevision(),
        					revisionDetails2.getRevision().getRevisionUrl(), 
        					revisionDetails1.getRevision().getRevisionUrl(), loader,historyResource,i+1);
        		}

        		// The oldest revision is diffed against nothing.
        		ChangeLogDiffer.RevisionDetails initialRevision = conceptRevisions.get(conceptRevisions.size() - 1);
        		diffTwoVersions(params, conceptUri,
        				initialRevision.getRevision(),
        				null,
        				initialRevision.getRevision().getRevisionUrl(), null, loader,historyResource,0);
        	}	
        }
        
        // Diff consecutive module structure revisions for the structure change log
        if(structureRevisionDetailsList.size() > 0)
        {
        	// Structure revisions are paired in the same way; the oldest structure revision gets
        	// no diff of its own.
        	for (int i = structureRevisionDetailsList.size() - 1; i > 0; i--) {
        		ChangeLogDiffer.RevisionDetails revisionDetails1 = structureRevisionDetailsList.get(i);
        		ChangeLogDiffer.RevisionDetails revisionDetails2 = structureRevisionDetailsList.get(i - 1);
        		String currentVersionUri = null;
        		String previousVersionUri = null;
        		VvcRevision currentVersion = null;
        		VvcRevision previousVersion = null;
        		
        		// Missing details leave the URIs null, and diffTwoModuleStructures skips a pair
        		// whose current URI is null.
        		if(revisionDetails1 != null) {
        			if(revisionDetails1.getRevision() != null) {
        				currentVersionUri = revisionDetails1.getRevision().getRevisionUrl();
        				currentVersion = revisionDetails1.getRevision();
        			}
        		}
        		if(revisionDetails2 != null) {
        			if(revisionDetails2.getRevision() != null) {
        				previousVersionUri = revisionDetails2.getRevision().getRevisionUrl();
        				previousVersion = revisionDetails2.getRevision();
        			}
        		}
        		diffTwoModuleStructures(params,structureUri,moduleUri,currentVersionUri, previousVersionUri,
        				currentVersion, previousVersion, loader, historyResource, i + 1);
        	}
        }
                

        // hasNextPage is set when the unpaged revision count reaches the page size.
        boolean hasNextPage = allRevisionList.size() >= params.getSize();
        addPagingInformation(params, 1, configService, changeLogModel, historyResource,
        		params.getPage(), params.getSize() + 1, hasNextPage);
        
        return changeLogModel;

    }
    
    /**
     * Runs the module differ on one pair of retrieved revisions and hands each result model to the
     * loader's base-info load, merging it into the model behind allChangeLogsResource. A null
     * previous revision marks a concept's first revision.
     */
    protected void diffTwoModuleVersions(  HistoryParams params,
            String concept, ChangeLogDiffer.RevisionDetails currentRevisionDetails, 
            ChangeLogDiffer.RevisionDetails previousRevisionDetails,
            IChangeLogLoader loader, Resource allChangeLogsResource, int versionNumber) throws Exception {
    	
    	ChangeLogDiffer differ = new ModuleChangeLogDiffer(params, concept, 
                currentRevisionDetails, 
                previousRevisionDetails,
                allChangeLogsResource, versionNumber);

        List<ChangeLogDiffer.ChangeLogDifferResults> differResults = differ.diff();
        for (ChangeLogDiffer.ChangeLogDifferResults differResult : differResults) {
            Model changeLogResourceModel = differResult.changeLogResourceModel;
            String madeUpChangeLogUri = differResult.changeLogUri;
            // Only base info is loaded here, unlike the structure path, which calls
            // loadAllChangeLogInfo.
            loader.loadBaseChangeLogInfo(params, allChangeLogsResource.getModel(), changeLogResourceModel, madeUpChangeLogUri);
        }    
    }
    
    /**
     * Diffs two structure revisions identified by URI. The revision objects are set on the differ
     * as its current and previous revision metadata.
     */
    protected void diffTwoModuleStructures(  HistoryParams params,
            String concept,String moduleConceptUri, String currentVersionUri, 
            String previousVersionUri,
            VvcRevision currentVersion, VvcRevision previousVersion,
            IChangeLogLoader loader, Resource allChangeLogsResource, int versionNumber) throws Exception {
    	
    		// Nothing is produced for a pair whose current URI is null.
    		if(currentVersionUri != null) {

    			ChangeLogDiffer differ = new ModuleStructureChangeLogDiffer(params, concept, moduleConceptUri,
    					currentVersionUri, 
    					previousVersionUri,
    					allChangeLogsResource, versionNumber);
    			// Add the pre-loaded version metadata 
    			differ.setCurrentRevision(currentVersion);
    			differ.setPreviousRevision(previousVersion);

    			List<ChangeLogDiffer.ChangeLogDifferResults> differResults = differ.diff();
    			for (ChangeLogDiffer.ChangeLogDifferResults differResult : differResults) {
    				Model changeLogResourceModel = differResult.changeLogResourceModel;
    				String madeUpChangeLogUri = differResult.changeLogUri;
    				// Structure changes are loaded with loadAllChangeLogInfo into the same shared
    				// model.
    				loader.loadAllChangeLogInfo(params, allChangeLogsResource.getModel(), changeLogResourceModel, madeUpChangeLogUri);
    			}
    		}
    }
    
    /**
     * Returns one RevisionDetails per input revision, in input order. Response and model are
     * filled only for revisions that could be requested; deleted or URL-less revisions keep bare
     * details. All retrieves are sent in one bulk call.
     */
    public List<ChangeLogDiffer.RevisionDetails> batchRetrieveRevisions(HistoryParams params,
            List<VvcRevision> revisionList) throws Exception {
        List<ChangeLogDiffer.RevisionDetails> detailsList = new ArrayList<ChangeLogDiffer.RevisionDetails>();
        // Responses are matched back to their details by request, so the order in which exchanges
        // come back does not matter.
        Map<IServiceRequest,ChangeLogDiffer.RevisionDetails> requestToDetails = new HashMap<IServiceRequest,ChangeLogDiffer.RevisionDetails>();
        List<IServiceRequest> bulkRequests = Lists.newArrayList();
        for(VvcRevision vvcRevision : revisionList) {
            String revisionUri = vvcRevision.getRevisionUrl();
            ChangeLogDiffer.RevisionDetails details = new ChangeLogDiffer.RevisionDetails(vvcRevision);
            detailsList.add(details);
            
            // Revisions with no URL, or with either form of the deleted marker, are left out of
            // the bulk call, since they have no content to retrieve.
            if(revisionUri == null || revisionUri.startsWith(JSON_VVC_DELETED_VALUE) || revisionUri.equals(DELETED_VALUE)) {
                continue;
            }
            StorageParams actionParams = ((StorageParams) (params.copy(new StorageParams()))).setURI(revisionUri);
            IServiceRequest request = IStorageService.RETRIEVE.create(actionParams);
            bulkRequests.add(request);
            requestToDetails.put(request, details);
        }
        CoreParams bulkParams = (CoreParams) params.copy(new CoreParams());
        // Runs every collected retrieve in a single bulk call; each exchange carries its request
        // for the lookup below.
        List<IServiceExchange> bulk = CoreServices.bulk(bulkParams, bulkRequests);
        String owningContextUri = null;
        for (IServiceExchange resp : bulk) {
            IServiceRequest request = resp.getRequest();
            ChangeLogDiffer.RevisionDetails details = requestToDetails.get(request);

            IServiceResponse response = resp.getResponse();
            String contentType = response.getContentType();
            details.setResponse(response);
            // Only RDF/XML responses get a Jena model attached; other content types keep just the
            // response.
            if (contentType.equals("application/rdf+xml")) {
                Model model = (Model)response.getAdapter(Model.class);
                details.setModel(model);
            } else if (contentType.equals(HttpContentTypes.ModuleStructureCache.getMimeType())) { 
                //TODO: module structure cache responses are not handled yet
            }

            // The first response's project context is kept, and after the loop it is written into
            // params only when the caller supplied none, so later calls that read params see it.
            if (owningContextUri == null) {
                // Take the project context from the first response
                owningContextUri = response.getProjectContext();
            }
        }

        if (params.getProjectContext() == null) {
            params.setProjectContext(owningContextUri);
        }
        return detailsList;
    }
    
    /**
     * Fetch all history information and changes for a single artifact for the specified service.
     */
    private Model fetchNonModule(HistoryParams params,IChangeLogLoader loader) throws Exception {
        String conceptUri = params.getBaseUri();
        logger.debug("Entering rmHistory fetch() code for concept URI: "+conceptUri);

        // One model with a single history resource for the concept; every per-concept diff below
        // writes into it.
        Model model = RRMModel.initialiseRRMModel();
        Resource allChangeLogsResource = buildHistoryResource(conceptUri,model);   
        // The artifact's own history includes neighbors but not grand-neighbors.
        List<VvcRevision> revisionList = getRevisionHistory(conceptUri,true, false);
        
        // For a module binding, we also want to check for history of associated links, folders, and review comments.  Retrieve
        // the revision history of the binding object and add it to the list.
        String bindingConceptUri = (String) params.internalGetParameter("binding.concept");
        // A binding concept is optional; without it, only the artifact's own history is used.
        if(bindingConceptUri != null) {
            logger.debug("History request on a core artifact also requests history of its "
                    +"associated module binding, retrieving it now");
            List<VvcRevision> bindingRevisionList = getRevisionHistory(bindingConceptUri,true, false);
            if(logger.isDebugEnabled()) {
                logger.debug("Got revision history of the module binding artifact: size of list = "+bindingRevisionList.size());
                for(VvcRevision vvcRevision : bindingRevisionList) {
                    logger.debug("    Revision: "+vvcRevision.getRevisionUrl());
                }
            }
            // From the binding's history, only link, comment and bookmark revisions and deleted
            // markers are added; the binding's own revisions stay out.
            for(VvcRevision vvcRevision : bindingRevisionList) {
                String revisionUri = vvcRevision.getRevisionUrl();
                
                // Is it a link, folder, or comment?  If yes, add it to the list.
                if((revisionUri.contains("/links/"))
                        ||(revisionUri.contains("/comments/"))
                        ||(revisionUri.contains("/bookmarks/"))
                        || revisionUri.equals(DELETED_VALUE)) {
                    revisionList.add(vvcRevision);
                }
            }
        }
        
        if(logger.isDebugEnabled()) {
            logger.debug("Got revision history of the artifact: size of list = "+revisionList.size());
            for(VvcRevision vvcRevision : revisionList) {
                logger.debug("    Revision: "+vvcRevision.getRevisionUrl());
            }
        }
        // Filtering comes before grouping, so each concept's chain of diffs is built only from the
        // revisions that were kept.
        revisionList = applyFiltersToRevisionList(params,revisionList);
        
        int totalResults = 0;
        
        // Within each concept, revisions keep the order returned by the revisions service, and the
        // walk below treats index i as older than index i - 1.
        Map<String,List<VvcRevision>> byConcept = groupRevisionsByConcept(revisionList);
        
        Set<String> keys = byConcept.keySet();
        for (String concept : keys) {
            logger.debug("Processing differences for this concept: "+concept);
            List<VvcRevision> conceptRevisions = byConcept.get(concept);
            // Pairs are diffed from the oldest to the newest. For example, [r2, r1] gives one diff
            // of r2 against r1 with version number 2, followed by r1 on its own with version
            // number 0.
            for (int i = conceptRevisions.size() - 1; i > 0; i--) {
                VvcRevision revision1 = conceptRevisions.get(i);
                VvcRevision revision2 = conceptRevisions.get(i - 1);
                logger.debug("    Diff: "+revision1.getRevisionUrl()+", "+revision2.getRevisionUrl());
                diffTwoVersions(params, concept,
                        revision2,
                        revision1,
                        revision2.getRevisionUrl(), 
                        revision1.getRevisionUrl(), loader, allChangeLogsResource,i+1);
            }

            // The oldest revision is diffed against nothing.
            VvcRevision initialRevision = conceptRevisions.get(conceptRevisions.size() - 1);
            logger.debug("    Final diff of first revision: "+initialRevision.getRevisionUrl());
            diffTwoVersions(params, concept,
                    initialRevision,
                    null,
                    initialRevision.getRevisionUrl(), null, loader, allChangeLogsResource,0);
        }
        
        // Paging information is added even if there are no values.
        logger.debug("Done processing differences");
        // hasNextPage is set when the filtered list holds at least one page's worth of revisions.
        boolean hasNextPage = revisionList.size() >= params.getSize();
        addPagingInformation(params, totalResults, configService, model,allChangeLogsResource,
                params.getPage()+1,
                params.getSize(), hasNextPage);
        return model;
    }
    
    /**
     * Returns a subList view of the input for the requested 1-based page. Page 2 with size 10 over
     * 25 revisions keeps indices 10 to 19; page 3 has its end cut to 25 and keeps 20 to 24. A null
     * or empty list is returned unchanged.
     */
    private List<VvcRevision> applyPaginationToRevisionList(final HistoryParams params, 
            List<VvcRevision> revisionList) {
        // Apply pagination
        Integer pageNumber = params.getPage();
        Integer pageSize = params.getSize();
        if((pageNumber != null)||(pageSize != null)) {
            if ((revisionList != null) && (revisionList.size() != 0)) {
                // Paginate is 1-based and sublist is 0 based.
                int startIdx = pageSize * (pageNumber-1); 
                int endIdx = startIdx + pageSize;
                endIdx = Math.min(revisionList.size(), endIdx);
                revisionList = revisionList.subList(startIdx, endIdx);
            }
        }
        return revisionList;
    }
    
    /**
     * Removes revisions from the given list in place and returns that same list. With no start
     * date, end date or contributor, the list is left untouched. If a filter date or any revision
     * time fails RFC 3339 parsing, the list is returned unfiltered.
     */
    private List<VvcRevision> applyFiltersToRevisionList(final HistoryParams params, 
            List<VvcRevision> revisionList) {
        String startDateString = params.getStartDate();
        String endDateString = params.getEndDate();
        String contributor = params.getContributor();
        if((startDateString != null)||(endDateString != null)||(contributor != null)) {
            Timestamp startDate = null;
            Timestamp endDate = null;
            try {
                if(startDateString != null) {
                    startDate = DateFormatterUtil.parseTimeRFC3339(startDateString);
                }
                if(endDateString != null) {
                    endDate = DateFormatterUtil.parseTimeRFC3339(endDateString);
                }
            } catch(Exception e) {
                e.printStackTrace();
                return revisionList;
            }
            logger.debug("Audit History applying these filters:");
            if(startDate != null) {
                logger.debug("    startDate: "+startDate);
            }
            if(endDate != null) {
                logger.debug("    endDate: "+endDate);
            }
            if(contributor != null) {
                logger.debug("    contributor: "+contributor);
            }
            // Removals are collected and applied after the loop, because removing from the list
            // while iterating over it would throw ConcurrentModificationException.
            List<VvcRevision> removeThese = new ArrayList<VvcRevision>();
            for(VvcRevision vvcRevision : revisionList) {
                String revisionCreationTimeString = vvcRevision.getCreationTime();
                String revisionCreator = vvcRevision.getCreatorName();
                Timestamp revisionCreationTime = null;
                try {
                    if(revisionCreationTimeString != null) {
                        revisionCreationTime = DateFormatterUtil.parseTimeRFC3339(revisionCreationTimeString);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    return revisionList;
                }
                
                // Decide which revisions to keep and which to remove.
                boolean remove = false;

                // Filter by contributor?
                if((contributor != null) && !revisionCreator.equals(contributor)) {
                    remove = true;
                }
                // Filter by startDate and endDate?
                if((startDate != null) && (revisionCreationTime.before(startDate))
                        || (revisionCreationTime.equals(startDate))) {
                    remove = true;
                }
                if((endDate != null) && (revisionCreationTime.after(endDate))
                        || (revisionCreationTime.equals(endDate))) {
                    remove = true;
                }
                
                // A revision is removed when any of the contributor, start-date or end-date checks
                // set the flag.
                if(remove == true) {
                    logger.debug("    Filtering: "+vvcRevision.getRevisionUrl()+", modified "
                            +vvcRevision.getCreationTime());
                    removeThese.add(vvcRevision);
                }
            }
            revisionList.removeAll(removeThese);
        }
        return revisionList;
    }
    
    /**
     * Asks the VVC revisions service for a concept's revisions in the context's configuration,
     * always with revisions included. Neighbors and grand-neighbors widen the result to related
     * concepts. The request starts from the context's REST parameters.
     */
    public List<VvcRevision> getRevisionHistory(String conceptUri, boolean neighbors, boolean includeGrandNeighbors) {
        VvcRevisionsParams revisionsParams = (VvcRevisionsParams)context.getRestParams().copy(new VvcRevisionsParams());
        revisionsParams.setConfigurationUri(context.getConfiguration());
        revisionsParams.setConceptUri(conceptUri);
        revisionsParams.setIncludeGrandNeighbors(includeGrandNeighbors);
        revisionsParams.setIncludeNeighbors(neighbors);
        revisionsParams.setIncludeRevisions(true);
        return getRevisionHistory(revisionsParams);
    }
    
    /**
     * Returns the service's list itself; callers such as sanitizeAndMergeModuleRevs and
     * applyFiltersToRevisionList then change it in place.
     */
    private List<VvcRevision> getRevisionHistory(VvcRevisionsParams revisionsParams) {
        IVvcRevisionsService vvcRevisionsService = (IVvcRevisionsService) Activator.getInstance().getService(IVvcRevisionsService.class);
        VvcRevisionsResponse resp = vvcRevisionsService.getRevisions(revisionsParams);
        VvcRevisions revisions = resp.getVvcRevisions();
        List<VvcRevision> revisionList = revisions.getRevisions();
        return revisionList;
    }
    
    /**
     * Buckets the details by concept URL and keeps input order within each bucket; because this is
     * a HashMap, the order in which concepts are iterated is not fixed.
     */
    private Map<String,List<ChangeLogDiffer.RevisionDetails>> groupRevisionDetailsByConcept(List<ChangeLogDiffer.RevisionDetails> revisionDetailsList) {
        Map<String,List<ChangeLogDiffer.RevisionDetails>> byConcept = new HashMap<String,List<ChangeLogDiffer.RevisionDetails>>();
        for (ChangeLogDiffer.RevisionDetails revisionDetails : revisionDetailsList) {
            VvcRevision revision = revisionDetails.getRevision();
            String concept = revision.getConceptUrl();
            List<ChangeLogDiffer.RevisionDetails> conceptRevisions = byConcept.get(concept);
            if (conceptRevisions == null) {
                conceptRevisions = new ArrayList<ChangeLogDiffer.RevisionDetails>();
                byConcept.put(concept, conceptRevisions);
            }
            conceptRevisions.add(revisionDetails);
        }
        return byConcept;
    }
    
    /**
     * Same grouping for bare revisions, used by the non-module path.
     */
    private Map<String,List<VvcRevision>> groupRevisionsByConcept(List<VvcRevision> revisionList) {
        Map<String,List<VvcRevision>> byConcept = new HashMap<String,List<VvcRevision>>();
        for (VvcRevision revision : revisionList) {
            String concept = revision.getConceptUrl();
            List<VvcRevision> conceptRevisions = byConcept.get(concept);
            if (conceptRevisions == null) {
                conceptRevisions = new ArrayList<VvcRevision>();
                byConcept.put(concept, conceptRevisions);
            }
            conceptRevisions.add(revision);
        }
        return byConcept;
    }
   
    /**
     * Changes both lists in place and returns the revision list. The structure list must hold at
     * least one revision, because its last element is removed first.
     */
    private List<VvcRevision> sanitizeAndMergeModuleRevs(String moduleUri,
            final HistoryParams params, List<VvcRevision> revisions,
            List<VvcRevision> structureRevisionList) {
        
        // Drops the last structure revision, removes binding revisions and module revisions made at
        // the time of a structure revision, then removes revisions made before a binding was created
        // or after it was deleted, and finally adds the structure revisions.
        
        structureRevisionList.remove(structureRevisionList.size() - 1);
        
        // removals is reused for both passes and cleared in between.
        List<VvcRevision> removals = new ArrayList<VvcRevision>();
        // Creation times are compared as strings here, so a module revision is dropped only when
        // its time string exactly equals that of a structure revision.
        Set<String> structureTimestamps = new HashSet<String>();
        // For each bound artifact, these maps hold the latest binding deletion and the earliest
        // binding creation; the second pass uses them as the window in which that artifact's and
        // its neighbors' revisions count.
        Map<String, Date> bindingDeletions = new HashMap<String, Date>();
        Map<String, Date> bindingCreations = new HashMap<String, Date>();
        for (VvcRevision thisStructureRev : structureRevisionList) {
            structureTimestamps.add(thisStructureRev.getCreationTime());
        }
        for (VvcRevision thisRev : revisions) {
            // Every binding revision is removed from the result once its dates have been recorded.
            if (thisRev.isForBinding()) {
                String boundConcept = thisRev.getBoundArtifactConcept();
                // A binding revision with no predecessor counts as a creation, and the earliest
                // one per bound artifact is kept; for example, creations at 09:00 and 08:00 leave
                // 08:00.
                if (thisRev.getPredecessor() == null) {
                    Date thisDate = DateFormatUtil.dateTimeFromXsdString(thisRev.getCreationTime());
                    if (!bindingCreations.containsKey(boundConcept) || 
                            bindingCreations.get(boundConcept).after(thisDate)) {
                        bindingCreations.put(boundConcept, thisDate);
                    }
                } else if (thisRev.getSuccessor() == null && DELETED_VALUE.equals(thisRev.getRevisionUrl())) {
                    // Keep the latest binding deletion date for the bound artifact.
                    Date thisDate = DateFormatUtil.dateTimeFromXsdString(thisRev.getCreationTime());
                    if (!bindingDeletions.containsKey(boundConcept) || 
                            bindingDeletions.get(boundConcept).before(thisDate)) {
                        bindingDeletions.put(boundConcept, thisDate);
                    }
                }
                removals.add(thisRev);
            }
            // Drop module revisions made at the same time as a module structure revision.
            if (moduleUri.equals(thisRev.getConceptUrl()) && 
                    structureTimestamps.contains(thisRev.getCreationTime())) {
                removals.add(thisRev);
            } 
        }
        
        // The first-pass removals are applied before the window pass, so that pass sees only the
        // remaining revisions.
        revisions.removeAll(removals);
        removals.clear();
        
        // A revision is dropped when it, or the artifact it neighbors, falls before that
        // artifact's binding creation or after its binding deletion. For example, with a binding
        // created at 10:00, a 09:30 revision of the bound artifact is removed. Times equal to a
        // boundary are kept, because before and after are strict.
        for (VvcRevision thisRev : revisions) {
            if (bindingCreations.containsKey(thisRev.getConceptUrl()) && 
                    DateFormatUtil.dateTimeFromXsdString(thisRev.getCreationTime())
                        .before(bindingCreations.get(thisRev.getConceptUrl()))) {
                removals.add(thisRev);
            } else if (bindingCreations.containsKey(thisRev.getNeighborOf()) && 
                    DateFormatUtil.dateTimeFromXsdString(thisRev.getCreationTime())
                        .before(bindingCreations.get(thisRev.getNeighborOf()))) {
                removals.add(thisRev);
            } else if (bindingDeletions.containsKey(thisRev.getConceptUrl()) && 
                    DateFormatUtil.dateTimeFromXsdString(thisRev.getCreationTime())
                        .after(bindingDeletions.get(thisRev.getConceptUrl()))) {
                removals.add(thisRev);
            } else if (bindingDeletions.containsKey(thisRev.getNeighborOf()) && 
                    DateFormatUtil.dateTimeFromXsdString(thisRev.getCreationTime())
                        .after(bindingDeletions.get(thisRev.getNeighborOf()))) {
                removals.add(thisRev);
            }
        }
        
        // The structure revisions are added after the window pass, so binding dates never filter
        // them.
        revisions.removeAll(removals);
        
        // Add the module structure revisions.
        revisions.addAll(structureRevisionList);
        
        return revisions;
    }


}
