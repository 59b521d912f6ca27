/*
 * Supplies the package's user-visible text as public static String fields that Eclipse NLS fills
 * from a properties bundle once, when the class is first initialized. Callers read a field
 * directly and get the raw bundle text; this class substitutes no arguments. Each field's name is
 * its lookup key, so a field and its properties entry must be renamed together. Related messages
 * share a name prefix, and some come as a base message followed by $explanation and $useraction
 * companion fields.
 */
package com.ibm.team.connector.scm.importer.basecc;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS lets the static initializer below use the inherited initializeMessages helper.
 */
public class Messages extends NLS {
	/**
	 * Dot-separated base name that NLS turns into a resource path and loads through the class
	 * loader of Messages. Locale-specific variants of the same base name are tried before the
	 * default file. Changing this string without moving the properties file leaves every field
	 * below without text.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.connector.scm.importer.basecc.messages"; //$NON-NLS-1$

	/**
	 * The fields must stay public, static and non-final: NLS assigns them reflectively, and a
	 * final field could not be written after class initialization. Until the static block at the
	 * bottom runs they are null, but any access from outside triggers class initialization first,
	 * so callers never see that state.
	 */
	public static String BaseCcVersionDataUpdater_ERROR_FAILED_TO_CREATE_BACKUP;
	public static String BaseCcVersionDataUpdater_INFO_CREATED_BACKUP_FILE;
	/**
	 * A field whose key is absent from the bundle is not left null; NLS assigns it a placeholder
	 * text naming the missing key and reports the gap. A typo in a new field name therefore shows
	 * up as odd output, not as an exception.
	 */
	public static String BaseCcVersionDataUpdater_INFO_FILE_SKIPPED;
	public static String BaseCcVersionDataUpdater_INFO_FOLDER_UPDATED;
	public static String BaseCcVersionDataUpdater_INFO_NUM_FILES_SKIPPED;
	/**
	 * These fields hold raw text only. Any placeholders in the properties values stay as written
	 * until a caller formats them.
	 */
	public static String BaseCcVersionDataUpdater_INFO_NUM_VERSIONS;
	public static String BaseCcVersionDataUpdater_INFO_START_UPDATE;
	public static String BaseCcVersionDataUpdater_INFO_VER_UPDATED;

	/**
	 * A base message followed by its $explanation and $useraction fields forms one group. The '$'
	 * is legal in a Java identifier and is part of the key, so the properties entries must carry
	 * the same suffix for NLS to match them.
	 */
	public static String ImporterOps_ERROR_CHECKED_OUT_FILE;
	public static String ImporterOps_ERROR_CHECKED_OUT_FILE$explanation;
	public static String ImporterOps_ERROR_CHECKED_OUT_FILE$useraction;

	/**
	 * Fields sharing the BaseCcVersionExporter_ prefix begin here and continue through the WARN
	 * entries further down; grouping is by name only and has no effect on loading.
	 */
	public static String BaseCcVersionExporter_ERROR_CREATING_FILE;
	public static String BaseCcVersionExporter_ERROR_EXPORTING;
	public static String BaseCcVersionExporter_ERROR_FAILED_TO_EXPORT;
	/**
	 * With the two fields that follow, this forms another three-part group; the three keys are
	 * separate properties entries and each can go missing independently.
	 */
	public static String BaseCcVersionExporter_ERROR_FAILED_TO_LOAD_USERMAP;
	public static String BaseCcVersionExporter_ERROR_FAILED_TO_LOAD_USERMAP$explanation;
	public static String BaseCcVersionExporter_ERROR_FAILED_TO_LOAD_USERMAP$useraction;
	
	/**
	 * Field order and the blank lines between groups carry no meaning to NLS, which matches by
	 * name, so entries can be reordered freely.
	 */
	public static String BaseCcVersionExporter_ERROR_FAILED_TO_READ;
	public static String BaseCcVersionExporter_ERROR_FAILED_TO_WRITE;
	public static String BaseCcVersionExporter_ERROR_UNCOMPRESSED_FILE_SIZE_EXCEEDS_LIMIT;
	public static String BaseCcVersionExporter_ERROR_UNSUPPORTED_RESOURCE;
	public static String BaseCcVersionExporter_ERROR_VIEW_LISTS_DIFF_WITH_PREV_AND_CURRENT_VIEW_LIST;
	public static String BaseCcVersionExporter_ERROR_VIEW_PRIVATE_FILE;
	
	/**
	 * Another three-part group. Removing only one member leaves its properties key unused, which
	 * NLS reports rather than rejects.
	 */
	public static String BaseCcVersionExporter_ERROR_FAILED_TO_GET_RELATIVE_PATH;
	public static String BaseCcVersionExporter_ERROR_FAILED_TO_GET_RELATIVE_PATH$explanation;
	public static String BaseCcVersionExporter_ERROR_FAILED_TO_GET_RELATIVE_PATH$useraction;
	
	/**
	 * Keys here are long, but NLS applies no length limit; the exact spelling, including case,
	 * must match the bundle.
	 */
	public static String BaseCcVersionExporter_ERROR_FAILED_REEXPORT_DIFFERENT_CHANGESET_COMMENT_FORMAT_ARGUMENT;
	public static String BaseCcVersionExporter_ERROR_FAILED_REEXPORT_DIFFERENT_EXPORT_ROOT;
	public static String BaseCcVersionExporter_ERROR_FAILED_REEXPORT_DIFFERENT_EXPORT_ROOT$explanation;
	public static String BaseCcVersionExporter_ERROR_FAILED_REEXPORT_DIFFERENT_EXPORT_ROOT$useraction;
	
