/*
 * Runs SPARQL queries through an AbstractProcessAuthoringJfsClient and turns the returned result
 * feeds into security-context URIs, ownership hierarchies or yes/no answers about sharing. Each
 * query method follows the same sequence: build the query text with resource URIs escaped by
 * toIriContent, forward any If-Modified-Since header from the client's current request, run the
 * query, and reject any status other than 200. It then parses the body into a QueryResultModel,
 * reads the bindings by variable name, and releases the response through finalizeResponse in a
 * finally block. getAssociationURLQuery only builds its query text and leaves running it to the
 * caller.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.process.internal.authoring.common.model.IQueryResult.IBinding;
import com.ibm.team.process.internal.authoring.common.model.IQueryResult.IFeed;
import com.ibm.team.process.internal.authoring.common.model.IQueryResult.IResultEntry;
import com.ibm.team.process.internal.authoring.common.model.QueryResultModel;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.views.HierarchyView;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/*
 * Builds SPARQL queries against storage and reads the results, covering security contexts,
 * practice and attachment hierarchies, and shared-state checks.
 */
public class QueryHelper {

    /**
     * Returns a map from each resource URI in uris to its stored security-context URI, built from
     * all result rows. Resources without a stored context are simply absent from the map. The
     * non-empty result is a new HashMap, while the no-match result is the immutable
     * Collections.emptyMap(), so callers must not try to add to an empty answer.
     */
    public static Map<String, String> getSavedSecurityContexts(Collection<String> uris, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
        // Selects both ?resource and ?securityContext so that each result row pairs a resource
        // with its context. The FILTER body comes from toUriFilter(uris) and restricts the match
        // to the requested resources.
        StringBuilder sparql = new StringBuilder("PREFIX jtp: <") //$NON-NLS-1$
                .append("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/").append(">\n") //$NON-NLS-1$ //$NON-NLS-2$
                .append("PREFIX dc: <").append("http://purl.org/dc/terms/").append(">\n") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .append("SELECT ?resource ?securityContext\n") //$NON-NLS-1$
                .append("WHERE {\n") //$NON-NLS-1$
                .append(" ?resource jtp:security-context ?securityContext") //$NON-NLS-1$
                .append(".\n") //$NON-NLS-1$
                .append(" FILTER ( ") //$NON-NLS-1$
                .append(toUriFilter(uris)).append(" )\n") //$NON-NLS-1$
                .append('}');
        // Starts as null so that the finally block releases a response only if runSparqlQuery
        // actually returned one.
        HttpResponse response = null;
        try {
        	// Copies the If-Modified-Since header from the client's current incoming request, if
        	// there is a request, so the query carries the same condition. Without a request the
        	// header value passed on is null.
        	String headerValue = jfsClient.getRequest() != null ? jfsClient.getRequest().getHeader("If-Modified-Since") : null; //$NON-NLS-1$
            // This method passes HttpMethod.POST explicitly, while the single-resource methods
            // below use the two-argument runSparqlQuery overload.
            response = jfsClient.runSparqlQuery(sparql.toString(), headerValue, HttpConstants.HttpMethod.POST);
            int resultCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 becomes a ProcessAuthoringException whose message is the
            // response body read as UTF-8. The finally block still releases the response.
            if (resultCode != HttpStatus.SC_OK) {
                throw new ProcessAuthoringException(EntityUtils.toString(response.getEntity(), "UTF-8")); //$NON-NLS-1$
            }
            HttpEntity entity = response.getEntity();
            QueryResultModel queryResultModel = new QueryResultModel();
            String entityContent = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
            // initialize reports a parse failure by returning the exception rather than throwing
            // it, so a non-null value must be wrapped and thrown here.
            Exception ex = queryResultModel.initialize(entityContent);
            if (ex != null) {
                throw new ProcessAuthoringException(ex);
            }
            IFeed feed = queryResultModel.getFeed();
            if (feed != null) {
                Map<String, String> result = new HashMap<String, String>();
                List<IResultEntry> resultEntries = feed.getEntries();
                if (resultEntries.size() > 0) {
                    // Every row is processed, unlike the single-resource methods, which read only
                    // the first row.
                    for (IResultEntry resultEntry : resultEntries) {
                        List<IBinding> bindings = resultEntry.getBindings();
                        String resourceUri = null;
                        String securityContextUri = null;
                        // Bindings are matched by variable name, so their order within a row does
                        // not matter; bindings with a null name or any other name are ignored.
                        for (IBinding binding : bindings) {
                            String name = binding.getName();
                            if (name != null) {
                                if (name.equals("securityContext")) { //$NON-NLS-1$
                                    securityContextUri = binding.getUri();
                                } else if (name.equals("resource")) { //$NON-NLS-1$
                                    resourceUri = binding.getUri();
                                }
                            }
                        }
                        // A row missing either binding is skipped. If two rows name the same
                        // resource, the later row's context overwrites the earlier one in the
                        // HashMap.
                        if (resourceUri != null && securityContextUri != null) {
                            result.put(resourceUri, securityContextUri);
                        }
                    }
                }
                // Also covers a feed whose rows were all skipped, so every empty answer is the
                // same immutable instance.
                if (result.isEmpty()) {
                    return Collections.emptyMap();
                }
                return result;
            }
        } catch (URISyntaxException e) {
            throw new ProcessAuthoringException(e);
        }
        catch (IOException e) {
            throw new ProcessAuthoringException(e);
        } finally {
            if (response != null) {
                try {
                    // Failures while releasing the response are swallowed so they cannot replace
                    // the value being returned or an exception already in flight.
                    jfsClient.finalizeResponse(response);
                }
                catch (Exception ignored) {
                    // nothing to do
                }
            }
        }
        // Reached only when the parsed model has no feed.
        return Collections.emptyMap();
    }

