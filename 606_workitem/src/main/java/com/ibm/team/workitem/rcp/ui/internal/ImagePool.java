/*
 * Holds the plug-in's shared icon descriptors as public static final fields, each loaded once
 * through WorkItemRCPUIPlugin.getImageDescriptor with a path under the plug-in's icons folder.
 * Every field is set during class initialization, so the first reference to any constant loads all
 * of them. The fields are ImageDescriptors, not Images, so callers create and release SWT images
 * themselves, as IterationPickerLabelProvider does through its own ResourceManager. The folder
 * names group the files: elcl16 and dlcl16 hold enabled and disabled tool icons, ovr16 holds
 * overlays, wizban holds wizard banners, and obj16 holds most of the plain icons.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Class used to hold references to commonly-used ImageDescriptors.
 */
public class ImagePool
{
    /**
     * Private so the class is never instantiated; every member is static and is read as
     * ImagePool.NAME.
     */
    private ImagePool()
    {
        // only static references
    }

    // images
    public static final ImageDescriptor UNKNOWN = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/generic.gif"); //$NON-NLS-1$
    public static final ImageDescriptor EMPTY = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/empty.gif"); //$NON-NLS-1$
    /**
     * REFRESH and SORT are tool icons from elcl16 with no dlcl16 counterpart in this class.
     */
    public static final ImageDescriptor REFRESH = WorkItemRCPUIPlugin.getImageDescriptor("icons/elcl16/refresh.gif"); //$NON-NLS-1$
    public static final ImageDescriptor SORT = WorkItemRCPUIPlugin.getImageDescriptor("icons/elcl16/sort.gif"); //$NON-NLS-1$
    public static final ImageDescriptor CATEGORY = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/category_obj.gif"); //$NON-NLS-1$
    public static final ImageDescriptor VIEW_MENU = WorkItemRCPUIPlugin.getImageDescriptor("icons/elcl16/view_menu.gif"); //$NON-NLS-1$
    /**
     * DROPDOWN is the only constant loaded from the misc folder.
     */
    public static final ImageDescriptor DROPDOWN = WorkItemRCPUIPlugin.getImageDescriptor("icons/misc/dropdown.gif"); //$NON-NLS-1$

    public static final ImageDescriptor DATE = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/date_obj.gif"); //$NON-NLS-1$
    /**
     * IterationPickerLabelProvider chooses among CURRENT_ITERATION, BACKLOG_ITERATION,
     * PROJECT_PHASE and ITERATION in that order: current id first, then backlog id, then
     * PROJECT_PHASE for an iteration with no parent, and ITERATION otherwise.
     */
    public static final ImageDescriptor BACKLOG_ITERATION = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/backlog_iteration_obj.gif"); //$NON-NLS-1$
    public static final ImageDescriptor ITERATION = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/iteration_obj.gif"); //$NON-NLS-1$
    public static final ImageDescriptor CURRENT_ITERATION = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/current_iteration.gif"); //$NON-NLS-1$
    public static final ImageDescriptor PROJECT_PHASE = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/projectphase_obj.gif"); //$NON-NLS-1$
    @Deprecated
    public static final ImageDescriptor FAVORITES_DEFAULT = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/favorite_dflt.gif"); //$NON-NLS-1$
    @Deprecated
    public static final ImageDescriptor FAVORITES_DOMAIN = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/favorites_domain.gif"); //$NON-NLS-1$

    /**
     * Process icons for project areas, access groups, users, teams and repositories, all from
     * obj16.
     */
    public static final ImageDescriptor PROJECT_AREA = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/projectarea_obj.gif"); //$NON-NLS-1$
    public static final ImageDescriptor ACCESS_GROUP = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/access-group_obj.gif"); //$NON-NLS-1$
    /**
     * USER and WORKITEM_USER load the same file, user.gif, so replacing that image changes both.
     */
    public static final ImageDescriptor USER = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/user.gif"); //$NON-NLS-1$
    public static final ImageDescriptor TEAM = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/team.gif"); //$NON-NLS-1$
    /**
     * TEAM_UNKNOWN is a separate file from TEAM and from the generic UNKNOWN icon.
     */
    public static final ImageDescriptor TEAM_UNKNOWN = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/team_unknown.gif"); //$NON-NLS-1$
    public static final ImageDescriptor TEAM_REPOSITORY = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/repository_rep.gif"); //$NON-NLS-1$

