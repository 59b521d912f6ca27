/*
 * Keeps a table viewer current as repositories are added, removed, logged in or logged out. As a
 * repository-service listener it attaches itself as login participant to each added repository and
 * detaches on removal. Every event funnels into refresh, which re-sets the viewer's existing input
 * on the display thread. Until setTableViewer is called, events change nothing visible.
 */
package com.ibm.team.build.internal.ui.teamcentral;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Display;

/**
 * A listener that will refresh a {@link TableViewer} when a {@link ITeamRepository} is logged in or out.
 */
public class TeamRepositoryListener implements ITeamRepositoryService.IRepositoryServiceListener, ITeamRepository.ILoginParticipant {

    /**
     * Set after construction and may stay null, which refresh tolerates.
     */
    private TableViewer fTableViewer;

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.client.ITeamRepositoryService.IRepositoryServiceListener#addedRepository(com.ibm.team.repository.client.ITeamRepository)
     */
    public void addedRepository(ITeamRepository repository) {
        // Registering as login participant is what makes handleLogin and handleLogout fire for
        // this repository.
        repository.addLoginParticipant(this);
        refresh();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.client.ITeamRepositoryService.IRepositoryServiceListener#removedRepository(com.ibm.team.repository.client.ITeamRepository)
     */
    public void removedRepository(ITeamRepository repository) {
        repository.removeLoginParticipant(this);
        refresh();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.client.ITeamRepository.ILoginParticipant#handleLogin(com.ibm.team.repository.client.ITeamRepository)
     */
    public void handleLogin(ITeamRepository repository) {
        refresh();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.client.ITeamRepository.ILoginParticipant#handleLogout(com.ibm.team.repository.client.ITeamRepository)
     */
    public void handleLogout(ITeamRepository repository) {
        refresh();
    }

    private void refresh() {
        // asyncExec queues the update on the display thread and returns at once, so the notifying
        // caller does not wait on the table.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                // The table may be disposed by the time the runnable runs, so the check is made
                // inside it.
                if (fTableViewer != null && fTableViewer.getTable() != null && !fTableViewer.getTable().isDisposed()) {
                    // Setting the same input again makes the viewer rebuild its rows from its
                    // content provider.
                    fTableViewer.setInput(fTableViewer.getInput());
                }
            }
        });
    }

    public void setTableViewer(final TableViewer tableViewer) {
        fTableViewer= tableViewer;
    }
}
