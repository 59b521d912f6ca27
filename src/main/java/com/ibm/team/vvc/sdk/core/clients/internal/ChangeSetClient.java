/*
 * Client for change set operations against the server's changesets endpoint, built on the
 * inherited AbstractVvcClient helpers (get, getJson, doGet, doPost) and the executor they share.
 * Lookups build URLs under the changesets segment and pass a response handler that returns the
 * body text on 200, returns null on 404, and throws VvcRuntimeException for any other status.
 * Actions such as commit, rename, complete and reverse POST a small JSON body from
 * buildActionRequest to the change set URI itself, and commit and reverse also name the target
 * workspace in a header. Creation returns a ChangeSetAndConfiguration whose models are fetched
 * lazily on first access and then cached.
 */
package com.ibm.team.vvc.sdk.core.clients.internal;

import com.ibm.team.vvc.sdk.IRequestExecutor;
import com.ibm.team.vvc.sdk.core.http.internal.HttpUtils;
import com.ibm.team.vvc.sdk.core.http.internal.ResponseHandler;
import com.ibm.team.vvc.sdk.core.http.internal.ResponseHandlerAdapter;
import com.ibm.team.vvc.sdk.core.models.internal.VvcRuntimeException;
import com.ibm.team.vvc.sdk.internal.Logger;
import com.ibm.team.vvc.sdk.util.HttpUtil;
import com.ibm.team.vvc.shared.common.json.JSONSerializer;
import com.ibm.team.vvc.shared.common.util.UrlUtils;
import com.ibm.team.vvc.shared.core.models.BulkMapping;
import com.ibm.team.vvc.shared.core.models.BulkMappings;
import com.ibm.team.vvc.shared.core.models.ChangeSet;
import com.ibm.team.vvc.shared.core.models.ChangeSetInfo;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;
import com.ibm.team.vvc.shared.core.models.Point;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.codehaus.jackson.JsonNode;

/**
 * Typed on ChangeSet so the inherited get(uri) yields ChangeSet models; the nested helpers reuse
 * this instance's executor and fronting name.
 */
public class ChangeSetClient extends AbstractVvcClient<ChangeSet> {

    /**
     * Relative path segment under which the query, history and resource-select URLs are built;
     * those methods use this constant directly, while create uses getFrontingName().
     */
    public static final String CHANGESET_FRONTING_NAME = "changesets";

    /**
     * Query parameter name that getChangesetsForUser always sends with the value "true".
     */
    public static final String INCLUDE_CREATED_QUERY_PARAM = "includeCreated";

    /**
     * Non-static inner class, so each instance calls back into the enclosing client's get,
     * getChangeSetConfiguration and executor; the URI fields may be set while the model fields
     * stay null until a getter asks for them.
     */
    public class ChangeSetAndConfiguration {

        public String changeSetUri;

        public String configurationUri;

        /**
         * Cached model; a null here, or a cached value without a concept, makes getChangeSet fetch
         * again.
         */
        private ChangeSet changeSet;

        private ConfigurationResource configuration;

        public ChangeSetAndConfiguration(String changeSetUri) {
            this.changeSetUri = changeSetUri;
        }

        /**
         * Used by create with both URIs read from response headers; only the URIs are stored and
         * nothing is fetched until a getter is called.
         */
        public ChangeSetAndConfiguration(String changeSetUri, String configurationUri) {
            this.changeSetUri = changeSetUri;
            this.configurationUri = configurationUri;
        }

        public ChangeSetAndConfiguration(ChangeSet changeSet) {
            this.changeSetUri = changeSet.getUri();
            this.changeSet = changeSet;
        }

        /**
         * Returns the cached change set only if it has a concept, otherwise refetches by URI
         * through the outer client; if that fetch yields null, the next call tries again.
         */
        public ChangeSet getChangeSet() {
            // fetch the change set again when it is missing or has no concept
            if (this.changeSet == null || this.changeSet.getChangesetConcept() == null) {
                this.changeSet = get(changeSetUri);
            }
            return this.changeSet;
        }

        /**
         * Resolves the configuration URI by querying the server with this change set URI, then
         * loads that resource; the result is cached, so both requests repeat only while the loaded
         * configuration is null.
         */
        public ConfigurationResource getConfiguration() {
            if (this.configuration == null) {
                String configurationUri = getChangeSetConfiguration(this.changeSetUri);
                this.configuration = new ConfigurationResourceClient(executor).get(configurationUri);
            }
            return this.configuration;
        }
    }

    public ChangeSetClient(IRequestExecutor executor) {
        super(executor, ChangeSet.class);
    }

