/*
 * Declares the base name of a properties bundle and a long run of public String fields named like
 * message keys, in a class that extends the Eclipse OSGi NLS base class. The constructor is
 * private, so only code inside this class can create an instance. No field is given an initializer
 * here, and nothing in the class reads or loads the bundle itself.
 */
package com.ibm.rdm.repotools.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Under the NLS convention, field names double as keys in the properties bundle. A field here and
 * its bundle entry must therefore be renamed together and must match exactly in spelling and case.
 */
public class Messages extends NLS {

	/**
	 * Dotted, fully qualified base name of the bundle, written like a class name. The NON-NLS-1
	 * marker tells Eclipse's string externalization check to skip this literal, because it names a
	 * resource rather than text shown to users.
	 */
	public static final String BUNDLE_NAME = "com.ibm.rdm.repotools.nls.messages"; //$NON-NLS-1$

	/**
	 * Empty and private, so no other class can construct a Messages object.
	 */
	private Messages() {
	}

	/**
	 * None of the fields from here to the end has an initializer, so each holds null on a new
	 * instance until something assigns it. The names mix underscores, digits and capitals. Only
	 * their exact spelling and case matter, because each name is also a lookup key.
	 */
	public String VVCMigration_RetrievedResources;

	public String VVCMigration_CommandSuccess;

	public String Comments_migration_failed;

	public String VVCComments_ProcessingComplete;

	public String VVCComments_ProcessingStarted;

	public String VVCComments_TotalUpdated;

	public String VVCComments_ProcessingProject;

	public String action_x_y;

	public String adding_enum_x;

	public String adding_friends;

	public String admin_pass_x;

	public String admin_x;

	/**
	 * cant_find and cant_find_2 are two distinct keys. The numeric suffix is simply part of the
	 * name, which also holds for yes and yes_2 further down.
	 */
	public String cant_find;

	public String cant_find_2;

	public String cant_find_service_x;

	public String collecting_resources;

	public String collection_time;

	public String contacting_x_y_skipped_z;

	public String contacting_x_y_users_z;

	public String could_not_find_friend_x;

	public String could_not_path_x;

	public String creating_link_x_resource_y;

	public String deleting_link_x_resource_y;

	public String do_you_want_x;

	public String error_decode;

	public String error_encode;

	public String error_migrated;

	public String error_occured;

	public String error_occured_x;

	public String error_running_migration;

	public String escaped_value;

	public String finished_x_y;

	public String found_existing_x;

	public String found_x;

	public String found_x_links;

	public String found_x_y;

	public String found_x_y_updated;

	public String friends_doesnotexist_x;

	public String friends_error;

	public String friends_migrated;

	public String friends_not_specified;

	public String friendsconfig_not_specified;

	public String friendsconfig_only_friend_x;

	public String invalid_x_y;

	public String jazz_perm_required;

	public String jdbc_password;

	public String jdbc_url;

	public String jtsservice_x;

	public String link_x_consumer_updated_x_y;

	public String link_x_details_updated_x_y;

	public String link_x_services_updated_x_y;

	public String link_x_not_needed;

	public String links_not_updated;

	public String migratin_friend_x_y_z;

	public String migrating_friends_x;

	public String migrating_path_x;

	public String migrating_x_y;

	public String original_location;

	public String path_x_y;

	public String processing_link;

	public String progress_x_y_;

	public String project_x;

	public String remote_links_x_y;

	public String remove_x_value_y;

	public String remove_x_y;

	public String removed_x_value_y_unsed;

	public String removing_x;

	public String rmservice_x;

	public String server_mig_failed;

	public String set_x_y;

	public String setting;

	public String some_skipped;

	public String starting;

	public String starting_migration;

	public String starting_rm;

	public String sucess;

	public String sucess_all_links;

	public String sucess_all_updated;

	public String sucess_no_links;

	public String target_no_friend;

	public String teams_updated;

	public String teamserver_updated;

	public String update_resource;

	public String update_storage;

	public String update_template;

	public String updating_x_changing_x_y;

	public String updating_x_context_x_y;

	public String updating_x_noprocess_x;

	public String updating_x_process_x_y;

