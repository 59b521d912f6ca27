/*
 * Translates work item attribute ids between short internal strings and fully qualified external
 * ids, in both directions. Two static lookup maps are built lazily on the first call to
 * getInternalId or getExternalId and reused afterwards. Both lookups fall back to returning their
 * argument unchanged when it has no mapping, so an unrecognised id passes through either way.
 * BUILT_IN separately lists the 26 internal ids as literal strings.
 */
package com.ibm.team.workitem.web.client.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;

public class WorkItemAttributes extends DojoObject {

    /**
     * Internal ids, used as keys of _i2e. SUBSCRITPIONS is the only one with no EXT_ counterpart,
     * so initialize never registers it.
     */
    public static final String SEVERITY          = "internalSeverity";
    public static final String PRIORITY          = "internalPriority";
    public static final String FOUND_IN          = "foundIn";
    public static final String ID                = "id";
    public static final String TYPE              = "workItemType";
    public static final String PROJECT_AREA      = "projectArea";
    public static final String SUMMARY           = "summary";
    public static final String STATE             = "internalState";
    public static final String CREATOR           = "creator";
    public static final String OWNER             = "owner";
    public static final String DESCRIPTION       = "description";
    public static final String CREATION_DATE     = "creationDate";
    public static final String RESOLUTION        = "internalResolution";
    public static final String DUE_DATE          = "dueDate";
    public static final String ESTIMATE          = "duration";
    public static final String CORRECTED_ESTIMATE = "correctedEstimate";
    public static final String TIME_SPENT        = "timeSpent";
    public static final String CATEGORY          = "category";
    public static final String COMMENTS          = "internalComments";
    public static final String TARGET            = "target";
    public static final String RESOLVER          = "resolver";
    public static final String RESOLUTION_DATE   = "resolutionDate";
    public static final String SUBSCRITPIONS     = "internalSubscriptions";
    public static final String TAGS              = "internalTags";
    public static final String MODIFIED          = "modified";
    public static final String MODIFIED_BY       = "modifiedBy";

    /**
     * Repeats the internal id values as literals rather than referencing the constants above, so
     * editing a constant leaves this array unchanged. Its order also differs slightly, with
     * creationDate before creator.
     */
    public static final String[] BUILT_IN = { "internalSeverity", "internalPriority", "foundIn", "id", "workItemType", "projectArea", "summary", "internalState", "creationDate", "creator", "owner", "description", "internalResolution", "dueDate", "duration", "correctedEstimate", "timeSpent", "category", "internalComments", "target", "resolver", "resolutionDate", "internalSubscriptions", "internalTags", "modified", "modifiedBy" };

    /*
     * TODO It would be better for these attributes to be dynamically obtained
     * from service layer.
     */
    public static final String EXT_SEVERITY          = "com.ibm.team.workitem.attribute.severity";
    public static final String EXT_PRIORITY          = "com.ibm.team.workitem.attribute.priority";
    public static final String EXT_FOUND_IN          = "com.ibm.team.workitem.attribute.version";
    public static final String EXT_ID                = "com.ibm.team.workitem.attribute.id";
    public static final String EXT_TYPE              = "com.ibm.team.workitem.attribute.workitemtype";
    public static final String EXT_PROJECT_AREA      = "com.ibm.team.workitem.attribute.projectarea";
    public static final String EXT_SUMMARY           = "com.ibm.team.workitem.attribute.summary";
    public static final String EXT_STATE             = "com.ibm.team.workitem.attribute.state";
    public static final String EXT_CREATOR           = "com.ibm.team.workitem.attribute.creator";
    public static final String EXT_OWNER             = "com.ibm.team.workitem.attribute.owner";
    public static final String EXT_DESCRIPTION       = "com.ibm.team.workitem.attribute.description";
    public static final String EXT_CREATION_DATE     = "com.ibm.team.workitem.attribute.creationdate";
    public static final String EXT_RESOLUTION        = "com.ibm.team.workitem.attribute.resolution";
    public static final String EXT_DUE_DATE          = "com.ibm.team.workitem.attribute.duedate";
    public static final String EXT_ESTIMATE          = "com.ibm.team.workitem.attribute.duration";
    public static final String EXT_CORRECTED_ESTIMATE = "com.ibm.team.workitem.attribute.correctedestimate";
    public static final String EXT_TIME_SPENT        = "com.ibm.team.workitem.attribute.timespent";
    public static final String EXT_CATEGORY          = "com.ibm.team.workitem.attribute.category";
    public static final String EXT_COMMENTS          = "com.ibm.team.workitem.attribute.comments";
    public static final String EXT_TARGET            = "com.ibm.team.workitem.attribute.target";
    public static final String EXT_RESOLVER          = "com.ibm.team.workitem.attribute.resolver";
    public static final String EXT_RESOLUTION_DATE   = "com.ibm.team.workitem.attribute.resolutiondate";
    public static final String EXT_TAGS              = "com.ibm.team.workitem.attribute.tags";
    public static final String EXT_MODIFIED          = "com.ibm.team.workitem.attribute.modified";
    public static final String EXT_MODIFIED_BY       = "com.ibm.team.workitem.attribute.modifiedby";