    /**
     * QUERY_OBJECT, QUERY_ICON and REPOSITORY_SELECTOR_ICON all load wrkitmqur_obj.gif and show
     * the same picture, so replacing that file changes all three. QUERYGROUP_ICON uses
     * wrkitmqurs_obj.gif, a different image.
     */
    public static final ImageDescriptor QUERY_OBJECT = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/wrkitmqur_obj.gif"); //$NON-NLS-1$
    public static final ImageDescriptor QUERY_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/wrkitmqur_obj.gif"); //$NON-NLS-1$
    public static final ImageDescriptor COLLECTION_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/collectn_obj.gif"); //$NON-NLS-1$
    public static final ImageDescriptor REPOSITORY_SELECTOR_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/wrkitmqur_obj.gif"); //$NON-NLS-1$

    /**
     * WORKITEM_CREATE and WORKITEM_CREATE_DISABLED share a file name and differ only in folder,
     * elcl16 versus dlcl16. The same enabled/disabled pairing recurs below for the history, query,
     * pin, search and cancel icons.
     */
    public static final ImageDescriptor WORKITEM_CREATE = WorkItemRCPUIPlugin.getImageDescriptor("icons/elcl16/crtworkitem.gif"); //$NON-NLS-1$
    public static final ImageDescriptor WORKITEM_CREATE_DISABLED = WorkItemRCPUIPlugin.getImageDescriptor("icons/dlcl16/crtworkitem.gif"); //$NON-NLS-1$
    public static final ImageDescriptor WORKITEM_TITLE = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/wi_general.gif"); //$NON-NLS-1$
    public static final ImageDescriptor WORKITEM_USER = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/user.gif"); //$NON-NLS-1$
    /**
     * WORKITEM_SELF loads self.gif, a different file from USER and WORKITEM_USER.
     */
    public static final ImageDescriptor WORKITEM_SELF = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/self.gif"); //$NON-NLS-1$

    /**
     * Overlay descriptors from ovr16. ERROR_TICK, WARNING_OVR and ERROR_OVR below come from the
     * same folder, but ERROR_TICK (error_co.gif) and ERROR_OVR (error_ovr.gif) are separate files.
     */
    public static final ImageDescriptor WORKITEM_CURRENT_OVR = WorkItemRCPUIPlugin.getImageDescriptor("icons/ovr16/current_ovr.gif"); //$NON-NLS-1$
    public static final ImageDescriptor INFO_OVR = WorkItemRCPUIPlugin.getImageDescriptor("icons/ovr16/info_ovr.gif"); //$NON-NLS-1$

    /**
     * Wizard banner from wizban; the move/copy, manage-view, import and template banners below
     * come from the same folder.
     */
    public static final ImageDescriptor WORKITEM_EXPORT_WIZARD = WorkItemRCPUIPlugin.getImageDescriptor("icons/wizban/workitem_export_wizban.gif"); //$NON-NLS-1$
    public static final ImageDescriptor WORK_ITEMS = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/sectn_wkitems.gif"); //$NON-NLS-1$
    public static final ImageDescriptor PUBLIC_CONTEXT_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/public_context_obj.gif"); //$NON-NLS-1$

    /**
     * GUESS_CATEGORY is an enabled-state tool icon with no dlcl16 counterpart here.
     */
    public static final ImageDescriptor GUESS_CATEGORY = WorkItemRCPUIPlugin.getImageDescriptor("icons/elcl16/guess_cat.gif"); //$NON-NLS-1$