	public String updating_x_resources_for_y;

	public String updating_x_y;

	public String updating_x_y_z_aa;

	public String value_must_be_specified;

	/**
	 * This one-letter field, yes and yes_2 are three separate keys, each with its own bundle
	 * entry.
	 */
	public String y;

	public String yes;

	public String yes_2;

	/**
	 * Names in this run use UpperCamelCase, unlike the lower-case, underscore-separated names
	 * above. The style carries no meaning in code; only the exact name counts.
	 */
	public String ValidatingRRCConfigurationFiles;

	public String FrontingPropertiesDoesNotExist;

	public String ComposerWebPropertiesDoesNotExist;

	public String JTSURLMustBePresentInFrontingPropertiesFile;

	public String FrontsideURLMustBePresentInFrontingPropertiesFile;

	public String FrontsideURLMalformed;

	public String ValidatingFriendsConfigurationFiles;

	public String BackingUpFrontingProperties;

	public String UpdatingFrontingPropertiesFile;

	public String FrontingPropertiesIsCurrent;

	public String UpdatedFrontingProperties;

	public String ErrorOccurredUpdatingRootServicesLocation;

	public String ErrorOccurredUpdatingFriendsConfigurationFile;

	public String InvalidJTSHomeDirs;

	public String CopyingFriendsConfigPropertiesFile;

	public String EndCopyingFriendsConfigPropertiesFile;

	public String MustHaveOneFriendEntry;

	public String MustNotBeRegisteredApplication;

	public String OneAuthDomainError;

	public String JTSURLMustMatch;

	public String RootServicesLocationError;

	public String AtleastOneFriendEntry;

	public String TwoAuthDomainError;

	public String AuthDomainError;

	public String OneRegisteredAppError;

	public String FriendsConfigurationFileDoesNotExist;

	public String ErrorProcessingFriendsConfigurationFile;

	public String UpdatingFriendsConfigurationFile;

	public String NotMergingJTSConfigurationFiles;

	public String JTSURLMustBeSpecified;

	public String JTSURLMustNotBeEmpty;

	public String JTSURLMustBeSpecifiedWhenJTSDirMounted;

	public String RMVersionCouldNotBeDetermined;

	public String CouldNotFindFile;

	public String can_not_secure_prompt;

	/**
	 * A trailing number in names such as CopyUtil_1 is part of the identifier, not an index into
	 * anything.
	 */
	public String CopyUtil_1;

	public String FriendsConfigMigrationHandler_ErrorOccursRetrievingFriendsFromDB;

	public String ListRMAppID_Could_not_locate_friend_for_X;

	public String ListRMAppID_rm_app_id_is_X;

	public String PressEnterToContinue;

	/**
	 * The RMUpdateConfigurationFiles suffixes skip values (11, 12, 15 and so on). The gaps are
	 * just keys that do not exist, so adding one means choosing a new name and a matching bundle
	 * entry.
	 */
	public String RMUpdateConfigurationFiles_11;

	public String RMUpdateConfigurationFiles_12;

	public String RMUpdateConfigurationFiles_15;

	public String RMUpdateConfigurationFiles_16;

	public String RMUpdateConfigurationFiles_17;

	public String RMUpdateConfigurationFiles_18;

	public String RMUpdateConfigurationFiles_34;

	public String RMUpdateConfigurationFiles_35;

	public String RMUpdateConfigurationFiles_37;

	public String RMUpdateConfigurationFiles_39;

	public String RMUpdateConfigurationFiles_40;

	public String RMUpdateConfigurationFiles_46;

	public String RMUpdateConfigurationFiles_49;

	public String RMUpdateConfigurationFiles_51;

	public String RMUpdateConfigurationFiles_52;

	public String RMUpdateConfigurationFiles_54;

	public String RMUpdateConfigurationFiles_56;

	public String RMUpdateConfigurationFiles_57;

	public String RMUpdateConfigurationFiles_60;

	public String RMUpdateConfigurationFiles_61;

	public String RMUpdateConfigurationFiles_62;

	public String RMUpdateConfigurationFiles_63;

	public String RMUpdateConfigurationFiles_65;

