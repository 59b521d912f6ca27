/*
 * Holds the plugin's icons as static ImageDescriptor constants, each built once when the class is
 * first initialized and then shared by every caller. Most constants come from the private getImage
 * helper. It resolves a path inside one fixed bundle, registers that path with JazzResources, and
 * substitutes the JFace missing-image descriptor plus a logged error when the lookup yields null.
 * The remaining constants are derived from these: disabled variants made with createWithFlags, and
 * OverlayIcon composites that draw an overlay descriptor on a component base icon. Because static
 * initializers run in textual order, every base and overlay must be declared above the composites
 * that use it.
 */
package com.ibm.team.internal.filesystem.ui;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.OverlayIcon;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/** Centralized images.
 *
 */
public class ImagePool
{

	/**
	 * Like every getImage-based field, this runs during class initialization. A path that cannot
	 * be resolved still yields the missing-image descriptor, so these fields never hold null.
	 */
	public static final ImageDescriptor SEARCH_VIEW = getImage("icons/view16/searchres.gif");
	
	/**
	 * Enabled and disabled pairs here follow one layout: the enabled file lives under elcl16 and
	 * the disabled one is a separate file of the same name under dlcl16. The two paths differ only
	 * in that folder segment, so both have to be kept in step.
	 */
	public static final ImageDescriptor SHOW_INCOMING_OUTGOING_DISABLED = getImage("icons/dlcl16/catchuprelease_rls.gif");
	public static final ImageDescriptor SHOW_INCOMING_OUTGOING = getImage("icons/elcl16/catchuprelease_rls.gif");
	public static final ImageDescriptor SHOW_INCOMING = getImage("icons/elcl16/catchup_rls.gif");
	public static final ImageDescriptor SHOW_INCOMING_DISABLED = getImage("icons/dlcl16/catchup_rls.gif");
	public static final ImageDescriptor SHOW_OUTGOING = getImage("icons/elcl16/release_rls.gif");
	public static final ImageDescriptor SHOW_OUTGOING_DISABLED = getImage("icons/dlcl16/release_rls.gif");
	public static final ImageDescriptor SWAP_HIERARCHIES = getImage("icons/elcl16/synchronize_action.gif");
	public static final ImageDescriptor DATE = getImage("icons/obj16/date_obj.gif");
	
	/**
	 * Paths are resolved relative to the root of the bundle named in getImage. A wrong folder
	 * segment such as view16 versus obj16 does not fail loudly; it only produces the missing-image
	 * descriptor and a log entry.
	 */
	public static final ImageDescriptor PENDING_PATCHES_FOLDER = getImage("icons/view16/pending_patch.gif");
	public static final ImageDescriptor PATCH_ICON = getImage("icons/obj16/patch_obj.gif");
	public static final ImageDescriptor WARNING_ICON = getImage("icons/obj16/warning.gif");
	public static final ImageDescriptor CREATE_PATCH_WIZBAN_IMAGE = getImage("icons/wizban/new_patch_wizban.gif");
	/**
	 * The extension is part of the path handed to the lookup, so png and gif files must be named
	 * exactly as they exist in the bundle.
	 */
	public static final ImageDescriptor APPLY_PATCH_WIZBAN_IMAGE = getImage("icons/wizban/applypatch_wizban.png");
	public static final ImageDescriptor MERGED_HUNK_IMAGE = getImage("icons/obj16/merged_hunk.gif");
	public static final ImageDescriptor BAD_HUNK_IMAGE = getImage("icons/obj16/error_hunk.gif");

	public static final ImageDescriptor LOAD_WORKSPACE_IMAGE = getImage("icons/etool16/load.gif"); 

	/**
	 * The same elcl16/dlcl16 pairing applies to this workspace pair and the stream and history
	 * pairs that follow.
	 */
	public static final ImageDescriptor CREATE_WORKSPACE = getImage("icons/elcl16/create_workspace.gif");
	public static final ImageDescriptor CREATE_WORKSPACE_DISABLED = getImage("icons/dlcl16/create_workspace.gif");

	public static final ImageDescriptor CREATE_STREAM = getImage("icons/elcl16/create_stream.gif");
	public static final ImageDescriptor CREATE_STREAM_DISABLED = getImage("icons/dlcl16/create_stream.gif");

	public static final ImageDescriptor HISTORY_OF_STREAM = getImage("icons/elcl16/histstream.gif");
	public static final ImageDescriptor HISTORY_OF_STREAM_DISABLED = getImage("icons/dlcl16/histstream.gif");

	/**
	 * Unlike the dlcl16 convention, the disabled variant of this icon is a distinct png in the
	 * same obj16 folder, marked by a prefix in its file name.
	 */
	public static final ImageDescriptor REPOSITORY_WORKSPACES = getImage("icons/obj16/workspace-repo_obj.png");
	public static final ImageDescriptor REPOSITORY_WORKSPACES_DISABLED = getImage("icons/obj16/dis-workspace-repo_obj.png");

	public static final ImageDescriptor ALL_COMPONENTS = getImage("icons/obj16/compts_obj.gif");

	public static final ImageDescriptor MY_STUFF_FOLDER = getImage("icons/obj16/my_source_control_domain.gif");

	public static final ImageDescriptor PROJECT_AREA_FOLDER = getImage("icons/obj16/projectarea_obj.gif");

	public static final ImageDescriptor FOLDER = getImage("icons/obj16/folder_obj.gif");
	
	public static final ImageDescriptor ALL_STREAMS = getImage("icons/obj16/streams_obj.gif");

	public static final ImageDescriptor ALL_WORKSPACES = getImage("icons/obj16/workspaces_obj.gif");

