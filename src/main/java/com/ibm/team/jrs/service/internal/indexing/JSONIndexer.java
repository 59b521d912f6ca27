/*
 * Turns a stored JSON resource into index entries by parsing its content into a JSONObject and
 * making each string, boolean or number member a triple whose predicate is URI, '#' and the key.
 * Nested objects are walked recursively under a derived subject, so each object with scalar
 * members gets its own saved entry. Creation and update share one indexing path, and the
 * pre-update hook calls deleteIndexEntries for the resource before the new content is indexed.
 */
package com.ibm.team.jrs.service.internal.indexing;

import com.ibm.team.jrs.IIndexEntryHandle;
import com.ibm.team.jrs.internal.IndexEntry;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * JSON indexer
 */
public class JSONIndexer extends AbstractResourceIndexer {
    /** namespace for predicate URIs */
    public static final String URI = "urn:org.json/value"; //$NON-NLS-1$
    
    /**
     * Create a JSON indexer
     */
    public JSONIndexer() {}
    
    /**
     * Creation goes straight to the update path; no deletion step runs first here.
     */
    public List<IIndexEntryHandle> onPostCreate(Resource modified) throws TeamRepositoryException {
        return onPostUpdate(modified);
    }
    
    /**
     * Runs before an update; onPostUpdate then indexes the new content afresh.
     */
    public List<IIndexEntryHandle> onPreUpdate(Resource indexResource) throws TeamRepositoryException {
        return deleteIndexEntries(indexResource);
    }
    
    public List<IIndexEntryHandle> onPostUpdate(Resource indexResource) throws TeamRepositoryException {
        // Stays null if parsing throws an IOException, so callers get null rather than an empty
        // list in that case.
        List<IIndexEntryHandle> response = null;
        InputStream json = contentAsInputStream(indexResource);
        try {
            JSONObject obj = JSONObject.parse(new InputStreamReader(json));
            // The resource URI is the top-level subject, and nested objects derive their subjects
            // from it.
            response = index(indexResource, obj, indexResource.getUri());
        } catch (IOException e) {
            getLog().error(new StringBuilder("Error creating JSON object, exception:").append(e).toString()); //$NON-NLS-1$
        }
        // The property dump goes to standard output, not the log, and runs even when parsing
        // failed.
        if (getLog().isDebugEnabled())
            debugProperties(indexResource, System.out);
        return response;
    }
    
    /**
     * Creates an index entry for each JSON key, value pair.
     * Recursively indexes any JSON objects as well. 
     * 
     * @param indexResource index resource
     * @param obj the object to recurse over
     * @param subjectId the subject id
     * @return index entry handles if any generated
     */
    private List<IIndexEntryHandle> index(Resource indexResource, JSONObject obj, String subjectId) throws TeamRepositoryException {
        // Collects this object's own entry plus every entry produced by its nested objects.
        List<IIndexEntryHandle> entries = new ArrayList<IIndexEntryHandle>();
        // Created lazily on the first scalar member, so an object holding only nested objects or
        // unhandled values adds no entry of its own.
        IndexEntry entry = null;
        for (Iterator<?> iterator = obj.keySet().iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
            // For key "title" the predicate is "urn:org.json/value#title"; nested keys use the
            // same namespace, and the nesting shows in the subject instead.
            String fullKey = new StringBuilder(URI).append("#").append(key).toString();//$NON-NLS-1$
            Object value = obj.get(key);
            // Dispatch is on the runtime class of the value, and values matching none of the
            // branches below are skipped.
            Class<?> clazz = value.getClass();
            if (clazz == String.class) {
                getLog().debug(new StringBuilder("JSON string index, key = ").append(fullKey).append(", value = ").append(obj.get(key).toString()).toString()); //$NON-NLS-1$//$NON-NLS-2$
                if (entry == null)
                    entry = createIndexEntry(indexResource, subjectId);
                entry.setStringTriple(subjectId, fullKey, (String)obj.get(key));
            } else if (clazz == Boolean.class) {
                getLog().debug(new StringBuilder("JSON boolean index, key = ").append(fullKey).append(", value = ").append(obj.get(key).toString()).toString()); //$NON-NLS-1$//$NON-NLS-2$
                if (entry == null)
                    entry = createIndexEntry(indexResource, subjectId);
                entry.setBooleanTriple(subjectId, fullKey, (Boolean)obj.get(key));    
            } else if (Number.class.isAssignableFrom(clazz)) {
                // This will only index integers properly
                getLog().debug(new StringBuilder("JSON integer index, key = ").append(fullKey).append(", value = ").append(obj.get(key).toString()).toString()); //$NON-NLS-1$//$NON-NLS-2$
                if (entry == null)
                    entry = createIndexEntry(indexResource, subjectId);
                entry.setIntegerTriple(subjectId, fullKey, (Integer)obj.get(key));
            } else if (clazz == JSONObject.class) {
                String subject;
                if (!subjectId.contains("#")) { //$NON-NLS-1$
                    subject = new StringBuilder(subjectId).append("#").append(key).toString(); //$NON-NLS-1$
                }
                else {
                    subject = new StringBuilder(subjectId).append(".").append(key).toString(); //$NON-NLS-1$
                }
                List<IIndexEntryHandle> subEntries = index(indexResource, (JSONObject)value, subject);
                // Nested entries land in the result before this object's own entry, which is
                // appended after the loop.
                entries.addAll(subEntries);
            }
        }
        if (entry != null) {
            // The entry returned by saveIndexEntry replaces the local one, and that returned entry
            // is what goes into the result.
            entry = saveIndexEntry(entry);
            entries.add(entry);
        }
        return entries;
    }
}
