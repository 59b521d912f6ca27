/*
 * Holds the settings for one TRS feed and converts them to and from UTF-8 JSON bytes, along with a
 * static check of incoming JSON. The byte[] constructor parses JSON such as toBytes or
 * toStorageBytes produce, and passes ConfigUtil the same defaults the no-arg constructor sets. The
 * three writers read the same fields. toBytesWithDefaults differs by passing a true flag to
 * ConfigUtil.put, stripping the OAuth secret and always emitting the node-operation object.
 * validateJSON needs no instance and throws JSONException for the first rule the input breaks.
 */
package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.indexer.INodeOperation;
import com.ibm.team.integration.lqe.lib.indexer.IOperation;
import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.integration.lqe.lib.indexer.NodeOperation;
import com.ibm.team.integration.lqe.lib.indexer.Operation;
import com.ibm.team.integration.lqe.lib.utils.LqeJsonObject;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.http.Consts;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Instances are mutable and not synchronized; getters return the internal maps and arrays, so
 * changes made through them alter this config.
 */
public class TrsConfig {
    /**
     * JSON key names for the top-level fields; the byte[] constructor, the three writers and
     * validateJSON all use these constants, so renaming one changes the stored format.
     */
    public static final String URL = "url";
    public static final String LABEL = "label";
    public static final String REFRESH_RATE = "refreshRate";
    public static final String MAX_THREADS_BASE = "maxBaseIndexingThreads";
    public static final String MAX_THREADS_CHANGE_LOG = "maxIncrementalIndexingThreads";
    public static final String AUTH_PROPERTIES = "authProperties";
    public static final String CONTINUE_WITH_UPDATE = "continueWithIncrementalUpdate";
    public static final String RETRYABLE_ERROR_TYPES = "retryableErrorTypes";
    public static final String RETRY_PARAMS = "retryParams";
    public static final String SKIP_ALL = "skipAll";
    public static final String SKIPPABLE_ERROR_TYPES = "skippableErrorTypes";
    public static final String ACL_URL = "aclUrl";
    public static final String TYPE = "type";
    public static final String TITLE = "title";
    public static final String SCHEDULE = "schedule";
    public static final String AUTHTYPE = "authType";

    /**
     * Keys of the nested object describing the single requested global operation; the reader
     * requires uniqueId and type, while schedule is optional.
     */
    public static final String REQUESTED_GLOBAL_OPERATION = "requestedGlobalOperation";
    public static final String REQUESTED_GLOBAL_OPERATION_UNIQUEID = "uniqueId";
    public static final String REQUESTED_GLOBAL_OPERATION_TYPE = "type";
    public static final String REQUESTED_GLOBAL_OPERATION_SCHEDULE = "schedule";

    /**
     * Keys of the nested object that maps each node id to an object holding uniqueId and type.
     */
    public static final String REQUESTED_NODE_OPERATIONS = "requestedNodeOperations";
    public static final String REQUESTED_NODE_OPERATION_UNIQUEID = "uniqueId";
    public static final String REQUESTED_NODE_OPERATION_TYPE = "type";

    public static final String TRS_LOG = "trsLog";

    /**
     * Keys handed to ConfigUtil.validateJSONKeys in validateJSON; besides the field keys it holds
     * the five oAuth keys at top level. A new JSON field needs an entry here as well as code in
     * the byte[] constructor and the three writers.
     */
    private final static List<String> allowedKeys = Arrays.asList(URL, LABEL, REFRESH_RATE, MAX_THREADS_BASE,
            MAX_THREADS_CHANGE_LOG, CONTINUE_WITH_UPDATE, ACL_URL, TYPE, TITLE, "oAuth.accessTokenURL",
            "oAuth.consumerKey", "oAuth.consumerSecret", "oAuth.requestTokenURL", "oAuth.userAuthorizationURL",
            AUTHTYPE, SCHEDULE, REQUESTED_GLOBAL_OPERATION, REQUESTED_NODE_OPERATIONS, AUTHTYPE, AUTH_PROPERTIES,
            RETRYABLE_ERROR_TYPES, SKIP_ALL, SKIPPABLE_ERROR_TYPES, RETRY_PARAMS, TRS_LOG);

