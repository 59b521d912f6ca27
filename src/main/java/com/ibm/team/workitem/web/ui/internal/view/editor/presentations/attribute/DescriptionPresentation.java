/*
 * Keeps the HtmlPresentation behaviour unchanged and only reports its own internal description
 * kind identifier through getId.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.lang.annotations.Inline;

public class DescriptionPresentation extends HtmlPresentation {

    public static final @Inline("\"com.ibm.team.workitem.kind.internal.description\"") String ID = "com.ibm.team.workitem.kind.internal.description"; //$NON-NLS-1$

    @Override
    public String getId() {
        return ID;
    }
}