    /**
     * Looks up the security context stored for the single resource source. Returns null when the
     * feed is missing, has no rows, or its first row has no securityContext binding.
     */
    public static String getSavedSecurityContext(String source, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
        // Compares ?resource against the source URI directly, after toIriContent escapes it so
        // that characters such as '>' or a space cannot end the IRI early.
        StringBuilder sparql = new StringBuilder("PREFIX jtp: <") //$NON-NLS-1$
                .append("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/").append(">\n") //$NON-NLS-1$ //$NON-NLS-2$
                .append("PREFIX dc: <").append("http://purl.org/dc/terms/").append(">\n") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .append("SELECT ?securityContext\n") //$NON-NLS-1$
                .append("WHERE {\n") //$NON-NLS-1$
                .append(" ?resource jtp:security-context ?securityContext") //$NON-NLS-1$
                .append(".\n") //$NON-NLS-1$
                .append(" FILTER ( ?resource = <") //$NON-NLS-1$
                .append(toIriContent(source)).append("> )\n") //$NON-NLS-1$
                .append('}');
        HttpResponse response = null;
        try {
        	String header = jfsClient.getRequest() != null ? jfsClient.getRequest().getHeader("If-Modified-Since") : null; //$NON-NLS-1$
            // Uses the two-argument overload, with no explicit HTTP method.
            response = jfsClient.runSparqlQuery(sparql.toString(), header);
            int resultCode = response.getStatusLine().getStatusCode();
            if (resultCode != HttpStatus.SC_OK) {
                throw new ProcessAuthoringException(EntityUtils.toString(response.getEntity(), "UTF-8")); //$NON-NLS-1$
            }
            HttpEntity entity = response.getEntity();
            QueryResultModel queryResultModel = new QueryResultModel();
            String entityContent = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
            Exception ex = queryResultModel.initialize(entityContent);
            if (ex != null) {
                throw new ProcessAuthoringException(ex);
            }
            IFeed feed = queryResultModel.getFeed();
            if (feed != null) {
                List<IResultEntry> resultEntries = feed.getEntries();
                if (resultEntries.size() > 0) {
                    // Only the first row is read; any further rows for the same resource are
                    // ignored.
                    IResultEntry resultEntry = resultEntries.get(0);
                    List<IBinding> bindings = resultEntry.getBindings();
                    for (IBinding binding : bindings) {
                        String name = binding.getName();
                        if (name != null) {
                            if (name.equals("securityContext")) { //$NON-NLS-1$
                                // Returns the URI of the first securityContext binding found in
                                // that row.
                                return binding.getUri();
                            }
                        }
                    }
                }
            }
        } catch (URISyntaxException e) {
            throw new ProcessAuthoringException(e);
        }
        catch (IOException e) {
            throw new ProcessAuthoringException(e);
        } finally {
            if (response != null) {
                try {
                    jfsClient.finalizeResponse(response);
                }
                catch (Exception ignored) {
                    // nothing to do
                }
            }
        }
        // Also reached when the feed is null, so callers cannot tell "no feed" apart from "no
        // match".
        return null;
    }

