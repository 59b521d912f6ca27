/*
 * Turns message keys into user-facing text by looking each key up in a resource bundle tied to
 * this class and formatting it with the caller's arguments. Each message has two static accessors:
 * one formats at once and returns a String, and its underscore-prefixed twin returns a Localizable
 * that carries the same key and arguments and is formatted only when rendered. Every accessor
 * reads the one shared holder and keeps nothing else, so the accessors can be called in any order.
 * Arguments fill the entry's numbered placeholders by position: arg0 into {0}, arg1 into {1}, arg2
 * into {2}.
 */
package com.ibm.team.build.internal.hjplugin;

import org.jvnet.localizer.Localizable;
import org.jvnet.localizer.ResourceBundleHolder;

/**
 * Has no instance fields, and every member is static, so callers use it only through the class
 * name. To add a message, add an entry to the bundle and a pair of accessors here that name the
 * same key string. Keep the String and Localizable forms in step so that either one can be used
 * for the same message.
 */
public class Messages {

    /**
     * Initialized once with the class and shared by every accessor. Passing Messages.class makes
     * the localizer look for a bundle whose base name is this class's fully qualified name, loaded
     * through this class's class loader. Moving or renaming the class therefore also moves where
     * the entries must live.
     */
    private final static ResourceBundleHolder holder =
            ResourceBundleHolder.get( Messages.class );
    
    /**
     * Looks up the key in the bundle for the locale the localizer reports at the moment of the
     * call, and returns the finished text. The key has a dot after its prefix, but a dot cannot
     * appear in a Java identifier, so the method name uses an underscore there. Keys therefore
     * cannot be rebuilt from method names; copy the literal instead.
     */
    public static String RTCChangeLogChangeSetEntry_moved_modified(  ) {
        return holder.format( "RTCChangeLogChangeSetEntry.moved_modified" );
    }
    
    /**
     * Does no lookup now. The returned object holds the holder and the key, and the entry is read
     * and formatted each time the object is turned into a string. Each rendering can use a
     * different locale, such as one chosen per viewer.
     */
    public static Localizable _RTCChangeLogChangeSetEntry_moved_modified(  ) {
        return new Localizable( holder, "RTCChangeLogChangeSetEntry.moved_modified" );
    }
    
    /**
     * The one argument fills placeholder {0}. MessageFormat writes a null argument as the text
     * null rather than throwing, so a missing value shows up in the message instead of stopping
     * the formatting.
     */
    public static String RTCFacadeFactory_scan_error( Object arg0 ) {
        return holder.format( "RTCFacadeFactory.scan_error", arg0 );
    }
    
    /**
     * Keeps arg0 alongside the key, so the value given here is the one substituted every time the
     * message is rendered later.
     */
    public static Localizable _RTCFacadeFactory_scan_error( Object arg0 ) {
        return new Localizable( holder, "RTCFacadeFactory.scan_error", arg0 );
    }
    
    /**
     * This key has no dot, unlike the RTCFacadeFactory keys above, and both styles live in the
     * same bundle. A key absent from the bundle gets no default text: the standard ResourceBundle
     * lookup throws MissingResourceException. A misspelled literal therefore shows up only when
     * this accessor runs.
     */
    public static String RTCScm_no_build_toolkit( Object arg0 ) {
        return holder.format( "RTCScm_no_build_toolkit", arg0 );
    }
    
    public static Localizable _RTCScm_no_build_toolkit( Object arg0 ) {
        return new Localizable( holder, "RTCScm_no_build_toolkit", arg0 );
    }
    
    /**
     * Even with no arguments, the entry goes through MessageFormat. A doubled single quote in the
     * entry prints as one quote. A placeholder such as {0} left in the entry prints as literal
     * text, because no argument exists to fill it.
     */
    public static String RTCChangeLogChangeSetEntry_NoChangesIsFun(  ) {
        return holder.format( "RTCChangeLogChangeSetEntry.NoChangesIsFun" );
    }
    
    public static Localizable _RTCChangeLogChangeSetEntry_NoChangesIsFun(  ) {
        return new Localizable( holder, "RTCChangeLogChangeSetEntry.NoChangesIsFun" );
    }
    
    /**
     * The Object parameter accepts any value. MessageFormat formats a Number or a Date with the
     * locale's number or date format, and anything else with its toString. What appears therefore
     * depends on the type the caller passes, not only on its value.
     */
    public static String HttpUtils_invalid_server( Object arg0 ) {
        return holder.format( "HttpUtils_invalid_server", arg0 );
    }
    
    public static Localizable _HttpUtils_invalid_server( Object arg0 ) {
        return new Localizable( holder, "HttpUtils_invalid_server", arg0 );
    }
    
    /**
     * The two arguments go into {0} and {1} strictly by position. Swapping them at a call site
     * raises no error; it only puts the values in the wrong slots, so callers must follow the
     * entry's placeholder order.
     */
    public static String HttpUtils_GET_failed( Object arg0, Object arg1 ) {
        return holder.format( "HttpUtils_GET_failed", arg0, arg1 );
    }
    
    /**
     * Passes the arguments in the same order as the String accessor above, so deferred and
     * immediate rendering put the same values in the same slots.
     */
    public static Localizable _HttpUtils_GET_failed( Object arg0, Object arg1 ) {
        return new Localizable( holder, "HttpUtils_GET_failed", arg0, arg1 );
    }
    
    /**
     * Returns freshly formatted text on every call, and this class stores none of it. If the
     * reported locale changes between two calls, the second call reflects the new locale.
     */
    public static String RTCScm_checkout_started(  ) {
        return holder.format( "RTCScm_checkout_started" );
    }
    
    public static Localizable _RTCScm_checkout_started(  ) {
        return new Localizable( holder, "RTCScm_checkout_started" );
    }
    
    public static String RTCScm_timeout_required(  ) {
        return holder.format( "RTCScm_timeout_required" );
    }
    
