/*
 * Copies key-value store entries into a directory of files and restores them from there, with a
 * JSON manifest recording which files belong to a backup. Metric export parses each matching value
 * as JSON and packs batches of entries into UUID-named files listed under a "files" array. Generic
 * export writes each raw value to its own file and maps the key to that file name and a timestamp.
 * Both imports read the manifest and resolve each file name under the source directory. They keep
 * only keys matching the patterns, optionally rewrite the nodeId or nodeid parameter through a
 * substitution map, and write into the target store.
 */
package com.ibm.team.integration.lqe.lib.backup.impl;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * All members are static and the class keeps no state besides the logger, so package callers use
 * it without an instance.
 */
class StoreUtils {

    private static final Log logger = LogFactory.getLog(StoreUtils.class);

    /**
     * Manifest key shared by exportMetricStore, which writes the file-name array under it, and
     * importMetricStore, which requires it.
     */
    private static final String FILES = "files"; //$NON-NLS-1$

    /* Exports a metric store to the given destination directory, entriesPerFile
     * provides a number of keys per data file. Returns a manifest holding
     * the list of written file names.
     *
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    final static JSONObject exportMetricStore(IKeyValueStore<?> store, List<String> keyLikes, File destination, long entriesPerFile) throws IOException {

        if (store == null) {
            throw new IllegalArgumentException("config must not be null");
        }
        if (destination == null) {
            throw new IllegalArgumentException("destination must not be null");
        }
        // Data files are created directly inside this directory; this method does not create it.
        if (!(destination.exists() && destination.isDirectory())) {
            throw new IllegalArgumentException("destination must be an existing directory");
        }

        // A value of 1 puts every exported entry in its own file.
        if (entriesPerFile < 1) {
            throw new IllegalArgumentException("entriesPerFile must be greater then 0");
        }

        // The default is a fresh list, so a caller's list is only ever read, never modified.
        if (keyLikes == null) { // keyLikes == null, we want all the keys
            keyLikes = new ArrayList<String>();
            keyLikes.add("%");
        }

        JSONArray files = new JSONArray();
        // The batch is shared across all patterns, so one file can mix keys from different
        // patterns. If two patterns match the same key before a flush, the put replaces the
        // earlier copy and the batch size does not grow. A flush in between writes the key to two
        // files.
        JSONObject currentData = new JSONObject();
        for (String keyLike : keyLikes) {
            if (keyLike == null) { // key is null, don't process it
                continue;
            }

            List<KeyValuePair> kvps = store.find(keyLike, null, null);

            for (KeyValuePair kvp : kvps) {
                String key = kvp.key;
                // Values are decoded as UTF-8 text because they are re-parsed as JSON objects
                // below.
                String value = IOUtils.toString(new ByteArrayInputStream(kvp.value), "UTF-8");

                if (value == null) {
                    continue;
                }
                // Keys from which StorageKeyFactory can derive no type are left out of the export.
                String type = StorageKeyFactory.getTypeFromKey(key);
                if (type == null) {
                    continue;
                }

                JSONObject data;
                try {
                    // Entries whose value is not a JSON object are dropped without logging.
                    data = new JSONObject(value);
                } catch (JSONException e) {
                    continue;
                }
                try {
                    currentData.put(key, data);
                } catch (JSONException e) {
                    throw new IOException(e); // should never happen
                }

                // check if we've hit the file limit
                if (currentData.size() >= entriesPerFile) {
                    // create a new file
                    String filename = UUID.randomUUID().toString();

                    // Names are random UUIDs, so the returned manifest is the only record of which
                    // files in the directory make up this export.
                    File file = new File(destination, filename);
                    FileUtils.writeStringToFile(file, currentData.toString(), "UTF-8");

                    // add this file to the collection of files that we've written
                    files.add(filename);
                    currentData = new JSONObject();
                }
            }
        }

        // Flushes the partial last batch. Example: 2500 exported entries with entriesPerFile 1000
        // are flushed as 1000 and 1000 inside the loop, then the remaining 500 here, so the
        // manifest lists three names.
        if (currentData.size() > 0) {
            // write the remaining data
            String filename = UUID.randomUUID().toString();

            File file = new File(destination, filename);
            FileUtils.writeStringToFile(file, currentData.toString(), "UTF-8");

            // add this file to the collection of files that we've written
            files.add(filename);
        }

        // The result has the shape {"files": [...]}, with an empty array when nothing was
        // exported.
        JSONObject manifest = new JSONObject();
        try {
            manifest.put(FILES, files);
            return manifest;
        } catch (JSONException e) {
            throw new IOException(e); // should never happen
        }
    }

    /* Attempts to read the metrics from the passed in location into
     * the configured metric store using the manifest provided.
     *
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    final static void importMetricStore(JSONObject manifest, List<String> keyLikes, Map<String, String> nodeIdSubs, File from, IKeyValueStore<?> to)
            throws FileNotFoundException, IOException, RestoreException {
        if (manifest == null) {
            throw new IllegalArgumentException("manifest must not be null");
        }
        if (from == null) {
            throw new IllegalArgumentException("from must not be null");
        }
        if (to == null) {
            throw new IllegalArgumentException("to must not be null");
        }
        // Patterns use "%" as the only wildcard; they are turned into regular expressions per key
        // below.
        if (keyLikes == null) { // keyLikes == null, we want all the keys
            keyLikes = new ArrayList<String>();
            keyLikes.add("%");
        }

        JSONArray files;
        try {
            // A missing key or a non-array value makes getJSONArray throw JSONException, which is
            // reported as a RestoreException.
            files = manifest.getJSONArray(FILES);
            if (files == null) {
                throw new RestoreException("metrics manifest must contain a " + FILES + " key");
            }
        } catch (JSONException e) {
            throw new RestoreException("metrics manifest must contain a " + FILES + " key with a JSON array value");
        }

        logger.debug(MessageFormat.format("Processing metrics for import into store ({0})", to.getName()));

        // Files are processed in manifest order with no rollback. A missing or unparsable file
        // aborts the import, and entries already written from earlier files stay in the store.
        for (int i = 0; i < files.size(); i++) {
            // Each array element must be a string file name; the cast rejects any other type.
            String name = (String) files.get(i);
            // Names that resolve outside the source directory are rejected before any read.
            File file = resolveInDirectory(from, name);

            if (!file.exists()) {
                throw new RestoreException("The metrics data file must exist. " + file.getAbsolutePath());
            }
            String value = FileUtils.readFileToString(file, "UTF-8");

            JSONObject data;
            try {
                data = new JSONObject(value);
            } catch (JSONException e) {
                throw new RestoreException("Could not parse the metrics data file.", e);
            }

            for (Object keyObj : data.keySet()) {
                String key = (String) keyObj;

                String newKey = key;

                // Keys without a derivable type are skipped, just as they were on export.
                String type = StorageKeyFactory.getTypeFromKey(key);
                if (type == null) {
                    continue;
                }

                // Only "%" is translated, so other regex metacharacters keep their regex meaning,
                // such as "." matching any character. String.matches needs the whole key to match.
                // Example: "metric%" becomes "metric.*", which matches "metric/x" but not
                // "xmetric".
                boolean matches = false;
                for (String keyLike : keyLikes) {

                    // Check whether this metric key matches any of the incoming keyLikes
                    String matchPattern = keyLike.replaceAll("%", ".*");
                    if (key.matches(matchPattern)) {
                        matches = true;
                    }
                }
                if (!matches) {
                    continue;
                }

                // Special handling for metric store data
                if (type.equals("metric")) {
                    // A metric key that carries a "type" parameter is rebuilt with that
                    // parameter's value as the key type and the parameter removed. The
                    // LinkedHashMap keeps the remaining parameters in their order.
                    final LinkedHashMap<String, String> params = StorageKeyFactory.rebuildParams(newKey);
                    if (params.containsKey("type")) {

                        final String t = params.get("type");
                        params.remove("type");

                        newKey = StorageKeyFactory.createStorageKey(t, params);
                        type = t;
                    }
                }

                // Check whether the key needs to be updated
                // with a new nodeId, from a map of oldNodeId, newNodeId.
                if (nodeIdSubs != null && !nodeIdSubs.isEmpty()) {
                    // Substitution runs on the key after any metric rewrite, so it sees the
                    // rebuilt key.
                    final String nodeId = getNodeId(newKey);

                    if (nodeId != null && nodeIdSubs.containsKey(nodeId)) {
                        // Transform this key to reference the new nodeId
                        newKey = substituteNodeIdInKey(newKey, nodeIdSubs.get(nodeId));
                        logger.trace(MessageFormat.format("Substituting key ({1}) for key ({0})", key, newKey));
                    }
                }

                // Store the value
                JSONObject metricJson = data.optJSONObject(key);
                // The value is re-serialized from the parsed object, so the stored bytes are the
                // JSONObject's own string form rather than the file's original text.
                String metric = metricJson.toString();

                // Pull the timestamp param out of the key and pass it
                // as the created date when adding the value
                String timestamp = StorageKeyFactory.getParamFromKey(newKey, "timestamp");
                // The timestamp parameter is read as epoch milliseconds for the created date. A
                // non-numeric value, or a key that add reports as already present, falls back to
                // forceAdd without a date.
                if (timestamp != null) {
                    long ts = 0;
                    try {
                        ts = Long.parseLong(timestamp);
                        to.add(newKey, metric.getBytes("UTF-8"), new Timestamp(ts));
                    } catch (NumberFormatException e1) {
                        to.forceAdd(newKey, metric.getBytes("UTF-8"));
                    } catch (KeyAlreadyExistsException e1) {
                        to.forceAdd(newKey, metric.getBytes("UTF-8"));
                    }
                } else {
                    to.forceAdd(newKey, metric.getBytes("UTF-8"));
                }
                logger.trace(MessageFormat.format("Imported keyLike ({1}) into store ({0})", to.getName(), newKey));
            }
        }
    }

    /**
     * Writes each matching value byte-for-byte to its own UUID-named file. The manifest maps every
     * key to an object holding "file" and "timestamp". A key matched by two patterns is written
     * twice, and the manifest keeps only the later file name.
     */
    final static JSONObject exportKeyValueStore(IKeyValueStore<?> store, List<String> keyLikes, File destination) throws IOException {
        if (store == null) {
            throw new IllegalArgumentException("store must not be null");
        }
        if (destination == null) {
            throw new IllegalArgumentException("destination must not be null");
        }
        if (!(destination.exists() && destination.isDirectory())) {
            throw new IllegalArgumentException("destination must be an existing directory");
        }

        if (keyLikes == null) { // keyLikes == null, we want all the keys
            keyLikes = new ArrayList<String>();
            keyLikes.add("%");
        }

        // loop through each keyLike in the store and write the data to disk
        JSONObject manifest = new JSONObject();
        for (String keyLike : keyLikes) {
            if (keyLike == null) { // key is null, don't process it
                continue;
            }
            List<KeyValuePair> results = store.find(keyLike, null, null);

            for (KeyValuePair kvp : results) {
                String filename = UUID.randomUUID().toString();
                File file = new File(destination, filename);
                FileUtils.writeByteArrayToFile(file, kvp.value);

                try {
                    JSONObject manifestEntry = new JSONObject();
                    manifestEntry.put("file", filename);
                    // Stores milliseconds from getTime, which importKeyValueStore reads back with
                    // getLong and wraps in a new Timestamp.
                    manifestEntry.put("timestamp", kvp.timestamp.getTime());

                    manifest.put(kvp.key, manifestEntry);
                } catch (JSONException e) {
                    throw new IOException(e); // should never happen
                }
            }
        }

        // Returns null instead of an empty manifest when no key matched, so callers must handle a
        // missing manifest.
        return (manifest.size() > 0 ? manifest : null);
    }

