package com.ibm.rational.doors.rrbridge.dataset;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.ReadWrite;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.SimpleSelector;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.shared.Lock;
import com.hp.hpl.jena.tdb.TDBFactory;
import com.hp.hpl.jena.tdb.base.file.Location;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rational.doors.rrbridge.logging.Logger;
import com.ibm.rational.doors.rrbridge.logging.LoggerFactory;
import com.ibm.rational.doors.rrbridge.logging.Message;
import com.ibm.rational.doors.rrbridge.util.RR_RDFUtil;
import com.ibm.rational.doors.rrbridge.util.ResourceProperty;
import com.ibm.rational.doors.rrbridge.util.ResourceType;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.apache.commons.io.IOUtils;
import org.apache.wink.client.ClientResponse;
import org.apache.wink.client.RestClient;

/**
 * Loads a given TDB dataset full of requirements.
 * <br><br>
 * The IDatasetListener interface allows multiple listeners per dataset.
 * This works because the dataset is updated by a single object but it is
 * read by multiple objects.
 */
public class DatasetLoader implements IDatasetLoader {

    /**
     * Note that we are using a CopyOnWriteArrayList for this list so that listeners
     * can be notified without a ConcurrentModificationException being thrown.
     * This is efficient only if the number of items in the list is very small and
     * traversals vastly out-number mutations.
     */
    private final List<IDatasetListener> listenerList;

    /**
     * The location where the data set is to be loaded.
     */
    private final Location datasetLocation;

    /**
     * The REST client used to call DWA.
     */
    private final RestClient restClient;

    /**
     * The date to use when doing date-time queries in DWA.  A null value will
     * cause all requirements to be fetched.
     */
    private final Date modifiedSince;

    /**
     * Whether we have been instructed to stop
     */
    private boolean isStopped = false;

    /**
     * Mutator for the isStopped flag.
     *
     * @param stop boolean setting for isStopped.
     */
    void setIsStopped(boolean stop) {
        // The flag is polled between load steps and is never cleared by this class.
        this.isStopped = stop;
    }

    /**
     * Accessor to retrieve the isStopped property. Maximises testability of the
     * property.
     *
     * @return value of isStopped.
     */
    boolean getIsStopped() {
        return this.isStopped;
    }

    /**
     * The logger to record its progress.
     */
    private final Logger logger;

    /**
     * The time at which this was started.  Used to determine how much time was spent in waiting
     * on DWA vs in other activities.
     */
    private long startTime;

    /**
     * Wait time incurred waiting on HTTP GET requests to DWA.
     */
    private long timeSpentWaitingOnDwa;

    // Flag that indicates if only link type needs to be enabled
    private boolean linkTypesOnly;

    // Flag that indicates if reporting-rrtl should fail or not on resource loading errors from DWA
    private boolean failOnError = false;

    /**
     * Constructor used by getLoader with the default listener list and logger.
     *
     * @param restClient - The REST client used to talk to DOORS Web Access.
     */
    DatasetLoader(Location dsLoc, Date modifiedSince, RestClient restClient, boolean linkTypesOnly) {
        // The delegated constructor leaves linkTypesOnly false. It is set afterwards, so only this
        // constructor can enable it.
        this(dsLoc, modifiedSince, restClient, new CopyOnWriteArrayList<IDatasetListener>(), LoggerFactory.getInstance().getLogger(DatasetLoader.class));
        this.linkTypesOnly = linkTypesOnly;
     }

    /**
     * Constructor package private to allow for testing.  The normal way to get an
     * IDatasetLoader is by calling getLoader() which alleviates the caller in the app
     * from having to know about Logger, CopyOnWriteArrayList, etc.
     *
     * @param dsLoc location of the data set that will contain the data.
     * @param modifiedSince the date to use when doing date-time queries in DWA.
     * @param restClient the REST client used to talk to DWA.
     * @param listenerList the list of listeners to be notified on significant events.
     * @param logger the logger that will record this class progress.
     */
    DatasetLoader(Location dsLoc, Date modifiedSince, RestClient restClient,
        List<IDatasetListener> listenerList, Logger logger) {

        // The assert checks only when assertions are enabled. restClient must be non-null in any
        // case, because run and stop both lock on it.
        assert(restClient != null);

        this.datasetLocation = dsLoc;
        this.restClient = restClient;
        this.modifiedSince = modifiedSince;
        this.listenerList = listenerList;
        this.logger = logger;
    }

    /**
     * Static method to get a DatasetLoader that uses default implementations of
     * the classes and interfaces it needs.
     *
     * @param dsLoc Data set location to be loaded.
     * @param modifiedSince Date to use when performing date-based queries.
     * @param rc REST client to use when querying DWA.
     * @param linkTypeOnly Indicate only link type resources needs to be created
     * @return A newly constructed dataset loader that hasn't run yet.
     */
    public static IDatasetLoader getLoader(Location dsLoc, Date modifiedSince, RestClient rc, boolean linkTypeOnly) {
        return new DatasetLoader(dsLoc, modifiedSince, rc, linkTypeOnly);
    }

    /**
     * Add a dataset listener to the internally contained list.  Note that it is
     * perfectly fine to add an listener more than once and that no exception nor
     * error will be raised.

     * @param listener the listener will be notified of data as it is loaded.
     */
    @Override
    public void addListener(IDatasetListener listener) {
        try {
            logger.traceEntry();
            listenerList.add(listener);
        } finally {
            logger.traceExit();
        }
    }

    /**
     * Remove the given listener from the registered listener list.  Note that there
     * is no error thrown when specifying an IDatasetListener that was not within
     * the list in the first place.
     *
     * @param listener the listener that will be removed from the list.
     */
    @Override
    public void removeListener(IDatasetListener listener) {
        try {
            logger.traceEntry();
            listenerList.remove(listener);
        } finally {
            logger.traceExit();
        }
    }

