/*
 * Stores a block of random content and saves it as a wiki attachment owned by userState.page, the
 * page kept by WorkItemPlansCreateWiki, so that task must have run first on the same user state.
 * The logged-in contributor is recorded as creator.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.apt.internal.client.wiki.WikiClient;
import com.ibm.team.apt.internal.common.wiki.IWikiPageAttachment;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.scm.utils.FileUtils;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;

@SuppressWarnings("restriction")
public class WorkItemPlansCreateWikiAttachment extends RTCBaseTask {

    
    /**
     * The timestamp suffix is taken once, when the task object is built, so every run of the same
     * instance reuses this name.
     */
    String name = "attachment_" + System.currentTimeMillis();
    
    @Override
    protected String run(String[] args) throws Exception {

        IWikiPageAttachment attachment = (IWikiPageAttachment) IWikiPageAttachment.ITEM_TYPE.createItem();
        attachment.setName(name);

        // The content is stored on the server first with no line-delimiter conversion, and the
        // handle it returns is what setContent links to the attachment.
        IContent content = userState.teamRepository.contentManager().storeContent("application/unknown",null, 
                        LineDelimiter.LINE_DELIMITER_NONE, FileUtils.getRandomContents(1000), null,null);
        attachment.setContent(content);
        attachment.setCreator(userState.teamRepository.loggedInContributor());
        // The owner is the shared page item, tying the attachment to that page.
        attachment.setOwner(userState.page);

        WikiClient.getWikiManager(userState.teamRepository.loggedInContributor()).saveAttachment(attachment, null);;
  
        return null;
    }
}