    /**
     * Both arguments are required and travel as URL query parameters (configuration, then name),
     * not in a request body.
     */
    public ChangeSetAndConfiguration create(String title, String configurationUri) {
        if (title == null) {
            throw new IllegalArgumentException("title is null");
        }

        if (configurationUri == null) {
            throw new IllegalArgumentException("configurationUri is null");
        }

        String url = getFullUrl(getFrontingName(), true);
        url = UrlUtils.appendParamToUrl(url, "configuration", configurationUri, true);
        url = UrlUtils.appendParamToUrl(url, "name", title, true);

        final HttpPost request = new HttpPost(url);

        // Only 201 Created is accepted; the new change set URI comes from the Location header and
        // its configuration URI from a configurationUri header.
        return doPost(request, new ResponseHandlerAdapter<ChangeSetAndConfiguration>() {

            public boolean isValid(int statusCode) {
                if (statusCode == HttpStatus.SC_CREATED) {
                    return true;
                }
                return false;
            }

            public ChangeSetAndConfiguration getValue(HttpRequest request, HttpResponse response) {
                String changeSetUri = ChangeSetClient.this.getHeaderValue(response, "Location");
                String configurationUri = ChangeSetClient.this.getHeaderValue(response, "configurationUri");

                return new ChangeSetAndConfiguration(changeSetUri, configurationUri);
            }
        });
    }

    /**
     * Deserializes change sets as ChangeSetInfo instead of ChangeSet while borrowing the outer
     * client's fronting name, so getById resolves ids under the same path.
     */
    private class ChangeSetInfoClient extends AbstractVvcClient<ChangeSetInfo> {

        public ChangeSetInfoClient(IRequestExecutor executor) {
            super(executor, ChangeSetInfo.class);
        }

        @Override
        public synchronized String getFrontingName() {

            return ChangeSetClient.this.getFrontingName();
        }
    }

    /**
     * A new ChangeSetInfoClient is built on every call; nothing is cached.
     */
    public ChangeSetInfo getChangeset(String changesetId) {
        if (changesetId == null) {
            throw new IllegalArgumentException("changesetId is null");
        }

        return new ChangeSetInfoClient(executor).getById(changesetId);
    }

    /**
     * Follows the change set to its end point, then the point's purpose to a workspace URI; a null
     * at any step returns null instead of throwing.
     */
    public String getEndPointConfigurationUri(String changeSetUri) {
        ChangeSet changeSet = get(changeSetUri);
        if (changeSet != null) {
            Point endPoint = new PointClient(executor).get(changeSet.getEndPoint());
            if (endPoint != null) {
                String purpose = endPoint.getPurpose();
                if (purpose != null) {
                    return new ConfigurationResourceClient(executor).getWorkspaceFromPurposeEnum(purpose);
                }
            }
        }

        return null;
    }

    /**
     * Inverse of getChangeSetConfiguration: queries with the key changesetConfiguration and
     * returns the raw response body, or null on 404.
     */
    public String getFromConfiguration(String changesetConfigurationUri) {
        return query("changesetConfiguration", changesetConfigurationUri);
    }

    public String getChangeSetConfiguration(String changesetUri) {
        if (changesetUri == null) {
            throw new IllegalArgumentException("changesetUri is null");
        }

        return query("changeset", changesetUri);
    }

    /**
     * Builds the relative URL changesets/<id>/selects, for id "42" that is changesets/42/selects,
     * and returns the body as text or null on 404.
     */
    public String getChangesetResources(String changesetId) {
        if (changesetId == null) {
            throw new IllegalArgumentException("changesetId is null");
        }

        String url = UrlUtils.appendSegmentToUrl(CHANGESET_FRONTING_NAME, changesetId);
        url = UrlUtils.appendSegmentToUrl(url, "selects");

        return doGet(url, true, "*/*", new ResponseHandler<String>() {

            public String handle(HttpRequest request, HttpResponse response) {
                switch (response.getStatusLine().getStatusCode()) {
                case HttpStatus.SC_OK:
                    return HttpUtils.entityToString(response);
                case HttpStatus.SC_NOT_FOUND:
                    return null;
                default:
                    throw new VvcRuntimeException(request, response);
                }
            }
        });
    }

    /**
     * Returns the changes of the changeset. The result contains a mapping from
     * concept uri to version uri of the changed concept.
     * 
     * @param changesetUri
     *            The changeset for which to retrieve the changes.
     * 
     * @return The changes in the changeset or null if no mappings were
     *         returned.
     */
    public Map<String, String> getChangeSetMappings(String changesetUri) {
        if (changesetUri == null) {
            throw new IllegalArgumentException("changesetUri is null");
        }

        JsonNode rootNode = getJson(UrlUtils.appendSegmentToUrl(changesetUri, "mappings"), false);
        if (rootNode == null) {
            return null;
        }

        // Presized to the field count; each field name is a concept URI and its text value the
        // version URI, so {"c1":"v1"} maps c1 to v1, while a non-text value gives a null version.
        Map<String, String> mappings = new HashMap<String, String>(rootNode.size());

        Iterator<String> concepts = rootNode.getFieldNames();
        while (concepts.hasNext()) {
            String conceptUri = concepts.next();
            String versionUri = rootNode.get(conceptUri).getTextValue();
            mappings.put(conceptUri, versionUri);
        }

        return mappings;
    }

