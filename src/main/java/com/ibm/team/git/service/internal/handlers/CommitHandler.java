/*
 * Serves GET requests for a single git commit named in a query parameter, answering with HTML or
 * with an OSLC compact preview depending on the Accept header. handleRequest parses the commit
 * reference through getCommitData. For HTML, populateBody either redirects the browser to the
 * commit's web page or, when a "preview" query parameter is present, lists the commit details, and
 * createHtml wraps that body in an html element. Preview Accept types are handed to
 * CompactRenderer. The calling service given at construction is shared by all paths to look up the
 * registered repository and the repository URLs, and commit text placed into markup or script goes
 * through escapeHtml or escapeJavaScript.
 */
package com.ibm.team.git.service.internal.handlers;

import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.git.common.CommitInfo;
import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.common.IRequestHandler;
import com.ibm.team.git.common.internal.util.Html;
import com.ibm.team.git.common.internal.util.StringUtils;
import com.ibm.team.git.common.model.IGitRepositoryDescriptor;
import com.ibm.team.git.service.internal.Messages;
import com.ibm.team.git.service.internal.oslc.compactrenderer.CompactRenderer;
import com.ibm.team.git.service.internal.util.GitResourceURLUtil;
import com.ibm.team.git.service.internal.util.GitServiceUtils;
import com.ibm.team.git.service.internal.util.HTTPUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.eclipse.osgi.util.NLS;

/**
 * This class handles a request that contains a
 * 'git-commit' (/com.ibm.team.git.internal.resources.IGitResourceRestService/commit) element
 * It uses this information to find this commit within a repository,
 * and builds either 1) the OSLC compact rendering response 2) the HTML equivalent, which either
 * redirects to the commit URL or shows the commit details
 * 
 */
public class CommitHandler implements IRequestHandler {
	/*
	 * Diagnostics
	 */
	private static final Log _trace = GitCommonPlugin.getComponentLogger();

	/*
	 * Service interface	
	 */
	private AbstractService service;
	
	/**
	 * Keeps the service used later for the repository lookup and for the public and request
	 * repository URLs placed in responses; it is not checked for null here.
	 */
	public CommitHandler(AbstractService callingService) {
		service = callingService;
	}
	
	/**
	 * Non-breaking space entity placed between a bold label and its value on the details page.
	 */
	private static String HTML_SPACE = "&nbsp;";
	
    /*
     * Constructs a unique identifier for this resource
     */
    public static final String Key = "/com.ibm.team.git.internal.resources.IGitResourceRestService/commit";

    /**
     * Dispatches on method and Accept header: a non-GET gets 405, an HTML Accept with parsable
     * commit data gets the HTML page, and otherwise a preview Accept gets the compact rendering.
     * If the HTML branch finds no commit data it falls through to the preview test, so a request
     * matching neither, or whose commit can't be parsed, returns without writing a body.
     */
    @Override
	public void handleRequest(
	        String uri,
	        String httpMethod, 
	        HttpServletRequest request,
	        HttpServletResponse response) {
	    if (_trace.isDebugEnabled()) {
	        _trace.debug(String.format("CommitHandler.handleRequest() for URI: %s", uri));
	        _trace.debug(String.format("CommitHandler.handleRequest Accept Header %s: ", request.getHeader("Accept")));
	    }
	    // A null response can't carry a status code, so this is reported by throwing instead of
	    // setting an error status.
	    if (response == null)  {
	        _trace.error("CommitHandler.handleRequest() response is null");
	        throw new IllegalArgumentException();
	    }

        // we only support GET
        if (!"GET".equalsIgnoreCase(httpMethod)) {
            response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            _trace.error("CommitHandler.handleRequest() request is not GET");
            return;
        }

	    if (HTTPUtil.isHTMLRequest(request.getHeader("Accept") )) {
            if (_trace.isDebugEnabled()) {
                _trace.debug("CommitHandler.handleRequest(): in HTML Request");
            }
	        // get commit data
	        CommitInfo commitInfo = getCommitData(request);

	        // A null commit skips this block, and the preview test below still runs against the
	        // same Accept header.
	        if (commitInfo != null) {
	            try {
	                createHTMLResponse(response, commitInfo, isPreviewRequest(request));
	            } catch (Exception exp) {
	                _trace.error("CommitHandler.handleRequest(): Exception creating HTML response", exp);
	                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	            }
                // Returning here stops the preview branch from also writing to the same response.
                return;
	        }
	    }

	    // Reached for non-HTML Accept headers and for HTML requests whose commit data could not be
	    // parsed.
	    if (HTTPUtil.isPreviewRequest(request.getHeader("Accept"))) {
            if (_trace.isDebugEnabled()) {
                _trace.debug("CommitHandler.handleRequest() : in Preview Request");
            }
	        // get the commit data
	        CommitInfo commitInfo = getCommitData(request);

	        // Unlike the HTML branch, an exception escaping createPreviewResponse is only logged
	        // with no status set; an IOException is handled inside it with a 500.
	        if (commitInfo != null) {
	            try {
	                createPreviewResponse(uri, request, response, commitInfo);
	            } catch (Exception e) {
	                _trace.error("CommitHandler.handleRequest(): Exception creating preview response", e);
	            }
	        }

	        return;
	    }
	}

