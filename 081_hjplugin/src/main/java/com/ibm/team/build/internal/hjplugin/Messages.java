/*
 * Supplies localized message text by looking up fixed keys in one resource bundle tied to the
 * Messages class. Each key is reached through a pair of static accessors. The plain accessor
 * formats the text into a String right away, using the arguments it is given. The accessor whose
 * name starts with an underscore returns a Localizable that carries the same key and arguments, so
 * the text is rendered later in whatever locale applies then. Both accessors of a pair read the
 * one shared holder field, which is set once during class initialization, so there is no other
 * state and no required call order.
 */
package com.ibm.team.build.internal.hjplugin;

import org.jvnet.localizer.Localizable;
import org.jvnet.localizer.ResourceBundleHolder;

// CHECKSTYLE:OFF
public class Messages {

    /**
     * Obtained once, during class initialization, from the Messages class itself. The bundle
     * family is therefore found by that class's fully qualified name through its class loader, and
     * every key used below must exist under that name. Every accessor in the class reads this one
     * field, and none of them replaces it.
     */
    private static final ResourceBundleHolder holder = ResourceBundleHolder.get(Messages.class);

    /**
     * With no arguments, the bundle text for the locale in effect at the moment of the call is
     * returned, so the String is fixed in that locale. The text still passes through pattern
     * handling, so a lone apostrophe in the bundle entry acts as a quote mark and must be doubled
     * to appear.
     */
    public static String RTCBuildStep_missing_build_states() {
        return holder.format("RTCBuildStep_missing_build_states");
    }

    /**
     * Builds a Localizable over the same holder and key instead of text. Nothing is looked up yet:
     * the entry is read only when the object is rendered, which lets the locale be chosen at
     * display time. The key literal here repeats the one in the String accessor above, and the two
     * must stay identical or the pair will disagree.
     */
    public static Localizable _RTCBuildStep_missing_build_states() {
        return new Localizable(holder, "RTCBuildStep_missing_build_states");
    }

    /**
     * The single argument fills {0}. Because it is typed Object, a number keeps its numeric type
     * and is formatted for the locale: passing Integer 90000 into a plain {0} gives "90,000" in an
     * English locale, not "90000". Convert it to a String first if the bare digits are needed.
     */
    public static String RTCBuildStep_invalid_waitBuildTimeout(Object arg0) {
        return holder.format("RTCBuildStep_invalid_waitBuildTimeout", arg0);
    }

    /**
     * Holds arg0 with the key, so the {0} substitution, including locale-dependent number
     * formatting, happens when the Localizable is rendered rather than when this method returns.
     */
    public static Localizable _RTCBuildStep_invalid_waitBuildTimeout(Object arg0) {
        return new Localizable(holder, "RTCBuildStep_invalid_waitBuildTimeout", arg0);
    }

    /**
     * The key literal has a dot where the method name has an underscore. Only the literal drives
     * the lookup, so renaming the method is harmless, but changing the literal reads a different
     * bundle entry. The two arguments fill {0} and {1} strictly by position, so swapping them at a
     * call site compiles but misplaces them in the text.
     */
    public static String RTCChangeLogComponentEntry_unknown_action(Object arg0, Object arg1) {
        return holder.format("RTCChangeLogComponentEntry.unknown_action", arg0, arg1);
    }

    /**
     * Uses the same dotted literal as the String accessor above, so renaming the bundle entry
     * means editing both literals.
     */
    public static Localizable _RTCChangeLogComponentEntry_unknown_action(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCChangeLogComponentEntry.unknown_action", arg0, arg1);
    }

    /**
     * No arguments, so the entry's text comes back whole. Any detail a caller wants to add has to
     * be concatenated outside this method, where it is not translated by the bundle.
     */
    public static String RTCScm_team_area_exists() {
        return holder.format("RTCScm_team_area_exists");
    }

    public static Localizable _RTCScm_team_area_exists() {
        return new Localizable(holder, "RTCScm_team_area_exists");
    }

    /**
     * The trailing 3 is part of the key, so this is a separate bundle entry from
     * RTCScm_checking_for_changes_failure2 and RTCScm_checking_for_changes_failure, not an
     * overload. All three take one argument, so calling the wrong one compiles and simply shows
     * different text.
     */
    public static String RTCScm_checking_for_changes_failure3(Object arg0) {
        return holder.format("RTCScm_checking_for_changes_failure3", arg0);
    }

    public static Localizable _RTCScm_checking_for_changes_failure3(Object arg0) {
        return new Localizable(holder, "RTCScm_checking_for_changes_failure3", arg0);
    }

    /**
     * Middle member of the failure, failure2 and failure3 series. Each accessor reads only its own
     * literal, so the series shares nothing at lookup time.
     */
    public static String RTCScm_checking_for_changes_failure2(Object arg0) {
        return holder.format("RTCScm_checking_for_changes_failure2", arg0);
    }

    public static Localizable _RTCScm_checking_for_changes_failure2(Object arg0) {
        return new Localizable(holder, "RTCScm_checking_for_changes_failure2", arg0);
    }

    /**
     * Three arguments fill {0}, {1} and {2} by position. Nulls are not checked here; the pattern
     * renders a null argument as the text "null".
     */
    public static String RTCFacadeFacade_load_rule_with_id_not_a_file_stream(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCFacadeFacade_load_rule_with_id_not_a_file_stream", arg0, arg1, arg2);
    }

