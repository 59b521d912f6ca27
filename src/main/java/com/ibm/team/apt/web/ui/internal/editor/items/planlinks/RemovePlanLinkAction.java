/*
 * Deletes one plan link. It tells the root input to remove the link, then, inside a single
 * view-model update, removes every row showing that element along with all of its descendant rows.
 * For requirement collections, it listens to the root's update notifications and is disabled while
 * that collection is being updated; other link kinds stay enabled from construction on.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.web.ui.internal.view.plan.PlanImagePool;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

import java.util.List;

public class RemovePlanLinkAction extends AbstractAction {

    private final String ID = "Remove Plan Link";

    private final PlanLinkElement fSelectedPlanLink;
    private final IViewModel fViewModel;

    public RemovePlanLinkAction(IViewEntry<? extends IMappable> entry, GridViewer viewer) {
        // The entry's element must be a PlanLinkElement for this cast to succeed.
        fSelectedPlanLink = (PlanLinkElement) entry.getElement();
        fViewModel = viewer.getViewModel();

        // we have model update listener only for RequirementCollection items.
        // For non-requirement-collection items we do not have to provide checks.

        if (fSelectedPlanLink instanceof RequirementCollectionElement) {
            PlanLinksRootElement.IUpdateListener listener = new PlanLinksRootElement.IUpdateListener() {
                public void onUpdateChange(IMappable element, boolean isInUpdate) {
                    if (element instanceof PlanLinkElement && fSelectedPlanLink.isEqual((PlanLinkElement) element)) {
                        setCanHandle(!isInUpdate);
                    }
                }
            };

            ((PlanLinksRootElement) viewer.getViewModel().getInput()).addUpdateListener(listener);
        }

        setCanHandle(true);
        setIcon(PlanImagePool.REMOVE);
    }

    public String getId() {
        return ID;
    }

    public String getName() {
        return "Remove Plan Link";
    }

    public int getStyle() {
        return 1;
    }

    public void handle() {
        if (!canHandle()) {
            return;
        }

        final PlanLinksRootElement input = (PlanLinksRootElement) fViewModel.getInput();
        // The model is changed before the view, and the view update handles every entry for the
        // element, since getElementEntries can return several rows.
        input.removeLink(fSelectedPlanLink);

        fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {

            public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
                final List<IViewEntry<PlanLinkElement>> viewEntries = updateAccessor.getElementEntries(fSelectedPlanLink);
                for (IViewEntry<PlanLinkElement> viewEntry : viewEntries) {
                    // Descendants are removed before the entry itself.
                    removeChildrenFor(updateAccessor, viewEntry);
                    updateAccessor.removeEntry(viewEntry);
                }
                return null;
            }

        });
    }

    /**
     * Depth-first: each child's subtree is cleared before the child is removed, so under a
     * collection row the deepest rows go first.
     */
    private void removeChildrenFor(IViewModelUpdater updateAccessor, IViewEntry<?> entry) throws RuntimeException {
        List<IViewEntry<?>> children = updateAccessor.getChildren(entry);
        if (children == null || children.size() <= 0) {
            return;
        }
        for (IViewEntry<?> child : children) {
            removeChildrenFor(updateAccessor, child);
            updateAccessor.removeEntry(child);
        }
    }

}
