package com.ibm.team.workitem.web.model.types;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.api.model.Contributor;
import com.ibm.team.rtc.foundation.web.api.model.Item;
import com.ibm.team.rtc.foundation.web.api.process.model.Iteration;
import com.ibm.team.rtc.foundation.web.api.process.model.ProcessArea;
import com.ibm.team.rtc.foundation.web.api.process.model.ProjectArea;
import com.ibm.team.rtc.foundation.web.api.process.model.TeamArea;
import com.ibm.team.rtc.foundation.web.text.XMLString;
import com.ibm.team.workitem.api.common.ILiteral;
import com.ibm.team.workitem.shared.common.BigDecimal;
import com.ibm.team.workitem.common.model.Duration;
import com.ibm.team.workitem.web.internal.model.Comment;
import com.ibm.team.workitem.web.internal.model.types.BooleanAttributeType;
import com.ibm.team.workitem.web.internal.model.types.CategoryAttributeType;
import com.ibm.team.workitem.web.internal.model.types.CommentsAttributeType;
import com.ibm.team.workitem.web.internal.model.types.ContributorAttributeType;
import com.ibm.team.workitem.web.internal.model.types.DecimalAttributeType;
import com.ibm.team.workitem.web.internal.model.types.DeliverableAttributeType;
import com.ibm.team.workitem.web.internal.model.types.DurationAttributeType;
import com.ibm.team.workitem.web.internal.model.types.ESignatureAttributeType;
import com.ibm.team.workitem.web.internal.model.types.EnumerationAttributeType;
import com.ibm.team.workitem.web.internal.model.types.HTMLAttributeType;
import com.ibm.team.workitem.web.internal.model.types.IntegerAttributeType;
import com.ibm.team.workitem.web.internal.model.types.ItemAttributeType;
import com.ibm.team.workitem.web.internal.model.types.IterationAttributeType;
import com.ibm.team.workitem.web.internal.model.types.LegacyModelBinding;
import com.ibm.team.workitem.web.internal.model.types.ListAttributeType;
import com.ibm.team.workitem.web.internal.model.types.LongAttributeType;
import com.ibm.team.workitem.web.internal.model.types.ProcessAreaAttributeType;
import com.ibm.team.workitem.web.internal.model.types.ProjectAreaAttributeType;
import com.ibm.team.workitem.web.internal.model.types.StringAttributeType;
import com.ibm.team.workitem.web.internal.model.types.TagsAttributeType;
import com.ibm.team.workitem.web.internal.model.types.TeamAreaAttributeType;
import com.ibm.team.workitem.web.internal.model.types.TimeLineAttributeType;
import com.ibm.team.workitem.web.internal.model.types.TimestampAttributeType;
import com.ibm.team.workitem.web.internal.model.types.TypeAttributeType;
import com.ibm.team.workitem.web.internal.model.types.WikiAttributeType;
import com.ibm.team.workitem.web.internal.model.types.WorkItemAttributeType;
import com.ibm.team.workitem.web.model.Category;
import com.ibm.team.workitem.web.model.Deliverable;
import com.ibm.team.workitem.web.model.WorkItem;
import com.ibm.team.workitem.web.model.WorkItemType;

/**
 * A registry for attribute types.
 */
public class AttributeTypes extends DojoObject {

    // Simple types
    @Inline("'boolean'")                             public static final String BOOLEAN       = "boolean";    //$NON-NLS-1$
    /**
     * Static fields are set in textual order, so a type built from other types, such as
     * WORK_ITEM_TYPE below, has to be declared after them.
     */
    public static final AttributeType<Boolean> BOOLEAN_TYPE     = new BooleanAttributeType(BOOLEAN);

    @Inline("'decimal'")                             public static final String DECIMAL       = "decimal";    //$NON-NLS-1$
    public static final AttributeType<BigDecimal> DECIMAL_TYPE     = new DecimalAttributeType(DECIMAL);

    @Inline("'duration'")                            public static final String DURATION      = "duration";   //$NON-NLS-1$
    public static final AttributeType<Duration> DURATION_TYPE     = new DurationAttributeType(DURATION);

    @Inline("'integer'")                             public static final String INTEGER       = "integer";    //$NON-NLS-1$
    public static final AttributeType<Integer> INTEGER_TYPE     = new IntegerAttributeType(INTEGER);

