/*
 * Keeps a ComponentSyncContext's logged-in flag in line with a repository's connection state. The
 * constructor registers for the repository's "state" and "error_state" properties, and each
 * matching event recomputes the flag from the repository's current values. dispose unregisters and
 * clears both fields, after which events are ignored.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util.listeners;

import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncContext;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.IPropertyChangeEvent;

import java.util.Iterator;
import java.util.List;

public class RepositoryListener implements IListener {
    ComponentSyncContext model;
    ITeamRepository repo;

    public RepositoryListener(ComponentSyncContext model, ITeamRepository repo) {
        this.model = model;
        this.repo = repo;
        // Registration happens in the constructor, so each instance stays registered until dispose
        // is called.
        repo.addGenericListener("state", this); //$NON-NLS-1$
        repo.addGenericListener("error_state", this); //$NON-NLS-1$
    }

    public void dispose() {
        // The fields are nulled below, so a second dispose call does nothing.
        if (repo != null) {
            repo.removeGenericListener("state", this); //$NON-NLS-1$
            repo.removeGenericListener("error_state", this); //$NON-NLS-1$
        }
        model = null;
        repo = null;
    }

    /*
     * @see com.ibm.team.repository.client.util.IListener#handleEvents(java.util.List)
     */
    @Override
    @SuppressWarnings("unchecked")
    public void handleEvents(List events) {
        // Events arriving after dispose, or after the context itself is disposed, change nothing.
        if (model == null || model.isDisposed()) {
            return;
        }
        for (Iterator it = events.iterator(); it.hasNext();) {
            IPropertyChangeEvent event = (IPropertyChangeEvent) it.next();
            // Events for other properties in the batch are skipped.
            if (event.getProperty() == "state" || event.getProperty() == "error_state") { //$NON-NLS-1$ //$NON-NLS-2$
                // The flag is derived from the repository's current state rather than from the
                // event's values, so in a batch of several matching events the last one decides.
                ITeamRepository server = (ITeamRepository) event.getObject();
                // logged in only when the state is 1 and the error state is 0
                if (server.getState() == 1 && server.getErrorState() == 0) {
                    model.setLoggedIn(true);
                } else {
                    model.setLoggedIn(false);
                }
            }
        }
    }
}