    public static Localizable _RTCScm_timeout_required(  ) {
        return new Localizable( holder, "RTCScm_timeout_required" );
    }
    
    /**
     * The text comes back already formatted in the current locale. A caller that needs it shown
     * later in another locale should use the Localizable twin below.
     */
    public static String RTCBuildCause_scheduled(  ) {
        return holder.format( "RTCBuildCause_scheduled" );
    }
    
    public static Localizable _RTCBuildCause_scheduled(  ) {
        return new Localizable( holder, "RTCBuildCause_scheduled" );
    }
    
    /**
     * Dotted key with one argument. It is a different entry from
     * RTCBuildToolInstallation_toolkit_not_found further down, which takes no argument, so the two
     * cannot be swapped without changing the argument list.
     */
    public static String RTCFacadeFactory_toolkit_not_found( Object arg0 ) {
        return holder.format( "RTCFacadeFactory.toolkit_not_found", arg0 );
    }
    
    public static Localizable _RTCFacadeFactory_toolkit_not_found( Object arg0 ) {
        return new Localizable( holder, "RTCFacadeFactory.toolkit_not_found", arg0 );
    }
    
    public static String RTCScm_no_build_tool_name(  ) {
        return holder.format( "RTCScm_no_build_tool_name" );
    }
    
    public static Localizable _RTCScm_no_build_tool_name(  ) {
        return new Localizable( holder, "RTCScm_no_build_tool_name" );
    }
    
    /**
     * All RTCFacadeFacade keys in this class use underscores, while all RTCFacadeFactory keys use
     * dots. The two prefixes therefore differ in their separator as well as in their spelling.
     */
    public static String RTCFacadeFacade_workspace_not_found( Object arg0 ) {
        return holder.format( "RTCFacadeFacade_workspace_not_found", arg0 );
    }
    
    public static Localizable _RTCFacadeFacade_workspace_not_found( Object arg0 ) {
        return new Localizable( holder, "RTCFacadeFacade_workspace_not_found", arg0 );
    }
    
    /**
     * RTCFacadeFacade_check_incoming_with_toolkit and RTCFacadeFacade_check_incoming_with_rest are
     * two separate no-argument entries. The caller picks one; nothing in this class chooses
     * between them.
     */
    public static String RTCFacadeFacade_check_incoming_with_toolkit(  ) {
        return holder.format( "RTCFacadeFacade_check_incoming_with_toolkit" );
    }
    
    public static Localizable _RTCFacadeFacade_check_incoming_with_toolkit(  ) {
        return new Localizable( holder, "RTCFacadeFacade_check_incoming_with_toolkit" );
    }
    
    public static String RTCScm_missing_build_tool(  ) {
        return holder.format( "RTCScm_missing_build_tool" );
    }
    
    public static Localizable _RTCScm_missing_build_tool(  ) {
        return new Localizable( holder, "RTCScm_missing_build_tool" );
    }
    
    /**
     * Only RTCLoginInfo_missing_password takes values; every other RTCLoginInfo message here takes
     * none. Their entries are fixed sentences, and adding a placeholder to one of them would need
     * a new parameter on both accessors.
     */
    public static String RTCLoginInfo_password_ignored(  ) {
        return holder.format( "RTCLoginInfo_password_ignored" );
    }
    
    public static Localizable _RTCLoginInfo_password_ignored(  ) {
        return new Localizable( holder, "RTCLoginInfo_password_ignored" );
    }
    
    public static String RTCFacadeFacade_check_incoming_with_rest(  ) {
        return holder.format( "RTCFacadeFacade_check_incoming_with_rest" );
    }
    
    public static Localizable _RTCFacadeFacade_check_incoming_with_rest(  ) {
        return new Localizable( holder, "RTCFacadeFacade_check_incoming_with_rest" );
    }
    
    /**
     * Every change-log key here, for both change sets and components, is dotted, while most other
     * prefixes use underscores. Keep the dot when adding a sibling key.
     */
    public static String RTCChangeLogChangeSetEntry_moved(  ) {
        return holder.format( "RTCChangeLogChangeSetEntry.moved" );
    }
    
    public static Localizable _RTCChangeLogChangeSetEntry_moved(  ) {
        return new Localizable( holder, "RTCChangeLogChangeSetEntry.moved" );
    }
    
    public static String RTCScm_build_tool_needed_for_job(  ) {
        return holder.format( "RTCScm_build_tool_needed_for_job" );
    }
    
    public static Localizable _RTCScm_build_tool_needed_for_job(  ) {
        return new Localizable( holder, "RTCScm_build_tool_needed_for_job" );
    }
    
    public static String RTCLoginInfo_missing_userid(  ) {
        return holder.format( "RTCLoginInfo_missing_userid" );
    }
    
    public static Localizable _RTCLoginInfo_missing_userid(  ) {
        return new Localizable( holder, "RTCLoginInfo_missing_userid" );
    }
    
    /**
     * Two-argument message. If the entry contained only {0}, arg1 would be dropped silently,
     * because MessageFormat ignores arguments beyond the placeholders it contains.
     */
    public static String RTCFacadeFacade_unexpected_build_state_response( Object arg0, Object arg1 ) {
        return holder.format( "RTCFacadeFacade_unexpected_build_state_response", arg0, arg1 );
    }
    
    public static Localizable _RTCFacadeFacade_unexpected_build_state_response( Object arg0, Object arg1 ) {
        return new Localizable( holder, "RTCFacadeFacade_unexpected_build_state_response", arg0, arg1 );
    }
    
    /**
     * Dotted key outside the change-log group. The separator must match the bundle entry whichever
     * class calls this accessor.
     */
    public static String RTCRepositoryBrowser_display_name(  ) {
        return holder.format( "RTCRepositoryBrowser.display_name" );
    }
    
    public static Localizable _RTCRepositoryBrowser_display_name(  ) {
        return new Localizable( holder, "RTCRepositoryBrowser.display_name" );
    }
    