	/**
	 * COMPONENT is the base image for every component composite built further down, so it has to
	 * stay declared above them.
	 */
	public static final ImageDescriptor COMPONENT = getImage("icons/obj16/compont_obj.gif");
	
	/**
	 * Loads the same path as COMPONENT through a second getImage call rather than referencing that
	 * field, so the path is resolved and registered twice.
	 */
	public static final ImageDescriptor COMPONENT_SEARCH = getImage("icons/obj16/compont_obj.gif");

	/**
	 * COMPONENT_UNLOADED is the base image for the unloaded composites further down.
	 */
	public static final ImageDescriptor COMPONENT_UNLOADED = getImage("icons/obj16/compont_unld_obj.gif");

	public static final ImageDescriptor BASELINES = getImage("icons/obj16/baselines_obj.gif");

	public static final ImageDescriptor SNAPSHOT = getImage("icons/obj16/snapshot_obj.gif");

	/**
	 * Repeats the SNAPSHOT path with its own getImage call, in the same way COMPONENT_SEARCH
	 * repeats COMPONENT.
	 */
	public static final ImageDescriptor SNAPSHOT_SEARCH = getImage("icons/obj16/snapshot_obj.gif");

	public static final ImageDescriptor BASELINE = getImage("icons/obj16/baseline_obj.gif");

	public static final ImageDescriptor EMPTY = getImage("icons/obj16/empty.gif");

	/**
	 * Uses the streams_obj.gif path, the same file ALL_STREAMS loads, rather than
	 * workspace_obj.gif.
	 */
	public static final ImageDescriptor WORKSPACE_SEARCH = getImage("icons/obj16/streams_obj.gif");

	public static final ImageDescriptor CREATE_BASELINE = getImage("icons/elcl16/create_baseline.gif");
	public static final ImageDescriptor CREATE_BASELINE_DISABLED = getImage("icons/dlcl16/create_baseline.gif");

	/**
	 * No disabled counterpart exists for this action icon in this class, unlike CREATE_BASELINE
	 * just above.
	 */
	public static final ImageDescriptor CREATE_SNAPSHOT = getImage("icons/elcl16/create_snapshot.gif");

	public static final ImageDescriptor CREATE_CHANGELOG = getImage("icons/obj16/savedlog_obj.gif");

	public static final ImageDescriptor ALL_FILE_STATES = getImage("icons/elcl16/histrepo.gif");
	public static final ImageDescriptor ALL_FILE_STATES_DISABLED = getImage("icons/dlcl16/histrepo.gif");
	
	public static final ImageDescriptor OPEN_INCOMING_COLLABORATOR_STREAM = getImage("icons/obj16/flow_incoming_obj.gif");
	public static final ImageDescriptor OPEN_OUTGOING_COLLABORATOR_STREAM = getImage("icons/obj16/flow_outgoing_obj.gif");
	/**
	 * The disabled form is derived rather than read from a dlcl16 file: createWithFlags wraps the
	 * descriptor with SWT.IMAGE_DISABLE, so the disabled look is computed from the enabled file.
	 * The inner getImage repeats the lookup made for OPEN_INCOMING_COLLABORATOR_STREAM instead of
	 * reusing that field. If the file is absent, the wrapper is applied to the missing-image
	 * descriptor.
	 */
	public static final ImageDescriptor OPEN_INCOMING_COLLABORATOR_STREAM_DISABLED = ImageDescriptor.createWithFlags(getImage("icons/obj16/flow_incoming_obj.gif"),SWT.IMAGE_DISABLE);
	public static final ImageDescriptor OPEN_OUTGOING_COLLABORATOR_STREAM_DISABLED = ImageDescriptor.createWithFlags(getImage("icons/obj16/flow_outgoing_obj.gif"), SWT.IMAGE_DISABLE);

	/**
	 * Some paths sit directly under icons/ with no size folder. They are resolved against the same
	 * bundle as every other getImage path.
	 */
	public static final ImageDescriptor ALL_USERS = getImage("icons/all_users.gif");

	public static final ImageDescriptor HISTORY_VIEW_ICON = getImage("icons/view16/history_view.gif");

	public static final ImageDescriptor HISTORY_VIEW_STATE_ADD = getImage("icons/obj16/add-state_obj.gif");

	public static final ImageDescriptor HISTORY_VIEW_STATE_DELETE = getImage("icons/obj16/delete-state_obj.gif");

	public static final ImageDescriptor HISTORY_VIEW_STATE_INITIAL = getImage("icons/obj16/initial-state_obj.gif");

	public static final ImageDescriptor HISTORY_VIEW_STATE_MERGE_DELETE = getImage("icons/obj16/merge-delete-state_obj.gif");

	public static final ImageDescriptor HISTORY_VIEW_STATE_MERGE = getImage("icons/obj16/merge-state_obj.gif");

	public static final ImageDescriptor HISTORY_VIEW_STATE_MODIFY = getImage("icons/obj16/modify-state_obj.gif");

	public static final ImageDescriptor HISTORY_VIEW_STATE_MOVE = getImage("icons/obj16/move-state_obj.gif");

	public static final ImageDescriptor HISTORY_VIEW_STATE_RENAME = getImage("icons/obj16/rename-state_obj.gif");

	public static final ImageDescriptor HISTORY_VIEW_STATE_UNDO = getImage("icons/obj16/undo-state_obj.gif");

	public static final ImageDescriptor CHANGES_VIEW_ICON = getImage("icons/view16/chg_explor_view.gif");

	public static final ImageDescriptor STREAM = getImage("icons/obj16/stream_obj.gif");

