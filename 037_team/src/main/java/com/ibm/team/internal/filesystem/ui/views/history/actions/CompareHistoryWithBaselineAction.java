/*
 * Opens a baseline comparison for the first element of a selection. A history entry supplies its
 * static ItemNamespace directly. Any other element is adapted to BaselineWrapper, and a baseline
 * namespace is built from the wrapper's repository and the baseline's item id. A found namespace
 * goes with the action's context to ChangesViewConverter.compareWithBaseline; otherwise nothing
 * happens.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class CompareHistoryWithBaselineAction extends AbstractActionDelegate {

    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        Object object = selection.getFirstElement();
        if(object != null) {
            ItemNamespace nameSpace = null;
            // History entries are checked before adaptation, so an element that is both uses its
            // own static namespace.
            if(object instanceof IHistoryEntry) {
                IHistoryEntry entry = (IHistoryEntry)object;
                nameSpace = entry.getStaticNamespace();
            } else {
                // When the element cannot be adapted, the wrapper is null, nameSpace stays null
                // and the action does nothing.
                BaselineWrapper wrapper = (BaselineWrapper)Adapters.getAdapter(object, BaselineWrapper.class);
                if(wrapper != null) {
                    ITeamRepository repo = wrapper.getRepository();
                    IBaseline baseline = wrapper.getBaseline();
                    nameSpace = BaselineNamespace.create(repo, ItemId.forItem(baseline));
                }
            }
            // This null check also covers a history entry whose static namespace is null.
            if(nameSpace != null) {
                ChangesViewConverter.compareWithBaseline(getContext(), nameSpace);
            }
        }
    }
}
