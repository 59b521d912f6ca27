/*
 * Reads, replaces, patches and deletes one data source (TRS) configuration in the config key-value
 * store, keyed by the URL-decoded request path. A read parses the stored record, fills in defaults
 * and returns it as JSON with an etag built from the store version. Replace and patch both
 * assemble a JSON body (patch first merges it over the current record) and then normalize it the
 * same way: operation uniqueIds, pre-configured auth properties, the kept OAuth consumer secret
 * and a minimum refresh rate. They then write it with a version-checked set. Delete removes the
 * key without a version check, and store, parse and I/O failures become 404, 409 or 500 responses.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.httpclient.error.HttpConflictException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpInternalServerErrorException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpNotFoundException;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfigKey;
import com.ibm.team.jis.lqe.discovery.jts.JtsFriendsHelper;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class DataSourceConfigResourceServlet extends AbstractJsonResourceServlet {

	private static final long serialVersionUID = 1L;

	private static final Log logger = LogFactory.getLog(DataSourceConfigResourceServlet.class);

	@Override
	protected Resource getRequestedResource(HttpServletRequest req) throws HttpResponseException {
		ServletContext sc = getServletContext();
		// The store is looked up from the servlet context on every request, not cached in a field.
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);

		String trsUrl = req.getPathInfo().substring(1); // prune the leading '/' off the path.

		try {
			String url = URLDecoder.decode(trsUrl, Consts.UTF_8.toString());
			// The same TrsConfigKey string is used by every method, so a record written by PUT or
			// PATCH is the one GET and DELETE find.
			KeyValuePair kvp = lqeConfigStore.get(new TrsConfigKey(url).toString());
			TrsConfig trs = new TrsConfig(kvp.value);
			// The entity is built from toBytesWithDefaults, so it carries default values as well
			// as the stored fields. The etag comes from the store version, which is the value a
			// later write compares against.
			return new Resource(new JSONObject(new ByteArrayInputStream(trs.toBytesWithDefaults())),
						RestUtils.constructEtag(kvp.version, ContentType.APPLICATION_JSON.toString()),	kvp.key, kvp.timestamp);
		} catch (KeyNotFoundException e) {
			// An unknown data source URL is reported as 404 rather than 500.
			throw new HttpNotFoundException();
		} catch (KeyValueStoreException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (JSONException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (IOException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}

	}

	@Override
	protected String replaceResource(HttpServletRequest req) throws HttpResponseException {
		ServletContext sc = getServletContext();
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);

		String trsUrl = req.getPathInfo().substring(1); // prune the leading '/' off the path.
		// Both versions stay -1 only until the try block runs; every failure path throws, so the
		// returned etag always uses the version from a successful set.
		long latestVersion = -1l;
		long oldVersion = -1l;

		TrsConfig trs = null;

		try {
			String url = URLDecoder.decode(trsUrl, Consts.UTF_8.toString());

			JSONObject json = RestUtils.readJsonFromRequest(req, logger);

			// give the requested global operation a uniqueId if it has none
			if (json.containsKey("requestedGlobalOperation")) {
				JSONObject opJson = json.getJSONObject("requestedGlobalOperation");
				if (!opJson.containsKey("uniqueId")){
					// A fresh random UUID is added only when the field is absent, so a client that
					// omits it gets a new id on each write, while one that sends it keeps its own.
					String uniqueId = java.util.UUID.randomUUID().toString();
					opJson.put("uniqueId", uniqueId);
				}
			}

			// give each requested node operation a uniqueId if it has none
			if (json.containsKey("requestedNodeOperations")) {
				JSONObject opJson = json.getJSONObject("requestedNodeOperations");
				Iterator<Object> keyIt = opJson.keys();
				while (keyIt.hasNext()) {
					String key = (String)keyIt.next();
					// Every value under requestedNodeOperations must be a JSON object; any other
					// value makes getJSONObject throw JSONException, which becomes a 500.
					JSONObject jsonKey = opJson.getJSONObject(key);
					if (!jsonKey.containsKey("uniqueId")) {
						String uniqueId = java.util.UUID.randomUUID().toString();
						jsonKey.put("uniqueId", uniqueId);
					}
				}
			}

			JSONObject authProps = json.optJSONObject("authProperties");
			// Only the "jts-preconfigured" auth type has its properties filled in from the JTS.
			// The map of HTTP context factories and the JTS root URL both come from state already
			// stored in the servlet context and the config store.
			if (authProps != null && authProps.containsKey("authType") && "jts-preconfigured".equals(authProps.getString("authType"))) {
				@SuppressWarnings("unchecked")
				Map<String, IHttpContextFactory> httpContextFactoryMap = (Map<String, IHttpContextFactory>) sc.getAttribute("lqe.httpContextFactoryMap");
				IHttpContextFactory jtsHttpContextFactory = httpContextFactoryMap.get("lqe.httpcontextmap.jts");
				IInboundAuthConfig inboundAuthConfig = ConfigUtil.getInboundAuthConfig(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));
				DataSourceConfigUtil.populateAuthProperties(json, lqeConfigStore, new JtsFriendsHelper(inboundAuthConfig.get(IInboundAuthConfig.JTS_ROOT_URL), jtsHttpContextFactory));
			}

			// keep the stored consumer secret when the request omits it
			JSONObject jsonProp = (JSONObject)json.getJSONObject("authProperties");
			if ((jsonProp.get("authType").equals("oauth10a"))
					 && !jsonProp.containsKey("oAuth.consumerSecret")){
				// This reads the record currently stored, so an oauth10a request without a secret
				// for a URL that has no record yet ends in 404.
				KeyValuePair existingTrsKvp = lqeConfigStore.get(new TrsConfigKey(url).toString());
				TrsConfig existingTrs = new TrsConfig(existingTrsKvp.value);
				jsonProp.put("oAuth.consumerSecret", existingTrs.getAuthProperties().get("oAuth.consumerSecret"));
			}

			// This may raise refreshRate in the JSON, so it must run before the JSON is turned
			// into bytes below.
			DataSourceConfigUtil.validateRefreshRate(json, sc);

			trs = new TrsConfig(json.toString().getBytes(Consts.UTF_8));
			// Required for atomic operation
			oldVersion = lqeConfigStore.get(new TrsConfigKey(url).toString()).version;
			// The set succeeds only if the key is still at oldVersion. If another writer changed
			// it after the get above, VersionMismatchException becomes 409. The returned new
			// version feeds the etag.
			latestVersion = lqeConfigStore.set(new TrsConfigKey(url).toString(), trs.toStorageBytes(), oldVersion);
		} catch (KeyNotFoundException e) {
			throw new HttpNotFoundException();
		} catch (IOException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (JSONException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (VersionMismatchException e) {
			throw new HttpConflictException();
		}

		return RestUtils.constructEtag(latestVersion, ContentType.APPLICATION_JSON.toString());
	}

	@Override
	protected void removeResource(HttpServletRequest req) throws HttpResponseException {
		ServletContext sc = getServletContext();
		String trsUrl = req.getPathInfo().substring(1); // prune the leading '/' off the path.

		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);

		try {
			// forceDelete takes no expected version, so a DELETE removes the record whatever its
			// current version is.
			lqeConfigStore.forceDelete(new TrsConfigKey(URLDecoder.decode(trsUrl, Consts.UTF_8.toString())).toString());
			return;
		} catch (KeyValueStoreException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (UnsupportedEncodingException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}

	}

	@Override
	protected String[] getAllowedMethods() {
		return new String[] { "HEAD", "GET", "PUT", "DELETE" };
	}

	@Override
	protected String patchResource(HttpServletRequest req) throws HttpResponseException {
		ServletContext sc = getServletContext();
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);

		String trsUrl = req.getPathInfo().substring(1); // prune the leading '/' off the path.
		long latestVersion = -1l;
		long oldVersion = -1l;

		TrsConfig trs = null;

		try {
			String url = URLDecoder.decode(trsUrl, Consts.UTF_8.toString());

			JSONObject json = RestUtils.readJsonFromRequest(req, logger);
			// need to look-up current trs and combine with incoming json
			JSONObject patchedJson = (getRequestedResource(req)).getEntity();
			// putAll replaces whole top-level keys only. Stored
			// {"refreshRate":60,"authProperties":{...}} patched with {"refreshRate":120} keeps
			// authProperties and sets 120. A patch that sends authProperties replaces the entire
			// nested object.
			patchedJson.putAll(json);
			json = patchedJson;

			// give the requested global operation a uniqueId if it has none
			if (json.containsKey("requestedGlobalOperation")) {
				JSONObject opJson = json.getJSONObject("requestedGlobalOperation");
				if (!opJson.containsKey("uniqueId")){
					String uniqueId = java.util.UUID.randomUUID().toString();
					opJson.put("uniqueId", uniqueId);
				}
			}

			// give each requested node operation a uniqueId if it has none
			if (json.containsKey("requestedNodeOperations")) {
				JSONObject opJson = json.getJSONObject("requestedNodeOperations");
				Iterator<Object> keyIt = opJson.keys();
				while (keyIt.hasNext()) {
					String key = (String)keyIt.next();
					JSONObject jsonKey = opJson.getJSONObject(key);
					if (!jsonKey.containsKey("uniqueId")) {
						String uniqueId = java.util.UUID.randomUUID().toString();
						jsonKey.put("uniqueId", uniqueId);
					}
				}
			}

			JSONObject authProps = json.optJSONObject("authProperties");
			if (authProps != null && authProps.containsKey("authType") && "jts-preconfigured".equals(authProps.getString("authType"))) {
				@SuppressWarnings("unchecked")
				Map<String, IHttpContextFactory> httpContextFactoryMap = (Map<String, IHttpContextFactory>) sc.getAttribute("lqe.httpContextFactoryMap");
				IHttpContextFactory jtsHttpContextFactory = httpContextFactoryMap.get("lqe.httpcontextmap.jts");
				IInboundAuthConfig inboundAuthConfig = ConfigUtil.getInboundAuthConfig(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));
				DataSourceConfigUtil.populateAuthProperties(json, lqeConfigStore, new JtsFriendsHelper(inboundAuthConfig.get(IInboundAuthConfig.JTS_ROOT_URL), jtsHttpContextFactory));
			}

			// keep the stored consumer secret when the request omits it
			JSONObject jsonProp = (JSONObject)json.getJSONObject("authProperties");
			if ((jsonProp.get("authType").equals("oauth10a"))
					 && !jsonProp.containsKey("oAuth.consumerSecret")){
				KeyValuePair existingTrsKvp = lqeConfigStore.get(new TrsConfigKey(url).toString());
				TrsConfig existingTrs = new TrsConfig(existingTrsKvp.value);
				jsonProp.put("oAuth.consumerSecret", existingTrs.getAuthProperties().get("oAuth.consumerSecret"));
			}

			DataSourceConfigUtil.validateRefreshRate(json, sc);

			// The record is serialized from the merged and normalized JSON, so defaults taken from
			// the GET path are written back explicitly.
			trs = new TrsConfig(json.toString().getBytes(Consts.UTF_8));
			// Required for atomic operation
			oldVersion = lqeConfigStore.get(new TrsConfigKey(url).toString()).version;
			latestVersion = lqeConfigStore.set(new TrsConfigKey(url).toString(), trs.toStorageBytes(), oldVersion);
		} catch (KeyNotFoundException e) {
			throw new HttpNotFoundException();
		} catch (IOException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (JSONException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (VersionMismatchException e) {
			throw new HttpConflictException();
		}

		return RestUtils.constructEtag(latestVersion, ContentType.APPLICATION_JSON.toString());
	}

}
