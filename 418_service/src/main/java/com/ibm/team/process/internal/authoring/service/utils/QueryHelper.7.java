package com.ibm.team.process.internal.authoring.service.utils;
import com.ibm.team.process.internal.authoring.common.model.IQueryResult;
import com.ibm.team.process.internal.authoring.common.model.QueryResultModel;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.views.AttachmentView;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Static helpers that build SPARQL queries against the JFS storage areas and turn the result
 * bindings into attachment views, URLs, language maps or string properties. Every query method
 * frees its response in a finally block once one was obtained.
 */
public class QueryHelper
{
    /**
     * Keys are the property names createSparql accepts. Values are the predicates written into the
     * query for them. Static and shared by all callers.
     */
    private static final Map<String, String> sysPropToIndexPropMap = new HashMap<String, String>();

    /**
     * Queries the JFS server for the list of {@link AttachmentView} objects
     * that represent the attachments for the specified model resource owner.
     * The model resources that meet the criteria monitor in the specified
     * version of the attachment and return.
     *
     * @param ownerURI
     *            The URI of the model resource that owns the attachments. It
     *            must not be <code>null</code>.
     * @param path
     *            The path of the attachment. The path must not be <code>null</code>.
     * @param jfsClient
     *            The {@link AbstractProcessAuthoringJfsClient JFS client} that
     *            to use to query the JFS server. It must not be <code>null</code>.
     * @param modifiedSince
     *            Use this version of the attachments.
     * @param maxWaitSeconds
     *            The maximum number of seconds the query should wait for the
     *            server to index the attachments.
     * @param getAll
     *            If <code>true</code> the method will return all attachments
     *            that meet criteria. If <code>false</code> the method will
     *            return only one attachment - in case of the multiple attachments
     *            meeting criteria one will be chosen arbitrary.
     * @return A list of {@link AttachmentView attachment views}. It is possible
     *         that the list is empty.
     * @throws ProcessAuthoringException
     */
    public static List<AttachmentView> getAttachmentViews(String ownerURI,
        String path, AbstractProcessAuthoringJfsClient jfsClient,
        String modifiedSince, int maxWaitSeconds, boolean getAll)
        throws ProcessAuthoringException
    {
        String SPARQL_GET_ATTACHMENT_CONTENT =
            new StringBuilder("PREFIX jtp: <")
                .append("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/").append(">\n")
                .append("PREFIX dc: <").append("http://purl.org/dc/terms/")
                .append(">\n")
                .append("SELECT ?resource ?content\n")
                .append("WHERE {\n")
                .append(" ?resource dc:isPartOf <")
                .append(jfsClient.getAttachmentStorageURL()).append('>').append(".\n")
                .append(" ?resource jtp:owner <").append(encodeIri(ownerURI)).append('>').append(".\n")
                .append(" ?resource jtp:content ?content").append(".\n")
                // escape the path so it stays inside the quoted literal
                .append(" ?resource jtp:path '")
                .append(path == null ? null : path.replace("\\", "\\\\").replace("'", "\\'"))
                .append('\'')
                .append("\n}").toString();

        HttpResponse queryResponse = null;
        try
        {
            queryResponse = jfsClient.runSparqlQuery(SPARQL_GET_ATTACHMENT_CONTENT,
                modifiedSince, maxWaitSeconds);

            // Only 200 counts as success. For any other status, the response body becomes the
            // exception message.
            if (queryResponse.getStatusLine().getStatusCode() == 200)
            {
                HttpEntity entity = queryResponse.getEntity();
                // Reads the whole result as UTF-8 before parsing.
                String xml = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
                QueryResultModel model = new QueryResultModel();
                // A parse failure is returned rather than thrown, so it is checked and wrapped
                // here.
                Exception ex = model.initialize(xml);
                if (ex != null)
                {
                    throw new ProcessAuthoringException(ex);
                }

                IQueryResult.IFeed resultFeed = model.getFeed();

                List<IQueryResult.IResultEntry> entries = resultFeed.getEntries();
                if (entries.size() > 0)
                {
                    ArrayList<AttachmentView> views = new ArrayList<AttachmentView>();

                    for (IQueryResult.IResultEntry entry : entries)
                    {
                        AttachmentView view = new AttachmentView();
                        // The path is fixed in the query and is not selected, so every view
                        // carries the caller's path rather than a bound value.
                        view.setPath(path);
                        view.setOwnerURI(ownerURI);

                        List<IQueryResult.IBinding> bindings = entry.getBindings();
                        for (IQueryResult.IBinding binding : bindings)
                        {
                            String name = binding.getName();
                            if (name != null)
                            {
                                // These names must match the SELECT variables in the query;
                                // renaming one side without the other silently leaves fields
                                // unset. Bindings with any other name are ignored.
                                if (name.equals("content")) //$NON-NLS-1$
                                {
                                    view.setContentURI(binding.getUri());
                                }
                                else if (name.equals("resource")) //$NON-NLS-1$
                                {
                                    view.setUri(binding.getUri());
                                }
                            }
                        }

                        if (getAll)
                        {
                            views.add(view);
                        }
                        else
                        {
                            // With getAll false, only the first row is returned, wrapped in an
                            // immutable single-element list. The finally block still finalizes the
                            // response.
                            return Collections.singletonList(view);
                        }
                    }

                    return views;
                }
            }
            else
            {
                String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8"); //$NON-NLS-1$
                throw new ProcessAuthoringException(msg);
            }

        }
        catch (Exception e)
        {
            // Rethrows ProcessAuthoringException unchanged so it is not wrapped twice. Any other
            // exception, including runtime ones, is wrapped.
            if (e instanceof ProcessAuthoringException)
            {
                throw (ProcessAuthoringException) e;
            }

            throw new ProcessAuthoringException(e);
        }
        finally
        {
            if (queryResponse != null)
            {
                // An exception thrown here propagates and takes the place of any return value or
                // exception from the try block.
                jfsClient.finalizeResponse(queryResponse);
            }
        }

        // Reached only on a 200 response with no rows. The empty list is immutable, unlike the
        // ArrayList returned when rows exist.
        return Collections.emptyList();
    }