    @Inline("'long'")                                public static final String LONG          = "long";       //$NON-NLS-1$
    /**
     * Long values are carried as strings, not as numbers.
     */
    public static final AttributeType<String> LONG_TYPE        = new LongAttributeType(LONG);

    @Inline("'timestamp'")                           public static final String TIMESTAMP     = "timestamp";  //$NON-NLS-1$
    public static final AttributeType<JSDate> TIMESTAMP_TYPE = new TimestampAttributeType(TIMESTAMP);

    @Inline("'smallString'")                         public static final String SMALL_STRING  = "smallString"; //$NON-NLS-1$
    public static final AttributeType<String> SMALL_STRING_TYPE  = new StringAttributeType(SMALL_STRING);

    @Inline("'mediumString'")                        public static final String MEDIUM_STRING = "mediumString";   //$NON-NLS-1$
    public static final AttributeType<String> MEDIUM_STRING_TYPE = new StringAttributeType(MEDIUM_STRING);

    /**
     * The id of the large string type is 'string', which is also the registry key of STRING_TYPE.
     */
    @Inline("'string'")                              public static final String LARGE_STRING  = "string";     //$NON-NLS-1$
    public static final AttributeType<String> STRING_TYPE        = new StringAttributeType(LARGE_STRING);

    public static final AttributeType<String>[] STRING_ATTRIBUTE_TYPES = new AttributeType[] {
        SMALL_STRING_TYPE,
        MEDIUM_STRING_TYPE,
        STRING_TYPE};

    @Inline("'mediumHtml'")                          public static final String MEDIUM_HTML      = "mediumHtml"; //$NON-NLS-1$
    public static final AttributeType<XMLString> MEDIUM_HTML_TYPE = new HTMLAttributeType(MEDIUM_HTML);

    @Inline("'html'")                                public static final String LARGE_HTML   = "html";    //$NON-NLS-1$
    public static final AttributeType<XMLString> LARGE_HTML_TYPE  = new HTMLAttributeType(LARGE_HTML);

    public static final AttributeType<XMLString>[] HTML_ATTRIBUTE_TYPES = new AttributeType[] {
        MEDIUM_HTML_TYPE,
        LARGE_HTML_TYPE};

    @Inline("'wiki'")                                public static final String WIKI         = "wiki";    //$NON-NLS-1$
    public static final AttributeType<String> WIKI_TYPE = new WikiAttributeType(WIKI);

    @Inline("'eSignature'")                          public static final String E_SIGNATURE   = "eSignature";   //$NON-NLS-1$
    public static final AttributeType<String> E_SIGNATURE_TYPE = new ESignatureAttributeType(E_SIGNATURE);

    // Enumerated types
    @Inline("'type'")                                public static final String TYPE             = "type";           //$NON-NLS-1$
    public static final AttributeType<WorkItemType> TYPE_ATTRIBUTE_TYPE = new TypeAttributeType(TYPE);

    @Inline("'priority'")                            public static final String PRIORITY         = "priority";       //$NON-NLS-1$
    public static final AttributeType<ILiteral> PRIORITY_TYPE = new EnumerationAttributeType(PRIORITY);

    @Inline("'severity'")                            public static final String SEVERITY         = "severity";       //$NON-NLS-1$
    public static final AttributeType<ILiteral> SEVERITY_TYPE = new EnumerationAttributeType(SEVERITY);

    @Inline("'enumeration'")                         public static final String ENUMERATION      = "enumeration";    //$NON-NLS-1$
    public static final AttributeType<ILiteral> ENUMERATION_TYPE       = new EnumerationAttributeType(ENUMERATION);

    @Inline("'contributor'")                         public static final String CONTRIBUTOR      = "contributor";    //$NON-NLS-1$
    public static final AttributeType<Contributor> CONTRIBUTOR_TYPE = new ContributorAttributeType(CONTRIBUTOR);

    /**
     * The iteration type id is 'interval'. An id of 'iteration' is not in KNOWN_TYPES, so
     * normalize would map it to the enumeration type.
     */
    @Inline("'interval'")                            public static final String ITERATION        = "interval";       //$NON-NLS-1$
    public static final AttributeType<Iteration> ITERATION_TYPE  = new IterationAttributeType(ITERATION);

    @Inline("'processArea'")                         public static final String PROCESS_AREA     = "processArea";    //$NON-NLS-1$
    public static final AttributeType<ProcessArea> PROCESS_AREA_TYPE = new ProcessAreaAttributeType(PROCESS_AREA);