	/**
	 * A three-part group; keeping the companions next to their base field makes a missing partner
	 * easy to spot.
	 */
	public static String BaseCcVersionExporter_ERROR_FAILED_REEXPORT_DIFFERENT_PREV_DIRS;
	public static String BaseCcVersionExporter_ERROR_FAILED_REEXPORT_DIFFERENT_PREV_DIRS$explanation;
	public static String BaseCcVersionExporter_ERROR_FAILED_REEXPORT_DIFFERENT_PREV_DIRS$useraction;
	
	/**
	 * The next two groups differ only in word order within the key, so the bundle entries must be
	 * checked letter for letter when editing either.
	 */
	public static String BaseCcVersionExporter_ERROR_FAILED_TO_REEXPORT_NON_FILTERED_VERSIONS_WITH_FILTER;
	public static String BaseCcVersionExporter_ERROR_FAILED_TO_REEXPORT_NON_FILTERED_VERSIONS_WITH_FILTER$explanation;
	public static String BaseCcVersionExporter_ERROR_FAILED_TO_REEXPORT_NON_FILTERED_VERSIONS_WITH_FILTER$useraction;

	public static String BaseCcVersionExporter_ERROR_FAILED_TO_REEXPORT_FILTERED_VERSIONS_WITHOUT_FILTER;
	public static String BaseCcVersionExporter_ERROR_FAILED_TO_REEXPORT_FILTERED_VERSIONS_WITHOUT_FILTER$explanation;
	public static String BaseCcVersionExporter_ERROR_FAILED_TO_REEXPORT_FILTERED_VERSIONS_WITHOUT_FILTER$useraction;
	
	/**
	 * A three-part group closes the exporter's ERROR entries.
	 */
	public static String BaseCcVersionExporter_ERROR_FILTER_OPTION_NAMES_ARE_DIFFERENT;
	public static String BaseCcVersionExporter_ERROR_FILTER_OPTION_NAMES_ARE_DIFFERENT$explanation;
	public static String BaseCcVersionExporter_ERROR_FILTER_OPTION_NAMES_ARE_DIFFERENT$useraction;

	/**
	 * INFO-level exporter texts. These carry no $explanation or $useraction companions, so only
	 * one bundle key backs each.
	 */
	public static String BaseCcVersionExporter_INFO_EXPORTED_FOLDERS_WITH_COUNT;
	public static String BaseCcVersionExporter_INFO_EXPORTED_VERSIONS_WITH_COUNT;
	public static String BaseCcVersionExporter_INFO_EXPORTING;
	public static String BaseCcVersionExporter_INFO_EXPORTING_ATTRS;
	public static String BaseCcVersionExporter_INFO_EXPORTING_VER;
	public static String BaseCcVersionExporter_INFO_RESUME_EXPORTING;
	public static String BaseCcVersionExporter_INFO_REUSE_PREV_DIRS;
	public static String BaseCcVersionExporter_INFO_REUSE_CHANGESET_COMMENT_FORMAT;

	/**
	 * More single-key INFO texts for the exporter.
	 */
	public static String BaseCcVersionExporter_INFO_REUSED_VERSIONS;
	public static String BaseCcVersionExporter_INFO_REUSING_VERSION;
	public static String BaseCcVersionExporter_INFO_SKIPPING_FILE;
	public static String BaseCcVersionExporter_INFO_SKIPPING_VERSIONS;
	public static String BaseCcVersionExporter_INFO_SKIPPING_VERSION_WITH_VERS_NAME;
	public static String BaseCcVersionExporter_INFO_START_EXPORTING;
	public static String BaseCcVersionExporter_INFO_START_EXPORTING_WITH_LOG;
	public static String BaseCcVersionExporter_INFO_UPDATING_PREDECESSORS_OF_REUSED_VERSION;

	/**
	 * The exporter's WARN entries mostly come in three-part groups; the group for a field is the
	 * run of fields sharing its base name.
	 */
	public static String BaseCcVersionExporter_WARN_ELEMENT_FAILURE;
	public static String BaseCcVersionExporter_WARN_ELEMENT_FAILURE$explanation;
	public static String BaseCcVersionExporter_WARN_ELEMENT_FAILURE$useraction;
	
	public static String BaseCcVersionExporter_WARN_REPLACE_HARDLINK_WITH_SYMLINK;
	public static String BaseCcVersionExporter_WARN_REPLACE_HARDLINK_WITH_SYMLINK$explanation;
	public static String BaseCcVersionExporter_WARN_REPLACE_HARDLINK_WITH_SYMLINK$useraction;
	
	public static String BaseCcVersionExporter_WARN_UNENCODABLE_TEXT;
	public static String BaseCcVersionExporter_WARN_UNENCODABLE_TEXT$explanation;
	public static String BaseCcVersionExporter_WARN_UNENCODABLE_TEXT$useraction;

	public static String BaseCcVersionExporter_WARN_UNREADABLE_VER;
	public static String BaseCcVersionExporter_WARN_UNREADABLE_VER$explanation;
	public static String BaseCcVersionExporter_WARN_UNREADABLE_VER$useraction;
	
