/*
 * Plan-link element for a related plan that also carries the search result entry it was built
 * from, exposed through getResultEntry; all other link data goes to the PlanLinkElement
 * constructor.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.web.client.internal.query.SearchResult;

public class RelatedPlanLinkElement extends PlanLinkElement {

    private final SearchResult.ResultEntry fResultEntry;

    public RelatedPlanLinkElement(PlanLinkTypeElement linkType, String label, String linkUrl, String id, String iconUrl, IReference reference, String localItemId,
            SearchResult.ResultEntry resultEntry) {
        super(linkType, label, linkUrl, id, iconUrl, reference, localItemId);
        this.fResultEntry = resultEntry;
    }

    /**
    * @return the result entry of the related plan
    */
    public SearchResult.ResultEntry getResultEntry() {
        return fResultEntry;
    }
}
