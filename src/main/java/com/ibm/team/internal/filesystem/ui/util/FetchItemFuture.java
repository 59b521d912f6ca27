/*
 * Carries one item fetch request and its outcome: the repository, the handle, an optional listener
 * and the thread-choice flag are fixed at construction. The item, the failure and the done flag
 * are written later and read through synchronized methods, so a result set on one thread is seen
 * by another.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

public class FetchItemFuture {
    private final ITeamRepository repository;
    private final IItemHandle handle;
    private final IFetchItemListener listener;
    private final boolean notifyOnUIThread;
    /**
     * Stays null until done is called.
     */
    private IItem item;
    /**
     * Becomes true after either done or failed; it does not distinguish the two outcomes.
     */
    private boolean isDone = false;
    /**
     * Stays null unless failed is called; check it to tell a failure apart from success.
     */
    private TeamRepositoryException failure;

    public FetchItemFuture(ITeamRepository repository, IItemHandle handle, IFetchItemListener listener, boolean notifyOnUIThread) {
        this.repository = repository;
        this.handle = handle;
        this.listener = listener;
        this.notifyOnUIThread = notifyOnUIThread;
    }

    public ITeamRepository getRepository() {
        return repository;
    }

    public IItemHandle getHandle() {
        return handle;
    }

    public IFetchItemListener getListener() {
        return listener;
    }

    public boolean getNotifyOnUIThread() {
        return notifyOnUIThread;
    }

    public synchronized IItem getItem() {
        return item;
    }

    public synchronized boolean isDone() {
        return isDone;
    }

    public synchronized TeamRepositoryException getFailure() {
        return failure;
    }

    public synchronized void done(IItem item) {
        isDone = true;
        this.item = item;
    }

    /**
     * Marks the future done with no item, so getItem returns null after a failure.
     */
    public synchronized void failed(TeamRepositoryException e) {
        isDone = true;
        this.failure = e;
    }
}
