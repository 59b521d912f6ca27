/*
 * Manages tracked resource set (TRS) configurations over HTTP, keeping them as TrsConfig records
 * in the key-value config store, keyed by TRS URL. GET has two modes: it returns the latest
 * operation of one TRS from the state store, or it lists discovered TRSs that are not yet
 * configured, together with the labels already in use. POST and PUT both pass the body through
 * validateJson and build authentication properties with getAuthPropsFromJson. POST then adds a new
 * record that requests initial indexing, while PUT rewrites an existing one under a version check.
 * DELETE either removes the data source at once or records a REMOVE request, and errors are
 * written as JSON bodies of the form {"error": message}.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.auth.jlip.IJlipAuthServerDiscoveryHelper;
import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthProviderProperties;
import com.ibm.team.integration.lqe.lib.indexer.IOperation;
import com.ibm.team.integration.lqe.lib.indexer.IOperationStatus;
import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.integration.lqe.lib.indexer.Operation;
import com.ibm.team.integration.lqe.lib.indexer.common.IndexerConstants;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfigKey;
import com.ibm.team.jis.lqe.config.pojo.TrsStateCore;
import com.ibm.team.jis.lqe.config.pojo.TrsStateCoreKey;
import com.ibm.team.jis.lqe.discovery.IDiscoveryHelper;
import com.ibm.team.jis.lqe.discovery.TRSProvider;
import com.ibm.team.jis.lqe.discovery.jts.JtsDiscoveryHelper;
import com.ibm.team.jis.lqe.indexer.DataSources;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;
import com.ibm.team.jis.lqe.web.LQEUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Servlet to manage tracked resource set (TRSs) configurations.
 */
public class TrsConfigServlet extends AbstractServlet {

	private static final long serialVersionUID = 1L;
	
	/*
	 * Placeholder value a client sends in place of the real consumer secret; when received,
	 * the stored secret is kept.
	 */
	private static final String HIDDEN_SECRET = "********";

