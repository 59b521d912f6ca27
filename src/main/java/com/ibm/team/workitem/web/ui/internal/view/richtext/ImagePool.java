/*
 * Defines icons for rich text editing actions as static ImageSource values, each made by
 * ImageSource.fromBundleImage from a GIF file in the com.ibm.team.workitem.web bundle under one
 * shared images folder. The values are created once, when the class is initialized, and each field
 * repeats the bundle id, so moving the images to another bundle means editing every call.
 */
package com.ibm.team.workitem.web.ui.internal.view.richtext;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

/**
 * The fields are public, static and not final, so a reassignment anywhere changes the icon for
 * every later reader of that field.
 */
public class ImagePool extends DojoObject {
	/**
	 * Each call takes the bundle id first and a path relative to that bundle second; moving or
	 * renaming an image means changing the path string here.
	 */
	public static ImageSource UNDO = ImageSource.fromBundleImage(
			"com.ibm.team.workitem.web",
			"ui/internal/view/richtext/images/undo.gif");

	public static ImageSource REDO = ImageSource.fromBundleImage(
			"com.ibm.team.workitem.web",
			"ui/internal/view/richtext/images/redo.gif");

	public static ImageSource BOLD = ImageSource.fromBundleImage(
			"com.ibm.team.workitem.web",
			"ui/internal/view/richtext/images/bold.gif");

	/**
	 * File names do not always follow field names, as ITALIC loads italics.gif and STRIKE loads
	 * strikethru.gif, so go by the path when finding a file.
	 */
	public static ImageSource ITALIC = ImageSource.fromBundleImage(
			"com.ibm.team.workitem.web",
			"ui/internal/view/richtext/images/italics.gif");

	public static ImageSource STRIKE = ImageSource.fromBundleImage(
			"com.ibm.team.workitem.web",
			"ui/internal/view/richtext/images/strikethru.gif");

	public static ImageSource UNDERLINE = ImageSource.fromBundleImage(
			"com.ibm.team.workitem.web",
			"ui/internal/view/richtext/images/underline.gif");

	public static ImageSource LIST_BULLETED = ImageSource.fromBundleImage(
			"com.ibm.team.workitem.web",
			"ui/internal/view/richtext/images/list-bulletted.gif");

	public static ImageSource LIST_NUMBERED = ImageSource.fromBundleImage(
			"com.ibm.team.workitem.web",
			"ui/internal/view/richtext/images/list-numbered.gif");

	public static ImageSource INSERT_TABLE = ImageSource.fromBundleImage(
			"com.ibm.team.workitem.web",
			"ui/internal/view/richtext/images/insert-table.gif");

	/**
	 * The three link icons use file names ending in _co, unlike the other images here.
	 */
	public static ImageSource ADD_LINK = ImageSource.fromBundleImage(
			"com.ibm.team.workitem.web",
			"ui/internal/view/richtext/images/insert-link_co.gif");

	public static ImageSource ADD_ATTACHMENT = ImageSource.fromBundleImage(
			"com.ibm.team.workitem.web",
			"ui/internal/view/richtext/images/attach.gif");

	public static ImageSource ADD_USER_LINK = ImageSource.fromBundleImage(
			"com.ibm.team.workitem.web",
			"ui/internal/view/richtext/images/insert-user-link_co.gif");

	public static ImageSource ADD_WORKITEM_LINK = ImageSource.fromBundleImage(
			"com.ibm.team.workitem.web",
			"ui/internal/view/richtext/images/insert-workitem-link_co.gif");

	public static ImageSource HELP = ImageSource.fromBundleImage(
			"com.ibm.team.workitem.web",
			"ui/internal/view/richtext/images/help.gif");

	public static ImageSource LTR = ImageSource.fromBundleImage(
			"com.ibm.team.workitem.web",
			"ui/internal/view/richtext/images/ltrIcon.gif");

	public static ImageSource RTL = ImageSource.fromBundleImage(
			"com.ibm.team.workitem.web",
			"ui/internal/view/richtext/images/rtlIcon.gif");

}
