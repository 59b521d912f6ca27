/*
 * Holds the settings of one TRS connection and converts them to and from UTF-8 JSON bytes. The
 * byte-array constructor parses JSON and fills each absent key with the same default that the
 * no-argument constructor sets. The three writer methods put the fields back under the same key
 * constants, so their output can be parsed again by that constructor. A requested global operation
 * and a map of per-node operations keyed by node id travel with the settings as nested JSON
 * objects. The static validateJSON checks a different, flat input form, where authType and the
 * oAuth keys sit at the top level rather than inside an authProperties map.
 */
package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.indexer.INodeOperation;
import com.ibm.team.integration.lqe.lib.indexer.IOperation;
import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.integration.lqe.lib.indexer.NodeOperation;
import com.ibm.team.integration.lqe.lib.indexer.Operation;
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

import org.apache.http.Consts;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * A user-friendly class for storing configuration-related information for a
 * TRS connection.
 */
public class TrsConfig {
    /**
     * Top-level JSON keys, shared by the parsing constructor and the writer methods. Renaming a
     * value changes the stored format, and bytes written earlier would then be read back as
     * defaults.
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
    public static final String REQUESTED_GLOBAL_OPERATION = "requestedGlobalOperation";
    /**
     * Keys used inside the nested operation objects. The type keys hold the same string as TYPE,
     * but they never clash with it because they live one level down.
     */
    public static final String REQUESTED_GLOBAL_OPERATION_UNIQUEID = "uniqueId";
    public static final String REQUESTED_GLOBAL_OPERATION_TYPE = "type";
    public static final String REQUESTED_GLOBAL_OPERATION_SCHEDULE = "schedule";
    public static final String REQUESTED_NODE_OPERATIONS = "requestedNodeOperations";
    public static final String REQUESTED_NODE_OPERATION_UNIQUEID = "uniqueId";
    public static final String REQUESTED_NODE_OPERATION_TYPE = "type";

    /**
     * Read and written like the other keys, but absent from allowedKeys, so validateJSON does not
     * accept it.
     */
    public static final String TRS_LOG = "trsLog";

    /**
     * Whitelist handed to ConfigUtil.validateJSONKeys. It describes the flat form that
     * validateJSON checks, with the oAuth settings and authType as top-level keys, not the
     * serialized form with AUTH_PROPERTIES, retry settings or operations.
     */
    private final static List<String> allowedKeys = Arrays.asList(new String[] {
            URL,
            LABEL,
            REFRESH_RATE,
            MAX_THREADS_BASE,
            MAX_THREADS_CHANGE_LOG,
            CONTINUE_WITH_UPDATE,
            ACL_URL,
            TYPE,
            TITLE,
            "oAuth.accessTokenURL",
            "oAuth.consumerKey",
            "oAuth.consumerSecret",
            "oAuth.requestTokenURL",
            "oAuth.userAuthorizationURL",
            "authType" });

/**
 * Plain configuration values. The defaults in both constructors and the default arguments in every
 * writer call must stay the same, or a value written by one path is read back differently by
 * another.
 */
private String url;
    private String label;
    private long refreshRate;
    private int maxThreadsBase;
    private int maxThreadsChangeLog;
    private Map<String, String> authProperties;
    private boolean continueWithUpdate;
    private int[] retryableErrorTypes;
    private Map<String, String> retryParams;
    private boolean skipAll;
    private int[] skippableErrorTypes;
    private String aclUrl;
    private String type;
    private String title;
    
    /**
     * Optional requested global operation; null means none is requested, and no JSON object is
     * written for it.
     */
    private IOperation operation;
    /**
     * Per-node requested operations keyed by node id. Both constructors create this map and no
     * setter replaces it, so lookups never meet a null map.
     */
    private Map<String, INodeOperation> nodeOperations;
    private String trsLog;
    
