package com.ibm.team.integration.reporting.model.utils;

import com.ibm.team.integration.reporting.common.auth.HTTPClientManager;
import com.ibm.team.integration.reporting.common.auth.HttpContextFactory;
import com.ibm.team.integration.reporting.common.beans.ListBean;
import com.ibm.team.integration.reporting.common.beans.ResourceBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModelManager;
import com.ibm.team.integration.reporting.common.metamodel.IMetamodelServletResponse;
import com.ibm.team.integration.reporting.common.utils.AppUtils;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.exceptions.EndpointAddException;
import com.ibm.team.integration.reporting.model.exceptions.EndpointRemoveException;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.jfs.app.ServletThreadContext;
import com.ibm.team.jfs.app.discovery.Discovery;
import com.ibm.team.jfs.app.discovery.IDiscoveryHelper;
import com.ibm.team.jfs.app.discovery.IServiceResource;
import com.ibm.team.jfs.app.discovery.IServiceResourceProperty;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;

/**
 * Static helpers that discover the data warehouse and LQE endpoints through JTS, build property
 * maps for new data sources, and keep the metamodel and LQE permissions in step with them.
 */
public class EndpointUtil {
	
	/**
	 * Chooses which flag updateEndpointMetaModel adds to the forwarded request: Delete adds
	 * "delete", any other value adds "update".
	 */
	public static enum EndpointUpdateAction {
		Update,
		Delete,
	};
	
	private static Logger logger = Logger.getLogger(EndpointUtil.class);
	
	/** \brief The value stored in the JTS config for the property associated with the database vendor for a SQL endpoint */
	private static final String JTS_PROPERTY_DB_VENDOR = "db.vendor";
	/** \brief The value stored in the JTS config for the property associated with the datasource location used in a SQL endpoint */
	private static final String JTS_PROPERTY_DB_LOCATION = "db.jdbc.location";
	/** \brief The value stored in the JTS config for the database schema prefix used in a SQL endpoint */
	private static final String JTS_PROPERTY_DB_SCHEMA_PREFIX = "db.schemaPrefix";
	
	public final static String ENDPOINT_LQE_ID = "http://sample.com/SPARQL_Gateway/endpoint/LQE";
	public final static String ENDPOINT_LQE_CONFIG_ID = "http://sample.com/SPARQL_Gateway/endpoint/LQE-CONFIG";
	public final static String ENDPOINT_DW_SQL_ID = "http://sample.com/SPARQL_Gateway/endpoint/DW-SQL";
	
	public final static String PROPERTY_DB_HOST = "host";
	public final static String PROPERTY_DB_USER = "user";
	private final static String DW_DERBY_LOCATION_PREFIX = "//localhost:1527/";
	private final static String AUTHORIZED_USERS= "authorizedUsers";
	private final static String USER_ID = "id";
	private final static String USER_NAME = "name";
	private final static String USER_TYPE = "type";
	private final static String JRS_USER = "jrs_user";

	/**
	 * Returns the DataWarehouse parameters
	 * @param request HTTP servlet request
	 */
	public static Map<String, String[]> getDataWarehouseProperties(HttpServletRequest request) {
		// Null means JTS could not be reached, answered badly, or reported none of the three DW
		// properties; callers get null rather than an empty map.
		Map<String, String[]> param = EndpointUtil.getDataWarehousePropertiesFromJTS(request);
		if (param != null) {
			String[] eurl = param.get("endpointURL");
			if (eurl != null) {
				param.put(EndpointUtil.PROPERTY_DB_HOST, new String[]{EndpointUtil.extractHostname(eurl[0])});
				param.put(EndpointUtil.PROPERTY_DB_USER, new String[]{EndpointUtil.extractUser(eurl[0])});
			}
			// Host is read back after the puts above, so the description is only added when JTS
			// reported a location.
			String[] host = param.get(EndpointUtil.PROPERTY_DB_HOST);
			param.put("title", new String[]{SGSMessages.getClientString(SGSMessages.System_DW_SQL_Endpoint_Name, request)});
			if (host != null)
				param.put("description", new String[]{SGSMessages.getClientString(SGSMessages.System_DW_SQL_Endpoint_Description, request, new Object[] {host[0]})});

			param.put("dataSourceType", new String[]{"ds.sql.dw"});
			param.put("appendMBox", new String[]{Boolean.TRUE.toString()});
		}

		return param;
	}