    public static String RTCFacadeFacade_definition_not_found( Object arg0 ) {
        return holder.format( "RTCFacadeFacade_definition_not_found", arg0 );
    }
    
    public static Localizable _RTCFacadeFacade_definition_not_found( Object arg0 ) {
        return new Localizable( holder, "RTCFacadeFacade_definition_not_found", arg0 );
    }
    
    /**
     * The base global-toolkit message. RTCScm_no_global_build_toolkit2 and
     * RTCScm_no_global_build_toolkit3 further down are separate keys with their own entries, each
     * also taking one argument. The trailing digit is part of the key, not a count.
     */
    public static String RTCScm_no_global_build_toolkit( Object arg0 ) {
        return holder.format( "RTCScm_no_global_build_toolkit", arg0 );
    }
    
    public static Localizable _RTCScm_no_global_build_toolkit( Object arg0 ) {
        return new Localizable( holder, "RTCScm_no_global_build_toolkit", arg0 );
    }
    
    /**
     * Like every key here, this is an untyped string literal that the compiler never checks
     * against the bundle. A mismatch appears only when this accessor runs.
     */
    public static String RTCFacadeFacade_invalid_response_invoking_version_compatibility_service(  ) {
        return holder.format( "RTCFacadeFacade_invalid_response_invoking_version_compatibility_service" );
    }
    
    public static Localizable _RTCFacadeFacade_invalid_response_invoking_version_compatibility_service(  ) {
        return new Localizable( holder, "RTCFacadeFacade_invalid_response_invoking_version_compatibility_service" );
    }
    
    /**
     * Takes no argument. Its sibling RTCLoginInfo_both_supplied_password_file_used further down is
     * a separate entry, and the caller decides which one to emit, since the accessors only return
     * text.
     */
    public static String RTCLoginInfo_both_supplied_password_ignored(  ) {
        return holder.format( "RTCLoginInfo_both_supplied_password_ignored" );
    }
    
    public static Localizable _RTCLoginInfo_both_supplied_password_ignored(  ) {
        return new Localizable( holder, "RTCLoginInfo_both_supplied_password_ignored" );
    }
    
    /**
     * Has the same shape as HttpUtils_GET_failed, two arguments into {0} and {1}, but names its
     * own key, so the two entries can be worded differently.
     */
    public static String HttpUtils_PUT_failed( Object arg0, Object arg1 ) {
        return holder.format( "HttpUtils_PUT_failed", arg0, arg1 );
    }
    
    public static Localizable _HttpUtils_PUT_failed( Object arg0, Object arg1 ) {
        return new Localizable( holder, "HttpUtils_PUT_failed", arg0, arg1 );
    }
    
    public static String RTCScm_build_cause_determination_failure( Object arg0 ) {
        return holder.format( "RTCScm_build_cause_determination_failure", arg0 );
    }
    
    public static Localizable _RTCScm_build_cause_determination_failure( Object arg0 ) {
        return new Localizable( holder, "RTCScm_build_cause_determination_failure", arg0 );
    }
    
    public static String RTCScm_two_passwords_use_credentials(  ) {
        return holder.format( "RTCScm_two_passwords_use_credentials" );
    }
    
    public static Localizable _RTCScm_two_passwords_use_credentials(  ) {
        return new Localizable( holder, "RTCScm_two_passwords_use_credentials" );
    }
    
    public static String RTCBuildToolInstallation_unable_to_read(  ) {
        return holder.format( "RTCBuildToolInstallation_unable_to_read" );
    }
    
    public static Localizable _RTCBuildToolInstallation_unable_to_read(  ) {
        return new Localizable( holder, "RTCBuildToolInstallation_unable_to_read" );
    }
    
    public static String RTCLoginInfo_credentials_used(  ) {
        return holder.format( "RTCLoginInfo_credentials_used" );
    }
    
    public static Localizable _RTCLoginInfo_credentials_used(  ) {
        return new Localizable( holder, "RTCLoginInfo_credentials_used" );
    }
    
    /**
     * Single-argument label. When a Number is passed, MessageFormat groups its digits for the
     * locale, so 1234 can appear as 1,234 in an English locale. A String such as "1234" is
     * inserted unchanged.
     */
    public static String RTCScm_build_label( Object arg0 ) {
        return holder.format( "RTCScm_build_label", arg0 );
    }
    
    public static Localizable _RTCScm_build_label( Object arg0 ) {
        return new Localizable( holder, "RTCScm_build_label", arg0 );
    }
    
    public static String RTCChangeLogChangeSetEntry_unknown(  ) {
        return holder.format( "RTCChangeLogChangeSetEntry.unknown" );
    }
    
    public static Localizable _RTCChangeLogChangeSetEntry_unknown(  ) {
        return new Localizable( holder, "RTCChangeLogChangeSetEntry.unknown" );
    }
    
    /**
     * One of four checkout-failure keys: RTCScm_checkout_failure and the variants ending in 2, 3
     * and 4. Each takes one argument and reads its own entry. Calling the wrong numbered accessor
     * still succeeds but shows another entry's text.
     */
    public static String RTCScm_checkout_failure4( Object arg0 ) {
        return holder.format( "RTCScm_checkout_failure4", arg0 );
    }
    
    public static Localizable _RTCScm_checkout_failure4( Object arg0 ) {
        return new Localizable( holder, "RTCScm_checkout_failure4", arg0 );
    }
    
    public static String RTCChangeLogChangeSetEntry_deleted(  ) {
        return holder.format( "RTCChangeLogChangeSetEntry.deleted" );
    }
    
    public static Localizable _RTCChangeLogChangeSetEntry_deleted(  ) {
        return new Localizable( holder, "RTCChangeLogChangeSetEntry.deleted" );
    }
    
    public static String RTCScm_checkout_failure3( Object arg0 ) {
        return holder.format( "RTCScm_checkout_failure3", arg0 );
    }
    