	/**
	 * This field stands alone, while the next one opens a run in which only the third name starts
	 * a three-part group.
	 */
	public static String BaseCcVersionExporter_WARN_VER_MARKED_AS_BIN;
	public static String BaseCcVersionExporter_WARN_CYCLIC_VERSION_LIST;
	public static String BaseCcVersionExporter_WARN_ELEMENT_WITH_CYCLIC_VERSIONS;
	public static String BaseCcVersionExporter_WARN_ELEMENT_WITH_CYCLIC_VERSIONS$explanation;
	public static String BaseCcVersionExporter_WARN_ELEMENT_WITH_CYCLIC_VERSIONS$useraction;
	
	public static String BaseCcVersionExporter_WARN_UNREADABLE_FOLDER;
	public static String BaseCcVersionExporter_WARN_UNREADABLE_FOLDER$explanation;
	public static String BaseCcVersionExporter_WARN_UNREADABLE_FOLDER$useraction;
	
	/**
	 * Two single-key warnings end the BaseCcVersionExporter_ prefix; a stray tab after a semicolon
	 * does not affect the field or its key.
	 */
	public static String BaseCcVersionExporter_WARN_FAILED_TO_DELETE_BASELINES_IN_IMPORT_INFO;	
	public static String BaseCcVersionExporter_WARN_TOO_MANY_VERSIONS_PER_FILE;
	
	/**
	 * Fields with the BaseCcVersionImporter_ prefix start here and run through the WARN entries
	 * after the Labels section.
	 */
	public static String BaseCcVersionImporter_ERROR_WORKSPACECONNECTIONINTEROPADAPTER;
	public static String BaseCcVersionImporter_ERROR_DATA_DIR_MISSING;
	public static String BaseCcVersionImporter_ERROR_FAILED_TO_LOAD_USERMAP;
	public static String BaseCcVersionImporter_ERROR_FAILED_TO_LOAD_USERMAP$explanation;
	public static String BaseCcVersionImporter_ERROR_FAILED_TO_LOAD_USERMAP$useraction;
	
	/**
	 * Three error texts here are single keys, followed by a three-part group.
	 */
	public static String BaseCcVersionImporter_ERROR_FAILED_TO_RECOVER_FROM_PREV_UNSUCCESSFUL_IMPORT;
	public static String BaseCcVersionImporter_ERROR_FAILED_TO_RESOLVE_FOLDER;
	public static String BaseCcVersionImporter_ERROR_JAZZ_USER_NOT_FOUND;
	public static String BaseCcVersionImporter_ERROR_JAZZ_USER_NOT_FOUND$explanation;
	public static String BaseCcVersionImporter_ERROR_JAZZ_USER_NOT_FOUND$useraction;
	
	/**
	 * Single-key errors, then two three-part groups whose base names differ only in their final
	 * word.
	 */
	public static String BaseCcVersionImporter_ERROR_NO_MERGE_CONFLICT_WITH_MRG_SRC_VERS_NAME_AND_MRG_TGT_VERS_NAME;
	public static String BaseCcVersionImporter_ERROR_NO_PRED_VER;
	public static String BaseCcVersionImporter_ERROR_PARENT_DOES_NOT_EXIST;
	public static String BaseCcVersionImporter_ERROR_PARENT_IS_NOT_A_FOLDER;
	public static String BaseCcVersionImporter_ERROR_TEAM_SVR;
	public static String BaseCcVersionImporter_ERROR_UNSUPPORTED_EXPORTINFO_MINOR_VER;
	public static String BaseCcVersionImporter_ERROR_UNSUPPORTED_EXPORTINFO_MINOR_VER$explanation;
	public static String BaseCcVersionImporter_ERROR_UNSUPPORTED_EXPORTINFO_MINOR_VER$useraction;
	
	public static String BaseCcVersionImporter_ERROR_UNSUPPORTED_EXPORTINFO_VER;
	public static String BaseCcVersionImporter_ERROR_UNSUPPORTED_EXPORTINFO_VER$explanation;
	public static String BaseCcVersionImporter_ERROR_UNSUPPORTED_EXPORTINFO_VER$useraction;
	
	/**
	 * Another three-part group among the importer errors.
	 */
	public static String BaseCcVersionImporter_ERROR_CC_FILES_HAVE_BEEN_IMPORTED_PREVIOUSLY;
	public static String BaseCcVersionImporter_ERROR_CC_FILES_HAVE_BEEN_IMPORTED_PREVIOUSLY$explanation;
	public static String BaseCcVersionImporter_ERROR_CC_FILES_HAVE_BEEN_IMPORTED_PREVIOUSLY$useraction;
	
	/**
	 * Two single-key errors precede two three-part groups that sit back to back without a blank
	 * line; each group still begins at its base field.
	 */
	public static String BaseCcVersionImporter_ERROR_CONFLICT_DURING_BL_CREATION;
	public static String BaseCcVersionImporter_ERROR_IMPORTING_WITH_PATHNAME;
	public static String BaseCcVersionImporter_ERROR_IMPORT_IN_WRONG_ORDER_MISSING_MAIN_ZERO;
	public static String BaseCcVersionImporter_ERROR_IMPORT_IN_WRONG_ORDER_MISSING_MAIN_ZERO$explanation;
	public static String BaseCcVersionImporter_ERROR_IMPORT_IN_WRONG_ORDER_MISSING_MAIN_ZERO$useraction;
	public static String BaseCcVersionImporter_ERROR_IMPORT_IN_WRONG_ORDER_MISSING_DEPENDENT_VERSION;
	public static String BaseCcVersionImporter_ERROR_IMPORT_IN_WRONG_ORDER_MISSING_DEPENDENT_VERSION$explanation;
	public static String BaseCcVersionImporter_ERROR_IMPORT_IN_WRONG_ORDER_MISSING_DEPENDENT_VERSION$useraction;
	
