/*
 * A tree twistie for a requirement-collection row that ignores clicks while that collection is
 * being updated. The constructor registers a listener on the viewer's root input element, and that
 * listener sets or clears a loading flag when an update starts or ends for an element equal to
 * this row's element. Clicks reach the base twistie only while the flag is clear. A click the base
 * twistie handles is passed, with the row's new expansion state, to the shared plan-links utility.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.TreeTwistie;

public class RequirementCollectionLinkTreeTwisite extends TreeTwistie
{

    private final IViewEntry<RequirementCollectionElement> fRowEntry;

    private boolean fCollectionInLoading = false;


    public RequirementCollectionLinkTreeTwisite(int treeLevel,
        IViewEntry<? extends IMappable> rowEntry, GridViewer viewer, PlanEditor planEditor)
    {
        // We need to upcast as the super-class API isn't generic
        super(treeLevel, (IViewEntry) rowEntry, viewer);

        fRowEntry = (IViewEntry<RequirementCollectionElement>) rowEntry;
        PlanLinksRootElement.IUpdateListener listener = new PlanLinksRootElement.IUpdateListener()
        {
            @Override
            public void onUpdateChange(IMappable element, boolean isInUpdate)
            {
                // Updates for other rows or other element kinds reach this listener too, so only a
                // collection equal to this row's element changes the flag.
                if (element instanceof RequirementCollectionElement
                    && fRowEntry.getElement().isEqual((PlanLinkElement) element))
                {
                    fCollectionInLoading = isInUpdate;
                }
            }
        };

        ((PlanLinksRootElement) fViewer.getViewModel().getInput()).addUpdateListener(listener);
    }


    @Override
    public boolean onMouseClick(MouseEvent event)
    {
        if (!fCollectionInLoading)
        {
            if (super.onMouseClick(event))
            {
                PlanLinksUtil.getPlanLinksUtil().onRequirementsCollectionExpandedStateChange(fRowEntry,
                    fViewer.getExpansionState(fRowEntry));
                return true;
            }
        }
        // Returns false both while the collection is loading and when the base twistie did not
        // handle the click.
        return false;
    }
}