    /**
     * Resolves the chain of owners above a practice element stored under the client's
     * practice-element storage URL. The first-level owner is recorded as the practice, the second
     * as the process description and the third as the description owner, together with a shared
     * flag. Returns null when the query yields no rows.
     */
    public static HierarchyView getPracticeElementHierarchy(String source, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
        // For example, source "a b" becomes "<storage>/a%20b", where <storage> stands for
        // getPracticeElementStorageURL().
        String resourceUri = toIriContent(jfsClient.getPracticeElementStorageURL() + '/' + source);
        // The first UNION branch needs a full three-level owner chain and binds ?shared only if
        // the second-level owner has a jtp:shared value. The second branch matches when the direct
        // owner is shared 'true' and binds only ?owner and ?shared. Both branches also require the
        // resource to be dc:isPartOf the storage URL.
        final String SPARQL_GET_HIERARCHY =
                "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
                        "PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
                        "SELECT ?owner ?owner2 ?owner3 ?shared\n" + //$NON-NLS-1$
                        "WHERE {{\n" + //$NON-NLS-1$
                        " ?resource jtp:owner ?owner.\n" + //$NON-NLS-1$
                        " ?owner jtp:owner ?owner2.\n" + //$NON-NLS-1$
                        " ?owner2 jtp:owner ?owner3.\n" + //$NON-NLS-1$
                        " OPTIONAL { ?owner2 jtp:shared ?shared }.\n" + //$NON-NLS-1$
                        " ?resource dc:isPartOf <" + jfsClient.getPracticeElementStorageURL() + '>' + ".\n" + //$NON-NLS-1$//$NON-NLS-2$ 
                        " FILTER ( ?resource = <" + resourceUri + "> )\n" + //$NON-NLS-1$//$NON-NLS-2$ 
                        "} UNION {\n" + //$NON-NLS-1$
                        " ?resource jtp:owner ?owner" + //$NON-NLS-1$
                        ".\n" + //$NON-NLS-1$
                        " ?owner jtp:shared ?shared" + //$NON-NLS-1$
                        ".\n" + //$NON-NLS-1$
                        " ?owner jtp:shared 'true'" + //$NON-NLS-1$
                        ".\n" + //$NON-NLS-1$
                        " ?resource dc:isPartOf <" + jfsClient.getPracticeElementStorageURL() + '>' + ".\n" + //$NON-NLS-1$//$NON-NLS-2$
                        " FILTER ( ?resource = <" + resourceUri + "> )\n" + //$NON-NLS-1$//$NON-NLS-2$
                        "}}"; //$NON-NLS-1$
        HttpResponse response = null;
        try {
        	String header = jfsClient.getRequest() != null ? jfsClient.getRequest().getHeader("If-Modified-Since") : null; //$NON-NLS-1$
            response = jfsClient.runSparqlQuery(SPARQL_GET_HIERARCHY, header);
            int resultCode = response.getStatusLine().getStatusCode();
            if (resultCode != HttpStatus.SC_OK) {
                throw new ProcessAuthoringException(EntityUtils.toString(response.getEntity(), "UTF-8")); //$NON-NLS-1$
            }
            HttpEntity entity = response.getEntity();
            QueryResultModel queryResultModel = new QueryResultModel();
            String entityContent = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
            Exception ex = queryResultModel.initialize(entityContent);
            if (ex != null) {
                throw new ProcessAuthoringException(ex);
            }
            IFeed feed = queryResultModel.getFeed();
            if (feed != null) {
                List<IResultEntry> resultEntries = feed.getEntries();
                // Only the first row is used. If it comes from the second UNION branch, only the
                // practice and shared fields are set and the description fields stay unset.
                if (resultEntries.size() > 0) {
                    HierarchyView result = new HierarchyView();
                    IResultEntry resultEntry = resultEntries.get(0);
                    List<IBinding> bindings = resultEntry.getBindings();
                    for (IBinding binding : bindings) {
                        String name = binding.getName();
                        if (name != null) {
                            // The variable names map onto the hierarchy levels: owner to practice,
                            // owner2 to process description, and owner3 to description owner.
                            if (name.equals("owner")) { //$NON-NLS-1$
                                result.setPractice(binding.getUri());
                            } else if (name.equals("owner2")) { //$NON-NLS-1$
                                result.setProcessDescription(binding.getUri());
                            } else if (name.equals("owner3")) { //$NON-NLS-1$
                                result.setDescriptionOwner(binding.getUri());
                            } else if (name.equals("shared")) { //$NON-NLS-1$
                                // The shared flag is set only on the exact lexical value "true".
                                // Any other value leaves the HierarchyView at its default.
                                if (binding.getLexicalValue().equals("true")) { //$NON-NLS-1$
                                    result.setShared(true);
                                }
                            }
                        }
                    }
                    return result;
                }
            }
            // Returned for a missing feed as well as for a feed with no rows.
            return null;
        } catch (URISyntaxException e) {
            throw new ProcessAuthoringException(e);
        }
        catch (IOException e) {
            throw new ProcessAuthoringException(e);
        } finally {
            if (response != null) {
                try {
                    jfsClient.finalizeResponse(response);
                }
                catch (Exception ignored) {
                    // nothing to do
                }
            }
        }
    }