	/**
	 * INFO-level importer texts, each backed by a single properties key.
	 */
	public static String BaseCcVersionImporter_INFO_ACTIVE_CSET_FOUND;
	public static String BaseCcVersionImporter_INFO_CREATED_WS;
	public static String BaseCcVersionImporter_INFO_DELETED_WS;
	public static String BaseCcVersionImporter_INFO_CREATED_BL;
	public static String BaseCcVersionImporter_INFO_CREATING_CONFIG_FOR_BL;
	public static String BaseCcVersionImporter_INFO_CREATING_FILE;
	public static String BaseCcVersionImporter_INFO_CREATING_FILE_MERGE_VER;
	public static String BaseCcVersionImporter_INFO_CREATING_FILE_VER;
	public static String BaseCcVersionImporter_INFO_CREATING_FOLDER;
	public static String BaseCcVersionImporter_INFO_CREATING_NS_CONFIG_FOR_BL;
	public static String BaseCcVersionImporter_INFO_CREATING_SYMLINK;
	public static String BaseCcVersionImporter_INFO_DELIVERING;

	/**
	 * Each blank-line separated run below is still a set of independent keys; the spacing is
	 * cosmetic.
	 */
	public static String BaseCcVersionImporter_INFO_DISCARD_CSETS_WITH_COUNT;
	public static String BaseCcVersionImporter_INFO_DISCARD_UNREFERENCED;
	
	/**
	 * Three keys sharing the IMPORT_VERS stem; NLS treats them as unrelated names.
	 */
	public static String BaseCcVersionImporter_INFO_IMPORT_ADDITIONAL_VERS_IN_VIEW;
	public static String BaseCcVersionImporter_INFO_IMPORT_VERS;
	public static String BaseCcVersionImporter_INFO_IMPORT_VERS_IN_VIEW;

	/**
	 * Single INFO keys continue, spread out by blank lines.
	 */
	public static String BaseCcVersionImporter_INFO_IMPORTED_FOLDERS_WITH_COUNT;

	public static String BaseCcVersionImporter_INFO_IMPORTED_VERSIONS_WITH_COUNT;
	
	public static String BaseCcVersionImporter_INFO_IMPORTING_TO_FOLDER_WITH_PATHNAME;

	public static String BaseCcVersionImporter_INFO_MERGING_IN;
	
	public static String BaseCcVersionImporter_INFO_MERGING_IN_WITH_VERS_NAME;
	public static String BaseCcVersionImporter_INFO_MOVING_OR_RENAMING;
	public static String BaseCcVersionImporter_INFO_NO_VERS_IMP_METADATA_SO_REMOVE_FROM_CONFIG;
	
	/**
	 * Two keys that differ only in their last segment; each needs its own bundle entry.
	 */
	public static String BaseCcVersionImporter_INFO_RECOVER_FROM_PREV_UNSUCCESSFUL_IMPORT_BY_COMP_CS;
	public static String BaseCcVersionImporter_INFO_RECOVER_FROM_PREV_UNSUCCESSFUL_IMPORT_BY_UNDO_CI;
	
	/**
	 * Single INFO keys; no companion fields follow them.
	 */
	public static String BaseCcVersionImporter_INFO_REPLACE_COMP_W_NSBL;
	public static String BaseCcVersionImporter_INFO_REPLACE_COMP_W_PREV_BL;
	public static String BaseCcVersionImporter_INFO_REUSING_VERSION;
	public static String BaseCcVersionImporter_INFO_RESTORE_FOLDER;
	public static String BaseCcVersionImporter_INFO_RESTORING;
	
	/**
	 * Lone INFO keys continue down to the Labels section.
	 */
	public static String BaseCcVersionImporter_INFO_RESUME_CSETS_WITH_COUNT;

	public static String BaseCcVersionImporter_INFO_START_IMPORTING_WITH_LOGDIR;
	public static String BaseCcVersionImporter_INFO_UPDATING_ENTRIES_IN_FOLDER_WITH_PATHNAME;
	
	public static String BaseCcVersionImporter_INFO_USERMAP_VALIDATED;
	
	/**
	 * The last INFO keys for the importer, ending just before the Labels heading.
	 */
	public static String BaseCcVersionImporter_INFO_BASELINE_BEFORE_IMPORT;
	public static String BaseCcVersionImporter_INFO_BASELINE_HAS_BEEN_ALREADY_CREATED_IN_VIEW;
	
	// -------------------------------------------------------------------------
	// Labels
	// -------------------------------------------------------------------------
	
	public static String BaseCcVersionImporter_LABEL_FILE;
	/**
	 * Label keys load exactly like the messages: each field receives the bundle text with the same
	 * name.
	 */
	public static String BaseCcVersionImporter_LABEL_FOLDER;
	public static String BaseCcVersionImporter_LABEL_NAMESPACE_CSET_COMMENT;
	public static String BaseCcVersionImporter_LABEL_SYMLINK;
	public static String BaseCcVersionImporter_LABEL_TRUNCATING_FMT;
	public static String BaseCcVersionImporter_LABEL_WORKSPACE_DESC;
	/**
	 * A WARN key sits among the labels; its position in the class does not affect how it is
	 * loaded.
	 */
	public static String BaseCcVersionImporter_WARN_DEFAULT_USER;
	
