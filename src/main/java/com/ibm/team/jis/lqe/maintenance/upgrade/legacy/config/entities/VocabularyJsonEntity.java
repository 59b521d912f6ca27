package com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * One vocabulary of a {@link VocabularyManifestJsonEntity}: its namespace URI, title, the local
 * path of the file it was loaded from and its preferred prefix, as one JSON object of the
 * manifest's "vocabularies" array.
 *
 * Only needed for the upgrade
 */
public class VocabularyJsonEntity {

    public static final String URI = "uri"; //$NON-NLS-1$
    public static final String TITLE = "title"; //$NON-NLS-1$
    public static final String LOCAL_PATH = "localPath"; //$NON-NLS-1$
    public static final String PREFIX = "prefix"; //$NON-NLS-1$

    private final String uri;
    private final String title;
    private final String localPath;
    private final String prefix;

    /**
     * @param uri
     *            the namespace, the key of the vocabulary in its manifest
     * @param title
     *            the title, or null
     * @param localPath
     *            the local path of the file the vocabulary comes from, or null
     * @param prefix
     *            the preferred namespace prefix, or null
     */
    public VocabularyJsonEntity(final String uri, final String title, final String localPath, final String prefix) {
        if (uri == null) {
            throw new IllegalArgumentException("uri must not be null");
        }
        this.uri = uri;
        this.title = title;
        this.localPath = localPath;
        this.prefix = prefix;
    }

    /**
     * @param json
     *            the form {@link #toJson()} gives; the "uri" member is required
     */
    public VocabularyJsonEntity(final JSONObject json) throws JSONException {
        this(json.getString(URI), json.optString(TITLE, null), json.optString(LOCAL_PATH, null), json.optString(PREFIX, null));
    }

    public String getUri() {
        return uri;
    }

    /**
     * @return the vocabulary as a JSON object; a part that is null is left out
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(URI, uri);
        if (title != null) {
            json.put(TITLE, title);
        }
        if (localPath != null) {
            json.put(LOCAL_PATH, localPath);
        }
        if (prefix != null) {
            json.put(PREFIX, prefix);
        }
        return json;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + uri.hashCode();
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        result = prime * result + ((localPath == null) ? 0 : localPath.hashCode());
        result = prime * result + ((prefix == null) ? 0 : prefix.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        VocabularyJsonEntity other = (VocabularyJsonEntity) obj;
        return uri.equals(other.uri) && equal(title, other.title) && equal(localPath, other.localPath)
                && equal(prefix, other.prefix);
    }

    private static boolean equal(final String a, final String b) {
        return a == null ? b == null : a.equals(b);
    }
}
