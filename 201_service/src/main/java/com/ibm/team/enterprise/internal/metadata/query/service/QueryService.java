/*
 * Saves, reads, renames and deletes stored metadata queries and attribute definitions as resources
 * in two storage namespaces, "teamz_query" and "teamz_attribute", through ResourceUtil using the
 * calling user's OAuth details. Each public storage method gets those details first, then does its
 * storage work inside a transaction. The query-writing and query-deleting methods also route that
 * work through the project area's server process, so process advice runs before the matching
 * do-method. After several writes the code polls a SPARQL endpoint through runQuery until the
 * change shows up or the trial limit runs out.
 */
package com.ibm.team.enterprise.internal.metadata.query.service;

import com.ibm.team.enterprise.internal.metadata.query.common.MetadataQuery;
import com.ibm.team.enterprise.internal.metadata.query.common.RdfXmlConverter2;
import com.ibm.team.enterprise.internal.metadata.query.common.Util;
import com.ibm.team.enterprise.internal.metadata.query.common.process.ProcessConstants;
import com.ibm.team.enterprise.internal.metadata.query.service.nls.Messages;
import com.ibm.team.enterprise.jfs.commons.OAuthInfo;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.jfs.commons.query.Query;
import com.ibm.team.enterprise.jfs.commons.storage.Resource;
import com.ibm.team.enterprise.metadata.query.common.Attribute;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.common.IMetadataQuery;
import com.ibm.team.enterprise.metadata.query.common.service.IQueryService;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResultFeedParser;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProjectOperation;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Query resources are found by a slug built from project area UUID and query name, so a query's
 * name and project area together decide where it is stored. Attributes are located through their
 * own slug, and old or deleted attributes through a slug made from their ID.
 */
public class QueryService extends OAuthTeamRawService implements IQueryService {

    /**
     * Sets how long each polling loop keeps repeating. Because of how the counters start, the
     * query loops run their body up to 11 times and the attribute loops up to 10 times.
     */
    private static final int MAX_NUM_TRIAL = 10;
    /**
     * Pause in milliseconds before every poll of the query server, and before the one-time
     * attribute lookup in getAttributes.
     */
    private static final int WAIT_BEFORE_TRY = 500;

    /**
     * Returns the stored RDF/XML text of one named query in a project area. Unlike the writing
     * methods, this passes true to runInTransaction, and it does no process advice.
     */
    @Override
    public String getQuery(String projectAreaUUID, String name) throws TeamRepositoryException {
        // The OAuth details are taken on the calling thread, outside the transaction, and the
        // anonymous runnable captures them.
        final OAuthInfo oauthInfo = setupOAuthForCurrentUser();

        ITransactionService ts = (ITransactionService) this.getService(ITransactionService.class);
        return ts.runInTransaction(true, new ITransactionRunnable<String>() {

            public String run() throws TeamRepositoryException {
                try {
                    String slug = MetadataQuery.generateSlug(projectAreaUUID, name);
                    ResourceUtil rUtil = new ResourceUtil(oauthInfo);
                    Resource resource = rUtil.getResource("teamz_query", slug); //$NON-NLS-1$
                    // A missing resource is reported as a not-found error that carries the query
                    // name. The catch below then wraps it like any other exception.
                    if (resource == null) {
                        throw new TeamRepositoryException(NLS.bind(Messages.QueryService_QUERY_NOT_EXIST, name));
                    }
                    return ResourceUtil.getStringFromStream(resource.getContent());
                } catch (Exception e) {
                    throw new TeamRepositoryException(e);
                }
            }
        });
    }


