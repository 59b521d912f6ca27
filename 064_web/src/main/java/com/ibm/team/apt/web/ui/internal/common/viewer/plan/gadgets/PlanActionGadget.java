/*
 * Renders the leading action cell of a plan row: a span that holds a checkbox placeholder for
 * ordinary item rows and, for group rows, a drop-down toolbar. The constructor builds the toolbar
 * action from the entry's element. postCreate later places that toolbar into the DOM, so the
 * toolbar must exist before postCreate runs. The drop-down menu is filled through a callback, so
 * the traditional-process check and the iteration test run when the menu is filled, not when the
 * gadget is built. show toggles a selected style on the outer node.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IProjectConfiguration;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IProcessNature;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.ui.structure.IGroupElement;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.DropDownAction;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.IPopupMenuCreator;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.PlanItemRow;
import com.ibm.team.apt.web.ui.internal.editor.actions.CreateIterationAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.DynamicLabelParameters;
import com.ibm.team.apt.web.ui.internal.editor.actions.RefreshGroupAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.WorkItemMenuAction;
import com.ibm.team.apt.web.ui.internal.editor.items.PlannedItemsTab;
import com.ibm.team.apt.web.ui.internal.editor.items.actions.MoveIntoAction;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gadgets.AbstractWidgetHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.ToolbarGadget2;
import com.ibm.team.rtc.foundation.web.ui.toolbar.Separator;

/**
 * 
 * A gadget which shows the actions and the selection of group items
 * 
 *
 */
@SuppressWarnings("nls")
public class PlanActionGadget extends AbstractWidgetHTMLGadget
{   
    /**
     * CSS class that show adds to or removes from domNode.
     */
    private static final String SELECTED_CLASS = "selected";

    private final static String CLASS_NAME = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-gadgets-PlanActionGadget";

    /**
     * Entry of the row this cell belongs to; its element may be a plain item rather than a group,
     * in which case no toolbar action is added.
     */
    private final IViewEntry<? extends IMappable> fGroupEntry;
    
    /**
     * Created for every gadget but given an action only for group elements; for other rows it is
     * placed into the cell with no actions.
     */
    private final ToolbarGadget2 fToolbarGadget;
    
    private final IPlanningAttributeDependent fPlanningAttributeDependent;
    
    private final IServiceProvider fServiceProvider;
    
    public static class PlanActionGadgetParameters extends _Widget._WidgetParameters
    {
        public IViewEntry<?> groupEntry;
        public IPlanningAttributeDependent planningAttributeDependent;
        public IServiceProvider serviceProvider;
        
        public native PlanActionGadgetParameters groupEntry(IViewEntry<?> groupEntry);
        public native PlanActionGadgetParameters planningAttributeDependent(IPlanningAttributeDependent pad);
        public native PlanActionGadgetParameters serviceProvider(IServiceProvider serviceProvider);
    }
    
