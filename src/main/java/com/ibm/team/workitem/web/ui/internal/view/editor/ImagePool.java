package com.ibm.team.workitem.web.ui.internal.view.editor;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

/**
 * Holds the icons used by the work item editor
 * 
 */
public class ImagePool extends DojoObject
{
  /**
   * The id of the module declaring this class.
   */
  private static final String                  _BUNDLE_ID      = "com.ibm.team.workitem.web";
  /**
   * The relative path to the folder containing the icons.
   */
  private static final String                  _BASE           = "ui/internal/view/editor/images/";

  /**
   * The image used in the create work item copy action.
   * 
   */
  public static ImageSource CREATE_COPY = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "copy-action.gif");
  /**
   * The image used in the move work item copy action.
   * 
   */
  public static ImageSource MOVE_COPY = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "move-copy.gif");
  /**
   * The image used in the 'find similar' action.
   * 
   */
  public static ImageSource SIMILARITY_QUERY = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "find-duplicates.gif");

  /**
   * The image used in the guided editor wizard
   * 
   */
  public static ImageSource WIZARD_BANNER = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "workitem_wizban.gif");
}