    /**
     * Parses the RDF/XML into a query, looks up its project area, and runs the save as a process
     * operation so configured advice can allow or block it. The report that adviseAndExecute
     * returns is passed back unchanged; the operation's own run returns null.
     */
    @Override
    public IOperationReport saveQuery(final String rdfxml, final boolean overwrite) throws TeamRepositoryException {
        final OAuthInfo oauthInfo = setupOAuthForCurrentUser();

        // Parsing happens before the operation is built, so malformed input fails before any
        // process advice runs.
        final IMetadataQuery query = RdfXmlConverter2.toMetadataQuery(rdfxml);

        // get the process area
        IProjectArea pa = getProjectArea(query.getProjectAreaUUID());

        // execute the saving query work via server process
        final IProcessServerService sps = (IProcessServerService) this.getService(IProcessServerService.class);
        IServerProcess sp = sps.getServerProcess(pa);
        ProjectOperation projectOperation = new ProjectOperation(
                "com.ibm.teamz.dep.query.server.saveQuery", null, //$NON-NLS-1$
                pa) {

            public IOperationReport run(IBehaviorConfiguration config, IProgressMonitor monitor)
                    throws TeamRepositoryException {
                doSaveQuery(query, overwrite, oauthInfo);
                return null;
            }

            // The action ID for creating a query, which process configuration can attach advice
            // to.
            public String[] getActions() {
                return ProcessConstants.SAVE_QUERY_OPERATION_CREATE_ACTION;
            }
        };

        IOperationReport report = sp.adviseAndExecute(projectOperation);
        return report;
    }


    /**
     * Creates the query resource, or replaces it when creation throws HttpException and overwrite
     * is true, then waits until the query server lists the name. With overwrite false, an existing
     * query makes the save fail instead.
     */
    protected void doSaveQuery(final IMetadataQuery query, final boolean overwrite, final OAuthInfo oauthInfo)
            throws TeamRepositoryException {
        ITransactionService ts = (ITransactionService) this.getService(ITransactionService.class);
        ts.runInTransaction(false, new ITransactionRunnable() {

            public Object run() throws TeamRepositoryException {
                try {
                    ResourceUtil rUtil = new ResourceUtil(oauthInfo);

                    try {
                        // The namespace is fetched or created on each call, so the first save into
                        // an empty store also sets up "teamz_query".
                        rUtil.createResource(createQueryNamespace(rUtil), query.getSlug(),
                                query.getStoragePresentation());
                    } catch (HttpException e) {
                        // Only an HttpException from createResource leads to the update path. Any
                        // other exception goes straight to the outer catch.
                        if (!overwrite) {
                            throw new TeamRepositoryException(e);
                        }
                        rUtil.updateResource("teamz_query", query.getSlug(), //$NON-NLS-1$
                                query.getStoragePresentation());
                    }
                    // Blocks for up to about 5.5 seconds (11 polls of 500 ms) so callers that list
                    // queries right after saving see the new one. A timeout here is silent.
                    ensureQueryExist(query.getProjectAreaUUID(), query.getName());
                } catch (Exception e) {
                    // Any exception whose message contains " 409 " is turned into a
                    // duplicate-query error naming the query; every other failure is wrapped as it
                    // is.
                    if (e.getMessage() != null && e.getMessage().contains(" 409 ") && query != null) {
                        throw new TeamRepositoryException(NLS.bind(Messages.QueryService_DUPLICATE_QUERY, query.getName()));
                    } else {
                        throw new TeamRepositoryException(e);
                    }
                }
                return null;
            }
        });
    }


    /**
     * Works like saveQuery, but the operation carries the modify action and the work replaces a
     * query that may also have been renamed (oldName). It uses the same operation ID as saveQuery.
     */
    @Override
    public IOperationReport modifyQuery(final String rdfxml, final String oldName) throws TeamRepositoryException {
        final OAuthInfo oauthInfo = setupOAuthForCurrentUser();

        final IMetadataQuery query = RdfXmlConverter2.toMetadataQuery(rdfxml);

        // get the process area
        IProjectArea pa = getProjectArea(query.getProjectAreaUUID());

        // execute the saving query work via server process
        final IProcessServerService sps = (IProcessServerService) this.getService(IProcessServerService.class);
        IServerProcess sp = sps.getServerProcess(pa);
        ProjectOperation projectOperation = new ProjectOperation(
                "com.ibm.teamz.dep.query.server.saveQuery", null, //$NON-NLS-1$
                pa) {

            public IOperationReport run(IBehaviorConfiguration config, IProgressMonitor monitor)
                    throws TeamRepositoryException {
                doModifyQuery(query, oldName, oauthInfo);
                return null;
            }

            public String[] getActions() {
                return ProcessConstants.SAVE_QUERY_OPERATION_MODIFY_ACTION;
            }
        };

        IOperationReport report = sp.adviseAndExecute(projectOperation);
        return report;
    }