    // move/copy work items images
    public static final ImageDescriptor MOVE_COPY = WorkItemRCPUIPlugin.getImageDescriptor("icons/elcl16/move-copy.gif"); //$NON-NLS-1$
    /**
     * MOVE_COPY is the elcl16 tool icon and MOVE_COPY_WIZARD the wizban banner for the same
     * feature; they are separate files.
     */
    public static final ImageDescriptor MOVE_COPY_WIZARD = WorkItemRCPUIPlugin.getImageDescriptor("icons/wizban/move-copy_wizban.gif"); //$NON-NLS-1$

    // RSS
    public static final ImageDescriptor RSS_NEWS = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/news.gif"); //$NON-NLS-1$
    /**
     * RSS_FEED comes from elcl16, while RSS_NEWS and RSS_EVENT come from obj16.
     */
    public static final ImageDescriptor RSS_EVENT = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/feeds_evnt_etern_obj.gif"); //$NON-NLS-1$
    public static final ImageDescriptor RSS_FEED = WorkItemRCPUIPlugin.getImageDescriptor("icons/elcl16/subscrbe-rss.gif"); //$NON-NLS-1$
    /**
     * ERROR_TICK is grouped with the RSS icons but is an overlay from ovr16.
     */
    public static final ImageDescriptor ERROR_TICK = WorkItemRCPUIPlugin.getImageDescriptor("icons/ovr16/error_co.gif"); //$NON-NLS-1$
    
	// Query history
    public static final ImageDescriptor HISTORY_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/historycollectn_obj.gif"); //$NON-NLS-1$
    public static final ImageDescriptor QUERYGROUP_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/wrkitmqurs_obj.gif"); //$NON-NLS-1$
    /**
     * Back and forward history navigation icons come as enabled and disabled pairs with identical
     * file names in elcl16 and dlcl16, so a caller that changes an action's enabled state can pick
     * the matching constant.
     */
    public static final ImageDescriptor HISTORY_BACK_ENABLED_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/elcl16/backward_nav.gif"); //$NON-NLS-1$
    public static final ImageDescriptor HISTORY_BACK_DISABLED_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/dlcl16/backward_nav.gif"); //$NON-NLS-1$
    public static final ImageDescriptor HISTORY_FORWARD_ENABLED_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/elcl16/forward_nav.gif"); //$NON-NLS-1$
    public static final ImageDescriptor HISTORY_FORWARD_DISABLED_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/dlcl16/forward_nav.gif"); //$NON-NLS-1$
    /**
     * HISTORY_ENABLED_ICON and HISTORY_DISABLED_ICON both use prev-query-result.gif, one from each
     * folder.
     */
    public static final ImageDescriptor HISTORY_ENABLED_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/elcl16/prev-query-result.gif"); //$NON-NLS-1$
    public static final ImageDescriptor HISTORY_DISABLED_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/dlcl16/prev-query-result.gif"); //$NON-NLS-1$
    
