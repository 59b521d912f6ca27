/*
 * Looks up the wiki page owned by the logged-in contributor under the wiki id in userState.wiki,
 * which WorkItemPlansCreateWiki sets, and logs whether it was found.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.apt.internal.client.wiki.WikiClient;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;

import org.eclipse.core.runtime.NullProgressMonitor;

@SuppressWarnings("restriction")
public class WorkItemPlansFindWikiPage extends WorkItemUtils {

    @Override
    protected String run(String[] args) throws Exception {

        IWikiPage wikiPage = WikiClient.getWikiManager(userState.teamRepository).findPageUsingOwner(userState.teamRepository.loggedInContributor(), 
                        userState.wiki, new NullProgressMonitor());
        // A missing page is only logged, at ALWAYS, and does not fail the task; a found page's
        // name is logged at FINE.
        if (wikiPage == null) {
            infoLog(LogLevel.ALWAYS, "page not found");
        } else 
        infoLog(LogLevel.FINE, new StringBuilder("wiki page: ").append(wikiPage.getName()).toString()); 
            
  
        return null;
    }
}
