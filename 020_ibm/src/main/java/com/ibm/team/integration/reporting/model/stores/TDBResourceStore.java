/*
 * Stores the gateway's resources (one service description, a query list, an endpoint list, and
 * individual endpoints and queries) as named graphs in a Jena TDB dataset. Each individual
 * resource is addressed by a URL derived from an integer index. Reads open a READ transaction,
 * then either copy a named model or run a SPARQL query supplied by the SPARQLQueryStore, and turn
 * the solutions into maps or beans. Writes go through executeUpdate, which commits each update of
 * a request in its own WRITE transaction. Creating a resource validates its bean, writes it, then
 * recovers the new index by finding the resource whose creation timestamp matches. A tag cache and
 * a per-locale tag map are loaded from the store on first use and extended as resources are added.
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
import com.hp.hpl.jena.query.ReadWrite;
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
import com.hp.hpl.jena.tdb.TDB;
import com.hp.hpl.jena.tdb.TDBFactory;
import com.hp.hpl.jena.tdb.base.block.FileMode;
import com.hp.hpl.jena.tdb.sys.SystemTDB;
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
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.DatatypeConverter;

import org.apache.log4j.Logger;

/**
 * Implements ITDBResourceStore over one TDB dataset, opened in the constructor and kept for the
 * object's life. Every public read or write reaches it through getDataset(), and a few private
 * overloads take a scratch dataset instead.
 */
