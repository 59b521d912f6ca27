package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.EditPopupAction;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.LinkAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.AssignToOwnerAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.DiscardChangesAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.DynamicLabelParameters;
import com.ibm.team.apt.web.ui.internal.editor.actions.EditWorkItemAction2;
import com.ibm.team.apt.web.ui.internal.editor.actions.PlannedForAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.WorkItemMenuAction;
import com.ibm.team.apt.web.ui.internal.editor.items.PlannedItemsTab;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.web.ui.toolbar.Separator;

/**
 * Utility to control the creating the plan board card menu actions.
 */
public class CardMenuCreator extends DojoObject {
	/**
	 * Creates a new menu creator for the given entry data.
	 * @param workItemEntry The associated work item entry. Must not be <code>null</code>.
	 * @param planningAttributeDependent The associated plan item tab. May be <code>null</code>.
	 * @param serviceProvider The associated service provider. Must not be <code>null</code>.
	 * @return A new menu creator, never <code>null</code>.
	 */
	public static CardMenuCreator fromEntry(IViewEntry<?> workItemEntry, IPlanningAttributeDependent planningAttributeDependent, IServiceProvider serviceProvider) {
		return new CardMenuCreator(workItemEntry, planningAttributeDependent, serviceProvider);
	}

	private final IViewEntry<? extends IMappable> fWorkItemEntry;
	private final IPlanningAttributeDependent fPlanningAttributeDependent;
	private final IServiceProvider fServiceProvider;
	
	/**
	 * Creates the menu creator wit the required arguments.
	 * @param workItemEntry The work item entry. Must not be <code>null</code>.
	 * @param planningAttributeDependent The planning attribute dependent. May be <code>null</code>.
	 * @param serviceProvider The service provider. Must not be <code>null</code>.
	 */
	private CardMenuCreator(IViewEntry<?> workItemEntry, IPlanningAttributeDependent planningAttributeDependent, IServiceProvider serviceProvider) {
		// Unchecked cast. The element type is not checked at runtime.
		fWorkItemEntry = (IViewEntry<? extends IMappable>) workItemEntry;
		fPlanningAttributeDependent = planningAttributeDependent;
		fServiceProvider = serviceProvider;
	}
	
	/**
	 * Fills the menu for this plan board card.
	 * @param manager The popup menu manager to use. Must not be <code>null</code>.
	 */
	public void fillMenu(IPopupMenuManager manager) {
		DynamicLabelParameters parameter = null;
		if (fPlanningAttributeDependent != null) {
			// Any non-null dependent must be a PlannedItemsTab or this cast fails. A null
			// dependent leaves parameter null for the actions below.
			parameter = ((PlannedItemsTab)fPlanningAttributeDependent).getDynamicLabelParameters();
		}
		
		// The separator groups appear in the menu in the order they are added here.
		manager.addItem(new Separator("group.new")); //$NON-NLS-1$
		// The two entries differ only in the boolean flag passed to WorkItemMenuAction.
		manager.addAction(new WorkItemMenuAction(fPlanningAttributeDependent, fServiceProvider, fWorkItemEntry.getModel(), fWorkItemEntry, false, parameter));
		manager.addAction(new WorkItemMenuAction(fPlanningAttributeDependent, fServiceProvider, fWorkItemEntry.getModel(), fWorkItemEntry, true, parameter));
		
		manager.addItem(new Separator("group.open")); //$NON-NLS-1$
		// The entry's element must be an IPlanElement for this cast to succeed.
		manager.addAction(new EditPopupAction(new EditWorkItemAction2(fWorkItemEntry.getModel(), (IPlanElement)fWorkItemEntry.getElement(), fServiceProvider)));
		
		manager.addItem(new Separator("group.edit")); //$NON-NLS-1$

		DiscardChangesAction revertAction = new DiscardChangesAction(fWorkItemEntry);
		// Added only when it can handle the entry at the time the menu is filled. It is added as
		// an item, not wrapped as an action.
		if (revertAction.canHandle()) {
			manager.addItem(revertAction);
		}

		manager.addItem(new Separator("group.modify")); //$NON-NLS-1$
		manager.addAction(new PlannedForAction(fWorkItemEntry, fServiceProvider));
		manager.addAction(new AssignToOwnerAction(fWorkItemEntry));
		
		manager.addItem(new Separator("group.link")); //$NON-NLS-1$
		manager.addAction(new LinkAction(fServiceProvider, fWorkItemEntry));
		
		IViewModel viewModel = fWorkItemEntry.getModel();
        // Contributions from the model's modification policy come last, after the link group.
        viewModel.getModificationPolicy().contributePopupActions(manager, fWorkItemEntry);
	}
}