    public static Localizable _RTCScm_checkout_failure3( Object arg0 ) {
        return new Localizable( holder, "RTCScm_checkout_failure3", arg0 );
    }
    
    public static String RTCScm_checkout_failure2( Object arg0 ) {
        return holder.format( "RTCScm_checkout_failure2", arg0 );
    }
    
    public static Localizable _RTCScm_checkout_failure2( Object arg0 ) {
        return new Localizable( holder, "RTCScm_checkout_failure2", arg0 );
    }
    
    /**
     * Takes two values. If the entry gives a placeholder a format type, such as {0,number},
     * MessageFormat expects a Number there and throws IllegalArgumentException for a String. The
     * argument types passed must suit the entry.
     */
    public static String RTCLoginInfo_missing_password( Object arg0, Object arg1 ) {
        return holder.format( "RTCLoginInfo_missing_password", arg0, arg1 );
    }
    
    public static Localizable _RTCLoginInfo_missing_password( Object arg0, Object arg1 ) {
        return new Localizable( holder, "RTCLoginInfo_missing_password", arg0, arg1 );
    }
    
    public static String RTCRunListener_manually_abandon_build(  ) {
        return holder.format( "RTCRunListener_manually_abandon_build" );
    }
    
    public static Localizable _RTCRunListener_manually_abandon_build(  ) {
        return new Localizable( holder, "RTCRunListener_manually_abandon_build" );
    }
    
    public static String RTCScm_failed_to_connect( Object arg0 ) {
        return holder.format( "RTCScm_failed_to_connect", arg0 );
    }
    
    public static Localizable _RTCScm_failed_to_connect( Object arg0 ) {
        return new Localizable( holder, "RTCScm_failed_to_connect", arg0 );
    }
    
    /**
     * Takes no argument, unlike RTCBuildCause_personal further down, which formats one. The two
     * read different entries.
     */
    public static String RTCBuildCause_unknown_personal(  ) {
        return holder.format( "RTCBuildCause_unknown_personal" );
    }
    
    public static Localizable _RTCBuildCause_unknown_personal(  ) {
        return new Localizable( holder, "RTCBuildCause_unknown_personal" );
    }
    
    /**
     * Takes no argument, like RTCLoginInfo_both_supplied_password_ignored above. Both are plain
     * fixed texts, and which one appears depends entirely on the caller.
     */
    public static String RTCLoginInfo_both_supplied_password_file_used(  ) {
        return holder.format( "RTCLoginInfo_both_supplied_password_file_used" );
    }
    
    public static Localizable _RTCLoginInfo_both_supplied_password_file_used(  ) {
        return new Localizable( holder, "RTCLoginInfo_both_supplied_password_file_used" );
    }
    
    public static String RTCScm_build_initiated_by(  ) {
        return holder.format( "RTCScm_build_initiated_by" );
    }
    
    public static Localizable _RTCScm_build_initiated_by(  ) {
        return new Localizable( holder, "RTCScm_build_initiated_by" );
    }
    
    public static String RTCFacadeFacade_client_not_allowed_to_connect_to_JTS(  ) {
        return holder.format( "RTCFacadeFacade_client_not_allowed_to_connect_to_JTS" );
    }
    
    public static Localizable _RTCFacadeFacade_client_not_allowed_to_connect_to_JTS(  ) {
        return new Localizable( holder, "RTCFacadeFacade_client_not_allowed_to_connect_to_JTS" );
    }
    
    public static String RTCBuildToolInstallation_RTC_display_name(  ) {
        return holder.format( "RTCBuildToolInstallation_RTC_display_name" );
    }
    
    public static Localizable _RTCBuildToolInstallation_RTC_display_name(  ) {
        return new Localizable( holder, "RTCBuildToolInstallation_RTC_display_name" );
    }
    
    /**
     * Three arguments fill {0}, {1} and {2}. If the entry has fewer placeholders, the extra values
     * are dropped. If it has more, an unfilled one such as {3} prints as literal braces.
     */
    public static String RTCFacadeFacade_error_parsing_search_workspaces_response( Object arg0, Object arg1, Object arg2 ) {
        return holder.format( "RTCFacadeFacade_error_parsing_search_workspaces_response", arg0, arg1, arg2 );
    }
    
    public static Localizable _RTCFacadeFacade_error_parsing_search_workspaces_response( Object arg0, Object arg1, Object arg2 ) {
        return new Localizable( holder, "RTCFacadeFacade_error_parsing_search_workspaces_response", arg0, arg1, arg2 );
    }
    
    public static String RTCFacadeFacade_build_definition_missing_jazz_scm_config(  ) {
        return holder.format( "RTCFacadeFacade_build_definition_missing_jazz_scm_config" );
    }
    
    public static Localizable _RTCFacadeFacade_build_definition_missing_jazz_scm_config(  ) {
        return new Localizable( holder, "RTCFacadeFacade_build_definition_missing_jazz_scm_config" );
    }
    
    /**
     * Component change-log key with no argument. RTCChangeLogComponentEntry_added_component and
     * RTCChangeLogComponentEntry_dropped_component further down take one argument, so pick the
     * accessor that matches whether a value is to be shown.
     */
    public static String RTCChangeLogComponentEntry_deleted_the_component(  ) {
        return holder.format( "RTCChangeLogComponentEntry.deleted_the_component" );
    }
    
    public static Localizable _RTCChangeLogComponentEntry_deleted_the_component(  ) {
        return new Localizable( holder, "RTCChangeLogComponentEntry.deleted_the_component" );
    }
    
    /**
     * Several build-definition-missing keys have close names, ending in _build_engine,
     * _hudson_config, _build_engine_hudson_config and _jazz_scm_config. Each is its own
     * no-argument entry, so the exact suffix decides which text appears.
     */
    public static String RTCFacadeFacade_build_definition_missing_build_engine_hudson_config(  ) {
        return holder.format( "RTCFacadeFacade_build_definition_missing_build_engine_hudson_config" );
    }
    
