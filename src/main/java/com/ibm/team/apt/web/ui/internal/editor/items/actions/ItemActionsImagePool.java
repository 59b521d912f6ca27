/*
 * Holds the icons for the plan item move and link actions as shared static image sources, each
 * resolved from the same bundle id and a file name under one images folder.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.actions;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class ItemActionsImagePool extends DojoObject {
	private static final String _BUNDLE_ID = "com.ibm.team.apt.web.ui";
	private static final String _BASE = "internal/editor/items/actions/images/";

	public static ImageSource LINK = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "link.gif"); //$NON-NLS-1$
	/**
	 * Demotion uses the increase-indent image and promotion the decrease-indent image, matching
	 * the indent change each action makes in the tree.
	 */
	public static ImageSource DEMOTE = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "increase_indent.gif"); //$NON-NLS-1$
	public static ImageSource PROMOTE = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "decrease_indent.gif"); //$NON-NLS-1$
	public static ImageSource MOVE_ABOVE = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "move_item_above.gif"); //$NON-NLS-1$
	public static ImageSource MOVE_BELOW = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "move_item_below.gif"); //$NON-NLS-1$
	public static ImageSource MOVE_INTO = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "move_item_into.gif"); //$NON-NLS-1$
}