public class TDBResourceStore implements
        ITDBResourceStore {

    private static Logger logger = Logger.getLogger(TDBResourceStore.class
            .getName());

    /**
     * Assigned once in setupDataset and shared by all reads and writes; close() syncs and closes
     * it.
     */
    private Dataset dataset;
    /**
     * Supplies the SPARQL queries and update requests this class runs. It is built from the
     * query-store directory given to the constructor.
     */
    private final SPARQLQueryStore queryStore;
    /**
     * Cache of all tag strings. Null means not loaded, which makes getAllTags reload from the
     * dataset. invalidateTags resets it to null, and addTags extends the set in place.
     */
    private Set<String> allTags = null;

    /**
     * Maps a language tag to the tags carrying it; language-neutral tags sit under the
     * empty-string key. Writers change it inside synchronized blocks on localeTagsMap_LOCK.
     */
    private Map<String, Set<String>> localeTagsMap = new HashMap<String, Set<String>>();
    /**
     * Used only as a monitor for synchronized blocks, not through its read or write locks. Being
     * static, the one monitor is shared by every instance of this class.
     */
    private static ReadWriteLock localeTagsMap_LOCK = new ReentrantReadWriteLock(
            true);
    /**
     * Fallback language for referential-integrity messages, and the tag whose entries
     * getAllTags(String) removes from results for other languages.
     */
    private static final String ENGLISH_LANG_TAG = "en";
    
    /**
     * Set only through setDatabaseCorrupt and read through isDatabaseCorrupt; nothing in this
     * class resets it to false.
     */
    private boolean tdbCorrupt = false;

    /**
     * @param directory the TDB directory
     * @param queryStoreDir the directory of the SPARQL query store
     * @throws ModelHandleException
     */
    public TDBResourceStore(final String directory, String queryStoreDir)
            throws ModelHandleException {
        // Built before the dataset is set up, because setupDataset's existence checks and
        // container creation run queries from this store.
        queryStore = new SPARQLQueryStore(queryStoreDir);
        // Direct file mode is switched on only when the property is present and parses as true. It
        // is set before createDataset below, so the dataset opens its files in that mode.
        String useDirectFileMode = AppConfiguration.getInstance().getRawProperty("jena.tdb.direct.file.mode");
        if(useDirectFileMode != null && Boolean.parseBoolean(useDirectFileMode)){
        	SystemTDB.setFileMode(FileMode.direct);
        }
        Dataset ds = null;

        ds = TDBFactory.createDataset(directory);
        
        // When a dataset is obtained, it becomes the shared dataset, any missing containers are
        // created, and backups are scheduled. Otherwise the failure is only logged and the
        // constructor returns normally, leaving the dataset field null.
        if(ds != null){
        	setupDataset(ds);
        	TDBResourceBackup.scheduleBackups(this, ds, directory);
        }else {
            final ModelHandleException e = new ModelHandleException("TDBResourceStore_ModelCanNotInit");
            logger.error(e.getTranslatedExceptionCodeMsg());
        }
    }
    
    @Override
	public boolean isDatabaseCorrupt() {
		return tdbCorrupt;
	}

    /**
     * One-way switch: once called, isDatabaseCorrupt returns true for the rest of this instance's
     * life.
     */
    public void setDatabaseCorrupt() {
		this.tdbCorrupt = true;
	}

	/**
	 * Returns the live shared dataset, not a copy. The methods here always wrap access to it in
	 * begin/end transactions.
	 */
	@Override
	public Dataset getDataset(){
        return dataset;
    }

    @Override
    public SPARQLQueryStore getQueryStore() {
        return queryStore;
    }

    /**
     * Makes the dataset shared, then ensures the three containers exist. The service resource is
     * created if its named model is absent. The query list and the endpoint list are each created
     * if nextIndex finds no identifier for them. All three share one creation timestamp, and the
     * method ends by priming the tag cache.
     */
    private void setupDataset(Dataset tdbDataset) throws ModelHandleException {
        // Assigned first because nextQueryIndex, nextEndpointIndex, the create methods and
        // getAllTags all reach the dataset through getDataset().
        this.dataset = tdbDataset;
        final Calendar created = Calendar.getInstance();
        final String dateTimeCreated = DatatypeConverter.printDateTime(created);

        boolean serviceExisted = false;
        // The existence check runs in its own READ transaction, ended in finally, so it is closed
        // before createService opens a WRITE transaction.
        tdbDataset.begin(ReadWrite.READ);
        try {
            if (tdbDataset.containsNamedModel(AppConfiguration.getInstance().getAppURL()
                    + "service")) {
                // all the resource containers should be created at the same
                // time.
                serviceExisted = true;
            }
        } finally {
            tdbDataset.end();
        }
        
        // Only the presence of the service graph is tested. The query and endpoint lists below are
        // checked separately, so a store missing only one container gets just that one created.
        if(!serviceExisted){
        	final ServiceBean bean = new ServiceBean("SPARQL Gateway Dataservice",
        			"SPARQL Gateway provides data services to access RDF data.",
        			ServletConstants.APPLICATION_OWNERSHIP);
        	bean.setCreated(dateTimeCreated);
        	bean.setModified(dateTimeCreated);
        	bean.setModifiedBy(ServletConstants.APPLICATION_OWNERSHIP);
        	createService(bean);
        }
        
        // create the query container
        if (nextQueryIndex() == -1) {
            // all the resource containers should be created at the same time.
            final ListBean queryList = new ListBean("Query List",
                    "A list of all stored Queries.",1,ServletConstants.APPLICATION_OWNERSHIP);
            // Reached when nextQueryIndex returned -1, meaning the identifier query produced no
            // row for the query list, which is taken as the list being absent.
            queryList.setCreated(dateTimeCreated);
            queryList.setModified(dateTimeCreated);
            queryList.setModifiedBy(ServletConstants.APPLICATION_OWNERSHIP);

            createQueryList(queryList);
        }

        // create the endpoint container
        if (nextEndpointIndex() == -1) {
            // all the resource containers should be created at the same time.
            final ListBean endpointList = new ListBean("Endpoint List",
                    "A list of all stored Endpoints.",1,ServletConstants.APPLICATION_OWNERSHIP);
            endpointList.setCreated(dateTimeCreated);
            endpointList.setModified(dateTimeCreated);
            endpointList.setModifiedBy(ServletConstants.APPLICATION_OWNERSHIP);
            createEndpointList(endpointList);
        }

        // allTags is still null in a fresh instance, so this call reads every tag from the store
        // and also fills localeTagsMap.
        allTags = getAllTags();
    }

    /**
     * Copies the named model into a new in-memory model, or returns null if it
     * does not exist or is not accessible to the given owner.
     * 
     * @param resourceUrl
     * @param tdbDataset
     * @param ownerURL optional owner to check
     * @throws ModelHandleException
     */
    private Model getNamedModel(String resourceUrl, Dataset tdbDataset, String ownerURL)
            throws ModelHandleException {
    	Model myModel = null;
    	Model model = null;
        // Only the lookup runs in the READ transaction. The copy below works on the model handle
        // obtained here.
        tdbDataset.begin(ReadWrite.READ);
        try {
            if (tdbDataset.containsNamedModel(resourceUrl)) {
                model = tdbDataset.getNamedModel(resourceUrl);
            }
        } finally {
            tdbDataset.end();
        }
        if (model == null) {
            return null;
        }
        
        // Statements are copied into an independent in-memory model under the source model's lock
        // (true requests a read lock). The caller then works only with the copy.
        myModel = ModelFactory.createDefaultModel();
        model.getLock().enterCriticalSection(true);
        try{
        	myModel.add(model);
        }finally{
        	model.getLock().leaveCriticalSection();
        }
        // The ownership test runs on the copy. A mismatch returns null, the same result as a
        // missing graph, so callers cannot tell the two cases apart.
        if (ownerURL != null) {
        	//check the owner
        	if (!checkOwnership(myModel,ownerURL)){
        		return null;
        	}        	
        }
        return myModel;
    }


    /**
     * Unfiltered lookup: the index becomes a query URL through Utils.indexToQueryUrl, and the
     * query is loaded with no owner check.
     */
    @Override
    public QueryBean getQuery(final int index) throws SGGeneralException {
        return getQuery(index, getDataset());
    }
    
    private QueryBean getQuery(final int index, Dataset tdbDataset) throws SGGeneralException {
        final String queryUrl = Utils.indexToQueryUrl(index);
        return getQueryByURL(queryUrl, tdbDataset);
    }
    
    private QueryBean getQueryByURL(String queryUrl, Dataset tdbDataset)
            throws SGGeneralException {
        return getQuery(queryUrl, tdbDataset, null);
    }

    /**
     * Same as getQuery(int), but returns null when the stored creator is not ownerURL and not one
     * of the shared ownerships that checkOwnership accepts.
     */
    @Override
    public QueryBean getQueryByOwner(final int index,String ownerURL) throws SGGeneralException {
    	return getQuery(Utils.indexToQueryUrl(index), getDataset(),ownerURL);
    }
    /**
     * @param queryUrl
     * @param ownerURL URL of the user
     * @return
     * @throws SGGeneralException
     */
    private QueryBean getQuery(String queryUrl, Dataset tdbDataset, String ownerURL)
            throws SGGeneralException {
        final Model model = getNamedModel(queryUrl, tdbDataset, ownerURL);
        if (model == null) {
            return null;
        }

        final QueryBean queryBean = new QueryBean(model, queryUrl);

        final StmtIterator stmtIt = model.listStatements(new SimpleSelector(
                null, GW.queriesEndpoint, (RDFNode) null));
        if (stmtIt.hasNext()) {
            final String endpointUrl = stmtIt.next().getObject().asResource()
                    .getURI();
            queryBean.setEndpoint(getEndpoint(endpointUrl, getDataset(),null));
        }

        // Called last, after the endpoint has been attached to the bean.
        queryBean.updateVariables();
        return queryBean;
    }

    private ReportDefinitionBean getReportDefinition(String reportDefinitionUrl)
    		throws ModelHandleException {
    	final String dataFormat = "TURTLE";
    	final String result = getResourceRDF(reportDefinitionUrl, dataFormat).toString();
    	ReportDefinitionBean repDefBean = null;
    	// An empty Turtle serialization yields null instead of a bean.
    	if (result.length() != 0){
    		repDefBean = new ReportDefinitionBean (result, reportDefinitionUrl, dataFormat);
    	}
    	return repDefBean;
    }


    /**
     * Serializes the stored query graph as held, with no owner check and no properties removed. A
     * null format uses Jena's default writer.
     */
    @Override
    public String getQueryRDF(final int index, final String dataFormat) {
        return getResourceRDF(Utils.indexToQueryUrl(index), dataFormat)
                .toString();
    }
    
    /**
     * Check if the owner of the resource model is what we are looking for
     * @param model the resource model
     * @param ownerURL the url of the user
     * @return if the owner is what we are looking for
     */
    private boolean checkOwnership(final Model model, final String ownerURL){
    	final StmtIterator stmtIt = model.listStatements(new SimpleSelector(
                null, DCTerms.creator, (RDFNode) null));
    	// A model with no dcterms:creator passes. With a creator, the check passes for an empty or
    	// URI-less creator, an exact match with ownerURL, or either the EVERYONE or APPLICATION
    	// ownership constant. For example, creator EVERYONE_OWNERSHIP passes for any ownerURL.
    	boolean creatorOK = true;
    	if (stmtIt.hasNext()) {
    		// Only the first creator statement is examined. getURI() is null for a blank node,
    		// which the test below treats the same as having no creator.
    		final String creator = stmtIt.next().getObject().asResource().getURI();
    		creatorOK = creator == null || creator.length() == 0 || creator.equals(ownerURL) || 
    				ServletConstants.EVERYONE_OWNERSHIP.equals(creator) || 
    				ServletConstants.APPLICATION_OWNERSHIP.equals(creator);
    	}
    	return creatorOK;
    }

    /**
     * Unfiltered lookup: the index becomes an endpoint URL through Utils.indexToEndpointUrl.
     */
    @Override
    public EndpointBean getEndpoint(final int index)
            throws ModelHandleException {
        return getEndpoint(index, getDataset());
    }
    
    private EndpointBean getEndpoint(final int index, Dataset tdbDataset)
            throws ModelHandleException {
        return getEndpointByURL(Utils.indexToEndpointUrl(index), tdbDataset);
    }

    private EndpointBean getEndpointByURL(String endpointURL, Dataset tdbDataset)
            throws ModelHandleException {
        return getEndpoint(endpointURL, tdbDataset, null);
    }

    /**
     * Returns null when the endpoint is absent or its creator fails checkOwnership for ownerURL.
     */
    @Override
    public EndpointBean getEndpointByOwner(final int index,String ownerURL)throws ModelHandleException{
    	return getEndpoint(Utils.indexToEndpointUrl(index),getDataset(),ownerURL);
    }
    
    /**
     * Wraps a private copy of the endpoint graph in an EndpointBean, so later changes to the bean
     * do not reach the store.
     */
    private EndpointBean getEndpoint(String endpointURL, Dataset tdbDataset, String ownerURL)
            throws ModelHandleException {
        final Model model = getNamedModel(endpointURL, tdbDataset, ownerURL);
        if (model == null) {
            return null;
        }
        
        final EndpointBean endpoint = new EndpointBean(model, endpointURL);
        return endpoint;
    }


    /**
     * Serializes the endpoint with its three stored secrets removed: the OAuth consumer secret,
     * the OAuth client secret and the data source password. The removal runs on an in-memory copy,
     * so the stored graph keeps them.
     */
    @Override
    public String getEndpointRDF(final int index, final String dataFormat)
            throws ModelHandleException {
        final List<String> propertiesToDelete = new ArrayList<String>();
        propertiesToDelete.add("gw:oauthConsumerSecret");
        propertiesToDelete.add("gw:oauthClientSecret");
        propertiesToDelete.add("gw:dataSourcePassword");
        return getResourceRDFDeleteProperty(Utils.indexToEndpointUrl(index),
                dataFormat, propertiesToDelete).toString();
    }

    /**
     * Reads the endpoint at the given index from the given dataset (here the scratch dataset
     * holding uploaded RDF) as a predicate-to-value map. It builds a bean from the map and runs
     * the full bean validation, returning that bean or throwing.
     */
    private EndpointBean validateEndpoint(int tempIndex, Dataset tdbDataset, boolean replace) throws ModelHandleException,
            EndpointAddException {
        final Map<String, Object> map = getResource(Utils.indexToEndpointUrl(tempIndex), tdbDataset);
        final EndpointBean tempBean = new EndpointBean(map);

        validateEndpoint(tempBean, replace);
        return tempBean;
    }

    /**
     * Checks, in order: a non-empty title; a data source type; a unique title among gw:Endpoint
     * resources unless replacing; a location (an absolute http/https URL for SPARQL sources, a
     * connection string otherwise); and, when OAuth is on, the provider URLs with a non-empty
     * consumer key and secret. The first failure throws, and nothing is written to the store.
     */
    private void validateEndpoint(final EndpointBean tempBean, final boolean replace) throws EndpointAddException,
            ModelHandleException {
        if (tempBean.getTitle() == null || tempBean.getTitle().equals("")) {
            final ModelHandleException ie = new ModelHandleException(
                    "Endpoint_AddEndPoint_missing_endpointTitle");
            logger.info(ie.getTranslatedExceptionCodeMsg());
            throw ie;
        } 

        // With no type flag set, the bean's type name is looked up in the registry and set again
        // only if it is a SPARQL type. A non-SPARQL name leaves the flag unset, and the next check
        // rejects the endpoint.
        if ( !tempBean.getHasDataSourceType()) {
        	final String dataSourceType = tempBean.getDataSourceType();
        	final DataSourceTypeRegistry.DataSourceType dsType = DataSourceTypeRegistry.getInstance().getDataSourceType(dataSourceType);
        	if (dsType.isSPARQL()){
        		tempBean.setDataSourceType(dataSourceType);
        	}
        }
        
        if (!tempBean.getHasDataSourceType()) {
            final ModelHandleException ie = new ModelHandleException("endpoint being created without a data source type.");
            
            throw ie;
        } 
        
        // Skipped on replace, because the endpoint being replaced already holds this title.
        if (!replace && resourceExists(tempBean.getTitle(),"gw:Endpoint"))  {
        	final ModelHandleException ie = new ModelHandleException(
            "Endpoint_AddEndPoint_duplicate_endpointTitle");
        	logger.info(ie.getTranslatedExceptionCodeMsg());
        	throw ie;
        }

        if (tempBean.getEndpointURL() == null
                || tempBean.getEndpointURL().equals("")) {
            final ModelHandleException ie = new ModelHandleException(
                    "TDBResourceStore_AddEndPoint_missing_endpointURL");
            logger.info(ie.getTranslatedExceptionCodeMsg());
            throw ie;
        } else if (DataSourceTypeRegistry.isSparqlDataSource(tempBean)) {
            // Generate error if not a valid URL.
            validateEndPointURL(tempBean.getEndpointURL(),
                    "TDBResourceStore_ValidateURL_endpointURL1",
                    "TDBResourceStore_ValidateURL_endpointURL2",
                    "TDBResourceStore_ValidateURL_endpointURL3");
        } else {
        	// Non-SPARQL locations are checked as text. Oracle locations must start with "thin:"
        	// and contain "{password}". Other vendors must start with "//" and contain
        	// "password=", except derby, which needs no password argument. For example, vendor
        	// mysql with "//host:3306/db?password=x" passes, while "host:3306/db" fails the prefix
        	// test.
        	String vendorName = tempBean.getDatabaseVendorName();
            String location = tempBean.getEndpointURL();
            String locStart = vendorName.equals("oracle")?"thin:":"//";
            int passwordArg = vendorName.equals("oracle")?location.indexOf("{password}"):location.indexOf("password=");
            if (!location.startsWith(locStart)
                    || (!vendorName.equals("derby") && passwordArg < 0)) {
                final InvalidEndpointException ie = new InvalidEndpointException(
                        "TDBResourceStore_ValidateEndpoint_invalidLocation");
                logger.info(ie.getMessage());
                throw ie;
            }

            // A data source password is required for non-SPARQL data sources.
            if (!tempBean.getHasDataSourcePassword()) {
                final InvalidEndpointException ie = new InvalidEndpointException(
                        "TDBResourceStore_ValidateEndpoint_noLocationPassowrd");
                logger.info(ie.getMessage());
                throw ie;
            }
        }
            

        // oauthRequestTokenURL, oauthAuthorizationURL, and oauthAccessTokenURL
        if (tempBean.isOauth_enabled()) {
            // For authtype.jts with discovery enabled, only the discovery URL is validated and
            // probed; otherwise the four provider URLs must each be absolute http/https. Both jts
            // cases need the consumer key and secret. authtype.oauth applies the explicit URL and
            // credential checks. Any other auth type passes with no OAuth checks.
            if ("authtype.jts".equals(tempBean.getAuthType())) {
                String discoveryURL = tempBean.getServiceDiscoveryURL();
                if (tempBean.isDiscoveryOption()) {
                    validateDiscoveryURL(discoveryURL);
                } else {
                    validateEndPointURL(tempBean.getProviderRequestTokenURL(),
                            "TDBResourceStore_ValidateURL_oauthRequestTokenURL1",
                            "TDBResourceStore_ValidateURL_oauthRequestTokenURL2",
                            "TDBResourceStore_ValidateURL_oauthRequestTokenURL3");
                    validateEndPointURL(
                            tempBean.getProviderUserAuthorizationURL(),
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
                if (tempBean.getConsumerKey() == null
                        || tempBean.getConsumerKey().length() == 0) {
                    final InvalidEndpointException ie = new InvalidEndpointException(
                            "TDBResourceStore_ValidateOAuth_keyIsEmpty");
                    logger.info(ie.getMessage());
                    throw ie;
                }

                if (tempBean.getConsumerSecret() == null
                        || tempBean.getConsumerSecret().length() == 0) {
                    final InvalidEndpointException ie = new InvalidEndpointException(
                            "TDBResourceStore_ValidateOAuth_secretIsEmpty");
                    logger.info(ie.getMessage());
                    throw ie;
                }

            } else if ("authtype.oauth".equals(tempBean
                    .getAuthType())) {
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
                validateEndPointURL(
                        tempBean.getJauthCheckAuthUrl(),
                        "TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL1",
                        "TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL2",
                        "TDBResourceStore_ValidateURL_OAuthProviderJauthCheckURL3");

                if (tempBean.getConsumerKey() == null
                        || tempBean.getConsumerKey().length() == 0) {
                    final InvalidEndpointException ie = new InvalidEndpointException(
                            "TDBResourceStore_ValidateOAuth_keyIsEmpty");
                    logger.info(ie.getMessage());
                    throw ie;
                }

                if (tempBean.getConsumerSecret() == null
                        || tempBean.getConsumerSecret().length() == 0) {
                    final InvalidEndpointException ie = new InvalidEndpointException(
                            "TDBResourceStore_ValidateOAuth_secretIsEmpty");
                    logger.info(ie.getMessage());
                    throw ie;
                }

            } 
        }
    }

    /**
     * This method is used within the TDBResourceStore to get the URL of a
     * newly created resource when it is not created by load RDF/XML, which the
     * URL is embedded in the RDF/XML file.
     * 
     * @param created
     * @return
     * @throws ModelHandleException
     */
    public String getResourceUrlUsingCreation(String created)
            throws ModelHandleException {
        // Callers pass the exact created string they just wrote. The last matching solution wins,
        // and no match leaves the empty string as the result.
        QueryExecution exec = null;
        Query query = queryStore.getResourceByCreated(created);
        String url = "";
        Dataset tdbDataset = getDataset();
        tdbDataset.begin(ReadWrite.READ);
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
            tdbDataset.end();
        }

        return url;
    }

    /**
     * This method finds all tags stored in the system and caches them.
     * 
     * @return a set of tags stored in System
     * @throws ModelHandleException
     */
    @Override
    public Set<String> getAllTags() throws ModelHandleException {
        // Returns the cached set itself, not a copy.
        if (allTags != null)
            return allTags;
        
        // Clears both caches before rebuilding, so the locale map gets no stale entries. allTags
        // is assigned again only after the query completes.
        invalidateTags();
        String tagsVarName = "tagsVar";
        Set<String> tagsList = new HashSet<String>();

        QueryExecution exec = null;
        Query query = queryStore.getAllTags(tagsVarName);
        Dataset tdbDataset = getDataset();
        tdbDataset.begin(ReadWrite.READ);
        try {
            exec = executeQuery(query, null);
            ResultSet rs = exec.execSelect();
            try {
                while (rs.hasNext()) {
                    QuerySolution qs = rs.nextSolution();
                    // Each literal's string goes into the flat set, and also into localeTagsMap
                    // under its language tag; Jena returns an empty language for untagged
                    // literals.
                    Literal literal = qs.getLiteral(tagsVarName);
                    tagsList.add(literal.getString());
                    addToLocaleTagsMap(literal.getString(),
                            literal.getLanguage());
                }
            } finally {
                exec.close();
            }
        } finally {
            tdbDataset.end();
        }
        allTags = tagsList;
        return tagsList;
    }

    /**
     * Calls addTags with a null locale.
     */
    @Override
    public void addTags(List<String> newTags) {
        // A null locale files the tags under the language-neutral key.
        addTags(newTags, null);
    }

    /**
     * Update our tag cache, so that a newly-created Query or Endpoint with a
     * new label can be found by search.
     */
    @Override
    public void addTags(List<String> newTags, String locale) {
        // Loads the full cache first, so new tags join the complete set. If loading fails, the
        // cache starts as an empty set instead of staying null.
        if (allTags == null) {
            try {
                allTags = getAllTags();
            } catch (ModelHandleException e) {
                allTags = new HashSet<String>();
            }
        }
        if (newTags != null && newTags.size() > 0) {
            allTags.addAll(newTags);
        }
        // A null locale maps to the empty key, the same key untagged literals use in getAllTags.
        // addToLocaleTagsMap ignores null or empty lists.
        addToLocaleTagsMap(newTags, locale == null ? "" : locale);
    }

    @Override
    public void invalidateTags() {
        // Both caches are reset together under the monitor. The next getAllTags call reloads them
        // from the dataset.
        synchronized (localeTagsMap_LOCK) {
            allTags = null;
            localeTagsMap.clear();
        }
    }

    /**
     * See javadocs for the next getQueryList()
     */
    @Override
    public ListBean getQueryList(String ownerURL) throws SGGeneralException {
    	// No tag filter; the container's own properties are not loaded.
    	return getQueryList(ownerURL, null);

    }

    /**
     * Get the list of Queries, optionally filtered by 1) owner 2) text matching 
     * Please make sure you put a cache under it if you are planning to call this method.
     * @param ownerURL
     * @param tagFilter optional filter
     * @return
     * @throws SGGeneralException
     */
    @Override
	public ListBean getQueryList(String ownerURL, String tagFilter) throws SGGeneralException {
    	// Plain list call: the container resource's properties are skipped, and only the members
    	// are filled.
    	return getQueryList(ownerURL, tagFilter, false);
    }
    
    /**
     * Runs the list query, optionally filtered by owner and tag, and turns each solution into a
     * QueryBean. Rows with the same index are merged by combining their tags. For example, two
     * rows for index 5 tagged a and b become one bean tagged a and b.
     */
    private ListBean getQueryList(String ownerURL, String tagFilter, boolean loadListResourceInfo)
            throws SGGeneralException {
        QueryExecution exec = null;
        Query query = null;
        if (ownerURL == null && tagFilter == null) {
            query = queryStore.getQueryList(null, tagFilter);
        } else {
            query = queryStore.getQueryList(ownerURL, tagFilter);
        }
        List<Map<String, Object>> result = null;
        Dataset tdbDataset = getDataset();
        tdbDataset.begin(ReadWrite.READ);
        try {
            exec = executeQuery(query, null);
            ResultSet rs = exec.execSelect();
            result = resultSet2ListOfMaps(rs);

        } finally {
            exec.close();
            tdbDataset.end();
        }

        Map<Integer, QueryBean> queryBeans = new HashMap<Integer, QueryBean>();
        for (Map<String, Object> entry : result) {
            QueryBean queryBean = new QueryBean(entry);
            QueryBean existingBean = queryBeans.get(queryBean.getIndex());
            if (existingBean != null) {
                existingBean.getTags().addAll(queryBean.getTags());
                queryBean = existingBean;
            }
            queryBeans.put(queryBean.getIndex(), queryBean);

        }

        Map<String, Object> queryListMap = null;
        // The list resource's own properties are read only when loadListResourceInfo is true,
        // which getQueryListRDF requests.
        if (loadListResourceInfo) {
            queryListMap = getResource(AppConfiguration.getInstance().getAppURL()
                    + "query");
        }
        else {
            // skip querying the list resource for a simple list call
            queryListMap = new HashMap<String, Object>();
        }
        final ListBean queryListBean = new ListBean(queryListMap);
        // Member order follows HashMap iteration, not index order.
        queryListBean.setMembers(queryBeans.values().toArray(
                new QueryBean[queryBeans.size()]));
        return queryListBean;
    }

    @Override
	public String getQueryListRDF(String ownerURL, String dataFormat) throws SGGeneralException{

    	// Loads the full list, including the container's properties, then serializes it under the
    	// app's query URL as a gw:QueryList. Each member is linked by gw:memberQuery to its
    	// index-derived URL.
    	final ListBean querytList = getQueryList(ownerURL, null, true);
        Model model = null;
        model = querytList.serializeToRDF(
                AppConfiguration.getInstance().getAppURL() + "query",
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
        // A null model produces an empty string, and a null format uses Jena's default writer.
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
    public String getEndpointListRDF(String ownerURL, String dataFormat,
            boolean isModifiable) throws NumberFormatException,
            ModelHandleException {

        // The modifiable flag is set after loading and overrides the false that getEndpointList
        // assigns.
        final ListBean endpointList = getEndpointList(ownerURL,true);
        endpointList.setModifiable(isModifiable);
        Model model = null;

        // Serialized under the app's endpoint URL as a gw:EndpointList, with each member linked by
        // gw:memberEndpoint to its index-derived URL.
        model = endpointList.serializeToRDF(AppConfiguration.getInstance().getAppURL()
                + "endpoint", GW.EndpointList,
                new ListBean.IMemberSerializer() {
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

    /**
     * See javadocs for the next getEndpointList()
     */
    @Override
	public ListBean getEndpointList(String ownerURL) throws ModelHandleException,
            NumberFormatException {
        // Plain list call that skips the container resource's own properties.
        return getEndpointList(ownerURL, false);
    }
    
    /**
     * Get the list of Endpoints, optionally filtered by owner
     * Please make sure you put a cache under it if you are planning to call this method.
     * @param ownerURL
     * @return
     * @throws ModelHandleException
     * @throws NumberFormatException
     */
	public ListBean getEndpointList(String ownerURL, boolean loadListResourceInfo) throws ModelHandleException,
            NumberFormatException {
        // A null owner selects every endpoint. Unlike the query list, rows are not merged by
        // index, so each solution becomes its own member.
        QueryExecution exec = null;
        Query query = null;
        if (ownerURL == null) {
            query = queryStore.getAllEndpointList();
        } else {
            query = queryStore.getEndpointList(ownerURL);
        }

        List<Map<String, Object>> result = null;
        Dataset tdbDataset = getDataset();
        tdbDataset.begin(ReadWrite.READ);
        try {
            exec = executeQuery(query, null);
            ResultSet rs = exec.execSelect();
            result = resultSet2ListOfMaps(rs);

        } finally {
            exec.close();
            tdbDataset.end();
        }

        List<EndpointBean> endpointBeans = new LinkedList<EndpointBean>();
        for (Map<String, Object> entry : result) {
            endpointBeans.add(new EndpointBean(entry));
        }

        Map<String, Object> endpointListMap = null;
        if (loadListResourceInfo) {
            endpointListMap = getResource(AppConfiguration.getInstance().getAppURL()
                    + "endpoint");
        }
        else {
            // skip querying the list resource for a simple list call
            endpointListMap = new HashMap<String, Object>();
        }
        final ListBean endpointListBean = new ListBean(endpointListMap);
        endpointListBean.setMembers(endpointBeans
                .toArray(new EndpointBean[endpointBeans.size()]));
        // Always not modifiable here; getEndpointListRDF can override this on the result.
        endpointListBean.setModifiable(false);

        return endpointListBean;
    }

    @Override
	public ServiceBean getService() throws ModelHandleException{
        // Builds the bean from the predicate-to-value map of the service resource in the main
        // store.
        return new ServiceBean(getResource(AppConfiguration.getInstance().getAppURL()
        + "service"));
    }

    @Override
    public String getServiceRDF(String dataFormat) {
        return getResourceRDF(AppConfiguration.getInstance().getAppURL() + "service",
                dataFormat).toString();
    }

    /**
     * @param identifier
     * @return
     * @throws ModelHandleException
     */
    public Map<String, Object> getResource(String identifier)
            throws ModelHandleException {
        // Reads from the main dataset; the private overload also accepts a scratch dataset.
        return getResource(identifier, getDataset());
    }


    /**
     * Returns one map, keyed by each predicate's local name, for the resource's statements.
     * resultSet2Map reads every row before exec closes in the inner finally, and the transaction
     * ends after that. The final null is reached only when execSelect returns null.
     */
    private Map<String, Object> getResource(String identifier, Dataset tdbDataset)
            throws ModelHandleException {
        QueryExecution exec = null;
        Query query = queryStore.getResource(identifier);
        tdbDataset.begin(ReadWrite.READ);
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
            tdbDataset.end();
        }
        return null;
    }

    /**
     * Flattens the predicate/object rows of one subject into a map keyed by predicate local name.
     * A repeated predicate keeps only the last value seen. For example, two rows for gw:tag leave
     * a single "tag" entry.
     */
    private static Map<String, Object> resultSet2Map(ResultSet rs) {
        final Map<String, Object> map = new HashMap<String, Object>();
        while (rs.hasNext()) {
            final QuerySolution sol = rs.nextSolution();
            final String key = sol.getResource("predicate").getLocalName();
            final RDFNode node = sol.get("object");
            final Object value = getNodeValue(node);
            map.put(key, value);
        }
        return map;
    }

    /**
     * One map per solution, keyed by every projected variable. Unbound variables map to null
     * rather than being left out.
     */
    private static List<Map<String, Object>> resultSet2ListOfMaps(ResultSet rs) {
        final List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        final List<String> varNames = rs.getResultVars();
        while (rs.hasNext()) {
            final QuerySolution qs = rs.nextSolution();
            final Map<String, Object> resultEntry = new HashMap<String, Object>(varNames.size());
            for (final String varName : varNames) {
                final RDFNode node = qs.get(varName);
                resultEntry.put(varName, getNodeValue(node));
            }
            result.add(resultEntry);
        }
        return result;
    }

    /**
     * Turns a node into a plain Java value. Numeric literals become an Integer when getInt
     * succeeds and otherwise their own value object, such as a value too large for int. Other
     * literals, date-times included, use getValue(). Resources become their URI, which is null for
     * blank nodes.
     */
    private static Object getNodeValue(final RDFNode node) {
        Object value = null;
        if (node == null) {
            return null;
        } 
        if (node.isLiteral()) {
        	final Literal lit = node.asLiteral();
        	final RDFDatatype type = lit.getDatatype();
        	if (type instanceof XSDBaseNumericType) {
        		try{
        			value = lit.getInt();
        		}catch (Exception e) {
        			value = lit.getValue();
        		}
        	}else if (type instanceof XSDDateTimeType) {
        		value = lit.getValue();        	}
        	else {
        		value = lit.getValue();
        	}
        }
        else if (node.isResource()) {
            final Resource res = node.asResource();
            // resources are represented by their URI
            value = res.getURI();
        }
        return value;
    }

    /**
     * Writes the named graph in the requested format (Jena's default when null) inside a READ
     * transaction. It returns the writer's buffer once writing is complete.
     */
    public StringBuffer getResourceRDF(String resourceUrl, String dataFormat) {
        StringWriter out = new StringWriter();
        Dataset tdbDataset = getDataset();
        tdbDataset.begin(ReadWrite.READ);
        try {
            Model model = tdbDataset.getNamedModel(resourceUrl);
            if (dataFormat == null) {
                model.write(out);
            } else {
                model.write(out, dataFormat);
            }
        } finally {
            tdbDataset.end();
        }

        return out.getBuffer();
    }

    /**
     * Serializes the resource with the given properties removed.
     * 
     * @param resourceUrl
     * @param dataFormat
     * @param propertynamesToDelete
     * @return
     */
    private StringBuffer getResourceRDFDeleteProperty(String resourceUrl,
            String dataFormat, List<String> propertynamesToDelete)
            throws ModelHandleException {
        // Round-trips the graph through the default format into a standalone in-memory model, so
        // the delete below changes only the copy.
        String resourceModelString = getResourceRDF(resourceUrl, null)
                .toString();
        Model model = ModelFactory.createDefaultModel();
        model.read(new StringReader(resourceModelString), null);
        UpdateRequest action = queryStore
                .deleteProperties(propertynamesToDelete);
        // Runs the query store's delete request for the listed property names on the copy alone.
        UpdateAction.execute(action, model);
        StringWriter out = new StringWriter();
        if (dataFormat == null) {
            model.write(out);
        } else {
            model.write(out, dataFormat);
        }
        return out.getBuffer();

    }

    /**
     * Adds a new endpoint, with the title-uniqueness check, and returns the index it was given.
     */
    @Override
    public int createEndpoint(final EndpointBean tempBean)
            throws EndpointAddException, ModelHandleException {
        return createEndpoint(tempBean, false);

    }

    /**
     * Overwrites the endpoint at the bean's index. The title-uniqueness check is skipped.
     */
    @Override
	public void replaceEndpoint(final EndpointBean tempBean)
            throws EndpointAddException, EndpointRemoveException, ModelHandleException {
        createEndpoint(tempBean, true);
    }

    /**
     * Index 0 is a placeholder; the real index is assigned when the new endpoint is written.
     */
    @Override
    public int createEndpointFromRDF(InputStream rdf, String tempBeanCreator,
            String dataFormat, EndpointBean bean) throws EndpointAddException,
            ModelHandleException {
        return createEndpointFromRDF(0, rdf, false, tempBeanCreator,
                dataFormat, bean);
    }

    /**
     * The given index names the endpoint that the uploaded RDF replaces.
     */
    @Override
    public void replaceEndpointFromRDF(int index, InputStream rdf, String tempBeanCreator,
            String dataFormat, EndpointBean bean) throws EndpointAddException,
            ModelHandleException {
        createEndpointFromRDF(index, rdf, true, tempBeanCreator, dataFormat,
                bean);
    }

    /*
     * read RDF into a named model of a new dataset
     */
    private Dataset readInRDF(InputStream rdf, String tempURL, String dataFormat) 
            throws JenaException, ModelHandleException  {
    	// A TDB dataset created with no location is held in memory. The stream becomes one named
    	// graph, and relative IRIs resolve against the app URL. Callers close the dataset once the
    	// bean has been read.
    	Dataset readInDataSet = TDBFactory.createDataset();
        Model thisModel = readInDataSet.getNamedModel(tempURL);
        thisModel.read(rdf, AppConfiguration.getInstance().getAppURL(), dataFormat);
        return readInDataSet;
    }
    
    @Override
    public void updateServiceFromRDF(InputStream rdf, String updater,
            String dataFormat) throws EndpointAddException,
            ModelHandleException {
    	final String serviceURL=AppConfiguration.getInstance().getAppURL()+"service";
    	// Parses the upload into a scratch dataset under the service URL and builds a bean from
    	// it. It stamps the modified time and updater, closes the scratch dataset, and then
    	// rewrites the stored service through the query store's update.
    	final Dataset redinDataset = readInRDF( rdf, serviceURL, dataFormat);
    	final ServiceBean temServiceBean=new ServiceBean(getResource(serviceURL, redinDataset));
    	final Calendar created = Calendar.getInstance();
        final String dateTimeCreated = DatatypeConverter.printDateTime(created);
        temServiceBean.setModified(dateTimeCreated);
        temServiceBean.setModifiedBy(updater);
        redinDataset.close();
    	
        UpdateRequest action = queryStore
                .updateService(temServiceBean);
        executeUpdate(action, null);
    }

    @Override
	public void updateService(ServiceBean serviceBean) throws ModelHandleException{
    	final Calendar created = Calendar.getInstance();
        final String dateTimeCreated = DatatypeConverter.printDateTime(created);
        // The modifier recorded is the service's creator, not a caller-supplied user.
        serviceBean.setModified(dateTimeCreated);
        serviceBean.setModifiedBy(serviceBean.getCreator());
        final UpdateRequest  action = queryStore
                .updateService(serviceBean);
        executeUpdate(action, null);
    }

    
    @Override
    public void updateEndpointListFromRDF(InputStream rdf, String updater,
            String dataFormat) throws EndpointAddException,
            ModelHandleException {
        final String endpointListURL=AppConfiguration.getInstance().getAppURL()+"endpoint";
        // Same steps as updateServiceFromRDF, applied to the endpoint list container.
        final Dataset redinDataset = readInRDF( rdf, endpointListURL, dataFormat);
        final ListBean listBean=new ListBean(getResource(endpointListURL, redinDataset));
        final Calendar created = Calendar.getInstance();
        final String dateTimeCreated = DatatypeConverter.printDateTime(created);
        listBean.setModified(dateTimeCreated);
        listBean.setModifiedBy(updater);
        redinDataset.close();
        final UpdateRequest action  = queryStore.updateEndpointList(listBean);
        executeUpdate(action, null);
    }

    @Override
    public void updateQuerytListFromRDF(InputStream rdf, String updater,
            String dataFormat) throws EndpointAddException,
            ModelHandleException {
        final String queryListURL=AppConfiguration.getInstance().getAppURL()+"query";
        // Same steps as updateServiceFromRDF, applied to the query list container.
        final Dataset redinDataset = readInRDF(rdf, queryListURL, dataFormat);
        final ListBean listBean=new ListBean(getResource(queryListURL, redinDataset));
        final Calendar created = Calendar.getInstance();
        final String dateTimeCreated = DatatypeConverter.printDateTime(created);
        listBean.setModified(dateTimeCreated);
        listBean.setModifiedBy(updater);
        redinDataset.close();
        UpdateRequest action = queryStore.updateQueryList(listBean);
        executeUpdate(action, null);
    }
    
    private int createEndpointFromRDF(int index, InputStream rdf, boolean replace,
            String tempBeanCreator, String dataFormat, EndpointBean bean)
            throws EndpointAddException, ModelHandleException {
        // create a temp url and load RDF to a temp model
    	final Random rand = new Random();
        // Temporary index in 1000000..1000999: nextInt(1000) gives 0..999, plus 1000000. For
        // example, a draw of 437 gives 1000437. The RDF is read under this index's endpoint URL in
        // a scratch dataset, so it never touches the store.
        int tempIndex = rand.nextInt(1000) + 1000000;
        final String tempUrl = Utils.indexToEndpointUrl(tempIndex);

        final Dataset redinDataset = readInRDF( rdf, tempUrl, dataFormat);
        
        // construct the endpoint bean from the model
        bean = validateEndpoint(tempIndex, redinDataset, replace);
        redinDataset.close();
        if (bean == null) {
            final EndpointAddException ee = new EndpointAddException(
                    "TDBResourceStore_AddEndPoint_ErrorWhenReadInRDF");
            logger.error(ee.getMessage());
            throw ee;
        }
        // For a new endpoint the index is 0 and replace is false, so createEndpoint recovers the
        // real index from the creation time. On replace, the index names the endpoint to
        // overwrite.
        bean.setIndex(index);

        bean.setCreator(tempBeanCreator);
        // add the bean to the system
        return createEndpoint(bean, replace);

    }

    private void validateEndPointURL(final String uriStr, final String exceptionCode_msgKey1, final String exceptionCode_msgKey2,
            final String exceptionCode_msgKey3) throws EndpointAddException {
        if (uriStr == null) {
            final InvalidEndpointException ie = new InvalidEndpointException(exceptionCode_msgKey1);
            logger.info(ie.getMessage());
            throw ie;
        }

        try {
            final URI uri = new URI(uriStr);
            if (!uri.isAbsolute()) {
                final InvalidEndpointException ie = new InvalidEndpointException(
                		exceptionCode_msgKey1);
                logger.info(ie.getMessage());
                throw ie;
            } else {
                final String scheme = uri.getScheme();
                if (!scheme.equals("http") && !scheme.equals("https")) {
                    final InvalidEndpointException ie = new InvalidEndpointException(
                    		exceptionCode_msgKey2);
                    logger.info(ie.getMessage());
                    throw ie;
                }
            }
        } catch (final URISyntaxException e) {
            final InvalidEndpointException ie = new InvalidEndpointException(
            		exceptionCode_msgKey3, e);
            logger.info(ie.getMessage(),e);
            throw ie;
        }
    }
    
    private void validateDiscoveryURL(final String discoveryURL) throws EndpointAddException {
    	// After the syntax check, the URL is registered as the app group's discovery service. The
    	// discovery helper must then resolve an OAuth service: a missing helper or service throws
    	// discoveryURL4, and an I/O failure throws discoveryURL3.
    	validateEndPointURL(discoveryURL,
                "TDBResourceStore_ValidateURL_discoveryURL1",
                "TDBResourceStore_ValidateURL_discoveryURL2",
                "TDBResourceStore_ValidateURL_discoveryURL3");
    	Discovery.setDiscoveryServiceUriForAppGroup(discoveryURL);
        try{
        	IServiceResource oauthservice=null;
        	final IDiscoveryHelper discoveryHelper = Discovery.getHelperForAppGroup();
        	if(discoveryHelper != null){
        		oauthservice =discoveryHelper.getService("http://galbenia.net/xmlns/foundation/1.0/OAuth", null);
        	}
        	if(oauthservice == null){
        		final InvalidEndpointException ie = new InvalidEndpointException(
        		"TDBResourceStore_ValidateURL_discoveryURL4");
        		logger.info(ie.getMessage());
        		throw ie;
        	}
        }catch (IOException e) {
        	final InvalidEndpointException ie = new InvalidEndpointException(
            "TDBResourceStore_ValidateURL_discoveryURL3",e);
        	logger.info(ie.getMessage(),e);
        	throw ie;
        }
    }
    
    private int createEndpoint(final EndpointBean tempBean, final boolean replace)
            throws EndpointAddException, ModelHandleException {
        // Validates the bean and stamps timestamps: created, modified and modifiedBy for a new
        // endpoint, only modified and modifiedBy on replace. It writes through the query store's
        // add or update request and returns the index.
        validateEndpoint(tempBean, replace);
        final Calendar created = Calendar.getInstance();
        final String dateTimeCreated = DatatypeConverter.printDateTime(created);
        final UpdateRequest action;
        if(replace) {
        	tempBean.setModified(dateTimeCreated);
        	tempBean.setModifiedBy(tempBean.getCreator());
        	action = queryStore.updateEndpoint(tempBean);
        }else{
        	tempBean.setCreated(dateTimeCreated);
        	tempBean.setModified(dateTimeCreated);
        	tempBean.setModifiedBy(tempBean.getCreator());
        	action = queryStore.addEndpoint(tempBean);
        }
        executeUpdate(action,null);

        final int index;
        if (replace) {
            index = tempBean.getIndex();
        } else {
            // find the index of the new resource by its creation date
            final String url = getResourceUrlUsingCreation(dateTimeCreated);
            // Finds the new endpoint by the created timestamp just written, then parses its index
            // from the returned URL.
            index = Utils.urlToIndex(url);
        }

        // Checked only when assertions are enabled. getEndpoint reads the stored graph back from
        // the store for the comparison.
        assert (getEndpoint(index).equals(tempBean));
        // Adds the endpoint's tags to the cache under the language-neutral key.
        addTags(tempBean.getTags());
        logger.debug(SGSMessages.getString(
                "TDBResourceStore_EndpointAddSuccessfully", new String[] { "" + index }));
        return index;
    }

    @Override
    public int createQuery(final QueryBean tempBean, boolean validate)
            throws SGGeneralException {
        // updateVariables is called on the bean before it enters the shared create path.
        tempBean.updateVariables();
        return createQuery(tempBean, validate, false);
    }

    @Override
    public void replaceQuery(final QueryBean tempBean, boolean validate)
            throws SGGeneralException {
        // Same preparation as createQuery; replace mode skips the title-uniqueness check and needs
        // a non-zero index.
        tempBean.updateVariables();
        createQuery(tempBean, validate, true);
    }

    @Override
    public int createQueryFromRDF(InputStream rdf, String tempBeanCreator,
            String dataFormat) throws SGGeneralException {
        return createQueryFromRDF(0, rdf, false, tempBeanCreator, dataFormat);
    }

    @Override
    public void replaceQueryFromRDF(int index, InputStream rdf, String tempBeanCreator,
            String dataFormat) throws SGGeneralException {
        createQueryFromRDF(index, rdf, true, tempBeanCreator, dataFormat);
    }

    private int createQueryFromRDF(int index, InputStream rdf, boolean replace,
            String tempBeanCreator, String dataFormat)
            throws SGGeneralException {
        QueryBean bean = null;
        Random rand = new Random();
        // Same 1000000..1000999 temporary range as for endpoints, under the query URL pattern.
        int tempIndex = rand.nextInt(1000) + 1000000;
        String tempUrl = Utils.indexToQueryUrl(tempIndex);


        final Dataset redinDataset = readInRDF( rdf, tempUrl, dataFormat);
        // Reads the query back from the scratch dataset. Its endpoint is resolved from the main
        // store, so an upload that names an unknown endpoint gets no endpoint here.
        bean = getQuery(tempIndex, redinDataset);
        redinDataset.close();
        if (bean == null) {
            final QueryAddException qe = new QueryAddException(
                    "TDBResourceStore_AddQuery_ErrorWhenReadInRDF");
            logger.error(qe.getMessage());
            throw qe;
        }
        // Validation runs here and again inside createQuery, because validate is passed as true. A
        // false result returns -1 without writing anything.
        if(!validateQuery(bean, replace)){
            return -1;
        }
        bean.setCreator(tempBeanCreator);
        if (replace) {
            bean.setIndex(index);
        }
        return createQuery(bean, true, replace);

    }
    /**
     * True when the title lookup for the given RDF type (gw:Endpoint or gw:Query) returns at least
     * one row.
     */
    private boolean resourceExists(final String title, final String resourceType) throws ModelHandleException{

    	QueryExecution exec = null;
        Query query = queryStore.getResourceByTitle(title, resourceType);
        List<Map<String, Object>> result = null;
        Dataset tdbDataset = getDataset();
        tdbDataset.begin(ReadWrite.READ);
        try {
            exec = executeQuery(query, null);
            ResultSet rs = exec.execSelect();
            result = resultSet2ListOfMaps(rs);

        } finally {
            exec.close();
            tdbDataset.end();
        }
    	return(!result.isEmpty());        
    }
    
    /**
     * Get a data source endpoint URL for a particular type
     * @param type a value from DataSourceTypeRegistry.DataSourceType
     * @return endpoint url or null
     * @throws ModelHandleException 
     */
    @Override
	public String getEndpointByType(DataSourceTypeRegistry.DataSourceType type) throws ModelHandleException {
    	// Uses only the endpointUrl binding of the first solution, or null when there is none.
    	// exec and the transaction are closed in finally even on the early returns.
    	QueryExecution exec = null;
        Query query = queryStore.getEndpointByType(type);
        Dataset tdbDataset = getDataset();
        tdbDataset.begin(ReadWrite.READ);
        try {
            exec = executeQuery(query, null);
            ResultSet rs = exec.execSelect();

			if (!rs.hasNext()) {
				return null;
			}
			final QuerySolution qs = rs.nextSolution();
			if (qs == null) {
				return null;
			}

			Resource endpointResource = qs.getResource("endpointUrl");
			if (endpointResource == null) {
				return null;
			}
			return endpointResource.getURI();
		} finally {
			exec.close();
			tdbDataset.end();
		}
    }
    
    /**
     * Throws on the first hard error: missing title, duplicate title for a new query, missing or
     * unknown endpoint, or empty template or query text. Otherwise it checks template variables,
     * parses the query string in the endpoint's language, and compares declared variables with
     * those found in the query. A template is rendered with default variable values before
     * parsing.
     */
    private boolean validateQuery(final QueryBean tempBean, boolean replace)
            throws InfoInsufficientException, ModelHandleException,
            QueryAddException, InvalidDataTypeException {
        boolean validated = true;
        if (tempBean == null || tempBean.getTitle() == null
                || tempBean.getTitle().equals("")) {
            final InfoInsufficientException ie = new InfoInsufficientException(
                    "Query_AddQuery_TitleMissing");
            logger.info(ie.getMessage());
            validated = false;
            throw ie;
        }

        if (!replace && resourceExists(tempBean.getTitle(),"gw:Query"))  {
        	final InfoInsufficientException ie = new InfoInsufficientException(
            "TDBResourceStore_AddQuery_DuplicateTitle");
        	logger.info(ie.getMessage());
        	validated = false;
        	throw ie;
        }       
        
        if (tempBean.getEndpoint() == null) {
            final ModelHandleException ie = new ModelHandleException(
                    "TDBResourceStore_AddQuery_EndpointMissing");
            logger.info(ie.getMessage());
            validated = false;
            throw ie;
        }
        // verify that the endpoint specified already exists
        if (tempBean.getEndpoint() != null
                && getEndpoint(tempBean.getEndpoint().getIndex()) == null) {
            // The referenced endpoint must exist in the main store, looked up by its index.
            final QueryAddException qe = new QueryAddException(
                    "TDBResourceStore_AddQuery_EndpointMissing");
            logger.info(qe.getMessage());
            validated = false;
            throw qe;
        }

        String templateString = tempBean.getTemplateString();
        String queryString = tempBean.getQueryString();
        if (tempBean.isTemplate()) {
            if (templateString == null || templateString.length() == 0) {

                final InfoInsufficientException ie = new InfoInsufficientException(
                        "Query_AddQuery_MissingQueryTemplate");
                logger.info(ie.getMessage());
                validated = false;
                throw ie;
            }

            if (!validateTemplateVars(tempBean, templateString)) {
                validated = false;
            }
            Map<String, Object> defaultTempVarMap = Utils
                    .getDefaultTemplatevarMap(tempBean);
            String defaultQueryString = StringtemplateUtil.getTemplateString(
                    templateString, defaultTempVarMap);
            // For manual SQL templates, a $name$ placeholder not already preceded by a quote is
            // replaced by two single quotes, an empty SQL string. For example, "a = $x$" becomes
            // "a = ''", while "a = '$x$'" is kept. Only the first occurrence of each name is
            // examined, and one at position 0 is not.
            if (tempBean.isManual() && tempBean.isTemplate() && !DataSourceTypeRegistry.isSparqlDataSource(tempBean.getEndpoint())) {
                // wrap string variables in single quotes for SQL processing,
                // the quotes will be in the query string but not in the data store.
                List<TemplateVariableBean> vars = tempBean.getTemplateVariables();
                String s = defaultQueryString;
                for (TemplateVariableBean var: vars) {
                    String name = '$'+var.getName()+'$';
                    int i = s.indexOf(name);
                    if (i > 0) {
                        char ch = s.charAt(i-1);

                        if (ch != '\'') {
                            s = s.substring(0, i) + "''" + s.substring(i + name.length());
                        }
                    }
                }
                defaultQueryString = s;
            }
            
            if (!validateQueryString(tempBean, defaultQueryString)) {
                validated = false;
            }

            if (!validateQueryVars(tempBean, defaultQueryString)) {
                validated = false;
            }

        } else {
            if (queryString == null || queryString.length() == 0) {
                final InfoInsufficientException ie = new InfoInsufficientException(
                        "Query_AddQuery_MissingQuery");
                logger.info(ie.getMessage());
                validated = false;
                throw ie;
            }

            // update the queryString with dummy variable values for validation
            String[] updatedQueryString = DbUtils.updateQueryForValidation(queryString);
            // A null result leaves the original text in place.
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
     * Compares the names found in the template text with the bean's template variables. Both empty
     * passes; equal counts pass only if every bean name appears in the text; unequal counts fail.
     * A failure always throws, so any normal return is true. For example, text vars [a,b] against
     * bean vars [a,c] throws.
     */
    private boolean validateTemplateVars(QueryBean tempBean, String templateString) 
    		throws STParseException, IncongruentVariableException {
        boolean validated = true;
        if (tempBean.isTemplate()) {
            // verify that the variables in template is congruent with
            // the set in bean
            List<String> tempVarFromStrs = StringtemplateUtil.getVariables(templateString);
            List<TemplateVariableBean> templateVars = tempBean
                    .getTemplateVariables();

            // Set the default value
            if (templateVars == null) {
                templateVars = Collections.emptyList();
            }
            if (tempVarFromStrs == null ) {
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
            final IncongruentVariableException qe = new IncongruentVariableException(
                    "TDBResourceStore_AddQuery_Incongruent_TempVariables");
            logger.info(qe.getMessage());
            throw qe;
        }

        return validated;
    }

    private boolean validateQueryVars(final QueryBean tempBean, final String queryString) throws SparqlParseException, 
    			InfoInsufficientException, IncongruentVariableException {

        // make sure every bean variable parsed from the RDF input has a name
        for (final Iterator<VariableBean> variables = tempBean.getDataTypes().listIterator(); variables
                .hasNext();) {
            final VariableBean variable = variables.next();
            if (variable == null || variable.getName() == null) {
                final IncongruentVariableException qe = new IncongruentVariableException(
                        "TDBResourceStore_AddQuery_VariablesMissingFrRDF");
                logger.error(qe.getMessage());
                throw qe;
            }
        }

        // make sure the number of variables set in the bean is the same as that
        // in the real query
        final List<String> resultVars = new LinkedList<String>();
        // Names are lower-cased with a fixed English locale, so the comparison does not depend on
        // the JVM's default locale.
        final List<Integer> varPos = new LinkedList<Integer>();     
        for (final VariableBean x : tempBean.getDataTypes()) {
            String varName = x.getName().toLowerCase(Locale.ENGLISH);
            resultVars.add(varName);
            varPos.add(x.getPosition());
        }
        
        List<String> varsFromQuery_temp = Utils
                .getVarsFromQueryString(queryString, tempBean.getEndpoint());
        List<String> varsFromQuery = new ArrayList<String>(varsFromQuery_temp.size());
        for (int i = 0; i < varsFromQuery_temp.size(); i++){
            varsFromQuery.add(varsFromQuery_temp.get(i).toLowerCase(Locale.ENGLISH));
        }

        // now we do not take use of the order of the two lists, we only check
        // if the two lists of variables contains the same set of elements
        Collections.sort(resultVars);
        Collections.sort(varsFromQuery);
        Collections.sort(varPos);
        // Name equality is enforced only for non-manual queries: after sorting, both lists must
        // have equal size and match element by element. For example, bean [Name, id] and query
        // [ID, name] both sort to [id, name] and pass.
        if(!tempBean.isManual()){
            boolean varsEqual = resultVars.size() == varsFromQuery.size();
            for( int i = 0; varsEqual && i < resultVars.size(); i++) {
                varsEqual = resultVars.get(i).equalsIgnoreCase(varsFromQuery.get(i));
            }
            if (!varsEqual) {
                final IncongruentVariableException qe = new IncongruentVariableException(
                "TDBResourceStore_AddQuery_Incongruent_Variables");
                logger.info(qe.getMessage());
                throw qe;
            }
        }

        // Sorted positions must be exactly 0, 1, 2 and so on. [2,0,1] sorts to [0,1,2] and passes,
        // [0,2] fails at the second element, and the duplicates in [0,0] fail too.
        int count = 0;
        for(int x: varPos){
            if ( x != count){
                final IncongruentVariableException qe = new IncongruentVariableException(
                        "TDBResourceStore_Incongruent_Variables_Positons_Err");
                        logger.info(qe.getMessage());
                        throw qe;
            }
            count++;
        }
            
        return true;

    }

    /**
     * Parsing is the only check. SPARQL endpoints parse through Utils.createQuery and others
     * through DbUtils.validateSQLQuery, and either throws on bad text. A null string or endpoint
     * is accepted, and the result is always true.
     */
    private boolean validateQueryString(final QueryBean tempBean, final String queryString)
            throws SparqlParseException, SqlParseException,
            InfoInsufficientException {
        // test the query string should be capable of parsing into an object
        final EndpointBean  endpoint = tempBean.getEndpoint();
        if (queryString == null || endpoint == null) return true;
    	
        if (DataSourceTypeRegistry.isSparqlDataSource(endpoint)) {
            Utils.createQuery(queryString);
        }
        else {
            DbUtils.validateSQLQuery(queryString, endpoint);
        }
        
        return true;
    }

    private int createQuery(final QueryBean tempBean, final boolean validate,
            final boolean replace) throws SGGeneralException {
        if (validate) {
            if (!validateQuery(tempBean, replace)) {
                return -1;
            }
        }

        // A replace needs a real index, since 0 is the placeholder used for new resources.
        if (replace && tempBean.getIndex() == 0) {
            final InfoInsufficientException ie = new InfoInsufficientException(
                    "Query_ReplaceQuery_IDMissing");
            logger.info(ie.getMessage());
            throw ie;
        }

        // now create the query's creation date
        Calendar created = Calendar.getInstance();
        String dateTimeCreated = DatatypeConverter.printDateTime(created);
        final UpdateRequest action;
        if(replace) {
        	tempBean.setModified(dateTimeCreated);
        	tempBean.setModifiedBy(tempBean.getCreator());
        	action = queryStore.updateQuery(tempBean);
        } else {
        	tempBean.setCreated(dateTimeCreated);
        	tempBean.setModified(dateTimeCreated);
        	tempBean.setModifiedBy(tempBean.getCreator());
        	action = queryStore.addQuery(tempBean);
        }

        // The query text goes into the update as typed-literal bindings, a SPARQL form and an SQL
        // form, taken from the template or the plain query. The scratch model only creates the
        // literals and is closed before the update runs.
        Model modelTemp = null;        	
        modelTemp = ModelFactory.createDefaultModel();
        QuerySolutionMap bindings = new QuerySolutionMap();
        
        if(tempBean.isTemplate()){
        	bindings.add("sparqlTemplate",modelTemp.createTypedLiteral(tempBean.getTemplateString(true)));
        	bindings.add("sqlTemplate",modelTemp.createTypedLiteral(tempBean.getTemplateString(false)));
        }else{
        	bindings.add("sparqlQuery",modelTemp.createTypedLiteral(tempBean.getQueryString(true)));
        	bindings.add("sqlQuery",modelTemp.createTypedLiteral(tempBean.getQueryString(false)));
        }
        
        modelTemp.close();
       
        executeUpdate(action,bindings);

        final int index;
        if (replace) {
            index = tempBean.getIndex();
        } else {
            // find the index of the new resource by its creation date
            final String url = getResourceUrlUsingCreation(dateTimeCreated);
            // As for endpoints, the new index comes from the resource whose created value equals
            // the timestamp just written.
            index = Utils.urlToIndex(url);
        }
        assert (getQuery(index).equals(tempBean));
        logger.debug(SGSMessages.getString(
                "TDBResourceStore_QueryAddSuccessfully", new String[] { "" + index }));
        // Tags are cached only after the write, so a failed update does not add them.
        addTags(tempBean.getTags());
        return index;
    }

    /**
     * This method create a Service for the first time.
     */
    public void createService(final ServiceBean bean) throws ModelHandleException{
    	// Writes the service resource into the shared dataset through the query store's add
    	// request.
    	createService(bean, getDataset());
    }

    private void createService(final ServiceBean bean, Dataset tdbDataset) throws ModelHandleException {
       final  UpdateRequest action = queryStore.addService(bean);
        // Each update runs in its own committed WRITE transaction on the given dataset.
        executeUpdate(action, null, tdbDataset);
    }

    /**
     * This method create a QueryList for the first time.
     */
    public void createQueryList(final ListBean bean) throws ModelHandleException {
    	// Called by setupDataset only when nextQueryIndex found no list.
    	createQueryList(bean, getDataset());

    }

    private void createQueryList(final ListBean bean, Dataset tdbDataset) throws ModelHandleException {
    	final UpdateRequest action = queryStore.addQuerytList(bean);
    	executeUpdate(action, null, tdbDataset);
    }

    /**
     * This method create an EndpointList for the first time.
     */
    public void createEndpointList(final ListBean bean) throws ModelHandleException {
        // Called by setupDataset only when nextEndpointIndex found no list.
        createEndpointList(bean, getDataset());
    }

    private void createEndpointList(final ListBean bean, Dataset tdbDataset) throws ModelHandleException {
        final UpdateRequest action = queryStore.addEndpointList(bean);
        executeUpdate(action, null, tdbDataset);
    }

    @Override
    public void canRemoveQuery(final int index, final HttpServletRequest request, final Set<String> resourceUrlsBeingRemoved)
            throws SGGeneralException {
    	// Throws ReferentialIntegrityException while another resource still refers to the query.
    	// Referrers listed in resourceUrlsBeingRemoved are ignored.
    	canRemoveResource(index, getDataset(), "Query", request, resourceUrlsBeingRemoved);
    }
    
    @Override
    public void canRemoveEndpoint(final int index, final HttpServletRequest request)
            throws SGGeneralException {
    	// Besides checking, this may delete queries that use the endpoint when nothing else refers
    	// to those queries.
    	canRemoveResource(index, getDataset(), "Endpoint", request, null);
    }
    
    @Override
    public void canRemoveReport(final int index, final HttpServletRequest request, final Set<String> resourceUrlsBeingRemoved) 
            throws SGGeneralException {
    	// Checks whether the report is still used as a subreport of another report.
    	canRemoveResource(index, getDataset(), "ReportDefinition", request, resourceUrlsBeingRemoved);
    }

    /**
     * Check whether the resource can be removed.
     * 
     * @param index
     * @param tdbDataset, the DataSet a transaction is running on
     * @param resourceType can be "Query", "Endpoint", or "ReportDefinition"
     * @param request for locale
     * @param resourceUrlsBeingRemoved Resources that are being referred to
     * by Queries and Endpoints should not be considered the valid referrers
     * if these Queries and Endpoints themselves are being removed, so that if
     * they are referred by nothing other than these to-be-deleted Queries and
     * Endpoints then they shall be deleted.
     * @throws ReferentialIntegrityException if other resources still refer to it
     */
    private void canRemoveResource(final int index, final Dataset tdbDataset, final String resourceType, final HttpServletRequest request, 
    		final Set<String> resourceUrlsBeingRemoved)
            throws SGGeneralException {
    	// The request's language picks which title language the referrer lookups and the report
    	// title use. "en" is used when no language is available.
    	final Locale locale = request.getLocale();
        String lang =  ENGLISH_LANG_TAG;
        if ((locale != null) && (locale.getLanguage() != null)) {
        	lang = locale.getLanguage();
        }

    	Query refsQuery = null;
    	String messageKey = null;
    	String resourceName = null;
    	// Each type picks its reference query, message key and display name. An unknown type
    	// leaves refsQuery null, and the method returns without checking.
    	if ("Endpoint".equals(resourceType)) {
	    	final String url = Utils.indexToEndpointUrl(index);
	    	refsQuery = queryStore.endpointIsReferredTo(url, lang);
	    	messageKey = "TDBResourceStore_RemoveEndpoint_ReferentialIntegrity";
	    	resourceName = getEndpointByURL(url, tdbDataset).getTitle4UI();
    	} else if ("Query".equals(resourceType)) {
	    	final String url = Utils.indexToQueryUrl(index);
	    	refsQuery = queryStore.queryIsReferredTo(url, lang);
	    	messageKey = "TDBResourceStore_RemoveQuery_ReferentialIntegrity";
	    	resourceName = getQueryByURL(url, tdbDataset).getTitle4UI();
    	} else if("ReportDefinition".equals(resourceType)) {
			final String url = SR_Utils.indexToReportDefinitionUrl(index);
	    	refsQuery = queryStore.reportIsSubreportOf(url, lang);
	    	messageKey = "TDBResourceStore_RemoveReport_ReferentialIntegrity";
	    	final ReportDefinitionBean repDefn = getReportDefinition(url);
	    	repDefn.setLocale(lang);
	    	resourceName = repDefn.getTitle4UI();
    	}	
    	if (refsQuery != null && messageKey != null){
	    	if (resourceName == null) {
	    		resourceName = "???";
	    	}
	    	Map<String,String> refResources = new HashMap<String,String>();
	    	getReferencingResources(tdbDataset, resourceUrlsBeingRemoved, refResources, refsQuery);
	    	    	
	    	if(refResources.size() > 0) {
	            // If we are trying to delete an endpoint, and all queries
	            // referring to it are not referenced by anything else,
	            // then delete those queries and go ahead delete the endpoint
	            // as well.
	            if ("Endpoint".equals(resourceType)) {
	                Iterator<String> refResourcesIter = refResources.keySet().iterator();
	                Map<String,String> refRefResources = new HashMap<String,String>();
	                // Gathers second-level referrers, meaning whatever refers to the queries that
	                // use the endpoint. It stops examining further queries once more than six are
	                // found, which is enough to fill the five-item message.
	                while (refResourcesIter.hasNext() && refRefResources.size() <= 6) {
                        String queryURL = refResourcesIter.next();
	                    getReferencingResources(tdbDataset, resourceUrlsBeingRemoved, refRefResources, queryStore.queryIsReferredTo(queryURL, lang));
	                }
	                // When nothing refers to those queries, each query is removed and its data
	                // source mapping updated, with failures only logged, and the endpoint becomes
	                // removable. Otherwise the second-level referrers are what the message
	                // reports.
	                if (refRefResources.isEmpty()) {
	                    for (String queryURL : refResources.keySet()) {
	                        try {
	                            int queryIndex = Utils.urlToIndex(queryURL);
	                            removeQuery(queryIndex);
	                            ConfigurationUtil.updateDataSourceQueryMap(-1, queryIndex);
	                        }
	                        catch (Exception e) {
	                            logger.error(e);
	                        }
	                    }
	                    refResources.clear();
	                } else {
	                    refResources = refRefResources;
	                }
	            }
	            // The message lists at most five referrers as HTML paragraphs, then "..." when
	            // more remain. Titles are HTML-encoded, and only report referrers get a link. For
	            // example, seven referrers give five paragraphs plus "<b>...</b>".
	            if (refResources.size() > 0) {
                    StringBuilder buf = new StringBuilder();
                    int count = 0;
                    for (Map.Entry<String,String> entry : refResources.entrySet()) {
                    	if(++count > 5 ) {
                    		buf.append("<b>...</b>");
	                    	break;
	                    }
                    	String resourceURL = entry.getKey();
                        String title = entry.getValue();
	                    buf.append("<p>");
                        if (!"Endpoint".equals(resourceType) && !"Query".equals(resourceType)) {
	                        buf.append("<a href=\"").append(resourceURL).append("\">");
	                    }
                        buf.append(Utils.encodeForHTML(title)).append("</a></p>");
	            	}
	            	final ReferentialIntegrityException re = new ReferentialIntegrityException(messageKey, 
	            			resourceName, buf.toString());
	            	throw re;
	            }	            
	        }
    	}
	}


	private void getReferencingResources(final Dataset tdbDataset, final Set<String>resourceUrlsBeingRemoved, Map<String,String> refResources,
			Query refQuery) {
		tdbDataset.begin(ReadWrite.READ);
		try {
			QueryExecution exec = executeQuery(refQuery, null, tdbDataset);
			ResultSet rs = exec.execSelect();
			
			try{
				while(rs.hasNext()) {
					QuerySolution qs = rs.next();
	
		            String resourceURL = qs.getResource("resource").getURI();
		            String title = qs.getLiteral("title").getString();
		            String language = qs.getLiteral("title").getLanguage();
		            if(resourceUrlsBeingRemoved != null && resourceUrlsBeingRemoved.contains(resourceURL)) {
		                continue; // We'll be removing it first,
		                // so it's the same thing as if no
		                // references were found to it (we
		            	// ignore the object referred to).
		            }
		            if (!refResources.containsKey(resourceURL) || !language.isEmpty()) {
		                // A language-tagged title replaces a language-neutral one.
		                refResources.put(resourceURL, title);
		            }
				}
			} finally{
				exec.close();
			}
		} finally {
			tdbDataset.end();
		}
	}


	@Override
    public boolean removeQuery(int index)
            throws ModelHandleException {
        // Deletes the query graph from the shared dataset, then confirms the deletion by reading
        // it back.
        return removeQuery(index, getDataset());
    }

    private boolean removeQuery(int index, Dataset tdbDataset)
            throws ModelHandleException {
        UpdateRequest action = queryStore.deleteQuery(Utils.indexToQueryUrl(index));
        executeUpdate(action, null, tdbDataset);
        // check to make sure query no longer exists in TDB.
        QueryBean qBean = null;
        try {
            // Success is judged by reading the query back: true when it is gone or the read
            // throws, false when it is still present.
            qBean = getQuery(index, tdbDataset);
        } catch (Exception e) {
        }

        if (qBean == null) {
            return true;
        }
        return false;

    }

    @Override
    public boolean removeEndpoint(int index)
            throws ModelHandleException {
        return removeEndpoint(index, getDataset());
    }

    private boolean removeEndpoint(int index, Dataset tdbDataset) 
            throws ModelHandleException {
        QuerySolutionMap bindings = new QuerySolutionMap();
        final UpdateRequest action = queryStore.deleteEndpoint(Utils.indexToEndpointUrl(index));
        // The empty, non-null binding map sends the update through the GraphStore path of
        // executeUpdate.
        executeUpdate(action, bindings, tdbDataset);
        // check to make sure endpoint no longer exists in TDB.
        EndpointBean eBean = null;
        try {
            // As in removeQuery, the result is true when the read-back finds nothing or throws.
            eBean = getEndpoint(index, tdbDataset);
        } catch (Exception e) {
        }
        if (eBean == null) {
            return true;
        }
        return false;
    }

    @Override
	public int sizeQuery() throws ModelHandleException {
        // Counts gw:Query resources with the store's count query.
        return size(queryStore.getSize("gw:Query"));
    }

    @Override
	public int sizeEndpoint() throws ModelHandleException {
        return size(queryStore.getSize("gw:Endpoint"));
    }

    /**
     * Keeps the count literal from the last solution; 0 when the query returns no row.
     */
    private int size(Query query) {
        int count = 0;
        Dataset tdbDataset = getDataset();
        tdbDataset.begin(ReadWrite.READ);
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
            tdbDataset.end();
        }

        return count;
    }

    public int nextQueryIndex() throws ModelHandleException {
        // Returns -1 when no identifier is recorded for the query list, which setupDataset treats
        // as the list being absent.
        return nextIndex(AppConfiguration.getInstance().getAppURL() + "query");
    }

    public int nextEndpointIndex() throws ModelHandleException {
        return nextIndex(AppConfiguration.getInstance().getAppURL() + "endpoint");
    }

    /**
     * The last solution's identifier literal wins, and -1 signals that there was no result.
     */
    private int nextIndex(String resourceURL) throws ModelHandleException {
        Query query = queryStore.getNextIdentifier(resourceURL);
        int identifier = -1;
        Dataset tdbDataset = getDataset();
        tdbDataset.begin(ReadWrite.READ);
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
            tdbDataset.end();
        }
        return identifier;
    }

    /**
     * Get the application data service URL of the endpoint defined at the given DS location URL, or null
     * if the endpoint cannot be found.
     */
    @Override
    public String getDsResourceURL(String dsLocationURL) throws ModelHandleException {
        // Returns the first matching endpoint's URL only if it starts with the app base URL
        // (indexOf equals 0). A URL from elsewhere yields null, just like no match.
        final Query query = queryStore.getEndpointByLocationURL(dsLocationURL);
        final Dataset tdbDataset = getDataset();

        tdbDataset.begin(ReadWrite.READ);
        try {
            final QueryExecution exec = executeQuery(query, null);
            final ResultSet rs = exec.execSelect();
            try {
                if (rs.hasNext()) {
                    final QuerySolution qs = rs.nextSolution();
                    if (qs != null) {
                        final Resource endpointResource = qs.getResource("endpointUrl");
                        if (endpointResource != null) {
                            final String baseAppUrl = AppConfiguration.getInstance().getAppURL();
                            final String dsResourceURL = endpointResource.getURI();
                            if (dsResourceURL != null && dsResourceURL.indexOf(baseAppUrl)==0) {
                                return dsResourceURL;
                            }
                        }
                    }
                }
            } finally {
                exec.close();
            }
        } finally {
            tdbDataset.end();
        }
        return null;
    }

    @Override
    public void close() {
        Dataset tdbDataset = getDataset();
        // TDB.sync flushes pending writes to disk before the models and the dataset are closed.
        tdbDataset.begin(ReadWrite.WRITE);
        try {
            TDB.sync(tdbDataset);
        } finally {
            tdbDataset.end();
        }

        Iterator<String> it = null;
        tdbDataset.begin(ReadWrite.READ);
        try {
            it = tdbDataset.listNames();
        } finally {
            tdbDataset.end();
        }

        if (it != null) {
            // Each named model is fetched in its own READ transaction and then closed; the dataset
            // itself is closed last.
            List<Model> models = new LinkedList<Model>();
            while (it.hasNext()) {
                Model model;
                tdbDataset.begin(ReadWrite.READ);
                try {
                    model = tdbDataset.getNamedModel(it.next());
                    models.add(model);
                } finally {
                    tdbDataset.end();
                }
            }

            for (Model i : models) {
                i.close();
            }
        }
        tdbDataset.close();
    }

    /**
     * Creates, but does not run, an execution against the shared dataset. The callers here run it
     * inside a READ transaction and close it.
     */
    public QueryExecution executeQuery(Query query, QuerySolution bindings) {
        return executeQuery(query, bindings, this.getDataset());
    }

    private QueryExecution executeQuery(Query query, QuerySolution bindings, Dataset tdbDataset) {
        QueryExecution exec;
        // Bindings pre-bind query variables; with null bindings the plain factory call is used.
        if (bindings != null) {
            exec = QueryExecutionFactory.create(query, tdbDataset,
                    bindings);
        } else {
            exec = QueryExecutionFactory.create(query, tdbDataset);
        }
        return exec;
    }
    
    public void executeUpdate(String[] updateStr) {
        // All strings are parsed into one request, and each resulting update then commits in its
        // own transaction.
        UpdateRequest updateReq = UpdateFactory.create();
        for(String update:updateStr) {
        	updateReq.add(update);
        }
        executeUpdate(updateReq, null);
    }

    public void executeUpdate(UpdateRequest updateReq, QuerySolution bindings) {
        executeUpdate(updateReq, bindings, this.getDataset());
    }

    /**
     * Each update in the request gets its own WRITE transaction and commit, so earlier updates of
     * a multi-part request stay committed if a later one throws. With bindings, the update runs
     * over a GraphStore wrapping the dataset, the form UpdateAction takes together with a binding
     * solution.
     */
    private void executeUpdate(UpdateRequest updateReq, QuerySolution bindings, Dataset tdbDataset) {
        Iterator<Update> updates = updateReq.iterator();
        while (updates.hasNext()) {
            Update update = updates.next();

            tdbDataset.begin(ReadWrite.WRITE);
            try {
                if (bindings != null) {
                    UpdateAction.execute(update, GraphStoreFactory
                            .create(tdbDataset), bindings);
                } else {
                    UpdateAction.execute(update, tdbDataset);
                }
                tdbDataset.commit();
            } finally {
                tdbDataset.end();
            }
        }
    }

    /**
     * Write the entire contents of a Dataset, with all of its models into a
     * single serialized String using the specified format.
     * 
     * The dataset knows nothing about its contents so if it is being used to
     * store different mime content types, they will all be serialized using the
     * same format.
     * 
     * @param format
     *            for RDF serialization. Use <code>null</code> to get the
     *            default for the Jena implementation.
     * @return A String containing the RDF serialization from all the models.
     */
    public String dumpDataset(String format) {
        // Only graphs returned by listNames are written, each in its own READ transaction and
        // appended to one writer; the default graph is not included.
        StringWriter result = new StringWriter();
        Iterator<String> names = null;
        Dataset tdbDataset = getDataset();
        tdbDataset.begin(ReadWrite.READ);
        try {
            names = tdbDataset.listNames();
        } finally {
            tdbDataset.end();
        }

        if (names != null) {
            Model model;
            while (names.hasNext()) {
                tdbDataset.begin(ReadWrite.READ);
                try {
                    model = tdbDataset.getNamedModel(names.next());
                    model.write(result, format);
                } finally {
                    tdbDataset.end();
                }

            }
        }
        return result.toString();
    }

    /**
     * Starts from the language-neutral tags and adds those for the exact locale. If that gives
     * nothing and the locale has a region such as "de-CH", tags for "de" are added. Unless the
     * locale contains "en", English-tagged tags are then removed. For example, neutral {report}
     * with de {Bericht} for locale "de" gives {report, Bericht}.
     */
    @Override
    public Set<String> getAllTags(String locale) throws ModelHandleException {

        getAllTags(); // make sure we have a good tag cache

        Set<String> defaultSet = localeTagsMap.get("");
        if (defaultSet == null) {
            defaultSet = new HashSet<String>();
        }

        Set<String> resultSet = new HashSet<String>(defaultSet);
        if (locale != null) {
            Set<String> localeVariantTags = localeTagsMap.get(locale);
            if (localeVariantTags != null) {
                resultSet.addAll(localeVariantTags);
            }
        }

        ///////////////////////////////////////////////////////
        // ok, if the language was qualified (e.g. en-US) and we didn't find
        // anything, then let's take away the country code and just use the
        // language code)
        ///////////////////////////////////////////////////////

        int ix = locale.indexOf("-");
        // The fallback needs the result to be fully empty, neutral tags included, so a single
        // neutral tag stops it.
        if (ix > 0 && resultSet.size() == 0) {
            locale = locale.substring(0, ix);
            Set<String> langTags = localeTagsMap.get(locale);
            if (langTags != null) {
                resultSet.addAll(langTags);
            }
        }

        if (locale.indexOf(ENGLISH_LANG_TAG) == -1) {
            // if the locale is not English, make sure English terms are not
            // included
            Set<String> englishTags = localeTagsMap.get(ENGLISH_LANG_TAG);
            if (englishTags != null) {
                resultSet.removeAll(englishTags); // remove all of the English
                // tags from the result set
            }
        }

        return resultSet;
    }

    private void addToLocaleTagsMap(Collection<String> newTags, String locale) {
        // Adds under the monitor, creating the locale's set on first use. Null or empty
        // collections and a null locale are ignored.
        if (newTags != null && !newTags.isEmpty() && locale != null) {
            synchronized (localeTagsMap_LOCK) {
                Set<String> set = localeTagsMap.get(locale);
                if (set == null) {
                    set = new HashSet<String>();
                    localeTagsMap.put(locale, set);
                }
                set.addAll(newTags);
            }
        }

    }

    private void addToLocaleTagsMap(String newTag, String locale) {
        // Wraps one tag in a set so it takes the same locked path; a null tag is ignored.
        if (newTag == null) {
            return;
        }
        Set<String> set = new HashSet<String>();
        set.add(newTag);
        addToLocaleTagsMap(set, locale);

    }
    
    public List<String> getReportURLByNameID(String reportNameID) throws ModelHandleException {
        QueryExecution exec = null;
        // Collects the URI bound to g in every solution, and returns an empty list when nothing
        // matches.
        Query query = queryStore.getReportByNameID(reportNameID);
        List<String> result  = new ArrayList<String>();
        Dataset tdbDataset = getDataset();
        tdbDataset.begin(ReadWrite.READ);
        try {
            exec = executeQuery(query, null, tdbDataset);
            ResultSet rs = exec.execSelect();
            if (rs != null) {
                while (rs.hasNext()) {
                    QuerySolution sol = rs.nextSolution();
                    result.add(sol.getResource("g").getURI());
                }
            }

        } finally {
            if (exec != null) {
                exec.close();
            }
            tdbDataset.end();
        }
        
        return result;
    }   
    
    public Set<String> getAllReportNameIDs() throws ModelHandleException {
        QueryExecution exec = null;
        // Each object binding is converted by getNodeValue and stored as a string. Nulls are
        // dropped, and the set removes duplicates.
        Set<String> result  = new HashSet<String>();

        Query query = queryStore.getAllReportNameIDs();
        Dataset tdbDataset = getDataset();
        tdbDataset.begin(ReadWrite.READ);
        try {
            exec = executeQuery(query, null, tdbDataset);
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

        } finally {
            if (exec != null) {
                exec.close();
            }
            tdbDataset.end();
        }
        
        return result;
    } 

    @Override
    public void updateCreator(String resourceURL, String creatorURL) throws ModelHandleException {
        // Rewrites the resource's creator through the query store's update. checkOwnership
        // compares later reads against this value.
        UpdateRequest action =
                queryStore.updateCreator(resourceURL, creatorURL);
            executeUpdate(action, null, this.getDataset());
    }
}
