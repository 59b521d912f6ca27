/*
 * Builds each image this Git web bundle uses as an ImageSource, once, when the class is
 * initialized, and exposes each as a public static field for other UI code to read. Every path is
 * relative to one bundle id and sits under a shared images folder, split into a "menu/" and a
 * "page/" subfolder. The three path constants are compile-time constants, so field order cannot
 * leave them unset while the ImageSource fields are built. The images mix .gif and .png files, and
 * several come in 16, 32 or 60 pixel variants named by suffix.
 */
package com.ibm.team.git.web.ui.internal.images;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class GitImagePool extends DojoObject {

	/**
	 * Bundle id passed with every path to ImageSource.fromBundleImage; changing it moves the
	 * lookup for every image in this class.
	 */
	private static final String _BUNDLE_ID = "com.ibm.team.git.web";
	
	/**
	 * Root folder inside the bundle; DB_MINI is the one image read straight from here rather than
	 * from a subfolder.
	 */
	private static final String _BASE = "ui/internal/images/";
	/**
	 * Folder for the last three images, REGISTER_GIT_REPOSITORY,
	 * BROWSE_REGISTERED_GIT_REPOSITORIES and WELCOME; all other images except DB_MINI come from
	 * the page folder below.
	 */
	private static final String _MENU_BASE = _BASE + "menu/";
	private static final String _PAGE_BASE = _BASE + "page/";


	/**
	 * Resolves to "ui/internal/images/db_mini.gif" within the bundle, since only the root folder
	 * is prefixed.
	 */
	public static ImageSource DB_MINI =
		ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "db_mini.gif");

	public static ImageSource ADD =
		ImageSource.fromBundleImage(_BUNDLE_ID, _PAGE_BASE + "add.gif");

	public static ImageSource DASHBOARD_MINI =
		ImageSource.fromBundleImage(_BUNDLE_ID, _PAGE_BASE + "dashboard_mini.gif");

	public static ImageSource DELETE =
		ImageSource.fromBundleImage(_BUNDLE_ID, _PAGE_BASE + "delete.gif");

	public static ImageSource EDIT =
		ImageSource.fromBundleImage(_BUNDLE_ID, _PAGE_BASE + "edit.gif");

	public static ImageSource GIT_COMMIT_DESC_16 =
		ImageSource.fromBundleImage(_BUNDLE_ID, _PAGE_BASE + "git_commit_desc_16.gif");

	/**
	 * Unlike its 16 pixel sibling, this larger variant is a .png, so the extension must be kept in
	 * step with the file on disk.
	 */
	public static ImageSource GIT_COMMIT_DESC_32 =
		ImageSource.fromBundleImage(_BUNDLE_ID, _PAGE_BASE + "git_commit_desc_32.png");

	public static ImageSource GIT_COMMIT_TEXT_FILE =
		ImageSource.fromBundleImage(_BUNDLE_ID, _PAGE_BASE + "file_obj.gif");

	public static ImageSource GIT_COMMIT_BINARY_FILE =
		ImageSource.fromBundleImage(_BUNDLE_ID, _PAGE_BASE + "binary_obj.gif");

	/**
	 * Loaded as one .png whose file name refers to section twistie states, as a single
	 * ImageSource.
	 */
	public static ImageSource TWISTIE =
		ImageSource.fromBundleImage(_BUNDLE_ID, _PAGE_BASE + "section-twistie-states.png");

	public static ImageSource GIT_REF_DESC_16 =
		ImageSource.fromBundleImage(_BUNDLE_ID, _PAGE_BASE + "git_ref_desc_16.gif");

	public static ImageSource GIT_REF_DESC_32 =
		ImageSource.fromBundleImage(_BUNDLE_ID, _PAGE_BASE + "git_ref_desc_32.png");

	public static ImageSource GIT_REPO_DESC_16 =
		ImageSource.fromBundleImage(_BUNDLE_ID, _PAGE_BASE + "git_repo_desc_16.gif");

	public static ImageSource GIT_REPO_DESC_32 =
		ImageSource.fromBundleImage(_BUNDLE_ID, _PAGE_BASE + "git_repo_desc_32.png");

	public static ImageSource GIT_REPO_DESC_60 =
		ImageSource.fromBundleImage(_BUNDLE_ID, _PAGE_BASE + "git_repo_desc_60.png");

	/**
	 * Resolves to "ui/internal/images/page/gray-bg_centerscale.png"; the field says CENTRE while
	 * the file says center, so a search for one spelling will not find the other.
	 */
	public static ImageSource GRAY_BG_CENTRE_SCALE =
		ImageSource.fromBundleImage(_BUNDLE_ID, _PAGE_BASE + "gray-bg_centerscale.png");

	public static ImageSource GRAY_BG_LEFT =
		ImageSource.fromBundleImage(_BUNDLE_ID, _PAGE_BASE + "gray-bg_left.png");

	public static ImageSource GRAY_BG_RIGHT =
		ImageSource.fromBundleImage(_BUNDLE_ID, _PAGE_BASE + "gray-bg_right.png");

	public static ImageSource REFRESH =
		ImageSource.fromBundleImage(_BUNDLE_ID, _PAGE_BASE + "refresh.gif");

	public static ImageSource VIDEO_24 =
		ImageSource.fromBundleImage(_BUNDLE_ID, _PAGE_BASE + "video_24.gif");

	public static ImageSource WELCOME_BG_CENTRE_SCALE =
		ImageSource.fromBundleImage(_BUNDLE_ID, _PAGE_BASE + "welcome_bg_centerscale.png");

	public static ImageSource WELCOME_BG_LEFT =
		ImageSource.fromBundleImage(_BUNDLE_ID, _PAGE_BASE + "welcome_bg_left.png");

	public static ImageSource WELCOME_BG_RIGHT =
		ImageSource.fromBundleImage(_BUNDLE_ID, _PAGE_BASE + "welcome_bg_right.png");

	public static ImageSource WELCOME_BUTTONS =
		ImageSource.fromBundleImage(_BUNDLE_ID, _PAGE_BASE + "welcome_buttons.png");

	public static ImageSource WORK_WITH_GIT_HOVER =
		ImageSource.fromBundleImage(_BUNDLE_ID, _PAGE_BASE + "work_with_git_hover.png");

	public static ImageSource WORK_WITH_GIT =
		ImageSource.fromBundleImage(_BUNDLE_ID, _PAGE_BASE + "work_with_git.png");

	public static ImageSource WARNING =
		ImageSource.fromBundleImage(_BUNDLE_ID, _PAGE_BASE + "warning_obj.gif");

	/**
	 * Resolves to "ui/internal/images/menu/register_git_repository.gif" through the menu folder.
	 */
	public static ImageSource REGISTER_GIT_REPOSITORY =
		ImageSource.fromBundleImage(_BUNDLE_ID, _MENU_BASE + "register_git_repository.gif");

	public static ImageSource BROWSE_REGISTERED_GIT_REPOSITORIES =
		ImageSource.fromBundleImage(_BUNDLE_ID, _MENU_BASE + "browse_registered_git_repositories.gif");

	public static ImageSource WELCOME =
		ImageSource.fromBundleImage(_BUNDLE_ID, _MENU_BASE + "welcome.gif");


}
