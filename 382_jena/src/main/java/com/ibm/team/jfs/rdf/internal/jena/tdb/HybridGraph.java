/*
 * Graph wrapper that adds generated metadata triples to the results of the wrapped graph and drops
 * stored triples that the filter rejects. For each subject, the resource-location triples name a
 * repository resource. That resource is looked up, with an optional "?revision=" state, and turned
 * into creator, modifier, date, part-of, content type, context and ETag triples. Generated lists
 * are cached per filter id and location URL. The OSGi services are resolved in the constructor and
 * used on every find.
 */
package com.ibm.team.jfs.rdf.internal.jena.tdb;

import com.hp.hpl.jena.datatypes.TypeMapper;
import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.graph.TripleMatch;
import com.hp.hpl.jena.graph.impl.GraphBase;
import com.hp.hpl.jena.sparql.core.Quad;
import com.hp.hpl.jena.sparql.graph.GraphReadOnly;
import com.hp.hpl.jena.tdb.store.GraphNamedTDB;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.util.iterator.Filter;
import com.hp.hpl.jena.vocabulary.XSD;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.jfs.cache.service.ICacheService;
import com.ibm.team.jfs.indexing.service.IHttpIndexingService;
import com.ibm.team.jfs.indexing.service.internal.IndexingContext;
import com.ibm.team.jfs.indexing.service.internal.rdf.StorageAreaDescription;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jfs.rdf.internal.jena.IHybridFilter;
import com.ibm.team.jfs.resource.IResource;
import com.ibm.team.jfs.resource.internal.Resource;
import com.ibm.team.jfs.resource.service.internal.IResourceServiceInternal;
import com.ibm.team.jfs.resource.service.internal.util.HttpResourceUtil;
import com.ibm.team.jfs.resource.service.internal.util.JFSConstants;
import com.ibm.team.jfs.resource.service.internal.util.ResourceUtil;
import com.ibm.team.jfs.sdk.common.ResourceNotFoundException;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.util.ArrayList;
import java.util.Iterator;

public class HybridGraph extends GraphBase {

    private Graph wrapped;
    IHybridFilter filter;

    IServerDescriptionService serverDescription;
    IResourceServiceInternal resourceService;
    IContributorService contributorService;
    IJPIMappingService jpiMappingService;
    IHttpIndexingService httpIndexingService;
    ICacheService cache;
    
    public HybridGraph(Graph graph,IHybridFilter filter) {
        this.wrapped=graph;
        this.filter=filter;
        try {
            serverDescription = (IServerDescriptionService) OsgiServicesManager.INSTANCE.getService(IServerDescriptionService.class, null);
            resourceService = (IResourceServiceInternal) OsgiServicesManager.INSTANCE.getService(IResourceServiceInternal.class, null);
            contributorService = (IContributorService) OsgiServicesManager.INSTANCE.getService(IContributorService.class, null);
            jpiMappingService = (IJPIMappingService) OsgiServicesManager.INSTANCE.getService(IJPIMappingService.class, null);
            httpIndexingService = (IHttpIndexingService) OsgiServicesManager.INSTANCE.getService(IHttpIndexingService.class, null);
            cache = (ICacheService) OsgiServicesManager.INSTANCE.getService(ICacheService.class, null);
        } catch (Exception e) {
            // Any failure to resolve a service surfaces as an unchecked exception, so building the
            // graph fails outright rather than leaving null services.
            throw new RuntimeException();
        }
    }

    public Graph  getWrapped() {
        return wrapped;
    }
    