    /**
     * Works like getPracticeElementHierarchy but against the attachment storage URL. The same
     * three-level owner mapping applies, so an attachment's direct owner is reported through
     * setPractice.
     */
    public static HierarchyView getAttachmentHierarchy(String source, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
        // For example, source "x^y" becomes "<storage>/x%5Ey", where <storage> stands for
        // getAttachmentStorageURL().
        String resourceUri = toIriContent(jfsClient.getAttachmentStorageURL() + '/' + source);
        // This is the same two-branch query as the practice-element version, with the attachment
        // storage URL used in both the dc:isPartOf check and the FILTER.
        final String SPARQL_GET_HIERARCHY =
                "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
                        "PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
                        "SELECT ?owner ?owner2 ?owner3 ?shared\n" + //$NON-NLS-1$
                        "WHERE {{\n" + //$NON-NLS-1$
                        " ?resource jtp:owner ?owner.\n" + //$NON-NLS-1$
                        " ?owner jtp:owner ?owner2.\n" + //$NON-NLS-1$
                        " ?owner2 jtp:owner ?owner3.\n" + //$NON-NLS-1$
                        " OPTIONAL { ?owner2 jtp:shared ?shared }.\n" + //$NON-NLS-1$
                        " ?resource dc:isPartOf <" + jfsClient.getAttachmentStorageURL() + '>' + ".\n" + //$NON-NLS-1$//$NON-NLS-2$ 
                        " FILTER ( ?resource = <" + resourceUri + "> )\n" + //$NON-NLS-1$//$NON-NLS-2$ 
                        "} UNION {\n" + //$NON-NLS-1$
                        " ?resource jtp:owner ?owner" + //$NON-NLS-1$
                        ".\n" + //$NON-NLS-1$
                        " ?owner jtp:shared ?shared" + //$NON-NLS-1$
                        ".\n" + //$NON-NLS-1$
                        " ?owner jtp:shared 'true'" + //$NON-NLS-1$
                        ".\n" + //$NON-NLS-1$
                        " ?resource dc:isPartOf <" + jfsClient.getAttachmentStorageURL() + '>' + ".\n" + //$NON-NLS-1$//$NON-NLS-2$
                        " FILTER ( ?resource = <" + resourceUri + "> )\n" + //$NON-NLS-1$//$NON-NLS-2$
                        "}}"; //$NON-NLS-1$
        HttpResponse response = null;
        try {
        	String header = jfsClient.getRequest() != null ? jfsClient.getRequest().getHeader("If-Modified-Since") : null; //$NON-NLS-1$
            response = jfsClient.runSparqlQuery(SPARQL_GET_HIERARCHY, header);
            int resultCode = response.getStatusLine().getStatusCode();
            if (resultCode != HttpStatus.SC_OK) {
                throw new ProcessAuthoringException(EntityUtils.toString(response.getEntity(), "UTF-8")); //$NON-NLS-1$
            }
            HttpEntity entity = response.getEntity();
            QueryResultModel queryResultModel = new QueryResultModel();
            String entityContent = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
            Exception ex = queryResultModel.initialize(entityContent);
            if (ex != null) {
                throw new ProcessAuthoringException(ex);
            }
            IFeed feed = queryResultModel.getFeed();
            if (feed != null) {
                List<IResultEntry> resultEntries = feed.getEntries();
                // As in the practice-element version, only the first row is read, and a row from
                // the second branch leaves the description fields unset.
                if (resultEntries.size() > 0) {
                    HierarchyView result = new HierarchyView();
                    IResultEntry resultEntry = resultEntries.get(0);
                    List<IBinding> bindings = resultEntry.getBindings();
                    for (IBinding binding : bindings) {
                        String name = binding.getName();
                        if (name != null) {
                            if (name.equals("owner")) { //$NON-NLS-1$
                                result.setPractice(binding.getUri());
                            } else if (name.equals("owner2")) { //$NON-NLS-1$
                                result.setProcessDescription(binding.getUri());
                            } else if (name.equals("owner3")) { //$NON-NLS-1$
                                result.setDescriptionOwner(binding.getUri());
                            } else if (name.equals("shared")) { //$NON-NLS-1$
                                if (binding.getLexicalValue().equals("true")) { //$NON-NLS-1$
                                    result.setShared(true);
                                }
                            }
                        }
                    }
                    return result;
                }
            }
            // Null means the attachment was not found under the attachment storage URL with the
            // required owner chain or a shared direct owner.
            return null;
        } catch (URISyntaxException e) {
            throw new ProcessAuthoringException(e);
        }
        catch (IOException e) {
            throw new ProcessAuthoringException(e);
        } finally {
            if (response != null) {
                try {
                    jfsClient.finalizeResponse(response);
                }
                catch (Exception ignored) {
                    // nothing to do
                }
            }
        }
    }

