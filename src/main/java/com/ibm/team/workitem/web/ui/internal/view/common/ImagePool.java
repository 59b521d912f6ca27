/*
 * Collects the work item web UI's images in one place, so that views share one ImageSource per
 * picture instead of each building its own. Each field is created once, when the class is first
 * initialized, by ImageSource.fromBundleImage with the same bundle id and a path made of _BASE
 * plus one file name. Callers read the public static fields directly; the class declares no
 * methods and no other state.
 */
package com.ibm.team.workitem.web.ui.internal.view.common;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class ImagePool extends DojoObject{

	/**
	 * Every image path is paired with this bundle id, so all the images below resolve within this
	 * one bundle. Both private strings are compile-time constants, so their values are available
	 * to the static fields below regardless of declaration order.
	 */
	private static final String _BUNDLE_ID = "com.ibm.team.workitem.web";
	/**
	 * This is the folder inside the bundle, and its trailing slash is the only separator before
	 * each file name, so the file names below must not start with a slash. For example, ADD
	 * resolves to ui/internal/view/common/images/add.gif in bundle com.ibm.team.workitem.web.
	 */
	private static final String _BASE = "ui/internal/view/common/images/";
	
	/**
	 * Each field holds one shared ImageSource built at class initialization. The fields are public
	 * and not final, so assigning one replaces the image for every reader that comes after. File
	 * names must match the bundle's files exactly, extension included, because .gif and .png are
	 * mixed.
	 */
	public static ImageSource ADD = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"add.gif");
	public static ImageSource ARCHIVE = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"archive.gif");
	/**
	 * Names ending in _HOVER sit next to their base image and load a separate file, but the suffix
	 * is spelled differently between pairs: archive_hov.gif here, and remove-hov.gif and
	 * restore-hov.gif below.
	 */
	public static ImageSource ARCHIVE_HOVER = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"archive_hov.gif");
	public static ImageSource ATTACHMENT = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"attach_obj.gif");
	/**
	 * Field names do not always match the file: DETAILS loads flatLayout.gif and EDIT_LARGE loads
	 * edit-current-query.gif, so search by file name when replacing a picture.
	 */
	public static ImageSource DETAILS = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"flatLayout.gif");
	public static ImageSource CHECKBOX = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"checkbox.png");
	public static ImageSource CALENDAR = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"calendar.gif");
	public static ImageSource DELETE = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"delete.gif");
	public static ImageSource DOWN = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"down.gif");
	/**
	 * The _DISABLED images are separate files with their own fromBundleImage calls; they are not
	 * derived from DOWN or UP.
	 */
	public static ImageSource DOWN_DISABLED = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"down-disabled.gif");
	public static ImageSource EDIT_LARGE = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"edit-current-query.gif");
	public static ImageSource ERROR = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"error.gif");
	/**
	 * ERROR36, INFO36 and WARNING36 load .png files while ERROR, INFO and WARNING load .gif files,
	 * and WARNING36's file is spelled warn_obj36.png.
	 */
	public static ImageSource ERROR36 = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"error_obj36.png");
	public static ImageSource GUESS_CATEGORY = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"guess_cat.gif");
	public static ImageSource INFO = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"info.gif");
	public static ImageSource INFO36 = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"info_obj36.png");
	public static ImageSource LIST_ARROW = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"list-arrow.gif");
	public static ImageSource PIXEL = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"pixel.gif");
	public static ImageSource POPUP_DOWN_ARROW = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"popup-down-arrow.gif");
	public static ImageSource ROWEDIT = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"row-edit.gif");
	public static ImageSource REMOVE = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"remove.gif");
	public static ImageSource REMOVE_HOVER = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"remove-hov.gif");
	public static ImageSource RESTORE = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"restore.gif");
	public static ImageSource RESTORE_HOVER = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"restore-hov.gif");
	public static ImageSource SECTION_TWISTIE_OPEN = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"q-ed_section-twistie-open.gif");
	public static ImageSource SECTION_TWISTIE_CLOSED =  ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"q-ed_section-twistie-closed.gif");
	public static ImageSource SMALLWARNING = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"smallwarning.gif");
	/**
	 * SORT_DOWN and SORT_UP load the th- arrow files, which are distinct from the DOWN and UP
	 * images above.
	 */
	public static ImageSource SORT_DOWN = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"th-down-arrow.gif");
	public static ImageSource SORT_UP = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"th-up-arrow.gif");
	public static ImageSource TITLE_TWISTIE_OPEN = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"q-ed_title-twistie-open.gif");
	public static ImageSource TITLE_TWISTIE_CLOSED = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"q-ed_title-twistie-closed.gif");
	public static ImageSource UP = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"up.gif");
	public static ImageSource UP_DISABLED = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"up-disabled.gif");
	public static ImageSource USERS = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"users_obj.gif"); 
	/**
	 * WARNING, WARNING16 and SMALLWARNING each point to a different file, so changing one leaves
	 * the other two as they are.
	 */
	public static ImageSource WARNING = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"warning.gif");
	public static ImageSource WARNING16 = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"warning_obj16.gif");
	public static ImageSource WARNING36 = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"warn_obj36.png");
	public static ImageSource WORKITEM_QUERY = ImageSource.fromBundleImage( _BUNDLE_ID, _BASE+"query_workitem.gif");
	public static ImageSource WORKITEM_EDITOR = ImageSource.fromBundleImage( _BUNDLE_ID, _BASE+"workitem_editor_obj32.png");
	public static ImageSource WORKITEM_WELCOME = ImageSource.fromBundleImage( _BUNDLE_ID, _BASE+"workitem_welcome.gif");	
	public static ImageSource WORKITEM_TYPE_SELECT = ImageSource.fromBundleImage( _BUNDLE_ID, _BASE+"workitems-type-select.png");	
	public static ImageSource EMPTY = ImageSource.fromBundleImage( _BUNDLE_ID, _BASE+"empty.gif");	
	public static ImageSource EDIT_CATEGORY = ImageSource.fromBundleImage( _BUNDLE_ID, _BASE+"edit_category.gif");	
	/**
	 * The pairing is crossed: DEMOTE_CATEGORY loads increase_indent.gif and PROMOTE_CATEGORY loads
	 * decrease_indent.gif, so keep it when editing either one.
	 */
	public static ImageSource DEMOTE_CATEGORY = ImageSource.fromBundleImage( _BUNDLE_ID, _BASE+"increase_indent.gif");	
	public static ImageSource PROMOTE_CATEGORY = ImageSource.fromBundleImage( _BUNDLE_ID, _BASE+"decrease_indent.gif");	
	public static ImageSource ITERATION =ImageSource.fromBundleImage( _BUNDLE_ID, _BASE+"iteration.gif");	
	public static ImageSource ITERATION_CURRENT = ImageSource.fromBundleImage( _BUNDLE_ID, _BASE+"iteration_current.gif");	
	public static ImageSource PROJECT_AREA = ImageSource.fromBundleImage( _BUNDLE_ID, _BASE+"projectarea_obj.gif");	
	public static ImageSource TEAM_AREA = ImageSource.fromBundleImage( _BUNDLE_ID, _BASE+"teamarea_obj.gif");	
	public static ImageSource ARCHIVE_CATEGORY = ImageSource.fromBundleImage( _BUNDLE_ID, _BASE+"archive_co.gif");	
	public static ImageSource UNARCHIVE_CATEGORY = ImageSource.fromBundleImage( _BUNDLE_ID, _BASE+"unarchive_co.gif");	
	public static ImageSource ASSOCIATE_CATEGORY = ImageSource.fromBundleImage( _BUNDLE_ID, _BASE+"associate_co.gif");	
	public static ImageSource DISASSOCIATE_CATEGORY = ImageSource.fromBundleImage( _BUNDLE_ID, _BASE+"disassociate_co.gif");	
	/**
	 * CHECKBOX_UNCHECKED and CHECKBOX_CHECKED load their own files, separate from the single
	 * CHECKBOX image above.
	 */
	public static ImageSource CHECKBOX_UNCHECKED = ImageSource.fromBundleImage( _BUNDLE_ID, _BASE+"checkbox_unchecked.png");
	public static ImageSource CHECKBOX_CHECKED = ImageSource.fromBundleImage( _BUNDLE_ID, _BASE+"checkbox_checked.png");
	public static ImageSource THUMB_UP = ImageSource.fromBundleImage( _BUNDLE_ID, _BASE+"thumb_up.png");
	public static ImageSource WORKITEM_CREATE = ImageSource.fromBundleImage( _BUNDLE_ID, _BASE+"workitem_new.gif");
	/**
	 * Among WORKITEM_CREATE through WORKITEM_RESOLVE, this is the only one that loads a .png file.
	 */
	public static ImageSource WORKITEM_CHANGE = ImageSource.fromBundleImage( _BUNDLE_ID, _BASE+"workitems_obj.png");
	public static ImageSource WORKITEM_INPROGRESS = ImageSource.fromBundleImage( _BUNDLE_ID, _BASE+"workitem_inprogress.gif");
	public static ImageSource WORKITEM_REOPEN = ImageSource.fromBundleImage( _BUNDLE_ID, _BASE+"workitem_reopen.gif");
	public static ImageSource WORKITEM_RESOLVE = ImageSource.fromBundleImage( _BUNDLE_ID, _BASE+"workitem_resolve.gif");
	public static ImageSource MESSAGE_RECEIVE = ImageSource.fromBundleImage( _BUNDLE_ID, _BASE+"messagesatme.gif");
	public static ImageSource COMMENT_ADD = ImageSource.fromBundleImage( _BUNDLE_ID, _BASE+"comment.gif");
	/**
	 * The approval fields load approval_approved.gif and approval_rejected.gif, whose file names
	 * differ in form from the APPROVE and REJECT field names.
	 */
	public static ImageSource APPROVAL_CHANGE = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"approval_change.gif");
	public static ImageSource APPROVAL_APPROVE = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"approval_approved.gif");
	public static ImageSource APPROVAL_REJECT = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"approval_rejected.gif");
	
}