    /**
     * When the name is unchanged, the existing resource is updated in place. Otherwise a resource
     * is created under the new slug and the one under oldName's slug is deleted. No visibility
     * polling follows either branch.
     */
    protected void doModifyQuery(final IMetadataQuery query, final String oldName, final OAuthInfo oauthInfo)
            throws TeamRepositoryException {
        ITransactionService ts = (ITransactionService) this.getService(ITransactionService.class);
        ts.runInTransaction(false, new ITransactionRunnable() {

            public Object run() throws TeamRepositoryException {
                try {
                    ResourceUtil rUtil = new ResourceUtil(oauthInfo);
                    if (query.getName().equals(oldName)) {
                        rUtil.updateResource("teamz_query", query.getSlug(), //$NON-NLS-1$
                                query.getStoragePresentation());
                    }
                    else {
                        // Creating before deleting means that if creation fails, for example
                        // because the new name is taken, the exception skips the delete and the
                        // old query is kept.
                        rUtil.createResource(createQueryNamespace(rUtil), query.getSlug(),
                                query.getStoragePresentation());
                        // The old slug is rebuilt from the query's current project area UUID, so
                        // this assumes the query has not moved to another project area.
                        String oldSlug = MetadataQuery.generateSlug(query.getProjectAreaUUID(), oldName);
                        rUtil.deleteResource("teamz_query", oldSlug); //$NON-NLS-1$
                    }
                } catch (Exception e) {
                    throw new TeamRepositoryException(e);
                }
                return null;
            }
        });
    }


    /**
     * Deletes one named query after process advice for the delete action. Unlike saveQuery, the
     * operation report is discarded and nothing is returned.
     */
    @Override
    public void deleteQuery(final String projectAreaUUID, final String name) throws TeamRepositoryException {
        final OAuthInfo oauthInfo = setupOAuthForCurrentUser();

        // get the process area
        IProjectArea pa = getProjectArea(projectAreaUUID);

        // execute the deleting query work via server process
        final IProcessServerService sps = (IProcessServerService) this.getService(IProcessServerService.class);
        IServerProcess sp = sps.getServerProcess(pa);
        ProjectOperation projectOperation = new ProjectOperation(
                "com.ibm.teamz.dep.query.server.deleteQuery", null, //$NON-NLS-1$
                pa) {

            public IOperationReport run(IBehaviorConfiguration config, IProgressMonitor monitor)
                    throws TeamRepositoryException {
                doDeleteQuery(projectAreaUUID, name, oauthInfo);
                return null;
            }

            public String[] getActions() {
                return ProcessConstants.DELETE_QUERY_OPERATION_DELETE_ACTION;
            }
        };

        sp.adviseAndExecute(projectOperation);
    }


    /**
     * Deletes the resource, then polls until the query server no longer lists the name, for up to
     * about 5.5 seconds.
     */
    protected void doDeleteQuery(final String projectAreaUUID, final String name, final OAuthInfo oauthInfo)
            throws TeamRepositoryException {
        ITransactionService ts = (ITransactionService) this.getService(ITransactionService.class);
        ts.runInTransaction(false, new ITransactionRunnable() {

            public Object run() throws TeamRepositoryException {
                try {
                    String slug = MetadataQuery.generateSlug(projectAreaUUID, name);
                    ResourceUtil rUtil = new ResourceUtil(oauthInfo);
                    rUtil.deleteResource("teamz_query", slug); //$NON-NLS-1$
                    ensureQueryNotExist(projectAreaUUID, name);
                } catch (Exception e) {
                    throw new TeamRepositoryException(e);
                }
                return null;
            }
        });
    }


    /**
     * Bulk form of deleteQuery: one process operation and one advice check cover every name in the
     * array.
     */
    @Override
    public void deleteQueries(final String projectAreaUUID, final String[] names) throws TeamRepositoryException {
        final OAuthInfo oauthInfo = setupOAuthForCurrentUser();

        // get the process area
        IProjectArea pa = getProjectArea(projectAreaUUID);

        // execute the deleting queries work via server process
        final IProcessServerService sps = (IProcessServerService) this.getService(IProcessServerService.class);
        IServerProcess sp = sps.getServerProcess(pa);
        ProjectOperation projectOperation = new ProjectOperation(
                "com.ibm.teamz.dep.query.server.deleteQuery", null, //$NON-NLS-1$
                pa) {

            public IOperationReport run(IBehaviorConfiguration config, IProgressMonitor monitor)
                    throws TeamRepositoryException {
                doDeleteQueries(projectAreaUUID, names, oauthInfo);
                return null;
            }

            public String[] getActions() {
                return ProcessConstants.DELETE_QUERY_OPERATION_DELETE_ACTION;
            }
        };

        sp.adviseAndExecute(projectOperation);
    }


