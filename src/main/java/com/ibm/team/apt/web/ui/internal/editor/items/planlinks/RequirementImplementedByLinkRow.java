/*
 * A grid row for implementing-item entries that renders like any grid row, then adds the
 * "implementedByLink" CSS class to the content it creates so stylesheets can tell these rows
 * apart.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridRow;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;

public class RequirementImplementedByLinkRow extends GridRow
{

    public RequirementImplementedByLinkRow(IViewEntry<? extends IMappable> entry, IEntryColumn entryColumn,
        IViewModelReader readAccessor, IGridGadgetFactory gadgetFactory, GridViewer viewer)
    {
        // The raw cast passes the wildcard-typed entry to the base row constructor, which takes a
        // plain view entry.
        super((IViewEntry) entry, entryColumn, readAccessor, gadgetFactory, viewer);

    }


    @Override
    protected HTMLElement doCreateContent()
    {
        HTMLElement result = super.doCreateContent();

        // The class is added after the base content is built, so it sits on the row's top-level
        // element.
        dojo.addClass(result, "implementedByLink"); //$NON-NLS-1$

        return result;
    }
}
