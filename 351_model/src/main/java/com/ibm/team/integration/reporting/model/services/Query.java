/*
 * Serves the query collection of the reporting model over HTTP, routing on how many '/'-separated
 * segments the request URI has. Shorter URIs are handled here: GET lists queries or opens
 * add/build forms, POST creates a query or runs a bulk action, and PUT replaces the list from RDF.
 * Any longer URI is forwarded to the servlet registered as "queryindividual". All stored data goes
 * through the ITDBResourceStore held in the servlet context attribute "model2". State-changing
 * POSTs must pass a CSRF nonce check through NonceList24, and subclasses supply the UI and tagging
 * behaviour through the protected hooks.
 */
package com.ibm.team.integration.reporting.model.services;

import com.ibm.team.integration.reporting.common.beans.ListBean;
import com.ibm.team.integration.reporting.common.beans.ResourceBean;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModelManager;
import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.common.utils.NonceList24;
import com.ibm.team.integration.reporting.common.utils.StringtemplateUtil;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.model.messages.SGSMessages;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.utils.ConfigurationUtil;
import com.ibm.team.integration.reporting.model.utils.FileUtils;
import com.ibm.team.integration.reporting.model.utils.StringUtils;
import com.ibm.team.integration.reporting.model.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Servlet implementation class Query
 * 
 */

