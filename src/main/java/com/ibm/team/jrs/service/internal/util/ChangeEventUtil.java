package com.ibm.team.jrs.service.internal.util;

import com.ibm.team.jfs.app.xml.util.XmlUtil;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jrs.IIndexerHandle;
import com.ibm.team.jrs.IResource;
import com.ibm.team.jrs.internal.IndexEntry;
import com.ibm.team.jrs.internal.JrsFactory;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.repository.common.IContext;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for helping to create Atom entries for Change Event Articles
 */
public class ChangeEventUtil {
    /**
     * HEADER binds the jrs prefix used by the operation element, so the output is only well formed
     * when written between HEADER and FOOTER.
     */
    private static final String HEADER = "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:jrs=\"http://galbenia.net/xmlns/v0.6\">\r\n";
    private static final String FOOTER = "</entry>\r\n";
    /**
     * The scheme here and the categoryScheme written by indexCommonStuff are the same literal and
     * must change together.
     */
    private static final String CATEGORY = "\t<category term=\"change-event\" scheme=\"http://galbenia.net/xmlns/v0.6\" />\r\n";

    private static final String NAMESPACE = "http://galbenia.net/xmlns/v0.6";
    private static final String SOURCE = "source";
    private static final String AFTER = "after";
    private static final String BEFORE = "before";
    private static final String OWNING_COLLECTION = "owning-collection";

    private static final String SOURCE_LINK = NAMESPACE + "#" + SOURCE;
    private static final String URL_ENCODED_SOURCE_LINK = NAMESPACE + "%23" + SOURCE;
    private static final String BEFORE_LINK = NAMESPACE + "#" + BEFORE;
    private static final String URL_ENCODED_BEFORE_LINK = NAMESPACE + "%23" + BEFORE;
    private static final String AFTER_LINK = NAMESPACE + "#" + AFTER;
    private static final String URL_ENCODED_AFTER_LINK = NAMESPACE + "%23" + AFTER;
    private static final String OWNING_COLLECTION_LINK = NAMESPACE + "#" + OWNING_COLLECTION;
    private static final String URL_ENCODED_OWNING_COLLECTION_LINK = NAMESPACE + "%23" + OWNING_COLLECTION;

    /**
     * The text of the operation element matches the operation triple written by the index methods:
     * one of POST, PUT-C, PUT-U or DELETE.
     */
    private static final String TAG_START_OPERATION = "\t<jrs:operation>";
    private static final String TAG_END_OPERATION = "</jrs:operation>\r\n";
    private static final String HASH_OPERATION = "#operation";

    private static final String POST = "POST";
    private static final String PUT_C = "PUT-C";
    private static final String PUT_U = "PUT-U";
    private static final String DELETE = "DELETE";

    private static final String MSG_CHANGED_RESOURCE_URI = "Changed Resource URI";
    private static final String MSG_OWNING_COLLECTION = "Owning Collection";
    private static final String MSG_POST_CHANGE_REVISION = "Post Change Resource Revision";
    private static final String MSG_PRE_CHANGE_REVISION = "Pre Change Resource Revision";