    // Query related
    public static final ImageDescriptor DUP_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/dup_obj.gif"); //$NON-NLS-1$
    /**
     * REFRESH_ACTION_ICON loads refreshquery.gif, a different file from the general REFRESH icon,
     * so changing one does not affect the other.
     */
    public static final ImageDescriptor REFRESH_ACTION_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/elcl16/refreshquery.gif"); //$NON-NLS-1$
    /**
     * The edit-query and create-query actions each have an enabled and a disabled descriptor from
     * the matching folders.
     */
    public static final ImageDescriptor EDIT_QUERY_ACTION_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/elcl16/edit-current-query.gif"); //$NON-NLS-1$
    public static final ImageDescriptor EDIT_QUERY_DISABLED_ACTION_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/dlcl16/edit-current-query.gif"); //$NON-NLS-1$
    public static final ImageDescriptor CREATE_QUERY_ACTION_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/elcl16/crtquery.gif"); //$NON-NLS-1$
    public static final ImageDescriptor CREATE_QUERY_DISABLED_ACTION_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/dlcl16/crtquery.gif"); //$NON-NLS-1$
    /**
     * PIN, NEXT and PREV follow the same elcl16/dlcl16 pairing. Both enabled NEXT/PREV entries are
     * listed before both disabled ones.
     */
    public static final ImageDescriptor PIN_ENABLED_ACTION_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/elcl16/pin.gif"); //$NON-NLS-1$
    public static final ImageDescriptor PIN_DISABLED_ACTION_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/dlcl16/pin.gif"); //$NON-NLS-1$
    public static final ImageDescriptor NEXT_ENABLED_ACTION_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/elcl16/search_next.gif"); //$NON-NLS-1$
    public static final ImageDescriptor PREV_ENABLED_ACTION_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/elcl16/search_prev.gif"); //$NON-NLS-1$
    public static final ImageDescriptor NEXT_DISABLED_ACTION_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/dlcl16/search_next.gif"); //$NON-NLS-1$
    public static final ImageDescriptor PREV_DISABLED_ACTION_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/dlcl16/search_prev.gif"); //$NON-NLS-1$
    /**
     * ARTIFACT_NAV_ICON has no disabled variant here.
     */
    public static final ImageDescriptor ARTIFACT_NAV_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/elcl16/artifact_nav.gif"); //$NON-NLS-1$
    /**
     * The cancel pair loads cancel.gif from both folders.
     */
    public static final ImageDescriptor CANCEL_QUERY_ACTION_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/elcl16/cancel.gif"); //$NON-NLS-1$
    public static final ImageDescriptor CANCEL_QUERY_DISABLED_ACTION_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/dlcl16/cancel.gif"); //$NON-NLS-1$
    /**
     * QUICKFILTER_ICON and QUICKFILTER_CLEAR_ICON load filter.gif and clear.gif, both from elcl16.
     */
    public static final ImageDescriptor QUICKFILTER_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/elcl16/filter.gif"); //$NON-NLS-1$
    public static final ImageDescriptor QUICKFILTER_CLEAR_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/elcl16/clear.gif"); //$NON-NLS-1$
    /**
     * CLOSE_ICON and CLOSE_ICON_ACTIVE are two different files in elcl16, close.gif and
     * close_hov.gif, not an elcl16/dlcl16 pair.
     */
    public static final ImageDescriptor CLOSE_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/elcl16/close.gif"); //$NON-NLS-1$
    public static final ImageDescriptor CLOSE_ICON_ACTIVE = WorkItemRCPUIPlugin.getImageDescriptor("icons/elcl16/close_hov.gif"); //$NON-NLS-1$
    /**
     * MANAGE_VIEW_ICON is the elcl16 tool icon. Despite its ICON suffix, MANAGE_VIEW_WIZ_ICON
     * comes from the wizban banner folder.
     */
    public static final ImageDescriptor MANAGE_VIEW_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/elcl16/manage-view_co.gif"); //$NON-NLS-1$
    public static final ImageDescriptor MANAGE_VIEW_WIZ_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/wizban/manage-view_wiz.gif"); //$NON-NLS-1$
    /**
     * Run-query enabled/disabled pair; both use run-query.gif.
     */
    public static final ImageDescriptor RUN_QUERY_ENABLED_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/elcl16/run-query.gif"); //$NON-NLS-1$
    public static final ImageDescriptor RUN_QUERY_DISABLED_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/dlcl16/run-query.gif"); //$NON-NLS-1$

    /**
     * Two import wizard banners, both from wizban.
     */
    public static final ImageDescriptor WORKITEM_IMPORT_WIZARD = WorkItemRCPUIPlugin.getImageDescriptor("icons/wizban/workitem_import_wizban.gif"); //$NON-NLS-1$
    public static final ImageDescriptor BUGZILLA_IMPORT_WIZARD = WorkItemRCPUIPlugin.getImageDescriptor("icons/wizban/bugz_import_wizban.gif"); //$NON-NLS-1$
    
