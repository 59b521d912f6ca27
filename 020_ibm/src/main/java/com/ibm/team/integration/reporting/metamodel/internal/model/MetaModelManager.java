/*
 * Builds and serves, per configured data source, the metamodels (ontologies with their types and
 * properties), the UI groups that organise them and the prefix maps for short type ids. initialize
 * does the work under a static lock: it reads the endpoint list from the resource store, pairs
 * configuration-aware endpoints with their non-config partners and tests each connection. It then
 * loads every reachable endpoint's metamodels, from a disk cache on the first load or by querying,
 * applies the extensions, builds the UI groups and swaps the results into the live maps. Until the
 * first load sets initialized, most readers block in waitForInitialization; getMetaModel also
 * looks in the half-built staging map so that code running during a load can resolve metamodels.
 * The remaining methods turn a data source URL into an endpoint through the resource store and
 * dispatch to the SQL (DW) or SPARQL (LQE) helpers for users, projects, access contexts and
 * default query columns.
 */
package com.ibm.team.integration.reporting.metamodel.internal.model;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.ibm.team.integration.reporting.common.auth.HttpContextFactory;
import com.ibm.team.integration.reporting.common.beans.ListBean;
import com.ibm.team.integration.reporting.common.beans.ResourceBean;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.cache.UserAccountCache;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.metamodel.IAccessContext;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModelManager;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.metamodel.IMetamodelServletResponse;
import com.ibm.team.integration.reporting.common.metamodel.IProject;
import com.ibm.team.integration.reporting.common.metamodel.IUIGroup;
import com.ibm.team.integration.reporting.common.metamodel.IUser;
import com.ibm.team.integration.reporting.common.metamodel.MetaModelManagerAccessor;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.common.utils.AuthenticationUtil;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.common.utils.NonceList24;
import com.ibm.team.integration.reporting.data.cache.QueryResultsCache;
import com.ibm.team.integration.reporting.data.query.IQueryResults;
import com.ibm.team.integration.reporting.data.restservices.TestSparqlConnectService;
import com.ibm.team.integration.reporting.metamodel.internal.MetamodelService;
import com.ibm.team.integration.reporting.metamodel.internal.MetamodelServletResponse;
import com.ibm.team.integration.reporting.metamodel.internal.extension.IMetamodelExtensionDefinition;
import com.ibm.team.integration.reporting.metamodel.internal.extension.MetaDataExt;
import com.ibm.team.integration.reporting.metamodel.internal.extension.MetaModelExt;
import com.ibm.team.integration.reporting.metamodel.internal.extension.MetaPropertyExt;
import com.ibm.team.integration.reporting.metamodel.internal.extension.MetaTypeExt;
import com.ibm.team.integration.reporting.metamodel.internal.extension.UIGroup;
import com.ibm.team.integration.reporting.metamodel.internal.extension.dw.AbstractSQLExtension;
import com.ibm.team.integration.reporting.metamodel.internal.extension.dw.DWEnumerationExtension;
import com.ibm.team.integration.reporting.metamodel.internal.extension.dw.DWMetricsExtension;
import com.ibm.team.integration.reporting.metamodel.internal.extension.dw.DWUIGroups;
import com.ibm.team.integration.reporting.metamodel.internal.extension.dw.Rational_DWExtension;
import com.ibm.team.integration.reporting.metamodel.internal.extension.lqe.AbstractLQEExtension;
import com.ibm.team.integration.reporting.metamodel.internal.extension.lqe.Jazz_ProcessExtension;
import com.ibm.team.integration.reporting.metamodel.internal.extension.lqe.LQEEnumerationExtension;
import com.ibm.team.integration.reporting.metamodel.internal.extension.lqe.LQEUIGroup;
import com.ibm.team.integration.reporting.metamodel.internal.extension.lqe.LQEUIGroups;
import com.ibm.team.integration.reporting.metamodel.internal.extension.lqe.LqeMetricsExtension;
import com.ibm.team.integration.reporting.metamodel.internal.extension.lqe.MetricResourceShapesExtension;
import com.ibm.team.integration.reporting.metamodel.internal.extension.lqe.OSLC_CMExtension;
import com.ibm.team.integration.reporting.metamodel.internal.extension.lqe.OSLC_ConfigExtension;
import com.ibm.team.integration.reporting.metamodel.internal.extension.lqe.OSLC_CoreExtension;
import com.ibm.team.integration.reporting.metamodel.internal.extension.lqe.OSLC_RMExtension;
import com.ibm.team.integration.reporting.metamodel.internal.extension.lqe.OSLC_RQMExtension;
import com.ibm.team.integration.reporting.metamodel.internal.extension.lqe.Rational_CMExtension;
import com.ibm.team.integration.reporting.metamodel.internal.extension.lqe.Rational_RMExtension;
import com.ibm.team.integration.reporting.metamodel.internal.extension.lqe.Rational_RQMExtension;
import com.ibm.team.integration.reporting.metamodel.internal.extension.lqe.Rational_RQMProcessExtension;
import com.ibm.team.integration.reporting.metamodel.internal.extension.lqe.RdfOntologyExtension;
import com.ibm.team.integration.reporting.metamodel.internal.extension.lqe.ResourceShapesExtension;
import com.ibm.team.integration.reporting.metamodel.internal.model.lqe.LqeMetaModel;
import com.ibm.team.integration.reporting.metamodel.internal.model.lqe.LqeMetricsMetamodel;
import com.ibm.team.integration.reporting.metamodel.internal.model.sql.DwMetaManager;
import com.ibm.team.integration.reporting.metamodel.internal.queries.MetamodelQueryStore;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.exceptions.InvalidEndpointException;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderParser_SPARQL;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderParser_SQL;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.utils.ConfigurationUtil;
import com.ibm.team.integration.reporting.model.utils.DataSourceTypeRegistry;
import com.ibm.team.integration.reporting.model.utils.DbUtils;
import com.ibm.team.integration.reporting.model.utils.EndpointUtil;
import com.ibm.team.integration.reporting.model.utils.FileUtils;
import com.ibm.team.integration.reporting.model.utils.Utils;
import com.ibm.team.jfs.app.ServletThreadContext;
import com.ibm.team.jfs.app.ThreadContext;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.protocol.HttpContext;
import org.apache.jena.riot.Lang;
import org.apache.log4j.Logger;

/**
 * Map from endpoint URLs to their metamodels. Parses the metamodels
 * (ontologies) for the configured endpoints, applies the metamodel extensions
 * and builds the UI groups for each endpoint.
 */

public class MetaModelManager implements IMetaModelManager {
	private static Logger logger = Logger.getLogger(MetaModelManager.class.getName());
	public static String metamodelsKey = "metamodels";
	/**
	 * Replaced on each initialize run that reaches the servlet context, rooted at the context's
	 * WEB-INF/metamodelQueries directory.
	 */
	public static MetamodelQueryStore queryStore;
	
	/**
	 * Set to true only at the end of a completed initialize run. Threads blocked in
	 * waitForInitialization poll it. Once it is true, later runs log refresh messages instead of
	 * load messages and no longer read the disk caches.
	 */
	private static boolean initialized = false;

	// map from endpoint URL to a map of meta models keyed by ontologyUri
	private Map<String, Map<String, IMetaModel>> endpointMetamodels = new HashMap<String, Map<String, IMetaModel>>();
	/**
	 * Endpoint URL to the UI groups shown for it; initialize publishes only non-empty lists here,
	 * so an endpoint whose run produced no groups keeps its previous ones.
	 */
	private Map<String, List<IUIGroup>> endpointGroups = new HashMap<String, List<IUIGroup>>();
	/**
	 * Endpoint URL to the MetamodelType of the latest run, read for loading error counts and the
	 * LQE version; initialize overwrites the entry for each type it built.
	 */
	private Map<String, MetamodelType> endpointMetaModelType = new HashMap<String, MetamodelType>();

	/**
	 * Staging map filled during initialize and set back to null after publishing; getMetaModel
	 * consults it so that factories and extensions running mid-load can find metamodels that are
	 * not yet live.
	 */
	private Map<String, Map<String, IMetaModel>> updatedMetamodels = null;

	//TODO: as currently written, this map would only allow a single prefix per resourceUri
	//need to think through the design of this
	private Map<String, PrefixMaps> endpointPrefixMaps = new HashMap<String, PrefixMaps>();

	private static IMetaModelManager instance = null;
	/**
	 * Set once by loadMetaModels so that the background refresh task is scheduled at most once,
	 * even if initialize has not finished yet.
	 */
	private static boolean autoRefreshScheduled;

	// enumeration results limit taken from the app configuration
	public static final int maxNumOfResultsReturned = AppConfiguration.getInstance().getEnumerationResultsLimit();
	
	/**
	 * Holder handed to MetaModelManagerAccessor so that other modules can reach the singleton
	 * through the common interface.
	 */
	static private MetaModelManagerRegister metaModelManagerRegister = new MetaModelManagerRegister();
	/**
	 * Static monitor that serialises whole initialize runs, whether they come from
	 * initializeForEndpoint (which also holds this instance's monitor) or from other callers of
	 * initialize.
	 */
	private static Object LOCK_OBJ = new Object();
	