    /**
     * Creates the custom atom entry for a change event of POST
     * @param id - the UUID of the change event
     * @param project - the project alias
     * @param userId - the user UUID that performed the operation
     * @param changeTime - the string representation of the change time of the event
     * @param changedResourceUri - the UUID of the resource that was changed
     * @param changedResourceMimeType - the MimeType of the changed resource
     * @param revision - the string representation of the Timestamp of the revision covered by the event
     * @param owningCollection - UUID of parent of the changedResource (Requirements Collection)
     * @return String containing custom atom entry for POST change events
     */
    public static String createChangeEventForPOST(String id, String project, String userId, String changeTime, String changedResourceUri, String changedResourceMimeType, String revision,
            String owningCollection) {
        // 512 is only an initial capacity; the buffer grows if the entry runs longer.
        StringBuffer out = new StringBuffer(512);
        out.append(HEADER);
        out.append(commonStuff(id, userId, changeTime, project));

        out.append(link(SOURCE_LINK, "/jazz/resources/" + changedResourceUri, changedResourceMimeType, MSG_CHANGED_RESOURCE_URI));
        // The after link pins the new revision. For example, resource "abc" and revision "r1" give
        // "/jazz/resources/abc?revision=r1".
        out.append(link(AFTER_LINK, "/jazz/resources/" + changedResourceUri + "?revision=" + revision, changedResourceMimeType, MSG_POST_CHANGE_REVISION));

        // POST always emits the owning collection link, typed as an Atom document.
        out.append(link(OWNING_COLLECTION_LINK, "/jazz/resources/" + owningCollection, ContentTypes.CT_APP_ATOM, MSG_OWNING_COLLECTION));

        out.append(TAG_START_OPERATION);
        out.append(POST);
        out.append(TAG_END_OPERATION);
        out.append(FOOTER);

        return out.toString();
    }

    /**
     * Creates the custom atom entry for a change event of PUT-C
     * @param id - the UUID of the change event
     * @param project - the project alias
     * @param userId - the user UUID that performed the operation
     * @param changeTime - the string representation of the change time of the event
     * @param changedResourceUri - the UUID of the resource that was changed
     * @param changedResourceMimeType - the MimeType of the changed resource
     * @param revision - the string representation of the Timestamp of the revision covered by the event
     * @return String containing custom atom entry for PUT-C change events
     */
    public static String createChangeEventForPUTC(String id, String project, String userId, String changeTime, String changedResourceUri, String changedResourceMimeType, String revision) {
        StringBuffer out = new StringBuffer(512);
        out.append(HEADER);
        out.append(commonStuff(id, userId, changeTime, project));

        out.append(link(SOURCE_LINK, "/jazz/resources/" + changedResourceUri, changedResourceMimeType, MSG_CHANGED_RESOURCE_URI));
        out.append(link(AFTER_LINK, "/jazz/resources/" + changedResourceUri + "?revision=" + revision, changedResourceMimeType, MSG_POST_CHANGE_REVISION));

        out.append(TAG_START_OPERATION);
        out.append(PUT_C);
        out.append(TAG_END_OPERATION);
        out.append(FOOTER);

        return out.toString();

    }

    /**
     * Creates the custom atom entry for a change event of PUT-U
     * @param id - the UUID of the change event
     * @param project - the project alias
     * @param userId - the user UUID that performed the operation
     * @param changeTime - the string representation of the change time of the event
     * @param changedResourceUri - the UUID of the resource that was changed
     * @param changedResourceMimeType - the MimeType of the changed resource
     * @param revision - the string representation of the Timestamp of the revision covered by the event
     * @param previousMimeType - the MimeType of the previous version of the resource
     * @param previousRevision - the string representation of the Timestamp of the previous revision of the resource
     * @param owningCollection - UUID of parent of the changedResource (Requirements Collection)
     * @return String containing custom atom entry for PUT-U change events
     */
    public static String createChangeEventForPUTU(String id, String project, String userId, String changeTime, String changedResourceUri, String changedResourceMimeType, String revision,
            String previousMimeType, String previousRevision, String owningCollection) {
        StringBuffer out = new StringBuffer(512);
        out.append(HEADER);
        out.append(commonStuff(id, userId, changeTime, project));

        // shown in order of relative rank (source first, before next, then after )
        out.append(link(SOURCE_LINK, "/jazz/resources/" + changedResourceUri, changedResourceMimeType, MSG_CHANGED_RESOURCE_URI));
        // The before link uses the previous revision and the previous MIME type, since an update
        // may change the type.
        out.append(link(BEFORE_LINK, "/jazz/resources/" + changedResourceUri + "?revision=" + previousRevision, previousMimeType, MSG_PRE_CHANGE_REVISION));
        out.append(link(AFTER_LINK, "/jazz/resources/" + changedResourceUri + "?revision=" + revision, changedResourceMimeType, MSG_POST_CHANGE_REVISION));

        // optional owning collection
        if (owningCollection != null) {
            out.append(link(OWNING_COLLECTION_LINK, "/jazz/resources/" + owningCollection, ContentTypes.CT_APP_ATOM, MSG_OWNING_COLLECTION));
        }

        out.append(TAG_START_OPERATION);
        out.append(PUT_U);
        out.append(TAG_END_OPERATION);
        out.append(FOOTER);

        return out.toString();

    }

