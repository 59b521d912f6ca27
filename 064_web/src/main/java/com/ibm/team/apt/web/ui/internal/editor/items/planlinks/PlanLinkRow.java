/*
 * Renders one row of the detailed plan link table and tags it with a CSS class that depends on the
 * element kind. For requirement-collection rows it registers an update listener on the viewer's
 * root input that tracks whether the collection is being loaded. That flag blocks Ctrl+Right and
 * Ctrl+Left expand and collapse while it is set. If the row is destroyed during a load, the root
 * is told to stop loading that element's children.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridRow;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler;

/**
 * A row for the detailed plan link table, represents a plan link or a group of plan links
 */
public class PlanLinkRow extends GridRow implements IKeyboardHandler
{
    /**
     * True while the requirements collection shown by this row is being updated
     */
    private boolean fCollectionInLoading;

    public PlanLinkRow(IViewEntry<? extends IMappable> entry, IEntryColumn entryColumn, IViewModelReader readAccessor, IGridGadgetFactory gadgetFactory, GridViewer viewer)
    {
        super(entry, entryColumn, readAccessor, gadgetFactory, viewer);
        // Only collection rows register the listener, so fCollectionInLoading stays false for
        // every other row.
        if (entry.getElement() instanceof RequirementCollectionElement)
        {
            PlanLinksRootElement.IUpdateListener listener = new PlanLinksRootElement.IUpdateListener()
            {
                public void onUpdateChange(IMappable element, boolean isInUpdate)
                {
                    // The root notifies about every element, so the flag changes only when the
                    // updated element is a collection equal to this row's own element.
                    if ((element instanceof RequirementCollectionElement) &&
                            (((RequirementCollectionElement) fViewEntry.getElement()).isEqual((PlanLinkElement) element)))
                    {
                        fCollectionInLoading = isInUpdate;
                    }
                }
            };
            ((PlanLinksRootElement) fViewer.getViewModel().getInput()).addUpdateListener(listener);
        }
    }

    @Override
    protected HTMLElement doCreateContent()
    {
        HTMLElement result = super.doCreateContent();
        PlanLinkElement planLinkElement = (PlanLinkElement) fViewEntry.getElement();
        // Requirement elements get the requirementLink class; every other element gets links.
        if (planLinkElement instanceof RequirementElement)
        {
            dojo.addClass(result, "requirementLink"); //$NON-NLS-1$
        }
        else
        {
            dojo.addClass(result, "links"); //$NON-NLS-1$
        }
        return result;
    }

    public boolean onKeyDown(KeyboardEvent event)
    {
        boolean isHandled = false;
        // Only collection rows react, and only to Ctrl with Right (39) to expand or Left (37) to
        // collapse. Every other key returns false without preventing the default.
        if ((fViewEntry.getElement() instanceof RequirementCollectionElement))
        {
            if (event.ctrlKey)
            {
                switch (event.keyCode)
                {
                    case 39: // right arrow
                    {
                        handleExpandTreeKeyBoardEvent();
                        isHandled = true;
                        break;
                    }
                    case 37: // left arrow
                    {
                        handleCollapseTreeKeyBoardEvent();
                        isHandled = true;
                        break;
                    }
                }
            }
        }
        // A handled key has its default action suppressed so that the arrow does not also move
        // focus or scroll.
        if (isHandled)
        {
            event.preventDefault();
        }
        return isHandled;

    }

    private void handleExpandTreeKeyBoardEvent()
    {
        // execute only when not in loading && not already expanded 
        if (!fCollectionInLoading && !fViewer.getExpansionState(fViewEntry))
        {
            changeRequirementsCollectionExpandedState(true);
        }
    }

    private void handleCollapseTreeKeyBoardEvent()
    {
        // execute only when not in loading
        if (!fCollectionInLoading)
        {
            changeRequirementsCollectionExpandedState(false);
        }
    }

    /**
     * The viewer's expansion state changes first; PlanLinksUtil is then told of the new state for
     * this entry.
     */
    private void changeRequirementsCollectionExpandedState(boolean newState)
    {
        fViewer.setExpandedState(fViewEntry, newState);
        PlanLinksUtil.getPlanLinksUtil().onRequirementsCollectionExpandedStateChange(fViewEntry, newState);
    }

    @Override
    protected void doDestroy()
    {
        // if row destroyed while in loading, stop loading the children of its element
        if (fCollectionInLoading && (fViewEntry.getElement() instanceof PlanLinkElement))
        {
            ((PlanLinksRootElement) fViewer.getViewModel().getInput()).stopLoadingChildren((PlanLinkElement) fViewEntry.getElement());
        }
        // Child loading is stopped before the base cleanup, while fViewer and fViewEntry are still
        // used to reach the root and the element.
        super.doDestroy();
    }
}