	private MetaModelManager() {
		// hidden constructor used by getInstance
	}

	/**
	 * Creates the singleton on first call and registers it through the register holder; later
	 * calls return the same instance without registering again.
	 */
	public static IMetaModelManager getInstance() {
		if (instance == null) {
			instance = new MetaModelManager();
			metaModelManagerRegister.setMetaModelManager(instance);
			MetaModelManagerAccessor.registerMetaModelManager(metaModelManagerRegister);
		}
		return instance;
	}

	/**
	 * True only while nothing has loaded the metamodels yet and no refresh task has been
	 * scheduled; either flag alone is enough to answer false.
	 */
	public boolean shouldInitialize() {
		if (initialized || autoRefreshScheduled)
			return false;
		return true;
	}


	/**
	 * Does not load anything directly: on the first call it marks the refresh task as scheduled
	 * and starts it, and the scheduled task is what later runs initialize. Being synchronized
	 * keeps two callers from scheduling twice.
	 */
	@Override
	public synchronized void loadMetaModels() {
		if (!initialized && !autoRefreshScheduled) {
			autoRefreshScheduled = true;
			startupAutoRefreshTask();
		}
	}

	/**
	 * Applies endpoint changes after the first full load has finished. Delete takes precedence: it
	 * drops the metamodels and groups of each URL and calls nothing else. Add or update rebuild
	 * only the listed endpoints through initialize. For an add, a 200 status becomes 201, while a
	 * 400 set by initialize on a connection failure is left alone. An empty URL array leaves
	 * endpointURLs empty, so initialize is not called.
	 */
	@Override
	public synchronized void initializeForEndpoint(String[] endpointURL,
			BaseRestService service, boolean add, boolean update,
			boolean delete) throws ModelHandleException {
		// Holding this instance's monitor while waiting; initialize itself is not synchronized on
		// the instance, so the initial load can still complete.
		waitForInitialization();
		List<String> endpointURLs = new ArrayList<String>();
		if (endpointMetamodels != null) {
			if (delete) {
				for (int i = 0; i < endpointURL.length; i++) {
					endpointMetamodels.remove(endpointURL[i]);
					endpointGroups.remove(endpointURL[i]);
				}
			} else if (add || update) {
				for (int i = 0; i < endpointURL.length; i++)
					endpointURLs.add(endpointURL[i]);
			}
		}
		if (endpointURLs.size() > 0) {
			initialize(service, endpointURLs);
			if (add) {
				HttpResponse response = service.getHttpResponse();
				if (response.getStatusLine().getStatusCode() == 200)
					response.setStatusCode(201);
			}
		}
	}

