/*
 * Creates a wiki page owned and created by the logged-in contributor under a freshly generated
 * UUID wiki id, saves it with a plain-text body through the wiki manager, and records both the id
 * and the saved page in the shared userState. WorkItemPlansFindWikiPage later looks the page up by
 * userState.wiki, and WorkItemPlansCreateWikiAttachment attaches content to userState.page, so
 * this task has to run before either of them.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.apt.internal.client.wiki.WikiClient;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;
import com.ibm.team.repository.common.UUID;

import java.io.IOException;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Create a WIKI page.
 */
@SuppressWarnings("restriction")
public class WorkItemPlansCreateWiki extends WorkItemUtils {

    @SuppressWarnings("deprecation")
    @Override
    protected String run(String[] args) throws Exception {
        String content = "";
        String name = "";
        // A new random UUID on every run, so each call creates a distinct wiki instead of reusing
        // an earlier one.
        String id =  UUID.generate().getUuidValue();
        
        IWikiPage wikiPage = null;
        wikiPage= (IWikiPage) IWikiPage.ITEM_TYPE.createItem();
        wikiPage.setName(name);
        wikiPage.setWikiID(id);
        // Published before the save, so userState.wiki already holds the new id even if savePage
        // then fails.
        userState.wiki = id;
        wikiPage.setOwner(userState.teamRepository.loggedInContributor());
        wikiPage.setCreator(userState.teamRepository.loggedInContributor());

        if (content != null) {
            content = new StringBuilder("[generated content] name: ").append(name).append("id: ").append(id).toString();
        }
        try  {
            // Keeps the page returned by the save call rather than the local wikiPage, so later
            // tasks hold the stored item.
            userState.page = 
            WikiClient.getWikiManager(userState.teamRepository. loggedInContributor()).savePage(wikiPage, XMLString.createFromPlainText(content), new NullProgressMonitor()).getWikiPage();
        } catch (IOException e) {
            // IOException is rethrown unchecked, so the task fails instead of continuing without a
            // page in userState.
            throw new RuntimeException(e);
        }
        return null;
    }
}