    public static Localizable _RTCFacadeFacade_build_definition_missing_build_engine_hudson_config(  ) {
        return new Localizable( holder, "RTCFacadeFacade_build_definition_missing_build_engine_hudson_config" );
    }
    
    /**
     * If a Number is passed, the count is formatted with the locale's grouping. For example, 2500
     * becomes 2,500 under an English locale and 2.500 under a German one.
     */
    public static String RTCChangeLogChangeSetEntry_too_many_changes( Object arg0 ) {
        return holder.format( "RTCChangeLogChangeSetEntry.too_many_changes", arg0 );
    }
    
    public static Localizable _RTCChangeLogChangeSetEntry_too_many_changes( Object arg0 ) {
        return new Localizable( holder, "RTCChangeLogChangeSetEntry.too_many_changes", arg0 );
    }
    
    public static String RTCScm_link_creation_failure( Object arg0 ) {
        return holder.format( "RTCScm_link_creation_failure", arg0 );
    }
    
    public static Localizable _RTCScm_link_creation_failure( Object arg0 ) {
        return new Localizable( holder, "RTCScm_link_creation_failure", arg0 );
    }
    
    public static String RTCScm_password_file_is_directory( Object arg0 ) {
        return holder.format( "RTCScm_password_file_is_directory", arg0 );
    }
    
    public static Localizable _RTCScm_password_file_is_directory( Object arg0 ) {
        return new Localizable( holder, "RTCScm_password_file_is_directory", arg0 );
    }
    
    public static String RTCScm_no_global_build_toolkit3( Object arg0 ) {
        return holder.format( "RTCScm_no_global_build_toolkit3", arg0 );
    }
    
    public static Localizable _RTCScm_no_global_build_toolkit3( Object arg0 ) {
        return new Localizable( holder, "RTCScm_no_global_build_toolkit3", arg0 );
    }
    
    public static String RTCScm_no_global_build_toolkit2( Object arg0 ) {
        return holder.format( "RTCScm_no_global_build_toolkit2", arg0 );
    }
    
    public static Localizable _RTCScm_no_global_build_toolkit2( Object arg0 ) {
        return new Localizable( holder, "RTCScm_no_global_build_toolkit2", arg0 );
    }
    
    public static String RTCLoginInfo_missing_creds(  ) {
        return holder.format( "RTCLoginInfo_missing_creds" );
    }
    
    public static Localizable _RTCLoginInfo_missing_creds(  ) {
        return new Localizable( holder, "RTCLoginInfo_missing_creds" );
    }
    
    public static String RTCChangeLogChangeSetEntry_changes( Object arg0 ) {
        return holder.format( "RTCChangeLogChangeSetEntry.changes", arg0 );
    }
    
    public static Localizable _RTCChangeLogChangeSetEntry_changes( Object arg0 ) {
        return new Localizable( holder, "RTCChangeLogChangeSetEntry.changes", arg0 );
    }
    
    /**
     * Resembles RTCFacadeFacade_error_parsing_search_workspaces_response above but takes two
     * arguments instead of three. They are separate entries, so each argument count must match its
     * own entry's placeholders.
     */
    public static String RTCFacadeFacade_unexpected_search_workspaces_response( Object arg0, Object arg1 ) {
        return holder.format( "RTCFacadeFacade_unexpected_search_workspaces_response", arg0, arg1 );
    }
    
    public static Localizable _RTCFacadeFacade_unexpected_search_workspaces_response( Object arg0, Object arg1 ) {
        return new Localizable( holder, "RTCFacadeFacade_unexpected_search_workspaces_response", arg0, arg1 );
    }
    
    public static String RTCScm_checking_for_changes_failure( Object arg0 ) {
        return holder.format( "RTCScm_checking_for_changes_failure", arg0 );
    }
    
    public static Localizable _RTCScm_checking_for_changes_failure( Object arg0 ) {
        return new Localizable( holder, "RTCScm_checking_for_changes_failure", arg0 );
    }
    
    /**
     * Differs from RTCFacadeFacade_unexpected_build_state_response only by _put. Both take two
     * arguments and format the same way, so only the exact key decides which entry is read.
     */
    public static String RTCFacadeFacade_unexpected_build_state_put_response( Object arg0, Object arg1 ) {
        return holder.format( "RTCFacadeFacade_unexpected_build_state_put_response", arg0, arg1 );
    }
    
    public static Localizable _RTCFacadeFacade_unexpected_build_state_put_response( Object arg0, Object arg1 ) {
        return new Localizable( holder, "RTCFacadeFacade_unexpected_build_state_put_response", arg0, arg1 );
    }
    
    public static String RTCFacadeFacade_multiple_workspaces( Object arg0 ) {
        return holder.format( "RTCFacadeFacade_multiple_workspaces", arg0 );
    }
    
    public static Localizable _RTCFacadeFacade_multiple_workspaces( Object arg0 ) {
        return new Localizable( holder, "RTCFacadeFacade_multiple_workspaces", arg0 );
    }
    
    public static String RTCLoginInfo_creds_unresolvable(  ) {
        return holder.format( "RTCLoginInfo_creds_unresolvable" );
    }
    
    public static Localizable _RTCLoginInfo_creds_unresolvable(  ) {
        return new Localizable( holder, "RTCLoginInfo_creds_unresolvable" );
    }
    
    public static String RTCBuildToolInstallation_toolkit_not_found(  ) {
        return holder.format( "RTCBuildToolInstallation_toolkit_not_found" );
    }
    
    public static Localizable _RTCBuildToolInstallation_toolkit_not_found(  ) {
        return new Localizable( holder, "RTCBuildToolInstallation_toolkit_not_found" );
    }
    
