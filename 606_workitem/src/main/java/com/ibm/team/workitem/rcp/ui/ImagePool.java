package com.ibm.team.workitem.rcp.ui;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Image pool class to access images for WorkItemRCP UI. 
 * This is a convenience class to access well-known icons that can be used in clients.
 * 
 * <p>
 * This class provides static instances of the <code>ImageDescriptor</code>s for our icons
 * </p>
 */
public class ImagePool {

    /**
     * Only the static descriptors are for use. Each field holds the same descriptor instance as
     * the internal pool, so both names refer to one object.
     */
    private ImagePool() {
        // prevent direct instantiation
    }


    /**
     * Graphic for unknown object
     * @deprecated
     */
    @Deprecated
    public static final ImageDescriptor UNKNOWN = com.ibm.team.workitem.rcp.ui.internal.ImagePool.UNKNOWN;
    
    /**
     * Graphic for work item creation action
     */
    public static final ImageDescriptor WORKITEM_CREATE = com.ibm.team.workitem.rcp.ui.internal.ImagePool.WORKITEM_CREATE;
    
    /**
     * Graphic for create query action
     */
    public static final ImageDescriptor CREATE_QUERY_ACTION_ICON = com.ibm.team.workitem.rcp.ui.internal.ImagePool.CREATE_QUERY_ACTION_ICON;

    /**
     * Graphic for create query action - disabled
     */
    public static final ImageDescriptor CREATE_QUERY_DISABLED_ACTION_ICON = com.ibm.team.workitem.rcp.ui.internal.ImagePool.CREATE_QUERY_DISABLED_ACTION_ICON;

    /**
     * Graphic for edit query action
     */
    public static final ImageDescriptor EDIT_QUERY_ACTION_ICON = com.ibm.team.workitem.rcp.ui.internal.ImagePool.EDIT_QUERY_ACTION_ICON;

    /**
     * Graphic for edit query action -disabled
     */
    public static final ImageDescriptor EDIT_QUERY_DISABLED_ACTION_ICON = com.ibm.team.workitem.rcp.ui.internal.ImagePool.EDIT_QUERY_DISABLED_ACTION_ICON;

    /**
     * Graphic for cancel query action
     */
    public static final ImageDescriptor CANCEL_QUERY_ACTION_ICON = com.ibm.team.workitem.rcp.ui.internal.ImagePool.CANCEL_QUERY_ACTION_ICON;

    /**
     * Graphic for cancel query action -disabled
     */
    public static final ImageDescriptor CANCEL_QUERY_DISABLED_ACTION_ICON = com.ibm.team.workitem.rcp.ui.internal.ImagePool.CANCEL_QUERY_DISABLED_ACTION_ICON;

    /**
     * Graphic for navigate-to-work items-from-workspace action
     */
    public static final ImageDescriptor ARTIFACT_NAV_ICON = com.ibm.team.workitem.rcp.ui.internal.ImagePool.ARTIFACT_NAV_ICON;

    /**
     * Graphic for pin to query action
     */
    public static final ImageDescriptor PIN_ENABLED_ACTION_ICON = com.ibm.team.workitem.rcp.ui.internal.ImagePool.PIN_ENABLED_ACTION_ICON;

    /**
     * Graphic for pin to query action - disabled
     */
    public static final ImageDescriptor PIN_DISABLED_ACTION_ICON = com.ibm.team.workitem.rcp.ui.internal.ImagePool.PIN_DISABLED_ACTION_ICON;

    /**
     * Graphic for refresh action
     */
    public static final ImageDescriptor REFRESH_ACTION_ICON = com.ibm.team.workitem.rcp.ui.internal.ImagePool.REFRESH_ACTION_ICON;

    /**
     * Graphic for next item action
     */
    public static final ImageDescriptor NEXT_ENABLED_ACTION_ICON = com.ibm.team.workitem.rcp.ui.internal.ImagePool.NEXT_ENABLED_ACTION_ICON;

    /**
     * Graphic for next item action - disabled
     */
    public static final ImageDescriptor NEXT_DISABLED_ACTION_ICON = com.ibm.team.workitem.rcp.ui.internal.ImagePool.NEXT_DISABLED_ACTION_ICON;

    /**
     * Graphic for prev item action
     */
    public static final ImageDescriptor PREV_ENABLED_ACTION_ICON = com.ibm.team.workitem.rcp.ui.internal.ImagePool.PREV_ENABLED_ACTION_ICON;

    /**
     * Graphic for prev item action - disabled
     */
    public static final ImageDescriptor PREV_DISABLED_ACTION_ICON = com.ibm.team.workitem.rcp.ui.internal.ImagePool.PREV_DISABLED_ACTION_ICON;

    /**
     * Graphic for query group
     */
    public static final ImageDescriptor QUERYGROUP_ICON = com.ibm.team.workitem.rcp.ui.internal.ImagePool.QUERYGROUP_ICON;
    
}
