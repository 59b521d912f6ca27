/*
 * Coordinates loading, refreshing and cancelling the children of requirement-collection rows in
 * the plan-links grid, and reports the outcome through the editor's message service. One shared
 * instance is created by createPlanLinksUtil and later fetched with getPlanLinksUtil. Expanding a
 * collection starts an asynchronous load on the tree's root input. On success, the collection's
 * message rows are replaced, with a placeholder added when nothing loaded, and per-requirement
 * failures become a warning. On failure, an error is shown and the row is reset and collapsed.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.web.client.internal.query.SearchResult;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

import java.util.List;

public class PlanLinksUtil extends DojoObject {

    private final GridViewer fPlanLinksTreeViewer;
    private final PlanLinkTreeTransformer fPlanLinksTreeTransformer;
    private final PlanEditor fPlanEditor;

    /**
     * Holds the most recently created instance; each createPlanLinksUtil call replaces it, so
     * callers get the viewer and editor from the latest call.
     */
    private static PlanLinksUtil INSTANCE;

    private PlanLinksUtil(GridViewer viewer, PlanEditor planEditor) {
        fPlanLinksTreeViewer = viewer;
        // The viewer must use a PlanLinkTreeTransformer because of this cast; the transformer is
        // later used to add placeholder rows and reset children.
        fPlanLinksTreeTransformer = (PlanLinkTreeTransformer) viewer.getViewModel().getModelTransformer();
        fPlanEditor = planEditor;
    }

    public static void createPlanLinksUtil(GridViewer viewer, PlanEditor planEditor) {
        INSTANCE = new PlanLinksUtil(viewer, planEditor);
    }

    public static PlanLinksUtil getPlanLinksUtil() {
        if (INSTANCE == null) {
            // Calling this before createPlanLinksUtil is treated as a programming error and raises
            // a JavaScriptException instead of returning null.
            throw new JavaScriptException("Must not happen");
        }
        return INSTANCE;
    }

    /**
     * The element's children visibility always follows the new state, but a load starts only when
     * expanding a collection whose children are not loaded yet, so re-expanding a loaded
     * collection reuses its children.
     */
    public final void onRequirementsCollectionExpandedStateChange(final IViewEntry<RequirementCollectionElement> viewEntry, boolean newState) {
        ((RequirementCollectionElement) viewEntry.getElement()).setChildrenVisibility(newState);

        if (newState && !((RequirementCollectionElement) viewEntry.getElement()).hasChildrenLoaded()) {
            // Loading is requested on the tree's root input, which is given the collection and
            // both callbacks.
            PlanLinksRootElement input = (PlanLinksRootElement) fPlanLinksTreeViewer.getViewModel().getInput();

            PlanLinkElement.ILoadChildrenCallback loadChildrenCallback = new PlanLinkElement.ILoadChildrenCallback() {

                public void onLoadChildrenCompleted(PlanLinkElement parent) {
                    // Only collection parents are handled; completions reported for other element
                    // kinds are ignored.
                    if (parent instanceof RequirementCollectionElement) {
                        onRequirementsCollectionLoaded(viewEntry);
                    }
                }

            };

            PlanLinkElement.ILoadChildrenErrCallback errCallback = new PlanLinkElement.ILoadChildrenErrCallback() {
                public void onError(TeamRepositoryException error) {
                    onRequirementsCollectionLoadFailed(viewEntry, error);
                }
            };
            input.loadChildren((RequirementCollectionElement) viewEntry.getElement(), loadChildrenCallback, errCallback);
        }
    }

    /**
     * Public so RefreshRequirementsCollectionAction can reuse the same completion handling; tree
     * rows are updated first, then per-requirement failures are reported as a warning.
     */
    public final void onRequirementsCollectionLoaded(final IViewEntry<RequirementCollectionElement> viewEntry) {
        handleLoadedRequirements(viewEntry);
        handleFailedRequirements((RequirementCollectionElement) viewEntry.getElement());
    }

    public final void onRequirementsCollectionLoadFailed(final IViewEntry<RequirementCollectionElement> viewEntry, TeamRepositoryException error) {
        collectionNotLoaded(viewEntry, error);
    }

    /**
     * Cancels an in-progress load for any plan-link row, then clears its children and collapses it
     * the same way a failed load does.
     */
    public final void stopLoadingChildren(final IViewEntry<PlanLinkElement> viewEntry) {
        PlanLinksRootElement input = (PlanLinksRootElement) fPlanLinksTreeViewer.getViewModel().getInput();
        input.stopLoadingChildren((PlanLinkElement) viewEntry.getElement());
        postLoadStopped(viewEntry);
    }

    public final void loadProgressFor(final SearchResult.ResultEntry relatedPlan) {
        fPlanLinksTreeTransformer.loadProgress(relatedPlan);
    }

    private void handleLoadedRequirements(final IViewEntry<RequirementCollectionElement> viewEntry) {
        fPlanLinksTreeViewer.getViewModel().updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {

            public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
                // 1. remove 'Loading' or 'Load failed'
                removeLoadingElement(updateAccessor, viewEntry);

                RequirementCollectionElement requirementsCollection = (RequirementCollectionElement) viewEntry.getElement();
                // A null children array means no requirements were loaded, because
                // RequirementCollectionElement returns null until at least one requirement has
                // been added.
                if (requirementsCollection.getChildren() == null || requirementsCollection.getChildren().length == 0) {
                    // 2. add 'No requirements' or 'No requirement loaded' if there are no requirements loaded
                    String message;
                    // Example: a collection whose two links both failed has no children but two
                    // failed entries, so it shows 'No Requirement Loaded'; an empty collection
                    // with no failures shows 'No Requirements'.
                    if (requirementsCollection.getFailedRequirements() != null && requirementsCollection.getFailedRequirements().length > 0) {
                        message = "No Requirement Loaded";
                    } else {
                        message = "No Requirements";
                    }
                    addVoidElement(viewEntry, updateAccessor, message);
                }
                return null;
            }
        });

        // 3. make sure it is expanded
        fPlanLinksTreeViewer.setExpandedState(viewEntry, true);
    }

    /**
     * Removes each direct child row whose element is a MessageElement, which includes the
     * RequirementsLoadingElement row and any earlier placeholder; rows of other element types are
     * kept.
     */
    private void removeLoadingElement(IViewModelUpdater updateAccessor, IViewEntry<?> entry) throws RuntimeException {
        List<IViewEntry<?>> children = updateAccessor.getChildren(entry);
        if (children == null || children.size() <= 0) {
            return;
        }
        for (IViewEntry<?> child : children) {
            if (child.getElement() instanceof PlanLinksGadgets.MessageElement) {
                updateAccessor.removeEntry(child);
            }
        }
    }

    private void addVoidElement(final IViewEntry<RequirementCollectionElement> viewEntry, IViewModelUpdater updateAccessor, String message) {
        PlanLinksGadgets.MessageElement voidElement = new PlanLinksGadgets.MessageElement(message);
        RequirementCollectionElement requirementsCollection = (RequirementCollectionElement) viewEntry.getElement();
        // The second argument lists the link type followed by the collection, which tells the
        // transformer where to insert the placeholder row.
        fPlanLinksTreeTransformer.addElementToTheTree(voidElement, new Object[] { requirementsCollection.getLinkType(), requirementsCollection },
                updateAccessor);
    }

    private void handleFailedRequirements(RequirementCollectionElement requirementCollection) {
        TeamRepositoryExceptionData[] failedRequirements = requirementCollection.getFailedRequirements();
        if (failedRequirements == null || failedRequirements.length <= 0) {
            return;
        }

        // One detail line per failure: the exception message followed by a period and a newline.
        String[] details = new String[failedRequirements.length];
        for (int i = 0; i < failedRequirements.length; i++) {
            details[i] = JSStrings.substitute("${0}. \n", new String[] { failedRequirements[i].message });
        }

        String message;
        // Singular and plural wording are kept apart; for example, three failures give '3
        // Requirements failed to load and are not shown.'
        if (failedRequirements.length == 1) {
            message = "1 Requirement failed to load and is not shown.";
        } else {
            message = JSStrings.substitute("${0} Requirements failed to load and are not shown.", new Object[] { failedRequirements.length });
        }
        // The details array is passed as the Status's error object, so it travels with the
        // warning.
        handleWarning(message, details);
    }

    private void collectionNotLoaded(final IViewEntry<RequirementCollectionElement> viewEntry, TeamRepositoryException error) {
        // The error's message is placed in the user text, and the exception itself is attached to
        // the status.
        handleError(JSStrings.substitute("Problems accessing the requirements collection: ${0}", new String[] { error.getMessage() }), error);
        postLoadStopped(viewEntry);
    }

    /**
     * Shared by failed loads and explicit stops: the transformer clears the row's children, the
     * row is collapsed, and the element is marked as having hidden children.
     */
    private void postLoadStopped(final IViewEntry<? extends PlanLinkElement> viewEntry) {
        fPlanLinksTreeTransformer.resetChildrenElementsOf(viewEntry);
        fPlanLinksTreeViewer.setExpandedState(viewEntry, false);
        ((PlanLinkElement) viewEntry.getElement()).setChildrenVisibility(false);
    }

    private void handleError(String string, Object error) {
        getMessageService().showMessage(new Status(Severity.ERROR, string, error));
    }

    private void handleWarning(String string, Object error) {
        getMessageService().showMessage(new Status(Severity.WARNING, string, error));
    }

    private IMessageService getMessageService() {
        // The message service is looked up from the editor on each call, not cached.
        return fPlanEditor.getService(IMessageService.class);
    }

}
