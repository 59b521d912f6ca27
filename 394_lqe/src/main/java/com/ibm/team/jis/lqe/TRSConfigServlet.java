/*
 * Serves HTTP configuration of TRS data sources. GET reports one source's requested operation, or
 * with datasources=true lists discovered feeds not yet configured. POST creates a description and
 * a state holding a pending INITIALINDEX operation. PUT rewrites an existing description, and
 * DELETE either removes a source at once or schedules a REMOVE operation. Each handler fetches the
 * database configuration and the two caches from the servlet context and passes them to every
 * TRSState, TRSDescription and DataSources call. POST and PUT run validateJson before casting body
 * fields, then getAuthPropsFromJson to build the stored auth map. Errors go out as JSON objects
 * with a single "error" key.
 */
package com.ibm.team.jis.lqe;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.ibm.team.jis.lqe.auth.oauth10a.OAuthProviderProperties;
import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.IOperation;
import com.ibm.team.jis.lqe.config.ITRSDescription;
import com.ibm.team.jis.lqe.config.entities.TRSDescriptionEntity;
import com.ibm.team.jis.lqe.config.entities.TRSStateEntity;
import com.ibm.team.jis.lqe.config.impl.DataSources;
import com.ibm.team.jis.lqe.config.impl.Operation;
import com.ibm.team.jis.lqe.config.impl.TRSDescription;
import com.ibm.team.jis.lqe.config.impl.TRSState;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.discovery.IDiscoveryHelper;
import com.ibm.team.jis.lqe.discovery.jlip.JlipAuthServerDiscoveryHelper;
import com.ibm.team.jis.lqe.discovery.jlip.JlipDiscoveryUtil;
import com.ibm.team.jis.lqe.discovery.jts.JtsDiscoveryHelper;
import com.ibm.team.jis.lqe.discovery.jts.RootServicesHelper;
import com.ibm.team.jis.lqe.espresso.common.IndexerConstants;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resource.json.JSONArray;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;
import java.io.InputStreamReader;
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

import org.apache.commons.configuration.Configuration;

/**
 * Handles the four verbs returned by getAllowedMethods; the handlers keep no per-request state in
 * fields, so everything they share comes from the servlet context.
 */
public class TRSConfigServlet extends AbstractServlet {

	private static final long serialVersionUID = 1L;
	/**
	 * When a PUT body's oauthConsumerSecret equals this mask, doPut keeps the consumer secret
	 * already stored on the description instead of writing the mask over it.
	 */
	private static final String HIDDEN_SECRET = "********";


