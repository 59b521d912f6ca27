/*
 * Opens the recent-events feed for a stream or workspace selected in a view. The first selected
 * element is adapted to an AbstractPlaceWrapper, and its repository URI, wrapped IWorkspace and
 * workspace name are passed to showFeed with the "streamHistory" provider.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.feed;

import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.scm.common.IWorkspace;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class CreateStreamFeedAction extends AbstractCreateFeedAction {

    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        Object object = selection.getFirstElement();
        // An empty selection, or an element with no AbstractPlaceWrapper adapter, is ignored; only
        // the first selected element is considered.
        if (object != null && Adapters.hasAdapter(object, AbstractPlaceWrapper.class)) {
            AbstractPlaceWrapper stream = (AbstractPlaceWrapper) Adapters.getAdapter(object, AbstractPlaceWrapper.class);
            String repositoryURI = stream.getRepository().getRepositoryURI();
            String providerIdentifier = "streamHistory"; //$NON-NLS-1$
            // The IWorkspace itself, not the wrapper, is passed on, because showFeed reads the
            // item UUID from the handle it is given.
            IWorkspace workspace = stream.getWorkspace();
            String name = workspace.getName();
            String title = NLS.bind(Messages.CreateStreamFeedAction_RecentEventsTitle, name);
            String description = NLS.bind(Messages.CreateStreamFeedAction_ShowingEventsStreamsStatus, name);
            showFeed(page, repositoryURI, workspace, providerIdentifier, title, description);
        }
    }

}
