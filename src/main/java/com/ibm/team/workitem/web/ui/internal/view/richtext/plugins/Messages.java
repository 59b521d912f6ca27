/*
 * Holds the user-visible labels of the rich text editor plugins as a localization bundle. Each
 * constant's value is its default English text; for example, labelShowHelp is the help button's
 * label in HelpEditorFeature.
 */
package com.ibm.team.workitem.web.ui.internal.view.richtext.plugins;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {

    /**
     * The two text-direction labels, one for each choice.
     */
    public static final String labelRtl = "Text direction from right to left";
    public static final String labelLtr = "Text direction from left to right";

    public static final String labelAddEditLink = "Insert/Edit External Link";

    public static final String labelAddAttachment = "Add Attachment";
    public static final String labelAddLink = "Insert External Link";
    public static final String labelEditLink =  "Edit External Link";
    public static final String labelAddUserLink = "Insert User Link";
    public static final String labelAddWorkItemLink = "Insert Work Item Link";
    public static final String labelShowHelp = "Show help";

    /**
     * Field captions, each ending in a colon.
     */
    public static final String labelURL = "URL:";
    public static final String labelTitle = "Text:";
}
