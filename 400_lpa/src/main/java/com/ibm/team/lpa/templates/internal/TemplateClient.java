/*
 * Reads and writes templates in a remote storage area over HTTP: create posts, update puts, and
 * delete first finds the matching stored template, then sends a DELETE for it. Reads run a
 * conditional SPARQL query for template URIs, follow every result page, map each URI to its
 * storage URL, then fetch and parse each template's XML. Permanent templates bundled as classpath
 * resources can be added, with localized keys converted when a properties resource exists. Results
 * are sorted by their position in Template.TEMPLATE_ORDER. A static last-modified helper, shared
 * by all instances, is updated by create and delete responses and passed as the condition of every
 * read query.
 */
package com.ibm.team.lpa.templates.internal;

import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.query.results.IQueryResults;
import com.ibm.team.jfs.app.query.results.QueryResult;
import com.ibm.team.jfs.app.util.ErrorUtils;
import com.ibm.team.lpa.clients.LastModifiedHelper;
import com.ibm.team.lpa.common.LpaParams;
import com.ibm.team.lpa.common.jfs.clients.AbstractResourceClient;
import com.ibm.team.lpa.common.jfs.clients.QueryClient;
import com.ibm.team.lpa.common.util.LoggingConcerns;
import com.ibm.team.lpa.common.util.ServerRenameUtil;
import com.ibm.team.lpa.common.util.XmlUtil;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class TemplateClient extends AbstractResourceClient {

    /**
     * Static, so every instance records into and reads from the same last-modified value;
     * getTemplates passes it to the conditional query.
     */
    private static LastModifiedHelper _lastModifiedHelper = new LastModifiedHelper();

    /**
     * Runs the first SPARQL query and also fetches each further result page in getTemplateUris.
     */
    private final QueryClient _queryClient = new QueryClient();

    public TemplateClient(HttpParams params, HttpContext context) {
    }

    public String getStorageUrl(HttpParams params, HttpContext context, String resourceName) {
        // Joins the storage area URL and the resource name with one slash, e.g. area "A" and name
        // "t1" give "A/t1"; mapFrontsideUrlToStorageUrl relies on this.
        return new StringBuilder().append(LpaParams.getTemplateStorageAreaUrl(params, context)).append("/").append(resourceName).toString();
    }

    public String getPostUrl(HttpParams params, HttpContext context) {
        return LpaParams.getTemplateStorageAreaUrl(params, context);
    }

    public HttpResponse createTemplate(Template template, HttpParams params, HttpContext context) throws HttpException, IOException {
        // Validation runs before any request is built.
        template.validate();
        HttpPost post = createPostRequest(params, context, template);
        HttpResponse resp = execute(post, context, _bufferedResponseHandler);
        // The last-modified value is recorded before the status is checked, so an error response
        // is recorded too.
        _lastModifiedHelper.update(resp);
        if (200 != resp.getStatusLine().getStatusCode()) {
            // Any status other than 200, including other 2xx codes, goes to ErrorUtils.
            ErrorUtils.handleErrorResponse(resp, null);
        }
        return resp;
    }

    public HttpResponse deleteTemplate(String id, HttpParams params, HttpContext context) throws HttpException, IOException {
        // Searches only stored templates (no permanent ones, null locale) and matches either the
        // resource name or the id; only the first match is deleted.
        for (Template curTemplate : getTemplates(params, context, null, false)) {
            if (curTemplate.getResourceName().equals(id) || curTemplate.getId().equals(id)) {
                HttpDelete delete = createDeleteRequest(params, context, curTemplate);
                HttpResponse resp = execute(delete, context, _bufferedResponseHandler);
                _lastModifiedHelper.update(resp);
                if (200 != resp.getStatusLine().getStatusCode()) {
                    ErrorUtils.handleErrorResponse(resp, null);
                }
                return resp;
            }
        }
        // When nothing matches, no request is sent and a built 200 OK response is returned, so an
        // unknown id reports success.
        return new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, 200, "OK"));
    }

    public HttpResponse updateTemplate(Template template, HttpParams params, HttpContext context) throws HttpException, IOException {
        template.validate();
        HttpPut put = createPutRequest(params, context, template);
        // Unlike create and delete, the status is not checked here and the last-modified helper is
        // not updated.
        HttpResponse resp = execute(put, context, _bufferedResponseHandler);
        return resp;
    }

    public Template getTemplate(String id, HttpParams params, HttpContext context, Locale locale) throws HttpException, IOException {
        // Includes permanent templates and matches only on resource name, not id; returns null
        // when none matches.
        for (Template curTemplate : getTemplates(params, context, locale, true)) {
            if (curTemplate.getResourceName().equals(id)) {
                return curTemplate;
            }
        }
        return null;
    }

    /**
     * Every binding in the WHERE block is required, so a resource lacking any one of these
     * properties is not returned; getTemplateUris reads only ?uri.
     */
    protected String getTemplatesSparql(HttpParams params) {
        StringBuilder sparql = new StringBuilder();
        sparql.append("PREFIX dc: <http://purl.org/dc/terms/> \n");
        sparql.append("PREFIX jfs: <http://galbenia.net/xmlns/foundation/1.0/> \n");
        sparql.append("SELECT ?uri ?format ?creator ?modified ?created ?etag ?context\n");
        sparql.append("WHERE { \n");
        // The collection URL is passed through ServerRenameUtil.getJpiUrl before it goes into the
        // query.
        sparql.append(" ?uri dc:isPartOf <").append(ServerRenameUtil.getInstance().getJpiUrl(LpaParams.getTemplateFrontsideUrl(params))).append(">; \n");
        sparql.append(" jfs:etag ?etag; \n");
        sparql.append(" jfs:resourceContext ?context; \n");
        sparql.append(" dc:format ?format; \n");
        sparql.append(" dc:creator ?creator; \n");
        sparql.append(" dc:created ?created; \n");
        sparql.append(" dc:modified ?modified. \n");
        sparql.append("}");
        return sparql.toString();
    }

    public List<Template> getTemplates(HttpParams params, HttpContext context, Locale locale, boolean includePermanent) throws HttpException, IOException {
        List<Template> templates = new ArrayList<Template>();
        // The query is conditional on the shared last-modified value.
        IQueryResults result = _queryClient.executeConditionalSparql(getTemplatesSparql(params), context, _lastModifiedHelper.getLastModified());

        for (String templateFsUri : getTemplateUris(result, context)) {
            // Each URI is mapped to its public form first, because mapFrontsideUrlToStorageUrl
            // requires the frontside URL prefix.
            templateFsUri = ServerRenameUtil.getInstance().getPublicUri(templateFsUri);
            URI templateUri = URI.create(mapFrontsideUrlToStorageUrl(params, context, templateFsUri));
            HttpGet request = new HttpGet(templateUri);
            request.addHeader("Cache-Control", "x-lpa-max-stale, x-lpa-local, x-lpa-shared");
            HttpResponse response = null;
            try {
                response = getHttpClient(context).execute(request, context);
                // Non-200 responses are skipped without logging; parse errors are logged and
                // skipped, while an IOException propagates.
                if (response.getStatusLine().getStatusCode() == 200) {
                    templates.add(Template.create(XmlUtil.parse(response.getEntity().getContent())));
                }
            } catch (TransformerException e) {
                LoggingConcerns.TEMPLATES.error(new Object[] { e });
            } catch (ParserConfigurationException e) {
                LoggingConcerns.TEMPLATES.error(new Object[] { e });
            } catch (SAXException e) {
                LoggingConcerns.TEMPLATES.error(new Object[] { e });
            } finally {
                // Runs even when parsing throws; response is still null if execute itself threw.
                HttpResponseUtil.finalize(response);
            }
        }

        if (includePermanent) {
            for (String id : Template.PERMANENT_TEMPLATES) {
                try {
                    Document templateXml = XmlUtil.parse(getClass().getResourceAsStream(Template.getFilesystemPath(id)));
                    // Key conversion happens only when a properties resource exists for this id;
                    // otherwise the raw XML is used.
                    if (getClass().getResourceAsStream(Template.getPropertiesPath(id)) != null) {
                        XmlUtil.convertNLSKeys(templateXml, this, id, locale, Template.getFilesystemDir(id));
                    }
                    templates.add(Template.create(templateXml));
                } catch (TransformerException e) {
                    LoggingConcerns.TEMPLATES.error(new Object[] { e });
                } catch (ParserConfigurationException e) {
                    LoggingConcerns.TEMPLATES.error(new Object[] { e });
                } catch (SAXException e) {
                    LoggingConcerns.TEMPLATES.error(new Object[] { e });
                }
            }
        }

        // Orders by index in TEMPLATE_ORDER; ids not listed get Integer.MAX_VALUE and sort last.
        // With order {"a","b"} and ids x, b, a the result is a, b, x. Collections.sort is stable,
        // so equal indexes keep fetch order, stored before permanent.
        Collections.sort(templates, new Comparator<Template>() {
            public int compare(Template t1, Template t2) {
                int index1 = indexOf(t1);
                int index2 = indexOf(t2);
                if (index1 == index2) {
                    return 0;
                } else {
                    // Compares instead of subtracting, since index1 - index2 overflows when one
                    // index is Integer.MAX_VALUE.
                    return index1 < index2 ? -1 : 1;
                }
            }

            private int indexOf(Template t) {
                for (int i = 0; i < Template.TEMPLATE_ORDER.length; i++) {
                    if (Template.TEMPLATE_ORDER[i].equals(t.getId())) {
                        return i;
                    }
                }
                return Integer.MAX_VALUE;
            }
        });

        return templates;
    }

    /**
     * Collects the uri binding of every entry on every page, following NEXT links until none is
     * left; entries without a uri binding are skipped, and null results give an empty list.
     */
    private List<String> getTemplateUris(IQueryResults queryResults, HttpContext context) throws IOException {
        List<String> templates = new ArrayList<String>();
        while (queryResults != null) {
            for (QueryResult entry : queryResults) {
                QueryResult.Binding binding = entry.getBindings().get("uri");
                if (binding != null) {
                    templates.add(binding.getValue());
                }
            }
            String nextPage = queryResults.getLink(IQueryResults.LinkType.NEXT);
            if (nextPage == null) {
                queryResults = null;
            } else {
                queryResults = _queryClient.getResultsForPage(nextPage, context);
            }
        }
        return templates;
    }

    private String mapFrontsideUrlToStorageUrl(HttpParams params, HttpContext context, String frontsideUrl) {
        if (!frontsideUrl.startsWith(LpaParams.getTemplateFrontsideUrl(params))) {
            // This unchecked exception is not caught in getTemplates, so one URI outside the area
            // ends the whole read.
            throw new IllegalArgumentException("frontsideUrl must begin with the frontside URL for the storage area");
        }

        // The extra character skipped is the separating slash: frontside "F" and URL "F/t1" give
        // "t1", which becomes storage URL "S/t1" for area "S".
        return getStorageUrl(params, context, frontsideUrl.substring(LpaParams.getTemplateFrontsideUrl(params).length() + 1));
    }

}