    /**
     * Issues all deletions first and only then polls for each name, so the propagation waits
     * overlap instead of adding up per deletion. An empty array does nothing. The first failing
     * deletion stops the loop, and the transaction reports it.
     */
    protected void doDeleteQueries(final String projectAreaUUID, final String[] names, final OAuthInfo oauthInfo)
            throws TeamRepositoryException {
        // wrap service calls into transactions
        ITransactionService ts = (ITransactionService) this.getService(ITransactionService.class);
        ts.runInTransaction(false, new ITransactionRunnable() {

            public Object run() throws TeamRepositoryException {
                try {
                    for (String name : names) {
                        String slug = MetadataQuery.generateSlug(projectAreaUUID, name);
                        ResourceUtil rUtil = new ResourceUtil(oauthInfo);
                        rUtil.deleteResource("teamz_query", slug); //$NON-NLS-1$
                    }
                    for (String name : names) {
                        // Each name is polled separately, so the worst case is about 5.5 seconds
                        // times the number of names. Names that are already gone usually clear on
                        // the first poll.
                        ensureQueryNotExist(projectAreaUUID, name);
                    }
                } catch (Exception e) {
                    throw new TeamRepositoryException(e);
                }
                return null;
            }
        });
    }


    /**
     * Renames a query under advice for the save operation's modify action, the same action
     * modifyQuery uses.
     */
    @Override
    public void renameQuery(final String projectAreaUUID, final String name, final String destination)
            throws TeamRepositoryException {
        final OAuthInfo oauthInfo = setupOAuthForCurrentUser();

        // get the process area
        IProjectArea pa = getProjectArea(projectAreaUUID);

        // execute the saving query work via server process
        final IProcessServerService sps = (IProcessServerService) this.getService(IProcessServerService.class);
        IServerProcess sp = sps.getServerProcess(pa);
        ProjectOperation projectOperation = new ProjectOperation(
                "com.ibm.teamz.dep.query.server.saveQuery", null, //$NON-NLS-1$
                pa) {

            public IOperationReport run(IBehaviorConfiguration config, IProgressMonitor monitor)
                    throws TeamRepositoryException {
                doRenameQuery(projectAreaUUID, name, destination, oauthInfo);
                return null;
            }

            public String[] getActions() {
                return ProcessConstants.SAVE_QUERY_OPERATION_MODIFY_ACTION;
            }
        };

        sp.adviseAndExecute(projectOperation);
    }


    /**
     * Reads the stored query, parses it, sets the new name, stores it as a new resource, deletes
     * the original, then waits for both changes to show on the query server.
     */
    protected void doRenameQuery(final String projectAreaUUID, final String name,
            final String destination, final OAuthInfo oauthInfo) throws TeamRepositoryException {
        // wrap service calls into transactions
        ITransactionService ts = (ITransactionService) this.getService(ITransactionService.class);
        ts.runInTransaction(false, new ITransactionRunnable() {

            public Object run() throws TeamRepositoryException {
                try {
                    // get current query content
                    String slug = MetadataQuery.generateSlug(projectAreaUUID, name);
                    ResourceUtil rUtil = new ResourceUtil(oauthInfo);
                    Resource resource = rUtil.getResource("teamz_query", slug); //$NON-NLS-1$
                    if (resource == null) {
                        // Throwing here, before any write, leaves the store untouched when the
                        // source query does not exist.
                        throw new TeamRepositoryException(NLS.bind(Messages.QueryService_QUERY_NOT_EXIST, name));
                    }
                    String content = ResourceUtil.getStringFromStream(resource.getContent());
                    // The rest of the stored content is copied unchanged; only the name differs
                    // from the original.
                    IMetadataQuery destinationQuery = RdfXmlConverter2.toMetadataQuery(content);
                    destinationQuery.setName(destination);
                    // As in doModifyQuery, the create comes before the delete, so a clash with an
                    // existing destination name aborts the rename before the original is removed.
                    rUtil.createResource(createQueryNamespace(rUtil), destinationQuery.getSlug(),
                            destinationQuery.getStoragePresentation());
                    rUtil.deleteResource("teamz_query", slug); //$NON-NLS-1$
                    // The two waits run one after the other, so a rename can block for up to about
                    // 11 seconds in total.
                    ensureQueryExist(projectAreaUUID, destination);
                    ensureQueryNotExist(projectAreaUUID, name);
                } catch (Exception e) {
                    throw new TeamRepositoryException(e);
                }
                return null;
            }
        });
    }


