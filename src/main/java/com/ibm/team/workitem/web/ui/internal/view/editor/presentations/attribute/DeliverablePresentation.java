/*
 * Combo presentation identified by the deliverable kind id; it inherits all view creation from
 * GenericComboPresentation and only supplies its id.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.lang.annotations.Inline;

public class DeliverablePresentation extends GenericComboPresentation {
    public static final @Inline("\"com.ibm.team.workitem.kind.internal.deliverable\"")
    String ID = "com.ibm.team.workitem.kind.internal.deliverable";

    public String getId() {
        return ID;
    }
}