    /**
     * Takes no argument. RTCScm_checking_for_changes_failure and its variants 2 and 3 take one
     * argument each.
     */
    public static String RTCScm_checking_for_changes(  ) {
        return holder.format( "RTCScm_checking_for_changes" );
    }
    
    public static Localizable _RTCScm_checking_for_changes(  ) {
        return new Localizable( holder, "RTCScm_checking_for_changes" );
    }
    
    public static String RTCFacadeFacade_build_definition_missing_build_engine(  ) {
        return holder.format( "RTCFacadeFacade_build_definition_missing_build_engine" );
    }
    
    public static Localizable _RTCFacadeFacade_build_definition_missing_build_engine(  ) {
        return new Localizable( holder, "RTCFacadeFacade_build_definition_missing_build_engine" );
    }
    
    public static String RTCBuildToolInstallation_not_tookit_directory(  ) {
        return holder.format( "RTCBuildToolInstallation_not_tookit_directory" );
    }
    
    public static Localizable _RTCBuildToolInstallation_not_tookit_directory(  ) {
        return new Localizable( holder, "RTCBuildToolInstallation_not_tookit_directory" );
    }
    
    public static String RTCChangeLogComponentEntry_added_the_component(  ) {
        return holder.format( "RTCChangeLogComponentEntry.added_the_component" );
    }
    
    public static Localizable _RTCChangeLogComponentEntry_added_the_component(  ) {
        return new Localizable( holder, "RTCChangeLogComponentEntry.added_the_component" );
    }
    
    public static String RTCFacadeFacade_incompatible2( Object arg0 ) {
        return holder.format( "RTCFacadeFacade_incompatible2", arg0 );
    }
    
    public static Localizable _RTCFacadeFacade_incompatible2( Object arg0 ) {
        return new Localizable( holder, "RTCFacadeFacade_incompatible2", arg0 );
    }
    
    public static String RTCScm_password_file_not_found( Object arg0 ) {
        return holder.format( "RTCScm_password_file_not_found", arg0 );
    }
    
    public static Localizable _RTCScm_password_file_not_found( Object arg0 ) {
        return new Localizable( holder, "RTCScm_password_file_not_found", arg0 );
    }
    
    /**
     * Takes one argument, while RTCChangeLogComponentEntry_added_the_component above takes none.
     * The names differ only by the_, and each reads its own entry.
     */
    public static String RTCChangeLogComponentEntry_added_component( Object arg0 ) {
        return holder.format( "RTCChangeLogComponentEntry.added_component", arg0 );
    }
    
    public static Localizable _RTCChangeLogComponentEntry_added_component( Object arg0 ) {
        return new Localizable( holder, "RTCChangeLogComponentEntry.added_component", arg0 );
    }
    
    public static String RTCLoginInfo_supply_password_file_or_password(  ) {
        return holder.format( "RTCLoginInfo_supply_password_file_or_password" );
    }
    
    public static Localizable _RTCLoginInfo_supply_password_file_or_password(  ) {
        return new Localizable( holder, "RTCLoginInfo_supply_password_file_or_password" );
    }
    
    public static String RTCScm_checking_for_changes_failure3( Object arg0 ) {
        return holder.format( "RTCScm_checking_for_changes_failure3", arg0 );
    }
    
    public static Localizable _RTCScm_checking_for_changes_failure3( Object arg0 ) {
        return new Localizable( holder, "RTCScm_checking_for_changes_failure3", arg0 );
    }
    
    public static String RTCScm_checking_for_changes_failure2( Object arg0 ) {
        return holder.format( "RTCScm_checking_for_changes_failure2", arg0 );
    }
    
    public static Localizable _RTCScm_checking_for_changes_failure2( Object arg0 ) {
        return new Localizable( holder, "RTCScm_checking_for_changes_failure2", arg0 );
    }
    
    public static String RTCScm_checkout_failure( Object arg0 ) {
        return holder.format( "RTCScm_checkout_failure", arg0 );
    }
    
    public static Localizable _RTCScm_checkout_failure( Object arg0 ) {
        return new Localizable( holder, "RTCScm_checkout_failure", arg0 );
    }
    
    /**
     * Display names like this one are fixed text with no arguments. The String form fixes the
     * language at call time, so a name shown to users in different locales is better taken from
     * the Localizable twin.
     */
    public static String RTCScm_RTC_display_name(  ) {
        return holder.format( "RTCScm_RTC_display_name" );
    }
    
    public static Localizable _RTCScm_RTC_display_name(  ) {
        return new Localizable( holder, "RTCScm_RTC_display_name" );
    }
    
    public static String RTCScm_build_workspace_success(  ) {
        return holder.format( "RTCScm_build_workspace_success" );
    }
    
    public static Localizable _RTCScm_build_workspace_success(  ) {
        return new Localizable( holder, "RTCScm_build_workspace_success" );
    }
    
    public static String RTCChangeLogChangeSetEntry_added(  ) {
        return holder.format( "RTCChangeLogChangeSetEntry.added" );
    }
    
    public static Localizable _RTCChangeLogChangeSetEntry_added(  ) {
        return new Localizable( holder, "RTCChangeLogChangeSetEntry.added" );
    }
    
    /**
     * Takes three arguments, the most any HttpUtils message here takes; they fill {0}, {1} and {2}
     * in order.
     */
    public static String HttpUtils_LOGIN_failed( Object arg0, Object arg1, Object arg2 ) {
        return holder.format( "HttpUtils_LOGIN_failed", arg0, arg1, arg2 );
    }
    
    public static Localizable _HttpUtils_LOGIN_failed( Object arg0, Object arg1, Object arg2 ) {
        return new Localizable( holder, "HttpUtils_LOGIN_failed", arg0, arg1, arg2 );
    }
    
    /**
     * Dotted key and the only RTCChangeLogComponentEntry message taking two arguments. arg0 and
     * arg1 land in {0} and {1}.
     */
    public static String RTCChangeLogComponentEntry_unknown_action( Object arg0, Object arg1 ) {
        return holder.format( "RTCChangeLogComponentEntry.unknown_action", arg0, arg1 );
    }
    