	@Override
	public void initialize(BaseRestService service, List<String> endpointURLs) throws ModelHandleException {
		// Any missing or unrecognised shape setting falls back to mergedShapes; for example
		// "resourceshapes" is accepted case-insensitively, while "shapes" becomes mergedShapes.
		String shapeSupport = AppConfiguration.getInstance().getRawProperty("lqe.resource.shape.support");
		if (shapeSupport == null || (!shapeSupport.equalsIgnoreCase("mergedShapes") && !shapeSupport.equalsIgnoreCase("resourceShapes") && !shapeSupport.equalsIgnoreCase("bothShapes"))) {
			shapeSupport = "mergedShapes";
		}
		// Per-run query timing counters; the totals are logged after the lock is released, at the
		// end of this method.
		MetamodelType.resetQueryCounters();
		List<MetamodelType> metamodelTypes = new ArrayList<MetamodelType>();
		Map<MetamodelType, MetaModelCache> metaModelTypeCache = new HashMap<MetamodelType, MetaModelCache>();
		// All timings are reported in whole seconds by integer division, so a 1999 ms phase counts
		// as 1.
		long loadingStart = System.currentTimeMillis();

		// cacheReading adds each endpoint's read time after it has already been truncated to
		// seconds, so three cache reads of 900 ms each add up to 0.
		long cacheReading = 0, cacheWriting = 0;
		
		synchronized (LOCK_OBJ) {
			if (initialized)
				logger.info(SGSMessages.getClientString(SGSMessages.MetamodelRefresh_start, Locale.getDefault(), new Object[0]));
			else
				logger.info(SGSMessages.getClientString(SGSMessages.MetamodelLoad_start, Locale.getDefault(), new Object[0]));

			// The three staging maps are built entirely before anything is copied into the live
			// maps, so readers see either the old or the new content for an endpoint.
			Map<String, List<IUIGroup>> updatedGroups = new HashMap<String, List<IUIGroup>>();
			updatedMetamodels = new HashMap<String, Map<String, IMetaModel>>();
			Map<String, PrefixMaps> updatedPrefixMaps = new HashMap<String, PrefixMaps>();

			// Maps each configuration-aware endpoint to its non-config partner; later phases use
			// it to share the partner's metamodel maps and error count.
			Map<EndpointBean, EndpointBean> configDataSources = new HashMap<EndpointBean, EndpointBean>();
			
			UserAccountBean origUser = HttpUtil.getUserAccountFromRequest(service.getHttpRequest());
			// The servlet request travels as a parameter of the wrapped HTTP request; it supplies
			// the locale and the user to restore in the finally block.
			HttpServletRequest request = (HttpServletRequest) service.getHttpRequest().getParams().getParameter("com.ibm.team.jfs.servlet.request");
			// Saved so that the finally block can put the caller's thread context back after the
			// run has switched to the functional user.
			HttpContext originalContext = ThreadContext.get();
			// This value, taken from the servlet request, replaces the one read above and is the
			// user that the finally block restores.
			origUser = HttpUtil.getUserAccountFromRequest(request);

			try {
				Locale locale = null;
				UserAccountBean functionalUser = null;
				// Switches the thread context and request to the functional user for the
				// connection tests and ontology queries. Any failure is only logged: locale then
				// stays null and the run continues under the caller's context.
				try {
					HttpContext httpContext =
						HttpContextFactory.createFunctionalHttpContext(request, AppConfiguration.getInstance());
					functionalUser = AuthenticationUtil.getFunctionalUserAccount(request);
					HttpUtil.addUserAccountToRequest(request, functionalUser);
					
					locale = request.getLocale();
					ThreadContext.set(httpContext);
				} catch (Exception e) {
					logger.error(e);
				}
				

				// The null key holds a single hidden XSD metamodel. It is written straight into
				// the live map, once, and is found by getMetaModel when no data source is given.
				// getOntologyURI also falls back to this same XSD URI.
				if (endpointMetamodels.get(null) == null) {
					MetamodelType xsdType = new MetamodelType(MetamodelType.MetamodelCategory.Fake_Metamodel, null);
					MetaModel xsdModel = new XsdMetaModel(xsdType, "http://www.w3.org/2001/XMLSchema#");
					xsdModel.setPublic(false);
					Map<String, IMetaModel> xsdMetaModels = new HashMap<String, IMetaModel>();
					xsdMetaModels.put(xsdModel.getURI(), xsdModel);
					endpointMetamodels.put(null, xsdMetaModels);
				}

				ServletContext servletContext = AppConfiguration.getInstance().getServletContext();
				// Returning here, or on a missing resource store below, still runs the finally
				// block, but skips the response headers, publishing and setting initialized.
				if (servletContext == null) {
					return;
				}
				String queryStorePath = servletContext.getRealPath("WEB-INF/metamodelQueries");
				queryStore = new MetamodelQueryStore(queryStorePath);

				// assumes tdb is up and running
				ITDBResourceStore resourceStore = (ITDBResourceStore) servletContext.getAttribute("model2");
				if (resourceStore == null) {
					return;
				}

				// List of endpoints and their configurations, that have to be
				// checked for connection
				List<EndpointBean> dataSources = new ArrayList<EndpointBean>();

				// Create list of endpoints to check for connections
				// Associate config endpoints with non-config(paired) endpoints
				// Exclude config endpoints without non-config endpoints
				ListBean endpointList = resourceStore.getEndpointList(null);
				// Collects the endpoints to test. Example: a non-config endpoint A paired with a
				// config-aware endpoint B. Seen as A: the map gets B to A, A is added, dataSource
				// becomes B and B is added. Seen as B: the map gets B to A, A is added, then B.
				// Either way the list holds A before B. A config-aware endpoint without a partner
				// is skipped.
				for (EndpointBean listentry : (EndpointBean[]) endpointList.getMembers()) {
					EndpointBean dataSource = resourceStore.getEndpoint(listentry.getIndex());
					if (dataSource == null) {
						continue;
					}
					
					// A null or empty endpointURLs selects every endpoint. The filter tests the
					// listed endpoint before pairing, so refreshing one endpoint of a pair also
					// brings in its partner.
					if (endpointURLs != null && endpointURLs.size() > 0 &&
							!endpointURLs.contains(dataSource.getEndpointURL())) {
						continue;
					}
					EndpointBean pairedDataSource = ConfigurationUtil.getPairedDataSource(dataSource);
					if (dataSource.isConfigurationAware() && pairedDataSource == null) {
						String msg = "No corresponding non-config data source. Ignoring data source: " + dataSource.getEndpointURL();
						logger.info(msg);
						continue;
					}
					if (pairedDataSource != null) {
						if (dataSource.isConfigurationAware()) {
							// Reverse endpoint pairing map for use when
							// handling config aware endpoints
							configDataSources.put(dataSource, pairedDataSource);
							if (!dataSources.contains(pairedDataSource)) {
								dataSources.add(pairedDataSource);
							}
						} else {
							// Set both endpoints to always use the same
							// metamodels
							configDataSources.put(pairedDataSource, dataSource);
							if (!dataSources.contains(dataSource)) {
								dataSources.add(dataSource);
							}
							dataSource = pairedDataSource;
						}
					}
					if (!dataSources.contains(dataSource)) {
						dataSources.add(dataSource);
					}
				}

				// Tests each collected endpoint and creates a MetamodelType only for those that
				// connect; an endpoint that matches none of the three branches gets no type and no
				// error.
				for (EndpointBean dataSource : dataSources) {
					// Ensure old cached projects are purged so that the
					// projects are reloaded
					UserAccountCache.INSTANCE.clearProjectsForDataSource(dataSource.getIndex());

					String connectionError = null;
					// URLs containing "dbpedia" after their first character get a DBPEDIA type; no
					// metamodels are built for it in the phases below.
					if (dataSource.getEndpointURL().indexOf("dbpedia") > 0) {
						connectionError = TestSparqlConnectService.testConnection(service, dataSource, false, request);
						if (connectionError == null) {
							MetamodelType dbpediaType = new MetamodelType(MetamodelType.MetamodelCategory.DBPEDIA_Metamodel, dataSource);
							metamodelTypes.add(dbpediaType);
						}
					} else if (DataSourceTypeRegistry.isSparqlLqeDataSource(dataSource) && dataSource.isOauth_enabled()) {
						connectionError = TestSparqlConnectService.testConnection(service, dataSource, true, request);
						if (connectionError == null) {
							MetamodelType lqeType =
									new MetamodelType( MetamodelType.MetamodelCategory.LQE_SPARQL_Metamodel, dataSource);
							metamodelTypes.add(lqeType);
							// Only non-config LQE endpoints get a disk cache; config-aware ones
							// reuse their partner's maps and are never built on their own.
							if (!dataSource.isConfigurationAware()) {
								metaModelTypeCache.put(lqeType, new MetaModelCache(lqeType));
							}
							// Lookup failures leave the shapes or metrics URL null. A null shapes
							// URL turns off merged shapes, and a null metrics URL skips metric
							// shapes further down.
							String lqeShapesEndpointURL = null;
							try {
								lqeShapesEndpointURL = EndpointUtil.findLQEShapeEndpointURL(request , dataSource.getEndpointURL() );
							} catch (Exception e) {
								logger.error(e);
							}
							lqeType.setLqeShapesEndpointURL(lqeShapesEndpointURL);

							String lqeMetricsEndpointURL = null;
							try {
								lqeMetricsEndpointURL = EndpointUtil.findLQEHistoryMetricEndpointURL(dataSource.getEndpointURL(), false);
							} catch (Exception e) {
								logger.error(e);
							}
							lqeType.setLqeMetricsEndpointURL( lqeMetricsEndpointURL );

							lqeType.setLqeVersion( EndpointUtil.findLQEVersion(request, dataSource) );

						}
					} else if (DataSourceTypeRegistry.isSqlDwDataSource(dataSource)) {
						// test DW connection before we add any new metamodels
						try {
							// testSQLConnection reports failure with an InvalidEndpointException,
							// whose message becomes the connection error; a working DW endpoint
							// always gets a cache.
							DbUtils.testSQLConnection(dataSource);
							FileUtils.getInstance().setContext(servletContext);
							MetamodelType sqlType = new MetamodelType(MetamodelType.MetamodelCategory.DWSQL_Metamodel, dataSource);
							metamodelTypes.add(sqlType);
							metaModelTypeCache.put(sqlType, new MetaModelCache(sqlType));
						} catch (InvalidEndpointException e) {
							connectionError = e.getLocalizedMessage();
						}
					}
					// A failed endpoint is left out of metamodelTypes, so it is not rebuilt and
					// its published metamodels stay as they were.
					if (connectionError != null) {
						String msg = "Bad connection. Ignoring data source: " + dataSource.getEndpointURL() + "  " + connectionError;
						logger.info(msg);
						// if we were processing the refresh for a single data source,
						// add the error message to the response
						if (endpointURLs != null && endpointURLs.size() == 1) {
							try {
								HttpResponse response = service.getHttpResponse();
								response.addHeader("errMsg", Utils.encodeURIComponent(connectionError));
								response.setStatusCode(400);
							} catch (Exception e) {
							}
						}
					}
				}

				// First phase: stage one metamodel map and one prefix map per endpoint, either
				// from the disk cache or by creating empty metamodels from the ontology lists.
				// Extensions are applied in the next phase.
				for (MetamodelType metamodelType : metamodelTypes) {
					try {
						Map<String, IMetaModel> dsMetaModels = null;
						PrefixMaps dsPrefixes = null;
						// A config-aware endpoint is staged with the very same map objects as its
						// partner. The pairing loop placed the partner earlier, so when the
						// partner connected, its maps are already staged here.
						if ( metamodelType.getEndpoint().isConfigurationAware()) {
							EndpointBean nonConfigDataSource = configDataSources.get( metamodelType.getEndpoint() );
							dsMetaModels = updatedMetamodels.get( nonConfigDataSource.getEndpointURL() );
							updatedMetamodels.put( metamodelType.getEndpoint().getEndpointURL(), dsMetaModels );
							dsPrefixes = updatedPrefixMaps.get( nonConfigDataSource.getEndpointURL() );
							updatedPrefixMaps.put( metamodelType.getEndpoint().getEndpointURL(), dsPrefixes);
							continue;
						}
						MetaModelCache cache = metaModelTypeCache.get( metamodelType );
						// The disk cache is read only on the first load; refreshes after
						// initialization always query again. If the read fails, the endpoint falls
						// through to a normal build.
						if (!initialized && cache != null && cache.hasCachedData()) {
							long cacheStart = System.currentTimeMillis();
							if (cache.readFromDisk()) {
								cacheReading += (System.currentTimeMillis() - cacheStart)/1000;
								// After a successful cache read the maps are taken from the type
								// and staged unchanged.
								dsMetaModels = metamodelType.getMetaModels();
								dsPrefixes =  metamodelType.getPrefixes();
								updatedMetamodels.put( metamodelType.getEndpoint().getEndpointURL(), dsMetaModels );
								updatedPrefixMaps.put( metamodelType.getEndpoint().getEndpointURL(), dsPrefixes);
								continue;
							}							
						}
						// The new empty maps are staged and handed to the type before any
						// metamodel is created, so code that runs during creation can already
						// reach them through getMetaModel or the type.
						dsMetaModels = new HashMap<String, IMetaModel>();
						dsPrefixes = new PrefixMaps();
						updatedMetamodels.put( metamodelType.getEndpoint().getEndpointURL(), dsMetaModels );
						updatedPrefixMaps.put( metamodelType.getEndpoint().getEndpointURL(), dsPrefixes);

						metamodelType.setMetaModels(dsMetaModels, dsPrefixes);
						// DW endpoints get one metamodel per non-hidden domain ontology. Names use
						// a null locale here; the extension phase supplies names in the request
						// locale.
						if (DataSourceTypeRegistry.isSqlDwDataSource(metamodelType.getEndpoint())) {
							// assign each of the domain ontologies to the endpoint (apart from the hidden ones)
							for (String uri : Rational_DWExtension.getOntologyUris()) {
								if (AbstractSQLExtension.isMetamodelHidden(uri)) {
									continue;
								}
								String name = Rational_DWExtension.getOntologyName(uri, null);
								IMetaModel metamodel = MetaDataFactory.newMetaModel(metamodelType, uri, name, null, null, service );
								dsMetaModels.put(metamodel.getURI(), metamodel);
							}
						} else if (DataSourceTypeRegistry.isSparqlLqeDataSource(metamodelType.getEndpoint())) {
							// Plain RDF ontologies come first. Hidden ones and rows without uri or
							// name are skipped. For a URI that appears twice, the first row wins.
							IQueryResults.QueryResultsList queryResults =  null;

							queryResults = metamodelType.queryOntologies(IMetaModel.MetaModelKind.LQE_RDF, service);
							if (queryResults != null) {
								for (IQueryResults.QueryResultsEntry oneResult : queryResults) {
									String ontologyUri = (String) oneResult.get("uri");
									if (AbstractLQEExtension.isMetamodelHidden(ontologyUri)) {
										continue;
									}
									String ontologyName = (String) oneResult.get("name");
									if (ontologyUri != null && ontologyName != null) {
										if (dsMetaModels.containsKey(ontologyUri)) {
											continue;
										}
										
										IMetaModel metamodel = new LqeMetaModel(metamodelType, ontologyUri, ontologyName, IMetaModel.MetaModelKind.LQE_RDF, null, null, null, service);
										dsMetaModels.put(metamodel.getURI(), metamodel);
									}
								}
							}
							
							// see if we should load the merged shapes
							boolean loadMergedShapes = metamodelType.getLqeShapesEndpointURL() != null &&
									(shapeSupport.equalsIgnoreCase("mergedShapes") || shapeSupport.equalsIgnoreCase("bothShapes"));
							// see if we should load the resource shapes
							boolean loadResourceShapes = !loadMergedShapes || shapeSupport.equalsIgnoreCase("resourceShapes") || shapeSupport.equalsIgnoreCase("bothShapes");

							// Shared by the merged, resource and metric shape loops so that every
							// shape prefix within one endpoint is unique; RDF ontologies take no
							// part in it.
							Set<String> shapePrefixes = new HashSet<String>();
							
							if (loadMergedShapes) {
								queryResults = metamodelType.queryOntologies( IMetaModel.MetaModelKind.LQE_MergedShape, service);
							} else {
								queryResults = null;
							}
							// If the merged shapes query is off, fails or returns nothing,
							// resource shapes are loaded, whatever the setting says.
							if (queryResults == null || queryResults.size() == 0) {
								// if we can't load/query the merged shapes, make sure we load the resource shapes
								loadResourceShapes = true;
							}
							if (queryResults != null) {
								for (IQueryResults.QueryResultsEntry oneResult : queryResults) {
									String ontologyUri = (String) oneResult.get("uri");
									String ontologyName = (String) oneResult.get("name");
									String ontologyPrefix = (String) oneResult.get("prefix");
									if (ontologyUri != null && ontologyName != null) {
										if (dsMetaModels.containsKey(ontologyUri)) {
											continue;
										}
										// Hidden merged-shape ontologies are skipped after the
										// duplicate check, so they never get a prefix.
										if ( AbstractLQEExtension.isMetamodelHidden(ontologyUri)) {
											continue;
										}
										// An empty or missing prefix is derived from the ontology
										// URL. Clashes get a counter: if "rm" is taken the loop
										// tries "rm1", then "rm2", always counting from the
										// original prefix.
										if (ontologyPrefix == null || ontologyPrefix.length() == 0) {
											ontologyPrefix = metamodelType.computePrefixFromUrl(ontologyUri);
										}
										int prefixNum = 1;
										String origPrefix = ontologyPrefix;
										while (shapePrefixes.contains(ontologyPrefix)) {
											ontologyPrefix = origPrefix + (prefixNum++);
										}
										shapePrefixes.add(ontologyPrefix);										
										MetaModel metamodel = new LqeMetaModel(metamodelType, ontologyUri, ontologyName, IMetaModel.MetaModelKind.LQE_MergedShape, null, null, ontologyPrefix, service);
										dsMetaModels.put(metamodel.getURI(), metamodel);
									}
								}
							}
							if (loadResourceShapes) {
								queryResults = metamodelType.queryOntologies( IMetaModel.MetaModelKind.LQE_ResourceShape, service);
							} else {
								queryResults = null;
							}
							if (queryResults != null) {
								for (IQueryResults.QueryResultsEntry oneResult : queryResults) {
									String ontologyUri = (String) oneResult.get("uri");
									String ontologyName = (String) oneResult.get("name");
									String ontologyPrefix = (String) oneResult.get("prefix");
									if (ontologyUri != null && ontologyName != null) {
										// A resource shape whose URI is already loaded as an RDF
										// ontology or a merged shape is skipped, so the earlier
										// kinds take precedence.
										if (dsMetaModels.containsKey(ontologyUri)) {
											continue;
										}
										if (ontologyPrefix == null || ontologyPrefix.length() == 0) {
											ontologyPrefix = metamodelType.computePrefixFromUrl( ontologyUri );
										}
										int prefixNum = 1;
										String origPrefix = ontologyPrefix;
										while (shapePrefixes.contains(ontologyPrefix)) {
											ontologyPrefix = origPrefix + (prefixNum++);
										}
										shapePrefixes.add(ontologyPrefix);										
										MetaModel metamodel = new LqeMetaModel(metamodelType, ontologyUri, ontologyName, IMetaModel.MetaModelKind.LQE_ResourceShape, null, null, ontologyPrefix, service);
										dsMetaModels.put(metamodel.getURI(), metamodel);
									}
								}
							}
							// Metric shapes are queried only when a metrics endpoint was found;
							// they are built as LqeMetricsMetamodel so that the metrics extension
							// can treat them apart.
							if ( metamodelType.getLqeMetricsEndpointURL() != null ) {
								queryResults = metamodelType.queryOntologies( IMetaModel.MetaModelKind.LQE_MetricShape, service);
							} else {
								queryResults = null;
							}
							if (queryResults != null) {
								for (IQueryResults.QueryResultsEntry oneResult : queryResults) {
									String ontologyUri = (String) oneResult.get("uri");
									String ontologyName = (String) oneResult.get("name");
									String ontologyPrefix = (String) oneResult.get("prefix");
									if (ontologyUri != null && ontologyName != null) {
										if (dsMetaModels.containsKey(ontologyUri)) {
											continue;
										}
										if (ontologyPrefix == null || ontologyPrefix.length() == 0) {
											ontologyPrefix = metamodelType.computePrefixFromUrl( ontologyUri );
										}
										int prefixNum = 1;
										String origPrefix = ontologyPrefix;
										while (shapePrefixes.contains(ontologyPrefix)) {
											ontologyPrefix = origPrefix + (prefixNum++);
										}
										shapePrefixes.add(ontologyPrefix);
										MetaModel metamodel = new LqeMetricsMetamodel(metamodelType, ontologyUri, ontologyName, IMetaModel.MetaModelKind.LQE_MetricShape, null, null, ontologyPrefix, service);
										dsMetaModels.put(metamodel.getURI(), metamodel);
									}
								}
							}
						}
					} catch (Exception e) {
						updatedMetamodels.put(metamodelType.getEndpoint().getEndpointURL(), new HashMap<String, IMetaModel>());
						updatedPrefixMaps.put(metamodelType.getEndpoint().getEndpointURL(), new PrefixMaps());

						String message = "Error creating default metamodels for data source: " + metamodelType.getEndpoint().getEndpointURL();
						logger.error(message, e);
					}
				}

				// Second phase: apply extensions to freshly built, non-config endpoints. It skips
				// endpoints whose metamodels came from the disk cache on the first load, and
				// config-aware endpoints, which share a partner map that is extended once.
				for (MetamodelType metamodelType : metamodelTypes) {
					boolean configAware = metamodelType.getEndpoint().isConfigurationAware();
					MetaModelCache cache = metaModelTypeCache.get( metamodelType );
					if ((initialized || cache == null || !cache.usingCachedData()) && !configAware) {
						try {
							EndpointBean endpoint = metamodelType.getEndpoint();
							String endpointURL = endpoint.getEndpointURL();
							boolean isSprqlLqeEndpoint = DataSourceTypeRegistry.isSparqlLqeDataSource(endpoint);
							boolean isSqlDwEndpoint = DataSourceTypeRegistry.isSqlDwDataSource(endpoint);
							Map<String, IMetaModel> dsMetaModels = updatedMetamodels.get( endpointURL );
							// Nothing to extend when the first phase failed or found no
							// ontologies.
							if (dsMetaModels.size() == 0) {
								continue;
							}
							PrefixMaps dsPrefixes = updatedPrefixMaps.get( endpointURL );
							if (isSqlDwEndpoint) {
								// DW gets two extensions per domain ontology, the domain
								// definition and its metrics, named in the request locale (null if
								// the functional context could not be set up).
								List<IMetamodelExtensionDefinition> extensions = new ArrayList<IMetamodelExtensionDefinition>();
								// apply the set of DW extension domain ontologies
								for (String uri : Rational_DWExtension.getOntologyUris()) {
									String name = Rational_DWExtension.getOntologyName(uri, locale);
									extensions.add(new Rational_DWExtension(uri, name));
									extensions.add(new DWMetricsExtension(uri, name));
								}
								// The helper calls that follow work on the metamodels that the
								// extensions have already completed, which is why they come after
								// applyExtensions.
								applyExtensions(dsMetaModels, extensions, service);
								Rational_DWExtension.addManyToManyPropertiesToBothEnds(dsMetaModels);
								Rational_DWExtension.addInversePropertiesToBothEnds(dsMetaModels);
								Rational_DWExtension.addLinkToSameTypeProperties(dsMetaModels, service, endpoint);
								Rational_DWExtension.addLinkToCrossResourceProperties(dsMetaModels, service, endpoint);
								Rational_DWExtension.updateMultivalueStringProperties( service, dsMetaModels );
								Rational_DWExtension.addRenamedProperties( dsMetaModels );
								DWMetricsExtension.handleMetrics(dsMetaModels, endpoint);
								Rational_DWExtension.setEnumerations(dsMetaModels);
								Rational_DWExtension.detectPropertyConflicts( dsMetaModels );
							} else if (isSprqlLqeEndpoint) {
								// The fixed LQE extensions come first, so their ontologies are
								// marked as covered. Each remaining metamodel then gets one
								// generic extension by kind. Example: an LQE_RDF ontology not in
								// the fixed list gets an RdfOntologyExtension. A kind not listed
								// is marked but gets none.
								List<IMetamodelExtensionDefinition> extensions = new ArrayList<IMetamodelExtensionDefinition>();
								extensions.add(new OSLC_CoreExtension());
								extensions.add(new OSLC_ConfigExtension());
								extensions.add(new OSLC_CMExtension());
								extensions.add(new Rational_CMExtension());
								extensions.add(new OSLC_RMExtension());
								extensions.add(new Rational_RMExtension());
								extensions.add(new OSLC_RQMExtension());
								extensions.add(new Rational_RQMExtension());
								extensions.add(new Rational_RQMProcessExtension());
								extensions.add(new Jazz_ProcessExtension());
								extensions.add(new LqeMetricsExtension());
								// add an extension, by metamodel kind, for each ontology that has no extension yet
								Set<String> metaModelsWithExtensions = new HashSet<String>();
								for (IMetamodelExtensionDefinition extension : extensions) {
									metaModelsWithExtensions.add( extension.getOntologyURI() );
								}
								for (IMetaModel iMetaModel : dsMetaModels.values()) {
									MetaModel metaModel = (MetaModel) iMetaModel;
									String metaModelUri = metaModel.getURI();
									if (metaModelsWithExtensions.contains(metaModelUri)) {
										continue;
									}
									metaModelsWithExtensions.add(metaModelUri);
									switch (metaModel.getMetaModelKind()) {
									case LQE_RDF:
										extensions.add(new RdfOntologyExtension(metaModel));
										break;
									case LQE_MetricShape:
										extensions.add(new MetricResourceShapesExtension(metaModel));
										break;
									case LQE_MergedShape:
									case LQE_ResourceShape:
										extensions.add(new ResourceShapesExtension(metaModel));
										break;
									default:
										break;
									}
								}
								// Each extension registers its prefixes into this endpoint's two
								// prefix maps before anything is applied; the common prefixes are
								// added afterwards.
								for (IMetamodelExtensionDefinition extension : extensions) {
									extension.setUpPrefix( dsPrefixes.resourceURLToPrefix, dsPrefixes.prefixToResourceURL );
								}
								AbstractLQEExtension.addCommonPrefixes( dsPrefixes.resourceURLToPrefix, dsPrefixes.prefixToResourceURL);
								applyExtensions(dsMetaModels, extensions, service);
								// Bidirectional links and enumeration registration run only once
								// every extension has been applied.
								AbstractLQEExtension.processBidirectionalLinks(dsMetaModels);
								LQEEnumerationExtension.getInstance().registerEnumsForResults(endpoint, dsMetaModels, service);
								for (IMetaModel metaModel : dsMetaModels.values()) {
									metamodelType.getPrefixForURL(metaModel.getURI());
								}

							}
							// Runs for both DW and LQE endpoints, after all other extension steps,
							// so it also sees the properties that the extensions added.
							hideSecondaryTypesFromRelationships(dsMetaModels);
						} catch (Exception e) {
							updatedMetamodels.put(metamodelType.getEndpoint().getEndpointURL(), new HashMap<String, IMetaModel>());
							updatedPrefixMaps.put(metamodelType.getEndpoint().getEndpointURL(), new PrefixMaps());
							updatedGroups.put(metamodelType.getEndpoint().getEndpointURL(), new ArrayList<IUIGroup>());

							String message = "Error applying metamodel extensions for data source: " + metamodelType.getEndpoint().getEndpointURL();
							logger.error(message, e);
						}
						// Runs after the extension step whether or not it succeeded, but only for
						// endpoints processed in this phase.
						metamodelType.releaseCachedOntologyData();
					}
				}

				// Third phase: build UI groups. DW endpoints get the fixed DW groups. LQE
				// endpoints get groups computed from their metamodels.
				for (MetamodelType metamodelType : metamodelTypes) {
					EndpointBean dataSource = metamodelType.getEndpoint();
					String endpointURL = dataSource.getEndpointURL();
					boolean isSprqlLqeEndpoint = DataSourceTypeRegistry.isSparqlLqeDataSource(dataSource);
					boolean isSqlDwEndpoint = DataSourceTypeRegistry.isSqlDwDataSource(dataSource);
					Map<String, IMetaModel> dsMetaModels = updatedMetamodels.get( endpointURL );
					if (dsMetaModels.size() == 0) {
						continue;
					}

					if (isSqlDwEndpoint) {
						DWUIGroups dwGroups = new DWUIGroups();
						List<IUIGroup> uiGroups = dwGroups.getGroups();
						updatedGroups.put(endpointURL, uiGroups);
					} else if (isSprqlLqeEndpoint) {
						List<IUIGroup> uiGroups = LQEUIGroups.getGroups(dsMetaModels , dataSource);
						updatedGroups.put(endpointURL, uiGroups);
						// For non-config LQE endpoints, every visible metamodel outside all groups
						// goes into an extra group. Example: metamodels A, B, C with a group
						// holding A and C hidden: the extra group holds only B. It is added only
						// when non-empty.
						if (!dataSource.isConfigurationAware()) {
							UIGroup uiGroup_rest = new LQEUIGroup("Metamodelgroup_More");
							List<String> groupedMetaModelURIs = new ArrayList<String>();
							for (IUIGroup uiGroup : uiGroups) {
								groupedMetaModelURIs.addAll(uiGroup.getMetaModelURIs());
							}
							for (String metaModelURI : dsMetaModels.keySet()) {
								if (!groupedMetaModelURIs.contains(metaModelURI) && !dsMetaModels.get(metaModelURI).isHidden()) {
									uiGroup_rest.addMetaModelURI(metaModelURI);
								}
							}
							if (!uiGroup_rest.getMetaModelURIs().isEmpty()) {
								uiGroups.add(uiGroup_rest);
							}
						}
					}
				}
			} finally {
				// Runs even after the early returns above: it cleans up the DW helpers, puts the
				// caller's user back on the request and restores the thread context.
				DwMetaManager.cleanupAllInstances();
				if (origUser != null && request != null) {
					HttpUtil.addUserAccountToRequest( request, origUser );
				}
				ThreadContext.set(originalContext);
			}
			// If a single data source URL was supplied, add the result to the HTTP response
			if (endpointURLs != null && endpointURLs.size() == 1) {
				String endpointURL = endpointURLs.get(0);
				Map<String, IMetaModel> dsMetaModels = updatedMetamodels.get(endpointURL);
				if ((dsMetaModels != null && dsMetaModels.size() > 0) || endpointURL.indexOf("dbpedia") > 0) {
					try {
						HttpResponse response = service.getHttpResponse();
						response.addHeader("succMsg", Utils.encodeURIComponent(SGSMessages.getClientString("WebUI_RefreshDataSourceComplete", request)));
					} catch (Exception e) {
					}
				} else {
					try {
						HttpResponse response = service.getHttpResponse();
						String msg = SGSMessages.getClientString("WebUI_RefreshDataSourceFailed", request);
						response.addHeader("errMsg", Utils.encodeURIComponent(msg));
						response.setStatusLine(HttpVersion.HTTP_1_1, 400, msg);
						response.addHeader("CSRF_KEY", NonceList24.generateCSRFNonce());
					} catch (Exception e) {
					}
				}
			}

			// Records the type of each built endpoint and clears its cached query results, so that
			// queries made after the refresh see the new metamodels.
			for (MetamodelType metamodelType : metamodelTypes) {
				EndpointBean endpoint = metamodelType.getEndpoint();
				String endpointURL = endpoint.getEndpointURL();
				endpointMetaModelType.put(endpointURL, metamodelType);
				QueryResultsCache.INSTANCE.clear( endpointURL );
				// A config-aware endpoint reports the loading error count of its non-config
				// partner's type.
				if (endpoint.isConfigurationAware() ) {
					EndpointBean nonConfigDataSource = configDataSources.get( endpoint );
					for (MetamodelType nonConfigMetamodelType : metamodelTypes) {
						if (nonConfigDataSource != null && nonConfigDataSource.equals(nonConfigMetamodelType.getEndpoint())) {
							metamodelType.endpointErrorCount = nonConfigMetamodelType.endpointErrorCount;
						}
					}
				}
			}

			// now that all failed loads, paired endpoints have been associated
			// etc, sort the lists
			for (MetamodelType metamodelType : metamodelTypes) {
				// for LQE, sort the types of each group
				EndpointBean dataSource = metamodelType.getEndpoint();
				if (DataSourceTypeRegistry.isSparqlLqeDataSource(dataSource)) {
					String dsUri = dataSource.getEndpointURL();
					Map<String, IMetaModel> dsMetaModels = updatedMetamodels.get( dsUri );
					List<IUIGroup> dsGroups = updatedGroups.get(dsUri);
					if (dsMetaModels != null && dsGroups != null) {
						for (IUIGroup group : dsGroups) {
							group.getSortedTypes(dsMetaModels, Locale.ENGLISH);
						}
					}
				}
			}			
			
			// Cache handling runs after all phases, so a cache that is written holds the fully
			// extended metamodels. Caches already in use, or that cannot be cached, are only
			// logged.
			long cacheWritingStart = System.currentTimeMillis();				
			for (MetaModelCache cache : metaModelTypeCache.values() ) {
				EndpointBean dataSource = cache.getMetaModelType().getEndpoint();
				String dsTitle = dataSource.getTitle();
				if (cache.usingCachedData()) {
					logger.info(SGSMessages.getClientString("MetamodelCacheUsed", Locale.getDefault(), new Object[] {dsTitle}));
				} else if (!cache.canCacheData()) {
					logger.info(SGSMessages.getClientString("MetamodelCacheIgnored", Locale.getDefault(), new Object[] {dsTitle}));
				} else {
					cache.writeToDisk();
					logger.info(SGSMessages.getClientString("MetamodelCacheWritten", Locale.getDefault(), new Object[] {dsTitle}));
				}
			}
			cacheWriting = (System.currentTimeMillis() - cacheWritingStart) / 1000;

			// Publishing: only non-empty staged maps replace live entries, and the matching prefix
			// maps go with them. Clearing the staging map afterwards stops getMetaModel from
			// consulting it.
			for (String dsUri : updatedMetamodels.keySet()) {
				Map<String, IMetaModel> dsMetaModels = updatedMetamodels.get(dsUri);
				PrefixMaps dsPrefixes = updatedPrefixMaps.get( dsUri );
				if (dsMetaModels.size() > 0) {
					endpointMetamodels.put(dsUri, dsMetaModels);
					endpointPrefixMaps.put(dsUri, dsPrefixes );
				}
			}
			updatedMetamodels = null;

			// Groups are published the same way: an empty list, as staged after a failure, leaves
			// the endpoint's old groups in place.
			for (String dsUri : updatedGroups.keySet()) {
				List<IUIGroup> dsGroups = updatedGroups.get(dsUri);
				if (dsGroups.size() > 0) {
					endpointGroups.put(dsUri, dsGroups);
				}
			}
			long loadingElapsed = (System.currentTimeMillis() - loadingStart) / 1000;
			if (initialized) {
				logger.info(SGSMessages.getClientString(SGSMessages.MetamodelRefresh_end, Locale.getDefault(), 
						new Object[] {Long.valueOf(loadingElapsed), Long.valueOf(cacheReading), Long.valueOf(cacheWriting)}));
			} else {
				logger.info(SGSMessages.getClientString(SGSMessages.MetamodelLoad_end, Locale.getDefault(), 
						new Object[] {Long.valueOf(loadingElapsed), Long.valueOf(cacheReading), Long.valueOf(cacheWriting)}));
			}
			// Setting this last releases every thread waiting in waitForInitialization and marks
			// later runs as refreshes.
			initialized = true;
			
		}
		
		
		// Logged after the lock is released, from the counters reset at the start of this run.
		logger.info(MetamodelType.getQueryTimeResults());
	}