	/**
	 * Chooses its mode from the query parameters, and url wins over datasources. For example,
	 * ?url=X&datasources=true only reports the state of X, and a request with neither parameter
	 * gets a 400 missing-URL error.
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ServletContext sc = getServletContext();
		// The config reader is used only by the datasources branch, where it is handed to
		// DataSources together with the state reader.
		IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);

		final IKeyValueStore<StateStoreId> lqeStateStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.State);
		IKVStoreReader<StateStoreId> lqeStateReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.State);

		String trsUrl = request.getParameter("url");
		
		String datasources = request.getParameter("datasources");
		if (trsUrl != null && !trsUrl.isEmpty()) {
			try {
				// The node id is part of the state key, so each node reads its own TrsStateCore
				// record for the same TRS URL.
				final String nodeId = (String) sc.getAttribute("lqe.node.id");
				// If no state record exists for this node and URL, get throws
				// KeyNotFoundException, which becomes a 404.
				KeyValuePair trsStateCoreKvp = lqeStateStore.get(new TrsStateCoreKey(nodeId, trsUrl).toString());
				TrsStateCore trsState = new TrsStateCore(trsStateCoreKvp.value);

				JSONObject json = new JSONObject();
				// With no latest operation the response is the empty object {}, not an error.
				IOperationStatus curOp = trsState.getLatestOperation();
				if (curOp != null) {
					JSONObject curOpJson = new JSONObject();
					curOpJson.put("name", curOp.getType().name());
					curOpJson.put("status", curOp.getStatus().name());
					curOpJson.put("taskInProgress", curOp.getTaskInProgress().name());
					json.put("operation", curOpJson);
				}
				response.setStatus(HttpServletResponse.SC_OK);
				response.setContentType(ContentType.APPLICATION_JSON.toString());
				response.getWriter().write(json.toString(false));
				response.flushBuffer();
			} catch (KeyNotFoundException e) {
				// Only the status is set here; no error body is written, unlike the send4xx
				// helpers.
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			} catch (JSONException e) {
				throw new IOException(e);
			}
		} else if(datasources != null && Boolean.parseBoolean(datasources)){
			JSONObject json = new JSONObject();

			// When no discovery helper is registered in the context, the reply is just
			// {"discoveryAvailable": false}.
			IDiscoveryHelper dh = (IDiscoveryHelper) sc.getAttribute("lqe.discoveryHelper");
			try {
				if (dh != null) {
					final String nodeId = (String) sc.getAttribute("lqe.node.id");
					json.put("discoveryAvailable", true);
					Map<String,String> discoveredTrsMap = dh.getTrsUrlTitleMap();
					// The count is taken before configured TRSs are removed below, so it includes
					// them. With 5 discovered TRSs of which 2 are configured, discoveredcount is 5
					// and discoverednames has 3 entries.
					json.put("discoveredcount", discoveredTrsMap.size());
					
					// Populate map of discovered provider objects by TRS URL
					// This will get information that we cannot get from just the URL and Label, such as the ACL URL
					Map<String, TRSProvider> discoveredProviderMap = new HashMap<String, TRSProvider>(discoveredTrsMap.size());
					discoveredProviderMap.putAll(dh.getTrackedResourceSetProviders());

					// Drop already configured TRSs from the discovered ones and collect their labels
					List<String> existingLabels = new ArrayList<String>();
					// Every stored TRS description is dropped from both discovered maps by its
					// URL, and its label is recorded once; the contains check stops duplicate
					// labels when several TRSs share one.
					for (ITrsDescription trs : new DataSources(nodeId, lqeConfigReader, lqeStateReader).getTrsDescriptionsFromStorage().values()) {
						discoveredTrsMap.remove(trs.getUrl());
						discoveredProviderMap.remove(trs.getUrl());
						
						if (!existingLabels.contains(trs.getLabel())) {
							existingLabels.add(trs.getLabel());
						}
					}

					// Natural String order, which is case-sensitive, so "Zeta" sorts before
					// "alpha".
					Collections.sort(existingLabels);

					JSONArray existingLabelsArray = new JSONArray(existingLabels.size());
					existingLabelsArray.addAll(existingLabels);

					// discoverednames holds the titles (the map values), but they are ordered by
					// their TRS URL keys, not by title.
					JSONArray discoveredNames = new JSONArray(discoveredTrsMap.size());
					List<String> discoveredNameKeys = new ArrayList<String>(discoveredTrsMap.keySet());
					Collections.sort(discoveredNameKeys);
					for (String curTrs : discoveredNameKeys) {
						discoveredNames.add(discoveredTrsMap.get(curTrs));
					}

					// Create JSON array of discovered providers, sorted by TRS URL,
					// each with the TRS URL and, if known, the ACL URL
					JSONArray discoveredProviders = new JSONArray(discoveredProviderMap.size());
					// Providers are also emitted in TRS URL order, so the two arrays line up when
					// both maps hold the same URLs.
					List<String> discoveredProviderKeys = new ArrayList<String>(discoveredProviderMap.keySet());
					Collections.sort(discoveredProviderKeys);
					for (String curTrs : discoveredProviderKeys) {
						TRSProvider provider = discoveredProviderMap.get(curTrs);
						JSONObject providerJSON = new JSONObject();
						providerJSON.put("trsUrl", provider.getTrsUrl());
						// aclUrl is left out of the object, rather than written as null, when the
						// provider has none.
						if (provider.getAclUrl() != null) {
							providerJSON.put("aclUrl", provider.getAclUrl());
						}
						discoveredProviders.add(providerJSON);
					}
					
					json.put("discoverednames", discoveredNames);
					json.put("discoveredProviders", discoveredProviders);
					json.put("existinglabels", existingLabelsArray);
				} else {
					json.put("discoveryAvailable", false);
				}
			} catch (JSONException e) {
				throw new IOException(e);
			}
			
			response.setStatus(HttpServletResponse.SC_OK);
			response.setContentType(ContentType.APPLICATION_JSON.toString());
			response.getWriter().write(json.toString(false));
			response.flushBuffer();
		}	else {
			send400Response(Messages.getClientString("TrsConfigServlet.missingTrsUrl", request), response);
		}
	}

	/**
	 * Creates a new TRS configuration from the JSON body. When validateJson fails it has already
	 * written the error response, so nothing more is done. On success the record is added under
	 * the URL key, and an existing key gives a 409.
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ServletContext sc = getServletContext();
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);

		try {
			JSONObject json = new JSONObject(request.getInputStream());
			if (validateJson(request, response, json)) {
				// These casts rely on validateJson having checked each field's type; the URL and
				// label are stored trimmed.
				final String dataSourceUrl = ((String) json.get("dataSourceUrl")).trim();
				final String dataSourceLabel = ((String) json.get("dataSourceLabel")).trim();
				// schedule is a time in epoch milliseconds. When it is absent the requested
				// operation gets a null time.
				final Date schedule = json.containsKey("schedule") ? new Date((Long) json.get("schedule")) : null;
				// validateJson has already confirmed this string parses as a long, so no
				// NumberFormatException is expected here.
				final Long refreshRate = Long.parseLong((String) json.get("refreshRate"));
				final Integer baseThreads = Integer.parseInt((String) json.get("baseThreads"));
				final Integer changelogThreads = Integer.parseInt((String) json.get("changelogThreads"));
				final Boolean continueAfterSkipped = (Boolean) json.get("continueAfterSkipped");
				final String aclUrl = json.containsKey("aclUrl") ? ((String) json.get("aclUrl")).trim() : null;

				// For JTS_PRECONFIGURED this can throw IllegalStateException, which is not caught
				// in this method.
				Map<String, String> authProps = getAuthPropsFromJson(json, sc, dataSourceUrl);

				TrsConfig trsDesc = new TrsConfig();
				trsDesc.setUrl(dataSourceUrl);
				trsDesc.setLabel(dataSourceLabel);
				trsDesc.setRefreshRate(refreshRate);
				trsDesc.setMaxThreadsBase(baseThreads);
				trsDesc.setMaxThreadsChangeLog(changelogThreads);
				trsDesc.setAuthProperties(authProps);
				// skipAll and the retry settings are never taken from the client; every new record
				// gets these fixed defaults.
				trsDesc.setSkipAll(true);
				trsDesc.setRetryableErrorTypes(IndexerConstants.DEFAULT_RETRYABLES);
				trsDesc.setRetryParams(IndexerConstants.DEFAULT_RETRY_PARAMS);
				trsDesc.setContinueWithUpdate(continueAfterSkipped);
				trsDesc.setAclUrl(aclUrl);

				// Each new configuration starts with an INITIAL_INDEXING request, timed by the
				// schedule in milliseconds or null when none was given.
				trsDesc.setRequestedOperation(new Operation(IOperation.OpType.INITIAL_INDEXING, schedule == null ? null : schedule.getTime()));

				// add refuses an existing key with KeyAlreadyExistsException, so POST never
				// overwrites a configuration; changes go through PUT.
				lqeConfigStore.add(new TrsConfigKey(dataSourceUrl).toString(), trsDesc.toBytes());
				response.setStatus(HttpServletResponse.SC_OK);
			}
		} catch (KeyAlreadyExistsException e) {
			// The localized message has a {0} placeholder, which is filled with a fixed
			// application name.
			send409Response(MessageFormat.format(Messages.getClientString("TrsConfigServlet.trsUrlConflict", request), "Lifecycle Query Engine"), response);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Checks the fields in a fixed order: URL, label, schedule, authType, auth-specific fields,
	 * continueAfterSkipped, refreshRate, baseThreads, changelogThreads and aclUrl. The first
	 * failure writes its error response and returns false, so callers must not write another
	 * response. It returns true only when every check passes.
	 */
	private boolean validateJson(HttpServletRequest request, HttpServletResponse response, JSONObject json) throws IOException, JSONException {
		// The URL must be a non-blank string; "   " trims to length 0 and is rejected.
		if (!(json.containsKey("dataSourceUrl") && json.get("dataSourceUrl") instanceof String && ((String) json.get("dataSourceUrl")).trim().length() != 0)) {
			send400Response(Messages.getClientString("TrsConfigServlet.missingTrsUrl", request), response);
			return false;
		} else { // could be present and valid
			try {
				// new URL rejects unknown protocols and toURI rejects characters that are illegal
				// in a URI. The check below also rejects URLs without a host part, such as
				// "file:/tmp/x", whose authority is null.
				URL testUrl = new URL((String) json.get("dataSourceUrl"));
				URI testUri = testUrl.toURI();
				if (!testUri.isAbsolute() || testUri.getAuthority() == null) {
					send400Response(MessageFormat.format(Messages.getClientString("TrsConfigServlet.malformedUrlException", request), "Lifecycle Query Engine"), response);
					return false;
				}
			} catch (MalformedURLException e) {
				send400Response(MessageFormat.format(Messages.getClientString("TrsConfigServlet.malformedUrlException", request), "Lifecycle Query Engine"), response);
				return false;
			} catch (URISyntaxException e) {
				send400Response(MessageFormat.format(Messages.getClientString("TrsConfigServlet.malformedUrlException", request), "Lifecycle Query Engine"), response);
				return false;
			}

			if (!(json.containsKey("dataSourceLabel") && json.get("dataSourceLabel") instanceof String && ((String) json.get("dataSourceLabel")).trim().length() != 0)) {
				send400Response(Messages.getClientString("TrsConfigServlet.missingTrsLabel", request), response);
				return false;
			} else { // could be present and valid
				final String label = ((String) json.get("dataSourceLabel")).trim();
				// Labels containing a double quote or a backslash are rejected.
				if (label.contains("\"") || label.contains("\\")) {
					send400Response(Messages.getClientString("TrsConfigServlet.invalidTRSLabel", request), response);
					return false;
				}

				// schedule is optional, but when present any value that is not a Long, such as a
				// string, fails.
				if (json.containsKey("schedule") && !(json.get("schedule") instanceof Long)) {
					send400Response(Messages.getClientString("TrsConfigServlet.invalidSchedule", request), response);
					return false;
				}

				if (!(json.containsKey("authType") && json.get("authType") instanceof String)) {
					send400Response(Messages.getClientString("TrsConfigServlet.invalidAuthType", request), response);
					return false;
				}

				final String authType = (String) json.get("authType");
				// matches needs the whole string to equal one of the five names, and case counts,
				// so "oauth" is rejected.
				if (!authType.matches("JLIP_SSO|JLIP_PROXY|JTS_PRECONFIGURED|OAUTH|NO_AUTH")) {
					send400Response(Messages.getClientString("TrsConfigServlet.invalidAuthType", request), response);
					return false;
				}

				if (authType.equals("OAUTH")) {
					// OAUTH needs all five fields as non-blank strings. The consumer secret may be
					// the masked placeholder, which PUT later swaps for the stored secret.
					if (!json.containsKey("oauthConsumerKey") || !(json.get("oauthConsumerKey") instanceof String) || ((String) json.get("oauthConsumerKey")).trim().length() == 0
					|| !json.containsKey("oauthConsumerSecret") || !(json.get("oauthConsumerSecret") instanceof String) || ((String) json.get("oauthConsumerSecret")).trim().length() == 0
					|| !json.containsKey("oauthRequestTokenUrl") || !(json.get("oauthRequestTokenUrl") instanceof String) || ((String) json.get("oauthRequestTokenUrl")).trim().length() == 0
					|| !json.containsKey("oauthUserAuthorizationUrl") || !(json.get("oauthUserAuthorizationUrl") instanceof String) || ((String) json.get("oauthUserAuthorizationUrl")).trim().length() == 0
					|| !json.containsKey("oauthAccessTokenUrl") || !(json.get("oauthAccessTokenUrl") instanceof String) || ((String) json.get("oauthAccessTokenUrl")).trim().length() == 0
					) {
						send400Response(Messages.getClientString("TrsConfigServlet.invalidOAuthParams", request), response);
						return false;
					}
				}
				else if (authType.equals("JLIP_PROXY")) {
					// JLIP_PROXY needs a proxy endpoint from the auth-server discovery helper in
					// the context. Without one the request is refused with a 500, not a 400, and
					// the message names the discovery URL.
					IJlipAuthServerDiscoveryHelper asdh = 
							(IJlipAuthServerDiscoveryHelper)request.getServletContext().getAttribute("lqe.jlip.asDiscoveryHelper");
					if (asdh.getProxyEndpoint() == null) {
						send500Response(MessageFormat.format(Messages.getClientString("TrsConfigServlet.missingJlipProxyEndpoint", request), 
								asdh.getAuthServerDiscoveryUrl(), "Lifecycle Query Engine",  "Jazz Platform"), response);
						return false;
					}
				}

				
				// continueAfterSkipped is required and must be a JSON boolean.
				if (!(json.containsKey("continueAfterSkipped") && json.get("continueAfterSkipped") instanceof Boolean)) {
					send400Response(Messages.getClientString("TrsConfigServlet.invalidContinueAfterSkipped", request), response);
					return false;
				}
				
				// The numeric fields must arrive as strings: "60" passes, the JSON number 60 fails
				// the instanceof check, and "6o" fails parsing.
				if (!(json.containsKey("refreshRate") && json.get("refreshRate") instanceof String)) {
					send400Response(Messages.getClientString("TrsConfigServlet.invalidRefresh", request), response);
					return false;
				} else { //could be present and valid
					try {
						Long.parseLong((String) json.get("refreshRate"));
					} catch (NumberFormatException e) {
						send400Response(Messages.getClientString("TrsConfigServlet.invalidRefresh", request), response);
						return false;
					}
				}

				if (!(json.containsKey("baseThreads") && json.get("baseThreads") instanceof String)) {
					send400Response(Messages.getClientString("TrsConfigServlet.invalidBaseThreads", request), response);
					return false;
				} else { //could be present and valid
					try {
						Long.parseLong((String) json.get("baseThreads"));
					} catch (NumberFormatException e) {
						send400Response(Messages.getClientString("TrsConfigServlet.invalidBaseThreads", request), response);
						return false;
					}
				}

				if (!(json.containsKey("changelogThreads") && json.get("changelogThreads") instanceof String)) {
					send400Response(Messages.getClientString("TrsConfigServlet.invalidChangeLogThreads", request), response);
					return false;
				} else { //could be present and valid
					try {
						Long.parseLong((String) json.get("changelogThreads"));
					} catch (NumberFormatException e) {
						send400Response(Messages.getClientString("TrsConfigServlet.invalidChangeLogThreads", request), response);
						return false;
					}
				}
				
				// aclUrl is optional; when present it gets the same URL checks as dataSourceUrl
				// but its own error message.
				if (json.containsKey("aclUrl")) {
					if (!(json.get("aclUrl") instanceof String)) {
						send400Response(Messages.getClientString("TrsConfigServlet.invalidAclUrl", request), response);
						return false;
					}
					try {
						URL testUrl = new URL((String) json.get("aclUrl"));
						URI testUri = testUrl.toURI();
						if (!testUri.isAbsolute() || testUri.getAuthority() == null) {
							send400Response(MessageFormat.format(Messages.getClientString("TrsConfigServlet.malformedAclUrlException", request), "Lifecycle Query Engine"), response);
							return false;
						}
					} catch (MalformedURLException e) {
						send400Response(MessageFormat.format(Messages.getClientString("TrsConfigServlet.malformedAclUrlException", request), "Lifecycle Query Engine"), response);
						return false;
					} catch (URISyntaxException e) {
						send400Response(MessageFormat.format(Messages.getClientString("TrsConfigServlet.malformedAclUrlException", request), "Lifecycle Query Engine"), response);
						return false;
					}
				}
			}

			return true;
		}
	}