    /**
     * Single-parameter query on resource; returns the body text or null on 404.
     */
    public String queryWithResourceUri(String resourceUri) {
        if (resourceUri == null) {
            throw new IllegalArgumentException("resourceUri is null");
        }

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("resource", resourceUri);

        return this.query(paramsMap);
    }

    public String getChangesetsForUser(String configurationUri, String userUri) {
        if (configurationUri == null) {
            throw new IllegalArgumentException("configurationUri is null");
        }

        if (userUri == null) {
            throw new IllegalArgumentException("userUri is null");
        }

        // All three parameters are always sent, with includeCreated fixed to "true".
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("configuration", configurationUri);
        paramsMap.put("user", userUri);
        paramsMap.put(ChangeSetClient.INCLUDE_CREATED_QUERY_PARAM, "true");

        return this.query(paramsMap);
    }

    /*
     * variable argument list is key,value,key,value...
     */
    private String query(String... keysAndValues) {
        // Keys and values must pair up: ("changeset", uri) appends changeset=uri to
        // changesets/query, an empty call adds no parameters, and an odd count such as ("a", "b",
        // "c") throws naming "c".
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("missing value for key: " + keysAndValues[keysAndValues.length - 1]);
        }

        String url = UrlUtils.appendSegmentToUrl(CHANGESET_FRONTING_NAME, "query");

        int i = 0;
        // i advances by two per pass, so keys sit at even indices and values at odd ones.
        while (i < keysAndValues.length) {
            String key = keysAndValues[i++];
            String value = keysAndValues[i++];
            url = UrlUtils.appendParamToUrl(url, key, value, true);
        }

