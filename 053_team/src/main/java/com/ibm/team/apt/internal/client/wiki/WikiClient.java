/*
 * Resolves the WikiManager and team repository behind an item through its origin, and picks the
 * label shown for a wiki page.
 */
package com.ibm.team.apt.internal.client.wiki;

import com.ibm.team.apt.internal.client.IterationPlanData;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;

public class WikiClient {

    public static String getLabel(IWikiPage wikiPage) {
        // Only the exact wiki id overview gets the fixed overview name; every other page shows its
        // own label.
        return "overview".equals(wikiPage.getWikiID()) ? IterationPlanData.OVERVIEW_PAGE_NAME : wikiPage.getLabel(); //$NON-NLS-1$
    }

    public static WikiManager getWikiManager(IItem item) {
        Object origin = item.getOrigin();
        // A null origin also fails instanceof, so it gets the same IllegalArgumentException.
        if (!(origin instanceof ITeamRepository))
            throw new IllegalArgumentException("Origin of item isn't a team repository");
        return getWikiManager((ITeamRepository) origin);
    }

    public static WikiManager getWikiManager(ITeamRepository tr) {
        // Returns whatever library the repository has registered for WikiManager.class.
        return (WikiManager) tr.getClientLibrary(WikiManager.class);
    }

    public static ITeamRepository getTeamRepository(IItem item) {
        Object origin = item.getOrigin();
        if (!(origin instanceof ITeamRepository))
            throw new IllegalArgumentException("Origin of item isn't a team repository");
        return (ITeamRepository) origin;
    }
}
