/*
 * Keeps the gateway's stored queries, endpoints, service description and list resources as named
 * graphs in a persistent Jena TDB dataset, and turns them into beans or RDF text on request. Reads
 * run SPARQL from the SPARQLQueryStore under the dataset's read lock; writes build SPARQL Update
 * requests from beans and run them one update at a time under the write lock, syncing to disk
 * after each. Creation paths validate a bean first, stamp creation and modification times, write
 * it, and then find the new index by querying for that creation stamp. Imported RDF is first
 * parsed into a throwaway in-memory dataset under a temporary index, checked there, and only then
 * written through the same bean path. A tag set and a per-locale tag map are cached in fields and
 * rebuilt from the dataset whenever the cache has been invalidated.
 */
package com.ibm.team.integration.reporting.model.stores;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.xsd.impl.XSDBaseNumericType;
import com.hp.hpl.jena.datatypes.xsd.impl.XSDDateTimeType;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.QuerySolutionMap;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.SimpleSelector;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.shared.Lock;
import com.hp.hpl.jena.tdb.TDB;
import com.hp.hpl.jena.tdb.TDBFactory;
import com.hp.hpl.jena.update.GraphStoreFactory;
import com.hp.hpl.jena.update.Update;
import com.hp.hpl.jena.update.UpdateAction;
import com.hp.hpl.jena.update.UpdateFactory;
import com.hp.hpl.jena.update.UpdateRequest;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.team.integration.reporting.common.beans.IndividualResourceBean;
import com.ibm.team.integration.reporting.common.beans.ListBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.QueryAddException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.exceptions.STParseException;
import com.ibm.team.integration.reporting.common.utils.StringtemplateUtil;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.beans.ServiceBean;
import com.ibm.team.integration.reporting.model.beans.TemplateVariableBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.constants.ServletConstants;
import com.ibm.team.integration.reporting.model.exceptions.EndpointAddException;
import com.ibm.team.integration.reporting.model.exceptions.EndpointRemoveException;
import com.ibm.team.integration.reporting.model.exceptions.IncongruentVariableException;
import com.ibm.team.integration.reporting.model.exceptions.InfoInsufficientException;
import com.ibm.team.integration.reporting.model.exceptions.InvalidDataTypeException;
import com.ibm.team.integration.reporting.model.exceptions.InvalidEndpointException;
import com.ibm.team.integration.reporting.model.exceptions.ReferentialIntegrityException;
import com.ibm.team.integration.reporting.model.exceptions.SparqlParseException;
import com.ibm.team.integration.reporting.model.exceptions.SqlParseException;
import com.ibm.team.integration.reporting.model.messages.SGSMessages;
import com.ibm.team.integration.reporting.model.utils.ConfigurationUtil;
import com.ibm.team.integration.reporting.model.utils.DataSourceTypeRegistry;
import com.ibm.team.integration.reporting.model.utils.DbUtils;
import com.ibm.team.integration.reporting.model.utils.SR_Utils;
import com.ibm.team.integration.reporting.model.utils.Utils;
import com.ibm.team.integration.reporting.model.vocabulary.GW;
import com.ibm.team.jfs.app.discovery.Discovery;
import com.ibm.team.jfs.app.discovery.IDiscoveryHelper;
import com.ibm.team.jfs.app.discovery.IServiceResource;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.DatatypeConverter;

import org.apache.log4j.Logger;

public class TDBResourceStore implements ITDBResourceStore {
    /**
     * Shared class logger; validation failures are logged at info level before they are thrown,
     * and read-in failures at error level.
     */
    private static Logger logger = Logger.getLogger(TDBResourceStore.class.getName());
    /**
     * The persistent TDB dataset that holds every stored resource as a named graph; every public
     * read and write goes through its lock.
     */
    private Dataset dataset;
    /**
     * Source of every prepared SPARQL query and update request that this store runs against the
     * dataset.
     */
    private final SPARQLQueryStore queryStore;
    /**
     * Cache of all tag strings; null means the cache is invalid and the next getAllTags call
     * rebuilds it, together with localeTagsMap, from the dataset.
     */
    private Set<String> allTags = null;
    private Map<String, Set<String>> localeTagsMap; // map from locale to Set of tags with that locale
    /**
     * Default language used for referential-integrity lookups when the request carries no locale,
     * and the language whose tags getAllTags(String) removes for other locales.
     */
    private static final String ENGLISH_LANG_TAG = "en";

    /**
     * Opens or creates the TDB dataset in the given directory and seeds the resources every store
     * needs; the query store is built first because setupDataset already issues queries through
     * it.
     */
    public TDBResourceStore(String directory, String queryStoreDir) throws ModelHandleException {
        queryStore = new SPARQLQueryStore(queryStoreDir);
        Dataset ds = null;
        ds = TDBFactory.createDataset(directory);
        if (ds != null)
            setupDataset(ds);
        else {
            // When the factory returns no dataset the exception is only logged, not thrown, and
            // setupDataset is skipped, so the dataset field stays null.
            ModelHandleException e = new ModelHandleException("TDBResourceStore_ModelCanNotInit");
            logger.error(e.getTranslatedExceptionCodeMsg());
        }
    }

    @Override
    public Dataset getDataset() {
        return dataset;
    }

    @Override
    public SPARQLQueryStore getQueryStore() {
        return queryStore;
    }

    /**
     * Seeds a fresh dataset with the service resource and the query and endpoint list resources,
     * skipping each one already present, so reopening an existing directory adds nothing; the
     * single timestamp taken here stamps every seeded resource as created and modified at the same
     * instant.
     */
    private void setupDataset(Dataset dataset) throws ModelHandleException {
        this.dataset = dataset;
        Calendar created = Calendar.getInstance();
        String dateTimeCreated = DatatypeConverter.printDateTime(created);

        boolean serviceExisted = false;
        // The existence check runs under a read lock that is released before createService,
        // because executeUpdate takes the write lock itself.
        dataset.getLock().enterCriticalSection(Lock.READ);
        try {
            if (this.dataset.containsNamedModel(AppConfiguration.getInstance().getAppURL() + "service")) {
                serviceExisted = true;
            }
        } finally {
            dataset.getLock().leaveCriticalSection();
        }

        if (!serviceExisted) {
            ServiceBean bean = new ServiceBean("SPARQL Gateway Dataservice",
                    "SPARQL Gateway provides data services to access RDF data.", ServletConstants.APPLICATION_OWNERSHIP);
            bean.setCreated(dateTimeCreated);
            bean.setModified(dateTimeCreated);
            bean.setModifiedBy(ServletConstants.APPLICATION_OWNERSHIP);
            createService(bean);
        }

        // nextIndex yields -1 when the list resource has no identifier, which is how a missing
        // query list is detected; the new list starts its numbering at 1.
        if (nextQueryIndex() == -1) {
            ListBean queryList = new ListBean("Query List", "A list of all stored Queries.", 1,
                    ServletConstants.APPLICATION_OWNERSHIP);
            queryList.setCreated(dateTimeCreated);
            queryList.setModified(dateTimeCreated);
            queryList.setModifiedBy(ServletConstants.APPLICATION_OWNERSHIP);
            createQueryList(queryList);
        }

        // Same check for the endpoint list, also seeded to start numbering at 1.
        if (nextEndpointIndex() == -1) {
            ListBean endpointList = new ListBean("Endpoint List", "A list of all stored Endpoints.", 1,
                    ServletConstants.APPLICATION_OWNERSHIP);
            endpointList.setCreated(dateTimeCreated);
            endpointList.setModified(dateTimeCreated);
            endpointList.setModifiedBy(ServletConstants.APPLICATION_OWNERSHIP);
            createEndpointList(endpointList);
        }

        //cache new tags
        allTags = getAllTags();
    }

    // return null if no model matches resourceUrl, or the resource's owner doesn't match ownerURL.
    private Model getNamedModel(String resourceUrl, Dataset tdbDataset, String ownerURL) throws ModelHandleException {
        Model myModel = null;

        Model model = null;
        // Only the presence check and model lookup run under the dataset lock; the model's
        // contents are then read under the model's own lock.
        tdbDataset.getLock().enterCriticalSection(Lock.READ);
        try {
            if (tdbDataset.containsNamedModel(resourceUrl)) {
                model = tdbDataset.getNamedModel(resourceUrl);
            }
        } finally {
            tdbDataset.getLock().leaveCriticalSection();
        }

        if (model == null)
            return null;
        // Copies every statement into a new in-memory model so the caller can read and build beans
        // from it after both locks are released.
        myModel = ModelFactory.createDefaultModel();

        model.getLock().enterCriticalSection(Lock.READ);
        try {
            myModel.add(model);
        } finally {
            model.getLock().leaveCriticalSection();
        }

        // if the owner doesn't match
        if (ownerURL != null && !checkOwnership(myModel, ownerURL)) {
            return null;
        }
        return myModel;
    }

    @Override
    public QueryBean getQuery(int index) throws SGGeneralException {
        return getQuery(index, dataset);
    }

    /**
     * Maps the numeric index to the query's named-graph URL and reads it from the given dataset
     * without any ownership check.
     */
    private QueryBean getQuery(int index, Dataset tdbDataset) throws SGGeneralException {
        String queryUrl = Utils.indexToQueryUrl(index);
        return getQueryByURL(queryUrl, tdbDataset);
    }

    private QueryBean getQueryByURL(String queryUrl, Dataset tdbDataset) throws SGGeneralException {
        return getQuery(queryUrl, tdbDataset, null);
    }

    @Override
    public QueryBean getQueryByOwner(int index, String ownerURL) throws SGGeneralException {
        // Same lookup but returns null when the query's creator is someone other than ownerURL,
        // everyone or the application.
        return getQuery(Utils.indexToQueryUrl(index), dataset, ownerURL);
    }

    /**
     * Returns null when the graph is absent or fails the ownership check; otherwise builds the
     * bean from the copied model and attaches its endpoint.
     */
    private QueryBean getQuery(String queryUrl, Dataset tdbDataset, String ownerURL) throws SGGeneralException {
        Model model = getNamedModel(queryUrl, tdbDataset, ownerURL);
        if (model == null)
            return null;

        QueryBean queryBean = new QueryBean(model, queryUrl);

        // resolve the endpoint the query refers to, if any
        StmtIterator stmtIt = model.listStatements(new SimpleSelector(null, GW.queriesEndpoint, (RDFNode) null));
        if (stmtIt.hasNext()) {
            String endpointUrl = stmtIt.next().getObject().asResource().getURI();
            // The endpoint is looked up in this store's own dataset, not in tdbDataset, so a query
            // read from a temporary import dataset links to an endpoint that is already stored.
            queryBean.setEndpoint(getEndpoint(endpointUrl, dataset, null));
        }

        // Called last so that the variable data is derived after the endpoint has been attached.
        queryBean.updateVariables();
        return queryBean;
    }