	/**
	 * Importer WARN entries: one single key, then a three-part group, then another single key.
	 */
	public static String BaseCcVersionImporter_WARN_MERGE_HYPERLINK_NOT_IMPORTED;

	public static String BaseCcVersionImporter_WARN_NO_MERGE_SOURCE;
	public static String BaseCcVersionImporter_WARN_NO_MERGE_SOURCE$explanation;
	public static String BaseCcVersionImporter_WARN_NO_MERGE_SOURCE$useraction;
	
	public static String BaseCcVersionImporter_WARN_UNEXPECTED_OPS;

	/**
	 * Fields with the BaseCcVersionVerifier_ prefix start here. This run of ERROR keys has no
	 * companion fields, so only one bundle entry backs each.
	 */
	public static String BaseCcVersionVerifier_ERROR_DIFF_CONFIG_CR_IS_NOT_FILE;
	public static String BaseCcVersionVerifier_ERROR_DIFF_CONFIG_CR_IS_NOT_FOLDER;
	public static String BaseCcVersionVerifier_ERROR_DIFF_CONFIG_CR_IS_NOT_SYMLINK;
	public static String BaseCcVersionVerifier_ERROR_DIFF_CONFIG_CR_IS_NULL_CC;
	public static String BaseCcVersionVerifier_ERROR_DIFF_CONFIG_CR_IS_NULL_JZ;
	public static String BaseCcVersionVerifier_ERROR_DIFF_CONFIG_CR_VER_NULL_CC;
	public static String BaseCcVersionVerifier_ERROR_DIFF_CONFIG_CR_VER_NULL_JZ;
	public static String BaseCcVersionVerifier_ERROR_DIFF_CR_PROP_VALUE;
	public static String BaseCcVersionVerifier_ERROR_DIFF_FILE_CONTENT;
	public static String BaseCcVersionVerifier_ERROR_DIFF_FILE_CONTENT_LENGTH;
	public static String BaseCcVersionVerifier_ERROR_DIFF_VERSION_ATTR_NULL_CC;
	public static String BaseCcVersionVerifier_ERROR_DIFF_VERSION_ATTR_NULL_JZ;
	public static String BaseCcVersionVerifier_ERROR_DIFF_VERSION_ATTR_VALUE;
	public static String BaseCcVersionVerifier_ERROR_DIFF_VERSION_CONTENT;
	public static String BaseCcVersionVerifier_ERROR_DIFF_VERSION_CONTENT_LENGTH;
	public static String BaseCcVersionVerifier_ERROR_DIFF_VERSION_PROP_NULL_CC;
	public static String BaseCcVersionVerifier_ERROR_DIFF_VERSION_PROP_NULL_JZ;
	public static String BaseCcVersionVerifier_ERROR_DIFF_VERSION_PROP_VALUE;
	public static String BaseCcVersionVerifier_ERROR_FAILED_TO_GET_COMPONENT_ROOT_FOLDER;
	public static String BaseCcVersionVerifier_ERROR_FAILED_TO_GET_CI_VER_CC;
	public static String BaseCcVersionVerifier_ERROR_FAILED_TO_GET_CI_VER_JZ;
	public static String BaseCcVersionVerifier_ERROR_FAILED_TO_COMPARE_VER;
	
	/**
	 * Two more single-key errors and the first verifier INFO text.
	 */
	public static String BaseCcVersionVerifier_ERROR_NO_CLONE_LINK;
	public static String BaseCcVersionVerifier_ERROR_VERIFY;
	public static String BaseCcVersionVerifier_INFO_CONVERTED_SYMBOLIC_LINK;
	
	/**
	 * INFO texts for the verifier, then LABEL keys; every field in this run is a single key.
	 */
	public static String BaseCcVersionVerifier_INFO_CREATED_WS;
	public static String BaseCcVersionVerifier_INFO_DELETED_WS;
	public static String BaseCcVersionVerifier_INFO_LOG_PATH;
	public static String BaseCcVersionVerifier_INFO_SKIPPING;
	public static String BaseCcVersionVerifier_INFO_START_COMPARE;

	public static String BaseCcVersionVerifier_INFO_VERIFIED_FOLDERS_WITH_COUNT;
	
	public static String BaseCcVersionVerifier_INFO_VERIFIED_VERSIONS_WITH_COUNT;
	public static String BaseCcVersionVerifier_INFO_VERIFYING;
	public static String BaseCcVersionVerifier_INFO_VERIFYING_VER;
	public static String BaseCcVersionVerifier_INFO_VIEW_COMPLETED;
	public static String BaseCcVersionVerifier_INFO_VIEW_COMPLETED_VH;
	public static String BaseCcVersionVerifier_INFO_WORKSPACE_DESCRIPTION;
	/**
	 * Verifier LABEL keys; the values are whatever text the bundle supplies, with nothing added by
	 * this class.
	 */
	public static String BaseCcVersionVerifier_LABEL_CLONE_INFO;
	public static String BaseCcVersionVerifier_LABEL_CREATION_DATE;
	public static String BaseCcVersionVerifier_LABEL_IS_DIRECTORY_LINK;
	public static String BaseCcVersionVerifier_LABEL_LINE_SEPARATOR;
	public static String BaseCcVersionVerifier_LABEL_LINK_TARGET;
	public static String BaseCcVersionVerifier_LABEL_TARGET_ELEMENT_UNIVERSAL_SELECTOR;

