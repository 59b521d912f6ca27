/*
 * Serves a debug endpoint that sends every HTTP method through processRequest. processRequest
 * checks that the caller is authorized, merges form fields from a "poster" request body into the
 * parameters, and hands one shared DebugInput through a fixed series of stages. processRequest and
 * the later stages stop once a stage has marked the DebugInput finished. The stages run in this
 * order: temporary admin grants, GET-only browser pages and test runs, validation of a project's
 * artifacts, the handlers registered in the static block, direct forwarding with "rmDirect", and
 * last a storage call chosen by the HTTP method. Storage requests and responses are logged at warn
 * level when a "log" parameter is present and at trace level otherwise.
 */
package com.ibm.rdm.fronting.server.services.debug.internal;

import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.common.folder.Folder;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.query.DescribeEntry;
import com.ibm.rdm.fronting.server.common.query.DescribeResult;
import com.ibm.rdm.fronting.server.common.query.DescribeResults;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.compact.internal.jsp.JspRenderer;
import com.ibm.rdm.fronting.server.config.namespace.NamespaceUtil;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IRequestType;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.artifacts.ArtifactParams;
import com.ibm.rdm.fronting.server.core.artifacts.IArtifactService;
import com.ibm.rdm.fronting.server.core.http.IRestClient;
import com.ibm.rdm.fronting.server.core.http.RMRestResponse;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.IInternalExecutionService;
import com.ibm.rdm.fronting.server.core.internal.InternalDomainServiceBase;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.RRSRestServiceBase;
import com.ibm.rdm.fronting.server.core.jpi.internal.ServiceResponse;
import com.ibm.rdm.fronting.server.core.query.IQueryService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.core.serviceInfo.IRRSResourceMapping;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.core.storage.ChangeSet;
import com.ibm.rdm.fronting.server.core.storage.ChangeSetReport;
import com.ibm.rdm.fronting.server.core.storage.IChangeSetListener;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.core.storage.URIList;
import com.ibm.rdm.fronting.server.counter.CounterService;
import com.ibm.rdm.fronting.server.counter.ICounter;
import com.ibm.rdm.fronting.server.counter.TimeCounter;
import com.ibm.rdm.fronting.server.exception.NotFoundException;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.operations.internal.OperationsService;
import com.ibm.rdm.fronting.server.services.RRCConstants.Service;
import com.ibm.rdm.fronting.server.services.debug.DebugService;
import com.ibm.rdm.fronting.server.services.debug.DebugServiceHandler;
import com.ibm.rdm.fronting.server.services.folders.IFolderHelper;
import com.ibm.rdm.fronting.server.services.process.IProjectAreaService;
import com.ibm.rdm.fronting.server.services.process.OperationsParams;
import com.ibm.rdm.fronting.server.services.projecttemplates.internal.NewProjectTemplateUtil;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.services.vvc.QueryScopeParameters;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.RepositoryRoleCheck;
import com.ibm.team.jfs.app.query.InvalidQuerySyntax;
import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.storage.IResource;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.BasicHttpEntity;
import org.eclipse.osgi.util.NLS;

/**
 * Each do*Internal override below calls processRequest, so one pipeline serves every method and
 * the method is read back later from the DebugInput.
 */
public class DebugServiceInternal extends InternalDomainServiceBase
{
    /**
     * Base path for the JSP templates that this service renders; the storage explorer appends
     * "listURIs.jsp" to it.
     */
    private static final String JSP_DIR = "/WEB-INF/rm-server/debug/"; //$NON-NLS-1$

    /**
     * Runs when the class is first initialized, so the handlers are registered before
     * performDebugRequest, a static method of this class, can loop over them.
     */
    static
    {
    	DebugService.registerHandler(new DebugServiceHandler[] {
    			getDescribeDebugAction(),
    			doQueryForResourceById(),
    			doOslcPapiRequest(),
    			doQuickInfo(),
    			getVersionDebugAction(),
    			doReconfigureStorage(),
    	});
    }
    
    /**
     * Handler for the "vvc.version" property. It resolves the resource URL from the request
     * mapping, or from the property value when the mapping gives none, and asks the configuration
     * cache for that resource's version.
     */
    private static DebugServiceHandler getVersionDebugAction()
	{
		return new DebugServiceHandler(new String[] {
				"vvc.version"
		}) {
			protected IServiceResponse internalExecute() throws Exception
			{
				// A mapped fronting URL takes precedence, and the property value is only a
				// fallback for requests whose path maps to no resource.
				String rrsFrontingResourceUrl = getPojo().getResourceMapping().getRRSFrontingResourceUrl();
				if ( rrsFrontingResourceUrl == null )
					rrsFrontingResourceUrl = getPropValue();

				if ( rrsFrontingResourceUrl != null )
				{
					String version = null;
					
					// The version is only looked up when the request carries a configuration.
					// Without one, version stays null and string concatenation gives the body
					// "<version>null</version>".
					if ( getPojo().getContext().getConfiguration() != null )
					{
						// Copies the request's rest parameters into a QueryScopeParameters, so the
						// cache lookup runs with the request's own settings plus the configuration
						// and concept set on the next two lines.
						QueryScopeParameters p = (QueryScopeParameters)(getPojo().getContext().getRestParams().copy(new QueryScopeParameters()));
						p.setConfigurationUri(getPojo().getContext().getConfiguration());
						p.setConceptUri(rrsFrontingResourceUrl);
						version = ((IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class)).getVersion(p);
						
					}
					return new RMRestResponse().setStream(StreamUtil.stringToUTFByteStream("<version>" + version + "</version>"));
				}
				// No resource URL could be found, so an empty response is returned instead of a
				// version document.
				return new ServiceResponse();
			}
		};
	}
    
    /**
     * Handler for "reconfigureStorage": it reruns the namespace setup and then uploads the project
     * templates, in that order, and returns an empty response on success.
     */
    private static DebugServiceHandler doReconfigureStorage()
	{
		return new DebugServiceHandler(new String[] {
				"reconfigureStorage"
		}) {
			@Override
			protected ServiceResponse internalExecute() throws Exception
			{
				try
				{
					NamespaceUtil.run(false);
					NewProjectTemplateUtil.uploadProjectTemplates();
				}
				catch(Exception ex)
				{
					// Throwables.propagate rethrows unchecked exceptions unchanged and wraps
					// checked ones in a RuntimeException, so a failure in either step ends the
					// request instead of returning the empty response.
					Throwables.propagate(ex);
				}				
				
				return new ServiceResponse();
			}
		};
	}

	/**
	 * Handler for "describe": it runs a DESCRIBE query on the resolved resource URL and returns
	 * that query response as it is, or null when no URL can be resolved.
	 */
	private static DebugServiceHandler getDescribeDebugAction()
	{
		return new DebugServiceHandler(new String[] {
				"describe"
		}) {
			protected IServiceResponse internalExecute() throws Exception
			{
				String rrsFrontingResourceUrl = getPojo().getResourceMapping().getRRSFrontingResourceUrl();
				if ( rrsFrontingResourceUrl == null )
					rrsFrontingResourceUrl = getPropValue();

				if ( rrsFrontingResourceUrl != null )
				{
					return doDebugDescribe(getRequest(), rrsFrontingResourceUrl);
				}
				return null;
			}
		};
	}