    /**
     * Creates the custom atom entry for a change event of DELETE
     * @param id - the UUID of the change event
     * @param project - the project alias
     * @param userId - the user UUID that performed the operation
     * @param changeTime - the string representation of the change time of the event
     * @param changedResourceUri - the UUID of the resource that was changed
     * @param previousMimeType - the MimeType of the previous version of the resource
     * @param previousRevision - the string representation of the Timestamp of the previous revision of the resource
     * @return String containing custom atom entry for DELETE change events
     */
    public static String createChangeEventForDELETE(String id, String project, String userId, String changeTime, String changedResourceUri, String previousMimeType, String previousRevision) {
        StringBuffer out = new StringBuffer(512);
        out.append(HEADER);
        out.append(commonStuff(id, userId, changeTime, project));

        // A delete has no after revision, so even the source link carries the previous MIME type.
        out.append(link(SOURCE_LINK, "/jazz/resources/" + changedResourceUri, previousMimeType, MSG_CHANGED_RESOURCE_URI));
        out.append(link(BEFORE_LINK, "/jazz/resources/" + changedResourceUri + "?revision=" + previousRevision, previousMimeType, MSG_PRE_CHANGE_REVISION));

        out.append(TAG_START_OPERATION);
        out.append(DELETE);
        out.append(TAG_END_OPERATION);
        out.append(FOOTER);

        return out.toString();
    }

    /**
     * Creates the index entries for a change event of POST
     * @param changeEvent - altered version of the Resource object of this ChangeEvent.
     * @param id - the UUID of the change event
     * @param project - the project alias
     * @param userId - the user UUID that performed the operation
     * @param changeTime - the Timestamp of the change time of the event
     * @param changedResourceUri - the UUID of the resource that was changed
     * @param changedResourceMimeType - the MimeType of the changed resource
     * @param revision - the string representation of the Timestamp of the revision covered by the event
     * @param owningCollection - UUID of parent of the changedResource (Requirements Collection)
     * @param indexer - indexer Object to associate with the newly created entries
     * @return List of IndexEntry objects for tracking POST change events
     */
    public static List<IndexEntry> createIndexEntriesForPOST(Resource changeEvent, String id, String project, String userId, Timestamp changeTime, String changedResourceUri,
            String changedResourceMimeType, String revision, String owningCollection, IIndexerHandle indexer) {
        // The change event's own URI is the subject of every triple created below.
        String subjectId = changeEvent.getUri();
        //create and populate entry with info that is common for all resources
        IndexEntry indexEntry = createIndexEntry(indexer, changeEvent);

        indexEntry.setStringTriple(subjectId, NAMESPACE + HASH_OPERATION, POST);

        // The common entries come first (main, category, self, alternate), and the
        // operation-specific links are appended after them.
        List<IndexEntry> r = indexCommonStuff(indexEntry, changeEvent, subjectId, id, userId, changeTime, project);

        r.add(createLinkEntry(2, indexer, changeEvent, subjectId, URL_ENCODED_SOURCE_LINK, "/jazz/resources/" + changedResourceUri, changedResourceMimeType));
        r.add(createLinkEntry(3, indexer, changeEvent, subjectId, URL_ENCODED_AFTER_LINK, "/jazz/resources/" + changedResourceUri + "?revision=" + revision, changedResourceMimeType));
        // POST indexes the owning collection link unconditionally, as its Atom form does.
        r.add(createLinkEntry(4, indexer, changeEvent, subjectId, URL_ENCODED_OWNING_COLLECTION_LINK, "/jazz/resources/" + owningCollection, ContentTypes.CT_APP_ATOM));
        return r;
    }