	/**
	 * Verifier warnings in three-part groups; the groups continue to the end of the
	 * BaseCcVersionVerifier_ prefix.
	 */
	public static String BaseCcVersionVerifier_WARN_CONVERTED_SYMLINK;
	public static String BaseCcVersionVerifier_WARN_CONVERTED_SYMLINK$explanation;
	public static String BaseCcVersionVerifier_WARN_CONVERTED_SYMLINK$useraction;
	
	public static String BaseCcVersionVerifier_WARN_DIFFERENT_CLONE_LINK;
	public static String BaseCcVersionVerifier_WARN_DIFFERENT_CLONE_LINK$explanation;
	public static String BaseCcVersionVerifier_WARN_DIFFERENT_CLONE_LINK$useraction;
	
	/**
	 * Two three-part groups with no blank line between them; the base name marks where the second
	 * begins.
	 */
	public static String BaseCcVersionVerifier_WARN_DIFFERENT_CONFIGURATION_STRUCTURE;
	public static String BaseCcVersionVerifier_WARN_DIFFERENT_CONFIGURATION_STRUCTURE$explanation;
	public static String BaseCcVersionVerifier_WARN_DIFFERENT_CONFIGURATION_STRUCTURE$useraction;
	public static String BaseCcVersionVerifier_WARN_DIFFERENT_CONTENT;
	public static String BaseCcVersionVerifier_WARN_DIFFERENT_CONTENT$explanation;
	public static String BaseCcVersionVerifier_WARN_DIFFERENT_CONTENT$useraction;
	
	public static String BaseCcVersionVerifier_WARN_DIFFERENT_CONTROLLABLE_RESOURCE_PROPERTIES;
	public static String BaseCcVersionVerifier_WARN_DIFFERENT_CONTROLLABLE_RESOURCE_PROPERTIES$explanation;
	public static String BaseCcVersionVerifier_WARN_DIFFERENT_CONTROLLABLE_RESOURCE_PROPERTIES$useraction;
	
	/**
	 * Further three-part groups follow the same base, $explanation, $useraction order.
	 */
	public static String BaseCcVersionVerifier_WARN_DIFFERENT_LINE_SEPARATOR;
	public static String BaseCcVersionVerifier_WARN_DIFFERENT_LINE_SEPARATOR$explanation;
	public static String BaseCcVersionVerifier_WARN_DIFFERENT_LINE_SEPARATOR$useraction;
	
	public static String BaseCcVersionVerifier_WARN_DIFFERENT_LINK_TARGET;
	public static String BaseCcVersionVerifier_WARN_DIFFERENT_LINK_TARGET$explanation;
	public static String BaseCcVersionVerifier_WARN_DIFFERENT_LINK_TARGET$useraction;
	
	public static String BaseCcVersionVerifier_WARN_DIFFERENT_VERSION_ATTRIBUTES;
	public static String BaseCcVersionVerifier_WARN_DIFFERENT_VERSION_ATTRIBUTES$explanation;
	public static String BaseCcVersionVerifier_WARN_DIFFERENT_VERSION_ATTRIBUTES$useraction;

	public static String BaseCcVersionVerifier_WARN_DIFFERENT_VERSION_HISTORY;
	public static String BaseCcVersionVerifier_WARN_DIFFERENT_VERSION_HISTORY$explanation;
	public static String BaseCcVersionVerifier_WARN_DIFFERENT_VERSION_HISTORY$useraction;

	public static String BaseCcVersionVerifier_WARN_DIFFERENT_VERSION_PREDECESSORS;
	public static String BaseCcVersionVerifier_WARN_DIFFERENT_VERSION_PREDECESSORS$explanation;
	public static String BaseCcVersionVerifier_WARN_DIFFERENT_VERSION_PREDECESSORS$useraction;
	
	public static String BaseCcVersionVerifier_WARN_DIFFERENT_VERSION_PROPERTIES;
	public static String BaseCcVersionVerifier_WARN_DIFFERENT_VERSION_PROPERTIES$explanation;
	public static String BaseCcVersionVerifier_WARN_DIFFERENT_VERSION_PROPERTIES$useraction;
	
	/**
	 * A single-key warning precedes the verifier's last three-part group.
	 */
	public static String BaseCcVersionVerifier_WARN_HAS_DIFFERENT_VERSION_PROPERTIES;
	public static String BaseCcVersionVerifier_WARN_ELEMENT_FAILURE;
	public static String BaseCcVersionVerifier_WARN_ELEMENT_FAILURE$explanation;
	public static String BaseCcVersionVerifier_WARN_ELEMENT_FAILURE$useraction;

	// -------------------------------------------------------------------------
	// Errors
	// -------------------------------------------------------------------------
	
	public static String ExportImportFiles_ERROR_FILE_NOT_FOUND;
	/**
	 * Fields prefixed ExportImportFiles_ and ImporterOps_ follow; despite the heading above, this
	 * run mixes ERROR, INFO and WARN keys as well as other names.
	 */
	public static String ExportImportFiles_ERROR_DATA_FOLDER_DOES_NOT_EXIST;
	