    /**
     * Reports whether a practice element counts as shared. It is shared when its direct owner, or
     * its owner's owner, has jtp:shared 'true'.
     */
    public static boolean checkSharedForPracticeElement(String source, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
        String resourceUri = toIriContent(jfsClient.getPracticeElementStorageURL() + '/' + source);
        // The two UNION branches cover one owner level and two owner levels. The SELECT returns
        // only ?resource, because only the existence of a row matters.
        final String SPARQL_CHECK_SHARED_PRACTICE =
                "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
                        "PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
                        "SELECT ?resource\n" + //$NON-NLS-1$
                        "WHERE {{\n" + //$NON-NLS-1$
                        " ?resource jtp:owner ?owner.\n" + //$NON-NLS-1$
                        " ?owner jtp:shared 'true'.\n" + //$NON-NLS-1$
                        " ?resource dc:isPartOf <" + jfsClient.getPracticeElementStorageURL() + '>' + ".\n" + //$NON-NLS-1$//$NON-NLS-2$ 
                        " FILTER ( ?resource = <" + resourceUri + "> )\n" + //$NON-NLS-1$//$NON-NLS-2$ 
                        "} UNION {\n" + //$NON-NLS-1$
                        " ?resource jtp:owner ?owner" + //$NON-NLS-1$
                        ".\n" + //$NON-NLS-1$
                        " ?owner jtp:owner ?owner2" + //$NON-NLS-1$
                        ".\n" + //$NON-NLS-1$
                        " ?owner2 jtp:shared 'true'" + //$NON-NLS-1$
                        ".\n" + //$NON-NLS-1$
                        " ?resource dc:isPartOf <" + jfsClient.getPracticeElementStorageURL() + '>' + ".\n" + //$NON-NLS-1$//$NON-NLS-2$
                        " FILTER ( ?resource = <" + resourceUri + "> )\n" + //$NON-NLS-1$//$NON-NLS-2$
                        "}}"; //$NON-NLS-1$
        HttpResponse response = null;
        try {
        	String header = jfsClient.getRequest() != null ? jfsClient.getRequest().getHeader("If-Modified-Since") : null; //$NON-NLS-1$
            response = jfsClient.runSparqlQuery(SPARQL_CHECK_SHARED_PRACTICE, header);
            int resultCode = response.getStatusLine().getStatusCode();
            if (resultCode != HttpStatus.SC_OK) {
                throw new ProcessAuthoringException(EntityUtils.toString(response.getEntity(), "UTF-8")); //$NON-NLS-1$
            }
            HttpEntity entity = response.getEntity();
            QueryResultModel queryResultModel = new QueryResultModel();
            String entityContent = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
            Exception ex = queryResultModel.initialize(entityContent);
            if (ex != null) {
                throw new ProcessAuthoringException(ex);
            }
            IFeed feed = queryResultModel.getFeed();
            if (feed != null) {
                List<IResultEntry> resultEntries = feed.getEntries();
                // Any row at all means one of the branches matched; the content of the row is
                // never inspected.
                if (resultEntries.size() > 0) {
                    return true;
                }
            }
            // Covers a missing feed, an empty feed and a resource outside the practice-element
            // storage.
            return false;
        } catch (URISyntaxException e) {
            throw new ProcessAuthoringException(e);
        }
        catch (IOException e) {
            throw new ProcessAuthoringException(e);
        } finally {
            if (response != null) {
                try {
                    jfsClient.finalizeResponse(response);
                }
                catch (Exception ignored) {
                    // nothing to do
                }
            }
        }
    }