    /**
     * Turns a full URL under the public URI root, or else under the Jazz Team Server URI, into a
     * local URI. The first character is always dropped, even when neither root matched, so the
     * input must be non-empty.
     */
    protected String getContextRelativeURI(String contextURL) {
        String contextURI = contextURL;
        String repoURL = serverDescription.getPublicUriRoot();
        if (Http.isCompleteRepoURL(repoURL, contextURI)) {
            contextURI = Http.getLocalURI(repoURL, contextURI);
        } else {
            String jtsURI = serverDescription.getJazzTeamServerURI();
            if (Http.isCompleteRepoURL(jtsURI, contextURI)) {
                contextURI = Http.getLocalURI(jtsURI, contextURI);
            }
        }
        return contextURI.substring(1);
    }
    
    
    @Override
    protected ExtendedIterator<Triple> graphBaseFind(TripleMatch m) {
      
        // Generated triples come after the stored ones, and both pass through the same drop
        // filter.
        return wrapped.find(m).andThen(getSystemPredicates(m).iterator()).filterDrop(new Filter<Triple>() {
            
            @Override
            public boolean accept(Triple o) {
                // A triple is dropped only when it occurs in at least one graph of the underlying
                // dataset and the filter accepts none of those graphs. The loop returns as soon as
                // one accepted graph is found. A triple found in no graph, such as a generated
                // one, leaves reject false and is kept. Graphs that are not GraphNamedTDB keep
                // everything.
                if (HybridGraph.this.getWrapped() instanceof  GraphNamedTDB) {
                  
                  Iterator<Quad> it = ((GraphNamedTDB)HybridGraph.this.getWrapped()).getDataset().find(Node.ANY, o.getSubject(), o.getPredicate(), o.getObject());
                    boolean reject = false;
                    while (it.hasNext()) {
                        Quad q = it.next();
                        reject = !filter.accept(q.getGraph());
                        if (!reject) {
                            return  false;
                        }
                    }
                    return reject;
                }
                
                return false;
            }
        });
       
    }
    
