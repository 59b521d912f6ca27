/*
 * Declares the two accessors a query editor widget offers: a single value and an array of item
 * entries.
 */
package com.ibm.team.workitem.web.ui.internal.view.queryeditor.widgets;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;

@Stub
public interface IQueryEditorWidget {
    public Object getValue();

    public UIItemDTO[] getValues();
}
