/*
 * Holds ten indexer settings (batch and queue sizes, a deletion query limit, fetcher and
 * thread-count flags, status-write spacing and TRS HTTP response cache settings) and converts them
 * to and from JSON bytes. A new instance starts from hard-coded defaults. The byte[] constructor
 * parses JSON and fills each field through ConfigUtil with the same fallback values. toBytes and
 * toStorageBytes write the fields back out as UTF-8 JSON text. Every instance uses the one fixed
 * KEY, and validateJSONKeys checks incoming JSON against the list of known keys.
 */
package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.Consts;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Represents the indexer configuration stored in the key-value store.
 */
public class IndexerConfig implements IIndexerConfig {
	/**
	 * Built from the "indexerconfig" type with an empty parameter map, so every instance maps to
	 * the same storage key.
	 */
	public static final String KEY = StorageKeyFactory.createStorageKey(
			"indexerconfig", new LinkedHashMap<String, String>());
	/**
	 * JSON property names for the fields below. The same strings are used when parsing, when
	 * serializing and in allowedKeys, so renaming one changes the stored format.
	 */
	public static final String KEY_BATCH_SIZE = "indexer.batchSize";
	public static final String KEY_BATCH_DESCRIPTOR_QUEUE_SIZE = "indexer.batchDescriptorQueueSize";
	public static final String KEY_DELETION_TASK_QUERY_LIMIT = "indexer.deletionTaskQueryLimit";
	public static final String KEY_FETCHER_TASK_QUEUE_SIZE = "indexer.fetcherTaskQueueSize";
	public static final String KEY_USE_FETCHER_STRICT_SYNTAX = "indexer.fetcherStrictSyntaxEnabled";
	public static final String KEY_BATCHES_BETWEEN_STATUS_WRITES = "indexer.batchesBetweenStatusWrites";
	public static final String KEY_NAMED_GRAPH_UPDATE_QUEUE_SIZE = "indexer.namedGraphUpdateQueueSize";
	public static final String KEY_USE_DYNAMIC_THREAD_COUNT = "indexer.dynamicFetcherThreadCountEnabled";
	public static final String KEY_TRS_HTTP_RESPONSE_CACHE_ENABLED = "indexer.trsHttpResponseCacheEnabled";
	public static final String KEY_TRS_HTTP_RESPONSE_CACHE_MAX_ENTRIES = "indexer.trsHttpResponseCacheMaxEntries";

	/**
	 * Exactly the ten keys declared above. A key added to the class must also be added here, or
	 * validateJSONKeys will treat it as unknown.
	 */
	private static final List<String> allowedKeys = Arrays.asList(KEY_BATCH_SIZE, KEY_BATCH_DESCRIPTOR_QUEUE_SIZE,
			KEY_DELETION_TASK_QUERY_LIMIT, KEY_FETCHER_TASK_QUEUE_SIZE, KEY_USE_FETCHER_STRICT_SYNTAX,
			KEY_NAMED_GRAPH_UPDATE_QUEUE_SIZE, KEY_USE_DYNAMIC_THREAD_COUNT, KEY_BATCHES_BETWEEN_STATUS_WRITES,
			KEY_TRS_HTTP_RESPONSE_CACHE_ENABLED, KEY_TRS_HTTP_RESPONSE_CACHE_MAX_ENTRIES);

	/**
	 * The fields are boxed types, so each setter stores whatever it is given, null included, and
	 * each getter returns it unchanged.
	 */
	private Integer batchSize;
	private Integer batchDescriptorQueueSize;
	private Integer deletionTaskQueryLimit;
	private Integer fetcherTaskQueueSize;
	private Boolean useFetcherStrictSyntax;
	private Integer namedGraphUpdateQueueSize;
	private Boolean useDynamicThreadCount;
	private Integer batchesBetweenStatusWrites;
	private Boolean trsResponseCacheEnabled;
	private Integer trsResponseCacheMaxEntries;

	/**
	 * The defaults are 50, 25, 1000, 100, false, 500, false, 0, true and 100. The same numbers are
	 * repeated in the byte[] constructor and in constructByteArray, so a changed default must be
	 * changed in all three places.
	 */
	public IndexerConfig() {
		// Initialize the defaults
		this.batchSize = 50;
		this.batchDescriptorQueueSize = 25;
		this.deletionTaskQueryLimit = 1000;
		this.fetcherTaskQueueSize = 100;
		this.useFetcherStrictSyntax = false;
		this.namedGraphUpdateQueueSize = 500;
		this.useDynamicThreadCount = false;
		this.batchesBetweenStatusWrites = 0;
		this.trsResponseCacheEnabled = true;
		this.trsResponseCacheMaxEntries = 100;
	}

