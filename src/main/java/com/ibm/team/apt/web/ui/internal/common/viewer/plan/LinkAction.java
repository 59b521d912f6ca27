/*
 * Offers an Add Link popup menu for selected plan items, with one picker action for each allowed
 * link type and direction. getPopupMenu returns a deferred menu. Its callable first initializes
 * the plan model's LINK_STORE attribute, then reads the link-type value set, filters each type
 * through isSupportedLinkType and isSupportedTarget, and passes the sorted picker actions to the
 * menu's success callback. Whether a type passes depends on the plan's ReferenceAttributes and
 * their user-modifiable flag, and on the endpoint item types. For the schedule predecessor type,
 * it also depends on whether the project area's process nature is traditional. Invoking the action
 * directly does nothing; only its menu entries act.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IProjectConfiguration;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.planning.IProcessNature;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.repository.Endpoint;
import com.ibm.team.apt.api.common.repository.IEndpointDescriptor;
import com.ibm.team.apt.api.common.repository.ILinkType;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.model.attributes.ReferenceAttribute;
import com.ibm.team.apt.web.ui.internal.editor.actions.PlanSelectionAction;
import com.ibm.team.apt.web.ui.internal.editor.items.actions.ItemActionsImagePool;
import com.ibm.team.rtc.foundation.api.ui.actions.IAbstractItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IDeferredPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.toolbar.DeferredPopupMenuManager;

public class LinkAction extends PlanSelectionAction implements IPopupMenuItem {
    private final IServiceProvider fServiceProvider;
    
    /**
     * Item id of the schedule predecessor link type, which isSupportedLinkType refuses unless the
     * process is traditional.
     */
    private static final String LINK_TYPE_ID = "com.ibm.team.workitem.linktype.schedulePredecessor";
    
    public LinkAction(IServiceProvider serviceProvider, IViewEntry<? extends IMappable> viewEntry) {
        super(viewEntry);
        fServiceProvider = serviceProvider;
        
        this.setName("Add Link");
        this.setIcon(ItemActionsImagePool.LINK);
    }

    public String getId() {
        return "link.link";
    }

    /**
     * Empty: the work is done by the OpenPickerAction entries of the popup menu.
     */
    public void handle() {}

    /**
     * The menu is offered only when the inherited allPlanItems check accepts the current
     * selection.
     */
    protected boolean computeCanHandle() {
        return allPlanItems(getSelectedElements());
    }

    public int getStyle() {
        return 8;
    }

    public IPopupMenuManager getPopupMenu() {
        // Returning null gives no menu when the selection does not qualify.
        if (!canHandle()) {
            return null;
        }
        
        // Retrieve link types that are allowed on our selected elements
        final JSArray<IPlanElement> selectedEntries = getSelectedElements();
        
        // The name changes only for more than one selection, e.g. three items give "Add Link to 3
        // Plan Items"; with a single selection, whatever name the action already has stays.
        if (selectedEntries.length > 1) {
            setName(NLS.bind("Add Link to ${0} Plan Items", selectedEntries.length));
        }
        
        // The plan model of the first selected element drives initialization and link type
        // filtering for the whole selection.
        final IPlanModel planModel = selectedEntries.get(0).getPlanModel();
        DeferredPopupMenuManager result = new DeferredPopupMenuManager(new IDeferredPopupMenuManager.Callable() {
            
            public void call(final IDeferredPopupMenuManager.OnSuccess onSuccess, final IDeferredPopupMenuManager.OnError onError) {
                // planModel.initialize below completes this future. Its result callback builds the
                // menu entries, and its error callback forwards the failure to the deferred menu's
                // onError.
                Future<Void, Object> initialized = new Future<Void, Object>();
                initialized.setCallback(new IFuture.IResultCallback<Void>() {
                    public void call(Void v) {
                        IPlanningAttributeValueSet valueSet = 
                            planModel.findAttribute(IPlanModel.LINK_STORE).getValueSet(planModel);
                        ILinkType[] allValues = (ILinkType[]) valueSet.getAllValues();
                        
                        JSArray<OpenPickerAction> pickerActions = JSArray.create();
                        
                        for (int i = 0; i < allValues.length; i++) {
                            final ILinkType linkType = allValues[i];
                            // only add action if supported link type and target
                            if (isSupportedLinkType(planModel, linkType, true) &&
                                isSupportedTarget(linkType, Endpoint.Target)) {
                                pickerActions.push( 
                                    new OpenPickerAction(linkType, Endpoint.Target, fServiceProvider, (IPlanElement[]) selectedEntries.toArray()));    
                            }
                            
                            // The reverse direction: a non-source reference with an acceptable
                            // source endpoint yields a picker for the Source end, unless the
                            // type's target endpoint refers to an OSLC resource.
                            if (isSupportedLinkType(planModel, linkType, false) &&
                                isSupportedTarget(linkType, Endpoint.Source)) {
                                IEndpointDescriptor endpointDescriptor = linkType.getEndpointDescriptor(Endpoint.Target);
                                ItemType referencedItemType = endpointDescriptor.getReferencedItemType();
                                // do not allow creation of OSLC Resource links on source (e.g. plan items)
                                if (! referencedItemType.isOslcResource()) {
                                    pickerActions.push(
                                        new OpenPickerAction(linkType, Endpoint.Source, fServiceProvider, (IPlanElement[]) selectedEntries.toArray()));    
                                }
                            }
                        }
                        
                        OpenPickerAction[] result = (OpenPickerAction[]) pickerActions.toArray();
                        JSArrays.sort(result, new JSArrays.IComparator<OpenPickerAction>() {
                            @Override
                            public int compare(OpenPickerAction left, OpenPickerAction right) {
                                // Sorts first by category, non-OSLC before OSLC, then by name
                                // ignoring case; e.g. a work item type named Blocks precedes an
                                // OSLC type named Affects, while two work item types compare
                                // alphabetically.
                                int res = getCategory(left) - getCategory(right);
                                if (res == 0) {
                                    return left.getName().compareToIgnoreCase(right.getName());
                                }
                                return res;
                            }
                        });
                        
                        onSuccess.call(result);
                    }
                });
                initialized.setErrCallback(new IFuture.IResultCallback<Object>() {
                    public void call(Object o) {
                        onError.call(o);
                    }
                });
                
                // initialize LINK_STORE to get its value set
                planModel.initialize(new IPlanningAttributeIdentifier[] { IPlanModel.LINK_STORE }, new IPlanElement[] { planModel }, initialized);    
                
            }
            
        });
        
        return result;
    }
    
    /**
     * Category 2 for picker actions whose referenced item type is an OSLC resource, 1 otherwise,
     * including when no item type is given.
     */
    private int getCategory(OpenPickerAction op) {
        ItemType referencedItemType  = op.getReferencedItemType();
        return referencedItemType != null && referencedItemType.isOslcResource() ? 2 : 1;
    }
    
    /**
     * Returns the user-modifiable flag of the first ReferenceAttribute whose link type handle has
     * this type's item id and whose source flag equals isSource, or false if none matches. On a
     * non-traditional process, the schedule predecessor type is rejected before that search.
     */
    private boolean isSupportedLinkType(IPlanModel planModel, ILinkType linkType, boolean isSource) {
        IPlanningAttribute[] allAttributes = planModel.getAllAttributes(); 
        // the schedule predecessor link type is only offered for traditional processes
        if (!isTraditionalProcess(planModel) && linkType.getItemId().equals(LINK_TYPE_ID) ) 
            return false;
        for (final IPlanningAttribute<?> curr : allAttributes) {
            if (curr instanceof ReferenceAttribute) {
                ReferenceAttribute referenceAttribute = (ReferenceAttribute) curr;
                IUIItemHandle<ILinkType> handle = referenceAttribute.getLinkTypeHandle();
                if (handle != null && handle.getItemId() == linkType.getItemId() && (isSource == referenceAttribute.isSource())) {
                    return referenceAttribute.isIsUserModifiable();
                }
            }
        }
        return false;
    }
    
    /**
     * Accepts an endpoint that names no item type, an OSLC resource type or the work item type;
     * any other item type is rejected.
     */
    private boolean isSupportedTarget(ILinkType linkType, Endpoint target) {
        IEndpointDescriptor endpointDescriptor = linkType.getEndpointDescriptor(target);
        ItemType referencedItemType = endpointDescriptor.getReferencedItemType();
        if (referencedItemType == null) {
            // no item type specified
            return true;
        } else if (referencedItemType.isOslcResource()) {
            // supported OSLC items
            return true;
        } else if (referencedItemType == ItemType.WorkItem) {
            return true;
        } else {
            return false;
        }
    }

    public IAbstractItem getDefaultAction() {
        return null;
    }
    
    /**
     * Finds the process nature by adapting the plan model to IResolvedPlan and taking its plan
     * record's project area. It then looks up that area's configuration through the
     * PlanningClient2 singleton.
     */
    private boolean isTraditionalProcess(IPlanModel planModel) {
        IUIItemHandle<IProjectArea> projectArea = ((IResolvedPlan) planModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getProjectArea();
        IProjectConfiguration projectConfiguration = PlanningClient2.getInstance().getProjectConfiguration(projectArea);  
        IProcessNature processNature = projectConfiguration.getProcessNature();
        return processNature.isTraditional();
    }

}