	public static final ImageDescriptor WORKSPACE = getImage("icons/obj16/workspace_obj.gif");

	public static final ImageDescriptor PROJECT = getImage("icons/Data_project_misc.gif");

	public static final ImageDescriptor TASK = getImage("icons/task.gif");

	public static final ImageDescriptor ADD = getImage("icons/add_obj.gif");
	public static final ImageDescriptor ADD_DISABLED = getImage("icons/add_disabled.gif");
	public static final ImageDescriptor WIZ_SHARING = getImage("icons/wizban/share_wizban.gif");
	
	public static final ImageDescriptor FILETREE = getImage("icons/filetree.gif");
	public static final ImageDescriptor TEAM_PLACE_CHANGES = getImage("icons/teamPlaceChanges.gif");
	public static final ImageDescriptor CLEAR = getImage("icons/clear.gif");
	public static final ImageDescriptor CHANGE = getImage("icons/obj16/change_obj.gif");
	public static final ImageDescriptor CHANGE_COMPLETED = getImage("icons/obj16/compchange_obj.gif");
	public static final ImageDescriptor CREATE_CHANGE = getImage("icons/elcl16/create_change.gif");
	public static final ImageDescriptor CREATE_CHANGE_DISABLED = getImage("icons/dlcl16/create_change.gif");
	public static final ImageDescriptor DELETE = getImage("icons/etool16/delete_edit.gif");

	public static final ImageDescriptor SAVE_FLOW_IMAGE = getImage("icons/etool16/save_flow_image.gif");

	/**
	 * Each palette entry comes as a pair whose file names end in 16 and 24. Both members of a pair
	 * are loaded independently, so one can resolve while the other falls back to the missing
	 * image.
	 */
	public static final ImageDescriptor PAL_ADD_STREAM16 = getImage("icons/pal/ad_strm_pal16.gif");
	public static final ImageDescriptor PAL_ADD_STREAM24 = getImage("icons/pal/ad_strm_pal24.gif");
	public static final ImageDescriptor PAL_ADD_WORKSPACE16 = getImage("icons/pal/ad_wrksp_pal16.gif");
	public static final ImageDescriptor PAL_ADD_WORKSPACE24 = getImage("icons/pal/ad_wrksp_pal24.gif");
	public static final ImageDescriptor PAL_CONNECTION16 = getImage("icons/pal/connection_pal16.gif");
	public static final ImageDescriptor PAL_CONNECTION24 = getImage("icons/pal/connection_pal24.gif");
	public static final ImageDescriptor PAL_NEW_FLOW16 = getImage("icons/pal/new_flow_pal16.gif");
	public static final ImageDescriptor PAL_NEW_FLOW24 = getImage("icons/pal/new_flow_pal24.gif");
	public static final ImageDescriptor PAL_NEW_STREAM16 = getImage("icons/pal/new_strm_pal16.gif");
	public static final ImageDescriptor PAL_NEW_STREAM24 = getImage("icons/pal/new_strm_pal24.gif");
	public static final ImageDescriptor PAL_NEW_WORKSPACE16 = getImage("icons/pal/new_wrksp_pal16.gif");
	public static final ImageDescriptor PAL_NEW_WORKSPACE24 = getImage("icons/pal/new_wrksp_pal24.gif");
	public static final ImageDescriptor PAL_NOTE16 = getImage("icons/pal/note_pal16.gif");
	public static final ImageDescriptor PAL_NOTE24 = getImage("icons/pal/note_pal24.gif");

	public static final ImageDescriptor ACCEPT_ALL = getImage("icons/elcl16/accept_all_act.gif");
	public static final ImageDescriptor ACCEPT_ALL_DISABLED = getImage("icons/dlcl16/accept_all_act.gif");
	public static final ImageDescriptor CHECKIN_ALL = getImage("icons/elcl16/checkin_chnge.gif");
	public static final ImageDescriptor CHECKIN_ALL_DISABLED = getImage("icons/dlcl16/checkin_chnge.gif");
	/**
	 * Toolbar-style icons pair etool16 with dtool16 for their disabled twins, instead of the
	 * elcl16/dlcl16 folders used by the local action icons above.
	 */
	public static final ImageDescriptor COLLAPSEALL_ICON = getImage("icons/etool16/collapseall.gif");
	public static final ImageDescriptor EXPANDCOMPONENTS_ICON  = getImage("icons/etool16/expand_components.gif");
	public static final ImageDescriptor EXPANDTOCHANGES_ICON  = getImage("icons/etool16/expand_to_changes.gif");
	public static final ImageDescriptor EXPANDALL_ICON  = getImage("icons/etool16/expandall.gif");
	public static final ImageDescriptor COLLAPSEALL_DISABLED = getImage("icons/dtool16/collapseall.gif");
	public static final ImageDescriptor EXPANDALL_DISABLED = getImage("icons/dtool16/expandall.gif");
	public static final ImageDescriptor DELIVER_ALL = getImage("icons/elcl16/deliver_all_act.gif");
	public static final ImageDescriptor DELIVER_ALL_DISABLED = getImage("icons/dlcl16/deliver_all_act.gif");
	
	public static final ImageDescriptor REFRESH_ICON = getImage("icons/refresh.gif");
	public static final ImageDescriptor FILTER_ICON = getImage("icons/filter.gif");