	/**
	 * Wait for the metamodel manager to initialize
	 */
	private void waitForInitialization() {
		// Polls every 500 ms until the first initialize completes. An InterruptedException is
		// caught and the loop keeps polling.
		while (!initialized) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Does not wait for initialization. With no data source, it takes the first match over all
	 * live endpoints, including the XSD entry under the null key; HashMap order decides which
	 * endpoint wins if several hold the ontology. With a data source, it looks only at that
	 * endpoint's URL. Each path then falls back to the staging map.
	 */
	@Override
	public IMetaModel getMetaModel(ResourceBean dataSource, String ontologyUri) throws ModelHandleException {
		// The staging field is read once into a local, because initialize can set it to null while
		// this method is running.
		Map<String, Map<String, IMetaModel>> updatedCopy = updatedMetamodels;
		IMetaModel metaModel = null;
		if (dataSource == null) {
			for (String endpointURL : endpointMetamodels.keySet()) {
				Map<String, IMetaModel> dsMetaModels = endpointMetamodels.get( endpointURL );
				metaModel = dsMetaModels.get(ontologyUri);
				if (metaModel != null) {
					break;
				}
			}
			if (metaModel == null && updatedCopy != null) {
				for (String endpointURL : updatedCopy.keySet()) {
					Map<String, IMetaModel> dsMetaModels = updatedCopy.get( endpointURL );
					metaModel = dsMetaModels.get(ontologyUri);
					if (metaModel != null) {
						break;
					}
				}
			}
		} else {
			Map<String, IMetaModel> dsMetaModels = null;
			String endpointURL = ((EndpointBean) dataSource).getEndpointURL();
			dsMetaModels = endpointMetamodels.get(endpointURL);
			if (dsMetaModels != null) {
				metaModel = dsMetaModels.get(ontologyUri);
			}
			if (metaModel == null && updatedCopy != null) {
				dsMetaModels = updatedCopy.get( endpointURL );
				if (dsMetaModels != null) {
					metaModel = dsMetaModels.get(ontologyUri);
				}
			}
		}
		return metaModel;
	}

	@Override
	public IMetaModel getMetaModel(String dataSourceURL, String ontologyUri) throws ModelHandleException {
		EndpointBean dataSource = null;
		if (dataSourceURL != null) {
			ServletContext servletContext = AppConfiguration.getInstance().getServletContext();
			ITDBResourceStore resourceStore = (ITDBResourceStore) servletContext.getAttribute( "model2" );
			dataSource = resourceStore.getEndpoint(Utils.urlToIndex(dataSourceURL));
		}
		return getMetaModel(dataSource, ontologyUri);
	}

	@Override
	public Map<String, IMetaModel> getMetaModelsForEndpointURL(String endpointURL) {
		waitForInitialization();
		return endpointMetamodels.get(endpointURL);
	}

	/**
	 * Returns 0 when no type has been recorded for the URL.
	 */
	public int getEndpointLoadingErrors(String endpointURL) {
		int errorCount = 0;
		MetamodelType metaModeltype = endpointMetaModelType.get(endpointURL);
		if (metaModeltype != null) {
			errorCount = metaModeltype.getEndpointErrorCount();
		}
		return errorCount;
	}

	@Override
	public String getLQEEndpointVersion(String endpointURL) {
		String version = null;
		MetamodelType metaModeltype = endpointMetaModelType.get(endpointURL);
		if (metaModeltype != null) {
			version = metaModeltype.getLqeVersion();
		}
		return version;
	}

	/**
	 * Hands out the live map itself, not a copy.
	 */
	public Map<String, List<IUIGroup>> getEndpointGroups() {
		waitForInitialization();
		return endpointGroups;
	}

	@Override
	public String getURLForPrefix(String endpointURL, String prefix) {
		waitForInitialization();
		PrefixMaps dsPrefixes = endpointPrefixMaps.get( endpointURL );
		return (dsPrefixes == null)? null : dsPrefixes.prefixToResourceURL.get(prefix);
	}

	@Override
	public IMetaType getType(ResourceBean dataSource, String typeUri) {
		IMetaType type = null;
		String ontologyUri = getOntologyURI(typeUri);
		try {
			IMetaModel metaModel = getMetaModel(dataSource, ontologyUri);
			int lastCharIndex = ontologyUri.length() - 1;
			if (metaModel == null && ontologyUri.charAt(lastCharIndex) == '#') {
				ontologyUri = ontologyUri.substring(0, lastCharIndex);
				metaModel = getMetaModel(dataSource, ontologyUri);
				if (metaModel == null) {
					ontologyUri = getOntologyURI(ontologyUri);
					metaModel = getMetaModel(dataSource, ontologyUri);
				}
			}
			if (metaModel != null) {
				type = metaModel.getTypeByURI(typeUri);
			}
		} catch (ModelHandleException e) {
			type = null;
		}
		return type;
	}

	@Override
	public IMetaType getType(String dataSourceURL, String typeUri) {
		EndpointBean endpoint = null;
		if (dataSourceURL != null) {
			ServletContext servletContext = AppConfiguration.getInstance().getServletContext();
			ITDBResourceStore resourceStore = (ITDBResourceStore) servletContext.getAttribute( "model2" );
			try {
				endpoint = resourceStore.getEndpoint(Utils.urlToIndex(dataSourceURL));
			} catch (Exception e) {
				endpoint = null;
			}
		}
		return getType(endpoint, typeUri);
	}

	@Override
	public String getOntologyURI(String resourceUri) {
		String ontologyURI = "http://www.w3.org/2001/XMLSchema#";
		int index = resourceUri.length() - 1;
		int lastChar = resourceUri.codePointAt(index);
		while (index > 0 && lastChar != '/' && lastChar != '#') {
			index--;
			lastChar = resourceUri.codePointAt(index);
		}
		if (index > 0) {
			ontologyURI = resourceUri.substring(0, index + 1);
		}
		return ontologyURI;
	}

	public IMetaType getTypeForShortId(ResourceBean dataSource, String typeId) throws ModelHandleException {
		EndpointBean endpointBean = (EndpointBean) dataSource;
		if (endpointBean.getIsDataSourceSPARQL()) {
			String endpointURL = endpointBean.getEndpointURL();
			String metamodelURI = getURLForPrefix(endpointURL, typeId.substring(0, typeId.indexOf(":")));
			if (metamodelURI == null) {
				throw new ModelHandleException("MetaModelManager_MissingTypeForShortId", new String[] { typeId });
			}
			IMetaModel metaModel = getMetaModel(dataSource, metamodelURI);
			return metaModel.getTypeByURI(metamodelURI + typeId.substring(typeId.indexOf(":") + 1));
		} else {
			return  getType(dataSource, typeId.replace(":", "/"));
		}
	}

	/**
	 * Runs in three passes: turn each extension's N-Triples for types and properties into a
	 * MetaModelExt and apply it, then load every type's full property set, then run each
	 * extension's programmatic updates and property hiding. A single Jena model is reused across
	 * extensions and closed at the end.
	 */
	private void applyExtensions(Map<String, IMetaModel> metaModels, List<IMetamodelExtensionDefinition> extensions, BaseRestService service) {
		Model model = null;
		// first process types and properties extensions

		for (IMetamodelExtensionDefinition extension : extensions) {
			IMetaModel metaModel = metaModels.get(extension.getOntologyURI());
			// A missing, non-hidden extension ontology gets a new metamodel, built with the type
			// of an arbitrary existing one. This needs a non-empty map, which the caller ensures
			// by skipping empty ones.
			if (!AbstractSQLExtension.isMetamodelHidden(extension.getOntologyURI()) && metaModel == null) {
				// add the metamodel of the extension's ontology if it doesn't exist
				IMetaModel someMetamodel = metaModels.values().iterator().next();
				MetamodelType metamodelType = ((MetaModel) someMetamodel).getMetamodelType();
				metaModel = MetaDataFactory.newMetaModel(metamodelType, extension.getOntologyURI(), extension.getOntologyName(), null, null, service );
				metaModels.put(metaModel.getURI(), metaModel);
			}
			MetaModelExt metaModelExt = new MetaModelExt(extension.getOntologyURI(), extension.getOntologyName(), null, null);
			if (extension.getMetaTypes() != null) {
				// Each subject in the type triples becomes a public type extension, named by its
				// rdfs:label when it has one.
				model = ModelFactory.createDefaultModel();
				InputStream inputStream = new ByteArrayInputStream(extension.getMetaTypes().getBytes());
				model.read(inputStream, null, Lang.NTRIPLES.getName());
				ResIterator propertyResourcesIter = model.listSubjects();
				while (propertyResourcesIter.hasNext()) {
					Resource propertyRes = propertyResourcesIter.next();
					Statement stmt = propertyRes.getProperty(RDFS.label);
					String typeName = stmt != null ? stmt.getObject().asLiteral().getString() : null;
					MetaTypeExt typeExt = new MetaTypeExt(propertyRes.getURI(), typeName, null, MetaDataExt.Visibility.PUBLIC );
					metaModelExt.addTypeExt(typeExt);
				}
			}
			if (extension.getMetaProperties() != null) {
				// The model is cleared before the property triples are read, so type subjects are
				// not taken for properties.
				if (model == null) {
					model = ModelFactory.createDefaultModel();
				} else {
					model.removeAll();
				}
				InputStream inputStream = new ByteArrayInputStream(extension.getMetaProperties().getBytes());
				model.read(inputStream, null, Lang.NTRIPLES.getName());
				ResIterator propertyResourcesIter = model.listSubjects();
				// special property marking properties whose values may need a refresh
				// once they changed on the server
				PropertyImpl mayNeedRefreshProperty = new PropertyImpl("", "mayNeedRefresh");
				while (propertyResourcesIter.hasNext()) {
					Resource propertyRes = propertyResourcesIter.next();
					Statement stmt = propertyRes.getProperty(RDFS.label);
					String propName = stmt != null ? stmt.getObject().asLiteral().getString() : null;
					// create MetaPropertyExt instance
					String rangeUri = null;
					// Example with ranges R1, R2, R3: the second range creates the list holding R1
					// and adds R2, and the third adds R3. rangeUri ends as R3. With a single range
					// the list stays null.
					StmtIterator stmtIt = propertyRes.listProperties(RDFS.range);
					int rangeNr = 0;
					List<String> possibleRanges = null;
					while (stmtIt.hasNext()) { 
						rangeNr++;
						stmt = stmtIt.next();
						if (rangeNr == 2) {
							// more than one range: collect all of them
							possibleRanges = new ArrayList<String>();
							possibleRanges.add(rangeUri);
						}
						rangeUri = stmt != null ? stmt.getObject().asResource().getURI() : null;
						if (rangeNr > 1) {
							possibleRanges.add(rangeUri);
						}
					}

					MetaPropertyExt propertyExt = new MetaPropertyExt(propertyRes.getURI(), propName, rangeUri);
					if (possibleRanges != null) {
						propertyExt.setPossibleTypes(possibleRanges);
					}
					stmt = propertyRes.getProperty( mayNeedRefreshProperty );
					propertyExt.setMayNeedRefresh(stmt != null);
					propertyExt.setLowerBound(null);
					propertyExt.setUpperBound(null);

					// keep the rest of the triples of the property as extra triples
					stmtIt = propertyRes.listProperties();
					while (stmtIt.hasNext()) {
						stmt = stmtIt.next();
						String predicate = stmt.getPredicate().toString();
						String object = stmt.getObject().toString();
						if (predicate.equals(RDFS.label.getURI()) || predicate.equals(RDFS.domain.getURI()) || predicate.equals(RDFS.range.getURI())
								|| predicate.equals( mayNeedRefreshProperty.getURI() )) {
							continue;
						}
						propertyExt.addExtraTriple(propertyRes.getURI(), predicate, object);
					}

					// Multi domain property - collect all domains
					stmtIt = propertyRes.listProperties(RDFS.domain);
					List<String> domainUris = new ArrayList<String>();
					while (stmtIt.hasNext()) {
						domainUris.add(stmtIt.next().getObject().asResource().getURI());
					}

					// Without an rdfs:domain, the domain becomes every type of this metamodel that
					// already has the property.
					if (domainUris.isEmpty()) {
						// In this case, compute domain as being all metamodel
						// types having this property.
						IMetaProperty metaProp = null;
						for (IMetaType metaType : metaModel.getTypes()) {
							metaProp = metaType.getProperty( propertyExt.getURI(), service );
							if (metaProp != null) {
								domainUris.add(metaType.getURI());
							}
						}
					}

					if (!domainUris.isEmpty()) {
						// Create MetaTypeExt instance
						propertyExt.setMultiDomains((domainUris.size() > 1));
						for (String domainUri : domainUris) {
							MetaTypeExt typeExt = metaModelExt.getTypeExt(domainUri);
							if (typeExt == null) {
								typeExt = new MetaTypeExt(domainUri, null, null, MetaDataExt.Visibility.PUBLIC );
								metaModelExt.addTypeExt(typeExt);
							}
							typeExt.addPropertyExt(propertyExt);
						}
					}
				}
			}
			// A hidden extension ontology that has no metamodel stays null here, so its extension
			// is built but not applied.
			if (metaModel != null) {
				((MetaModel) metaModel).applyExtension(metaModelExt, service);
			}
		}

		// load all properties for all types
		for (IMetaModel metaModel : metaModels.values()) {
			for (IMetaType metaType : metaModel.getTypes()) {
				metaType.getAllProperties(service);
			}
		}

		// next, process any other extension functionality
		for (IMetamodelExtensionDefinition extension : extensions) {
			extension.updateProgrammatically(metaModels, service);
			IMetaModel metaModel = metaModels.get( extension.getOntologyURI() );
			if (metaModel != null) {
				for (IMetaType metaType : metaModel.getTypes()) {
					List<String> hiddenProperties = extension.getHiddenProperties(metaType);
					if (hiddenProperties != null) {
						for (String propUrl : hiddenProperties) {
							if (metaType.getProperty( propUrl, service ) != null) {
								metaType.hideProperty(propUrl);
							}
						}
					}
				}
			}
		}

		if (model != null) {
			model.close();
		}
	}
	
	/**
	 * Hides each relationship property whose target type is not primary; attribute properties and
	 * properties without a target type are left visible.
	 */
	private void hideSecondaryTypesFromRelationships( Map<String, IMetaModel> metaModels ) {
		for (IMetaModel metaModel : metaModels.values()) {
			for (IMetaType metaType : metaModel.getTypes()) {
				for (IMetaProperty metaProp : metaType.getProperties(null) ) {
					if ( metaProp.isAttribute() ) {
						continue;
					}
					IMetaType propType = metaProp.getType();
					if (propType == null || propType.isPrimary()) {
						continue;
					}
					metaType.hideProperty( metaProp.getURI() );
				}
			}
		}		
	}

	@Override
	public List<IUser> getEndpointUsers(String endpointRSResourceURL, String searchString, boolean showArchived, BaseRestService service) throws ModelHandleException {
		ServletContext servletContext = AppConfiguration.getInstance().getServletContext();
		ITDBResourceStore resourceStore = (ITDBResourceStore) servletContext.getAttribute("model2");
		EndpointBean endpoint = resourceStore.getEndpoint(Utils.urlToIndex(endpointRSResourceURL));
		
	
		if (DataSourceTypeRegistry.isSparqlLqeDataSource(endpoint)) {
			return LQEEnumerationExtension.getInstance().getUsers(endpoint, searchString, service);
			
		} else if (DataSourceTypeRegistry.isSqlDwDataSource(endpoint)) {
			return DWEnumerationExtension.getInstance().getUsers(endpoint, searchString, showArchived, service);
		}
		return new ArrayList<IUser>();
	}

	@Override
	public List<IUser> resolveEndpointUsers(String endpointRSResourceURL, String[] userIds, BaseRestService service) throws ModelHandleException {
		ServletContext servletContext = AppConfiguration.getInstance().getServletContext();
		ITDBResourceStore resourceStore = (ITDBResourceStore) servletContext.getAttribute("model2");
		EndpointBean endpoint = resourceStore.getEndpoint(Utils.urlToIndex(endpointRSResourceURL));
		
	
		if (DataSourceTypeRegistry.isSparqlLqeDataSource(endpoint)) {
			return LQEEnumerationExtension.getInstance().resolveUsers(endpoint, userIds, service);
			
		} else if (DataSourceTypeRegistry.isSqlDwDataSource(endpoint)) {
			return DWEnumerationExtension.getInstance().resolveUsers(endpoint, userIds, service);
		}
		return new ArrayList<IUser>();
	}

	@Override
	public List<IProject> getEndpointUserProjects(String dataSourceURL, UserAccountBean user, Set<IMetaModel> metaModels, boolean filterProjects, BaseRestService service) throws ModelHandleException {
		if (dataSourceURL == null) {
			return null;
		}
		ServletContext servletContext = AppConfiguration.getInstance().getServletContext();
		ITDBResourceStore resourceStore = (ITDBResourceStore) servletContext.getAttribute("model2");
		EndpointBean dataSource = resourceStore.getEndpoint(Utils.urlToIndex(dataSourceURL));

		boolean dwDataSource = DataSourceTypeRegistry.isSqlDwDataSource(dataSource);

		// Config-aware data sources keep Compatible and Config projects; non-config ones keep
		// Compatible and NonConfig projects.
		boolean dsIsConfigAware = dataSource.isConfigurationAware(); 
		
		Set<String> projectTypes = new HashSet<String>();
		if (metaModels != null) {
			for (IMetaModel metaModel : metaModels) {
				projectTypes.addAll(metaModel.getRequiredProjectTypes());			
			}
		}
		Set<IProject> projectSet = new HashSet<IProject>();
		List<IProject> allProjects = user.getUserProjects( dataSource.getIndex() );
		try {
			// An empty or missing cached list is first marked as loading on the user, then fetched
			// from the DW or LQE helper.
			if (allProjects == null || allProjects.size() == 0) {
				user.setUserEndpointProjects(dataSource.getIndex(), null, true);
				allProjects = (dwDataSource) ? DWEnumerationExtension.getInstance().getUserProjects(dataSource, user, service) :
					LQEEnumerationExtension.getInstance().getUserProjects(dataSource, user, service);
			}
			if (allProjects != null && allProjects.size() > 0) {
				if (projectTypes.size() != 0) {
					for (String projectType : projectTypes) {
						for (IProject project : allProjects) {
							if (project.getProjectTypes().contains(projectType) || project.getProjectTypes().size() == 0 ||
									(projectType.equals(QueryBuilderConstants.PROJECT_TYPE_GC) && 
											project.getConfigSupport() == IProject.ConfigSupport.Config)) {
								projectSet.add( project );
							}
						}
					}
				} else {
					projectSet.addAll(allProjects);
				}
			}
			List<IProject> projects = new ArrayList<IProject>();
			if (filterProjects) {
				for (IProject project : projectSet) {
					IProject.ConfigSupport configSupport = project.getConfigSupport();
					if (dsIsConfigAware && (configSupport == IProject.ConfigSupport.Compatible 
							|| configSupport == IProject.ConfigSupport.Config)) {
						projects.add( project );
					} else if (!dsIsConfigAware && (configSupport == IProject.ConfigSupport.Compatible 
							|| configSupport == IProject.ConfigSupport.NonConfig)) {
						projects.add( project );
					}
				}
			} else {
				projects.addAll(projectSet);
			}
			// The locale comes from the servlet request of the current thread, so this sort needs
			// a request context.
			Locale locale = ServletThreadContext.getCurrent().getServletRequest().getLocale();
			Collections.sort(projects, new Comparator<IProject>() {
				@Override
				public int compare(IProject p1, IProject p2) {
					return p1.getDisplayName(locale).compareTo(p2.getDisplayName(locale));					
				}
			});
			return projects;
		} finally {
			// Ensure lists are cached so we don't check again when called again
			// for this repository.
			user.setUserEndpointProjects(dataSource.getIndex(), allProjects, false);
		}
	
	}
	
	/**
	 * Fetches the user's access contexts for a data source only when no digest is cached. The
	 * entry is marked as loading first, and the finally block stores the result, or null if the
	 * fetch threw.
	 */
	public void cacheEndpointUserAccessContextDigest(String dataSourceURL, UserAccountBean user, BaseRestService service) throws ModelHandleException {
		if (dataSourceURL == null) {
			return;
		}
		ServletContext servletContext = AppConfiguration.getInstance().getServletContext();
		ITDBResourceStore resourceStore = (ITDBResourceStore) servletContext.getAttribute("model2");
		EndpointBean dataSource = resourceStore.getEndpoint(Utils.urlToIndex(dataSourceURL));
		boolean dwDataSource = DataSourceTypeRegistry.isSqlDwDataSource(dataSource);
		
		String accessContextDigest = user.getUserAccessContextDigest( dataSource.getIndex() );
		List<IAccessContext> allAccessContexts = null;
		if (accessContextDigest == null || accessContextDigest.length() == 0) {
			user.setUserEndpointAccessContextDigest(dataSource.getIndex(), null, true);
			try {
				allAccessContexts = (dwDataSource) ? 
						DWEnumerationExtension.getInstance().getUserAccessContexts(dataSource, user, service) :
						LQEEnumerationExtension.getInstance().getUserAccessContexts(dataSource, user, service);
			} finally {
				user.setUserEndpointAccessContextDigest( dataSource.getIndex(), allAccessContexts, false);				
			}
		}
	}
	
	public IMetamodelServletResponse createMetamodelServletResponse(HttpServletResponse response) {
		return new MetamodelServletResponse( response );
	}


	/**
	 * Collects the default result columns of a query for the given data source.
	 * 
	 * @return whether all properties are used as default columns
	 */
	@Override
	public boolean getDefaultColumns(String queryJson, String endpointRSResourceURL, List<IMetaProperty> defaultProperties,
			List<String[]> resourceTypes, Locale locale, String domainKey ) throws ModelHandleException {
		ServletContext servletContext = AppConfiguration.getInstance().getServletContext();
		ITDBResourceStore resourceStore = (ITDBResourceStore) servletContext.getAttribute("model2");
		EndpointBean endpoint = resourceStore.getEndpoint(Utils.urlToIndex(endpointRSResourceURL));				
		boolean isAllProperties = true;
		if (DataSourceTypeRegistry.isSqlDwDataSource(endpoint)) {
			QueryBuilderParser_SQL parser = new QueryBuilderParser_SQL(endpoint, locale);
			isAllProperties  = parser.getDefaultResultColumns(queryJson, this, defaultProperties, resourceTypes, domainKey);
		} else if (DataSourceTypeRegistry.isSparqlLqeDataSource(endpoint)) {
			QueryBuilderParser_SPARQL parser = new QueryBuilderParser_SPARQL(endpoint, locale);
			isAllProperties = parser.getDefaultResultColumns(queryJson, this, defaultProperties, resourceTypes, domainKey);
		}
		return isAllProperties;
	}
	/**
	 * Failures to schedule are only logged. loadMetaModels has already set autoRefreshScheduled,
	 * so it does not try again.
	 */
	public void startupAutoRefreshTask() {
		try {
			MetamodelAutoRefresh task = new MetamodelAutoRefresh();
			task.scheduleMetamodelRefreshTask();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	@Override
	public void shutdownAutoRefreshTask() {
		MetamodelAutoRefresh.shutdown();		
	}

	/**
	 * Returns at once. The refresh runs on a new thread named "Refresh Metamodel" through a fresh
	 * MetamodelService, and its exceptions are logged on that thread.
	 */
	public void refreshMetamodelInBackground(final List<String> endpointURLs) {
		Thread metamodelRefreshThread = new Thread("Refresh Metamodel") {
			@Override
			public void run() {
				try {
					MetamodelService service = new MetamodelService();
					service.refreshMetamodelInBackground( endpointURLs );
				} catch (Exception e) {
					logger.error( e.getMessage(), e );
				}
			}
		};
		metamodelRefreshThread.start();		
	}

	static public class MetaModelManagerRegister implements IMetaModelManager.IMetaModelManagerRegister {
		private IMetaModelManager metaModelManager;

		private MetaModelManagerRegister() {}

		public void setMetaModelManager(
				IMetaModelManager metaModelManager) {
			this.metaModelManager = metaModelManager;
		}

		public IMetaModelManager getMetaModelManager() {
			return this.metaModelManager;
		}
	}
	
	/**
	 * The two directions of one endpoint's prefix mapping. Extensions fill both through
	 * setUpPrefix, and getURLForPrefix reads prefix to URL. A config-aware endpoint shares its
	 * partner's instance.
	 */
	static public class PrefixMaps {
		public Map<String, String> resourceURLToPrefix = new HashMap<String, String>();
		public Map<String, String> prefixToResourceURL = new HashMap<String, String>();
	}	
}
