/*
 * A static set of icon descriptors shared by the feed UI. Each field is created once, when the
 * class is first initialized, by FeedUIPlugin.getImageDescriptor, which loads the icon from this
 * plugin and registers its path. RSS_NEWS and RSS_EVENT load the same files as NEWS and EVENTS.
 */
package com.ibm.team.feed.ui.internal;

import org.eclipse.jface.resource.ImageDescriptor;

public class ImagePool {

	/**
	 * Object icons come from icons/obj16. NEWS is also the fallback that getObjectImageDescriptor
	 * returns for most objects.
	 */
	public static ImageDescriptor NEWS = FeedUIPlugin.getImageDescriptor("icons/obj16/news.gif"); //$NON-NLS-1$
	public static ImageDescriptor EVENTS = FeedUIPlugin.getImageDescriptor("icons/obj16/feeds_evnt_etern_obj.gif"); //$NON-NLS-1$
	/**
	 * These relation icons are chosen by getSubjectRelationShipImageDescriptor.
	 * SUBJREL_CONTRIBUTOR is the one it returns for the "modifier" relation name, and
	 * SUBJREL_UNKNOWN is a blank icon for null or unrecognized names.
	 */
	public static ImageDescriptor SUBJREL_OWNER = FeedUIPlugin.getImageDescriptor("icons/obj16/relatn_owner.gif"); //$NON-NLS-1$
	public static ImageDescriptor SUBJREL_CREATOR = FeedUIPlugin.getImageDescriptor("icons/obj16/relatn_creator.gif"); //$NON-NLS-1$
	public static ImageDescriptor SUBJREL_SUBSCRIBER = FeedUIPlugin.getImageDescriptor("icons/obj16/relatn_subscribr.gif"); //$NON-NLS-1$
	public static ImageDescriptor SUBJREL_CONTRIBUTOR = FeedUIPlugin.getImageDescriptor("icons/obj16/relatn_modifier.gif"); //$NON-NLS-1$
	public static ImageDescriptor SUBJREL_CONSUMER = FeedUIPlugin.getImageDescriptor("icons/obj16/subjrel_tri.gif"); //$NON-NLS-1$
	public static ImageDescriptor SUBJREL_UNKNOWN = FeedUIPlugin.getImageDescriptor("icons/obj16/blank.gif"); //$NON-NLS-1$
	public static ImageDescriptor SUBJREL_MISC1 = FeedUIPlugin.getImageDescriptor("icons/obj16/subjrel_diam-mult.gif"); //$NON-NLS-1$
	public static ImageDescriptor SUBJREL_MISC2 = FeedUIPlugin.getImageDescriptor("icons/obj16/subjrel_hex.gif"); //$NON-NLS-1$
	public static ImageDescriptor SUBJREL_MISC3 = FeedUIPlugin.getImageDescriptor("icons/obj16/subjrel_pent.gif"); //$NON-NLS-1$
	public static ImageDescriptor SUBJREL_MISC4 = FeedUIPlugin.getImageDescriptor("icons/obj16/subjrel_plus.gif"); //$NON-NLS-1$
	public static ImageDescriptor SUBJREL_MISC5 = FeedUIPlugin.getImageDescriptor("icons/obj16/subjrel_star.gif"); //$NON-NLS-1$
	public static ImageDescriptor SUBJREL_MISC6 = FeedUIPlugin.getImageDescriptor("icons/obj16/subjrel_tri-inv.gif"); //$NON-NLS-1$
	public static final ImageDescriptor RSS_NEWS = FeedUIPlugin.getImageDescriptor("icons/obj16/news.gif"); //$NON-NLS-1$
	public static final ImageDescriptor RSS_EVENT = FeedUIPlugin.getImageDescriptor("icons/obj16/feeds_evnt_etern_obj.gif"); //$NON-NLS-1$
	
	/**
	 * These two come from the ovr16 folder instead of obj16.
	 */
	public static final ImageDescriptor	ERROR_TICK 			= FeedUIPlugin.getImageDescriptor("icons/ovr16/error_co.gif"); //$NON-NLS-1$
	public static final ImageDescriptor	NEW_TICK			= FeedUIPlugin.getImageDescriptor("icons/ovr16/newinfo_ovr.gif"); //$NON-NLS-1$
	
	/**
	 * No instances are created; every member is static.
	 */
	private ImagePool() { }
}