    @SuppressWarnings("unchecked")
    public PlanActionGadget(PlanActionGadgetParameters parameters)
    {
        super(parameters);
        // Unchecked cast: the parameters accept any entry, and this code treats its element as
        // IMappable.
        fGroupEntry = (IViewEntry<? extends IMappable>) parameters.groupEntry;
        fPlanningAttributeDependent = parameters.planningAttributeDependent;
        fServiceProvider = parameters.serviceProvider;
        
        fToolbarGadget = new ToolbarGadget2();

        IMappable element = fGroupEntry.getElement();
        if (element instanceof IGroupElement) {
        	IUIItem uiItem = (IUIItem)((IGroupElement)element).getAdapter(IUIItem.class);
        	DynamicLabelParameters parameter = null;
        	if (fPlanningAttributeDependent != null) {
        		// When a planning attribute dependent is given it must be a PlannedItemsTab or
        		// this cast throws; without one, the menu action gets null label parameters.
        		parameter = ((PlannedItemsTab)fPlanningAttributeDependent).getDynamicLabelParameters();
        	}
        	
        	final WorkItemMenuAction workItemMenuAction = new WorkItemMenuAction(fPlanningAttributeDependent, fServiceProvider, fGroupEntry.getModel(), fGroupEntry, false, parameter);
        	// The work item menu is the primary action; the creator below fills the popup each
        	// time it is asked, in this order: new, move, the optional iteration group, then
        	// refresh.
        	final DropDownAction action = new DropDownAction(workItemMenuAction, new IPopupMenuCreator() {
				
				@Override
				public void fill(IPopupMenuManager manager) {
					manager.addItem(new Separator("group.new"));
					manager.addAction(workItemMenuAction);
					manager.addItem(new Separator("group.move"));
					manager.addAction(new MoveIntoAction(fGroupEntry));
					// Create-iteration is offered only for a traditional process nature when the
					// group's item is an iteration, which is why the cast to IIteration below
					// holds.
					if (isTraditionalProcess() && isIterationGroupMode(uiItem)) {
						manager.addItem(new Separator("group.iteration"));
						
						manager.addAction( new CreateIterationAction(fServiceProvider, (IPlanModel) fGroupEntry.getModel().getInput(), (IIteration)uiItem));
					}
					RefreshGroupAction refreshGroupAction = new RefreshGroupAction(fGroupEntry, fGroupEntry.getModel(), fServiceProvider);
					// Added with addItem after all separators, so refresh is always the last
					// entry.
					manager.addItem(refreshGroupAction);
				}
			});
            fToolbarGadget.addAction(action);
        }
    }

    @Override
    public void postCreate() {
        dojo.addClass(domNode, CLASS_NAME);
        // A local variable despite the f prefix; this span holds both the checkbox placeholder and
        // the toolbar.
        HTMLElement fRootElement = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs(), domNode);
        
        IMappable element = fGroupEntry.getElement();
        dojo.addClass(fRootElement, "selection PlanActionCell");
        
		if(!(element instanceof IGroupElement)) {
			//add class for checkbox placeholder only for normal plan item rows
	        dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("checkbox"), fRootElement);
        }

        dojo.addClass(fRootElement, "toolbar");
        HTMLElement toolbar = fToolbarGadget.getHTMLElement();
        if(element instanceof IGroupElement) {
        	// Group rows get an extra class that floats their toolbar to the right.
        	dojo.addClass(toolbar, "float-group-toolbar-right");
        }
        dojo.place(toolbar, fRootElement);
        // The selection class added above is removed again for entries carrying the reveal tag and
        // kept for all others.
        dojo.toggleClass(fRootElement, "selection", !fGroupEntry.hasTag(PlanItemRow.RevealTag.INSTANCE));
    }
    
    public IViewEntry<? extends IMappable> getGroupEntry() {
		return fGroupEntry;
	}
    
    /**
     * Follows the entry's model input to its resolved plan, the plan's project area and that
     * area's configuration; no step is checked for null, so each must yield a value.
     */
    private boolean isTraditionalProcess() {
		IPlanModel planModel = (IPlanModel) fGroupEntry.getModel().getInput();
		IResolvedPlan resolvedPlan = (IResolvedPlan) planModel.getAdapter(IResolvedPlan.class);
		IUIItemHandle<IProjectArea> projectArea = resolvedPlan.getPlanRecord().getProjectArea();
		IProjectConfiguration projectConfiguration = PlanningClient2.getInstance().getProjectConfiguration(projectArea);
		IProcessNature processNature = projectConfiguration.getProcessNature();
	    return processNature.isTraditional();
    }
    
    private boolean isIterationGroupMode(IUIItem uiItem) {
    	return uiItem instanceof IIteration;
    }

    /**
     * Adds the selected class when show is true and removes it otherwise; the inner span is not
     * touched.
     */
    public void show(boolean show)
    {
        dojo.toggleClass(domNode, SELECTED_CLASS, show);
    }

}
