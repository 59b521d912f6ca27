/*
 * Holds shared image sources for the info, warning and error annotation icons, each resolved from
 * this bundle's widget images folder.
 */
package com.ibm.team.rtc.foundation.web.ui.widgets;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class ImagePool extends DojoObject {
    /**
     * Bundle id and folder that, joined with a file name, locate each image, e.g.
     * widgets/images/info_annotation.gif.
     */
    private static final String _BUNDLE_ID = "com.ibm.team.rtc.foundation.web.ui";
    private static final String _BASE = "widgets/images/";

    public static ImageSource INFO_ANNOTATION = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE
            + "info_annotation.gif");
    public static ImageSource WARNING_ANNOTATION = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE
            + "warning_annotation.gif");
    public static ImageSource ERROR_ANNOTATION = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE
            + "error_annotation.gif");
}
