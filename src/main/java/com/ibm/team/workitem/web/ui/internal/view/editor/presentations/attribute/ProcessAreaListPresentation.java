/*
 * Gives the process area list presentation its own id while reusing all rendering and behaviour
 * from ItemListPresentation.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.lang.annotations.Inline;

public class ProcessAreaListPresentation extends ItemListPresentation {
    @Inline("\"" + ProcessAreaListPresentation.ID + "\"")
    public static final String ID = "com.ibm.team.workitem.kind.processAreaList";

    public String getId() {
        return ID;
    }
}