	/**
	 * The ENABLED_ICON and DISABLED_ICON suffixes still map onto the elcl16 and dlcl16 folders.
	 */
	public static final ImageDescriptor REFRESH_SANDBOX_ENABLED_ICON = getImage("icons/elcl16/refresh-sandbox_co.gif");
	public static final ImageDescriptor REFRESH_SANDBOX_DISABLED_ICON = getImage("icons/dlcl16/refresh-sandbox_co.gif");
	public static final ImageDescriptor ZOOM_ICON = getImage("icons/overview.gif");

	public static final ImageDescriptor SHOW_CHANGES_ICON = getImage("icons/view16/pend_chg_view.gif");

	public static final ImageDescriptor ASSIGN_WORK_ITEM_ICON = getImage("icons/etool16/assign_wrk_itm.gif");

	public static final ImageDescriptor NEXT_NAV_ICON = getImage("icons/elcl16/next_nav.gif");
	public static final ImageDescriptor PREVIOUS_NAV_ICON = getImage("icons/elcl16/prev_nav.gif");

	public static final ImageDescriptor CLOCK_ICON = getImage("icons/obj16/timer.gif");
	public static final ImageDescriptor INCOMING_FOLDER_ICON = getImage("icons/obj16/in_folder_obj.gif");
	public static final ImageDescriptor OUTGOING_FOLDER_ICON = getImage("icons/obj16/out_folder_obj.gif");
	/**
	 * This disabled folder icon is its own obj16 file, unlike the derived and dlcl16-based
	 * disabled variants elsewhere in the class.
	 */
	public static final ImageDescriptor OUTGOING_FOLDER_DISABLED_ICON = getImage("icons/obj16/outchggroupdis_obj.gif");
	public static final ImageDescriptor SUSPEND_FOLDER_ICON = getImage("icons/obj16/suspend_folder.gif");
	public static final ImageDescriptor ACCEPTED_FOLDER_ICON = getImage("icons/obj16/accfold_obj.gif");
	public static final ImageDescriptor DELIVERED_FOLDER_ICON = getImage("icons/obj16/delfold_obj.gif");
	public static final ImageDescriptor PENDING_FOLDER_ICON = getImage("icons/obj16/pendfold_obj.gif");
	/**
	 * Paths beginning with a slash are passed unchanged to the same lookup as paths without one,
	 * and both forms appear in this class.
	 */
	public static final ImageDescriptor CHOICE = getImage("/icons/choice_sc_obj.gif");
	public static final ImageDescriptor LOCK = getImage("/icons/elcl16/locks.gif");

	public static final ImageDescriptor SYMBOLIC_LINK = getImage("/icons/obj16/symbolic_link.gif");
	/**
	 * Each direction has three separate obj16 files, for normal, disabled and none, and none of
	 * them is derived from another.
	 */
	public static final ImageDescriptor INCOMING_CHANGE_ICON = getImage("/icons/obj16/inchg_obj.gif");
	public static final ImageDescriptor INCOMING_CHANGE_DISABLED_ICON = getImage("/icons/obj16/inchgdis_obj.gif");
	public static final ImageDescriptor INCOMING_CHANGE_NONE_ICON = getImage("/icons/obj16/inchgnone_obj.gif");
	public static final ImageDescriptor OUTGOING_CHANGE_ICON = getImage("/icons/obj16/outchg_obj.gif");
	public static final ImageDescriptor OUTGOING_CHANGE_DISABLED_ICON = getImage("/icons/obj16/outchgdis_obj.gif");
	public static final ImageDescriptor OUTGOING_CHANGE_NONE_ICON = getImage("/icons/obj16/outchgnone_obj.gif");

	// overlays
	public static final ImageDescriptor LOCKED_BY_ME_OVRL = getImage("icons/ovr16/lock_blue_ovr.gif");
	/**
	 * Both lock overlays are used below as the overlay slot of component composites. Moving either
	 * below those fields would break the forward-reference rule for static initializers.
	 */
	public static final ImageDescriptor LOCKED_BY_OTHER_OVRL = getImage("icons/ovr16/lock_orange_ovr.gif");

	public static final ImageDescriptor ACTIVE_OVRL = getImage("icons/ovr16/current_ovr.gif");
	public static final ImageDescriptor CLOSED_OVRL = getImage("icons/ovr16/complete_ovr.gif");
	public static final ImageDescriptor SUSPENDED_OVRL = getImage("icons/ovr16/suspended_ovr.gif");
	
	public static final ImageDescriptor CHANGE_DEFECT_OVRL = getImage("icons/ovr16/chng-plus_ovr.gif");
	public static final ImageDescriptor CHANGE_DEFECTS_OVRL = getImage("icons/ovr16/chng-plus-many_ovr.gif");

	/**
	 * From here on the ovr16 files are used as standalone descriptors. None of them is combined
	 * with a base image in this class except where an OverlayIcon is built explicitly.
	 */
	public static final ImageDescriptor UNRESOLVED_SMALL_OVRL = getImage("icons/ovr16/merconflic_ovr.gif");
	public static final ImageDescriptor INCOMING_OVRL = getImage("icons/ovr16/inchg_ovr.gif");
	public static final ImageDescriptor INCOMING_ADD_OVRL = getImage("icons/ovr16/inadd_ovr.gif");
	public static final ImageDescriptor INCOMING_DEL_OVRL = getImage("icons/ovr16/indel_ovr.gif");
	public static final ImageDescriptor OUTGOING_OVRL = getImage("icons/ovr16/outchg_ovr.gif");
	public static final ImageDescriptor OUTGOING_DISABLED_OVRL = getImage("icons/ovr16/outchgdis_ovr.gif");
	public static final ImageDescriptor OUTGOING_ADD_OVRL = getImage("icons/ovr16/outadd_ovr.gif");
	public static final ImageDescriptor OUTGOING_ADD_DISABLED_OVRL = getImage("icons/ovr16/outadddis_ovr.gif");
	public static final ImageDescriptor OUTGOING_DEL_OVRL = getImage("icons/ovr16/outdel_ovr.gif");
	public static final ImageDescriptor OUTGOING_DEL_DISABLED_OVRL = getImage("icons/ovr16/outdeldis_ovr.gif");
	public static final ImageDescriptor TEAM_CONFLICT_OVRL = getImage("icons/ovr16/conchg_ovr.gif");
	public static final ImageDescriptor TEAM_CONFLICT_ADD_OVRL= getImage("icons/ovr16/conadd_ovr.gif");
	public static final ImageDescriptor TEAM_CONFLICT_DEL_OVRL= getImage("icons/ovr16/condel_ovr.gif");
	