    /**
     * Creates the index entries for a change event of PUT-C
     * @param changeEvent - altered version of the Resource object of this ChangeEvent.
     * @param id - the UUID of the change event
     * @param project - the project alias
     * @param userId - the user UUID that performed the operation
     * @param changeTime - the Timestamp of the change time of the event
     * @param changedResourceUri - the UUID of the resource that was changed
     * @param changedResourceMimeType - the MimeType of the changed resource
     * @param revision - the string representation of the Timestamp of the revision covered by the event
     * @param indexer - indexer Object to associate with the newly created entries
     * @return List of IndexEntry objects for tracking PUT-C change events
     */
    public static List<IndexEntry> createIndexEntriesForPUTC(Resource changeEvent, String id, String project, String userId, Timestamp changeTime, String changedResourceUri,
            String changedResourceMimeType, String revision, IIndexerHandle indexer) {
        String subjectId = changeEvent.getUri();
        //create and populate entry with info that is common for all resources
        IndexEntry indexEntry = createIndexEntry(indexer, changeEvent);

        indexEntry.setStringTriple(subjectId, NAMESPACE + HASH_OPERATION, PUT_C);

        List<IndexEntry> r = indexCommonStuff(indexEntry, changeEvent, subjectId, id, userId, changeTime, project);

        r.add(createLinkEntry(2, indexer, changeEvent, subjectId, URL_ENCODED_SOURCE_LINK, "/jazz/resources/" + changedResourceUri, changedResourceMimeType));
        r.add(createLinkEntry(3, indexer, changeEvent, subjectId, URL_ENCODED_AFTER_LINK, "/jazz/resources/" + changedResourceUri + "?revision=" + revision, changedResourceMimeType));
        return r;
    }

    /**
     * Creates the index entries for a change event of PUT-U
     * @param changeEvent - altered version of the Resource object of this ChangeEvent.
     * @param id - the UUID of the change event
     * @param project - the project alias
     * @param userId - the user UUID that performed the operation
     * @param changeTime - the Timestamp of the change time of the event
     * @param changedResourceUri - the UUID of the resource that was changed
     * @param changedResourceMimeType - the MimeType of the changed resource
     * @param revision - the string representation of the Timestamp of the revision covered by the event
     * @param previousMimeType - the MimeType of the previous version of the resource
     * @param previousRevision - the string representation of the Timestamp of the previous revision of the resource
     * @param indexer - indexer Object to associate with the newly created entries
     * @return List of IndexEntry objects for tracking PUT-U change events
     */
    public static List<IndexEntry> createIndexEntriesForPUTU(Resource changeEvent, String id, String project, String userId, Timestamp changeTime, String changedResourceUri,
            String changedResourceMimeType, String revision, String previousMimeType, String previousRevision, IIndexerHandle indexer) {
        String subjectId = changeEvent.getUri();
        //create and populate entry with info that is common for all resources
        IndexEntry indexEntry = createIndexEntry(indexer, changeEvent);

        indexEntry.setStringTriple(subjectId, NAMESPACE + HASH_OPERATION, PUT_U);

        List<IndexEntry> r = indexCommonStuff(indexEntry, changeEvent, subjectId, id, userId, changeTime, project);
        // shown in order of relative rank (source first, before next, then after )
        r.add(createLinkEntry(2, indexer, changeEvent, subjectId, URL_ENCODED_SOURCE_LINK, "/jazz/resources/" + changedResourceUri, changedResourceMimeType));
        // Before precedes after, matching the link order of the PUT-U Atom entry.
        r.add(createLinkEntry(3, indexer, changeEvent, subjectId, URL_ENCODED_BEFORE_LINK, "/jazz/resources/" + changedResourceUri + "?revision=" + previousRevision, previousMimeType));
        r.add(createLinkEntry(4, indexer, changeEvent, subjectId, URL_ENCODED_AFTER_LINK, "/jazz/resources/" + changedResourceUri + "?revision=" + revision, changedResourceMimeType));

        return r;
    }