	public static String ExportImportFiles_ERROR_UNIQ_FILE_FAILED_WITH_COUNT;
	
	/**
	 * ImporterOps_ keys; some are single entries and one pair of three-part groups follows.
	 */
	public static String ImporterOps_CANNOT_FINALIZE_IMPORT_WITH_NESTED_EXCEPTION;
	public static String ImporterOps_ERR_CANT_GIVE_BASELINE_NAME_WHEN_IMPORTING_MULTIPLE_CONFIGS_WITH_COUNT;
	
	public static String ImporterOps_ERR_SETCS_CUR_FAILED_WITH_VIEW_TAG;
	
	public static String ImporterOps_ERROR_CHECKED_OUT_ROOT_WITH_PATHNAME;
	public static String ImporterOps_ERROR_CHECKED_OUT_ROOT_WITH_PATHNAME$explanation;
	public static String ImporterOps_ERROR_CHECKED_OUT_ROOT_WITH_PATHNAME$useraction;
	
	public static String ImporterOps_ERROR_LOOKUP_WORKSPACE;
	public static String ImporterOps_ERROR_LOOKUP_WORKSPACE$explanation;
	public static String ImporterOps_ERROR_LOOKUP_WORKSPACE$useraction;
	
	/**
	 * A single key between the three-part groups and the INFO statistics keys.
	 */
	public static String ImporterOps_ERROR_VIEW_TAG_AND_BASELINE_NOT_FOUND;
	
	/**
	 * Statistics-related INFO keys; NLS loads them the same way regardless of level in the name.
	 */
	public static String ImporterOps_INFO_EXPORT_STATS;
	public static String ImporterOps_INFO_IMPORT_STATS;

	public static String ImporterOps_INFO_NO_BASELINE;
	public static String ImporterOps_INFO_UPDATE_STATS;
	public static String ImporterOps_INFO_VERIFY_STATS;
	
	/**
	 * Two keys without a level word in their names; they are looked up like any other field.
	 */
	public static String ImporterOps_BUILD_ID_HEADER;
	public static String ImporterOps_MISSING_BUILD_ID;
	
	/**
	 * A three-part WARN group ends the ImporterOps_ prefix.
	 */
	public static String ImporterOps_WARN_FILES_FAILD_WITH_COUNT_NO_BL_CREATED;
	public static String ImporterOps_WARN_FILES_FAILD_WITH_COUNT_NO_BL_CREATED$explanation;
	public static String ImporterOps_WARN_FILES_FAILD_WITH_COUNT_NO_BL_CREATED$useraction;
	
	/**
	 * ImporterUtils_ keys start here; the first few are single errors, then one three-part group.
	 */
	public static String ImporterUtils_ERROR_CANNOT_PARSE_STRING_AS_DATE_WITH_STRING;
	
	public static String ImporterUtils_ERROR_CHANGE_NOT_FOUND;
	public static String ImporterUtils_ERROR_FAILED_TO_CREATE_METADAT_FILE;
	public static String ImporterUtils_ERROR_FAILED_TO_CREATE_USERMAP_FILE;
	public static String ImporterUtils_ERROR_FILE_ALREADY_EXISTS;
	public static String ImporterUtils_ERROR_FILE_ALREADY_EXISTS$explanation;
	public static String ImporterUtils_ERROR_FILE_ALREADY_EXISTS$useraction;
	
	/**
	 * More single ImporterUtils_ keys; one name carries NUL rather than NULL and must be matched
	 * exactly as written in the bundle.
	 */
	public static String ImporterUtils_ERROR_FILE_ITEM_NOT_FOUND_BY_ELEM;
	public static String ImporterUtils_ERROR_VALUE_DOES_NOT_MATCH;
	
	public static String ImporterUtils_ERROR_VALUE_MUST_NOT_BE_NUL_CC;
	public static String ImporterUtils_ERROR_VALUE_MUST_NOT_BE_NULL_JAZZ;
	public static String ImporterUtils_INF_EXPORT_TO;
	public static String ImporterUtils_INFO_SELECTING_VERSION_WITH_VERS_NAME;
	
	/**
	 * ImporterUtils_ LABEL keys; a space before a semicolon is only formatting and does not alter
	 * the key.
	 */
	public static String ImporterUtils_LABEL_ACTIVITY_NAME;
	public static String ImporterUtils_LABEL_BR_NAME;
	public static String ImporterUtils_LABEL_CHARSET;
	public static String ImporterUtils_LABEL_CONTENT_HASH;
	public static String ImporterUtils_LABEL_CONTENT_TYPE;
	public static String ImporterUtils_LABEL_CREATION_DATE;
	public static String ImporterUtils_LABEL_ELEM_UNIV_SEL ;
	public static String ImporterUtils_LABEL_EXEC;
	public static String ImporterUtils_LABEL_MERGE_PRED_VER;
	public static String ImporterUtils_LABEL_ORIGINAL_CREATOR;
	public static String ImporterUtils_LABEL_PRED_LIST_LEN;
	public static String ImporterUtils_LABEL_PRED_VER;
	public static String ImporterUtils_LABEL_VER_NAME;
	public static String ImporterUtils_LABEL_COMMENT;
	
	/**
	 * A single WARN key closes the ImporterUtils_ prefix.
	 */
	public static String ImporterUtils_WARN_TRUNCATE_STR;
	
