package com.ibm.team.jrs.service.internal.util;

import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jrs.IAtomEntryHandle;
import com.ibm.team.jrs.IIndexEntryHandle;
import com.ibm.team.jrs.IIndexerHandle;
import com.ibm.team.jrs.IResourceHandle;
import com.ibm.team.jrs.IXMLSchema;
import com.ibm.team.jrs.internal.IndexEntry;
import com.ibm.team.jrs.internal.Indexer;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.internal.XMLTextSchema;
import com.ibm.team.jrs.internal.query.BaseAncestorQueryModel;
import com.ibm.team.jrs.internal.query.BaseAtomEntryQueryModel;
import com.ibm.team.jrs.internal.query.BaseIndexEntryQueryModel;
import com.ibm.team.jrs.internal.query.BaseIndexerQueryModel;
import com.ibm.team.jrs.internal.query.BaseResourceQueryModel;
import com.ibm.team.jrs.internal.query.BaseXMLSchemaQueryModel;
import com.ibm.team.jrs.internal.query.BaseXMLTextSchemaQueryModel;
import com.ibm.team.jrs.service.internal.JRSChangeEventService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.common.query.BaseProcessDefinitionQueryModel;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.process.internal.common.query.BaseTeamAreaQueryModel;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.query.ast.IUUIDField;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * This class contains IItemQuery and IDataQuery objects which are shared. They use arguments and
 * are cached by the name of the method that builds them.
 * 
 * The query building methods are synchronized because they access the shared cache maps.
 */
public class Queries {
    /**
     * Category queries compare the triple predicate against this value, so only category terms are
     * matched against the category arguments.
     */
    private static String ATOM_CATEGORY_TERM = "http://www.w3.org/2005/Atom#term";

    /**
     * Map of Item query objects. These can be shared safely across threads and sessions, just make
     * sure to create them with different args.
     */
    private static final Map<String, IItemQuery> queryCache = new HashMap<String, IItemQuery>();
    /**
     * Map of Data query objects. These can be shared safely across threads and sessions, just make
     * sure to create them with different args.
     */
    private static final Map<String, IDataQuery> dataQueryCache = new HashMap<String, IDataQuery>();

    /* --------------------------------- Atom Queries --------------------------------- */
    /**
     * Query for all the non archived Atom entries contained in an Atom collection
     * 
     * build a query parent == i1
     * 
     * order by modified desc
     */
    public final static synchronized IItemQuery getAtomEntryQuery() {
        // The cache maps are plain HashMaps. Every read and write of them happens inside these
        // static synchronized builders, which all lock on the Queries class. The helper methods
        // below only reach the maps through these builders.
        String key = thisMethodName();
        // The cached query is handed to every caller as the same object. Callers bind their values
        // through the argument array of each run and must not change its filter or ordering.
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }

        BaseAtomEntryQueryModel.AtomEntryQueryModel AEQM = BaseAtomEntryQueryModel.AtomEntryQueryModel.ROOT;

        IItemQuery query = IItemQuery.FACTORY.newInstance(AEQM);

        IStringField AEQMParentField = AEQM.parent();
        // Only resources that have the atom entry content type, have the given parent and are not
        // archived match. The single argument is the collection uri.
        query.filter(
                AEQMParentField._eq(query.newStringArg())
                        ._and(AEQM.archived()._eq(Boolean.FALSE))
                        ._and(AEQM.contentType()._eq(ContentTypes.CT_APP_ATOM_ENTRY)));

        // Newest first, so the first page holds the most recently modified entries.
        query.orderByDsc(AEQM.modified());
        // The query is stored only after its filter and order are set, all under the class lock,
        // so no other caller can obtain it half built.
        queryCache.put(key, query);