    /**
     * Creates the index entries for a change event of DELETE
     * @param changeEvent - altered version of the Resource object of this ChangeEvent.
     * @param id - the UUID of the change event
     * @param project - the project alias
     * @param userId - the user UUID that performed the operation
     * @param changeTime - the Timestamp of the change time of the event
     * @param changedResourceUri - the UUID of the resource that was changed
     * @param previousMimeType - the MimeType of the previous version of the resource
     * @param previousRevision - the string representation of the Timestamp of the previous revision of the resource
     * @param indexer - indexer Object to associate with the newly created entries
     * @return List of IndexEntry objects for tracking DELETE change events
     */
    public static List<IndexEntry> createIndexEntriesForDELETE(Resource changeEvent, String id, String project, String userId, Timestamp changeTime, String changedResourceUri,
            String previousMimeType, String previousRevision, IIndexerHandle indexer) {
        String subjectId = changeEvent.getUri();
        //create and populate entry with info that is common for all resources
        IndexEntry indexEntry = createIndexEntry(indexer, changeEvent);

        indexEntry.setStringTriple(subjectId, NAMESPACE + HASH_OPERATION, DELETE);

        List<IndexEntry> r = indexCommonStuff(indexEntry, changeEvent, subjectId, id, userId, changeTime, project);

        // As in the Atom form, both DELETE links carry the previous MIME type.
        r.add(createLinkEntry(2, indexer, changeEvent, subjectId, URL_ENCODED_SOURCE_LINK, "/jazz/resources/" + changedResourceUri, previousMimeType));
        r.add(createLinkEntry(3, indexer, changeEvent, subjectId, URL_ENCODED_BEFORE_LINK, "/jazz/resources/" + changedResourceUri + "?revision=" + previousRevision, previousMimeType));
        return r;
    }

    /**
     * Builds the elements every change-event entry shares, in the same order for all operations.
     * The id serves as both the Atom id and the title suffix. Each text value is escaped with
     * xmlSafe before insertion.
     */
    private static StringBuffer commonStuff(String id, String userId, String changeTime, String project) {
        StringBuffer out = new StringBuffer(512);
        out.append("\t<title>");
        out.append("Change Event " + XmlUtil.xmlSafe(id));
        out.append("</title>\r\n");
        out.append("\t<author><name>");
        out.append("/jazz/users/" + XmlUtil.xmlSafe(userId));
        out.append("</name></author>\r\n");
        out.append("\t<id>");
        out.append(XmlUtil.xmlSafe(id));
        out.append("</id>\r\n");
        out.append("\t<updated>");
        out.append(XmlUtil.xmlSafe(changeTime));
        out.append("</updated>\r\n");
        out.append(CATEGORY);
        out.append("\t<content/>\r\n");

        // Self and alternate carry the same href and no type or title. For example, project "p"
        // and id "e1" give "/jazz/projects/p/change-events/e1".
        out.append(link("self", "/jazz/projects/" + project + "/change-events/" + id, null, null));
        out.append(link("alternate", "/jazz/projects/" + project + "/change-events/" + id, null, null));
        return out;
    }

