/*
 * Holds the plug-in's shared image descriptors as static constants. Each one is resolved once
 * through JFacePlugin.getImageDescriptor, from a path relative to the plug-in, when the class is
 * first loaded. Callers read the fields directly, and ItemViewAdvisorManager falls back to NEWS
 * when an event type's icon yields no image. These are descriptors, not images, so any Image made
 * from one with createImage must be disposed by whoever created it.
 */
package com.ibm.team.jface.internal;

import org.eclipse.jface.resource.ImageDescriptor;

public class ImagePool {

	/**
	 * All the paths below are resolved together, the first time any field of ImagePool is used,
	 * not one at a time on demand.
	 */
	public static final ImageDescriptor GENERIC_ICON = JFacePlugin.getImageDescriptor("icons/etool16/generic.gif"); //$NON-NLS-1$

	public static final ImageDescriptor SEPARATOR_ICON = JFacePlugin.getImageDescriptor("icons/obj16/separator.gif"); //$NON-NLS-1$
	public static final ImageDescriptor SECTN_PERSPECTIVE = JFacePlugin.getImageDescriptor("icons/obj16/sectn_perspective.gif"); //$NON-NLS-1$

	/**
	 * elcl16 holds the enabled local toolbar icons. Several of them have a same-named file in
	 * dlcl16 further down for the disabled state.
	 */
	public static final ImageDescriptor CLEAR = JFacePlugin.getImageDescriptor("icons/elcl16/clear.gif"); //$NON-NLS-1$
	public static final ImageDescriptor COLLAPSE_ALL = JFacePlugin.getImageDescriptor("icons/elcl16/collapseall.gif"); //$NON-NLS-1$
	public static final ImageDescriptor EXPAND_ALL = JFacePlugin.getImageDescriptor("icons/elcl16/expandall.gif"); //$NON-NLS-1$
	public static final ImageDescriptor REFRESH = JFacePlugin.getImageDescriptor("icons/elcl16/refresh.gif"); //$NON-NLS-1$
	public static final ImageDescriptor COLLAPSE_ITEMS = JFacePlugin.getImageDescriptor("icons/elcl16/collapse_items.gif"); //$NON-NLS-1$
	public static final ImageDescriptor EXPAND_ITEMS = JFacePlugin.getImageDescriptor("icons/elcl16/expand_items.gif"); //$NON-NLS-1$
	public static final ImageDescriptor TOGGLE_SIDEBAR = JFacePlugin.getImageDescriptor("icons/elcl16/tog_panl.gif"); //$NON-NLS-1$

	/* Alert related warning, info and error icons. */
	public static final ImageDescriptor WARN_ICON = JFacePlugin.getImageDescriptor("icons/obj16/warn_alert.gif"); //$NON-NLS-1$
	public static final ImageDescriptor INFO_ICON = JFacePlugin.getImageDescriptor("icons/obj16/info_alert.gif"); //$NON-NLS-1$
	public static final ImageDescriptor ERROR_ICON = JFacePlugin.getImageDescriptor("icons/obj16/error_alert.gif"); //$NON-NLS-1$

	/**
	 * Unlike the other fields, NEWS is not final and can be reassigned at run time.
	 * ItemViewAdvisorManager uses it as the icon for any event type whose own icon URL yields the
	 * missing-image descriptor.
	 */
	public static ImageDescriptor NEWS = JFacePlugin.getImageDescriptor("icons/obj16/news.gif"); //$NON-NLS-1$

	/* Calendar images */
	public static final ImageDescriptor IMG_OBJ_CALENDAR_PREV_MONTH = JFacePlugin.getImageDescriptor("icons/calendar/calendar_prevMonth.gif"); //$NON-NLS-1$

	/**
	 * Each month button has three images, normal, hover and depressed, so the previous and next
	 * buttons can show every pressed state.
	 */
	public static final ImageDescriptor IMG_OBJ_CALENDAR_PREV_MONTH_HOVER = JFacePlugin.getImageDescriptor("icons/calendar/calendar_prevMonthHover.gif"); //$NON-NLS-1$

	public static final ImageDescriptor IMG_OBJ_CALENDAR_PREV_MONTH_DEPRESS = JFacePlugin.getImageDescriptor("icons/calendar/calendar_prevMonthDepressed.gif"); //$NON-NLS-1$

	public static final ImageDescriptor IMG_OBJ_CALENDAR_NEXT_MONTH = JFacePlugin.getImageDescriptor("icons/calendar/calendar_nextMonth.gif"); //$NON-NLS-1$

	public static final ImageDescriptor IMG_OBJ_CALENDAR_NEXT_MONTH_HOVER = JFacePlugin.getImageDescriptor("icons/calendar/calendar_nextMonthHover.gif"); //$NON-NLS-1$

	public static final ImageDescriptor IMG_OBJ_CALENDAR_NEXT_MONTH_DEPRESS = JFacePlugin.getImageDescriptor("icons/calendar/calendar_nextMonthDepressed.gif"); //$NON-NLS-1$