    /**
     * Builds the SPARQL query to retrieve attachments for the given owner.
     *
     * @param ownerURI the resource URI of the model element that owns the
     *        attachments.
     * @param jfsClient the {@link AbstractProcessAuthoringJfsClient JFS client}
     * @return The SPARQL query
     */
    public static String getAttachmentsByOwnerQuery(String ownerURI,
            AbstractProcessAuthoringJfsClient jfsClient)
    {
        // Every pattern is required, not OPTIONAL, so an attachment lacking any of path, content,
        // size, created date, creator or service is not returned.
        String sparql =
            new StringBuilder("PREFIX jtp: <")
                .append("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/").append(">\n")
                .append("PREFIX dc: <").append("http://purl.org/dc/terms/")
                .append(">\n")
                .append("SELECT ?resource ?content ?path ?size ?date ?creator ?service\n")
                .append("WHERE {\n")
                .append(" ?resource dc:isPartOf <")
                .append(jfsClient.getAttachmentStorageURL()).append('>').append(".\n")
                .append(" ?resource jtp:path ?path")
                .append(".\n ?resource jtp:content ?content")
                .append(".\n ?resource jtp:owner <").append(encodeIri(ownerURI)).append('>')
                .append(".\n ?resource jtp:size ?size")
                .append(".\n ?resource dc:created ?date")
                .append(".\n ?resource dc:creator ?creator")
                .append(".\n ?resource jtp:service ?service")
                .append("\n}").toString();
        return sparql;
    }