	@Override
	public void doGet(final HttpServletRequest request,
			final HttpServletResponse response) throws ServletException,
			IOException {

		final ServletContext sc = getServletContext();
		// Every handler repeats these three lookups; the cache casts are unchecked and rely on the
		// context attributes holding caches of these key and value types.
		final ILQEDatabaseConfiguration dbconfig = SCUtil.lookupConfigByName(sc, "lqe.config");
		final ICache<String, String> hashCache = (ICache<String, String>) sc.getAttribute("lqe.hashCache");
		final ICache<String, byte[]> blobCache = (ICache<String, byte[]>) sc.getAttribute("lqe.blobCache");
		// A non-empty url parameter selects the single-source status mode and takes priority over
		// the datasources parameter.
		String trsUrl = request.getParameter("url");

		if (trsUrl != null && !trsUrl.isEmpty()) {
			//Extract a specific TRS's operation status
			TRSState trsState = TRSState.instance(trsUrl, dbconfig, hashCache, blobCache);
			if (trsState != null) {
				JSONObject json = new JSONObject();
				IOperation curOp = trsState.getRequestedOperation();
				// Without a requested operation the "operation" key is omitted, so the client
				// receives an empty object {} rather than null fields.
				if (curOp != null) {
					JSONObject curOpJson = new JSONObject();
					curOpJson.put("name", curOp.getOperationType());
					curOpJson.put("status", curOp.getOperationStatus());
					curOpJson.put("taskInProgress", curOp.getTaskInProgress());
					json.put("operation", curOpJson);
				}

				response.setStatus(HttpServletResponse.SC_OK);
				// All JSON replies in this servlet use the text/json content type, and each
				// flushes the buffer so the status and body are committed before returning.
				response.setContentType("text/json");
				response.getWriter().write(json.toString(false));
				response.flushBuffer();
				return;
			} else {
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
		}

		//otherwise return a list of the datasources
		final String datasources = request.getParameter("datasources");
		// Boolean.parseBoolean accepts "true" in any letter case; any other value, like an absent
		// parameter, falls through to the 400 reply at the end.
		if (datasources != null && Boolean.parseBoolean(datasources)) {
			final JSONObject json = new JSONObject();

			final IDiscoveryHelper dh = (IDiscoveryHelper) sc.getAttribute("lqe.discoveryHelper");
			if (dh != null) {
				// we've discovery to handle this
				json.put("discoveryAvailable", true);
				// Keys are feed URLs and values are titles; the loop below removes entries from
				// this same map object returned by the helper.
				Map<String, String> discoveredTrsMap = dh.getTrsUrlTitleMap();
				json.put("discoveredcount", discoveredTrsMap.size());

				List<String> existingLabels = new ArrayList<String>();
				// Each configured source removes its URL from the discovered map, so only feeds
				// not yet configured remain, and adds its label once; for example, two sources
				// labelled "A" and one labelled "B" give existinglabels ["A","B"].
				for (final ITRSDescription trs : new DataSources(dbconfig, hashCache, blobCache).getDataSources().keySet()) {
					discoveredTrsMap.remove(trs.getUrl());
					if (!existingLabels.contains(trs.getLabel())) {
						existingLabels.add(trs.getLabel());
					}
				}
				// Sorting gives the client a stable, alphabetical label list regardless of the
				// order DataSources returns.
				Collections.sort(existingLabels);
				JSONArray existingLabelsArray = new JSONArray(existingLabels.size());
				existingLabelsArray.addAll(existingLabels);

				JSONArray discovered = new JSONArray(discoveredTrsMap.size());
				JSONArray  discoveredNames = new JSONArray(discoveredTrsMap.size());
				// Keys are sorted first so discovered and discoverednames are parallel arrays in
				// URL order: discoverednames[i] is the title of discovered[i].
				List<String> keys = new ArrayList<String>(discoveredTrsMap.keySet());
				Collections.sort(keys);
				for (String curTrs : keys) {
					discovered.add(curTrs);
					discoveredNames.add(discoveredTrsMap.get(curTrs));
				}

				json.put("discovered", discovered);
				json.put("discoverednames", discoveredNames);
				json.put("existinglabels", existingLabelsArray);

			} else {
				// Without a discovery helper only this flag is sent; the count and the arrays are
				// absent.
				json.put("discoveryAvailable", false);
			}

			response.setStatus(HttpServletResponse.SC_OK);
			response.setContentType("text/json");
			response.getWriter().write(json.toString(false));
			response.flushBuffer();
			return;
		}
	    // Reached when neither a url nor datasources=true was given.
	    send400Response(Messages.getClientString("TRSConfigServlet.missingTrsUrl", request), response); //$NON-NLS-1$

	}

    @Override
    public void doPost(final HttpServletRequest request,
            final HttpServletResponse response) throws ServletException, IOException
            {

        final ServletContext sc = getServletContext();
        final ILQEDatabaseConfiguration dbconfig = SCUtil.lookupConfigByName(sc, "lqe.config");
        final ICache<String, String> hashCache = (ICache<String, String>) sc.getAttribute("lqe.hashCache");
        final ICache<String, byte[]> blobCache = (ICache<String, byte[]>) sc.getAttribute("lqe.blobCache");

        // The body is decoded as UTF-8 no matter what charset the request declares.
        JSONObject json = JSONObject.parse(new InputStreamReader(request.getInputStream(), "UTF-8"));
        // validateJson writes its own error response, so the handler only stops here; every cast
        // and parse below depends on the checks it has passed.
        if ( !validateJson(request, response, json) )  {
            return;
        }

        // extract the params from the json
        final String dataSourceUrl = ((String)json.get("dataSourceUrl")).trim();
        final String dataSourceLabel = ((String)json.get("dataSourceLabel")).trim();
        // The schedule is optional and, when present, is epoch milliseconds that validateJson has
        // confirmed to be a Long.
        final Date schedule = json.containsKey("schedule") ? new Date(((Long) json.get("schedule")).longValue()) : null;
        // validateJson has already checked that these three strings parse as longs.
        final Long refreshRate = Long.parseLong((String)json.get("refreshRate"));
        final Integer baseThreads = Integer.parseInt((String) json.get("baseThreads"));
        final Integer changelogThreads = Integer.parseInt((String) json.get("changelogThreads"));
        final Boolean continueAfterSkipped = (Boolean) json.get("continueAfterSkipped");

        // Built before the conflict check, so an auth setup error throws even when the URL would
        // be rejected as a duplicate.
        Map<String, String> authProps = getAuthPropsFromJson(json, sc, dataSourceUrl);

        // perform an instance lookup to the TRSDescription to see whether the URL already exists. If it does, report the error.
        ITRSDescription existingTrs = TRSDescription.instance(dataSourceUrl, dbconfig, hashCache, blobCache);
        // A description already stored under this URL gets 409 with a localized error and nothing
        // is written.
        if (existingTrs != null) {
            response.setStatus(HttpServletResponse.SC_CONFLICT);
            response.setContentType("text/json");
            JSONObject errJson = new JSONObject();
            errJson.put("error", MessageFormat.format(Messages.getClientString("TRSConfigServlet.trsUrlConflict", request), "Lifecycle Query Engine")); //$NON-NLS-1$
            response.getWriter().write(errJson.toString(false));
            response.flushBuffer();

        } else {

            TRSDescriptionEntity trs = new TRSDescriptionEntity();
            trs.setUrl(dataSourceUrl);
            trs.setLabel(dataSourceLabel);
            trs.setRefreshRate(refreshRate);
            trs.setMaxThreadsBase(baseThreads);
            trs.setMaxThreadsChangeLog(changelogThreads);
            trs.setAuthProperties(authProps);
            // skipAll and the default retry settings are fixed by the server; the client cannot
            // choose them.
            trs.setSkipAll(true);
            trs.setRetryableErrorTypes(IndexerConstants.DEFAULT_RETRYABLES);
            trs.setRetryParams(IndexerConstants.DEFAULT_RETRY_PARAMS);
            trs.setContinueWithUpdate(continueAfterSkipped);

            // A new source starts needing an initial index, with no change-log processing and not
            // paused.
            TRSStateEntity state = new TRSStateEntity();
            state.setInitialIndexingRequired(true);
            state.setChangeLogProcessingInProgress(false);
            state.setPaused(false);
            // The initial index runs as a NOTSTARTED operation carrying the optional schedule in
            // milliseconds, or null when none was sent.
            IOperation op = new Operation("INITIALINDEX", "NOTSTARTED", schedule == null ? null : Long.valueOf(schedule.getTime()), null);
            // The state is created before the description, both under the same URL key.
            TRSState.create(dataSourceUrl, state, op, dbconfig, hashCache, blobCache);
            TRSDescription.create(trs, dbconfig, hashCache, blobCache);

            // Success replies with 200 and no body.
            response.setStatus(HttpServletResponse.SC_OK);
        }
    }

    /**
     * Maps the validated authType onto the stored auth-property keys. JTS_PRECONFIGURED requires
     * the application's lqe.authType to be lqe.auth.type.jtsdelegated, otherwise it throws
     * IllegalStateException. It copies the OAuth settings from configuration and discovery and
     * adds a rewrite-pattern only when the target is not delegated. JLIP_PROXY adds a proxy
     * rewrite-pattern, OAUTH copies the five client fields, NO_AUTH and JLIP_SSO set only
     * auth-type, and any other value throws IllegalArgumentException.
     */
    private Map<String, String> getAuthPropsFromJson(JSONObject json, final ServletContext sc, String dataSourceUrl)
            throws IOException {
        Configuration config = (Configuration)sc.getAttribute("lqe.configuration");
        Map<String, String> props = new HashMap<String, String>();

        // extract the auth params
        final String authType = (String) json.get("authType");
        if (authType.equals("JTS_PRECONFIGURED")) { //$NON-NLS-1$
            if (!"lqe.auth.type.jtsdelegated".equals(config.getString("lqe.authType"))) { //$NON-NLS-1$
                // The message shows the configured value, or null when it is unset.
                throw new IllegalStateException("Unknown application auth type in config: " + (config.getString("lqe.authType") == null ? null : config.getString("lqe.authType"))); //$NON-NLS-1$
            }

            props.put("auth-type", "jts-preconfigured");

            // The discovery helper attribute is cast to JtsDiscoveryHelper here, unlike doGet
            // which uses only the IDiscoveryHelper interface.
            JtsDiscoveryHelper dh = (JtsDiscoveryHelper)sc.getAttribute("lqe.discoveryHelper"); //$NON-NLS-1$

            // The OAuth entries are added before the delegation check because isAuthDelegatedToJTS
            // compares against these three token URLs in props.
            props.putAll(getJtsOAuthProps(dh));

            // When the target's own rootservices advertise the same three OAuth URLs, no proxy
            // rewrite is stored.
            if (!isAuthDelegatedToJTS(dh, props, dataSourceUrl))
                props.put("rewrite-pattern", getJtsProxyRewritePattern(dh));

        } else if (authType.equals("JLIP_SSO")){
            props.put("auth-type", "jlip-sso");

        } else if (authType.equals("JLIP_PROXY")){
            props.put("auth-type", "jlip-proxy");
            JlipAuthServerDiscoveryHelper asdh = JlipDiscoveryUtil.getASDiscoveryHelper(sc);
            // For a proxy endpoint P the pattern becomes "P?uri={0}", with {0} marking where the
            // target URI is placed.
            props.put("rewrite-pattern", asdh.getProxyEndpoint()+"?uri={0}");

        } else if (authType.equals("OAUTH")) {
            props.put("auth-type", "oauth10a");
            props.put("oauth-consumer-key", (String)json.get("oauthConsumerKey"));
            props.put("oauth-consumer-secret", (String)json.get("oauthConsumerSecret"));
            props.put("oauth-request-token-url", (String)json.get("oauthRequestTokenUrl"));
            props.put("oauth-user-authorization-url", (String)json.get("oauthUserAuthorizationUrl"));
            props.put("oauth-access-token-url", (String)json.get("oauthAccessTokenUrl"));

        } else if (authType.equals("NO_AUTH")) {
            props.put("auth-type", "noauth");

        } else {
            throw new IllegalArgumentException("Unknown auth type: " +  (authType == null ? "null" : authType));
        }
        return props;
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, after sending exactly one
     * error response; returns true only when every check passes. Callers then cast and parse
     * fields without further checks. The JLIP_PROXY check needs the discovery helper from the
     * context and reports a missing endpoint as 500 because the fault lies in server setup, not in
     * the request.
     */
    private boolean validateJson(HttpServletRequest request,
            HttpServletResponse response, JSONObject json) throws IOException {
        // some quick validation
        if (!json.containsKey("dataSourceUrl") || !(json.get("dataSourceUrl") instanceof String) || ((String)json.get("dataSourceUrl")).trim().length() == 0) {
            send400Response(Messages.getClientString("TRSConfigServlet.missingTrsUrl", request), response); //$NON-NLS-1$
            return false;
        } else {
            try {
                // Building a URL rejects unknown protocols with MalformedURLException, and toURI
                // rejects characters that are invalid in a URI with URISyntaxException; both
                // produce the same 400 message.
                @SuppressWarnings("deprecation")
                URL testUrl = new URL((String)json.get("dataSourceUrl"));
                URI testUri = testUrl.toURI();
                //Require protocol and authority to be present
                if (testUri.isAbsolute() == false || testUri.getAuthority() == null) {
                    send400Response(
                            MessageFormat.format(Messages.getClientString("TRSConfigServlet.malformedUrlException", request),
                                                 "Lifecycle Query Engine"),
                                         response);
                    return false;
                }
            } catch (MalformedURLException e) {
                send400Response(
                            MessageFormat.format(Messages.getClientString("TRSConfigServlet.malformedUrlException", request),
                                                 "Lifecycle Query Engine"),
                                         response);
                return false;
            } catch (URISyntaxException e) {
                send400Response(
                        MessageFormat.format(Messages.getClientString("TRSConfigServlet.malformedUrlException", request),
                                             "Lifecycle Query Engine"),
                                     response);
                return false;
            }
        }
        // The label must be a non-blank String, and the trimmed label must contain no double quote
        // or backslash.
        if (!json.containsKey("dataSourceLabel") || !(json.get("dataSourceLabel") instanceof String) || ((String)json.get("dataSourceLabel")).trim().length() == 0) {
            send400Response(Messages.getClientString("TRSConfigServlet.missingTrsLabel", request), response); //$NON-NLS-1$
            return false;
        } else {
            String label = (String)json.get("dataSourceLabel");
            label = label.trim();
            if (label.contains("\"") || label.contains("\\")) {
                send400Response(Messages.getClientString("TRSConfigServlet.invalidTRSLabel", request), response); //$NON-NLS-1$
                return false;
            }
        }
        // The schedule is optional, but when present it must be a Long; any other type is
        // rejected.
        if (json.containsKey("schedule") && !(json.get("schedule") instanceof Long)) {
            send400Response(Messages.getClientString("TRSConfigServlet.invalidSchedule", request), response); //$NON-NLS-1$
            return false;
        }
        if (!json.containsKey("authType") || !(json.get("authType") instanceof String)) {
            send400Response(Messages.getClientString("TRSConfigServlet.invalidAuthType", request), response); //$NON-NLS-1$
            return false;
        }
        String authType = (String)json.get("authType");
        // String.matches requires the whole value to equal one of the five names, so "OAUTH2" or a
        // lower-case "oauth" fails.
        if (authType.matches("JLIP_SSO|JLIP_PROXY|JTS_PRECONFIGURED|OAUTH|NO_AUTH") == false) { //$NON-NLS-1$
            send400Response(Messages.getClientString("TRSConfigServlet.invalidAuthType", request), response); //$NON-NLS-1$
            return false;
        }
        // OAUTH requires all five client fields to be non-blank strings; one missing field rejects
        // the whole request with the same message.
        if (authType.equals("OAUTH")) { //$NON-NLS-1$
            if (!json.containsKey("oauthConsumerKey") || !(json.get("oauthConsumerKey") instanceof String) || ((String)json.get("oauthConsumerKey")).trim().length() == 0 ||
                !json.containsKey("oauthConsumerSecret") || !(json.get("oauthConsumerSecret") instanceof String) || ((String)json.get("oauthConsumerSecret")).trim().length() == 0 ||
                !json.containsKey("oauthRequestTokenUrl") || !(json.get("oauthRequestTokenUrl") instanceof String) || ((String)json.get("oauthRequestTokenUrl")).trim().length() == 0 ||
                !json.containsKey("oauthUserAuthorizationUrl") || !(json.get("oauthUserAuthorizationUrl") instanceof String) || ((String)json.get("oauthUserAuthorizationUrl")).trim().length() == 0 ||
                !json.containsKey("oauthAccessTokenUrl") || !(json.get("oauthAccessTokenUrl") instanceof String) || ((String)json.get("oauthAccessTokenUrl")).trim().length() == 0 ) {
                send400Response(Messages.getClientString("TRSConfigServlet.invalidOAuthParams", request), response); //$NON-NLS-1$
                return false;
            }
        } else if (authType.equals("JLIP_PROXY")) { //$NON-NLS-1$
            // The proxy endpoint is checked here so getAuthPropsFromJson can later append
            // "?uri={0}" to it.
            JlipAuthServerDiscoveryHelper asdh = JlipDiscoveryUtil.getASDiscoveryHelper(request.getServletContext());
            if (asdh.getProxyEndpoint() == null) {
                send500Response(MessageFormat.format(Messages.getClientString("TRSConfigServlet.missingJlipProxyEndpoint", request), //$NON-NLS-1$
                                                     asdh.getUrl(), "Lifecycle Query Engine"),  //$NON-NLS-1$
                        response);
                return false;
            }
        }
        // continueAfterSkipped is mandatory and must be a real Boolean, not the string "true".
        if (!json.containsKey("continueAfterSkipped") || !(json.get("continueAfterSkipped") instanceof Boolean)) {
            send400Response(Messages.getClientString("TRSConfigServlet.invalidContinueAfterSkipped", request), response); //$NON-NLS-1$
            return false;
        }
        // The numeric fields arrive as strings: "10" passes, while "ten", "" or a JSON number is
        // rejected with 400.
        if (!json.containsKey("refreshRate") || !(json.get("refreshRate") instanceof String)) {
            send400Response(Messages.getClientString("TRSConfigServlet.invalidRefresh", request), response); //$NON-NLS-1$
            return false;
        } else {
            try {
                Long.parseLong((String)json.get("refreshRate"));
            } catch (NumberFormatException e) {
                send400Response(Messages.getClientString("TRSConfigServlet.invalidRefresh", request), response); //$NON-NLS-1$
                return false;
            }
        }
        if (!json.containsKey("baseThreads") || !(json.get("baseThreads") instanceof String)) {
            send400Response(Messages.getClientString("TRSConfigServlet.invalidBaseThreads", request), response); //$NON-NLS-1$
            return false;
        } else {
            try {
                Long.parseLong((String)json.get("baseThreads"));
            } catch (NumberFormatException e) {
                send400Response(Messages.getClientString("TRSConfigServlet.invalidBaseThreads", request), response); //$NON-NLS-1$
                return false;
            }
        }
        if (!json.containsKey("changelogThreads") || !(json.get("changelogThreads") instanceof String)) {
            send400Response(Messages.getClientString("TRSConfigServlet.invalidChangeLogThreads", request), response); //$NON-NLS-1$
            return false;
        } else {
            try {
                Long.parseLong((String)json.get("changelogThreads"));
            } catch (NumberFormatException e) {
                send400Response(Messages.getClientString("TRSConfigServlet.invalidChangeLogThreads", request), response); //$NON-NLS-1$
                return false;
            }
        }
        return true;
    }

	@Override
	public void doPut(final HttpServletRequest request,
			final HttpServletResponse response) throws ServletException,
			IOException {
	    // Same context lookups as doGet and doPost.
	    final ServletContext sc = getServletContext();
        final ILQEDatabaseConfiguration dbconfig = SCUtil.lookupConfigByName(sc, "lqe.config");
        final ICache<String, String> hashCache = (ICache<String, String>) sc.getAttribute("lqe.hashCache");
        final ICache<String, byte[]> blobCache = (ICache<String, byte[]>) sc.getAttribute("lqe.blobCache");

        //Get the URL as a query parameter since the PUT HTTP method usually just implies replacing an entire the resource at the URL location
        String dataSourceUrl = request.getParameter("url");
        // The source is named by the url query parameter, and a missing one is answered before the
        // body is read.
        if (dataSourceUrl == null || dataSourceUrl.isEmpty()) {
            send400Response(Messages.getClientString("TRSConfigServlet.missingTrsUrl", request), response); //$NON-NLS-1$
            return;
        }

        // The query value overwrites any dataSourceUrl in the body, so validateJson checks the URL
        // from the query and a body URL can never rename a source.
        JSONObject json = JSONObject.parse(new InputStreamReader(request.getInputStream(), "UTF-8"));
        //Need to stuff the URL into the JSON since it doesn't come in the original JSON from the client
        json.put("dataSourceUrl", dataSourceUrl);

        if ( !validateJson(request, response, json) )  {
            return;
        }

        /*
         * We allow label, refresh rate, thread counts, auth properties and continue after skipped to be changed.
         * We can't change URL because that would make it something different.
         * We don't have a way to pass the hidden secret back in for the oAuth params.  So, if we are updating values on a resource that uses oAuth, we have to show a "Hidden Secret"
         * value in place of the actual oAuth secret.  Then, if when they hit update that still contains our "Hidden Secret" then we just reuse the existing value
         * If there wasn't previously an oAuth secret, then we would still put in the "Hidden Secret" string, and storing that is all good.
         */
        final String dataSourceLabel = ((String)json.get("dataSourceLabel")).trim();
        // These parses rely on the checks validateJson has just passed.
        final Long refreshRate = Long.parseLong((String)json.get("refreshRate"));
        final Integer baseThreads = Integer.parseInt((String) json.get("baseThreads"));
        final Integer changelogThreads = Integer.parseInt((String) json.get("changelogThreads"));
        final Boolean continueAfterSkipped = (Boolean) json.get("continueAfterSkipped");

        // Computed before the existence check, so an auth setup error throws even for an unknown
        // source.
        Map<String, String> authProps = getAuthPropsFromJson(json, sc, dataSourceUrl);

        // perform an instance lookup to the TRSDescription to see whether the URL already exists
        ITRSDescription trs = TRSDescription.instance(dataSourceUrl, dbconfig, hashCache, blobCache);
        // An unknown URL gets 400 with an error body, not 404 as in doGet.
        if (trs == null) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            response.setContentType("text/json");
            JSONObject errJson = new JSONObject();
            errJson.put("error", Messages.getClientString("TRSConfigServlet.missingTrs", request));
            response.getWriter().write(errJson.toString(false));
            response.flushBuffer();

        } else {

            // Only the consumer secret is treated this way; the consumer key and token URLs from
            // the body always replace the stored values.
            if (HIDDEN_SECRET.equals(authProps.get("oauth-consumer-secret"))) {
                //If we are about to update the auth parameters to contain our "Hidden Secret" string,
                //it means that we should just preserve the exisitng secret.  Update the map with the current
                //value of the secret in the DB
                authProps.put("oauth-consumer-secret", trs.getAuthProperties().get("oauth-consumer-secret"));
            }

            // The same fixed skipAll and default retry settings as doPost are applied, so an
            // update resets any other values to these defaults.
            trs.setLabel(dataSourceLabel);
            trs.setRefreshRate(refreshRate);
            trs.setMaxThreadsBase(baseThreads);
            trs.setMaxThreadsChangeLog(changelogThreads);
            trs.setAuthProperties(authProps);
            trs.setSkipAll(true);
            trs.setRetryableErrorTypes(IndexerConstants.DEFAULT_RETRYABLES);
            trs.setRetryParams(IndexerConstants.DEFAULT_RETRY_PARAMS);
            trs.setContinueWithUpdate(continueAfterSkipped);

            // Success replies with 200 and no body.
            response.setStatus(HttpServletResponse.SC_OK);
        }
	}

	@Override
	public void doDelete(final HttpServletRequest request,
			final HttpServletResponse response) throws ServletException,
			IOException {
		// Same context lookups as the other handlers.
		final ServletContext sc = getServletContext();
        final ILQEDatabaseConfiguration dbconfig = SCUtil.lookupConfigByName(sc, "lqe.config");
        final ICache<String, String> hashCache = (ICache<String, String>) sc.getAttribute("lqe.hashCache");
        final ICache<String, byte[]> blobCache = (ICache<String, byte[]>) sc.getAttribute("lqe.blobCache");

		// The URL comes from the JSON body here, unlike doPut, which reads it from the query
		// string.
		JSONObject obj = JSONObject.parse(new InputStreamReader(request.getInputStream(), "UTF-8"));

		// A body without dataSourceUrl gets a bare 400 with no error message.
		if (obj.containsKey("dataSourceUrl")) {
			Date schedule = null;
			// The schedule is used only when it is a Long of 0 or more; -1, a negative number or
			// another type leaves it null.
			if (obj.containsKey("schedule")) {
				final Object object = obj.get("schedule");
				if (object instanceof Long) {
					final Long lv = (Long) object;
					if (lv > -1) {
						schedule = new Date(lv);
					}
				}
			}

			// The value is cast directly, so a non-string dataSourceUrl fails with
			// ClassCastException instead of a 400.
			final String dataSourceUrl = (String) obj.get("dataSourceUrl");

			//We can't remove a TRS that doesn't exist
			TRSState trsState = TRSState.instance(dataSourceUrl, dbconfig,
					hashCache, blobCache);
			// The state lookup decides existence, even on the force path that then removes the
			// description.
			if (trsState == null) {
			    send400Response(Messages.getClientString("TRSConfigServlet.missingTrs", request), response); //$NON-NLS-1$
			    return;
			}

			//Allow the client to forcibly remove a TRS's configuration even if its in the middle of operation
			Object force = obj.get("force");
			// Only a Boolean true forces removal; the string "true" or an absent key schedules a
			// REMOVE operation instead.
			if (force instanceof Boolean && ((Boolean) force) == true) {
				DataSources dataSources = new DataSources(dbconfig, hashCache, blobCache);

				ITRSDescription trs = TRSDescription.instance(dataSourceUrl, dbconfig,
						hashCache, blobCache);

				// The forced path removes the description through DataSources right away and
				// ignores any schedule.
				dataSources.remove(trs);
			} else {
				// REMOVE is queued as NOTSTARTED with the optional schedule in milliseconds.
				final IOperation operationToSchedule = new Operation("REMOVE", "NOTSTARTED", schedule == null ? null
						: Long.valueOf(schedule.getTime()), null);
				//We will always overwrite a previously set operation with a remove operation
				trsState.setRequestedOperation(operationToSchedule);
			}

			// Both paths reply 200 with no body.
			response.setStatus(HttpServletResponse.SC_OK);

		} else {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		}

	}

    /**
     * {0} marks the target URL and {1} the callback URI, appended to the proxy URL found by
     * discovery.
     */
    private String getJtsProxyRewritePattern(JtsDiscoveryHelper dh)
            throws IOException {
        return dh.getJfamProxyUrl() + "?url={0}&callback_uri={1}";  //$NON-NLS-1$
    }

    /**
     * The consumer key and secret come from the application configuration, while the three token
     * endpoints come from the provider properties the discovery helper reports.
     */
    private Map<String, String> getJtsOAuthProps(JtsDiscoveryHelper jtsDiscoveryHelper)
            throws IOException {
        Map<String, String> oauth = new HashMap<String, String>();
        Configuration c = (Configuration)this.getServletContext().getAttribute("lqe.configuration");
        oauth.put("oauth-consumer-key", c.getString("jts.consumerKey"));
        oauth.put("oauth-consumer-secret", c.getString("jts.consumerSecret"));
        OAuthProviderProperties provider = jtsDiscoveryHelper.getOAuthProviderProperties();
        oauth.put("oauth-request-token-url", provider.requestTokenURL);
        oauth.put("oauth-user-authorization-url", provider.userAuthorizationURL);
        oauth.put("oauth-access-token-url", provider.accessTokenURL);
        return oauth;
    }

    /**
     * Treats the target as delegated when one context root is a prefix of trsUrl and its
     * rootservices document lists the same three OAuth URLs as jtsProps. For example, a root R
     * matches R/trs, and the first qualifying root returns true. Any exception while loading or
     * reading a document skips that root, and returns false when no root qualifies.
     */
    private boolean isAuthDelegatedToJTS(JtsDiscoveryHelper jtsDiscoveryHelper,
            Map<String, String> jtsProps, String trsUrl) throws IOException {
        Map<String, String> rootServicesMap = jtsDiscoveryHelper.getAppRootServicesMap();
        for (String contextRoot : rootServicesMap.keySet()) {
            // A plain string prefix test, so several roots may match; each is tried until one
            // qualifies.
            if (trsUrl.startsWith(contextRoot)) {
                String rootservices = rootServicesMap.get(contextRoot);
                if (rootservices != null) {
                    try {
                        Model rsModel = RootServicesHelper.getModelFromRootServices(rootservices);
                        String reqTokenUrl = null, authUrl = null, accessTokenUrl = null;
                        NodeIterator reqTokenIterator = rsModel.listObjectsOfProperty(rsModel.getProperty("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "oauthRequestTokenUrl"));
                        // Only the first object of each property is read; a literal value makes
                        // asResource throw, which is caught below.
                        if (reqTokenIterator.hasNext()) reqTokenUrl = reqTokenIterator.next().asResource().getURI();
                        NodeIterator userAuthIterator = rsModel.listObjectsOfProperty(rsModel.getProperty("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "oauthUserAuthorizationUrl"));
                        if (userAuthIterator.hasNext()) authUrl = userAuthIterator.next().asResource().getURI();
                        NodeIterator accessTokenIterator = rsModel.listObjectsOfProperty(rsModel.getProperty("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "oauthAccessTokenUrl"));
                        if (accessTokenIterator.hasNext()) accessTokenUrl = accessTokenIterator.next().asResource().getURI();
                        // A URL missing from the document stays null, and equals then returns
                        // false, so that root does not count as delegated.
                        if (jtsProps.get("oauth-request-token-url").equals(reqTokenUrl) &&
                                jtsProps.get("oauth-user-authorization-url").equals(authUrl) &&
                                jtsProps.get("oauth-access-token-url").equals(accessTokenUrl))
                            // auth to this context is delegated to JTS
                            return true;
                    } catch (Exception e) {
                        // try next context root
                    }
                }
            }
        }
        return false;
    }

    /**
     * Writes a 400 reply whose body is {"error": message}, then flushes so the response is
     * committed.
     */
    private void send400Response(String message, HttpServletResponse response) throws IOException {
        response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        response.setContentType("text/json");
        JSONObject errObj = new JSONObject();
        errObj.put("error", message);
        response.getWriter().write(errObj.toString(false));
        response.flushBuffer();
    }

    private void send500Response(String message, HttpServletResponse response) throws IOException {
        // Same JSON error shape as send400Response, but with status 500, for configuration faults
        // on the server side.
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR); //500
        response.setContentType("text/json");
        JSONObject errObj = new JSONObject();
        errObj.put("error", message);
        response.getWriter().write(errObj.toString(false));
        response.flushBuffer();
    }

    /**
     * Lists the four HTTP methods this servlet implements.
     */
    @Override
    protected String[] getAllowedMethods() {
        return new String[]{"GET", "POST", "PUT", "DELETE"};
    }

}