    @Inline("'projectArea'")                         public static final String PROJECT_AREA     = "projectArea";    //$NON-NLS-1$
    public static final AttributeType<ProjectArea> PROJECT_AREA_TYPE = new ProjectAreaAttributeType(PROJECT_AREA);

    @Inline("'teamArea'")                            public static final String TEAM_AREA        = "teamArea";       //$NON-NLS-1$
    public static final AttributeType<TeamArea> TEAM_AREA_TYPE    = new TeamAreaAttributeType(TEAM_AREA);

    @Inline("'timeline'")                            public static final String TIMELINE         = "timeline";       //$NON-NLS-1$
    public static final AttributeType<Item> TIMELINE_TYPE      = new TimeLineAttributeType(TIMELINE);

    @Inline("'category'")                            public static final String CATEGORY         = "category";       //$NON-NLS-1$
    public static final AttributeType<Category> CATEGORY_TYPE      = new CategoryAttributeType(CATEGORY);

    @Inline("'deliverable'")                         public static final String DELIVERABLE      = "deliverable";    //$NON-NLS-1$
    public static final AttributeType<Deliverable> DELIVERABLE_TYPE  = new DeliverableAttributeType(DELIVERABLE);

    @Inline("'workItem'")                            public static final String WORK_ITEM       = "workItem";       //$NON-NLS-1$

    /**
     * Built from MEDIUM_HTML_TYPE, INTEGER_TYPE and TYPE_ATTRIBUTE_TYPE, so it has to stay
     * declared after them.
     */
    public static final AttributeType<WorkItem> WORK_ITEM_TYPE    = new WorkItemAttributeType(WORK_ITEM, MEDIUM_HTML_TYPE, INTEGER_TYPE, TYPE_ATTRIBUTE_TYPE);

    @Inline("'item'")                               public static final String ITEM = "item"; //$NON-NLS-1$
    /**
     * Declared after WORK_ITEM_TYPE and CONTRIBUTOR_TYPE, which it is built from. ITEM_LIST_TYPE
     * in turn is built from this.
     */
    public static final AttributeType<Item> ITEM_TYPE = new ItemAttributeType(ITEM, WORK_ITEM_TYPE, CONTRIBUTOR_TYPE);


    @Inline("'tags'")                                public static final String TAGS            = "tags"; //$NON-NLS-1$
    /**
     * Tags hold a list of strings but use their own type rather than ListAttributeType. TAGS is
     * still in LIST_TYPES, so isListType reports it as a list.
     */
    public static final AttributeType<IList<String>> TAGS_TYPE    = new TagsAttributeType(TAGS, STRING_TYPE);

    @Inline("'comments'")                            public static final String COMMENTS        = "comments"; //$NON-NLS-1$
    public static final AttributeType<IList<Comment>> COMMENTS_TYPE = new CommentsAttributeType(COMMENTS);

    // List types
    @Inline("'stringList'")                          public static final String STRING_LIST       = "stringList"; //$NON-NLS-1$
    public static final AttributeType<IList<String>> STRING_LIST_TYPE       = new ListAttributeType<String>(STRING_LIST, STRING_TYPE);

    @Inline("'enumerationList'")                     public static final String ENUMERATION_LIST = "enumerationList"; //$NON-NLS-1$
    public static final AttributeType<IList<ILiteral>> ENUMERATION_LIST_TYPE = new ListAttributeType<ILiteral>(ENUMERATION_LIST, ENUMERATION_TYPE);

    @Inline("'itemList'")                            public static final String ITEM_LIST = "itemList"; //$NON-NLS-1$
    public static final AttributeType<IList<Item>> ITEM_LIST_TYPE = new ListAttributeType<Item>(ITEM_LIST, ITEM_TYPE);

    @Inline("'contributorList'")                     public static final String CONTRIBUTOR_LIST = "contributorList"; //$NON-NLS-1$
    public static final AttributeType<IList<Contributor>> CONTRIBUTOR_LIST_TYPE = new ListAttributeType<Contributor>(CONTRIBUTOR_LIST, CONTRIBUTOR_TYPE);

    @Inline("'processAreaList'")                     public static final String PROCESS_AREA_LIST = "processAreaList"; //$NON-NLS-1$
    public static final AttributeType<IList<ProcessArea>> PROCESS_AREA_LIST_TYPE = new ListAttributeType<ProcessArea>(PROCESS_AREA_LIST, PROCESS_AREA_TYPE);