    /**
     * Reports whether a practice counts as shared. It is shared when the practice itself, or its
     * direct owner, has jtp:shared 'true'.
     */
    public static boolean checkSharedForPractice(String source, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
        String resourceUri = toIriContent(jfsClient.getPracticeStorageURL() + '/' + source);
        // Unlike the practice-element check, the first branch tests the resource itself rather
        // than its owner, so the check reaches one owner level less far up.
        final String SPARQL_CHECK_SHARED_PRACTICE =
                "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
                        "PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
                        "SELECT ?resource\n" + //$NON-NLS-1$
                        "WHERE {{\n" + //$NON-NLS-1$
                        " ?resource jtp:shared 'true'.\n" + //$NON-NLS-1$
                        " ?resource dc:isPartOf <" + jfsClient.getPracticeStorageURL() + '>' + ".\n" + //$NON-NLS-1$//$NON-NLS-2$ 
                        " FILTER ( ?resource = <" + resourceUri + "> )\n" + //$NON-NLS-1$//$NON-NLS-2$ 
                        "} UNION {\n" + //$NON-NLS-1$
                        " ?resource jtp:owner ?owner" + //$NON-NLS-1$
                        ".\n" + //$NON-NLS-1$
                        " ?owner jtp:shared 'true'" + //$NON-NLS-1$
                        ".\n" + //$NON-NLS-1$
                        " ?resource dc:isPartOf <" + jfsClient.getPracticeStorageURL() + '>' + ".\n" + //$NON-NLS-1$//$NON-NLS-2$
                        " FILTER ( ?resource = <" + resourceUri + "> )\n" + //$NON-NLS-1$//$NON-NLS-2$
                        "}}"; //$NON-NLS-1$
        HttpResponse response = null;
        try {
        	String header = jfsClient.getRequest() != null ? jfsClient.getRequest().getHeader("If-Modified-Since") : null; //$NON-NLS-1$
            response = jfsClient.runSparqlQuery(SPARQL_CHECK_SHARED_PRACTICE, header);
            int resultCode = response.getStatusLine().getStatusCode();
            if (resultCode != HttpStatus.SC_OK) {
                throw new ProcessAuthoringException(EntityUtils.toString(response.getEntity(), "UTF-8")); //$NON-NLS-1$
            }
            HttpEntity entity = response.getEntity();
            QueryResultModel queryResultModel = new QueryResultModel();
            String entityContent = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
            Exception ex = queryResultModel.initialize(entityContent);
            if (ex != null) {
                throw new ProcessAuthoringException(ex);
            }
            IFeed feed = queryResultModel.getFeed();
            if (feed != null) {
                List<IResultEntry> resultEntries = feed.getEntries();
                if (resultEntries.size() > 0) {
                    return true;
                }
            }
            // False when neither the practice nor its owner is marked shared 'true', or the
            // practice is not under getPracticeStorageURL().
            return false;
        } catch (URISyntaxException e) {
            throw new ProcessAuthoringException(e);
        }
        catch (IOException e) {
            throw new ProcessAuthoringException(e);
        } finally {
            if (response != null) {
                try {
                    jfsClient.finalizeResponse(response);
                }
                catch (Exception ignored) {
                    // nothing to do
                }
            }
        }
    }

