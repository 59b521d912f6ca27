/*
 * Relays repository-service, login and simple-file notifications to the view, always posting the
 * refresh asynchronously to the UI thread of the view's shell. A newly added repository gets this
 * handler as login participant and simple-file listener before a full refresh. File additions and
 * deletions refresh the file's origin repository node, while a change refreshes only the file
 * itself.
 */
package com.ibm.team.process.internal.ide.ui.simplefile;

import com.ibm.team.process.client.ISimpleFileListener;
import com.ibm.team.process.client.ISimpleFileManager;
import com.ibm.team.process.common.ISimpleFile;
import com.ibm.team.process.internal.ide.ui.editors.util.DisplayHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;

public class SimpleFileViewEventHandler implements ITeamRepositoryService.IRepositoryServiceListener,
        ITeamRepository.ILoginParticipant, ISimpleFileListener {

    private final SimpleFileView fView;

    public SimpleFileViewEventHandler(SimpleFileView view) {
        fView = view;
    }

    public void addedRepository(ITeamRepository repository) {
        repository.addLoginParticipant(this);
        ISimpleFileManager manager = (ISimpleFileManager) repository.getClientLibrary(ISimpleFileManager.class);
        manager.addSimpleFileListener(this);
        refresh();
    }

    public void removedRepository(ITeamRepository repository) {
        repository.removeLoginParticipant(this);
        refresh();
    }

    public void handleLogin(ITeamRepository repository) {
        refresh(repository);
    }

    public void handleLogout(ITeamRepository repository) {
        refresh(repository);

    }

    public void handleFileAdded(ISimpleFile file) {
        refresh(file.getOrigin());
    }

    public void handleFileChanged(ISimpleFile file) {
        refresh(file);
    }

    public void handleFileDeleted(ISimpleFile file) {
        refresh(file.getOrigin());
    }

    /**
     * Whole-view refresh for changes in the set of repositories, which can switch between link
     * panel and tree.
     */
    private void refresh() {
        DisplayHelper.asyncExec(fView.getSite().getShell(), new Runnable() {
            public void run() {
                fView.refresh();
            }
        });
    }

    /**
     * Final so the Runnable can capture it; the element is refreshed later on the UI thread.
     */
    private void refresh(final Object element) {
        DisplayHelper.asyncExec(fView.getSite().getShell(), new Runnable() {
            public void run() {
                fView.refresh(element);
            }
        });
    }

}
