/*
 * Lists and creates TRS data source configurations, kept in the config key-value store under
 * TrsConfigKey entries keyed by source URL. getResources turns each stored entry into a JSON
 * entity with defaults filled in and an ETag built from the store version. createResource
 * normalizes the posted JSON by trimming the URL, filling JTS-derived auth properties, forcing an
 * initial-indexing request and validating the refresh rate. It fills a missing type or title from
 * the discovery helper's providers, adds the entry, then reads it back to report version and
 * timestamp. A second create for the same URL is rejected with 409.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.httpclient.error.HttpBadRequestException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpConflictException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpInternalServerErrorException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpNotFoundException;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfigKey;
import com.ibm.team.jis.lqe.discovery.IDiscoveryHelper;
import com.ibm.team.jis.lqe.discovery.TRSProvider;
import com.ibm.team.jis.lqe.discovery.jts.JtsFriendsHelper;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class DataSourceConfigCollectionServlet extends AbstractJsonCollectionServlet {
	private static final Log logger = LogFactory.getLog(DataSourceConfigCollectionServlet.class);
	private static final long serialVersionUID = 1L;
    /**
     * The collection allows listing, HEAD and creation only.
     */
    private static final String[] ALLOWED_METHODS = new String[] { "GET", "HEAD", "POST" };
    /**
     * This is the only operation type a new data source is stored with; see createResource.
     */
    private static String INITIAL_INDEXING="INITIAL_INDEXING";
	
	/**
	 * List all TRS source configurations.
	 * 
	 * @see com.ibm.team.jis.lqe.rest.AbstractJsonCollectionServlet#getResources(javax.servlet.http.HttpServletRequest)
	 */   
	@Override   
	protected List<Resource> getResources(HttpServletRequest req) throws HttpInternalServerErrorException, HttpNotFoundException {        
		ServletContext sc = getServletContext();
		IKeyValueStore<ConfigStoreId> lqeConfigStore =
				(IKeyValueStore<ConfigStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);

		List<Resource> resources = new ArrayList<Resource>();
		try {
			// Every entry that find returns for the key built from "%" is listed. Because
			// toBytesWithDefaults is used, the entity shows defaults for fields the stored config
			// leaves unset, and each resource is identified by its TRS URL.
			for (KeyValuePair kvp : lqeConfigStore.find(new TrsConfigKey("%").toString(), null, null)) {
				TrsConfig trs = new TrsConfig(kvp.value);
                JSONObject entity = new JSONObject(new ByteArrayInputStream(trs.toBytesWithDefaults()));
                String etag = RestUtils.constructEtag(kvp.version, ContentType.APPLICATION_JSON.toString());
				resources.add(new Resource(entity, etag, trs.getUrl(), (kvp == null) ? null : kvp.timestamp));
			}
			return resources;
		} catch (JSONException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (KeyValueStoreException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
	}

	/**
	 * Create a TRS source configuration.
	 * 
	 * @see com.ibm.team.jis.lqe.rest.AbstractJsonCollectionServlet#createResource(javax.servlet.http.HttpServletRequest)
	 */   
	@Override   
	protected Resource createResource(HttpServletRequest req) throws HttpResponseException {        
		ServletContext sc = getServletContext();
		IKeyValueStore<ConfigStoreId> lqeConfigStore =
				(IKeyValueStore<ConfigStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
		
		KeyValuePair kvp = null;
		TrsConfig trsConfig = null;
		String url = null;
		try {            
			JSONObject json = RestUtils.readJsonFromRequest(req, logger);            
			url = ((String) json.get("url")).trim();
			json.put("url", url);
			
			// Try to catch invalid URLs early to avoid an HTTP 500 error later
			new URL(url);
			
			// If this source is pre-configured through the JTS, fill in its auth properties from the JTS friends.
	        JSONObject authProps = json.optJSONObject("authProperties");
	        // Only the exact authType "jts-preconfigured" triggers this path. The JTS HTTP context
	        // factory comes from the servlet-context map and the JTS root URL from the inbound
	        // auth config, and populateAuthProperties writes the result into json.
	        if (authProps != null && authProps.containsKey("authType") && "jts-preconfigured".equals(authProps.getString("authType"))) {
	            Map<String, IHttpContextFactory> httpContextFactoryMap = (Map<String, IHttpContextFactory>)sc.getAttribute("lqe.httpContextFactoryMap");
	            IHttpContextFactory jtsHttpContextFactory = httpContextFactoryMap.get("lqe.httpcontextmap.jts");
	            
	            IInboundAuthConfig inboundAuthConfig = ConfigUtil.getInboundAuthConfig(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));
	            DataSourceConfigUtil.populateAuthProperties(json, lqeConfigStore, new JtsFriendsHelper((String) inboundAuthConfig.get(IInboundAuthConfig.JTS_ROOT_URL), 
	                                                    jtsHttpContextFactory));
	        }
	        
	        JSONObject opJson = json.optJSONObject("requestedGlobalOperation");
	        // Every branch ends with a requestedGlobalOperation of type INITIAL_INDEXING carrying
	        // a fresh random uniqueId. A posted INITIAL_INDEXING object keeps its other keys, but
	        // any uniqueId it had is overwritten. Any other type is replaced wholesale, and a
	        // missing object or one with no type gets a new one.
	        if (opJson != null && opJson.containsKey("type")) {
	            if (INITIAL_INDEXING.equals(opJson.opt("type"))) {
	                opJson.put("uniqueId", UUID.randomUUID().toString());
	            } else {
    	            // Initial indexing is the only request operation that a datasource can be configured with.  Ignore anything else.
    	            opJson = new JSONObject();
    	            opJson.put("uniqueId", UUID.randomUUID().toString());
    	            opJson.put("type", INITIAL_INDEXING);
    	            json.put("requestedGlobalOperation", opJson);
	            }
	        } else {
                opJson = new JSONObject();
                opJson.put("uniqueId", UUID.randomUUID().toString());
                opJson.put("type", INITIAL_INDEXING);
                json.put("requestedGlobalOperation", opJson);
            }
	        
            // The refresh rate is checked on the normalized JSON, before it is parsed into a
            // TrsConfig.
            DataSourceConfigUtil.validateRefreshRate(json, sc);

			trsConfig = new TrsConfig((json.toString().getBytes(Consts.UTF_8)));

			// If not set in the json, set title and type to the values from the discovered provider.
			if (trsConfig.getType() == null || trsConfig.getTitle() == null) {
				IDiscoveryHelper dh = (IDiscoveryHelper) sc.getAttribute("lqe.discoveryHelper");
				if (dh != null) {
					Map<String, TRSProvider> discoveredProviderMap =
							new HashMap<String, TRSProvider>(dh.getTrackedResourceSetProviders());
					TRSProvider provider = discoveredProviderMap.get(url);
					if (provider != null) {
						if (provider.getOriginalType() != null) {
							trsConfig.setType(provider.getOriginalType());
						}
						if (provider.getOriginalTitle() != null) {
							trsConfig.setTitle(provider.getOriginalTitle());
						}
					}
				}
			}
			// add throws KeyAlreadyExistsException (409) when a config for this URL exists. The
			// following get supplies the version and timestamp for the response.
			lqeConfigStore.add(new TrsConfigKey(url).toString(), trsConfig.toStorageBytes());
			kvp = lqeConfigStore.get(new TrsConfigKey(url).toString());
		} catch (MalformedURLException e) {
		    // An unparsable URL is 400, a KeyNotFoundException from the read-back is 404, and I/O
		    // or JSON failures are 500.
		    throw new HttpBadRequestException(e.getMessage());
		} catch (KeyNotFoundException e) {
			throw new HttpNotFoundException();
		} catch (IOException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (JSONException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (KeyAlreadyExistsException e) {
			throw new HttpConflictException(Messages.getClientString("DataSourceConfigCollectionServlet.conflict", req));
		}
		
		try {
            return new Resource(new JSONObject(new ByteArrayInputStream(kvp.value)),
                    RestUtils.constructEtag(kvp.version, ContentType.APPLICATION_JSON.toString()),
                    URLEncoder.encode(url, Consts.UTF_8.toString()),
                    kvp.timestamp);
        } catch (JSONException e) {
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        } catch (UnsupportedEncodingException e) {
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        }
	}

    @Override
    protected String[] getAllowedMethods() {
        return ALLOWED_METHODS;   
    }
}
