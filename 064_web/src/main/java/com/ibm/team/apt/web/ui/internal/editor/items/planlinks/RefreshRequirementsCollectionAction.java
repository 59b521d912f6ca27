/*
 * Reloads the children of one requirement-collection row. Its enabled state follows two signals:
 * children-visibility changes of the collection element, and update notifications from the root
 * input, which enable it only when the matching collection is not being updated and its row is
 * expanded. Running it disables the action, clears and expands the row, and asks the root to
 * reload, sending completion and failure to the shared PlanLinksUtil instance.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.web.ui.internal.view.plan.PlanImagePool;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

public class  RefreshRequirementsCollectionAction extends AbstractAction {

    private final String ID = "Refresh Collection Link";
    private final IViewEntry<RequirementCollectionElement> fEntry;
    private final GridViewer fViewer;
    private final PlanLinkTreeTransformer fTreeTransformer;

    public RefreshRequirementsCollectionAction(IViewEntry<RequirementCollectionElement> entry, GridViewer viewer) {
        fEntry = entry;
        fViewer = viewer;
        fTreeTransformer = (PlanLinkTreeTransformer) viewer.getViewModel().getModelTransformer();

        PlanLinksRootElement.IUpdateListener listener = new PlanLinksRootElement.IUpdateListener() {

            public void onUpdateChange(IMappable element, boolean isInUpdate) {
                // isEqual is used instead of identity, so notifications about an equal but
                // distinct collection element also switch this action.
                if (element instanceof RequirementCollectionElement && fEntry.getElement().isEqual((PlanLinkElement) element)) {
                    setCanHandle(!isInUpdate && fViewer.getExpansionState(fEntry));
                }
            }
        };

        ((PlanLinksRootElement) fViewer.getViewModel().getInput()).addUpdateListener(listener);

        PlanLinkElement.IChildrenVisibilityListener childrenVisibilityListener = new PlanLinkElement.IChildrenVisibilityListener() {
            public void onVisibilityChange(boolean visibility) {
                setCanHandle(visibility);
            }
        };

        fEntry.getElement().addChildrenVisibilityListener(childrenVisibilityListener);
        // Starts disabled; the listeners above enable it once the collection becomes visible or
        // finishes updating.
        setCanHandle(false);
        setIcon(PlanImagePool.REFRESH);
    }

    public String getId() {
        return ID;
    }

    public String getName() {
        return "Refresh";
    }

    public int getStyle() {
        return 1;
    }

    public void handle() {
        if (!canHandle()) {
            return;
        }

        final PlanLinksRootElement input = (PlanLinksRootElement) fViewer.getViewModel().getInput();

        // Requires createPlanLinksUtil to have run first; otherwise this throws.
        final PlanLinksUtil planLinksUtil = PlanLinksUtil.getPlanLinksUtil();
        PlanLinkElement.ILoadChildrenCallback loadChildrenCallback = new PlanLinkElement.ILoadChildrenCallback() {
            public void onLoadChildrenCompleted(PlanLinkElement parent) {
                if (parent instanceof RequirementCollectionElement) {
                    planLinksUtil.onRequirementsCollectionLoaded(fEntry);
                }
                // Re-enabled on every completion, even for non-collection parents; the error path
                // does not re-enable it here.
                setCanHandle(true);
            }
        };

        PlanLinkElement.ILoadChildrenErrCallback errCallBack = new PlanLinkElement.ILoadChildrenErrCallback() {
            public void onError(TeamRepositoryException error) {
                planLinksUtil.onRequirementsCollectionLoadFailed(fEntry, error);
            }
        };
        // Set-up runs before the load, so the old children are gone and the row is expanded when
        // results arrive.
        preLoadSetUp();
        input.loadChildren((RequirementCollectionElement) fEntry.getElement(), loadChildrenCallback, errCallBack);
    }

    private void preLoadSetUp() {
        setCanHandle(false);
        fTreeTransformer.resetChildrenElementsOf(fEntry);
        fViewer.setExpandedState(fEntry, true);
    }

}