    /**
     * Defaults for a new connection: a refresh rate of 60, two threads for each indexing phase,
     * incremental updates and skipAll on, and the TRS log off. authProperties and operation stay
     * null.
     */
    public TrsConfig() {
        refreshRate = 60;
        maxThreadsBase = 2;
        maxThreadsChangeLog = 2;
        continueWithUpdate = true;
        // The array field takes the shared default array by reference, so writing into the array
        // returned by the getter would change that default for everyone. The retry params map, by
        // contrast, is copied.
        retryableErrorTypes = ITrsDescription.DEFAULT_RETRYABLE_ERROR_TYPES;
        retryParams = new HashMap<String, String>(ITrsDescription.DEFAULT_RETRY_PARAMS);
        skipAll = true;
        skippableErrorTypes = ITrsDescription.DEFAULT_SKIPPABLE_ERROR_TYPES;
        trsLog = ITrsDescription.TRS_LOG_OFF;
        nodeOperations = new HashMap<String, INodeOperation>();
    }
    
    /**
     * Creates a TrsConfig from a JSON blob.
     * 
     * @param serialized
     * @throws JSONException
     * @throws IllegalArgumentException
     */
    public TrsConfig(byte[] serialized) throws JSONException {
        // Rejected here because ByteArrayInputStream would otherwise fail on null with a less
        // clear error.
        if (serialized == null) {
            throw new IllegalArgumentException("serialized must not be null");
        }

        // Unreadable JSON throws JSONException from here, before any field is set.
        JSONObject json = new JSONObject(new ByteArrayInputStream(serialized));
        url = ConfigUtil.getString(json, URL, null);
        label = ConfigUtil.getString(json, LABEL, null);
        refreshRate = ConfigUtil.getLong(json, REFRESH_RATE, 60L);
        maxThreadsBase = ConfigUtil.getInteger(json, MAX_THREADS_BASE, 2);
        maxThreadsChangeLog = ConfigUtil.getInteger(json, MAX_THREADS_CHANGE_LOG, 2);
        // The default is null, not an empty map, so a config without auth settings keeps
        // authProperties null, as the no-argument constructor does.
        authProperties = ConfigUtil.getStringMap(json, AUTH_PROPERTIES, null);
        continueWithUpdate = ConfigUtil.getBoolean(json, CONTINUE_WITH_UPDATE, true);
        retryableErrorTypes = ConfigUtil.getIntArray(json, RETRYABLE_ERROR_TYPES, ITrsDescription.DEFAULT_RETRYABLE_ERROR_TYPES);
        retryParams = ConfigUtil.getStringMap(json, RETRY_PARAMS, ITrsDescription.DEFAULT_RETRY_PARAMS);
        skipAll = ConfigUtil.getBoolean(json, SKIP_ALL, true);
        skippableErrorTypes = ConfigUtil.getIntArray(json, SKIPPABLE_ERROR_TYPES, ITrsDescription.DEFAULT_SKIPPABLE_ERROR_TYPES);
        aclUrl = ConfigUtil.getString(json, ACL_URL, null);
        this.type = ConfigUtil.getString(json, TYPE, null);
        title = ConfigUtil.getString(json, TITLE, null);
        trsLog = ConfigUtil.getString(json, TRS_LOG, ITrsDescription.TRS_LOG_OFF);
        
        // When a global operation is present, uniqueId and type are required. valueOf throws
        // IllegalArgumentException for a type string that names no OpType constant. The schedule
        // is optional and becomes null when its key is missing.
        if (json.containsKey(REQUESTED_GLOBAL_OPERATION)) {
            JSONObject opJson = json.getJSONObject(REQUESTED_GLOBAL_OPERATION);
            String uniqueId = opJson.getString(REQUESTED_GLOBAL_OPERATION_UNIQUEID);
            IOperation.OpType type = IOperation.OpType.valueOf(opJson.getString(REQUESTED_GLOBAL_OPERATION_TYPE));
            Long schedule = opJson.containsKey(REQUESTED_GLOBAL_OPERATION_SCHEDULE) ? Long.valueOf(opJson.getLong(REQUESTED_GLOBAL_OPERATION_SCHEDULE)) : null;
            operation = new Operation(uniqueId, type, schedule);
        }

        // Always a fresh empty map, even with no node operations in the JSON, so
        // getRequestedNodeOperation returns null instead of failing.
        nodeOperations = new HashMap<String, INodeOperation>();
        if (json.containsKey(REQUESTED_NODE_OPERATIONS)) {
            JSONObject nodeOpsJson = json.getJSONObject(REQUESTED_NODE_OPERATIONS);
            Iterator<Object> keyIt = nodeOpsJson.keys();
            while (keyIt.hasNext()) {
                // The keys of the nested object are the node ids. Each value must hold a uniqueId
                // and a type that names an existing NodeOpType constant.
                String key = (String) keyIt.next();
                JSONObject opJson = nodeOpsJson.getJSONObject(key);
                String uniqueId = opJson.getString(REQUESTED_NODE_OPERATION_UNIQUEID);
                INodeOperation.NodeOpType type = INodeOperation.NodeOpType.valueOf(opJson.getString(REQUESTED_NODE_OPERATION_TYPE));
                nodeOperations.put(key, new NodeOperation(uniqueId, type));
            }
        }
    }