	/*
	 * Retrieve commit data from query string
	 */
	private CommitInfo getCommitData(HttpServletRequest request) {
        // The parameter must appear exactly once: if it is absent, or if
        // GitResourceURLUtil.URL_PARM has two values, the method falls through to the null result.
        Map <String, List<String>> params = HTTPUtil.getQueryMap(request.getQueryString());
        if (params != null && params.containsKey(GitResourceURLUtil.URL_PARM)) {
            List<String> uriValues = params.get(GitResourceURLUtil.URL_PARM);
            if (uriValues != null && uriValues.size() == 1) {
                if (_trace.isDebugEnabled()) {
                    for (String v : uriValues) {
                        _trace.debug(String.format("CommitHandler.getCommitData(): value = %s", v));
                    }
                }
                // Turning the single value into a CommitInfo is left to
                // GitResourceURLUtil.GetCommitInfo, and whatever it returns, including null, is
                // passed back.
                return GitResourceURLUtil.GetCommitInfo(uriValues.get(0));
            }
        }

        // if we reached here, something went wrong
        _trace.error("CommitHandler.getCommitData(): Could not retrieve commit data; returning null");
        return null;
	}

	/*
	 * checks if the preview parameter is in query string
	 */
	private boolean isPreviewRequest(HttpServletRequest request) {
        // Only the presence of the key matters and its value is never read, so a query with
        // preview=false still counts as a preview.
        Map <String, List<String>> params = HTTPUtil.getQueryMap(request.getQueryString());
        if (params == null || !params.containsKey("preview")) {
            return  false;
        }

        return true;
	}

