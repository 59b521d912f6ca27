/*
 * Serves PUT and POST requests that configure the application, branching on whether the servlet
 * context already holds a JDBC data source. With no data source, both methods pass the request
 * body as JSON to handleNoDS, which accepts only JDBC connection properties, writes them to
 * dbconnection.properties with the password encrypted, and initializes the application. Once a
 * data source exists, POST returns without doing anything, while PUT loads the five stored
 * configuration objects, applies each JSON key to them, validates them and writes all five back to
 * the config store. validate checks boolean and integer property types before either path changes
 * anything, and most failures are returned as a JSON body of the form {"error": message}.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthConsumerProperties;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpBadRequestException;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.httpcontext.oauth.OAuthHttpContextFactory;
import com.ibm.team.integration.lqe.lib.jdbc.crypto.Encrypter;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.id.TempStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.UserPrefsStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig.AuthType;
import com.ibm.team.jis.lqe.auth.inbound.jtsdelegated.InboundJtsDelegatedAuthHandler;
import com.ibm.team.jis.lqe.config.pojo.AppConfig;
import com.ibm.team.jis.lqe.config.pojo.DatasetProviderConfig;
import com.ibm.team.jis.lqe.config.pojo.InboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.IndexerConfig;
import com.ibm.team.jis.lqe.config.pojo.QueryConfig;
import com.ibm.team.jis.lqe.config.props.ConfigPropertyFactory;
import com.ibm.team.jis.lqe.config.props.IConfigPropertyInfo;
import com.ibm.team.jis.lqe.config.props.JdbcConfigProperties;
import com.ibm.team.jis.lqe.config.props.PropertiesConfigType;
import com.ibm.team.jis.lqe.config.utils.LQEFileConfigurationBuilder;
import com.ibm.team.jis.lqe.discovery.jts.JtsDiscoveryHelper;
import com.ibm.team.jis.lqe.http.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.http.JtsOAuthAccessTokenProvider;
import com.ibm.team.jfs.app.http.util.MediaRange;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Accepts only PUT and POST, as reported by getAllowedMethods; the lqe.jdbcDataSource context
 * attribute decides whether a request sets up the database connection or edits the stored
 * configuration.
 */
public class AppConfigServlet extends AbstractServlet
{
	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory.getLog(AppConfigServlet.class);

    /**
     * Writes a 400 JSON error for inbound auth problems. Status and content type are set before
     * anything is written so they reach the client, and a JSONException from building the body is
     * rethrown unchecked as IllegalArgumentException rather than as IOException.
     */
    private void sendBadInboundAuthConfigMessage(HttpServletResponse response, String message) throws IOException {
        JSONObject resp = new JSONObject();
        response.setStatus(400);
        response.setContentType(ContentType.APPLICATION_JSON.toString());
        try {
           resp.put("error", message);
       }
       catch (JSONException e2) {
           throw new IllegalArgumentException(e2);
       }
       response.getWriter().write(resp.toString(false));
    }

