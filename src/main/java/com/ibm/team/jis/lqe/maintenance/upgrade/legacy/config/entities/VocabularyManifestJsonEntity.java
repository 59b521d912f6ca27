package com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities;

import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 *
 *         This class represents the JSON entity that manages namespaces. It is kept in the configuration store.
 *
 *         Only needed for the upgrade
 *
 */
public class VocabularyManifestJsonEntity {

    // The map of vocabularies
    private final Map<String, VocabularyJsonEntity> vocabularies = new HashMap<String, VocabularyJsonEntity>();

    public static final String TYPE = "namespacemanifest";
    /**
     * The key is built from the type alone with no parameters, so there is one manifest per store.
     * VocabDbHandler reads and deletes it under this key.
     */
    public static final String KEY = StorageKeyFactory.createStorageKey(TYPE, new LinkedHashMap<String, String>());

    public VocabularyManifestJsonEntity() {
        // Nothing to initialize
    }

    public VocabularyManifestJsonEntity(final byte[] serialized) throws JSONException {
        if (serialized == null) {
            throw new IllegalArgumentException("serialized must not be null");
        }

        // The whole byte array must parse as a single JSON object, or a JSONException is thrown.
        JSONObject json = new JSONObject(new ByteArrayInputStream(serialized));

        // An absent "vocabularies" entry yields an empty manifest instead of an error.
        JSONArray arr = json.optJSONArray("vocabularies"); //$NON-NLS-1$
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                // Entries are keyed by URI, so a later entry with the same URI replaces an earlier
                // one.
                addVocabulary(new VocabularyJsonEntity(arr.getJSONObject(i)));
            }
        }
    }

    /**
     *
     * @return the set of vocabularies in this manifest
     */
    public Set<VocabularyJsonEntity> getVocabularies() {
        // Returns a copy, so changing the set does not change the manifest.
        return new HashSet<VocabularyJsonEntity>(vocabularies.values());
    }

    /**
     *
     * @param uri
     *            the namespace
     * @return the vocabulary specified
     */
    public VocabularyJsonEntity getVocabulary(String uri) {
        return vocabularies.get(uri);
    }

    /**
     * Adds the specified vocabulary description to the manifest. If an vocabulary applies to the same namespace, it is
     * discarded and replaced by the new one.
     *
     * @param vocabulary
     *            a namespace
     */
    public void addVocabulary(final VocabularyJsonEntity vocabulary) {
        if (vocabulary == null) {
            throw new IllegalArgumentException("vocabulary must not be null");
        }

        // The URI is the map key. Adding another vocabulary with an equal URI overwrites the
        // previous one.
        vocabularies.put(vocabulary.getUri(), vocabulary);
    }

    /**
     * Removes the specified namespace from the manifest. If the namespace isn't in the manifest, this does nothing.
     *
     * @param uri
     *            the namespace to remove
     */
    public void removeVocabulary(final String uri) {
        if (uri == null) {
            throw new IllegalArgumentException("uri must not be null");
        }

        vocabularies.remove(uri);
    }

    /**
     * Removes all vocabularies from the manifest. Once completed, getVocabularies will return an empty set.
     */
    public void removeAllVocabularies() {
        vocabularies.clear();
    }

    /**
     * @return the manifest serialized as JSON
     */
    public byte[] toBytes() throws JSONException {
        JSONObject json = new JSONObject();

        // Add the vocabularies as an array
        final JSONArray arr = new JSONArray(vocabularies.size());
        // Array order follows HashMap iteration, not the order in which vocabularies were added.
        for (final VocabularyJsonEntity v : vocabularies.values()) {
            arr.add(v.toJson());
        }
        json.put("vocabularies", arr); //$NON-NLS-1$

        // return the byte array
        return json.toString(false).getBytes();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Equality and hash depend only on the map contents, so two manifests with the same
        // URI-to-vocabulary entries are equal.
        result = prime * result + ((vocabularies == null) ? 0 : vocabularies.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        VocabularyManifestJsonEntity other = (VocabularyManifestJsonEntity) obj;
        if (vocabularies == null) {
            if (other.vocabularies != null) {
                return false;
            }
        } else if (!vocabularies.equals(other.vocabularies)) {
            return false;
        }
        return true;
    }

}
