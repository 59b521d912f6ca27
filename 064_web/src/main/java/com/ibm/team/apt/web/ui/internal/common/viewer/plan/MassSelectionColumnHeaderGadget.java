/*
 * Renders a grid column header cell that hosts a mass-selection toolbar action and shows that
 * action's state as CSS classes on the header node. The constructor builds the action for this
 * header's view entry, listens to it, and wraps it in a child toolbar gadget. doCreateCellContent
 * places that toolbar inside fill and label divs. Mouse entry refreshes the action's selectable
 * children, state events toggle the checked class, and doDestroy detaches and destroys the action.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.apt.web.ui.internal.editor.actions.MassSelectionAction;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ToolbarGadget;

public class MassSelectionColumnHeaderGadget extends ColumnHeaderGadget implements MassSelectionAction.IMassSelectionListener {

    private static final String CHECKED_CLASS = "checked";

    private final IViewEntry<? extends IMappable> fViewEntry;
    private MassSelectionAction fMassSelectionAction;
    private final ToolbarGadget fToolbar;
    private final PlanEditor fPlanEditor;

    public MassSelectionColumnHeaderGadget(IColumn column,
            IViewEntry<? extends IMappable> viewEntry, GridViewer viewer, PlanEditor planEditor) {
        super(column, viewer);
        fViewEntry = viewEntry;
        fPlanEditor = planEditor;
        
        // The attrs carry the view model, plan editor and viewer, and topViewEntry ties the action
        // to this header's view entry.
        MassSelectionAction.MassSelectionActionAttrs attrs = new MassSelectionAction.MassSelectionActionAttrs(getViewModel(), planEditor, fViewer);
        attrs.topViewEntry = fViewEntry;
        fMassSelectionAction = new MassSelectionAction(attrs);
        fMassSelectionAction.addListener(this);
        // Registering the toolbar as a child ties its lifecycle to this gadget; its DOM is only
        // built later, when doCreateCellContent calls createGadget.
        fToolbar = (ToolbarGadget) registerChild(new ToolbarGadget(fViewer));
        fToolbar.addAction(fMassSelectionAction);
    }

    @Override
    protected HTMLElement doCreate() {
        HTMLElement result = super.doCreate();
        return result;
    }
    
    @Override
    protected void doDestroy() {
        // The null check and the reset below make a second destroy call do nothing; the listener
        // is removed first, so this gadget gets no further state events.
        if (fMassSelectionAction != null) {
            fMassSelectionAction.removeListener(this);
            fMassSelectionAction.destroy();
            fMassSelectionAction = null;
        }
        super.doDestroy();
    }
    
    @Override
    protected void doCreateCellContent(HTMLElement cellContainer) {
        dojo.addClass(cellContainer, "selection");
        fFillContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("fill"), cellContainer);
        fLabelContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("labelContainer"), fFillContainer);
        dojo.place(fToolbar.createGadget(), fLabelContainer);
    }

    public boolean onMouseEnter(HTMLElement eventNode) {
        // Refreshing here keeps the action's set of selectable children current whenever the
        // pointer reaches the header.
        fMassSelectionAction.refreshSelectableChildren();
        dojo.addClass(fGadgetNode, "hover");
        return true;
    }

    public boolean onMouseLeave(HTMLElement eventNode) {
        dojo.removeClass(fGadgetNode, "hover");
        return true;
    }

    @Override
    public void massSelectionStateChanged(MassSelectionAction.State oldState, MassSelectionAction.State newState) {
        // State events can arrive while no gadget node exists, and then nothing is changed; any
        // state other than NONE_SELECTED marks the header as checked.
        if (fGadgetNode != null) {
            if (newState == MassSelectionAction.State.NONE_SELECTED) {
                dojo.removeClass(fGadgetNode, CHECKED_CLASS);
            } else {
                dojo.addClass(fGadgetNode, CHECKED_CLASS);
            }
        }
    }


}