    @Inline("'projectAreaList'")                     public static final String PROJECT_AREA_LIST = "projectAreaList"; //$NON-NLS-1$
    public static final AttributeType<IList<ProjectArea>> PROJECT_AREA_LIST_TYPE = new ListAttributeType<ProjectArea>(PROJECT_AREA_LIST, PROJECT_AREA_TYPE);

    @Inline("'teamAreaList'")                        public static final String TEAM_AREA_LIST = "teamAreaList"; //$NON-NLS-1$
    public static final AttributeType<IList<TeamArea>> TEAM_AREA_LIST_TYPE = new ListAttributeType<TeamArea>(TEAM_AREA_LIST, TEAM_AREA_TYPE);

    @Inline("'workItemList'")                        public static final String WORK_ITEM_LIST = "workItemList"; //$NON-NLS-1$
    public static final AttributeType<IList<WorkItem>> WORK_ITEM_LIST_TYPE = new ListAttributeType<WorkItem>(WORK_ITEM_LIST, WORK_ITEM_TYPE);

    // Private and not registered; only used as the element type of the subscriptions list.
    @Inline("'subscriber'")                          private static final String SUBSCRIBER = "subscriber"; //$NON-NLS-1$
    private static final AttributeType<Contributor> SUBSCRIBER_TYPE = new ContributorAttributeType.SubscriberAttributeType(SUBSCRIBER);


    @Inline("'subscriptions'")                       public static final String SUBSCRIPTIONS = "subscriptions"; //$NON-NLS-1$
    /**
     * Registered under 'subscriptions' while its element type is not. 'subscriber' is not in
     * KNOWN_TYPES, so getAttributeType('subscriber') normalizes to 'enumeration' and returns
     * ENUMERATION_TYPE.
     */
    public static final AttributeType<IList<Contributor>> SUBSCRIPTIONS_TYPE = new ListAttributeType<Contributor>(SUBSCRIPTIONS, SUBSCRIBER_TYPE);

    // types without a registered attribute type
    @Inline("'float'") public static final String FLOAT = "float"; //$NON-NLS-1$
    /**
     * CUSTOM_ATTRIBUTE, APPROVAL_DESCRIPTORS and APPROVALS are in KNOWN_TYPES, so they are not
     * taken for enumerations, yet getAttributeType finds no entry for them.
     */
    @Inline("'customAttribute'") public static final String CUSTOM_ATTRIBUTE = "customAttribute"; //$NON-NLS-1$
    @Inline("'approvalDescriptors'") public static final String APPROVAL_DESCRIPTORS = "approvalDescriptors";  //$NON-NLS-1$
    @Inline("'approvals'") public static final String APPROVALS = "approvals";  //$NON-NLS-1$

    /**
     * Keyed by the type ids used in _initialize. Lookups go through normalize first, so every
     * enumeration id reaches the single 'enumeration' entry.
     */
    private static final JSMap<AttributeType<?>> _registry = new JSMap<AttributeType<?>>();
    private static boolean _isInitialized = false;

    private static <T> void _register(String typeId, AttributeType<T> type) {
        _registry.put(typeId, type);
    }

    /**
     * @param <T>
     * @param attributeTypeId
     * @return the corresponding attribute type object for the given id.
     */
    public static <T> AttributeType<T> getAttributeType(String attributeTypeId){
        // The registry stays empty until the first call to getAttributeType or allTypes fills it.
        if(!_isInitialized){
            _initialize();
        }
        // Unchecked cast: T is whatever the caller expects. For example,
        // 'enumerationList$severity' is looked up as 'enumerationList' and 'severity' as
        // 'enumeration'.
        return (AttributeType<T>)_registry.get(normalize(attributeTypeId));
    }

    /**
     * @return all registered AttributeType objects.
     */
    public static AttributeType<?>[] allTypes(){
        if(!_isInitialized){
            _initialize();
        }
        // Holds only what _initialize registered. SUBSCRIBER_TYPE and ids such as CUSTOM_ATTRIBUTE
        // have no entry.
        return _registry.values();
    }