    /**
     * Get ReportDefinition instance for the given report URL.
     * 
     * @param reportDefinitionUrl The URL of the Report Definition.
     * @return The ReportDefinition instance for the given URL, <code>null</code> if no such report exists.
     * @throws ModelHandleException
     */
    private ReportDefinitionBean getReportDefinition(String reportDefinitionUrl) throws ModelHandleException {
        // The definition is fetched as Turtle and parsed back by the bean; an empty serialization
        // is treated as no report and yields null.
        String dataFormat = "TURTLE";
        String result = getResourceRDF(reportDefinitionUrl, dataFormat).toString();
        ReportDefinitionBean repDefBean = null;
        if (result.length() != 0) {
            repDefBean = new ReportDefinitionBean(result, reportDefinitionUrl, dataFormat);
        }

        return repDefBean;
    }

    @Override
    public String getQueryRDF(int index, String dataFormat) {
        // Serializes the query's whole named graph in the requested format, or in Jena's default
        // RDF/XML when dataFormat is null.
        return getResourceRDF(Utils.indexToQueryUrl(index), dataFormat).toString();
    }

    // return true if the model has no creator, or the creator is empty, ownerURL, everyone or the application.
    private boolean checkOwnership(Model model, String ownerURL) {
        // Reads only the first dc:creator statement; if a model had several creators the others
        // would not be checked.
        StmtIterator stmtIt = model.listStatements(new SimpleSelector(null, DCTerms.creator, (RDFNode) null));

        boolean creatorOK = true;
        if (stmtIt.hasNext()) {
            String creator = stmtIt.next().getObject().asResource().getURI();
            // Example: creator equal to EVERYONE_OWNERSHIP passes for any ownerURL, while creator
            // "u1" with ownerURL "u2" fails; a model with no creator statement passes because
            // creatorOK starts as true.
            creatorOK = creator == null || creator.length() == 0 || creator.equals(ownerURL)
                    || ServletConstants.EVERYONE_OWNERSHIP.equals(creator)
                    || ServletConstants.APPLICATION_OWNERSHIP.equals(creator);
        }

        return creatorOK;
    }

    @Override
    public EndpointBean getEndpoint(int index) throws ModelHandleException {
        // Looks up the endpoint by index in the store's dataset without an ownership check,
        // returning null when the graph is absent.
        return getEndpoint(index, dataset);
    }

    private EndpointBean getEndpoint(int index, Dataset tdbDataset) throws ModelHandleException {
        return getEndpointByURL(Utils.indexToEndpointUrl(index), tdbDataset);
    }

    private EndpointBean getEndpointByURL(String endpointURL, Dataset tdbDataset) throws ModelHandleException {
        return getEndpoint(endpointURL, tdbDataset, null);
    }

    @Override
    public EndpointBean getEndpointByOwner(int index, String ownerURL) throws ModelHandleException {
        // Same as getEndpoint(int) but returns null when the endpoint's creator fails
        // checkOwnership for ownerURL.
        return getEndpoint(Utils.indexToEndpointUrl(index), dataset, ownerURL);
    }

    private EndpointBean getEndpoint(String endpointURL, Dataset tdbDataset, String ownerURL)
            throws ModelHandleException {
        // Returns null when the graph is absent or not owned; otherwise the bean is built from the
        // detached copy.
        Model model = getNamedModel(endpointURL, tdbDataset, ownerURL);
        if (model == null) {
            return null;
        }

        EndpointBean endpoint = new EndpointBean(model, endpointURL);
        return endpoint;
    }

    @Override
    public String getEndpointRDF(int index, String dataFormat) throws ModelHandleException {
        // These three properties are removed from a parsed copy of the graph before serializing,
        // so the output omits them while the stored graph keeps them.
        List<String> propertiesToDelete = new ArrayList<String>();
        propertiesToDelete.add("gw:oauthConsumerSecret");
        propertiesToDelete.add("gw:oauthClientSecret");
        propertiesToDelete.add("gw:dataSourcePassword");
        return getResourceRDFDeleteProperty(Utils.indexToEndpointUrl(index), dataFormat, propertiesToDelete).toString();
    }

    /**
     * Validate endpoint data read from RDF.
     */
    private EndpointBean validateEndpoint(int tempIndex, Dataset tdbDataset, boolean replace)
            throws ModelHandleException, EndpointAddException {
        // Reads the endpoint's predicate/value map from the temporary dataset, builds a bean from
        // it and applies the same checks used for direct creation; the bean is returned so the
        // caller can store it.
        Map<String, Object> map = getResource(Utils.indexToEndpointUrl(tempIndex), tdbDataset);
        EndpointBean tempBean = new EndpointBean(map);
        validateEndpoint(tempBean, replace);
        return tempBean;
    }

    /**
     * Validate endpoint before creation, or throw an exception.
     * 
     * @param tempBean  an endpoint to be created or replaced.
     * @param replace      whether the endpoint is to replace an existing one.
     * @throws EndpointAddException 
     * @throws ModelHandleException 
     */
    private void validateEndpoint(EndpointBean tempBean, boolean replace) throws EndpointAddException,
            ModelHandleException {
        // A missing or empty title is the first check, so every later check can rely on a
        // non-empty title, including the duplicate-title lookup.
        if (tempBean.getTitle() == null || tempBean.getTitle().equals("")) {
            ModelHandleException ie = new ModelHandleException("Endpoint_AddEndPoint_missing_endpointTitle");
            logger.info(ie.getTranslatedExceptionCodeMsg());
            throw ie;
        }
        // if hasDataSourceType is not set, take the data source type only when it is SPARQL
        if (!(tempBean.getHasDataSourceType())) {
            String dataSourceType = tempBean.getDataSourceType();
            DataSourceTypeRegistry.DataSourceType dsType = DataSourceTypeRegistry.getInstance().getDataSourceType(
                    dataSourceType);
            if (dsType.isSPARQL()) {
                tempBean.setDataSourceType(dataSourceType);
            }
        }
        // The bean must report a data source type by this point; the step above is the only place
        // here that may set one, and only when the registry classifies the type as SPARQL.
        if (!(tempBean.getHasDataSourceType())) {
            ModelHandleException ie = new ModelHandleException("endpoint being created without a data source type.");
            throw ie;
        }

        // Title uniqueness among stored gw:Endpoint resources is enforced only on creation; a
        // replacement may keep its existing title.
        if (!replace && resourceExists(tempBean.getTitle(), "gw:Endpoint")) {
            ModelHandleException ie = new ModelHandleException("Endpoint_AddEndPoint_duplicate_endpointTitle");
            logger.info(ie.getTranslatedExceptionCodeMsg());
            throw ie;
        }
        if (tempBean.getEndpointURL() == null || tempBean.getEndpointURL().equals("")) {
            ModelHandleException ie = new ModelHandleException("TDBResourceStore_AddEndPoint_missing_endpointURL");
            logger.info(ie.getTranslatedExceptionCodeMsg());
            throw ie;
        }
        // SPARQL endpoints must have an absolute http or https URL; any other data source is
        // checked as a database location string.
        if (DataSourceTypeRegistry.isSparqlDataSource(tempBean)) {
            validateEndPointURL(tempBean.getEndpointURL(), "TDBResourceStore_ValidateURL_endpointURL1",
                    "TDBResourceStore_ValidateURL_endpointURL2", "TDBResourceStore_ValidateURL_endpointURL3");
        } else {
            String vendorName = tempBean.getDatabaseVendorName();
            String location = tempBean.getEndpointURL();
            // Oracle locations must begin with "thin:" and contain "{password}", others must begin
            // with "//" and contain "password="; e.g. "//host/db;password=x" passes for a
            // non-Derby vendor, and for Derby only the "//" prefix is checked.
            String locStart = vendorName.equals("oracle") ? "thin:" : "//";
            int passwordArg = vendorName.equals("oracle") ? location.indexOf("{password}") : location
                    .indexOf("password=");

            if (!location.startsWith(locStart) || !vendorName.equals("derby") && passwordArg < 0) {
                InvalidEndpointException ie = new InvalidEndpointException(
                        "TDBResourceStore_ValidateEndpoint_invalidLocation");
                logger.info(ie.getMessage());
                throw ie;
            } else {
                // Even a well-formed database location is rejected unless the bean also carries a
                // stored data source password.
                if (!tempBean.getHasDataSourcePassword()) {
                    InvalidEndpointException ie = new InvalidEndpointException(
                            "TDBResourceStore_ValidateEndpoint_noLocationPassowrd");
                    logger.info(ie.getMessage());
                    throw ie;
                }
            }
        }

        // verify OAuth
        if (tempBean.isOauth_enabled()) {
            // The two OAuth types share URL and key checks; the jts type may instead take its
            // provider URLs from a discovery service, and any other auth type skips OAuth
            // validation.
            if ("authtype.jts".equals(tempBean.getAuthType())) {
                String discoveryURL = tempBean.getServiceDiscoveryURL();
                // With the discovery option only the discovery URL is validated and probed; the
                // four provider URLs are checked only when entered directly.
                if (tempBean.isDiscoveryOption()) // using discovery service
                {
                    validateDiscoveryURL(discoveryURL);
                } else {
                    validateEndPointURL(tempBean.getProviderRequestTokenURL(),
                            "TDBResourceStore_ValidateURL_oauthRequestTokenURL1",
                            "TDBResourceStore_ValidateURL_oauthRequestTokenURL2",
                            "TDBResourceStore_ValidateURL_oauthRequestTokenURL3");
                    validateEndPointURL(tempBean.getProviderUserAuthorizationURL(),
                            "TDBResourceStore_ValidateURL_oauthAuthorizationURL1",
                            "TDBResourceStore_ValidateURL_oauthAuthorizationURL2",
                            "TDBResourceStore_ValidateURL_oauthAuthorizationURL3");
                    validateEndPointURL(tempBean.getProviderAccessTokenURL(),
                            "TDBResourceStore_ValidateURL_oauthAccessTokenURL1",
                            "TDBResourceStore_ValidateURL_oauthAccessTokenURL2",
                            "TDBResourceStore_ValidateURL_oauthAccessTokenURL3");
                    validateEndPointURL(tempBean.getJauthCheckAuthUrl(),
                            "TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL1",
                            "TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL2",
                            "TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL3");
                }

                // Both consumer key and consumer secret must be non-empty for either OAuth type,
                // checked after the provider URLs.
                if (tempBean.getConsumerKey() == null || tempBean.getConsumerKey().length() == 0) {
                    InvalidEndpointException ie = new InvalidEndpointException(
                            "TDBResourceStore_ValidateOAuth_keyIsEmpty");
                    logger.info(ie.getMessage());
                    throw ie;
                }
                if (tempBean.getConsumerSecret() == null || tempBean.getConsumerSecret().length() == 0) {
                    InvalidEndpointException ie = new InvalidEndpointException(
                            "TDBResourceStore_ValidateOAuth_secretIsEmpty");
                    logger.info(ie.getMessage());
                    throw ie;
                }
            } else if ("authtype.oauth".equals(tempBean.getAuthType())) {

                // Plain OAuth has no discovery option, so all four provider URLs are always
                // validated here.
                validateEndPointURL(tempBean.getProviderRequestTokenURL(),
                        "TDBResourceStore_ValidateURL_oauthRequestTokenURL1",
                        "TDBResourceStore_ValidateURL_oauthRequestTokenURL2",
                        "TDBResourceStore_ValidateURL_oauthRequestTokenURL3");
                validateEndPointURL(tempBean.getProviderUserAuthorizationURL(),
                        "TDBResourceStore_ValidateURL_oauthAuthorizationURL1",
                        "TDBResourceStore_ValidateURL_oauthAuthorizationURL2",
                        "TDBResourceStore_ValidateURL_oauthAuthorizationURL3");
                validateEndPointURL(tempBean.getProviderAccessTokenURL(),
                        "TDBResourceStore_ValidateURL_oauthAccessTokenURL1",
                        "TDBResourceStore_ValidateURL_oauthAccessTokenURL2",
                        "TDBResourceStore_ValidateURL_oauthAccessTokenURL3");
                validateEndPointURL(tempBean.getJauthCheckAuthUrl(),
                        "TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL1",
                        "TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL2",
                        "TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL3");

                if (tempBean.getConsumerKey() == null || tempBean.getConsumerKey().length() == 0) {
                    InvalidEndpointException ie = new InvalidEndpointException(
                            "TDBResourceStore_ValidateOAuth_keyIsEmpty");
                    logger.info(ie.getMessage());
                    throw ie;
                }
                if (tempBean.getConsumerSecret() == null || tempBean.getConsumerSecret().length() == 0) {
                    InvalidEndpointException ie = new InvalidEndpointException(
                            "TDBResourceStore_ValidateOAuth_secretIsEmpty");
                    logger.info(ie.getMessage());
                    throw ie;
                }
            }
        }

    }

