/*
 * Serves the indexing status of data sources as JSON and tests whether a data source can be
 * reached. GET and HEAD choose a report from the url and nodeId parameters: neither gives every
 * data source, url alone gives each node for one source, and both give a single node. With
 * action=testConnection, GET instead tests the given url using a context factory stored in the
 * servlet context, and POST builds the source description from a JSON body first. Status reports
 * read the config and state key-value stores from the servlet context. They set an ETag and a
 * Last-Modified header from the records read, and HEAD omits the body.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.integration.lqe.lib.indexer.ITrsState;
import com.ibm.team.integration.lqe.lib.indexer.metrics.DataSourceStatus;
import com.ibm.team.integration.lqe.lib.indexer.metrics.IDataSourceStatus;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateErrorStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.nodeutils.INode;
import com.ibm.team.integration.lqe.lib.utils.DateUtil;
import com.ibm.team.jis.lqe.AbstractServlet;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfigKey;
import com.ibm.team.jis.lqe.config.pojo.TrsStateCore;
import com.ibm.team.jis.lqe.config.pojo.TrsStateCoreKey;
import com.ibm.team.jis.lqe.discovery.jts.JtsFriendsHelper;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.HttpContextFactoryUtil;
import com.ibm.team.jis.lqe.http.HttpErrorWriter;
import com.ibm.team.jis.lqe.indexer.IndexerUtil;
import com.ibm.team.jis.lqe.indexer.TrsDescription;
import com.ibm.team.jis.lqe.indexer.TrsState;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.NodeUtil;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;
import com.ibm.team.jis.lqe.web.DataSourceUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections.EnumerationUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class DataSourceStatusServlet extends AbstractServlet {
	/**
	 * Response field that carries the exception message when a connection test reports "fail".
	 */
	private static final String KEY_DETAIL = "errorDetail";
	private static final String KEY_RESULT = "result";
	/**
	 * Value of the action parameter that switches both GET and POST from status reporting to a
	 * connection test.
	 */
	private static final String TEST_CONNECTION = "testConnection";
	
	// Action to perform on this service
	private static final String ACTION_PARAM = "action";
	
	private static final Log logger = LogFactory.getLog(DataSourceStatusServlet.class);
	
	private static final long serialVersionUID = 1L;
	
    /**
     * Runs the same path as GET with isHead true, so status and headers are computed but the JSON
     * body is never written.
     */
    protected void doHead(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        handleHeadOrGet(req, resp, true);
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        handleHeadOrGet(req, resp, false);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    	// Only the testConnection action is handled; for any other action this method writes
    	// nothing to the response.
    	final String action = req.getParameter(ACTION_PARAM);
    	if (TEST_CONNECTION.equals(action)) {
    		final ServletContext sc = getServletContext();
    		
    		try {
    			final TrsConfig trsConfig = getTrsConfigFromRequest(req, sc);
    			// The node id comes from the servlet context attribute "lqe.node.id", so the
    			// description describes the source as seen from the local node.
    			final ITrsDescription trsDescription = new TrsDescription((String)sc.getAttribute("lqe.node.id"), trsConfig);
    			// The factory is built from the posted config, so credentials sent in the body (or
    			// filled in for jts-preconfigured) are used for the test.
    			final IHttpContextFactory httpContextFactory = HttpContextFactoryUtil.createFactory(trsDescription, sc);
    			
    			testDataSourceConnection(req, resp, trsDescription.getUrl(), httpContextFactory);
    		} catch (JSONException e) {
    			// JSON errors are wrapped so they fit the IOException in the servlet method
    			// signature.
    			throw new IOException(e);
    		}
    	}
    }
    
    /**
     * Any exception from the connection attempt is caught and becomes result "fail" with the
     * exception message under errorDetail. A success puts "success" under result. Either way the
     * status is 200, so clients must read the result field rather than the HTTP status.
     */
    private void testDataSourceConnection(final HttpServletRequest req, final HttpServletResponse resp, final String trsUrl, final IHttpContextFactory httpContextFactory) throws IOException, JSONException {
    	final JSONObject jsonResult = new JSONObject();
		try {
			DataSourceUtil.testDataSourceConnection(trsUrl, HttpClientManager.getIndexerHttpClient(), httpContextFactory);
			jsonResult.put(KEY_RESULT, "success");
		} catch (Exception e) {
			jsonResult.put(KEY_RESULT, "fail");
			jsonResult.put(KEY_DETAIL, e.getMessage());
		}
		
		resp.setContentType(ContentType.APPLICATION_JSON.toString());
		jsonResult.write(resp.getWriter());
		resp.setStatus(HttpServletResponse.SC_OK);
    }
    
    /**
     * Reads the posted JSON and, for jts-preconfigured auth, fills in the auth properties through
     * DataSourceConfigUtil. It does this with the config store and a JtsFriendsHelper built from
     * the inbound JTS root URL and the JTS context factory. It then serializes the possibly
     * changed JSON to UTF-8 bytes, the form the TrsConfig constructor takes.
     */
    private TrsConfig getTrsConfigFromRequest(final HttpServletRequest req, final ServletContext sc) throws JSONException, IOException {
    	final JSONObject json = RestUtils.readJsonFromRequest(req, logger);
    	
    	// If jts-preconfigured creds used, replace values with actual credentials so that it works on the client
    	final JSONObject authProps = json.optJSONObject("authProperties");
    	if (authProps != null) {
    		// The containsKey check keeps a body without authType from reaching getString; any
    		// other authType leaves the JSON unchanged.
    		if (authProps.containsKey("authType") && "jts-preconfigured".equals(authProps.getString("authType"))) {
    			// Get the jts rootservices for the username and password
    			final Map<String, IHttpContextFactory> httpContextFactoryMap = (Map<String, IHttpContextFactory>)sc.getAttribute("lqe.httpContextFactoryMap");
    			// The JTS factory is stored in the shared context map under a fixed key rather
    			// than a data source URL.
    			final IHttpContextFactory jtsHttpContextFactory = httpContextFactoryMap.get("lqe.httpcontextmap.jts");
    			final IInboundAuthConfig inboundAuthConfig = ConfigUtil.getInboundAuthConfig(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));
    			final IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
    			try {
    				DataSourceConfigUtil.populateAuthProperties(json, lqeConfigStore, new JtsFriendsHelper((String)inboundAuthConfig.get(IInboundAuthConfig.JTS_ROOT_URL), jtsHttpContextFactory));
    			} catch (KeyNotFoundException e) {
    				// A missing config entry needed to populate credentials surfaces as an
    				// IOException.
    				throw new IOException(e);
    			}
    		}
    	}
    	
    	return new TrsConfig(json.toString().getBytes(Consts.UTF_8));
    }
    
    private void handleHeadOrGet(final HttpServletRequest req, final HttpServletResponse resp, final boolean isHead) throws IOException {
        // The Accept check runs before any parameter handling, so even a connection test gets a
        // 406 without a JSON-accepting client.
        if (!RestUtils.verifyAcceptsJson(req)) {
            // 406 Not Acceptable
            HttpErrorWriter.notAcceptable(req, resp, Messages.getClientString("AbstractJsonServlet.NotAcceptable", req));
            return;
        }
        
    	String trsUrl = req.getParameter("url");
    	String nodeId = req.getParameter("nodeId");
    	final String type = req.getParameter(ACTION_PARAM);
    	
    	// A testConnection request without a url parameter writes no response body.
    	if (TEST_CONNECTION.equals(type)) {
    		if (trsUrl != null) {
    			// The url is URL-decoded as UTF-8 and then used as the key into the context
    			// factory map; a URL with no entry yields a null factory, which is passed on as
    			// is.
    			trsUrl = URLDecoder.decode(trsUrl, "UTF-8");
    			final ServletContext sc = getServletContext();
    			final Map<String, IHttpContextFactory> httpContextFactoryMap = (Map<String, IHttpContextFactory>)sc.getAttribute("lqe.httpContextFactoryMap");
    			
    			// Get any credentials for the given url
    			final IHttpContextFactory httpContextFactory = httpContextFactoryMap.get(trsUrl);
    			
    	    	try {
    	    		testDataSourceConnection(req, resp, trsUrl, httpContextFactory);
    	    	} catch (JSONException e) {
    	    		throw new IOException(e);
    	    	}
    		}
    	} else {
	    	// Dispatch: no parameters gives all sources, url alone gives all nodes of that source,
	    	// url plus nodeId gives one node; nodeId without url falls through to 404.
	    	if (trsUrl == null && nodeId == null) {
	            respondWithStatus(req, resp, isHead);
	    	} else if (trsUrl != null && nodeId == null) {
	    		respondWithStatus(req, resp, isHead, trsUrl);
	    	} else if (trsUrl != null && nodeId != null) {
	    		respondWithStatus(req, resp, isHead, trsUrl, nodeId);
	    	} else {
	    		HttpErrorWriter.notFound(req, resp, Messages.getClientString("AbstractJsonServlet.NotFound", req), false);
	    	}
    	}
    }
    
    // Reports the statuses for all data sources
    private void respondWithStatus(final HttpServletRequest req, final HttpServletResponse resp, final boolean isHead) throws IOException {
    	final ServletContext sc = getServletContext();
    	final IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        final IKeyValueStore<StateStoreId> lqeStateStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.State);
        
        // Get all of the trs config and state kvps
        final List<KeyValuePair> trsConfigKvps = lqeConfigStore.find(new TrsConfigKey("%").toString(), null, null);
        logger.trace("Finished loading trs description kvps");
        
        // Both parts are wildcards, so state records for every node and every data source are
        // returned.
        final List<KeyValuePair> trsStateKvps = lqeStateStore.find(new TrsStateCoreKey("%", "%").toString(), null, null);
        logger.trace("Finished loading trs state kvps");
        
		try {
	    	final JSONArray dsStatus = DataSourceUtil.getDataSourcesStatus(req, trsConfigKvps, trsStateKvps, getTimezoneOffset(req));
			// Headers are set before the body is written, and flushBuffer then commits the
			// response; for HEAD it commits headers only.
			resp.setStatus(HttpServletResponse.SC_OK);
	        resp.setContentType(ContentType.APPLICATION_JSON.toString());
	        // We can both set an etag and date header at the same time
			resp.setHeader("ETag", getEtag(trsConfigKvps, trsStateKvps));
	        final Date lastModified = getLastModified(trsConfigKvps, trsStateKvps);
	        if (lastModified != null) {
	        	resp.addHeader("Last-Modified", DateUtil.formatTimeRFC822(lastModified));
	        }
	        
	        if (!isHead) {
	        	dsStatus.write(resp.getWriter());
	        }
			resp.flushBuffer();
		} catch (JSONException e) {
			throw new IOException(e);
		}
    }
    
	/*
	 * Returns the status and reason of all nodes for ths given trs url.
	 */
	private void respondWithStatus(HttpServletRequest req, HttpServletResponse resp, final boolean isHead, String dataSourceUrl) throws IOException {
		ServletContext sc = getServletContext();

		final IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
		final IKeyValueStore<StateStoreId> lqeStateStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.State);
		final IKeyValueStore<StateErrorStoreId> lqeStateErrorStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.StateError);

		KeyValuePair trsConfigKvp;
		try {
			trsConfigKvp = lqeConfigStore.get(new TrsConfigKey(dataSourceUrl).toString());
		} catch (KeyNotFoundException e) {
			HttpErrorWriter.notFound(req, resp, Messages.getClientString("AbstractJsonServlet.NotFound", req), false);
			return;
		}

        // The node part is "%" while the URL is fixed, so this returns at most one record per node
        // for this data source.
        final List<KeyValuePair> trsStateKvps = lqeStateStore.find(new TrsStateCoreKey("%", dataSourceUrl).toString(), null, null);
        final Map<String, ITrsState> trsStates = new HashMap<String, ITrsState>();

		try {
			final TrsConfig trsConfig = new TrsConfig(trsConfigKvp.value);
			final Map<String, INode> nodes = NodeUtil.getNodesFromStorage(lqeConfigStore);

			for (KeyValuePair kvp : trsStateKvps) {
				final TrsStateCoreKey stateKey = TrsStateCoreKey.fromKey(kvp.key);
				String trsUrl = stateKey.getTrsUrl();
				final String nodeId = stateKey.getNodeId();
				// The state map is keyed by node id parsed from the record key; a later record
				// with the same node id would replace an earlier one.
				trsStates.put(nodeId, new TrsState(nodeId, trsUrl, new TrsStateCore(kvp.value),lqeStateStore, lqeStateErrorStore));
			}

			final String[] nodeIds = NodeUtil.getSortedNodeIds(nodes);
			final JSONObject dsJson = new JSONObject();
			dsJson.put("url", dataSourceUrl);
			dsJson.put("label", trsConfig.getLabel());
			final JSONArray allStatusJson = new JSONArray();

			for (int i = 0; i < nodeIds.length; i++) {
				final JSONObject nodeStatusJson = new JSONObject();
				// Null when this node has no state record for the data source; that null is passed
				// on to IndexerUtil.getStatus as the state.
				final ITrsState state = trsStates.get(nodeIds[i]);

				final IDataSourceStatus status = IndexerUtil.getStatus(
						new TrsDescription(nodeIds[i], trsConfig), state, true,
						req.getContextPath(),
						EnumerationUtils.toList(req.getLocales()),
						getTimezoneOffset(req), nodeIds[i]);
				final JSONObject dsStatus = DataSourceStatus.toJson(status);
				nodeStatusJson.put("status", dsStatus.get("status"));
				nodeStatusJson.put("details", dsStatus.get("details"));
				nodeStatusJson.put("title", dsStatus.get("title"));
				// The node ids come from the same nodes map, so this lookup uses ids taken from
				// its own keys.
				nodeStatusJson.put("nodeName", nodes.get(nodeIds[i]).getName());
				nodeStatusJson.put("nodeId", nodeIds[i]);
				nodeStatusJson.put("requiredActions",
						dsStatus.get("requiredActions"));
				allStatusJson.add(nodeStatusJson);
			}
			dsJson.put("nodes", allStatusJson);

			resp.setStatus(HttpServletResponse.SC_OK);
			resp.setContentType(ContentType.APPLICATION_JSON.toString());
			// We can both set an etag and date header at the same time
			resp.setHeader("ETag", getEtag(Collections.singletonList(trsConfigKvp), trsStateKvps));
			final Date lastModified = getLastModified(Collections.singletonList(trsConfigKvp), trsStateKvps);
			if (lastModified != null) {
				resp.addHeader("Last-Modified", DateUtil.formatTimeRFC822(lastModified));
			}

			if (!isHead) {
				dsJson.write(resp.getWriter());
			}
			resp.flushBuffer();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
	
	// Returns the status and reason for the given trs url and node id
	private void respondWithStatus(HttpServletRequest req, HttpServletResponse resp, final boolean isHead, String dataSourceUrl, String nodeId) throws IOException {
		ServletContext sc = getServletContext();

		final IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
		final IKeyValueStore<StateStoreId> lqeStateStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.State);
		final IKeyValueStore<StateErrorStoreId> lqeStateErrorStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.StateError);

		KeyValuePair trsConfigKvp;
		KeyValuePair trsStateKvp;
		try {
			trsConfigKvp = lqeConfigStore.get(new TrsConfigKey(dataSourceUrl).toString());
			trsStateKvp = lqeStateStore.get(new TrsStateCoreKey(nodeId, dataSourceUrl).toString());
		} catch (KeyNotFoundException e) {
			HttpErrorWriter.notFound(req, resp, Messages.getClientString("AbstractJsonServlet.NotFound", req), false);
			return;
		}

		try {
			final Map<String, INode> nodes = NodeUtil.getNodesFromStorage(lqeConfigStore);
			final TrsConfig trsConfig = new TrsConfig(trsConfigKvp.value);
			final ITrsState trsState = new TrsState(nodeId, dataSourceUrl, new TrsStateCore(trsStateKvp.value), lqeStateStore, lqeStateErrorStore);

			final JSONObject dsJson = new JSONObject();
			dsJson.put("url", dataSourceUrl);
			dsJson.put("label", trsConfig.getLabel());
			final JSONArray nodeStatusArray = new JSONArray();
			final JSONObject nodeStatusJson = new JSONObject();
			final IDataSourceStatus status = IndexerUtil.getStatus(new TrsDescription(nodeId, trsConfig), trsState, true, req.getContextPath(), EnumerationUtils.toList(req.getLocales()), getTimezoneOffset(req),nodeId);

			final JSONObject dsStatus = DataSourceStatus.toJson(status);
			nodeStatusJson.put("status", dsStatus.get("status"));
			nodeStatusJson.put("details", dsStatus.get("details"));
			nodeStatusJson.put("title", dsStatus.get("title"));
			nodeStatusJson.put("nodeName", nodes.get(nodeId).getName());
			nodeStatusJson.put("nodeId", nodeId);
			nodeStatusJson.put("requiredActions", dsStatus.get("requiredActions"));
			nodeStatusArray.add(nodeStatusJson);
			dsJson.put("nodes", nodeStatusArray);

			resp.setStatus(HttpServletResponse.SC_OK);
			resp.setContentType(ContentType.APPLICATION_JSON.toString());
			// We can both set an etag and date header at the same time
			resp.setHeader("ETag", getEtag(Collections.singletonList(trsConfigKvp), Collections.singletonList(trsStateKvp)));
			final Date lastModified = getLastModified(Collections.singletonList(trsConfigKvp), Collections.singletonList(trsStateKvp));
			if (lastModified != null) {
				resp.addHeader("Last-Modified", DateUtil.formatTimeRFC822(lastModified));
			}

			if (!isHead) {
				dsJson.write(resp.getWriter());
			}
			resp.flushBuffer();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
	
	
	/**
	 * Returns the timezone_offset parameter as an Integer, or null when it is absent or not a
	 * whole number. For example "-300" gives -300, while "abc" or "1.5" give null. The result is
	 * handed unchanged to the status builders.
	 */
	private static Integer getTimezoneOffset(HttpServletRequest req) {
		final String tzOffsetParam = req.getParameter("timezone_offset");
		if (tzOffsetParam != null) {
			try {
				return Integer.parseInt(tzOffsetParam);
			} catch (NumberFormatException e) {
				// Just ignore
			}
		}
		
		return null;
	}
	
	
	/**
	 * Builds the ETag by merging both lists and sorting by key so that the order the stores return
	 * records in does not change the tag. It then hashes the concatenated values with MD5 as hex.
	 * Keys are not hashed. For example, records (b, X) and (a, Y) sort to a, b and the hash is
	 * taken over the bytes of Y followed by X.
	 */
	private static String getEtag(List<KeyValuePair> configKvps, List<KeyValuePair> stateKvps) throws IOException {
		final List<KeyValuePair> kvps = new ArrayList<KeyValuePair>(configKvps.size() + stateKvps.size());
		kvps.addAll(configKvps);
		kvps.addAll(stateKvps);
		
		Collections.sort(kvps, new Comparator<KeyValuePair>() {
			@Override
			public int compare(KeyValuePair o1, KeyValuePair o2) {
				return o1.key.compareTo(o2.key);
			}
		});
		
		// The stream is closed in the finally block even if a write or the digest throws.
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			for (KeyValuePair kvp : kvps) {
				baos.write(kvp.value);
			}
			return DigestUtils.md5Hex(baos.toByteArray());
		} finally {
			baos.close();
		}
	}

	
	/**
	 * Returns the newest record timestamp, or null when both lists are empty so that callers skip
	 * the Last-Modified header. For example, a config at 1000 ms and states at 3000 ms and 2000 ms
	 * give a date of 3000 ms.
	 */
	private static Date getLastModified(List<KeyValuePair> configKvps, List<KeyValuePair> stateKvps) {
		if (configKvps.size() == 0 && stateKvps.size() == 0) {
			return null;
		}
		
		// Starting at 0 means the maximum is the largest epoch-millisecond timestamp found across
		// both lists.
		long maxTimestamp = 0;
		
		for (KeyValuePair kvp : configKvps) {
			maxTimestamp = Math.max(maxTimestamp, kvp.timestamp.getTime());
		}
		
		for (KeyValuePair kvp : stateKvps) {
			maxTimestamp = Math.max(maxTimestamp, kvp.timestamp.getTime());
		}
		
		return new Date(maxTimestamp);
	}
	
    @Override
    protected String[] getAllowedMethods() {
        return new String[] { "HEAD", "GET", "POST" };
    }
}