    private String url;
    private String label;
    private long refreshRate;
    private int maxThreadsBase;
    private int maxThreadsChangeLog;
    /**
     * Stays null unless set or read from JSON; the setter stores a copy of the caller's map, but
     * the getter hands out this map itself.
     */
    private Map<String, String> authProperties;
    private boolean continueWithUpdate;
    /**
     * Numeric error types; the default is the ITrsDescription array, assigned by reference rather
     * than copied.
     */
    private int[] retryableErrorTypes;
    private Map<String, String> retryParams;
    private boolean skipAll;
    private int[] skippableErrorTypes;
    private String aclUrl;
    private String type;
    private String title;
    /**
     * The one requested global operation, or null when there is none; the writers emit
     * requestedGlobalOperation only when it is non-null.
     */
    private IOperation operation;
    /**
     * Requested per-node operations keyed by node id; final and created in both constructors, so
     * the writers and getRequestedNodeOperation can use it without creating it.
     */
    private final Map<String, INodeOperation> nodeOperations;
    private String trsLog;

    /**
     * Defaults here must match the fallbacks in the byte[] constructor and the default arguments
     * in the writers (60, 2, 2, true, true, the ITrsDescription arrays and map, "OFF"); url,
     * label, authProperties, aclUrl, type, title and operation stay null.
     */
    public TrsConfig() {
        refreshRate = 60L;
        maxThreadsBase = 2;
        maxThreadsChangeLog = 2;
        continueWithUpdate = true;
        retryableErrorTypes = ITrsDescription.DEFAULT_RETRYABLE_ERROR_TYPES;
        // retryParams gets its own HashMap, so changes made through getRetryParams do not alter
        // the shared default map.
        retryParams = new HashMap<>(ITrsDescription.DEFAULT_RETRY_PARAMS);
        skipAll = true;
        skippableErrorTypes = ITrsDescription.DEFAULT_SKIPPABLE_ERROR_TYPES;
        nodeOperations = new HashMap<>();
        trsLog = "OFF";
    }