	/* general menu and action images */
	public static final ImageDescriptor CHANGED_OVRL = JFacePlugin.getImageDescriptor("icons/ovr16/changed.gif"); //$NON-NLS-1$
	/**
	 * The ovr16 entries come from the overlay folder, so they are meant to be drawn on top of
	 * another icon rather than shown alone.
	 */
	public static final ImageDescriptor ACTIVE_OVRL = JFacePlugin.getImageDescriptor("icons/ovr16/active.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DEFAULT_OVRL = JFacePlugin.getImageDescriptor("icons/ovr16/default.gif"); //$NON-NLS-1$
	/**
	 * Each enabled image here is paired with a disabled one of the same file name in dlcl16. When
	 * a file is replaced, both folders need it to keep the states in step.
	 */
	public static final ImageDescriptor DROP_DOWN = JFacePlugin.getImageDescriptor("icons/elcl16/drop_down.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DROP_DOWN_DISABLED = JFacePlugin.getImageDescriptor("icons/dlcl16/drop_down.gif"); //$NON-NLS-1$
	public static final ImageDescriptor LNCH_VIEW = JFacePlugin.getImageDescriptor("icons/elcl16/lnch_view.gif"); //$NON-NLS-1$
	public static final ImageDescriptor LNCH_VIEW_DISABLED = JFacePlugin.getImageDescriptor("icons/dlcl16/lnch_view.gif"); //$NON-NLS-1$
	public static final ImageDescriptor CHEVRON_DN = JFacePlugin.getImageDescriptor("icons/obj16/chevron_dn.gif"); //$NON-NLS-1$
	public static final ImageDescriptor CHEVRON_UP = JFacePlugin.getImageDescriptor("icons/obj16/chevron_up.gif"); //$NON-NLS-1$

	/* new info images */
	public static final ImageDescriptor NEWINFO_OBJ = JFacePlugin.getImageDescriptor("icons/obj16/newinfo_obj.gif"); //$NON-NLS-1$
	/**
	 * NEWINFO_OBJ is the standalone icon, and NEWINFO_OVRL is its overlay form from ovr16.
	 */
	public static final ImageDescriptor NEWINFO_OVRL = JFacePlugin.getImageDescriptor("icons/ovr16/newinfo_ovr.gif"); //$NON-NLS-1$

	public static final ImageDescriptor TC_VIEW_GREEN = JFacePlugin.getImageDescriptor("icons/view16/teamcentrl_view_green_b.gif"); //$NON-NLS-1$

	/* zoom and navigation images */
	public static final ImageDescriptor ZOOM_IN = JFacePlugin.getImageDescriptor("icons/elcl16/zoomin_co.gif"); //$NON-NLS-1$
	public static final ImageDescriptor ZOOM_OUT = JFacePlugin.getImageDescriptor("icons/elcl16/zoomout_co.gif"); //$NON-NLS-1$
	public static final ImageDescriptor ZOOM_TO_SEL = JFacePlugin.getImageDescriptor("icons/elcl16/zoomtoselect_co.gif"); //$NON-NLS-1$
	public static final ImageDescriptor RESET_TIMELINE = JFacePlugin.getImageDescriptor("icons/elcl16/rstview_co.gif"); //$NON-NLS-1$
	public static final ImageDescriptor SHOW_TODAY = JFacePlugin.getImageDescriptor("icons/elcl16/showtoday_co.gif"); //$NON-NLS-1$
	/**
	 * Both navigation arrows use three images: normal and hover from elcl16, and disabled from
	 * dlcl16.
	 */
	public static final ImageDescriptor NAV_LEFT = JFacePlugin.getImageDescriptor("icons/elcl16/previous.gif"); //$NON-NLS-1$
	public static final ImageDescriptor NAV_LEFT_HOVER = JFacePlugin.getImageDescriptor("icons/elcl16/previous_hov.gif"); //$NON-NLS-1$
	public static final ImageDescriptor NAV_LEFT_DISABLED = JFacePlugin.getImageDescriptor("icons/dlcl16/previous.gif"); //$NON-NLS-1$
	public static final ImageDescriptor NAV_RIGHT = JFacePlugin.getImageDescriptor("icons/elcl16/next.gif"); //$NON-NLS-1$
	public static final ImageDescriptor NAV_RIGHT_HOVER = JFacePlugin.getImageDescriptor("icons/elcl16/next_hov.gif"); //$NON-NLS-1$
	public static final ImageDescriptor NAV_RIGHT_DISABLED = JFacePlugin.getImageDescriptor("icons/dlcl16/next.gif"); //$NON-NLS-1$
	/**
	 * CLOSE_ACTIVE loads close_hov.gif, so the active close button looks the same as the hovered
	 * one.
	 */
	public static final ImageDescriptor CLOSE = JFacePlugin.getImageDescriptor("icons/elcl16/close.gif"); //$NON-NLS-1$
	public static final ImageDescriptor CLOSE_ACTIVE = JFacePlugin.getImageDescriptor("icons/elcl16/close_hov.gif"); //$NON-NLS-1$

	/**
	 * The class only holds constants, so it is never instantiated.
	 */
	private ImagePool() {

	}

}