    /**
     * Finds the resource whose creation stamp equals the given string; if several match, the last
     * row wins, and "" is returned when none match. Create paths use this to learn the index just
     * assigned.
     */
    public String getResourceUrlUsingCreation(String created) throws ModelHandleException {
        QueryExecution exec = null;
        Query query = queryStore.getResourceByCreated(created);
        String url = "";
        dataset.getLock().enterCriticalSection(Lock.READ);
        try {
            exec = executeQuery(query, null);
            ResultSet rs = exec.execSelect();
            try {
                while (rs.hasNext()) {
                    QuerySolution qs = rs.nextSolution();
                    Resource res = qs.getResource("resource");
                    url = res.toString();
                }
            } finally {
                exec.close();
            }
        } finally {
            dataset.getLock().leaveCriticalSection();
        }
        return url;
    }

    @Override
    public Set<String> getAllTags() throws ModelHandleException {
        if (allTags != null)
            return allTags;
        // clear cache
        localeTagsMap = null;
        String tagsVarName = "tagsVar";
        Set<String> tagsList = new HashSet<String>();
        QueryExecution exec = null;
        Query query = queryStore.getAllTags(tagsVarName);
        dataset.getLock().enterCriticalSection(Lock.READ);
        try {
            exec = executeQuery(query, null);
            ResultSet rs = exec.execSelect();
            try {
                while (rs.hasNext()) {
                    QuerySolution qs = rs.nextSolution();
                    Literal literal = qs.getLiteral(tagsVarName);
                    // Each literal feeds both caches: the plain string goes into the set, and the
                    // same string is filed under its language tag, with "" for untagged literals.
                    tagsList.add(literal.getString());
                    addToLocaleTagsMap(literal.getString(), literal.getLanguage());
                }
            } finally {
                exec.close();
            }
        } finally {
            dataset.getLock().leaveCriticalSection();
        }

        // The returned set is the cached instance itself, so addTags later mutates the same object
        // callers received.
        allTags = tagsList;
        return tagsList;
    }

    @Override
    public void addTags(List<String> newTags) {
        addTags(newTags, null);
    }

    /**
     * @param newTags - new tags to be added to allTags
     * @param locale - the locale to which newTags belong; null means locale neutral
     */
    @Override
    public void addTags(List<String> newTags, String locale) {
        // Rebuilding before adding keeps new tags from being added to a cache that does not yet
        // hold the stored ones.
        if (allTags == null) // If all tags cache not valid, recompute
        {
            try {
                allTags = getAllTags();
            } catch (ModelHandleException e) {
                // If the rebuild query fails, both caches restart empty so the tags below can
                // still be added.
                allTags = new HashSet<String>();
                localeTagsMap = new HashMap<String, Set<String>>();
            }
        }
        if (newTags != null && newTags.size() > 0)
            allTags.addAll(newTags);
        // A null locale files the tags under "", the locale-neutral key that getAllTags(String)
        // always includes.
        addToLocaleTagsMap(newTags, locale == null ? "" : locale);

    }

    @Override
    public void invalidateTags() {
        // Both caches are dropped together; the next getAllTags call requeries the dataset.
        allTags = null;
        localeTagsMap = null;
    }

    @Override
    public ListBean getQueryList(String ownerURL) throws SGGeneralException {
        // Lists every query visible to ownerURL with no tag filter and without the list resource's
        // own properties.
        return getQueryList(ownerURL, null);
    }

    @Override
    public ListBean getQueryList(String ownerURL, String tagFilter) throws SGGeneralException {
        return getQueryList(ownerURL, tagFilter, false);
    }

    /**
     * When loadListResourceInfo is false the list bean gets only its members, not the title or
     * dates of the list resource itself.
     */
    private ListBean getQueryList(String ownerURL, String tagFilter, boolean loadListResourceInfo)
            throws SGGeneralException {
        QueryExecution exec = null;
        Query query = null;

        // Both branches ask the query store for the same list; the first one only differs by
        // passing null for the owner when neither filter is given.
        if (ownerURL == null && tagFilter == null) {
            query = queryStore.getQueryList(null, tagFilter);
        } else {
            query = queryStore.getQueryList(ownerURL, tagFilter);
        }

        List<Map<String, Object>> result = null;

        dataset.getLock().enterCriticalSection(Lock.READ);
        try {
            exec = executeQuery(query, null);
            ResultSet rs = exec.execSelect();
            result = resultSet2ListOfMaps(rs);
        } finally {
            exec.close();
            dataset.getLock().leaveCriticalSection();
        }
        // parse raw results into QueryBeans and add to set
        Map<Integer, QueryBean> queryBeans = new HashMap<Integer, QueryBean>();
        // A query appears in several result rows when it has several tags; rows sharing an index
        // are merged, e.g. rows (3, "a") and (3, "b") give one bean for index 3 with tags a and b.
        for (Map<String, Object> entry : result) {
            QueryBean queryBean = new QueryBean(entry);
            QueryBean existingBean = queryBeans.get(queryBean.getIndex());
            if (existingBean != null) {
                existingBean.getTags().addAll(queryBean.getTags());
                queryBean = existingBean;
            }
            queryBeans.put(queryBean.getIndex(), queryBean);
        }
        // get the query list resource details
        Map<String, Object> queryListMap = null;
        // Loading the list resource costs an extra query, so only the RDF serialization path asks
        // for it.
        if (loadListResourceInfo) {
            queryListMap = getResource(AppConfiguration.getInstance().getAppURL() + "query");
        } else {
            queryListMap = new HashMap<String, Object>();
        }
        ListBean queryListBean = new ListBean(queryListMap);
        // collect results in ListBean
        queryListBean.setMembers(queryBeans.values().toArray(new QueryBean[queryBeans.size()]));
        return queryListBean;
    }

    @Override
    public String getQueryListRDF(String ownerURL, String dataFormat) throws SGGeneralException {
        // Loads the list resource too, so the serialized graph carries the list's own properties
        // as well as one gw:memberQuery link per query.
        ListBean querytList = getQueryList(ownerURL, null, true);

        Model model = null;
        model = querytList.serializeToRDF(AppConfiguration.getInstance().getAppURL() + "query",
                GW.QueryList, new ListBean.IMemberSerializer() {

                    @Override
                    public String getMemberURL(IndividualResourceBean bean) {
                        return Utils.indexToQueryUrl(bean.getIndex());
                    }

                    @Override
                    public String getPropertyURL(IndividualResourceBean bean) {
                        return GW.getURI() + "memberQuery";
                    }

                });
        StringWriter out = new StringWriter();
        if (model != null) {
            // A null format falls back to Jena's default RDF/XML; a null model yields an empty
            // string.
            if (dataFormat == null) {
                model.write(out);
            } else {
                model.write(out, dataFormat);
            }
        }
        return out.getBuffer().toString();

    }

    @Override
    public String getEndpointListRDF(String ownerURL, String dataFormat, boolean hasRelmLicense)
            throws NumberFormatException, ModelHandleException {
        // The endpoint list is serialized the same way as the query list, linking members through
        // gw:memberEndpoint.
        ListBean endpointList = getEndpointList(ownerURL, true);

        Model model = null;
        model = endpointList.serializeToRDF(AppConfiguration.getInstance().getAppURL()
                + "endpoint", GW.EndpointList, new ListBean.IMemberSerializer() {

            @Override
            public String getMemberURL(IndividualResourceBean bean) {
                return Utils.indexToEndpointUrl(bean.getIndex());
            }

            @Override
            public String getPropertyURL(IndividualResourceBean bean) {
                return GW.getURI() + "memberEndpoint";
            }

        });
        StringWriter out = new StringWriter();
        if (model != null) {
            if (dataFormat == null) {
                model.write(out);
            } else {
                model.write(out, dataFormat);
            }
        }
        return out.getBuffer().toString();
    }

    @Override
    public ListBean getEndpointList(String ownerURL) throws ModelHandleException, NumberFormatException {
        return getEndpointList(ownerURL, false);
    }

