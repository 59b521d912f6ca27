package com.ibm.team.jis.lqe.vocab;

import java.io.ByteArrayInputStream;

import org.apache.http.Consts;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * What the store keeps of a vocabulary beside its model (under a {@link VocabularyMetadataKey}):
 * its title, the local path of the file it was loaded from, if any, and its preferred namespace
 * prefix, if any. Convertible to and from UTF-8 JSON bytes.
 */
public class VocabularyMetadata {

	public static final String TITLE = "title"; //$NON-NLS-1$
	public static final String LOCAL_PATH = "localPath"; //$NON-NLS-1$
	public static final String PREFIX = "prefix"; //$NON-NLS-1$

	private final String title;
	private final String localPath;
	private final String prefix;

	public VocabularyMetadata(String title, String localPath) {
		this(title, localPath, null);
	}

	/**
	 * @param title the title of the vocabulary
	 * @param localPath the local path of the file the vocabulary comes from, or null
	 * @param prefix the preferred namespace prefix, or null
	 */
	public VocabularyMetadata(String title, String localPath, String prefix) {
		this.title = title;
		this.localPath = localPath;
		this.prefix = prefix;
	}

	/**
	 * @param serialized the form {@link #toBytes()} gives
	 */
	public VocabularyMetadata(byte[] serialized) throws JSONException {
		if (serialized == null) {
			throw new IllegalArgumentException("serialized must not be null"); //$NON-NLS-1$
		}
		JSONObject json = new JSONObject(new ByteArrayInputStream(serialized));
		this.title = json.has(TITLE) ? json.getString(TITLE) : null;
		this.localPath = json.has(LOCAL_PATH) ? json.getString(LOCAL_PATH) : null;
		this.prefix = json.has(PREFIX) ? json.getString(PREFIX) : null;
	}

	public String getTitle() {
		return title;
	}

	public String getLocalPath() {
		return localPath;
	}

	public String getPrefix() {
		return prefix;
	}

	/**
	 * @return the metadata as UTF-8 JSON bytes; a part that is null is left out
	 */
	public byte[] toBytes() throws JSONException {
		JSONObject json = new JSONObject();
		if (title != null) {
			json.put(TITLE, title);
		}
		if (localPath != null) {
			json.put(LOCAL_PATH, localPath);
		}
		if (prefix != null) {
			json.put(PREFIX, prefix);
		}
		return json.toString().getBytes(Consts.UTF_8);
	}
}