	public static final ImageDescriptor TEAM_CONFLICT_SMALL_OVRL = getImage("icons/ovr16/conf_ovr.gif");
	/**
	 * INCOMING_SMALL_OVRL, OUTGOING_SMALL_OVRL and INOUT_SMALL_OVRL share their files with the
	 * DECORATION_ fields further down, but each field performs its own lookup.
	 */
	public static final ImageDescriptor INCOMING_SMALL_OVRL = getImage("icons/ovr16/in_ovr.gif");
	public static final ImageDescriptor OUTGOING_SMALL_OVRL = getImage("icons/ovr16/out_ovr.gif");
	public static final ImageDescriptor OUTGOING_SMALL_DIS_OVRL = getImage("icons/ovr16/outdis_ovr.gif");
	public static final ImageDescriptor INOUT_SMALL_OVRL = getImage("icons/ovr16/inout_ovr.gif");
	public static final ImageDescriptor INOUT_SMALL_DIS_OVRL = getImage("icons/ovr16/inoutdis_ovr.gif");
	
	public static final ImageDescriptor PENDING_LOCAL_OVRL = getImage("icons/pending_under.gif");
	
	
	public static final ImageDescriptor PRESENCE_OFFLINE_OVRL = getImage("icons/ovr16/presence_offline_ovr.gif");

	public static final ImageDescriptor SELF_OVRL = getImage("icons/ovr16/mycompnt_ovr.gif");
	/**
	 * The composite is built from fields already initialized above: COMPONENT as the base and a
	 * two-slot array whose first slot is null and whose second holds SELF_OVRL. The final
	 * argument, 16512, is passed unchanged and is shared by ten of the twelve composites here.
	 * Referencing a field declared below by its simple name in this initializer would not compile,
	 * which is why the overlays precede their composites.
	 */
	public static final ImageDescriptor SELF_COMPONENT = new OverlayIcon(COMPONENT, new ImageDescriptor[] { null, SELF_OVRL }, 16512);
	/**
	 * This is the same composite as SELF_COMPONENT but with COMPONENT_UNLOADED as the base, so
	 * loaded and unloaded components show the same overlay.
	 */
	public static final ImageDescriptor SELF_COMPONENT_UNLOADED = new OverlayIcon(COMPONENT_UNLOADED, new ImageDescriptor[] { null, SELF_OVRL }, 16512);

	/**
	 * This descriptor is private and is consumed only by the two PRIVATE_COMPONENT composites that
	 * follow.
	 */
	private static final ImageDescriptor PRIVATE_OVRL = getImage("icons/ovr16/prvtecompnt_ovr.gif");
	public static final ImageDescriptor PRIVATE_COMPONENT = new OverlayIcon(COMPONENT, new ImageDescriptor[] { null, PRIVATE_OVRL }, 16512);
	public static final ImageDescriptor PRIVATE_COMPONENT_UNLOADED = new OverlayIcon(COMPONENT_UNLOADED, new ImageDescriptor[] { null, PRIVATE_OVRL }, 16512);

	/**
	 * Team components are drawn from dedicated files rather than composed from COMPONENT plus an
	 * overlay like the self, private and project variants.
	 */
	public static final ImageDescriptor TEAM_COMPONENT = getImage("icons/obj16/teamcompnt_obj.gif");
	public static final ImageDescriptor TEAM_COMPONENT_UNLOADED = getImage("icons/obj16/teamcompnt_unld_obj.gif");

	/**
	 * This descriptor is private and feeds only the two PROJECT_COMPONENT composites below.
	 */
	private static final ImageDescriptor PROJECT_OVRL = getImage("icons/ovr16/projcompnt_ovr.gif");
	public static final ImageDescriptor PROJECT_COMPONENT = new OverlayIcon(COMPONENT, new ImageDescriptor[] { null, PROJECT_OVRL }, 16512);
	public static final ImageDescriptor PROJECT_COMPONENT_UNLOADED = new OverlayIcon(COMPONENT_UNLOADED, new ImageDescriptor[] { null, PROJECT_OVRL }, 16512);

	/**
	 * These four fields are complete component icons despite the OVRL suffix. Each one draws a
	 * lock overlay on the loaded or unloaded component base, giving every combination of owner and
	 * load state.
	 */
	public static final ImageDescriptor LOCKED_BY_ME_WS_EDIT_OVRL_UNLOADED = new OverlayIcon(COMPONENT_UNLOADED, new ImageDescriptor[] { null, LOCKED_BY_ME_OVRL }, 16512);
	public static final ImageDescriptor LOCKED_BY_OTHER_WS_EDIT_OVRL_UNLOADED = new OverlayIcon(COMPONENT_UNLOADED, new ImageDescriptor[] { null, LOCKED_BY_OTHER_OVRL }, 16512);
	public static final ImageDescriptor LOCKED_BY_ME_WS_EDIT_OVRL = new OverlayIcon(COMPONENT, new ImageDescriptor[] { null, LOCKED_BY_ME_OVRL }, 16512);
	public static final ImageDescriptor LOCKED_BY_OTHER_WS_EDIT_OVRL = new OverlayIcon(COMPONENT, new ImageDescriptor[] { null, LOCKED_BY_OTHER_OVRL }, 16512);