    /**
     * Saves one attribute definition from its RDF/XML, with the same create-then-optionally-update
     * rule as doSaveQuery. There is no project area and no process advice, only a transaction.
     */
    public void saveAttribute(final String content, boolean overwrite) throws TeamRepositoryException {
        final OAuthInfo oauthInfo = setupOAuthForCurrentUser();
        
        // wrap service calls into transactions
        ITransactionService ts = (ITransactionService) this.getService(ITransactionService.class);
        ts.runInTransaction(false, new ITransactionRunnable<Object>() {

            public Object run() throws TeamRepositoryException {
                try {
                    IAttribute attr = RdfXmlConverter2.toAttribute(content);
                    ResourceUtil rUtil = new ResourceUtil(oauthInfo);
                    try {
                        rUtil.createResource(createAttributeNamespace(rUtil), attr.getSlug(), attr.getStoragePresentation());
                    } catch(HttpException e){
                        if (!overwrite)
                            throw new TeamRepositoryException(e);
                        rUtil.updateResource("teamz_attribute", attr.getSlug(), attr.getStoragePresentation()); //$NON-NLS-1$
                    }
                    // Waits, for up to 10 polls of 500 ms, until the attribute's UUID appears in
                    // the query server's results. This also runs after an update, when the ID is
                    // usually already present.
                    ensureAttributeExist(attr.getAttributeId().getUuidValue());
                } catch (Exception e) {
                    throw new TeamRepositoryException(e);
                }
                return null;
            }
        });
    }


    /**
     * Saves several attribute definitions in one transaction. Before each is stored, it reuses the
     * ID of an existing attribute with the same display name and namespace.
     */
    public void saveAttributes(final String[] content, boolean overwrite) throws TeamRepositoryException {
        final OAuthInfo oauthInfo = setupOAuthForCurrentUser();
        
        // wrap service calls into transactions
        ITransactionService ts = (ITransactionService) this.getService(ITransactionService.class);
        ts.runInTransaction(false, new ITransactionRunnable<Object>() {

            public Object run() throws TeamRepositoryException {
                try {
                    // look up all available attributes
                    List<IAttribute> existAttrs = getAttributes();

                    List<String> attributeIds = new ArrayList<String>();
                    ResourceUtil rUtil = new ResourceUtil(oauthInfo);
                    for (String next : content) {
                        IAttribute thisAttr = RdfXmlConverter2.toAttribute(next);
                        // Must run before createResource because the reused ID decides the slug. A
                        // definition that matches an existing one therefore collides, and follows
                        // the overwrite rule instead of creating a duplicate.
                        thisAttr = fixAttributeId(existAttrs, thisAttr);

                        try {
                            rUtil.createResource(createAttributeNamespace(rUtil), thisAttr.getSlug(), thisAttr.getStoragePresentation());
                            // Only newly created IDs are collected. Updated attributes already
                            // existed on the query server, so they are not waited for.
                            attributeIds.add(thisAttr.getAttributeId().getUuidValue());
                        } catch(HttpException e){
                            // Without overwrite, the first collision aborts the loop; entries
                            // before it have already been written.
                            if (!overwrite)
                                throw new TeamRepositoryException(e);
                            rUtil.updateResource("teamz_attribute", thisAttr.getSlug(), thisAttr.getStoragePresentation()); //$NON-NLS-1$
                        }
                    }
                    ensureAttributesExist(attributeIds);
                } catch (Exception e) {
                    throw new TeamRepositoryException(e);
                }
                return null;
            }
        });
    }