	/**
	 * Validate that the contents of the specified inboundAuthConfig are valid
	 * 
	 * @param inboundAuthConfig
	 * @throws IOException
	 */
	private void validateInboundAuthConfig(HttpServletRequest request, ServletContext sc, IInboundAuthConfig inboundAuthConfig) throws IOException {
        // The auth type may be null, for example when it was never configured; then neither the
        // JTS nor the JSA branch matches, and because null is not CONTAINER the final branch
        // rejects it with missingAuthParams.
        AuthType authType = (AuthType) inboundAuthConfig.get(IInboundAuthConfig.LQE_AUTH_TYPE);
        // The JTS branch is taken only when all five JTS values are non-null; if any one is
        // missing and the type is JTS, control falls through to the final branch and the
        // missingAuthParams error is thrown instead. Root services and root URL are only checked
        // for presence here; they are not passed to the handler.
        if (AuthType.JTS == authType &&
                inboundAuthConfig.get(IInboundAuthConfig.JTS_CONSUMER_KEY) != null &&
                inboundAuthConfig.get(IInboundAuthConfig.JTS_CONSUMER_SECRET) != null &&
                inboundAuthConfig.get(IInboundAuthConfig.JTS_DISCOVERY_SERVICE) != null &&
                inboundAuthConfig.get(IInboundAuthConfig.JTS_ROOT_SERVICES) != null &&
                inboundAuthConfig.get(IInboundAuthConfig.JTS_ROOT_URL) != null) {
    		try {
    			// Builds a real delegated-auth handler from the submitted key, secret and
    			// discovery service, backed by the shared temp and user-prefs stores, so
    			// validateJtsConfig tests the exact settings that would be used at run time.
    			IKeyValueStore<TempStoreId> tempStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Temp);
                IKeyValueStore<UserPrefsStoreId> userPrefsStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.UserPrefs);
                IHttpContextFactory jtsHttpContextFactory = new OAuthHttpContextFactory(
                		new OAuthConsumerProperties((String) inboundAuthConfig.get(IInboundAuthConfig.JTS_CONSUMER_KEY), (String) inboundAuthConfig.get(IInboundAuthConfig.JTS_CONSUMER_SECRET)),
            			new JtsOAuthAccessTokenProvider(), null);
    			InboundJtsDelegatedAuthHandler jtsAuthHandler = new InboundJtsDelegatedAuthHandler(
                		(String) inboundAuthConfig.get(IInboundAuthConfig.JTS_CONSUMER_KEY),
                		(String) inboundAuthConfig.get(IInboundAuthConfig.JTS_CONSUMER_SECRET), tempStore, userPrefsStore,
                		jtsHttpContextFactory, new JtsDiscoveryHelper((String) inboundAuthConfig.get(IInboundAuthConfig.JTS_DISCOVERY_SERVICE)));
				jtsAuthHandler.validateJtsConfig();
			}
			catch (Exception e) {
				logger.warn("", e);
				throw new IOException(Messages.getClientString("AppConfigServlet.invalidJtsConfiguration", request));
			}
        } else if (AuthType.JSA == authType &&
                inboundAuthConfig.get(IInboundAuthConfig.JSA_AUTHSERVER_URL) != null &&
                inboundAuthConfig.get(IInboundAuthConfig.JSA_CLIENT_ID) != null &&
                inboundAuthConfig.get(IInboundAuthConfig.JSA_SECRET) != null) {
            // The values are cast to String, so they must already be strings; non-null but empty
            // values are rejected just like missing ones.
            String url = (String) inboundAuthConfig.get(IInboundAuthConfig.JSA_AUTHSERVER_URL);
            String client = (String) inboundAuthConfig.get(IInboundAuthConfig.JSA_CLIENT_ID);
            String secret = (String) inboundAuthConfig.get(IInboundAuthConfig.JSA_SECRET);
            if (url.isEmpty() || client.isEmpty() || secret.isEmpty()) {
                throw new IOException(Messages.getClientString("AppConfigServlet.invalidJsaConfiguration", request));
            }

            // The JTS discovery service is optional for JSA; only a non-empty URL is checked, by
            // actually fetching the application context roots, so a bad or unreachable URL fails
            // the save.
            String disUrl = (String)inboundAuthConfig.get(IInboundAuthConfig.JSA_JTS_DISCOVERY_SERVICE);
            if (disUrl != null && !disUrl.isEmpty()) {
        		try {
					new JtsDiscoveryHelper(disUrl).getAppContextRoots();
    			} catch (Exception e) {
    				logger.warn("", e);
    				throw new IOException(Messages.getClientString("AppConfigServlet.invalidJtsDiscoveryConfiguration", request));
    			}
            }
            
        } else if (AuthType.CONTAINER != authType) {
        	throw new IOException(Messages.getClientString("AppConfigServlet.missingAuthParams", request));
        }
	}

    /**
     * Handles POST operations for a non servlet container provided data source. Ignored once a data source exists.
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
        ServletContext sc = getServletContext();

        try {
            // refuse this operation if we actually have any of a datasource already initalized
            DataSource ds = (DataSource) sc.getAttribute("lqe.jdbcDataSource");
            // Once a data source exists, POST changes nothing: it returns status 200 with an empty
            // body, and edits must go through PUT.
            if (ds != null){
                return;
            }
            
            // verify that we have the appropriate request content
            MediaRange[] contentType = MediaRange.parse(HttpParseUtil.getHeaderValue("Content-Type", request) );
            MediaRange[] offers = MediaRange.parse("application/x-www-form-urlencoded");
            if (MediaRange.match(contentType, offers) == null){
                response.setStatus(400);
                return;
            }

            // extract parameters from the request and build a JSON object
            @SuppressWarnings("unchecked")
            Map<String, String> params = HttpRequestUtil.getSingleValueQueryParams(request.getInputStream());
            JSONObject json = new JSONObject();
            for (Entry<String, String> entry: params.entrySet()){
                json.put(entry.getKey(), entry.getValue());
            }
            handleNoDS(request, json, response);
        }
        catch (HttpBadRequestException e) {
            response.setStatus(400);
            response.setContentType(ContentType.APPLICATION_JSON.toString());
            JSONObject resp = new JSONObject();
            try {
                resp.put("error", e.getMessage());
                resp.write(response.getWriter());
            }
            catch (JSONException e2) {
                throw new IOException(e2);
            }
        }
        catch (JSONException e){
            response.setStatus(400);
            response.setContentType(ContentType.APPLICATION_JSON.toString());
            JSONObject resp = new JSONObject();
            try {
                resp.put("error", e.getMessage());
                resp.write(response.getWriter());
            }
            catch (JSONException e2) {
                throw new IOException(e2);
            }
        }
    }

    @Override
	public void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ServletContext sc = getServletContext();

		try {
			DataSource ds = (DataSource) sc.getAttribute("lqe.jdbcDataSource");
			if (ds == null){
			    // With no data source, a PUT body is parsed as JSON and goes through the same
			    // setup path as POST, so PUT can also perform first-time database setup.
			    handleNoDS(request, new JSONObject(request.getReader()), response);
			    return;
			}

    		AppConfig appConfig;
    		InboundAuthConfig inboundAuthConfig;
            IndexerConfig indexerConfig;
            DatasetProviderConfig datasetProviderConfig;
            QueryConfig queryConfig;
            // The current stored values are loaded first, so any key absent from the request keeps
            // its existing setting.
            IKVStoreReader<ConfigStoreId> cr = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
            appConfig = ConfigUtil.getAppConfig(cr);
            inboundAuthConfig = ConfigUtil.getInboundAuthConfig(cr);
            indexerConfig = ConfigUtil.getIndexerConfig(cr);
            datasetProviderConfig = ConfigUtil.getDatasetProviderConfig(cr);
            queryConfig = ConfigUtil.getQueryConfig(cr);
			
			// A body that is not valid JSON throws JSONException here and is answered with 400
			// before anything changes.
			JSONObject json = new JSONObject(request.getReader());
	
            // Validate all elements of the incoming request
            validate(request, json);
            
			for (Object key : json.keySet()) {
				String k = (String) key;
				Object v = json.get(k);
				// An empty string clears a setting: {"someKey": ""} is applied as null, while any
				// other value is passed through as given.
				if ("".equals(json.get(k)))
					ConfigUtil.setValueForKey(appConfig, inboundAuthConfig, indexerConfig, datasetProviderConfig, queryConfig, k, null);
				else
					ConfigUtil.setValueForKey(appConfig, inboundAuthConfig, indexerConfig, datasetProviderConfig, queryConfig, k, v);
				
			}
			// Inbound auth settings are verified only while the app is in configuration mode
			// (compared by reference). A failure returns 400 before the store write, so none of
			// the changes from this request are saved.
			if (Constants.AppState.CONFIGURATION_MODE == sc.getAttribute("lqe.appState")) {
    			try {
					validateInboundAuthConfig(request, sc, inboundAuthConfig);
				} catch (IOException e) {
					sendBadInboundAuthConfigMessage(response, e.getMessage());
					return;
				}
			}
			// Cross-field checks on the app and query configuration run after all keys are applied
			// and before anything is written.
			AppConfig.validate(appConfig, request);
            QueryConfig.validate(queryConfig, request);
			
			// All five objects are written back whether or not the request touched them, replacing
			// each stored value with its serialized form.
			IKeyValueStore<ConfigStoreId> kvstore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
			kvstore.forceSet(AppConfig.KEY, appConfig.toStorageBytes());
	    	kvstore.forceSet(InboundAuthConfig.KEY, inboundAuthConfig.toStorageBytes());
            kvstore.forceSet(IndexerConfig.KEY, indexerConfig.toStorageBytes());
            kvstore.forceSet(DatasetProviderConfig.KEY, datasetProviderConfig.toStorageBytes());
            kvstore.forceSet(QueryConfig.KEY, queryConfig.toStorageBytes());
            
			// Success is answered with the default 200 status and {"status":"OK"}.
			JSONObject resp = new JSONObject();
			resp.put("status", "OK");
            response.setContentType(ContentType.APPLICATION_JSON.toString());
			response.getWriter().write(resp.toString(false));
		}
        catch (HttpBadRequestException e) {
            response.setStatus(400);
            response.setContentType(ContentType.APPLICATION_JSON.toString());
            JSONObject resp = new JSONObject();
            try {
                resp.put("error", e.getMessage());
                resp.write(response.getWriter());
            }
            catch (JSONException e2) {
                throw new IOException(e2);
            }
        }
		catch (JSONException e) {
			response.setStatus(400);
            response.setContentType(ContentType.APPLICATION_JSON.toString());
            JSONObject resp = new JSONObject();
            try {
                resp.put("error", e.getMessage());
                resp.write(response.getWriter());
            }
            catch (JSONException e2) {
                throw new IOException(e2);
            }
		}
	}

	/**
     * Handler for the case where we have no datasource initialized. Only JDBC connection properties are accepted; they are
     * written to the database connection configuration and the application is then initialized with them.
     * 
     * @param request The servlet request
     * @param json JSON object parsed from the request
     * @param response The servlet response. This gets updated as we progress through the functionality.
     * @throws JSONException If there are problems in handling the request.
     * @throws IOException
     */
    private void handleNoDS(HttpServletRequest request, JSONObject json, HttpServletResponse response) throws JSONException, IOException
    {
        // Validate the types of all elements of the incoming request
        validate(request, json);

        // Collect the JDBC connection properties from the request; any other known property is rejected.
        Map<IConfigPropertyInfo<?>, Object> dbProps = new HashMap<IConfigPropertyInfo<?>, Object>();
        // Keys that do not name a known property are skipped silently; they neither fail the
        // request nor reach the connection file.
        for (Object key : json.keySet())
        {
            IConfigPropertyInfo<?> prop = ConfigPropertyFactory.FACTORY.getProperty(key.toString());
            if (prop != null) {
                // A known property is accepted only if it has both JDBC visibility and JDBC
                // storage. The first property that fails this test ends the request with 400 and
                // jdbc.mode, before anything is written.
                if (!prop.getVisibility().equals(IConfigPropertyInfo.Visibility.JDBC) || !prop.getStorageConfig().equals(PropertiesConfigType.JDBC)) {
                    response.setStatus(400);
                    response.setContentType(ContentType.APPLICATION_JSON.toString());
                    JSONObject resp = new JSONObject();
                    try {
                        resp.put("error", Messages.getClientString("AppConfigServlet.jdbc.mode", request));
                        resp.write(response.getWriter());
                    }
                    catch (JSONException e2) {
                        throw new IOException(e2);
                    }
                    return;
                }
                dbProps.put(prop, json.get(key));
            }
        }
        
        // Build the database connection properties from the collected JDBC properties.
        ServletContext sc = getServletContext();
        // A body with no JDBC properties, for example one with only unknown keys, is rejected with
        // 400 and jdbc.props.
        if (dbProps.isEmpty()) {
            response.setStatus(400);
            response.setContentType(ContentType.APPLICATION_JSON.toString());
            JSONObject resp = new JSONObject();
            try {
                resp.put("error", Messages.getClientString("AppConfigServlet.jdbc.props", request));
                resp.write(response.getWriter());
            }
            catch (JSONException e2) {
                throw new IOException(e2);
            }
            return;
        }
        // The connection properties are keyed by each property's storage key rather than by the
        // name used in the request, because these keys are what the connection file and the JDBC
        // conversion read.
        Properties dbConnection = new Properties();
        for (Entry<IConfigPropertyInfo<?>, Object> entry : dbProps.entrySet()) {
        	IConfigPropertyInfo<?> prop = entry.getKey();
        	Object value = entry.getValue();
        	dbConnection.put(prop.getStorageKey(), value);
        }      
        
        Properties jdbcProperties = null;
        try {
            // Builds the JDBC properties from the connection values, the app data directory and
            // the context path. Any failure becomes HttpBadRequestException, which the calling
            // doPost or doPut answers with 400.
            jdbcProperties = JdbcConfigProperties.fromDbConnectionProperties((File)sc.getAttribute("lqe.appDataDirectory"), dbConnection, request, sc.getContextPath());
        } catch (Exception e) {
            throw new HttpBadRequestException(e.getMessage(), e);
        }
        
        JSONObject resp = new JSONObject();
        try{
            try {
                // base the configuration on the context path of the servlet
                String contextPath = sc.getContextPath();
                // The connection file is chosen by the servlet's context path and cleared, so
                // after saving it holds only the properties from this request.
                FileConfiguration dbConfig = LQEFileConfigurationBuilder.buildLQEConfiguration(contextPath, "dbconnection.properties", true);
                dbConfig.clear();
                for (Object k : dbConnection.keySet()) {
                    dbConfig.addProperty(k.toString(), dbConnection.get(k));
                }
                // A db.password that is not yet encrypted is encrypted inside the configuration
                // before save, so the saved file holds the encrypted form.
                if (dbConfig.containsKey("db.password") && !Encrypter.isEncrypted(dbConfig, "db.password")){
                    Encrypter.encryptPassword(dbConfig, "db.password");
                }
                dbConfig.save();
                // The saved configuration is put in the context before initialization runs, so
                // initialization and later requests can read it from there.
                sc.setAttribute("lqe.jdbcDataSourceConfig", dbConfig);
                AppInitializer.initialize(sc, jdbcProperties);
                resp.put("dsInit", true);
            }
            catch (Exception e){
                logger.error("", e);
                response.setStatus(500);
                resp.put("error", e.getMessage());
            }
        }
        finally {
            response.setContentType(ContentType.APPLICATION_JSON.toString());
            try {
                resp.write(response.getWriter());
            }
            catch (JSONException e2) {
                throw new IOException(e2);
            }
       }
        
    }

    /**
     * Validate that the known properties contained in <code>json</code> have the proper value type. Will throw
     * HttpBadRequestException if a boolean or integer property has a value of the wrong type.
     * 
     * @param request
     * @param json
     * @throws HttpBadRequestException
     */
    private void validate(HttpServletRequest request, JSONObject json) throws HttpBadRequestException {
        // Only known properties are checked, and only BOOLEAN and INTEGER types. A boolean must be
        // an actual JSON boolean, so the string "true" fails. An integer passes when its text
        // parses as an int: 42 and "42" pass, while "abc", 4.5 and 3000000000 fail.
        for (Object key : json.keySet()) {
            IConfigPropertyInfo<?> prop = ConfigPropertyFactory.FACTORY.getProperty(key.toString());
            if (prop != null) {
                if (prop.getType() == IConfigPropertyInfo.Type.BOOLEAN) {
                    if (!(json.get(key) instanceof Boolean)) {
                        // The error message names the localized display name of the property,
                        // looked up through its NLS key.
                        throw new HttpBadRequestException(MessageFormat.format(Messages.getClientString("AppConfigServlet.badBoolean", request), Messages.getClientString(prop.getNlsKey(), request)));
                    }
                }
                else if (prop.getType() == IConfigPropertyInfo.Type.INTEGER) {
                    try {
                        Integer.parseInt(json.get(key).toString());
                    } catch (Exception e) {
                        throw new HttpBadRequestException(MessageFormat.format(Messages.getClientString("AppConfigServlet.badInteger", request), Messages.getClientString(prop.getNlsKey(), request)));
                    }
                }
            }
        }
    }
    

	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.AbstractServlet#getAllowedMethods()
	 */
	@Override
	protected String[] getAllowedMethods() {
		// Names PUT and POST as the allowed methods, matching the two handlers this servlet
		// overrides.
		return new String[] {HttpConstants.HttpMethod.PUT.name(), HttpConstants.HttpMethod.POST.name() };
	}
}