    /**
     * Queries the JFS server for the list of {@link AttachmentView} objects
     * that represent the attachments for the specified model resource owner.
     * The model resources that meet the criteria monitor in the specified
     * version of the attachment and return.
     *
     * @param ownerURI
     *            The URI of the model resource that owns the attachments. It
     *            must not be <code>null</code>.
     * @param jfsClient
     *            The {@link AbstractProcessAuthoringJfsClient JFS client} that
     *            to use to query the JFS server. It must not be <code>null</code>.
     * @param modifiedSince
     *            Use this version of the attachments.
     * @param maxWaitSeconds
     *            The maximum number of seconds the query should wait for the
     *            server to index the attachments.
     * @param getAll
     *            If <code>true</code> the method will return all attachments
     *            that meet criteria. If <code>false</code> the method will
     *            return only one attachment - in case of the multiple attachments
     *            meeting criteria one will be chosen arbitrary.
     * @return A list of {@link AttachmentView attachment views}. It is possible
     *         that the list is empty.
     * @throws ProcessAuthoringException
     */
    public static List<AttachmentView> getAttachmentViewsByOwner(String ownerURI,
        AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince,
        int maxWaitSeconds, boolean getAll)
        throws ProcessAuthoringException
    {
        // Same text as getAttachmentsByOwnerQuery; keep both in step. Every pattern is required,
        // so an attachment lacking size, created date, creator or service does not match.
        String SPARQL_GET_ATTACHMENT_CONTENT =
            new StringBuilder("PREFIX jtp: <")
                .append("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/").append(">\n")
                .append("PREFIX dc: <").append("http://purl.org/dc/terms/")
                .append(">\n")
                .append("SELECT ?resource ?content ?path ?size ?date ?creator ?service\n")
                .append("WHERE {\n")
                .append(" ?resource dc:isPartOf <")
                .append(jfsClient.getAttachmentStorageURL()).append('>').append(".\n")
                .append(" ?resource jtp:path ?path")
                .append(".\n ?resource jtp:content ?content")
                .append(".\n ?resource jtp:owner <").append(encodeIri(ownerURI)).append('>')
                .append(".\n ?resource jtp:size ?size")
                .append(".\n ?resource dc:created ?date")
                .append(".\n ?resource dc:creator ?creator")
                .append(".\n ?resource jtp:service ?service")
                .append("\n}").toString();

        HttpResponse queryResponse = null;
        try
        {
            queryResponse = jfsClient.runSparqlQuery(SPARQL_GET_ATTACHMENT_CONTENT,
                modifiedSince, maxWaitSeconds);

            if (queryResponse.getStatusLine().getStatusCode() == 200)
            {
                HttpEntity entity = queryResponse.getEntity();
                String xml = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
                QueryResultModel model = new QueryResultModel();
                Exception ex = model.initialize(xml);
                if (ex != null)
                {
                    throw new ProcessAuthoringException(ex);
                }

                IQueryResult.IFeed resultFeed = model.getFeed();

                List<IQueryResult.IResultEntry> entries = resultFeed.getEntries();
                if (entries.size() > 0)
                {
                    ArrayList<AttachmentView> views = new ArrayList<AttachmentView>();

                    for (IQueryResult.IResultEntry entry : entries)
                    {
                        AttachmentView view = new AttachmentView();
                        view.setOwnerURI(ownerURI);

                        List<IQueryResult.IBinding> bindings = entry.getBindings();
                        for (IQueryResult.IBinding binding : bindings)
                        {
                            String name = binding.getName();
                            if (name != null)
                            {
                                // These names must match the SELECT variables in the query;
                                // renaming one side without the other silently leaves fields
                                // unset. Bindings with any other name are ignored.
                                if (name.equals("content")) //$NON-NLS-1$
                                {
                                    view.setContentURI(binding.getUri());
                                }
                                else if (name.equals("resource")) //$NON-NLS-1$
                                {
                                    view.setUri(binding.getUri());
                                }
                                else if (name.equals("path")) //$NON-NLS-1$
                                {
                                    // Path, size, date and service are read as literals. Resource,
                                    // content and creator are read as URIs.
                                    view.setPath(binding.getLexicalValue());
                                }
                                else if (name.equals("size")) //$NON-NLS-1$
                                {
                                    view.setSize(binding.getLexicalValue());
                                }
                                else if (name.equals("date")) //$NON-NLS-1$
                                {
                                    view.setDate(binding.getLexicalValue());
                                }
                                else if (name.equals("creator")) //$NON-NLS-1$
                                {
                                    view.setCreator(binding.getUri());
                                }
                                else if (name.equals("service")) //$NON-NLS-1$
                                {
                                    view.setService(binding.getLexicalValue());
                                }
                            }
                        }

                        if (getAll)
                        {
                            views.add(view);
                        }
                        else
                        {
                            // With getAll false, only the first row is returned, wrapped in an
                            // immutable single-element list. The finally block still finalizes the
                            // response.
                            return Collections.singletonList(view);
                        }
                    }

                    return views;
                }
            }
            else
            {
                String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8"); //$NON-NLS-1$
                throw new ProcessAuthoringException(msg);
            }

        }
        catch (Exception e)
        {
            if (e instanceof ProcessAuthoringException)
            {
                throw (ProcessAuthoringException) e;
            }

            throw new ProcessAuthoringException(e);
        }
        finally
        {
            if (queryResponse != null)
            {
                // Exceptions from finalizing are swallowed here, so they cannot replace the result
                // or the exception already leaving the try block. The other methods let them
                // propagate.
                try
                {
                    jfsClient.finalizeResponse(queryResponse);
                }
                catch (Exception e)
                {
                    // Consume any exceptions.
                }
            }
        }

        // Reached only on a 200 response with no rows. The empty list is immutable, unlike the
        // ArrayList returned when rows exist.
        return Collections.emptyList();
    }

