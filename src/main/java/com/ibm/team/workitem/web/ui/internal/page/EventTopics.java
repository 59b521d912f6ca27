package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;

/**
 * Topic strings for publish/subscribe across the work item page. Trailing comments name the
 * payload. Each string must stay unique: two constants with the same value would deliver one
 * topic's payload to the other's subscribers.
 */
public class EventTopics extends DojoObject {
    /**
     * Shares the PreSaveEvent payload with WORKITEM_ABOUT_TO_SAVE, so subscribers of both receive
     * the same shape.
     */
    public static final String BUILDER_POST_SAVE = "builder/postSave";  // PreSaveEvent

    public static final String INITIALIZE_QUERIES = "pageview/initializeQueries";
    
    public static final String CHANGE_PROJECT_AREA = "pageview/changeProjectArea";
    
    public static final String ITEMPROXY_DESTROYED = "itemproxy/destroyed";
    
    public static final String QUERY_EDITOR_CHANGED = "query/editorChanged";

    public static final String QUERY_CONDITION_SECTION_CHANGED = "query/conditionSectionChanged";

    public static final String QUERY_EDITOR_NAME_CHANGED = "query/editorNameChanged";

    public static final String QUERY_DELETED = "query/deleted";

    public static final String QUERY_ACTION_RUN = "query/action/run";
    
    public static final String SHOW_ERROR_PAGE = "workitem/view/errorpage";

    public static final String SHOW_WELCOME_PAGE = "workitem/view/welcomepage";

    public static final String STOP_BACKGROUND_OPERATIONS = "workitem/operations/stop";

    public static final String WORKITEM_ABOUT_TO_SAVE = "workitem/aboutToSave";         // PreSaveEvent
    
    public static final String WORKITEM_CHANGED = "workitem/changed";                   // workitemId:string
    
    /**
     * Topics under rtc/workitems/page belong to page-level lifecycle and menu events. The
     * namespace is part of the string subscribers match.
     */
    public static final String WORKITEM_COMPONENT_MENU_LOADED = "rtc/workitems/page/menuloaded";

    public static final String WORKITEM_EDITOR_CHANGED = "workitem/editorChanged";
    
    public static final String WORKITEM_EDITABLE_PROPERTIES_CHANGED = "rtc/workitems/editableProperties/changed";    
    
    public static final String WORKITEM_PRESENTATION_CHANGED = "workitem/presentationChanged";
    
    public static final String WORKITEM_READ_ONLY_PROPERTIES_CHANGED = "workitem/readonly/changed"; // workitemId:string
    
    /**
     * The payload is an array of item id strings, not a single id as with WORKITEM_CHANGED.
     */
    public static final String WORKITEM_REFRESH_CACHE = "workitem/cache/refresh";       // array of itemIds:string[]
    
    public static final String WORKITEM_REFRESHED = "workitem/refreshed";
    
    public static final String WORKITEM_REPOSITORY_ITEMS_CHANGED = "workitem/cache/changed";  // changeEvents:ChangeEvent[]
    
    public static final String WORKITEM_REQUIRED_PROPERTIES_CHANGED = "workitem/requiredproperties/changed";    
    
    public static final String WORKITEM_RICH_TEXT_RESIZED = "rtc/workitems/richtext/resized";
    
    /**
     * Uses a dotted first segment, unlike the other work item topics. Subscribers match the exact
     * string, so keep it verbatim.
     */
    public static final String WORKITEM_TYPE_CHANGED = "workitem.attributes.workItemType/changed";
    
    public static final String WORKITEM_STORED = "workitem/stored";                     // workitemId:string

    public static final String WORKITEM_VIEW_CHANGED = "workitem/view/changed";
    
    /**
     * Fired when the page has completed it loading phase. All components have loaded and have been rendered.
     */
    public static final String WORKITEM_PAGE_LOADED = "rtc/workitems/page/loaded";
    
    /**
     * Fired when user clicks on the query item in store.
     * 
     */
    public static final String WORKITEM_QUERY_VIEWED = "rtc/workitems/query/viewed";  // topicParams:{query: : query, setSelection : selection}
    
    
    public static final String WORKITEM_OPERATION_SELECTIONS_CHANGED = "rtc/workitems/query/operation/selection/changed";  // QueryEntry[]
    
    /**
     * Fired when user clicks on work item header. 
     */
    public static final String WORKITEM_ITEM_VIEWED = "rtc/workitems/item/viewed";  // topicParams:{workItemId : : workItemId}
    
    /**
     * Fired when a set of work items has been deleted.
     */
    public static final String WORKITEM_ITEMS_DELETED = "rtc/workitems/items/deleted"; // topicParams:{workItemIds:string[]}
    
    /**
     * Fired when some action requests the component menu to refresh its items.
     */
    public static final String WORKITEM_ACTION_COMPONENT_MENU_REFRESH = "rtc/workitems/page/menu/refresh";
    
    /**
     * Sits in the same menu namespace as WORKITEM_ACTION_COMPONENT_MENU_REFRESH but is a separate
     * topic. Subscribing to one does not receive the other.
     */
    public static final String WORKITEM_ACTION_COMPONENT_MENU_SETPAGEDIRTY = "rtc/workitems/page/menu/setPageDirty";
    
    public static final String WORKITEM_ACTION_CREATE_FROM_TEMPLATE = "rtc/workitems/actions/createFromTemplate"; // workitemId:string, url:string, file:object
    
    public static final String WORKITEM_ACTION_GET_CURRENT_RESULTS = "rtc/workitems/query/getResults"; // query:IQueryItemWrapper
    