	/**
	 * Handler for "quickInfo": it runs the same DESCRIBE query as the describe handler but
	 * condenses the first result into plain text, one "name ->" line followed by a tab-indented
	 * value line for each field.
	 */
	private static DebugServiceHandler doQuickInfo()
	{
		return new DebugServiceHandler(new String[] {
				"quickInfo"
		}) {
			protected IServiceResponse internalExecute() throws Exception
			{
				String rrsFrontingResourceUrl = getPojo().getResourceMapping().getRRSFrontingResourceUrl();
				if ( rrsFrontingResourceUrl == null )
					rrsFrontingResourceUrl = getPropValue();

				if ( rrsFrontingResourceUrl != null )
				{
					IServiceResponse doDebugDescribe = doDebugDescribe(getRequest(), rrsFrontingResourceUrl);

					// Reads the parsed results back from the DESCRIBE response through its
					// adapter, and only the first described resource is summarized.
					DescribeResults results = (DescribeResults) doDebugDescribe.getAdapter(DescribeResults.class);
					DescribeResult result = results.getFirstDescribeResult();
					StringBuffer returnString = new StringBuffer();
					// The call order fixes the output order: title, then the uri line, then
					// identifier, parent, resourceContext and ArtifactFormat. Keys missing from
					// the result produce no lines.
					processEntry(result, "title", returnString);
					returnString.append("uri ->\n\t\t").append(result.getAboutResourceURL()).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
					processEntry(result, "identifier", returnString);
					processEntry(result, "parent", returnString);
					processEntry(result, "resourceContext", returnString); //$NON-NLS-1$ //$NON-NLS-2$
					processEntry(result, "ArtifactFormat", returnString); //$NON-NLS-1$ //$NON-NLS-2$
					// The summary is returned as plain text with a UTF-8 encoded body, not as RDF.
					RMRestResponse response = new RMRestResponse();
					response.setContentType(HttpContentTypes.ApplicationText.getMimeType());
					response.setStream(StreamUtil.stringToUTFByteStream(returnString.toString()));
					return response;
				}
				return null;
			}

			// Appends one field from the result. For a "title" entry with a blank name and the
			// value "Req 7" it appends "title ->\n\t\tReq 7\n", because a null or whitespace-only
			// entry name falls back to the lookup key. A key with no entry appends nothing.
			private void processEntry(DescribeResult result, String key, StringBuffer returnString)
			{
				DescribeEntry firstDescribeEntry = result.getFirstDescribeEntry(key);
				if ( firstDescribeEntry != null )
				{
					String name = Strings.nullToEmpty(firstDescribeEntry.getName()).trim();
					if ( name.isEmpty() )
					{
						name = key;
					}
					String value = firstDescribeEntry.getValue();
					returnString.append(name).append(" ->\n\t\t").append(value).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		};
	}
    
	/**
	 * Handler for "queryForId": DebugUtil turns the property value into a query string, which is
	 * run as a preauthorized user and scoped to the project context taken from the request's rest
	 * parameters.
	 */
	private static DebugServiceHandler doQueryForResourceById()
	{
		return new DebugServiceHandler(new String[] {
				"queryForId"
		}) {
			protected IServiceResponse internalExecute() throws Exception
			{
				String query = DebugUtil.getQueryById(getPropValue());
				String project = getPojo().getContext().getRestParams().getProjectContext();
				
				IServiceResponse r = IQueryService.QUERY.create(
						new QueryParams()
							.setPreauthorizedUser()
							.setQuery(query)
							.setProjectContext(project)
					).execute();
					
				return r;
			}
		};
	}
	
	/**
	 * Handler registered under both "oslc" and "papi". It issues an internal GET on the Resources
	 * service for the mapped resource URL and picks the negotiation headers from the property
	 * value, then returns the GET response.
	 */
	private static DebugServiceHandler doOslcPapiRequest()
	{
		return new DebugServiceHandler(new String[] {
				"oslc", "papi"
		}) {
			protected IServiceResponse internalExecute() throws Exception
			{
				String debugParam = getPropValue();
				String storageResourceUri = getUriMapping().getRRSFrontingResourceUrl();
			
				IInternalExecutionService internalExecutionService = (IInternalExecutionService) Activator.getInstance().getService(
						IInternalExecutionService.class);

				HashMap<String, String> headers = new HashMap<String, String>(); 
				// The internal request carries the target URL in a Request-URI header. It also
				// carries the incoming request's correlation id and the request configuration, so
				// the inner call is tied to this debug request.
				headers.put("Request-URI", storageResourceUri);
				InternalHttpExecutionContext commandContext = internalExecutionService.createCommandContextForGet(Service.Resources, 
						storageResourceUri, headers, internalExecutionService.getCorrelationIdFromRequest(getRequest()),
						getConfiguration());
				
				// Set the operating mode
				HttpRequest request = commandContext.getRequest();
				// Any request-type header is removed first, so the "public" branch sends exactly
				// one value and the OSLC branches send none.
				request.removeHeaders("DoorsRP-Request-Type");
				// Any property value that contains "public", such as "public" or "papi-public",
				// selects the public API mode: RDF/XML is accepted and the request type is "public
				// 1.0".
				if ( debugParam.contains("public") )
				{
					request.addHeader("Accept", HttpContentTypes.RdfXml.getMimeType()); //$NON-NLS-1$
					request.addHeader("DoorsRP-Request-Type", "public 1.0");
				}
				else
				{
					// A property value that does not parse as an integer, such as "oslc" or "",
					// falls back to version 2 through the catch block.
					int version=2;  // OSLC 2.0
					try
					{
						version = Integer.parseInt(debugParam);
					}
					catch(Exception ex){version=2;}

					// Set the core OSLC spec version
					if( version >= 2 )
					{
						// For a value of 2 or more, the number itself becomes the
						// OSLC-Core-Version header, so "3" sends "OSLC-Core-Version: 3" with an
						// RDF/XML Accept header.
						request.addHeader("OSLC-Core-Version", Integer.toString(version));
						request.addHeader("Accept", HttpContentTypes.RdfXml.getMimeType()); //$NON-NLS-1$
					}
					else if ( version == 1 )
					{
						// For version 1 the Accept type depends on the URL: a URL containing
						// "oslc_rm" asks for the 1.0 service description, and any other URL asks
						// for a 1.0 requirement.
						if ( storageResourceUri.contains("oslc_rm") )
							request.addHeader("Accept", HttpContentTypes.OslcRm10ServiceDescription.getMimeType());
						else
							request.addHeader("Accept", HttpContentTypes.OslcRm10Requirement.getMimeType());
					}
					else if ( version < 1 )
					{
						// A value of 0 or a negative number sets neither a version header nor a
						// request type, only the OslcRmRequirement Accept type.
						request.addHeader("Accept", HttpContentTypes.OslcRmRequirement.getMimeType()); //$NON-NLS-1$
					}
				}
				
				// The GET runs with the rest parameters of the new command context, so it uses the
				// headers set above and not those of the incoming debug request.
				return IRestClient.GET.create(commandContext.getRestParams()).execute();
			}
		};
	}

	/**
	 * Shared by the describe and quickInfo handlers. It issues a DESCRIBE query for a single URI
	 * as a preauthorized user and returns the raw query response.
	 */
	private static IServiceResponse doDebugDescribe(HttpRequest request,
			String rrsFrontingResourceUrl)
	{
		IServiceResponse r = IQueryService.DESCRIBE.create(
				new QueryParams()
					.setPreauthorizedUser()
					.setURIs(new String[] {
							rrsFrontingResourceUrl
					})
			).execute();
		
		return r;
	}
    
    /**
     * Returning false keeps this service's responses from being redirected elsewhere by the base
     * class.
     */
    @Override
	public boolean allowsDataRedirect()
	{
		return false;
	}

    /**
     * Builds the parameters that come from a form-encoded request body. This only happens when a
     * "poster" parameter is present and its value does not start with "http"; in every other case
     * an empty map is returned.
     */
    private static Map<String, String> getPosterQueryMap(DebugInput pojo)
    {
        try
        {
            if ( isPoster(pojo) )
            {
                String parameter = Strings.nullToEmpty(pojo.getParameter("poster"));
                if( parameter.startsWith("http") )
                {
                    return Maps.newHashMap();
                }
                    
                
                // Reads the whole request entity into memory. This assumes the request can carry
                // an entity, which is why the request is cast to HttpEntityEnclosingRequest.
                byte[] bytes = StreamUtil.toBytes(((HttpEntityEnclosingRequest)pojo.getContext().getRequest()).getEntity().getContent());
                if ( bytes != null && bytes.length > 0 )
                {
                    String input = new String(bytes, CharSet.Utf8.getJavaCanonicalForm());
                    // Splits the body on "&", trims each pair and splits it on "=". The body "a=1&
                    // b= &c=3" gives {a=1, b=, c=3}. The key-value splitter throws
                    // IllegalArgumentException on a pair without "=" or on a repeated key.
                    Map<String,String> split = Splitter.onPattern("&").trimResults().withKeyValueSeparator(Splitter.on("=")).split(input);
                    // Drops pairs whose value is null or blank, so the example above returns {a=1,
                    // c=3}, and empty form fields never override parameters taken from the URL.
                    Map<String, String> mapWithoutEmptyValues = Maps.filterValues(split, new Predicate<String>(){
                        public boolean apply(String input)
                        {
                            if ( input != null && !input.trim().isEmpty() )
                                return true;
                            return false;
                        }});
                    return mapWithoutEmptyValues;
                }
                return Maps.newHashMap();
            }
            return Maps.newHashMap();
        }
        catch(Exception ex)
        {
            // Failures from decoding or parsing reach the caller as unchecked exceptions;
            // propagate wraps checked ones such as IOException in a RuntimeException.
            throw Throwables.propagate(ex);
        }
    }

	/**
	 * Handles the temporary RM admin parameters. "disableAll" removes every temporary admin.
	 * "authorizeUser" enables that user, or disables the user when "disable" is also present.
	 * Either branch finishes the request with a text message, and with neither parameter the
	 * request continues untouched.
	 */
	public static void authorizeTempRMAdmin(DebugInput pojo)
	{
		String userId = pojo.getParameter("authorizeUser");
		Boolean disable = pojo.hasParameter("disable");
		
		if (pojo.hasParameter("disableAll"))
		{
			RepositoryRoleCheck.INSTANCE.removeAllTemporaryRmAdmins();
			pojo.finishMessage("All Temporary RMAdmin Users have been removed!");
		}
		else if (userId != null)
		{
			// Changing a single user's temporary admin state requires the caller to be a Jazz
			// admin; otherwise a method-forbidden exception with a localized message is thrown.
			if (!RepositoryRoleCheck.INSTANCE.isJazzAdmin())
				throw RRSException.newMethodForbiddenException(RRSNLS.getNLS(ServerMessages.class).RRSException_0);
			
			if (disable)
				RepositoryRoleCheck.INSTANCE.setRmAdminDisabled(userId);
			else
				RepositoryRoleCheck.INSTANCE.setRmAdminEnabled(userId);
			
			// For authorizeUser=u1 without "disable", the message reports user 'u1' and ends with
			// "enabled: true".
			pojo.finishMessage("RMAdmin User Operation Complete for: '" + userId + "'\nRMAdmin Privaleges are enabled: " + !disable);
		}
	}
	
    /**
     * Entry point for every HTTP method of this service. Authorization is checked before any
     * parameter is read or any stage runs.
     */
    public static void processRequest(InternalHttpExecutionContext context)
    {
        DebugService.verifyAuthorized(context);

        DebugInput pojo = new DebugInput(context);
        // Form fields from a poster body are merged in first, so every later check sees them as if
        // they were URL parameters.
        Map<String, String> posterQueryMap = getPosterQueryMap(pojo);
        pojo.addParameters(posterQueryMap);
        
        // The value of associatedRes is added as a parameter name with an empty value. For
        // example, associatedRes=describe makes "describe" present, so a handler keyed on that
        // name is selected by the dropdown-style parameter.
        if(pojo.hasParameterWithValue("associatedRes"))
        {
            pojo.addParameter(pojo.getParameter("associatedRes"), "");
        }

        // responseFormat works the same way: its value becomes a parameter name of its own with an
        // empty value.
        if( pojo.hasParameterWithValue("responseFormat") )
        {
            pojo.addParameter(pojo.getParameter("responseFormat"), "");
        }

        // Admin grants are handled for every method, before the GET-only browser pages.
        authorizeTempRMAdmin(pojo);
        
        // Browser pages, JSON initialization and test runs are only offered for GET requests.
        if (RRSRestServiceBase.isGET(context))
            doInitialBrowserRequest(pojo);
        
        // Stops here if the admin step or a browser page has already written the response.
        if ( pojo.isFinished() )
            return;
        
        try
        {
        	performDebugRequest(pojo);
        }
        catch(Exception ex)
        {
            // Exceptions from the main pipeline are rethrown, with checked ones wrapped as
            // RuntimeException, so the failure reaches the calling framework.
            Throwables.propagate(ex);
        }
    }

	/**
	 * Renders an HTML page that lists storage URIs. The query value "index" lists the storage
	 * root. Any other value is treated as a storage URI and paged through with the "token", "page"
	 * and "size" query values.
	 */
	private static void processExplorer(DebugInput pojo)
	{
		InternalHttpExecutionContext context = pojo.getContext();
		URIUtil.ParsedURI uri = URIUtil.parse(context.getRequest().getRequestLine().getUri());
		
		// A missing storageExplorer value becomes "", which does not match "index" and so takes
		// the paging branch with "" as the URI.
		String storageExplorer = uri.getFirstParamValue("storageExplorer");
		if (storageExplorer == null)
			storageExplorer = "";
		String token = uri.getFirstParamValue("token");
		
		String rendered = "";
		
		// Retry once if the storage iteration was not found
		int tryIndex = 0;
		// Makes at most two attempts. A NotFoundException leads to one more attempt, any other
		// exception ends the loop, and a successful render breaks out. If both attempts fail,
		// rendered stays "" and an empty page is sent.
		while (tryIndex < 2) {
			StorageParams params = new StorageParams();
			params.setPreauthorizedUser();
			
			URIUtil.ParsedURI storageRoot = URIUtil.parse(Config.getInstance().getJFSStorageUrl());
			
			if ("index".equals(storageExplorer))
			{
				params.setURI(storageRoot);
			}
			else
			{
				// A missing page or size becomes -1. A non-numeric value throws
				// NumberFormatException here, outside the try block, so it is not retried.
				int page = Integer.parseInt((String) Objects.firstNonNull(uri.getFirstParamValue("page"), "-1"));
				int size = Integer.parseInt((String) Objects.firstNonNull(uri.getFirstParamValue("size"), "-1"));		
				params.setURI(storageExplorer);
				params.setIteratorId(token);
				params.setPage(page);
				params.setSize(size);
			}
			
			try
			{
				params.internalSetParameter("useJAF", Boolean.TRUE);
				IServiceResponse response = IStorageService.ITERATE.create(params).execute();
				URIList list = (URIList) response.getAdapter(URIList.class);
			
				JspRenderer r = new JspRenderer();
				// Tells the template whether it is showing the storage root or one paged listing.
				r.setAttribute("index", "index".equals(storageExplorer));
				r.setAttribute("list", list);
			
				rendered = r.render(JSP_DIR + "listURIs.jsp");
				break;
			}
			catch (NotFoundException nf)
			{
				nf.printStackTrace();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				break;
			}
			tryIndex++;
		}
		
		HttpResponse response = context.getResponse();
		// The charset in the header matches the UTF-8 stream built from the rendered text below.
		response.setHeader("Content-Type", HttpContentTypes.HTML.getMimeType() + ";charset=utf-8");
		
		BasicHttpEntity e = new BasicHttpEntity();
		e.setContent(StreamUtil.stringToUTFByteStream(rendered));
		response.setEntity(e);
		// The status is always 200, even when both attempts failed and the body is empty.
		response.setStatusCode(200);
		pojo.finish();
	}

	/**
	 * Forwards the incoming request unchanged through the REST client when "rmDirect" is present,
	 * and returns whatever the target answers. It does nothing if an earlier stage already
	 * finished the request.
	 */
	private static void deferToRMService(DebugInput pojo) throws Exception
	{
		if ( pojo.isFinished() )
			return;
		
		if(pojo.hasParameter("rmDirect"))
        {
            RestParams params = pojo.getContext().getRestParams();
            String method = pojo.getMethod();

            IServiceResponse r;
            // Methods are matched ignoring case, so "Get" and "GET" both forward as GET. Any
            // method outside the five listed ends with a not-implemented exception that names the
            // method.
            if ("get".equalsIgnoreCase(method))
            {
                r = IRestClient.GET.create(params).execute();
            }
            else if ("head".equalsIgnoreCase(method))
            {
                r = IRestClient.HEAD.create(params).execute();
            }
            else if ("delete".equalsIgnoreCase(method))
            {
            	r = IRestClient.DELETE.create(params).execute();
            }
            else if ("put".equalsIgnoreCase(method))
            {
                r = IRestClient.PUT.create(params).execute();
            }
            else if ("post".equalsIgnoreCase(method))
            {
                r = IRestClient.POST.create(params).execute();
            }
            else
                throw RRSException.newNotImplementedException("bad method: " + method);
            
            pojo.finishResponse(r);
        }
	}    

	/**
	 * Main pipeline once no browser page has answered. It rewrites headers, optionally validates a
	 * project, runs every registered handler, tries direct forwarding, and only then falls back to
	 * a storage operation chosen by the HTTP method.
	 */
	private static void performDebugRequest(DebugInput pojo) throws Exception
	{
	    if(pojo.isFinished())
	        return;
	    // Headers are rewritten before the handlers and the forwarding step run, so both see the
	    // caller's chosen headers and not the original ones.
	    doHeaders(pojo, pojo.getContext().getRequest());
	    
	    // validateProject may finish the request. The handlers are still called after it, because
	    // the loop below does not test isFinished itself.
	    validateProject(pojo);
	    
	    // Run all of the handlers
	    for(DebugServiceHandler a : DebugService.getRegisteredHandlers())
            a.execute(pojo);
            
        deferToRMService(pojo);
        
		// A handler or direct forwarding has answered, so no storage call is made.
		if (pojo.isFinished())
			return;
        
        String method = pojo.getMethod();
        
        // Only GET and HEAD use this URI; the PUT, POST and DELETE helpers resolve their targets
        // themselves.
        String storageResourceUri;
        try {
        	storageResourceUri = pojo.getResourceMapping().getJFSStorageAreaResourceUrl();
        }
        catch(IllegalArgumentException e)
        {
        	// When the request path has no resource mapping, a URI given in the parameters is
        	// accepted instead, but only if it points into the JFS server. For example, a
        	// parameter URI under the configured JFS server URL is used directly, and any other
        	// URI rethrows the mapping error.
        	String unmappeduri = pojo.getUriFromParameters();
        	if ( unmappeduri != null && unmappeduri.startsWith(Config.getInstance().getJFSServerURL()) )
            	storageResourceUri = unmappeduri;
        	else
        		throw e;
        }
        
        // Methods are compared case-sensitively here. A method other than these five leaves the
        // request unanswered by this stage.
        if ("PUT".equals(method))
        {
            doPutMethod(pojo);
        }
        else if ("POST".equals(method))
        {
            doPostMethod(pojo);
        }
        else if ("DELETE".equals(method))
        {
            doDeleteMethod(pojo);
        }
        else if ("GET".equals(method))
        {
            logRequest(pojo);
            // GET retrieves the raw stored resource as a preauthorized user. The body is
            // decompressed if it is gzipped, and the request and response are logged around the
            // call.
            IServiceResponse response = IStorageService.RETRIEVE.create(new StorageParams().setPreauthorizedUser().setURI(storageResourceUri)).execute();
            unZipIfNecessary(response);
            pojo.finishResponse(response);
            logResponse(pojo);
        }
		else if ("HEAD".equals(method))
		{
			// HEAD uses the storage CHECK operation and so answers without fetching the resource
			// body.
			IServiceResponse response = IStorageService.CHECK.create(new StorageParams().setPreauthorizedUser().setURI(storageResourceUri)).execute();
			pojo.finishResponse(response);
		}
	}

    /**
     * Replaces the response stream with a decompressing one when the body starts with the gzip
     * signature, so a debug GET shows readable content. The response object is changed in place
     * and also returned.
     */
    private static IServiceResponse unZipIfNecessary(IServiceResponse response)
    {
        try
        {
            InputStream is = response.getAdapter(InputStream.class);
            if ( is == null )
                return response;
            
            // The pushback buffer holds exactly the two signature bytes, so they can be put back
            // and the stream passed on still starts at its first byte.
            PushbackInputStream pbs = new PushbackInputStream(is, 2);

            byte [] signature = new byte[2];
            pbs.read(signature);
            pbs.unread(signature);
            InputStream newIs=null;
            // GZIP_MAGIC is 0x8b1f and is stored little-endian in the file header, so the low byte
            // 0x1f must come first and the high byte 0x8b second. A body starting with 1f 8b is
            // decompressed, and any other body is passed through.
            if (signature[0] == (byte) (GZIPInputStream.GZIP_MAGIC
                  & 0xFF) && (signature [1] == (byte) ((GZIPInputStream.GZIP_MAGIC >> 8)
                          & 0xFF)))
            {
              // Both the inflater and the buffer use 64 KiB buffers.
              newIs = new BufferedInputStream(new GZIPInputStream(pbs, 65536), 65536);
            }
            else
                newIs = pbs;

            ((ServiceResponse)response).setStream(newIs);
            // Any failure while peeking or wrapping leaves the original response in place instead
            // of failing the request.
            return response;
        }
        catch(Exception ex)
        {
            // squelch
            return response;
        }
    }

    /**
     * Unless passthruHeaders is set, every incoming header is removed, so only the headers the
     * user supplied reach the storage or forwarding call.
     */
    private static void doHeaders(DebugInput pojo, HttpRequest request)
    {
        // Clear any existing headers
        if ( ! pojo.passthruHeaders() )
            for(Header h: request.getAllHeaders())
                request.removeHeader(h);
        
        // Add all of the user specified headers
        List<Header> headers = (List<Header>) pojo.getHeaders();
        // setHeader overwrites the first header of the same name or adds one. With passthru on, an
        // incoming "Accept: text/html" plus a user "Accept: application/rdf+xml" leaves the
        // RDF/XML value in that slot.
        for(Header h: headers)
            request.setHeader(h);
    }
    
    /**
     * Creates a storage resource from the incoming request by copying its rest parameters into
     * StorageParams and calling CREATE. The Content-Type and Name headers are only logged.
     */
    private static void doPostMethod(DebugInput pojo) throws Exception
    {
    	InternalHttpExecutionContext context = pojo.getContext();
        context.getResponse();

        String contentType = null;
        Header contentTypeHeader = context.getRequest().getFirstHeader("Content-Type");
        if ( contentTypeHeader != null)
        	contentType = contentTypeHeader.getValue();
        
        
        // A missing Content-Type is reported on standard error and the logger but does not stop
        // the create.
        if (contentType == null)
        {
        	System.err.println("No content type specified");
            DebugService.logger.error("No content type specified");
        }
        
        
        String name = null;
        Header nameHeader = context.getRequest().getFirstHeader("Name");
        if ( nameHeader != null)
        	name = nameHeader.getValue();

        if ( name != null )
        {
        	System.out.println("Using name slug: " + name);
            DebugService.logger.debug("Using name slug: " + name);
        }
        
        RestParams params = context.getRestParams();
        // Copying the rest parameters passes the request's target and content on to the storage
        // CREATE call.
        StorageParams storage = (StorageParams) params.copy(new StorageParams());
        logRequest(pojo);
        IServiceResponse response1 = IStorageService.CREATE.create(storage).execute();
        pojo.finishResponse(response1);
        logResponse(pojo);
    }

    /**
     * The presence of a "log" parameter, with any value, raises request and response logging from
     * trace to warn.
     */
    private static boolean getIsLog(DebugInput pojo)
    {
        return pojo.hasParameter("log");
    }
    
    private static boolean isPoster(DebugInput pojo)
    {
        return pojo.hasParameter("poster");
    }
    
    /**
     * Decides whether to serve the debug HTML page. It returns false only when there is no
     * "poster" parameter and the request's parameter map is non-empty. A bare GET with no query
     * and any GET with "poster" both get the page, while "?describe" does not.
     */
    private static boolean isPosterHtmlGet(DebugInput pojo)
    {
        if ( !pojo.hasParameter("poster") && !((Map)pojo.getContext().getRequest().getParams().getParameter("com.ibm.team.jfs.request.parameter.map")).isEmpty() )
            return false;
        
        return true;
    }    
    
    
    /**
     * GET-only branches, tried in priority order with only the first match run: storageExplorer,
     * initClient, the HTML page, perfTest, testChangesets. The two test branches do not finish the
     * request, so processing goes on into performDebugRequest.
     */
    private static void doInitialBrowserRequest(DebugInput pojo)
    {
        if(pojo.hasParameter("storageExplorer")) {
			processExplorer(pojo);
		}
        else if(pojo.hasParameter("initClient"))
        {
            // Answers the debug client's initialization call with the JSON description of every
            // handler's properties and of the known configurations.
            pojo.finishJson(getTpJSON(pojo));
        }
        else if ( isPosterHtmlGet(pojo) )
        {
            try
            {
                // debug.html is loaded from the classpath next to this class and returned as the
                // response text.
                String html = StreamUtil.readStream(DebugServiceInternal.class.getResourceAsStream("debug.html"));
                pojo.finishMessage(html);
            }
            catch(IOException e)
            {
                Throwables.propagate(e);
            }
        }
        else if(pojo.hasParameter("perfTest"))
        {
        	// Runs the timed operations check; its results are only recorded in the counter
        	// service.
        	testOperations();
        }
        else if(pojo.hasParameter("testChangesets"))
        {
            try
            {
                // Change set test: it creates a change set with a listener that only prints,
                // creates five "hello" text resources inside it, commits, re-reads each resource,
                // and then walks the commit report and the set's recorded responses.
                ChangeSet set = IStorageService.CREATE_CS.create(new StorageParams()).execute().getAdapter(ChangeSet.class);
                // select returns true, so the listener takes part in every request type in the
                // change set; its callbacks only print empty lines.
                set.addListener(new IChangeSetListener(){

                    public boolean select(IRequestType requestType)
                    {
                        return true;
                    }

                    public void rollback(StorageParams params, IServiceResponse response)
                    {
                        System.out.println("");
                    }

                    public void preCommit(StorageParams params)
                    {
                        System.out.println("");
                    }

                    public void postCommit(StorageParams params, IServiceResponse response)
                    {
                        System.out.println("");
                    }});
                
                List<IServiceResponse> uris = Lists.newArrayList();
                for(int i = 0; i < 5; i++)
                {
                    IServiceRequest r = IStorageService.CREATE.create(
                        new StorageParams().setURI(Service.Resources.getServiceURI()).
                        setChangeSet(set).setStream(StreamUtil.stringToUTFByteStream("hello")).
                        setContentType(HttpContentTypes.TextPlain.getMimeType()));
                    IServiceResponse response = r.execute();
                    uris.add(response);
                }
                
                // The commit response carries the ChangeSetReport read below, which maps each
                // target resource to its committed action.
                IServiceResponse execute = IStorageService.COMMIT_CS.create(new StorageParams().setChangeSet(set)).execute();
                
                List<IServiceResponse> after = Lists.newArrayList();
                for(int i = 0; i < 5; i++)
                {
                    IServiceRequest r = IStorageService.RETRIEVE.create(new StorageParams().setURI(uris.get(i).getServerPathURI()));
                    after.add(r.execute());
                }
                
                ChangeSetReport api = (ChangeSetReport)execute.getAdapter(ChangeSetReport.class);
                
                for(int i = 0; i < 5; i++)
                {
                    IServiceResponse r = uris.get(0);
                    IServiceInfoRegistry infoRegistry = ServiceManager.getService(DebugServiceInternal.class, IServiceInfoRegistry.class);
                    IRRSResourceMapping resourceMapping = infoRegistry.getResourceMapping(r.getServerPathURI());
                    // Converts the created resource's server path to its JFS storage URL, because
                    // the report is looked up by storage URI.
                    ChangeSetReport.Action actionForTargetResource = api.getActionForTargetResource(new URI(resourceMapping.getJFSStorageAreaResourceUrl()));
                    uris.get(0).getEtag();
                    actionForTargetResource.getTargetRevisionEtag();
                }

                Collection<IServiceExchange> responses = set.getResponses();
                for (IServiceExchange x:responses)
                {
                    x.getResponse();
                }
            }
            catch(Exception ex)
            {
                // Failures in the test are printed and swallowed, so the request continues
                // normally.
                ex.printStackTrace();
            }
        }
    }

	/**
	 * Bulk creation benchmark. It times 1000 creates of the same RDF/XML payload sent through the
	 * core bulk request API under "HTTP BulkRequest", then 1000 resources written directly through
	 * the JFS SDK storage service under "JAF/POJO API".
	 */
	private static void testStorage()
	{
		String s = "<rdf:RDF\n    xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n    xmlns:rm=\"http://www.ibm.com/xmlns/rdm/rdf/\"\n    xmlns:j.0=\"http://www.ibm.com/xmlns/rdm/types/\"\n    xmlns:rrmCollection=\"http://galbenia.net/xmlns/alm/rm/Collection/v1.0/\"\n    xmlns:dc=\"http://purl.org/dc/elements/1.1/\"\n    xmlns:dcterms=\"http://purl.org/dc/terms/\"\n    xmlns:jfs=\"http://galbenia.net/xmlns/foundation/1.0/\"\n    xmlns:xs=\"http://www.w3.org/2001/XMLSchema#\">\n  <rm:Artifact rdf:about=\"https://rm-dev.example:9444/rdm/resources/_4bbbsQxNEeS89rvxz4413Q\">\n    <rm:hasAttrVal rdf:parseType=\"Resource\">\n      <rdf:value>A</rdf:value>\n      <rm:hasAttrDef rdf:resource=\"https://rm-dev.example:9444/rdm/types/_2pqjIQxNEeS89rvxz4413Q\"/>\n    </rm:hasAttrVal>\n    <rm:hasAttrVal rdf:parseType=\"Resource\">\n      <rdf:value rdf:resource=\"https://rm-dev.example:9444/rdm/types/_2oNxoQxNEeS89rvxz4413Q#Text\"/>\n      <rm:hasAttrDef rdf:resource=\"https://rm-dev.example:9444/rdm/types/_2qLggQxNEeS89rvxz4413Q\"/>\n    </rm:hasAttrVal>\n    <rm:hasAttrVal rdf:parseType=\"Resource\">\n      <rm:hasAttrDef rdf:resource=\"https://rm-dev.example:9444/rdm/types/_2pzGAQxNEeS89rvxz4413Q\"/>\n      <rdf:value rdf:resource=\"https://rm-dev.example:9443/jts/users/sampleuser1\"/>\n    </rm:hasAttrVal>\n    <rm:hasServerGeneratedTitle rdf:datatype=\"http://www.w3.org/2001/XMLSchema#boolean\"\n    >false</rm:hasServerGeneratedTitle>\n    <rm:hasAttrVal rdf:parseType=\"Resource\">\n      <rdf:value rdf:resource=\"https://rm-dev.example:9444/rdm/types/_224fwQxNEeS89rvxz4413Q#b83f7b68-e1dc-445a-811d-e3cd6d5449fd\"/>\n      <rm:hasAttrDef rdf:resource=\"https://rm-dev.example:9444/rdm/types/_27qSEQxNEeS89rvxz4413Q\"/>\n    </rm:hasAttrVal>\n    <rm:hasAttrVal rdf:parseType=\"Resource\">\n      <rdf:value></rdf:value>\n      <rm:hasAttrDef rdf:resource=\"https://rm-dev.example:9444/rdm/types/_2qUqcAxNEeS89rvxz4413Q\"/>\n    </rm:hasAttrVal>\n    <rm:processArea rdf:resource=\"https://rm-dev.example:9444/rdm/process/project-areas/_2dpgYgxNEeS89rvxz4413Q\"/>\n    <rm:ofType rdf:resource=\"https://rm-dev.example:9444/rdm/types/_2_PKgQxNEeS89rvxz4413Q\"/>\n    <rm:hasAttrVal rdf:parseType=\"Resource\">\n      <rdf:value rdf:parseType=\"Literal\"><div xmlns=\"http://www.w3.org/1999/xhtml\">\n<p dir=\"ltr\" id=\"_1406638244087\" style=\"text-align: justify; font-size: 11px; line-height: 14px; margin: 0px 0px 14px; padding: 0px; font-family: Arial, Helvetica, sans;\">Lorem ipsum dolor sit amet, consectetur adipiscing elit. Sed adipiscing justo eu vehicula ullamcorper. Aenean eu tristique erat. Ut pellentesque consequat justo sit amet aliquam. Aenean ut scelerisque risus, eget mollis libero. Nullam aliquam magna neque, ac adipiscing lorem aliquet id. Nullam porta interdum dictum. Nulla pharetra libero at velit auctor, sed tempor nulla imperdiet. Suspendisse potenti. Sed mauris leo, hendrerit quis purus bibendum, pharetra viverra nulla. Praesent quis odio sed dolor lobortis adipiscing ac vitae velit. Donec rhoncus accumsan quam ac ullamcorper. Vestibulum eu pellentesque sapien, vel eleifend enim. Sed varius nibh et ligula porttitor, varius tristique lectus accumsan.</p>\n<p dir=\"ltr\" id=\"_1406638244088\" style=\"text-align: justify; font-size: 11px; line-height: 14px; margin: 0px 0px 14px; padding: 0px; font-family: Arial, Helvetica, sans;\">Nulla sapien mauris, semper in dictum ut, scelerisque et nulla. Nam non elementum libero. Quisque sollicitudin orci sed tellus pretium, nec mollis sem dictum. Etiam ut tristique mi. Donec tellus leo, rhoncus quis lorem vitae, blandit vestibulum massa. Vestibulum vel ultricies ipsum. Sed molestie ligula eu laoreet bibendum.</p>\n<p dir=\"ltr\" id=\"_1406638244089\" style=\"text-align: justify; font-size: 11px; line-height: 14px; margin: 0px 0px 14px; padding: 0px; font-family: Arial, Helvetica, sans;\">Nulla sed dictum eros. Aenean varius arcu eget felis rutrum tempor. Etiam et tellus sem. In placerat, turpis tincidunt condimentum euismod, ante sem mollis augue, eget dictum erat tellus id elit. Cras eget ligula eu odio pellentesque pretium vel eget mi. Cras ut nulla lobortis, aliquam ligula et, dictum erat. Pellentesque quis vehicula orci. Nunc pulvinar aliquam velit nec facilisis. Etiam nec felis vitae libero vestibulum scelerisque.</p>\n<p dir=\"ltr\" id=\"_1406638244090\" style=\"text-align: justify; font-size: 11px; line-height: 14px; margin: 0px 0px 14px; padding: 0px; font-family: Arial, Helvetica, sans;\">Duis fermentum justo eget tellus dapibus, non egestas augue egestas. Pellentesque ac sem et elit lacinia feugiat sed eu sapien. Quisque suscipit, libero a molestie condimentum, orci nibh condimentum orci, id vulputate ligula urna nec augue. In ultricies sodales libero sed posuere. Phasellus in risus nulla. Aenean porttitor pretium nisl vitae pretium. Curabitur viverra mollis est, sit amet dapibus libero blandit sed. Etiam nulla lorem, ullamcorper at dolor in, bibendum porta ante. Sed dignissim est in urna eleifend rutrum. Fusce sollicitudin quis diam cursus pellentesque. Nam volutpat dui nulla, sed varius nisl vestibulum at.</p>\n<p dir=\"ltr\" id=\"_1406638244091\" style=\"text-align: justify; font-size: 11px; line-height: 14px; margin: 0px 0px 14px; padding: 0px; font-family: Arial, Helvetica, sans;\">Nulla et purus purus. Donec sed felis orci. Quisque malesuada venenatis libero, vel ornare odio rhoncus ac. Nunc ut lorem in neque tristique scelerisque in nec lacus. Donec vel ante ligula. Vivamus tempor condimentum molestie. Nullam semper fringilla ipsum, ut semper odio auctor id. Nunc tincidunt tincidunt orci, sit amet iaculis turpis egestas eu. Sed at elit vestibulum, semper sem eu, ornare eros. Sed feugiat vulputate metus. Cras sed tellus bibendum, egestas mi a, pulvinar elit. Sed cursus nisl vestibulum, bibendum massa quis, varius lorem.</p>\n</div></rdf:value>\n      <rm:hasAttrDef rdf:resource=\"https://rm-dev.example:9444/rdm/types/_2p6awQxNEeS89rvxz4413Q\"/>\n    </rm:hasAttrVal>\n    <rm:hasAttrVal rdf:parseType=\"Resource\">\n      <rm:hasAttrDef rdf:resource=\"https://rm-dev.example:9444/rdm/types/_2qDksQxNEeS89rvxz4413Q\"/>\n      <rdf:value rdf:resource=\"https://rm-dev.example:9443/jts/users/sampleuser1\"/>\n    </rm:hasAttrVal>\n    <rm:hasAttrVal rdf:parseType=\"Resource\">\n      <rm:hasAttrDef rdf:resource=\"https://rm-dev.example:9444/rdm/types/_2pY2UQxNEeS89rvxz4413Q\"/>\n      <rdf:value rdf:datatype=\"http://www.w3.org/2001/XMLSchema#dateTime\"\n      >2014-07-29T12:50:44.406Z</rdf:value>\n    </rm:hasAttrVal>\n    <rm:hasAttrVal rdf:parseType=\"Resource\">\n      <rdf:value rdf:datatype=\"http://www.w3.org/2001/XMLSchema#integer\"\n      >362</rdf:value>\n      <rm:hasAttrDef rdf:resource=\"https://rm-dev.example:9444/rdm/types/_2phZMQxNEeS89rvxz4413Q\"/>\n    </rm:hasAttrVal>\n    <rm:hasAttrVal rdf:parseType=\"Resource\">\n      <rm:hasAttrDef rdf:resource=\"https://rm-dev.example:9444/rdm/types/_2qcmQQxNEeS89rvxz4413Q\"/>\n      <rdf:value rdf:datatype=\"http://www.w3.org/2001/XMLSchema#dateTime\"\n      >2014-07-15T18:28:56Z</rdf:value>\n    </rm:hasAttrVal>\n  </rm:Artifact>\n</rdf:RDF>\n";
		List<IServiceRequest> isrs = Lists.newArrayList();
		for(int i = 0; i < 1000; i++)
		{
			// The requests are only built here; none runs until the bulk call below, so the timer
			// measures the batch alone.
			IServiceRequest isr = IStorageService.CREATE.create(
					new StorageParams()
						.setPreauthorizedUser()
						.setContentType(HttpContentTypes.TextPlain.getMimeType())
						.setStream(StreamUtil.stringToUTFByteStream(s))
						.setURI(Service.Resources.getServiceURI())
				);
			isrs.add(isr);
		}

		
		// Both counters belong to the "BulkTest" group, so the two timings can be compared side by
		// side.
		TimeCounter c = (TimeCounter)CounterService.getInstance().createCounter("Test", TimeCounter.class, "BulkTest", "HTTP BulkRequest", ICounter.Unit.Time);
		TimeCounter.Run r = c.start();                          
		CoreServices.bulk(new CoreParams().setPreauthorizedUser(), isrs);
		r.stop();			
		
		
		// This is the JFS SDK storage service, a different type from the core IStorageService used
		// elsewhere in this file, so it is named in full.
		com.ibm.team.jfs.sdk.storage.IStorageService ss = ServiceManager.getService(DebugServiceInternal.class, com.ibm.team.jfs.sdk.storage.IStorageService.class);
		List<IResource> rs = Lists.newArrayList();
		for(int i = 0; i < 1000; i++)
		{
			IResource newResource = ss.newResource(Service.Resources.getNamespace(), null);
			newResource.setCharacterEncoding("UTF-8");
			newResource.setContentType(HttpContentTypes.TextPlain.getMimeType());
			newResource.setContent(StreamUtil.stringToUTFByteStream(s));
			newResource.setContextUri("_PUBLIC_CONTEXT");
			rs.add(newResource);
		}
		
		TimeCounter c2 = (TimeCounter)CounterService.getInstance().createCounter("Test", TimeCounter.class, "BulkTest", "JAF/POJO API", ICounter.Unit.Time);
		TimeCounter.Run start = c2.start();		
		try
		{
			// A JfsException from the bulk update is printed. The timer still stops afterwards, so
			// a failed run is recorded too.
			ss.bulkUpdate(rs, Collections.emptyList());
		}
		catch (JfsException e1)
		{
			e1.printStackTrace();
		}
		start.stop();
	}

	/**
	 * Operations benchmark: it times 1000 CHECK calls for the "com.ibm.rrs.saveAnyReview"
	 * operation with the "modify" action against the first project area found.
	 */
	private static void testOperations()
	{
		OperationsParams p = new OperationsParams();
		String processArea = ServiceManager.getService(DebugServiceInternal.class, IProjectAreaService.class).getAllProjectAreaURIs().get(0);
		p.setProcessArea(processArea);
		p.setOperation("com.ibm.rrs.saveAnyReview");
		p.setActions(new String[] {"modify"});
		
		TimeCounter c = (TimeCounter)CounterService.getInstance().createCounter("Test", TimeCounter.class, "OperationsTest", "CHECK", ICounter.Unit.Time);
		TimeCounter.Run r = c.start();
		// Exceptions inside the loop are ignored, so failing checks still count toward the total
		// time.
		for(int i = 0; i < 1000; i++)
		{
			try
			{
				OperationsService.CHECK.execute(p);
			}
			catch(Exception e)
			{
			}
		}
		r.stop();
	}

    /**
     * Builds the JSON that lists the debug client's choices. Each plain handler contributes one
     * key per accepted property, holding that property's allowed values. Extended enum handlers
     * are grouped by their first value, and a "vvc.configuration" array lists the configurations.
     */
    private static JSONObject getTpJSON(DebugInput pojo)
    {
        JSONObject obj = new JSONObject();
        
        Multimap<String, String> enumMap = ArrayListMultimap.create();
        for(DebugServiceHandler a : DebugService.getRegisteredHandlers())
        {
    	    String[] acceptedProperties = a.getAcceptedProperties();
    	    // For an extended enum handler, the first accepted value of its first property becomes
    	    // a group key, and all of its property names are added under that key. Two handlers
    	    // whose first value is "fmt", with properties ["a"] and ["b"], give "fmt": ["a","b"].
    	    if ( a.isExtendedEnumValue()  )
    	    {
    	    	List<String> enumKey = a.getAcceptedPropertyValue(acceptedProperties[0]);
    	    	enumMap.putAll(enumKey.get(0), Lists.newArrayList(acceptedProperties));
    	    }
    	    else
    	    {
    	        for(int i = 0; i < acceptedProperties.length; i++)
                {
    	            String acceptedProperty = acceptedProperties[i];
    	            JSONArray acceptedPropertyValue = new JSONArray();
                    acceptedPropertyValue.addAll(a.getAcceptedPropertyValue(acceptedProperty));
                    // For handlers such as oslc/papi, each property name, for example "oslc" and
                    // "papi", gets its own array of allowed values. A later handler with the same
                    // property name replaces the earlier entry.
                    obj.put(acceptedProperty, acceptedPropertyValue);
                }                                    
    	    }
        }
        obj.put("URI Parameters", new JSONArray(1)); //$NON-NLS-1$
        
        // Group keys are written after the plain handler keys, so a group key that matches a
        // property name replaces that property's array.
        for(String key: enumMap.keySet())
        {
        	JSONArray jsonArray = new JSONArray();
        	jsonArray.addAll(enumMap.get(key));
        	
        	obj.put(key, jsonArray);
        }
        
        // configurations
        JSONArray jsonArray = new JSONArray();
    	
    	Map<String, String> configurations = DebugUtil.getConfigurations();
    	List<String> orderedConfigurationList = DebugUtil.getOrderedConfigurationList(configurations);
    	
    	for (String config : orderedConfigurationList)
    	{
    		String configurationName = config.substring(config.lastIndexOf("/"));
    		jsonArray.add(configurations.get(config) + " - " + configurationName);
    	}
    	
    	obj.put("vvc.configuration", jsonArray);
    	
        return obj;
    }
    
    /**
     * Updates a storage resource from the incoming request by copying the rest parameters into
     * StorageParams and calling UPDATE. A missing Content-Type is only logged.
     */
    private static void doPutMethod(DebugInput pojo) throws Exception
    {
        InternalHttpExecutionContext context = pojo.getContext();
        @SuppressWarnings("unused")
		String storageResourceUri = pojo.getResourceMapping().getJFSStorageAreaResourceUrl();
        String contentType = null;
        Header contentTypeHeader = context.getRequest().getFirstHeader("Content-Type");
        if ( contentTypeHeader != null)
            contentType = contentTypeHeader.getValue();
        if (contentType == null)
            DebugService.logger.error("No content type specified");
        logRequest(pojo);
        RestParams params = pojo.getContext().getRestParams();
        
        String uri = params.getURI().getFirstParamValue("uri");
        if ( uri != null )
        	params.setURI(uri);
        
        IServiceResponse response = IStorageService.UPDATE.create((StorageParams)params.copy(new StorageParams())).execute();
        
        pojo.finishResponse(response);
        logResponse(pojo);
    }

    /**
     * Deletes the mapped storage resource as a preauthorized user.
     */
    public static void doDeleteMethod(DebugInput pojo) throws Exception
    {
        logRequest(pojo);
        String storageResourceUri = pojo.getResourceMapping().getJFSStorageAreaResourceUrl();
        // If-Match "*" matches any current ETag, so the delete does not depend on the version of
        // the resource.
        IServiceResponse response = IStorageService.DELETE.create(new StorageParams().setPreauthorizedUser().setIfMatches("*").setURI(storageResourceUri)).execute();
        pojo.finishResponse(response);
        logResponse(pojo);
    }

    /**
     * Logs the method, the target storage URL and every request header, at warn level when "log"
     * is present and at trace level otherwise.
     */
    private static void logRequest(DebugInput pojo)
    {
        boolean isWarn = false;
        if ( getIsLog(pojo) )
            isWarn=true;
        
        try
        {
            // A mapping failure is logged as a stack trace instead of being thrown, so logging
            // never stops the request.
            outputLog("Debug: Performing " + pojo.getMethod() + " to " + pojo.getResourceMapping().getJFSStorageAreaResourceUrl(), isWarn);
        }
        catch(Exception ex)
        {
            outputLog(Throwables.getStackTraceAsString(ex), isWarn);
        }

        // log
        outputLog("Request Headers: ", isWarn);
        for(Header h : pojo.getContext().getRequest().getAllHeaders())
        {
            outputLog(h.getName() + ":" + h.getValue(), isWarn);
        }
    }

    /**
     * Adds the message to the HTML output buffer with a line break and echoes it to standard
     * output.
     */
    private static void logMsg(StringBuffer buf, String msg)
    {
    	buf.append(msg + "<br/>\n");
    	System.out.println(msg);
    }
    
    /**
     * Like logMsg but prefixed with "ERROR: " and echoed to standard error.
     */
    private static void logError(StringBuffer buf, String msg)
    {
    	buf.append("ERROR: " + msg + "<br/>\n");
    	System.err.println(msg);
    }
    
    /**
     * Adds the message and the exception's stack trace to the buffer and prints them to standard
     * error.
     */
    private static void logError(StringBuffer buf, String msg, Throwable e)
    {
    	buf.append("ERROR: " + msg + "<br/>\n");
    	buf.append(Throwables.getStackTraceAsString(e));
    	System.err.println(msg);
    	System.err.println(buf.append(Throwables.getStackTraceAsString(e)));
    }
    
    /**
     * Logs the status line and headers of the context response, so it is called after
     * finishResponse has filled them in.
     */
    private static void logResponse(DebugInput pojo)
    {
        boolean isWarn = false;
        if ( getIsLog(pojo) )
            isWarn=true;
        
        outputLog("Response: " + pojo.getContext().getResponse().getStatusLine(), isWarn);

        outputLog("Response Headers: ", isWarn);
        for(Header h : pojo.getContext().getResponse().getAllHeaders())
        {
            outputLog(h.getName() + ":" + h.getValue(), isWarn);
        }
        outputLog("Debug response End.", isWarn);
    }

    /**
     * Single switch between warn and trace for all request and response logging.
     */
    private static void outputLog(String logMsg, boolean isWarn)
    {
        if ( isWarn )
        {
            DebugService.logger.warn(logMsg);
        }
        else
        {
            DebugService.logger.trace(logMsg);
        }
        
    }

	/**
	 * Runs only when "validateProject" has a value. It checks every requirement artifact in that
	 * project against the project type system, and the HTTP response is the raw artifact query.
	 * Validation messages only go to standard output and standard error.
	 */
	private static void validateProject(DebugInput pojo) throws InvalidQuerySyntax, IOException
	{
		if ( ! pojo.hasParameterWithValue("validateProject") )
			return;
		
		
		InternalHttpExecutionContext context = pojo.getContext();
		String projectUrl = pojo.getParameter("validateProject");

		
		if (projectUrl == null)
			return;
		
		// URI.create throws IllegalArgumentException for a malformed project URL before any query
		// runs.
		String projectUri = URI.create(projectUrl).toString();
		
		StringBuffer output = new StringBuffer();
		
		// Builds a query of the form "rdf:type=<artifact type> and jazz:resourceContext=<project>"
		// that also returns each artifact's nav:parent, so every result carries its folder.
		IServiceRequest queryRequest = QueryServiceUtil.queryRequest(
        		"rdf:type=<" + RRMRequirements.artifactType + 
        		"> and jazz:resourceContext=<" +
        			projectUri + ">", 
        		new String[] {"nav:parent"}, 
        		null, 
        		context, 
        		null,
        		true
        	);			

		IServiceResponse response = queryRequest.execute();
		List<Result> results = ((QueryResults) response.getAdapter(QueryResults.class)).getResults();

		logMsg(output, "Validating " + results.size() + " results");

		
		IProjectTypeSystemProvider projectTypeSystemProvider = (IProjectTypeSystemProvider) Activator.getInstance().getService(IProjectTypeSystemProvider.class);
		// The type system is taken for the project in the request's configuration, so types are
		// checked as they exist in that configuration.
		IProjectTypeSystem projectTypeSystem = projectTypeSystemProvider.getProjectTypesystem(projectUrl, context.getConfiguration());

		int count = 0;
	  	for (Result result: results) 
	  	{
	  		// "resource" is the artifact and "parent" is the folder from the nav:parent
	  		// projection.
	  		String uri = result.getBindingByName("resource").getUri();
			logMsg(output, "Result " + count + ": " + uri);
	  		String folderUri = result.getBindingByName("parent").getUri();
	  		validateArtifact(context, output, uri, folderUri, projectTypeSystem);
	  		logMsg(output, "");
	  		count++;
	  	}
	  	
		// The request is finished with the query response itself, which stops the handlers and
		// storage stages from answering.
		pojo.finishResponse(response);
		
	}

	/**
	 * Checks one artifact. It reports its folder, resolves every ofType value to a titled type,
	 * and for each attribute value follows the chain definition, range, attribute type, value
	 * type. Each broken link is logged and that attribute is skipped.
	 */
	private static void validateArtifact(InternalHttpExecutionContext context, StringBuffer output, String resourceUri, 
			String folderUri, IProjectTypeSystem projectTypeSystem)
	{
		try
		{

			System.out.println("\n************\nValidating uri: " + resourceUri);
			
			// A missing folder is logged, but the folder lookup below still runs.
			if (folderUri == null) 
			{
				logError(output, "No folder found!");
			}
			IFolderHelper folderHelper = (IFolderHelper)Activator.getInstance().getService(IFolderHelper.class);
			Folder folder = folderHelper.readFolder(folderUri);
			if (folder == null)
				logError(output, "Folder could not be found: " + folderUri);
			else
				logMsg(output, "Belongs to folder: " + folder.getTitle());
			
			try {
			
		    	// load the resource
		    	Model existingModel = (Model) (IArtifactService.READ.create(
		    			new ArtifactParams()
		    				.setURI(resourceUri)
		    		).execute().getAdapter(Model.class));
		    	
		    	// The artifact is read through the artifact service as a model, and its own
		    	// resource is looked up by URI for the checks below.
		    	Resource resource = existingModel.getResource(resourceUri);

		    	// Verify Object Type
		    	
		    	StmtIterator listProperties = resource.listProperties(RRMRequirements.ofType);
		    	// An artifact without ofType is reported once; the loop below then has nothing to
		    	// check.
		    	if(!listProperties.hasNext())
		    	{
		    		logError(output, "No ofType specified!");
		    	}
		    	
		    	while(listProperties.hasNext())
		    	{
		    		Statement next = listProperties.next();
		    		RDFNode objNode = next.getObject();
		    		Resource objRecourse = objNode.asResource();
		    		String objectTypeUri = objRecourse.getURI();
					
		    		Resource typeResource = projectTypeSystem.getTypeResource(objectTypeUri);	    		
		    		if (typeResource == null)
		    		{
		    			logError(output, "Could not find Object Type: " + objectTypeUri);
		    			// An unknown type is logged and the next ofType value is checked.
		    			continue;
		    		}
		    		
		    		Statement property = typeResource.getProperty(RRMType.title);
		    		logMsg(output, "Found Object Type: " + property.getString().toString() + " (" +
		    				objectTypeUri + ")");
		    	}
		    		    

		    	
		    	// Verify Attribute Types
		    	
		    	StmtIterator attributeStatements = resource.listProperties(RRMRequirements.hasAttrVal);

		    	while (attributeStatements.hasNext())
		    	{
		    		Statement attrValStmt = attributeStatements.nextStatement();
		    		
		    		String attrDefURL = null;
		    		
		    		// Each hasAttrVal value is a nested resource that must itself carry
		    		// hasAttrDef, as in the payload in testStorage.
		    		if(attrValStmt.getResource().hasProperty(RRMRequirements.hasAttrDef)) 
		    		{
		    			Statement attrDefProperty = attrValStmt.getProperty(RRMRequirements.hasAttrDef);
		    			attrDefURL = attrDefProperty.getObject().toString();
		    			
		    			Resource attributeDefinition = projectTypeSystem.getAttributeDefinition(attrDefURL);
		    			if(attributeDefinition == null)
		    			{
		    				logError(output, NLS.bind("Attribute definition {0} not found in resource {1}.", attrDefURL, resourceUri));
		    				continue;
		    			}
		    			
		    			// A definition must declare a range, and the range must resolve to an
		    			// attribute type in the project type system.
		    			if(attributeDefinition.hasProperty(RRMType.range)) {
		    				Statement range = attributeDefinition.getProperty(RRMType.range);
		    				Resource attTypeResource = range.getResource();
		    			
		    				Resource attributeType = projectTypeSystem.getAttributeType(attTypeResource.getURI());
		    				if(attributeType == null)
		    				{
		    					logError(output, NLS.bind("Attribute range {0} in definition {1} not found in resource {2}.",
		    							new String[] {attTypeResource.getURI(), attrDefURL, resourceUri} ) );
			    				continue;		    				
		    				}
		    				
		    				attributeType.getURI();
	    					// Passes when any resource in the attribute type's model has a
	    					// valueType property.
	    					ResIterator listProperties2 = attributeType.getModel().
	    							listResourcesWithProperty(RRMType.valueType);
	    					if(listProperties2.hasNext())
	    					{
	    						listProperties2.next();
	    					}
	    					else
	    					{
	    						logError(output, NLS.bind("Attribute range {0} in definition {1} has no value type in resource {2}.",
		    							new String[] {attTypeResource.getURI(), attrDefURL, resourceUri} ) );
			    				continue;
	    					}
		    			}
		    			else
		    			{
		    				logError(output, NLS.bind("Attribute definition {0} has no defined range in resource {1}.", attrDefURL, resourceUri));
		    				continue;
		    			}
		    			
		    		}
		    		else
		    		{
		    			logError(output, "Contains attribute value with a missing definition property: " + resourceUri);
		    			continue;
		    		}
		    	}
			} catch (RRSException e) {
				// An RRSException while reading or checking the artifact is logged with its stack
				// trace to the buffer. Any other exception is only printed, and in both cases
				// validation goes on with the next artifact.
				logError(output, "Could not find resource: " + resourceUri, e);
			}
		} catch (Exception  e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void doGetInternal(InternalHttpExecutionContext context) throws Exception
	{
		processRequest(context);
	}

	@Override
	public void doPostInternal(InternalHttpExecutionContext context) throws Exception
	{
		processRequest(context);
	}

	@Override
	public void doPutInternal(InternalHttpExecutionContext context) throws Exception
	{
		processRequest(context);
	}

	@Override
	public void doDeleteInternal(InternalHttpExecutionContext context) throws Exception
	{
		processRequest(context);
	}

	@Override
	public void doHeadInternal(InternalHttpExecutionContext context) throws Exception
	{
		processRequest(context);
	}

	/**
	 * Every request URI handled here maps to the Debug service entry.
	 */
	@Override
	protected Service getServiceInfo(String requestURI)
	{
		return Service.Debug;
	}

	/**
	 * Debug requests are exempt from the license check.
	 */
	@Override
	public boolean requiresLicenseCheck()
	{
		return false;
	}
}