    /**
     * Converts these {@link TrsConfig} entries into JSON bytes.
     * 
     * @return
     * @throws JSONException
     */
    public byte[] toBytes() throws JSONException {
        // Writes every field with the default it was read with, then the optional operations. The
        // body is the same as toStorageBytes, and the auth properties are written unchanged.
        JSONObject json = new JSONObject();
        ConfigUtil.put(json, URL, url, null);
        ConfigUtil.put(json, LABEL, label, null);
        ConfigUtil.put(json, REFRESH_RATE, refreshRate, 60L);
        ConfigUtil.put(json, MAX_THREADS_BASE, maxThreadsBase, 2);
        ConfigUtil.put(json, MAX_THREADS_CHANGE_LOG, maxThreadsChangeLog, 2);
        ConfigUtil.put(json, AUTH_PROPERTIES, authProperties, null);
        ConfigUtil.put(json, CONTINUE_WITH_UPDATE, continueWithUpdate, true);
        ConfigUtil.put(json, RETRYABLE_ERROR_TYPES, retryableErrorTypes, ITrsDescription.DEFAULT_RETRYABLE_ERROR_TYPES);
        ConfigUtil.put(json, RETRY_PARAMS, retryParams, ITrsDescription.DEFAULT_RETRY_PARAMS);
        ConfigUtil.put(json, SKIP_ALL, skipAll, true);
        ConfigUtil.put(json, SKIPPABLE_ERROR_TYPES, skippableErrorTypes, ITrsDescription.DEFAULT_SKIPPABLE_ERROR_TYPES);

        ConfigUtil.put(json, ACL_URL, aclUrl, null);
        ConfigUtil.put(json, TYPE, type, null);
        ConfigUtil.put(json, TITLE, title, null);
        ConfigUtil.put(json, TRS_LOG, trsLog, ITrsDescription.TRS_LOG_OFF);

        // Omitted when no operation is requested. The schedule key is added only when non-null,
        // which matches the constructor reading a missing schedule as null.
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
        // An empty or null map writes no key. Reading the result back still yields an empty map,
        // because the constructor always creates one.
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
        // Encoded as UTF-8, the same charset the serialized form is expected to use.
        return json.toString().getBytes(Consts.UTF_8);
    }
    