    public static final String WORKITEM_ACTION_HANDLE_QUICK_SEARCH = "rtc/workitems/actions/handleQuickSearch"; // string, object
    
    /**
     * The callback is optional, so subscribers must handle its absence.
     */
    public static final String WORKITEM_ACTION_REFRESH_QUERIES = "rtc/workitems/actions/refreshQueries";  // optional callback function

    public static final String WORKITEM_ACTION_CLEAR_QUERIES = "rtc/workitems/actions/clearQueries";
    
    public static final String WORKITEM_ACTION_CLEAR_QUERY_EDITOR = "rtc/workitems/actions/clearQueryEditor";
    
    /**
     * The callback is optional, as with WORKITEM_ACTION_REFRESH_QUERIES.
     */
    public static final String WORKITEM_ACTION_SHOW_QUERIES = "rtc/workitems/actions/showQueries";  // optional callback function
    
    public static final String WORKITEM_ACTION_TOGGLE_GRID_GROUP = "rtc/workitems/actions/hideGridChildren";
    
    public static final String WORKITEM_ACTION_SET_BREADCRUMBS = "rtc/workitems/actions/setBreadcrumbs";
    
    /* breadcrumb is a domNode containing a span for each item */
    public static final String WORKITEM_ACTION_SET_HEADER_BREADCRUMBS = "rtc/workitems/actions/setHeaderBreadcrumbs";

    /**
     * The payload is an object with title and message fields.
     */
    public static final String WORKITEM_ACTION_SET_MESSAGEBOX = "rtc/workitems/actions/setMessageBox";  // object {title:..., message:...}
    
    /** Select an item in the results view, notify the inline editor to publish info for the item which was viewed **/
    public static final String WORKITEM_ACTION_NOTIFY_INLINE_TO_PUBLISH_ITEM_VIEWED = "rtc/workitems/actions/notifyInlineEditorToPublishItemViewed";
    
    /** Show the rich text editor dialog, a handler will update itself accordingly */
    public static final String WORKITEM_ACTION_SHOW_RICH_TEXT = "rtc/workitems/actions/showRichText";
    
    
    public static final String WORKITEM_URL_CHANGED = "workitem/url/changed";
    
    /**
     * Published when a value has changed.
     * 
     * payload:
     * {
     *     arraysAreEqual: (boolean), // compare the old/newValue as arrays (allows group-like publishers to only use arrays)
     *     newValue: (any)
     *     oldValue: (any)
     * }  
     *   
     */
    public static final String ON_CHANGE = "onchange";
    
    
    /**
     * Camel case here, unlike ON_CHANGE and ON_REFRESH. Topics are matched by exact string, so the
     * casing is part of the contract.
     */
    public static final String ON_DEPENDENCY_CHANGE = "onDependencyChange";
    
    
    
    
    /**
     * Published when external resources which require the DocumentComparator have completed loading.
     */
    public static final String ON_REFRESH = "onrefresh";
    
    
    /**
     * Published when an item is selected.
     * Subscribed ItemPicker topic is com/ibm/team/workitem/ItemPicker/onSelect
     * payload:
     * {
     *     text:(String) 
     * }  
     *   
     */
    public static final String ITEMPICKER_PUBLISH_ON_SELECT = "com/ibm/team/workitem/ItemPicker/onSelect";
    
    /**
     * This event comes from ItemPicker widget. If this happens ItemPicker have been closed.
     * Subscribed ItemPicker topic is com/ibm/team/workitem/ItemPicker/onEscape
     *   
     */
    public static final String ITEMPICKER_PUBLISH_ON_ESCAPE = "com/ibm/team/workitem/ItemPicker/onEscape";
    /**
     * This event comes from ItemPicker widget.
     * Subscribed ItemPicker topic is com/ibm/team/workitem/ItemPicker/onEnter
     *   
     */
    public static final String ITEMPICKER_PUBLISH_ON_ENTER = "com/ibm/team/workitem/ItemPicker/onEnter";
    
    /**
     * This event comes from ItemPicker widget. It notifies the publisher about changed focus.
     * payload:
     * {
     *     text:(String) 
     * }  
     * Subscribed ItemPicker topic is com/ibm/team/workitem/ItemPicker/onChangeFocus
     *   
     */
    public static final String ITEMPICKER_PUBLISH_ON_CHANGE_FOCUS = "com/ibm/team/workitem/ItemPicker/onChangeFocus";
    
    /**
     * This event comes from ItemPicker widget. It notifies the publisher about changed focus and it happens when user do "down" arrow click.
     * payload:
     * {
     *     text:(String) 
     * }  
     * Subscribed ItemPicker topic is com/ibm/team/workitem/ItemPicker/onChangeDown
     *   
     */
    public static final String ITEMPICKER_PUBLISH_ON_CHANGE_DOWN = "com/ibm/team/workitem/ItemPicker/onChangeDown";
    /**
     * Publish when the template wizard model change. like going from summary step to metadata step.
     */
    public static final String TEMPLATE_WIZARD_MODEL_CHANGE = "com/ibm/team/workitems/template/wizard/onChange";
    /**
     * Payload holder with public fields only and no behaviour.
     */
    public static class RichTextResizedEvent
    {
        public Object editor;
        public String type;
    }
    
    /**
     * The payload named by the comments on BUILDER_POST_SAVE and WORKITEM_ABOUT_TO_SAVE. It
     * carries the affected WorkItemProxy.
     */
    public static class PreSaveEvent
    {
        public WorkItemProxy workItemProxy;
    }
    
}
