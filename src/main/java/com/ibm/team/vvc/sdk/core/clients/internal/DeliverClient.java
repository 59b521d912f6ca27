/*
 * Reads and updates the resources of a deliver session on the REST service, addressing each
 * session by its id under deliver/<id>/resources.
 */
package com.ibm.team.vvc.sdk.core.clients.internal;

import com.ibm.team.vvc.sdk.IRequestExecutor;
import com.ibm.team.vvc.shared.common.util.UrlUtils;
import com.ibm.team.vvc.shared.core.models.CompareResult;
import com.ibm.team.vvc.shared.core.models.deliver.DeliverSession;
import com.ibm.team.vvc.shared.core.models.deliver.MergedResources;

/**
 * Client class for the REST service operations relating to the deliver.
 */
@SuppressWarnings("nls")
public class DeliverClient extends AbstractVvcClient<DeliverSession> {

    public DeliverClient(IRequestExecutor executor) {
        super(executor, DeliverSession.class);
    }

    /**
     * Fetches deliver/<id>/resources as a CompareResult, so the id "s1" gives
     * deliver/s1/resources.
     */
    public CompareResult getCompareResult(String deliverSessionId) {
        String url = UrlUtils.appendSegmentToUrl("deliver", deliverSessionId);
        url = UrlUtils.appendSegmentToUrl(url, "resources");
        return getModel(url, true, CompareResult.class);
    }

    /**
     * Sends the merged resources through the inherited update to the same path that
     * getCompareResult reads.
     */
    public void addMergedResource(String deliverSessionId, MergedResources mergedResources) {
        String relativeUrl = UrlUtils.appendSegmentToUrl("deliver", deliverSessionId);
        relativeUrl = UrlUtils.appendSegmentToUrl(relativeUrl, "resources");
        update(relativeUrl, true, mergedResources);
    }
}
