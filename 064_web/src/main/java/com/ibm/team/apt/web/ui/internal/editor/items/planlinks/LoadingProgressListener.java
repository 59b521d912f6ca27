/*
 * Turns each requirement-loading progress report into a list-box entry and hands it to the dialog
 * reached through the wrapped loading-progress object. The entry's label joins the fixed text with
 * the monitor's percentage, for example "Loading requirements (40%)".
 */
package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import com.ibm.jdojo.jazz.ui.ListBox;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.apt.web.ui.internal.calm.RequirementsCollectionLoader;

class LoadingProgressListener implements RequirementsCollectionLoader.IRequirementLoadingListener
{
    final WorkItemsFromRequirementsAction.LoadingProgress loadingProgress;


    LoadingProgressListener(WorkItemsFromRequirementsAction.LoadingProgress progress)
    {
        this.loadingProgress = progress;
    }


    @Override
    public void onRequirementLoaded(RequirementsCollectionLoader.RequirementsLoadingMonitor monitor)
    {
        ListBox.ListBoxEntry loadingProgressEntry = new ListBox.ListBoxEntry();
        loadingProgressEntry.label =
            JSStrings.substitute("${0} (${1}%)", new String[] { "Loading requirements", monitor.getPercentageLoaded() }); //$NON-NLS-1$
        // The entry carries this listener as its value and a fixed id, so every progress update
        // produces an entry with the same id.
        loadingProgressEntry.value = this;
        loadingProgressEntry.type = ""; //$NON-NLS-1$
        loadingProgressEntry.id = "_LoadingProgress"; //$NON-NLS-1$
        this.loadingProgress._dialog.setLoadingProgress(loadingProgressEntry);
    }
}