    /**
     * Parses UTF-8 JSON bytes such as toBytes produces, giving each scalar the same fallback the
     * no-arg constructor uses. An unknown operation type name makes enum valueOf throw
     * IllegalArgumentException rather than JSONException.
     */
    public TrsConfig(byte[] serialized) throws JSONException {
        if (serialized == null) {
            throw new IllegalArgumentException("serialized must not be null");
        }
        JSONObject json = new LqeJsonObject(new ByteArrayInputStream(serialized));

        this.url = ConfigUtil.getString(json, URL, null);
        this.label = ConfigUtil.getString(json, LABEL, null);
        this.refreshRate = ConfigUtil.getLong(json, REFRESH_RATE, 60L);
        this.maxThreadsBase = ConfigUtil.getInteger(json, MAX_THREADS_BASE, 2);
        this.maxThreadsChangeLog = ConfigUtil.getInteger(json, MAX_THREADS_CHANGE_LOG, 2);
        // The fallback is null, so an absent authProperties key leaves the field null rather than
        // empty.
        this.authProperties = ConfigUtil.getStringMap(json, AUTH_PROPERTIES, null);
        this.continueWithUpdate = ConfigUtil.getBoolean(json, CONTINUE_WITH_UPDATE, true);
        this.retryableErrorTypes = ConfigUtil.getIntArray(json, RETRYABLE_ERROR_TYPES,
                ITrsDescription.DEFAULT_RETRYABLE_ERROR_TYPES);
        // Unlike the no-arg constructor, the default map is passed as is rather than copied into a
        // new HashMap.
        this.retryParams = ConfigUtil.getStringMap(json, RETRY_PARAMS, ITrsDescription.DEFAULT_RETRY_PARAMS);
        this.skipAll = ConfigUtil.getBoolean(json, SKIP_ALL, true);
        this.skippableErrorTypes = ConfigUtil.getIntArray(json, SKIPPABLE_ERROR_TYPES,
                ITrsDescription.DEFAULT_SKIPPABLE_ERROR_TYPES);
        this.aclUrl = ConfigUtil.getString(json, ACL_URL, null);
        this.type = ConfigUtil.getString(json, TYPE, null);
        this.title = ConfigUtil.getString(json, TITLE, null);
        this.trsLog = ConfigUtil.getString(json, TRS_LOG, "OFF");

        // The global operation object is optional; when present, uniqueId and type are read as
        // required values, and schedule becomes null if its key is missing.
        if (json.containsKey(REQUESTED_GLOBAL_OPERATION)) {
            JSONObject opJson = json.getJSONObject(REQUESTED_GLOBAL_OPERATION);
            String uniqueId = opJson.getString(REQUESTED_GLOBAL_OPERATION_UNIQUEID);
            // This local type shadows the type field, which was already set above from the
            // top-level key.
            IOperation.OpType type = IOperation.OpType.valueOf(opJson.getString(REQUESTED_GLOBAL_OPERATION_TYPE));
            Long schedule = opJson.containsKey(REQUESTED_GLOBAL_OPERATION_SCHEDULE) ? Long
                    .valueOf(opJson.getLong(REQUESTED_GLOBAL_OPERATION_SCHEDULE)) : null;
            operation = new Operation(uniqueId, type, schedule);
        }

        // The final field must be assigned on every path through this constructor, so it is
        // created before the optional block and stays empty when the key is absent.
        nodeOperations = new HashMap<>();
        if (json.containsKey(REQUESTED_NODE_OPERATIONS)) {
            JSONObject nodeOpsJson = json.getJSONObject(REQUESTED_NODE_OPERATIONS);
            // Each key is a node id; its value object gives that node's uniqueId and the
            // NodeOpType name that valueOf turns back into the enum.
            Iterator<?> keyIt = nodeOpsJson.keys();
            while (keyIt.hasNext()) {
                String key = (String) keyIt.next();
                JSONObject opJson = nodeOpsJson.getJSONObject(key);
                String uniqueId = opJson.getString(REQUESTED_NODE_OPERATION_UNIQUEID);
                INodeOperation.NodeOpType type = INodeOperation.NodeOpType.valueOf(opJson
                        .getString(REQUESTED_NODE_OPERATION_TYPE));
                nodeOperations.put(key, new NodeOperation(uniqueId, type));
            }
        }
    }