public abstract class Query extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	/**
	 * One static logger shared by every instance and request thread; it is used for request
	 * tracing and for logging errors before they are turned into HTTP responses.
	 */
	private static Logger queryLogger = Logger.getLogger( Query.class.getName() );

	/**
	 * Extra last segment that doGet treats like the bare collection URI, so "/model/query/partial"
	 * lists queries instead of being forwarded as an individual query.
	 */
	protected static final String PARTIAL_PATH = "partial";

	/** 
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
	{
		queryLogger.trace( "doGet" );

		// Java's split keeps the leading empty string and drops trailing ones. "/model/query"
		// gives ["", "model", "query"] (length 3), "/model/query/" also gives length 3, and
		// "/model/query/5" gives length 4.
		String uri = request.getRequestURI();
		String[] path = uri.split( "/" );

		// The collection branch covers length 3, or length 4 when the last segment is "partial".
		// Every other length above 3, such as "/model/query/5", falls to the forwarding branch
		// below.
		if ( path.length == 3 || ( path.length == 4 && path[3].equals( PARTIAL_PATH ) ) )
		{
			// if uri is /model/query or /model/query/partial
			UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest( request );
			// A missing account is rejected only while authentication is enabled. With
			// authentication disabled, a null ownerAccount goes on into the handlers below.
			if ( ownerAccount == null && AppConfiguration.getInstance().isAuthenticationEnabled() )
			{
				queryLogger.trace( ErrorMsgWithCode.getExceptionMsg( "Authenication_Failed" ) );
				HttpServletErrHandler.unauthorizedUser( request, response, ErrorMsgWithCode.getExceptionCode( "Authenication_Failed" ), ErrorMsgWithCode.getClientExceptionMsg("Authenication_Failed",request), null );
				return;
			}

			Map<String,String[]> parameters = request.getParameterMap();

			// Without an "action" parameter the request is a plain listing. With one, only "add",
			// "build" and a successful "duplicate" lead to a form; any other value gets
			// method-not-allowed.
			if ( parameters.get( "action" ) != null )
			{
				boolean addByCopy = false;
				boolean buildByCopy = false;

				// For "duplicate", getCopyFromBean looks up the query whose index is in the "copy"
				// parameter. If no bean is returned, neither copy flag is set.
				if ( parameters.get( "action" )[0].equals( "duplicate" ) )
				{
					ITDBResourceStore model2 = (ITDBResourceStore) this.getServletContext().getAttribute( "model2" );
					QueryBean bean = getCopyFromBean( request, response, model2 );
					if ( bean != null )
					{
						// Chooses the form from the source query. A query with no query-builder
						// output is copied through the add form. One that has builder output (for
						// example, one made in the builder) is copied through the build form.
						if ( bean.getQueryBuilderOutput() == null )
						{
							addByCopy = true;
						}
						else
						{
							buildByCopy = true;
						}
					}
				}

				if ( addByCopy || parameters.get( "action" )[0].equals( "add" ) )
				{
					// The add form always receives a blank QueryBean under the "queryBean" request
					// attribute, including when the request came from a duplicate.
					QueryBean bean = new QueryBean( "", null, -1, "", "", null );
					request.setAttribute( "queryBean", bean );

					try
					{
						showAddQuery( request, response, ownerAccount );
					}
					catch ( SGGeneralException e )
					{
						queryLogger.error( e.getTranslatedExceptionCodeMsg(), e );
						HttpServletErrHandler.handleKnownException( request, response, e );
					}
				}
				else if ( buildByCopy || parameters.get( "action" )[0].equals( "build" ) )
				{
					try
					{
						showBuildQuery( request, response, ownerAccount );
					}
					catch ( SGGeneralException e )
					{
						queryLogger.error( e.getTranslatedExceptionCodeMsg(), e );
						HttpServletErrHandler.handleKnownException( request, response, e );
					}
				}
				else
				{
					// Reached for an unknown action, or for "duplicate" when no source bean was
					// found.
					HttpServletErrHandler.methodNotAllowed( request, response,ErrorMsgWithCode.getExceptionCode( "MedthodNotAllowed" ),ErrorMsgWithCode.getClientExceptionMsg("MedthodNotAllowed",request) , null );
					return;
				}
			}
			else
			{
				try
				{
					// A null content type makes listQueries choose the format from the request's
					// Accept header.
					listQueries( request, response, ownerAccount, null );
				}
				catch ( SGGeneralException e )
				{
					queryLogger.error( e.getTranslatedExceptionCodeMsg(), e );
					HttpServletErrHandler.handleKnownException( request, response, e );
				}
			}

		}
		else if ( path.length > 3 )
		{
			// if uri is /model/query/{id}
			RequestDispatcher rd = null;
			// getNamedDispatcher returns null when no servlet is registered under that name, so
			// the request is answered with not-found instead of being forwarded.
			rd = getServletContext().getNamedDispatcher( "queryindividual" );
			if ( rd == null )
			{
				HttpServletErrHandler.notFound( request, response, ErrorMsgWithCode.getExceptionCode( "ResourceNonFound" ),ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound",request) , null );
				return;
			}

			queryLogger.trace( SGSMessages.getString( "Redirect_message", new String[]{"queryindividual"} ) );

			// Forwarding hands the same request and response to the individual-query servlet,
			// which then writes the whole response.
			rd.forward( request, response );
		}

	}

	/** 
	 * @see HttpServlet#doDelete(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException 
	{
		queryLogger.trace( "doDelete" );
		String uri = req.getRequestURI();
		String[] path = uri.split("/");

		// DELETE on the collection itself is always refused; only individual-query URIs (length
		// above 3) are forwarded for deletion.
		if ( path.length == 3 )
		{
			// if uri is /model/query
			String msg = ErrorMsgWithCode.getExceptionMsg("Delete_MedthodNotAllowed", new String[]{uri} );
			queryLogger.error( msg );
			HttpServletErrHandler.methodNotAllowed( req, resp, ErrorMsgWithCode.getExceptionCode("Delete_MedthodNotAllowed"), msg, null );
		}
		else if ( path.length > 3 )
		{
			// if uri is /model/query/{id}
			RequestDispatcher rd = null;
			rd = getServletContext().getNamedDispatcher( "queryindividual" );
			if ( rd == null )
			{
				HttpServletErrHandler.notFound( req, resp, ErrorMsgWithCode.getExceptionCode( "ResourceNonFound" ), ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound",req), null );
				return;
			}

			queryLogger.trace( SGSMessages.getString( "Redirect_message", new String[]{"queryindividual"} ) );

			rd.forward( req, resp );
		}
	}

	/** 
	 * @see HttpServlet#doPut(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException 
	{
		queryLogger.trace( "doPut" );
		String uri = req.getRequestURI();
		String[] path = uri.split("/");

		// PUT on the collection replaces the query list from an RDF body. Longer URIs are
		// forwarded like in doGet.
		if ( path.length == 3 )
		{
			// if uri is /model/query

			String content_type = req.getContentType();
			queryLogger.trace( SGSMessages.getString( "RequestContentType", new String[]{ content_type } ) );
			// Gives null when the Content-Type is not an RDF media type that HttpUtil recognises.
			// Such requests are answered with method-not-allowed in the else branch.
			String rdfDataFormat = HttpUtil.getRDFDataFormat( content_type );

			if ( rdfDataFormat != null )
			{
				//Check authentication
				UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest( req );
				if (ownerAccount == null && AppConfiguration.getInstance().isAuthenticationEnabled() )
				{
					queryLogger.trace( ErrorMsgWithCode.getExceptionMsg( "Authenication_Failed" ) );
					HttpServletErrHandler.unauthorizedUser( req, resp, ErrorMsgWithCode.getExceptionCode( "Authenication_Failed" ), ErrorMsgWithCode.getClientExceptionMsg("Authenication_Failed",req), null );
					return;
				}

				String ownerURL = HttpUtil.getUserURL( ownerAccount );

				try
				{
					// The list is updated under the URL of the calling user, which
					// updateQueryListRDF passes to the store as the updater.
					updateQueryListRDF( req.getInputStream(), ownerURL, rdfDataFormat );

				}
				catch ( Exception e )
				{

					String msg = "";
					String clientMsg = "";
					// Known application exceptions keep their own code and status through
					// handleKnownException. Any other exception becomes an internal error whose
					// client message names the exception class.
					if ( e instanceof SGGeneralException )
					{
						msg = e.getMessage();
						queryLogger.error( msg, e );
						HttpServletErrHandler.handleKnownException( req, resp, e );

					}
					else
					{
						msg = ErrorMsgWithCode.getExceptionMsg( "Query_UpdateQueryList_catchAnException", new String[]{ e.getClass().getName() } );
						clientMsg = ErrorMsgWithCode.getClientExceptionMsg("Query_UpdateQueryList_catchAnException",req,new Object[]{ e.getClass().getName() } );
						queryLogger.error( msg, e );
						HttpServletErrHandler.internalError( req, resp, ErrorMsgWithCode.getExceptionCode("Query_UpdateQueryList_catchAnException"),  clientMsg, e );
					}

				}

			}
			else
			{
				// Reached when the PUT body is not in an RDF format.
				String msg = ErrorMsgWithCode.getExceptionMsg("Delete_MedthodNotAllowed", new String[]{uri} );
				queryLogger.error( msg );
				HttpServletErrHandler.methodNotAllowed( req, resp, ErrorMsgWithCode.getExceptionCode("Delete_MedthodNotAllowed"), msg, null );
			}
		}
		else if ( path.length > 3  )
		{
			// if uri is /model/query/{id}
			RequestDispatcher rd = null;
			rd = getServletContext().getNamedDispatcher( "queryindividual" );
			if ( rd == null )
			{
				HttpServletErrHandler.notFound( req, resp, ErrorMsgWithCode.getExceptionCode( "ResourceNonFound" ), ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound",req), null );
				return;
			}

			queryLogger.trace( SGSMessages.getString( "Redirect_message", new String[]{"queryindividual"} ) );

			rd.forward( req, resp );
		}
	}

	/**
	 * Called by doPost for action "tagSelected", but only after the authentication and CSRF checks
	 * pass. It must write the whole response itself.
	 */
	protected abstract void tagSelected( String userURL,HttpServletRequest request, HttpServletResponse response ) throws IOException;

	/**
	 * Counterpart of tagSelected for action "untagSelected", with the same preconditions and the
	 * same duty to write the response.
	 */
	protected abstract void untagSelected( String userURL, HttpServletRequest request, HttpServletResponse response ) throws IOException;

	/**
	 * handle Delete/Mark For Delete (when multiple resources to be deleted/logical deleted) in one request
	 * 
	 * @param request: contains the HTTP request
	 * @param response: contains the HTTP response
	 * @throws IOException
	 */
	private void deleteSelected( HttpServletRequest request, HttpServletResponse response ) throws IOException
	{
		queryLogger.trace( "deleteSelected" );

		UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest( request );
		if ( ownerAccount == null && AppConfiguration.getInstance().isAuthenticationEnabled() )
		{
			queryLogger.trace( ErrorMsgWithCode.getExceptionMsg( "Authenication_Failed" ) );
			HttpServletErrHandler.unauthorizedUser( request, response, ErrorMsgWithCode.getExceptionCode( "Authenication_Failed" ), ErrorMsgWithCode.getClientExceptionMsg("Authenication_Failed",request), null );
			return;
		}

		String userURL = HttpUtil.getUserURL(ownerAccount);

		ITDBResourceStore model2 = (ITDBResourceStore) this.getServletContext().getAttribute( "model2" );

		Map<String,String[]> parameters = request.getParameterMap();
		String[] selections = parameters.get( "selections" );

		// Without a "selections" parameter the index array stays empty. Both loops then do
		// nothing, and the request just redirects.
		String[] queryIndices = new String[0];
		if ( selections != null && selections.length != 0 )
		{
			// Only the first "selections" value is used, as a comma-separated list. For example,
			// "3,7" gives the indices ["3", "7"].
			String indices = selections[0];
			queryIndices = indices.split(",");
		}

		// The first pass only checks. Each index must name a query that this user may modify and
		// the store may remove. Nothing is deleted until every index passes.
		for ( String ix : queryIndices )
		{
			try
			{
				int queryIndex = Integer.parseInt(ix);

				QueryBean queryBean = model2.getQuery(queryIndex);

				// When checkModifiableResource returns false it is called with its last argument
				// true, and returning here leaves the response as that call set it. No query is
				// removed.
				if ( Utils.checkModifiableResource(userURL, queryBean, request, response, true) ) 
				{
					// can user modify this resource?
					model2.canRemoveQuery( queryIndex, request, null );
				} 
				else
				{
					return;
				}

			} catch (SGGeneralException e)
			{
				// A store error during checking ends the whole request with status 400. The client
				// message goes in the errMsg header and a fresh nonce in the CSRF_KEY header, so
				// the page can send another request.
				response.addHeader("CSRF_KEY",NonceList24.generateCSRFNonce());
				response.setHeader("errMsg", Utils.encodeURIComponent(e.getClientMessage(request)));
				response.setStatus(400);
				queryLogger.error(e);
				return;
			}
		}

		// If any of the resources is not removable, then delete none.
		for ( String ix : queryIndices )
		{
			try
			{
				// The second pass removes each query. A failure on one index is logged and the
				// loop goes on with the rest, so later removals are not blocked.
				int queryIndex = Integer.parseInt(ix);

				model2.removeQuery(queryIndex);
				// Runs only after removeQuery returns without throwing for this index.
				ConfigurationUtil.updateDataSourceQueryMap(-1, queryIndex);

			}
			catch ( Exception e )
			{
				queryLogger.error( e );
			}

		}
	
		// After a bulk delete the browser is redirected to the "reportdefinition" page under the
		// application URL.
		response.sendRedirect( new StringBuilder( String.valueOf( HttpUtil.getAppUrl( request ) ) ).append( "reportdefinition" ).toString() );

	}

	/** 
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
	{
		queryLogger.trace( "doPost" );

		String uri = request.getRequestURI();
		String[] path = uri.split( "/" );

		Map<String, String[]> parameters = request.getParameterMap();

		boolean saveAsNew = false;
		// A four-segment POST, such as "/model/query/5", is handled here as a create only when
		// saveAsNew=true. Otherwise it is forwarded like other individual-query requests.
		if ( path.length == 4 ){
			// if uri is /model/{type}/{id},  this is to duplicate the query to be a new query. 
			String[] saveAsNewPara = parameters.get( "saveAsNew" );
			if ( saveAsNewPara != null && saveAsNewPara[0].equals( "true" ) )
			{
				saveAsNew = true;
				// when create a duplicated, generate an unique title for it 
				String originalTitle = FileUtils.getParaValue(parameters, "title");
				// The copy keeps the submitted title unless that title is already used. In that
				// case getUniqueQueryCopyTitle derives a different one, and it is passed to
				// FileUtils.addPara under "title" before the bean is built.
				if ( originalTitle != null )
				{
					String newTitle = getUniqueQueryCopyTitle(originalTitle, request);
					if ( originalTitle.equals(newTitle) == false )
					{
						FileUtils.addPara( parameters, "title", newTitle );
					}
				}
			}
		}

		//Check authentication
		UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest( request );
		// Authentication is checked after the title work above but before any action, validation
		// or create step.
		if ( ownerAccount == null && AppConfiguration.getInstance().isAuthenticationEnabled() )
		{
			queryLogger.trace( ErrorMsgWithCode.getExceptionMsg( "Authenication_Failed" ) );
			HttpServletErrHandler.unauthorizedUser( request, response, ErrorMsgWithCode.getExceptionCode( "Authenication_Failed" ), ErrorMsgWithCode.getClientExceptionMsg("Authenication_Failed",request), null );
			return;
		}

		String userURL = HttpUtil.getUserURL( ownerAccount );

		// Both bare collection POSTs and saveAsNew copies go through the same action, method and
		// create steps below.
		if ( saveAsNew || path.length == 3 )
		{
			// if uri is /model/query

			String action = FileUtils.getParaValue( parameters, "action" );
			if ( action != null )
			{

				// These four bulk actions change stored data, so each one needs a valid CSRF nonce
				// before it is dispatched. passesCSRFCheck has already written the error response
				// when it returns false.
				if ( "deleteSelected".equals( action ) || "refreshMetamodel".equals( action )
						|| "tagSelected".equals( action ) || "untagSelected".equals( action ) )
				{
					if ( !passesCSRFCheck( request, response, parameters ) )
					{
						return;
					}
				}

				if ( "deleteSelected".equals( action ) )
				{
					deleteSelected( request, response );
					return;
				}

				if ( "refreshMetamodel".equals( action ) )
				{
					try
					{
						// The account is fetched again here instead of reusing ownerAccount, so it
						// can be null when authentication is disabled.
						UserAccountBean userAccount = HttpUtil.getUserAccountFromRequest( request );
						switchMetamodel( request, response, userAccount );
					}
					catch ( ModelHandleException e )
					{
						queryLogger.error( e.getTranslatedExceptionCodeMsg(), e );
						HttpServletErrHandler.handleKnownException( request, response, e );
					}		
					return;
				}

				if ( "tagSelected".equals( action ) )
				{
					tagSelected( userURL, request, response );
					return;
				}

				if ( "untagSelected".equals( action ) )
				{
					untagSelected( userURL, request, response );
					return;
				}

			}

			// The "method" values are matched without regard to case, using Locale.ENGLISH so that
			// locale-specific lowercasing (such as the Turkish dotless i) cannot change the match.
			// These checks run before the CSRF check below, so refresh and validate calls need no
			// nonce.
			if ( parameters.get( "method" ) != null )
			{
				// users can validate or refresh a query, using this flag.
				String method = parameters.get( "method" )[0];
				if ( method.toLowerCase( Locale.ENGLISH ).equals( "refresh" ) )
				{
					// -1 is passed as the query index because a collection-level refresh names no
					// stored query.
					refreshQuery( request, response, -1, ownerAccount );
					return;
				}
				if ( method.toLowerCase( Locale.ENGLISH ).equals( "validate" ) )
				{
					validateQuery( request, response );
					return;
				}
				if ( method.toLowerCase( Locale.ENGLISH ).equals( "validatetemplate" ) )
				{
					validateTemplateVariables( request, response );
					return;
				}
			}

			// Every other POST creates a query, so it must pass the CSRF check and then the
			// create-permission check. Each check writes its own error response before this method
			// returns.
			if ( !passesCSRFCheck( request, response, parameters ) )
			{
				return;
			}

			ITDBResourceStore model2 = (ITDBResourceStore) this.getServletContext().getAttribute( "model2" );
			int index = -1;
			boolean isWebUIRequest = false;
			QueryBean tempBean = null;

			if ( !Utils.checkCanCreateResource(request, response))
			{
				return;
			}

			String content_type = request.getContentType();
			try
			{
				queryLogger.trace( SGSMessages.getString( "RequestContentType", new String[]{ content_type } ) );
				String rdfDataFormat = HttpUtil.getRDFDataFormat( content_type );

				// An RDF Content-Type marks a REST client, whose body is parsed by the store.
				// Anything else is treated as a web form whose parameters are turned into a
				// QueryBean.
				if ( rdfDataFormat != null )
				{
					index = addQueryRDF( request.getInputStream(), userURL, rdfDataFormat );
				}
				else
				{
					queryLogger.trace( "doPost, isWebUIRequest is true" );
					isWebUIRequest = true;
					IMetaModelManager metamodel = (IMetaModelManager) this.getServletContext().getAttribute( "metamodel" );
					// -1 is passed as the index because the bean describes a query that does not
					// exist yet, and userURL is recorded as its creator.
					tempBean = Utils.paramToQueryBean( parameters, model2, -1, userURL, false, metamodel, request.getLocale() );
					index = addQuery( tempBean );
				}
			}
			catch ( Exception e )
			{
				String msg = "";
				String clientMsg = "";
				// Builds both a log message and a client message. Known exceptions supply their
				// own; any other exception is described by its class name.
				if ( e instanceof SGGeneralException ){
					msg = e.getMessage();
					clientMsg = ((SGGeneralException) e).getClientMessage( request );		
				}
				else
				{
					msg = ErrorMsgWithCode.getExceptionMsg("Query_AddQuery_catchAnException", new String[]{ e.getClass().getName() } );
					clientMsg = ErrorMsgWithCode.getClientExceptionMsg("Query_AddQuery_catchAnException",request, new Object[]{ e.getClass().getName() } );		
				}

				queryLogger.error( msg, e );
				// REST clients get a plain error response. Web form users instead see the add form
				// again, showing their input and the error.
				if ( !isWebUIRequest ){
					// not a Web UI request: return error messages
					queryLogger.trace( "not web UI request, returns error messages" );
					if ( e instanceof SGGeneralException ){
						HttpServletErrHandler.handleKnownException( request, response, e );
					}
					else {
						HttpServletErrHandler.internalError( request, response, ErrorMsgWithCode.getExceptionCode("Query_AddQuery_catchAnException"),  clientMsg, e );
					}
				}
				else
				{
					// if Web UI request, print the error message in the JSP page
					queryLogger.trace( "Web UI request, print the error message in the JSP page" );
					if ( tempBean != null )
					{
						// Giving the partly built bean back to the form keeps the user's input. If
						// parsing failed before a bean existed, the attribute is left unset.
						request.setAttribute( "queryBean", tempBean );
					}	
					// The character class covers tab, '|', newline and carriage return, and each
					// is replaced by a space. This keeps the message on one line, since HTTP
					// header values cannot contain line breaks.
					String text = clientMsg.replaceAll("[\\\t|\\\n|\\\r]"," ");

					response.setHeader( "errMsg", Utils.encodeURIComponent( text ) );
					response.addHeader("CSRF_KEY", NonceList24.generateCSRFNonce());
					// The status is set before showAddQuery runs, so the redrawn form is sent with
					// status 500, a fresh CSRF_KEY and the errMsg header.
					response.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );

					try
					{
						showAddQuery( request, response, ownerAccount );
					}
					catch ( SGGeneralException e1 )
					{	
						HttpServletErrHandler.handleKnownException( request, response, e1 );
					}
				}
				return;
			}

			// when create a new query, it returns 201 and send back a CSRF Key. 
			response.addHeader( "succMsg", Utils.encodeURIComponent( SGSMessages.getClientString( "WebUI_SuccessfullyAddQuery", request ) ) );
			response.setStatus( HttpServletResponse.SC_CREATED );
			// The Location is the application URL followed by "query/" and the new index. For
			// index 5 it ends in "query/5".
			String newResourceURL = new StringBuilder( String.valueOf( HttpUtil.getAppUrl( request ) ) ).append("query").append("/").append( index ).toString();
			response.addHeader("Location", newResourceURL);
			response.addHeader( "CSRF_KEY", NonceList24.generateCSRFNonce() );
		}
		else if ( path.length > 3  )
		{
			// if uri is model/query/{queryIndex}
			RequestDispatcher rd = null;
			rd = getServletContext().getNamedDispatcher( "queryindividual" );
			if ( rd == null )
			{
				HttpServletErrHandler.notFound( request, response, ErrorMsgWithCode.getExceptionCode("ResourceNonFound"), ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound",request), null );
				return;
			}

			queryLogger.trace( SGSMessages.getString( "Redirect_message", new String[]{"queryindividual"} ) );

			rd.forward( request, response );
		}

	}

	/**
	 * Returns true when the request may go on. On false it has already written a 403 response, and
	 * the caller must only return.
	 */
	private boolean passesCSRFCheck( HttpServletRequest request, HttpServletResponse response, Map<String, String[]> parameters ) throws ServletException, IOException
	{
		// Requests that HttpUtil accepts as passing its REST-level CSRF check skip the nonce check
		// entirely. Only the others need the csrf_key form parameter.
		if ( !HttpUtil.isRestRequestPassCSRF( request ) ){
			if ( parameters.get( "csrf_key" ) == null ) 
			{
				HttpServletErrHandler.forbidden( request, response, ErrorMsgWithCode.getExceptionCode( "MedthodForbidden" ), ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden",request), null );
				return false;
			}
			else
			{
				String csrf_key = parameters.get( "csrf_key" )[0];
				// isNonceValid returns a status code. Below zero means an unknown or invalid
				// nonce, above zero means an expired one (which gets its own message), and zero
				// means the nonce is valid.
				int nonceStatus = NonceList24.isNonceValid( csrf_key );
				if ( nonceStatus < 0 ){
					HttpServletErrHandler.forbidden( request, response, ErrorMsgWithCode.getExceptionCode( "MedthodForbidden" ), ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden",request), null );
					return false;
				}
				else if ( nonceStatus > 0 ){
					HttpServletErrHandler.forbidden( request, response, ErrorMsgWithCode.getExceptionCode( "MedthodForbidden_CSRFNonceExpired" ), ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden_CSRFNonceExpired",request), null );
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Stores a bean built from form parameters and returns the store's index for the new query,
	 * which doPost puts in the Location header.
	 */
	private int addQuery( QueryBean tempBean  ) throws SGGeneralException
	{
		ITDBResourceStore model2 = (ITDBResourceStore) this.getServletContext().getAttribute( "model2" );
		boolean setDefaultTitle = true;
		// Passing true asks the store to set a default title (setDefaultTitle) when creating the
		// query.
		int index = model2.createQuery( tempBean, setDefaultTitle );

		queryLogger.trace( "addQuery: Attempted to add Query." );

		return index;
	}

	/**
	 * Parses an RDF body in the given format into a new query created by the given user, and
	 * returns the new index. Any parsing or store exception goes back to doPost.
	 */
	private int addQueryRDF( InputStream in, String tempBeanCreator, String rdfDataFormat ) throws Exception
	{
		ITDBResourceStore model2 = (ITDBResourceStore) this.getServletContext().getAttribute( "model2" );
		int index = model2.createQueryFromRDF( in, tempBeanCreator, rdfDataFormat );

		queryLogger.trace( "addQueryRDF: Attempted to add Query from RDF." );

		return index;
	}

	/**
	 * @param request: contains the HTTP request
	 * @param response: contains the HTTP response
	 * @param userAccount: the user Id of the connection
	 * @throws ServletException
	 * @throws IOException
	 * @throws SGGeneralException
	 */
	protected void showAddQuery( HttpServletRequest request, HttpServletResponse response, UserAccountBean userAccount ) throws ServletException, IOException, SGGeneralException
	{

	}

	/**
	 * @param request: contains the HTTP request
	 * @param response: contains the HTTP response
	 * @param userAccount: the user Id of the connection
	 * @throws ServletException
	 * @throws IOException
	 * @throws SGGeneralException
	 */
	protected void showBuildQuery( HttpServletRequest request, HttpServletResponse response, UserAccountBean userAccount )
			throws ServletException, IOException, SGGeneralException
	{

	}

	/**
	 * Handle the refresh metamodel request
	 * 
	 * @param request                Contains the HTTP request
	 * @param response               Contains the HTTP response
	 * @param userAccount            the user of the connection
	 * @throws ServletException
	 * @throws IOException
	 * @throws ModelHandleException
	 */
	protected void switchMetamodel( HttpServletRequest request, HttpServletResponse response, UserAccountBean userAccount )
			throws ServletException, IOException, ModelHandleException
	{				
	}

	/**
	 * @param request: contains the HTTP request
	 * @param response: contains the HTTP response
	 * @param userAccount: user id of the connection
	 * @param  contentType: used instead of the Accept header when not null
	 * @throws ServletException
	 * @throws IOException
	 * @throws SGGeneralException
	 */
	protected void listQueries( HttpServletRequest request, HttpServletResponse response, UserAccountBean userAccount, String contentType )
			throws ServletException, IOException, SGGeneralException
	{

		ITDBResourceStore model2 = (ITDBResourceStore) this.getServletContext().getAttribute( "model2" );
		queryLogger.trace( "listQueries: listing queries" );

		// list query in RDF
		String acceptContent = null;
		// An explicit content type wins over the Accept header, so a caller can force a format
		// whatever the client asked for.
		if ( contentType != null )
		{
			acceptContent = contentType;
		}
		else
		{
			acceptContent = request.getHeader( "Accept" );
		}

		String rdfDataFormat = HttpUtil.getRDFDataFormat( acceptContent );
		// Output is written only for RDF formats, with the matching media type plus a UTF-8
		// charset. For any other format this method writes nothing, which leaves the response to
		// overriding subclasses.
		if ( rdfDataFormat != null )
		{
			queryLogger.trace( "List queries in RDF" );
			response.setContentType( HttpUtil.addUTF8CharSetToContentType( HttpUtil.getContentTypeByRDFFormat( rdfDataFormat ) ) );
			// Passing null asks the store for the full query list.
			String rdf = model2.getQueryListRDF( null, rdfDataFormat );
			response.getWriter().write( rdf );
		}
	}

	/**
	 * Replaces the stored query list from an RDF body, recording the given user URL as the
	 * updater. Exceptions go back to doPut, which maps them to error responses.
	 */
	private void updateQueryListRDF( InputStream in, String updater, String rdfDataFormat ) throws Exception
	{
		ITDBResourceStore model2 = (ITDBResourceStore) this.getServletContext().getAttribute( "model2" );
		model2.updateQuerytListFromRDF( in, updater, rdfDataFormat );

		queryLogger.trace( "updateQueryListRDF: Attempted to update QueryList from RDF." );
	}

	/**
	 * validate the template variables in a given query
	 * 
	 * @param request contains the HTTP request
	 * @param response contains the HTTP response
	 * @throws IOException
	 * @throws ServletException
	 */
	private void validateTemplateVariables( HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException
	{
		Map<String,String[]> parameters = request.getParameterMap();

		String query = null;
		if ( parameters != null )
		{
			// A title check runs only if a title is sent. A blank one ends the request with status
			// 500 and the error in the errMsg header.
			if ( parameters.get( "title" ) != null )
			{
				String title = parameters.get( "title" )[0];
				if ( title == null || title.trim().length() == 0 )
				{
					String text = ErrorMsgWithCode.getExceptionMsg( "Query_AddQuery_TitleMissing" );
					response.setHeader( "errMsg", Utils.encodeURIComponent( text ) );
					response.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
					return;
				}
			}

			// The same rule applies to the query text: a query parameter that is present but blank
			// is rejected with status 500.
			if ( parameters.get( "query" ) != null )
			{
				query = parameters.get( "query" )[0];
				if ( query == null || query.trim().length() == 0 )
				{
					String text = SGSMessages.getString(SGSMessages.Query_EmptyQueryError_message);
					response.setHeader( "errMsg", Utils.encodeURIComponent( text ) );
					response.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
					return;
				}
			}
		}

		// When no query parameter was sent, nothing is written and the container's default
		// response goes out.
		if ( query != null )
		{
			try
			{
				// getVariables runs before the status is set. If it throws, the exception is only
				// logged and the response gets no body from this method.
				List<String> vars = StringtemplateUtil.getVariables( query );

				response.setStatus( 200 );
				PrintWriter writer = response.getWriter();
				writer.print( "[" );

				// Writes the names as a bracketed, comma-separated list of quoted strings. For
				// example, variables a and b give ["a", "b"], and no variables give [].
				for ( Iterator<String> it = vars.iterator(); it.hasNext(); )
				{
					String variable = it.next();
					writer.print( "\"" + variable + "\"" );
					if ( it.hasNext() )
					{
						writer.print( ", " );
					}
				}

				writer.print( "]" );
			}
			catch ( SGGeneralException e )
			{
				queryLogger.error( e.getTranslatedExceptionCodeMsg(), e );
			}
		}
	}

	/**
	 * Handle the validate query request.  
	 * 
	 * @param request contains the HTTP request
	 * @param response contains the HTTP response
	 * @throws IOException
	 * @throws ServletException
	 */
	protected void validateQuery( HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException
	{
	}

	/**
	 * Handle the refresh query request.
	 * 
	 * @param request
	 * @param response
	 * @param queryIndex
	 * @param userAccount
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void refreshQuery( HttpServletRequest request, HttpServletResponse response, int queryIndex, UserAccountBean userAccount )
			throws ServletException, IOException
	{

	}

	/**
	 *  Get the bean from which to make a copy. 
	 *  
	 * @param request: contains the HTTP request
	 * @param response: contains the HTTP response
	 * @param model2: contains the data model
	 * @return the bean from which to make a copy
	 * @throws IOException
	 */
	protected  QueryBean getCopyFromBean(HttpServletRequest request, HttpServletResponse response,
			ITDBResourceStore model2) throws IOException
	{
		QueryBean copyFromBean = null;
		try
		{
			// The "copy" parameter holds the index of the query to copy, and no "copy" parameter
			// leaves the result null.
			String copy = FileUtils.getParaValue( request.getParameterMap(), "copy" );
			if ( copy != null )
			{
				int ix = Integer.parseInt(copy);
				copyFromBean = model2.getQuery( ix );
			}
		}
		catch ( SGGeneralException e )
		{
			queryLogger.error( e.getTranslatedExceptionCodeMsg(), e );
			HttpServletErrHandler.handleKnownException( request, response, e );
		}
		return copyFromBean;
	}
	
	/**
	 * to get a unique query title for the original title
	 * 
	 * @param originalTitle
	 * @param request HttpServletRequest
	 * @return a unique query title
	 */
	protected String getUniqueQueryCopyTitle(String originalTitle, HttpServletRequest request)
	{
		ITDBResourceStore model2 = (ITDBResourceStore) this.getServletContext().getAttribute( "model2" );
		ListBean listBean = null;
		try 
		{
			// A store failure is only logged. listBean then stays null and the original title is
			// returned unchanged.
			listBean = model2.getQueryList(null);
		} catch (SGGeneralException e) 
		{
			queryLogger.error(e);
		}
		if ( listBean == null || listBean.getMembers() == null )
		{
			return originalTitle;
		}
		Set<String> titleSet = new HashSet<String>();
		// Collects the title of every existing query, so getUniqueTitle can compare the requested
		// title against all of them.
		for ( ResourceBean rBean : listBean.getMembers() )
		{
			titleSet.add(rBean.getTitle());
		}
		// Called with the request, which the helper can use for locale-dependent wording of the
		// derived title.
		return StringUtils.getUniqueTitle(originalTitle, request, titleSet);
	}

}