	/**
	 * LoggingFeedback_ keys: two three-part error groups and one INFO key.
	 */
	public static String LoggingFeedback_ERROR_CREATING_LOGS_DIR;
	public static String LoggingFeedback_ERROR_CREATING_LOGS_DIR$explanation;
	public static String LoggingFeedback_ERROR_CREATING_LOGS_DIR$useraction;
	
	public static String LoggingFeedback_ERROR_LOADING_LOG4J_PROP;
	public static String LoggingFeedback_ERROR_LOADING_LOG4J_PROP$explanation;
	public static String LoggingFeedback_ERROR_LOADING_LOG4J_PROP$useraction;
	
	public static String LoggingFeedback_INFO_COMPLETION_PERCENTAGE;
	
	/**
	 * Statistics_ keys, all single entries; blank lines between them are cosmetic.
	 */
	public static String Statistics_INFO_STATS_DIR_WITH_ERROR;
	
	public static String Statistics_INFO_STATS_DIR_WITH_WARNING;
	public static String Statistics_INFO_STATS_DURATION_AND_AVERAGE_PER_ENTRY;
	public static String Statistics_INFO_STATS_FILE_VER_EVALUATED;
	public static String Statistics_INFO_STATS_FILE_VER_REUSED;
	public static String Statistics_INFO_STATS_FILE_VER_WITH_ERROR;
	public static String Statistics_INFO_STATS_FILE_VER_WITH_WARNING;
	
	public static String Statistics_INFO_STATS_FILE_WITH_ERROR;
	
	public static String Statistics_INFO_STATS_FILE_WITH_WARNING;
	public static String Statistics_INFO_STATS_SYMLINK_CONVERTED;
	
	public static String Statistics_INFO_STATS_SYMLINK_WITH_ERROR;
	
	public static String Statistics_INFO_STATS_SYMLINK_WITH_WARNING;		
	/**
	 * Statistics_ LABEL keys and one key with no level word, each a single bundle entry.
	 */
	public static String Statistics_INFO_STATS_WORKITEMS;
	public static String Statistics_LABEL_CONFIGURATIONS;
	public static String Statistics_LABEL_DIR;
	public static String Statistics_LABEL_FILE;
	public static String Statistics_LABEL_FILE_VER;
	public static String Statistics_LABEL_FILE_VER_EXPORTED;
	public static String Statistics_LABEL_SYMLINK;
	public static String Statistics_VERSION_MERGES;
	
	/**
	 * UcmLinksImporter_ keys mix single warnings with two three-part groups; trailing spaces after
	 * semicolons change nothing.
	 */
	public static String UcmLinksImporter_INFO_CREATED_ASSOCIATIONS;
	public static String UcmLinksImporter_INFO_LINKING;
	
	public static String UcmLinksImporter_WARN_ACT_HAS_NO_WORKITEMS;
	
	public static String UcmLinksImporter_WARN_ACTIVITIES_MISSING_WORKITEM;
	public static String UcmLinksImporter_WARN_ACTIVITIES_MISSING_WORKITEM$explanation;
	public static String UcmLinksImporter_WARN_ACTIVITIES_MISSING_WORKITEM$useraction;
	
	public static String UcmLinksImporter_WARN_FILE_NOT_IMPORTED; 
	public static String UcmLinksImporter_WARN_MISSING_VERSION;
	public static String UcmLinksImporter_WARN_MISSING_VERSION$explanation;
	public static String UcmLinksImporter_WARN_MISSING_VERSION$useraction;
	public static String UcmLinksImporter_WARN_MULTIPLE_WORKITEMS_FOR_ONE_UCM_ACT; 
	public static String UcmLinksImporter_WARN_VERSION_NOT_IMPORTED; 
	
	/**
	 * VersionFilters_ error keys, each a single bundle entry.
	 */
	public static String VersionFilters_ERROR_THE_SAME_FILTER_OPTION;

	public static String VersionFilters_ERROR_NO_HISTORY_WITH_ANOTHER_OPTION;
	public static String VersionFilters_ERROR_BOTH_NO_MERGE_PREDS_AND_ONLY_PREDS;
	
	/**
	 * VersionInfoManager_ keys; the first name spells VERSIONABEL, and the bundle key must use
	 * that same spelling to match.
	 */
	public static String VersionInfoManager_ERR_COULD_NOT_FIND_CREATION_CS_WITH_VERSIONABEL_ID_AND_SRC_USEL;
	public static String VersionInfoManager_ERROR_CANNOT_DEAL_WITH_CSET;
	public static String VersionInfoManager_ERROR_FILE_ITEM_STATE_HANDLE_IS_NULL;
	public static String VersionInfoManager_ERROR_FOUND_NO_CSET;
	public static String VersionInfoManager_ERROR_FOUND_NO_CSET_BY_USEL;
	public static String VersionInfoManager_ERROR_FOUND_NO_VER_BY_USEL;
	public static String VersionInfoManager_ERROR_VTREE_HAS_MORE_THAN_ONE_ROOTS;
	public static String VersionInfoManager_INFO_READING_CHANGE_SETS;
	public static String VersionInfoManager_WARN_VER_HAS_NO_UNIV_SEL;
	
	static {
		// Runs once, during class initialization, so every field is set before any outside code
		// can read one. NLS scans the fields of Messages.class and assigns each matching bundle
		// value, filling gaps with placeholder text.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor blocks instantiation; all access goes through the static fields.
	 */
	private Messages() {
	}

}