    /**
     * Keeps all three arguments in the same order, so a caller can build the Localizable early and
     * the positional substitution still happens at render time.
     */
    public static Localizable _RTCFacadeFacade_load_rule_with_id_not_a_file_stream(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "RTCFacadeFacade_load_rule_with_id_not_a_file_stream", arg0, arg1, arg2);
    }

    /**
     * A Number or Date argument is converted by the pattern's rules rather than by a plain
     * toString; for example, a Date in a bare placeholder appears in the locale's short date and
     * time form. Other objects go through toString.
     */
    public static String HttpUtils_LOGIN_failed(Object arg0, Object arg1, Object arg2) {
        return holder.format("HttpUtils_LOGIN_failed", arg0, arg1, arg2);
    }

    public static Localizable _HttpUtils_LOGIN_failed(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "HttpUtils_LOGIN_failed", arg0, arg1, arg2);
    }

    /**
     * Takes no arguments. The RTCBuildStep_missing_ keys are not uniform here:
     * RTCBuildStep_missing_buildToolkit takes one argument while the others take none, so check
     * the signature before substituting one for another.
     */
    public static String RTCBuildStep_missing_buildDefinitionId() {
        return holder.format("RTCBuildStep_missing_buildDefinitionId");
    }

    public static Localizable _RTCBuildStep_missing_buildDefinitionId() {
        return new Localizable(holder, "RTCBuildStep_missing_buildDefinitionId");
    }

    /**
     * Different prefix from RTCBuildStep_missing_buildDefinitionId above, so this is an
     * independent entry. Both take no arguments and differ only in their key literals.
     */
    public static String RequestBuildStep_no_build_definition_id() {
        return holder.format("RequestBuildStep_no_build_definition_id");
    }

    public static Localizable _RequestBuildStep_no_build_definition_id() {
        return new Localizable(holder, "RequestBuildStep_no_build_definition_id");
    }

    /**
     * Dotted literal: this reads "RTCRepositoryBrowser.display_name". A bundle entry spelled with
     * an underscore in that position is a different key that this method does not read.
     */
    public static String RTCRepositoryBrowser_display_name() {
        return holder.format("RTCRepositoryBrowser.display_name");
    }

    public static Localizable _RTCRepositoryBrowser_display_name() {
        return new Localizable(holder, "RTCRepositoryBrowser.display_name");
    }

    /**
     * Like every String accessor here, this resolves the text at call time. Storing the result in
     * a long-lived field therefore fixes it to the locale that was current when it was stored.
     */
    public static String RTCScm_build_definition_not_validated() {
        return holder.format("RTCScm_build_definition_not_validated");
    }

    public static Localizable _RTCScm_build_definition_not_validated() {
        return new Localizable(holder, "RTCScm_build_definition_not_validated");
    }

    /**
     * Two arguments by position. An array passed as arg0 is not spread across the placeholders:
     * the parameter is typed Object, so Java wraps it as one element of the varargs array. {0}
     * then shows the array object itself, and {1} still comes from arg1.
     */
    public static String ListArtifactsStep_interrupted(Object arg0, Object arg1) {
        return holder.format("ListArtifactsStep_interrupted", arg0, arg1);
    }

    public static Localizable _ListArtifactsStep_interrupted(Object arg0, Object arg1) {
        return new Localizable(holder, "ListArtifactsStep_interrupted", arg0, arg1);
    }

    public static String RTCScm_build_stream_empty() {
        return holder.format("RTCScm_build_stream_empty");
    }

    public static Localizable _RTCScm_build_stream_empty() {
        return new Localizable(holder, "RTCScm_build_stream_empty");
    }

    /**
     * One argument. Objects that are neither numbers nor dates, such as a File, appear in {0}
     * through their toString, so a path object can be passed as it is.
     */
    public static String RTCScm_password_file_not_found(Object arg0) {
        return holder.format("RTCScm_password_file_not_found", arg0);
    }

    public static Localizable _RTCScm_password_file_not_found(Object arg0) {
        return new Localizable(holder, "RTCScm_password_file_not_found", arg0);
    }

    public static String GenerateChangelog_error(Object arg0, Object arg1) {
        return holder.format("GenerateChangelog_error", arg0, arg1);
    }

    public static Localizable _GenerateChangelog_error(Object arg0, Object arg1) {
        return new Localizable(holder, "GenerateChangelog_error", arg0, arg1);
    }

    /**
     * No arguments, unlike several of its RTCPostBuildDeliverPublisher neighbours, so no
     * identifier can be passed into this text.
     */
    public static String RTCPostBuildDeliverPublisher_no_build_result() {
        return holder.format("RTCPostBuildDeliverPublisher_no_build_result");
    }

    public static Localizable _RTCPostBuildDeliverPublisher_no_build_result() {
        return new Localizable(holder, "RTCPostBuildDeliverPublisher_no_build_result");
    }

    /**
     * The 2 suffix is part of the key, so this two-argument entry is distinct from the
     * one-argument RTCPostBuildDeliverPublisher_postbuild_deliver_incorrect_trigger_policy further
     * down. Java treats them as separate methods, not overloads, because the names differ.
     */
    public static String RTCPostBuildDeliverPublisher_postbuild_deliver_incorrect_trigger_policy2(Object arg0, Object arg1) {
        return holder.format("RTCPostBuildDeliverPublisher_postbuild_deliver_incorrect_trigger_policy2", arg0, arg1);
    }

    public static Localizable _RTCPostBuildDeliverPublisher_postbuild_deliver_incorrect_trigger_policy2(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCPostBuildDeliverPublisher_postbuild_deliver_incorrect_trigger_policy2", arg0, arg1);
    }

    public static String RTCLoginInfo_credentials_used() {
        return holder.format("RTCLoginInfo_credentials_used");
    }

    public static Localizable _RTCLoginInfo_credentials_used() {
        return new Localizable(holder, "RTCLoginInfo_credentials_used");
    }

    /**
     * Another suffixed key. RTCFacadeFacade_incompatible2 has no link at lookup time to
     * RTCFacadeFacade_incompatible_for_service; both take one argument, so only the method chosen
     * selects the text.
     */
    public static String RTCFacadeFacade_incompatible2(Object arg0) {
        return holder.format("RTCFacadeFacade_incompatible2", arg0);
    }

    public static Localizable _RTCFacadeFacade_incompatible2(Object arg0) {
        return new Localizable(holder, "RTCFacadeFacade_incompatible2", arg0);
    }

    public static String RTCBuildStep_missing_buildTool() {
        return holder.format("RTCBuildStep_missing_buildTool");
    }

    public static Localizable _RTCBuildStep_missing_buildTool() {
        return new Localizable(holder, "RTCBuildStep_missing_buildTool");
    }

    /**
     * In this class every RTCFacadeFacade_unexpected_..._response accessor takes two arguments,
     * while the RTCFacadeFacade_error_parsing_..._response ones take three. Mixing them up can
     * leave a placeholder showing literally, such as "{2}", or drop an argument without any error.
     */
    public static String RTCFacadeFacade_unexpected_search_streams_response(Object arg0, Object arg1) {
        return holder.format("RTCFacadeFacade_unexpected_search_streams_response", arg0, arg1);
    }

    public static Localizable _RTCFacadeFacade_unexpected_search_streams_response(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCFacadeFacade_unexpected_search_streams_response", arg0, arg1);
    }

    public static String RTCLoginInfo_missing_creds() {
        return holder.format("RTCLoginInfo_missing_creds");
    }

    public static Localizable _RTCLoginInfo_missing_creds() {
        return new Localizable(holder, "RTCLoginInfo_missing_creds");
    }

    /**
     * One of three component-search response keys, along with the in_stream variant and the plain
     * variant further down. All three take two arguments and differ only in the key literal.
     */
    public static String RTCFacadeFacade_unexpected_search_components_in_workspace_response(Object arg0, Object arg1) {
        return holder.format("RTCFacadeFacade_unexpected_search_components_in_workspace_response", arg0, arg1);
    }

    public static Localizable _RTCFacadeFacade_unexpected_search_components_in_workspace_response(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCFacadeFacade_unexpected_search_components_in_workspace_response", arg0, arg1);
    }

    /**
     * No arguments. RTCScm_build_toolkit_required_to_validate_snapshot further down is a separate
     * key with the same shape.
     */
    public static String RTCScm_build_toolkit_required_to_validate_process_area() {
        return holder.format("RTCScm_build_toolkit_required_to_validate_process_area");
    }

    public static Localizable _RTCScm_build_toolkit_required_to_validate_process_area() {
        return new Localizable(holder, "RTCScm_build_toolkit_required_to_validate_process_area");
    }

    /**
     * Both arguments stay typed as Object until formatting. An Integer such as 1000 renders as
     * "1,000" in an English locale, which matters if the value is meant to be read as a code; pass
     * it as a String to keep the digits unchanged.
     */
    public static String RTCFacadeFacade_unexpected_incoming_response(Object arg0, Object arg1) {
        return holder.format("RTCFacadeFacade_unexpected_incoming_response", arg0, arg1);
    }

    public static Localizable _RTCFacadeFacade_unexpected_incoming_response(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCFacadeFacade_unexpected_incoming_response", arg0, arg1);
    }

    public static String RTCBuildStep_missing_serverURI() {
        return holder.format("RTCBuildStep_missing_serverURI");
    }

    public static Localizable _RTCBuildStep_missing_serverURI() {
        return new Localizable(holder, "RTCBuildStep_missing_serverURI");
    }

    /**
     * One argument, unlike RTCBuildCause_unknown_personal further down, which takes none. A caller
     * with no value should switch to that key rather than pass null, because null prints as
     * "null".
     */
    public static String RTCBuildCause_personal(Object arg0) {
        return holder.format("RTCBuildCause_personal", arg0);
    }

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
     * Reads its own literal, separate from RTCFacadeFacade_component_with_name_not_found (one
     * argument) and RTCFacadeFacade_component_with_name_not_found_ws (two arguments).
     */
    public static String RTCFacadeFacade_component_with_id_not_found(Object arg0) {
        return holder.format("RTCFacadeFacade_component_with_id_not_found", arg0);
    }

    public static Localizable _RTCFacadeFacade_component_with_id_not_found(Object arg0) {
        return new Localizable(holder, "RTCFacadeFacade_component_with_id_not_found", arg0);
    }

    /**
     * The 2 suffix gives a two-argument entry that is distinct from the argument-free
     * RTCPostBuildDeliverPublisher_postbuild_deliver_skipped further down.
     */
    public static String RTCPostBuildDeliverPublisher_postbuild_deliver_skipped2(Object arg0, Object arg1) {
        return holder.format("RTCPostBuildDeliverPublisher_postbuild_deliver_skipped2", arg0, arg1);
    }

    public static Localizable _RTCPostBuildDeliverPublisher_postbuild_deliver_skipped2(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCPostBuildDeliverPublisher_postbuild_deliver_skipped2", arg0, arg1);
    }

    /**
     * Despite the shared prefix, this key takes no arguments, unlike the
     * RTCFacadeFacade_unexpected_..._response family; its name does not end in _response.
     */
    public static String RTCFacadeFacade_unexpected_response_postbuild_deliver() {
        return holder.format("RTCFacadeFacade_unexpected_response_postbuild_deliver");
    }

    public static Localizable _RTCFacadeFacade_unexpected_response_postbuild_deliver() {
        return new Localizable(holder, "RTCFacadeFacade_unexpected_response_postbuild_deliver");
    }

    /**
     * Among the HttpUtils_ keys here, this one and the GET, PUT, POST and DELETE failure keys take
     * two arguments. HttpUtils_LOGIN_failed takes three, and HttpUtils_item_not_found and
     * HttpUtils_invalid_server take one.
     */
    public static String HttpUtils_authentication_failed(Object arg0, Object arg1) {
        return holder.format("HttpUtils_authentication_failed", arg0, arg1);
    }

    public static Localizable _HttpUtils_authentication_failed(Object arg0, Object arg1) {
        return new Localizable(holder, "HttpUtils_authentication_failed", arg0, arg1);
    }

    /**
     * Dotted literal "RTCChangeLogChangeSetEntry.unknown". Every RTCChangeLogChangeSetEntry and
     * RTCChangeLogComponentEntry key in this class uses this form: the first underscore in the
     * method name stands for the dot in the key.
     */
    public static String RTCChangeLogChangeSetEntry_unknown() {
        return holder.format("RTCChangeLogChangeSetEntry.unknown");
    }

    public static Localizable _RTCChangeLogChangeSetEntry_unknown() {
        return new Localizable(holder, "RTCChangeLogChangeSetEntry.unknown");
    }

    public static String DownloadLogStep_error(Object arg0, Object arg1) {
        return holder.format("DownloadLogStep_error", arg0, arg1);
    }

    public static Localizable _DownloadLogStep_error(Object arg0, Object arg1) {
        return new Localizable(holder, "DownloadLogStep_error", arg0, arg1);
    }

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

    public static String DownloadArtifactStep_error(Object arg0, Object arg1) {
        return holder.format("DownloadArtifactStep_error", arg0, arg1);
    }

    public static Localizable _DownloadArtifactStep_error(Object arg0, Object arg1) {
        return new Localizable(holder, "DownloadArtifactStep_error", arg0, arg1);
    }

    /**
     * One argument. RTCFacadeFacade_workspace_not_found and RTCFacadeFacade_multiple_streams
     * further down are separate one-argument entries with the same shape.
     */
    public static String RTCFacadeFacade_stream_not_found(Object arg0) {
        return holder.format("RTCFacadeFacade_stream_not_found", arg0);
    }

    public static Localizable _RTCFacadeFacade_stream_not_found(Object arg0) {
        return new Localizable(holder, "RTCFacadeFacade_stream_not_found", arg0);
    }

    /**
     * Takes one argument, while RTCBuildStep_maxResults_empty and
     * RTCBuildStep_maxResults_invalid_value_greater_than_2048 take none. A negative Integer such
     * as -3 is rendered with the locale's minus sign, giving "-3" in English.
     */
    public static String RTCBuildStep_maxResults_invalid_value(Object arg0) {
        return holder.format("RTCBuildStep_maxResults_invalid_value", arg0);
    }

    public static Localizable _RTCBuildStep_maxResults_invalid_value(Object arg0) {
        return new Localizable(holder, "RTCBuildStep_maxResults_invalid_value", arg0);
    }

    public static String RTCFacadeFacade_build_definition_missing_build_engine() {
        return holder.format("RTCFacadeFacade_build_definition_missing_build_engine");
    }

    public static Localizable _RTCFacadeFacade_build_definition_missing_build_engine() {
        return new Localizable(holder, "RTCFacadeFacade_build_definition_missing_build_engine");
    }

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
     * One argument. RTCPostBuildDeliverPublisher_post_build_deliver_disabled further down has the
     * same shape but spells post_build rather than postbuild, so the two keys are not
     * interchangeable.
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
     * The _in_stream entry here and the _in_workspace entry further down both take two arguments.
     * Nothing in this class checks which one fits a given situation; the caller chooses.
     */
    public static String RTCFacadeFacade_multiple_components_with_name_in_stream(Object arg0, Object arg1) {
        return holder.format("RTCFacadeFacade_multiple_components_with_name_in_stream", arg0, arg1);
    }

    public static Localizable _RTCFacadeFacade_multiple_components_with_name_in_stream(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCFacadeFacade_multiple_components_with_name_in_stream", arg0, arg1);
    }

    public static String RTCBuildToolInstallation_missing_toolkit() {
        return holder.format("RTCBuildToolInstallation_missing_toolkit");
    }

    public static Localizable _RTCBuildToolInstallation_missing_toolkit() {
        return new Localizable(holder, "RTCBuildToolInstallation_missing_toolkit");
    }

    public static String RTCScm_RTC_display_name() {
        return holder.format("RTCScm_RTC_display_name");
    }

    public static Localizable _RTCScm_RTC_display_name() {
        return new Localizable(holder, "RTCScm_RTC_display_name");
    }

    /**
     * One of the argument-free RTCScm_build_..._success keys, together with the workspace and
     * definition variants. Each is a separate bundle entry.
     */
    public static String RTCScm_build_stream_success() {
        return holder.format("RTCScm_build_stream_success");
    }

    public static Localizable _RTCScm_build_stream_success() {
        return new Localizable(holder, "RTCScm_build_stream_success");
    }

    /**
     * Workspace variant of a pair whose _stream counterpart appears further down. Both take three
     * arguments, and only the key suffix separates them.
     */
    public static String RTCFacadeFacade_load_rule_file_not_found_ws(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCFacadeFacade_load_rule_file_not_found_ws", arg0, arg1, arg2);
    }

    public static Localizable _RTCFacadeFacade_load_rule_file_not_found_ws(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "RTCFacadeFacade_load_rule_file_not_found_ws", arg0, arg1, arg2);
    }

    /**
     * Three arguments by position. If the bundle pattern uses fewer placeholders, the extra
     * arguments are ignored without error; if it names {2} and arg2 is null, "null" appears in the
     * text.
     */
    public static String RTCScm_invalid_value_for_componentLoadConfig(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCScm_invalid_value_for_componentLoadConfig", arg0, arg1, arg2);
    }

    public static Localizable _RTCScm_invalid_value_for_componentLoadConfig(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "RTCScm_invalid_value_for_componentLoadConfig", arg0, arg1, arg2);
    }

    public static String WaitBuildStep_error(Object arg0, Object arg1) {
        return holder.format("WaitBuildStep_error", arg0, arg1);
    }

    public static Localizable _WaitBuildStep_error(Object arg0, Object arg1) {
        return new Localizable(holder, "WaitBuildStep_error", arg0, arg1);
    }

    /**
     * Separate from RTCScm_no_build_toolkit and RTCScm_no_build_toolkit2, which also take one
     * argument; the prefix alone decides which entry is read.
     */
    public static String RTCBuildStep_missing_buildToolkit(Object arg0) {
        return holder.format("RTCBuildStep_missing_buildToolkit", arg0);
    }

    public static Localizable _RTCBuildStep_missing_buildToolkit(Object arg0) {
        return new Localizable(holder, "RTCBuildStep_missing_buildToolkit", arg0);
    }

    /**
     * No arguments. Helper_polling_supported_only_for_pipeline further down is a sibling entry
     * with the same shape, and only the final segment of the key differs.
     */
    public static String Helper_polling_supported_only_for_buildTypes() {
        return holder.format("Helper_polling_supported_only_for_buildTypes");
    }

    public static Localizable _Helper_polling_supported_only_for_buildTypes() {
        return new Localizable(holder, "Helper_polling_supported_only_for_buildTypes");
    }

    /**
     * Two arguments. RTCRunListener_repo_workspace_delete_failure and
     * RTCRunListener_delete_repo_workspace_success further down take one each, so switching
     * between these keys means changing the argument list too.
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

    public static String RTCScm_link_creation_failure(Object arg0) {
        return holder.format("RTCScm_link_creation_failure", arg0);
    }

    public static Localizable _RTCScm_link_creation_failure(Object arg0) {
        return new Localizable(holder, "RTCScm_link_creation_failure", arg0);
    }

    /**
     * Sibling of Helper_polling_supported_only_for_buildTypes above; both take no arguments.
     */
    public static String Helper_polling_supported_only_for_pipeline() {
        return holder.format("Helper_polling_supported_only_for_pipeline");
    }

    public static Localizable _Helper_polling_supported_only_for_pipeline() {
        return new Localizable(holder, "Helper_polling_supported_only_for_pipeline");
    }

    /**
     * The RetrieveWorkspaceDetails_ keys come in build_definition and build_workspace variants of
     * both _interrupted and _error, and all four take two arguments.
     */
    public static String RetrieveWorkspaceDetails_build_definition_interrupted(Object arg0, Object arg1) {
        return holder.format("RetrieveWorkspaceDetails_build_definition_interrupted", arg0, arg1);
    }

    public static Localizable _RetrieveWorkspaceDetails_build_definition_interrupted(Object arg0, Object arg1) {
        return new Localizable(holder, "RetrieveWorkspaceDetails_build_definition_interrupted", arg0, arg1);
    }

    /**
     * One argument. RTCRunListener_build_termination_failure2 further down is a separate
     * one-argument entry.
     */
    public static String RTCRunListener_build_termination_failure(Object arg0) {
        return holder.format("RTCRunListener_build_termination_failure", arg0);
    }

    public static Localizable _RTCRunListener_build_termination_failure(Object arg0) {
        return new Localizable(holder, "RTCRunListener_build_termination_failure", arg0);
    }

    public static String RTCBuildStep_maxResults_empty() {
        return holder.format("RTCBuildStep_maxResults_empty");
    }

    public static Localizable _RTCBuildStep_maxResults_empty() {
        return new Localizable(holder, "RTCBuildStep_maxResults_empty");
    }

    /**
     * No arguments, in contrast to
     * RTCPostBuildDeliverPublisher_postbuild_deliver_failure_for_build_result further down, which
     * takes two.
     */
    public static String RTCPostBuildDeliverPublisher_postbuild_deliver_failure() {
        return holder.format("RTCPostBuildDeliverPublisher_postbuild_deliver_failure");
    }

    public static Localizable _RTCPostBuildDeliverPublisher_postbuild_deliver_failure() {
        return new Localizable(holder, "RTCPostBuildDeliverPublisher_postbuild_deliver_failure");
    }

    public static String RTCFacadeFacade_unexpected_search_components_in_stream_response(Object arg0, Object arg1) {
        return holder.format("RTCFacadeFacade_unexpected_search_components_in_stream_response", arg0, arg1);
    }

    public static Localizable _RTCFacadeFacade_unexpected_search_components_in_stream_response(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCFacadeFacade_unexpected_search_components_in_stream_response", arg0, arg1);
    }

    /**
     * In this class every RTCScm_path_to_load_rule_ key takes no arguments, so none of them
     * carries a path or name; only the choice of key changes the text.
     */
    public static String RTCScm_path_to_load_rule_file_not_validated() {
        return holder.format("RTCScm_path_to_load_rule_file_not_validated");
    }

    public static Localizable _RTCScm_path_to_load_rule_file_not_validated() {
        return new Localizable(holder, "RTCScm_path_to_load_rule_file_not_validated");
    }

    /**
     * Two arguments. The related keys differ in count: RTCScm_buildtoolkit_version_on_node takes
     * three, RTCScm_buildtoolkit_version_on_node_failure takes two, and
     * RTCScm_buildtoolkit_version_master_failure takes one.
     */
    public static String RTCScm_buildtoolkit_version_on_master(Object arg0, Object arg1) {
        return holder.format("RTCScm_buildtoolkit_version_on_master", arg0, arg1);
    }

    public static Localizable _RTCScm_buildtoolkit_version_on_master(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCScm_buildtoolkit_version_on_master", arg0, arg1);
    }

    public static String RTCPostBuildDeliverPublisher_ignored_not_configured_for_build_definition() {
        return holder.format("RTCPostBuildDeliverPublisher_ignored_not_configured_for_build_definition");
    }

    public static Localizable _RTCPostBuildDeliverPublisher_ignored_not_configured_for_build_definition() {
        return new Localizable(holder, "RTCPostBuildDeliverPublisher_ignored_not_configured_for_build_definition");
    }

    /**
     * Four arguments, more than any other accessor in this class, filling {0} through {3} by
     * position. With four Object parameters a transposed pair at a call site is easy to make, and
     * the compiler never catches it.
     */
    public static String RTCScm_invalid_value_for_loadPolicy(Object arg0, Object arg1, Object arg2, Object arg3) {
        return holder.format("RTCScm_invalid_value_for_loadPolicy", arg0, arg1, arg2, arg3);
    }

    /**
     * Keeps all four arguments, in order, for substitution at render time.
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
     * No arguments. RTCBuildStep_contentId_destination_path_both_provided further down is the
     * separate entry of the same shape.
     */
    public static String RTCBuildStep_contentId_destination_path_none_provided() {
        return holder.format("RTCBuildStep_contentId_destination_path_none_provided");
    }

    public static Localizable _RTCBuildStep_contentId_destination_path_none_provided() {
        return new Localizable(holder, "RTCBuildStep_contentId_destination_path_none_provided");
    }

    public static String RTCBuildStep_missing_credentials() {
        return holder.format("RTCBuildStep_missing_credentials");
    }

    public static Localizable _RTCBuildStep_missing_credentials() {
        return new Localizable(holder, "RTCBuildStep_missing_credentials");
    }

    public static String RetrieveWorkspaceDetails_build_workspace_interrupted(Object arg0, Object arg1) {
        return holder.format("RetrieveWorkspaceDetails_build_workspace_interrupted", arg0, arg1);
    }

    public static Localizable _RetrieveWorkspaceDetails_build_workspace_interrupted(Object arg0, Object arg1) {
        return new Localizable(holder, "RetrieveWorkspaceDetails_build_workspace_interrupted", arg0, arg1);
    }

    /**
     * One argument, while the _ws variant further down takes two. The extra argument there means
     * the two accessors cannot be swapped without changing the call.
     */
    public static String RTCFacadeFacade_component_with_name_not_found(Object arg0) {
        return holder.format("RTCFacadeFacade_component_with_name_not_found", arg0);
    }

    public static Localizable _RTCFacadeFacade_component_with_name_not_found(Object arg0) {
        return new Localizable(holder, "RTCFacadeFacade_component_with_name_not_found", arg0);
    }

    /**
     * The 2 suffix marks a one-argument entry. The unsuffixed
     * RTCBuildDefinitionDetailsTask_unable_to_fetch_details further down takes two.
     */
    public static String RTCBuildDefinitionDetailsTask_unable_to_fetch_details2(Object arg0) {
        return holder.format("RTCBuildDefinitionDetailsTask_unable_to_fetch_details2", arg0);
    }

    public static Localizable _RTCBuildDefinitionDetailsTask_unable_to_fetch_details2(Object arg0) {
        return new Localizable(holder, "RTCBuildDefinitionDetailsTask_unable_to_fetch_details2", arg0);
    }

    /**
     * Dotted literal, no arguments. RTCChangeLogChangeSetEntry.NoChangesIsFun further down is a
     * different entry.
     */
    public static String RTCChangeLogChangeSetEntry_no_changes() {
        return holder.format("RTCChangeLogChangeSetEntry.no_changes");
    }

    public static Localizable _RTCChangeLogChangeSetEntry_no_changes() {
        return new Localizable(holder, "RTCChangeLogChangeSetEntry.no_changes");
    }

    /**
     * Part of the checkout failure series (unsuffixed, 2, 3 and 4). Every member takes one
     * argument and reads only its own key.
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
     * Dotted literal with one argument. A count passed as an Integer is grouped per locale, so
     * 1500 shows as "1,500" in English.
     */
    public static String RTCChangeLogChangeSetEntry_changes(Object arg0) {
        return holder.format("RTCChangeLogChangeSetEntry.changes", arg0);
    }

    public static Localizable _RTCChangeLogChangeSetEntry_changes(Object arg0) {
        return new Localizable(holder, "RTCChangeLogChangeSetEntry.changes", arg0);
    }

    public static String RTCBuildResultHelper_delete_build_result_failed(Object arg0, Object arg1) {
        return holder.format("RTCBuildResultHelper_delete_build_result_failed", arg0, arg1);
    }

    public static Localizable _RTCBuildResultHelper_delete_build_result_failed(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCBuildResultHelper_delete_build_result_failed", arg0, arg1);
    }

    /**
     * ListArtifactsStep, ListLogsStep, DownloadLogStep, DownloadArtifactStep, WaitBuildStep,
     * RequestBuildStep, RetrieveSnapshotStep and GenerateChangelog each have an _error and an
     * _interrupted key, and all of those take two arguments.
     */
    public static String RetrieveSnapshotStep_interrupted(Object arg0, Object arg1) {
        return holder.format("RetrieveSnapshotStep_interrupted", arg0, arg1);
    }

    public static Localizable _RetrieveSnapshotStep_interrupted(Object arg0, Object arg1) {
        return new Localizable(holder, "RetrieveSnapshotStep_interrupted", arg0, arg1);
    }

    public static String RTCRunListener_build_termination_failure2(Object arg0) {
        return holder.format("RTCRunListener_build_termination_failure2", arg0);
    }

    public static Localizable _RTCRunListener_build_termination_failure2(Object arg0) {
        return new Localizable(holder, "RTCRunListener_build_termination_failure2", arg0);
    }

    public static String RTCBuildStep_invalid_content_id(Object arg0) {
        return holder.format("RTCBuildStep_invalid_content_id", arg0);
    }

    public static Localizable _RTCBuildStep_invalid_content_id(Object arg0) {
        return new Localizable(holder, "RTCBuildStep_invalid_content_id", arg0);
    }

    /**
     * Three arguments, the shape shared by the RTCFacadeFacade_error_parsing_..._response keys for
     * streams, versionables, components and workspaces.
     */
    public static String RTCFacadeFacade_error_parsing_search_stream_response(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCFacadeFacade_error_parsing_search_stream_response", arg0, arg1, arg2);
    }

    public static Localizable _RTCFacadeFacade_error_parsing_search_stream_response(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "RTCFacadeFacade_error_parsing_search_stream_response", arg0, arg1, arg2);
    }

    /**
     * No arguments. RTCScm_pollingonly_selected_generating_changelog further down takes one.
     */
    public static String RTCScm_pollingonly_selected_skipping_accept_load() {
        return holder.format("RTCScm_pollingonly_selected_skipping_accept_load");
    }

    public static Localizable _RTCScm_pollingonly_selected_skipping_accept_load() {
        return new Localizable(holder, "RTCScm_pollingonly_selected_skipping_accept_load");
    }

    /**
     * Among the RTCBuildCause_ keys, requested and personal take one argument, while scheduled,
     * unknown and unknown_personal take none.
     */
    public static String RTCBuildCause_requested(Object arg0) {
        return holder.format("RTCBuildCause_requested", arg0);
    }

    public static Localizable _RTCBuildCause_requested(Object arg0) {
        return new Localizable(holder, "RTCBuildCause_requested", arg0);
    }

    /**
     * Dotted literal. All RTCFacadeFactory keys here use the dotted form:
     * toolkit_path_not_directory, toolkit_not_found, scan_error and missing_toolkit.
     */
    public static String RTCFacadeFactory_toolkit_path_not_directory(Object arg0) {
        return holder.format("RTCFacadeFactory.toolkit_path_not_directory", arg0);
    }

    public static Localizable _RTCFacadeFactory_toolkit_path_not_directory(Object arg0) {
        return new Localizable(holder, "RTCFacadeFactory.toolkit_path_not_directory", arg0);
    }

    public static String RTCBuildStep_destination_file_name_ispath(Object arg0) {
        return holder.format("RTCBuildStep_destination_file_name_ispath", arg0);
    }

    public static Localizable _RTCBuildStep_destination_file_name_ispath(Object arg0) {
        return new Localizable(holder, "RTCBuildStep_destination_file_name_ispath", arg0);
    }

    /**
     * No arguments. The RTCScm_global_build_tool_needed_for_job entry further down differs only by
     * the word global.
     */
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
     * No arguments, while RTCRunListener_build_result_not_completed further down takes one.
     */
    public static String RTCRunListener_build_result_not_completed_no_scm() {
        return holder.format("RTCRunListener_build_result_not_completed_no_scm");
    }

    public static Localizable _RTCRunListener_build_result_not_completed_no_scm() {
        return new Localizable(holder, "RTCRunListener_build_result_not_completed_no_scm");
    }

    public static String RTCFacadeFacade_load_rule_file_path_empty(Object arg0) {
        return holder.format("RTCFacadeFacade_load_rule_file_path_empty", arg0);
    }

    public static Localizable _RTCFacadeFacade_load_rule_file_path_empty(Object arg0) {
        return new Localizable(holder, "RTCFacadeFacade_load_rule_file_path_empty", arg0);
    }

    /**
     * The RTCScm_build_..._empty keys for stream, workspace, definition and snapshot all take no
     * arguments.
     */
    public static String RTCScm_build_workspace_empty() {
        return holder.format("RTCScm_build_workspace_empty");
    }

    public static Localizable _RTCScm_build_workspace_empty() {
        return new Localizable(holder, "RTCScm_build_workspace_empty");
    }

    /**
     * Of the RTCLoginInfo_ keys in this class, only RTCLoginInfo_missing_password takes arguments
     * (two); the others take none.
     */
    public static String RTCLoginInfo_missing_userid() {
        return holder.format("RTCLoginInfo_missing_userid");
    }

    public static Localizable _RTCLoginInfo_missing_userid() {
        return new Localizable(holder, "RTCLoginInfo_missing_userid");
    }

    /**
     * No arguments. RTCFacadeFacade_check_incoming_with_toolkit further down is the other entry of
     * this pair.
     */
    public static String RTCFacadeFacade_check_incoming_with_rest() {
        return holder.format("RTCFacadeFacade_check_incoming_with_rest");
    }

    public static Localizable _RTCFacadeFacade_check_incoming_with_rest() {
        return new Localizable(holder, "RTCFacadeFacade_check_incoming_with_rest");
    }

    /**
     * One-argument counterpart of the suffixed two-argument key above; the name alone selects
     * which one is used.
     */
    public static String RTCPostBuildDeliverPublisher_postbuild_deliver_incorrect_trigger_policy(Object arg0) {
        return holder.format("RTCPostBuildDeliverPublisher_postbuild_deliver_incorrect_trigger_policy", arg0);
    }

    public static Localizable _RTCPostBuildDeliverPublisher_postbuild_deliver_incorrect_trigger_policy(Object arg0) {
        return new Localizable(holder, "RTCPostBuildDeliverPublisher_postbuild_deliver_incorrect_trigger_policy", arg0);
    }

    public static String HttpUtils_DELETE_failed(Object arg0, Object arg1) {
        return holder.format("HttpUtils_DELETE_failed", arg0, arg1);
    }

    public static Localizable _HttpUtils_DELETE_failed(Object arg0, Object arg1) {
        return new Localizable(holder, "HttpUtils_DELETE_failed", arg0, arg1);
    }

    /**
     * The RTCScm_..._not_validated keys for stream, build definition, build snapshot and
     * repository workspace all take no arguments.
     */
    public static String RTCScm_stream_not_validated() {
        return holder.format("RTCScm_stream_not_validated");
    }

    public static Localizable _RTCScm_stream_not_validated() {
        return new Localizable(holder, "RTCScm_stream_not_validated");
    }

    /**
     * Three arguments by position; the Localizable form keeps them in the same order.
     */
    public static String RTCPostBuildDeliverPublisher_trigger_policy_prevents_pb_deliver(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCPostBuildDeliverPublisher_trigger_policy_prevents_pb_deliver", arg0, arg1, arg2);
    }

    public static Localizable _RTCPostBuildDeliverPublisher_trigger_policy_prevents_pb_deliver(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "RTCPostBuildDeliverPublisher_trigger_policy_prevents_pb_deliver", arg0, arg1, arg2);
    }

    /**
     * Counterpart of RTCBuildStep_contentId_destination_path_none_provided above; neither takes
     * arguments.
     */
    public static String RTCBuildStep_contentId_destination_path_both_provided() {
        return holder.format("RTCBuildStep_contentId_destination_path_both_provided");
    }

    public static Localizable _RTCBuildStep_contentId_destination_path_both_provided() {
        return new Localizable(holder, "RTCBuildStep_contentId_destination_path_both_provided");
    }

    /**
     * One argument. Helper_not_a_file further down has the same shape.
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
     * One argument. A Long such as 12345 is rendered as "12,345" in an English locale, so pass a
     * String if the raw number should appear.
     */
    public static String RTCScm_build_label(Object arg0) {
        return holder.format("RTCScm_build_label", arg0);
    }

    public static Localizable _RTCScm_build_label(Object arg0) {
        return new Localizable(holder, "RTCScm_build_label", arg0);
    }

    /**
     * The only RTCLoginInfo_ accessor with arguments, and it takes two, filled by position.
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

    /**
     * Workspace form of the not-a-file load rule message; the _stream and with_id variants are
     * separate three-argument keys.
     */
    public static String RTCFacadeFacade_load_rule_not_a_file_ws(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCFacadeFacade_load_rule_not_a_file_ws", arg0, arg1, arg2);
    }

    public static Localizable _RTCFacadeFacade_load_rule_not_a_file_ws(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "RTCFacadeFacade_load_rule_not_a_file_ws", arg0, arg1, arg2);
    }

    public static String RequestBuildStep_error(Object arg0, Object arg1) {
        return holder.format("RequestBuildStep_error", arg0, arg1);
    }

    public static Localizable _RequestBuildStep_error(Object arg0, Object arg1) {
        return new Localizable(holder, "RequestBuildStep_error", arg0, arg1);
    }

    public static String WaitBuildStep_interrupted(Object arg0, Object arg1) {
        return holder.format("WaitBuildStep_interrupted", arg0, arg1);
    }

    public static Localizable _WaitBuildStep_interrupted(Object arg0, Object arg1) {
        return new Localizable(holder, "WaitBuildStep_interrupted", arg0, arg1);
    }

    /**
     * One argument. RTCBuildStep_invalid_waitBuildTimeout near the top is a different one-argument
     * key.
     */
    public static String RTCBuildStep_invalid_timeout(Object arg0) {
        return holder.format("RTCBuildStep_invalid_timeout", arg0);
    }

    public static Localizable _RTCBuildStep_invalid_timeout(Object arg0) {
        return new Localizable(holder, "RTCBuildStep_invalid_timeout", arg0);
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

    /**
     * One argument. MissingContext_error further down also takes one.
     */
    public static String MissingContext_required(Object arg0) {
        return holder.format("MissingContext_required", arg0);
    }

    public static Localizable _MissingContext_required(Object arg0) {
        return new Localizable(holder, "MissingContext_required", arg0);
    }

    /**
     * Belongs to the RTCLoginInfo_ group. RTCScm_supply_password_or_file further down is an
     * unrelated key under a different prefix.
     */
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

    /**
     * No arguments. RTCScm_stream_not_provided further down has the same shape.
     */
    public static String RTCScm_snapshot_not_provided() {
        return holder.format("RTCScm_snapshot_not_provided");
    }

    public static Localizable _RTCScm_snapshot_not_provided() {
        return new Localizable(holder, "RTCScm_snapshot_not_provided");
    }

    /**
     * One argument. An empty String as arg0 makes {0} disappear from the output, while null prints
     * "null".
     */
    public static String RTCScm_empty_resolved_snapshot_name(Object arg0) {
        return holder.format("RTCScm_empty_resolved_snapshot_name", arg0);
    }

    public static Localizable _RTCScm_empty_resolved_snapshot_name(Object arg0) {
        return new Localizable(holder, "RTCScm_empty_resolved_snapshot_name", arg0);
    }

    /**
     * The 2 suffix marks a three-argument entry. The unsuffixed
     * BuildToolkitVersionTask_unable_to_fetch_version_details_for further down takes two.
     */
    public static String BuildToolkitVersionTask_unable_to_fetch_version_details_for2(Object arg0, Object arg1, Object arg2) {
        return holder.format("BuildToolkitVersionTask_unable_to_fetch_version_details_for2", arg0, arg1, arg2);
    }

    public static Localizable _BuildToolkitVersionTask_unable_to_fetch_version_details_for2(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "BuildToolkitVersionTask_unable_to_fetch_version_details_for2", arg0, arg1, arg2);
    }

    /**
     * Two arguments, one more than the suffixed
     * RTCBuildDefinitionDetailsTask_unable_to_fetch_details2 above.
     */
    public static String RTCBuildDefinitionDetailsTask_unable_to_fetch_details(Object arg0, Object arg1) {
        return holder.format("RTCBuildDefinitionDetailsTask_unable_to_fetch_details", arg0, arg1);
    }

    public static Localizable _RTCBuildDefinitionDetailsTask_unable_to_fetch_details(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCBuildDefinitionDetailsTask_unable_to_fetch_details", arg0, arg1);
    }

    public static String RTCBuildStep_display_message() {
        return holder.format("RTCBuildStep_display_message");
    }

    public static Localizable _RTCBuildStep_display_message() {
        return new Localizable(holder, "RTCBuildStep_display_message");
    }

    public static String RTCPostBuildDeliverPublisher_post_build_deliver_title() {
        return holder.format("RTCPostBuildDeliverPublisher_post_build_deliver_title");
    }

    public static Localizable _RTCPostBuildDeliverPublisher_post_build_deliver_title() {
        return new Localizable(holder, "RTCPostBuildDeliverPublisher_post_build_deliver_title");
    }

    /**
     * Plain form of the component-search response keys; like the in_stream and in_workspace
     * variants it takes two arguments.
     */
    public static String RTCFacadeFacade_unexpected_search_components_response(Object arg0, Object arg1) {
        return holder.format("RTCFacadeFacade_unexpected_search_components_response", arg0, arg1);
    }

    public static Localizable _RTCFacadeFacade_unexpected_search_components_response(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCFacadeFacade_unexpected_search_components_response", arg0, arg1);
    }

    /**
     * No arguments; a fixed text entry read by this literal alone.
     */
    public static String Metronome_Unable_To_Write_MetronomeFile() {
        return holder.format("Metronome_Unable_To_Write_MetronomeFile");
    }

    public static Localizable _Metronome_Unable_To_Write_MetronomeFile() {
        return new Localizable(holder, "Metronome_Unable_To_Write_MetronomeFile");
    }

    public static String RTCScm_missing_build_tool() {
        return holder.format("RTCScm_missing_build_tool");
    }

    public static Localizable _RTCScm_missing_build_tool() {
        return new Localizable(holder, "RTCScm_missing_build_tool");
    }

    /**
     * One argument. RTCScm_password_file_not_found above has the same shape.
     */
    public static String RTCScm_password_file_is_directory(Object arg0) {
        return holder.format("RTCScm_password_file_is_directory", arg0);
    }

    public static Localizable _RTCScm_password_file_is_directory(Object arg0) {
        return new Localizable(holder, "RTCScm_password_file_is_directory", arg0);
    }

    public static String ListLogsStep_error(Object arg0, Object arg1) {
        return holder.format("ListLogsStep_error", arg0, arg1);
    }

    public static Localizable _ListLogsStep_error(Object arg0, Object arg1) {
        return new Localizable(holder, "ListLogsStep_error", arg0, arg1);
    }

    /**
     * Sibling of Helper_file_not_found; both take one argument and are read by their own literals.
     */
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

    public static String RTCPostBuildDeliverPublisher_unable_to_retrieve_log(Object arg0) {
        return holder.format("RTCPostBuildDeliverPublisher_unable_to_retrieve_log", arg0);
    }

    public static Localizable _RTCPostBuildDeliverPublisher_unable_to_retrieve_log(Object arg0) {
        return new Localizable(holder, "RTCPostBuildDeliverPublisher_unable_to_retrieve_log", arg0);
    }

    /**
     * One argument, while RTCScm_connect_success takes none.
     */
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

    /**
     * No arguments. Helper_file_item_id_or_name_required further down has the same shape.
     */
    public static String Helper_component_id_or_name_required() {
        return holder.format("Helper_component_id_or_name_required");
    }

    public static Localizable _Helper_component_id_or_name_required() {
        return new Localizable(holder, "Helper_component_id_or_name_required");
    }

    /**
     * Dotted literal with one argument. A count passed as a Number is locale-grouped, so 2048
     * renders as "2,048" in English.
     */
    public static String RTCChangeLogChangeSetEntry_too_many_changes(Object arg0) {
        return holder.format("RTCChangeLogChangeSetEntry.too_many_changes", arg0);
    }

    public static Localizable _RTCChangeLogChangeSetEntry_too_many_changes(Object arg0) {
        return new Localizable(holder, "RTCChangeLogChangeSetEntry.too_many_changes", arg0);
    }

    /**
     * Argument-free, while RTCChangeLogComponentEntry.dropped_component and
     * RTCChangeLogComponentEntry.added_component take one argument each.
     */
    public static String RTCChangeLogComponentEntry_deleted_the_component() {
        return holder.format("RTCChangeLogComponentEntry.deleted_the_component");
    }

    public static Localizable _RTCChangeLogComponentEntry_deleted_the_component() {
        return new Localizable(holder, "RTCChangeLogComponentEntry.deleted_the_component");
    }

    public static String RequestBuildStep_interrupted(Object arg0, Object arg1) {
        return holder.format("RequestBuildStep_interrupted", arg0, arg1);
    }

    public static Localizable _RequestBuildStep_interrupted(Object arg0, Object arg1) {
        return new Localizable(holder, "RequestBuildStep_interrupted", arg0, arg1);
    }

    /**
     * Three arguments by position, as in the other error_parsing response keys.
     */
    public static String RTCFacadeFacade_error_parsing_search_versionable_response(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCFacadeFacade_error_parsing_search_versionable_response", arg0, arg1, arg2);
    }

    public static Localizable _RTCFacadeFacade_error_parsing_search_versionable_response(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "RTCFacadeFacade_error_parsing_search_versionable_response", arg0, arg1, arg2);
    }

    /**
     * One argument. If a path object is passed, its toString output is what appears.
     */
    public static String RTCScm_generating_changelog_writing_to_file(Object arg0) {
        return holder.format("RTCScm_generating_changelog_writing_to_file", arg0);
    }

    public static Localizable _RTCScm_generating_changelog_writing_to_file(Object arg0) {
        return new Localizable(holder, "RTCScm_generating_changelog_writing_to_file", arg0);
    }

    public static String RTCRunListener_repo_workspace_delete_failure(Object arg0) {
        return holder.format("RTCRunListener_repo_workspace_delete_failure", arg0);
    }

    public static Localizable _RTCRunListener_repo_workspace_delete_failure(Object arg0) {
        return new Localizable(holder, "RTCRunListener_repo_workspace_delete_failure", arg0);
    }

    /**
     * No arguments. RTCScm_no_changes_found further down is the opposite entry with the same
     * shape.
     */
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

    /**
     * Takes one argument, unlike the step _error keys, which take two.
     */
    public static String MissingContext_error(Object arg0) {
        return holder.format("MissingContext_error", arg0);
    }

    public static Localizable _MissingContext_error(Object arg0) {
        return new Localizable(holder, "MissingContext_error", arg0);
    }

    /**
     * The RTCFacadeFacade_build_definition_missing_ keys in this class all take no arguments.
     */
    public static String RTCFacadeFacade_build_definition_missing_hudson_config() {
        return holder.format("RTCFacadeFacade_build_definition_missing_hudson_config");
    }

    public static Localizable _RTCFacadeFacade_build_definition_missing_hudson_config() {
        return new Localizable(holder, "RTCFacadeFacade_build_definition_missing_hudson_config");
    }

    /**
     * Stream form of the load-rule-not-found message; it takes three arguments, like the _ws form
     * above.
     */
    public static String RTCFacadeFacade_load_rule_file_not_found_stream(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCFacadeFacade_load_rule_file_not_found_stream", arg0, arg1, arg2);
    }

    public static Localizable _RTCFacadeFacade_load_rule_file_not_found_stream(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "RTCFacadeFacade_load_rule_file_not_found_stream", arg0, arg1, arg2);
    }

    /**
     * Three arguments, one more than RTCScm_buildtoolkit_version_on_master.
     */
    public static String RTCScm_buildtoolkit_version_on_node(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCScm_buildtoolkit_version_on_node", arg0, arg1, arg2);
    }

    public static Localizable _RTCScm_buildtoolkit_version_on_node(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "RTCScm_buildtoolkit_version_on_node", arg0, arg1, arg2);
    }

    public static String HttpUtils_PUT_failed(Object arg0, Object arg1) {
        return holder.format("HttpUtils_PUT_failed", arg0, arg1);
    }

    public static Localizable _HttpUtils_PUT_failed(Object arg0, Object arg1) {
        return new Localizable(holder, "HttpUtils_PUT_failed", arg0, arg1);
    }

    /**
     * Dotted literal with no arguments. moved, moved_modified, deleted and added are separate
     * entries of the same shape.
     */
    public static String RTCChangeLogChangeSetEntry_modified() {
        return holder.format("RTCChangeLogChangeSetEntry.modified");
    }

    public static Localizable _RTCChangeLogChangeSetEntry_modified() {
        return new Localizable(holder, "RTCChangeLogChangeSetEntry.modified");
    }

    /**
     * One argument; read by this literal only.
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

    public static String DownloadLogStep_interrupted(Object arg0, Object arg1) {
        return holder.format("DownloadLogStep_interrupted", arg0, arg1);
    }

    public static Localizable _DownloadLogStep_interrupted(Object arg0, Object arg1) {
        return new Localizable(holder, "DownloadLogStep_interrupted", arg0, arg1);
    }

    /**
     * No arguments. RTCLoginInfo_password_ignored and the two both_supplied keys are separate
     * entries.
     */
    public static String RTCLoginInfo_password_file_ignored() {
        return holder.format("RTCLoginInfo_password_file_ignored");
    }

    public static Localizable _RTCLoginInfo_password_file_ignored() {
        return new Localizable(holder, "RTCLoginInfo_password_file_ignored");
    }

    /**
     * No arguments; fixed text.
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

    /**
     * Combined key, separate from both RTCFacadeFacade_build_definition_missing_build_engine and
     * the ..._missing_hudson_config key.
     */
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
     * The no_global_build_toolkit series (unsuffixed, 2 and 3) all take one argument.
     */
    public static String RTCScm_no_global_build_toolkit(Object arg0) {
        return holder.format("RTCScm_no_global_build_toolkit", arg0);
    }

    public static Localizable _RTCScm_no_global_build_toolkit(Object arg0) {
        return new Localizable(holder, "RTCScm_no_global_build_toolkit", arg0);
    }

    public static String ListLogsStep_interrupted(Object arg0, Object arg1) {
        return holder.format("ListLogsStep_interrupted", arg0, arg1);
    }

    public static Localizable _ListLogsStep_interrupted(Object arg0, Object arg1) {
        return new Localizable(holder, "ListLogsStep_interrupted", arg0, arg1);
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
     * No arguments. RTCLoginInfo_both_supplied_password_ignored further down is the other
     * both_supplied entry.
     */
    public static String RTCLoginInfo_both_supplied_password_file_used() {
        return holder.format("RTCLoginInfo_both_supplied_password_file_used");
    }

    public static Localizable _RTCLoginInfo_both_supplied_password_file_used() {
        return new Localizable(holder, "RTCLoginInfo_both_supplied_password_file_used");
    }

    /**
     * One argument; an enum passed here appears through its toString.
     */
    public static String RTCFacadeFacade_build_termination_status_incomplete(Object arg0) {
        return holder.format("RTCFacadeFacade_build_termination_status_incomplete", arg0);
    }

    public static Localizable _RTCFacadeFacade_build_termination_status_incomplete(Object arg0) {
        return new Localizable(holder, "RTCFacadeFacade_build_termination_status_incomplete", arg0);
    }

    /**
     * One argument, the fewest among the buildtoolkit_version keys.
     */
    public static String RTCScm_buildtoolkit_version_master_failure(Object arg0) {
        return holder.format("RTCScm_buildtoolkit_version_master_failure", arg0);
    }

    public static Localizable _RTCScm_buildtoolkit_version_master_failure(Object arg0) {
        return new Localizable(holder, "RTCScm_buildtoolkit_version_master_failure", arg0);
    }

    public static String RTCScm_path_to_load_rule_file_toolkit_required() {
        return holder.format("RTCScm_path_to_load_rule_file_toolkit_required");
    }

    public static Localizable _RTCScm_path_to_load_rule_file_toolkit_required() {
        return new Localizable(holder, "RTCScm_path_to_load_rule_file_toolkit_required");
    }

    /**
     * Dotted literal with one argument.
     */
    public static String RTCChangeLogComponentEntry_dropped_component(Object arg0) {
        return holder.format("RTCChangeLogComponentEntry.dropped_component", arg0);
    }

    public static Localizable _RTCChangeLogComponentEntry_dropped_component(Object arg0) {
        return new Localizable(holder, "RTCChangeLogComponentEntry.dropped_component", arg0);
    }

    /**
     * One argument. Braces inside the argument are inserted as plain text, not read as
     * placeholders, because arguments are never re-parsed as patterns.
     */
    public static String RTCBuildStep_file_name_pattern_invalid(Object arg0) {
        return holder.format("RTCBuildStep_file_name_pattern_invalid", arg0);
    }

    public static Localizable _RTCBuildStep_file_name_pattern_invalid(Object arg0) {
        return new Localizable(holder, "RTCBuildStep_file_name_pattern_invalid", arg0);
    }

    public static String RTCFacadeFacade_checking_incoming_changes_for(Object arg0) {
        return holder.format("RTCFacadeFacade_checking_incoming_changes_for", arg0);
    }

    public static Localizable _RTCFacadeFacade_checking_incoming_changes_for(Object arg0) {
        return new Localizable(holder, "RTCFacadeFacade_checking_incoming_changes_for", arg0);
    }

    /**
     * One argument. RTCScm_no_build_toolkit2 further down is the suffixed sibling.
     */
    public static String RTCScm_no_build_toolkit(Object arg0) {
        return holder.format("RTCScm_no_build_toolkit", arg0);
    }

    public static Localizable _RTCScm_no_build_toolkit(Object arg0) {
        return new Localizable(holder, "RTCScm_no_build_toolkit", arg0);
    }

    /**
     * Three arguments. The _stream counterpart further down has the same shape.
     */
    public static String RTCFacadeFacade_load_rule_file_with_id_not_found_ws(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCFacadeFacade_load_rule_file_with_id_not_found_ws", arg0, arg1, arg2);
    }

    public static Localizable _RTCFacadeFacade_load_rule_file_with_id_not_found_ws(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "RTCFacadeFacade_load_rule_file_with_id_not_found_ws", arg0, arg1, arg2);
    }

    public static String RTCFacadeFacade_error_parsing_search_components_response(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCFacadeFacade_error_parsing_search_components_response", arg0, arg1, arg2);
    }

    public static Localizable _RTCFacadeFacade_error_parsing_search_components_response(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "RTCFacadeFacade_error_parsing_search_components_response", arg0, arg1, arg2);
    }

    /**
     * Two arguments. RTCFacadeFacade_unexpected_build_state_put_response at the end of the class
     * is a separate entry.
     */
    public static String RTCFacadeFacade_unexpected_build_state_response(Object arg0, Object arg1) {
        return holder.format("RTCFacadeFacade_unexpected_build_state_response", arg0, arg1);
    }

    public static Localizable _RTCFacadeFacade_unexpected_build_state_response(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCFacadeFacade_unexpected_build_state_response", arg0, arg1);
    }

    /**
     * Separate from RTCBuildToolInstallation_toolkit_not_directory further down; the literals
     * differ, so each must exist in the bundle under exactly its own spelling.
     */
    public static String RTCBuildToolInstallation_not_tookit_directory() {
        return holder.format("RTCBuildToolInstallation_not_tookit_directory");
    }

    public static Localizable _RTCBuildToolInstallation_not_tookit_directory() {
        return new Localizable(holder, "RTCBuildToolInstallation_not_tookit_directory");
    }

    /**
     * Three arguments by position; if the text is used as a stored comment it keeps the locale
     * current at this call.
     */
    public static String RTCScm_temporary_workspace_comment(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCScm_temporary_workspace_comment", arg0, arg1, arg2);
    }

    public static Localizable _RTCScm_temporary_workspace_comment(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "RTCScm_temporary_workspace_comment", arg0, arg1, arg2);
    }

    /**
     * Three arguments, filled by position.
     */
    public static String RTCPostBuildDeliverPublisher_incompatible_server_version(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCPostBuildDeliverPublisher_incompatible_server_version", arg0, arg1, arg2);
    }

    public static Localizable _RTCPostBuildDeliverPublisher_incompatible_server_version(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "RTCPostBuildDeliverPublisher_incompatible_server_version", arg0, arg1, arg2);
    }

    public static String GenerateChangelog_interrupted(Object arg0, Object arg1) {
        return holder.format("GenerateChangelog_interrupted", arg0, arg1);
    }

    public static Localizable _GenerateChangelog_interrupted(Object arg0, Object arg1) {
        return new Localizable(holder, "GenerateChangelog_interrupted", arg0, arg1);
    }

    /**
     * Dotted literal, no arguments.
     */
    public static String RTCChangeLogChangeSetEntry_moved() {
        return holder.format("RTCChangeLogChangeSetEntry.moved");
    }

    public static Localizable _RTCChangeLogChangeSetEntry_moved() {
        return new Localizable(holder, "RTCChangeLogChangeSetEntry.moved");
    }

    public static String RetrieveWorkspaceDetails_build_workspace_error(Object arg0, Object arg1) {
        return holder.format("RetrieveWorkspaceDetails_build_workspace_error", arg0, arg1);
    }

    public static Localizable _RetrieveWorkspaceDetails_build_workspace_error(Object arg0, Object arg1) {
        return new Localizable(holder, "RetrieveWorkspaceDetails_build_workspace_error", arg0, arg1);
    }

    /**
     * Two arguments, one more than RTCFacadeFacade_component_with_name_not_found.
     */
    public static String RTCFacadeFacade_component_with_name_not_found_ws(Object arg0, Object arg1) {
        return holder.format("RTCFacadeFacade_component_with_name_not_found_ws", arg0, arg1);
    }

    public static Localizable _RTCFacadeFacade_component_with_name_not_found_ws(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCFacadeFacade_component_with_name_not_found_ws", arg0, arg1);
    }

    /**
     * Last of the no_global_build_toolkit series, with one argument.
     */
    public static String RTCScm_no_global_build_toolkit3(Object arg0) {
        return holder.format("RTCScm_no_global_build_toolkit3", arg0);
    }

    public static Localizable _RTCScm_no_global_build_toolkit3(Object arg0) {
        return new Localizable(holder, "RTCScm_no_global_build_toolkit3", arg0);
    }

    /**
     * No arguments. RTCBuildStep_missing_build_states near the top is a different key.
     */
    public static String RTCBuildStep_buildStates_required() {
        return holder.format("RTCBuildStep_buildStates_required");
    }

    public static Localizable _RTCBuildStep_buildStates_required() {
        return new Localizable(holder, "RTCBuildStep_buildStates_required");
    }

    public static String RTCScm_no_global_build_toolkit2(Object arg0) {
        return holder.format("RTCScm_no_global_build_toolkit2", arg0);
    }

    public static Localizable _RTCScm_no_global_build_toolkit2(Object arg0) {
        return new Localizable(holder, "RTCScm_no_global_build_toolkit2", arg0);
    }

    /**
     * Stream form of the not-a-file load rule message, with three arguments.
     */
    public static String RTCFacadeFacade_load_rule_not_a_file_stream(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCFacadeFacade_load_rule_not_a_file_stream", arg0, arg1, arg2);
    }

    public static Localizable _RTCFacadeFacade_load_rule_not_a_file_stream(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "RTCFacadeFacade_load_rule_not_a_file_stream", arg0, arg1, arg2);
    }

    public static String RTCFacadeFacade_error_extract_server_version() {
        return holder.format("RTCFacadeFacade_error_extract_server_version");
    }

    public static Localizable _RTCFacadeFacade_error_extract_server_version() {
        return new Localizable(holder, "RTCFacadeFacade_error_extract_server_version");
    }

    /**
     * No arguments, under the RTCScm_ prefix rather than RTCLoginInfo_.
     */
    public static String RTCScm_supply_password_or_file() {
        return holder.format("RTCScm_supply_password_or_file");
    }

    public static Localizable _RTCScm_supply_password_or_file() {
        return new Localizable(holder, "RTCScm_supply_password_or_file");
    }

    public static String RTCBuildStep_missing_buildResultUUID() {
        return holder.format("RTCBuildStep_missing_buildResultUUID");
    }

    public static Localizable _RTCBuildStep_missing_buildResultUUID() {
        return new Localizable(holder, "RTCBuildStep_missing_buildResultUUID");
    }

    /**
     * No arguments, while RTCBuildStep_invalid_waitBuildTimeout takes one.
     */
    public static String RTCBuildStep_waitBuildTimeout_required() {
        return holder.format("RTCBuildStep_waitBuildTimeout_required");
    }

    public static Localizable _RTCBuildStep_waitBuildTimeout_required() {
        return new Localizable(holder, "RTCBuildStep_waitBuildTimeout_required");
    }

    /**
     * No arguments. RTCRunListener_manually_abandon_build further down has the same shape.
     */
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

    public static String RetrieveSnapshotStep_error(Object arg0, Object arg1) {
        return holder.format("RetrieveSnapshotStep_error", arg0, arg1);
    }

    public static Localizable _RetrieveSnapshotStep_error(Object arg0, Object arg1) {
        return new Localizable(holder, "RetrieveSnapshotStep_error", arg0, arg1);
    }

    /**
     * Two arguments, one fewer than the suffixed _for2 key.
     */
    public static String BuildToolkitVersionTask_unable_to_fetch_version_details_for(Object arg0, Object arg1) {
        return holder.format("BuildToolkitVersionTask_unable_to_fetch_version_details_for", arg0, arg1);
    }

    public static Localizable _BuildToolkitVersionTask_unable_to_fetch_version_details_for(Object arg0, Object arg1) {
        return new Localizable(holder, "BuildToolkitVersionTask_unable_to_fetch_version_details_for", arg0, arg1);
    }

    /**
     * Unsuffixed member of the checkout failure series, with one argument.
     */
    public static String RTCScm_checkout_failure(Object arg0) {
        return holder.format("RTCScm_checkout_failure", arg0);
    }

    public static Localizable _RTCScm_checkout_failure(Object arg0) {
        return new Localizable(holder, "RTCScm_checkout_failure", arg0);
    }

    /**
     * Bundle keys are case-sensitive, so the capitalised final segment of this dotted literal must
     * match the bundle exactly.
     */
    public static String RTCChangeLogChangeSetEntry_NoChangesIsFun() {
        return holder.format("RTCChangeLogChangeSetEntry.NoChangesIsFun");
    }

    public static Localizable _RTCChangeLogChangeSetEntry_NoChangesIsFun() {
        return new Localizable(holder, "RTCChangeLogChangeSetEntry.NoChangesIsFun");
    }

    /**
     * Dotted RTCFacadeFactory key. RTCBuildToolInstallation_missing_toolkit is a different,
     * underscore-only key.
     */
    public static String RTCFacadeFactory_missing_toolkit() {
        return holder.format("RTCFacadeFactory.missing_toolkit");
    }

    public static Localizable _RTCFacadeFactory_missing_toolkit() {
        return new Localizable(holder, "RTCFacadeFactory.missing_toolkit");
    }

    /**
     * No arguments. The _parameterized_stream variant further down has the same shape.
     */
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

    /**
     * One argument; the only HttpUtils_ key besides HttpUtils_invalid_server that takes a single
     * argument.
     */
    public static String HttpUtils_item_not_found(Object arg0) {
        return holder.format("HttpUtils_item_not_found", arg0);
    }

    public static Localizable _HttpUtils_item_not_found(Object arg0) {
        return new Localizable(holder, "HttpUtils_item_not_found", arg0);
    }

    /**
     * No arguments; fixed text.
     */
    public static String RTCScm_build_initiated_by() {
        return holder.format("RTCScm_build_initiated_by");
    }

    public static Localizable _RTCScm_build_initiated_by() {
        return new Localizable(holder, "RTCScm_build_initiated_by");
    }

    /**
     * Dotted literal with one argument, unlike RTCChangeLogComponentEntry.added_the_component,
     * which takes none.
     */
    public static String RTCChangeLogComponentEntry_added_component(Object arg0) {
        return holder.format("RTCChangeLogComponentEntry.added_component", arg0);
    }

    public static Localizable _RTCChangeLogComponentEntry_added_component(Object arg0) {
        return new Localizable(holder, "RTCChangeLogComponentEntry.added_component", arg0);
    }

    /**
     * One argument. RTCBuildStep_no_task just below takes none.
     */
    public static String RTCBuildStep_invalid_task(Object arg0) {
        return holder.format("RTCBuildStep_invalid_task", arg0);
    }

    public static Localizable _RTCBuildStep_invalid_task(Object arg0) {
        return new Localizable(holder, "RTCBuildStep_invalid_task", arg0);
    }

    public static String ListArtifactsStep_error(Object arg0, Object arg1) {
        return holder.format("ListArtifactsStep_error", arg0, arg1);
    }

    public static Localizable _ListArtifactsStep_error(Object arg0, Object arg1) {
        return new Localizable(holder, "ListArtifactsStep_error", arg0, arg1);
    }

    public static String RTCBuildStep_no_task() {
        return holder.format("RTCBuildStep_no_task");
    }

    public static Localizable _RTCBuildStep_no_task() {
        return new Localizable(holder, "RTCBuildStep_no_task");
    }

    /**
     * No arguments, unlike RTCBuildCause_personal.
     */
    public static String RTCBuildCause_unknown_personal() {
        return holder.format("RTCBuildCause_unknown_personal");
    }

    public static Localizable _RTCBuildCause_unknown_personal() {
        return new Localizable(holder, "RTCBuildCause_unknown_personal");
    }

    /**
     * One argument, like RTCFacadeFacade_multiple_streams.
     */
    public static String RTCFacadeFacade_multiple_workspaces(Object arg0) {
        return holder.format("RTCFacadeFacade_multiple_workspaces", arg0);
    }

    public static Localizable _RTCFacadeFacade_multiple_workspaces(Object arg0) {
        return new Localizable(holder, "RTCFacadeFacade_multiple_workspaces", arg0);
    }

    /**
     * The numeric suffix does not give the argument count: _2 takes one argument and _1 just below
     * takes two.
     */
    public static String RTCBuildStep_invalid_build_states_2(Object arg0) {
        return holder.format("RTCBuildStep_invalid_build_states_2", arg0);
    }

    public static Localizable _RTCBuildStep_invalid_build_states_2(Object arg0) {
        return new Localizable(holder, "RTCBuildStep_invalid_build_states_2", arg0);
    }

    public static String RTCBuildStep_invalid_build_states_1(Object arg0, Object arg1) {
        return holder.format("RTCBuildStep_invalid_build_states_1", arg0, arg1);
    }

    public static Localizable _RTCBuildStep_invalid_build_states_1(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCBuildStep_invalid_build_states_1", arg0, arg1);
    }

    /**
     * Two arguments by position.
     */
    public static String RTCPostBuildDeliverPublisher_postbuild_deliver_success(Object arg0, Object arg1) {
        return holder.format("RTCPostBuildDeliverPublisher_postbuild_deliver_success", arg0, arg1);
    }

    public static Localizable _RTCPostBuildDeliverPublisher_postbuild_deliver_success(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCPostBuildDeliverPublisher_postbuild_deliver_success", arg0, arg1);
    }

    /**
     * Workspace counterpart of the _in_stream key; both take two arguments.
     */
    public static String RTCFacadeFacade_multiple_components_with_name_in_workspace(Object arg0, Object arg1) {
        return holder.format("RTCFacadeFacade_multiple_components_with_name_in_workspace", arg0, arg1);
    }

    public static Localizable _RTCFacadeFacade_multiple_components_with_name_in_workspace(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCFacadeFacade_multiple_components_with_name_in_workspace", arg0, arg1);
    }

    /**
     * One argument. Note the post_build spelling, which differs from the postbuild keys around it.
     */
    public static String RTCPostBuildDeliverPublisher_post_build_deliver_disabled(Object arg0) {
        return holder.format("RTCPostBuildDeliverPublisher_post_build_deliver_disabled", arg0);
    }

    public static Localizable _RTCPostBuildDeliverPublisher_post_build_deliver_disabled(Object arg0) {
        return new Localizable(holder, "RTCPostBuildDeliverPublisher_post_build_deliver_disabled", arg0);
    }

    /**
     * No arguments. RTCScm_team_area_exists near the top has the same shape.
     */
    public static String RTCScm_project_area_exists() {
        return holder.format("RTCScm_project_area_exists");
    }

    public static Localizable _RTCScm_project_area_exists() {
        return new Localizable(holder, "RTCScm_project_area_exists");
    }

    /**
     * One argument, unlike RTCScm_pollingonly_selected_skipping_accept_load.
     */
    public static String RTCScm_pollingonly_selected_generating_changelog(Object arg0) {
        return holder.format("RTCScm_pollingonly_selected_generating_changelog", arg0);
    }

    public static Localizable _RTCScm_pollingonly_selected_generating_changelog(Object arg0) {
        return new Localizable(holder, "RTCScm_pollingonly_selected_generating_changelog", arg0);
    }

    public static String RetrieveWorkspaceDetails_build_definition_error(Object arg0, Object arg1) {
        return holder.format("RetrieveWorkspaceDetails_build_definition_error", arg0, arg1);
    }

    public static Localizable _RetrieveWorkspaceDetails_build_definition_error(Object arg0, Object arg1) {
        return new Localizable(holder, "RetrieveWorkspaceDetails_build_definition_error", arg0, arg1);
    }

    /**
     * Three arguments; stream form of the with_id not-found key.
     */
    public static String RTCFacadeFacade_load_rule_file_with_id_not_found_stream(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCFacadeFacade_load_rule_file_with_id_not_found_stream", arg0, arg1, arg2);
    }

    public static Localizable _RTCFacadeFacade_load_rule_file_with_id_not_found_stream(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "RTCFacadeFacade_load_rule_file_with_id_not_found_stream", arg0, arg1, arg2);
    }

    /**
     * Unsuffixed member of the checking_for_changes failure series.
     */
    public static String RTCScm_checking_for_changes_failure(Object arg0) {
        return holder.format("RTCScm_checking_for_changes_failure", arg0);
    }

    public static Localizable _RTCScm_checking_for_changes_failure(Object arg0) {
        return new Localizable(holder, "RTCScm_checking_for_changes_failure", arg0);
    }

    /**
     * One argument; a list passed here is rendered through its toString.
     */
    public static String RTCBuildStep_build_states_repeated(Object arg0) {
        return holder.format("RTCBuildStep_build_states_repeated", arg0);
    }

    public static Localizable _RTCBuildStep_build_states_repeated(Object arg0) {
        return new Localizable(holder, "RTCBuildStep_build_states_repeated", arg0);
    }

    /**
     * Two arguments, unlike the argument-free
     * RTCPostBuildDeliverPublisher_postbuild_deliver_failure.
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

    /**
     * No arguments, like the other build_definition_missing keys.
     */
    public static String RTCFacadeFacade_build_definition_missing_jazz_scm_config() {
        return holder.format("RTCFacadeFacade_build_definition_missing_jazz_scm_config");
    }

    public static Localizable _RTCFacadeFacade_build_definition_missing_jazz_scm_config() {
        return new Localizable(holder, "RTCFacadeFacade_build_definition_missing_jazz_scm_config");
    }

    /**
     * No arguments; fixed text.
     */
    public static String RTCFacadeFacade_invalid_response_invoking_version_compatibility_service() {
        return holder.format("RTCFacadeFacade_invalid_response_invoking_version_compatibility_service");
    }

    public static Localizable _RTCFacadeFacade_invalid_response_invoking_version_compatibility_service() {
        return new Localizable(holder, "RTCFacadeFacade_invalid_response_invoking_version_compatibility_service");
    }

    /**
     * No arguments. RTCBuildCause_unknown_personal is a separate entry.
     */
    public static String RTCBuildCause_unknown() {
        return holder.format("RTCBuildCause_unknown");
    }

    public static Localizable _RTCBuildCause_unknown() {
        return new Localizable(holder, "RTCBuildCause_unknown");
    }

    public static String DownloadArtifactStep_interrupted(Object arg0, Object arg1) {
        return holder.format("DownloadArtifactStep_interrupted", arg0, arg1);
    }

    public static Localizable _DownloadArtifactStep_interrupted(Object arg0, Object arg1) {
        return new Localizable(holder, "DownloadArtifactStep_interrupted", arg0, arg1);
    }

    /**
     * One argument; read by this literal only.
     */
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

    /**
     * One of several display-name keys here, along with RTCRepositoryBrowser.display_name,
     * RTCScm_RTC_display_name and RTCBuildToolInstallation_RTC_display_name.
     */
    public static String RTCBuildResultAction_display_name() {
        return holder.format("RTCBuildResultAction_display_name");
    }

    public static Localizable _RTCBuildResultAction_display_name() {
        return new Localizable(holder, "RTCBuildResultAction_display_name");
    }

    /**
     * Three arguments, matching the other error_parsing keys.
     */
    public static String RTCFacadeFacade_error_parsing_search_workspaces_response(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCFacadeFacade_error_parsing_search_workspaces_response", arg0, arg1, arg2);
    }

    public static Localizable _RTCFacadeFacade_error_parsing_search_workspaces_response(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "RTCFacadeFacade_error_parsing_search_workspaces_response", arg0, arg1, arg2);
    }

    /**
     * Dotted key with one argument. RTCBuildToolInstallation_toolkit_not_found further down takes
     * none.
     */
    public static String RTCFacadeFactory_toolkit_not_found(Object arg0) {
        return holder.format("RTCFacadeFactory.toolkit_not_found", arg0);
    }

    public static Localizable _RTCFacadeFactory_toolkit_not_found(Object arg0) {
        return new Localizable(holder, "RTCFacadeFactory.toolkit_not_found", arg0);
    }

    /**
     * Workspace form of the with_id not-a-file message, with three arguments.
     */
    public static String RTCFacadeFacade_load_rule_with_id_not_a_file_ws(Object arg0, Object arg1, Object arg2) {
        return holder.format("RTCFacadeFacade_load_rule_with_id_not_a_file_ws", arg0, arg1, arg2);
    }

    public static Localizable _RTCFacadeFacade_load_rule_with_id_not_a_file_ws(Object arg0, Object arg1, Object arg2) {
        return new Localizable(holder, "RTCFacadeFacade_load_rule_with_id_not_a_file_ws", arg0, arg1, arg2);
    }

    /**
     * No arguments; sibling of RTCFacadeFacade_check_incoming_with_rest.
     */
    public static String RTCFacadeFacade_check_incoming_with_toolkit() {
        return holder.format("RTCFacadeFacade_check_incoming_with_toolkit");
    }

    public static Localizable _RTCFacadeFacade_check_incoming_with_toolkit() {
        return new Localizable(holder, "RTCFacadeFacade_check_incoming_with_toolkit");
    }

    /**
     * Dotted literal, no arguments.
     */
    public static String RTCChangeLogChangeSetEntry_deleted() {
        return holder.format("RTCChangeLogChangeSetEntry.deleted");
    }

    public static Localizable _RTCChangeLogChangeSetEntry_deleted() {
        return new Localizable(holder, "RTCChangeLogChangeSetEntry.deleted");
    }

    /**
     * Dotted literal, no arguments.
     */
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
     * The 2 suffix marks a two-argument entry. RTCFacadeFacade_starting_post_build_deliver further
     * down takes one.
     */
    public static String RTCFacadeFacade_starting_post_build_deliver2(Object arg0, Object arg1) {
        return holder.format("RTCFacadeFacade_starting_post_build_deliver2", arg0, arg1);
    }

    public static Localizable _RTCFacadeFacade_starting_post_build_deliver2(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCFacadeFacade_starting_post_build_deliver2", arg0, arg1);
    }

    /**
     * No arguments; fixed text.
     */
    public static String RTCBuildCause_scheduled() {
        return holder.format("RTCBuildCause_scheduled");
    }

    public static Localizable _RTCBuildCause_scheduled() {
        return new Localizable(holder, "RTCBuildCause_scheduled");
    }

    /**
     * No arguments; one of the display-name keys.
     */
    public static String RTCBuildToolInstallation_RTC_display_name() {
        return holder.format("RTCBuildToolInstallation_RTC_display_name");
    }

    public static Localizable _RTCBuildToolInstallation_RTC_display_name() {
        return new Localizable(holder, "RTCBuildToolInstallation_RTC_display_name");
    }

    /**
     * One argument. A URI object passed here appears through its toString.
     */
    public static String HttpUtils_invalid_server(Object arg0) {
        return holder.format("HttpUtils_invalid_server", arg0);
    }

    public static Localizable _HttpUtils_invalid_server(Object arg0) {
        return new Localizable(holder, "HttpUtils_invalid_server", arg0);
    }

    /**
     * Two arguments, one fewer than RTCScm_buildtoolkit_version_on_node.
     */
    public static String RTCScm_buildtoolkit_version_on_node_failure(Object arg0, Object arg1) {
        return holder.format("RTCScm_buildtoolkit_version_on_node_failure", arg0, arg1);
    }

    public static Localizable _RTCScm_buildtoolkit_version_on_node_failure(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCScm_buildtoolkit_version_on_node_failure", arg0, arg1);
    }

    /**
     * No arguments; fixed text.
     */
    public static String RTCScm_stream_not_provided() {
        return holder.format("RTCScm_stream_not_provided");
    }

    public static Localizable _RTCScm_stream_not_provided() {
        return new Localizable(holder, "RTCScm_stream_not_provided");
    }

    /**
     * No arguments; fixed text.
     */
    public static String RTCScm_timeout_required() {
        return holder.format("RTCScm_timeout_required");
    }

    public static Localizable _RTCScm_timeout_required() {
        return new Localizable(holder, "RTCScm_timeout_required");
    }

    /**
     * Dotted literal with no arguments.
     */
    public static String RTCChangeLogComponentEntry_added_the_component() {
        return holder.format("RTCChangeLogComponentEntry.added_the_component");
    }

    public static Localizable _RTCChangeLogComponentEntry_added_the_component() {
        return new Localizable(holder, "RTCChangeLogComponentEntry.added_the_component");
    }

    /**
     * No arguments, unlike the suffixed skipped2 key.
     */
    public static String RTCPostBuildDeliverPublisher_postbuild_deliver_skipped() {
        return holder.format("RTCPostBuildDeliverPublisher_postbuild_deliver_skipped");
    }

    public static Localizable _RTCPostBuildDeliverPublisher_postbuild_deliver_skipped() {
        return new Localizable(holder, "RTCPostBuildDeliverPublisher_postbuild_deliver_skipped");
    }

    /**
     * One argument.
     */
    public static String RTCFacadeFacade_starting_post_build_deliver(Object arg0) {
        return holder.format("RTCFacadeFacade_starting_post_build_deliver", arg0);
    }

    public static Localizable _RTCFacadeFacade_starting_post_build_deliver(Object arg0) {
        return new Localizable(holder, "RTCFacadeFacade_starting_post_build_deliver", arg0);
    }

    /**
     * One argument.
     */
    public static String RTCFacadeFacade_multiple_streams(Object arg0) {
        return holder.format("RTCFacadeFacade_multiple_streams", arg0);
    }

    public static Localizable _RTCFacadeFacade_multiple_streams(Object arg0) {
        return new Localizable(holder, "RTCFacadeFacade_multiple_streams", arg0);
    }

    /**
     * No arguments. RTCBuildStep_missing_credentials is a different key.
     */
    public static String RTCScm_credentials_required() {
        return holder.format("RTCScm_credentials_required");
    }

    public static Localizable _RTCScm_credentials_required() {
        return new Localizable(holder, "RTCScm_credentials_required");
    }

    /**
     * No arguments, unlike the dotted RTCFacadeFactory.toolkit_not_found.
     */
    public static String RTCBuildToolInstallation_toolkit_not_found() {
        return holder.format("RTCBuildToolInstallation_toolkit_not_found");
    }

    public static Localizable _RTCBuildToolInstallation_toolkit_not_found() {
        return new Localizable(holder, "RTCBuildToolInstallation_toolkit_not_found");
    }

    /**
     * Case-sensitive literal ending in uppercase JTS.
     */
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

    /**
     * No arguments, while the checking_for_changes failure keys take one.
     */
    public static String RTCScm_checking_for_changes() {
        return holder.format("RTCScm_checking_for_changes");
    }

    public static Localizable _RTCScm_checking_for_changes() {
        return new Localizable(holder, "RTCScm_checking_for_changes");
    }

    /**
     * Separate from RTCBuildToolInstallation_not_tookit_directory; each literal is read only as
     * spelled.
     */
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

    /**
     * Dotted literal with one argument. An exception passed here appears through its toString.
     */
    public static String RTCFacadeFactory_scan_error(Object arg0) {
        return holder.format("RTCFacadeFactory.scan_error", arg0);
    }

    public static Localizable _RTCFacadeFactory_scan_error(Object arg0) {
        return new Localizable(holder, "RTCFacadeFactory.scan_error", arg0);
    }

    /**
     * Dotted literal, no arguments.
     */
    public static String RTCChangeLogChangeSetEntry_moved_modified() {
        return holder.format("RTCChangeLogChangeSetEntry.moved_modified");
    }

    public static Localizable _RTCChangeLogChangeSetEntry_moved_modified() {
        return new Localizable(holder, "RTCChangeLogChangeSetEntry.moved_modified");
    }

    /**
     * No arguments, so any limit shown in the text comes from the bundle entry and not from the
     * caller.
     */
    public static String RTCBuildStep_maxResults_invalid_value_greater_than_2048() {
        return holder.format("RTCBuildStep_maxResults_invalid_value_greater_than_2048");
    }

    public static Localizable _RTCBuildStep_maxResults_invalid_value_greater_than_2048() {
        return new Localizable(holder, "RTCBuildStep_maxResults_invalid_value_greater_than_2048");
    }

    /**
     * No arguments.
     */
    public static String RTCLoginInfo_both_supplied_password_ignored() {
        return holder.format("RTCLoginInfo_both_supplied_password_ignored");
    }

    public static Localizable _RTCLoginInfo_both_supplied_password_ignored() {
        return new Localizable(holder, "RTCLoginInfo_both_supplied_password_ignored");
    }

    /**
     * One argument, unlike the _no_scm variant.
     */
    public static String RTCRunListener_build_result_not_completed(Object arg0) {
        return holder.format("RTCRunListener_build_result_not_completed", arg0);
    }

    public static Localizable _RTCRunListener_build_result_not_completed(Object arg0) {
        return new Localizable(holder, "RTCRunListener_build_result_not_completed", arg0);
    }

    /**
     * No arguments.
     */
    public static String RTCRunListener_manually_abandon_build() {
        return holder.format("RTCRunListener_manually_abandon_build");
    }

    public static Localizable _RTCRunListener_manually_abandon_build() {
        return new Localizable(holder, "RTCRunListener_manually_abandon_build");
    }

    /**
     * No arguments.
     */
    public static String RTCScm_build_toolkit_required_to_validate_snapshot() {
        return holder.format("RTCScm_build_toolkit_required_to_validate_snapshot");
    }

    public static Localizable _RTCScm_build_toolkit_required_to_validate_snapshot() {
        return new Localizable(holder, "RTCScm_build_toolkit_required_to_validate_snapshot");
    }

    /**
     * Two arguments; a separate entry from RTCFacadeFacade_unexpected_build_state_response.
     */
    public static String RTCFacadeFacade_unexpected_build_state_put_response(Object arg0, Object arg1) {
        return holder.format("RTCFacadeFacade_unexpected_build_state_put_response", arg0, arg1);
    }

    /**
     * Keeps both arguments for substitution at render time.
     */
    public static Localizable _RTCFacadeFacade_unexpected_build_state_put_response(Object arg0, Object arg1) {
        return new Localizable(holder, "RTCFacadeFacade_unexpected_build_state_put_response", arg0, arg1);
    }

}
// CHECKSTYLE:ON
