/*
 * A toolbar-style action that leaves the plan-links view and opens the plan view focused on one
 * implementing item's plan item. The target URL is built from the editor's plan record id, with
 * the plan item's UUID set as the plan element option.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.team.apt.web.client.PlanningUtil;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.apt.web.ui.internal.editor.items.PlannedItemsTab;
import com.ibm.team.apt.web.ui.internal.view.plan.PlanImagePool;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;

public class ShowInPlanAction extends AbstractAction
{
    private final String ID = "Show in Plan"; //$NON-NLS-1$
    private final PlanEditor fPlanEditor;
    private final RequirementImplementedByItemElement fImplementedItem;


    public ShowInPlanAction(RequirementImplementedByItemElement implementedItem, PlanEditor planEditor)
    {
        super();
        // The action declares itself able to handle from construction on, whatever the item's
        // state.
        setCanHandle(true);

        fPlanEditor = planEditor;
        fImplementedItem = implementedItem;

        setIcon(PlanImagePool.SHOW_IN_PLAN);
    }


    @Override
    public String getId()
    {
        return ID;
    }


    @Override
    public String getName()
    {
        return "Show in Plan"; //$NON-NLS-1$
    }


    public int getStyle()
    {
        return 1;
    }


    @Override
    public void handle()
    {
        PlannedItemsTab.PlannedItemsTabOptions options = new PlannedItemsTab.PlannedItemsTabOptions();
        // Requires that the implementing item has a matched plan item; the UUID is read from it
        // with no null check.
        options.planElement = this.fImplementedItem.getPlanItem().getUuid();

        // Assigning href navigates the browser to the plan view, and the visit is added to the
        // browser history.
        BrowserEnvironment.window.location.href = PlanningUtil.getPlanViewURI(fPlanEditor.getPlanRecord().getItemId(),
            options);
    }

}
