package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.jfs.app.http.util.DateUtil;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.process.internal.authoring.common.model.IQueryResult;
import com.ibm.team.process.internal.authoring.common.model.QueryResultModel;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.views.ElementView;
import com.ibm.team.process.internal.authoring.service.ProcessAuthoringService;

import java.io.IOException;
import java.net.URISyntaxException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

public class QueryHelper
{
    /**
     *  Query to retrieve the url of the resource whose rmc guid matches the one passed if any.
     * 
     * @param rmcGuid - the guid of the resource we are checking
     * @param jfsClient - the client used to run the query
     * @return the url of the matching resource, or null if there is none
     */
    public static String getRmcResourceUrl(String rmcGuid, AbstractProcessAuthoringJfsClient jfsClient)
        throws ProcessAuthoringException
    {
        // Escape the guid so it cannot end the SPARQL string literal
        String escapedGuid = rmcGuid == null ? null : rmcGuid.replace("\\", "\\\\").replace("'", "\\'");
        final String SPARQL_GET_RMC_RESOURCE =
            "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + 
            "PREFIX dc: <http://purl.org/dc/terms/>\n" +
            "SELECT ?resource ?fieldId ?fieldData\n" +
            "WHERE {\n" +
            " ?resource jtp:fields ?fields.\n" +
            " ?fields jtp:field ?field.\n" +
            " ?field dc:identifier ?fieldId.\n" + 
            " ?field dc:description ?fieldData.\n" + 
            " FILTER ( ?fieldId = 'rmc.guid' && ?fieldData= '" + escapedGuid + "' )" +
            "\n}";
        
        HttpResponse result = null;
        try
        {
            String modifiedSince = null;
            if ( jfsClient.getRequest() != null)
            {
            	modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since");
            }
            // The two-argument runSparqlQuery is used here, unlike the paged lookups, which pass a
            // page size.
            result = jfsClient.runSparqlQuery(SPARQL_GET_RMC_RESOURCE, modifiedSince);
            if ( result.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
                HttpEntity resultEntity = result.getEntity();		
                
                QueryResultModel model = new QueryResultModel();
                String string = org.apache.http.util.EntityUtils.toString(resultEntity, "UTF-8");
                Exception exception = model.initialize(string);
                if (exception != null)
                {
                    throw new ProcessAuthoringException(exception);
                }
                IQueryResult.IFeed feed = model.getFeed();
                if ( feed != null)
                {					
                    List<IQueryResult.IResultEntry> resultEntries = feed.getEntries();
                    if (resultEntries.size() > 0)
                    {
                        for (IQueryResult.IResultEntry entry : resultEntries)
                        {
                        	List<IQueryResult.IBinding> bindings = entry.getBindings();
                            for (IQueryResult.IBinding binding : bindings)
                            {
                                // Look for the resourceUrl
                                String name = binding.getName();
                                if ( name != null && name.equals("resource"))
                                {
                                	// Returns the first "resource" binding found, in entry order;
                                	// any further matches are ignored.
                                	return binding.getUri();
                                }
                            }
                        }
                    }
                }
            }
            else
            {
            	// The error body is read here, before the finally block hands the response to
            	// finalizeResponse.
            	throw new ProcessAuthoringException(org.apache.http.util.EntityUtils.toString( result.getEntity(), "UTF-8" ) );
            }
        }
        catch ( URISyntaxException e )
        {
            // Only URISyntaxException and IOException are wrapped here; a
            // ProcessAuthoringException thrown above passes through unchanged.
            throw new ProcessAuthoringException(e);
        }
        catch ( IOException e )
        {
            throw new ProcessAuthoringException(e);        	
        }
        finally
        {
            if (result != null)
            {
                try
                {
                	// Cleanup errors are swallowed so they cannot replace the found uri or an
                	// exception already being thrown.
                	jfsClient.finalizeResponse( result);
                }
                catch (Exception e)
                {
                    // Ignore any cleanup errors
                }		
            }
        }    	
        // Also reached on a 200 response with no feed, no entries or no "resource" binding.
        return null;
    }
    

