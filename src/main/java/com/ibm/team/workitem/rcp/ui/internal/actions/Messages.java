/*
 * Holds the translated user-interface strings for the work item actions in this package as public
 * static String fields. When the class is first initialized, its static block passes the bundle
 * base name and this class to Eclipse NLS. NLS reads the matching properties file for the current
 * locale and writes each value into the field whose name equals the key. Callers read the fields
 * directly, so they need no method call or instance, and the fields are filled before the first
 * read returns. Adding a string means adding both a field here and a key with the identical name
 * in the properties file.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS gives access to initializeMessages; the class is never instantiated and has no
 * behaviour beyond holding the static fields.
 */
public class Messages extends NLS {
	/**
	 * The class loader resolves this base name as a path, so it maps to messages.properties in
	 * this package, plus locale-suffixed variants such as messages_de.properties that NLS prefers
	 * when they match the running locale. Moving the package or the file without updating this
	 * value leaves the fields without their text. The trailing marker tells Eclipse string
	 * externalization tooling not to flag this literal as translatable.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.rcp.ui.internal.actions.messages"; //$NON-NLS-1$
	/**
	 * Fields must stay public, static and non-final, because NLS assigns them reflectively at
	 * initialization and a final field could not be set. Each field name is its own lookup key, so
	 * renaming one disconnects it from its text unless the key in every properties file is renamed
	 * too.
	 */
	public static String AbstractChangeWorkItemAttributeAction_CHANGE_VALUE_OPERATION_NAME;
	public static String AbstractShowWorkAction_CREATING_EXPRESSION_JOB_NAME;
	public static String AbstractShowWorkAction_ERROR_CREATING_EXPRESSION;
	public static String AbstractShowWorkAction_USER_NAME_LIST;
	public static String ActivateWorkItemAction_START_WORKING;
	public static String AddFavoritesFolderAction_ENTER_FOLDER_NAME;
	public static String AddFavoritesFolderAction_FOLDER_EXISTS_MESSAGE;
	public static String AddFavoritesFolderAction_FOLDER_EXISTS_TITLE;
	public static String AddFavoritesFolderAction_NEW_FAVORITES_FOLDER;
	public static String AddFavoritesFolderAction_NEW_FOLDER;
	public static String AddFavoritesFolderAction_UNTITLED_FOLDER;
	public static String AddQueryToSubscriptionsAction_COULD_NOT_CREATE_SUBSCRIPTION;
	public static String AddQueryToSubscriptionsAction_ERROR_CONSTRUCTING_URL;
	public static String AddQueryToSubscriptionsAction_ERROR_CREATING_SUBSCRIPTION;
	public static String AddQueryToSubscriptionsAction_ERROR_CREATING_SUBSCRIPTION_DETAILS;
	public static String AddQueryToSubscriptionsAction_LOADING;
	/**
	 * If a field has no matching key in the properties file, NLS stores a diagnostic placeholder
	 * text in it instead of leaving it null, so callers still receive a non-null string.
	 */
	public static String AddQueryToSubscriptionsAction_PATTERN_CHANNEL_TITLE;
	public static String AddQueryToSubscriptionsAction_REASON_NOT_LOGGED_IN;
	public static String AddQueryToSubscriptionsAction_RESOLVING;
	public static String AddQueryToSubscriptionsAction_SUBSCRIPTION_EXISTS_DETAILS;
	public static String AddQueryToSubscriptionsAction_SUBSCRIPTION_EXISTS_TITLE;
	public static String AddQueryToTeamCentralAction_CREATE_SECTION;
	public static String AddQueryToTeamCentralAction_ENTER_NAME;
	public static String AttributeValueSetDropDownAction_ERROR_WHILE_RESOLVING;
	public static String AttributeValueSetDropDownAction_LOADING;
	public static String AttributeValueSetDropDownAction_MORE_ACTION_NAME;
	public static String AttributeValueSetDropDownAction_NO_VALUES;
	public static String AttributeValueSetDropDownAction_RESOLVING_VALUES;
	/**
	 * Declaration order carries no meaning because NLS matches by name, so fields for one action
	 * may appear anywhere in the list, as the DuplicateQueryAction entries here and further down
	 * show.
	 */
	public static String DuplicateQueryAction_COPY_SHARING;
	public static String DuplicateQueryAction_COPY_SHARING_CONFIRMATION;
	public static String NewWorkItemTemplateAction_ERROR_BOX_MESSAGE;
	public static String NewWorkItemTemplateAction_ERROR_BOX_TITLE;
	public static String RemoveFavoritesAction_CONFIRM_FOLDER_LIST;
	public static String RemoveFavoritesAction_CONFIRM_SINGLE_FOLDER;
	public static String RemoveFavoritesAction_CONFIRM_SOME_FOLDERS;
	public static String RemoveFavoritesAction_PATTERN_FOLDER_LIST;
	public static String RemoveFavoritesAction_PATTERN_FOLDER_NAME;
	public static String RemoveFavoritesAction_REMOVE_FAVORITES;
	public static String RunFavoriteQueryAction_NO_QUERY_FAVORITES;
	public static String RunFavoriteQueryAction_RUN_ANOTHER_QUERY;
	public static String RunFavoriteQueryAction_RUN_QUERY_TITLE;
	/**
	 * Whatever text the properties file holds for a key is stored here unchanged, including any
	 * argument placeholders; this class performs no formatting or substitution itself.
	 */
	public static String CopyHyperlinkToClipboardAction_COPY_HYPERLINKS_TO_CLIPBOARD;
	public static String CopyToClipboardAction_COPY_TO_CLIPBOARD;
	public static String CopyToClipboardAction_EXCEPTION_RESOLVING_WORKITEM;
	public static String CopyToClipboardAction_PATTERN_HTML_LABEL;
	public static String CopyUrlToClipboardAction_PATTERN_WEB_LABEL;
	public static String CreateQueryFeedAction_SELECT_QUERY;
	public static String CreateQueryFeedAction_SELECT_QUERY_MESSAGE;
	/**
	 * The TA and PA suffixes form two distinct keys, so each needs its own entry in the properties
	 * file; this class only holds both values and does not choose between them.
	 */
	public static String CreateTeamFeedAction_CHANNEL_DESCRIPTION_TA;
	public static String CreateTeamFeedAction_CHANNEL_DESCRIPTION_PA;
	public static String CreateTeamFeedAction_COULD_NOT_CREATE_SUBSCRIPTION_DESCRIPTION;
	public static String CreateTeamFeedAction_COULD_NOT_CREATE_SUBSCRIPTION_TITLE;
	public static String CreateTeamFeedAction_ERROR_CREATING_SUBSCRIPTION;
	public static String CreateTeamFeedAction_ERROR_CREATING_SUBSCRIPTION_DESCRIPTION;
	public static String CreateTeamFeedAction_ERROR_CREATING_SUBSCRIPTION_TITLE;
	public static String CreateTeamFeedAction_PATTERN_TITLE;
	public static String CreateTeamFeedAction_PATTERN_UNIQUE_TITLE;
	public static String CreateTeamFeedAction_RESOLVING;
	public static String CreateTeamFeedAction_SUBSCRIPTION_EXISTS_DESCRIPTION;
	public static String CreateTeamFeedAction_SUBSCRIPTION_EXISTS_TITLE;
	public static String CreateUserFeedAction_CHANNEL_DESCRIPTION;
	public static String CreateUserFeedAction_COULD_NOT_CREATE_SUBSCRIPTION_DESCRIPTION;
	public static String CreateUserFeedAction_COULD_NOT_CREATE_SUBSCRIPTION_TITLE;
	public static String CreateUserFeedAction_ERROR_CONSTRUCTING_SUBSCRIPTION_URL;
	public static String CreateUserFeedAction_ERROR_CREATING_SUBSCRIPTION_DESCRIPTION;
	public static String CreateUserFeedAction_ERROR_CREATING_SUBSCRIPTION_TITLE;
	public static String CreateUserFeedAction_LOADING;
	public static String CreateUserFeedAction_RESOLVING;
	public static String CreateUserFeedAction_SUBSCRIPTION_EXISTS_DESCRIPTION;
	public static String CreateUserFeedAction_SUBSCRIPTION_EXISTS_TITLE;
	public static String DeactivateWorkItemAction_STOP_WORKING;
	public static String DeleteQueryAction_CONFIRM_DELETE_MANY;
	public static String DeleteQueryAction_CONFIRM_DELETE_ONE;
	public static String DeleteQueryAction_CONFIRM_DELETE_TITLE;
	public static String DeleteQueryAction_DELETE_QUERY_PERMISSION_DESCRIPTION;
	public static String DeleteQueryAction_DELETE_QUERY_PERMISSION_TITLE;
	public static String DeleteQueryAction_DELETING_FAILED;
	public static String DeleteQueryAction_DELETING_QUERIES;
	public static String DuplicateQueryAction_DUPLICATING_QUERY;
	public static String DuplicateQueryAction_PATTERN_DUPLICATED_QUERY_NAME;
	public static String EditQueryAction_DEFAULT_QUERY_NAME;
	public static String ExportWorkItemsAction_CAN_NOT_EXPORT_DESCRIPTION;
	public static String ExportWorkItemsAction_CAN_NOT_EXPORT_TITLE;
	public static String ExportWorkItemsAction_NO_PERMISSIONS_DESCRIPTION;
	public static String FindWorkItemsSimilarToClipboardAction_CLIPBOARD_DOES_NOT_CONTAIN_TEXT;
	public static String FindWorkItemsSimilarToClipboardAction_FIND_SIMILAR_TO_CLIPBOARD;
	public static String FindWorkItemsSimilarToClipboardAction_SIMILAR_TO_CLIPBOARD_CONTENTS;
	public static String MarkReadAction_RESOLVING_WORKITEMS_READSTATE;
	public static String NavigateToWorkItemAction_OPEN_WORKITEM_DESCRIPTION;
	public static String NavigateToWorkItemAction_OPEN_WORKITEM_TITLE;
	public static String NavigateToWorkItemAction_OPEN_WORKITEM_TOOLTIP;
	public static String NewWorkItemAction_CREATE_WORKITEM_ACTION_NAME;
	public static String NewWorkItemAction_CREATING_WORKITEM_OPERATION_NAME;
	public static String NewWorkItemAction_EXCEPTION_FETCHING_TYPES;
	public static String NewWorkItemAction_EXCEPTION_RUNNING_OPERATION;
	public static String NewWorkItemAction_MAKE_DEFAULT_PROJECT_AREA;
	public static String NewWorkItemAction_NO_PROJECT_AREA_TOOLTIP;
	public static String NewWorkItemAction_NO_TYPES_AVAILABLE_MESSAGE;
	/**
	 * The key is matched exactly as this field is spelled, so the properties entry must use the
	 * same spelling, which differs from the neighbouring NO_TYPES_AVAILABLE_MESSAGE field.
	 */
	public static String NewWorkItemAction_NO_TYPES_AVALIABLE_TITLE;
	public static String NewWorkItemAction_PATTERN_GTK_DEFAULT;
	public static String NewWorkItemAction_PROJECT_AREA_TOOLTIP;
	public static String NewWorkItemAction_SHOW_PROCESS_SPEC_CAPTION;
	public static String NewWorkItemAction_UPDATE_TYPES_JOB_NAME;
	public static String NewWorkItemAction_WORKITEM_TYPE_DOES_NOT_EXIST;
	public static String NewWorkItemsFromTemplateWizardAction_LABEL;
	public static String NewWorkItemsFromTemplateWizardAction_LABEL_ACTION_WITH_DIALOG;
	public static String NewWorkItemsFromTemplateWizardAction_TOOLTIP;
	public static String NewWorkItemsFromTemplateAction_TASK_FINISH;
	public static String NewWorkItemsFromTemplateAction_TASK_RESOLVE_TEMPLATE;
	public static String NewWorkItemsFromTemplateAction_ERROR_ON_INSTANTIATE_TEMPLATE;
	public static String NewWorkItemsFromTemplateAction_ERROR_REASON_INSTANTIATE_TEMPLATE;
	public static String NewWorkItemsFromTemplateAction_ERROR_TITLE_INSTANTIATE_TEMPLATE;
	public static String CreateWorkItemTemplateAction_INFO_BOX_MESSAGE;
	public static String CreateWorkItemTemplateAction_INFO_BOX_TITLE;
	public static String CreateWorkItemTemplateAction_NAME;
	public static String CreateWorkItemTemplateAction_TOOLTIP;
	public static String RenameQueryAction_NAME_MUST_NOT_BE_EMPTY;
	public static String RenameQueryAction_NEW_NAME_LABEL;
	public static String RenameQueryAction_PROVIDE_NEW_QUERY_NAME;
	public static String RenameQueryAction_QUERY_WAS_DELETED;
	public static String RenameQueryAction_RENAME_QUERY_PAGE_NAME;
	public static String RenameQueryAction_TITLE;
	public static String ShowInProgressWorkAction_INITIALIZING;
	public static String ShowInProgressWorkAction_PATTERN_IN_PROGRESS_WORK;
	public static String ShowRecentQueryEventsAction_ERROR_DESCRIPTION;
	public static String ShowRecentQueryEventsAction_ERROR_SHOWING_EVENTS_TITLE;
	public static String ShowRecentQueryEventsAction_RECENT_EVENTS_FEED_NAME;
	public static String ShowRecentQueryEventsAction_RECENT_EVENTS_STATUS;
	public static String ShowRecentTeamEventsAction_ERROR_DESCRIPTION;
	public static String ShowRecentTeamEventsAction_ERROR_TITLE;
	public static String ShowRecentTeamEventsAction_RECENT_EVENTS_STATUS;
	public static String ShowRecentTeamEventsAction_RECENT_EVENTS_TITLE_TA;
	public static String ShowRecentTeamEventsAction_RECENT_EVENTS_TITLE_PA;
	public static String ShowRecentUserEventsAction_ERROR_DESCRIPTION;
	public static String ShowRecentUserEventsAction_ERROR_TITLE;
	public static String ShowRecentUserEventsAction_RECENT_EVENTS_TITLE;
	public static String ShowRecentUserEventsAction_RECENTEVENTS_STATUS;
	public static String ShowRecentWorkAction_INITIALIZING;
	public static String ShowRecentWorkAction_PATTERN_RECENT_WORK;
	public static String SynchronizeAttributesAction_SYNCHRONIZE_JOB;
	public static String SynchronizeAttributesAction_SYNCHRONIZE_LABEL;
	public static String SplitWorkItemAction_TITLE_SPLIT;
	public static String SplitWorkItemAction_MSG_SAVE_BEFORE_SPLIT;
	/**
	 * This is the last field of the list. A new string is added by declaring another field like
	 * this one, and the static block needs no change, because NLS discovers the fields by
	 * reflection.
	 */
	public static String SplitWorkItemAction_MSG_SAVE_BEFORE_SPLIT_CHECK_TIMESPENT;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor blocks instantiation; all access goes through the static fields,
	 * which the static initializer above fills when the class is first initialized.
	 */
	private Messages() {
	}
}
