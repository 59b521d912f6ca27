/*
 * Static catalog of image sources for plan editor actions, each resolved once at class load from a
 * GIF file in the web UI bundle.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

/**
 * Pool class for plan editor icons and images used by various action implementations.
 * 
 *
 */
public class EditorActionsImagePool extends DojoObject {

	/**
	 * Every image is looked up in this bundle.
	 */
	private static final String _BUNDLE_ID = "com.ibm.team.apt.web.ui";
	/**
	 * Example: EXPAND_ALL resolves to "internal/editor/actions/images/expandall.gif" inside the
	 * bundle named above.
	 */
	private static final String _BASE = "internal/editor/actions/images/";
	
	/**
	 * Public, static and not final, so any class can read these shared sources and could also
	 * reassign them.
	 */
	public static ImageSource ADD_WORK_ITEM = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "add.gif");;
	public static ImageSource APPLY_RANK = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "apply-rank.gif");
	public static ImageSource MIGRATE_RANK = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "migrate-rank.gif");
	
	public static ImageSource ASSIGN_OWNER = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "assign_user.gif");
	public static ImageSource ASSIGN_ITERATION = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "assign_iteration.gif");
	public static ImageSource COLLAPSE_ALL = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "collapseall.gif");
	public static ImageSource DELETE = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "delete.gif");
	public static ImageSource EDIT_WORK_ITEM = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "edit-ellipses.gif");
	public static ImageSource EXPAND_ALL = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "expandall.gif");
	public static ImageSource NEW_CHILD_WORK_ITEM = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "new-child-wi.gif");
	public static ImageSource NEW_WORK_ITEM = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "new-wi.gif");
	public static ImageSource RANK_ABOVE = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "rank-above.gif");
	public static ImageSource REMOVE_RANK = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "remove.gif");
	public static ImageSource DISCARD = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "discard.gif");

	/**
	 * Sticky sizes come in large, medium and small, each with a per-item icon and an "_ALL" icon.
	 */
	public static ImageSource STICKY_SET_LARGE = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "sticky-large.gif");
	public static ImageSource STICKY_SET_MEDIUM = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "sticky-medium.gif");
	public static ImageSource STICKY_SET_SMALL = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "sticky-small.gif");
	public static ImageSource STICKY_SET_LARGE_ALL = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "sticky-large-all.gif");
	public static ImageSource STICKY_SET_MEDIUM_ALL = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "sticky-medium-all.gif");
	public static ImageSource STICKY_SET_SMALL_ALL = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "sticky-small-all.gif");
}
