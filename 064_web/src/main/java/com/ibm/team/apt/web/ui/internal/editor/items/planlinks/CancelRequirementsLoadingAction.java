/*
 * Grid toolbar action shown on a requirements-loading placeholder row. When triggered, it asks the
 * plan links utility to stop loading the children of that row's parent link. The constructor
 * decides once whether the action applies, and handle reads the view model to find the parent
 * before stopping the load.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.web.ui.internal.view.plan.PlanImagePool;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

/**
 * Action to cancel the loading of requirements of an requirement collection
 */
public class CancelRequirementsLoadingAction extends AbstractAction {

    /**
     * Returned by getId as the action's identifier; the non-NLS marker keeps it out of
     * translation.
     */
    private final String/* @final@ */ID = "Cancel Loading Requirements"; //$NON-NLS

    private final GridViewer fViewer;
    private final IViewEntry<? extends IMappable> fEntry;

    public CancelRequirementsLoadingAction(IViewEntry<? extends IMappable> entry, GridViewer viewer) {
        fViewer = viewer;
        fEntry = entry;
        // Enabled only for the placeholder row shown while requirements load; for any other row,
        // handle returns without doing anything.
        setCanHandle(entry.getElement() instanceof RequirementCollectionElement.RequirementsLoadingElement);
        setIcon(PlanImagePool.CANCEL);
    }

    public String getId() {
        return ID;
    }

    public String getName() {
        return Messages.CancelRequirementsLoadingAction_NAME;
    }

    public int getStyle() {
        return 1;
    }

    public void handle() {
        if (!canHandle()) {
            return;
        }
        fViewer.getViewModel().readModel(new IViewModelReadFunction<Void, RuntimeException>() {
            public Void run(IViewModelReader readAccessor) throws RuntimeException {
                // The placeholder's parent is the link entry whose children are loading, so the
                // stop request goes to that parent rather than to the placeholder.
                IViewEntry<PlanLinkElement> parent = readAccessor.getParent(fEntry);
                PlanLinksUtil.getPlanLinksUtil().stopLoadingChildren(parent);
                return null;
            }
        });
    }
}
