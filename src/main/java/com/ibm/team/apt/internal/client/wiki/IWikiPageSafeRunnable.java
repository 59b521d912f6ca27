package com.ibm.team.apt.internal.client.wiki;

import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Used in a safe manner for running Wiki page operations.
 */
public interface IWikiPageSafeRunnable {
    /**
     * Get the Wiki page resource that needs to be saved.
     * @return the page
     */
    public IWikiPage getWikiPage();

    /**
     * Pre-save hook that is run before a Wiki page is saved. Perform Wiki page
     * state updates in this step.
     */
    public IWikiPage preSave() throws TeamRepositoryException;

    /**
     * Post-save hook that is run after a Wiki page is saved.
     * @param wikiPage the wiki page
     */
    public void postSave(IWikiPage wikiPage);

    /**
     * Callback for a TeamRepositoryException. Of the methods here, only preSave is declared to
     * throw one.
     */
    public void handleException(TeamRepositoryException e);
}
