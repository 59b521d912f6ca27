/*
 * Builds the context-menu entries that let a user change one attribute of the work items selected
 * in a viewer. createValueSelector is the entry point for plain attributes, and
 * createReferenceValueSelector is the entry point for link attributes. The state attribute gets a
 * submenu of the workflow actions available from the first selected item's current state, with a
 * nested submenu when an action has several resolutions. Other editable attributes get a value
 * drop-down from AttributeValueSetDropDownAction, optionally with a bulk-edit action from
 * AttributeBulkEditActionRegistry. All selection access goes through a provider wrapped once at
 * the entry point.
 */
package com.ibm.team.workitem.rcp.ui.internal.attribute;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.expression.IQueryableLinkAttribute;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.BulkEditAction;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemStateOperation;
import com.ibm.team.workitem.rcp.ui.internal.actions.AttributeValueSetDropDownAction;
import com.ibm.team.workitem.rcp.ui.internal.util.TypeFilterSelectionProvider;
import com.ibm.team.workitem.rcp.ui.internal.viewer.WorkItemViewer;

import java.net.URL;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;

public class AttributeValueSelectorFactory {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static AttributeValueSelectorFactory fgInstance = new AttributeValueSelectorFactory();

    /**
     * @return the shared selector factory instance
     */
    public static AttributeValueSelectorFactory getInstance() {
        return fgInstance;
    }

    public IContributionItem createValueSelector(IAttribute attribute, ISelectionProvider selectionProvider) {
        // Every helper below receives this wrapped provider, keyed on IWorkItem.class, rather than
        // the caller's own provider.
        selectionProvider = new TypeFilterSelectionProvider(selectionProvider, IWorkItem.class);
        // State is tested before the read-only check, so a state menu is still offered when the
        // state attribute reports itself read-only.
        if (IWorkItem.STATE_PROPERTY.equals(attribute.getIdentifier()))
            return createMenuStateSelector(attribute, selectionProvider);
        if (attribute.isReadOnly())
            return null;
        // The context id attribute needs its values converted before actions are built, so it
        // takes its own path instead of createMenuEntry.
        if (IItem.CONTEXT_ID_PROPERTY.equals(attribute.getIdentifier()))
            return createContextIdSelector(attribute, selectionProvider);
        return createMenuEntry(attribute, selectionProvider);
    }
        
    /**
     * Returns null when nothing usable is selected, and then no menu entry appears.
     */
    private IContributionItem createContextIdSelector(IAttribute attribute, ISelectionProvider selectionProvider) {
        IWorkItem workItem = getWorkItem(selectionProvider);
        if (workItem == null)
            return null;
        
        return new AttributeValueSetDropDownAction(createChangeLabel(attribute, false), attribute, selectionProvider) {
            // Each candidate value is turned into the UUID that createAction receives. An item
            // handle gives its item id, a UUID passes through unchanged, and anything else becomes
            // null.
            protected IAction createAction(Object value) {
                return super.createAction(getUUID(value));
            }
            private Object getUUID(Object value) {
                if (value instanceof IItemHandle)
                    return ((IItemHandle) value).getItemId();
                if (value instanceof UUID)
                    return value;
                return null;
            }
        }.getContribution();
    }

    private IContributionItem createMenuEntry(IAttribute attribute, ISelectionProvider selectionProvider) {
        IWorkItem workItem = getWorkItem(selectionProvider);
        if (workItem == null)
            return null;

        // check for a bulk edit implementation 
        AttributeBulkEditActionRegistry factory = AttributeBulkEditActionRegistry.getInstance();
        // The registry may return null when the attribute has no bulk-edit implementation. In that
        // case only the default value drop-down is built.
        Action action = factory.getAction(attribute, selectionProvider);
        ActionContributionItem actionItem = (action != null) ? new ActionContributionItem(action) : null;

        // form the menu for the default value set provider
        return new AttributeValueSetDropDownAction(createChangeLabel(attribute, false), attribute, selectionProvider, actionItem).getContribution();
    }

    /**
     * Returns null when the registry has no action for the link attribute, so callers must skip
     * adding the entry.
     */
    public IContributionItem createReferenceValueSelector(ISelectionProvider selectionProvider, IQueryableLinkAttribute selectedAttribute, List<ResolvedWorkItem> resolvedWorkItems, WorkItemViewer workItemViewer) {
        Action action = AttributeBulkEditActionRegistry.getInstance().getReferenceAction(createReferenceLabel(selectedAttribute), selectionProvider, selectedAttribute, resolvedWorkItems, workItemViewer);
        if (action != null) {
            return new ActionContributionItem(action);
        }
        return null;
    }
    
