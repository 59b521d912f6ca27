package com.ibm.rqm.print.render.fop.xml.xslt.extension;

import com.ibm.rational.test.lm.catalog.configuration.Configuration;
import com.ibm.rational.test.lm.service.ConfigUtils;
import com.ibm.rational.test.lm.service.ICatalogUpdateService;
import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.execution.common.IExecutionResultState;
import com.ibm.rqm.execution.common.service.IExecutionResultStateService;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.IntegrationServiceURIException;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.planning.common.ITestPlan;
import com.ibm.rqm.planning.common.IVersionedTestPlan;
import com.ibm.rqm.planning.common.IVersionedTestPlanHandle;
import com.ibm.rqm.planning.common.service.IWorkflowService;
import com.ibm.rqm.planning.common.web.workflow.dto.StateInfo;
import com.ibm.rqm.print.common.util.PrintUtils;
import com.ibm.rqm.print.common.util.PrintingFrameworkURI;
import com.ibm.rqm.print.render.fop.xml.factory.FactoryCache;
import com.ibm.rqm.process.deployment.IProjectAliasService;
import com.ibm.rqm.service.util.URLUtil;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.httpclient.util.URIUtil;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xml.dtm.ref.DTMNodeIterator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * These are static helpers called from XSLT stylesheets as extension functions. Most of them log
 * failures and return a sentinel rather than throwing, so one bad lookup does not abort the
 * transform.
 */
public class UtilsExtension
{
    private static final String PREP_NAMESPACE = "http://com.ibm.rqm.print/prep"; //$NON-NLS-1$

	/**
	 * This is the sentinel element {PREP_NAMESPACE}null that rest() returns on failure. One
	 * instance is shared by every call. If the static setup fails, it stays null and rest()
	 * returns null instead.
	 */
	private static Node NULL_NODE;

	private final static Log _logger = LogFactory.getLog( UtilsExtension.class );
    
    static
    {
        try
		{
			// set the NULL_NODE field:
			Document document = FactoryCache.INSTANCE.getDefaultDocBuilderFactory()
					.newDocumentBuilder().newDocument();
			
			NULL_NODE = document.createElementNS(PREP_NAMESPACE, "null"); //$NON-NLS-1$
		}
		catch ( Exception e )
		{
			// The failure is only logged, so the class still loads and the other helpers keep
			// working.
			_logger.error( "an unexpected error occurred while trying to setup NULL_NODE", e ); //$NON-NLS-1$
		}
    }