	/**
	 * These three fields load the same in_ovr.gif, out_ovr.gif and inout_ovr.gif paths as the
	 * SMALL_OVRL fields above, through separate getImage calls.
	 */
	public static final ImageDescriptor DECORATION_INCOMING_OVRL = getImage("icons/ovr16/in_ovr.gif");
	public static final ImageDescriptor DECORATION_OUTGOING_OVRL = getImage("icons/ovr16/out_ovr.gif");
	public static final ImageDescriptor DECORATION_INOUT_OVRL = getImage("icons/ovr16/inout_ovr.gif");
	public static final ImageDescriptor DECORATION_ADDED_OVRL = getImage("icons/ovr16/question_ov.gif");
	public static final ImageDescriptor DECORATION_DIRTY_OVRL = getImage("icons/ovr16/dirty_ov.gif");
	/**
	 * The two dirty composites pass 132096 instead of the 16512 used by the other composites. The
	 * constant goes straight to OverlayIcon, so changing it affects only these two icons.
	 */
	public static final ImageDescriptor COMPONENT_DIRTY = new OverlayIcon(COMPONENT, new ImageDescriptor[] { null, DECORATION_DIRTY_OVRL }, 132096);
	public static final ImageDescriptor COMPONENT_UNLOADED_DIRTY = new OverlayIcon(COMPONENT_UNLOADED, new ImageDescriptor[] { null, DECORATION_DIRTY_OVRL }, 132096);
	public static final ImageDescriptor DECORATION_IGNORED_OVRL = getImage("icons/ovr16/ignored_ovr.gif");
	public static final ImageDescriptor DECORATION_CHECKEDIN_OVRL = getImage("icons/ovr16/version_controlled.gif");

	/**
	 * These cycle overlays are plain descriptors. None of them is composed with a base image in
	 * this class.
	 */
	public static final ImageDescriptor COMPONENT_SUBHIERARCHY_CYCLE_OVRL = getImage("icons/ovr16/branch-has-cycle_ovr.gif");
	public static final ImageDescriptor COMPONENT_HIERARCHY_CYCLE_OVRL = getImage("icons/ovr16/cycle_ovr.gif");
	public static final ImageDescriptor COMPONENT_HIERARCHY_CYCLE_ABOVE_OVRL = getImage("icons/ovr16/cycle-above_ovr.gif");
	public static final ImageDescriptor COMPONENT_HIERARCHY_CYCLE_BELOW_OVRL = getImage("icons/ovr16/cycle-below_ovr.gif");
	public static final ImageDescriptor BASELINE_HIERARCHY_OVRL = getImage("icons/ovr16/baseline_hierarchy_ovr.gif");

	public static final ImageDescriptor FLAT_LAYOUT = getImage("icons/flatLayout.gif");
	public static final ImageDescriptor HIERARCHICAL_LAYOUT = getImage("icons/hierarchicalLayout.gif");
	public static final ImageDescriptor COMPRESSED_FOLDER_LAYOUT = getImage("icons/compressed_folder_obj.gif");
	
  public static final ImageDescriptor IDEA_ICON = getImage("icons/idea_obj.gif");
  public static final ImageDescriptor LOCATE_CHANGE_SETS = getImage("icons/obj16/locate-chg-sets_obj.gif");
  
  public static final ImageDescriptor TREE_VIEW_ENABLED = getImage("icons/elcl16/tree-view_co.gif");
  public static final ImageDescriptor TREE_VIEW_DISABLED = getImage("icons/dlcl16/tree-view_co.gif");
  
  public static final ImageDescriptor TABLE_VIEW_ENABLED = getImage("icons/elcl16/list-view_co.gif");
  public static final ImageDescriptor TABLE_VIEW_DISABLED = getImage("icons/dlcl16/list-view_co.gif");
  
  public static final ImageDescriptor UNASSIGNED_WORK_ITEM_NODE_ICON = getImage("/icons/obj16/dis-workitem_obj.gif");
  
  /**
   * Each of the five match levels has a png object icon here and a gif overlay in ovr16 below. The
   * two series differ in both folder and extension, so a change to one level touches two paths.
   */
  public static final ImageDescriptor NO_CHANGE_SETS_FOUND_ICON = getImage("/icons/obj16/match-empty_obj.png");
  public static final ImageDescriptor QUARTER_CHANGE_SETS_FOUND_ICON = getImage("/icons/obj16/match-quater_obj.png");
  public static final ImageDescriptor HALF_CHANGE_SETS_FOUND_ICON = getImage("/icons/obj16/match-half_obj.png");
  public static final ImageDescriptor THREEQUARTER_CHANGE_SETS_FOUND_ICON = getImage("/icons/obj16/match-threequater_obj.png");
  public static final ImageDescriptor ALL_CHANGE_SETS_FOUND_ICON = getImage("/icons/obj16/match-full_obj.png");