        return doGet(url, true, "*/*", new ResponseHandler<String>() {

            public String handle(HttpRequest request, HttpResponse response) {
                switch (response.getStatusLine().getStatusCode()) {
                case HttpStatus.SC_OK:
                    return HttpUtils.entityToString(response);
                case HttpStatus.SC_NOT_FOUND:
                    return null;
                default:
                    throw new VvcRuntimeException(request, response);
                }
            }
        });
    }

    /**
     * Same request and handler as the varargs form, but the parameters come from the map's entry
     * set, so with a HashMap their order in the URL is not fixed.
     */
    private String query(Map<String, String> paramsMap) {

        String url = UrlUtils.appendSegmentToUrl(CHANGESET_FRONTING_NAME, "query");
        Set<Entry<String, String>> entries = paramsMap.entrySet();
        for (Entry<String, String> param : entries) {
            url = UrlUtils.appendParamToUrl(url, param.getKey(), param.getValue(), true);
        }

        return doGet(url, true, "*/*", new ResponseHandler<String>() {

            public String handle(HttpRequest request, HttpResponse response) {
                switch (response.getStatusLine().getStatusCode()) {
                case HttpStatus.SC_OK:
                    return HttpUtils.entityToString(response);
                case HttpStatus.SC_NOT_FOUND:
                    return null;
                default:
                    throw new VvcRuntimeException(request, response);
                }
            }
        });
    }

    /**
     * Commits the change set into the workspace named in the VvcChangeSetTargetWorkspace header,
     * with a COMMIT action body.
     */
    public boolean commit(String changesetUri, String configurationUri) {
        if (changesetUri == null) {
            throw new IllegalArgumentException("changesetUri is null");
        }

        if (configurationUri == null) {
            throw new IllegalArgumentException("configurationUri is null");
        }

        HttpPost request = new HttpPost(changesetUri);
        request.setHeader("VvcChangeSetTargetWorkspace", configurationUri);
        final HttpEntity entity = setRequestBody(buildActionRequest("COMMIT", null), "text/plain", "UTF-8");
        request.setEntity(entity);

        return doPost(request, new ExecutorClient.PostResponseHandler<Boolean>() {

            @Override
            public boolean isValid(int statusCode) {
                // 412 Precondition Failed is accepted in addition to the base handler's valid
                // codes, so it reaches getValue and yields false; every other accepted status
                // yields true.
                if (super.isValid(statusCode) || statusCode == 412) {
                    return true;
                }
                return false;
            }

            @Override
            public Boolean getValue(HttpRequest request, HttpResponse response) {
                int statusCode = response.getStatusLine().getStatusCode();
                return statusCode != 412;
            }
        });
    }

    /**
     * The new title travels in the JSON body under VvcChangesetRenameNewName; no response handler
     * is passed.
     */
    public void rename(String changesetUri, String title) {
        if (changesetUri == null) {
            throw new IllegalArgumentException("changesetUri is null");
        }

        if (title == null) {
            throw new IllegalArgumentException("title is null");
        }

        final HttpEntity entity = setRequestBody(buildActionRequest("RENAME", title), "text/plain", "UTF-8");

        doPost(changesetUri, false, entity, null);
    }

    /**
     * Posts a COMPLETE action to the change set URI with no target header and no response handler.
     */
    public void complete(String changesetUri) {
        if (changesetUri == null) {
            throw new IllegalArgumentException("changesetUri is null");
        }

        final HttpEntity entity = setRequestBody(buildActionRequest("COMPLETE", null), "text/plain", "UTF-8");

        doPost(changesetUri, false, entity, null);
    }

    /**
     * Serializes a map holding the action and, only for RENAME, the new name; COMMIT gives just
     * action=COMMIT, and an IOException during serialization falls back to an empty JSON object.
     */
    private String buildActionRequest(String action, String newName) {
        Map<String, String> actions = new HashMap<String, String>(2);
        actions.put("action", action);
        if (action.equals("RENAME")) {
            actions.put("VvcChangesetRenameNewName", newName);
        }
        try {
            StringWriter output = new StringWriter();
            JSONSerializer.serialize(output, actions);
            return output.toString();
        } catch (IOException e) {
            return "{}";
        }
    }

    public ChangeSetAndConfiguration commitChangeSet(BulkMappings bulkMappings) {
        if (bulkMappings == null) {
            throw new IllegalArgumentException("bulkMappings is null");
        }

        // Posts the serialized bulk mappings to their own fronting name; the handler reads the new
        // change set URI from the VVcChangeSetLocation header and returns null when that header is
        // absent.
        final ChangeSetAndConfiguration change = doPost(bulkMappings.getFrontingName(), true, bulkMappings.serializeToEntity(),
                new ExecutorClient.PostResponseHandler<ChangeSetAndConfiguration>() {

                    public ChangeSetAndConfiguration getValue(HttpRequest request, HttpResponse response) {
                        String changeSetUri = HttpUtil.getHeaderValue(response, "VVcChangeSetLocation", request);
                        if (changeSetUri != null) {
                            return new ChangeSetAndConfiguration(changeSetUri);
                        }
                        return null;
                    }
                });

        // Logging only: the messages are built just when debug is on, with one concept-to-version
        // line per mapping.
        if (Logger.isDebugEnabled()) {
            String changeSetUri = change == null ? null : change.changeSetUri;
            Logger.debug("created change set %s from bulk mappings (commit %s, point %s):", toStringUri(changeSetUri),
                    bulkMappings.commitChangeSet, toStringUri(bulkMappings.point));
            for (BulkMapping mapping : bulkMappings.mappings) {
                Logger.debug("  %s --> %s", toStringUri(mapping.concept), toStringUri(mapping.version));
            }
        }

        return change;
    }

    /**
     * Reverses the change set against the given workspace, sent in the same header commit uses,
     * with a REVERSE action body.
     */
    public void reverseChangeSet(String changesetUri, String workspaceUri) {
        if (changesetUri == null) {
            throw new IllegalArgumentException("changesetUri is null");
        }

        if (workspaceUri == null) {
            throw new IllegalArgumentException("workspaceUri is null");
        }

        HttpPost request = new HttpPost(changesetUri);
        request.addHeader("VvcChangeSetTargetWorkspace", workspaceUri);

        final HttpEntity entity = setRequestBody(buildActionRequest("REVERSE", null), "text/plain", "UTF-8");

        request.setEntity(entity);

        doPost(request, null);
    }

    /**
     * Returns parsed JSON from changesets/history for one concept in one configuration;
     * onlyChangesets=true is appended only when the flag is set, otherwise the parameter is
     * omitted.
     */
    public JsonNode getChangeSetHistory(String configurationUri, String conceptUri, boolean onlyChangesets) {
        if (configurationUri == null) {
            throw new IllegalArgumentException("configurationUri is null");
        }

        if (conceptUri == null) {
            throw new IllegalArgumentException("conceptUri is null");
        }

        String url = UrlUtils.appendSegmentToUrl(CHANGESET_FRONTING_NAME, "history");
        url = UrlUtils.appendParamToUrl(url, "configurationUri", configurationUri, true);
        url = UrlUtils.appendParamToUrl(url, "conceptUri", conceptUri, true);
        if (onlyChangesets) {
            url = UrlUtils.appendParamToUrl(url, "onlyChangesets", "true", false);
        }

        return getJson(url, true);
    }

}