    /**
     * New, copy and delete icons for the query view dialog, all from elcl16 with no disabled
     * variants; delete loads remove.gif.
     */
    public static final ImageDescriptor QUERYVIEWDIALOG_NEW = WorkItemRCPUIPlugin.getImageDescriptor("icons/elcl16/new_con.gif"); //$NON-NLS-1$
    public static final ImageDescriptor QUERYVIEWDIALOG_COPY = WorkItemRCPUIPlugin.getImageDescriptor("icons/elcl16/copy_edit_co.gif"); //$NON-NLS-1$
    public static final ImageDescriptor QUERYVIEWDIALOG_DELETE = WorkItemRCPUIPlugin.getImageDescriptor("icons/elcl16/remove.gif"); //$NON-NLS-1$
    
    // Attribute related
    public static final ImageDescriptor BUILT_IN_ATTRIBUTE_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/bult_in_att_obj.gif"); //$NON-NLS-1$
    /**
     * Together with BUILT_IN_ATTRIBUTE_ICON, the custom, link, full-text and group attribute icons
     * each load their own obj16 file.
     */
    public static final ImageDescriptor CUSTOM_ATTRIBUTE_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/custm_att_obj.gif"); //$NON-NLS-1$
    public static final ImageDescriptor LINK_ATTRIBUTE_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/link_att_obj.gif"); //$NON-NLS-1$
    public static final ImageDescriptor FULLTEXT_ATTRIBUTE_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/full_txt_att_obj.gif"); //$NON-NLS-1$
    public static final ImageDescriptor ATTRIBUTE_GROUP_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/group_att_obj.gif"); //$NON-NLS-1$
    /**
     * WARNING_OVR and ERROR_OVR are ovr16 overlays listed with the attribute icons.
     */
    public static final ImageDescriptor WARNING_OVR = WorkItemRCPUIPlugin.getImageDescriptor("icons/ovr16/warning_ovr.gif"); //$NON-NLS-1$
    public static final ImageDescriptor ERROR_OVR = WorkItemRCPUIPlugin.getImageDescriptor("icons/ovr16/error_ovr.gif"); //$NON-NLS-1$

    // workItem template related
    public static final ImageDescriptor WORKITEM_TEMPLATE_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/workitem_template_obj.gif"); //$NON-NLS-1$
    /**
     * Template action icons come from two folders: create and new-from-template from elcl16,
     * import and export from obj16.
     */
    public static final ImageDescriptor CREATE_WORKITEM_TEMPLATE_ACTION_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/elcl16/template_from_workitem_co.gif"); //$NON-NLS-1$
    public static final ImageDescriptor NEW_WORKITEMS_FROM_TEMPLATE_ACTION_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/elcl16/workitem_from_template_co.gif"); //$NON-NLS-1$
    public static final ImageDescriptor IMPORT_WORKITEM_TEMPLATE_ACTION_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/workitem_template_import_obj.gif"); //$NON-NLS-1$
    public static final ImageDescriptor EXPORT_WORKITEM_TEMPLATE_ACTION_ICON = WorkItemRCPUIPlugin.getImageDescriptor("icons/obj16/workitem_template_export_obj.gif"); //$NON-NLS-1$
    /**
     * The create, new, import and export template actions each have a matching wizban banner, one
     * file each.
     */
    public static final ImageDescriptor CREATE_WORKITEM_TEMPLATE_WIZARD = WorkItemRCPUIPlugin.getImageDescriptor("icons/wizban/template_from_workitem_wizban.gif"); //$NON-NLS-1$
    public static final ImageDescriptor NEW_WORKITEMS_FROM_TEMPLATE_WIZARD = WorkItemRCPUIPlugin.getImageDescriptor("icons/wizban/workitem_from_template_wizban.gif"); //$NON-NLS-1$
    public static final ImageDescriptor IMPORT_WORKITEM_TEMPLATE_WIZARD = WorkItemRCPUIPlugin.getImageDescriptor("icons/wizban/workitem_template_import_wizban.gif"); //$NON-NLS-1$
    public static final ImageDescriptor EXPORT_WORKITEM_TEMPLATE_WIZARD = WorkItemRCPUIPlugin.getImageDescriptor("icons/wizban/workitem_template_export_wizban.gif"); //$NON-NLS-1$
}
