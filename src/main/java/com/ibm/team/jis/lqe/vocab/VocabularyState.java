package com.ibm.team.jis.lqe.vocab;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * The vocabulary state of a node (kept under a {@link VocabularyStateKey}): for each vocabulary URI,
 * the storage version of its model that the node last loaded into its datasets. Convertible to and
 * from UTF-8 JSON bytes (an object of URI to version).
 */
public class VocabularyState {

	private final Map<String, Long> versions = new HashMap<String, Long>();

	/**
	 * An empty state: no vocabulary loaded.
	 */
	public VocabularyState() {
	}

	/**
	 * @param serialized the form {@link #toBytes()} gives
	 */
	public VocabularyState(byte[] serialized) throws JSONException {
		if (serialized == null) {
			throw new IllegalArgumentException("serialized must not be null"); //$NON-NLS-1$
		}
		JSONObject json = new JSONObject(new ByteArrayInputStream(serialized));
		for (Iterator<?> it = json.keys(); it.hasNext();) {
			String uri = (String) it.next();
			versions.put(uri, Long.valueOf(json.getLong(uri)));
		}
	}

	/**
	 * @return the versions by vocabulary URI (the state's own map)
	 */
	public Map<String, Long> get() {
		return versions;
	}

	/**
	 * Records the version of a vocabulary's model that the node has loaded.
	 */
	public void set(String uri, long version) {
		if (uri == null) {
			throw new IllegalArgumentException("uri must not be null"); //$NON-NLS-1$
		}
		versions.put(uri, Long.valueOf(version));
	}

	/**
	 * Forgets a vocabulary that the node no longer holds.
	 */
	public void remove(String uri) {
		versions.remove(uri);
	}

	/**
	 * @return the state as UTF-8 JSON bytes
	 */
	public byte[] toBytes() throws JSONException {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, Long> e : versions.entrySet()) {
			json.put(e.getKey(), e.getValue().longValue());
		}
		return json.toString().getBytes(Consts.UTF_8);
	}
}