    public static Localizable _RTCChangeLogComponentEntry_unknown_action( Object arg0, Object arg1 ) {
        return new Localizable( holder, "RTCChangeLogComponentEntry.unknown_action", arg0, arg1 );
    }
    
    /**
     * Compare RTCLoginInfo_supply_password_file_or_password above. The names are similar but the
     * prefix and key differ, so each needs its own entry in the bundle.
     */
    public static String RTCScm_supply_password_or_file(  ) {
        return holder.format( "RTCScm_supply_password_or_file" );
    }
    
    public static Localizable _RTCScm_supply_password_or_file(  ) {
        return new Localizable( holder, "RTCScm_supply_password_or_file" );
    }
    
    public static String RTCBuildCause_unknown(  ) {
        return holder.format( "RTCBuildCause_unknown" );
    }
    
    public static Localizable _RTCBuildCause_unknown(  ) {
        return new Localizable( holder, "RTCBuildCause_unknown" );
    }
    
    public static String RTCScm_global_build_tool_needed_for_job(  ) {
        return holder.format( "RTCScm_global_build_tool_needed_for_job" );
    }
    
    public static Localizable _RTCScm_global_build_tool_needed_for_job(  ) {
        return new Localizable( holder, "RTCScm_global_build_tool_needed_for_job" );
    }
    
    public static String RTCChangeLogChangeSetEntry_modified(  ) {
        return holder.format( "RTCChangeLogChangeSetEntry.modified" );
    }
    
    public static Localizable _RTCChangeLogChangeSetEntry_modified(  ) {
        return new Localizable( holder, "RTCChangeLogChangeSetEntry.modified" );
    }
    
    public static String RTCLoginInfo_password_file_ignored(  ) {
        return holder.format( "RTCLoginInfo_password_file_ignored" );
    }
    
    public static Localizable _RTCLoginInfo_password_file_ignored(  ) {
        return new Localizable( holder, "RTCLoginInfo_password_file_ignored" );
    }
    
    public static String HttpUtils_authentication_failed( Object arg0, Object arg1 ) {
        return holder.format( "HttpUtils_authentication_failed", arg0, arg1 );
    }
    
    public static Localizable _HttpUtils_authentication_failed( Object arg0, Object arg1 ) {
        return new Localizable( holder, "HttpUtils_authentication_failed", arg0, arg1 );
    }
    
    /**
     * RTCRunListener_build_termination_failure further down and this variant 2 both take one
     * argument and read separate entries. The digit selects the entry.
     */
    public static String RTCRunListener_build_termination_failure2( Object arg0 ) {
        return holder.format( "RTCRunListener_build_termination_failure2", arg0 );
    }
    
    public static Localizable _RTCRunListener_build_termination_failure2( Object arg0 ) {
        return new Localizable( holder, "RTCRunListener_build_termination_failure2", arg0 );
    }
    
    public static String RTCBuildResultAction_display_name(  ) {
        return holder.format( "RTCBuildResultAction_display_name" );
    }
    
    public static Localizable _RTCBuildResultAction_display_name(  ) {
        return new Localizable( holder, "RTCBuildResultAction_display_name" );
    }
    
    /**
     * Fills {0} with one value. RTCBuildCause_requested further down also takes one argument,
     * while RTCBuildCause_scheduled, RTCBuildCause_unknown and RTCBuildCause_unknown_personal take
     * none.
     */
    public static String RTCBuildCause_personal( Object arg0 ) {
        return holder.format( "RTCBuildCause_personal", arg0 );
    }
    
    public static Localizable _RTCBuildCause_personal( Object arg0 ) {
        return new Localizable( holder, "RTCBuildCause_personal", arg0 );
    }
    
    public static String RTCRunListener_build_termination_failure( Object arg0 ) {
        return holder.format( "RTCRunListener_build_termination_failure", arg0 );
    }
    
    public static Localizable _RTCRunListener_build_termination_failure( Object arg0 ) {
        return new Localizable( holder, "RTCRunListener_build_termination_failure", arg0 );
    }
    
    public static String RTCBuildToolInstallation_missing_toolkit(  ) {
        return holder.format( "RTCBuildToolInstallation_missing_toolkit" );
    }
    
    public static Localizable _RTCBuildToolInstallation_missing_toolkit(  ) {
        return new Localizable( holder, "RTCBuildToolInstallation_missing_toolkit" );
    }
    
    public static String RTCScm_changes_found(  ) {
        return holder.format( "RTCScm_changes_found" );
    }
    
    public static Localizable _RTCScm_changes_found(  ) {
        return new Localizable( holder, "RTCScm_changes_found" );
    }
    
    public static String RTCFacadeFacade_build_termination_status_incomplete( Object arg0 ) {
        return holder.format( "RTCFacadeFacade_build_termination_status_incomplete", arg0 );
    }
    
    public static Localizable _RTCFacadeFacade_build_termination_status_incomplete( Object arg0 ) {
        return new Localizable( holder, "RTCFacadeFacade_build_termination_status_incomplete", arg0 );
    }
    
    public static String RTCScm_connect_success(  ) {
        return holder.format( "RTCScm_connect_success" );
    }
    
    public static Localizable _RTCScm_connect_success(  ) {
        return new Localizable( holder, "RTCScm_connect_success" );
    }
    
    /**
     * Variant 2 of RTCScm_no_build_toolkit near the top; both take one argument. The
     * RTCScm_no_global_build_toolkit messages are yet another set of separate keys.
     */
    public static String RTCScm_no_build_toolkit2( Object arg0 ) {
        return holder.format( "RTCScm_no_build_toolkit2", arg0 );
    }
    
    public static Localizable _RTCScm_no_build_toolkit2( Object arg0 ) {
        return new Localizable( holder, "RTCScm_no_build_toolkit2", arg0 );
    }
    
