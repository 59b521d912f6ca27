/*
 * Turns message keys into display text for the plugin's log lines, validation errors, change-log
 * entries and labels. Each key has two static accessors. The plain one formats the text at once.
 * The underscore-prefixed one returns a Localizable that keeps the holder, key and arguments, so
 * the text can be rendered later for a locale chosen then. Both kinds share the single holder
 * field and pass the caller's arguments, in order, as the pattern's numbered placeholders. There
 * is no other state, so calls may come in any order and from any thread.
 */
package com.ibm.team.build.internal.hjplugin;

import org.jvnet.localizer.Localizable;
import org.jvnet.localizer.ResourceBundleHolder;

/**
 * Every member is static. The key string inside each body decides which bundle entry is read, not
 * the method name. Renaming a method leaves lookup unchanged, while editing a key string changes
 * which entry is read.
 */
public class Messages {
	/**
	 * Bound to this class, so the bundle is located by this class's name and package. It is
	 * created once when the class loads and shared by every immediate and deferred accessor below.
	 */
	private static final ResourceBundleHolder holder = ResourceBundleHolder.get(Messages.class);

	/**
	 * The single argument fills placeholder {0} through MessageFormat. For example, if the entry
	 * read "Cannot find {0}", passing "/opt/tk" yields "Cannot find /opt/tk". A null argument is
	 * rendered as the text "null".
	 */
	public static String RTCScm_no_build_toolkit(Object arg1) {
		return holder.format("RTCScm_no_build_toolkit", new Object[] { arg1 });
	}

	/**
	 * Nothing is formatted here. The returned object stores the same key and a one-element array,
	 * and builds the text only when its toString is called. A caller can therefore hold it and
	 * render it for a locale picked later.
	 */
	public static org.jvnet.localizer.Localizable _RTCScm_no_build_toolkit(Object arg1) {
		return new org.jvnet.localizer.Localizable(holder, "RTCScm_no_build_toolkit", new Object[] { arg1 });
	}

	/**
	 * Keys without parameters still pass an empty array. If the entry contained a placeholder such
	 * as {0}, MessageFormat would leave it in the output literally as "{0}" rather than fail.
	 */
	public static String RTCScm_changes_found() {
		return holder.format("RTCScm_changes_found", new Object[] { });
	}

	/**
	 * Deferred twin of the no-argument accessor above. Each call builds a new Localizable with its
	 * own empty array, so the result holds no shared mutable state.
	 */
	public static org.jvnet.localizer.Localizable _RTCScm_changes_found() {
		return new org.jvnet.localizer.Localizable(holder, "RTCScm_changes_found", new Object[] { });
	}

	/**
	 * The argument is rendered by MessageFormat according to its type. Strings are inserted as
	 * they are, Numbers and Dates use locale formats, and other objects use their toString.
	 */
	public static String RTCBuildCause_personal(Object arg1) {
		return holder.format("RTCBuildCause_personal", new Object[] { arg1 });
	}

	public static org.jvnet.localizer.Localizable _RTCBuildCause_personal(Object arg1) {
		return new org.jvnet.localizer.Localizable(holder, "RTCBuildCause_personal", new Object[] { arg1 });
	}

	/**
	 * The key contains a dot where the method name has an underscore. Lookup uses the dotted
	 * string exactly, so a bundle entry spelled with an underscore would be a different key.
	 */
	public static String RTCFacadeFactory_scan_error(Object arg1) {
		return holder.format("RTCFacadeFactory.scan_error", new Object[] { arg1 });
	}

	/**
	 * Same dotted key as the immediate accessor just above. Keep the two strings identical, or the
	 * deferred and immediate texts would come from different entries.
	 */
	public static org.jvnet.localizer.Localizable _RTCFacadeFactory_scan_error(Object arg1) {
		return new org.jvnet.localizer.Localizable(holder, "RTCFacadeFactory.scan_error", new Object[] { arg1 });
	}