    /**
     * Updates an attribute in place when its ID still equals oldId. Otherwise it creates it under
     * the new ID's slug and deletes the one derived from oldId, create first so a failed create
     * keeps the old entry.
     */
    public void modifyAttribute(final String content, final String oldId) throws TeamRepositoryException {
        final OAuthInfo oauthInfo = setupOAuthForCurrentUser();
        
        // wrap service calls into transactions
        ITransactionService ts = (ITransactionService) this.getService(ITransactionService.class);
        ts.runInTransaction(false, new ITransactionRunnable<Object>() {

            public Object run() throws TeamRepositoryException {
                try {
                    IAttribute attr = RdfXmlConverter2.toAttribute(content);
                    ResourceUtil rUtil = new ResourceUtil(oauthInfo);
                    if (attr.getAttributeId().getUuidValue().equals(oldId)) {
                        rUtil.updateResource("teamz_attribute", attr.getSlug(), attr.getStoragePresentation()); //$NON-NLS-1$
                    }
                    else {
                        rUtil.createResource(createAttributeNamespace(rUtil), attr.getSlug(), attr.getStoragePresentation());
                        String oldSlug = Attribute.generateSlug(oldId);
                        rUtil.deleteResource("teamz_attribute", oldSlug); //$NON-NLS-1$
                    }
                } catch (Exception e) {
                    throw new TeamRepositoryException(e);
                }
                return null;
            }
        });
    }


    /**
     * Deletes one attribute by ID. Unlike query deletion, it neither waits for the query server
     * nor goes through process advice.
     */
    public void deleteAttribute(final String id) throws TeamRepositoryException {
        final OAuthInfo oauthInfo = setupOAuthForCurrentUser();
        
        // wrap service calls into transactions
        ITransactionService ts = (ITransactionService) this.getService(ITransactionService.class);
        ts.runInTransaction(false, new ITransactionRunnable<Object>() {

            public Object run() throws TeamRepositoryException {
                try {
                    String slug = Attribute.generateSlug(id);
                    ResourceUtil rUtil = new ResourceUtil(oauthInfo);
                    rUtil.deleteResource("teamz_attribute", slug); //$NON-NLS-1$
                } catch (Exception e) {
                    throw new TeamRepositoryException(e);
                }
                return null;
            }
        });
    }


    /**
     * Deletes each attribute in order in one transaction. The first failure stops the loop and is
     * wrapped.
     */
    public void deleteAttributes(final String[] ids) throws TeamRepositoryException {
        final OAuthInfo oauthInfo = setupOAuthForCurrentUser();
        
        // Built outside the transaction and shared by every iteration, unlike the query methods,
        // which create one per use.
        final ResourceUtil rUtil = new ResourceUtil(oauthInfo);
        // wrap service calls into transactions
        ITransactionService ts = (ITransactionService) this.getService(ITransactionService.class);
        ts.runInTransaction(false, new ITransactionRunnable<Object>() {

            public Object run() throws TeamRepositoryException {
                try {
                    for (String id : ids) {
                        String slug = Attribute.generateSlug(id);
                        rUtil.deleteResource("teamz_attribute", slug); //$NON-NLS-1$
                    }
                } catch (Exception e) {
                    throw new TeamRepositoryException(e);
                }
                return null;
            }
        });
    }


    /**
     * Returns the "teamz_query" namespace, creating it on first use. Writers call this before
     * createResource so the target namespace exists.
     */
    private Resource createQueryNamespace(ResourceUtil rUtil) throws Exception {
        Resource namespace = rUtil.getNamespace("teamz_query"); //$NON-NLS-1$
        if (namespace == null) {
            namespace = rUtil.createNamespace("teamz_query"); //$NON-NLS-1$
        }
        return namespace;
    }


    /**
     * Same get-or-create rule for the "teamz_attribute" namespace.
     */
    private Resource createAttributeNamespace(ResourceUtil rUtil) throws Exception {
        Resource namespace = rUtil.getNamespace("teamz_attribute"); //$NON-NLS-1$
        if (namespace == null) {
            namespace = rUtil.createNamespace("teamz_attribute"); //$NON-NLS-1$
        }
        return namespace;
    }