    /**
     * Queries the JFS server to get the URL of the description model resource
     * for the given owner. The query is executed with respect to the specified
     * version of the resource.
     *
     * @param ownerURL
     *            The URL of the resource that owns the description. It must not
     *            be <code>null</code>.
     * @param jfsClient
     *            The {@link AbstractProcessAuthoringJfsClient JFS client} to
     *            use. It must not be <code>null</code>.
     * @param modifiedSince
     *            Use this version of the description model resource.
     *
     * @return The URL of the description model resource for the given owner if
     *         one is found, or <code>null</code> otherwise.
     * @throws ProcessAuthoringException
     */
    public static String getProcessDescriptionURL(String ownerURL,
        AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince, boolean includeArchived)
            throws ProcessAuthoringException
    {
        // When archived resources are excluded, this keeps rows whose jtp:archived is unbound or
        // equals the literal 'false'. The leading dot separates it from the OPTIONAL group.
        String filter = includeArchived ? "" : ".\n FILTER ( !bound(?archived) || ?archived = 'false' ) ";
    	String SPARQL_GET_DESCRIPTION =
            new StringBuilder("PREFIX jtp: <")
                .append("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/").append(">\n")
                .append("PREFIX dc: <").append("http://purl.org/dc/terms/")
                .append(">\n")
                .append("SELECT ?resource\n")
                .append("WHERE {\n")
                .append(" ?resource jtp:owner <").append(encodeIri(ownerURL)).append('>').append(".\n")
                .append(" ?resource dc:isPartOf <").append(
                jfsClient.getProcessDescriptionStorageURL()).append('>').append(".\n")
                .append(" ?resource dc:created ?created")
                .append(".\n OPTIONAL { ?resource jtp:archived ?archived } ")
                .append(filter)
                .append("\n}")
                .append("\nORDER BY DESC(?created)")
                .toString();

        HttpResponse queryResponse = null;
        try
        {
            // A null version falls back to the If-Modified-Since header of the current request, if
            // there is one.
            if (modifiedSince == null)
            {
                modifiedSince = jfsClient.getRequest() == null ? null :
                    jfsClient.getRequest().getHeader("If-Modified-Since"); //$NON-NLS-1$
            }

            // Passes -1 as the wait time.
            queryResponse = jfsClient.runSparqlQuery(SPARQL_GET_DESCRIPTION, modifiedSince, -1);

            if (queryResponse.getStatusLine().getStatusCode() == 200)
            {
                HttpEntity entity = queryResponse.getEntity();
                String xml = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
                QueryResultModel model = new QueryResultModel();
                Exception ex = model.initialize(xml);
                if (ex != null)
                {
                    throw new ProcessAuthoringException(ex);
                }

                IQueryResult.IFeed resultFeed = model.getFeed();

                List<IQueryResult.IResultEntry> entries = resultFeed.getEntries();
                if (entries.size() > 0)
                {
                    for (IQueryResult.IResultEntry entry : entries)
                    {
                        List<IQueryResult.IBinding> bindings = entry.getBindings();
                        for (IQueryResult.IBinding binding : bindings)
                        {
                            String name = binding.getName();
                            if (name != null)
                            {
                                // Returns on the first resource binding. Because of the ORDER BY
                                // in the query, this is the newest match. If no row has one, the
                                // method falls through and returns null.
                                if (name.equals("resource")) //$NON-NLS-1$
                                {
                                    return binding.getUri();
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8"); //$NON-NLS-1$
                throw new ProcessAuthoringException(msg);
            }

        }
        catch (Exception e)
        {
            if (e instanceof ProcessAuthoringException)
            {
                throw (ProcessAuthoringException) e;
            }

            throw new ProcessAuthoringException(e);
        }
        finally
        {
            if (queryResponse != null)
            {
                jfsClient.finalizeResponse(queryResponse);
            }
        }

        return null;
    }

    /**
     * Keeps the older signature; archived descriptions are included.
     */
    public static String getProcessDescriptionURL(String ownerURL,
            AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince)
                throws ProcessAuthoringException
    {
    	return getProcessDescriptionURL(ownerURL, jfsClient, modifiedSince, true);
    }

    /**
     * Queries the JFS server for the URLs of the text content model resources
     * owned by the specified model resource, and for each of these text content
     * model resources it retrieves the language of its string resource entries
     * property.
     *
     * @param modelResourceURL
     *            The model resource URL. It must not be <code>null</code>.
     * @param jfsClient
     *            The {@link AbstractProcessAuthoringJfsClient JFS client} to
     *            use. It must not be <code>null</code>.
     * @return A map that contains the operation results. The keys
     *         represent the content language, the values the URLs of the
     *         corresponding text content model resources. It may be empty, but
     *         it must not be <code>null</code>.
     * @throws ProcessAuthoringException
     */
    public static Map<String, String> getLanguageToTextContentResourceUrlMap(
            String modelResourceURL,
            AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException
    {
        String SPARQL_GET_TEXT_CONTENT_RESOURCE_URL =
            new StringBuilder("PREFIX jtp: <")
                .append("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/").append(">\n")
                .append("PREFIX dc: <").append("http://purl.org/dc/terms/")
                .append(">\n")
                .append("SELECT ?resource ?language\n")
                .append("WHERE {\n")
                .append(" ?resource jtp:owner <").append(encodeIri(modelResourceURL)).append('>')
                .append(".\n ?resource dc:language ?language")
                .append(".\n ?resource dc:isPartOf <").append(
                    jfsClient.getTextContentStorageURL()).append('>')
                .append("\n}")
                .toString();

        HttpResponse queryResponse = null;
        try
        {
            // Always passes a null version. This method does not use the request's
            // If-Modified-Since header, unlike getAllTextContentResourceURLs.
            queryResponse = jfsClient.runSparqlQuery(
                SPARQL_GET_TEXT_CONTENT_RESOURCE_URL, null);

            if (queryResponse.getStatusLine().getStatusCode() == 200)
            {
                Map<String, String> map = new HashMap<String, String>();
                HttpEntity entity = queryResponse.getEntity();
                String xml = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
                QueryResultModel model = new QueryResultModel();
                Exception ex = model.initialize(xml);
                if (ex != null)
                {
                    throw new ProcessAuthoringException(ex);
                }

                IQueryResult.IFeed resultFeed = model.getFeed();

                List<IQueryResult.IResultEntry> entries = resultFeed.getEntries();
                if (entries.size() > 0)
                {
                    for (IQueryResult.IResultEntry entry : entries)
                    {
                        String uri = null;
                        String lang = null;

                        List<IQueryResult.IBinding> bindings = entry.getBindings();
                        for (IQueryResult.IBinding binding : bindings)
                        {
                            String name = binding.getName();
                            if (name != null)
                            {
                                if (name.equals("resource")) //$NON-NLS-1$
                                {
                                    uri = binding.getUri();
                                }
                                else if (name.equals("language")) //$NON-NLS-1$
                                {
                                    lang = binding.getLexicalValue();
                                }
                            }
                        }

                        // Rows missing either the resource or the language are skipped. Two
                        // resources with the same language leave only the later one in the map.
                        if (uri != null && lang != null)
                        {
                            map.put(lang, uri);
                        }
                    }
                }

                return map;
            }
            else
            {
                String msg = EntityUtils.toString(queryResponse.getEntity(),
                    "UTF-8"); //$NON-NLS-1$
                throw new ProcessAuthoringException(msg);
            }

        }
        catch (Exception e)
        {
            if (e instanceof ProcessAuthoringException)
            {
                throw (ProcessAuthoringException) e;
            }

            throw new ProcessAuthoringException(e);
        }
        finally
        {
            if (queryResponse != null)
            {
                jfsClient.finalizeResponse(queryResponse);
            }
        }
    }

    /**
    * Builds the SPARQL query to retrieve the text content resources for the
    * given owner.
    *
    * @param modelResourceURL the resource URI of the model element that owns
    *        the text content.
    * @param jfsClient the {@link AbstractProcessAuthoringJfsClient JFS client}
    * @return The SPARQL query
    */
   public static String getAllTextContentResourceURLsQuery(String modelResourceURL,
           AbstractProcessAuthoringJfsClient jfsClient)
   {
       String sparql =
           new StringBuilder("PREFIX jtp: <")
               .append("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/").append(">\n")
               .append("PREFIX dc: <").append("http://purl.org/dc/terms/")
               .append(">\n")
               .append("SELECT ?resource\n")
               .append("WHERE {\n")
               .append(" ?resource jtp:owner <").append(encodeIri(modelResourceURL)).append('>').append(".\n")
               .append(" ?resource dc:isPartOf <").append(
                   jfsClient.getTextContentStorageURL()).append('>').append("\n}")
                   .toString();

        return sparql;
   }

    /**
     * Queries the JFS server for the list of the URLs of the content model
     * resources owned by the specified model resource.
     *
     * @param modelResourceURL
     *            The model resource URL. It must not be <code>null</code>.
     * @param jfsClient
     *            The {@link AbstractProcessAuthoringJfsClient JFS client} to
     *            use. It must not be <code>null</code>.
     * @return A mutable list of all the URLs of the text content model
     *         resources. The list may be empty, but it must not be
     *         <code>null</code>.
     * @throws ProcessAuthoringException
     * @see getAllTextContentResourceURLsQuery
     */
    public static List<String> getAllTextContentResourceURLs(
            String modelResourceURL,
            AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException
    {
        String SPARQL_GET_TEXT_CONTENT_RESOURCE_URL =
            new StringBuilder("PREFIX jtp: <")
                .append("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/").append(">\n")
                .append("PREFIX dc: <").append("http://purl.org/dc/terms/")
                .append(">\n")
                .append("SELECT ?resource\n")
                .append("WHERE {\n")
                .append(" ?resource jtp:owner <").append(encodeIri(modelResourceURL)).append('>')
                .append(".\n ?resource dc:isPartOf <").append(
                    jfsClient.getTextContentStorageURL()).append('>')
                .append("\n}")
                .toString();

        HttpResponse queryResponse = null;
        try
        {
            // Uses the current request's If-Modified-Since header as the version, or null when
            // there is no request.
            String modifiedSince = jfsClient.getRequest() == null ? null :
                    jfsClient.getRequest().getHeader("If-Modified-Since"); //$NON-NLS-1$
            queryResponse = jfsClient.runSparqlQuery(
                SPARQL_GET_TEXT_CONTENT_RESOURCE_URL, modifiedSince);

            if (queryResponse.getStatusLine().getStatusCode() == 200)
            {
                List<String> urlList = new ArrayList<String>();
                HttpEntity entity = queryResponse.getEntity();
                String xml = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
                QueryResultModel model = new QueryResultModel();
                Exception ex = model.initialize(xml);
                if (ex != null)
                {
                    throw new ProcessAuthoringException(ex);
                }

                IQueryResult.IFeed resultFeed = model.getFeed();

                List<IQueryResult.IResultEntry> entries = resultFeed.getEntries();
                if (entries.size() > 0)
                {
                    for (IQueryResult.IResultEntry entry : entries)
                    {
                        List<IQueryResult.IBinding> bindings = entry.getBindings();
                        for (IQueryResult.IBinding binding : bindings)
                        {
                            String name = binding.getName();
                            if (name != null && name.equals("resource")) //$NON-NLS-1$
                            {
                                urlList.add(binding.getUri());
                            }
                        }
                    }
                }

                // A new ArrayList, so callers may modify it. It is empty when no rows matched.
                return urlList;
            }
            else
            {
                String msg = EntityUtils.toString(queryResponse.getEntity(),
                    "UTF-8"); //$NON-NLS-1$
                throw new ProcessAuthoringException(msg);
            }

        }
        catch (Exception e)
        {
            if (e instanceof ProcessAuthoringException)
            {
                throw (ProcessAuthoringException) e;
            }

            throw new ProcessAuthoringException(e);
        }
        finally
        {
            if (queryResponse != null)
            {
                jfsClient.finalizeResponse(queryResponse);
            }
        }
    }

    /**
     * Queries the JFS server for the string resources that are part of the
     * specified collection of the text content model resources. These string
     * resources are returned in a map format.
     *
     * @param textContentResourceURLs
     *            The set of corresponding text content model resource URLs. It
     *            must not be <code>null</code>.
     * @param jfsClient
     *            The {@link AbstractProcessAuthoringJfsClient JFS client}. It
     *            must not be <code>null</code>.
     * @return A map in which the keys are the URLs of text content
     *         model resources and the mapped values are the properties that
     *         represent the corresponding properties resource string entries.
     *         The map must not be <code>null</code>.
     * @throws ProcessAuthoringException
     */
    public static Map<String, Properties> getStringResources(
            Collection<String> textContentResourceURLs,
            AbstractProcessAuthoringJfsClient jfsClient)
                throws ProcessAuthoringException
    {
        StringBuilder filter = new StringBuilder();
        int count = 0;
        // Joins one string comparison per URL with ||. For URLs a and b the filter is
        // STR(?resource) = 'a' || STR(?resource) = 'b'. The URLs are compared as string literals,
        // which is why they are quote-escaped and not IRI-encoded.
        for (String uri : textContentResourceURLs)
        {
            if (count > 0)
            {
                filter.append(" || "); //$NON-NLS-1$
            }

            // escape the URI so it stays inside the quoted literal
            filter.append("STR(?resource) = '") //$NON-NLS-1$
                .append(uri == null ? null : uri.replace("\\", "\\\\").replace("'", "\\'"))
                .append("'"); //$NON-NLS-1$
            ++count;
        }

        String sparql = "PREFIX dc: <"
                + "http://purl.org/dc/terms/"
                + ">\nPREFIX jtp: <"
                + "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"
                + ">\nSELECT ?resource ?identifier ?description\n" //$NON-NLS-1$
                + "WHERE {\n" //$NON-NLS-1$
                + " ?resource jtp:nls ?nls.\n" //$NON-NLS-1$
                + " ?nls jtp:entry ?entry.\n" //$NON-NLS-1$
                + " ?entry dc:identifier ?identifier.\n" //$NON-NLS-1$
                + " ?entry dc:description ?description.\n" //$NON-NLS-1$
                + " FILTER ( (${uri-filter}) )\n" //$NON-NLS-1$
                + '}';
        // The placeholder is replaced only after the whole filter is built, so the literal text
        // ${uri-filter} must stay exactly as written in the template above.
        sparql = sparql.replace("${uri-filter}", filter.toString()); //$NON-NLS-1$

        HttpResponse queryResponse = null;
        try
        {
            String modifiedSince = jfsClient.getRequest() == null ? null
                    : jfsClient.getRequest().getHeader("If-Modified-Since"); //$NON-NLS-1$
            queryResponse = jfsClient.runSparqlQuery(sparql, modifiedSince);

            if (queryResponse.getStatusLine().getStatusCode() == 200)
            {
                Map<String, Properties> stringResources = new HashMap<String, Properties>();

                HttpEntity entity = queryResponse.getEntity();
                String xml = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
                QueryResultModel model = new QueryResultModel();
                Exception ex = model.initialize(xml);
                if (ex != null)
                {
                    throw new ProcessAuthoringException(ex);
                }

                IQueryResult.IFeed resultFeed = model.getFeed();

                List<IQueryResult.IResultEntry> entries = resultFeed.getEntries();
                if (entries.size() > 0)
                {
                    // Declared outside the row loop, so a row without a resource binding files its
                    // entry under the previous row's URI. If no earlier row had one, the key is
                    // null, which HashMap accepts.
                    String uri = null;
                    for (IQueryResult.IResultEntry entry : entries)
                    {
                        List<IQueryResult.IBinding> bindings = entry.getBindings();
                        String identifier = null;
                        String description = null;
                        for (IQueryResult.IBinding binding : bindings)
                        {
                            String name = binding.getName();
                            if (name != null)
                            {
                                if (name.equals("identifier")) //$NON-NLS-1$
                                {
                                    identifier = binding.getLexicalValue();
                                }
                                else if (name.equals("description")) //$NON-NLS-1$
                                {
                                    description = binding.getLexicalValue();
                                }
                                else if (name.equals("resource")) //$NON-NLS-1$
                                {
                                    uri = binding.getUri();
                                }
                            }
                        }

                        // Rows without an identifier are dropped. A missing description is stored
                        // as an empty string. A repeated identifier for the same resource
                        // overwrites the earlier value.
                        if (identifier != null)
                        {
                            if (description == null)
                            {
                                description = ""; //$NON-NLS-1$
                            }

                            // Creates one Properties per resource URL on first sight, then adds
                            // further entries to it.
                            if (stringResources.get(uri) == null)
                            {
                                Properties props = new Properties();
                                props.put(identifier, description);
                                stringResources.put(uri, props);
                            }
                            else
                            {
                                Properties props = stringResources.get(uri);
                                props.put(identifier, description);
                            }
                        }
                    }
                }

                return stringResources;
            }
            else
            {
                String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8"); //$NON-NLS-1$
                throw new ProcessAuthoringException(msg);
            }
        }
        catch (Exception e)
        {
            if (e instanceof ProcessAuthoringException)
            {
                throw (ProcessAuthoringException) e;
            }

            throw new ProcessAuthoringException(e);
        }
        finally
        {
            if (queryResponse != null)
            {
                jfsClient.finalizeResponse(queryResponse);
            }
        }

    }

    // Create a SPARQL query for the given system properties and resource URIs
    private static String createSparql(String[] properties,
            Collection<String> uriCollection)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("PREFIX dc: <").append("http://purl.org/dc/terms/").append(">\n") //$NON-NLS-1$ //$NON-NLS-2$
            .append("PREFIX rdf: <").append("http://www.w3.org/1999/02/22-rdf-syntax-ns#").append(">\n") //$NON-NLS-1$ //$NON-NLS-2$
            .append("PREFIX jazz: <").append("http://galbenia.net/xmlns/foundation/1.0/").append(">\n") //$NON-NLS-1$ //$NON-NLS-2$
            .append("SELECT ?resource"); //$NON-NLS-1$

        StringBuilder afterWhere = new StringBuilder();

        for (String prop : properties)
        {
            // We need to make sure the property is mapped to a JFS
            // index property
            String indexProp = sysPropToIndexPropMap.get(prop);
            // Fails with IllegalArgumentException, before any query text is used, for a property
            // that is not a key in sysPropToIndexPropMap.
            if (indexProp == null)
            {
                throw new IllegalArgumentException(new StringBuilder("Invalid property: ").append(prop).toString()); //$NON-NLS-1$
            }

            sb.append(" ?").append(prop);
            // OPTIONAL, so a resource lacking this property is still returned with the variable
            // unbound.
            afterWhere.append("OPTIONAL { ?resource ").append(indexProp) //$NON-NLS-1$
                .append(" ?").append(prop).append(" }.\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        sb.append("\nWHERE {\n").append(afterWhere).append("FILTER ( "); //$NON-NLS-1$ //$NON-NLS-2$

        int curr = 0;
        int max = uriCollection.size();
        for (String uri : uriCollection)
        {
            sb.append("?resource = <").append(encodeIri(uri)).append('>'); //$NON-NLS-1$
            ++curr;
            // Puts || only between terms, not after the last one. Three URIs give three
            // comparisons joined by two || operators.
            if (curr < max)
            {
                sb.append(" || "); //$NON-NLS-1$
            }
        }

        sb.append(" ).\n").append('}');
        return sb.toString();
    }

    // Percent-encode the characters that may not appear inside a SPARQL IRI reference
    private static String encodeIri(String uri)
    {
        // A null URI is passed through as null, and StringBuilder.append then writes the text
        // "null" into the query.
        if (uri == null)
        {
            return null;
        }

        StringBuilder sb = new StringBuilder(uri.length());
        for (int i = 0; i < uri.length(); i++)
        {
            char c = uri.charAt(i);
            // Percent-encodes space, every control character and the characters < > " { } | ^ `
            // and backslash, so the IRI cannot be closed early or made invalid. Each becomes a
            // percent sign and two uppercase hex digits: a space (0x20) becomes %20 and '<' (0x3C)
            // becomes %3C. All other characters, including non-ASCII ones, are copied unchanged.
            if (c <= 0x20 || "<>\"{}|^`\\".indexOf(c) >= 0) //$NON-NLS-1$
            {
                sb.append(String.format("%%%02X", (int) c)); //$NON-NLS-1$
            }
            else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