    /**
     * Inverse lookup maps for the 25 registered pairs. Both are null until initialize runs, and
     * initialize tests only _i2e.
     */
    private static JSMap<String> _i2e; // id to extid
    private static JSMap<String> _e2i;

    /**
     * Builds both maps into locals and assigns the static fields only after all pairs are added,
     * so a non-null _i2e means both maps are complete. Since only _i2e is checked, the two fields
     * must always be assigned together.
     */
    private static void initialize() {

        if (_i2e == null) {

            JSMap<String> i2e = new JSMap();
            JSMap<String> e2i = new JSMap();
            init(i2e, e2i, SEVERITY, EXT_SEVERITY);
            init(i2e, e2i, PRIORITY, EXT_PRIORITY);
            init(i2e, e2i, FOUND_IN, EXT_FOUND_IN);
            init(i2e, e2i, ID, EXT_ID);
            init(i2e, e2i, TYPE, EXT_TYPE);
            init(i2e, e2i, PROJECT_AREA, EXT_PROJECT_AREA);
            init(i2e, e2i, SUMMARY, EXT_SUMMARY);
            init(i2e, e2i, STATE, EXT_STATE);
            init(i2e, e2i, CREATOR, EXT_CREATOR);
            init(i2e, e2i, OWNER, EXT_OWNER);
            init(i2e, e2i, DESCRIPTION, EXT_DESCRIPTION);
            init(i2e, e2i, CREATION_DATE, EXT_CREATION_DATE);
            init(i2e, e2i, RESOLUTION, EXT_RESOLUTION);
            init(i2e, e2i, DUE_DATE, EXT_DUE_DATE);
            init(i2e, e2i, ESTIMATE, EXT_ESTIMATE);
            init(i2e, e2i, CORRECTED_ESTIMATE, EXT_CORRECTED_ESTIMATE);
            init(i2e, e2i, TIME_SPENT, EXT_TIME_SPENT);
            init(i2e, e2i, CATEGORY, EXT_CATEGORY);
            init(i2e, e2i, COMMENTS, EXT_COMMENTS);
            init(i2e, e2i, TARGET, EXT_TARGET);
            init(i2e, e2i, RESOLVER, EXT_RESOLVER);
            init(i2e, e2i, RESOLUTION_DATE, EXT_RESOLUTION_DATE);
            init(i2e, e2i, TAGS, EXT_TAGS);
            init(i2e, e2i, MODIFIED, EXT_MODIFIED);
            init(i2e, e2i, MODIFIED_BY, EXT_MODIFIED_BY);

            _i2e = i2e;
            _e2i = e2i;
        }
    }

    /**
     * Registers one pair in both directions. Every pair passed here is distinct in both columns,
     * so each map ends up with 25 entries and is the exact inverse of the other.
     */
    private static void init(JSMap<String> i2e, JSMap<String> e2i, String internal, String external) {

        i2e.put(internal, external);
        e2i.put(external, internal);
    }

    /**
     * Looks up the external id in _e2i. For example, com.ibm.team.workitem.attribute.version gives
     * foundIn, while any id missing from the map is returned unchanged.
     */
    public static String getInternalId(String externalId) {

        initialize();

        String id = _e2i.get(externalId);
        return (id != null) ? id : externalId;
    }

    /**
     * Looks up the internal id in _i2e. For example, owner gives
     * com.ibm.team.workitem.attribute.owner, and duration gives
     * com.ibm.team.workitem.attribute.duration even though its constant is named ESTIMATE. Ids
     * without a pair, such as internalSubscriptions, come back exactly as given.
     */
    public static String getExternalId(String internalId) {

        initialize();

        String id = _i2e.get(internalId);
        return (id != null) ? id : internalId;
    }

}