	/**
	 * Null input fails fast with IllegalArgumentException rather than a parse error. Bytes that do
	 * not parse as a JSON object make JSONObject throw JSONException, which propagates to the
	 * caller.
	 */
	public IndexerConfig(byte[] serialized) throws JSONException {
		if (serialized == null) {
			throw new IllegalArgumentException("serialized must not be null");
		}

		JSONObject json = new JSONObject(new ByteArrayInputStream(serialized));
		// Each field is read by its key with the same fallback value the no-argument constructor
		// assigns; for example, batchSize falls back to 50 and trsResponseCacheEnabled to true.
		this.batchSize = ConfigUtil.getInteger(json, KEY_BATCH_SIZE, 50);
		this.batchDescriptorQueueSize = ConfigUtil.getInteger(json, KEY_BATCH_DESCRIPTOR_QUEUE_SIZE,
				25);
		this.deletionTaskQueryLimit = ConfigUtil.getInteger(json, KEY_DELETION_TASK_QUERY_LIMIT,
				1000);
		this.fetcherTaskQueueSize = ConfigUtil.getInteger(json, KEY_FETCHER_TASK_QUEUE_SIZE,
				100);
		this.useFetcherStrictSyntax = ConfigUtil
				.getBoolean(json, KEY_USE_FETCHER_STRICT_SYNTAX, false);
		this.namedGraphUpdateQueueSize = ConfigUtil.getInteger(json, KEY_NAMED_GRAPH_UPDATE_QUEUE_SIZE,
				500);
		this.useDynamicThreadCount = ConfigUtil
				.getBoolean(json, KEY_USE_DYNAMIC_THREAD_COUNT, false);
		this.batchesBetweenStatusWrites = ConfigUtil.getInteger(json, KEY_BATCHES_BETWEEN_STATUS_WRITES,
				0);
		this.trsResponseCacheEnabled = ConfigUtil.getBoolean(json, KEY_TRS_HTTP_RESPONSE_CACHE_ENABLED,
				true);
		this.trsResponseCacheMaxEntries = ConfigUtil.getInteger(json, KEY_TRS_HTTP_RESPONSE_CACHE_MAX_ENTRIES,
				100);
	}

	/**
	 * Passes true as includeDefaultValues. toStorageBytes makes the same call with false, so the
	 * two outputs differ only in the flag handed to ConfigUtil.put along with each field and its
	 * default.
	 */
	public byte[] toBytes() throws JSONException {
		return constructByteArray(true);
	}

	public byte[] toStorageBytes() throws JSONException {
		return constructByteArray(false);
	}