    /**
     * Reports whether an attachment counts as shared, using the same one-level or two-level owner
     * test as checkSharedForPracticeElement but against attachment storage.
     */
    public static boolean checkSharedForAttachment(String source, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
        String resourceUri = toIriContent(jfsClient.getAttachmentStorageURL() + '/' + source);
        // The second branch names its intermediate owner ?owner1 rather than ?owner; SPARQL
        // variables are scoped per branch, so the name makes no difference to the match.
        final String SPARQL_CHECK_SHARED_ATTACHMENT =
                "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + //$NON-NLS-1$
                        "PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
                        "SELECT ?resource\n" + //$NON-NLS-1$
                        "WHERE {{\n" + //$NON-NLS-1$
                        " ?resource jtp:owner ?owner.\n" + //$NON-NLS-1$
                        " ?owner jtp:shared 'true'.\n" + //$NON-NLS-1$
                        " ?resource dc:isPartOf <" + jfsClient.getAttachmentStorageURL() + '>' + ".\n" + //$NON-NLS-1$//$NON-NLS-2$ 
                        " FILTER ( ?resource = <" + resourceUri + "> )\n" + //$NON-NLS-1$//$NON-NLS-2$ 
                        "} UNION {\n" + //$NON-NLS-1$
                        " ?resource jtp:owner ?owner1" + //$NON-NLS-1$
                        ".\n" + //$NON-NLS-1$
                        " ?owner1 jtp:owner ?owner2" + //$NON-NLS-1$
                        ".\n" + //$NON-NLS-1$
                        " ?owner2 jtp:shared 'true'" + //$NON-NLS-1$
                        ".\n" + //$NON-NLS-1$
                        " ?resource dc:isPartOf <" + jfsClient.getAttachmentStorageURL() + '>' + ".\n" + //$NON-NLS-1$//$NON-NLS-2$
                        " FILTER ( ?resource = <" + resourceUri + "> )\n" + //$NON-NLS-1$//$NON-NLS-2$
                        "}}"; //$NON-NLS-1$
        HttpResponse response = null;
        try {
        	String header = jfsClient.getRequest() != null ? jfsClient.getRequest().getHeader("If-Modified-Since") : null; //$NON-NLS-1$
            response = jfsClient.runSparqlQuery(SPARQL_CHECK_SHARED_ATTACHMENT, header);
            int resultCode = response.getStatusLine().getStatusCode();
            if (resultCode != HttpStatus.SC_OK) {
                throw new ProcessAuthoringException(EntityUtils.toString(response.getEntity(), "UTF-8")); //$NON-NLS-1$
            }
            HttpEntity entity = response.getEntity();
            QueryResultModel queryResultModel = new QueryResultModel();
            String entityContent = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
            Exception ex = queryResultModel.initialize(entityContent);
            if (ex != null) {
                throw new ProcessAuthoringException(ex);
            }
            IFeed feed = queryResultModel.getFeed();
            if (feed != null) {
                List<IResultEntry> resultEntries = feed.getEntries();
                // As with the other checks, the presence of one row is enough to answer true.
                if (resultEntries.size() > 0) {
                    return true;
                }
            }
            return false;
        } catch (URISyntaxException e) {
            throw new ProcessAuthoringException(e);
        }
        catch (IOException e) {
            throw new ProcessAuthoringException(e);
        } finally {
            if (response != null) {
                try {
                    jfsClient.finalizeResponse(response);
                }
                catch (Exception ignored) {
                    // nothing to do
                }
            }
        }
    }