        return query;
    }

    /**
     * Query for the entries in a collection which carry the given categories. With more than one
     * category an In() operation is used.
     * 
     * parent = ? AND archived = false AND
     * triple predicate = 'http://www.w3.org/2005/Atom#term' AND
     * triple object IN (?, ?, ...)
     * 
     * Only queries for up to 5 categories are cached.
     */
    public final static synchronized IItemQuery getAtomCategoriesQuery(int numCategories) {
        // The count is part of the key because each count needs its own number of category
        // arguments. For example, two categories give the key "getAtomCategoriesQuery2" and a
        // query with three string arguments: the collection uri, then the two categories.
        String key = thisMethodName() + numCategories;
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }
        // Zero categories fall back to the plain entry query, which takes only the collection uri.
        // That matches the one-element argument array the caller builds for an empty category
        // array. Nothing is ever stored under the count 0 key, so the lookup above always misses
        // for zero. A negative count would fail when the argument array is created, so the count
        // must not be negative.
        if (numCategories == 0) {
            return getAtomEntryQuery();
        }

        BaseIndexEntryQueryModel.IndexEntryQueryModel IEQM = BaseIndexEntryQueryModel.IndexEntryQueryModel.ROOT;
        IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(IEQM);

        IStringField IEQMParentField = IEQM.resource().parent();
        IStringField IEQMTriplePredField = IEQM.internalStringTriples().predicate();
        IStringField IEQMTripleObjField = IEQM.internalStringTriples().object();

        // In both branches the parent argument is created before the category arguments; Java
        // evaluates the receiver before the argument. Callers must therefore pass the uri first
        // and the categories after it.
        if (numCategories == 1) {
            itemQuery.filter(
                    IEQMParentField._eq(itemQuery.newStringArg())
                            ._and(IEQM.resource().archived()._eq(Boolean.FALSE))
                            ._and(IEQMTriplePredField._eq(ATOM_CATEGORY_TERM))
                            ._and(IEQMTripleObjField._eq(itemQuery.newStringArg())));
        } else {
            IStringInputArg parentArg = itemQuery.newStringArg();
            IStringInputArg[] categoryArgs = new IStringInputArg[numCategories];
            for (int i = 0; i < numCategories; i++) {
                categoryArgs[i] = itemQuery.newStringArg();
            }
            IPredicate matchParent = IEQMParentField._eq(parentArg);
            IPredicate matchArch = IEQM.resource().archived()._eq(Boolean.FALSE);
            IPredicate resourceCriteria = matchParent._and(matchArch);
            IPredicate matchName = IEQMTriplePredField._eq(ATOM_CATEGORY_TERM);
            IPredicate indexiCriteria = IEQMTripleObjField._in(categoryArgs);
            itemQuery.filter(resourceCriteria._and(matchName)._and(indexiCriteria));
        }

        // Queries for more than 5 categories are built afresh on every call and never stored, so
        // the cache holds at most one query per count from 1 to 5.
        if (numCategories <= 5) {
            queryCache.put(key, itemQuery);
        }

        return itemQuery;
    }

    /**
     * Query for the non archived entry which owns a media resource
     * 
     * build a query mediaResource = i
     */
    public final static synchronized IItemQuery getMediaEntryQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }

        BaseAtomEntryQueryModel.AtomEntryQueryModel AEQM = BaseAtomEntryQueryModel.AtomEntryQueryModel.ROOT;

        IItemQuery query = IItemQuery.FACTORY.newInstance(AEQM);
        BaseResourceQueryModel.ResourceQueryModel resource = AEQM.mediaResource();

        // The single argument is the media resource handle, as queryForOwningEntry passes it.
        query.filter(resource._eq(query.newItemHandleArg())
                ._and(AEQM.archived()._eq(Boolean.FALSE)));

        queryCache.put(key, query);

        return query;
    }

    /* --------------------------------- Schema Queries --------------------------------- */
    /**
     * Grabs all the schemas.
     */
    public final static synchronized IItemQuery getAllSchemasQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }

        BaseXMLSchemaQueryModel.XMLSchemaQueryModel XSQM = BaseXMLSchemaQueryModel.XMLSchemaQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(XSQM);

        queryCache.put(key, query);

        return query;
    }

    /**
     * Grabs schema given a namespace.
     */
    public final static synchronized IItemQuery getSchemaByNamespaceQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }
        BaseXMLSchemaQueryModel.XMLSchemaQueryModel XSQM = BaseXMLSchemaQueryModel.XMLSchemaQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(XSQM);

        IStringField IXSQMNSField = XSQM.uriFriendlyNamespace();

        query.filter(IXSQMNSField._eq(query.newStringArg()));
        queryCache.put(key, query);

        return query;
    }

    /**
     * Grabs all the text schemas the server knows about
     */
    public final static synchronized IItemQuery getAllTextSchemasQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }
        BaseXMLTextSchemaQueryModel.XMLTextSchemaQueryModel XSQM = BaseXMLTextSchemaQueryModel.XMLTextSchemaQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(XSQM);

        queryCache.put(key, query);

        return query;
    }

    /**
     * Grabs the XMLTextSchema which has the given itemId.
     */
    public final static synchronized IItemQuery getTextSchemaQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }
        BaseXMLTextSchemaQueryModel.XMLTextSchemaQueryModel XSQM = BaseXMLTextSchemaQueryModel.XMLTextSchemaQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(XSQM);

        IUUIDField IXSQMNSField = XSQM.itemId();

        // The argument is a UUID, which queryForTextSchema derives from its string id before
        // running the query.
        query.filter(IXSQMNSField._eq(query.newUUIDArg()));

        queryCache.put(key, query);

        return query;
    }

    /* --------------------------------- Store Queries --------------------------------- */
    /**
     * Grabs all the resources the server knows about, no sorting
     */
    public final static synchronized IItemQuery getAllResourcesQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }
        BaseResourceQueryModel.ResourceQueryModel RSQM = BaseResourceQueryModel.ResourceQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(RSQM);

        queryCache.put(key, query);

        return query;
    }

    /**
     * Grabs all the resources modified between two dates, newest first.
     */
    public final static synchronized IItemQuery getAllResourcesModifiedBetweenQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }
        BaseResourceQueryModel.ResourceQueryModel RSQM = BaseResourceQueryModel.ResourceQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(RSQM);

        IDateTimeField IRQM = RSQM.modified();
        // The lower bound is inclusive and the upper bound exclusive. Consecutive windows that
        // share a boundary therefore never return the same resource twice. The arguments are the
        // start date, then the end date.
        query.filter(IRQM._gtOrEq(query.newDateTimeArg())._and(IRQM._lt(query.newDateTimeArg())));
        query.orderByDsc(IRQM);

        queryCache.put(key, query);

        return query;
    }

    /**
     * Grabs all the JFS storage resources modified between two dates, newest first.
     */
    public final static synchronized IItemQuery getAllJFSResourcesModifiedBetweenQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }
        BaseResourceQueryModel.ResourceQueryModel RSQM = BaseResourceQueryModel.ResourceQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(RSQM);
        IDateTimeField IRQM = RSQM.modified();
        // This uses the same half-open window as the query above, with the start and end arguments
        // in the same order, and adds the fixed uri pattern.
        query.filter(IRQM._gtOrEq(query.newDateTimeArg())
                ._and(IRQM._lt(query.newDateTimeArg()))
                ._and(RSQM.uri()._like("storage/*")));
        query.orderByDsc(IRQM);

        queryCache.put(key, query);

        return query;
    }

    /**
     * starts with URI, no order
     */
    public final static synchronized IItemQuery getStartsWithURIQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }
        BaseResourceQueryModel.ResourceQueryModel RSQM = BaseResourceQueryModel.ResourceQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(RSQM);

        IStringField uriField = RSQM.uri();
        // The caller supplies the whole LIKE pattern, wildcard included, and the query adds none.
        // A uri passed without a wildcard therefore acts as an exact match.
        query.filter(uriField._like(query.newStringArg()));

        queryCache.put(key, query);

        return query;
    }
    
    /**
     * Resources with the given context uri, no order
     */
    public final static synchronized IItemQuery getResouresOwnedByProcessAreaQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }
        BaseResourceQueryModel.ResourceQueryModel RSQM = BaseResourceQueryModel.ResourceQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(RSQM);

        IStringField contextUri = RSQM.contextUri();
        query.filter(contextUri._eq(query.newStringArg()));

        queryCache.put(key, query);

        return query;
    }

    /**
     * Exact URI match, no order
     */
    public final static synchronized IItemQuery getURIQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }
        BaseResourceQueryModel.ResourceQueryModel RSQM = BaseResourceQueryModel.ResourceQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(RSQM);

        IStringField uriField = RSQM.uri();
        query.filter(uriField._eq(query.newStringArg()));

        queryCache.put(key, query);

        return query;
    }

    /**
     * Get an indexer registration by using the indexer name.
     */
    public final static synchronized IItemQuery getIndexerQuery() {
        String key = thisMethodName();

        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }
        BaseIndexerQueryModel.IndexerQueryModel IIQM = BaseIndexerQueryModel.IndexerQueryModel.ROOT;
        IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(IIQM);

        IStringField IIQMNameField = IIQM.name();

        itemQuery.filter(IIQMNameField._eq(itemQuery.newStringArg()));

        queryCache.put(key, itemQuery);

        return itemQuery;
    }

    /**
     * Get the indexer registrations whose name matches a pattern.
     */
    public final static synchronized IItemQuery getIndexersQuery() {
        String key = thisMethodName();

        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }
        BaseIndexerQueryModel.IndexerQueryModel IIQM = BaseIndexerQueryModel.IndexerQueryModel.ROOT;
        IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(IIQM);

        IStringField IIQMNameField = IIQM.name();

        // The caller supplies the LIKE pattern, wildcard included, as queryForXmlIndexers does.
        itemQuery.filter(IIQMNameField._like(itemQuery.newStringArg()));

        queryCache.put(key, itemQuery);

        return itemQuery;
    }

    /**
     * Get the index entries of a resource, ordered by subject id
     */
    public final static synchronized IItemQuery getIndexEntriesQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }

        BaseIndexEntryQueryModel.IndexEntryQueryModel RIEQM = BaseIndexEntryQueryModel.IndexEntryQueryModel.ROOT;
        IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(RIEQM);

        IPredicate docPred = RIEQM.resource()._eq(itemQuery.newItemHandleArg());

        itemQuery.filter(docPred);
        // Ascending subject id places the entries of one subject next to each other.
        itemQuery.orderByAsc(RIEQM.subjectId());
        queryCache.put(key, itemQuery);
        return itemQuery;
    }

    /**
     * Get the index entries of a resource written by a given indexer
     */
    public final static synchronized IItemQuery getIndexEntryQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }

        BaseIndexEntryQueryModel.IndexEntryQueryModel RIEQM = BaseIndexEntryQueryModel.IndexEntryQueryModel.ROOT;
        IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(RIEQM);

        IPredicate docPred = RIEQM.resource()._eq(itemQuery.newItemHandleArg());
        // The arguments are the resource handle first, then the indexer handle;
        // queryForIndexEntries passes them in that order.
        IPredicate indexer = RIEQM.indexer()._eq(itemQuery.newItemHandleArg());

        itemQuery.filter(docPred._and(indexer));
        queryCache.put(key, itemQuery);
        return itemQuery;
    }

    /**
     * Get the index entries of a resource with a given subject id
     */
    public final static synchronized IItemQuery getSecondaryIndexEntriesQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }

        BaseIndexEntryQueryModel.IndexEntryQueryModel RIEQM = BaseIndexEntryQueryModel.IndexEntryQueryModel.ROOT;
        IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(RIEQM);

        IPredicate docPred = RIEQM.resource()._eq(itemQuery.newItemHandleArg());
        // The arguments are the resource handle first, then the subject id string.
        IPredicate idPred = RIEQM.subjectId()._eq(itemQuery.newStringArg());

        itemQuery.filter(docPred._and(idPred));
        queryCache.put(key, itemQuery);
        return itemQuery;
    }

    /**
     * Get the xml index entries given a resource uuid: entries without an indexer or written by an
     * xml indexing rule
     */
    public final static synchronized IItemQuery getXmlIndexEntriesQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }

        BaseIndexEntryQueryModel.IndexEntryQueryModel RIEQM = BaseIndexEntryQueryModel.IndexEntryQueryModel.ROOT;
        IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(RIEQM);

        // This query takes the resource's UUID, not its handle, so callers pass the item id of the
        // handle.
        IPredicate docPred = RIEQM.resource().itemId()._eq(itemQuery.newUUIDArg());
        // Entries with no indexer at all, and entries whose indexer name begins with the
        // indexing-rules prefix, both count as xml entries. This prefix must stay the same as the
        // pattern used by queryForXmlIndexers.
        IPredicate indexerClause = RIEQM.indexer()
                ._isMissing()
                ._or(RIEQM.indexer().name()._like("/jazz/indexing-rules/%"));

        itemQuery.filter(docPred._and(indexerClause));
        queryCache.put(key, itemQuery);
        return itemQuery;
    }


    /**
     * Get the index entry of a resource written by the system xml indexer
     */
    public final static synchronized IItemQuery getSystemXmlIndexEntryQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }

        BaseIndexEntryQueryModel.IndexEntryQueryModel RIEQM = BaseIndexEntryQueryModel.IndexEntryQueryModel.ROOT;
        IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(RIEQM);

        IPredicate docPred = RIEQM.resource()._eq(itemQuery.newItemHandleArg());
        // This name must equal the one queryForSystemXmlIndexer looks up, so that the entry and
        // its indexer are found by the same name.
        IPredicate indexerClause = RIEQM.indexer()
                .name()
                ._eq("http://galbenia.net/xmlns/v0.6");

        itemQuery.filter(docPred._and(indexerClause));
        queryCache.put(key, itemQuery);
        return itemQuery;
    }

    /**
     * Get the index entry of a resource written by the system properties indexer
     */
    public final static synchronized IItemQuery getSystemPropertiesIndexEntryQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }

        BaseIndexEntryQueryModel.IndexEntryQueryModel RIEQM = BaseIndexEntryQueryModel.IndexEntryQueryModel.ROOT;
        IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(RIEQM);

        IPredicate docPred = RIEQM.resource()._eq(itemQuery.newItemHandleArg());
        // This name must equal the one queryForSystemPropertiesIndexer looks up.
        IPredicate indexerClause = RIEQM.indexer()
                .name()
                ._eq(Properties.NAMESPACE_JRS.getUri());

        itemQuery.filter(docPred._and(indexerClause));
        queryCache.put(key, itemQuery);
        return itemQuery;
    }
    
    /**
     * Get all the resources which have the given parent.
     */
    public final static synchronized IItemQuery getParentQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }

        BaseResourceQueryModel.ResourceQueryModel RIEQM = BaseResourceQueryModel.ResourceQueryModel.ROOT;
        IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(RIEQM);

        IStringField parentField = RIEQM.parent();

        itemQuery.filter(parentField._eq(itemQuery.newStringArg()));
        queryCache.put(key, itemQuery);
        return itemQuery;
    }

    /**
     * Get resource given its uuid
     */
    public final static synchronized IItemQuery getUUIDQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }
        BaseResourceQueryModel.ResourceQueryModel RSQM = BaseResourceQueryModel.ResourceQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(RSQM);

        IUUIDField uriField = RSQM.itemId();
        query.filter(uriField._eq(query.newUUIDArg()));

        queryCache.put(key, query);

        return query;
    }

    /* --------------------------------- Project and Team queries --------------------------------- */

    /**
     * No order
     */
    public final static synchronized IItemQuery getAllProjectsQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }
        BaseProjectAreaQueryModel.ProjectAreaQueryModel paqm = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(paqm);

        queryCache.put(key, query);

        return query;
    }

    /**
     * No order
     */
    public final static synchronized IDataQuery getAllProjectNamesQuery() {
        String key = thisMethodName();
        if (dataQueryCache.containsKey(key)) {
            return dataQueryCache.get(key);
        }

        BaseProjectAreaQueryModel.ProjectAreaQueryModel paqm = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
        IDataQuery query = IDataQuery.FACTORY.newInstance(paqm);
        // The only selected column is the name, so each result row holds it at column 0.
        query.select(paqm.name());

        dataQueryCache.put(key, query);

        return query;
    }

    /**
     * No order
     */
    public final static synchronized IItemQuery getAllTeamNamesQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }
        BaseTeamAreaQueryModel.TeamAreaQueryModel taqm = BaseTeamAreaQueryModel.TeamAreaQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(taqm);

        queryCache.put(key, query);

        return query;
    }

    /**
     * Grabs the one project who name matches.
     */
    public final static synchronized IItemQuery getProjectAreaByNameQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }
        BaseProjectAreaQueryModel.ProjectAreaQueryModel paqm = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(paqm);

        IStringField IXSQMNSField = paqm.name();

        query.filter(IXSQMNSField._eq(query.newStringArg()));

        queryCache.put(key, query);

        return query;
    }

    /**
     * Grab a Project Area Handle from team repository. The handle is returned only when exactly
     * one project area has the given name.
     * 
     * @param service
     * @param projectName
     * @return the handle, or null
     */
    public static IItemHandle getProjectAreaHandle(IQueryService service, String projectName)
            throws TeamRepositoryException {
        IItemQuery query = getProjectAreaByNameQuery();
        // Only one handle is requested. Null is returned when no project area has the name.
        IItemQueryPage page = service.queryItems(query, new Object[] { projectName }, 1);

        List<IItemHandle> handleList = page.getItemHandles();

        if (handleList.size() == 1) {
            return handleList.get(0);
        }
        return null;
    }

    /* --------------------------------- Change Event Queries --------------------------------- */

    /**
     * Fetch all resources whose uri matches the given pattern, ignoring case.
     */
    public final static synchronized IItemQuery getChangeEventsInAProjectQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }
        BaseResourceQueryModel.ResourceQueryModel RSQM = BaseResourceQueryModel.ResourceQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(RSQM);

        IStringField uriField = RSQM.uri();
        query.filter(uriField._ignoreCaseLike(query.newStringArg()));

        queryCache.put(key, query);

        return query;

    }

    /**
     * Fetch all resources whose uri matches the given pattern, ignoring case, and which were
     * modified before the given date.
     */
    public final static synchronized IItemQuery getChangeEventsInAProjectCreatedBeforeQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }
        BaseResourceQueryModel.ResourceQueryModel RSQM = BaseResourceQueryModel.ResourceQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(RSQM);

        IStringField uriField = RSQM.uri();
        IDateTimeField modifiedField = RSQM.modified();

        IPredicate uriMatch = uriField._ignoreCaseLike(query.newStringArg());
        // The date bound applies to the modified field and is exclusive. The arguments are the uri
        // pattern first, then the date.
        IPredicate dateMatch = modifiedField._lt(query.newDateTimeArg());
        IPredicate combined = uriMatch._and(dateMatch);

        query.filter(combined);

        queryCache.put(key, query);

        return query;

    }

    /**
     * Fetch all change event resources in a project. Grab only the modified column. Newest entry
     * first (desc). Only get the newest (ie, only 1).
     */
    public final static synchronized IDataQuery getNewestChangeEventDateInProjectQuery() {
        String key = thisMethodName();
        if (dataQueryCache.containsKey(key)) {
            return dataQueryCache.get(key);
        }
        BaseResourceQueryModel.ResourceQueryModel RSQM = BaseResourceQueryModel.ResourceQueryModel.ROOT;
        IDataQuery query = IDataQuery.FACTORY.newInstance(RSQM);

        IStringField uriField = RSQM.uri();
        IDateTimeField modified = RSQM.modified();

        // The argument is a LIKE pattern matched ignoring case. Together with the descending order
        // and the limit of 1, the single result row is the newest match.
        query.filter(uriField._ignoreCaseLike(query.newStringArg()));
        query.orderByDsc(modified);
        query.setResultLimit(1);
        // Modified is the only selected column, so each result row holds it at column 0.
        query.select(modified);

        dataQueryCache.put(key, query);

        return query;

    }

    /* --------------------------------- JRS Lifecycle Queries --------------------------------- */

    /**
     * Newest resource whose parent or one of whose ancestors is the given uri.
     */
    public final static synchronized IItemQuery getNewestEntryInCollectionQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }

        BaseResourceQueryModel.ResourceQueryModel RIEQM = BaseResourceQueryModel.ResourceQueryModel.ROOT;
        IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(RIEQM);

        IStringField parent = RIEQM.parent();
        BaseAncestorQueryModel.ManyAncestorQueryModel grandParents = RIEQM.ancestors();
        // One argument object is bound to both clauses below, so a single uri value matches either
        // a direct parent or the href of any ancestor.
        IStringInputArg uri = itemQuery.newStringArg();
        IDateTimeField modified = RIEQM.modified();
        IPredicate parentClause = parent._eq(uri);
        IPredicate grandParentClause = grandParents.href()._eq(uri);

        // Descending modified order with a result limit of 1 leaves only the most recently
        // modified matching resource.
        itemQuery.filter(parentClause._or(grandParentClause));
        itemQuery.orderByDsc(modified);
        itemQuery.setResultLimit(1);
        queryCache.put(key, itemQuery);

        return itemQuery;

    }

    /**
     * Newest resource whose parent is the given uri.
     */
    public final static synchronized IItemQuery getNewestEntryInFlatCollectionQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }

        BaseResourceQueryModel.ResourceQueryModel RIEQM = BaseResourceQueryModel.ResourceQueryModel.ROOT;
        IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(RIEQM);

        IStringField parent = RIEQM.parent();
        IStringInputArg uri = itemQuery.newStringArg();
        IDateTimeField modified = RIEQM.modified();
        IPredicate parentClause = parent._eq(uri);

        itemQuery.filter(parentClause);
        itemQuery.orderByDsc(modified);
        itemQuery.setResultLimit(1);
        queryCache.put(key, itemQuery);

        return itemQuery;

    }

    /* --------------------------------- Team Area Queries --------------------------------- */

    /**
     * No order
     */
    public final static synchronized IItemQuery getAllTeamAreasQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }
        BaseTeamAreaQueryModel.TeamAreaQueryModel taqm = BaseTeamAreaQueryModel.TeamAreaQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(taqm);

        queryCache.put(key, query);

        return query;
    }

    /**
     * Grabs the TeamArea which has the given name.
     */
    public final static synchronized IItemQuery getTeamAreaByNameQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }
        BaseTeamAreaQueryModel.TeamAreaQueryModel taqm = BaseTeamAreaQueryModel.TeamAreaQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(taqm);

        IStringField name = taqm.name();
        query.filter(name._eq(query.newStringArg()));

        queryCache.put(key, query);

        return query;
    }

    /**
     * Grabs the TeamArea which has the given name in a specified project area
     */
    public final static synchronized IItemQuery getTeamAreaByNameInProjectAreaQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }
        BaseTeamAreaQueryModel.TeamAreaQueryModel taqm = BaseTeamAreaQueryModel.TeamAreaQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(taqm);

        IStringField name = taqm.name();
        IStringField projectName = taqm.projectArea().name();
        // The team name argument is created before the project name argument, so callers pass the
        // team name first.
        IPredicate matchName = name._eq(query.newStringArg());
        IPredicate matchProjectName = projectName._eq(query.newStringArg());
        IPredicate matchProjectAndName = matchName._and(matchProjectName);
        query.filter(matchProjectAndName);

        queryCache.put(key, query);

        return query;
    }

    /**
     * Returns the distinct team areas of a given project area (by name) which have the given
     * contributor as a member.
     */
    public final static synchronized IItemQuery getTeamAreasThatContributorIsAMemberOfInProjectArea() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }
        BaseTeamAreaQueryModel.TeamAreaQueryModel taqm = BaseTeamAreaQueryModel.TeamAreaQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(taqm);

        IStringField projectName = taqm.projectArea().name();
        IPredicate filterProject = projectName._eq(query.newStringArg());
        // contributors holds many contributor handles
        IPredicate filterContributors = taqm.contributors()
                ._contains(query.newItemHandleArg());

        // Both conditions must hold: the project area name matches, and the team's contributors
        // contain the given handle.
        IPredicate filter = filterProject._and(filterContributors);

        query.filter(filter);
        // Each team area is returned at most once.
        query.distinct();
        queryCache.put(key, query);

        return query;
    }

    /**
     * Runs the query for the team areas of a project area that the contributor is a member of.
     * 
     * @param queryService
     * @param project
     * @param contributor
     * @return the first page of results
     * @throws TeamRepositoryException
     */
    public final static IItemQueryPage queryForTeamAreasThatContributorIsAMemberOfInProjectArea(IQueryService queryService,
            IProjectArea project, IContributorHandle contributor) throws TeamRepositoryException {

        IItemQuery jurisdictionQuery = Queries.getTeamAreasThatContributorIsAMemberOfInProjectArea();

        // The arguments follow the order in which the query created them: project name first, then
        // contributor handle. Only the first page of up to 100 team areas is returned.
        IItemQueryPage page = queryService.queryItems(jurisdictionQuery, new Object[] { project.getName(), contributor }, 100);
        return page;
    }

    /* --------------------------------- Contributor Queries --------------------------------- */

    /**
     * No order
     */
    public final static synchronized IItemQuery getAllContributorsQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }
        BaseContributorQueryModel.ContributorQueryModel paqm = BaseContributorQueryModel.ContributorQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(paqm);

        queryCache.put(key, query);

        return query;
    }

    /**
     * Get a contributor by user id
     */
    public final static synchronized IItemQuery getContributorByIdQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }

        BaseContributorQueryModel.ContributorQueryModel cqm = BaseContributorQueryModel.ContributorQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(cqm);

        IStringField f = cqm.userId();
        query.filter(f._eq(query.newStringArg()));

        queryCache.put(key, query);

        return query;
    }

    /* --------------------------------- Process Definition Queries --------------------------------- */

    /**
     * Grabs all the process definitions
     */
    public final static synchronized IItemQuery getAllProcessDefinitionsQuery() {
        String key = thisMethodName();
        if (queryCache.containsKey(key)) {
            return queryCache.get(key);
        }
        BaseProcessDefinitionQueryModel.ProcessDefinitionQueryModel pdqm = BaseProcessDefinitionQueryModel.ProcessDefinitionQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(pdqm);

        queryCache.put(key, query);

        return query;
    }

    /* -------------------------- Helper Methods ----------------------------- */

    /* Schema helper methods */

    /**
     * Queries for the schema with the given uri friendly namespace.
     * 
     * @param querySvc
     * @param itemSvc
     * @param uriFriendlyNS
     * @return the schema, or null if none was found
     * @throws TeamRepositoryException
     */
    public final static IXMLSchema queryForSchemaByNS(IQueryService querySvc, IRepositoryItemService itemSvc,
            String uriFriendlyNS) throws TeamRepositoryException {
        IItemQuery schemasQuery = Queries.getSchemaByNamespaceQuery();
        // Only one handle is requested for the namespace; null is returned when none matches.
        IItemQueryPage page = querySvc.queryItems(schemasQuery, new Object[] { uriFriendlyNS }, 1);

        List<IItemHandle> itemHandleList = page.getItemHandles();
        if (itemHandleList.size() == 0) {
            return null;
        }
        IItem[] items = itemSvc.fetchItems((IItemHandle[]) itemHandleList.toArray(), IRepositoryItemService.COMPLETE);
        return (IXMLSchema) items[0];
    }

    /**
     * Get the text schema with the given item id.
     * 
     * @param querySvc
     * @return the text schema, or null if none was found
     */
    public final static XMLTextSchema queryForTextSchema(IQueryService querySvc, IRepositoryItemService itemSvc,
            String uuid) throws TeamRepositoryException {
        IItemQuery textSchemaQuery = Queries.getTextSchemaQuery();
        // The query's argument is a UUID, so the string id is converted here.
        UUID id = UUID.valueOf(uuid);
        IItemQueryPage page = querySvc.queryItems(textSchemaQuery, new Object[] { id }, 1);

        List<IItemHandle> itemHandleList = page.getItemHandles();
        if (itemHandleList.size() == 0) {
            return null;
        }

        IItem[] items = itemSvc.fetchItems((IItemHandle[]) itemHandleList.toArray(), IRepositoryItemService.COMPLETE);
        return (XMLTextSchema) items[0];
    }

    /**
     * Get all the handles for text schemas and build their related objects.
     * 
     * @param querySvc
     */
    public final static List<XMLTextSchema> queryForAllTextSchema(IQueryService querySvc, IRepositoryItemService itemSvc)
            throws TeamRepositoryException {
        List<XMLTextSchema> results = new ArrayList<XMLTextSchema>();

        IItemQuery textSchemasQuery = Queries.getAllTextSchemasQuery();
        // The query has no filter, so it takes no arguments. Only the first 200 text schemas are
        // read.
        IItemQueryPage page = querySvc.queryItems(textSchemasQuery, new Object[] {}, 200);

        List<IItemHandle> itemHandleList = page.getItemHandles();
        if (itemHandleList.size() > 0) {
            IItem[] items = itemSvc.fetchItems((IItemHandle[]) itemHandleList.toArray(), IRepositoryItemService.COMPLETE);
            for (int i = 0; i < items.length; i++) {
                results.add((XMLTextSchema) items[i]);
            }
            return results;
        }
        // An empty list, not null, means that no text schemas exist.
        return results;
    }

    /* Atom and media helper methods. */

    /**
     * Queries for the entries of a collection.
     * 
     * @param querySvc
     * @param logger
     * @param uri
     * @param pageSize
     * @return the query page, or null on error
     */
    public final static IItemQueryPage queryForEntries(IQueryService querySvc, Log logger, String uri, int pageSize) {
        IItemQuery IAtomEntryQuery = getAtomEntryQuery();
        IItemQueryPage iqp = null;
        try {
            // Null means the query failed and the failure was logged. Callers must check for null
            // before reading the page.
            iqp = querySvc.queryItems(IAtomEntryQuery, new Object[] { uri }, pageSize);
        } catch (TeamRepositoryException tre) {
            logger.error("An error occurred while querying for the the entries in a collection.", tre);
            return null;
        }
        return iqp;
    }

    /**
     * Queries for the entries of a collection which carry the given categories.
     * 
     * @param querySvc
     * @param logger
     * @param uri
     * @param categories
     * @return the query page, or null on error
     */
    public final static IItemQueryPage queryForEntries(IQueryService querySvc, Log logger, String uri, String[] categories) {
        // The length of the categories array selects the query shape; an empty array reuses the
        // plain entry query.
        IItemQuery IAtomEntryQuery = getAtomCategoriesQuery(categories.length);
        IItemQueryPage iqp = null;
        try {
            // Slot 0 holds the uri and the categories follow in their given order, matching the
            // order in which the query created its arguments. For categories {"a", "b"} the array
            // is {uri, "a", "b"}. A null categories array fails at the length read above.
            Object[] args = new Object[1 + categories.length];
            args[0] = uri;
            System.arraycopy(categories, 0, args, 1, categories.length);
            // The page size is fixed at 100 here, unlike the uri-only overload, which takes it
            // from the caller.
            iqp = querySvc.queryItems(IAtomEntryQuery, args, 100);
        } catch (TeamRepositoryException tre) {
            logger.error("An error occurred while querying for the the entries in a collection.", tre);
            return null;
        }

        return iqp;
    }

    public final static IAtomEntryHandle queryForOwningEntry(IQueryService querySvc, Log logger, IResourceHandle handle) {
        IItemQuery query = getMediaEntryQuery();
        IItemQueryPage page = null;
        try {
            page = querySvc.queryItems(query, new Object[] { handle }, 100);
        } catch (TeamRepositoryException e) {
            logger.error("An error occurred while querying for the entries in a collection.", e);
            return null;
        }
        List<IAtomEntryHandle> entries = page.getItemHandles();

        // A media resource is expected to belong to at most one non-archived entry. When more are
        // found the result is null, the same as when none is found, and only the log tells the two
        // cases apart.
        if (entries.size() > 1) {
            logger.error("An error occurred while querying for the entry for a media resource, multiple were returned.");
            return null;
        } else if (entries.size() == 1) {
            return entries.get(0);
        }
        return null;
    }


    /* Indexer registration helper methods. */

    /**
     * Queries all the index entries of a resource.
     * 
     * @param qs
     * @param log
     * @param resourceItemHandle
     */
    public final static List<IIndexEntryHandle> queryForAllIndexEntries(IQueryService qs, Log log, IResourceHandle resourceItemHandle) {
        IItemQuery query = getIndexEntriesQuery();
        IItemQueryPage page = null;
        try {
            page = qs.queryItems(query, new Object[] { resourceItemHandle }, 100);
        } catch (TeamRepositoryException e) {
            log.error("An error occurred while querying for the index entries associated to a resource.");
            return null;
        }
        // Only the first page of up to 100 handles is returned. Null means the query failed; an
        // empty list means the resource has no entries.
        return page.getItemHandles();
    }

    /**
     * Queries the index entries of a resource written by the given indexer.
     * 
     * @param qs
     * @param log
     * @param in
     * @param indexer
     */
    public final static IIndexEntryHandle[] queryForIndexEntries(IQueryService qs, Log log, Resource in, IIndexerHandle indexer) {
        IItemQuery query = getIndexEntryQuery();
        IItemQueryPage page = null;
        try {
            page = qs.queryItems(query, new Object[] { in, indexer }, 100);
        } catch (TeamRepositoryException e) {
            log.error("An error occurred while querying for the index entry associated to a resource by indexer.");
            return null;
        }

        if (page != null) {
            List<IIndexEntryHandle> list = page.getItemHandles();
            // The handle list is copied into an array sized exactly to fit it.
            return list.toArray(new IIndexEntryHandle[list.size()]);
        } else {
            return null;
        }
    }

    /**
     * Queries the index entries of a resource with the given subject id.
     * 
     * @param qs
     * @param log
     * @param in
     * @param sid
     */
    public final static List<IIndexEntryHandle> queryForSubjectIndexEntries(IQueryService qs, Log log, Resource in, String sid) {
        IItemQuery query = getSecondaryIndexEntriesQuery();
        IItemQueryPage page = null;
        try {
            page = qs.queryItems(query, new Object[] { in, sid }, 100);
        } catch (TeamRepositoryException e) {
            log.error("An error occurred while querying for the index entries associated to a resource.");
            return null;
        }
        // Only the first page of up to 100 handles is returned. Null means the query failed.
        return page.getItemHandles();
    }

    /**
     * Reads the system properties index entry of a resource.
     * 
     * @param itemService
     * @param queryService
     * @param log
     * @param in
     */
    public final static IndexEntry queryForSystemPropertiesIndex(IRepositoryItemService itemService, IQueryService queryService, Log log, Resource in)
            throws TeamRepositoryException {
        IItemQuery query = getSystemPropertiesIndexEntryQuery();
        IItemQueryPage page = null;
        // Only a failure of the query is logged and turned into null. A failure of fetchItem below
        // propagates to the caller, which is why the method declares TeamRepositoryException.
        try {
            page = queryService.queryItems(query, new Object[] { in }, 1);
        } catch (TeamRepositoryException e) {
            log.error("An error occurred while querying for the system index entry associated to a resource.");
            return null;
        }

        if (page != null) {
            List<IIndexEntryHandle> entries = page.getItemHandles();
            if (entries.size() == 1) {
                return (IndexEntry) itemService.fetchItem(entries.get(0), IRepositoryItemService.COMPLETE);
            } else if (page.getSize() > 1) {
                log.error("An error occurred while querying for the system index entry associated to a resource, more than one was found.");
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Reads the system xml index entry of a resource.
     * 
     * @param itemService
     * @param queryService
     * @param log
     * @param in
     */
    public final static IndexEntry queryForSystemXmlIndex(IRepositoryItemService itemService, IQueryService queryService, Log log, Resource in)
            throws TeamRepositoryException {
        IItemQuery query = getSystemXmlIndexEntryQuery();
        IItemQueryPage page = null;
        try {
            // As above, only a query failure is turned into null; a failure of fetchItem
            // propagates.
            page = queryService.queryItems(query, new Object[] { in }, 1);
        } catch (TeamRepositoryException e) {
            log.error("An error occurred while querying for the system index entry associated to a resource.");
            return null;
        }

        if (page != null) {
            List<IIndexEntryHandle> entries = page.getItemHandles();
            if (entries.size() == 1) {
                return (IndexEntry) itemService.fetchItem(entries.get(0), IRepositoryItemService.COMPLETE);

            } else if (page.getSize() > 1) {
                log.error("An error occurred while querying for the system index entry associated to a resource, more than one was found.");
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Queries for the indexer registration with the given name.
     * 
     * @param qs
     * @param log
     * @param name
     */
    public final static IIndexerHandle queryForIndexer(IQueryService qs, Log log, String name) {
        IItemQuery query = getIndexerQuery();
        IItemQueryPage page = null;
        try {
            page = qs.queryItems(query, new Object[] { name }, 100);
        } catch (TeamRepositoryException e) {
            log.error("An error occurred while querying for an indexer registration.", e);
            return null;
        }
        List<IIndexerHandle> handles = page.getItemHandles();

        // A name is expected to identify one indexer registration. Several matches give null, just
        // as no match does, and only the log tells them apart.
        if (handles.size() > 1) {
            log.error("An error occurred while querying for an indexer registration, multiple were returned.");
            return null;
        } else if (handles.size() == 1) {
            return handles.get(0);
        }

        return null;
    }

    /**
     * Queries the system xml indexer.
     * 
     * @param itemSvc
     * @param qs
     * @param log
     */
    public final static Indexer queryForSystemXmlIndexer(IRepositoryItemService itemSvc, IQueryService qs, Log log) throws TeamRepositoryException {
        // This literal must equal the indexer name in getSystemXmlIndexEntryQuery.
        IIndexerHandle handle = queryForIndexer(qs, log, "http://galbenia.net/xmlns/v0.6");
        if (handle != null) {
            return (Indexer) itemSvc.fetchItem(handle, IRepositoryItemService.COMPLETE);
        }
        return null;
    }

    /**
     * Queries the system properties indexer.
     * 
     * @param itemSvc
     * @param qs
     * @param log
     */
    public final static Indexer queryForSystemPropertiesIndexer(IRepositoryItemService itemSvc, IQueryService qs, Log log)
            throws TeamRepositoryException {
        // This name must equal the one in getSystemPropertiesIndexEntryQuery.
        IIndexerHandle handle = queryForIndexer(qs, log, Properties.NAMESPACE_JRS.getUri());
        if (handle != null) {
            return (Indexer) itemSvc.fetchItem(handle, IRepositoryItemService.COMPLETE);
        }
        return null;
    }


    /**
     * Queries for a list of indexer registrations which fit a particular name pattern.
     * 
     * @param qs
     * @param log
     * @param name
     */
    public final static List<IIndexerHandle> queryForIndexers(IQueryService qs, Log log, String name) {
        IItemQuery query = getIndexersQuery();
        IItemQueryPage page = null;
        try {
            page = qs.queryItems(query, new Object[] { name }, 100);
        } catch (TeamRepositoryException e) {
            log.error("An error occurred while querying for an indexer registration.", e);
            return null;
        }
        // Only the first page of up to 100 handles is returned. Null means the query failed.
        return page.getItemHandles();
    }

    /**
     * Queries for the indexer registrations of the xml indexing rules.
     * 
     * @param qs
     * @param log
     */
    public final static List<IIndexerHandle> queryForXmlIndexers(IQueryService qs, Log log) {
        // This pattern must match the one in getXmlIndexEntriesQuery, so that the indexers found
        // here are the ones whose entries that query returns.
        return queryForIndexers(qs, log, "/jazz/indexing-rules/%");
    }

    /**
     * Quick way to get a list of items HANDLES. Pagination is ignored, assume that the list is
     * short.
     * 
     * @param qs
     * @param log
     * @param over
     */
    public final static List<IIndexEntryHandle> queryForXmlIndexEntries(IQueryService qs, Log log, IResourceHandle over) {
        IItemQuery query = getXmlIndexEntriesQuery();
        IItemQueryPage page = null;
        try {
            // The query's argument is a UUID, so the item id of the handle is passed rather than
            // the handle itself.
            page = qs.queryItems(query, new Object[] { over.getItemId() }, 100);
        } catch (TeamRepositoryException e) {
            log.error("An error occurred while querying for xml index entries.", e);
            return null;
        }
        // Only the first page of up to 100 handles is returned. Null means the query failed.
        return page.getItemHandles();
    }

    /**
     * Queries for a resource using its uri
     * 
     * @param qs
     * @param log
     * @param uri
     */
    public final static IItemHandle queryForResourceByURI(IQueryService qs, Log log, String uri) {
        IItemQuery query = getURIQuery();
        IItemQueryPage page = null;
        try {
            page = qs.queryItems(query, new Object[] { uri }, 1);
        } catch (TeamRepositoryException e) {
            log.error("An error occurred while querying for a resource uri.", e);
            return null;
        }
        List handles = page.getItemHandles();
        // An unknown uri gives null without logging.
        if (handles.isEmpty()) {
            return null;
        }
        if (handles.size() > 1) {
            log.error("URIs must be unique.");
            return null;
        }
        IItemHandle handle = (IItemHandle) handles.get(0);
        return handle;
    }

    public final static IItemQueryPage queryForResourcesByParent(IQueryService qs, Log log, String parentUri) {
        IItemQuery query = getParentQuery();
        IItemQueryPage page = null;
        try {
            page = qs.queryItems(query, new Object[] { parentUri }, 100);
        } catch (TeamRepositoryException e) {
            log.error("An error occurred while querying for a resource uri.", e);
            return null;
        }
        // Only the first page of up to 100 children is returned. Null means the query failed.
        return page;
    }


    /**
     * Queries for a resource using its _itemId
     * 
     * @param qs
     * @param log
     * @param id
     */
    public final static IItemHandle queryForResourceByUUID(IQueryService qs, Log log, UUID id) {
        IItemQuery query = getUUIDQuery();
        IItemQueryPage page = null;
        try {
            page = qs.queryItems(query, new Object[] { id }, 1);
        } catch (TeamRepositoryException e) {
            log.error("An error occurred while querying for a resource uri.", e);
            return null;
        }
        List handles = page.getItemHandles();
        if (handles.isEmpty()) {
            return null;
        }
        // Only the first handle is read. An unknown id gives null without logging.
        IItemHandle handle = (IItemHandle) handles.get(0);
        return handle;
    }

    /**
     * Returns the newest change even time for the given project.
     * 
     * @param qs
     * @param log
     * @param projectId
     */
    public final static java.sql.Timestamp queryForNewestChangeEventInProject(IQueryService qs, Log log, String projectId) {
        IDataQuery query = getNewestChangeEventDateInProjectQuery();
        IDataQueryPage page = null;

        // Appending "%" turns the prefix into a starts-with pattern. A prefix p becomes p followed
        // by "%", which matches every uri beginning with p, in any case.
        String uriMatch = JRSChangeEventService.getChangeEventsPrefixFor(projectId) + "%";
        try {
            page = qs.queryData(query, new Object[] { uriMatch }, 1);
        } catch (TeamRepositoryException e) {
            log.error("An error occurred while querying for the newest change event in a project.", e);
            return null;
        }
        if (page.getResultSize() > 0) {
            // Column 0 is the modified timestamp, the only selected column. Row 0 is the newest
            // because of the descending order and the limit of 1.
            Timestamp timestamp = page.getRow(0).getTimestamp(0);
            return timestamp;
        } else {
            return null; // no objects in the project, no last updated date.
        }

    }

    public static final String[] queryForAllProjectNames(IQueryService qs, Log log) {
        String[] result = null;
        IDataQuery query = getAllProjectNamesQuery();
        IDataQueryPage page = null;

        try {
            page = qs.queryData(query, new Object[] {}, 100);
        } catch (TeamRepositoryException e) {
            log.error("An error occurred while retrieving the list of all project area names.", e);
            // On failure this returns an empty array rather than null, so callers cannot tell a
            // failure from a repository with no project areas.
            return new String[0];
        }

        // Only the first page of up to 100 names is read. Each row holds the name at column 0, the
        // only selected column.
        result = new String[page.getResultSize()];

        for (int i = 0; i < page.getResultSize(); i++) {
            result[i] = page.getRow(i).getString(0);
        }

        return result;
    }

    /**
     * Gets the name of the calling method. Used to build caching keys.
     */
    private final static String thisMethodName() {
        // The returned array starts with frames of the stack-walking call itself, so this method's
        // own frame is searched for rather than assumed to sit at a fixed position.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            StackTraceElement element = stack[i];
            if (element.getMethodName().equals("thisMethodName")) {
                // The frame right after this method's own frame is its direct caller, so the cache
                // key is the name of the builder that called this method. If this were called
                // through another helper, the key would be that helper's name instead. Two
                // overloads of one builder would share a single key.
                return stack[i + 1].getMethodName();
            }
        }
        return "<unknown>";
    }
}
