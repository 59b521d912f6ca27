/*
 * Supplies the plugin's text by mapping fixed bundle keys to localized strings through one shared
 * resource bundle holder. Each key appears in a pair of static methods: one formats the pattern at
 * once and returns a String, and its underscore-prefixed twin returns a Localizable that keeps the
 * holder, key and arguments and formats only when it is turned into text. Arguments go in by
 * position through java.text.MessageFormat, so arg0 fills {0}, arg1 fills {1} and so on. Apart
 * from the holder there is no state, and no call has to come before another.
 */
package com.ibm.team.build.internal.hjplugin;

import org.jvnet.localizer.Localizable;
import org.jvnet.localizer.ResourceBundleHolder;

/**
 * Every member is static and reads only the holder, so callers never need an instance; the wording
 * lives in the bundle, and each method here only pairs a key string with a fixed number of
 * arguments.
 */
public class Messages {

    /**
     * Resolved once during class initialization from this class, so the bundle is the one named
     * after Messages and found through its class loader; every accessor shares it, and the locale
     * is chosen on each format or toString call rather than fixed here. A key absent for one
     * locale falls back along the usual ResourceBundle parent chain to the base bundle.
     */
    private static final ResourceBundleHolder holder = ResourceBundleHolder.get(Messages.class);

    /**
     * The key joins prefix and message with a dot while the method name uses an underscore, so a
     * rename must keep the dotted string matching the properties entry; with arg0 "edit" and arg1
     * "comp", a pattern "{0} on {1}" would come out as "edit on comp".
     */
    public static String RTCChangeLogComponentEntry_unknown_action(Object arg0, Object arg1) {
        // Formats immediately; if the bundle has no such key, the lookup fails inside this call
        // instead of returning any placeholder text.
        return holder.format("RTCChangeLogComponentEntry.unknown_action", arg0, arg1);
    }

    /**
     * Builds a new Localizable on every call and reads nothing from the bundle yet, so a missing
     * key or bad pattern shows up only when the message is rendered, possibly in a different
     * locale than when it was created.
     */
    public static Localizable _RTCChangeLogComponentEntry_unknown_action(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCChangeLogComponentEntry.unknown_action", arg0, arg1);
    }

    /**
     * With no arguments the pattern still passes through MessageFormat, so in the stored text a
     * single quote starts a quoted section and must be written twice to print once, and a literal
     * brace must be quoted.
     */
    public static String RTCScm_team_area_exists() {
        return holder.format("RTCScm_team_area_exists");
    }

    /**
     * Deferred form holding only the holder and the key, since this message has no arguments to
     * carry.
     */
    public static Localizable _RTCScm_team_area_exists() {
        return new Localizable(holder, "RTCScm_team_area_exists");
    }

    /**
     * Reads its own numbered key; it has the same single argument as the failure2 accessor below,
     * but the two patterns are separate entries and may word or place {0} differently.
     */
    public static String RTCScm_checking_for_changes_failure3(Object arg0) {
        return holder.format("RTCScm_checking_for_changes_failure3", arg0);
    }

    /**
     * Keeps arg0 until rendering, so the argument is formatted at toString time with whatever
     * locale is in effect then.
     */
    public static Localizable _RTCScm_checking_for_changes_failure3(Object arg0) {
        return new Localizable(holder, "RTCScm_checking_for_changes_failure3", arg0);
    }

    /**
     * One argument fills {0}; if the stored pattern also names {1}, MessageFormat has no value for
     * it and leaves the text {1} in the output unchanged.
     */
    public static String RTCScm_checking_for_changes_failure2(Object arg0) {
        return holder.format("RTCScm_checking_for_changes_failure2", arg0);
    }

    /**
     * Twin of the one-argument failure2 message; its key string must stay identical to the one in
     * the String method above so both render the same text.
     */
    public static Localizable _RTCScm_checking_for_changes_failure2(Object arg0) {
        return new Localizable(holder, "RTCScm_checking_for_changes_failure2", arg0);
    }

    /**
     * The three arguments fill {0}, {1} and {2} in call order; as all are typed Object, passing
     * them in the wrong order still compiles and simply moves each value to another spot in the
     * sentence.
     */
    public static String RTCFacadeFacade_load_rule_with_id_not_a_file_stream(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCFacadeFacade_load_rule_with_id_not_a_file_stream", arg0, arg1, arg2);
    }

