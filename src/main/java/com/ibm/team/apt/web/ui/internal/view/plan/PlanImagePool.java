/*
 * Collects the plan view's toolbar and menu icons as static ImageSource values. Each value is
 * built once, when the class initializes, by pairing a single bundle id with a file path under a
 * shared images folder. Callers read the fields directly rather than building a new ImageSource
 * for each use.
 */
package com.ibm.team.apt.web.ui.internal.view.plan;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class PlanImagePool extends DojoObject {
    /**
     * Every fromBundleImage call below passes this same bundle id, so all icons resolve against
     * one bundle.
     */
    private static final String _BUNDLE_ID = "com.ibm.team.apt.web.ui";
    /**
     * Relative folder prefix ending in a slash so a bare file name can be appended, e.g. _BASE +
     * "delete.gif" gives "internal/view/plan/images/delete.gif".
     */
    private static final String _BASE = "internal/view/plan/images/";
    
    /**
     * These fields are public static but not final, so any code can replace an icon; each starts
     * as the value its initializer builds here.
     */
    public static ImageSource DELETE = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"delete.gif");
    public static ImageSource REFRESH = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"refresh.gif");
    public static ImageSource REMOVE = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"remove.gif");
    public static ImageSource EDIT = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"edit.gif");
    public static ImageSource ADD = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"add.gif");
    public static ImageSource CLEAR = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"clear.gif");
    public static ImageSource DURATION = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"duration_obj.gif");
    public static ImageSource CREATE_ITERATION = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "create-iteration.gif");
    public static ImageSource CURRENT_ITERATION = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "iteration_current.gif");
    public static ImageSource INFO = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "info_annotation.gif");
    public static ImageSource NEW_PLAN_MODE = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "new-view_co.gif");
    public static ImageSource EDIT_PLAN_MODE = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "edit_view.gif");
    public static ImageSource COPY_PLAN_MODE = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "copy_view.gif");
    public static ImageSource COPY_ANOTHER_PLAN_MODE = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "copy_another_plan_view.gif");
    public static ImageSource SET_COLUMN = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "set-column-default_co.gif");
    public static ImageSource FILTER = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "filter.gif");
    public static ImageSource PROGRESS = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "progress.gif");
    public static ImageSource ARCHIVE = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "archive.gif");
    /**
     * Most icons are .gif, but ADD_WIDGET, SELECT_ALL and DESELECT_ALL point at .png files, so
     * each entry spells out its own extension.
     */
    public static ImageSource ADD_WIDGET = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "add-widget.png");
    public static ImageSource PASTE = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "paste.gif");
    public static ImageSource CANCEL = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "cancel.gif");
    public static ImageSource SHOW_IN_PLAN = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "show_in_plan.gif");
    public static ImageSource COMPARE_SNAPSHOTS = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "compare-snapshots.gif");
    public static ImageSource CREATE_SNAPSHOTS = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "create_snapshot.gif");
    public static ImageSource MENU_ARROW_HOV = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+ "menu-arrow-hov.gif");
    public static ImageSource SELECT_ALL = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+ "select-all.png");
    public static ImageSource DESELECT_ALL = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+ "deselect-all.png");
    
}