    /**
     * A null ownerURL lists all endpoints; otherwise the query store's owner-filtered list is
     * used, and each result row becomes one EndpointBean.
     */
    public ListBean getEndpointList(String ownerURL, boolean loadListResourceInfo) throws ModelHandleException,
            NumberFormatException {

        QueryExecution exec = null;
        Query query = null;
        if (ownerURL == null) {
            query = queryStore.getAllEndpointList();
        } else {
            query = queryStore.getEndpointList(ownerURL);
        }

        List<Map<String, Object>> result = null;
        dataset.getLock().enterCriticalSection(Lock.READ);
        try {
            exec = executeQuery(query, null);
            ResultSet rs = exec.execSelect();
            result = resultSet2ListOfMaps(rs);
        } finally {
            exec.close();
            dataset.getLock().leaveCriticalSection();
        }
        // map maps into endpointBean's
        List<EndpointBean> endpointBeans = new LinkedList<EndpointBean>();
        for (Map<String, Object> entry : result) {
            endpointBeans.add(new EndpointBean(entry));
        }

        Map<String, Object> endpointListMap = null;
        if (loadListResourceInfo)
            endpointListMap = getResource(AppConfiguration.getInstance().getAppURL() + "endpoint");
        else
            endpointListMap = new HashMap<String, Object>();
        ListBean endpointListBean = new ListBean(endpointListMap);
        endpointListBean.setMembers(endpointBeans.toArray(new EndpointBean[endpointBeans.size()]));
        // The list is marked modifiable only when the configuration treats ownerURL as an admin
        // user.
        boolean modifiable = AppConfiguration.getInstance().isAdminUser(ownerURL);
        endpointListBean.setModifiable(modifiable);
        return endpointListBean;
    }

    @Override
    public ServiceBean getService() throws ModelHandleException {
        // Builds the bean from the service resource's predicate/value map in the store's dataset.
        return new ServiceBean(getResource(AppConfiguration.getInstance().getAppURL() + "service"));
    }

    @Override
    public String getServiceRDF(String dataFormat) {
        return getResourceRDF(AppConfiguration.getInstance().getAppURL() + "service", dataFormat)
                .toString();
    }

    public Map<String, Object> getResource(String identifier) throws ModelHandleException {
        return getResource(identifier, dataset);
    }

    /**
     * Flattens one resource into a map from predicate local name to value; returns null only when
     * the result set itself is null.
     */
    private Map<String, Object> getResource(String identifier, Dataset tdbDataset) throws ModelHandleException {
        QueryExecution exec = null;
        Query query = queryStore.getResource(identifier);
        tdbDataset.getLock().enterCriticalSection(Lock.READ);
        try {
            exec = executeQuery(query, null, tdbDataset);
            ResultSet rs = exec.execSelect();
            try {
                if (rs != null) {
                    Map<String, Object> result = resultSet2Map(rs);
                    return result;
                }
            } finally {
                exec.close();
            }
        } finally {
            tdbDataset.getLock().leaveCriticalSection();
        }
        return null;
    }

    /**
     * Keys are predicate local names, so a predicate with several values keeps only the value from
     * the last row, and two predicates with the same local name in different namespaces collide.
     */
    private static Map<String, Object> resultSet2Map(ResultSet rs) {
        Map<String, Object> map = new HashMap<String, Object>();
        while (rs.hasNext()) {
            QuerySolution sol = rs.nextSolution();
            String key = sol.getResource("predicate").getLocalName();
            RDFNode node = sol.get("object");
            Object value = getNodeValue(node);
            map.put(key, value);
        }
        return map;
    }