    /**
     * Creates the Jena TDB dataset at the given location.  Kept as a separate method so
     * that tests can override it.
     *
     * @param datasetLocation - The session location to use.
     * @return - The resulting dataset.
     */
    Dataset createDataset(Location datasetLocation) {
        // A dataset is created at the location each time run is called.
        Dataset dataSet = TDBFactory.createDataset(datasetLocation);
        return dataSet;
    }

    /**
     * Retrieves requirement data from DOORS Web Access, and populates the given data set.
     *
     * Updates the data set, and notifies all listeners when we
     * encounter a new Requirement as the dataset is populated.
     */
    @Override
    public void run() {
        startTime = System.currentTimeMillis();
        try {
            logger.traceEntry();
            // Synchronize on restClient so that stop() waits for the load in progress.
            synchronized(restClient) {
                Dataset dataset = createDataset(datasetLocation);
                String dwaUrl = restClient.getConfig().getProperties().getProperty("doors.dwa.url");
                if (logger.isInfoEnabled()) {
                    logger.info(Message.LOADING_DATA, dwaUrl, datasetLocation);
                }
                loadDataFromDOORSOSLCAPI(dwaUrl, dataset);
                if (logger.isInfoEnabled()) {
                    logger.info(Message.LOADED_DATA);
                }
                dataset.close();
                // If stop() was called during the load, completion is not signalled. stop()
                // signals abandonment itself once this block releases the restClient lock.
                if (getIsStopped()) {
                    return;
                }
                notifyListenersOfCompletion();
            }
        } catch (Exception e) {
            logger.error(e, Message.FAILED_TO_COMPLETE_DATASET_LOADING, datasetLocation.toString());
            // The synchronized block has already been exited, so stop(e) can take the restClient
            // lock. Listeners receive abandonment with the exception as its cause.
            if (failOnError) {
                this.stop(e);
                return;
            }
            // Without failOnError, the failure is reported to listeners as an abandonment with a
            // null cause.
            notifyListenersOfAbandonment(null);
        } finally {
            if (logger.isInfoEnabled()) {
                long totalTime = System.currentTimeMillis() - startTime;
                // Integer division truncates to whole minutes. For example, 179999 ms is reported
                // as 2.
                logger.info(Message.TIME_SPENT_IN_DATASET_LOADER, (totalTime / 60000L), (timeSpentWaitingOnDwa / 60000L));
            }
            logger.traceExit();
        }
    }

    /**
     * Retrieve catalog data from DOORS Web Access and store all resources to data set.
     *
     * Fetch RM Service Providers Catalog URL from rootservice URL, with it get
     * RM Service Providers Catalog and get the store all resources from the
     * RM Service Providers Catalog. This will help to add all resources to
     * Jena TDB.
     *
     * @param dwaUrl The Doors Web Access URL.
     * @param dataset The Jena TDB data set. (Default model)
     * @throws IOException if any string or stream operation fails.
     */
    void loadDataFromDOORSOSLCAPI(String dwaUrl, Dataset dataset) throws IOException {
        try {
            logger.traceEntry();
            String dwaRootServicesURL = dwaUrl + "/public/rootservices";
            String rmCatalogUrl = getRMServicesProviderCatalogURL(dwaRootServicesURL);

            // A missing catalog URL only logs and returns without throwing. run then still
            // notifies listeners of completion.
            if (rmCatalogUrl == null) {
                if (logger.isErrorEnabled()) {
                    logger.error(Message.FAIL_TO_GET_CATALOG_URL, dwaRootServicesURL);
                }
                return;
            }

            storeProjectToDataSet(rmCatalogUrl, dataset);
            // Shapes are loaded before any requirement queries, so checkIfShapeDefinesPrimaryText
            // has already run when requirement resources are added.
            getResourceShapesFromDWA(dwaUrl, dataset);
            // The query URIs are skipped if only link type resources are being generated
            if (!linkTypesOnly) {
                generateQueryCapabilitiesUris(dwaUrl, dataset);
            }
        } finally {
            logger.traceExit();
        }
    }

    /**
     * Gets the RM Services Provider Catalog URL from DOORS Web Access.
     *
     * @param rootServiceURL URL String for the rootservice
     * @return RM Service Providers catalog URL string
     * @throws IOException if any string or stream operation fails.
     */
    String getRMServicesProviderCatalogURL(String rootServiceURL) throws IOException {
        InputStream in = null;
        String catalogUrl = null;

        try {
            in = getFromDWA(rootServiceURL);
            // A null result gives a null catalog URL, which the caller treats as an error.
            if (in == null) {
                // No response, so no catalog URL
                return catalogUrl;
	    }

            Model model = RR_RDFUtil.getDefaultModelForCatalog();
            // The RDF namespace URI serves as the base for resolving relative URIs in the
            // rootservices document.
            model.read(in, RDF.getURI());
            if (logger.isDebugEnabled()) {
                logger.debug(RR_RDFUtil.serializeModelToString(RR_RDFUtil.getWriter(model), model, ""));
            }

            Property  catalogProperty = model.createProperty("http://open-services.net/xmlns/rm/1.0/", "rmServiceProviders");
            StmtIterator iter = model.listStatements(new SimpleSelector(null, catalogProperty, (RDFNode) null));
	    // If several rmServiceProviders statements exist, the last one read wins. A stop ends the
	    // scan and returns whatever was read so far, possibly null.
	    while (iter.hasNext() && !getIsStopped()) {
                Statement stmt = iter.next();
                RDFNode   obj  = stmt.getObject();
                catalogUrl = obj.toString();
            }
        } finally {
            tryToClose(in);
        }

        return catalogUrl;
    }

