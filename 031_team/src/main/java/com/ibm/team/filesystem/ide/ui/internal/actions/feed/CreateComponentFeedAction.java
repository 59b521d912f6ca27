/*
 * Opens the recent-events feed for a component selected in a view. The first selected element is
 * adapted to a ComponentWrapper, and its repository URI, component handle and name are passed to
 * showFeed with the "scmComponentHistory" provider.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.feed;

import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class CreateComponentFeedAction extends AbstractCreateFeedAction {

    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        Object object = selection.getFirstElement();
        // An empty selection, or an element with no ComponentWrapper adapter, makes the action do
        // nothing; only the first element is used even when several are selected.
        if (object != null && Adapters.hasAdapter(object, ComponentWrapper.class)) {
            ComponentWrapper component = (ComponentWrapper) Adapters.getAdapter(object, ComponentWrapper.class);
            String repositoryURI = component.getRepository().getRepositoryURI();
            String providerIdentifier = "scmComponentHistory"; //$NON-NLS-1$
            String name = component.getComponent().getName();
            // The component name fills the placeholder of both the view title and the description.
            String title = NLS.bind(Messages.CreateComponentFeedAction_0, name);
            String description = NLS.bind(Messages.CreateComponentFeedAction_1, name);
            showFeed(page, repositoryURI, component.getComponent(), providerIdentifier, title, description);
        }
    }
}