    /**
     * Link attributes always use the ellipsis pattern, since their action opens further UI rather
     * than setting a value directly.
     */
    private String createReferenceLabel(IQueryableLinkAttribute selectedAttribute) {
        return NLS.bind(Messages.AttributeValueSelectorFactory_PATTERN_CHANGE_ELLIPSIS, selectedAttribute.getDisplayName());
    }
        
    /**
     * Public and static so other classes can build matching labels. withEllipsis only chooses
     * between the two message patterns, and both are filled with the attribute's display name.
     */
    public static String createChangeLabel(IAttribute attribute, boolean withEllipsis) {
        if (withEllipsis)
            return NLS.bind(Messages.AttributeValueSelectorFactory_PATTERN_CHANGE_ELLIPSIS, attribute.getDisplayName());
        return NLS.bind(Messages.AttributeValueSelectorFactory_PATTERN_CHANGE, attribute.getDisplayName());
    }

    private IContributionItem createMenuStateSelector(IAttribute attribute, ISelectionProvider selectionProvider) {
        // An empty selection yields no menu, which avoids reading workflow data for a missing
        // item.
        if (selectionProvider.getSelection().isEmpty())
            return null;
        IWorkItem workItem = getWorkItem(selectionProvider);
        Identifier<IWorkflowAction>[] workflowActions = null;
        // The attribute's origin is assumed to be an ITeamRepository, and a different origin type
        // fails this cast at runtime.
        ITeamRepository teamRepository = (ITeamRepository) attribute.getOrigin();
        IWorkItemClient client = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
        IWorkflowInfo workflowInfo = client.findCachedWorkflowInfo(workItem);
        Identifier<IState> currentState = workItem.getState2();
        // With no current state, workflowActions stays null and the method returns null below.
        if (currentState != null)
            workflowActions = workflowInfo.getActionIds(currentState);
        // A menu is only returned when at least one action exists, so a state with no outgoing
        // actions produces no entry.
        if (workflowActions != null && workflowActions.length > 0) {
            MenuManager manager = new MenuManager(createChangeLabel(attribute, false));
            for (Identifier<IWorkflowAction> actionId : workflowActions)
                manager.add(createActionMenu(attribute, actionId, workflowInfo, selectionProvider));
            return manager;
        }
        return null;
    }

    private IContributionItem createActionMenu(IAttribute attribute, Identifier<IWorkflowAction> actionId, IWorkflowInfo workflowInfo, ISelectionProvider selectionProvider) {
        Identifier<IResolution>[] resolutions = workflowInfo.getResolutionIds(actionId); 
        URL iconName = workflowInfo.getActionIconName(actionId);
        ImageDescriptor actionImageDescriptor = WorkItemUI.getImageDescriptor(iconName);
        // Only two or more resolutions produce a submenu with one BulkEditAction per resolution.
        // With zero or one resolution, the code falls through to a single action whose resolution
        // is null.
        if (resolutions != null && resolutions.length > 1) {
            MenuManager result = new MenuManager(workflowInfo.getActionName(actionId), actionImageDescriptor, null);
            for (Identifier<IResolution> resolutionId : resolutions) {
                Action action = new BulkEditAction(workflowInfo.getResolutionName(resolutionId), attribute, selectionProvider, 
                        new BulkEditAction.SimpleBulkEditResultProvider(new WorkItemStateOperation(actionId, resolutionId)));
                URL resolutionIconName = workflowInfo.getResolutionIconName(resolutionId);
                ImageDescriptor resolutionImageDescriptor = WorkItemUI.getImageDescriptor(resolutionIconName);
                action.setImageDescriptor(resolutionImageDescriptor);
                result.add(action);
            }
            return result;
        }
        Action action = new BulkEditAction(workflowInfo.getActionName(actionId), attribute, selectionProvider, 
                new BulkEditAction.SimpleBulkEditResultProvider(new WorkItemStateOperation(actionId, null)));
        action.setImageDescriptor(actionImageDescriptor);
        return new ActionContributionItem(action);
    }



    /**
     * Only the first element of a non-empty structured selection is used, and it is cast to
     * IWorkItem. Any other selection yields null.
     */
    private IWorkItem getWorkItem(ISelectionProvider selectionProvider) {
        ISelection selection = selectionProvider.getSelection();
        if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
            return (IWorkItem) ((IStructuredSelection) selection).getFirstElement();
        }
        return null;
    }


}
