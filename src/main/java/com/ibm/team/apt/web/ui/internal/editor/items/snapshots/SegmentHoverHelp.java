/*
 * Replaces the section hover help's template with a single image. Dojo fills ${_imageSrc} and
 * binds the img node to _helpImg.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots;

import com.ibm.jdojo.jazz.app.ua.SectionHoverHelp;

public class SegmentHoverHelp extends SectionHoverHelp {
    public SegmentHoverHelp(SectionHoverHelpParameters sectionParams) {
        super(sectionParams);
    }

    public String templateString = "<div>" +
    		"<img src='${_imageSrc}' dojoAttachPoint='_helpImg' style='margin-right:5px'></img>" +
    		"</div>";
}