    /**
     * Runs a SPARQL SELECT as the current user and returns the raw result text. The polling
     * helpers parse that text as UTF-8 into SelectResult rows, and any failure becomes a
     * TeamRepositoryException.
     */
    public String runQuery(String sparql) throws TeamRepositoryException {
        final OAuthInfo oauthInfo = setupOAuthForCurrentUser();
        
        Query q = new Query(oauthInfo);
        try {
            return q.performSELECTQuery(sparql);
        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        }
    }
    
    
    /**
     * Loads every attribute the query server knows, for matching in fixAttributeId. The
     * repository's public URL goes to Util.parseAttributes along with the parsed rows.
     */
    private List<IAttribute> getAttributes() throws TeamRepositoryException {
        try {
            SelectResultFeedParser parser = new SelectResultFeedParser();
            String sparqlQuery = Util.getAttributeSparql();
            // wait the latest attribute to be available on query server
            sleep(WAIT_BEFORE_TRY);
            List<SelectResult> results = parser.parse(new ByteArrayInputStream(runQuery(sparqlQuery).getBytes("UTF-8"))); //$NON-NLS-1$
            return Util.parseAttributes(results, getPublicRepositoryURL());
        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        }
    }
    
    
    /**
     * Takes the ID of the first existing attribute whose display name and namespace both equal
     * those of thisAttr. The change is made to thisAttr itself, which is then returned; with no
     * match, it keeps the ID it was parsed with.
     */
    private IAttribute fixAttributeId(List<IAttribute> existAttrs, IAttribute thisAttr) {
        for (IAttribute next : existAttrs) {
            if (next.getDisplayName().equals(thisAttr.getDisplayName())
                    && next.getNamespace().equals(thisAttr.getNamespace())) {
                thisAttr.setAttributeId(next.getAttributeId());
                break;
            }
        }
        return thisAttr;
    }
    
    
    /**
     * Builds a handle from the UUID string with no state ID and fetches the complete item, which
     * the server process lookup needs.
     */
    private IProjectArea getProjectArea(String projectAreaUUID) throws TeamRepositoryException {
        IProjectAreaHandle pah = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(
                UUID.valueOf(projectAreaUUID), null);
        final IRepositoryItemService ris = (IRepositoryItemService) this.getService(IRepositoryItemService.class);
        return (IProjectArea) ris.fetchItem(pah, IRepositoryItemService.COMPLETE);
    }
    
    
    /**
     * Polls the project area's query names until queryName appears. Tracing the counter: the check
     * after each pass compares 0 through 9 with 10, which is true, and stops at 10, so the body
     * runs at most 11 times, each after a 500 ms sleep. Any exception ends the wait quietly, and
     * the method never reports whether the name was found.
     */
    private void ensureQueryExist(String projectAreaUUID, String queryName){
        try {
            SelectResultFeedParser parser = new SelectResultFeedParser();
            String sparqlQuery = Util.getQueryNameSparql(projectAreaUUID);
            int numTrial = 0;
            boolean isQueryExist = false;
            do {
                sleep(WAIT_BEFORE_TRY);
                List<SelectResult> results = parser.parse(new ByteArrayInputStream(runQuery(sparqlQuery).getBytes("UTF-8"))); //$NON-NLS-1$
                isQueryExist = checkResults(results, queryName);
            } while((numTrial++ < MAX_NUM_TRIAL) && !isQueryExist);
            
        } catch (Exception e) {
        }
    }
    
    
    /**
     * Mirror of ensureQueryExist. It starts from the assumption that the query exists and polls,
     * at most 11 times, until the name drops out of the results. Failures and timeouts are
     * likewise swallowed.
     */
    private void ensureQueryNotExist(String projectAreaUUID, String queryName){
        try {
            SelectResultFeedParser parser = new SelectResultFeedParser();
            String sparqlQuery = Util.getQueryNameSparql(projectAreaUUID);
            int numTrial = 0;
            boolean isQueryExist = true;
            do {
                sleep(WAIT_BEFORE_TRY);
                List<SelectResult> results = parser.parse(new ByteArrayInputStream(runQuery(sparqlQuery).getBytes("UTF-8"))); //$NON-NLS-1$
                isQueryExist = checkResults(results, queryName);
            } while((numTrial++ < MAX_NUM_TRIAL) && isQueryExist);
            
        } catch (Exception e) {
        }
    }
    
    
    /**
     * True when any row has a binding named "queryName" whose value equals the name exactly. Other
     * bindings in the row are ignored.
     */
    private boolean checkResults(List<SelectResult> results, String queryName) {
        for (SelectResult result : results) {
            List<Binding> bindings = result.getBindings();
            for (Binding binding : bindings) {
                if (binding.getName().equals("queryName") && binding.getValue().equals(queryName)) { //$NON-NLS-1$
                    return true;
                }
            }
        }
        return false;
    }
    
    
    /**
     * The counter starts at 1 here, so the checks compare 1 through 10 with 10 and the body runs
     * at most 10 times, about 5 seconds, one pass fewer than the query loops.
     */
    private void ensureAttributeExist(String attributeId){
        try {
            SelectResultFeedParser parser = new SelectResultFeedParser();
            String sparqlQuery = Util.getAttributeSparql2();
            int numTrial = 1;
            boolean isAttributeFound = false;
            do {
                sleep(WAIT_BEFORE_TRY);
                List<SelectResult> results = parser.parse(new ByteArrayInputStream(runQuery(sparqlQuery).getBytes("UTF-8"))); //$NON-NLS-1$
                isAttributeFound = isAttributeInResult(results, attributeId);
            } while((numTrial++ < MAX_NUM_TRIAL) && !isAttributeFound);
            
        } catch (Exception e) {
        }
    }
    
    
    /**
     * Polls until every listed ID has appeared. Each pass keeps only the IDs still missing, so
     * later passes test fewer. For example, [a, b, c] with a and c found leaves [b], and a later
     * pass that finds b ends the loop. An empty list still costs one sleep and one query before it
     * ends.
     */
    private void ensureAttributesExist(List<String> attributeIds){
        try {
            List<String> testAttributeIds = new ArrayList<String>();
            // A working copy, so shrinking the pending set never changes the caller's list.
            testAttributeIds.addAll(attributeIds);
            SelectResultFeedParser parser = new SelectResultFeedParser();
            String sparqlQuery = Util.getAttributeSparql2();
            int numTrial = 1;
            boolean areAllAttributesFound = false;
            do {
                sleep(WAIT_BEFORE_TRY);
                List<SelectResult> results = parser.parse(new ByteArrayInputStream(runQuery(sparqlQuery).getBytes("UTF-8"))); //$NON-NLS-1$
                testAttributeIds = areAttributesInResult(results, testAttributeIds);
                areAllAttributesFound = (testAttributeIds.size() == 0);
            } while((numTrial++ < MAX_NUM_TRIAL) && !areAllAttributesFound);
        } catch (Exception e) {
        }
    }
    
    
    /**
     * For each row, only the first binding named "attributeId" counts; it is converted with
     * String.valueOf so non-string values compare as text. A row without that binding compares
     * against an empty string.
     */
    private boolean isAttributeInResult(List<SelectResult> results, String attributeId){
        for (SelectResult result : results) {
            List<Binding> bindings = result.getBindings();
            String id = ""; //$NON-NLS-1$
            for (Binding binding : bindings) {
                if (binding.getName().equals("attributeId")) { //$NON-NLS-1$
                    id = String.valueOf(binding.getValue());
                    break;
                }
            }
            if (attributeId.equals(id)) {
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * Returns the IDs with no matching row, in input order. An empty result means every ID was
     * found.
     */
    private List<String> areAttributesInResult(List<SelectResult> results, List<String>attributeIds){
        List<String> notFound = new ArrayList<String>();
        for(String attributeId : attributeIds){
            if(!isAttributeInResult(results,attributeId))
                notFound.add(attributeId);
        }
        return notFound;
    }
    
    
    /**
     * An interrupt only cuts the current pause short. The catch discards it, and the caller goes
     * on polling.
     */
    private void sleep(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {

        }
    }

    
    /**
     * Reads the result cap from the service's integer configuration property
     * "QueryService.QUERY_RESULT_LIMIT"; no storage access or OAuth setup is involved.
     */
    @Override
    public int getMaxReturnedResults() {
        return getIntegerConfigProperty("QueryService.QUERY_RESULT_LIMIT"); //$NON-NLS-1$
    }
}
