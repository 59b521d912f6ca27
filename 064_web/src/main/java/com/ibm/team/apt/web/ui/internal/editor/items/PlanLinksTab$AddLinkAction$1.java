/*
 * Turns each item picked in a remote item picker into a plan link under the link type of the
 * enclosing add-link action. Each picked URL gets the configuration value from the dialog
 * parameters appended. The resulting element is added to the links root taken from the outer tab's
 * view model. Only elements the root accepts lead to a model update and a tree expansion.
 */
package com.ibm.team.apt.web.ui.internal.editor.items;

import com.ibm.jdojo.lang.ScopeVariable;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.web.ui.internal.editor.items.planlinks.PlanLinkElement;
import com.ibm.team.apt.web.ui.internal.editor.items.planlinks.PlanLinkElementsManager;
import com.ibm.team.apt.web.ui.internal.editor.items.planlinks.PlanLinkTreeTransformer;
import com.ibm.team.apt.web.ui.internal.editor.items.planlinks.PlanLinkTypeElement;
import com.ibm.team.apt.web.ui.internal.editor.items.planlinks.PlanLinksRootElement;
import com.ibm.team.calm.foundation.web.calmdialogs.RemoteItemPicker;
import com.ibm.team.calm.foundation.web.calmdialogs.ServiceProviderSelectionDialog;
import com.ibm.team.calm.foundation.web.internal.calmdialogs.ConfigurationManagementUtil;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

class PlanLinksTab$AddLinkAction$1 implements RemoteItemPicker.IPickerResultCallback {
    final PlanLinksTab.AddLinkAction addLinkAction;
    /**
     * Dialog parameters whose configurationValue is appended to every picked URL.
     */
    private final ServiceProviderSelectionDialog.ServiceProviderSelectionDialogParameters params;
    
    PlanLinksTab$AddLinkAction$1(final PlanLinksTab.AddLinkAction action, final ServiceProviderSelectionDialog.ServiceProviderSelectionDialogParameters parameters)
    {
        this.addLinkAction = action;
        this.params = parameters;
    }
    
    public void onResult(final RemoteItemPicker.PickerResult[] results) {
        // A null result array adds nothing.
        if (results != null) {
            for (final RemoteItemPicker.PickerResult result : results) {
                // The root and transformer are read again from the view model for each result.
                final PlanLinksRootElement root =  (PlanLinksRootElement) this.addLinkAction.fOuter.fViewModel.getInput();
                final PlanLinkTreeTransformer transformer =  (PlanLinkTreeTransformer) this.addLinkAction.fOuter.fViewModel.getModelTransformer();
                final PlanLinkTypeElement typeElement = root.getLinkType(this.addLinkAction.getId());
                final String link = ConfigurationManagementUtil.appendConfigurationURIParameterWithEncoding(result.url, this.params.configurationValue, true);
                final PlanLinkElement newElement = PlanLinkElementsManager.createNew(typeElement, ((IResolvedPlan) root.getPlanModel().getAdapter(IResolvedPlan.class)).getPlanRecord(), link, result.label);
                final boolean added = root.addLink(newElement);
                // When addLink returns false, the element gets no model update or expansion and
                // the loop moves to the next result.
                if (!added) {
                    continue;
                }
                // Starts at null and is handed to the nested update callback; the tree viewer then
                // expands whatever entry it holds after updateModel returns.
                final ScopeVariable<IViewEntry<? extends IMappable>> expandedElement = new ScopeVariable<IViewEntry<? extends IMappable>>((IViewEntry<? extends IMappable>)null);
                this.addLinkAction.fOuter.fViewModel.updateModel(new PlanLinksTab$AddLinkAction$1$1(this, transformer, newElement, expandedElement));
                this.addLinkAction.fOuter.fTreeViewer.setExpandedState(expandedElement.value, true);
            }
        }
    }
}