    /**
     * Builds, but does not run, a query for the association resources whose jtp:source is the
     * given source and which belong to the association storage URL. The caller runs it and
     * releases the response.
     */
    public static String getAssociationURLQuery(String source, AbstractProcessAuthoringJfsClient jfsClient) {
        // source first goes through the client's URI converter into its storage form and is then
        // escaped with toIriContent. The association storage URL is appended as it is, without
        // escaping.
        StringBuilder sparql =
        new StringBuilder("PREFIX jtp: <") //$NON-NLS-1$
                .append("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/").append(">\n") //$NON-NLS-1$ //$NON-NLS-2$
                .append("PREFIX dc: <").append("http://purl.org/dc/terms/").append(">\n") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .append("SELECT ?resource\n") //$NON-NLS-1$
                .append("WHERE {\n ?resource jtp:source <") //$NON-NLS-1$
                .append(toIriContent(jfsClient.getURIConverter().toStorageURI(source))).append('>').append(".\n") //$NON-NLS-1$
                .append(" ?resource dc:isPartOf <").append(jfsClient.getAssociationStorageURL()).append('>') //$NON-NLS-1$
                .append("\n") //$NON-NLS-1$
                .append("}") //$NON-NLS-1$
        ;
        // The result ends with a closing brace and contains only the SELECT of ?resource.
        return sparql.toString();
    }

    /**
     * Escapes a value for use between '<' and '>' in a SPARQL IRI by percent-encoding every
     * character that cannot appear there. All other characters, including letters, '%', '/' and
     * non-ASCII characters, are copied through unchanged.
     */
    private static String toIriContent(Object value) {
        // String.valueOf turns a null value into the text "null" rather than failing, so a null
        // source ends up as a literal path segment.
        String uri = String.valueOf(value);
        // The initial capacity is the input length, which is exact when nothing needs escaping;
        // the builder grows when escapes add characters.
        StringBuilder sb = new StringBuilder(uri.length());
        for (int i = 0; i < uri.length(); i++) {
            char c = uri.charAt(i);
            // Encodes every character at or below 0x20, which covers the control characters and
            // space, plus the listed delimiter characters. For example, space becomes %20, '<'
            // becomes %3C and '|' becomes %7C.
            if (c <= 0x20 || "<>\"{}|^`\\".indexOf(c) >= 0) { //$NON-NLS-1$
                // %02X produces two uppercase hex digits for every character selected here,
                // because all of them are below 0x80.
                sb.append('%').append(String.format("%02X", Integer.valueOf(c))); //$NON-NLS-1$
            } else {
                sb.append(c);
            }
        }
        // For example, the input "a b<c" yields "a%20b%3Cc".
        return sb.toString();
    }
}