    /**
     * A new public type constant must also be registered here, or getAttributeType cannot return
     * it.
     */
    private static void _initialize() {
        _register(BOOLEAN, BOOLEAN_TYPE);
        _register(DECIMAL, DECIMAL_TYPE);
        _register(DURATION, DURATION_TYPE);
        _register(INTEGER, INTEGER_TYPE);
        _register(LONG, LONG_TYPE);
        _register(TIMESTAMP, TIMESTAMP_TYPE);
        _register(SMALL_STRING, SMALL_STRING_TYPE);
        _register(MEDIUM_STRING, MEDIUM_STRING_TYPE);
        _register(LARGE_STRING, STRING_TYPE);
        _register(MEDIUM_HTML, MEDIUM_HTML_TYPE);
        _register(LARGE_HTML, LARGE_HTML_TYPE);
        _register(WIKI, WIKI_TYPE);
        _register(E_SIGNATURE, E_SIGNATURE_TYPE);
        _register(TYPE, TYPE_ATTRIBUTE_TYPE);
        _register(PRIORITY, PRIORITY_TYPE);
        _register(SEVERITY, SEVERITY_TYPE);
        _register(ENUMERATION, ENUMERATION_TYPE);
        _register(ITEM, ITEM_TYPE);
        _register(CONTRIBUTOR, CONTRIBUTOR_TYPE);
        _register(ITERATION, ITERATION_TYPE);
        _register(PROCESS_AREA, PROCESS_AREA_TYPE);
        _register(PROJECT_AREA, PROJECT_AREA_TYPE);
        _register(TEAM_AREA, TEAM_AREA_TYPE);
        _register(TIMELINE, TIMELINE_TYPE);
        _register(CATEGORY, CATEGORY_TYPE);
        _register(DELIVERABLE, DELIVERABLE_TYPE);
        _register(WORK_ITEM, WORK_ITEM_TYPE);

        _register(TAGS, TAGS_TYPE);
        _register(COMMENTS, COMMENTS_TYPE);

        _register(STRING_LIST, STRING_LIST_TYPE);
        _register(ENUMERATION_LIST, ENUMERATION_LIST_TYPE);

        _register(ITEM_LIST, ITEM_LIST_TYPE);
        _register(CONTRIBUTOR_LIST, CONTRIBUTOR_LIST_TYPE);
        _register(PROCESS_AREA_LIST, PROCESS_AREA_LIST_TYPE);
        _register(PROJECT_AREA_LIST, PROJECT_AREA_LIST_TYPE);
        _register(TEAM_AREA_LIST, TEAM_AREA_LIST_TYPE);
        _register(WORK_ITEM_LIST, WORK_ITEM_LIST_TYPE);
        _register(SUBSCRIPTIONS, SUBSCRIPTIONS_TYPE);

        // Set only after every entry is in place.
        _isInitialized = true;
    }

    // Types

    public static final String[] HTML_TYPES = new String[] { MEDIUM_HTML, LARGE_HTML };

    public static final String[] STRING_TYPES = new String[] {SMALL_STRING, MEDIUM_STRING, LARGE_STRING};

    public static final String[] ITEM_TYPES = new String[] {TEAM_AREA,PROCESS_AREA,PROJECT_AREA,WORK_ITEM,DELIVERABLE, ITEM, CATEGORY, CONTRIBUTOR,ITERATION};

    /**
     * Only the first six entries, as many as LIST_CONTAINED_TYPES has, are paired with a contained
     * type. Inserting an entry earlier in this array shifts every pairing after it.
     */
    public static final String[] LIST_TYPES =  new String[] {SUBSCRIPTIONS, COMMENTS, STRING_LIST, WORK_ITEM_LIST, CONTRIBUTOR_LIST, PROCESS_AREA_LIST, PROJECT_AREA_LIST, TEAM_AREA_LIST, ITEM_LIST,TAGS };

    // Looked up by index: LIST_TYPES[i] is paired with LIST_CONTAINED_TYPES[i]
    public static final String[] LIST_CONTAINED_TYPES =  new String[] {MEDIUM_STRING,WORK_ITEM,CONTRIBUTOR,PROCESS_AREA,PROCESS_AREA,TEAM_AREA };