	public String RMUpdateConfigurationFiles_66;

	public String RMUpdateConfigurationFiles_67;

	public String RMUpdateConfigurationFiles_68;

	public String RMUpdateConfigurationFiles_71;

	public String RMUpdateConfigurationFiles_72;

	public String RMUpdateConfigurationFiles_73;

	public String Upgrade_admin;

	public String Upgrade_admin_password;

	public String Upgrade_admin_userId;

	/**
	 * Upgrade_C and Upgrade_c (two fields down) differ only in case. Java treats them as two
	 * fields, and the bundle needs one entry for each.
	 */
	public String Upgrade_C;

	public String Upgrade_Command;

	public String Upgrade_c;

	public String Upgrade_check_server_online;

	public String Upgrade_config_merged;

	public String Upgrade_correct;

	public String Upgrade_could_not_find_appid;

	public String Upgrade_could_not_find_file_X;

	public String Upgrade_could_not_locate_repotools_X;

	public String Upgrade_detecting_versions;

	public String Upgrade_Directory_X;

	public String Upgrade_e;

	public String Upgrade_editor_opening;

	public String Upgrade_ensure_servers_online;

	public String Upgrade_enter_app_id;

	public String Upgrade_enter_public_url;

	public String Upgrade_enter_to_continue;

	public String Upgrade_enter_value;

	public String Upgrade_Enter_e_execute;

	public String Upgrade_indent;

	public String Upgrade_invalid_response;

	public String Upgrade_invalid_responses;

	public String Upgrade_n;

	public String Upgrade_not_running;

	public String Upgrade_Open_before_conitnue;

	public String Upgrade_rm_pub_url;

	public String Upgrade_running;

	/**
	 * Upgrade_s and Upgrade_S (next field) are likewise distinct keys that differ only in case.
	 */
	public String Upgrade_s;

	public String Upgrade_S;

	public String Upgrade_save_when_done;

	public String Upgrade_server_is_X;

	public String Upgrade_step_X_not_success;

	public String Upgrade_update_auto_open;

	public String Upgrade_update_rm_back_links;

	public String Upgrade_verify_db_props;

	public String Upgrade_verify_pub_url;

	public String Upgrade_X_is_not_dir;

	public String Upgrade_y;

	public String UpgradeCommand_11;

	public String UpgradeCommand_7;

	public String UpgradeCommand_9;

	/**
	 * This field is typed Object, unlike its String neighbours. Code that reads it gets an Object
	 * and must convert it before using it where a String is required.
	 */
	public Object UpdateBackLinks_0;

	public String UpdateBackLinks_7;

	public String UpdateBackLinks_16;

	public String UpdateBackLinks_17;

	public String UpdateReferencesLinkType;

	// migration

	public String MigrationVersion;

	/**
	 * Like the rest, this field lives on each instance. Reading it needs a Messages object, which
	 * only code inside this class can create.
	 */
	public String ProjectToProjectLinks;

	public String PublishInitialization;

	public String LinkPreferences;

	public String NoLinkPreferences;

	public String MissingLinkPreferences;

	public String SuspectProfiles;

	public String ChangeProperty;

	public String ModuleBaselines;

	/**
	 * Names that begin with underscores are legal identifiers. The count of leading underscores is
	 * part of the key, so _____s_sorted and ___sorted below are separate fields.
	 */
	public String _____s_sorted;

	/**
	 * A long identifier like this one is allowed, and its length does not affect lookup. The
	 * bundle entry must repeat it character for character.
	 */
	public String ____updated_stream_in__s___s_mappings_per_second_or__sms_per_mapping_;

	public String ___created_baseline;

	public String ___created_resource_delta;

	public String ___created_uri_delta;

	public String ___deleted;

	/**
	 * ___done and the plain done field further down are different keys despite the shared word.
	 */
	public String ___done;

	public String ___done_creating_resources;

	public String ___found__s_comment_number_resources;

	public String ___found__s_formal_reviews;

	public String ___sorted;

	public String ___sorted__s_uris;

	public String _Module_baseline____s_____s____s;

	public String _No_baseline_;

	public String _Review___s_;