	/**
	 * Updates an existing configuration, named by the url query parameter. Unlike POST, it ignores
	 * schedule and keeps the stored requested operation. A missing record gives a 400 and a
	 * concurrent change gives a 409.
	 */
	@Override
	public void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ServletContext sc = getServletContext();
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);

		final String dataSourceUrl = request.getParameter("url");
		// An empty or missing url parameter is rejected before the body is read.
		if (dataSourceUrl == null || dataSourceUrl.isEmpty()) {
			send400Response(Messages.getClientString("TrsConfigServlet.missingTrsUrl", request), response);
			return;
		}

		try {
			JSONObject json = new JSONObject(request.getInputStream());
			// The query parameter replaces any dataSourceUrl in the body before validation, so
			// validation checks the URL that is used as the key.
			json.put("dataSourceUrl", dataSourceUrl);
			if (validateJson(request, response, json)) {
				final String dataSourceLabel = ((String) json.get("dataSourceLabel")).trim();
				final Long refreshRate = Long.parseLong((String) json.get("refreshRate"));
				final Integer baseThreads = Integer.parseInt((String) json.get("baseThreads"));
				final Integer changelogThreads = Integer.parseInt((String) json.get("changelogThreads"));
				final Boolean continueAfterSkipped = (Boolean) json.get("continueAfterSkipped");
				final String aclUrl = json.containsKey("aclUrl") ? ((String) json.get("aclUrl")).trim() : null;

				Map<String, String> authProps = getAuthPropsFromJson(json, sc, dataSourceUrl);
				
				// The record is read only after validation passes; a missing key throws
				// KeyNotFoundException, which becomes a 400 missingTrs.
				KeyValuePair existingTrsKvp = lqeConfigStore.get(new TrsConfigKey(dataSourceUrl).toString());
				TrsConfig existingTrs = new TrsConfig(existingTrsKvp.value);
				
				// A consumer secret equal to HIDDEN_SECRET means the secret is unchanged: keep the stored one
				if(HIDDEN_SECRET.equals(authProps.get("oAuth.consumerSecret"))) {
					authProps.put("oAuth.consumerSecret", (String) existingTrs.getAuthProperties().get("oAuth.consumerSecret"));
				}
				
				// Only these fields are replaced; anything else in the stored record, such as its
				// requested operation, is kept.
				existingTrs.setUrl(dataSourceUrl);
				existingTrs.setLabel(dataSourceLabel);
				existingTrs.setRefreshRate(refreshRate);
				existingTrs.setMaxThreadsBase(baseThreads);
				existingTrs.setMaxThreadsChangeLog(changelogThreads);
				existingTrs.setAuthProperties(authProps);
				existingTrs.setSkipAll(true);
				existingTrs.setRetryableErrorTypes(IndexerConstants.DEFAULT_RETRYABLES);
				existingTrs.setRetryParams(IndexerConstants.DEFAULT_RETRY_PARAMS);
				existingTrs.setContinueWithUpdate(continueAfterSkipped);
				existingTrs.setAclUrl(aclUrl);

				// set passes the version read above, so if another writer changed the record in
				// between, VersionMismatchException turns into a 409 and that write is not
				// overwritten.
				lqeConfigStore.set(new TrsConfigKey(dataSourceUrl).toString(), existingTrs.toBytes(), existingTrsKvp.version);
				response.setStatus(HttpServletResponse.SC_OK);
			}
		} catch (VersionMismatchException e) {
			send409Response(Messages.getClientString("TrsConfigServlet.conflict", request), response);
		} catch (KeyNotFoundException e) {
			send400Response(Messages.getClientString("TrsConfigServlet.missingTrs", request), response);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Removes a TRS named by dataSourceUrl in the JSON body; without it the reply is a bare 400
	 * with no body. A force value of true removes the data source at once through DataSources.
	 * Otherwise a REMOVE request is recorded on the stored configuration.
	 */
	@Override
	public void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ServletContext sc = getServletContext();
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
		IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
		IKVStoreReader<StateStoreId> lqeStateReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.State);

		try {
			JSONObject obj = new JSONObject(request.getInputStream());
			if (!obj.containsKey("dataSourceUrl")) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			Date schedule = null;
			// Only a Long of zero or more becomes a schedule. For example, -1, a negative number
			// or a string leaves it null, which gives the REMOVE request a null time.
			if(obj.containsKey("schedule")) {
				final Object object = obj.get("schedule");
				if(object instanceof Long) {
					final Long lv = (Long)object;
					if(lv > -1) {
						schedule = new Date(lv);
					}
				}
			}
			final String dataSourceUrl = obj.getString("dataSourceUrl");

			// opt returns null when the key is missing; only the JSON boolean true forces, so the
			// string "true" does not.
			final Object force = obj.opt("force");

			if (force instanceof Boolean &&  (Boolean)force) {
				final String nodeId = (String) sc.getAttribute("lqe.node.id");
										
				new DataSources(nodeId, lqeConfigReader, lqeStateReader).remove(dataSourceUrl);
			} else {
				try {
					KeyValuePair trsDescKvp = lqeConfigStore.get(new TrsConfigKey(dataSourceUrl).toString());
					TrsConfig trsDesc = new TrsConfig(trsDescKvp.value);

					trsDesc.setRequestedOperation(new Operation(IOperation.OpType.REMOVE, schedule == null ? null : schedule.getTime()));

					// forceSet writes without a version check, unlike PUT, so it replaces whatever
					// is stored at that moment.
					lqeConfigStore.forceSet(new TrsConfigKey(dataSourceUrl).toString(), trsDesc.toBytes());
				} catch (KeyNotFoundException e) {
					// Without a stored configuration the non-forced path answers 400 and skips the
					// 200 below.
					send400Response(Messages.getClientString("TrsConfigServlet.missingTrs", request), response);
					return;
				}
			}
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Sets the status and content type before writing the body, then flushes so the response is
	 * committed.
	 */
	private void send400Response(String message, HttpServletResponse response) throws IOException {
		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		response.setContentType(ContentType.APPLICATION_JSON.toString());
		JSONObject errObj = new JSONObject();
		try {
			errObj.put("error", message);
			errObj.write(response.getWriter());
		} catch (JSONException e) {
			throw new IOException(e);
		}
		response.flushBuffer();
	}

	/**
	 * Same shape as send400Response but with status 409, used for duplicate keys and version
	 * conflicts.
	 */
	private void send409Response(String message, HttpServletResponse response) throws IOException {
		response.setStatus(HttpServletResponse.SC_CONFLICT);
		response.setContentType(ContentType.APPLICATION_JSON.toString());
		JSONObject errObj = new JSONObject();
		try {
			errObj.put("error", message);
			errObj.write(response.getWriter());
		} catch (JSONException e) {
			throw new IOException(e);
		}
		response.flushBuffer();
	}
	
	/**
	 * Same error shape with status 500. The JSON is turned into a string first and then written.
	 */
	private void send500Response(String message, HttpServletResponse response) throws IOException {
		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		response.setContentType(ContentType.APPLICATION_JSON.toString());
		JSONObject errObj = new JSONObject();
		try {
			errObj.put("error", message);
			response.getWriter().write(errObj.toString(false));
		}
		catch (JSONException e) {
			throw new IOException(e);
		}
		response.flushBuffer();
	}

	/**
	 * Builds the authentication properties of a TRS from the auth type given in the JSON.
	 */
	private Map<String, String> getAuthPropsFromJson(JSONObject json, ServletContext sc, final String dataSourceUrl) throws IOException, JSONException {
		/*
		* Get application authentication configuration
		*/
		IInboundAuthConfig inboundAuthConfig = ConfigUtil.getInboundAuthConfig(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));

		//Begin configuring auth properties
		Map<String, String> props = new HashMap<String, String>();
		// authType has already been checked by validateJson. Each accepted value maps to a stored
		// name: JTS_PRECONFIGURED to jts-preconfigured, JLIP_SSO to jlip-sso, JLIP_PROXY to
		// jlip-proxy, OAUTH to oauth10a and NO_AUTH to noauth.
		String authType = (String) json.get("authType");

		if (authType.equals("JTS_PRECONFIGURED")) {

			// Preconfigured JTS auth is allowed only when the application's own inbound auth type
			// is JTS; otherwise an unchecked exception leaves doPost or doPut.
			if (IInboundAuthConfig.AuthType.JTS != inboundAuthConfig.getAuthType()) {
				throw new IllegalStateException("Unknown application auth type in config: " + inboundAuthConfig.getAuthType());
			}
			props.put("authType", "jts-preconfigured");
			// The discovery helper in the context is cast to JtsDiscoveryHelper, so this branch
			// depends on that helper type being registered.
			JtsDiscoveryHelper dh = (JtsDiscoveryHelper) sc.getAttribute("lqe.discoveryHelper");
			props.putAll(getJtsOAuthProps(dh));
			// A rewrite pattern is added only when authentication for this TRS URL is not
			// delegated to JTS.
			if (!LQEUtil.isAuthDelegatedToJTS(dh, props, dataSourceUrl)) {
				props.put("rewrite-pattern", LQEUtil.getJtsProxyRewritePattern(dh));
			}
		} else if (authType.equals("JLIP_SSO")) {
			props.put("authType", "jlip-sso");
		} else if (authType.equals("JLIP_PROXY")) {
			props.put("authType", "jlip-proxy");
			IJlipAuthServerDiscoveryHelper asdh = (IJlipAuthServerDiscoveryHelper)sc.getAttribute("lqe.jlip.asDiscoveryHelper");
			props.put("rewrite-pattern", asdh.getProxyEndpoint() + "?uri={0}");
		} else if (authType.equals("OAUTH")) {
			props.put("authType", "oauth10a");
			// The OAuth values are stored as sent, without the trimming that is applied to the URL
			// and label.
			props.put("oAuth.consumerKey", (String) json.get("oauthConsumerKey"));
			props.put("oAuth.consumerSecret", (String) json.get("oauthConsumerSecret"));
			props.put("oAuth.requestTokenURL", (String) json.get("oauthRequestTokenUrl"));
			props.put("oAuth.userAuthorizationURL", (String) json.get("oauthUserAuthorizationUrl"));
			props.put("oAuth.accessTokenURL", (String) json.get("oauthAccessTokenUrl"));
		} else if (authType.equals("NO_AUTH")) {
			props.put("authType", "noauth");
		} else {
			//Present but of an unknown type
			throw new IllegalArgumentException("Unknown auth type: " + authType);
		}

		return props;
	}

	/**
	 * Builds the same five oAuth.* keys as the OAUTH branch. The consumer key and secret come from
	 * the inbound auth config, which is read again here, and the three endpoint URLs come from the
	 * helper's provider properties.
	 */
	private Map<String, String> getJtsOAuthProps(JtsDiscoveryHelper jtsDiscoveryHelper) throws IOException, JSONException {
		Map<String, String> oauth = new HashMap<String, String>();
		IInboundAuthConfig inboundAuthConfig = ConfigUtil.getInboundAuthConfig(SCUtil.lookupReaderByName(getServletContext(), StoreIdFactory.Config));

		oauth.put("oAuth.consumerKey", inboundAuthConfig.getJtsConsumerKey());
		oauth.put("oAuth.consumerSecret", inboundAuthConfig.getJtsConsumerSecret());

		OAuthProviderProperties provider = jtsDiscoveryHelper.getOAuthProviderProperties();
		oauth.put("oAuth.requestTokenURL", provider.requestTokenURL);
		oauth.put("oAuth.userAuthorizationURL", provider.userAuthorizationURL);
		oauth.put("oAuth.accessTokenURL", provider.accessTokenURL);
		return oauth;
	}

	/**
	 * Lists exactly the four HTTP methods this servlet overrides.
	 */
	@Override
	protected String[] getAllowedMethods() {
		return new String[]{"GET", "POST", "PUT", "DELETE"};
	}
}