    /**
     *  Query to retrieve the process descriptions uris, if any, with a matching owner uri.
     * 
     * @param ownerUrl - the owner from which to find the process description
     * @param jfsClient - the client with the process descriptions storage area url
     * @param ifModifiedSince - 'if modified since' date
     * 
     * @return the process descriptions matching the query in this method.
     */
    public static List<String> getProcessDescriptionURLs(String ownerUrl, AbstractProcessAuthoringJfsClient jfsClient, String ifModifiedSince )
        throws ProcessAuthoringException
    {
        final String SPARQL_GET_DESCRIPTION =
            "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + 
            "PREFIX dc: <http://purl.org/dc/terms/>\n" +
            "SELECT ?resource\n" +
            "WHERE {\n" +
            " ?resource jtp:owner <" + encodeIri(ownerUrl) + ">" +
            ".\n ?resource dc:isPartOf <" + jfsClient.getProcessDescriptionStorageURL() + ">" +
            "\n}";

        HttpResponse result = null;
        ArrayList<String> uriList = new ArrayList<String>();
        try
        {
        	// Use the request's if modified since if the client did not specify a value
        	if ( ifModifiedSince == null)
        	{
        		if ( jfsClient.getRequest() != null)
        		{
        			ifModifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since");
        		}
        	}
            result = jfsClient.runSparqlQuery(SPARQL_GET_DESCRIPTION, ifModifiedSince, -1);
            if ( result.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
            {
                throw new ProcessAuthoringException(org.apache.http.util.EntityUtils.toString( result.getEntity(), "UTF-8" ) );
            }

            HttpEntity resultEntity = result.getEntity();			
            String responseBody =  org.apache.http.util.EntityUtils.toString( resultEntity, "UTF-8" );

            QueryResultModel model = new QueryResultModel();
            Exception exception = model.initialize(responseBody);
            if (exception != null)
            {
                throw new ProcessAuthoringException(exception);
            }
            

            IQueryResult.IFeed resultFeed = model.getFeed();
            List<IQueryResult.IResultEntry> resultEntries = resultFeed.getEntries();
            if (resultEntries.size() > 0)
            {
                for (IQueryResult.IResultEntry entry : resultEntries)
                {
                    List<IQueryResult.IBinding> bindings = entry.getBindings();
                    for (IQueryResult.IBinding binding : bindings)
                    {
                        // Look for the resources
                        String name = binding.getName();
                        if ( name != null)
                        {
                            if ( name.equals("resource"))
                            {
                                // Every "resource" binding is collected, so an entry holding
                                // several adds each of them, and duplicates are kept.
                                uriList.add(binding.getUri());
                            }
                        }
                    }
                }
            }
        }
        catch ( Exception e)
        {
        	// don't mask process authoring exceptions with new process authoring exceptions
        	if ( e instanceof ProcessAuthoringException)
        	{
        		throw (ProcessAuthoringException)e;
        	}
            throw new ProcessAuthoringException(e);        	
        }
        finally
        {
            if (result != null)
            {
                // Not guarded like the cleanup in getRmcResourceUrl: an exception from
                // finalizeResponse propagates and replaces any exception already being thrown.
                jfsClient.finalizeResponse( result);
            }
        }
        if (uriList.isEmpty())
        {
            // Collections.emptyList() is immutable, so callers must copy the result before adding
            // to it. A non-empty result is the mutable ArrayList.
            return Collections.emptyList();
        }
        return uriList;
    }
    
	
    /**
     * Builds the query that retrieves the uri's of process descriptions without an owner.
     *  
     *  @param jfsClient - the client with the process descriptions storage area url
     *  @return the SPARQL query
     */
    public static String getProcessDescriptionsWithoutOwnerQuery(AbstractProcessAuthoringJfsClient jfsClient )
    {
        // Get the resources that have no owner, include any process descriptions that belong to an unknown user
        final String unknownUsers = "http://nowhere/_s-FZcOh2EeCwo4PeSc8iNQ";
        
        final String SPARQL_GET_DESCRIPTION_RESOURCES_WITHOUT_OWNER_OR_UNKNOWN =
            "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + 
            "PREFIX dc: <http://purl.org/dc/terms/>\n" +
            "SELECT ?resource ?modified ?owner\n" +
            "WHERE {\n" +
            " ?resource dc:isPartOf <" + jfsClient.getProcessDescriptionStorageURL() + ">"  +
            ".\n ?resource dc:modified ?modified" +
            ".\n OPTIONAL { ?resource jtp:owner ?owner }" +
            ".\n FILTER ( !bound(?owner) || str(?owner) = '" + unknownUsers +  "' )" + // match unknown owner or no owner
            "\n}";
        
       // This is the same query text that getProcessDescriptionsWithoutOwner builds, so the two
       // must be edited together.
       return SPARQL_GET_DESCRIPTION_RESOURCES_WITHOUT_OWNER_OR_UNKNOWN;
        
    }
    
	
    /**
     * Query to retrieve the uri's of process descriptions without an owner, paged.
     *  
     *  @param jfsClient - the client with the process descriptions storage area url
     *  @param ifOlderThan - If 'ifOlderThan' > 0, then, if the process description is older than ifOlderThan
     *      					return the uri.
     *  @param pageSize - the page size of the query
     *
     */
	public static List<String> getProcessDescriptionsWithoutOwner(AbstractProcessAuthoringJfsClient jfsClient, long ifOlderThan, int pageSize )
     throws ProcessAuthoringException
    {
        // Get the resources that have no owner, include any process descriptions that belong to an unknown user
        final String unknownUsers = "http://nowhere/_s-FZcOh2EeCwo4PeSc8iNQ";
        
        final String SPARQL_GET_DESCRIPTION_RESOURCES_WITHOUT_OWNER_OR_UNKNOWN =
            "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + 
            "PREFIX dc: <http://purl.org/dc/terms/>\n" +
            "SELECT ?resource ?modified ?owner\n" +
            "WHERE {\n" +
            " ?resource dc:isPartOf <" + jfsClient.getProcessDescriptionStorageURL() + ">"  +
            ".\n ?resource dc:modified ?modified" +
            ".\n OPTIONAL { ?resource jtp:owner ?owner }" +
            ".\n FILTER ( !bound(?owner) || str(?owner) = '" + unknownUsers +  "' )" + // match unknown owner or no owner
            "\n}";
        
        HttpResponse result = null;
        ArrayList<String> uriList = new ArrayList<String>();
        try
        {
        	String ifModifiedSince = null;
        	if ( jfsClient.getRequest() != null)
        	{
        		ifModifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since"); 
        	}
            // The paged overload is used; pageSize limits how many rows the server returns for
            // this call.
            result = jfsClient.runSparqlQuery(SPARQL_GET_DESCRIPTION_RESOURCES_WITHOUT_OWNER_OR_UNKNOWN, pageSize, ifModifiedSince, HttpConstants.HttpMethod.GET, -1 );
            if ( result.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
            {
                throw new ProcessAuthoringException(EntityUtils.toString( result.getEntity(), "UTF-8" ) );
            }
            HttpEntity resultEntity = result.getEntity();			
            String responseBody =  EntityUtils.toString( resultEntity, "UTF-8" );

            QueryResultModel model = new QueryResultModel();
            Exception exception = model.initialize(responseBody);
            if (exception != null)
            {
                throw new ProcessAuthoringException(exception);
            }

            IQueryResult.IFeed resultFeed = model.getFeed();
            List<IQueryResult.IResultEntry> resultEntries = resultFeed.getEntries();
            if (resultEntries.size() > 0)
            {
            	long now = System.currentTimeMillis();
            	// The cutoff is in milliseconds, like Timestamp.getTime(). With now =
            	// 1,000,000,000,000 and ifOlderThan = 86,400,000 (one day) the cutoff is
            	// 999,913,600,000, and only resources modified at or before it are returned. With
            	// 0 the cutoff is now, so nearly every row passes; a negative value puts the
            	// cutoff in the future and every row passes.
            	long ifModifiedBefore = now - ifOlderThan;
            	
                for (IQueryResult.IResultEntry entry : resultEntries)
                {
                    List<IQueryResult.IBinding> bindings = entry.getBindings();
                    // uri and modified are reset for every entry; if an entry repeats a binding
                    // name, the last one wins.
                    String uri = null;
                    String modified = null;
                    for (IQueryResult.IBinding binding : bindings)
                    {
                        // Look for the resourceUrl
                        String name = binding.getName();
                        if ( name != null )
                        {
                        	if ( name.equals("resource"))
                        	{
                        		// The uri is read with getUri while modified is read with
                        		// getLexicalValue, matching the IRI and literal bindings of the
                        		// query.
                        		uri = binding.getUri();
                        	}
                        	else if ( name.equals("modified"))
                        	{
                        		modified = binding.getLexicalValue();
                        	}
                        }
                    }
                    // Only return the resource if it is older than ifOlderThan
                    Timestamp timestamp = parseTime(modified);
                    long modifiedTime = timestamp.getTime();
                    
                    // The age filter runs here in Java, after the server has already cut the
                    // result to pageSize rows, so a page can hold fewer than pageSize uris, or
                    // none, even when more old resources exist.
                    if ( modifiedTime <= ifModifiedBefore )
                      uriList.add(uri);
                }
            }
        }
        catch ( Exception e)
        {
        	// don't mask process authoring exceptions with new process authoring exceptions
        	if ( e instanceof ProcessAuthoringException)
        	{
        		throw (ProcessAuthoringException)e;
        	}
            throw new ProcessAuthoringException(e);        	
        }
        finally
        {
            if (result != null)
            {
                jfsClient.finalizeResponse( result);
            }
        }
        if (uriList.isEmpty())
        {
            return Collections.emptyList();
        }
        return uriList;
    }
   
    
    	
    /**
     *  Builds the query that retrieves the uri's of resources without an owner.
     *  
     *  @param storageAreaUri - the storage area to query
     *  @return the SPARQL query
     */
    public static String getResourcesWithoutOwnerQuery(String storageAreaUri )
    {
        // Get the resources without an owner resource, user resource with a default resource, or user resource which do not belong to a process
    	// area 
    	
        final String SPARQL_GET_RESOURCES_WITHOUT_OWNER_OR_UNKNOWN =
            "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + 
            "PREFIX dc: <http://purl.org/dc/terms/>\n" +
            "SELECT ?resource ?modified ?owner ?ownerStorageArea\n" +
            "WHERE {\n" +
            " ?resource dc:isPartOf <" + encodeIri(storageAreaUri) + ">"  +
            ".\n ?resource dc:modified ?modified" +
            ".\n OPTIONAL { ?resource jtp:owner ?owner }" +
            ".\n OPTIONAL { ?owner dc:isPartOf ?ownerStorageArea }" +
            ".\n FILTER ( !bound(?owner) || str(?owner) = '" + "http://nowhere/_s-FZcOh2EeCwo4PeSc8iNQ" +  "' || !bound(?ownerStorageArea) )" + // match unknown owner, no owner, and the owner does not belong to a process area
            "\n}";
        
        // This is the same query text that getResourcesWithoutOwner builds, so the two must be
        // edited together.
        return SPARQL_GET_RESOURCES_WITHOUT_OWNER_OR_UNKNOWN;
        
    }
   
    /**
     * Query to retrieve the uri's of resources without an owner, paged.
     *  
     *  @param jfsClient - the client used to run the query
     *  @param ifOlderThan - If 'ifOlderThan' > 0, then, if the resource is older than ifOlderThan
     *      					return the uri.
     *  @param storageAreaUri - the storage area to query
     *  @param ifModifiedSince - 'if modified since' date
     *  @param pageSize - the page size of the query
     *
     */
	public static List<String> getResourcesWithoutOwner(AbstractProcessAuthoringJfsClient jfsClient, long ifOlderThan, String storageAreaUri, String ifModifiedSince, int pageSize )
    throws ProcessAuthoringException
    {
        // Get the resources without an owner resource, user resource with a default resource, or user resource which do not belong to a process
    	// area 
    	
        final String SPARQL_GET_RESOURCES_WITHOUT_OWNER_OR_UNKNOWN =
            "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + 
            "PREFIX dc: <http://purl.org/dc/terms/>\n" +
            "SELECT ?resource ?modified ?owner ?ownerStorageArea\n" +
            "WHERE {\n" +
            " ?resource dc:isPartOf <" + encodeIri(storageAreaUri) + ">"  +
            ".\n ?resource dc:modified ?modified" +
            ".\n OPTIONAL { ?resource jtp:owner ?owner }" +
            ".\n OPTIONAL { ?owner dc:isPartOf ?ownerStorageArea }" +
            ".\n FILTER ( !bound(?owner) || str(?owner) = '" + "http://nowhere/_s-FZcOh2EeCwo4PeSc8iNQ" +  "' || !bound(?ownerStorageArea) )" +   // match unknown owner, no owner, and the owner does not belong to a process area
            "\n}";
       
        HttpResponse result = null;
        ArrayList<String> uriList = new ArrayList<String>();
        try
        {
            // Unlike the other lookups, this one uses only the ifModifiedSince argument and never
            // falls back to the request's If-Modified-Since header.
            result = jfsClient.runSparqlQuery(SPARQL_GET_RESOURCES_WITHOUT_OWNER_OR_UNKNOWN, pageSize, ifModifiedSince, HttpConstants.HttpMethod.GET, -1 );
            if ( result.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
            {
                throw new ProcessAuthoringException(EntityUtils.toString( result.getEntity(), "UTF-8" ) );
            }
            HttpEntity resultEntity = result.getEntity();			
            String responseBody =  EntityUtils.toString( resultEntity, "UTF-8" );

            QueryResultModel model = new QueryResultModel();
            Exception exception = model.initialize(responseBody);
            if (exception != null)
            {
                throw new ProcessAuthoringException(exception);
            }

            IQueryResult.IFeed resultFeed = model.getFeed();
            List<IQueryResult.IResultEntry> resultEntries = resultFeed.getEntries();
            if (resultEntries.size() > 0)
            {
            	long now = System.currentTimeMillis();
            	// Same cutoff as in getProcessDescriptionsWithoutOwner: now minus ifOlderThan
            	// milliseconds, inclusive, applied after paging, so one page can come back short
            	// or empty.
            	long ifModifiedBefore = now - ifOlderThan;
            	
                for (IQueryResult.IResultEntry entry : resultEntries)
                {
                    List<IQueryResult.IBinding> bindings = entry.getBindings();
                    String uri = null;
                    String modified = null;
                    for (IQueryResult.IBinding binding : bindings)
                    {
                        // Look for the resourceUrl
                        String name = binding.getName();
                        if ( name != null )
                        {
                        	if ( name.equals("resource"))
                        	{
                        		uri = binding.getUri();
                        	}
                        	else if ( name.equals("modified"))
                        	{
                        		modified = binding.getLexicalValue();
                        	}
                        }
                    }
                    // Only return the resource if it is older than ifOlderThan
                    Timestamp timestamp = parseTime(modified);
                    long modifiedTime = timestamp.getTime();
                    
                    if ( modifiedTime <= ifModifiedBefore )
                      uriList.add(uri);
                }
            }
        }
        catch ( Exception e)
        {
        	// don't mask process authoring exceptions with new process authoring exceptions
        	if ( e instanceof ProcessAuthoringException)
        	{
        		throw (ProcessAuthoringException)e;
        	}
            throw new ProcessAuthoringException(e);        	
        }
        finally
        {
            if (result != null)
            {
                jfsClient.finalizeResponse( result);
            }
        }
        if (uriList.isEmpty())
        {
            return Collections.emptyList();
        }
        return uriList;
    }

    
    public static List<ElementView> getArchivedPracticeElementsInProcessDescription(AbstractProcessAuthoringJfsClient jfsClient, String ifModifiedSince, String processDescriptionUrl ) 
        throws ProcessAuthoringException 
    {
        final String SPARQL_GET_RMC_RESOURCE =
          "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + 
          "PREFIX dc: <http://purl.org/dc/terms/>\n" +
          "SELECT ?resource \n" + 
          "WHERE {\n" +
          "?resource dc:isPartOf <" +  jfsClient.getPracticeElementStorageURL() + '>' + 
          ".\n ?resource jtp:archived 'true'" +
          ".\n ?resource jtp:owner ?practice" +
          ".\n ?practice jtp:owner ?processDescription" + 
          ".\n FILTER ( ?processDescription = <" + encodeIri(processDescriptionUrl) + ">)" + 
                "\n}";        
    
        HttpResponse response = null;
        try
        {
          response = jfsClient.runSparqlQuery(SPARQL_GET_RMC_RESOURCE, ifModifiedSince);
          if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
          {
              throw new ProcessAuthoringException(org.apache.http.util.EntityUtils.toString( response.getEntity(), "UTF-8" ) );
          }
          HttpEntity resultEntity = response.getEntity();
          QueryResultModel model = new QueryResultModel();
          String string = org.apache.http.util.EntityUtils.toString(resultEntity, "UTF-8");
          Exception exception = model.initialize(string);
          if (exception != null)
          {
              throw new ProcessAuthoringException(exception);
          }
          List<ElementView> list = new ArrayList<ElementView>();
          IQueryResult.IFeed feed = model.getFeed();
          if (feed != null)
          {
              List<IQueryResult.IResultEntry> resultEntries = feed.getEntries();
              if (resultEntries.size() > 0)
              {
                  for (IQueryResult.IResultEntry entry : resultEntries)
                  {
                      List<IQueryResult.IBinding> bindings = entry.getBindings();
                      ElementView view = new ElementView();
                      for (IQueryResult.IBinding binding : bindings)
                      {
                          // Look for the resourceUrl
                          String name = binding.getName();
                          if ( name != null && name.equals("resource"))
                          {
                              view.setUri(binding.getUri());
                          }                        
                      }
                      // Entries without a "resource" binding produce no view; every returned view
                      // has only its uri set.
                      if (view.getUri() != null)
                      {
                      list.add(view);
                      }
                  }
              }
          }
          if (list.isEmpty())
          {
              return Collections.emptyList();
          }
          return list;
        }
        catch(Exception e)
        {
          // don't mask process authoring exceptions with new process authoring exceptions
          if ( e instanceof ProcessAuthoringException)
          {
              throw (ProcessAuthoringException)e;
          }
          throw new ProcessAuthoringException(e);        	
        }
        finally
        {
          if (response != null)
          {
              try
              {
            	  // Cleanup errors are swallowed so they cannot replace the list already being
            	  // returned or an exception already in flight.
            	  jfsClient.finalizeResponse( response);
              }
              catch (Exception e)
              {
                  // Ignore any cleanup errors
              }		
          }
        }        
    }
    
    /**
     * Builds the query that retrieves the temporary archive resources in the content storage area.
     *  
     *  @param jfsClient - the client with the content storage area url
     *  @return the SPARQL query
     */
  public static String getUnusedTempContentResourcesQuery(AbstractProcessAuthoringJfsClient jfsClient )
  {
      // Get all temporary resources created for archive operation.
      
      final String SPARQL_GET_TEMP_CONTENT_RESOURCES =
          "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + 
          "PREFIX dc: <http://purl.org/dc/terms/>\n" +
          "SELECT ?resource\n" +
          "WHERE {\n" +
          " ?resource dc:isPartOf <" + jfsClient.getContentStorageURL() + ">"  +
          ".\n FILTER regex (str(?resource), \"^" + jfsClient.getContentStorageURL() + '/'+ "temp_archive_bf0EUG-EEeGUq8KOIWn4EQ" +"\")" + 
          "\n}";
      
      // This is the same query text that getUnusedTempContentResources builds, so the two must be
      // edited together.
      return SPARQL_GET_TEMP_CONTENT_RESOURCES;
  }


  /**
   * Looks for temporary archive resources whose operation has
   * finished according to the progress info manager.
   */
  public static List<String> getUnusedTempContentResources(AbstractProcessAuthoringJfsClient jfsClient, String ifModifiedSince, int pageSize)
    throws ProcessAuthoringException
  {
      final String SPARQL_GET_TEMP_CONTENT_RESOURCES =
          "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + 
          "PREFIX dc: <http://purl.org/dc/terms/>\n" +
          "SELECT ?resource\n" +
          "WHERE {\n" +
          " ?resource dc:isPartOf <" + jfsClient.getContentStorageURL() + ">"  +
          ".\n FILTER regex (str(?resource), \"^" + jfsClient.getContentStorageURL() + '/'+ "temp_archive_bf0EUG-EEeGUq8KOIWn4EQ" +"\")" + 
          "\n}";
 
    HttpResponse result = null;
    ArrayList<String> uriList = new ArrayList<String>();
    try
    {
        // pageSize limits the rows read from the server, before the finished-operation check drops
        // any of them.
        result = jfsClient.runSparqlQuery(SPARQL_GET_TEMP_CONTENT_RESOURCES, pageSize, ifModifiedSince, HttpConstants.HttpMethod.GET, -1 );
        if ( result.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
        {
            throw new ProcessAuthoringException(EntityUtils.toString( result.getEntity(), "UTF-8" ) );
        }
        HttpEntity resultEntity = result.getEntity();			
        String responseBody =  EntityUtils.toString( resultEntity, "UTF-8" );

        QueryResultModel model = new QueryResultModel();
        Exception exception = model.initialize(responseBody);
        if (exception != null)
        {
            throw new ProcessAuthoringException(exception);
        }

        IQueryResult.IFeed resultFeed = model.getFeed();
        List<IQueryResult.IResultEntry> resultEntries = resultFeed.getEntries();
        if (resultEntries.size() > 0)
        {
          for (IQueryResult.IResultEntry entry : resultEntries)
          {
              List<IQueryResult.IBinding> bindings = entry.getBindings();
              String uri = null;
              for (IQueryResult.IBinding binding : bindings)
              {
                  // Look for the resourceUrl
                  String name = binding.getName();
                  if ( name != null && name.equals("resource"))
                  {
                      uri = binding.getUri();
                      // Only the first "resource" binding of an entry is used.
                      break;
                  }
              }
          
              // See if the operation has finished
              if (uri != null)
              {
                  String resourceId = HttpHelper.getResourceId(uri);
                  // Everything after the fixed temp_archive prefix is taken as the operation id; a
                  // resource id ending in that prefix plus "42" gives operation id "42". The id
                  // must start with the prefix: an id shorter than it makes substring throw, which
                  // the catch below wraps in a ProcessAuthoringException and ends the whole call.
                  String operationId = resourceId.substring("temp_archive_bf0EUG-EEeGUq8KOIWn4EQ".length());
                
                  // Only resources whose operation the progress info manager reports as finished
                  // are returned; temp resources of running operations are left out.
                  if (ProcessAuthoringService.getProgressInfoManager().operationFinished(operationId))
                  {
                	  uriList.add(uri);
                  }
              }
          }
        }
      }
      catch ( Exception e)
      {
          // don't mask process authoring exceptions with new process authoring exceptions
          if ( e instanceof ProcessAuthoringException)
          {
              throw (ProcessAuthoringException)e;
          }
          throw new ProcessAuthoringException(e);        	
      }
      finally
      {
          if (result != null)
          {
              jfsClient.finalizeResponse( result);
          }
      }
  
      if (uriList.isEmpty())
      {
          return Collections.emptyList();
      }
      return uriList;
  }
   
  /**
     * Parses a time string into a Timestamp object.
     * This method will attempt to parse a string in either RFC 3339 or ISO 8601 format
     * @param timeStr the timestamp string
     * @exception ParseException
     */
    private static String encodeIri(String iri) {
        // A null IRI comes back as null and is not encoded.
        if (iri == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(iri.length());
        for (int i = 0; i < iri.length(); i++) {
            char c = iri.charAt(i);
            // Percent-encodes the characters that may not appear inside a SPARQL <...> IRI:
            // controls and space (0x00-0x20), DEL, and < > " { } | ^ ` \. A space becomes %20 and
            // '>' becomes %3E, so a value can never close the brackets early. Characters above
            // 0x7F pass through unchanged.
            if (c <= 0x20 || c == 0x7F || "<>\"{}|^`\\".indexOf(c) >= 0) {
                sb.append('%').append(String.format("%02X", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Tries RFC 3339 first and falls back to ISO 8601. The first ParseException is dropped; only a
     * failure of the second parse reaches the caller, where it aborts the whole page rather than
     * skipping one row.
     */
    private static Timestamp parseTime(String timeStr) throws ParseException {
        Timestamp ts;
        try {
            ts = DateUtil.parseTimeRFC3339(timeStr);
        }
        catch (ParseException exc) {
            ts = DateUtil.parseTimeISO8601(timeStr);
        }
        return ts;
    }
}