	/*
	 * Builds an OSLC preview for a git commit
	 */
	private void createPreviewResponse(String uri, HttpServletRequest request, HttpServletResponse response, CommitInfo commitInfo) {
        try {
            // A new renderer is made for each request and receives the request URI and the
            // service's public repository URL along with the commit.
            CompactRenderer renderer = new CompactRenderer();
            renderer.serialize(request, response, commitInfo,  uri, service.getPublicRepositoryURL());
        } catch (IOException e) {
            _trace.error(String.format("CommitHandler.createPreviewResponse() for uri: %s", uri), e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
	}
	
	/*
	 * Constructs an HTML response for this commit
	 */
	private void createHTMLResponse(HttpServletResponse response, CommitInfo commitInfo, boolean isPreview) {
	    // The content type must be set before the body is written for the header to take effect.
	    response.setContentType(ContentType.HTML.getValue());

	    PrintWriter writer;
        try {
            writer = response.getWriter();
            // Any exception from building the body, including a TeamRepositoryException from the
            // repository lookup, is caught below and turns into a 500.
            writer.write(createHtml(populateBody(commitInfo, isPreview)));
            writer.flush();
        } catch (Exception e) {
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            _trace.error(String.format("CommitHandler.createHTMLResponse() for commit: %s", commitInfo.getCommitComment()), e);
        }
	}
	
	// constructs commit details body
	private StringBuffer populateBody(CommitInfo commitInfo, boolean isPreview) throws TeamRepositoryException {
	    // Both failure paths, a null commit and an unregistered repository, end at the empty
	    // buffer below, which createHtml still wraps into an html element.
	    if (commitInfo != null) {
	        // fetch commit's registered repository
	        IGitRepositoryDescriptor rDes = GitServiceUtils.fetchRegisteredRepositoryByKey(service, commitInfo.getRepositoryKey(), false);
	        if (rDes != null) {
	            // The repository's commit URL template is filled with this commit's SHA-1 and the
	            // repository URL; for example, template "$repo/commit/$sha1" with URL "G" and
	            // SHA-1 "abc123" gives "G/commit/abc123".
	            String commitUrl = fixCommitUrl(GitServiceUtils.getCommitUrl(service, rDes),
	                    commitInfo.getCommitSha1(), rDes.getUrl());
                if (_trace.isDebugEnabled()) {
                    _trace.debug(String.format("CommitHandler.populateBody(): commit url (fixed) = %s", commitUrl));
                }

                // if URL could not be found, construct a GRES URL that
                // should be able to identify the commit
                if (StringUtils.IsNullOrEmpty(commitUrl)) {
                    // The fallback addresses the commit through the server's virtual resource
                    // path, built from the repository item's UUID and the SHA-1, so commitUrl is
                    // non-empty from here on.
                    commitUrl = service.getRequestRepositoryURL() +
                            "resource/virtual/com.ibm.team.git/repoUUID/"+
                            rDes.getItemId().getUuidValue()+"/commitId/"+
                            commitInfo.getCommitSha1();
                }

                // unless a preview is requested, we redirect to the commit URL
                if (isPreview || StringUtils.IsNullOrEmpty(commitUrl)) {
                    // With "preview" in the query string the details page is built; otherwise the
                    // page redirects to commitUrl.
                    return populateHtml(commitInfo, rDes.getUrl(), commitUrl);
                } else {
                    return populateHtmlRedirect(commitUrl, commitInfo.getCommitComment());
                }
	        } else {
	            _trace.error(String.format("CommitHandler.populateBody(): Could not retrieve repository descriptor; key = %s",
	                    commitInfo.getRepositoryKey()));
	        }
	    }

        // An empty buffer rather than null lets createHtml and the writer proceed, so the client
        // receives an empty page with the default status.
        _trace.warn("CommitHandler.populateBody(): returning empty result");
	    return new StringBuffer();
	}

    /*
     * Constructs HTML that generates a message and redirects to the
     * git repository commit web page
     */
    private StringBuffer populateHtmlRedirect(String commitUrl, String commitComment) {
        // Produces only head and body, since createHtml adds the enclosing html element. Two
        // redirects point to the same URL: a meta refresh after 1 second, and a script assignment
        // that runs when the page loads.
        StringBuffer body = new StringBuffer();
        Html.HEAD.open(body);
        body.append("<meta charset=\"UTF-8\">");
        // The attribute value uses HTML escaping while the script below uses JavaScript escaping,
        // because each context has its own special characters.
        body.append(String.format("<meta http-equiv=\"refresh\" content=\"1;url=%s\">", escapeHtml(commitUrl)));
        Html.SCRIPT.open(body, new Html.Attribute("type", "text/javascript"));
        body.append(String.format("window.location.href = \"%s\"", escapeJavaScript(commitUrl)));
        Html.SCRIPT.close(body);
        Html.TITLE.open(body);
        body.append(escapeHtml(commitUrl));
        Html.TITLE.close(body);
        Html.BODY.open(body);
        // NLS.bind substitutes into the localized message a link whose text is the escaped commit
        // comment.
        body.append(NLS.bind(Messages.getClientString("CommitReditectMessage"),
                String.format("<a href='%s'>%s</a>", escapeHtml(commitUrl), escapeHtml(commitComment))));
        Html.BODY.close(body);

        return body;
    }

    /*
     * Constructs HTML listing the commit details
     */
    private StringBuffer populateHtml(CommitInfo commitInfo, String gUrl, String commitUrl) {
        // Rows are emitted in a fixed order (comment, committer, SHA-1, date, repository, then an
        // optional link), each with a bold label and ending in a BR.
        StringBuffer body = new StringBuffer();

        // commit comment
        Html.BOLD.open(body);
        body.append(Messages.getClientString("CompactRenderer.CommitComment"));
        Html.BOLD.close(body);

        Html.SPAN.open(body);
        Html.STYLE.open(body);
        body.append("style=\"display: inline-block;\" class=\"btd\"");
        Html.STYLE.close(body);
        // escapeHtml passes null through, so a null comment appears as the text "&nbsp;null".
        body.append(HTML_SPACE + escapeHtml(commitInfo.getCommitComment()));
        Html.SPAN.close(body);

        Html.BR.open(body);

        // name of committer label
        Html.BOLD.open(body);
        body.append(Messages.getClientString("CompactRenderer.CommiterNameLabel"));
        Html.BOLD.close(body);

        // name of committer. this may be a mailto href if email is supplied
        if (!StringUtils.IsNullOrEmpty(commitInfo.getCommitterEmail())) {
            body.append(String.format("%s<a href=\"mailto:%s\">%s</a>",
                    HTML_SPACE, escapeHtml(commitInfo.getCommitterEmail()), escapeHtml(commitInfo.getCommitterName())));
        } else {
            body.append(escapeHtml(commitInfo.getCommitterName()));
        }

        Html.BR.open(body);

        // SHA-1 label
        Html.BOLD.open(body);
        body.append(Messages.getClientString("CompactRenderer.CommitSHA1"));
        Html.BOLD.close(body);

        // commit sha 1
        body.append(HTML_SPACE + escapeHtml(commitInfo.getCommitSha1()));

        Html.BR.open(body);

        // commit date label
        Html.BOLD.open(body);
        body.append(Messages.getClientString("CompactRenderer.CommitDate"));
        Html.BOLD.close(body);

        // commit date
        body.append(HTML_SPACE + escapeHtml(String.valueOf(commitInfo.getCreationDate())));

        Html.BR.open(body);

        // show a placeholder when the repository URL is unknown
        String url2Display = StringUtils.IsNullOrEmpty(gUrl) ? Messages.getClientString("CompactRenderer.Unknown"): gUrl;

        // commit repository
        Html.BOLD.open(body);
        body.append(Messages.getClientString("CompactRenderer.CommitRepository"));
        Html.BOLD.close(body);

        body.append(HTML_SPACE + escapeHtml(url2Display));

        Html.BR.open(body);

        // The link row is left out only for an empty URL; calls from populateBody always pass a
        // URL, because of the fallback there.
        if (!StringUtils.IsNullOrEmpty(commitUrl)) {
            Html.BOLD.open(body);
            body.append(Messages.getClientString("CompactRenderer.CommitLink"));
            Html.BOLD.close(body);

            body.append(String.format("<a href=\"%s\">%s%s</a>", escapeHtml(commitUrl),
                HTML_SPACE, escapeHtml(commitInfo.getCommitComment())));

            Html.BR.open(body);
        }

        if (_trace.isDebugEnabled()) {
            _trace.debug("CommitHandler.populateHtml() returning: " + body.toString());
        }
        return body;
    }

    /*
     * Escapes HTML special characters in text taken from the commit data
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        // "&" must be replaced first. Otherwise the "&" inside the entities added afterwards would
        // be escaped again, for example "<" would become "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /*
     * Escapes text for use inside a JavaScript string literal
     */
    private static String escapeJavaScript(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c == '\\' || c == '"' || c == '\'') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Trims the template and replaces every "$repo" and "$sha1" occurrence. A null or empty
     * template is returned unchanged, and an empty SHA-1 or repository URL leaves its placeholder
     * in the result.
     */
    private String fixCommitUrl(String commitUrl, String commitSha1, String gitURL) {
        // exceptions are logged and ignored
        try {
            if (!StringUtils.IsNullOrEmpty(commitUrl)) {
                commitUrl = commitUrl.trim();
                if (! StringUtils.IsNullOrEmpty(gitURL)) {
                    commitUrl = commitUrl.replace("$repo", gitURL);
                }

                if (! StringUtils.IsNullOrEmpty(commitSha1)) {
                    commitUrl = commitUrl.replace("$sha1", commitSha1);
                }
            }
        } catch (Exception e) {
            _trace.error(String.format("CommitHandler.fixCommitUrl() for %s", commitUrl), e);
        }

        return commitUrl;
    }

    /**
     * Encloses the head/body markup from populateBody in an html element; an empty buffer still
     * yields that element.
     */
    private String createHtml(StringBuffer body) {
    StringBuilder html = new StringBuilder();
        Html.HTML.open(html);
        Html.append(html, body);
        Html.HTML.close(html);
        return html.toString();
}
}