    /**
     * Serializes every field to UTF-8 JSON that the byte[] constructor can read back, with
     * authProperties written in full; each ConfigUtil.put call receives the field's default
     * alongside its value.
     */
    public byte[] toBytes() throws JSONException {
        JSONObject json = new JSONObject();

        ConfigUtil.put(json, URL, url, null);
        ConfigUtil.put(json, LABEL, label, null);
        ConfigUtil.put(json, REFRESH_RATE, Long.valueOf(refreshRate), Long.valueOf(60L));
        ConfigUtil.put(json, MAX_THREADS_BASE, Integer.valueOf(maxThreadsBase), Integer.valueOf(2));
        ConfigUtil.put(json, MAX_THREADS_CHANGE_LOG, Integer.valueOf(maxThreadsChangeLog), Integer.valueOf(2));
        ConfigUtil.put(json, AUTH_PROPERTIES, authProperties, null);
        ConfigUtil.put(json, CONTINUE_WITH_UPDATE, Boolean.valueOf(continueWithUpdate), Boolean.valueOf(true));
        ConfigUtil.put(json, RETRYABLE_ERROR_TYPES, retryableErrorTypes, ITrsDescription.DEFAULT_RETRYABLE_ERROR_TYPES);
        ConfigUtil.put(json, RETRY_PARAMS, retryParams, ITrsDescription.DEFAULT_RETRY_PARAMS);
        ConfigUtil.put(json, SKIP_ALL, Boolean.valueOf(skipAll), Boolean.valueOf(true));
        ConfigUtil.put(json, SKIPPABLE_ERROR_TYPES, skippableErrorTypes,
                ITrsDescription.DEFAULT_SKIPPABLE_ERROR_TYPES);
        ConfigUtil.put(json, ACL_URL, aclUrl, null);
        ConfigUtil.put(json, TYPE, type, null);
        ConfigUtil.put(json, TITLE, title, null);
        ConfigUtil.put(json, TRS_LOG, trsLog, "OFF");

        // Operation types are written by enum name, the same form valueOf parses in the
        // constructor; the schedule key is left out when the scheduled time is null.
        if (operation != null) {
            JSONObject opJson = new JSONObject();
            opJson.put(REQUESTED_GLOBAL_OPERATION_UNIQUEID, operation.getUniqueId());
            opJson.put(REQUESTED_GLOBAL_OPERATION_TYPE, operation.getType().name());
            Long schedule = operation.getScheduledTime();
            if (schedule != null) {
                opJson.put(REQUESTED_GLOBAL_OPERATION_SCHEDULE, schedule);
            }
            json.put(REQUESTED_GLOBAL_OPERATION, opJson);
        }

        // The node-operation object is written only when at least one entry exists, so an empty
        // map leaves the key out and the reader rebuilds an empty map.
        if (nodeOperations != null && !nodeOperations.isEmpty()) {
            JSONObject nodeOpsJson = new JSONObject();
            for (String key : nodeOperations.keySet()) {
                JSONObject opJson = new JSONObject();
                INodeOperation op = nodeOperations.get(key);
                opJson.put(REQUESTED_NODE_OPERATION_UNIQUEID, op.getUniqueId());
                opJson.put(REQUESTED_NODE_OPERATION_TYPE, op.getType().name());
                nodeOpsJson.put(key, opJson);
            }
            json.put(REQUESTED_NODE_OPERATIONS, nodeOpsJson);
        }

        // The byte[] constructor reads these UTF-8 bytes through LqeJsonObject.
        return json.toString().getBytes(Consts.UTF_8);
    }

