/*
 * Declares, as a stub, the native methods of a list widget for work item links so Java code can
 * call it; no logic lives here.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.parts;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.workitem.web.client.dtos.LinkTypeDTO;
import com.ibm.team.workitem.web.ui2.internal.presentation.model.LinkDTO;

@Stub
public class WorkItemListPart extends _Widget {

    public native void postCreateRefresh();

    public native void refresh();

    public native void setWorkignCopyValue();

    public native void deleteItem(LinkDTO item);

    public native void deleteLinkDTO(LinkDTO item);

    public native boolean isUserDeleteable();

    public native void setListTitle(String title);

    protected native LinkTypeDTO[] _getWorkingCopyEditableLinkTypes();

    public native String getAddLabel();

    public native void openWorkItemDialog();

    /**
     * Takes a link type and the array of picked results to add as links.
     */
    public native void addWorkItemLink(LinkTypeDTO dto, Object[] result);

    public native void markParentDirty();

    public native Object[] getItems();

}
