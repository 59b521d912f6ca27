/*
 * Response callback that reads HTTP Link headers and, for the first one whose rel mentions next,
 * records the target URL in the fetched model as an LDP next-page statement. Paging links sent
 * only in headers thus become readable from the RDF.
 */
package com.ibm.team.integration.lqe.lib.indexer.trsparser;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.integration.lqe.lib.httpclient.rdf.IModelResponseCallback;
import com.ibm.team.integration.lqe.lib.indexer.common.ILDPVocabulary;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class NextPageLinkHandler implements IModelResponseCallback {

    private static final String HTTP_LINK_HEADER = "Link";

    /**
     * Must match the whole header: group 1 is the target between the angle brackets and group 2 is
     * everything after rel=. For example, </p2>; rel="next" gives /p2 and "next".
     */
    private static final Pattern LINK_PATTERN = Pattern.compile("<(.*)>;[\\s]*[Rr][Ee][Ll]=(.*)");

    @Override
    public void invoke(HttpResponse response, Model model) {
        for (Header header : response.getHeaders(HTTP_LINK_HEADER)) {
            String nextPageUrl = getNextPageUrlFromLinkHeader(header.getValue());
            if (nextPageUrl != null) {
                // The statement's subject is a fresh blank node, not the page resource, and only
                // the first matching header is used.
                model.add(
                        model.createResource(),
                        ILDPVocabulary.NEXT_PAGE_PROPERTY,
                        model.createResource(nextPageUrl));
                break;
            }
        }
    }

    private static String getNextPageUrlFromLinkHeader(String link) {
        Matcher matcher = LINK_PATTERN.matcher(link);
        if (matcher.matches()) {
            String nextUrl = matcher.group(1);
            String rel = matcher.group(2);
            // A lowercased substring test, so Next, NEXT and quoted values all pass.
            if (rel.toLowerCase().contains("next")) {
                return nextUrl;
            }
        }
        return null;
    }
}