	/**
	 * This is a rudimentary rest resource fetcher.
	 * 
	 * @deprecated
	 * @param href
	 * @return
	 */
	@Deprecated
	public static final Node rest( final String href )
	{
		try
		{
			IProjectAliasService aliasService = (IProjectAliasService) TeamServiceRegistry.INSTANCE.getService( IProjectAliasService.class );
			IRepositoryItemService repoService = (IRepositoryItemService) TeamServiceRegistry.INSTANCE.getService( IRepositoryItemService.class );
			IIntegrationService integrationService = (IIntegrationService) TeamServiceRegistry.INSTANCE.getService( IIntegrationService.class );

			if ( _logger.isDebugEnabled() )
			{
				_logger.debug( "performing get on uri: " + href ); //$NON-NLS-1$
			}
			
			// we also have to transform the href into an iuri:
			String xml = PrintUtils.restGet( new PrintingFrameworkURI( href, aliasService, repoService ),
					integrationService );

			// The XML response is parsed into a new document, and only its root element is handed
			// back to the stylesheet.
			Document document = FactoryCache.INSTANCE.getDefaultDocBuilderFactory()
					.newDocumentBuilder().parse( new InputSource( new StringReader( xml ) ) );

			return document.getDocumentElement();
		}
		catch ( Exception e )
		{
			// Every error, including a bad href or a parse failure, becomes the shared null
			// element.
			_logger.error( "an error occurred while trying to execute a rest request for the resource with href=\"" + href + "\".", e ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return NULL_NODE;
	}
	
	/**
	 * @deprecated
	 * @param path
	 * @param query
	 * @param baseHref
	 * @return
	 */
	@Deprecated
	public static final Node rest( final String path, final String query, final String baseHref )
	{
		try
		{
			IProjectAliasService aliasService = (IProjectAliasService) TeamServiceRegistry.INSTANCE.getService( IProjectAliasService.class );
			IRepositoryItemService repoService = (IRepositoryItemService) TeamServiceRegistry.INSTANCE.getService( IRepositoryItemService.class );
			IIntegrationService integrationService = (IIntegrationService) TeamServiceRegistry.INSTANCE.getService( IIntegrationService.class );

			// now we construct the URI for the rest href:
			URI newURI = URI.create( URIUtil.encodePath( path ) + "?" + URIUtil.encodeQuery( query ) ); //$NON-NLS-1$
			
			IIntegrationServiceURI baseIURI = new PrintingFrameworkURI( baseHref, aliasService, repoService );
			IIntegrationServiceURI iuri = baseIURI.resolve( newURI );
			
			if ( _logger.isDebugEnabled() )
			{
				_logger.debug( "performing get on uri: " + newURI ); //$NON-NLS-1$
			}

            
			String xml = PrintUtils.restGet( iuri, integrationService );

			Document document = FactoryCache.INSTANCE.getDefaultDocBuilderFactory()
					.newDocumentBuilder().parse( new InputSource( new StringReader( xml ) ) );

			return document.getDocumentElement();
		}
		catch ( Exception e )
		{
			_logger.error( "an error occurred while trying to execute a rest request for the resource with href=\"" + path + "?" + query + "\".", e ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		return NULL_NODE;
	}

    public static final Node getConfiguration( Object projectArea, String jsonString ) throws SAXException, IOException, ParserConfigurationException
    {
        ICatalogUpdateService catUpdateService = (ICatalogUpdateService) TeamServiceRegistry.INSTANCE.getService( ICatalogUpdateService.class );
        IQueryService queryService = (IQueryService) TeamServiceRegistry.INSTANCE.getService( IQueryService.class );
        IRepositoryItemService repoService = (IRepositoryItemService) TeamServiceRegistry.INSTANCE.getService( IRepositoryItemService.class );
        
        // The projectArea argument must be an IProjectAreaHandle, or the cast throws. Errors
        // propagate to the caller, unlike in the rest helpers.
        Configuration configuration = ConfigUtils.configFromJSONString( 
        		catUpdateService, queryService, repoService, (IProjectAreaHandle)projectArea, jsonString );
        
        String xml = ConfigUtils.configToXmlString( 
        		catUpdateService, queryService, repoService, (IProjectAreaHandle)projectArea, configuration );
        
		Document document = FactoryCache.INSTANCE.getDefaultDocBuilderFactory()
				.newDocumentBuilder().parse( new InputSource( new StringReader( xml ) ) );
    	// This returns the whole Document, not its root element as rest() does.
    	return document;
	}

    public static final Node createXhtmlFromGrid( String jsonGrid ) throws IOException, ParserConfigurationException
    {
        try
        {
        	Document document = FactoryCache.INSTANCE.getDefaultDocBuilderFactory()
					.newDocumentBuilder().newDocument();
        	
			JSONObject jsonObject = (JSONObject) JSONObject.parse( new StringReader( jsonGrid ) );
        	JSONArray columnNames = (JSONArray) jsonObject.get( "columnNames" ); //$NON-NLS-1$
        	
	        // add the first row of column titles to the table:
			Element table = document.createElementNS( "http://www.w3.org/1999/xhtml", "table" );//$NON-NLS-1$ //$NON-NLS-2$
			table.setAttribute( "border", "2" ); //$NON-NLS-1$ //$NON-NLS-2$
			Element tbody = document.createElementNS( "http://www.w3.org/1999/xhtml", "tbody" ); //$NON-NLS-1$ //$NON-NLS-2$
			table.appendChild( tbody );
	
			Element tr = document.createElementNS( "http://www.w3.org/1999/xhtml", "tr" );//$NON-NLS-1$ //$NON-NLS-2$
			tr.setAttribute( "style", "background-color:#E6E6E6;" ); //$NON-NLS-1$ //$NON-NLS-2$
			tbody.appendChild( tr );
			// If "columnNames" is absent, iterating null throws, and the method returns the null
			// element.
			for ( Object columnName : columnNames )
			{
				// Header cells are plain td elements. They are set apart only by the grey
				// background of their row.
				Element th = document.createElementNS( "http://www.w3.org/1999/xhtml", "td" );//$NON-NLS-1$ //$NON-NLS-2$
				// Only the first "&nbsp;" in a column title is replaced, while data cells replace
				// every occurrence.
				String unescaped = columnName.toString().replaceFirst("&nbsp;", " ");
				th.setTextContent(unescaped);
				tr.appendChild( th );
			}
	
			// fill in the actual values of each cell in the table:
			JSONArray values = (JSONArray) jsonObject.get( "value" ); //$NON-NLS-1$
			// If "value" is absent, the table holds only the header row.
			if ( values != null )
			{
				int numValues = values.size();
	
				for ( int i = 0; i < numValues; i++ )
				{
					tr = document.createElementNS( "http://www.w3.org/1999/xhtml", "tr" );//$NON-NLS-1$ //$NON-NLS-2$
					tbody.appendChild( tr );
	
					JSONArray row = (JSONArray) values.get( i );
					for ( Object value : row )
					{
						String cellValue;
						// A null or empty cell becomes an empty string.
						if ( value != null && value.toString().length() >= 1 )
						{
							// A cell whose text starts with "[" is parsed as a JSON array and only
							// its first element is shown. For example, ["x","y"] shows as "x". An
							// empty array throws, so the whole grid falls back to the null
							// element.
							if ( value.toString().substring( 0, 1 ).equals( "[" ) ) //$NON-NLS-1$
							{
								cellValue = ( (JSONArray) JSONArray.parse( new StringReader( value.toString() ) ) ).get( 0 ).toString();
							}
							else
							{
								cellValue = value.toString();
							}
						}
						else
						{
							cellValue = ""; //$NON-NLS-1$
						}
	
						Element td = document.createElementNS( "http://www.w3.org/1999/xhtml", "td" );//$NON-NLS-1$ //$NON-NLS-2$
						String unescaped = cellValue.replaceAll( "&nbsp;", " " ).replaceAll( "&quot;", "\"" );
						td.setTextContent( unescaped );
						tr.appendChild( td );
					}
				}
			}
			
			// Only the table element is returned. It still belongs to the document created above.
			return table;
		}
		catch ( Exception e )
		{
			_logger.error( "Failed to convert JSON Data to an xhtml grid section. The section will be missing from the print job.", e ); //$NON-NLS-1$
			
			Document document = FactoryCache.INSTANCE.getDefaultDocBuilderFactory()
					.newDocumentBuilder().newDocument();
        	
			// This builds a fresh null element in its own document rather than returning the
			// shared NULL_NODE field.
			Node NULL_NODE = document.createElementNS(PREP_NAMESPACE, "null"); //$NON-NLS-1$
			return NULL_NODE;
		}
	}
	/**
	 * Returns a java array containing the UUIDs in the node set (as extracted from the value of each node)
	 * 
	 * @param _uuidIter
	 * @return
	 * @throws Exception 
	 */
	public static UUID[] toUuidArray( Object _uuidIter ) throws Exception
	{
		DTMNodeIterator uuidIter = (DTMNodeIterator)_uuidIter;
		// The length is read before iterating. Each nextNode() call consumes the iterator, so it
		// can be walked only once.
		UUID[] uuids = new UUID[uuidIter.getDTMIterator().getLength()];
		
		for ( int i = 0; i < uuidIter.getDTMIterator().getLength(); i++ )
		{
			// The UUID is taken from each node's value, so the node set should hold attribute or
			// text nodes.
			uuids[i] = UUID.valueOf(((Node)uuidIter.nextNode()).getNodeValue());
		}
		
		return uuids;
	}
	
	/**
	 * Returns the UUID string for the repository item resource referenced by the provided
	 * href.  If no UUID can be resolved, an empty string is returned.
	 * @param href
	 * @return
	 */
	public static String getUuidByHref(String href)
	{
		try
		{
			IIntegrationService integrationService = (IIntegrationService) TeamServiceRegistry.INSTANCE.getService( IIntegrationService.class );
			
			// A malformed href makes URI.create throw IllegalArgumentException, which is caught
			// below.
			URI uri = URI.create(href);
			IIntegrationServiceURI iuri = integrationService.resolveHref( uri );
			IItemHandle handle = integrationService.resolve( iuri );			
			UUID uuid = handle.getItemId();
			// Any failure, including a href that resolves to no item, is logged and yields "".
			return (String)uuid.getUuidValue();
		}
		catch ( Exception e )
		{
			_logger.error( "encountered an unexpected exception while trying to get the UUID for the item with href=\""  //$NON-NLS-1$
					+ href + "\"", e ); //$NON-NLS-1$
			return ""; //$NON-NLS-1$
		}
	}
	
	public static final IItemHandle getItemHandleByHref( final String href )
	{
		try
		{
			IIntegrationService integrationService = (IIntegrationService) TeamServiceRegistry.INSTANCE.getService( IIntegrationService.class );
			// Decoding first and then path-encoding makes raw and already-encoded hrefs end up
			// encoded once. For example, "a%20b" becomes "a b" and then "a%20b", and "a b" also
			// becomes "a%20b". URLDecoder turns '+' into a space, so "a+b" becomes "a%20b".
			String decoded = URLDecoder.decode( href, "UTF-8" ); //$NON-NLS-1$
			URI uri = URI.create( URIUtil.encodePath( decoded ) );
			IIntegrationServiceURI iuri = integrationService.resolveHref( uri );
			IItemHandle handle = integrationService.resolve( iuri );
			return handle;
		}
		catch ( Exception e )
		{
			_logger.error( "encountered an unexpected exception while trying to get the IItemHandle for the item with href=\""  //$NON-NLS-1$
					+ href + "\"", e ); //$NON-NLS-1$
			// Callers get null when the href cannot be resolved.
			return null;
		}
	}
	
	public static final String getIterationNameByTestPlan(IVersionedTestPlanHandle handle)
	{
		try
		{
			IRepositoryItemService repoService = (IRepositoryItemService) TeamServiceRegistry.INSTANCE.getService( IRepositoryItemService.class );

			// Each fetch loads only the named property, so only that property can be read from the
			// returned item.
			IVersionedTestPlan vTestPlan = (IVersionedTestPlan) repoService.fetchItem( handle, new String[]{"testPlan"} ); //$NON-NLS-1$
			ITestPlan testPlan = (ITestPlan) repoService.fetchItem(vTestPlan.getTestPlan(), new String[]{"iteration"} ); //$NON-NLS-1$
			IIterationHandle iterationHandle = testPlan.getIteration();
			
			// A test plan without an iteration yields null, the same result as a failure.
			if(iterationHandle == null)
				return null;
				
			IIteration iteration = (IIteration) repoService.fetchItem( iterationHandle, new String[]{"name"}); //$NON-NLS-1$
			
			return iteration.getName();
		}
		catch ( Exception e )
		{
			_logger.error( "encountered an unexpected exception while trying to get the iteration for the item with handle=\""  //$NON-NLS-1$
					+ handle.toString() + "\"", e ); //$NON-NLS-1$
			return null;
		}
	}
	
	/**
	 * Resolves the relative path against the public repository URL.
	 *
	 * @param publicRepositoryURL
	 * @param relativePath
	 * @return
	 */
	public static final String absolutifyURL( final String publicRepositoryURL, final String relativePath )
	{
		return URLUtil.getAbsoluteURL( publicRepositoryURL, relativePath );
	}
	
	/**
	 * If the name associated with the execution result state with the given id is the same as the default name,
	 * or no default state exists for the id, then returns <code>null</code>.  Otherwise, return the custom name.
	 *
	 * @param stateId
	 * @param projectArea
	 * @return
	 * @throws TeamRepositoryException 
	 */
	public static String getCustomResultStateName( String stateId, IProjectAreaHandle projectArea ) throws TeamRepositoryException
	{
		// Service failures propagate as TeamRepositoryException. Nothing is caught here.
		IExecutionResultStateService stateService = (IExecutionResultStateService) TeamServiceRegistry.INSTANCE.getService( IExecutionResultStateService.class );
		
		IExecutionResultState state = stateService.findStateById( stateId, projectArea );
        String stateName = state.getName();
        
        IExecutionResultStateService.DefaultExecutionState defaultState = 
            	IExecutionResultStateService.DefaultExecutionState.getStateById( stateId );
        
        // A missing default state is only logged. The method then returns null.
        if (defaultState == null) 
        	_logger.error( "did not find a default state for the execution result state with id=\""  //$NON-NLS-1$
            		+ stateId + "\"" );
        
        // The comparison is case-sensitive, so a change of case alone counts as a custom name.
        if (defaultState != null && !defaultState.getName().equals(stateName) )
        {
            return stateName;
        }

        return null;
	}
    
    /** 
     * Receives a number representing a file size in bytes and determines the correct
     * string representation of that file size in KB.
     * 
     *  @param bytes number representing the file size in bytes
     *  @return a string representing the file size in KB
     */
    public static final String getFileSizeInKb( final double bytes )
    {
        // Every size below 1025 bytes, including zero and negative values, reports as "1 KB".
        // Larger sizes round up, so 1025 gives "2 KB", and 1048577 gives ceil(1024.0009) = 1025,
        // shown as "1,025 KB".
        if (bytes < 1025)   return "1 KB";

        double kb = Math.ceil(bytes/1024);
        // The grouping separator comes from the default locale of the JVM.
        DecimalFormat dec = new DecimalFormat("#,###"); //$NON-NLS-1$
        String sizeInKb = dec.format(kb);
        sizeInKb = sizeInKb.concat(" KB");  //$NON-NLS-1$
        return sizeInKb;
    }

    /**
     * Returns the localized name of the state based on the given state IDs.
     * Returns <code>null</code> if states could not be found.
     * 
     * @param projectAreaHandle
     *            - Handle of project area to find the states for.
     * @param workflowType
     *            - Type of the state information to retrieve.
     * @param stateID
     *            - ID of the state to get information for.
     * @return Name of the the state if it exists,
     *         otherwise <code>null</code>.
     */
    public static String getStateName(IProjectAreaHandle projectAreaHandle, String workflowType, String stateID)
    {
        try 
        {
            IWorkflowService workFlowService = (IWorkflowService) TeamServiceRegistry.INSTANCE.getService( IWorkflowService.class );
            StateInfo stateInfo = workFlowService.getStateInfo(projectAreaHandle, workflowType, stateID);
            // An unknown state or workflow type yields null. Lookup errors are logged and also
            // yield null.
            if( stateInfo == null ) {
                return null;
            }
            else {
                return stateInfo.getName();
            }
        }
        catch (Exception e) 
        {
            _logger.error( 
                "An error occurred while attempting to resolve the state name for state ID '" + 
                stateID + 
                "' and workflow type '" +
                workflowType + "'.", 
                e );
            return null;
        } 
    }
    
	/**
	 * Encodes the parts of the href that are for the repository item id only. The space characters
	 * are converted to '+' chars based on the "application/x-www-form-urlencoded" MIME format 
	 * requirement from HTTP Post forms. 
	 * 
	 * @param url
	 * @return
	 */
	public static final String encodeURL(String url)
	{
		// A null or empty url is returned as given.
		if( url != null && url.length() > 0 )
		{
			try
			{
				URI uri = new URI( url );
				IIntegrationService integrationService = (IIntegrationService) TeamServiceRegistry.INSTANCE.getService( IIntegrationService.class );
				IIntegrationServiceURI integrationServiceURI = integrationService.resolveHref( uri );
				
				// Only external ids are encoded. A URL with no id or with an internal id is
				// returned as given.
				if( ! integrationServiceURI.hasId() || integrationServiceURI.hasInternalId() )
				{
					// no need to do anything
					return url;
				}
				
				// Get the original id and check whether it is already URL escaped
				String id = integrationServiceURI.getId();	
				CommonUtils.EscapeType escapeType = CommonUtils.resolveEscapeType(id);

				// An id that is already URL-escaped is returned untouched, so it is never encoded
				// twice.
				if( CommonUtils.EscapeType.URL == escapeType || CommonUtils.EscapeType.URL_UNICODE == escapeType )
				{
			        return url;
				}

				// Encode the id
				String encodedId = URLEncoder.encode( id, "UTF-8" ); //$NON-NLS-1$
				if( id.equals(encodedId) ) 
				{
					// There is no need to set it back
					return url;
				}

				// Set the encoded id back
				integrationServiceURI.setId( encodedId );
				
				// Return encoded url based on query support
				return integrationServiceURI.toString( uri.getQuery() != null );
			}
			catch (URISyntaxException e)
			{
				return url;
			}
			catch (IntegrationServiceURIException e)
			{
				return url;
			}
			catch (UnsupportedEncodingException e)
			{
				return url;
			}
		}
		
		return url;
	}
    
	/**
	 * A cheap method for getting the URL of the Exec Schedule History page.
	 * 
	 * @param url
	 * @param id
	 * @return
	 */
	public static String getExecScheduleHistoryURL( String url, String id )
	{
		// A null or blank url yields "".
		if( url != null && url.trim().length() > 0 )
		{
			StringBuilder historyURL = new StringBuilder();
			
			// Append the host name
			historyURL.append( url.substring(0, url.indexOf( "/service/" ) ) ); //$NON-NLS-1$
			// Append the console page
			historyURL.append( "/web/console/" ); //$NON-NLS-1$
			// Now append the project name
			String projectName = url.substring( 
					url.indexOf( "/resources/" ) + "/resources/".length(),  //$NON-NLS-1$ //$NON-NLS-2$
					url.indexOf( "/executionsequence/" ) //$NON-NLS-1$
					);
			
			try
			{
				// The project name is decoded, so spaces appear literally in the console link.
				historyURL.append( URLDecoder.decode( projectName, "UTF-8" ) ); //$NON-NLS-1$
			}
			catch (UnsupportedEncodingException e)
			{
				throw new IllegalArgumentException( projectName, e );
			}
			// Now append the URL hash for RQMConsole 
			historyURL.append( "#action=com.ibm.rqm.planning.home.actionDispatcher&subAction=viewSequenceResults&sequenceId=" ); //$NON-NLS-1$
			// Now append the id
			historyURL.append( id );

			return historyURL.toString();
		}
		
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * Attempts to encode a URI...  Returns the uri that was passed in if it cannot be encoded for any reason.
	 * 
	 * @param uri
	 * @return
	 */
	public static final String encodeUri(String uri)
	{
		try
		{
			// The whole string is encoded, including '/' and ':'. For example, "a/b c" becomes
			// "a%2Fb+c". A null uri is logged and returned as null.
			return URLEncoder.encode(uri, "UTF-8"); //$NON-NLS-1$
		}
		catch (Exception e)
		{
			_logger.error( "encountered an unexpected exception while trying to encode uri=\"" //$NON-NLS-1$
					+ uri + "\"", e ); //$NON-NLS-1$
			
			return uri;
		}
	}
}