    /* Attempts to read K/V store data from the passed in location into
     * the configured store using the manifest provided.
     *
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    final static void importKeyValueStore(JSONObject manifest, List<String> keyLikes, Map<String, String> nodeIdSubs, File from, IKeyValueStore<?> to)
            throws FileNotFoundException, IOException, RestoreException {
        if (manifest == null) {
            throw new IllegalArgumentException("manifest must not be null");
        }
        if (from == null) {
            throw new IllegalArgumentException("from must not be null");
        }
        if (to == null) {
            throw new IllegalArgumentException("to must not be null");
        }
        if (keyLikes == null) { // keyLikes == null, we want all the keys
            keyLikes = new ArrayList<String>();
            keyLikes.add("%");
        }

        // Patterns are the outer loop and every manifest key is checked against each one. A key
        // matching several patterns is therefore read and force-set once per matching pattern.
        for (String keyLike : keyLikes) {

            if (keyLike == null) { // if key == null, no key to process
                continue;
            }

            logger.debug(MessageFormat.format("Processing keyLike ({1}) for import into store ({0})", to.getName(), keyLike));
            // Translated once per pattern rather than once per key, using the same "%"-to-".*"
            // rule as the metric import.
            String matchPattern = keyLike.replaceAll("%", ".*");

            for (Object obj : manifest.keySet()) {

                final String key = (String) obj;

                String newKey = key;

                if (key.matches(matchPattern)) {
                    String filename;
                    // Check if filename is directly specified, or contained
                    // inside a JSONObject
                    Timestamp timestamp = null;
                    Object manifestEntry = manifest.get(obj);
                    // Two entry forms are accepted: a bare file-name string with no timestamp, or
                    // the object written by exportKeyValueStore. An object missing "file" or
                    // "timestamp" fails with an IOException.
                    if (manifestEntry instanceof String) {
                        filename = (String) manifest.get(obj);
                    } else if (manifestEntry instanceof JSONObject) {
                        try {
                            filename = ((JSONObject) manifestEntry).getString("file");
                            timestamp = new Timestamp(((JSONObject) manifestEntry).getLong("timestamp"));
                        } catch (JSONException e) {
                            throw new IOException(e);
                        }
                    } else {
                        throw new IOException(String.format("Illegal manifest entry for key %s: %s", key, manifestEntry.toString()));
                    }

                    // Check whether the key needs to be updated
                    // with a new nodeId, from a map of oldNodeId, newNodeId.
                    if (nodeIdSubs != null && !nodeIdSubs.isEmpty()) {
                        final String nodeId = getNodeId(newKey);

                        if (nodeId != null && nodeIdSubs.containsKey(nodeId)) {
                            // Transform this key to reference the new nodeId
                            newKey = substituteNodeIdInKey(newKey, nodeIdSubs.get(nodeId));
                            logger.trace(MessageFormat.format("Substituting key ({1}) for key ({0})", key, newKey));
                        }
                    }

                    // Canonical-path resolution keeps manifest names from pointing outside the
                    // import directory.
                    File f = resolveInDirectory(from, filename);
                    if (!f.exists()) {
                        throw new FileNotFoundException("Missing expected file to import");
                    }
                    final byte[] value = FileUtils.readFileToByteArray(f);

                    // Only object-form entries carry a timestamp to pass along; bare-string
                    // entries use the two-argument forceSet.
                    if (timestamp != null) {
                        to.forceSet(newKey, value, timestamp);
                    } else {
                        to.forceSet(newKey, value);
                    }
                    logger.trace(MessageFormat.format("Imported keyLike ({1}) into store ({0})", to.getName(), newKey));
                }
            }
        }

    }

    /**
     * Rebuilds the key with every nodeId or nodeid parameter set to the new value and moved to the
     * front, while the other parameters keep their relative order. Example: a key with a=1,
     * nodeId=X, b=2 becomes one with nodeId=N, a=1, b=2. If both spellings are present, both are
     * replaced.
     */
    private static String substituteNodeIdInKey(final String oldKey, final String newNodeId) throws RestoreException {

        final LinkedHashMap<String, String> params = StorageKeyFactory.rebuildParams(oldKey);
        final String type = StorageKeyFactory.getTypeFromKey(oldKey);

        // Without a type the key cannot be recreated through createStorageKey, so the restore is
        // stopped.
        if (type == null) {
            throw new RestoreException(MessageFormat.format("Unable to substitute node id, {0} into key, {1}", newNodeId, oldKey));
        }

        // Node id params go first, the remaining params keep their relative order
        final LinkedHashMap<String, String> newparams = new LinkedHashMap<String, String>();
        if (params.containsKey("nodeId")) {
            params.remove("nodeId");
            newparams.put("nodeId", newNodeId);
        }
        if (params.containsKey("nodeid")) {
            params.remove("nodeid");
            newparams.put("nodeid", newNodeId);
        }

        newparams.putAll(params);
        final String newKey = StorageKeyFactory.createStorageKey(type, newparams);

        return newKey;
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the prefix test. The
     * trailing separator stops a sibling such as /data/in2 from passing as inside /data/in. A name
     * of "." resolves to the base itself, which lacks the separator and is rejected.
     */
    private static File resolveInDirectory(final File base, final String name) throws IOException {
        final File file = new File(base, name);
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Manifest entry refers to a file outside the import directory: " + name);
        }
        return file;
    }

    /**
     * Camel-case "nodeId" is checked before lower-case "nodeid". An empty value counts as absent,
     * and null means the key has no node id to substitute.
     */
    private static String getNodeId(final String key) {

        final String nodeId = StorageKeyFactory.getParamFromKey(key, "nodeId");
        if (nodeId != null && !nodeId.isEmpty()) {
            return nodeId;
        }

        final String nodeid = StorageKeyFactory.getParamFromKey(key, "nodeid");
        if (nodeid != null && !nodeid.isEmpty()) {
            return nodeid;
        }

        return null;
    }
}