	/**
	 * Shares the underscore-style key form with the other build-cause messages. Only the three
	 * entries from this class with a dotted prefix differ.
	 */
	public static String RTCBuildCause_requested(Object arg1) {
		return holder.format("RTCBuildCause_requested", new Object[] { arg1 });
	}

	public static org.jvnet.localizer.Localizable _RTCBuildCause_requested(Object arg1) {
		return new org.jvnet.localizer.Localizable(holder, "RTCBuildCause_requested", new Object[] { arg1 });
	}

	/**
	 * Another dotted key. Every key starting with the change-log component prefix in this class
	 * uses a dot, so the matching bundle entries must keep it.
	 */
	public static String RTCChangeLogComponentEntry_added_component(Object arg1) {
		return holder.format("RTCChangeLogComponentEntry.added_component", new Object[] { arg1 });
	}

	public static org.jvnet.localizer.Localizable _RTCChangeLogComponentEntry_added_component(Object arg1) {
		return new org.jvnet.localizer.Localizable(holder, "RTCChangeLogComponentEntry.added_component", new Object[] { arg1 });
	}

	/**
	 * No arguments are passed. Any wording must therefore sit entirely in the bundle entry for
	 * this key.
	 */
	public static String RTCBuildCause_scheduled() {
		return holder.format("RTCBuildCause_scheduled", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCBuildCause_scheduled() {
		return new org.jvnet.localizer.Localizable(holder, "RTCBuildCause_scheduled", new Object[] { });
	}

	/**
	 * Immediate form. Its result is plain text for the locale the library supplies at call time,
	 * so it cannot be re-rendered for another locale afterwards.
	 */
	public static String RTCRunListener_manually_abandon_build() {
		return holder.format("RTCRunListener_manually_abandon_build", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCRunListener_manually_abandon_build() {
		return new org.jvnet.localizer.Localizable(holder, "RTCRunListener_manually_abandon_build", new Object[] { });
	}

	/**
	 * No-argument key. Callers that need to append a name or id must concatenate it themselves,
	 * because nothing is substituted here.
	 */
	public static String RTCScm_build_initiated_by() {
		return holder.format("RTCScm_build_initiated_by", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCScm_build_initiated_by() {
		return new org.jvnet.localizer.Localizable(holder, "RTCScm_build_initiated_by", new Object[] { });
	}

	public static String RTCScm_no_changes_found() {
		return holder.format("RTCScm_no_changes_found", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCScm_no_changes_found() {
		return new org.jvnet.localizer.Localizable(holder, "RTCScm_no_changes_found", new Object[] { });
	}

	/**
	 * Independent of the similarly named unknown-personal key further down. Each is a separate
	 * bundle entry with its own text.
	 */
	public static String RTCBuildCause_unknown() {
		return holder.format("RTCBuildCause_unknown", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCBuildCause_unknown() {
		return new org.jvnet.localizer.Localizable(holder, "RTCBuildCause_unknown", new Object[] { });
	}

	/**
	 * Label text for a tool installation entry. Like the other display-name keys it takes no
	 * arguments.
	 */
	public static String RTCBuildToolInstallation_RTC_display_name() {
		return holder.format("RTCBuildToolInstallation_RTC_display_name", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCBuildToolInstallation_RTC_display_name() {
		return new org.jvnet.localizer.Localizable(holder, "RTCBuildToolInstallation_RTC_display_name", new Object[] { });
	}

	/**
	 * One argument fills {0}. If several values were needed, the signature and array here would
	 * both have to grow to match the entry's placeholders.
	 */
	public static String RTCScm_link_creation_failure(Object arg1) {
		return holder.format("RTCScm_link_creation_failure", new Object[] { arg1 });
	}

	public static org.jvnet.localizer.Localizable _RTCScm_link_creation_failure(Object arg1) {
		return new org.jvnet.localizer.Localizable(holder, "RTCScm_link_creation_failure", new Object[] { arg1 });
	}

	/**
	 * Dotted key for the component change-log group. It takes no arguments, unlike the added and
	 * dropped component variants that take one.
	 */
	public static String RTCChangeLogComponentEntry_deleted_the_component() {
		return holder.format("RTCChangeLogComponentEntry.deleted_the_component", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCChangeLogComponentEntry_deleted_the_component() {
		return new org.jvnet.localizer.Localizable(holder, "RTCChangeLogComponentEntry.deleted_the_component", new Object[] { });
	}

	/**
	 * Toolkit validation message with no parameters. Compare the facade-factory toolkit messages,
	 * which use separate dotted keys.
	 */
	public static String RTCBuildToolInstallation_missing_toolkit() {
		return holder.format("RTCBuildToolInstallation_missing_toolkit", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCBuildToolInstallation_missing_toolkit() {
		return new org.jvnet.localizer.Localizable(holder, "RTCBuildToolInstallation_missing_toolkit", new Object[] { });
	}

	/**
	 * Plain validation text with no arguments. Each call formats the text anew rather than caching
	 * it.
	 */
	public static String RTCScm_timeout_required() {
		return holder.format("RTCScm_timeout_required", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCScm_timeout_required() {
		return new org.jvnet.localizer.Localizable(holder, "RTCScm_timeout_required", new Object[] { });
	}

	/**
	 * Dotted key with one argument in {0}. If a caller passes an Integer such as 1500, a bare {0}
	 * renders with digit grouping, for example "1,500" under an English locale.
	 */
	public static String RTCChangeLogChangeSetEntry_changes(Object arg1) {
		return holder.format("RTCChangeLogChangeSetEntry.changes", new Object[] { arg1 });
	}

	public static org.jvnet.localizer.Localizable _RTCChangeLogChangeSetEntry_changes(Object arg1) {
		return new org.jvnet.localizer.Localizable(holder, "RTCChangeLogChangeSetEntry.changes", new Object[] { arg1 });
	}

	/**
	 * Distinct from the facade-factory toolkit-not-found key at the end of the class. That one is
	 * dotted and takes a path argument, while this one takes none.
	 */
	public static String RTCBuildToolInstallation_toolkit_not_found() {
		return holder.format("RTCBuildToolInstallation_toolkit_not_found", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCBuildToolInstallation_toolkit_not_found() {
		return new org.jvnet.localizer.Localizable(holder, "RTCBuildToolInstallation_toolkit_not_found", new Object[] { });
	}

	/**
	 * The trailing digit makes this a separate key from the unnumbered variant above. Each
	 * numbered form reads its own entry and may word the argument differently.
	 */
	public static String RTCScm_no_build_toolkit2(Object arg1) {
		return holder.format("RTCScm_no_build_toolkit2", new Object[] { arg1 });
	}

	public static org.jvnet.localizer.Localizable _RTCScm_no_build_toolkit2(Object arg1) {
		return new org.jvnet.localizer.Localizable(holder, "RTCScm_no_build_toolkit2", new Object[] { arg1 });
	}

	/**
	 * Dotted key without arguments. It is separate from the other dotted no-changes key further
	 * down.
	 */
	public static String RTCChangeLogChangeSetEntry_no_changes() {
		return holder.format("RTCChangeLogChangeSetEntry.no_changes", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCChangeLogChangeSetEntry_no_changes() {
		return new org.jvnet.localizer.Localizable(holder, "RTCChangeLogChangeSetEntry.no_changes", new Object[] { });
	}

	public static String RTCScm_build_workspace_success() {
		return holder.format("RTCScm_build_workspace_success", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCScm_build_workspace_success() {
		return new org.jvnet.localizer.Localizable(holder, "RTCScm_build_workspace_success", new Object[] { });
	}

	/**
	 * Run-listener failure with one argument. The variant ending in 2 further down is a separate
	 * entry with its own single argument.
	 */
	public static String RTCRunListener_build_termination_failure(Object arg1) {
		return holder.format("RTCRunListener_build_termination_failure", new Object[] { arg1 });
	}

	public static org.jvnet.localizer.Localizable _RTCRunListener_build_termination_failure(Object arg1) {
		return new org.jvnet.localizer.Localizable(holder, "RTCRunListener_build_termination_failure", new Object[] { arg1 });
	}

	/**
	 * Takes no argument. By contrast, the added-component form earlier takes one, and the two read
	 * different entries.
	 */
	public static String RTCChangeLogComponentEntry_added_the_component() {
		return holder.format("RTCChangeLogComponentEntry.added_the_component", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCChangeLogComponentEntry_added_the_component() {
		return new org.jvnet.localizer.Localizable(holder, "RTCChangeLogComponentEntry.added_the_component", new Object[] { });
	}

	/**
	 * One argument goes into {0} of the dotted dropped-component entry. Passing a Date would be
	 * formatted with the locale's date style rather than its toString.
	 */
	public static String RTCChangeLogComponentEntry_dropped_component(Object arg1) {
		return holder.format("RTCChangeLogComponentEntry.dropped_component", new Object[] { arg1 });
	}

	public static org.jvnet.localizer.Localizable _RTCChangeLogComponentEntry_dropped_component(Object arg1) {
		return new org.jvnet.localizer.Localizable(holder, "RTCChangeLogComponentEntry.dropped_component", new Object[] { arg1 });
	}

	/**
	 * Validation text with no parameters. The supply-password key further down is separate and may
	 * differ in wording.
	 */
	public static String RTCScm_password_or_file_required() {
		return holder.format("RTCScm_password_or_file_required", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCScm_password_or_file_required() {
		return new org.jvnet.localizer.Localizable(holder, "RTCScm_password_or_file_required", new Object[] { });
	}

	/**
	 * The argument fills {0}. Callers can pass any object, and MessageFormat converts it for
	 * display as described earlier.
	 */
	public static String RTCScm_build_cause_determination_failure(Object arg1) {
		return holder.format("RTCScm_build_cause_determination_failure", new Object[] { arg1 });
	}

	public static org.jvnet.localizer.Localizable _RTCScm_build_cause_determination_failure(Object arg1) {
		return new org.jvnet.localizer.Localizable(holder, "RTCScm_build_cause_determination_failure", new Object[] { arg1 });
	}

	public static String RTCScm_checkout_started() {
		return holder.format("RTCScm_checkout_started", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCScm_checkout_started() {
		return new org.jvnet.localizer.Localizable(holder, "RTCScm_checkout_started", new Object[] { });
	}

	/**
	 * One argument in {0}. Keeping the immediate and deferred key strings identical keeps both
	 * paths showing the same text.
	 */
	public static String RTCRunListener_build_result_not_completed(Object arg1) {
		return holder.format("RTCRunListener_build_result_not_completed", new Object[] { arg1 });
	}

	public static org.jvnet.localizer.Localizable _RTCRunListener_build_result_not_completed(Object arg1) {
		return new org.jvnet.localizer.Localizable(holder, "RTCRunListener_build_result_not_completed", new Object[] { arg1 });
	}

	public static String RTCScm_build_definition_success() {
		return holder.format("RTCScm_build_definition_success", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCScm_build_definition_success() {
		return new org.jvnet.localizer.Localizable(holder, "RTCScm_build_definition_success", new Object[] { });
	}

	/**
	 * The numbered global-toolkit keys (unnumbered, 2 and 3) are three independent entries. Each
	 * takes exactly one argument.
	 */
	public static String RTCScm_no_global_build_toolkit3(Object arg1) {
		return holder.format("RTCScm_no_global_build_toolkit3", new Object[] { arg1 });
	}

	public static org.jvnet.localizer.Localizable _RTCScm_no_global_build_toolkit3(Object arg1) {
		return new org.jvnet.localizer.Localizable(holder, "RTCScm_no_global_build_toolkit3", new Object[] { arg1 });
	}

	/**
	 * Shares no entry with the facade-factory not-directory key, which is dotted and takes the
	 * path as {0}.
	 */
	public static String RTCBuildToolInstallation_toolkit_not_directory() {
		return holder.format("RTCBuildToolInstallation_toolkit_not_directory", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCBuildToolInstallation_toolkit_not_directory() {
		return new org.jvnet.localizer.Localizable(holder, "RTCBuildToolInstallation_toolkit_not_directory", new Object[] { });
	}

	public static String RTCScm_no_global_build_toolkit2(Object arg1) {
		return holder.format("RTCScm_no_global_build_toolkit2", new Object[] { arg1 });
	}

	public static org.jvnet.localizer.Localizable _RTCScm_no_global_build_toolkit2(Object arg1) {
		return new org.jvnet.localizer.Localizable(holder, "RTCScm_no_global_build_toolkit2", new Object[] { arg1 });
	}

	/**
	 * The checkout failure keys come as unnumbered, 2, 3 and 4. Each suffix selects its own entry,
	 * and all take one argument.
	 */
	public static String RTCScm_checkout_failure4(Object arg1) {
		return holder.format("RTCScm_checkout_failure4", new Object[] { arg1 });
	}

	public static org.jvnet.localizer.Localizable _RTCScm_checkout_failure4(Object arg1) {
		return new org.jvnet.localizer.Localizable(holder, "RTCScm_checkout_failure4", new Object[] { arg1 });
	}

	public static String RTCScm_checkout_failure3(Object arg1) {
		return holder.format("RTCScm_checkout_failure3", new Object[] { arg1 });
	}

	public static org.jvnet.localizer.Localizable _RTCScm_checkout_failure3(Object arg1) {
		return new org.jvnet.localizer.Localizable(holder, "RTCScm_checkout_failure3", new Object[] { arg1 });
	}

	/**
	 * Separate from the plain unknown key above. A caller choosing between them picks the entry,
	 * and no argument distinguishes the two.
	 */
	public static String RTCBuildCause_unknown_personal() {
		return holder.format("RTCBuildCause_unknown_personal", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCBuildCause_unknown_personal() {
		return new org.jvnet.localizer.Localizable(holder, "RTCBuildCause_unknown_personal", new Object[] { });
	}

	/**
	 * Dotted key with no arguments. The path-aware dotted toolkit messages below take the location
	 * as {0}.
	 */
	public static String RTCFacadeFactory_missing_toolkit() {
		return holder.format("RTCFacadeFactory.missing_toolkit", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCFacadeFactory_missing_toolkit() {
		return new org.jvnet.localizer.Localizable(holder, "RTCFacadeFactory.missing_toolkit", new Object[] { });
	}

	public static String RTCScm_checkout_failure2(Object arg1) {
		return holder.format("RTCScm_checkout_failure2", new Object[] { arg1 });
	}

	public static org.jvnet.localizer.Localizable _RTCScm_checkout_failure2(Object arg1) {
		return new org.jvnet.localizer.Localizable(holder, "RTCScm_checkout_failure2", new Object[] { arg1 });
	}

	/**
	 * The argument, such as a file path, fills {0}. A path string is inserted unchanged because
	 * MessageFormat does not reformat String arguments.
	 */
	public static String RTCScm_password_file_is_directory(Object arg1) {
		return holder.format("RTCScm_password_file_is_directory", new Object[] { arg1 });
	}

	public static org.jvnet.localizer.Localizable _RTCScm_password_file_is_directory(Object arg1) {
		return new org.jvnet.localizer.Localizable(holder, "RTCScm_password_file_is_directory", new Object[] { arg1 });
	}

	public static String RTCScm_password_file_not_found(Object arg1) {
		return holder.format("RTCScm_password_file_not_found", new Object[] { arg1 });
	}

	public static org.jvnet.localizer.Localizable _RTCScm_password_file_not_found(Object arg1) {
		return new org.jvnet.localizer.Localizable(holder, "RTCScm_password_file_not_found", new Object[] { arg1 });
	}

	/**
	 * Unnumbered checkout failure. It is independent of the numbered variants above despite the
	 * shared stem.
	 */
	public static String RTCScm_checkout_failure(Object arg1) {
		return holder.format("RTCScm_checkout_failure", new Object[] { arg1 });
	}

	public static org.jvnet.localizer.Localizable _RTCScm_checkout_failure(Object arg1) {
		return new org.jvnet.localizer.Localizable(holder, "RTCScm_checkout_failure", new Object[] { arg1 });
	}

	public static String RTCRunListener_build_termination_failure2(Object arg1) {
		return holder.format("RTCRunListener_build_termination_failure2", new Object[] { arg1 });
	}

	public static org.jvnet.localizer.Localizable _RTCRunListener_build_termination_failure2(Object arg1) {
		return new org.jvnet.localizer.Localizable(holder, "RTCRunListener_build_termination_failure2", new Object[] { arg1 });
	}

	/**
	 * Dotted change-set action label with no arguments. Its siblings are added, deleted, moved,
	 * moved-modified and unknown.
	 */
	public static String RTCChangeLogChangeSetEntry_modified() {
		return holder.format("RTCChangeLogChangeSetEntry.modified", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCChangeLogChangeSetEntry_modified() {
		return new org.jvnet.localizer.Localizable(holder, "RTCChangeLogChangeSetEntry.modified", new Object[] { });
	}

	/**
	 * Two arguments fill {0} and {1} in the order given. Swapping them at a call site swaps their
	 * positions in the text unless the entry reorders the placeholders.
	 */
	public static String RTCChangeLogComponentEntry_unknown_action(Object arg1, Object arg2) {
		return holder.format("RTCChangeLogComponentEntry.unknown_action", new Object[] { arg1, arg2 });
	}

	/**
	 * Deferred form builds a two-element array in the same order as the immediate form. Both must
	 * stay aligned with the entry's {0} and {1}.
	 */
	public static org.jvnet.localizer.Localizable _RTCChangeLogComponentEntry_unknown_action(Object arg1, Object arg2) {
		return new org.jvnet.localizer.Localizable(holder, "RTCChangeLogComponentEntry.unknown_action", new Object[] { arg1, arg2 });
	}

	public static String RTCChangeLogChangeSetEntry_added() {
		return holder.format("RTCChangeLogChangeSetEntry.added", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCChangeLogChangeSetEntry_added() {
		return new org.jvnet.localizer.Localizable(holder, "RTCChangeLogChangeSetEntry.added", new Object[] { });
	}

	public static String RTCBuildToolInstallation_unable_to_read() {
		return holder.format("RTCBuildToolInstallation_unable_to_read", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCBuildToolInstallation_unable_to_read() {
		return new org.jvnet.localizer.Localizable(holder, "RTCBuildToolInstallation_unable_to_read", new Object[] { });
	}

	/**
	 * One argument in {0}. With an Integer such as 2500 and a bare {0}, the text shows "2,500" in
	 * an English locale. A pattern of {0,number,#} would print "2500".
	 */
	public static String RTCChangeLogChangeSetEntry_too_many_changes(Object arg1) {
		return holder.format("RTCChangeLogChangeSetEntry.too_many_changes", new Object[] { arg1 });
	}

	public static org.jvnet.localizer.Localizable _RTCChangeLogChangeSetEntry_too_many_changes(Object arg1) {
		return new org.jvnet.localizer.Localizable(holder, "RTCChangeLogChangeSetEntry.too_many_changes", new Object[] { arg1 });
	}

	public static String RTCChangeLogChangeSetEntry_deleted() {
		return holder.format("RTCChangeLogChangeSetEntry.deleted", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCChangeLogChangeSetEntry_deleted() {
		return new org.jvnet.localizer.Localizable(holder, "RTCChangeLogChangeSetEntry.deleted", new Object[] { });
	}

	/**
	 * The key string must match the bundle entry character for character. It is used here exactly
	 * as written.
	 */
	public static String RTCBuildToolInstallation_not_tookit_directory() {
		return holder.format("RTCBuildToolInstallation_not_tookit_directory", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCBuildToolInstallation_not_tookit_directory() {
		return new org.jvnet.localizer.Localizable(holder, "RTCBuildToolInstallation_not_tookit_directory", new Object[] { });
	}

	public static String RTCScm_supply_password_or_file() {
		return holder.format("RTCScm_supply_password_or_file", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCScm_supply_password_or_file() {
		return new org.jvnet.localizer.Localizable(holder, "RTCScm_supply_password_or_file", new Object[] { });
	}

	/**
	 * Dotted display-name key. The other display-name keys in this class use underscores
	 * throughout.
	 */
	public static String RTCRepositoryBrowser_display_name() {
		return holder.format("RTCRepositoryBrowser.display_name", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCRepositoryBrowser_display_name() {
		return new org.jvnet.localizer.Localizable(holder, "RTCRepositoryBrowser.display_name", new Object[] { });
	}

	public static String RTCChangeLogChangeSetEntry_moved_modified() {
		return holder.format("RTCChangeLogChangeSetEntry.moved_modified", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCChangeLogChangeSetEntry_moved_modified() {
		return new org.jvnet.localizer.Localizable(holder, "RTCChangeLogChangeSetEntry.moved_modified", new Object[] { });
	}

	/**
	 * Dotted key whose argument fills {0}. It is separate from the installation not-directory
	 * keys, which take no argument.
	 */
	public static String RTCFacadeFactory_toolkit_path_not_directory(Object arg1) {
		return holder.format("RTCFacadeFactory.toolkit_path_not_directory", new Object[] { arg1 });
	}

	public static org.jvnet.localizer.Localizable _RTCFacadeFactory_toolkit_path_not_directory(Object arg1) {
		return new org.jvnet.localizer.Localizable(holder, "RTCFacadeFactory.toolkit_path_not_directory", new Object[] { arg1 });
	}

	public static String RTCScm_connect_success() {
		return holder.format("RTCScm_connect_success", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCScm_connect_success() {
		return new org.jvnet.localizer.Localizable(holder, "RTCScm_connect_success", new Object[] { });
	}

	/**
	 * Progress text with no arguments. The three failure variants that follow each take one
	 * argument.
	 */
	public static String RTCScm_checking_for_changes() {
		return holder.format("RTCScm_checking_for_changes", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCScm_checking_for_changes() {
		return new org.jvnet.localizer.Localizable(holder, "RTCScm_checking_for_changes", new Object[] { });
	}

	/**
	 * Numbered failure 3 is its own entry. The argument goes into {0} only if that entry declares
	 * it.
	 */
	public static String RTCScm_checking_for_changes_failure3(Object arg1) {
		return holder.format("RTCScm_checking_for_changes_failure3", new Object[] { arg1 });
	}

	public static org.jvnet.localizer.Localizable _RTCScm_checking_for_changes_failure3(Object arg1) {
		return new org.jvnet.localizer.Localizable(holder, "RTCScm_checking_for_changes_failure3", new Object[] { arg1 });
	}

	public static String RTCScm_checking_for_changes_failure2(Object arg1) {
		return holder.format("RTCScm_checking_for_changes_failure2", new Object[] { arg1 });
	}

	public static org.jvnet.localizer.Localizable _RTCScm_checking_for_changes_failure2(Object arg1) {
		return new org.jvnet.localizer.Localizable(holder, "RTCScm_checking_for_changes_failure2", new Object[] { arg1 });
	}

	/**
	 * Dotted key with no arguments. Its key string keeps the mixed-case segment exactly, since
	 * bundle lookup is case-sensitive.
	 */
	public static String RTCChangeLogChangeSetEntry_NoChangesIsFun() {
		return holder.format("RTCChangeLogChangeSetEntry.NoChangesIsFun", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCChangeLogChangeSetEntry_NoChangesIsFun() {
		return new org.jvnet.localizer.Localizable(holder, "RTCChangeLogChangeSetEntry.NoChangesIsFun", new Object[] { });
	}

	public static String RTCChangeLogChangeSetEntry_moved() {
		return holder.format("RTCChangeLogChangeSetEntry.moved", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCChangeLogChangeSetEntry_moved() {
		return new org.jvnet.localizer.Localizable(holder, "RTCChangeLogChangeSetEntry.moved", new Object[] { });
	}

	/**
	 * Dotted key, with the argument in {0}. It differs from the installation toolkit-not-found
	 * key, which takes none.
	 */
	public static String RTCFacadeFactory_toolkit_not_found(Object arg1) {
		return holder.format("RTCFacadeFactory.toolkit_not_found", new Object[] { arg1 });
	}

	public static org.jvnet.localizer.Localizable _RTCFacadeFactory_toolkit_not_found(Object arg1) {
		return new org.jvnet.localizer.Localizable(holder, "RTCFacadeFactory.toolkit_not_found", new Object[] { arg1 });
	}

	public static String RTCScm_RTC_display_name() {
		return holder.format("RTCScm_RTC_display_name", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCScm_RTC_display_name() {
		return new org.jvnet.localizer.Localizable(holder, "RTCScm_RTC_display_name", new Object[] { });
	}

	/**
	 * Connection failure text with one argument. Whatever object is passed is converted by
	 * MessageFormat when the text is built.
	 */
	public static String RTCScm_failed_to_connect(Object arg1) {
		return holder.format("RTCScm_failed_to_connect", new Object[] { arg1 });
	}

	public static org.jvnet.localizer.Localizable _RTCScm_failed_to_connect(Object arg1) {
		return new org.jvnet.localizer.Localizable(holder, "RTCScm_failed_to_connect", new Object[] { arg1 });
	}

	public static String RTCScm_no_global_build_toolkit(Object arg1) {
		return holder.format("RTCScm_no_global_build_toolkit", new Object[] { arg1 });
	}

	public static org.jvnet.localizer.Localizable _RTCScm_no_global_build_toolkit(Object arg1) {
		return new org.jvnet.localizer.Localizable(holder, "RTCScm_no_global_build_toolkit", new Object[] { arg1 });
	}

	/**
	 * Fallback action label in the dotted change-set group, with no arguments.
	 */
	public static String RTCChangeLogChangeSetEntry_unknown() {
		return holder.format("RTCChangeLogChangeSetEntry.unknown", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCChangeLogChangeSetEntry_unknown() {
		return new org.jvnet.localizer.Localizable(holder, "RTCChangeLogChangeSetEntry.unknown", new Object[] { });
	}

	public static String RTCBuildResultAction_display_name() {
		return holder.format("RTCBuildResultAction_display_name", new Object[] { });
	}

	public static org.jvnet.localizer.Localizable _RTCBuildResultAction_display_name() {
		return new org.jvnet.localizer.Localizable(holder, "RTCBuildResultAction_display_name", new Object[] { });
	}

	/**
	 * Unnumbered checking-for-changes failure. It reads its own entry, separate from the numbered
	 * 2 and 3 variants above.
	 */
	public static String RTCScm_checking_for_changes_failure(Object arg1) {
		return holder.format("RTCScm_checking_for_changes_failure", new Object[] { arg1 });
	}

	/**
	 * Last deferred accessor. Like the others, it stores the key and a one-element array and
	 * renders only when its toString runs.
	 */
	public static org.jvnet.localizer.Localizable _RTCScm_checking_for_changes_failure(Object arg1) {
		return new org.jvnet.localizer.Localizable(holder, "RTCScm_checking_for_changes_failure", new Object[] { arg1 });
	}

}