    /**
     * Returns a mutable list that callers append their operation-specific links to. Its first
     * element is the passed entry, which also receives the author and updated triples. Capacity 10
     * covers the most any caller adds: four common entries plus three links.
     */
    private static List<IndexEntry> indexCommonStuff(IndexEntry indexEntry, IResource resource, String subjectId, String id, String userId, Timestamp changeTime, String project) {
        List<IndexEntry> r = new ArrayList<IndexEntry>(10);
        r.add(indexEntry);
        indexEntry.setUrlTriple(subjectId, atomPredicate("author"), "/jazz/users/" + userId);
        indexEntry.setTimestampTriple(subjectId, atomPredicate("updated"), changeTime);
        // The category gets its own entry so its term and scheme sit in a separate property group
        // from the entry-level triples.
        IndexEntry categoryEntry = createIndexEntry(indexEntry.getIndexer(), resource);
        r.add(categoryEntry);
        categoryEntry.setPropertyGroup("/feed/entry/category[0]");
        categoryEntry.setStringTriple(subjectId, atomPredicate("term"), "change-event");
        // This scheme must match the scheme attribute in CATEGORY so the index and the Atom entry
        // agree.
        categoryEntry.setUrlTriple(subjectId, atomPredicate("categoryScheme"), "http://galbenia.net/xmlns/v0.6");
        r.add(createLinkEntry(0, indexEntry.getIndexer(), resource, subjectId, "self", "/jazz/projects/" + project + "/change-events/" + id, null));
        r.add(createLinkEntry(1, indexEntry.getIndexer(), resource, subjectId, "alternate", "/jazz/projects/" + project + "/change-events/" + id, null));
        return r;
    }

    /**
     * Each entry is a working copy in the public context, with its subject id taken from the
     * resource URI. Callers pass that same URI as subjectId for the triples.
     */
    private static IndexEntry createIndexEntry(IIndexerHandle indexer, IResource resource) {
        IndexEntry indexEntry = JrsFactory.eINSTANCE.createIndexEntry();
        indexEntry = (IndexEntry) indexEntry.getWorkingCopy();
        indexEntry.setContextId(IContext.PUBLIC);
        indexEntry.setIndexer(indexer);
        indexEntry.setResource(resource);
        indexEntry.setSubjectId(resource.getUri());
        return indexEntry;
    }

    /**
     * Every index predicate goes through here, so a rel that contains '#' must be passed in its
     * %23 form.
     */
    private static String atomPredicate(String p) {
        return "http://www.w3.org/2005/Atom#" + p;
    }

    /**
     * Type and href share the same predicate but are stored as a string triple and a URL triple,
     * both grouped under Atom#link. A null type, as for self and alternate, yields only the URL
     * triple, and a null href yields only the type triple.
     */
    private static IndexEntry createLinkEntry(int index, IIndexerHandle indexer, IResource resource, String subjectId, String rel, String href, String type) {
        IndexEntry entry = createIndexEntry(indexer, resource);
        entry.setPropertyGroup("http://www.w3.org/2005/Atom#link");
        if (type != null) {
            entry.setStringTriple(subjectId, atomPredicate(rel), type);
        }
        if (href != null) {
            entry.setUrlTriple(subjectId, atomPredicate(rel), href);
        }
        return entry;
    }

    /**
     * Renders one self-closing link line, escaping rel, href, type and title as attribute values.
     * A null type or title omits that attribute. For rel "self" and href "/x" with neither type
     * nor title, the result is a tab, then <link rel="self" href="/x" />, then CRLF.
     */
    private static StringBuffer link(String rel, String href, String type, String title) {
        StringBuffer out = new StringBuffer(128);
        out.append("\t<link rel=\"");
        out.append(XmlUtil.xmlSafe(rel));
        out.append("\" href=\"");
        out.append(XmlUtil.xmlSafe(href));
        out.append("\" ");
        if (type != null) {
            out.append("type=\"");
            out.append(XmlUtil.xmlSafe(type));
            out.append("\" ");
        }
        if (title != null) {
            out.append("title=\"");
            out.append(XmlUtil.xmlSafe(title));
            out.append("\" ");
        }
        out.append("/>\r\n");
        return out;
    }

}
