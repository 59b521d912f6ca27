/*
 * Success callback for the configuration URI lookup: it stores the returned URI as the dialog
 * parameters' configurationValue, then opens a service provider selection dialog built from those
 * parameters.
 */
package com.ibm.team.apt.web.ui.internal.editor.items;

import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.calm.foundation.web.calmdialogs.ServiceProviderSelectionDialog;

class PlanLinksTab$AddLinkAction$3 implements IFuture.IResultCallback<String> {
    final PlanLinksTab.AddLinkAction addLinkAction;
    private final ServiceProviderSelectionDialog.ServiceProviderSelectionDialogParameters params;

    PlanLinksTab$AddLinkAction$3(final PlanLinksTab.AddLinkAction action, final ServiceProviderSelectionDialog.ServiceProviderSelectionDialogParameters parameters)
    {
        this.addLinkAction = action;
        this.params = parameters;
    }
    
    @Override
    public void call(final String result) {
        // Set before the dialog is constructed, so the dialog is built with the fetched value.
        params.configurationValue = result;
        final ServiceProviderSelectionDialog dialog = new ServiceProviderSelectionDialog(this.params);
        dialog.open();
    }
}