    /**
     * Get Resource Shapes from DOORS Web Access.
     *
     * @param dwaUrl The Doors Web Access URL.
     * @param dataset The Jena TDB data set. (Default model)
     * @throws IOException if any string or stream operation fails.
     */
    private void getResourceShapesFromDWA(String dwaUrl, Dataset dataset) throws IOException {
        try {
            logger.traceEntry();
            HashSet<String> shapeUris = new HashSet<String>();

            shapeUris.add(dwaUrl + "/rm/oslc/shape/reporting-rr11/requirement");
            shapeUris.add(dwaUrl + "/rm/oslc/shape/reporting-rr11/requirementCollection");
            // Stop is checked before any shape is fetched.
            if (getIsStopped()) {
                return;
            }

            storeResourceShapesToTBD(shapeUris, dataset);
        } finally {
            logger.traceExit();
        }
    }

    /**
     * Builds the query URLs from the comma-separated text returned by the queryBase entry point.
     * The first entry is the requirement prefix, the second is the collection prefix, and the rest
     * are suffixes. For example, "P1, P2, a, b" gives requirement bases P1a+S and P1b+S, where S
     * is the modified-since suffix, and collection bases P2a and P2b. An empty string returns
     * null. At least two entries are needed, and with exactly two, both sets stay empty.
     */
    QueryInfo generateQueryInfoFromString(String uris) {

        if (uris.isEmpty()) return null;

        QueryInfo queryInfo = new QueryInfo();
        // The string is a ", " separated list: the requirement URI prefix, the
        // requirement collection URI prefix, and then the query suffixes that are
        // appended to both prefixes.
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(uris.split(", ")));

        // The split is on comma followed by exactly one space, so other separators leave entries
        // joined.
        String requirementUriPrefix = list.get(0);
        String requirementCollectionUriPrefix = list.get(1);

        // Removing index 0 twice drops the two prefixes, leaving only the suffixes.
        list.remove(0);                     // Removing from the list, the requirement Uri prefix
        list.remove(0);                     // Removing from the list, the requirement collection Uri prefix

        String suffix = createModifiedSinceSuffix();
        // Only requirement queries get the modified-since suffix. Collection queries always fetch
        // without a date filter. The HashSets collapse duplicate suffixes.
        for (String tmpstr : list) {
            queryInfo.reqQueryBases.add(requirementUriPrefix + tmpstr + suffix);
            queryInfo.collectionQueryBases.add(requirementCollectionUriPrefix + tmpstr);
        }