    /**
     * Builds the generated triples for a find. A read-only wrapped graph gets none. A concrete
     * system predicate gets only the generated triples whose predicate and object fit the match. A
     * null or ANY predicate gets every generated triple for the matching subjects. Any other
     * concrete predicate gets an empty list.
     */
    private ArrayList<Triple> getSystemPredicates(TripleMatch m) {
        ArrayList<Triple> system = new ArrayList<Triple>();
        if (wrapped instanceof GraphReadOnly) {
            return system;
        }
        if (m.getMatchPredicate() != null && m.getMatchPredicate().isURI() && isSystemPredicate(m.getMatchPredicate().getURI())) {
                Node resourceURI = Node.createURI(JFSConstants.JAZZ_RESOURCE_LOCATION); 
            
                ExtendedIterator<Triple> locationURI = wrapped.find(m.getMatchSubject(), resourceURI, Node.ANY);
                try {
                    while (locationURI.hasNext()) {
                        Triple oneLocation = locationURI.next();
                        
                        String urlWithRevision = oneLocation.getObject().getURI();
                        IResource resource=null;
                        // The cache is keyed by filter id and then by the location URL, revision
                        // included. A cached empty list still counts as a hit, so the resource is
                        // not looked up again.
                        ArrayList<Triple> systemPredicates = (ArrayList<Triple>) cache.get(filter.getFilterId(), urlWithRevision);
                        if (systemPredicates==null) {
                            String url = urlWithRevision;
                            // Example: ".../res?revision=abc" splits into url ".../res" and
                            // revisionId "abc". A marker at index 0 is not treated as a revision.
                            int revisionIndex = url.indexOf("?revision=");
                            String revisionId = null;
                            if (revisionIndex>0) {
                                revisionId = url.substring(revisionIndex+"?revision=".length(), url.length());
                                url = url.substring(0,revisionIndex);
                            }
                            
                            
                            resource = resourceService.getResourceByUriNoAccessCheck(getContextRelativeURI(url));
                            if (revisionIndex>0) {
                                resource = getRevision(resource, revisionId);
                            }
                                                
                        }
                        // An unresolved resource is skipped without caching, so a later find tries
                        // the lookup again.
                        if (resource==null && systemPredicates==null) {
                            continue;
                        }
                        if (systemPredicates==null) {
                            systemPredicates = getSystemPredicates((Resource)resource, oneLocation.getSubject());
                            cache.set(filter.getFilterId(), urlWithRevision,systemPredicates);
                        }
                        for (Triple triple : systemPredicates) {
                            
                            
                            // A null or ANY node in the match counts as a wildcard for predicate
                            // and object.
                            if ((m.getMatchPredicate() == null || triple.getPredicate().equals(m.getMatchPredicate()) || m.getMatchPredicate().equals(Node.ANY)) && (m.getMatchObject() == null || triple.getObject().equals(m.getMatchObject()) || m.getMatchObject().equals(Node.ANY))) {
                                system.add(triple);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure during lookup, revision resolution or generation is rethrown
                    // unchecked, which aborts the whole find.
                    throw new RuntimeException();
                }                
        } else {
            // This branch mirrors the one above, but adds each generated triple with no predicate
            // or object test.
            if (m.getMatchPredicate() == null || m.getMatchPredicate().equals(Node.ANY)) {
                Node resourceURI = Node.createURI(JFSConstants.JAZZ_RESOURCE_LOCATION); 
                
                ExtendedIterator<Triple> locationURI = wrapped.find(m.getMatchSubject(), resourceURI, Node.ANY);
                try {
                    while (locationURI.hasNext()) {
                        Triple oneLocation = locationURI.next();
                        String urlWithRevision = oneLocation.getObject().getURI();
                        IResource resource=null;
                        ArrayList<Triple> systemPredicates = (ArrayList<Triple>) cache.get(filter.getFilterId(), urlWithRevision);
                        if (systemPredicates==null) {
                            String url = urlWithRevision;
                            int revisionIndex = url.indexOf("?revision=");
                            String revisionId = null;
                            if (revisionIndex>0) {
                                revisionId = url.substring(revisionIndex+"?revision=".length(), url.length());
                                url = url.substring(0,revisionIndex);
                            }
                            
                            
                            resource = resourceService.getResourceByUriNoAccessCheck(getContextRelativeURI(url));
                            if (revisionIndex>0) {
                                resource = getRevision(resource, revisionId);
                            }
                                                
                        }
                        if (resource==null && systemPredicates==null) {
                            continue;
                        }
                        if (systemPredicates==null) {
                            systemPredicates = getSystemPredicates((Resource)resource, oneLocation.getSubject());
                            cache.set(filter.getFilterId(), urlWithRevision,systemPredicates);
                        }
                        
                        system.addAll(systemPredicates);
                    }
                } catch (Exception e) {
                    throw new RuntimeException();
                }             
            }
        }
        return system;
        
    }
    
    /**
     * Returns an empty list unless the resource lies outside an application storage area and bit 2
     * of its storage area's system index scope is clear. Example: a scope of 5 gives 5 & 2 = 0, so
     * triples are generated, while a scope of 3 gives 2, so none are. Contributor handles become
     * URIs, which are then mapped to JPIs.
     */
    private ArrayList<Triple> getSystemPredicates(Resource resource, Node subject) throws TeamRepositoryException  {
   
        ArrayList<Triple> system = new ArrayList<Triple>();
        IndexingContext context = httpIndexingService.getIndexingContext();
        StorageAreaDescription storageDescription = context.getStorageAreaDescription(context.storageAreaPrefix(ResourceUtil.computeOriginalUri(resource)));
        // Only when the storage area's system index scope does not have bit 2 set
        if (!resource.isApplicationStorageArea() && (storageDescription.getSystemIndexScope() & 2) == 0) {
            String userURI=null;
            IContributorHandle modifierHandle = resource.getModifiedBy();
            if (modifierHandle!=null) {
                userURI = contributorService.getURIForContributor(modifierHandle);
                String userJPI = jpiMappingService.urlToJpi(userURI);
                system.add(new Triple(subject, Node.createURI(JFSConstants.DC_MODIFIED_BY), Node.createURI(userJPI)));
            }
            IContributorHandle creatorHandle = resource.getCreator();
            if (creatorHandle!=null) {
                // When the creator has the same item id as the modifier, the modifier's URI is
                // reused and the second contributor lookup is skipped.
                if (userURI!=null && ((modifierHandle.getItemId().equals(creatorHandle.getItemId())))) {                                        
                    String userJPI = jpiMappingService.urlToJpi(userURI);
                    system.add(new Triple(subject, Node.createURI(JFSConstants.DC_CREATOR), Node.createURI(userJPI)));
                } else {
                    userURI = contributorService.getURIForContributor(creatorHandle);
                    String userJPI = jpiMappingService.urlToJpi(userURI);
                    system.add(new Triple(subject, Node.createURI(JFSConstants.DC_CREATOR), Node.createURI(userJPI)));
                }
            }
            java.sql.Timestamp modified = resource.getModified();
            if (modified!=null) {
                Node res = Node.createLiteral(DateFormatterUtil.formatTimeXSD(modified),
                        TypeMapper.getInstance().getSafeTypeByName(XSD.dateTime.getURI()));
                            
                system.add(new Triple(subject, Node.createURI(JFSConstants.DC_MODIFIED), res));
            }
            // When no creation time is set, the modification time is also used as the created
            // value.
            java.sql.Timestamp created = resource.getCreated();
            if (created!=null) {
                Node res = Node.createLiteral(DateFormatterUtil.formatTimeXSD(created),
                        TypeMapper.getInstance().getSafeTypeByName(XSD.dateTime.getURI()));
                            
                system.add(new Triple(subject, Node.createURI(JFSConstants.DC_CREATED), res));
            } else {
                Node res = Node.createLiteral(DateFormatterUtil.formatTimeXSD(modified),
                        TypeMapper.getInstance().getSafeTypeByName(XSD.dateTime.getURI()));    
                system.add(new Triple(subject, Node.createURI(JFSConstants.DC_CREATED), res));
            }
            if (!resource.isApplicationStorageArea()) {
                system.add(new Triple(subject, Node.createURI(JFSConstants.DC_IS_PART_OF), Node.createURI((context.frontsideStorageAreaURI(context.storageAreaPrefix(ResourceUtil.computeOriginalUri(resource)))))));
            }
            String contentType = resource.getContentType();
            if (contentType!=null) {
                system.add(new Triple(subject, Node.createURI(JFSConstants.DC_CONTENT_TYPE), Node.createLiteral(contentType)));
            }
            String contextJPI = context.getContextJPI(resource);
            if (contextJPI!=null) {
                system.add(new Triple(subject, Node.createURI(JFSConstants.JAZZ_RESOURCE_CONTEXT), Node.createURI(contextJPI)));
            }
            // The ETag triple is added for every resource that gets generated triples.
            system.add(new Triple(subject, Node.createURI(JFSConstants.JAZZ_ETAG), Node.createLiteral(HttpResourceUtil.getETag(resource))));

        }
        return system;
        
    }

   
    /**
     * Lists the eight predicates that getSystemPredicates can generate, compared by exact URI
     * string. A match on one of these chooses the filtered branch in the find path.
     */
    private boolean isSystemPredicate(String predicate) {
        if (predicate.equals(JFSConstants.DC_MODIFIED_BY)) {
            return true;
        }
        if (predicate.equals(JFSConstants.DC_CREATOR)) {
            return true;
        }
        if (predicate.equals(JFSConstants.DC_MODIFIED)) {
            return true;
        }
        if (predicate.equals(JFSConstants.DC_CREATED)) {
            return true;
        }
        if (predicate.equals(JFSConstants.DC_IS_PART_OF)) {
            return true;
        }
        if (predicate.equals(JFSConstants.DC_CONTENT_TYPE)) {
            return true;
        }
        if (predicate.equals(JFSConstants.JAZZ_RESOURCE_CONTEXT)) {
            return true;
        }
        if (predicate.equals(JFSConstants.JAZZ_ETAG)) {
            return true;
        }
        return false;
    }
    
    /**
     * Resolves a revision by setting the state id on the handle returned by getStateHandle and
     * loading that state. A revision that is not a valid UUID, a missing state, or a state that
     * has a change id each become ResourceNotFoundException.
     */
    private IResource getRevision(IResource item,  String revision) throws ResourceNotFoundException, TeamRepositoryException {
        IAuditableHandle handle = (IAuditableHandle) (Object) item.getStateHandle();
        UUID stateId = null;
        try {
            stateId = UUID.valueOf(revision);
        } catch (IllegalArgumentException e) {
            throw new ResourceNotFoundException();
        } 
        ((AuditableHandle)handle).setStateId(stateId);
        try {
            IResource state = resourceService.getResourceStateByHandle(handle);

            if (state == null || ResourceUtil.getChangeId(state,resourceService.isFlattenedModel()) != null) {
                throw new ResourceNotFoundException();
            }
            return state; 
        } catch (ItemNotFoundException e) {
            throw new ResourceNotFoundException();
        }
    }
 

   

}