	public String ChangeSet_for__s_s;

	public String ChangeSet_for_active_resources_;

	public String Could_not_find_modified_time__WARNING__Using_current_time_as_modified_time_of_baseline__;

	public String Creating_changeset___s_;

	public String Creating_CM_Baseline___s______s____;

	public String Creating_CM_Review_Stream___s______s____;

	public String Creating_mappings___;

	public String Creating_new_version_resources___;

	public String Creating_resource_delta___;

	public String Creating_uri_delta___;

	public String Current_data_in_default_configuration;

	public String Deleting_migrated_baselines___;

	/**
	 * Distinct from ___done above; both can exist because the underscores make the names differ.
	 */
	public String done;

	public String Finding_latest_modified_time_within_module_baseline__s___;

	public String Found__s_baselines;

	public String Found__s_projects;

	public String Found__s_resources_at_point_in_time___s;

	public String Found__s_resources_in_baseline___s_;

	public String Found__s_URIs;

	public String Gathering_comment_number_resources___;

	public String Gathering_revision_metadata___;

	public String Gathering_revisions_for_module_baseline___s__at_time___s_;

	public String Gathering_revisions_for_review___s__at_time___s_;

	public String Got_point_in_time_info__parsing___;

	public String Last_modified_time_is__s_for__s;

	public String Migrating__s_review_resources;

	public String Review_resource_was_deleted;

	public String Migration_to_configurations_already_performed_no_work_necessary;

	public String Not_creating__s_versions_which_are_currently_active_in_head__Creating__s_versions___;

	public String Processing_project__s;

	public String Querying_for_formal_reviews_that_need_CM_baselines___;

	public String Reading_revision_data___;

	public String Retrieving_all_active_resource_URIs_from__s;

	public String Retrieving_baseline_metadata___;

	public String Retrieving_baselines___;

	public String Retrieving_revision_information_for__s_active_URIs;

	/**
	 * Another long identifier whose whole text, underscores included, must match its bundle entry.
	 */
	public String Since_the_last_baseline__s____s_resources_are_new___s_resources_are_removed___s_resources_are_updated;

	public String Sorting_baselines___;

	public String Sorting_review_artifacts___;

	public String Sorting_uris_that_are_versionable___;

	public String Sorting_versionable_uris___;

	public String Total_time_for_updating_stream_with__s_mappings_is__s___s_mappings_per_second__or__sms_per_mapping_;

	public String Updating_informal_reviews__and_formal_reviews_in_draft_state___;

	public String Updating_stream_with_a_batch_of_mappings_of_size__s___;

	public String Using__s_partitions___;

	public String upgrade;

	public String WARNING__removed__s_uris_from_baseline_that_belong_to_foreign_projects;

	public String When_converting_list_of_artifacts_in;

	
	/**
	 * These fields are packed together without blank lines. Layout has no effect on the fields or
	 * their keys.
	 */
	public String migration_failed;
	/**
	 * Inside this class, wherever a simple name could mean either a variable or a type, Java picks
	 * a variable over a type. Code added here that means the java.lang.Error class must therefore
	 * write it fully qualified.
	 */
	public String Error;
	public String had_no_comments_to_migrade;
	public String Migrated_comment_feeds_for_project_;
	public String Retrieved_comments_feed_resources;
	
	/**
	 * Single trailing number again belongs to the name, matching the pattern of CopyUtil_1 and the
	 * UpgradeCommand fields.
	 */
	public String UpgradeToLocalVersioning_0;

	/**
	 * Lower-case names with an s segment follow the same rule as every other field: the exact text
	 * is the key.
	 */
	public String creating_s_mappings;
	public String resource_delta_has_s;
	public String review_s;
	public String error_null_baseline;
	public String debug_build_module_baseline_metadata;
	public String debug_handle_module_baseline;
	public String error_handle_module_baseline;
	public String error_syncing_version_resources;
	public String warning_removed_resource_not_found;
	public String incorrect_reference_in_module_baseline;


	/**
	 * Final key in the class. Adding a message means adding a field with the new key as its name
	 * and an entry of the same name in the bundle.
	 */
	public String waiting_for_indexing;
}