    /**
     * Returns the byte representation of this object, with the default values
     * included
     */
    public byte[] toBytesWithDefaults() throws JSONException {
        // Each ConfigUtil.put here carries a trailing true, which is the only difference from
        // toBytes for the scalar fields; the doc above states that defaults then appear in the
        // output.
        JSONObject json = new JSONObject();

        ConfigUtil.put(json, URL, url, null, true);
        ConfigUtil.put(json, LABEL, label, null, true);
        ConfigUtil.put(json, REFRESH_RATE, Long.valueOf(refreshRate), Long.valueOf(60L), true);
        ConfigUtil.put(json, MAX_THREADS_BASE, Integer.valueOf(maxThreadsBase), Integer.valueOf(2), true);
        ConfigUtil.put(json, MAX_THREADS_CHANGE_LOG, Integer.valueOf(maxThreadsChangeLog), Integer.valueOf(2), true);

        Map<String, String> strippedAuthProps;
        // For jts-preconfigured only authType is kept and every other auth property is dropped;
        // for any other auth type the map is copied and only oAuth.consumerSecret is removed.
        // Example: {authType: oauth10a, oAuth.consumerKey: k, oAuth.consumerSecret: s} is written
        // with authType and oAuth.consumerKey but no secret.
        if (authProperties != null && "jts-preconfigured".equals(authProperties.get(AUTHTYPE))) {
            strippedAuthProps = new HashMap<>();
            strippedAuthProps.put(AUTHTYPE, "jts-preconfigured");
        } else if (authProperties != null) {
            // remove secret properties from the authProperties
            strippedAuthProps = new HashMap<>(authProperties);
            // Removal works on the copy, so the stored authProperties still hold the secret for
            // toBytes and toStorageBytes.
            strippedAuthProps.remove("oAuth.consumerSecret");
        } else {
            strippedAuthProps = null;
        }

        ConfigUtil.put(json, AUTH_PROPERTIES, strippedAuthProps, null, true);
        ConfigUtil.put(json, CONTINUE_WITH_UPDATE, Boolean.valueOf(continueWithUpdate), Boolean.valueOf(true),
                true);
        ConfigUtil.put(json, RETRYABLE_ERROR_TYPES, retryableErrorTypes,
                ITrsDescription.DEFAULT_RETRYABLE_ERROR_TYPES, true);
        ConfigUtil.put(json, RETRY_PARAMS, retryParams, ITrsDescription.DEFAULT_RETRY_PARAMS, true);
        ConfigUtil.put(json, SKIP_ALL, Boolean.valueOf(skipAll), Boolean.valueOf(true), true);
        ConfigUtil.put(json, SKIPPABLE_ERROR_TYPES, skippableErrorTypes,
                ITrsDescription.DEFAULT_SKIPPABLE_ERROR_TYPES, true);
        ConfigUtil.put(json, ACL_URL, aclUrl, null, true);
        ConfigUtil.put(json, TYPE, type, null, true);
        ConfigUtil.put(json, TITLE, title, null, true);
        ConfigUtil.put(json, TRS_LOG, trsLog, "OFF", true);

        if (operation != null) {
            JSONObject opJson = new JSONObject();
            opJson.put(REQUESTED_GLOBAL_OPERATION_UNIQUEID, operation.getUniqueId());
            opJson.put(REQUESTED_GLOBAL_OPERATION_TYPE, operation.getType().name());
            Long schedule = operation.getScheduledTime();
            if (schedule != null) {
                opJson.put(REQUESTED_GLOBAL_OPERATION_SCHEDULE, schedule);
            }
            json.put(REQUESTED_GLOBAL_OPERATION, opJson);
        }

        // Unlike toBytes, the requestedNodeOperations key is always written, as an empty object
        // when there are no node operations.
        JSONObject nodeOpsJson = new JSONObject();
        if (nodeOperations != null && !nodeOperations.isEmpty()) {
            for (String key : nodeOperations.keySet()) {
                JSONObject opJson = new JSONObject();
                INodeOperation op = nodeOperations.get(key);
                opJson.put(REQUESTED_NODE_OPERATION_UNIQUEID, op.getUniqueId());
                opJson.put(REQUESTED_NODE_OPERATION_TYPE, op.getType().name());
                nodeOpsJson.put(key, opJson);
            }
        }
        json.put(REQUESTED_NODE_OPERATIONS, nodeOpsJson);

        return json.toString().getBytes(Consts.UTF_8);
    }

    /**
     * Builds the same JSON as toBytes from the same fields, with authProperties unstripped, and
     * returns its UTF-8 bytes for the byte[] constructor to read back.
     */
    public byte[] toStorageBytes() throws JSONException {
        JSONObject json = new JSONObject();

        ConfigUtil.put(json, URL, url, null);
        ConfigUtil.put(json, LABEL, label, null);
        ConfigUtil.put(json, REFRESH_RATE, Long.valueOf(refreshRate), Long.valueOf(60L));
        ConfigUtil.put(json, MAX_THREADS_BASE, Integer.valueOf(maxThreadsBase), Integer.valueOf(2));
        ConfigUtil.put(json, MAX_THREADS_CHANGE_LOG, Integer.valueOf(maxThreadsChangeLog), Integer.valueOf(2));
        ConfigUtil.put(json, AUTH_PROPERTIES, authProperties, null);
        ConfigUtil.put(json, CONTINUE_WITH_UPDATE, Boolean.valueOf(continueWithUpdate), Boolean.valueOf(true));
        ConfigUtil.put(json, RETRYABLE_ERROR_TYPES, retryableErrorTypes, ITrsDescription.DEFAULT_RETRYABLE_ERROR_TYPES);
        ConfigUtil.put(json, RETRY_PARAMS, retryParams, ITrsDescription.DEFAULT_RETRY_PARAMS);
        ConfigUtil.put(json, SKIP_ALL, Boolean.valueOf(skipAll), Boolean.valueOf(true));
        ConfigUtil.put(json, SKIPPABLE_ERROR_TYPES, skippableErrorTypes,
                ITrsDescription.DEFAULT_SKIPPABLE_ERROR_TYPES);
        ConfigUtil.put(json, ACL_URL, aclUrl, null);
        ConfigUtil.put(json, TYPE, type, null);
        ConfigUtil.put(json, TITLE, title, null);
        ConfigUtil.put(json, TRS_LOG, trsLog, "OFF");

        if (operation != null) {
            JSONObject opJson = new JSONObject();
            opJson.put(REQUESTED_GLOBAL_OPERATION_UNIQUEID, operation.getUniqueId());
            opJson.put(REQUESTED_GLOBAL_OPERATION_TYPE, operation.getType().name());
            Long schedule = operation.getScheduledTime();
            if (schedule != null) {
                opJson.put(REQUESTED_GLOBAL_OPERATION_SCHEDULE, schedule);
            }
            json.put(REQUESTED_GLOBAL_OPERATION, opJson);
        }

        if (nodeOperations != null && !nodeOperations.isEmpty()) {
            JSONObject nodeOpsJson = new JSONObject();
            for (String key : nodeOperations.keySet()) {
                JSONObject opJson = new JSONObject();
                INodeOperation op = nodeOperations.get(key);
                opJson.put(REQUESTED_NODE_OPERATION_UNIQUEID, op.getUniqueId());
                opJson.put(REQUESTED_NODE_OPERATION_TYPE, op.getType().name());
                nodeOpsJson.put(key, opJson);
            }
            json.put(REQUESTED_NODE_OPERATIONS, nodeOpsJson);
        }

        return json.toString().getBytes(Consts.UTF_8);
    }

