package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.web.ui.internal.Await;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.apt.web.ui.internal.editor.actions.EditorActionsImagePool;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ToolbarCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;

/**
 * Cell gadget for the plan link actions.
 */
public class PlanLinkActionCell extends ToolbarCell {

    /**
     * Actions and display classes depend on the row element type. Loading placeholders,
     * implemented items and message rows get only the actions class; plan links and rows of any
     * other type keep both selection and actions.
     */
    public PlanLinkActionCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer, final PlanEditor planEditor) {
        super(column, rowEntry, viewer);
        Object element = rowEntry.getElement();
        String[] displayClasses = {"selection", "actions"}; //$NON-NLS
        if (element instanceof PlanLinkElement) {
            PlanLinkElement planLinkElement = (PlanLinkElement) element;
            PlanLinkTypeElement planLinkTypeElement = planLinkElement.getLinkType();
            // This cast runs for every plan link row, so the model input must be a
            // PlanLinksRootElement even when only the remove action is added.
            PlanLinksRootElement rootElement = (PlanLinksRootElement) rowEntry.getModel().getInput();
            // Links of type _relatedPlans and requirement rows get no remove action.
            if (planLinkTypeElement.getIdentifier() != "_relatedPlans"
                    && !(planLinkElement instanceof RequirementElement)) //$NON-NLS
                addAction(new RemovePlanLinkAction(rowEntry, viewer));
            // Creating work items is offered only for links of the implementsRequirementCollection
            // type; refresh is added only when the row is the collection itself.
            if (planLinkTypeElement.getIdentifier() == "com.ibm.team.apt.linktype.implementsRequirementCollection") { //$NON-NLS
                WorkItemsFromRequirementsAction action = new WorkItemsFromRequirementsAction(
                        rootElement, rowEntry, planEditor);
                action.setIcon(EditorActionsImagePool.NEW_WORK_ITEM);
                addAction(action);

                if (planLinkElement instanceof RequirementCollectionElement) {
                    addAction(new RefreshRequirementsCollectionAction(fRowEntry, viewer));
                }
            }
        } else if (element instanceof RequirementCollectionElement.RequirementsLoadingElement) {
            addAction(new CancelRequirementsLoadingAction(rowEntry, viewer));
            displayClasses = new String[] { "actions" }; //$NON-NLS
        } else if (element instanceof RequirementImplementedByItemElement) {
            // Show in Plan may be added only after the plan item has loaded.
            addActionsForImplementedItem((RequirementImplementedByItemElement) element, planEditor);
            displayClasses = new String[] { "actions" }; //$NON-NLS
        } else if (element instanceof PlanLinksGadgets.MessageElement) {
            displayClasses = new String[] { "actions" }; //$NON-NLS
        }

        // Classes are applied once, after the branches above have chosen them.
        addDisplayClasses(displayClasses);
    }

    /**
     * Add the action for the implemented item
     * @param implementedItem the implemented item
     * @param planEditor The plan editor.
     */
    private void addActionsForImplementedItem(final RequirementImplementedByItemElement implementedItem, final PlanEditor planEditor) {
        // Check if the element if loaded and add the action if needed.
        if (implementedItem.hasPlanItemLoaded()) {
            onPlanItemLoaded(implementedItem, planEditor);
        } else {
            // The condition id ends in ForAction, which keeps this wait apart from the ForMarker
            // wait that ImplementedItemMarkerCell registers for the same item.
            Await.ICondition condition = new Await.ICondition() {
                /**
                 * {@inheritDoc}
                 */
                public boolean evaluate() {
                    return implementedItem.hasPlanItemLoaded();
                }
            };
            Window.IDeferredRunnable runnable = new Window.IDeferredRunnable() {
                /**
                 * {@inheritDoc}
                 */
                public void run() {
                    onPlanItemLoaded(implementedItem, planEditor);
                }
            };
            // Create a condition to deferred a runnable.  The deferred runnable gets called when the link is loaded.
            // At that point we can process to know if we should display the action.
            // The string passed in parameter of the method is the identifier for the condition.  It must be unique for each deferred
            // runnable.  For this use case, we use the implemented item identifier with a constant.
            Await.condition(condition, new StringBuilder("_loadPlanItemFor").append(implementedItem.getIdentifier()).append("ForAction").toString(), runnable); //$NON-NLS-1$  $NON-NLS-2
        }
    }

    /**
     * Called when the plan item is loaded
     * @param implementedItem the implemented item for which the plan item was loaded
     * @param planEditor the plan editor
     */
    private void onPlanItemLoaded(RequirementImplementedByItemElement implementedItem, final PlanEditor planEditor) {
        PlanLinksRootElement rootElement = (PlanLinksRootElement) fViewer.getViewModel().getInput();
        IPlanModel plan = rootElement.getPlanModel();
        if (implementedItem.isPlannedFor(plan)) {
            // When loading was deferred, this runs after the constructor has returned.
            addAction(new ShowInPlanAction(implementedItem, planEditor));
        }
    }

    @Override
    protected void doCreateCellContent(HTMLElement cellContainer) {
        super.doCreateCellContent(cellContainer);
        if (fRowEntry.getElement() instanceof PlanLinksGadgets.MessageElement) {
            // Message rows show no title tooltip in the action cell.
            cellContainer.removeAttribute("title"); //$NON-NLS
        }
    }

    @Override
    public boolean onKeyDown(KeyboardEvent event) {
        // Keys the toolbar does not handle are passed to the row gadget, so the row's keyboard
        // handling still applies in this cell.
        boolean isHandled = super.onKeyDown(event);
        if (!isHandled) {
            ViewEntryGadget viewEntryGadget = fViewer.getViewEntryGadget(fRowEntry);
            if (viewEntryGadget instanceof IKeyboardHandler) {
                isHandled = ((IKeyboardHandler) viewEntryGadget).onKeyDown(event);
            }
        }

        return isHandled;
    }
}