	/**
	 * Hands each field to ConfigUtil.put with its key, its current value, its hard-coded default
	 * and the caller's flag. It then renders the JSON text and encodes it.
	 */
	private byte[] constructByteArray(boolean includeDefaultValues) throws JSONException {
		JSONObject json = new JSONObject();
		// The default passed here must match the one used in both constructors, because it is what
		// ConfigUtil.put compares against under the includeDefaultValues flag.
		ConfigUtil.put(json, KEY_BATCH_SIZE, batchSize, Integer.valueOf(50), includeDefaultValues);
		ConfigUtil.put(json, KEY_BATCH_DESCRIPTOR_QUEUE_SIZE, batchDescriptorQueueSize,
				Integer.valueOf(25), includeDefaultValues);
		ConfigUtil.put(json, KEY_DELETION_TASK_QUERY_LIMIT, deletionTaskQueryLimit,
				Integer.valueOf(1000), includeDefaultValues);
		ConfigUtil.put(json, KEY_FETCHER_TASK_QUEUE_SIZE, fetcherTaskQueueSize,
				Integer.valueOf(100), includeDefaultValues);
		ConfigUtil.put(json, KEY_USE_FETCHER_STRICT_SYNTAX, useFetcherStrictSyntax,
				Boolean.valueOf(false), includeDefaultValues);
		ConfigUtil.put(json, KEY_NAMED_GRAPH_UPDATE_QUEUE_SIZE, namedGraphUpdateQueueSize,
				Integer.valueOf(500), includeDefaultValues);
		ConfigUtil.put(json, KEY_USE_DYNAMIC_THREAD_COUNT, useDynamicThreadCount,
				Boolean.valueOf(false), includeDefaultValues);
		ConfigUtil.put(json, KEY_BATCHES_BETWEEN_STATUS_WRITES, batchesBetweenStatusWrites,
				Integer.valueOf(0), includeDefaultValues);
		ConfigUtil.put(json, KEY_TRS_HTTP_RESPONSE_CACHE_ENABLED, trsResponseCacheEnabled,
				Boolean.valueOf(true), includeDefaultValues);
		ConfigUtil.put(json, KEY_TRS_HTTP_RESPONSE_CACHE_MAX_ENTRIES, trsResponseCacheMaxEntries,
				Integer.valueOf(100), includeDefaultValues);
		// The charset is fixed to UTF-8, so the bytes do not depend on the platform default
		// encoding.
		return json.toString().getBytes(Consts.UTF_8);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig#getBatchSize()
	 */
	@Override
	public Integer getBatchSize() {
		// Returns the stored object as is, which is null after setBatchSize(null).
		return this.batchSize;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig#getBatchDescriptorQueueSize
	 * ()
	 */
	@Override
	public Integer getBatchDescriptorQueueSize() {
		return this.batchDescriptorQueueSize;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig#getDeletionTaskQueryLimit
	 * ()
	 */
	@Override
	public Integer getDeletionTaskQueryLimit() {
		return this.deletionTaskQueryLimit;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig#getFetcherTaskQueueSize ()
	 */
	@Override
	public Integer getFetcherTaskQueueSize() {
		return this.fetcherTaskQueueSize;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig#useFetcherStrictSyntax
	 * ()
	 */
	@Override
	public Boolean useFetcherStrictSyntax() {
		return this.useFetcherStrictSyntax;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig#getNamedGraphUpdateQueueSize
	 * ()
	 */
	@Override
	public Integer getNamedGraphUpdateQueueSize() {
		return this.namedGraphUpdateQueueSize;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig#useDynamicThreadCount
	 * ()
	 */
	@Override
	public Boolean useDynamicThreadCount() {
		return this.useDynamicThreadCount;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig#getBatchesBetweenStatusWrites
	 * ()
	 */
	@Override
	public Integer getBatchesBetweenStatusWrites() {
		return this.batchesBetweenStatusWrites;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig#setBatchSize
	 * (java.lang.Integer)
	 */
	@Override
	public void setBatchSize(Integer size) {
		// No range check is made, so zero, negative or null sizes are stored unchanged and later
		// passed to ConfigUtil.put by constructByteArray.
		this.batchSize = size;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig#setBatchDescriptorQueueSize
	 * (java.lang.Integer)
	 */
	@Override
	public void setBatchDescriptorQueueSize(Integer size) {
		this.batchDescriptorQueueSize = size;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig#setDeletionTaskQueryLimit
	 * (java.lang.Integer)
	 */
	@Override
	public void setDeletionTaskQueryLimit(Integer limit) {
		this.deletionTaskQueryLimit = limit;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig#setFetcherTaskQueueSize
	 * (java.lang.Integer)
	 */
	@Override
	public void setFetcherTaskQueueSize(Integer size) {
		this.fetcherTaskQueueSize = size;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig#setUseFetcherStrictSyntax
	 * (java.lang.Boolean)
	 */
	@Override
	public void setUseFetcherStrictSyntax(Boolean strict) {
		this.useFetcherStrictSyntax = strict;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig#setNamedGraphUpdateQueueSize
	 * (java.lang.Integer)
	 */
	@Override
	public void setNamedGraphUpdateQueueSize(Integer size) {
		this.namedGraphUpdateQueueSize = size;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig#setUseDynamicThreadCount
	 * (java.lang.Boolean)
	 */
	@Override
	public void setUseDynamicThreadCount(Boolean dynamic) {
		this.useDynamicThreadCount = dynamic;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig#setBatchesBetweenStatusWrites
	 * (java.lang.Integer)
	 */
	@Override
	public void setBatchesBetweenStatusWrites(Integer batchesBetweenStatusWrites) {
		// Stored without validation. Both constructors start this field at 0.
		this.batchesBetweenStatusWrites = batchesBetweenStatusWrites;
	}

	/**
	 * Both constructors default this to true. It is the only one of the three boolean settings
	 * that starts enabled.
	 */
	@Override
	public Boolean getTrsResponseCacheEnabled() {
		return this.trsResponseCacheEnabled;
	}

	@Override
	public void setTrsResponseCacheEnabled(Boolean enabled) {
		this.trsResponseCacheEnabled = enabled;
	}

	@Override
	public Integer getTrsResponseCacheMaxEntries() {
		return this.trsResponseCacheMaxEntries;
	}

	@Override
	public void setTrsResponseCacheMaxEntries(Integer maxEntries) {
		// Stored without a bound. The default is 100 entries.
		this.trsResponseCacheMaxEntries = maxEntries;
	}

	/**
	 * Validates the JSON to ensure the keys are known / allowed
	 *
	 * @param json
	 *        The JSON object to be validated
	 * @param requireAllKeys
	 *        If true, an error will occur if any known key is absent
	 * @throws JSONException
	 *         when an unknown key is found
	 */
	public static void validateJSONKeys(JSONObject json, boolean requireAllKeys) throws JSONException {
		// Delegates to ConfigUtil with this class's ten allowed keys. It works on an already
		// parsed JSONObject, so it can run before any bytes reach the byte[] constructor.
		ConfigUtil.validateJSONKeys(json, allowedKeys, requireAllKeys);
	}
}