    public static final String[] ITEM_LIST_TYPES =  new String[] {TEAM_AREA_LIST,PROCESS_AREA_LIST,PROJECT_AREA_LIST,WORK_ITEM_LIST,ITEM_LIST,CONTRIBUTOR_LIST};
    /**
     * Any id that is missing here and lacks the enumeration list prefix counts as an enumeration
     * in isEnumerationType. A new non-enumeration type id has to be added here, or normalize maps
     * it to 'enumeration'.
     */
    public static final String[] KNOWN_TYPES = new String[] {
        SMALL_STRING,MEDIUM_STRING,LARGE_STRING,MEDIUM_HTML,LARGE_HTML,TIMESTAMP,TIMELINE,PROJECT_AREA,TEAM_AREA,PROCESS_AREA,ITEM,CATEGORY,
        PRIORITY,ITERATION,CONTRIBUTOR,INTEGER,SEVERITY,DELIVERABLE,DECIMAL,LONG,BOOLEAN,COMMENTS,SUBSCRIPTIONS,APPROVAL_DESCRIPTORS,
        APPROVALS,WORK_ITEM,TAGS,TYPE,CUSTOM_ATTRIBUTE,DURATION,
        ITEM_LIST,TEAM_AREA_LIST,PROJECT_AREA_LIST,PROCESS_AREA_LIST,CONTRIBUTOR_LIST,WORK_ITEM_LIST,STRING_LIST, WIKI, E_SIGNATURE
    };

    public static String[] KNOWN_ENUMERATION_TYPES = new String[] { PRIORITY, SEVERITY };

    /**
     * Enumeration list ids are this prefix followed by the enumeration id, as in
     * 'enumerationList$priority'. The prefix alone, with nothing after it, does not count.
     */
    private static String ENUMERATION_LIST_TYPE_PREFIX = "enumerationList$"; //$NON-NLS-1$

    private static final String[] CUSTOM_ATTRIBUTE_TYPES = new String[] {
        SMALL_STRING, MEDIUM_STRING, LARGE_STRING, MEDIUM_HTML, LARGE_HTML, INTEGER,LONG, DECIMAL, BOOLEAN, TIMELINE, TIMESTAMP, TAGS, DURATION, WIKI, E_SIGNATURE, STRING_LIST};

    /**
     * HTML, plain string, tags and wiki ids count. eSignature and stringList do not.
     */
    public static boolean isStringBasedType(String type) {
        if (dojo.indexOf(HTML_TYPES, type) > -1 ||
            dojo.indexOf(STRING_TYPES, type) > -1 ||
            TAGS == type || WIKI == type) {
            return true;
        }
        return false;
    }

    /**
     * Null or empty is never an enumeration. Priority and severity always are. Enumeration list
     * ids and the rest of KNOWN_TYPES are not, and any other id is taken as an enumeration.
     */
    public static boolean isEnumerationType(String type) {
        if (type == null || type.length() == 0)
            return false;
        if (dojo.indexOf(KNOWN_ENUMERATION_TYPES, type) >= 0)
            return true;
        final int prefixLength = ENUMERATION_LIST_TYPE_PREFIX.length();
        if (type.length() > prefixLength  && type.substring(0, prefixLength).equals(ENUMERATION_LIST_TYPE_PREFIX))
            return false;
        else if (dojo.indexOf(KNOWN_TYPES, type) >= 0)
            return false; // return false for known non-enumeration types
        else
            return true; // any other type id is treated as an enumeration
    }

    public static boolean isListType(String type) {
        // Covers the fixed LIST_TYPES plus any 'enumerationList$<id>' id. Null is never a list.
        if (type != null && (dojo.indexOf(LIST_TYPES, type) >= 0 || isEnumerationListType(type))) {
            return true;
        }
        return false;
    }

    public static boolean isEnumerationListType(String type) {
        final int prefixLength = ENUMERATION_LIST_TYPE_PREFIX.length();
        // The length must exceed the prefix, so at least one character of enumeration id follows
        // it.
        if (type != null && type.length() > prefixLength && type.substring(0, prefixLength).equals(ENUMERATION_LIST_TYPE_PREFIX)) {
            return true;
        }
        return false;
    }

    public static String normalize(String attributeTypeId) {
        // 'priority' and any id outside KNOWN_TYPES become 'enumeration',
        // 'enumerationList$priority' becomes 'enumerationList', and 'boolean' is returned
        // unchanged. An enumeration list id fails isEnumerationType, so it reaches the second
        // test.
        return isEnumerationType(attributeTypeId) ? ENUMERATION : isEnumerationListType(attributeTypeId) ? ENUMERATION_LIST : attributeTypeId;
    }

    public static boolean isItemType(String type) {
        if (type != null  && dojo.indexOf(ITEM_TYPES, type) >= 0)
            return true;

        return false;
    }

    public static boolean isItemListType(String type) {
        if (type != null && dojo.indexOf(ITEM_LIST_TYPES, type) >= 0)
            return true;
        return false;
    }

