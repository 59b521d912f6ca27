/*
 * A view-entry gadget that holds taskboard items in a container. It is always expanded, marked
 * with the "taskboardItemContainer" class, draws no content of its own, and consumes every
 * key-down event.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;

public class TaskboardContainerGadget extends ViewEntryGadget implements IKeyboardHandler {

    public TaskboardContainerGadget(IViewEntry<? extends IMappable> viewEntry, IEntryColumn column, IViewModelReader readAccessor, IGridGadgetFactory gadgetFactory, GridViewer viewer) {
        super(viewEntry, column, readAccessor, gadgetFactory, viewer);
    }

    /**
     * Returning true keeps the children shown with no collapsed state.
     */
    protected boolean isAlwaysExpanded() {
        return true;
    }

    @Override
    protected HTMLElement doCreate() {
        HTMLElement result = super.doCreate();
        dojo.addClass(result, "taskboardItemContainer"); //$NON-NLS-1$
        return result;
    }

    @Override
    protected HTMLElement doCreateContent() {
        // Null means the container has no content element, only its children.
        return null;
    }

    public boolean onKeyDown(KeyboardEvent event) {
        // Returns true for every key, so all key-down events stop at this gadget.
        return true;
    }

}