	/**
	 * Returns the JDBC connection information associated with the configured DW instance
	 */
	private static Map<String, String[]> getDataWarehousePropertiesFromJTS(HttpServletRequest request) {
		HashMap<String, String[]> properties = new HashMap<String, String[]>();
		HttpResponse response = null;
	
		logger.trace(SGSMessages.getString(SGSMessages.BaseService_set_accessToken_to_context));
	
		// Create the authenticated http context
		HttpContext context = HttpContextFactory.createFunctionalHttpContext(request, AppConfiguration.getInstance());
		// Without an authenticated context no request is made and the caller sees the same null as
		// for a failed lookup.
		if (context == null)
			return null;
	
		// Request the DW service configuration from JTS
		String dbServiceURL = AppConfiguration.getInstance().getJTSRootURL() + "service/com.ibm.team.repository.service.internal.IServerConfigurationRestService/serviceConfiguration?implementationClassName=com.ibm.team.datawarehouse.service.internal.RemoteDatabaseService";
		HttpGet get = new HttpGet(dbServiceURL);
		get.addHeader("Accept", "text/json");
		HttpClient httpClient = HTTPClientManager.getJazzHttpClient();
		
		try {
			// Make the request to JTS/DW and get the response
			response = httpClient.execute(get, context);
	
			// Only a 200 with a body is parsed; any other status is logged and treated as "no DW
			// configured".
			if (response != null && response.getStatusLine().getStatusCode() == 200 && response.getEntity() != null) {
				// Parse the response as JSON
				JSONObject jsonObject = JSONObject.parse(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				
				// Find the properties section of the config info
				JSONArray dbProperties = (JSONArray) Utils.findNestedJSONObject(jsonObject, new String[]{"soapenv:Body", "response", "returnValue", "value", "properties"});
				
				if (dbProperties != null) {
					// Iterate over the properties in the config info and find the 3 we're looking for: db vendor, db endpoint location, and table prefix
					for (int i = 0; i < dbProperties.size(); i++) {
						JSONObject thisProp = (JSONObject) dbProperties.get(i);
						String propName = (String) thisProp.get("name");
						// For each of the three properties an overrideValue wins over the
						// defaultValue, and a property with neither is left out of the map.
						if (JTS_PROPERTY_DB_VENDOR.equals(propName)) {
							String propMappedVal = (String) thisProp.get("overrideValue");
							if (propMappedVal == null)
								propMappedVal = (String) thisProp.get("defaultValue");
							if (propMappedVal != null) {
								// The vendor is lower-cased here so the "derby" comparisons below
								// and in createDataSource match whatever case JTS stores.
								propMappedVal = propMappedVal.toLowerCase(Locale.ENGLISH);
								properties.put("databaseVendorName", new String[]{propMappedVal});
							}
						} else if (JTS_PROPERTY_DB_LOCATION.equals(propName)) {
							String propMappedVal = (String) thisProp.get("overrideValue");							
							if (propMappedVal == null)
								propMappedVal = (String) thisProp.get("defaultValue");
							if (propMappedVal != null)
								properties.put("endpointURL", new String[]{propMappedVal});
						} else if (JTS_PROPERTY_DB_SCHEMA_PREFIX.equals(propName)) {
							String propMappedVal = (String) thisProp.get("overrideValue");							
							if (propMappedVal == null)
								propMappedVal = (String) thisProp.get("defaultValue");
							if (propMappedVal != null)
								properties.put("databaseSchemaPrefix", new String[]{propMappedVal});
						}
					}
					
					// Prefix derby locations with the local network server address
					String endpointURL = "";
					String databaseVendorname = "";
					String[]param = properties.get("endpointURL");
					if (param != null  && param.length > 0) {
						endpointURL = param[0] != null ? param[0] : "";
					}
					param = properties.get("databaseVendorName");
					if (param != null  && param.length > 0) {
						databaseVendorname = param[0] != null ? param[0] : "";
					}
					
					// A Derby location such as "repo/dw" becomes "//localhost:1527/repo/dw"; the
					// startsWith check keeps a location that already has the prefix from being
					// prefixed twice.
					if (endpointURL.length() > 0 && "derby".equals(databaseVendorname) && ! endpointURL.startsWith(DW_DERBY_LOCATION_PREFIX)) {
						properties.put("endpointURL", new String[] {DW_DERBY_LOCATION_PREFIX+endpointURL});
					}
				}
			} else {
				logger.error(ErrorMsgWithCode.getExceptionMsg("Setup_UnableToGetDWInfoFromJTS", new String[] {AppConfiguration.getInstance().getJTSRootURL()}));
				return null;
			}
		} catch (IOException e) {
			logger.error(ErrorMsgWithCode.getExceptionMsg("Setup_UnableToGetDWInfoFromJTS", new String[] {AppConfiguration.getInstance().getJTSRootURL()}));
			return null;
		} finally {
			try {
				if (response != null) {
					// Runs on every path, including the early returns above, so the connection is
					// always released.
					HttpClientUtils.closeQuietly(response);
					logger.trace(SGSMessages.getString("HTTPCLient_CloseIS"));
				}
			} catch (Exception ie) {
				logger.trace("An error occurred when trying to close the http repsonse input stream", ie);
			}
		}  
		
		// An empty map is turned into null so callers need only one "not configured" check.
		return (properties.size() > 0 ? properties : null);
	}

	/**
	 * Returns the LQE endpoint information
	 * @param request HTTP servlet request
	 */
	public static List<Map<String, String[]>> getLQEDataSourceProperties(final HttpServletRequest request) {
		List<Map<String, String[]>> lqeProperties = new ArrayList<Map<String, String[]>>();
		// Discover the endpoints
		Map<String, String> endpointURLs = getLQEEndpointURLsFromJTS(request);
		// Produces one property map per discovered endpoint, so at most two: the plain LQE
		// endpoint and the configuration-aware one.
		if (endpointURLs.size() > 0) {
			AppConfiguration appConfig = AppConfiguration.getInstance();
			for (Map.Entry<String, String> entry : endpointURLs.entrySet()) {
				String endpointID = entry.getKey();
				String endpointURL = entry.getValue();
				// Whether an endpoint is configuration aware is decided only by which discovery
				// key it was stored under.
				boolean configAware = endpointID.equals(EndpointUtil.ENDPOINT_LQE_CONFIG_ID);
			
				HashMap<String, String[]> properties = new HashMap<String, String[]>();
				properties.put("endpointURL", new String[]{endpointURL});
				properties.put("dataSourceType", new String[]{"ds.sparql.lqe"});
				
				String titleMsgKey = (configAware ? SGSMessages.System_LQE_SPARQL_ConfigEndpoint_Name : SGSMessages.System_LQE_SPARQL_Endpoint_Name);
				String descMsgKey = (configAware ? SGSMessages.System_LQE_SPARQL_ConfigEndpoint_Description : SGSMessages.System_LQE_SPARQL_Endpoint_Description);
				String title = SGSMessages.getClientString(titleMsgKey, request);
				String desc = SGSMessages.getClientString(descMsgKey, request, new Object[]{endpointURL});
				properties.put("title", new String[]{title});
				properties.put("description", new String[]{desc});
			
				// always mark this as OAuth enabled
				properties.put("oauthEnabled", new String[]{Boolean.TRUE.toString()});
			
				// if not setup with JTS consumer keys, set with the appropriate keys for the other possible auth types (JSA)
				String oauthType = appConfig.getAuthType();
				properties.put("authenticationType", new String[]{oauthType});
				// Only the JTS and JSA auth types get credentials; any other type carries just its
				// authenticationType.
				if ("authtype.jts".equals(oauthType)) {
					OAuthConsumerProperties consumerProps = appConfig.getOauthConsumerPoperties();
					properties.put("oauth.consumer.key", new String[]{consumerProps.consumerKey});
					properties.put("oauth.consumer.secret", new String[]{consumerProps.consumerSecret});
					properties.put("oauth.discovery.url", new String[]{appConfig.getJts_discovery()});
				} else if ("authtype.jsa".equals(oauthType)) {
					properties.put("jsa.client.key", new String[]{appConfig.getJSAClientKey()});
					properties.put("jsa.client.secret", new String[]{appConfig.getJSAClientSecret()});
					properties.put("jsa.auth.server.url", new String[]{appConfig.getJSAAuthServerUrl()});
				}
			
				if (configAware)
					properties.put("configurationAware", new String[]{Boolean.TRUE.toString()});

				lqeProperties.add(properties);
			}
		}
		return lqeProperties;
	}

	/**
	 * Find the URL for the LQE endpoint to query
	 * @param request HTTP servlet request
	 */
	private static Map<String, String> getLQEEndpointURLsFromJTS(HttpServletRequest request) {
	
		HashMap<String, String> endpointURLs = new HashMap<String, String>();
		String lqeDiscoveryURL = null;
		String jtsDiscoveryURL = AppConfiguration.getInstance().getJts_discovery();
	
		// look up the LQE discovery URL via the registered applications
		List<String> appRootServices = AppUtils.getRegisteredApplications(request, jtsDiscoveryURL);
		if (appRootServices != null) {
			for (String rootServices : appRootServices) {
				int index = rootServices.indexOf("lqe/rootservices");
				if (index > 0) {
					// this should be the lqe application registration, so use that info to generate the LQE scr URL base.
					lqeDiscoveryURL = rootServices.substring(0, index) + "lqe/scr";
					break;
				}
			}
		}
	
		if (lqeDiscoveryURL != null) {
			try {
				IServiceResource[] services = null;
				IDiscoveryHelper discoveryHelper = Discovery.getHelper(lqeDiscoveryURL);
				if (discoveryHelper != null)
					services = discoveryHelper.getServices("http://www.w3.org/ns/sparql-service-description#Service", null);
	
				if (services != null) {
					for (IServiceResource service : services) {
						IServiceResourceProperty endpointProp = service.getProperty("http://www.w3.org/ns/sparql-service-description#endpoint");
						if (endpointProp != null) {
							String url = endpointProp.getResourceURI();
							// The keys are fixed, so when several services carry the same property
							// the last one seen wins.
							endpointURLs.put(ENDPOINT_LQE_ID, url);
						}
						endpointProp = service.getProperty("http://galbenia.net/ns/lqe#variableConfigSparqlEndpoint");
						if (endpointProp != null) {
							String url = endpointProp.getResourceURI();
							endpointURLs.put(ENDPOINT_LQE_CONFIG_ID, url);
						}
					}
				}
			} catch (Exception e) {
				logger.error(ErrorMsgWithCode.getExceptionMsg("JtsRegistration_exceptionWhenGetLQESCR",  new String[]{e.getClass().getName()}), e);
			}
		}
	
		// didn't find service reference
		if (endpointURLs.size() == 0) {
			logger.info(SGSMessages.getString(SGSMessages.JtsRegistration_FailToGETLQEEndpointURLByLQE));
		} else {
			// Only reached when an endpoint was found, which means lqeDiscoveryURL was set above
			// and is not null.
			addJrsUserToLqe(lqeDiscoveryURL);
			for (String key : endpointURLs.keySet()) {
				String url = endpointURLs.get(key);
				logger.info(SGSMessages.getString(SGSMessages.JtsRegistration_GETLQEEndpointURL, new String[] { url }));
			}
		}
	
		return endpointURLs;
	}

	/**
	 * Finds the mapped LQE shape endpoint url using the given LQE endpoint url. 
	 * @param request
	 * @param lqeEndpointURL
	 */
	public static String findLQEShapeEndpointURL(HttpServletRequest request, String lqeEndpointURL) {
		// Find the URL for the LQE endpoint to query
	
		String shapeEndpointURL = null;
		String lqeDiscoveryURL = null;
		int index = lqeEndpointURL.indexOf("lqe/sparql");
	
		if (index > 0) {
			// this should be the lqe application registration, so use that info to generate the LQE scr URL base.
			lqeDiscoveryURL = lqeEndpointURL.substring(0, index) + "lqe/scr";
		}
	
		if (lqeDiscoveryURL != null) {
			try {
				IServiceResource[] services = null;
				IDiscoveryHelper discoveryHelper = Discovery.getHelper(lqeDiscoveryURL);
				if (discoveryHelper != null)
					services = discoveryHelper.getServices("http://www.w3.org/ns/sparql-service-description#Service", null);
	
				if (services != null) {
					for (IServiceResource service : services) {
						IServiceResourceProperty endpointProp = service.getProperty("http://galbenia.net/ns/lqe#shapeEndpoint");
						if (endpointProp != null) {
							String url = endpointProp.getResourceURI();
							shapeEndpointURL = url;
							// The first service that has a shape endpoint decides the result.
							break;
						}
					}
				}
			} catch (Exception e) {
				logger.error(ErrorMsgWithCode.getExceptionMsg("JtsRegistration_exceptionWhenGetLQESCR",  new String[]{e.getClass().getName()}), e);
			}
		}
	
		return shapeEndpointURL;
	}

	/**
	 *  Return the LQE FTS endpoint, or the FTS configuration aware endpoint (configuration aware data only) if requested.
	 *  @param isConfigAware flag to control whether to find a normal endpoint or the variable config version 
	 *  @return a discovered service url
	 */
	public static String getFTSEndpointURL(boolean isConfigAware) {
		String lqeDiscoveryURL = null;
		String jtsDiscoveryURL = AppConfiguration.getInstance().getJts_discovery();
		// Needs a servlet request bound to the current thread, so this must run inside request
		// handling.
		HttpServletRequest request = ServletThreadContext.getCurrent().getServletRequest();
	
		// look up the LQE discovery URL via the registered applications
		List<String> appRootServices = AppUtils.getRegisteredApplications(request, jtsDiscoveryURL);
		if (appRootServices != null) {
			for (String rootServices : appRootServices) {
				int index = rootServices.indexOf("lqe/rootservices");
				if (index > 0) {
					// this should be the lqe application registration, so use that info to generate the LQE scr URL base.
					lqeDiscoveryURL = rootServices.substring(0, index) + "lqe/scr";
					break;
				}
			}
		}
	
		if (lqeDiscoveryURL != null) {
			try {
				IServiceResource[] services = null;
				IDiscoveryHelper discoveryHelper = Discovery.getHelper(lqeDiscoveryURL);
				if (discoveryHelper != null)
					services = discoveryHelper.getServices("http://www.w3.org/ns/sparql-service-description#Service", null);
	
				if (services != null) {
					// The first service that has the chosen property decides the result; only
					// IOException is caught here, so other exceptions reach the caller.
					String propName = (isConfigAware ? "http://galbenia.net/ns/lqe#variableConfigFtsEndpoint" : "http://galbenia.net/ns/fts#endpoint");
					for (IServiceResource service : services) {
						IServiceResourceProperty endpointProp = service.getProperty(propName);
						if (endpointProp != null)
							return endpointProp.getResourceURI();
					}
				}
			} catch (IOException e) {
				logger.error(ErrorMsgWithCode.getExceptionMsg("JtsRegistration_exceptionWhenGetLQESCR",  new String[]{e.getClass().getName()}), e); 
			}
		}
		// didn't find service reference
		logger.info(SGSMessages.getString(SGSMessages.JtsRegistration_FailToGETLQEEndpointURLByLQE));
		return null;
	}

	/**
	 * Initialize data sources list from datastore by passing the data sources parameters
	 * @param dsProperties
	 * @param model
	 * @param ownerURL
	 * @param dwPassword
	 * @throws ModelHandleException
	 * @throws EndpointAddException
	 * @throws EndpointRemoveException
	 * @throws IOException
	 */
	public static EndpointBean createDataSource(final Map<String, String[]> dsProperties, ITDBResourceStore model, String ownerURL, String dwPassword) 
			throws ModelHandleException, EndpointAddException, EndpointRemoveException, IOException {
		EndpointBean newDataSource = null;
		// Null or empty properties, a DW source without a usable password, an existing source, or
		// a failed create all return null.
		if (dsProperties != null && ! dsProperties.isEmpty()) {
			
			EndpointBean tempDS = Utils.paramToEndpointBean(dsProperties, -1, ownerURL);
			if (DataSourceTypeRegistry.isSqlDwDataSource(tempDS)) {
	
				// A DW SQL source needs a password: the supplied one wins, Derby falls back to a
				// default, and any other vendor gets no data source at all.
				String[] vendor = dsProperties.get("databaseVendorName");
				if (dwPassword != null && dwPassword.length() > 0)
					tempDS.setDataSourcePassword(dwPassword);
				else if (vendor != null && vendor.length > 0 && "derby".equals(vendor[0])) {
					tempDS.setDataSourcePassword("derbyPassword"); // default to this as the derby user/password
				} else {
					tempDS = null;
				}
			}
	
			if (tempDS != null ) {
				if (!dataSourceExists(tempDS, model)) {
					int dsIndex = model.createEndpoint(tempDS);
					// Only a positive index is treated as a successful create.
					if (dsIndex > 0)
						newDataSource = model.getEndpoint(dsIndex);
				}
			}
		}
		return newDataSource;
	}

	// Find a data source for this set of parameters
	private static boolean dataSourceExists(EndpointBean dataSource, ITDBResourceStore model) {
		boolean exists = false;
	
		try {
			exists = model.getDsResourceURL(dataSource.getEndpointURL()) != null;
			if (!exists) {
				// Resource does not currently exist for this datasource. But, it's possible that we still have a naming
				// collision with an existing resource if the title's are the same.
				String newTitle = dataSource.getTitle();
			
				// Get all of the data sources defined
				ListBean dataSources = model.getEndpointList(null);
			
				// Build a list of all of the current data sources
				Set<String> dataSourceNames = new HashSet<String>();
				for (ResourceBean ds : dataSources.getMembers())
					dataSourceNames.add(ds.getTitle());
	
				int modifier = 0;
				// Each candidate is built from the original title, so suffixes never stack ("DW 1
				// 2" cannot occur).
				while (dataSourceNames.contains(newTitle))
					newTitle = dataSource.getTitle() + ' ' + Integer.toString(++modifier);
	
				dataSource.setTitle(newTitle);
			}
		} catch (ModelHandleException e) {}
	
		return exists;
	}

	/**
	 * Extract the hostname from a given datasource URL
	 * @param dwEndpoint
	 */
	public static String extractHostname(String dwEndpoint) {
		// Host runs from after "//" to the next ':' or, failing that, ';'. A null input, or one
		// missing either delimiter, gives "".
		try {
			int start = dwEndpoint.indexOf("//");
			if (start == -1)
				return "";
			start += 2;
			
			int end = dwEndpoint.indexOf(':', start);
			if (end == -1)
	 			end = dwEndpoint.indexOf(';', start);
			if (end == -1)
				return "";
	
			return dwEndpoint.substring(start, end);
		} catch (Exception e) {
			return "";
		}
	}

	/**
     * Extract the user name from a given datasource URL
     * @param dwEndpoint
     */
    public static String extractUser(String dwEndpoint) {
        try {
            // "user=" is looked for first, then "thin:", e.g. "jdbc:oracle:thin:scott/pw@h" gives
            // "scott". The user ends at the next ';', else at the next '/', else "" is returned.
            int start = dwEndpoint.indexOf("user=");
            if (start == -1) {
                start = dwEndpoint.indexOf("thin:");
                if (start == -1)
                    return "";
                start += 5;
            } else {
                start += 5;
            }
            
            int end = dwEndpoint.indexOf(';', start);
            if (end == -1)
                end = dwEndpoint.indexOf('/', start);
            if (end == -1)
                return "";
            
            return dwEndpoint.substring(start, end);
        } catch (Exception e) {
            return "";
        }
    }

    /**
	 * Retrieves the data source from the given request.
	 * @param model
	 * @param request HTTP servlet request
	 * @throws ModelHandleException
	 */
	public static EndpointBean getEndpointInParameter(ITDBResourceStore model, HttpServletRequest request) throws NumberFormatException, ModelHandleException {
		String endpointURL = request.getParameter("endpoint");
		// A missing or empty "endpoint" parameter gives null; a value that urlToIndex cannot
		// convert may throw NumberFormatException.
		if (endpointURL != null && endpointURL.length() > 0) {
			EndpointBean epBean = model.getEndpoint(Utils.urlToIndex(endpointURL));
			return epBean;
		}
		return null;
	}

	/**
	 * Update the metamodel given the title and ref URL of the endpoint bean.
	 * 
	 * @param endpoint
	 * @param request
	 * @param response
	 */
	public static void updateEndpointMetaModel(EndpointBean endpoint, 
												HttpServletRequest request,
												HttpServletResponse response,
												EndpointUpdateAction action) {
		ServletContext servletContext = request.getServletContext();
		IMetaModelManager metamodelManager = (IMetaModelManager) servletContext.getAttribute("metamodel");
	
		// Without a metamodel manager the update is silently skipped.
		if (metamodelManager == null)
			return; // no metamodel manager available; ignore this request.
	
		boolean updateQuery = DataSourceTypeRegistry.isSparqlLqeDataSource(endpoint);
		boolean appendMBox = DataSourceTypeRegistry.isSqlDwDataSource(endpoint);

		// Only LQE SPARQL and DW SQL endpoints affect the metamodel; other types are ignored.
		if (updateQuery || appendMBox) {
			RequestDispatcher rd = servletContext.getNamedDispatcher("AppContainerServlet");
	
			// The forward writes into this metamodel response built from the real one, instead of
			// writing to the original response directly.
			IMetamodelServletResponse blankResponse = metamodelManager.createMetamodelServletResponse(response);
			String[] paramValue = new String[1];
			paramValue[0] = endpoint.getEndpointURL(); // used for updating query and appendMBox
			// The endpoint URL and action flag reach the forwarded servlet through the request's
			// parameter map, so they stay on this request afterwards.
			request.getParameterMap().put("endpointURL", paramValue);
			if (action == EndpointUpdateAction.Delete)
			{
				request.getParameterMap().put("delete", new String[]{Boolean.toString(true)});
			}
			else
			{
				request.getParameterMap().put("update", new String[]{Boolean.toString(true)});
			}
				
			try {
				rd.forward(request, blankResponse);
			} catch (Exception e) {
				// A forward failure is only logged; the caller is not told.
				logger.error("", e);
			}
		}
	}

	/**
	 * Function to add the JRS functional user to the list of authorized LQE users.
	 * <pre>
	 * 1) Issue a GET to /resourcegroups to find the permissions resource and save the permissions ETag.
	 * 2) Issue a PUT with If-Match set to that ETag to update the list of authorized users:
	 * {"authorizedUsers": [ ..., {"id":"jrs_user","type":"JTS_USER","name":...}],
	 * 		"inheritPermissions":"false"
	 * }
	 * </pre>
	 * @param lqeDiscoveryURL
	 */
	private static void addJrsUserToLqe(String lqeDiscoveryURL) {
		// determine if we need to add the jrs_user to the LQE server
		int lastSegment = lqeDiscoveryURL.lastIndexOf('/');
		String lqeRootUrl = lqeDiscoveryURL.substring(0, lastSegment);
		lastSegment = lqeRootUrl.lastIndexOf('/');
		String serverRootUrl = lqeRootUrl.substring(0, lastSegment);

		String resourceGroupsUrl = lqeRootUrl +"/resourcegroups";

		AppConfiguration appConfiguration = AppConfiguration.getInstance();
		HttpContext httpContext = HttpContextFactory.createFunctionalHttpContext(appConfiguration.getServletContext(), 
																				 			appConfiguration);
		HttpGet get = new HttpGet(resourceGroupsUrl);
		get.addHeader("Accept", "application/json");
		HttpClient httpClient = HTTPClientManager.getJazzHttpClient();
		HttpResponse response = null;
		HttpResponse putResponse = null;
		 
		try {
			response = httpClient.execute(get, httpContext);
			if (response != null && response.getStatusLine().getStatusCode() == 200 && response.getEntity() != null) {
				// Parse the response as JSON
				String setLqeUserPermissionsUrl = null;
				String setLqeUserPermissionsEtag = null;
				JSONArray users = null;
				JSONObject jsonObject = JSONObject.parse(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				JSONArray items = (JSONArray)jsonObject.get("items");
				if (items != null)
				{
					// Only the first resource group is examined; any exception from here on is
					// caught and logged below.
					JSONObject item0 = (JSONObject)items.get(0);
					boolean addJrsUser = true;
					users = (JSONArray)item0.get(AUTHORIZED_USERS);
					if (users != null)
					{
						for (int i = 0; i < users.size(); i++)
						{
							JSONObject user = (JSONObject)users.get(i);
							if ((user != null) && JRS_USER.equals(user.get(USER_ID)))
							{
								addJrsUser = false;
								break;
							}
						}
					}

					// If jrs_user is already authorized, no PUT is made, so repeated discovery
					// does not add it twice.
					if (addJrsUser)
					{
						setLqeUserPermissionsEtag = (String)item0.get("permissions-etag");
						String permissionsHref = (String)item0.get("permissions-href");	
						if (permissionsHref != null)
						{
							setLqeUserPermissionsUrl = serverRootUrl + permissionsHref;
						}
					}
				}

				// Both the href and the ETag are required; without the ETag the conditional PUT
				// below could not be made.
				if ((setLqeUserPermissionsUrl != null) && (setLqeUserPermissionsEtag !=null) )
				{
					// PUT the authorized users to the LQE server 
					JSONObject jrsUser = new JSONObject();
					jrsUser.put(USER_ID, JRS_USER);
					jrsUser.put(USER_TYPE, "JTS_USER");
					jrsUser.put(USER_NAME, SGSMessages.getString("WebUI_App_Name"));

					if (users == null)
					{
						users = new JSONArray();
					}
					
					// The existing users are kept and jrs_user is appended, because the PUT
					// replaces the whole list.
					users.add(jrsUser);
					jsonObject = new JSONObject();
					jsonObject.put(AUTHORIZED_USERS, users);
					jsonObject.put("inheritPermissions", "false");
					
					HttpPut put = new HttpPut(setLqeUserPermissionsUrl);
					put.addHeader("Content-Type", "application/json");
					// If-Match makes the PUT fail if the permissions changed after the GET, so
					// concurrent edits are not overwritten.
					put.addHeader("If-Match", setLqeUserPermissionsEtag);
					StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
					entity.setContentType("application/json");
					put.setEntity(entity);
					putResponse = httpClient.execute(put, httpContext);
					if (putResponse != null) {
						int sc = putResponse.getStatusLine().getStatusCode();
						// 200 and 204 both count as success; any other status is only logged.
						if (!(sc == 200 || sc == 204)) {
							// something went wrong trying to add the user to LQE. Log it.
							String reason = putResponse.getStatusLine().getReasonPhrase();
							logger.error("Error setting JRS functional user in LQE: " + reason);
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error("Error setting JRS functional user in LQE", e);
		} finally {
			// Clean up the connections associated with the responses
			try {
				if (response != null)
					HttpClientUtils.closeQuietly(response);
				if (putResponse != null)
					HttpClientUtils.closeQuietly(putResponse);
			} catch (Exception ie) {
			}
		}
	}
}
