/*
 * Holds message text for the editor parts in a class marked as a localization bundle.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.parts;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {
    /**
     * The constant's value is the default text for this warning key.
     */
    public static final String WARN_DEPRECATED_PRESENTATION = "This presentation is deprecated and is no longer supported";
}