    /**
     * RTCChangeLogChangeSetEntry_NoChangesIsFun near the top is a different entry whose key uses
     * mixed case. Bundle lookups are case-sensitive, so the capitals in a key must be kept
     * exactly.
     */
    public static String RTCChangeLogChangeSetEntry_no_changes(  ) {
        return holder.format( "RTCChangeLogChangeSetEntry.no_changes" );
    }
    
    public static Localizable _RTCChangeLogChangeSetEntry_no_changes(  ) {
        return new Localizable( holder, "RTCChangeLogChangeSetEntry.no_changes" );
    }
    
    public static String RTCScm_no_changes_found(  ) {
        return holder.format( "RTCScm_no_changes_found" );
    }
    
    public static Localizable _RTCScm_no_changes_found(  ) {
        return new Localizable( holder, "RTCScm_no_changes_found" );
    }
    
    public static String RTCFacadeFacade_unexpected_incoming_response( Object arg0, Object arg1 ) {
        return holder.format( "RTCFacadeFacade_unexpected_incoming_response", arg0, arg1 );
    }
    
    public static Localizable _RTCFacadeFacade_unexpected_incoming_response( Object arg0, Object arg1 ) {
        return new Localizable( holder, "RTCFacadeFacade_unexpected_incoming_response", arg0, arg1 );
    }
    
    public static String RTCScm_missing_global_build_tool(  ) {
        return holder.format( "RTCScm_missing_global_build_tool" );
    }
    
    public static Localizable _RTCScm_missing_global_build_tool(  ) {
        return new Localizable( holder, "RTCScm_missing_global_build_tool" );
    }
    
    /**
     * Underscore key under RTCBuildToolInstallation. RTCFacadeFactory_toolkit_path_not_directory
     * just below is a dotted message with one argument, so neither can stand in for the other
     * without changing the call.
     */
    public static String RTCBuildToolInstallation_toolkit_not_directory(  ) {
        return holder.format( "RTCBuildToolInstallation_toolkit_not_directory" );
    }
    
    public static Localizable _RTCBuildToolInstallation_toolkit_not_directory(  ) {
        return new Localizable( holder, "RTCBuildToolInstallation_toolkit_not_directory" );
    }
    
    public static String RTCChangeLogComponentEntry_dropped_component( Object arg0 ) {
        return holder.format( "RTCChangeLogComponentEntry.dropped_component", arg0 );
    }
    
    public static Localizable _RTCChangeLogComponentEntry_dropped_component( Object arg0 ) {
        return new Localizable( holder, "RTCChangeLogComponentEntry.dropped_component", arg0 );
    }
    
    public static String RTCFacadeFactory_toolkit_path_not_directory( Object arg0 ) {
        return holder.format( "RTCFacadeFactory.toolkit_path_not_directory", arg0 );
    }
    
    public static Localizable _RTCFacadeFactory_toolkit_path_not_directory( Object arg0 ) {
        return new Localizable( holder, "RTCFacadeFactory.toolkit_path_not_directory", arg0 );
    }
    
    /**
     * Each RTCFacadeFacade unexpected_..._response message in this class takes exactly two
     * arguments, and this one follows the same shape.
     */
    public static String RTCFacadeFacade_unexpected_validate_build_definition_response( Object arg0, Object arg1 ) {
        return holder.format( "RTCFacadeFacade_unexpected_validate_build_definition_response", arg0, arg1 );
    }
    
    public static Localizable _RTCFacadeFacade_unexpected_validate_build_definition_response( Object arg0, Object arg1 ) {
        return new Localizable( holder, "RTCFacadeFacade_unexpected_validate_build_definition_response", arg0, arg1 );
    }
    
    public static String RTCScm_build_definition_success(  ) {
        return holder.format( "RTCScm_build_definition_success" );
    }
    
    public static Localizable _RTCScm_build_definition_success(  ) {
        return new Localizable( holder, "RTCScm_build_definition_success" );
    }
    
    public static String RTCScm_credentials_required(  ) {
        return holder.format( "RTCScm_credentials_required" );
    }
    
    public static Localizable _RTCScm_credentials_required(  ) {
        return new Localizable( holder, "RTCScm_credentials_required" );
    }
    
    /**
     * Formatting happens inside the holder call. An exception thrown by an argument's toString
     * therefore comes out of this method, as it would from any accessor here.
     */
    public static String RTCRunListener_build_result_not_completed( Object arg0 ) {
        return holder.format( "RTCRunListener_build_result_not_completed", arg0 );
    }
    
    public static Localizable _RTCRunListener_build_result_not_completed( Object arg0 ) {
        return new Localizable( holder, "RTCRunListener_build_result_not_completed", arg0 );
    }
    
    public static String RTCBuildCause_requested( Object arg0 ) {
        return holder.format( "RTCBuildCause_requested", arg0 );
    }
    
    public static Localizable _RTCBuildCause_requested( Object arg0 ) {
        return new Localizable( holder, "RTCBuildCause_requested", arg0 );
    }
    
    public static String RTCFacadeFacade_build_definition_missing_hudson_config(  ) {
        return holder.format( "RTCFacadeFacade_build_definition_missing_hudson_config" );
    }
    
    public static Localizable _RTCFacadeFacade_build_definition_missing_hudson_config(  ) {
        return new Localizable( holder, "RTCFacadeFacade_build_definition_missing_hudson_config" );
    }
    
    /**
     * The only RTCFacadeFactory message with no argument; the other three each pass one value. Its
     * entry should not rely on {0}, which would print literally.
     */
    public static String RTCFacadeFactory_missing_toolkit(  ) {
        return holder.format( "RTCFacadeFactory.missing_toolkit" );
    }
    
    public static Localizable _RTCFacadeFactory_missing_toolkit(  ) {
        return new Localizable( holder, "RTCFacadeFactory.missing_toolkit" );
    }
    
}