  public static final ImageDescriptor NO_CHANGE_SETS_FOUND_OVERLAY = getImage("/icons/ovr16/match-empty_ovr.gif");
  public static final ImageDescriptor QUARTER_CHANGE_SETS_FOUND_OVERLAY = getImage("/icons/ovr16/match-quater_ovr.gif");
  public static final ImageDescriptor HALF_CHANGE_SETS_FOUND_OVERLAY = getImage("/icons/ovr16/match-half_ovr.gif");
  public static final ImageDescriptor THREEQUARTER_CHANGE_SETS_FOUND_OVERLAY = getImage("/icons/ovr16/match-threequater_ovr.gif");
  public static final ImageDescriptor ALL_CHANGE_SETS_FOUND_OVERLAY = getImage("/icons/ovr16/match-full_ovr.gif");
  
  public static final ImageDescriptor QUERY_NODE = getImage("icons/obj16/query_node_obj.gif");
  public static final ImageDescriptor PORT_EDITOR_ICON = getImage("/icons/obj16/port_obj.gif");
  public static final ImageDescriptor PORTS_FOLDER_ICON = getImage("/icons/obj16/portsfolder_obj.gif");
  
  public static final ImageDescriptor CONTENT_CHANGE_DETAIL_ICON = getImage("icons/obj16/contentchange_obj.gif"); 
  public static final ImageDescriptor CONTENT_TYPE_CHANGE_DETAIL_ICON =  getImage("icons/obj16/contenttype_obj.gif"); 
  public static final ImageDescriptor ENCODING_CHANGE_DETAIL_ICON =  getImage("icons/obj16/encode_obj.gif"); 
  public static final ImageDescriptor EXECUTABLE_BIT_CHANGE_DETAIL_ICON = getImage("icons/obj16/execbit_obj.gif"); 
  public static final ImageDescriptor FILE_MOVE_CHANGE_DETAIL_ICON =  getImage("icons/obj16/filemove_obj.gif"); 
  public static final ImageDescriptor FILE_RENAME_CHANGE_DETAIL_ICON = getImage("icons/obj16/filerename_obj.gif"); 
  public static final ImageDescriptor FOLDER_MOVE_CHANGE_DETAIL_ICON = getImage("icons/obj16/foldermove_obj.gif"); 
  public static final ImageDescriptor FOLDER_RENAME_CHANGE_DETAIL_ICON = getImage("icons/obj16/folderrename_obj.gif"); 
  public static final ImageDescriptor SYM_LINK_MOVE_CHANGE_DETAIL_ICON = getImage("icons/obj16/linkmove_obj.gif"); 
  public static final ImageDescriptor SYM_LINK_RENAME_CHANGE_DETAIL_ICON = getImage("icons/obj16/linkrename_obj.gif"); 
  public static final ImageDescriptor LINE_DELIMITER_CHANGE_DETAIL_ICON = getImage("icons/obj16/linedelimiter_obj.gif"); 
  public static final ImageDescriptor PROPERTY_ADD_CHANGE_DETAIL_ICON = getImage("icons/obj16/propadd_obj.gif"); 
  public static final ImageDescriptor PROPERTY_MOD_CHANGE_DETAIL_ICON = getImage("icons/obj16/propmod_obj.gif"); 
  public static final ImageDescriptor PROPERTY_REMOVAL_CHANGE_DETAIL_ICON = getImage("icons/obj16/propremoval_obj.gif"); 
  public static final ImageDescriptor SYMBOLIC_LINK_CHANGE_DETAIL_ICON = getImage("icons/obj16/link_obj.gif"); 
  
  /**
   * PORT_TARGET_OVERLAY and IS_A_PORT_OVERLAY load the same port_ovr.gif file under two names.
   */
  public static final ImageDescriptor PORT_TARGET_OVERLAY = getImage("icons/ovr16/port_ovr.gif");
  public static final ImageDescriptor IS_A_PORT_OVERLAY = getImage("icons/ovr16/port_ovr.gif");
  public static final ImageDescriptor HAS_PORTS_OVERLAY = getImage("icons/ovr16/originalcs_ovr.gif");
  public static final ImageDescriptor HAS_PORTS_AND_WORK_ITEMS_OVERLAY = getImage("icons/ovr16/originalwi_ovr.gif");
  
  /**
   * The enabled icon comes from view16 while its disabled twin comes from dlcl16, so the pair does
   * not share a folder prefix.
   */
  public static final ImageDescriptor GRAPHICAL_BASELINES = getImage("icons/view16/graphical_baselines.gif");
  public static final ImageDescriptor GRAPHICAL_BASELINES_DISABLED = getImage("icons/dlcl16/graphical_baselines.gif");
  
  public static final ImageDescriptor TOGGLE_DEBUG_MODE = getImage("icons/elcl16/toggle_debug_mode.gif");
  
  public static final ImageDescriptor COPY_URL = getImage("icons/elcl16/copy_url.gif");
	
  public static final ImageDescriptor QUERY_CHANGE_SET = getImage("icons/obj16/query_change_set_obj.gif");
  public static final ImageDescriptor QUERY_BASELINE = getImage("icons/obj16/query_baseline_obj.gif");
  public static final ImageDescriptor QUERY_COMPONENT = getImage("icons/obj16/query_component_obj.gif");
  public static final ImageDescriptor QUERY_LOCK = getImage("icons/obj16/query_lock_obj.gif");
  public static final ImageDescriptor QUERY_SNAPSHOT = getImage("icons/obj16/query_snapshot_obj.gif");
  public static final ImageDescriptor QUERY_STREAM = getImage("icons/obj16/query_stream_obj.gif");
  public static final ImageDescriptor QUERY_WORKSPACE = getImage("icons/obj16/query_workspace_obj.gif");
  
  public static final ImageDescriptor PROGRESS_ANIM = getImage("icons/obj16/progress.gif");
  