    /**
     * Carries the three arguments into the Localizable; a pattern that uses only some of them
     * ignores the rest without error.
     */
    public static Localizable _RTCFacadeFacade_load_rule_with_id_not_a_file_stream(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "RTCFacadeFacade_load_rule_with_id_not_a_file_stream", arg0, arg1, arg2);
    }

    /**
     * Arguments are formatted by type: a Number is printed through a number format, so an Integer
     * 1234 becomes 1,234 under an English locale, while strings go in as they are and other
     * objects through their toString.
     */
    public static String HttpUtils_LOGIN_failed(Object arg0, Object arg1, Object arg2) {
        return holder.format("HttpUtils_LOGIN_failed", arg0, arg1, arg2);
    }

    /**
     * Passing null for any of the three arguments is accepted; MessageFormat writes the word null
     * in that position.
     */
    public static Localizable _HttpUtils_LOGIN_failed(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "HttpUtils_LOGIN_failed", arg0, arg1, arg2);
    }

    /**
     * Dotted key again, RTCRepositoryBrowser.display_name, behind an underscore method name; the
     * returned text changes only by editing the bundle entry.
     */
    public static String RTCRepositoryBrowser_display_name() {
        return holder.format("RTCRepositoryBrowser.display_name");
    }

    /**
     * Suits callers that store a name and render it later, because the Localizable resolves the
     * text afresh each time it is turned into a string.
     */
    public static Localizable _RTCRepositoryBrowser_display_name() {
        return new Localizable(holder, "RTCRepositoryBrowser.display_name");
    }

    /**
     * The returned String is finished text; passing it to MessageFormat again would treat any
     * quote or brace inside it as pattern syntax.
     */
    public static String RTCScm_build_definition_not_validated() {
        return holder.format("RTCScm_build_definition_not_validated");
    }

    public static Localizable _RTCScm_build_definition_not_validated() {
        return new Localizable(holder, "RTCScm_build_definition_not_validated");
    }

    /**
     * Text is resolved in the locale current at this call, so a String kept by a caller stays in
     * that language even if the locale changes later.
     */
    public static String RTCScm_build_stream_empty() {
        return holder.format("RTCScm_build_stream_empty");
    }

    public static Localizable _RTCScm_build_stream_empty() {
        return new Localizable(holder, "RTCScm_build_stream_empty");
    }

    /**
     * arg0 is inserted at {0}; a java.util.Date there would print in a short date and time style,
     * and any other non-number object through its toString.
     */
    public static String RTCScm_password_file_not_found(Object arg0) {
        return holder.format("RTCScm_password_file_not_found", arg0);
    }

    public static Localizable _RTCScm_password_file_not_found(Object arg0) {
        return new Localizable(holder, "RTCScm_password_file_not_found", arg0);
    }

    /**
     * Zero-argument key; bundle keys are matched exactly, including case, so a key differing by
     * one character or suffix is a different entry.
     */
    public static String RTCPostBuildDeliverPublisher_no_build_result() {
        return holder.format("RTCPostBuildDeliverPublisher_no_build_result");
    }

    public static Localizable _RTCPostBuildDeliverPublisher_no_build_result() {
        return new Localizable(holder, "RTCPostBuildDeliverPublisher_no_build_result");
    }

    /**
     * Two arguments over a wrapped signature; arg0 fills {0} and arg1 fills {1}, and the key ends
     * in 2, apart from the one-argument incorrect_trigger_policy key further down.
     */
    public static String RTCPostBuildDeliverPublisher_postbuild_deliver_incorrect_trigger_policy2(Object arg0,
            Object arg1) {
        return holder.format("RTCPostBuildDeliverPublisher_postbuild_deliver_incorrect_trigger_policy2", arg0, arg1);
    }

    /**
     * Deferred form of the two-argument policy message; arg0 and arg1 are formatted only at
     * rendering time.
     */
    public static Localizable _RTCPostBuildDeliverPublisher_postbuild_deliver_incorrect_trigger_policy2(Object arg0,
            Object arg1) {
        return new Localizable(holder, "RTCPostBuildDeliverPublisher_postbuild_deliver_incorrect_trigger_policy2", arg0, arg1);
    }

    public static String RTCLoginInfo_credentials_used() {
        return holder.format("RTCLoginInfo_credentials_used");
    }

    public static Localizable _RTCLoginInfo_credentials_used() {
        return new Localizable(holder, "RTCLoginInfo_credentials_used");
    }

    /**
     * A single argument fills {0}; if the stored pattern used {0,number} and a String were passed,
     * MessageFormat would reject it with an IllegalArgumentException while formatting.
     */
    public static String RTCFacadeFacade_incompatible2(Object arg0) {
        return holder.format("RTCFacadeFacade_incompatible2", arg0);
    }

    public static Localizable _RTCFacadeFacade_incompatible2(Object arg0) {
        return new Localizable(holder, "RTCFacadeFacade_incompatible2", arg0);
    }

    /**
     * Both arguments are plain Objects; an exception object passed here renders through its
     * toString, the class name followed by a colon and the message when there is one.
     */
    public static String RTCFacadeFacade_unexpected_search_streams_response(Object arg0, Object arg1) {
        return holder.format("RTCFacadeFacade_unexpected_search_streams_response", arg0, arg1);
    }

    public static Localizable _RTCFacadeFacade_unexpected_search_streams_response(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCFacadeFacade_unexpected_search_streams_response", arg0, arg1);
    }

    /**
     * Argument-free, so under the same locale every call returns the same text.
     */
    public static String RTCLoginInfo_missing_creds() {
        return holder.format("RTCLoginInfo_missing_creds");
    }

    public static Localizable _RTCLoginInfo_missing_creds() {
        return new Localizable(holder, "RTCLoginInfo_missing_creds");
    }

    public static String RTCScm_build_toolkit_required_to_validate_process_area() {
        return holder.format("RTCScm_build_toolkit_required_to_validate_process_area");
    }

    public static Localizable _RTCScm_build_toolkit_required_to_validate_process_area() {
        return new Localizable(holder, "RTCScm_build_toolkit_required_to_validate_process_area");
    }

    /**
     * Same two-argument layout as the other unexpected search-response messages nearby, but
     * reading its own key; editing one pattern leaves the others untouched.
     */
    public static String RTCFacadeFacade_unexpected_search_components_in_workspace_response(Object arg0, Object arg1) {
        return holder.format("RTCFacadeFacade_unexpected_search_components_in_workspace_response", arg0, arg1);
    }

    public static Localizable _RTCFacadeFacade_unexpected_search_components_in_workspace_response(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCFacadeFacade_unexpected_search_components_in_workspace_response", arg0, arg1);
    }

    /**
     * Two arguments fill {0} and {1}; a third value cannot be passed, since the signature fixes
     * the count at two.
     */
    public static String RTCFacadeFacade_unexpected_incoming_response(Object arg0, Object arg1) {
        return holder.format("RTCFacadeFacade_unexpected_incoming_response", arg0, arg1);
    }

    public static Localizable _RTCFacadeFacade_unexpected_incoming_response(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCFacadeFacade_unexpected_incoming_response", arg0, arg1);
    }

    /**
     * Single-argument text; a pattern that repeats {0} prints arg0 at each spot.
     */
    public static String RTCBuildCause_personal(Object arg0) {
        return holder.format("RTCBuildCause_personal", arg0);
    }

    /**
     * Render with toString(Locale) when a specific locale is wanted; plain toString uses the
     * library's current locale.
     */
    public static Localizable _RTCBuildCause_personal(Object arg0) {
        return new Localizable(holder, "RTCBuildCause_personal", arg0);
    }

    public static String RTCScm_specify_process_area() {
        return holder.format("RTCScm_specify_process_area");
    }

    public static Localizable _RTCScm_specify_process_area() {
        return new Localizable(holder, "RTCScm_specify_process_area");
    }

    public static String RTCScm_validation_success() {
        return holder.format("RTCScm_validation_success");
    }

    public static Localizable _RTCScm_validation_success() {
        return new Localizable(holder, "RTCScm_validation_success");
    }

    /**
     * arg0 fills {0}; a numeric arg0 gains digit grouping, so a Long 12345 prints as 12,345 under
     * an English locale, whereas the same digits passed as a String print unchanged.
     */
    public static String RTCFacadeFacade_component_with_id_not_found(Object arg0) {
        return holder.format("RTCFacadeFacade_component_with_id_not_found", arg0);
    }

    public static Localizable _RTCFacadeFacade_component_with_id_not_found(Object arg0) {
        return new Localizable(holder, "RTCFacadeFacade_component_with_id_not_found", arg0);
    }

    /**
     * The 2 is part of the key; this one takes two arguments, while the postbuild_deliver_skipped
     * accessor near the end takes none and reads a different entry.
     */
    public static String RTCPostBuildDeliverPublisher_postbuild_deliver_skipped2(Object arg0, Object arg1) {
        return holder.format("RTCPostBuildDeliverPublisher_postbuild_deliver_skipped2", arg0, arg1);
    }

    public static Localizable _RTCPostBuildDeliverPublisher_postbuild_deliver_skipped2(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCPostBuildDeliverPublisher_postbuild_deliver_skipped2", arg0, arg1);
    }

    public static String RTCFacadeFacade_unexpected_response_postbuild_deliver() {
        return holder.format("RTCFacadeFacade_unexpected_response_postbuild_deliver");
    }

    public static Localizable _RTCFacadeFacade_unexpected_response_postbuild_deliver() {
        return new Localizable(holder, "RTCFacadeFacade_unexpected_response_postbuild_deliver");
    }

    /**
     * arg0 and arg1 fill {0} and {1}; if the pattern names them in the other order the text shows
     * arg1 first, since placement follows the index and not the call order.
     */
    public static String HttpUtils_authentication_failed(Object arg0, Object arg1) {
        return holder.format("HttpUtils_authentication_failed", arg0, arg1);
    }

    public static Localizable _HttpUtils_authentication_failed(Object arg0, Object arg1) {
        return new Localizable(holder, "HttpUtils_authentication_failed", arg0, arg1);
    }

    /**
     * Dotted key RTCChangeLogChangeSetEntry.unknown; every change-set entry key in this class uses
     * the dot, unlike the RTCScm and RTCFacadeFacade keys, which use underscores throughout.
     */
    public static String RTCChangeLogChangeSetEntry_unknown() {
        return holder.format("RTCChangeLogChangeSetEntry.unknown");
    }

    public static Localizable _RTCChangeLogChangeSetEntry_unknown() {
        return new Localizable(holder, "RTCChangeLogChangeSetEntry.unknown");
    }

    /**
     * The String form suits text used at once, since it is fully formatted before returning.
     */
    public static String RTCScm_build_cause_determination_failure(Object arg0) {
        return holder.format("RTCScm_build_cause_determination_failure", arg0);
    }

    public static Localizable _RTCScm_build_cause_determination_failure(Object arg0) {
        return new Localizable(holder, "RTCScm_build_cause_determination_failure", arg0);
    }

    public static String RTCPostBuildDeliverPublisher_unable_to_find_rtc_scm() {
        return holder.format("RTCPostBuildDeliverPublisher_unable_to_find_rtc_scm");
    }

    public static Localizable _RTCPostBuildDeliverPublisher_unable_to_find_rtc_scm() {
        return new Localizable(holder, "RTCPostBuildDeliverPublisher_unable_to_find_rtc_scm");
    }

    /**
     * One value fills {0}; if that value itself contains braces or quotes it is inserted
     * literally, because only the pattern is parsed, never the arguments.
     */
    public static String RTCFacadeFacade_stream_not_found(Object arg0) {
        return holder.format("RTCFacadeFacade_stream_not_found", arg0);
    }

    public static Localizable _RTCFacadeFacade_stream_not_found(Object arg0) {
        return new Localizable(holder, "RTCFacadeFacade_stream_not_found", arg0);
    }

    public static String RTCFacadeFacade_build_definition_missing_build_engine() {
        return holder.format("RTCFacadeFacade_build_definition_missing_build_engine");
    }

    public static Localizable _RTCFacadeFacade_build_definition_missing_build_engine() {
        return new Localizable(holder, "RTCFacadeFacade_build_definition_missing_build_engine");
    }

    /**
     * Two arguments; this search-response message and its error_parsing counterpart further down
     * read different keys and differ in argument count, two here against three there.
     */
    public static String RTCFacadeFacade_unexpected_search_versionable_response(Object arg0, Object arg1) {
        return holder.format("RTCFacadeFacade_unexpected_search_versionable_response", arg0, arg1);
    }

    public static Localizable _RTCFacadeFacade_unexpected_search_versionable_response(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCFacadeFacade_unexpected_search_versionable_response", arg0, arg1);
    }

    public static String RTCLoginInfo_password_ignored() {
        return holder.format("RTCLoginInfo_password_ignored");
    }

    public static Localizable _RTCLoginInfo_password_ignored() {
        return new Localizable(holder, "RTCLoginInfo_password_ignored");
    }

    /**
     * Single argument at {0}; all post-build deliver messages read keys prefixed
     * RTCPostBuildDeliverPublisher_, which keeps their bundle entries grouped under that prefix.
     */
    public static String RTCPostBuildDeliverPublisher_postbuild_deliver_not_configured(Object arg0) {
        return holder.format("RTCPostBuildDeliverPublisher_postbuild_deliver_not_configured", arg0);
    }

    public static Localizable _RTCPostBuildDeliverPublisher_postbuild_deliver_not_configured(Object arg0) {
        return new Localizable(holder, "RTCPostBuildDeliverPublisher_postbuild_deliver_not_configured", arg0);
    }

    public static String RTCScm_no_build_tool_name() {
        return holder.format("RTCScm_no_build_tool_name");
    }

    public static Localizable _RTCScm_no_build_tool_name() {
        return new Localizable(holder, "RTCScm_no_build_tool_name");
    }

    /**
     * Argument-free; the returned text depends only on the bundle entry and the current locale.
     */
    public static String RTCBuildToolInstallation_missing_toolkit() {
        return holder.format("RTCBuildToolInstallation_missing_toolkit");
    }

    public static Localizable _RTCBuildToolInstallation_missing_toolkit() {
        return new Localizable(holder, "RTCBuildToolInstallation_missing_toolkit");
    }

    /**
     * arg0 and arg1 fill {0} and {1}; the workspace counterpart near the end takes the same two
     * arguments under its own key.
     */
    public static String RTCFacadeFacade_multiple_components_with_name_in_stream(Object arg0, Object arg1) {
        return holder.format("RTCFacadeFacade_multiple_components_with_name_in_stream", arg0, arg1);
    }

    public static Localizable _RTCFacadeFacade_multiple_components_with_name_in_stream(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCFacadeFacade_multiple_components_with_name_in_stream", arg0, arg1);
    }

    /**
     * Display-name text from the bundle; unlike the repository browser's name key above, this key
     * has no dot.
     */
    public static String RTCScm_RTC_display_name() {
        return holder.format("RTCScm_RTC_display_name");
    }

    public static Localizable _RTCScm_RTC_display_name() {
        return new Localizable(holder, "RTCScm_RTC_display_name");
    }

    public static String RTCScm_build_stream_success() {
        return holder.format("RTCScm_build_stream_success");
    }

    public static Localizable _RTCScm_build_stream_success() {
        return new Localizable(holder, "RTCScm_build_stream_success");
    }

    /**
     * Three arguments; the _ws and _stream endings mark separate keys, so each of the paired
     * load-rule messages words its three placeholders independently.
     */
    public static String RTCFacadeFacade_load_rule_file_not_found_ws(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCFacadeFacade_load_rule_file_not_found_ws", arg0, arg1, arg2);
    }

    public static Localizable _RTCFacadeFacade_load_rule_file_not_found_ws(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "RTCFacadeFacade_load_rule_file_not_found_ws", arg0, arg1, arg2);
    }

    /**
     * Three placeholders, {0} to {2}; the loadPolicy counterpart further down is the only message
     * here that takes four.
     */
    public static String RTCScm_invalid_value_for_componentLoadConfig(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCScm_invalid_value_for_componentLoadConfig", arg0, arg1, arg2);
    }

    public static Localizable _RTCScm_invalid_value_for_componentLoadConfig(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "RTCScm_invalid_value_for_componentLoadConfig", arg0, arg1, arg2);
    }

    /**
     * Two arguments; the Localizable twin below carries the same pair, so both methods change
     * together if the pattern gains or loses a placeholder.
     */
    public static String RTCRunListener_repo_workspace_not_deleted(Object arg0, Object arg1) {
        return holder.format("RTCRunListener_repo_workspace_not_deleted", arg0, arg1);
    }

    public static Localizable _RTCRunListener_repo_workspace_not_deleted(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCRunListener_repo_workspace_not_deleted", arg0, arg1);
    }

    public static String RTCPostBuildDeliverPublisher_setting_build_to_failure() {
        return holder.format("RTCPostBuildDeliverPublisher_setting_build_to_failure");
    }

    public static Localizable _RTCPostBuildDeliverPublisher_setting_build_to_failure() {
        return new Localizable(holder, "RTCPostBuildDeliverPublisher_setting_build_to_failure");
    }

    /**
     * arg0 alone; a stored pattern that never mentions {0} drops it silently, with no warning from
     * MessageFormat.
     */
    public static String RTCScm_link_creation_failure(Object arg0) {
        return holder.format("RTCScm_link_creation_failure", arg0);
    }

    public static Localizable _RTCScm_link_creation_failure(Object arg0) {
        return new Localizable(holder, "RTCScm_link_creation_failure", arg0);
    }

    /**
     * Shares its one-argument shape with build_termination_failure2 further down; they read
     * separate keys, so choosing one or the other picks a different pattern.
     */
    public static String RTCRunListener_build_termination_failure(Object arg0) {
        return holder.format("RTCRunListener_build_termination_failure", arg0);
    }

    public static Localizable _RTCRunListener_build_termination_failure(Object arg0) {
        return new Localizable(holder, "RTCRunListener_build_termination_failure", arg0);
    }

    public static String RTCPostBuildDeliverPublisher_postbuild_deliver_failure() {
        return holder.format("RTCPostBuildDeliverPublisher_postbuild_deliver_failure");
    }

    public static Localizable _RTCPostBuildDeliverPublisher_postbuild_deliver_failure() {
        return new Localizable(holder, "RTCPostBuildDeliverPublisher_postbuild_deliver_failure");
    }

    /**
     * Two arguments to {0} and {1}; the in_stream, in_workspace and plain components response keys
     * are three separate entries.
     */
    public static String RTCFacadeFacade_unexpected_search_components_in_stream_response(Object arg0, Object arg1) {
        return holder.format("RTCFacadeFacade_unexpected_search_components_in_stream_response", arg0, arg1);
    }

    public static Localizable _RTCFacadeFacade_unexpected_search_components_in_stream_response(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCFacadeFacade_unexpected_search_components_in_stream_response", arg0, arg1);
    }

    public static String RTCScm_path_to_load_rule_file_not_validated() {
        return holder.format("RTCScm_path_to_load_rule_file_not_validated");
    }

    public static Localizable _RTCScm_path_to_load_rule_file_not_validated() {
        return new Localizable(holder, "RTCScm_path_to_load_rule_file_not_validated");
    }

    /**
     * The compiler cannot check key strings, so a long literal like this one that does not match
     * the bundle only shows up as a failed lookup when the message is formatted.
     */
    public static String RTCPostBuildDeliverPublisher_ignored_not_configured_for_build_definition() {
        return holder.format("RTCPostBuildDeliverPublisher_ignored_not_configured_for_build_definition");
    }

    public static Localizable _RTCPostBuildDeliverPublisher_ignored_not_configured_for_build_definition() {
        return new Localizable(holder, "RTCPostBuildDeliverPublisher_ignored_not_configured_for_build_definition");
    }

    /**
     * The only message here with four arguments, filling {0} through {3}; a pattern mentioning {4}
     * would print it literally since no fifth value is passed.
     */
    public static String RTCScm_invalid_value_for_loadPolicy(Object arg0, Object arg1, Object arg2, Object arg3) {
        return holder.format("RTCScm_invalid_value_for_loadPolicy", arg0, arg1, arg2, arg3);
    }

    /**
     * Deferred four-argument form; the four values travel with the Localizable until it is
     * rendered.
     */
    public static Localizable _RTCScm_invalid_value_for_loadPolicy(Object arg0, Object arg1, Object arg2, Object arg3) {
        return new Localizable(holder, "RTCScm_invalid_value_for_loadPolicy", arg0, arg1, arg2, arg3);
    }

    public static String RTCScm_build_workspace_success() {
        return holder.format("RTCScm_build_workspace_success");
    }

    public static Localizable _RTCScm_build_workspace_success() {
        return new Localizable(holder, "RTCScm_build_workspace_success");
    }

    /**
     * arg0 at {0}; the _ws variant later in the class takes two arguments under its own key.
     */
    public static String RTCFacadeFacade_component_with_name_not_found(Object arg0) {
        return holder.format("RTCFacadeFacade_component_with_name_not_found", arg0);
    }

    public static Localizable _RTCFacadeFacade_component_with_name_not_found(Object arg0) {
        return new Localizable(holder, "RTCFacadeFacade_component_with_name_not_found", arg0);
    }

    /**
     * Ends in 2 and takes one argument, while the unnumbered unable_to_fetch_details accessor
     * further down takes two.
     */
    public static String RTCBuildDefinitionDetailsTask_unable_to_fetch_details2(Object arg0) {
        return holder.format("RTCBuildDefinitionDetailsTask_unable_to_fetch_details2", arg0);
    }

    public static Localizable _RTCBuildDefinitionDetailsTask_unable_to_fetch_details2(Object arg0) {
        return new Localizable(holder, "RTCBuildDefinitionDetailsTask_unable_to_fetch_details2", arg0);
    }

    /**
     * Dotted change-set key with no argument, so its text is constant for a given locale.
     */
    public static String RTCChangeLogChangeSetEntry_no_changes() {
        return holder.format("RTCChangeLogChangeSetEntry.no_changes");
    }

    public static Localizable _RTCChangeLogChangeSetEntry_no_changes() {
        return new Localizable(holder, "RTCChangeLogChangeSetEntry.no_changes");
    }

    /**
     * The checkout failure keys numbered 2, 3 and 4 and the unnumbered one near the end each take
     * one argument; they differ only in the pattern each reads.
     */
    public static String RTCScm_checkout_failure4(Object arg0) {
        return holder.format("RTCScm_checkout_failure4", arg0);
    }

    public static Localizable _RTCScm_checkout_failure4(Object arg0) {
        return new Localizable(holder, "RTCScm_checkout_failure4", arg0);
    }

    public static String RTCScm_checkout_failure3(Object arg0) {
        return holder.format("RTCScm_checkout_failure3", arg0);
    }

    public static Localizable _RTCScm_checkout_failure3(Object arg0) {
        return new Localizable(holder, "RTCScm_checkout_failure3", arg0);
    }

    public static String RTCScm_checkout_failure2(Object arg0) {
        return holder.format("RTCScm_checkout_failure2", arg0);
    }

    public static Localizable _RTCScm_checkout_failure2(Object arg0) {
        return new Localizable(holder, "RTCScm_checkout_failure2", arg0);
    }

    /**
     * If the pattern formats {0} as a number or through a choice, arg0 must be a Number; a String
     * there would make MessageFormat throw IllegalArgumentException during formatting.
     */
    public static String RTCChangeLogChangeSetEntry_changes(Object arg0) {
        return holder.format("RTCChangeLogChangeSetEntry.changes", arg0);
    }

    public static Localizable _RTCChangeLogChangeSetEntry_changes(Object arg0) {
        return new Localizable(holder, "RTCChangeLogChangeSetEntry.changes", arg0);
    }

    /**
     * Two arguments at {0} and {1}; the caller evaluates both before this runs, so building them
     * costs the same even if the text is never shown.
     */
    public static String RTCBuildResultHelper_delete_build_result_failed(Object arg0, Object arg1) {
        return holder.format("RTCBuildResultHelper_delete_build_result_failed", arg0, arg1);
    }

    public static Localizable _RTCBuildResultHelper_delete_build_result_failed(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCBuildResultHelper_delete_build_result_failed", arg0, arg1);
    }

    public static String RTCRunListener_build_termination_failure2(Object arg0) {
        return holder.format("RTCRunListener_build_termination_failure2", arg0);
    }

    public static Localizable _RTCRunListener_build_termination_failure2(Object arg0) {
        return new Localizable(holder, "RTCRunListener_build_termination_failure2", arg0);
    }

    /**
     * Three arguments; the error_parsing keys for stream, versionable, components and workspaces
     * responses each take three, while their unexpected_ counterparts take two.
     */
    public static String RTCFacadeFacade_error_parsing_search_stream_response(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCFacadeFacade_error_parsing_search_stream_response", arg0, arg1, arg2);
    }

    public static Localizable _RTCFacadeFacade_error_parsing_search_stream_response(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "RTCFacadeFacade_error_parsing_search_stream_response", arg0, arg1, arg2);
    }

    public static String RTCBuildCause_requested(Object arg0) {
        return holder.format("RTCBuildCause_requested", arg0);
    }

    public static Localizable _RTCBuildCause_requested(Object arg0) {
        return new Localizable(holder, "RTCBuildCause_requested", arg0);
    }

    /**
     * Dotted RTCFacadeFactory key; every RTCFacadeFactory message in this class uses the dot form.
     */
    public static String RTCFacadeFactory_toolkit_path_not_directory(Object arg0) {
        return holder.format("RTCFacadeFactory.toolkit_path_not_directory", arg0);
    }

    public static Localizable _RTCFacadeFactory_toolkit_path_not_directory(Object arg0) {
        return new Localizable(holder, "RTCFacadeFactory.toolkit_path_not_directory", arg0);
    }

    public static String RTCScm_build_tool_needed_for_job() {
        return holder.format("RTCScm_build_tool_needed_for_job");
    }

    public static Localizable _RTCScm_build_tool_needed_for_job() {
        return new Localizable(holder, "RTCScm_build_tool_needed_for_job");
    }

    public static String RTCFacadeFacade_unexpected_validate_build_definition_response(Object arg0, Object arg1) {
        return holder.format("RTCFacadeFacade_unexpected_validate_build_definition_response", arg0, arg1);
    }

    public static Localizable _RTCFacadeFacade_unexpected_validate_build_definition_response(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCFacadeFacade_unexpected_validate_build_definition_response", arg0, arg1);
    }

    /**
     * No arguments, unlike the one-argument build_result_not_completed message near the end, which
     * reads a separate key.
     */
    public static String RTCRunListener_build_result_not_completed_no_scm() {
        return holder.format("RTCRunListener_build_result_not_completed_no_scm");
    }

    public static Localizable _RTCRunListener_build_result_not_completed_no_scm() {
        return new Localizable(holder, "RTCRunListener_build_result_not_completed_no_scm");
    }

    /**
     * arg0 fills {0}; if arg0 is an empty string, that spot in the text is simply empty.
     */
    public static String RTCFacadeFacade_load_rule_file_path_empty(Object arg0) {
        return holder.format("RTCFacadeFacade_load_rule_file_path_empty", arg0);
    }

    public static Localizable _RTCFacadeFacade_load_rule_file_path_empty(Object arg0) {
        return new Localizable(holder, "RTCFacadeFacade_load_rule_file_path_empty", arg0);
    }

    public static String RTCScm_build_workspace_empty() {
        return holder.format("RTCScm_build_workspace_empty");
    }

    public static Localizable _RTCScm_build_workspace_empty() {
        return new Localizable(holder, "RTCScm_build_workspace_empty");
    }

    public static String RTCLoginInfo_missing_userid() {
        return holder.format("RTCLoginInfo_missing_userid");
    }

    public static Localizable _RTCLoginInfo_missing_userid() {
        return new Localizable(holder, "RTCLoginInfo_missing_userid");
    }

    /**
     * Constant text from its own key; its _with_toolkit counterpart further down is also
     * argument-free.
     */
    public static String RTCFacadeFacade_check_incoming_with_rest() {
        return holder.format("RTCFacadeFacade_check_incoming_with_rest");
    }

    public static Localizable _RTCFacadeFacade_check_incoming_with_rest() {
        return new Localizable(holder, "RTCFacadeFacade_check_incoming_with_rest");
    }

    /**
     * One-argument form; the name ending in 2 near the top takes two, and each reads its own key.
     */
    public static String RTCPostBuildDeliverPublisher_postbuild_deliver_incorrect_trigger_policy(Object arg0) {
        return holder.format("RTCPostBuildDeliverPublisher_postbuild_deliver_incorrect_trigger_policy", arg0);
    }

    public static Localizable _RTCPostBuildDeliverPublisher_postbuild_deliver_incorrect_trigger_policy(Object arg0) {
        return new Localizable(holder, "RTCPostBuildDeliverPublisher_postbuild_deliver_incorrect_trigger_policy", arg0);
    }

    /**
     * The HttpUtils failure keys for DELETE, GET, PUT and POST each take two arguments, while the
     * LOGIN one takes three.
     */
    public static String HttpUtils_DELETE_failed(Object arg0, Object arg1) {
        return holder.format("HttpUtils_DELETE_failed", arg0, arg1);
    }

    public static Localizable _HttpUtils_DELETE_failed(Object arg0, Object arg1) {
        return new Localizable(holder, "HttpUtils_DELETE_failed", arg0, arg1);
    }

    public static String RTCScm_stream_not_validated() {
        return holder.format("RTCScm_stream_not_validated");
    }

    public static Localizable _RTCScm_stream_not_validated() {
        return new Localizable(holder, "RTCScm_stream_not_validated");
    }

    /**
     * Signature wraps onto a second line; three values fill {0}, {1} and {2}.
     */
    public static String RTCPostBuildDeliverPublisher_trigger_policy_prevents_pb_deliver(Object arg0, Object arg1,
            Object arg2) {
        return holder.format("RTCPostBuildDeliverPublisher_trigger_policy_prevents_pb_deliver", arg0, arg1, arg2);
    }

    public static Localizable _RTCPostBuildDeliverPublisher_trigger_policy_prevents_pb_deliver(Object arg0, Object arg1,
            Object arg2) {
        return new Localizable(holder, "RTCPostBuildDeliverPublisher_trigger_policy_prevents_pb_deliver", arg0, arg1, arg2);
    }

    /**
     * arg0 fills {0}; Helper_not_a_file further down has the same one-argument shape under another
     * key.
     */
    public static String Helper_file_not_found(Object arg0) {
        return holder.format("Helper_file_not_found", arg0);
    }

    public static Localizable _Helper_file_not_found(Object arg0) {
        return new Localizable(holder, "Helper_file_not_found", arg0);
    }

    public static String RTCScm_global_build_tool_needed_for_job() {
        return holder.format("RTCScm_global_build_tool_needed_for_job");
    }

    public static Localizable _RTCScm_global_build_tool_needed_for_job() {
        return new Localizable(holder, "RTCScm_global_build_tool_needed_for_job");
    }

    /**
     * arg0 at {0}; a Number here gains grouping, so 1000 prints as 1,000 under an English locale,
     * while a caller wanting raw digits passes a String.
     */
    public static String RTCScm_build_label(Object arg0) {
        return holder.format("RTCScm_build_label", arg0);
    }

    public static Localizable _RTCScm_build_label(Object arg0) {
        return new Localizable(holder, "RTCScm_build_label", arg0);
    }

    /**
     * Two arguments, while every other RTCLoginInfo message in this class takes none.
     */
    public static String RTCLoginInfo_missing_password(Object arg0, Object arg1) {
        return holder.format("RTCLoginInfo_missing_password", arg0, arg1);
    }

    public static Localizable _RTCLoginInfo_missing_password(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCLoginInfo_missing_password", arg0, arg1);
    }

    public static String RTCScm_two_passwords_use_credentials() {
        return holder.format("RTCScm_two_passwords_use_credentials");
    }

    public static Localizable _RTCScm_two_passwords_use_credentials() {
        return new Localizable(holder, "RTCScm_two_passwords_use_credentials");
    }

    public static String RTCFacadeFacade_load_rule_not_a_file_ws(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCFacadeFacade_load_rule_not_a_file_ws", arg0, arg1, arg2);
    }

    public static Localizable _RTCFacadeFacade_load_rule_not_a_file_ws(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "RTCFacadeFacade_load_rule_not_a_file_ws", arg0, arg1, arg2);
    }

    public static String RTCBuildToolInstallation_unable_to_read() {
        return holder.format("RTCBuildToolInstallation_unable_to_read");
    }

    public static Localizable _RTCBuildToolInstallation_unable_to_read() {
        return new Localizable(holder, "RTCBuildToolInstallation_unable_to_read");
    }

    public static String RTCScm_connect_success() {
        return holder.format("RTCScm_connect_success");
    }

    public static Localizable _RTCScm_connect_success() {
        return new Localizable(holder, "RTCScm_connect_success");
    }

    public static String RTCScm_checkout_started() {
        return holder.format("RTCScm_checkout_started");
    }

    public static Localizable _RTCScm_checkout_started() {
        return new Localizable(holder, "RTCScm_checkout_started");
    }

    public static String RTCLoginInfo_supply_password_file_or_password() {
        return holder.format("RTCLoginInfo_supply_password_file_or_password");
    }

    public static Localizable _RTCLoginInfo_supply_password_file_or_password() {
        return new Localizable(holder, "RTCLoginInfo_supply_password_file_or_password");
    }

    public static String RTCScm_build_snapshot_not_validated() {
        return holder.format("RTCScm_build_snapshot_not_validated");
    }

    public static Localizable _RTCScm_build_snapshot_not_validated() {
        return new Localizable(holder, "RTCScm_build_snapshot_not_validated");
    }

    public static String RTCScm_snapshot_not_provided() {
        return holder.format("RTCScm_snapshot_not_provided");
    }

    public static Localizable _RTCScm_snapshot_not_provided() {
        return new Localizable(holder, "RTCScm_snapshot_not_provided");
    }

    public static String RTCScm_empty_resolved_snapshot_name(Object arg0) {
        return holder.format("RTCScm_empty_resolved_snapshot_name", arg0);
    }

    public static Localizable _RTCScm_empty_resolved_snapshot_name(Object arg0) {
        return new Localizable(holder, "RTCScm_empty_resolved_snapshot_name", arg0);
    }

    /**
     * Two-argument form; its one-argument sibling ending in 2 appears earlier, and choosing
     * between them is left to the caller since this class applies no logic of its own.
     */
    public static String RTCBuildDefinitionDetailsTask_unable_to_fetch_details(Object arg0, Object arg1) {
        return holder.format("RTCBuildDefinitionDetailsTask_unable_to_fetch_details", arg0, arg1);
    }

    public static Localizable _RTCBuildDefinitionDetailsTask_unable_to_fetch_details(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCBuildDefinitionDetailsTask_unable_to_fetch_details", arg0, arg1);
    }

    public static String RTCPostBuildDeliverPublisher_post_build_deliver_title() {
        return holder.format("RTCPostBuildDeliverPublisher_post_build_deliver_title");
    }

    public static Localizable _RTCPostBuildDeliverPublisher_post_build_deliver_title() {
        return new Localizable(holder, "RTCPostBuildDeliverPublisher_post_build_deliver_title");
    }

    public static String RTCFacadeFacade_unexpected_search_components_response(Object arg0, Object arg1) {
        return holder.format("RTCFacadeFacade_unexpected_search_components_response", arg0, arg1);
    }

    public static Localizable _RTCFacadeFacade_unexpected_search_components_response(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCFacadeFacade_unexpected_search_components_response", arg0, arg1);
    }

    public static String RTCScm_missing_build_tool() {
        return holder.format("RTCScm_missing_build_tool");
    }

    public static Localizable _RTCScm_missing_build_tool() {
        return new Localizable(holder, "RTCScm_missing_build_tool");
    }

    /**
     * Takes one argument; strings are inserted verbatim, so a path with backslashes prints
     * unchanged.
     */
    public static String RTCScm_password_file_is_directory(Object arg0) {
        return holder.format("RTCScm_password_file_is_directory", arg0);
    }

    public static Localizable _RTCScm_password_file_is_directory(Object arg0) {
        return new Localizable(holder, "RTCScm_password_file_is_directory", arg0);
    }

    public static String Helper_not_a_file(Object arg0) {
        return holder.format("Helper_not_a_file", arg0);
    }

    public static Localizable _Helper_not_a_file(Object arg0) {
        return new Localizable(holder, "Helper_not_a_file", arg0);
    }

    public static String RTCRunListener_delete_repo_workspace_success(Object arg0) {
        return holder.format("RTCRunListener_delete_repo_workspace_success", arg0);
    }

    public static Localizable _RTCRunListener_delete_repo_workspace_success(Object arg0) {
        return new Localizable(holder, "RTCRunListener_delete_repo_workspace_success", arg0);
    }

    /**
     * arg0 fills {0}; the Localizable twin renders the same text later as long as the locale and
     * the state of arg0 are unchanged.
     */
    public static String RTCPostBuildDeliverPublisher_unable_to_retrieve_log(Object arg0) {
        return holder.format("RTCPostBuildDeliverPublisher_unable_to_retrieve_log", arg0);
    }

    public static Localizable _RTCPostBuildDeliverPublisher_unable_to_retrieve_log(Object arg0) {
        return new Localizable(holder, "RTCPostBuildDeliverPublisher_unable_to_retrieve_log", arg0);
    }

    public static String RTCScm_failed_to_connect(Object arg0) {
        return holder.format("RTCScm_failed_to_connect", arg0);
    }

    public static Localizable _RTCScm_failed_to_connect(Object arg0) {
        return new Localizable(holder, "RTCScm_failed_to_connect", arg0);
    }

    public static String HttpUtils_GET_failed(Object arg0, Object arg1) {
        return holder.format("HttpUtils_GET_failed", arg0, arg1);
    }

    public static Localizable _HttpUtils_GET_failed(Object arg0, Object arg1) {
        return new Localizable(holder, "HttpUtils_GET_failed", arg0, arg1);
    }

    public static String RTCFacadeFacade_unexpected_search_workspaces_response(Object arg0, Object arg1) {
        return holder.format("RTCFacadeFacade_unexpected_search_workspaces_response", arg0, arg1);
    }

    public static Localizable _RTCFacadeFacade_unexpected_search_workspaces_response(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCFacadeFacade_unexpected_search_workspaces_response", arg0, arg1);
    }

    public static String Helper_component_id_or_name_required() {
        return holder.format("Helper_component_id_or_name_required");
    }

    public static Localizable _Helper_component_id_or_name_required() {
        return new Localizable(holder, "Helper_component_id_or_name_required");
    }

    /**
     * Dotted key taking one argument; a Long count here prints with grouping, so 25000 shows as
     * 25,000 under an English locale.
     */
    public static String RTCChangeLogChangeSetEntry_too_many_changes(Object arg0) {
        return holder.format("RTCChangeLogChangeSetEntry.too_many_changes", arg0);
    }

    public static Localizable _RTCChangeLogChangeSetEntry_too_many_changes(Object arg0) {
        return new Localizable(holder, "RTCChangeLogChangeSetEntry.too_many_changes", arg0);
    }

    /**
     * Dotted component-entry key with no argument, unlike dropped_component and added_component,
     * which take one.
     */
    public static String RTCChangeLogComponentEntry_deleted_the_component() {
        return holder.format("RTCChangeLogComponentEntry.deleted_the_component");
    }

    public static Localizable _RTCChangeLogComponentEntry_deleted_the_component() {
        return new Localizable(holder, "RTCChangeLogComponentEntry.deleted_the_component");
    }

    public static String RTCFacadeFacade_error_parsing_search_versionable_response(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCFacadeFacade_error_parsing_search_versionable_response", arg0, arg1, arg2);
    }

    public static Localizable _RTCFacadeFacade_error_parsing_search_versionable_response(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "RTCFacadeFacade_error_parsing_search_versionable_response", arg0, arg1, arg2);
    }

    public static String RTCRunListener_repo_workspace_delete_failure(Object arg0) {
        return holder.format("RTCRunListener_repo_workspace_delete_failure", arg0);
    }

    public static Localizable _RTCRunListener_repo_workspace_delete_failure(Object arg0) {
        return new Localizable(holder, "RTCRunListener_repo_workspace_delete_failure", arg0);
    }

    public static String RTCScm_changes_found() {
        return holder.format("RTCScm_changes_found");
    }

    public static Localizable _RTCScm_changes_found() {
        return new Localizable(holder, "RTCScm_changes_found");
    }

    public static String RTCFacadeFacade_incompatible_for_service(Object arg0) {
        return holder.format("RTCFacadeFacade_incompatible_for_service", arg0);
    }

    public static Localizable _RTCFacadeFacade_incompatible_for_service(Object arg0) {
        return new Localizable(holder, "RTCFacadeFacade_incompatible_for_service", arg0);
    }

    public static String RTCFacadeFacade_build_definition_missing_hudson_config() {
        return holder.format("RTCFacadeFacade_build_definition_missing_hudson_config");
    }

    public static Localizable _RTCFacadeFacade_build_definition_missing_hudson_config() {
        return new Localizable(holder, "RTCFacadeFacade_build_definition_missing_hudson_config");
    }

    /**
     * Three arguments; the _stream key pairs with the _ws one earlier, and each needs its own
     * entry in the bundle for its callers to get text.
     */
    public static String RTCFacadeFacade_load_rule_file_not_found_stream(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCFacadeFacade_load_rule_file_not_found_stream", arg0, arg1, arg2);
    }

    public static Localizable _RTCFacadeFacade_load_rule_file_not_found_stream(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "RTCFacadeFacade_load_rule_file_not_found_stream", arg0, arg1, arg2);
    }

    public static String HttpUtils_PUT_failed(Object arg0, Object arg1) {
        return holder.format("HttpUtils_PUT_failed", arg0, arg1);
    }

    public static Localizable _HttpUtils_PUT_failed(Object arg0, Object arg1) {
        return new Localizable(holder, "HttpUtils_PUT_failed", arg0, arg1);
    }

    public static String RTCChangeLogChangeSetEntry_modified() {
        return holder.format("RTCChangeLogChangeSetEntry.modified");
    }

    public static Localizable _RTCChangeLogChangeSetEntry_modified() {
        return new Localizable(holder, "RTCChangeLogChangeSetEntry.modified");
    }

    /**
     * arg0 alone at {0}; a null arg0 prints as null rather than failing.
     */
    public static String RTCFacadeFacade_definition_not_found(Object arg0) {
        return holder.format("RTCFacadeFacade_definition_not_found", arg0);
    }

    public static Localizable _RTCFacadeFacade_definition_not_found(Object arg0) {
        return new Localizable(holder, "RTCFacadeFacade_definition_not_found", arg0);
    }

    public static String RTCScm_missing_global_build_tool() {
        return holder.format("RTCScm_missing_global_build_tool");
    }

    public static Localizable _RTCScm_missing_global_build_tool() {
        return new Localizable(holder, "RTCScm_missing_global_build_tool");
    }

    public static String RTCLoginInfo_password_file_ignored() {
        return holder.format("RTCLoginInfo_password_file_ignored");
    }

    public static Localizable _RTCLoginInfo_password_file_ignored() {
        return new Localizable(holder, "RTCLoginInfo_password_file_ignored");
    }

    /**
     * Fixed text; with no placeholders, formatting only resolves quoting, so a doubled single
     * quote in the entry prints as one.
     */
    public static String RTCScm_polling_not_supported() {
        return holder.format("RTCScm_polling_not_supported");
    }

    public static Localizable _RTCScm_polling_not_supported() {
        return new Localizable(holder, "RTCScm_polling_not_supported");
    }

    public static String RTCScm_path_to_load_rule_not_validated_snapshot() {
        return holder.format("RTCScm_path_to_load_rule_not_validated_snapshot");
    }

    public static Localizable _RTCScm_path_to_load_rule_not_validated_snapshot() {
        return new Localizable(holder, "RTCScm_path_to_load_rule_not_validated_snapshot");
    }

    public static String RTCFacadeFacade_build_definition_missing_build_engine_hudson_config() {
        return holder.format("RTCFacadeFacade_build_definition_missing_build_engine_hudson_config");
    }

    public static Localizable _RTCFacadeFacade_build_definition_missing_build_engine_hudson_config() {
        return new Localizable(holder, "RTCFacadeFacade_build_definition_missing_build_engine_hudson_config");
    }

    public static String RTCLoginInfo_creds_unresolvable() {
        return holder.format("RTCLoginInfo_creds_unresolvable");
    }

    public static Localizable _RTCLoginInfo_creds_unresolvable() {
        return new Localizable(holder, "RTCLoginInfo_creds_unresolvable");
    }

    /**
     * The global toolkit keys numbered 2 and 3 further down take one argument like this one but
     * read separate entries.
     */
    public static String RTCScm_no_global_build_toolkit(Object arg0) {
        return holder.format("RTCScm_no_global_build_toolkit", arg0);
    }

    public static Localizable _RTCScm_no_global_build_toolkit(Object arg0) {
        return new Localizable(holder, "RTCScm_no_global_build_toolkit", arg0);
    }

    public static String RTCScm_build_snapshot_empty() {
        return holder.format("RTCScm_build_snapshot_empty");
    }

    public static Localizable _RTCScm_build_snapshot_empty() {
        return new Localizable(holder, "RTCScm_build_snapshot_empty");
    }

    public static String Helper_file_item_id_or_name_required() {
        return holder.format("Helper_file_item_id_or_name_required");
    }

    public static Localizable _Helper_file_item_id_or_name_required() {
        return new Localizable(holder, "Helper_file_item_id_or_name_required");
    }

    /**
     * No arguments; both_supplied_password_ignored near the end is a separate entry with its own
     * text.
     */
    public static String RTCLoginInfo_both_supplied_password_file_used() {
        return holder.format("RTCLoginInfo_both_supplied_password_file_used");
    }

    public static Localizable _RTCLoginInfo_both_supplied_password_file_used() {
        return new Localizable(holder, "RTCLoginInfo_both_supplied_password_file_used");
    }

    public static String RTCFacadeFacade_build_termination_status_incomplete(Object arg0) {
        return holder.format("RTCFacadeFacade_build_termination_status_incomplete", arg0);
    }

    public static Localizable _RTCFacadeFacade_build_termination_status_incomplete(Object arg0) {
        return new Localizable(holder, "RTCFacadeFacade_build_termination_status_incomplete", arg0);
    }

    public static String RTCScm_path_to_load_rule_file_toolkit_required() {
        return holder.format("RTCScm_path_to_load_rule_file_toolkit_required");
    }

    public static Localizable _RTCScm_path_to_load_rule_file_toolkit_required() {
        return new Localizable(holder, "RTCScm_path_to_load_rule_file_toolkit_required");
    }

    /**
     * Dotted component key with one value at {0}; an object passed here shows its toString text.
     */
    public static String RTCChangeLogComponentEntry_dropped_component(Object arg0) {
        return holder.format("RTCChangeLogComponentEntry.dropped_component", arg0);
    }

    public static Localizable _RTCChangeLogComponentEntry_dropped_component(Object arg0) {
        return new Localizable(holder, "RTCChangeLogComponentEntry.dropped_component", arg0);
    }

    public static String RTCFacadeFacade_checking_incoming_changes_for(Object arg0) {
        return holder.format("RTCFacadeFacade_checking_incoming_changes_for", arg0);
    }

    public static Localizable _RTCFacadeFacade_checking_incoming_changes_for(Object arg0) {
        return new Localizable(holder, "RTCFacadeFacade_checking_incoming_changes_for", arg0);
    }

    /**
     * One argument; the toolkit2 variant later has the same shape under a separate key.
     */
    public static String RTCScm_no_build_toolkit(Object arg0) {
        return holder.format("RTCScm_no_build_toolkit", arg0);
    }

    public static Localizable _RTCScm_no_build_toolkit(Object arg0) {
        return new Localizable(holder, "RTCScm_no_build_toolkit", arg0);
    }

    public static String RTCFacadeFacade_load_rule_file_with_id_not_found_ws(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCFacadeFacade_load_rule_file_with_id_not_found_ws", arg0, arg1, arg2);
    }

    public static Localizable _RTCFacadeFacade_load_rule_file_with_id_not_found_ws(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "RTCFacadeFacade_load_rule_file_with_id_not_found_ws", arg0, arg1, arg2);
    }

    /**
     * Two arguments; the _put_ variant at the end of the class has the same two-argument shape
     * under its own key.
     */
    public static String RTCFacadeFacade_unexpected_build_state_response(Object arg0, Object arg1) {
        return holder.format("RTCFacadeFacade_unexpected_build_state_response", arg0, arg1);
    }

    public static Localizable _RTCFacadeFacade_unexpected_build_state_response(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCFacadeFacade_unexpected_build_state_response", arg0, arg1);
    }

    public static String RTCFacadeFacade_error_parsing_search_components_response(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCFacadeFacade_error_parsing_search_components_response", arg0, arg1, arg2);
    }

    public static Localizable _RTCFacadeFacade_error_parsing_search_components_response(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "RTCFacadeFacade_error_parsing_search_components_response", arg0, arg1, arg2);
    }

    public static String RTCBuildToolInstallation_not_tookit_directory() {
        return holder.format("RTCBuildToolInstallation_not_tookit_directory");
    }

    public static Localizable _RTCBuildToolInstallation_not_tookit_directory() {
        return new Localizable(holder, "RTCBuildToolInstallation_not_tookit_directory");
    }

    public static String RTCScm_temporary_workspace_comment(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCScm_temporary_workspace_comment", arg0, arg1, arg2);
    }

    public static Localizable _RTCScm_temporary_workspace_comment(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "RTCScm_temporary_workspace_comment", arg0, arg1, arg2);
    }

    /**
     * The String form fits on one line while its Localizable twin wraps its parameters; both take
     * the same three arguments in the same order.
     */
    public static String RTCPostBuildDeliverPublisher_incompatible_server_version(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCPostBuildDeliverPublisher_incompatible_server_version", arg0, arg1, arg2);
    }

    public static Localizable _RTCPostBuildDeliverPublisher_incompatible_server_version(Object arg0, Object arg1,
            Object arg2) {
        return new Localizable(holder, "RTCPostBuildDeliverPublisher_incompatible_server_version", arg0, arg1, arg2);
    }

    public static String RTCChangeLogChangeSetEntry_moved() {
        return holder.format("RTCChangeLogChangeSetEntry.moved");
    }

    public static Localizable _RTCChangeLogChangeSetEntry_moved() {
        return new Localizable(holder, "RTCChangeLogChangeSetEntry.moved");
    }

    public static String RTCFacadeFacade_component_with_name_not_found_ws(Object arg0, Object arg1) {
        return holder.format("RTCFacadeFacade_component_with_name_not_found_ws", arg0, arg1);
    }

    public static Localizable _RTCFacadeFacade_component_with_name_not_found_ws(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCFacadeFacade_component_with_name_not_found_ws", arg0, arg1);
    }

    public static String RTCScm_no_global_build_toolkit3(Object arg0) {
        return holder.format("RTCScm_no_global_build_toolkit3", arg0);
    }

    public static Localizable _RTCScm_no_global_build_toolkit3(Object arg0) {
        return new Localizable(holder, "RTCScm_no_global_build_toolkit3", arg0);
    }

    public static String RTCScm_no_global_build_toolkit2(Object arg0) {
        return holder.format("RTCScm_no_global_build_toolkit2", arg0);
    }

    public static Localizable _RTCScm_no_global_build_toolkit2(Object arg0) {
        return new Localizable(holder, "RTCScm_no_global_build_toolkit2", arg0);
    }

    public static String RTCFacadeFacade_load_rule_not_a_file_stream(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCFacadeFacade_load_rule_not_a_file_stream", arg0, arg1, arg2);
    }

    public static Localizable _RTCFacadeFacade_load_rule_not_a_file_stream(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "RTCFacadeFacade_load_rule_not_a_file_stream", arg0, arg1, arg2);
    }

    public static String RTCScm_supply_password_or_file() {
        return holder.format("RTCScm_supply_password_or_file");
    }

    public static Localizable _RTCScm_supply_password_or_file() {
        return new Localizable(holder, "RTCScm_supply_password_or_file");
    }

    public static String RTCRunListener_manually_delete_repo_workspace() {
        return holder.format("RTCRunListener_manually_delete_repo_workspace");
    }

    public static Localizable _RTCRunListener_manually_delete_repo_workspace() {
        return new Localizable(holder, "RTCRunListener_manually_delete_repo_workspace");
    }

    public static String HttpUtils_POST_failed(Object arg0, Object arg1) {
        return holder.format("HttpUtils_POST_failed", arg0, arg1);
    }

    public static Localizable _HttpUtils_POST_failed(Object arg0, Object arg1) {
        return new Localizable(holder, "HttpUtils_POST_failed", arg0, arg1);
    }

    public static String RTCScm_checkout_failure(Object arg0) {
        return holder.format("RTCScm_checkout_failure", arg0);
    }

    public static Localizable _RTCScm_checkout_failure(Object arg0) {
        return new Localizable(holder, "RTCScm_checkout_failure", arg0);
    }

    /**
     * Dotted key used exactly as NoChangesIsFun with its mixed case; bundle lookups are
     * case-sensitive, so the entry must match that casing.
     */
    public static String RTCChangeLogChangeSetEntry_NoChangesIsFun() {
        return holder.format("RTCChangeLogChangeSetEntry.NoChangesIsFun");
    }

    public static Localizable _RTCChangeLogChangeSetEntry_NoChangesIsFun() {
        return new Localizable(holder, "RTCChangeLogChangeSetEntry.NoChangesIsFun");
    }

    /**
     * Dotted RTCFacadeFactory key with no arguments, unlike its siblings
     * toolkit_path_not_directory, toolkit_not_found and scan_error, which take one.
     */
    public static String RTCFacadeFactory_missing_toolkit() {
        return holder.format("RTCFacadeFactory.missing_toolkit");
    }

    public static Localizable _RTCFacadeFactory_missing_toolkit() {
        return new Localizable(holder, "RTCFacadeFactory.missing_toolkit");
    }

    public static String RTCScm_path_to_load_rule_file_not_validated_parameterized_ws() {
        return holder.format("RTCScm_path_to_load_rule_file_not_validated_parameterized_ws");
    }

    public static Localizable _RTCScm_path_to_load_rule_file_not_validated_parameterized_ws() {
        return new Localizable(holder, "RTCScm_path_to_load_rule_file_not_validated_parameterized_ws");
    }

    public static String RTCScm_no_build_toolkit2(Object arg0) {
        return holder.format("RTCScm_no_build_toolkit2", arg0);
    }

    public static Localizable _RTCScm_no_build_toolkit2(Object arg0) {
        return new Localizable(holder, "RTCScm_no_build_toolkit2", arg0);
    }

    public static String RTCScm_build_initiated_by() {
        return holder.format("RTCScm_build_initiated_by");
    }

    public static Localizable _RTCScm_build_initiated_by() {
        return new Localizable(holder, "RTCScm_build_initiated_by");
    }

    public static String RTCChangeLogComponentEntry_added_component(Object arg0) {
        return holder.format("RTCChangeLogComponentEntry.added_component", arg0);
    }

    public static Localizable _RTCChangeLogComponentEntry_added_component(Object arg0) {
        return new Localizable(holder, "RTCChangeLogComponentEntry.added_component", arg0);
    }

    public static String RTCBuildCause_unknown_personal() {
        return holder.format("RTCBuildCause_unknown_personal");
    }

    public static Localizable _RTCBuildCause_unknown_personal() {
        return new Localizable(holder, "RTCBuildCause_unknown_personal");
    }

    /**
     * arg0 at {0}; the streams version near the end mirrors this one-argument form under its own
     * key.
     */
    public static String RTCFacadeFacade_multiple_workspaces(Object arg0) {
        return holder.format("RTCFacadeFacade_multiple_workspaces", arg0);
    }

    public static Localizable _RTCFacadeFacade_multiple_workspaces(Object arg0) {
        return new Localizable(holder, "RTCFacadeFacade_multiple_workspaces", arg0);
    }

    /**
     * Two arguments fill {0} and {1}; the signature requires both, so neither placeholder can be
     * left without a value.
     */
    public static String RTCPostBuildDeliverPublisher_postbuild_deliver_success(Object arg0, Object arg1) {
        return holder.format("RTCPostBuildDeliverPublisher_postbuild_deliver_success", arg0, arg1);
    }

    public static Localizable _RTCPostBuildDeliverPublisher_postbuild_deliver_success(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCPostBuildDeliverPublisher_postbuild_deliver_success", arg0, arg1);
    }

    public static String RTCFacadeFacade_multiple_components_with_name_in_workspace(Object arg0, Object arg1) {
        return holder.format("RTCFacadeFacade_multiple_components_with_name_in_workspace", arg0, arg1);
    }

    public static Localizable _RTCFacadeFacade_multiple_components_with_name_in_workspace(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCFacadeFacade_multiple_components_with_name_in_workspace", arg0, arg1);
    }

    public static String RTCPostBuildDeliverPublisher_post_build_deliver_disabled(Object arg0) {
        return holder.format("RTCPostBuildDeliverPublisher_post_build_deliver_disabled", arg0);
    }

    public static Localizable _RTCPostBuildDeliverPublisher_post_build_deliver_disabled(Object arg0) {
        return new Localizable(holder, "RTCPostBuildDeliverPublisher_post_build_deliver_disabled", arg0);
    }

    public static String RTCScm_project_area_exists() {
        return holder.format("RTCScm_project_area_exists");
    }

    public static Localizable _RTCScm_project_area_exists() {
        return new Localizable(holder, "RTCScm_project_area_exists");
    }

    public static String RTCFacadeFacade_load_rule_file_with_id_not_found_stream(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCFacadeFacade_load_rule_file_with_id_not_found_stream", arg0, arg1, arg2);
    }

    public static Localizable _RTCFacadeFacade_load_rule_file_with_id_not_found_stream(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "RTCFacadeFacade_load_rule_file_with_id_not_found_stream", arg0, arg1, arg2);
    }

    /**
     * Unnumbered form of the checking-for-changes failure; it and variants 2 and 3 at the top each
     * take one argument.
     */
    public static String RTCScm_checking_for_changes_failure(Object arg0) {
        return holder.format("RTCScm_checking_for_changes_failure", arg0);
    }

    public static Localizable _RTCScm_checking_for_changes_failure(Object arg0) {
        return new Localizable(holder, "RTCScm_checking_for_changes_failure", arg0);
    }

    /**
     * Two arguments; each is turned into text when formatted, so a mutable object shows its state
     * at that moment, now for the String form and at toString for the Localizable.
     */
    public static String RTCPostBuildDeliverPublisher_postbuild_deliver_failure_for_build_result(Object arg0, Object arg1) {
        return holder.format("RTCPostBuildDeliverPublisher_postbuild_deliver_failure_for_build_result", arg0, arg1);
    }

    public static Localizable _RTCPostBuildDeliverPublisher_postbuild_deliver_failure_for_build_result(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCPostBuildDeliverPublisher_postbuild_deliver_failure_for_build_result", arg0, arg1);
    }

    public static String RTCScm_path_to_load_rule_file_not_validated_parameterized_stream() {
        return holder.format("RTCScm_path_to_load_rule_file_not_validated_parameterized_stream");
    }

    public static Localizable _RTCScm_path_to_load_rule_file_not_validated_parameterized_stream() {
        return new Localizable(holder, "RTCScm_path_to_load_rule_file_not_validated_parameterized_stream");
    }

    public static String RTCFacadeFacade_build_definition_missing_jazz_scm_config() {
        return holder.format("RTCFacadeFacade_build_definition_missing_jazz_scm_config");
    }

    public static Localizable _RTCFacadeFacade_build_definition_missing_jazz_scm_config() {
        return new Localizable(holder, "RTCFacadeFacade_build_definition_missing_jazz_scm_config");
    }

    public static String RTCFacadeFacade_invalid_response_invoking_version_compatibility_service() {
        return holder.format("RTCFacadeFacade_invalid_response_invoking_version_compatibility_service");
    }

    public static Localizable _RTCFacadeFacade_invalid_response_invoking_version_compatibility_service() {
        return new Localizable(holder, "RTCFacadeFacade_invalid_response_invoking_version_compatibility_service");
    }

    public static String RTCBuildCause_unknown() {
        return holder.format("RTCBuildCause_unknown");
    }

    public static Localizable _RTCBuildCause_unknown() {
        return new Localizable(holder, "RTCBuildCause_unknown");
    }

    public static String RTCFacadeFacade_workspace_not_found(Object arg0) {
        return holder.format("RTCFacadeFacade_workspace_not_found", arg0);
    }

    public static Localizable _RTCFacadeFacade_workspace_not_found(Object arg0) {
        return new Localizable(holder, "RTCFacadeFacade_workspace_not_found", arg0);
    }

    public static String RTCScm_no_changes_found() {
        return holder.format("RTCScm_no_changes_found");
    }

    public static Localizable _RTCScm_no_changes_found() {
        return new Localizable(holder, "RTCScm_no_changes_found");
    }

    public static String RTCBuildResultAction_display_name() {
        return holder.format("RTCBuildResultAction_display_name");
    }

    public static Localizable _RTCBuildResultAction_display_name() {
        return new Localizable(holder, "RTCBuildResultAction_display_name");
    }

    public static String RTCFacadeFacade_error_parsing_search_workspaces_response(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCFacadeFacade_error_parsing_search_workspaces_response", arg0, arg1, arg2);
    }

    public static Localizable _RTCFacadeFacade_error_parsing_search_workspaces_response(Object arg0, Object arg1,
            Object arg2) {
        return new Localizable(holder, "RTCFacadeFacade_error_parsing_search_workspaces_response", arg0, arg1, arg2);
    }

    /**
     * Dotted factory key with one argument; the String form resolves at once, the Localizable
     * below only on rendering.
     */
    public static String RTCFacadeFactory_toolkit_not_found(Object arg0) {
        return holder.format("RTCFacadeFactory.toolkit_not_found", arg0);
    }

    public static Localizable _RTCFacadeFactory_toolkit_not_found(Object arg0) {
        return new Localizable(holder, "RTCFacadeFactory.toolkit_not_found", arg0);
    }

    public static String RTCFacadeFacade_load_rule_with_id_not_a_file_ws(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCFacadeFacade_load_rule_with_id_not_a_file_ws", arg0, arg1, arg2);
    }

    public static Localizable _RTCFacadeFacade_load_rule_with_id_not_a_file_ws(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "RTCFacadeFacade_load_rule_with_id_not_a_file_ws", arg0, arg1, arg2);
    }

    public static String RTCFacadeFacade_check_incoming_with_toolkit() {
        return holder.format("RTCFacadeFacade_check_incoming_with_toolkit");
    }

    public static Localizable _RTCFacadeFacade_check_incoming_with_toolkit() {
        return new Localizable(holder, "RTCFacadeFacade_check_incoming_with_toolkit");
    }

    public static String RTCChangeLogChangeSetEntry_deleted() {
        return holder.format("RTCChangeLogChangeSetEntry.deleted");
    }

    public static Localizable _RTCChangeLogChangeSetEntry_deleted() {
        return new Localizable(holder, "RTCChangeLogChangeSetEntry.deleted");
    }

    public static String RTCChangeLogChangeSetEntry_added() {
        return holder.format("RTCChangeLogChangeSetEntry.added");
    }

    public static Localizable _RTCChangeLogChangeSetEntry_added() {
        return new Localizable(holder, "RTCChangeLogChangeSetEntry.added");
    }

    public static String RTCScm_build_definition_success() {
        return holder.format("RTCScm_build_definition_success");
    }

    public static Localizable _RTCScm_build_definition_success() {
        return new Localizable(holder, "RTCScm_build_definition_success");
    }

    /**
     * Two-argument deliver start message; the one-argument starting_post_build_deliver further
     * down reads a different key.
     */
    public static String RTCFacadeFacade_starting_post_build_deliver2(Object arg0, Object arg1) {
        return holder.format("RTCFacadeFacade_starting_post_build_deliver2", arg0, arg1);
    }

    public static Localizable _RTCFacadeFacade_starting_post_build_deliver2(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCFacadeFacade_starting_post_build_deliver2", arg0, arg1);
    }

    public static String RTCBuildCause_scheduled() {
        return holder.format("RTCBuildCause_scheduled");
    }

    public static Localizable _RTCBuildCause_scheduled() {
        return new Localizable(holder, "RTCBuildCause_scheduled");
    }

    public static String RTCBuildToolInstallation_RTC_display_name() {
        return holder.format("RTCBuildToolInstallation_RTC_display_name");
    }

    public static Localizable _RTCBuildToolInstallation_RTC_display_name() {
        return new Localizable(holder, "RTCBuildToolInstallation_RTC_display_name");
    }

    /**
     * The only HttpUtils message here with a single argument; the request failure messages take
     * two or three.
     */
    public static String HttpUtils_invalid_server(Object arg0) {
        return holder.format("HttpUtils_invalid_server", arg0);
    }

    public static Localizable _HttpUtils_invalid_server(Object arg0) {
        return new Localizable(holder, "HttpUtils_invalid_server", arg0);
    }

    public static String RTCScm_stream_not_provided() {
        return holder.format("RTCScm_stream_not_provided");
    }

    public static Localizable _RTCScm_stream_not_provided() {
        return new Localizable(holder, "RTCScm_stream_not_provided");
    }

    public static String RTCScm_timeout_required() {
        return holder.format("RTCScm_timeout_required");
    }

    public static Localizable _RTCScm_timeout_required() {
        return new Localizable(holder, "RTCScm_timeout_required");
    }

    /**
     * Dotted component-entry key without arguments; added_component, which takes one, is a
     * separate entry.
     */
    public static String RTCChangeLogComponentEntry_added_the_component() {
        return holder.format("RTCChangeLogComponentEntry.added_the_component");
    }

    public static Localizable _RTCChangeLogComponentEntry_added_the_component() {
        return new Localizable(holder, "RTCChangeLogComponentEntry.added_the_component");
    }

    /**
     * Argument-free skipped message; the two-argument skipped2 near the top reads another key.
     */
    public static String RTCPostBuildDeliverPublisher_postbuild_deliver_skipped() {
        return holder.format("RTCPostBuildDeliverPublisher_postbuild_deliver_skipped");
    }

    public static Localizable _RTCPostBuildDeliverPublisher_postbuild_deliver_skipped() {
        return new Localizable(holder, "RTCPostBuildDeliverPublisher_postbuild_deliver_skipped");
    }

    public static String RTCFacadeFacade_starting_post_build_deliver(Object arg0) {
        return holder.format("RTCFacadeFacade_starting_post_build_deliver", arg0);
    }

    public static Localizable _RTCFacadeFacade_starting_post_build_deliver(Object arg0) {
        return new Localizable(holder, "RTCFacadeFacade_starting_post_build_deliver", arg0);
    }

    public static String RTCFacadeFacade_multiple_streams(Object arg0) {
        return holder.format("RTCFacadeFacade_multiple_streams", arg0);
    }

    public static Localizable _RTCFacadeFacade_multiple_streams(Object arg0) {
        return new Localizable(holder, "RTCFacadeFacade_multiple_streams", arg0);
    }

    public static String RTCScm_credentials_required() {
        return holder.format("RTCScm_credentials_required");
    }

    public static Localizable _RTCScm_credentials_required() {
        return new Localizable(holder, "RTCScm_credentials_required");
    }

    public static String RTCBuildToolInstallation_toolkit_not_found() {
        return holder.format("RTCBuildToolInstallation_toolkit_not_found");
    }

    public static Localizable _RTCBuildToolInstallation_toolkit_not_found() {
        return new Localizable(holder, "RTCBuildToolInstallation_toolkit_not_found");
    }

    public static String RTCFacadeFacade_client_not_allowed_to_connect_to_JTS() {
        return holder.format("RTCFacadeFacade_client_not_allowed_to_connect_to_JTS");
    }

    public static Localizable _RTCFacadeFacade_client_not_allowed_to_connect_to_JTS() {
        return new Localizable(holder, "RTCFacadeFacade_client_not_allowed_to_connect_to_JTS");
    }

    public static String RTCScm_repository_workspace_not_validated() {
        return holder.format("RTCScm_repository_workspace_not_validated");
    }

    public static Localizable _RTCScm_repository_workspace_not_validated() {
        return new Localizable(holder, "RTCScm_repository_workspace_not_validated");
    }

    public static String RTCScm_checking_for_changes() {
        return holder.format("RTCScm_checking_for_changes");
    }

    public static Localizable _RTCScm_checking_for_changes() {
        return new Localizable(holder, "RTCScm_checking_for_changes");
    }

    public static String RTCBuildToolInstallation_toolkit_not_directory() {
        return holder.format("RTCBuildToolInstallation_toolkit_not_directory");
    }

    public static Localizable _RTCBuildToolInstallation_toolkit_not_directory() {
        return new Localizable(holder, "RTCBuildToolInstallation_toolkit_not_directory");
    }

    public static String RTCScm_build_definition_empty() {
        return holder.format("RTCScm_build_definition_empty");
    }

    public static Localizable _RTCScm_build_definition_empty() {
        return new Localizable(holder, "RTCScm_build_definition_empty");
    }

    public static String RTCFacadeFactory_scan_error(Object arg0) {
        return holder.format("RTCFacadeFactory.scan_error", arg0);
    }

    public static Localizable _RTCFacadeFactory_scan_error(Object arg0) {
        return new Localizable(holder, "RTCFacadeFactory.scan_error", arg0);
    }

    /**
     * Dotted change-set key, argument-free; moved and modified each have their own keys as well.
     */
    public static String RTCChangeLogChangeSetEntry_moved_modified() {
        return holder.format("RTCChangeLogChangeSetEntry.moved_modified");
    }

    public static Localizable _RTCChangeLogChangeSetEntry_moved_modified() {
        return new Localizable(holder, "RTCChangeLogChangeSetEntry.moved_modified");
    }

    public static String RTCLoginInfo_both_supplied_password_ignored() {
        return holder.format("RTCLoginInfo_both_supplied_password_ignored");
    }

    public static Localizable _RTCLoginInfo_both_supplied_password_ignored() {
        return new Localizable(holder, "RTCLoginInfo_both_supplied_password_ignored");
    }

    /**
     * One argument at {0}; if the Localizable form is stored and shown later, arg0 is formatted
     * then, not now.
     */
    public static String RTCRunListener_build_result_not_completed(Object arg0) {
        return holder.format("RTCRunListener_build_result_not_completed", arg0);
    }

    public static Localizable _RTCRunListener_build_result_not_completed(Object arg0) {
        return new Localizable(holder, "RTCRunListener_build_result_not_completed", arg0);
    }

    public static String RTCRunListener_manually_abandon_build() {
        return holder.format("RTCRunListener_manually_abandon_build");
    }

    public static Localizable _RTCRunListener_manually_abandon_build() {
        return new Localizable(holder, "RTCRunListener_manually_abandon_build");
    }

    /**
     * Argument-free; like the other build_toolkit_required keys, its text depends only on the
     * bundle and the locale.
     */
    public static String RTCScm_build_toolkit_required_to_validate_snapshot() {
        return holder.format("RTCScm_build_toolkit_required_to_validate_snapshot");
    }

    public static Localizable _RTCScm_build_toolkit_required_to_validate_snapshot() {
        return new Localizable(holder, "RTCScm_build_toolkit_required_to_validate_snapshot");
    }

    /**
     * Last pair in the class: two arguments at {0} and {1}, formatted immediately here and at
     * toString in the Localizable twin.
     */
    public static String RTCFacadeFacade_unexpected_build_state_put_response(Object arg0, Object arg1) {
        return holder.format("RTCFacadeFacade_unexpected_build_state_put_response", arg0, arg1);
    }

    public static Localizable _RTCFacadeFacade_unexpected_build_state_put_response(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCFacadeFacade_unexpected_build_state_put_response", arg0, arg1);
    }

}