    // Getters

    public String getUrl() {
        return url;
    }

    public String getLabel() {
        return label;
    }

    public long getRefreshRate() {
        return refreshRate;
    }

    public int getMaxThreadsBase() {
        return maxThreadsBase;
    }

    public int getMaxThreadsChangeLog() {
        return maxThreadsChangeLog;
    }

    /**
     * Returns the internal map, not a copy; it may be null.
     */
    public Map<String, String> getAuthProperties() {
        return authProperties;
    }

    public boolean continueWithUpdate() {
        return continueWithUpdate;
    }

    /**
     * Returns the stored array itself, which by default is the ITrsDescription array.
     */
    public int[] getRetryableErrorTypes() {
        return retryableErrorTypes;
    }

    public Map<String, String> getRetryParams() {
        return retryParams;
    }

    public boolean skipAll() {
        return skipAll;
    }

    public String trsLog() {
        return trsLog;
    }

    public int[] getSkippableErrorTypes() {
        return skippableErrorTypes;
    }

    public String getAclUrl() {
        return aclUrl;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public IOperation getRequestedOperation() {
        return operation;
    }

    /**
     * Returns null when no operation is recorded for the node id.
     */
    public INodeOperation getRequestedNodeOperation(String nodeId) {
        return nodeOperations.get(nodeId);
    }

    // Setters

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRefreshRate(long refreshRate) {
        this.refreshRate = refreshRate;
    }

    public void setMaxThreadsBase(int maxThreadsBase) {
        this.maxThreadsBase = maxThreadsBase;
    }

    public void setMaxThreadsChangeLog(int maxThreadsChangeLog) {
        this.maxThreadsChangeLog = maxThreadsChangeLog;
    }

    public void setAuthProperties(Map<String, String> authProperties) {
        // Copies the map so later changes to the caller's map do not reach this config; null
        // clears the field.
        this.authProperties = authProperties == null ? null : new HashMap<>(authProperties);
    }

    public void setContinueWithUpdate(boolean continueWithUpdate) {
        this.continueWithUpdate = continueWithUpdate;
    }

    public void setRetryableErrorTypes(int[] retryableErrorTypes) {
        // Stores the caller's array without copying it.
        this.retryableErrorTypes = retryableErrorTypes;
    }

    public void setRetryParams(Map<String, String> retryParams) {
        this.retryParams = retryParams == null ? null : new HashMap<>(retryParams);
    }

    public void setSkipAll(boolean skipAll) {
        this.skipAll = skipAll;
    }

    public void setTrsLog(String trsLog) {
        this.trsLog = trsLog;
    }

    public void setSkippableErrorTypes(int[] skippableErrorTypes) {
        this.skippableErrorTypes = skippableErrorTypes;
    }

    public void setAclUrl(String aclUrl) {
        this.aclUrl = aclUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRequestedOperation(IOperation op) {
        // Null clears the global operation, so the writers then omit requestedGlobalOperation.
        this.operation = op;
    }

    public void setRequestedNodeOperation(String nodeId, INodeOperation op) {
        // A null op removes the node's entry instead of storing null, which keeps every map value
        // non-null for the writers that call op.getType().
        if (op == null) {
            nodeOperations.remove(nodeId);
        } else {
            nodeOperations.put(nodeId, op);
        }
    }

    // Validation

    public static void validateJSON(JSONObject json, boolean requireAllFields) throws JSONException {
        // Checks run in a fixed order and the first failure throws JSONException: key check, url,
        // label, oauth10a parameters, numeric fields, label and title content, then type.
        // requireAllFields is used only by ConfigUtil.validateJSONKeys.
        ConfigUtil.validateJSONKeys(json, allowedKeys, requireAllFields, true);

        // url is mandatory even when requireAllFields is false.
        if (!json.containsKey(URL)) {
            throw new JSONException(MessageFormat.format(Messages.getServerString("JSONKey.empty"), URL)); //$NON-NLS-1$
        }

        URL testUrl;
        try {
            // The value is trimmed before parsing, but the error messages quote the untrimmed
            // value.
            testUrl = new URL(((String) json.get(URL)).trim());

            URI testUri = testUrl.toURI();
            // URL parsing alone accepts values such as file:/tmp/x, whose URI is absolute but has
            // no authority, so that case is rejected here.
            if (!testUri.isAbsolute() || testUri.getAuthority() == null) {
                // not a valid absolute URI, in particular, the host name
                // is missing from the input
                throw new JSONException(MessageFormat.format(
                        Messages.getServerString("JSONKey.validation.malformedURL"), json.get(URL)));
            }

        } catch (MalformedURLException e) {
            // Thrown by new URL for a missing or unknown protocol, such as a value with no scheme;
            // the raw value is HTML-escaped in the message.
            throw new JSONException(MessageFormat.format(Messages.getServerString("JSONKey.validation.malformedURL"),
                    StringEscapeUtils.escapeHtml(json.get(URL).toString())));
        } catch (URISyntaxException e) {
            throw new JSONException(MessageFormat.format("{0} : {1}", e.getReason(), //$NON-NLS-1$
                    StringEscapeUtils.escapeHtml(e.getInput())));
        }

        // label is mandatory as well; its check comes after url, so a body missing both reports
        // url.
        if (!json.containsKey(LABEL)) {
            throw new JSONException(MessageFormat.format(Messages.getServerString("JSONKey.empty"), LABEL)); //$NON-NLS-1$
        }

        if (json.containsKey(AUTH_PROPERTIES)) {
            JSONObject authProps = (JSONObject) json.get(AUTH_PROPERTIES);
            // Only oauth10a gets extra checks: all five oAuth keys must be present, then the three
            // URL-valued ones must parse as URLs and convert to URIs; the consumer key and secret
            // are checked only for presence.
            if (authProps.containsKey(AUTHTYPE) && authProps.get(AUTHTYPE).equals("oauth10a")) { //$NON-NLS-1$
                if (!authProps.containsKey("oAuth.consumerKey")
                        || !authProps.containsKey("oAuth.consumerSecret")
                        || !authProps.containsKey("oAuth.accessTokenURL")
                        || !authProps.containsKey("oAuth.requestTokenURL")
                        || !authProps.containsKey("oAuth.userAuthorizationURL")) {
                    throw new JSONException(Messages.getServerString("JSONKey.validation.incompleteOAuthParams"));
                } else {
                    // oUrl keeps the last URL that parsed, or null, because a failing new URL call
                    // never assigns it; the malformed-URL message below shows that value or an
                    // empty string.
                    URL oUrl = null;
                    try {
                        if (authProps.get(AUTHTYPE).equals("oauth10a")) { //$NON-NLS-1$
                            if (authProps.containsKey("oAuth.accessTokenURL")) {

                                oUrl = new URL((String) authProps.get("oAuth.accessTokenURL"));
                                oUrl.toURI();
                            }

                            if (authProps.containsKey("oAuth.requestTokenURL")) {
                                oUrl = new URL((String) authProps.get("oAuth.requestTokenURL"));
                                oUrl.toURI();
                            }

                            if (authProps.containsKey("oAuth.userAuthorizationURL")) {
                                oUrl = new URL((String) authProps.get("oAuth.userAuthorizationURL"));
                                oUrl.toURI();
                            }
                        }
                    } catch (URISyntaxException e) {
                        throw new JSONException(MessageFormat.format("{0} : {1}", e.getReason(), //$NON-NLS-1$
                                StringEscapeUtils.escapeHtml(e.getInput())));
                    } catch (MalformedURLException e) {
                        throw new JSONException(MessageFormat.format(
                                Messages.getServerString("JSONKey.validation.malformedURL"),
                                oUrl != null ? StringEscapeUtils.escapeHtml(oUrl.toString()) : "")); //$NON-NLS-1$
                    }
                }
            }
        }

        // Each numeric field passes if it is an Integer or a String that NumberUtils.isNumber
        // accepts, so "60" passes and "abc" throws; no range or whole-number rule applies, so
        // "2.5" also passes.
        if (json.containsKey(REFRESH_RATE) && !(json.get(REFRESH_RATE) instanceof Integer)
                && !NumberUtils.isNumber((String) json.get(REFRESH_RATE))) {
            throw new JSONException(Messages.getServerString("TrsConfigServlet.invalidRefresh")); //$NON-NLS-1$
        }

        if (json.containsKey(MAX_THREADS_BASE) && !(json.get(MAX_THREADS_BASE) instanceof Integer)
                && !NumberUtils.isNumber((String) json.get(MAX_THREADS_BASE))) {
            throw new JSONException(Messages.getServerString("TrsConfigServlet.invalidBaseFetcherThreads")); //$NON-NLS-1$
        }

        if (json.containsKey(MAX_THREADS_CHANGE_LOG) && !(json.get(MAX_THREADS_CHANGE_LOG) instanceof Integer)
                && !NumberUtils.isNumber((String) json.get(MAX_THREADS_CHANGE_LOG))) {
            throw new JSONException(Messages.getServerString("TrsConfigServlet.invalidChangeLogFetcherThreads")); //$NON-NLS-1$
        }

        if (json.containsKey(LABEL)) {
            // Content checks for label and title go to ConfigUtil.checkForXSSInput along with the
            // message key it should report.
            ConfigUtil.checkForXSSInput(json.get(LABEL), "TrsConfigServlet.invalidTRSLabel");
        }

        if (json.containsKey(TITLE)) {
            ConfigUtil.checkForXSSInput(json.get(TITLE), "TrsConfigServlet.invalidTitle");
        }

        // type is optional, and a null or empty string is accepted; a non-empty value must parse
        // as a URL and convert to a URI.
        if (json.containsKey(TYPE)) {
            URL typeUrl = null;
            try {
                String t = (String) json.get(TYPE);
                if (t != null && !t.isEmpty()) {
                    typeUrl = new URL(t);
                    typeUrl.toURI();
                }
            } catch (URISyntaxException e) {
                throw new JSONException(MessageFormat.format("{0} : {1}", e.getReason(), //$NON-NLS-1$
                        StringEscapeUtils.escapeHtml(e.getInput())));
            } catch (MalformedURLException e) {
                // typeUrl is still null when new URL fails, so the message carries the raw type
                // value.
                throw new JSONException(MessageFormat.format(Messages.getServerString("JSONKey.validation.malformedURL"),
                        typeUrl != null ? StringEscapeUtils.escapeHtml(typeUrl.toString()) : json.get(TYPE)));
            }
        }
    }
}
