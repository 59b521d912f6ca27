/*
 * Holds what a wiki page save produced: the saved page, which WikiManager sets to null when the
 * save was canceled, together with the detailed status.
 */
package com.ibm.team.apt.internal.client.wiki;

import com.ibm.team.apt.internal.client.util.AbstractSaveResult;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.workitem.client.IDetailedStatus;

public class WikiPageSaveResult extends AbstractSaveResult {

    public WikiPageSaveResult(IWikiPage page, IDetailedStatus status) {
        super(status);
        fWikiPage = page;
    }
    
    public IWikiPage getWikiPage() {
        return fWikiPage;
    }
    
    private IWikiPage fWikiPage;

}
