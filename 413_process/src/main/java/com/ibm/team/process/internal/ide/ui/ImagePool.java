/*
 * Holds the process UI's icons as static ImageDescriptor constants, each created once when the
 * class is first initialized by asking ProcessIdeUIPlugin for a path under its icons folders. Most
 * constants are plain file lookups, and a few are aliases of other constants. The last group
 * builds OverlayIcon instances from a base descriptor plus a two-slot array whose second slot
 * holds a badge image. Static initializers run top to bottom, so every base icon and overlay array
 * is declared above the composites that read it. No setup call is needed before a field is read.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.jface.OverlayIcon;

import org.eclipse.jface.resource.ImageDescriptor;

public class ImagePool {

	/**
	 * Paths are relative to the plug-in and are passed unchanged to
	 * ProcessIdeUIPlugin.getImageDescriptor. The NON-NLS markers keep these literals out of
	 * externalized-string checks.
	 */
	public static final ImageDescriptor COLLAPSE_ALL = ProcessIdeUIPlugin.getImageDescriptor("icons/copied/elcl16/collapseall.gif"); //$NON-NLS-1$
	public static final ImageDescriptor EXPAND_ALL = ProcessIdeUIPlugin.getImageDescriptor("icons/copied/elcl16/expandall.gif"); //$NON-NLS-1$
	public static final ImageDescriptor FILTER = ProcessIdeUIPlugin.getImageDescriptor("icons/copied/elcl16/filter.gif"); //$NON-NLS-1$
	
	/**
	 * This and the other two-argument calls pass an extra identifier ahead of the path, so the
	 * file is resolved through that identifier instead of the one-argument lookup. Keep the two
	 * strings together when renaming or moving such an icon.
	 */
	public static final ImageDescriptor PROJECT_AREA = ProcessIdeUIPlugin.getImageDescriptor("com.ibm.team.process.common", "icons/obj16/projectarea_obj.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Archived variants sit beside their normal entry and point to a separate file, so callers
	 * choose between the two by state rather than by decorating one image.
	 */
	public static final ImageDescriptor PROJECT_AREA_ARCHIVED = ProcessIdeUIPlugin.getImageDescriptor("com.ibm.team.process.common", "icons/obj16/projectarea_archived_obj.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final ImageDescriptor UNINITIALIZED_PROJECT_AREA = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/uninitialized_pa_obj.gif"); //$NON-NLS-1$
	
	/**
	 * The customized team area images use the one-argument lookup, while the not-customized
	 * variants below use the two-argument form, so the two states are resolved differently.
	 */
	public static final ImageDescriptor TEAM_AREA = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/teamarea_ps_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor TEAM_AREA_ARCHIVED = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/teamarea_ps_archived_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor TEAM_AREA_NOT_CUSTOMIZED = ProcessIdeUIPlugin.getImageDescriptor("com.ibm.team.process.common", "icons/obj16/teamarea_obj.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final ImageDescriptor TEAM_AREA_NOT_CUSTOMIZED_ARCHIVED = ProcessIdeUIPlugin.getImageDescriptor("com.ibm.team.process.common", "icons/obj16/teamarea_archived_obj.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * From here on, process model elements use the one-argument lookup, except the singular
	 * iteration, iteration type and development line entries and their archived forms, which use
	 * the two-argument form.
	 */
	public static final ImageDescriptor PROCESS_DEFINITION = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/processtemplate_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROCESS_SETTINGS = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/processcustomization_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROCESS_STATE = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/processstate_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROCESS_SPECIFICATION = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/processspec_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROCESS_PROJECT_PHASE = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/projectphase_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROCESS_ITERATION = ProcessIdeUIPlugin.getImageDescriptor("com.ibm.team.process.common", "icons/obj16/milestone_obj.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final ImageDescriptor PROCESS_ITERATION_ARCHIVED = ProcessIdeUIPlugin.getImageDescriptor("com.ibm.team.process.common", "icons/obj16/milestone_archived_obj.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final ImageDescriptor PROCESS_ITERATION_TYPE = ProcessIdeUIPlugin.getImageDescriptor("com.ibm.team.process.common", "icons/obj16/iteration_type_obj.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final ImageDescriptor PROCESS_ITERATION_TYPE_ARCHIVED = ProcessIdeUIPlugin.getImageDescriptor("com.ibm.team.process.common", "icons/obj16/iteration_type_arch_obj.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final ImageDescriptor PROCESS_ITERATION_TYPES = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/iteration_types_obj.gif"); //$NON-NLS-1$
	/**
	 * This and the next constant are aliases that hold the very same descriptor objects as
	 * PROCESS_ITERATION_TYPES and PROCESS_ITERATION_TYPE. They must stay below those fields,
	 * because a forward reference by simple name in a static initializer does not compile.
	 */
	public static final ImageDescriptor PROCESS_ITERATION_TYPE_DEFINITIONS = PROCESS_ITERATION_TYPES;
	public static final ImageDescriptor PROCESS_ITERATION_TYPE_DEFINITION = PROCESS_ITERATION_TYPE;
	public static final ImageDescriptor PROCESS_OPERATION = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/operation_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROCESS_ADVISOR = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/advisor_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROCESS_PARTICIPANT = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/participant_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROCESS_EVENT = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/event_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROCESS_STATIC_CONFIGURATION_DATA = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/static_confdata_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROCESS_INITIALIZATION = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/initialization_obj.gif"); //$NON-NLS-1$
	/**
	 * Development lines follow the iteration pattern: the singular and archived forms use the
	 * two-argument lookup, and the plural collection image does not.
	 */
	public static final ImageDescriptor PROCESS_DEVELOPMENT_LINE = ProcessIdeUIPlugin.getImageDescriptor("com.ibm.team.process.common", "icons/obj16/develop_line_obj.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final ImageDescriptor PROCESS_DEVELOPMENT_LINE_ARCHIVED = ProcessIdeUIPlugin.getImageDescriptor("com.ibm.team.process.common", "icons/obj16/develop_line_arch_obj.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final ImageDescriptor PROCESS_DEVELOPMENT_LINES = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/develop_lines_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROJECT_DEVELOPMENT_LINE = ProcessIdeUIPlugin.getImageDescriptor("com.ibm.team.process.common", "icons/obj16/project_devline_obj.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final ImageDescriptor PROJECT_DEVELOPMENT_LINE_ARCHIVED = ProcessIdeUIPlugin.getImageDescriptor("com.ibm.team.process.common", "icons/obj16/project_devline_archived_obj.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final ImageDescriptor PROCESS_ROLE = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/role_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROCESS_ROLE_DEFINITIONS = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/roledefinitions_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROCESS_ROLE_DEFINITION = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/roledefinition_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROCESS_INTERVAL = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/date_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROCESS_ERROR_STATUS = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/error_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROCESS_INFO_STATUS = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/warning_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor TAG_EMPHASIZED = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/tag_exact_obj.gif");  //$NON-NLS-1$
	public static final ImageDescriptor TAG_DEEMPHASIZED = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/tag_inexact_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROCESS_TEMPLATE = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/texttemplate_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor ATTRIBUTE_PROPOSAL = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/attribute_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor ATTRIBUTE_VALUE_PROPOSAL = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/attribute_value_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROCESS_BEHAVIOR = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/behavior_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROCESS_CONFIG_DATA = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/config_data_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROCESS_CONFIG_DATA_CATEGORY = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/config_data_category_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROCESS_PERMISSIONS = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/permission_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROCESS_PROJECT_CONFIG = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/project_config_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROCESS_TEAM_CONFIG = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/team_config_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor SERVICE_PROVIDER = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/servprov_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor SERVICE_PROVIDER_CATALOG = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/servprovcat_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor CLEAR = ProcessIdeUIPlugin.getImageDescriptor("icons/copied/elcl16/clear.gif"); //$NON-NLS-1$
	/**
	 * Enabled and disabled states share the file name editor_link_co.gif and differ only by
	 * folder, elcl16 versus dlcl16.
	 */
	public static final ImageDescriptor LINK_WITH_EDITOR_ENABLED = ProcessIdeUIPlugin.getImageDescriptor("icons/elcl16/editor_link_co.gif"); //$NON-NLS-1$
	public static final ImageDescriptor LINK_WITH_EDITOR_DISABLED = ProcessIdeUIPlugin.getImageDescriptor("icons/dlcl16/editor_link_co.gif"); //$NON-NLS-1$
	public static final ImageDescriptor ACCEPT_TEAM_INVITATION = ProcessIdeUIPlugin.getImageDescriptor("icons/elcl16/accept_team_invit.gif"); //$NON-NLS-1$
	
	/**
	 * TEAM_ADVISOR_VIEW is also the base image for the PROCESS_RUNNING composite further down.
	 */
	public static final ImageDescriptor TEAM_ADVISOR_VIEW = ProcessIdeUIPlugin.getImageDescriptor("icons/view16/tadv.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROCESS_ERROR = ProcessIdeUIPlugin.getImageDescriptor("icons/view16/tadv_failure.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROCESS_SUCCESS = ProcessIdeUIPlugin.getImageDescriptor("icons/view16/tadv_success.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROCESS_WARNING = ProcessIdeUIPlugin.getImageDescriptor("icons/view16/tadv_warning.gif"); //$NON-NLS-1$
	
	// Link types
	public static final ImageDescriptor PROJECT_LINK_IMPLEMENTS = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/implements_obj.gif"); //$NON-NLS-1$
	/**
	 * Link entries run in direction pairs, such as implements and implemented by, with each half
	 * of a pair pointing to its own file.
	 */
	public static final ImageDescriptor PROJECT_LINK_IMPLEMENTED_BY = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/implemented_by_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROJECT_LINK_VALIDATES = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/verifies_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROJECT_LINK_VALIDATED_BY = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/verified_by_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROJECT_LINK_TESTS = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/tests_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROJECT_LINK_TESTED_BY = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/tested_by_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROJECT_LINK_RELATED_TO = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/related_to_obj.gif"); //$NON-NLS-1$
	/**
	 * The four tracking links reuse image files of the tests and implements pairs. Each is still a
	 * separate getImageDescriptor call, so they are distinct fields even where the file is the
	 * same.
	 */
	public static final ImageDescriptor PROJECT_LINK_TRACKS = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/tested_by_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROJECT_LINK_TRACKED_BY = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/tests_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROJECT_LINK_TRACKS_CHANGES = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/implemented_by_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROJECT_LINK_CHANGES_TRACKED_BY = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/implements_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROJECT_LINK_ELABORATES = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/elaborates_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROJECT_LINK_ELABORATED_BY = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/elaborated_by_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROJECT_LINK_ARCHITECTS = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/architects_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROJECT_LINK_ARCHITECTED_BY = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/architected_by_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROJECT_LINK_VALIDATED_BY_AM = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/validated_by_am_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROJECT_LINK_VALIDATES_AM = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/validates_am_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROJECT_LINK_AUTOMATES = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/automates_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROJECT_LINK_AUTOMATED_BY = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/automated_by_obj.gif"); //$NON-NLS-1$
	/**
	 * Only these two link icons are PNG files; every other path in this class ends in .gif.
	 */
	public static final ImageDescriptor PROJECT_LINK_CONFIGURATION_CONTRIBUTES_TO = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/configuration_contributes_to.png"); //$NON-NLS-1$
	public static final ImageDescriptor PROJECT_LINK_CONFIGURATION_CONTRIBUTED_FROM = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/configuration_contributed_from.png"); //$NON-NLS-1$

	/**
	 * In this class, the ovr16 overlay images are not used alone; they fill the second slot of the
	 * descriptor arrays further down.
	 */
	public static final ImageDescriptor PROCESS_CURRENT_OVERLAY = ProcessIdeUIPlugin.getImageDescriptor("icons/ovr16/current_ovr.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROCESS_COMPLETED_OVERLAY = ProcessIdeUIPlugin.getImageDescriptor("icons/ovr16/completed_ovr.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PROCESS_SERVER_OVERLAY = ProcessIdeUIPlugin.getImageDescriptor("icons/ovr16/server_ovr.gif"); //$NON-NLS-1$
	public static final ImageDescriptor RUNNING_OVERLAY = ProcessIdeUIPlugin.getImageDescriptor("icons/ovr16/run_ovr.gif"); //$NON-NLS-1$
	public static final ImageDescriptor WARNING_OVERLAY = ProcessIdeUIPlugin.getImageDescriptor("icons/ovr16/warn_ovr.gif"); //$NON-NLS-1$
	public static final ImageDescriptor ERROR_OVERLAY = ProcessIdeUIPlugin.getImageDescriptor("icons/ovr16/error_ovr.gif"); //$NON-NLS-1$

	// Combined with current or completed overlay
	private static ImageDescriptor[] currentDescriptor = new ImageDescriptor[] { null, PROCESS_CURRENT_OVERLAY };
	/**
	 * currentDescriptor, declared just above, leaves slot zero null and puts the current badge in
	 * slot one. The same array instance and the same value 17408 are passed for both the normal
	 * and the archived iteration, so the two get identical overlay arguments.
	 */
	public static final ImageDescriptor PROCESS_CURRENT_ITERATION = new OverlayIcon(PROCESS_ITERATION, currentDescriptor, 17408);
	public static final ImageDescriptor PROCESS_CURRENT_ITERATION_ARCHIVED = new OverlayIcon(PROCESS_ITERATION_ARCHIVED, currentDescriptor, 17408);
	
	/**
	 * This array has the same shape as currentDescriptor but holds the completed badge, so the
	 * completed and current iteration icons differ only in the badge they pass.
	 */
	private static ImageDescriptor[] completedDescriptor = new ImageDescriptor[] { null, PROCESS_COMPLETED_OVERLAY };
	public static final ImageDescriptor PROCESS_COMPLETED_ITERATION = new OverlayIcon(PROCESS_ITERATION, completedDescriptor, 17408);
	public static final ImageDescriptor PROCESS_COMPLETED_ITERATION_ARCHIVED = new OverlayIcon(PROCESS_ITERATION_ARCHIVED, completedDescriptor, 17408);

	// Combined with server overlay
	private static ImageDescriptor[] serverDescriptor = new ImageDescriptor[] { null, PROCESS_SERVER_OVERLAY };
	/**
	 * Server variants pass 132096 rather than the 17408 used for the iteration badges. All five
	 * server icons share serverDescriptor and that value, so they differ only in their base
	 * descriptor.
	 */
	public static final ImageDescriptor PROCESS_OPERATION_SERVER = new OverlayIcon(PROCESS_OPERATION, serverDescriptor, 132096);
	public static final ImageDescriptor PROCESS_EVENT_SERVER = new OverlayIcon(PROCESS_EVENT, serverDescriptor, 132096);
	public static final ImageDescriptor PROCESS_STATIC_CONFIGURATION_DATA_SERVER = new OverlayIcon(PROCESS_STATIC_CONFIGURATION_DATA, serverDescriptor, 132096);
	public static final ImageDescriptor PROCESS_ADVISOR_SERVER = new OverlayIcon(PROCESS_ADVISOR, serverDescriptor, 132096);
	public static final ImageDescriptor PROCESS_PARTICIPANT_SERVER = new OverlayIcon(PROCESS_PARTICIPANT, serverDescriptor, 132096);

	// Combined with running, warning, or error overlays
	private static ImageDescriptor[] runningDescriptor = new ImageDescriptor[] { null, RUNNING_OVERLAY };
	/**
	 * warnDescriptor and errorDescriptor follow the same layout as every other array here: null in
	 * slot zero and the badge in slot one.
	 */
	private static ImageDescriptor[] warnDescriptor = new ImageDescriptor[] { null, WARNING_OVERLAY };
	private static ImageDescriptor[] errorDescriptor = new ImageDescriptor[] { null, ERROR_OVERLAY };

	/**
	 * PROCESS_RUNNING is itself an OverlayIcon, and the next two constants use it as their base.
	 * The warning or error badge is therefore layered onto an image that already carries the
	 * running badge, so this field must be declared before them.
	 */
	public static final ImageDescriptor PROCESS_RUNNING = new OverlayIcon(TEAM_ADVISOR_VIEW, runningDescriptor, 132096);
	/**
	 * This outer layer passes 17408, whereas the running layer underneath passed 132096, so the
	 * two badges get different value arguments.
	 */
	public static final ImageDescriptor PROCESS_RUNNING_WARN = new OverlayIcon(PROCESS_RUNNING, warnDescriptor, 17408);
	/**
	 * This repeats the warning construction with errorDescriptor, so both states share the same
	 * base instance, PROCESS_RUNNING.
	 */
	public static final ImageDescriptor PROCESS_RUNNING_ERROR = new OverlayIcon(PROCESS_RUNNING, errorDescriptor, 17408);
	
	public static final ImageDescriptor NO_USER_PHOTO = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/picture_none.gif"); //$NON-NLS-1$
	public static final ImageDescriptor LOADING_USER_PHOTO = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/progress.gif"); //$NON-NLS-1$
	public static final ImageDescriptor TEAM_UNKNOWN = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/team_unknown.gif"); //$NON-NLS-1$
	
	/**
	 * Access groups keep their archived image as a separate file, like the areas above, but both
	 * come from the one-argument lookup.
	 */
	public static final ImageDescriptor ACCESS_GROUP = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/access-group_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor ACCESS_GROUP_ARCHIVED = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/arch-access-group_obj.gif"); //$NON-NLS-1$

	public static final ImageDescriptor CREATE_USER = ProcessIdeUIPlugin.getImageDescriptor("icons/elcl16/create_user.gif"); //$NON-NLS-1$
	public static final ImageDescriptor CREATE_PROJECT_AREA = ProcessIdeUIPlugin.getImageDescriptor("icons/elcl16/create_pa_co.gif");  //$NON-NLS-1$
	/**
	 * DELETE is the only entry here taken from the copied etool16 folder.
	 */
	public static final ImageDescriptor DELETE = ProcessIdeUIPlugin.getImageDescriptor("icons/copied/etool16/delete_edit.gif"); //$NON-NLS-1$
	
	public static final ImageDescriptor USER = ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/user_obj.gif"); //$NON-NLS-1$

	/**
	 * Private, so no other class can create an instance; every member is static and is read
	 * directly through the class name.
	 */
	private ImagePool() {
		currentDescriptor = null;
		completedDescriptor = null;
	}
}