    /**
     * Converts these {@link TrsConfig} entries into JSON bytes.
     * This will include null and default values
     * 
     * @return
     * @throws JSONException
     * @see toBytes
     */
    public byte[] toBytesWithDefaults() throws JSONException {
        // Same field order as toBytes, but each ConfigUtil.put call gets the extra true argument,
        // and the auth properties are filtered before they are written.
        JSONObject json = new JSONObject();
        ConfigUtil.put(json, URL, url, null, true);
        ConfigUtil.put(json, LABEL, label, null, true);
        ConfigUtil.put(json, REFRESH_RATE, refreshRate, 60L, true);
        ConfigUtil.put(json, MAX_THREADS_BASE, maxThreadsBase, 2, true);
        ConfigUtil.put(json, MAX_THREADS_CHANGE_LOG, maxThreadsChangeLog, 2, true);
        final Map<String, String> strippedAuthProps;
        // For the jts-preconfigured auth type only authType is kept. Any other map is copied and
        // loses oAuth.consumerSecret. Example: {authType: oauth10a, oAuth.consumerKey: k,
        // oAuth.consumerSecret: s} is written as {authType: oauth10a, oAuth.consumerKey: k}. The
        // copy leaves this instance's own map untouched.
        if (authProperties != null && "jts-preconfigured".equals(authProperties.get("authType"))) {
            strippedAuthProps = new HashMap<String, String>();
            strippedAuthProps.put("authType", 
                    "jts-preconfigured");
        } else if (authProperties != null) {
            strippedAuthProps = new HashMap<String, String>(authProperties);
            strippedAuthProps.remove("oAuth.consumerSecret");
        } else {
            strippedAuthProps = null;
        }
        // Because of the filtering above, parsing this output back gives a config without the
        // consumer secret.
        ConfigUtil.put(json, AUTH_PROPERTIES, strippedAuthProps, null, true);
        ConfigUtil.put(json, CONTINUE_WITH_UPDATE, continueWithUpdate, true, true);
        ConfigUtil.put(json, RETRYABLE_ERROR_TYPES, retryableErrorTypes, ITrsDescription.DEFAULT_RETRYABLE_ERROR_TYPES, true);
        ConfigUtil.put(json, RETRY_PARAMS, retryParams, ITrsDescription.DEFAULT_RETRY_PARAMS, true);
        ConfigUtil.put(json, SKIP_ALL, skipAll, true, true);
        ConfigUtil.put(json, SKIPPABLE_ERROR_TYPES, skippableErrorTypes, ITrsDescription.DEFAULT_SKIPPABLE_ERROR_TYPES, true);

        ConfigUtil.put(json, ACL_URL, aclUrl, null, true);
        ConfigUtil.put(json, TYPE, type, null, true);
        ConfigUtil.put(json, TITLE, title, null, true);
        ConfigUtil.put(json, TRS_LOG, trsLog, ITrsDescription.TRS_LOG_OFF, true);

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
        // Unlike toBytes, the node operations object is always written, as an empty object when no
        // node has a requested operation.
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
     * Converts these {@link TrsConfig} entries into JSON bytes.
     * 
     * @return
     * @throws JSONException
     * @see toBytes
     */
    public byte[] toStorageBytes() throws JSONException {
        // Keeps authProperties whole, secret included, which makes this the writer whose output
        // the parsing constructor restores completely.
        JSONObject json = new JSONObject();
        ConfigUtil.put(json, URL, url, null);
        ConfigUtil.put(json, LABEL, label, null);
        ConfigUtil.put(json, REFRESH_RATE, refreshRate, 60L);
        ConfigUtil.put(json, MAX_THREADS_BASE, maxThreadsBase, 2);
        ConfigUtil.put(json, MAX_THREADS_CHANGE_LOG, maxThreadsChangeLog, 2);
        ConfigUtil.put(json, AUTH_PROPERTIES, authProperties, null);
        ConfigUtil.put(json, CONTINUE_WITH_UPDATE, continueWithUpdate, true);
        ConfigUtil.put(json, RETRYABLE_ERROR_TYPES, retryableErrorTypes, ITrsDescription.DEFAULT_RETRYABLE_ERROR_TYPES);
        ConfigUtil.put(json, RETRY_PARAMS, retryParams, ITrsDescription.DEFAULT_RETRY_PARAMS);
        ConfigUtil.put(json, SKIP_ALL, skipAll, true);
        ConfigUtil.put(json, SKIPPABLE_ERROR_TYPES, skippableErrorTypes, ITrsDescription.DEFAULT_SKIPPABLE_ERROR_TYPES);

        ConfigUtil.put(json, ACL_URL, aclUrl, null);
        ConfigUtil.put(json, TYPE, type, null);
        ConfigUtil.put(json, TITLE, title, null);
        ConfigUtil.put(json, TRS_LOG, trsLog, ITrsDescription.TRS_LOG_OFF);

        // A global operation is written only when one is requested. Its schedule appears only when
        // non-null.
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
        // Node operations are added only when at least one exists.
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
        // Returns a new UTF-8 byte array on each call.
        return json.toString().getBytes(Consts.UTF_8);
    }
    
    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @return the refreshRate
     */
    public long getRefreshRate() {
        return refreshRate;
    }

    /**
     * @return the maxThreadsBase
     */
    public int getMaxThreadsBase() {
        return maxThreadsBase;
    }

    /**
     * @return the maxThreadsChangeLog
     */
    public int getMaxThreadsChangeLog() {
        return maxThreadsChangeLog;
    }

    /**
     * @return the authProperties
     */
    public Map<String, String> getAuthProperties() {
        // Returns the live internal map. The setter copies its argument, but changes to this
        // returned map do reach the stored settings.
        return authProperties;
    }

    /**
     * @return the continueWithUpdate
     */
    public boolean continueWithUpdate() {
        return continueWithUpdate;
    }

    /**
     * @return the retryableErrorTypes
     */
    public int[] getRetryableErrorTypes() {
        // Returns the stored array itself, which may be the shared default array.
        return retryableErrorTypes;
    }

    /**
     * @return the retryParams
     */
    public Map<String, String> getRetryParams() {
        // Returns the live internal map, which may be null after setRetryParams(null).
        return retryParams;
    }

    /**
     * @return the skipAll
     */
    public boolean skipAll() {
        return skipAll;
    }

    /**
     * @return the skippableErrorTypes
     */
    public int[] getSkippableErrorTypes() {
        return skippableErrorTypes;
    }

    /**
     * @return the aclUrl
     */
    public String getAclUrl() {
        return aclUrl;
    }

    /**
     * @return the level of the TRS log for this connection: one of ITrsDescription's TRS_LOG_*
     *         values, OFF when none was set.
     */
    public String trsLog() {
        // Returns the stored string as read or set.
        return trsLog;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the active operation (if any) for this connection.
     */
    public IOperation getRequestedOperation() {
        // May be null when no global operation is requested.
        return operation;
    }

    /**
     * @return the active node operation (if any) for the provided node.
     */
    public INodeOperation getRequestedNodeOperation(String nodeId) {
        // Returns null for a node id that has no requested operation.
        return nodeOperations.get(nodeId);
    }
    
    /**
     * @param url
     *            the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @param label
     *            the label to set
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * @param refreshRate
     *            the refreshRate to set
     */
    public void setRefreshRate(long refreshRate) {
        this.refreshRate = refreshRate;
    }

    /**
     * @param maxThreadsBase
     *            the maxThreadsBase to set
     */
    public void setMaxThreadsBase(int maxThreadsBase) {
        this.maxThreadsBase = maxThreadsBase;
    }

    /**
     * @param maxThreadsChangeLog
     *            the maxThreadsChangeLog to set
     */
    public void setMaxThreadsChangeLog(int maxThreadsChangeLog) {
        this.maxThreadsChangeLog = maxThreadsChangeLog;
    }

    /**
     * @param authProperties
     *            the authProperties to set
     */
    public void setAuthProperties(Map<String, String> authProperties) {
        // Stores a copy, so later changes to the caller's map do not leak in. Passing null clears
        // the auth settings.
        this.authProperties = authProperties == null ? null : new HashMap<String, String>(authProperties);
    }

    /**
     * @param continueWithUpdate
     *            the continueWithUpdate to set
     */
    public void setContinueWithUpdate(boolean continueWithUpdate) {
        this.continueWithUpdate = continueWithUpdate;
    }

    /**
     * @param retryableErrorTypes
     *            the retryableErrorTypes to set
     */
    public void setRetryableErrorTypes(int[] retryableErrorTypes) {
        // Stored by reference, not copied.
        this.retryableErrorTypes = retryableErrorTypes;
    }

    /**
     * @param retryParams
     *            the retryParams to set
     */
    public void setRetryParams(Map<String, String> retryParams) {
        // Copied like the auth properties. Null is kept as null, and then no retry params are
        // written.
        this.retryParams = retryParams == null ? null : new HashMap<String, String>(retryParams);
    }

    /**
     * @param skipAll
     *            the skipAll to set
     */
    public void setSkipAll(boolean skipAll) {
        this.skipAll = skipAll;
    }

    /**
     * @param skippableErrorTypes
     *            the skippableErrorTypes to set
     */
    public void setSkippableErrorTypes(int[] skippableErrorTypes) {
        // Stored by reference, not copied.
        this.skippableErrorTypes = skippableErrorTypes;
    }

    /**
     * @param aclUrl
     *            the aclUrl to set
     */
    public void setAclUrl(String aclUrl) {
        this.aclUrl = aclUrl;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }
    
    /**
     * @param op
     *            the active operation for this {@link TrsConfig} instance.
     */
    public void setRequestedOperation(IOperation op) {
        // Passing null clears the request, so no global operation is written.
        operation = op;
    }
    
    /**
     * @param nodeId
     *            the id for the node to set this activeOp on
     * @param op
     *            the active node operation for a particular node.
     */
    public void setRequestedNodeOperation(String nodeId, INodeOperation op) {
        // A null op removes the node's entry, so each stored value is non-null and the writers can
        // call getUniqueId on it without a check.
        if (op == null) {
            nodeOperations.remove(nodeId);
        } else {
            nodeOperations.put(nodeId, op);
        }
    }

    /**
     * Validates the provided JSON object to make sure it matches the expected
     * format for a Trs JSON instance.
     * 
     * @param json
     * @param requireAllFields
     * @throws JSONException
     */
    public static void validateJSON(JSONObject json, boolean requireAllFields) throws JSONException {
        // Check to see that all keys are allowed:
        ConfigUtil.validateJSONKeys(json, allowedKeys, requireAllFields);

        // validate url:
        if (!json.containsKey(URL)) {
            // The key must be present, even when validateJSONKeys was called with requireAllFields
            // false.
            throw new JSONException(MessageFormat.format(Messages.getServerString("JSONKey.empty"), URL));
        } else {
            try {
                // The value is cast to String, so a non-string URL value fails with a
                // ClassCastException rather than a JSONException. new URL rejects strings with an
                // unknown or missing protocol.
                URL testUrl = new URL((String) json.get(URL));
                URI testUri = testUrl.toURI();
                if (!testUri.isAbsolute() || testUri.getAuthority() == null) { throw new JSONException(MessageFormat.format(Messages.getServerString("JSONKey.validation.malformedURL"), json.get(URL))); }
            } catch (MalformedURLException e) {
                throw new JSONException(MessageFormat.format(Messages.getServerString("JSONKey.validation.malformedURL"), json.get(URL)));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        // validate label:
        if (!json.containsKey(LABEL)) { throw new JSONException(MessageFormat.format(Messages.getServerString("JSONKey.empty"), LABEL)); }

        // validate auth params:
        if (!json.containsKey("authType")) { throw new JSONException(MessageFormat.format(Messages.getServerString("JSONKey.empty"), "authType")); }
        // Only oauth10a needs more keys: all five oAuth settings must be present. Any other
        // authType value needs nothing further.
        if (json.get("authType").equals("oauth10a")) {
            if (!json.containsKey("oAuth.consumerKey") || !json.containsKey("oAuth.consumerSecret") || !json.containsKey("oAuth.accessTokenURL") || !json.containsKey("oAuth.requestTokenURL")
                    || !json.containsKey("oAuth.userAuthorizationURL")) { throw new JSONException(Messages.getServerString("JSONKey.validation.incompleteOAuthParams")); }
        }
        // Returns normally only when every check has passed. Each failure is reported as a
        // JSONException whose message comes from the server message bundle.
        return;
    }
}