        return queryInfo;
    }

    /**
     * Generate query base uris for DOORS Web Access generated from <Entry Point>.
     *
     * @param dwaUrl The Doors Web Access URL.
     * @param dataset The Jena TDB data set. (Default model)
     * @throws IOException if any string or stream operation fails.
     */
    private void generateQueryCapabilitiesUris(String dwaUrl, Dataset dataset) throws IOException {
        InputStream inUris = null;

        try {
            logger.traceEntry();
            String rmReportingEntryPoint = dwaUrl + "/rm/reporting-rr11/queryBase";
            try {
                // First, collect configuration items and check if failOnError is turned on
                InputStream inConfig = getFromDWA(dwaUrl + "/rm/reporting-rr11/getConfiguration", "application/json");
                if (inConfig != null) {
                    ScriptEngineManager sem = new ScriptEngineManager();
                    ScriptEngine engine = sem.getEngineByName("javascript");
                    StringWriter writer = new StringWriter();
                    IOUtils.copy(inConfig, writer);
                    tryToClose(inConfig);
                    // Parse the response as JSON data rather than evaluating it as script
                    engine.put("configJson", writer.toString());
                    // The response is only handed to JSON.parse and never evaluated as script
                    // text. Java.asJSONCompatible makes the parsed object usable as a
                    // java.util.Map.
                    String script = "Java.asJSONCompatible(JSON.parse(configJson))";
                    Object result = engine.eval(script);
                    Map<String, String> contents = (Map<String, String>) result;
                    contents.forEach((key, value) -> {
                        String name = key;
                        if (name.equals("RRTL_FAIL_ON_ERROR")) {
                            // Boolean.parseBoolean gives true only for "true", ignoring case. Any
                            // other value sets failOnError to false.
                            failOnError = Boolean.parseBoolean(value);
                        }
                    });
                }
            } catch (IOException e) {
                // A missing or unreadable configuration does not stop the load. failOnError keeps
                // its current value, which is false unless it was set earlier.
                logger.info("Failed to receive getConfiguration response from DWA: " + e.getMessage());
            } catch (ScriptException e) {
               logger.debug("Error while parsing JSON: " + e.getMessage());
            }

            inUris = getFromDWA(rmReportingEntryPoint, "text/plain");
            // With no response, the empty string makes generateQueryInfoFromString return null,
            // and no requirement, collection or deleted queries are made.
            String uris = "";
            if (inUris != null) {
                StringWriter writer = new StringWriter();
                IOUtils.copy(inUris, writer);
                uris = writer.toString();
	    }

            QueryInfo queryInfo = generateQueryInfoFromString(uris);
            if (queryInfo == null) {
                logger.debug("Null queryInfo, returning");
                // No deleted-resource queries are built on this path, so listeners are told
                // explicitly not to wait for any.
                notifyListenersOfNoDeletedExpected();
                return;
            }

            // Deleted queries use the same modified-since filter as requirement queries, so only
            // deletions after modifiedSince are fetched.
            String suffix = createModifiedSinceSuffix();
            queryInfo.deletedRequirementsQueryBases.add(dwaUrl +
                "/rm/reporting-rr11/deleted/requirement" + suffix);
            queryInfo.deletedCollectionsQueryBases.add(dwaUrl +
                "/rm/reporting-rr11/deleted/requirementCollection" + suffix);

            if (logger.isDebugEnabled()) {
                logger.debug("Total " + queryInfo.reqQueryBases.size() +
                    " Requirement Query Service have fetched from RM entry point " +
                    rmReportingEntryPoint);
                logger.debug("Total " + queryInfo.collectionQueryBases.size() +
                    " Collection Query Service have fetched from RM entry point " +
                    rmReportingEntryPoint);
            }

            // The stop flag is checked between each phase. A stop therefore takes effect only
            // after the current phase has finished all of its URLs.
            if (getIsStopped()) {
                return;
            }

            // We always want to make sure that we load the deleted collections first,
            // otherwise we could exclude data of a collection that was renamed or moved
            storeDeletedResourcesToTBD(queryInfo.deletedCollectionsQueryBases, dataset,
                ResourceType.REQUIREMENT_COLLECTION);

            if (getIsStopped()) {
                return;
            }

            storeDeletedResourcesToTBD(queryInfo.deletedRequirementsQueryBases, dataset,
                ResourceType.REQUIREMENT);

            if (getIsStopped()) {
                return;
            }

            // Resources are loaded after the deleted resources.
            storeResourcesToTBDBasedOnQuery(queryInfo.reqQueryBases, dataset, ResourceType.REQUIREMENT);

            if (getIsStopped()) {
                return;
            }

            storeResourcesToTBDBasedOnQuery(queryInfo.collectionQueryBases, dataset, ResourceType.REQUIREMENT_COLLECTION);

            queryInfo.reqQueryBases.clear();
            queryInfo.collectionQueryBases.clear();
            queryInfo.deletedCollectionsQueryBases.clear();
            queryInfo.deletedRequirementsQueryBases.clear();

        } finally {
            tryToClose(inUris);
            logger.traceExit();
        }
    }

    /**
     * Calls each registered listener with the reporting project URI created from the
     * rmCatalogUri value.
     *
     * @param rmCatalogUriValue the string form of the rmCatalogUri value that was extracted from rootservices response.
     */
    void addCatalogUriAsReportingProjectUri(String rmCatalogUriValue) {
        try {
            logger.traceEntry();
            if (rmCatalogUriValue == null) return;

            URI rmCatalogUri = URI.create(rmCatalogUriValue);
            for (IDatasetListener listener : listenerList) {
                listener.addProjectUri(rmCatalogUri);
            }
        } finally {
            logger.traceExit();
        }
    }

    /**
     * Adds a model to a dataset.
     *
     * @param model The model to be added to the data set.
     * @param dataset The Jena TDB data set. (Default model)
     */
    void addToDataset(Model model, Dataset dataset) {
        try {
            logger.traceEntry();

            // A WRITE transaction is used only when the dataset supports one. Otherwise the add
            // goes straight to the default model.
            if (dataset.supportsTransactions()) {
                dataset.begin(ReadWrite.WRITE);
            }

            // this method can add to just the default model, it does not
            // support named models within the dataset.  This method needs
            // to be changed if support for named models is required.
            dataset.getDefaultModel().add(model, true);

            if (dataset.supportsTransactions()) {
                dataset.commit();
                dataset.end();
            }

            // Listeners are notified after the commit, so they see data that is already committed.
            notifyListenersOfAdd(model);
        } finally {
            logger.traceExit();
        }
    }

    /**
     * Adds Deleted resources to a dataset.
     *
     * @param model the model containing the deleted resources that will be added to the dataset.  Deleted
     * resources will be represented as a statement with an object that is a string literal.
     * @param dataset the data set to which the models of deleted resources will be added.
     */
    void addDeletedToDataset(Model model, Dataset dataset, ResourceType resourceType) {
        try {
            logger.traceEntry();

            if (dataset.supportsTransactions()) {
                dataset.begin(ReadWrite.WRITE);
            }

            // this method can add to just the default model, it does not
            // support named models within the dataset.  This method needs
            // to be changed if support for named models is required.
            dataset.getDefaultModel().add(model, true);

            if (dataset.supportsTransactions()) {
                dataset.commit();
                dataset.end();
            }

            // Listeners are notified after the commit, once the statements are in the dataset.
            notifyListenersOfAddDeleted(model, resourceType);
        } finally {
            logger.traceExit();
        }
    }

    /**
     * Adds a model to a dataset with a filter for a specific resource type
     *
     * @param newModel The model to be added to the data set.
     * @param dataset The Jena TDB data set. (Default model)
     * @param resourceTypeProperty resource type property for filtering resources (e.g. rdf:type http://open-services.net/ns/rm#Requirement)
     */
    void addToDataset(Model newModel, Dataset dataset, Property resourceTypeProperty) {
        try {
            logger.traceEntry();
            List<URI> addedResources = new ArrayList<URI>();
            // The resource type is resolved from the filter property's URI and passed to listeners
            // with each added URI.
            ResourceType resourceType = ResourceType.resolve(resourceTypeProperty.getURI());
            if (dataset.supportsTransactions()) {
                dataset.begin(ReadWrite.WRITE);
            }

            Model currentModel = dataset.getDefaultModel();

            ResIterator resIterator = newModel.listResourcesWithProperty(RDF.type, resourceTypeProperty);
            while (resIterator.hasNext()) {

                Resource resource = resIterator.nextResource();
                // Only a subject that already has an rdf:type statement in the dataset is skipped.
                // Blank nodes have a null URI, so they are always added and never reported to
                // listeners.
                String resourceUri = resource.getURI();

                // Protect duplicate add of resources to the dataset...
                if (resourceUri != null &&
                    isResourceInModel(resourceUri, currentModel)) {

                    logger.debug("Resource with URI " + resourceUri + " is already in the dataset model.  It will be skipped.");
                } else {
                    StmtIterator stmtIterator = newModel.listStatements(resource,
                        null,
                        (RDFNode) null);

                    // The add is enclosed in a write critical section.
                    currentModel.enterCriticalSection(Lock.WRITE);
                    // The lock is held only around the add of this resource's statements.
                    currentModel.add(stmtIterator);
                    currentModel.leaveCriticalSection();
                    if (resourceUri != null) {
                        addedResources.add(URI.create(resourceUri));
                    }
                }
            }

            if (dataset.supportsTransactions()) {
                dataset.commit();
                dataset.end();
            }

            // Listeners hear only about resources that were actually added, and only after the
            // commit.
            notifyListenersOfAdd(addedResources, resourceType);
        } finally {
            logger.traceExit();
        }
    }

    /**
     * Checks whether the resource with the matching URI already exists in the model.
     *
     * @param resourceUri the URI of the resource we are looking for.
     * @param model the data set to check if our resource is in it.
     * @return true if the resource is already in the dataset, false if not.
     */
    boolean isResourceInModel(String resourceUri, Model model) {

        try {
            logger.traceEntry();
            boolean isInModel = false;
            Resource resource = model.createResource(resourceUri);

            // Presence means at least one rdf:type statement for the subject. A subject with other
            // statements but no type counts as absent and will be added again.
            StmtIterator stmtIterator = model.listStatements(resource, RDF.type, (RDFNode) null);
            if (stmtIterator.hasNext()) {
                isInModel = true;
            }
            // The iterator is closed explicitly because only hasNext is used and it is not
            // drained.
            stmtIterator.close();

            return isInModel;
        } finally {
            logger.traceExit();
        }
    }

    /**
     * We need to check if the current shape defines an Object Text attribute.
     * If found we need to remember the URI of the attribute that stores that
     * Object Text.
     *
     * For each resource shape, the resources it refers to are searched for a
     * dcterms:title and an oslc:propertyDefinition.  When the title starts with
     * "Object Text", the property definition URI becomes the primary text predicate.
     *
     * @param model the object that contains the information parsed from the RDF resource request.
     */
    void checkIfShapeDefinesPrimaryText(final Model model) {
        Property shapeProperty = model.createProperty(ResourceType.RESOURCE_SHAPE.uri);
        ResIterator resIterator = model.listResourcesWithProperty(RDF.type, shapeProperty);
        while (resIterator.hasNext()) {

            Resource resourceShapeStmt = resIterator.next();
            StmtIterator resourceShapeStmtIterator = resourceShapeStmt.listProperties();
            while (resourceShapeStmtIterator.hasNext()) {

                Statement stmt = resourceShapeStmtIterator.nextStatement();
                RDFNode object = stmt.getObject();
                if (!(object instanceof Resource)) {
                    // We need to find the Resource that defines the Property Definition.
                    // A Literal will not have a pd_text attribute. pd_text exists in the
                    // Resource defining the property definition.
                    continue;
                }

                StmtIterator propertyStmtIterator = null;

                // Anonymous selector subclass that keeps only the title and
                // propertyDefinition statements.
                propertyStmtIterator = model.listStatements(new SimpleSelector(object.asResource(), null, (RDFNode) null) {
                    @Override
                    public boolean selects(Statement s) {
                        // Predicates are matched on their full URI string.
                        return s.getPredicate().toString().equals("http://purl.org/dc/terms/title") ||
                               s.getPredicate().toString().equals("http://open-services.net/ns/core#propertyDefinition");
                    }
                });

                // propertyStmtIterator could contain statements for the Attribute in the following order:
                //    StatementImpl --http://open-services.net/ns/core#propertyDefinition--> NodeImpl
                //    StatementImpl --http://purl.org/dc/terms/title--> LiteralImpl
                //
                //    StatementImpl --http://purl.org/dc/terms/title--> LiteralImpl
                //    StatementImpl --http://open-services.net/ns/core#propertyDefinition--> NodeImpl
                while(propertyStmtIterator.hasNext()) {
                    // Statements are consumed two at a time, as a title plus a propertyDefinition
                    // in either order. If only one statement remains, it is logged and skipped
                    // without being paired.
                    Statement tmpStmt = propertyStmtIterator.next();

                    String objectAsString = tmpStmt.getObject().toString();
                    String title = "";
                    String attrUri = "";

                    // Since we are selecting on two items, we should be safe.
                    if (propertyStmtIterator.hasNext()) {
                        if (tmpStmt.getPredicate().toString().equals("http://purl.org/dc/terms/title")) {
                            title = objectAsString;
	                    tmpStmt = propertyStmtIterator.next();
                            attrUri = tmpStmt.getObject().toString();
                        } else if (tmpStmt.getPredicate().toString().equals("http://open-services.net/ns/core#propertyDefinition")) {
                            attrUri = objectAsString;
                            tmpStmt = propertyStmtIterator.next();
                            title = tmpStmt.getObject().toString();
                        } else {
                            // This is odd since we should only get these two predicates, so we should not get here
                            if (logger.isDebugEnabled()) {
                                logger.debug("Parsing schema: found object without title or propertyDefinition:\n\t"
                                    + stmt.getResource().toString() + " " + stmt.getPredicate().toString() + " " + object.toString()
                                    + "\n\t\t" + tmpStmt.getResource().toString() + " " + tmpStmt.getPredicate().toString() + " " + objectAsString);
                            }
                        }
                        // StartsWith here since in the case of Object Text where DOORS has more then one instance for a given
                        // Module for example both "Object Text (jjiv)" and "Object Text (wu4y)".
                        if (title.startsWith("Object Text")) {
                            if (attrUri != null && !attrUri.isEmpty()) {
                              // The setter is called for every matching "Object Text" title found
                              // across all shapes.
                              ResourceProperty.setPrimaryTextPredicate(attrUri);
                            } else {
                              logger.info("null or empty attribute URI");
                            }
                        }
                    } else {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Parsing schema: result with only one statement in model query result set:\n\t"
                                + tmpStmt.getResource().toString() + " " + tmpStmt.getPredicate().toString() + " " + objectAsString);
                        }
                    }
                }
            }
        }
    }

    /**
     * Store resource shapes to data set from DOORs Web Access.
     *
     * @param shapeUrls The URLs of the shapes to be loaded.
     * @param dataset The Jena TDB data set. (Default model)
     * @throws IOException if any string or stream operation fails.
     */
    void storeResourceShapesToTBD(Set<String> shapeUrls, Dataset dataset) throws IOException {
        try {
            logger.traceEntry();
            Iterator<String> shapesIter = shapeUrls.iterator();
            int grandTotal = 0;

	    // The stop flag is checked between shapes, never during a download.
	    while (shapesIter.hasNext() && !getIsStopped()) {
                String shapeUrl = shapesIter.next();
                Model model = RR_RDFUtil.getDefaultModel();
                InputStream in = null;

                in = getFromDWA(shapeUrl);
                // When there is no response, the empty model is still added and checked. Neither
                // step then finds anything.
                if (in != null) {
                    model.read(in, RDF.getURI());
                }
                tryToClose(in);

                addToDataset(model, dataset);
                checkIfShapeDefinesPrimaryText(model);
                if (logger.isDebugEnabled()) {
                    Property shapeProperty = model.createProperty(ResourceType.RESOURCE_SHAPE.uri);
                    ResIterator resIterator = model.listResourcesWithProperty(RDF.type, shapeProperty);
                    // Counting is done only when debug logging is enabled, so grandTotal stays 0
                    // otherwise and is only logged under debug.
                    int totalAdded = resIterator.toList().size();
                    grandTotal += totalAdded;
                    logger.debug("Added " + totalAdded + " more shapes resources to the dataset");
	        }
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Added a total of " + grandTotal + " shapes resources to the dataset");
            }
        } finally {
            logger.traceExit();
        }
    }

    /**
     * Store requirement data to data set from DOORs Web Access.
     *
     * @param reqQueryUrls The URL of resources to be loaded.
     * @param dataset The Jena TDB data set. (Default model)
     * @throws IOException if any string or stream operation fails.
     */
    void storeResourcesToTBDBasedOnQuery(Set<String> reqQueryUrls, Dataset dataset, ResourceType resourceType) throws IOException {

        try {
            logger.traceEntry();
            int grandTotal = 0;
            Iterator<String> reqQueryIter = reqQueryUrls.iterator();
            while (reqQueryIter.hasNext() && !getIsStopped()) {

                String queryUrl = reqQueryIter.next();

                try {
                    Model model = getModelFromQueryUrl(queryUrl);
                    // rdf:Statement resources are added in a first pass, then resources of the
                    // requested type. The duplicate check in addToDataset keeps a resource of both
                    // types from being added twice.
                    addToDataset(model, dataset, model.createProperty(RDF.Statement.getURI()));

                    Property typeProperty = model.createProperty(resourceType.uri);
                    addToDataset(model, dataset, typeProperty);

                    if (logger.isDebugEnabled()) {
                        ResIterator resIterator = model.listResourcesWithProperty(RDF.type, typeProperty);
                        int totalAdded = resIterator.toList().size();
                        grandTotal += totalAdded;
                        logger.debug("Added " + totalAdded + " more " + resourceType.name + " resources to the dataset");
                    }
                } catch (IOException ioe) {
                    // A failed query is logged and the next URL is tried. With failOnError, the
                    // exception ends this loop and reaches run's catch, which stops the loader.
                    logger.error("storeResourcesToTBDBasedOnQuery error - " + ioe.getMessage());
                    if (failOnError) {
                        throw ioe;
                    }
                }

            }
            if (logger.isDebugEnabled()) {
                logger.debug("Added a total of " + grandTotal + " " + resourceType.name + " resources to the dataset");
            }
        } finally {
            logger.traceExit();
        }
    }

    /**
     * Get a model from a query URL.
     *
     * @param queryUrl The URl for the query for which the result would be used to create a model.
     * @return a model containing all statements in the query result.  Note that the model returned
     * will never be null.
     * @throws IOException if the query fails or there is some issue with the IO calls.
     */
    Model getModelFromQueryUrl(String queryUrl) throws IOException {

        InputStream in = null;

        try {
            logger.traceEntry();
            // The returned model is never null. It is empty when DWA returned no stream.
            Model model = RR_RDFUtil.getDefaultModel();
            in = getFromDWA(queryUrl);
            if (in != null) {
                model.read(in, RDF.getURI());
            }

            return model;
        } finally {
            tryToClose(in);
            logger.traceExit();
        }
    }

    /**
     * Load streamed deleted resources in to the Jena TDB dataset.
     *
     * @param reqQueryUrls The URL of resources to be loaded.
     * @param dataset The Jena TDB data set. (Default model)
     * @throws IOException if any string or stream operation fails.
     */
    void storeDeletedResourcesToTBD(Set<String> reqQueryUrls, Dataset dataset, ResourceType resourceType) throws IOException {
        try {
            logger.traceEntry();

            // The deleted resources are returned as plain text, so each response
            // is stored as the string literal object of a statement.
            Iterator<String> reqQueryIter = reqQueryUrls.iterator();
            while (reqQueryIter.hasNext() && !getIsStopped()) {

                String queryUrl = reqQueryIter.next();
                // Each URL gets its own model, and listeners are notified once per URL.
                Model modelDeletedResources = getModelFromQueryUrlForDeletedResources(queryUrl, resourceType);

                addDeletedToDataset(modelDeletedResources, dataset, resourceType);
            }
        } finally {
            logger.traceExit();
        }
    }

    /**
     * This is the model equivalent of the getModelFromQueryUrl for deleted
     * requirements and collections.  The complete response from DWA is stored
     * as a string literal in a single statement.
     *
     * @param queryUrl The URl for the query for which the result would be used to create a model.
     * @return a model with a single statement whose object will be a string literal that represents
     * the results set from querying DWA for deleted resources.  Note that this does no checking on
     * the literal that is returned.
     * @throws IOException if the query fails or there is some issue with the IO calls.
     */
    Model getModelFromQueryUrlForDeletedResources(String queryUrl, ResourceType resourceType) throws IOException {

        InputStream inWithDeletedResources = null;

        try {
            logger.traceEntry();
            Model model = RR_RDFUtil.getDefaultModel();
            inWithDeletedResources = getFromDWA(queryUrl, "text/plain");

            if (inWithDeletedResources != null) {

                StringWriter writer = new StringWriter();
                IOUtils.copy(inWithDeletedResources, writer);
                // The whole plain-text body becomes one literal under rdf:type, with the query URL
                // as subject. Listeners later receive this raw text unparsed.
                Statement stmt = model.createLiteralStatement(model.createResource(queryUrl), RDF.type, writer.toString());
                model.add(stmt);
            }

            return model;
        } finally {
            tryToClose(inWithDeletedResources);
            logger.traceExit();
        }
    }

    /**
     * Creates the suffix to be appended to a query for requirements.
     * The suffix filters the resources on dcterms:modified being later
     * than modifiedSince, or than the epoch if no date was given.
     *
     * @return the string representing a suffix for the query string URI.
     */
    String createModifiedSinceSuffix() {
        try {
            logger.traceEntry();
            String url;
            // With no date, the filter uses the epoch, so every resource matches.
            if (modifiedSince == null || modifiedSince.equals("")) {

                // No date given: query everything modified since the epoch.
                url = "?oslc.where=dcterms:modified%3E%221970-01-01T0:0:0Z%22";
            } else {

                SimpleDateFormat sdf = new SimpleDateFormat();
                sdf.applyPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
                // The date is formatted in GMT, so the literal 'Z' in the pattern is correct
                // whatever the JVM's time zone.
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                sdf.setLenient(true);
                String dateStr = sdf.format(modifiedSince);
                // %3E and %22 are the URL encodings of > and ". The filter reads
                // dcterms:modified>"<date>".
                url = "?oslc.where=dcterms:modified%3E%22" + dateStr + "%22";
            }

            if (logger.isDebugEnabled()) {
                logger.debug("The ModifiedSince Time is " + modifiedSince);
                logger.debug("The Query URL is " + url);
            }

	    return url;
        } finally {
            logger.traceExit();
        }
    }

    /**
     * Get Project data from given RM service provider catalog from DOORS Web Access.
     *
     * @param rmCatalogUrl URL String for the specified RM service provider
     * @param dataset The Jena TDB data set. (Default model)
     * @throws IOException if any string or stream operation fails.
     */
    void storeProjectToDataSet(String rmCatalogUrl, Dataset dataset) throws IOException {

        InputStream inputStream = null;

        try {
            logger.traceEntry();

            inputStream = getFromDWA(rmCatalogUrl);
            // If stopped after the GET, the method returns without parsing. The finally block
            // still closes the stream.
            if (inputStream == null || getIsStopped()) {
                return;
            }

            // A null base leaves relative URIs in the catalog unresolved.
            Model projectModel = ModelFactory.createDefaultModel().read(inputStream, null);

            addToDataset(projectModel, dataset);
            // The catalog URL is reported as a project URI only after its data is in the dataset.
            addCatalogUriAsReportingProjectUri(rmCatalogUrl);
        } finally {
            logger.traceExit();
            tryToClose(inputStream);
        }
    }

    /**
     * Performs an HTTP Get on DOORS Web Access using the specified url.
     *
     * @param urlString String of the given URL.
     * @return input stream of the response.
     * @throws IOException if any string or stream operation fails.
     */
    InputStream getFromDWA(String urlString) throws IOException {
        // RDF/XML is requested by default, matching what Model.read parses when no language is
        // given.
        return getFromDWA(urlString, "application/rdf+xml");
    }

    InputStream getFromDWA(String urlString, String acceptStr) throws IOException {

        ClientResponse response = null;
        InputStream inputStream = null;

        try {
            logger.traceEntry();

            if (logger.isDebugEnabled()) {
                logger.debug(" Get data from DWA OSLC API "+urlString);
            }

            org.apache.wink.client.Resource resource = restClient.resource(urlString);
            // The OSLC_CORE_VERSION header asks DWA for its OSLC 2.0 representation.
            resource.header("OSLC_CORE_VERSION", "2.0");
            resource.accept(acceptStr);
            resource.header("User-Agent", "reporting-rr11");

            long timeStartedDwaRequest = System.currentTimeMillis();

            response = resource.get();

            // Any status other than 200 is a failure, including other 2xx codes. The body is read
            // as text only so the IOException message can include it.
            if (response.getStatusCode() != 200) {
                String responseContent = response.getEntity(String.class);
                if (logger.isErrorEnabled()) {
                    logger.error(Message.FAIL_TO_GET_DATA_FROM_DWA, urlString, response.getStatusCode(), responseContent);
                }
                throw new IOException(logger.format(Message.FAIL_TO_GET_DATA_FROM_DWA, urlString, response.getStatusCode(), responseContent));
            }

            inputStream = response.getEntity(InputStream.class);

            // Only successful GETs are timed. The milliseconds add up in timeSpentWaitingOnDwa,
            // which run reports in whole minutes.
            timeSpentWaitingOnDwa += System.currentTimeMillis() - timeStartedDwaRequest;

            return inputStream;
        } finally {
            // A stream that was handed back belongs to the caller, who closes it with tryToClose.
            // This branch runs only when no stream was handed out, for example after a non-200
            // status or an exception. consumeContent then releases the response here so it is not
            // left open.
            if (response != null && inputStream == null) {
                response.consumeContent();
            }
            logger.traceExit();
        }
    }

    /**
     * Notifies all registered listeners of a new resource in the Jena TDB data set.
     *
     * @param resourceUris the URIs of the resources to add.
     * @param resourceType the RDF resource type of the resources that have been added.
     */
    void notifyListenersOfAdd(List<URI> resourceUris, ResourceType resourceType) {

        try {
            logger.traceEntry();

            // The outer loop is over resources, so every listener hears about one URI before any
            // hears about the next.
            for (URI resourceUri : resourceUris) {
                for (IDatasetListener listener : listenerList) {

                    listener.resourceAdded(resourceUri, resourceType, datasetLocation);
                }
            }
        } finally {
            logger.traceExit();
        }
    }

    /**
     * Notifies all registered listeners of the typed resources in the given model.
     *
     * @param model the model whose resources have been added.
     */
    void notifyListenersOfAdd(Model model){

        try {
            logger.traceEntry();

            ResIterator iter = model.listResourcesWithProperty(RDF.type);
            // The stop flag is checked per resource, so a stop can leave listeners told about only
            // part of a model.
            while (iter.hasNext() && !getIsStopped()) {
                Resource resource = iter.nextResource();
                ResourceType resourceType = getRdfType(resource);
                // Resources of unknown type are skipped
                if (resourceType != null && resourceType != ResourceType.UNKNOWN) {
                    URI resourceUri = URI.create(resource.getURI());
                    for (IDatasetListener listener : listenerList) {
                        listener.resourceAdded(resourceUri, resourceType, datasetLocation);
                    }
                }
	    }
        } finally {
            logger.traceExit();
        }
    }

    /**
     * Handle the model in which there is one statement per deleted resource.  This is different
     * from the add case in which the model is added to the dataset, not processed into individual
     * resources.  Listeners are notified with the string of each literal object.
     *
     * @param model the model that will be used to extract the deleted resources and notify of their
     * loss.
     */
    void notifyListenersOfAddDeleted(Model model, ResourceType resourceType) {

        try {
            logger.traceEntry();

            StmtIterator stmtIterator = model.listStatements();
            while (stmtIterator.hasNext() && !getIsStopped()) {

                Statement stmt = stmtIterator.nextStatement();
                RDFNode node = stmt.getObject();
                // Only literal objects are reported. Deleted-resource models hold one literal
                // statement per query URL.
                if (node.isLiteral()) {
                    String object = node.asLiteral().getString();
                    for (IDatasetListener listener : listenerList) {
                        listener.deletedResourceAdded(object, resourceType, datasetLocation);
                    }
                }
            }

        } finally {
            logger.traceExit();
        }
    }

    /**
     * Signals to each registered listener that no deleted resources are expected
     * for the data set.
     */
    void notifyListenersOfNoDeletedExpected() {
        try {
            logger.traceEntry();
            for (IDatasetListener listener : listenerList) {

                listener.noDeletedExpected(this.datasetLocation);
            }
        } finally {
            logger.traceExit();
        }
    }

    /**
     * Signals to each registered listener that the data set being
     * filled is completed.
     */
    void notifyListenersOfCompletion() {
        try {
            logger.traceEntry();
            for (IDatasetListener listener : listenerList) {

                listener.datasetCompleted(this.datasetLocation);
            }
        } finally {
            logger.traceExit();
        }
    }

    /**
     * Notifies each listener that dataset initialisation was abandoned.
     *
     * @param err the throwable we want the notification to pass along to the listener.
     */
    void notifyListenersOfAbandonment(Throwable err) {
        try {
            logger.traceEntry();
            for (IDatasetListener listener : listenerList) {

                listener.datasetAbandoned(datasetLocation, err);
            }
        } finally {
            logger.traceExit();
        }
    }

    /**
     * Stops the loader if it is running by setting the stopped flag.
     * It is important to note that this is asynchronous. The loader
     * may take some time to notice that it is stopped.
     */
    @Override
    public void stop() {
         this.stop(null);
    }

    public void stop(Throwable err) {
        try {
            logger.traceEntry();

            // The flag is set before waiting on the lock, so a running load exits at its next
            // check and releases the lock sooner.
            this.setIsStopped(true);
            if(null != err && logger.isDebugEnabled()) {
                logger.debug("Stopped due to an Exception: " + err.getMessage());
            }
            // Synchronize on restClient so that the abandonment is only
            // signalled once a running load has released it.
            synchronized(restClient) {
                // Abandonment is signalled only after any load in progress has left its
                // synchronized block.
                this.notifyListenersOfAbandonment(err);
            }
        } finally {
            logger.traceExit();
        }
    }

    /**
     * Holder object used for setting and returning multiple values from the
     * serviceProviderCatalogURL parsing of an RDF (XML) response
     * from a GET of the root services URL.
     */
    class ServiceProviderCatalogInfo {

        ArrayList<String> serviceProviderURLs = new ArrayList<String>();
        ArrayList<String> subServiceProviderCatalogURLs = new ArrayList<String>();

        public ServiceProviderCatalogInfo() {

        }
    }

    // Note that these are not URIs, they are just strings in this case.
    //
    class QueryInfo {

        /**
         * HashSets drop duplicate URLs. Their iteration order is unspecified, so queries within
         * one set run in no fixed order.
         */
        HashSet<String> reqQueryBases = new HashSet<String>();
        HashSet<String> collectionQueryBases = new HashSet<String>();
        HashSet<String> deletedRequirementsQueryBases = new HashSet<String>();
        HashSet<String> deletedCollectionsQueryBases = new HashSet<String>();

        public QueryInfo() {

        }
    }

    /**
     * As the name implies, this method tries to close an InputStream.
     *
     * A null parameter is ignored, and a failure to close is only logged.
     *
     * @param inputStream - InputStream that is to be closed.
     */
    private void tryToClose(InputStream inputStream) {

        if (inputStream == null) return;
        try {
            inputStream.close();
        } catch (IOException e) {
            if (logger.isWarnEnabled()) {
                logger.warn(e, Message.UNABLE_TO_CLOSE_INPUT_STREAM);
            }
        }
    }

    /**
     * Obtain the RDF Type of the resource.
     * To get RDF Type of resource, the function will get
     * the value of 'rdf:type' property of the resource.
     *
     * @param resource Resource which is used to get rdf:type
     * @return ResourceType which value of 'rdf:type' of that resource.
     */
    ResourceType getRdfType(Resource resource) {

        // If a resource has several rdf:type values, Jena returns an arbitrary one.
        Statement statement = resource.getProperty(RDF.type);

        if (statement != null) {
            return ResourceType.resolve(statement.getObject().toString());
        }

        // A resource with no rdf:type is UNKNOWN, which notifyListenersOfAdd skips.
        return ResourceType.UNKNOWN;
    }
}// end DatasetLoader.
