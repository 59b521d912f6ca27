/*
 * Labels repository nodes with the repository's name and a connected or disconnected image,
 * appending an offline note when the repository's state or error state calls for it. A single
 * listener is registered for the "state" and "error_state" properties of each element added, and
 * each batch of property events fires one label change naming the objects those events came from.
 * Both images are loaded lazily on first use, and dispose purges the listener from every
 * repository the team repository service knows of.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.ui.queries.RepositoryNode;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.IPropertyChangeEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;

public class RepositoryNodeLabelProvider extends TypeLabelProvider {
    
    /**
     * Loaded on first need by updateLabel, so a provider that only ever sees online repositories
     * never loads the disconnected image.
     */
    private Image image = null;
    private Image imageDisconnected = null;
    
    public RepositoryNodeLabelProvider() {
        super();
    }

    @Override
    public void updateLabel(ViewerLabel label, Object element) {
        // Any other element type leaves the label untouched.
        if (!(element instanceof RepositoryNode)) {
            return;
        }

        RepositoryNode item = (RepositoryNode) element;
        String repoName = item.getName();
        int state = item.getRepository().getState();
        int errorState = item.getRepository().getErrorState();
        // Starts as online; either branch below turns it off and adds the offline suffix to the
        // name.
        boolean repoOnline = true;
        // error states 1 and 2, or any state other than 1, are shown as offline
        if (errorState == 1 || errorState == 2) {
            repoName += " " + Messages.RepositoryNodeLabelProvider_0; //$NON-NLS-1$
            repoOnline = false;
        } else if (state != 1) {
            repoName += " " + Messages.RepositoryNodeLabelProvider_0; //$NON-NLS-1$
            repoOnline = false;
        }
        if (!repoOnline) {
            if (imageDisconnected == null) {
                imageDisconnected = getImage(ImagePool.REPOSITORY_WORKSPACES_DISABLED);
            }
            label.setImage(imageDisconnected);
        } else {
            if (image == null) {
                image = getImage(ImagePool.REPOSITORY_WORKSPACES);
            }
            label.setImage(image);
        }
        label.setText(repoName);
    }
    
    /**
     * Shared by every repository and both properties, so one listener instance covers all of them.
     */
    private IListener repoListener = new IListener() {

        @Override
        public void handleEvents(List events) {
            // Collects each event's source object so the viewer refreshes exactly those elements
            // in one notification.
            List<Object> affectedRepos = new ArrayList<Object>();
            for(Iterator it = events.iterator(); it.hasNext();) {
                IPropertyChangeEvent event = (IPropertyChangeEvent) it.next();
                affectedRepos.add(event.getObject());
            }
            fireLabelProviderChanged(new LabelProviderChangedEvent(RepositoryNodeLabelProvider.this, affectedRepos.toArray()));
        }

    };
    
    /**
     * The element is cast to ITeamRepository, so the listener is attached to the repository itself
     * for both properties.
     */
    protected void elementAdded(Object element) {
        ((ITeamRepository) element).addGenericListener("state", repoListener); //$NON-NLS-1$
        ((ITeamRepository) element).addGenericListener("error_state", repoListener); //$NON-NLS-1$
    }

    /**
     * Removes the same two registrations made in elementAdded.
     */
    protected void elementRemoved(Object element) {
        ((ITeamRepository) element).removeGenericListener("state", repoListener); //$NON-NLS-1$
        ((ITeamRepository) element).removeGenericListener("error_state", repoListener); //$NON-NLS-1$
    }
    
    @Override
    public void dispose() {
        super.dispose();
        // Purging from all registered repositories also drops the listener from repositories whose
        // elements were never removed.
        ITeamRepository[] teamRepositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
        for (int i = 0; i < teamRepositories.length; i++) {
            teamRepositories[i].purgeGenericListener(repoListener);
        }
    }
}