    public static String getContainedType(String type) {
        // An index past the end of LIST_CONTAINED_TYPES is a list type with no paired contained
        // type. Such a type gets '' just like a non-list id, while 'enumerationList$severity'
        // yields 'severity'.
        int index = dojo.indexOf(LIST_TYPES, type);
        if (index < 0 || index >= LIST_CONTAINED_TYPES.length) {
            if (isEnumerationListType(type)) {
                return type.substring(ENUMERATION_LIST_TYPE_PREFIX.length());
            } else {
                return ""; //$NON-NLS-1$
            }
        }
        return LIST_CONTAINED_TYPES[index];
    }

    public static String getContainerType(String type) {
        // PROCESS_AREA occurs twice in LIST_CONTAINED_TYPES. dojo.indexOf returns the first index,
        // so the second pairing is never reached from here.
        int index = dojo.indexOf(LIST_CONTAINED_TYPES, type);
        if (index < 0 || index >= LIST_TYPES.length) {
            // Enumeration ids get a container by prefixing, so 'severity' becomes
            // 'enumerationList$severity'. Other unpaired ids get ''.
            if (isEnumerationType(type)) {
                return ENUMERATION_LIST_TYPE_PREFIX + type;
            } else {
                return ""; //$NON-NLS-1$
            }
        }
        return LIST_TYPES[index];
    }

    public static boolean isSupportedCustomAttributeType(String type){
        if(CUSTOM_ATTRIBUTE.equals(type)){
            return false;
         }
         if(dojo.indexOf(CUSTOM_ATTRIBUTE_TYPES,type) >= 0){
            return true;
         }
         // Reached for any id outside KNOWN_TYPES, since isEnumerationType accepts all such ids.
         if(isEnumerationType(type)){
            return true;
         }
         if(isItemType(type)) {
            return true;
         }
         if(!SUBSCRIPTIONS.equals(type) && isItemListType(type)){
            return true;
         }
         if(isEnumerationListType(type)){
            return true;
         }
         return false;
    }

    /**
     * Converts from a generic value to a typed value.
     */
    public static <T> T toValue2(AttributeType<T> attributeType, Object legacyValue, T nullValue) {
        // A null input stays null, while the generic unassigned marker maps to the caller's
        // nullValue. Other values go to toValue.
        if (legacyValue == null)  {
            return null;
        }
        if (LegacyModelBinding._isGenericUnassigned(legacyValue)) {
            return nullValue;
        }

        return toValue(attributeType, legacyValue);
    }

    /**
     * Converts from a generic value to a typed value.
     */
    public static <T> T toValue(AttributeType<T> attributeType, Object legacyValue) {
        if (legacyValue == null) {
            return null;
        }

        T result = null;
        if (attributeType.getLegacyModelBinding() != null) {
            result = attributeType.getLegacyModelBinding().fromLegacy(legacyValue);
        } else {
            if (!Properties.isFunction(legacyValue, "sameValue")) { //$NON-NLS-1$
                // We use the root of the hierachy that start with sameValue as a sentinel between migrated
                // and in-migration objects.
                Console.error("[DEBUG]: "+attributeType.getTypeId()+" has not been migrated to MVVM framework. Object to migrate: "); //$NON-NLS-1$ //$NON-NLS-2$
                Console.debug(legacyValue);
            }
            // Without a binding, the legacy object is returned unchanged as the model value,
            // whether or not it was logged above.
            result = (T)legacyValue;
        }

        return result;
    }

    @SuppressWarnings("unchecked")
    public static <T> Object toLegacyValue(AttributeType<T> attributeType, T modelValue) {
        Object result = null;
        // When the passed type has no binding, the model value itself is returned.
        if (attributeType.getLegacyModelBinding() != null) {

            // a work item value is converted with the binding of the work item attribute type
            if (modelValue instanceof WorkItem) {
                // Resolved through the registry, which fills it on first use. This path is taken
                // only when the passed type has a binding.
                AttributeType<WorkItem> workItemAttributeType = AttributeTypes.<WorkItem>getAttributeType(AttributeTypes.WORK_ITEM);
                result = (workItemAttributeType.getLegacyModelBinding()).toLegacy((WorkItem) modelValue);
            }
            else {
                result = attributeType.getLegacyModelBinding().toLegacy(modelValue);
            }
        }
        else {
            result = modelValue;
        }
        return result;
    }

}