    /**
     * Builds one map per row keyed by the query's result variables; unbound variables map to null.
     */
    private static List<Map<String, Object>> resultSet2ListOfMaps(ResultSet rs) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        List<String> varNames = rs.getResultVars();
        while (rs.hasNext()) {
            QuerySolution qs = rs.nextSolution();
            Map<String, Object> resultEntry = new HashMap<String, Object>(varNames.size());
            for (String varName : varNames) {
                RDFNode node = qs.get(varName);
                resultEntry.put(varName, getNodeValue(node));
            }
            result.add(resultEntry);
        }
        return result;
    }

    /**
     * Returns null for a null node, the int or typed value for literals, and the URI for
     * resources, which Jena gives as null for blank nodes.
     */
    private static Object getNodeValue(RDFNode node) {
        Object value = null;
        if (node == null)
            return null;
        if (node.isLiteral()) {
            Literal lit = node.asLiteral();
            RDFDatatype type = lit.getDatatype();
            if (type instanceof XSDBaseNumericType) {
                // truncates to int; should be OK
                try {
                    value = lit.getInt();
                } catch (Exception e) {
                    value = lit.getValue();
                }
            } else if (type instanceof XSDDateTimeType) {
                value = lit.getValue();
            } else {
                value = lit.getValue();
            }
        } else if (node.isResource()) {
            Resource res = node.asResource();
            value = res.getURI();
        }
        return value;
    }

    /**
     * Serializes a named graph under a read lock; the returned buffer belongs to a local writer,
     * so callers can use it after the lock is released.
     */
    public StringBuffer getResourceRDF(String resourceUrl, String dataFormat) {
        StringWriter out = new StringWriter();
        dataset.getLock().enterCriticalSection(Lock.READ);
        try {
            Model model = dataset.getNamedModel(resourceUrl);
            if (dataFormat == null)
                model.write(out);
            else
                model.write(out, dataFormat);

        } finally {
            dataset.getLock().leaveCriticalSection();
        }

        return out.getBuffer();
    }

    /**
     * Works on a copy parsed from the default serialization, so deleting properties never touches
     * the stored graph.
     */
    private StringBuffer getResourceRDFDeleteProperty(String resourceUrl, String dataFormat,
            List<String> propertynamesToDelete) throws ModelHandleException {

        String resourceModelString = getResourceRDF(resourceUrl, null).toString();
        Model model = ModelFactory.createDefaultModel();
        model.read(new StringReader(resourceModelString), null);

        UpdateRequest action = queryStore.deleteProperties(propertynamesToDelete);
        // Runs the query store's delete request against the in-memory copy only.
        UpdateAction.execute(action, model);

        StringWriter out = new StringWriter();
        if (dataFormat == null)
            model.write(out);
        else
            model.write(out, dataFormat);

        return out.getBuffer();
    }

    @Override
    public int createEndpoint(EndpointBean tempBean) throws EndpointAddException, ModelHandleException {

        return createEndpoint(tempBean, false);
    }

    @Override
    public void replaceEndpoint(EndpointBean tempBean) throws EndpointAddException, EndpointRemoveException,
            ModelHandleException {
        createEndpoint(tempBean, true);
    }

    @Override
    public int createEndpointFromRDF(InputStream rdf, String tempBeanCreator, String dataFormat, EndpointBean tempBean)
            throws EndpointAddException, ModelHandleException {
        // Index 0 is a placeholder; the real index is assigned when the endpoint is written and
        // found by its creation stamp.
        return createEndpointFromRDF(0, rdf, false, tempBeanCreator, dataFormat, tempBean);
    }

    @Override
    public void replaceEndpointFromRDF(int index, InputStream rdf, String tempBeanCreator, String dataFormat,
            EndpointBean tempBean) throws EndpointAddException, ModelHandleException {
        // The given index is set on the bean so the stored endpoint with that index is replaced.
        createEndpointFromRDF(index, rdf, true, tempBeanCreator, dataFormat, tempBean);
    }

    /**
     * Parses posted RDF into a new in-memory TDB dataset under tempURL, keeping unvalidated data
     * out of the persistent store; relative URIs resolve against the application URL.
     */
    private Dataset readInRDF(InputStream rdf, String tempURL, String dataFormat) throws JenaException,
            ModelHandleException {
        Dataset readInDataSet = TDBFactory.createDataset();
        Model thisModel = readInDataSet.getNamedModel(tempURL);
        thisModel.read(rdf, AppConfiguration.getInstance().getAppURL(), dataFormat);
        return readInDataSet;
    }

    /**
     * Only the properties readable through getResource are taken from the posted RDF; modification
     * time and updater are then stamped over them before the update runs.
     */
    @Override
    public void updateServiceFromRDF(InputStream rdf, String updater, String dataFormat) throws EndpointAddException,
            ModelHandleException {
        String serviceURL = AppConfiguration.getInstance().getAppURL() + "service";
        Dataset redinDataset = readInRDF(rdf, serviceURL, dataFormat);

        ServiceBean temServiceBean = new ServiceBean(getResource(serviceURL, redinDataset));
        Calendar created = Calendar.getInstance();
        String dateTimeCreated = DatatypeConverter.printDateTime(created);
        temServiceBean.setModified(dateTimeCreated);
        temServiceBean.setModifiedBy(updater);

        // The temporary dataset is closed once the bean holds its values, before the persistent
        // store is written.
        redinDataset.close();

        UpdateRequest action = queryStore.updateService(temServiceBean);
        executeUpdate(action, null);

    }

    /**
     * Stamps the modification time now and records the bean's creator field as the updater before
     * writing through the query store's service update.
     */
    @Override
    public void updateService(ServiceBean serviceBean) throws ModelHandleException {

        // set new modification
        // creator is used to pass in the updater name in the ServiceBean
        Calendar created = Calendar.getInstance();
        String dateTimeCreated = DatatypeConverter.printDateTime(created);
        serviceBean.setModified(dateTimeCreated);
        serviceBean.setModifiedBy(serviceBean.getCreator());

        UpdateRequest action = queryStore.updateService(serviceBean);
        executeUpdate(action, null);

    }

    @Override
    public void updateEndpointListFromRDF(InputStream rdf, String updater, String dataFormat)
            throws EndpointAddException, ModelHandleException {
        // Same import pattern as the service: read into a temporary dataset, extract the list
        // properties, stamp the update and write through the query store.
        String endpointListURL = AppConfiguration.getInstance().getAppURL() + "endpoint";
        Dataset redinDataset = readInRDF(rdf, endpointListURL, dataFormat);

        ListBean listBean = new ListBean(getResource(endpointListURL, redinDataset));
        Calendar created = Calendar.getInstance();
        String dateTimeCreated = DatatypeConverter.printDateTime(created);
        listBean.setModified(dateTimeCreated);
        listBean.setModifiedBy(updater);
        redinDataset.close();
        UpdateRequest action = queryStore.updateEndpointList(listBean);
        executeUpdate(action, null);

    }

    @Override
    public void updateQuerytListFromRDF(InputStream rdf, String updater, String dataFormat) throws EndpointAddException,
            ModelHandleException {
        // Same import pattern applied to the query list resource.
        String queryListURL = AppConfiguration.getInstance().getAppURL() + "query";

        Dataset redinDataset = readInRDF(rdf, queryListURL, dataFormat);

        ListBean listBean = new ListBean(getResource(queryListURL, redinDataset));
        Calendar created = Calendar.getInstance();
        String dateTimeCreated = DatatypeConverter.printDateTime(created);
        listBean.setModified(dateTimeCreated);
        listBean.setModifiedBy(updater);
        redinDataset.close();
        UpdateRequest action = queryStore.updateQueryList(listBean);
        executeUpdate(action, null);

    }

    /**
     * The posted graph is read under a temporary index, validated there, then stored through
     * createEndpoint, which validates the bean a second time against the persistent store.
     */
    private int createEndpointFromRDF(int index, InputStream rdf, boolean replace, String tempBeanCreator,
            String dataFormat, EndpointBean bean) throws EndpointAddException, ModelHandleException {

        Random rand = new Random();
        // Temporary indexes fall in 1000000..1000999, e.g. nextInt returning 42 gives 1000042; the
        // number only names the graph inside the throwaway dataset.
        int tempIndex = rand.nextInt(1000) + 1000000;
        String tempUrl = Utils.indexToEndpointUrl(tempIndex);
        Dataset redinDataset = readInRDF(rdf, tempUrl, dataFormat);
        // The bean passed in is replaced by the one built from the posted RDF; the parameter value
        // is not used.
        bean = validateEndpoint(tempIndex, redinDataset, replace);
        redinDataset.close();

        if (bean == null) {
            EndpointAddException ee = new EndpointAddException("TDBResourceStore_AddEndPoint_ErrorWhenReadInRDF");
            logger.error(ee.getMessage());
            throw ee;
        }

        // For creation index is 0, and the creator always comes from the caller rather than from
        // the posted RDF.
        bean.setIndex(index);
        bean.setCreator(tempBeanCreator);

        return createEndpoint(bean, replace);
    }

    /**
     * Accepts only absolute http or https URIs; each failure kind uses its own message key: null
     * or relative uses key1, another scheme key2, and a syntax error key3.
     */
    private void validateEndPointURL(String uriStr, String exceptionCode_msgKey1, String exceptionCode_msgKey2,
            String exceptionCode_msgKey3) throws EndpointAddException {
        if (uriStr == null) {
            InvalidEndpointException ie = new InvalidEndpointException(exceptionCode_msgKey1);
            logger.info(ie.getMessage());
            throw ie;
        }

        try {
            URI uri = new URI(uriStr);
            if (!uri.isAbsolute()) {
                InvalidEndpointException ie = new InvalidEndpointException(exceptionCode_msgKey1);
                logger.info(ie.getMessage());
                throw ie;
            }
            String scheme = uri.getScheme();
            if (!scheme.equals("http") && !scheme.equals("https")) {
                InvalidEndpointException ie = new InvalidEndpointException(exceptionCode_msgKey2);
                logger.info(ie.getMessage());
                throw ie;
            }
        } catch (URISyntaxException e) {
            InvalidEndpointException ie = new InvalidEndpointException(exceptionCode_msgKey3, e, e.getClass().getName());
            logger.info(ie.getMessage(), e);
            throw ie;
        }
    }

    /**
     * Validates the URL, then sets it as the discovery service for the whole application group and
     * requires that discovery can locate an OAuth service there.
     */
    private void validateDiscoveryURL(String discoveryURL) throws EndpointAddException {
        validateEndPointURL(discoveryURL, "TDBResourceStore_ValidateURL_discoveryURL1",
                "TDBResourceStore_ValidateURL_discoveryURL2", "TDBResourceStore_ValidateURL_discoveryURL3");
        //set globally
        Discovery.setDiscoveryServiceUriForAppGroup(discoveryURL);
        try {
            IServiceResource oauthservice = null;
            // A null helper or a failed lookup both end in the same discovery error, and an
            // IOException from the lookup is reported with the syntax-error key.
            IDiscoveryHelper discoveryHelper = Discovery.getHelperForAppGroup();
            if (discoveryHelper != null) {
                oauthservice = discoveryHelper.getService("http://galbenia.net/xmlns/foundation/1.0/OAuth", null);
            }
            if (oauthservice == null) {
                InvalidEndpointException ie = new InvalidEndpointException(
                        "TDBResourceStore_ValidateURL_discoveryURL4");
                logger.info(ie.getMessage());
                throw ie;
            }
        } catch (IOException e) {
            InvalidEndpointException ie = new InvalidEndpointException("TDBResourceStore_ValidateURL_discoveryURL3", e,
                    e.getClass().getName());
            logger.info(ie.getMessage(), e);
            throw ie;
        }
    }

    /**
     * Validates, stamps and writes the endpoint, then returns its index; a replacement keeps the
     * bean's index while a new endpoint's index is recovered by looking up its creation stamp.
     */
    private int createEndpoint(EndpointBean tempBean, boolean replace) throws EndpointAddException,
            ModelHandleException {

        validateEndpoint(tempBean, replace);
        Calendar created = Calendar.getInstance();
        String dateTimeCreated = DatatypeConverter.printDateTime(created);
        UpdateRequest action;
        // A replacement only updates the modification stamp, leaving the stored creation time
        // untouched; both branches record the creator as the modifier.
        if (replace) {
            tempBean.setModified(dateTimeCreated);
            tempBean.setModifiedBy(tempBean.getCreator());
            action = queryStore.updateEndpoint(tempBean);
        } else {
            tempBean.setCreated(dateTimeCreated);
            tempBean.setModified(dateTimeCreated);
            tempBean.setModifiedBy(tempBean.getCreator());
            action = queryStore.addEndpoint(tempBean);
        }
        executeUpdate(action, null);

        int index;
        if (replace)
            index = tempBean.getIndex();
        else {
            // The creation stamp written just above is the only key used to find the new resource,
            // so the index depends on that stamp being unique among stored resources.
            String url = getResourceUrlUsingCreation(dateTimeCreated);
            index = Utils.urlToIndex(url);
        }
        // This comparison only runs when Java assertions are enabled.
        assert (getEndpoint(index).equals(tempBean));

        // New tags are merged into the cached tag sets as locale-neutral tags.
        addTags(tempBean.getTags());
        logger.debug(SGSMessages.getString("TDBResourceStore_EndpointAddSuccessfully", new String[] { "" + index }));
        return index;
    }

    @Override
    public int createQuery(QueryBean tempBean, boolean validate) throws SGGeneralException {
        // Variables are refreshed from the bean's query text before validation and storage.
        tempBean.updateVariables();
        return createQuery(tempBean, validate, false);
    }

    @Override
    public void replaceQuery(QueryBean tempBean, boolean validate) throws SGGeneralException {
        tempBean.updateVariables();
        createQuery(tempBean, validate, true);
    }

    @Override
    public int createQueryFromRDF(InputStream rdf, String tempBeanCreator, String dataFormat) throws SGGeneralException {
        return createQueryFromRDF(0, rdf, false, tempBeanCreator, dataFormat);
    }

    @Override
    public void replaceQueryFromRDF(int index, InputStream rdf, String tempBeanCreator, String dataFormat)
            throws SGGeneralException {
        createQueryFromRDF(index, rdf, true, tempBeanCreator, dataFormat);
    }

    /**
     * Reads the posted query graph under a temporary index, builds the bean through getQuery,
     * validates it, then stores it with validation run again by createQuery.
     */
    private int createQueryFromRDF(int index, InputStream rdf, boolean replace, String tempBeanCreator, String dataFormat)
            throws SGGeneralException {
        QueryBean bean = null;
        Random rand = new Random();
        int tempIndex = rand.nextInt(1000) + 1000000;
        String tempUrl = Utils.indexToQueryUrl(tempIndex);
        Dataset redinDataset = readInRDF(rdf, tempUrl, dataFormat);

        // getQuery reads the query from the temporary dataset but resolves its endpoint from the
        // persistent store, so the referenced endpoint must already exist.
        bean = getQuery(tempIndex, redinDataset);
        redinDataset.close();

        if (bean == null) {
            QueryAddException qe = new QueryAddException("TDBResourceStore_AddQuery_ErrorWhenReadInRDF");
            logger.error(qe.getMessage());
            throw qe;
        }

        // A false result from validation gives -1 and nothing is written.
        if (!validateQuery(bean, replace)) {
            return -1;
        }
        bean.setCreator(tempBeanCreator);
        // The caller's index is used only for a replacement; a new query keeps the index read from
        // the temporary graph until the store assigns one.
        if (replace)
            bean.setIndex(index);
        return createQuery(bean, true, replace);
    }

    /**
     * True when at least one stored resource of the given type has exactly this title.
     */
    private boolean resourceExists(String title, String resourceType) throws ModelHandleException {
        QueryExecution exec = null;
        Query query = queryStore.getResourceByTitle(title, resourceType);

        List<Map<String, Object>> result = null;
        dataset.getLock().enterCriticalSection(Lock.READ);
        try {
            exec = executeQuery(query, null);
            ResultSet rs = exec.execSelect();
            result = resultSet2ListOfMaps(rs);
        } finally {
            exec.close();
            dataset.getLock().leaveCriticalSection();
        }
        return !result.isEmpty();
    }

    /**
     * returns endpoint for given source type
     */
    @Override
    public String getEndpointByType(DataSourceTypeRegistry.DataSourceType type) throws ModelHandleException {
        // Only the first result row is used; null when no endpoint of that type exists or the row
        // has no endpointUrl.
        QueryExecution exec = null;
        Query query = queryStore.getEndpointByType(type);

        dataset.getLock().enterCriticalSection(Lock.READ);
        try {
            exec = executeQuery(query, null);
            ResultSet rs = exec.execSelect();
            if (!rs.hasNext())
                return null;
            QuerySolution qs = rs.nextSolution();
            if (qs == null)
                return null;
            Resource endpointResource = qs.getResource("endpointUrl");
            if (endpointResource == null)
                return null;
            return endpointResource.getURI();
        } finally {
            exec.close();
            dataset.getLock().leaveCriticalSection();
        }
    }

    /**
     * Checks title, title uniqueness on creation, the endpoint reference, then the query text and
     * its variables; every failing check throws.
     */
    private boolean validateQuery(QueryBean tempBean, boolean replace) throws InfoInsufficientException,
            ModelHandleException, QueryAddException, InvalidDataTypeException {
        boolean validated = true;
        if (tempBean == null || tempBean.getTitle() == null || tempBean.getTitle().equals("")) {
            InfoInsufficientException ie = new InfoInsufficientException("Query_AddQuery_TitleMissing");
            logger.info(ie.getMessage());
            validated = false;
            throw ie;
        }

        if (!replace && resourceExists(tempBean.getTitle(), "gw:Query")) {
            InfoInsufficientException ie = new InfoInsufficientException("TDBResourceStore_AddQuery_DuplicateTitle");
            logger.info(ie.getMessage());
            validated = false;
            throw ie;
        }

        if (tempBean.getEndpoint() == null) {
            ModelHandleException ie = new ModelHandleException("TDBResourceStore_AddQuery_EndpointMissing");
            logger.info(ie.getMessage());
            validated = false;
            throw ie;
        }
        // The referenced endpoint must exist in the persistent store, found by its index alone.
        if (tempBean.getEndpoint() != null && getEndpoint(tempBean.getEndpoint().getIndex()) == null) {
            QueryAddException qe = new QueryAddException("TDBResourceStore_AddQuery_EndpointMissing");
            logger.info(qe.getMessage());
            validated = false;
            throw qe;
        }

        String templateString = tempBean.getTemplateString();
        String queryString = tempBean.getQueryString();

        // Template queries are validated on their default rendering, with each template variable
        // filled by its default value.
        if (tempBean.isTemplate()) {
            if (templateString == null || templateString.length() == 0) {
                InfoInsufficientException ie = new InfoInsufficientException("Query_AddQuery_MissingQueryTemplate");
                logger.info(ie.getMessage());
                validated = false;
                throw ie;
            }
            if (!validateTemplateVars(tempBean, templateString)) {
                validated = false;
            }

            Map<String, Object> defaultTempVarMap = Utils.getDefaultTemplatevarMap(tempBean);
            String defaultQueryString = StringtemplateUtil.getTemplateString(templateString, defaultTempVarMap);

            //for SQLs, replace a variable that is not preceded by a single quote with an empty quoted string
            if (tempBean.isManual() && tempBean.isTemplate()
                    && !DataSourceTypeRegistry.isSparqlDataSource(tempBean.getEndpoint())) {
                List<TemplateVariableBean> vars = tempBean.getTemplateVariables();
                String s = defaultQueryString;
                // Only the first occurrence of each "$name$" is checked, and one at position 0 is
                // left as is; e.g. "a = $v$" becomes "a = ''" while "a = '$v$'" keeps the
                // placeholder.
                for (TemplateVariableBean var : vars) {
                    String name = "$" + var.getName() + "$";
                    int i = s.indexOf(name);
                    if (i > 0) {
                        char ch = s.charAt(i - 1);
                        if (ch != '\'') {
                            s = s.substring(0, i) + "''" + s.substring(i + name.length());
                        }
                    }
                }
                defaultQueryString = s;
            }

            // Both the SQL or SPARQL syntax check and the result-variable check run on the
            // rendered default string.
            if (!validateQueryString(tempBean, defaultQueryString)) {
                validated = false;
            }
            if (!validateQueryVars(tempBean, defaultQueryString)) {
                validated = false;
            }
        } else {
            if (queryString == null || queryString.length() == 0) {
                InfoInsufficientException ie = new InfoInsufficientException("Query_AddQuery_MissingQuery");
                logger.info(ie.getMessage());
                validated = false;
                throw ie;
            }
            // When the database helper returns a rewritten query only its first element is
            // validated; a null result keeps the original text.
            String[] updatedQueryString = DbUtils.updateQueryForValidation(queryString);
            if (updatedQueryString != null) {
                queryString = updatedQueryString[0];
            }
            if (!validateQueryString(tempBean, queryString)) {
                validated = false;
            }
            if (!validateQueryVars(tempBean, queryString)) {
                validated = false;
            }
        }
        return validated;
    }

    /**
     * Validate that the template variables of the bean match those in the template string.
     * 
     * @param tempBean
     * @param templateString
     * @throws STParseException
     * @throws IncongruentVariableException
     */
    private boolean validateTemplateVars(QueryBean tempBean, String templateString) throws STParseException,
            IncongruentVariableException {
        boolean validated = true;

        // Sets match when both are empty, or when they have the same size and every bean variable
        // name is found among the parsed names; e.g. beans [a, b] against parsed [b, a] pass, [a]
        // against [a, b] fails.
        if (tempBean.isTemplate()) {
            List<String> tempVarFromStrs = StringtemplateUtil.getVariables(templateString);
            List<TemplateVariableBean> templateVars = tempBean.getTemplateVariables();
            if (templateVars == null) {
                templateVars = Collections.emptyList();
            }
            if (tempVarFromStrs == null) {
                tempVarFromStrs = Collections.emptyList();
            }
            if (templateVars.size() == 0 && tempVarFromStrs.size() == 0) {
                validated = true;
            } else if (templateVars.size() == tempVarFromStrs.size()) {
                for (TemplateVariableBean tempVarBean : templateVars) {
                    if (!tempVarFromStrs.contains(tempVarBean.getName())) {
                        validated = false;
                    }
                }
            } else {
                validated = false;
            }
        }
        if (!validated) {
            IncongruentVariableException qe = new IncongruentVariableException(
                    "TDBResourceStore_AddQuery_Incongruent_TempVariables");
            logger.info(qe.getMessage());
            throw qe;
        }
        return validated;
    }

    private boolean validateQueryVars(QueryBean tempBean, String queryString) throws SparqlParseException,
            InfoInsufficientException, IncongruentVariableException {
        // Every declared data type must have a name before any comparison is made.
        Iterator<VariableBean> variables = tempBean.getDataTypes().listIterator();
        VariableBean variable;
        while (variables.hasNext()) {
            variable = variables.next();
            if (variable == null || variable.getName() == null) {
                IncongruentVariableException qe = new IncongruentVariableException(
                        "TDBResourceStore_AddQuery_VariablesMissingFrRDF");
                logger.error(qe.getMessage());
                throw qe;
            }
        }

        List<String> resultVars = new LinkedList<String>();
        List<Integer> varPos = new LinkedList<Integer>();
        for (VariableBean x : tempBean.getDataTypes()) {
            // Change var to lowercase to match what will be returned by
            // getVarsFromQueryString
            String varName = x.getName().toLowerCase(Locale.ENGLISH);
            resultVars.add(varName);
            varPos.add(x.getPosition());
        }
        List<String> varsFromQuery_temp = Utils.getVarsFromQueryString(queryString, tempBean.getEndpoint());
        List<String> varsFromQuery = new ArrayList<String>(varsFromQuery_temp.size());
        for (int i = 0; i < varsFromQuery_temp.size(); ++i) {
            varsFromQuery.add(varsFromQuery_temp.get(i).toLowerCase(Locale.ENGLISH));
        }
        // Names are sorted so the two lists can be compared pairwise, and positions so they can be
        // checked for a gap-free run.
        Collections.sort(resultVars);
        Collections.sort(varsFromQuery);
        Collections.sort(varPos);

        // Only non-manual queries must declare exactly the variables their query text returns;
        // e.g. declared [A, b] and returned [B, a] match after lowercasing and sorting.
        if (!tempBean.isManual()) {
            boolean varsEqual = resultVars.size() == varsFromQuery.size();
            int i = 0;
            for (; varsEqual && i < resultVars.size(); ++i) {
                varsEqual = resultVars.get(i).equalsIgnoreCase(varsFromQuery.get(i));
            }
            if (!varsEqual) {
                IncongruentVariableException qe = new IncongruentVariableException(
                        "TDBResourceStore_AddQuery_Incongruent_Variables");
                logger.info(qe.getMessage());
                throw qe;
            }
        }
        // Sorted positions must be 0, 1, 2 and so on with no gaps or repeats; e.g. [2, 0, 1]
        // passes, [0, 2] fails at 2 and [0, 0] fails at the second 0.
        int count = 0;

        for (int x : varPos) {
            if (x != count) { //if positions are not continuous
                IncongruentVariableException qe = new IncongruentVariableException(
                        "TDBResourceStore_Incongruent_Variables_Positons_Err");
                logger.info(qe.getMessage());
                throw qe;
            }
            count++;
        }
        return true;
    }

    /**
     * A SPARQL endpoint's query is parsed through Utils.createQuery, any other through the SQL
     * validator; a parse failure surfaces as the thrown exception, and a missing query or endpoint
     * skips the check.
     */
    private boolean validateQueryString(QueryBean tempBean, String queryString) throws SparqlParseException,
            SqlParseException, InfoInsufficientException {

        EndpointBean endpoint = tempBean.getEndpoint();
        if (queryString != null && endpoint != null) {
            if (DataSourceTypeRegistry.isSparqlDataSource(endpoint)) {
                Utils.createQuery(queryString);
            } else {
                DbUtils.validateSQLQuery(queryString, endpoint);
            }
        }
        return true;

    }

    /**
     * Validates when asked, stamps the bean, writes it with its query texts bound as literals,
     * then returns the stored index the same way createEndpoint does.
     */
    private int createQuery(QueryBean tempBean, boolean validate, boolean replace) throws SGGeneralException {
        if (validate && !validateQuery(tempBean, replace)) {
            return -1;
        }
        // query bean must have valid index
        if (replace && tempBean.getIndex() == 0) {
            InfoInsufficientException ie = new InfoInsufficientException("Query_ReplaceQuery_IDMissing");
            logger.info(ie.getMessage());
            throw ie;
        }
        Calendar created = Calendar.getInstance();
        String dateTimeCreated = DatatypeConverter.printDateTime(created);

        UpdateRequest action;
        if (replace) {
            tempBean.setModified(dateTimeCreated);
            tempBean.setModifiedBy(tempBean.getCreator());
            action = queryStore.updateQuery(tempBean);
        } else {
            tempBean.setCreated(dateTimeCreated);
            tempBean.setModified(dateTimeCreated);
            tempBean.setModifiedBy(tempBean.getCreator());
            action = queryStore.addQuery(tempBean);
        }
        Model modelTemp = null;
        modelTemp = ModelFactory.createDefaultModel();
        QuerySolutionMap bindings = new QuerySolutionMap();
        // Both SPARQL and SQL forms of the template or query text are bound, chosen by the boolean
        // argument, so the update request can store both variants.
        if (tempBean.isTemplate()) {
            bindings.add("sparqlTemplate", modelTemp.createTypedLiteral(tempBean.getTemplateString(true)));
            bindings.add("sqlTemplate", modelTemp.createTypedLiteral(tempBean.getTemplateString(false)));
        } else {
            bindings.add("sparqlQuery", modelTemp.createTypedLiteral(tempBean.getQueryString(true)));
            bindings.add("sqlQuery", modelTemp.createTypedLiteral(tempBean.getQueryString(false)));
        }
        // The temporary model only serves to create the typed literals for the bindings.
        modelTemp.close();
        executeUpdate(action, bindings);
        int index;
        if (replace)
            index = tempBean.getIndex();
        else {
            // As with endpoints, a new query's index is recovered by looking up the resource whose
            // creation stamp matches the one just written.
            String url = getResourceUrlUsingCreation(dateTimeCreated);
            index = Utils.urlToIndex(url);
        }
        // Only runs when Java assertions are enabled.
        assert (getQuery(index).equals(tempBean));
        logger.debug(SGSMessages.getString("TDBResourceStore_QueryAddSuccessfully", new String[] { "" + index }));
        addTags(tempBean.getTags());
        return index;
    }

    /**
     * Writes the service resource through the query store's add request; used by setupDataset when
     * the service graph is absent.
     */
    public void createService(ServiceBean bean) throws ModelHandleException {
        createService(bean, dataset);
    }

    private void createService(ServiceBean bean, Dataset tdbDataset) throws ModelHandleException {
        UpdateRequest action = queryStore.addService(bean);
        executeUpdate(action, null, tdbDataset);
    }

    /**
     * Writes the query list resource; setupDataset calls this only when nextQueryIndex reports no
     * list.
     */
    public void createQueryList(ListBean bean) throws ModelHandleException {
        createQueryList(bean, dataset);
    }

    private void createQueryList(ListBean bean, Dataset tdbDataset) throws ModelHandleException {
        UpdateRequest action = queryStore.addQuerytList(bean);
        executeUpdate(action, null, tdbDataset);
    }

    /**
     * Writes the endpoint list resource; setupDataset calls this only when nextEndpointIndex
     * reports no list.
     */
    public void createEndpointList(ListBean bean) throws ModelHandleException {
        createEndpointList(bean, dataset);
    }

    private void createEndpointList(ListBean bean, Dataset tdbDataset) throws ModelHandleException {
        UpdateRequest action = queryStore.addEndpointList(bean);
        executeUpdate(action, null, tdbDataset);
    }

    @Override
    public void canRemoveQuery(int index, HttpServletRequest request, Set<String> resourceUrlsBeingRemoved)
            throws SGGeneralException {
        // Throws when other resources still refer to the query; URLs in resourceUrlsBeingRemoved
        // are not counted as referrers.
        canRemoveResource(index, dataset, "Query", request, resourceUrlsBeingRemoved);
    }

    @Override
    public void canRemoveEndpoint(int index, HttpServletRequest request) throws SGGeneralException {
        canRemoveResource(index, dataset, "Endpoint", request, null);
    }

    @Override
    public void canRemoveReport(int index, HttpServletRequest request, Set<String> resourceUrlsBeingRemoved)
            throws SGGeneralException {
        canRemoveResource(index, dataset, "ReportDefinition", request, resourceUrlsBeingRemoved);
    }

    /**
     * Throws ReferentialIntegrityException listing up to five referring resources; for an
     * endpoint, referring queries that nothing else refers to are deleted instead.
     */
    private void canRemoveResource(int index, Dataset tdbDataset, String resourceType, HttpServletRequest request,
            Set<String> resourceUrlsBeingRemoved) throws SGGeneralException {
        // The request language picks which title language the reference queries return, defaulting
        // to English.
        Locale locale = request.getLocale();
        String lang = ENGLISH_LANG_TAG;
        if (locale != null && locale.getLanguage() != null) {
            lang = locale.getLanguage();
        }
        Query refsQuery = null;
        String messageKey = null;
        String resourceName = null;

        if ("Endpoint".equals(resourceType)) {
            String url = Utils.indexToEndpointUrl(index);
            refsQuery = queryStore.endpointIsReferredTo(url, lang);
            messageKey = "TDBResourceStore_RemoveEndpoint_ReferentialIntegrity";
            // The resource's display title is read first so the exception message can name it,
            // with "???" used below when no title is found.
            resourceName = getEndpointByURL(url, tdbDataset).getTitle4UI();
        } else if ("Query".equals(resourceType)) {
            String url = Utils.indexToQueryUrl(index);
            refsQuery = queryStore.queryIsReferredTo(url, lang);
            messageKey = "TDBResourceStore_RemoveQuery_ReferentialIntegrity";
            resourceName = getQueryByURL(url, tdbDataset).getTitle4UI();
        } else if ("ReportDefinition".equals(resourceType)) {
            String url = SR_Utils.indexToReportDefinitionUrl(index);
            refsQuery = queryStore.reportIsSubreportOf(url, lang);
            messageKey = "TDBResourceStore_RemoveReport_ReferentialIntegrity";
            ReportDefinitionBean repDefn = getReportDefinition(url);
            repDefn.setLocale(lang);
            resourceName = repDefn.getTitle4UI();
        }
        if (refsQuery != null && messageKey != null) {
            if (resourceName == null) {
                resourceName = "???";
            }
            Map<String, String> refResources = new HashMap<String, String>();
            getReferencingResources(tdbDataset, resourceUrlsBeingRemoved, refResources, refsQuery);
            if (refResources.size() > 0) {

                // For endpoint, try and see if we can remove the referring queries immediately.
                if ("Endpoint".equals(resourceType)) {
                    Iterator<String> refResourcesIter = refResources.keySet().iterator();
                    Map<String, String> refRefResources = new HashMap<String, String>();
                    // Second-level references are gathered until that map holds more than six
                    // entries; it only matters here whether it is empty and which entries come
                    // first.
                    while (refResourcesIter.hasNext() && refRefResources.size() <= 6) {
                        String queryURL = refResourcesIter.next();
                        getReferencingResources(tdbDataset, resourceUrlsBeingRemoved, refRefResources,
                                queryStore.queryIsReferredTo(queryURL, lang));
                    }
                    // Deletion failures are logged per query and do not stop the loop; the cleared
                    // map then lets the endpoint removal proceed.
                    if (refRefResources.isEmpty()) {
                        // nothing refers to the referring queries, so they can just be removed
                        for (String queryURL : refResources.keySet()) {
                            try {
                                int queryIndex = Utils.urlToIndex(queryURL);
                                removeQuery(queryIndex);
                                ConfigurationUtil.updateDataSourceQueryMap(-1, queryIndex);
                            } catch (Exception e) {
                                logger.error(e);
                            }
                        }
                        // When some referring query is itself referenced, the report lists those
                        // second-level referrers instead of the queries.
                        refResources.clear();
                    } else
                        refResources = refRefResources;
                }

                // report the remaining referring resources
                if (refResources.size() > 0) {
                    StringBuilder buf = new StringBuilder();
                    int count = 0;
                    for (Map.Entry<String, String> entry : refResources.entrySet()) {
                        // At most five entries are listed, e.g. seven referrers give five
                        // paragraphs followed by a bold ellipsis; map iteration order decides
                        // which five.
                        if (++count > 5) {
                            buf.append("<b>...</b>");
                            break;
                        }
                        String resourceURL = entry.getKey();
                        String title = entry.getValue();
                        buf.append("<p>");
                        // Only referrers of reports are rendered as links; query and endpoint
                        // referrers show the escaped title alone.
                        if (!"Endpoint".equals(resourceType) && !"Query".equals(resourceType))
                            buf.append("<a href=\"").append(escapeHtml(resourceURL)).append("\">");
                        buf.append(escapeHtml(title) + "</a></p>");
                    }

                    ReferentialIntegrityException re = new ReferentialIntegrityException(messageKey, resourceName,
                            buf.toString());
                    throw re;
                }

            }
        }
    }

    /**
     * Escapes the five HTML-special characters, so a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     * null stays null.
     */
    private static String escapeHtml(String text) {
        if (text == null)
            return null;
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '&':
                sb.append("&amp;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '\'':
                sb.append("&#39;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Adds each referring resource's URL and title to refResources, skipping URLs that are
     * themselves being removed.
     */
    private void getReferencingResources(Dataset tdbDataset, Set<String> resourceUrlsBeingRemoved,
            Map<String, String> refResources, Query refQuery) {

        tdbDataset.getLock().enterCriticalSection(Lock.READ);
        try {
            QueryExecution exec = executeQuery(refQuery, null, tdbDataset);
            ResultSet rs = exec.execSelect();
            try {
                while (rs.hasNext()) {
                    QuerySolution qs = rs.next();
                    String resourceURL = qs.getResource("resource").getURI();
                    String title = qs.getLiteral("title").getString();
                    String language = qs.getLiteral("title").getLanguage();
                    // An untagged title never replaces an entry already in the map, while a
                    // language-tagged one overwrites it, so a localized title wins over a plain
                    // one.
                    if (resourceUrlsBeingRemoved != null && resourceUrlsBeingRemoved.contains(resourceURL) ||
                            refResources.containsKey(resourceURL) && language.isEmpty() //we want to show the title in preferred language
                    ) {
                        continue;
                    }
                    refResources.put(resourceURL, title);
                }
            } finally {
                exec.close();
            }
        } finally {
            tdbDataset.getLock().leaveCriticalSection();
        }

    }

    @Override
    public boolean removeQuery(int index) throws ModelHandleException {
        return removeQuery(index, dataset);
    }

    /**
     * Deletes the query graph, then reports success when re-reading the index finds nothing or the
     * read throws.
     */
    private boolean removeQuery(int index, Dataset tdbDataset) throws ModelHandleException {
        UpdateRequest action = queryStore.deleteQuery(Utils.indexToQueryUrl(index));
        executeUpdate(action, null, tdbDataset);
        QueryBean qBean = null;
        try {
            qBean = getQuery(index, tdbDataset);
        } catch (Exception e) {
            //do Nothing
        }
        if (qBean == null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean removeEndpoint(int index) throws ModelHandleException {
        return removeEndpoint(index, dataset);
    }

    /**
     * The empty bindings map routes the delete through the graph-store branch of executeUpdate;
     * success is judged by re-reading the endpoint.
     */
    private boolean removeEndpoint(int index, Dataset tdbDataset) throws ModelHandleException {
        QuerySolutionMap bindings = new QuerySolutionMap();
        UpdateRequest action = queryStore.deleteEndpoint(Utils.indexToEndpointUrl(index));
        executeUpdate(action, bindings, tdbDataset);
        EndpointBean eBean = null;
        try {
            eBean = getEndpoint(index, tdbDataset);
        } catch (Exception e) {
            //do Nothing
        }
        if (eBean == null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int sizeQuery() throws ModelHandleException {
        // Counts stored gw:Query resources using the query store's count query.
        return size((queryStore.getSize("gw:Query")));
    }

    @Override
    public int sizeEndpoint() throws ModelHandleException {
        return size((queryStore.getSize("gw:Endpoint")));
    }

    /**
     * Keeps the count from the last row, returning 0 when the count query produces no rows.
     */
    private int size(Query query) {
        int count = 0;
        dataset.getLock().enterCriticalSection(Lock.READ);
        try {

            QueryExecution exec = executeQuery(query, null);
            ResultSet rs = exec.execSelect();
            try {
                while (rs.hasNext()) {
                    QuerySolution qs = rs.nextSolution();
                    count = qs.getLiteral("count").getInt();
                }
            } finally {
                exec.close();
            }
        } finally {
            dataset.getLock().leaveCriticalSection();
        }
        return count;
    }

    public int nextQueryIndex() throws ModelHandleException {
        return nextIndex(AppConfiguration.getInstance().getAppURL() + "query");
    }

    public int nextEndpointIndex() throws ModelHandleException {
        return nextIndex(AppConfiguration.getInstance().getAppURL() + "endpoint");
    }

    /**
     * Returns the next free identifier held by the list resource at resourceURL, or -1 when the
     * list resource or its identifier is absent.
     */
    private int nextIndex(String resourceURL) throws ModelHandleException {
        Query query = queryStore.getNextIdentifier(resourceURL);
        int identifier = -1;

        dataset.getLock().enterCriticalSection(Lock.READ);
        try {
            QueryExecution exec = executeQuery(query, null);
            ResultSet rs = exec.execSelect();
            try {
                while (rs.hasNext()) {
                    QuerySolution qs = rs.nextSolution();
                    identifier = qs.getLiteral("identifier").getInt();
                }
            } finally {
                exec.close();
            }
        } finally {
            dataset.getLock().leaveCriticalSection();
        }
        return identifier;
    }

    @Override
    public String getDsResourceURL(String dsLocationURL) throws ModelHandleException {
        Query query = queryStore.getEndpointByLocationURL(dsLocationURL);
        dataset.getLock().enterCriticalSection(Lock.READ);
        try {
            QueryExecution exec = executeQuery(query, null);
            ResultSet rs = exec.execSelect();
            try {
                if (rs.hasNext()) {
                    QuerySolution qs = rs.nextSolution();
                    if (qs != null) {
                        Resource endpointResource = qs.getResource("endpointUrl");
                        if (endpointResource != null) {
                            String baseAppUrl = AppConfiguration.getInstance().getAppURL();
                            String dsResourceURL = endpointResource.getURI();
                            // only endpoints belonging to this application are returned
                            if (dsResourceURL != null && dsResourceURL.indexOf(baseAppUrl) == 0) {
                                return dsResourceURL;
                            }
                        }
                    }
                }
            } finally {
                exec.close();
            }
        } finally {
            dataset.getLock().leaveCriticalSection();
        }
        return null;
    }

    @Override
    public void close() {
        dataset.getLock().enterCriticalSection(Lock.WRITE);
        try {
            TDB.sync(dataset);
        } finally {
            dataset.getLock().leaveCriticalSection();
        }

        Iterator<String> it = null;

        dataset.getLock().enterCriticalSection(Lock.READ);
        try {
            // Names are listed under a read lock and each model is fetched under its own short
            // lock so no lock is held while models are closed.
            it = dataset.listNames();
        } finally {
            dataset.getLock().leaveCriticalSection();
        }

        if (it != null) {
            List<Model> models = new LinkedList<Model>();
            while (it.hasNext()) {
                dataset.getLock().enterCriticalSection(Lock.READ);
                try {
                    models.add(dataset.getNamedModel(it.next()));
                } finally {
                    dataset.getLock().leaveCriticalSection();
                }
            }

            for (Model i : models) {
                i.close();
            }
        }

        dataset.close();

    }

    public QueryExecution executeQuery(Query query, QuerySolution bindings) {
        return executeQuery(query, bindings, dataset);
    }

    /**
     * The bindings, when present, pre-bind query variables; the caller must close the returned
     * execution and hold the dataset's read lock while iterating it.
     */
    private QueryExecution executeQuery(Query query, QuerySolution bindings, Dataset tdbDataset) {
        QueryExecution exec;
        if (bindings != null) {
            exec = QueryExecutionFactory.create(query, tdbDataset, bindings);
        } else {
            exec = QueryExecutionFactory.create(query, tdbDataset);
        }
        return exec;
    }

    /**
     * Parses each string as a separate update and runs them in order against the store's dataset
     * with no bindings.
     */
    public void executeUpdate(String[] updateStr) {
        UpdateRequest updateReq = UpdateFactory.create();
        for (String update : updateStr) {
            updateReq.add(update);
        }
        executeUpdate(updateReq, null);
    }

    public void executeUpdate(UpdateRequest updateReq, QuerySolution bindings) {
        executeUpdate(updateReq, bindings, dataset);
    }

    /**
     * Each update in the request takes the write lock and is synced on its own, so updates already
     * run stay applied if a later one throws.
     */
    private void executeUpdate(UpdateRequest updateReq, QuerySolution bindings, Dataset tdbDataset) {
        Iterator<Update> updates = updateReq.iterator();
        while (updates.hasNext()) {
            Update update = updates.next();
            tdbDataset.getLock().enterCriticalSection(Lock.WRITE);
            try {
                if (bindings != null)
                    UpdateAction.execute(update, GraphStoreFactory.create(tdbDataset), bindings);
                else
                    UpdateAction.execute(update, tdbDataset);
                TDB.sync(tdbDataset);
            } finally {
                tdbDataset.getLock().leaveCriticalSection();
            }
        }
    }

    /**
     * Writes every named graph one after another in the given format; the default graph is not
     * included.
     */
    public String dumpDataset(String format) {
        StringWriter result = new StringWriter();

        Iterator<String> names = null;

        dataset.getLock().enterCriticalSection(Lock.READ);
        try {
            names = dataset.listNames();
        } finally {
            dataset.getLock().leaveCriticalSection();
        }

        if (names != null) {
            while (names.hasNext()) {
                dataset.getLock().enterCriticalSection(Lock.READ);
                try {
                    Model model = dataset.getNamedModel(names.next());
                    model.write(result, format);
                } finally {
                    dataset.getLock().leaveCriticalSection();
                }
            }
        }

        return result.toString();
    }

    @Override
    public Set<String> getAllTags(String locale) throws ModelHandleException {
        // Starts from the locale-neutral tags and adds those filed under the exact locale; e.g.
        // for "de-DE" with no such tags and no neutral ones, the "de" tags are used.
        getAllTags(); // initialize the tags cache
        Set<String> defaultSet = getLocaleTagsMap().get("");
        if (defaultSet == null)
            defaultSet = new HashSet<String>();
        Set<String> resultSet = new HashSet<String>(defaultSet);
        if (locale != null) {
            Set<String> localeVariantTags = getLocaleTagsMap().get(locale);
            if (localeVariantTags != null)
                resultSet.addAll(localeVariantTags);
        }
        // The language-only fallback applies only when the locale has a hyphen after the first
        // character and nothing was found so far.
        int ix = locale == null ? -1 : locale.indexOf("-");
        if (ix > 0 && resultSet.size() == 0) {
            locale = locale.substring(0, ix);
            Set<String> langTags = getLocaleTagsMap().get(locale);
            if (langTags != null)
                resultSet.addAll(langTags);
        }
        // For a locale not containing "en", e.g. "de", English-tagged strings are removed even if
        // they also came in as neutral tags; "en-US" keeps them.
        if (locale != null && locale.indexOf(ENGLISH_LANG_TAG) == -1) {
            Set<String> englishTags = getLocaleTagsMap().get(ENGLISH_LANG_TAG);
            if (englishTags != null)
                resultSet.removeAll(englishTags);
        }
        return resultSet;
    }

    /**
     * Creates the map lazily because getAllTags and invalidateTags reset it to null.
     */
    private Map<String, Set<String>> getLocaleTagsMap() {
        if (localeTagsMap == null) {
            localeTagsMap = new HashMap<String, Set<String>>();
        }
        return localeTagsMap;
    }

    /**
     * Adds tags to the set for one locale key, creating the set on first use; null or empty input
     * and a null locale add nothing.
     */
    private void addToLocaleTagsMap(Collection<String> newTags, String locale) {
        if (newTags == null || newTags.isEmpty() || locale == null)
            return;
        Set<String> set = getLocaleTagsMap().get(locale);
        if (set == null) {
            set = new HashSet<String>();
            getLocaleTagsMap().put(locale, set);
        }
        set.addAll(newTags);
    }

    /**
     * Wraps a single tag so it goes through the same set-based path; a null tag is ignored.
     */
    private void addToLocaleTagsMap(String newTag, String locale) {
        if (newTag == null)
            return;
        Set<String> set = new HashSet<String>();
        set.add(newTag);
        addToLocaleTagsMap(set, locale);
    }

    /**
     * Returns the graph URLs bound to variable g for every report with the given name ID, in
     * result order; empty when none match.
     */
    public List<String> getReportURLByNameID(String reportNameID) throws ModelHandleException {
        QueryExecution exec = null;
        Query query = queryStore.getReportByNameID(reportNameID);
        List<String> result = new ArrayList<String>();

        dataset.getLock().enterCriticalSection(Lock.READ);
        try {
            exec = executeQuery(query, null, dataset);
            ResultSet rs = exec.execSelect();
            if (rs != null) {
                while (rs.hasNext()) {
                    QuerySolution sol = rs.nextSolution();
                    result.add(sol.getResource("g").getURI());
                }
            }
            return result;
        } finally {
            if (exec != null)
                exec.close();
            dataset.getLock().leaveCriticalSection();
        }
    }

    /**
     * Collects the distinct values of every report's name ID, converted to strings; unbound values
     * are skipped.
     */
    public Set<String> getAllReportNameIDs() throws ModelHandleException {
        QueryExecution exec = null;
        Set<String> result = new HashSet<String>();

        Query query = queryStore.getAllReportNameIDs();
        dataset.getLock().enterCriticalSection(Lock.READ);
        try {
            exec = executeQuery(query, null, dataset);
            ResultSet rs = exec.execSelect();
            if (rs != null) {
                while (rs.hasNext()) {
                    QuerySolution sol = rs.nextSolution();
                    RDFNode node = sol.get("object");
                    Object value = getNodeValue(node);
                    if (value != null) {
                        result.add(value.toString());
                    }
                }
            }
            return result;
        } finally {
            if (exec != null)
                exec.close();
            dataset.getLock().leaveCriticalSection();
        }
    }

    @Override
    public void updateCreator(String resourceURL, String creatorURL) throws ModelHandleException {
        UpdateRequest action = queryStore.updateCreator(resourceURL, creatorURL);
        executeUpdate(action, null, dataset);
    }
}