  public static final ImageDescriptor ADD_COMPONENT_WIZBAN = getImage("icons/wizban/add_component_wizban.gif");
  public static final ImageDescriptor CHANGE_FILE_PROPERTIES_WIZBAN = getImage("icons/wizban/change_file_properties_wizban.gif");
  public static final ImageDescriptor CHECKOUT_SELECTED_WIZBAN = getImage("icons/wizban/checkout_selected_wizban.gif");
  public static final ImageDescriptor COMPARE_WITH_SNAPSHOT_WIZBAN = getImage("icons/wizban/compare_with_snapshot_wizban.gif");
  public static final ImageDescriptor NEW_WKSP_WIZBAN = getImage("icons/wizban/new_wksp_wizban.gif");
  public static final ImageDescriptor REPLACE_COMPONENT_WIZBAN = getImage("icons/wizban/replace_component_wizban.gif");
  
  public static final ImageDescriptor CLOSE = getImage("icons/elcl16/close.gif");
  public static final ImageDescriptor CLOSE_HOVER =getImage("icons/elcl16/close_hov.gif");
  
  /**
   * WARNING_OBJ loads the same obj16/warning.gif path as WARNING_ICON declared near the top.
   */
  public static final ImageDescriptor WARNING_OBJ = getImage("icons/obj16/warning.gif");
  public static final ImageDescriptor INFO_OBJ = getImage("icons/obj16/info.gif");
  public static final ImageDescriptor INFO_ANNOTATION = getImage("icons/ovr16/info_annotation.gif");

  public static final ImageDescriptor ERROR_OBJ = getImage("icons/obj16/error.gif");
  
  public static final ImageDescriptor AGGREGATE_CHANGE_ADD_OVR = getImage("icons/ovr16/aggregate-chg-add_ovr.gif");
  public static final ImageDescriptor AGGREGATE_CHANGE_DEL_OVR = getImage("icons/ovr16/aggregate-chg-del_ovr.gif");
  public static final ImageDescriptor AGGREGATE_CHANGE_DISJOINT_OVR = getImage("icons/ovr16/change-disjoint_ovr.gif");
  public static final ImageDescriptor CHANGE_SUMMARY_OBJ = getImage("icons/obj16/change-summary_obj.gif");
  public static final ImageDescriptor SUMMARY_CHANGE_CONTEXT = getImage("icons/etool16/change-workspace_co.gif");
  /**
   * GLOBAL_OBJ loads the same overview.gif path as ZOOM_ICON.
   */
  public static final ImageDescriptor GLOBAL_OBJ = getImage("icons/overview.gif"); 
  
  /**
   * This bundle id of the Eclipse IDE plug-in is used only for LINK_OVRL. It is separate from the
   * base id fixed inside getImage.
   */
  private static final String IDEWorkbenchPlugin_IDE_WORKBENCH = "org.eclipse.ui.ide"; //$NON-NLS-1$
	
	/**
	 * This field bypasses getImage, so the path is not registered with JazzResources and null is
	 * not replaced. The field holds exactly what imageDescriptorFromPlugin returns. The $nl$
	 * segment is an Eclipse path variable that the platform lookup expands to locale-specific
	 * folders before falling back to the plain path.
	 */
	public static final ImageDescriptor LINK_OVRL= AbstractUIPlugin.imageDescriptorFromPlugin(IDEWorkbenchPlugin_IDE_WORKBENCH,"$nl$/icons/full/ovr16/link_ovr.gif"); //$NON-NLS-1$
	
	/**
	 * Get an image descriptor for the given plugin-relative path and register this path.
	 * If no image is found, the missing image descriptor is returned and an error is logged.
	 * @param pathname to be registered
	 * @return the image descriptor for the path
	 */

	private static ImageDescriptor getImage(String pathname) {
	  // Every getImage lookup resolves against this one bundle id, so all paths in the fields
	  // above are relative to that bundle's root. An image from another bundle needs a direct
	  // imageDescriptorFromPlugin call, as LINK_OVRL does.
	  String base = "com.ibm.team.filesystem.ide.ui"; //$NON-NLS-1$
	  // The code treats a null result as a missing image, which is handled just below.
	  ImageDescriptor descr = AbstractUIPlugin.imageDescriptorFromPlugin(base, pathname);
	  // Registration runs before the null check. It therefore receives the descriptor exactly as
	  // the lookup returned it, not the substitute assigned below.
	  JazzResources.registerPath(descr, base, pathname);
	  if (descr == null) {
	    // Substituting the missing-image descriptor keeps every getImage-based field non-null. A
	    // bad path then shows up as the error icon plus a log entry instead of a failure in code
	    // that draws the image.
	    descr = ImageDescriptor.getMissingImageDescriptor();
	    // The Exception is never thrown; it is passed only so the log entry carries a stack trace
	    // showing which static initializer asked for the path. NLS.bind fills {0}, so
	    // "icons/task.gif" yields "Missing image descriptor icons/task.gif - replaced with error
	    // icon". Two fields sharing a missing path log twice.
	    StatusUtil.log(ImagePool.class, NLS.bind("Missing image descriptor {0} - replaced with error icon", pathname), new Exception()); //$NON-NLS-1$
	  }
	  // The value returned here is never null, either the lookup result or the substitute.
	  return descr;
	}

  /**
   * The private constructor leaves the class as a holder of static constants. The first access to
   * any field initializes all of them in declaration order. A missing file costs a log entry but
   * lets the remaining fields load, whereas an exception escaping any initializer would fail
   * initialization of the whole class.
   */
  private ImagePool()
  {
    // prevent instantiation
  }
}
