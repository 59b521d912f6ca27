/*
 * Forwards GET, HEAD, PUT, POST and DELETE requests to the storage URI named in the "uri" query
 * parameter through a ProcessAuthoringJfsClient, then copies the backend's status, headers and
 * body back to the servlet response. Each public handler builds a client, reads and decodes the
 * target URI, and asks getCompatibilityDirective whether to run checkAccess and, for GET, whether
 * to reverse-migrate the returned XML before relaying it. checkAccess admits callers that already
 * carry an application id or OAuth consumer, or that pass a consumer key and secret matching a
 * friend entry or an internally registered consumer. The static call helper runs a Callable after
 * the same check, impersonating the user named in a request header when the caller is an admin.
 */
package com.ibm.team.process.internal.authoring.service.resources;

import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.process.internal.authoring.common.migration.FirstReverseMigrator;
import com.ibm.team.process.internal.authoring.common.migration.IMigrator;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.StringUtils;
import com.ibm.team.process.internal.authoring.common.views.HierarchyView;
import com.ibm.team.process.internal.authoring.service.utils.MigrationHelper;
import com.ibm.team.process.internal.authoring.service.utils.ProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.service.utils.QueryHelper;
import com.ibm.team.process.internal.authoring.service.utils.XMLHelper;
import com.ibm.team.process.internal.service.rest.AbstractResource;
import com.ibm.team.process.internal.service.rest.IRestServiceContext;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.oauth.IOAuthProviderService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.IImpersonationService;
import com.ibm.team.repository.service.internal.oauth.IInternalOAuthConsumerRegistrationService;
import com.ibm.team.repository.service.internal.oauth.ImmutableConsumer;
import com.ibm.team.repository.service.jts.auth.IApplicationContextService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.eclipse.osgi.util.NLS;

public class ProxyResource extends AbstractResource {	

   /**
    * Header names, in lower case, that updateServletResponse never copies from a backend response
    * to the client; the lookup lower-cases each incoming name, so "Connection" and "connection"
    * are both dropped.
    */
   private static final Set<String> exludedHeaders = 
    		new HashSet<String>(Arrays.asList(
    				 "age",
    				 "connection",
    				 "keep-alive",
    				 "proxy-authenticate",
    				 "proxy-authorization",
    				 "te",
    				 "trailer",
    				 "transfer-encoding",
    				 "upgrade"));
    
   /**
    * One migrator shared by all requests; getOrHead uses it only when the directive sets
    * reverseMigrate, and only after its canMigrate test accepts the version read from the XML.
    */
   private static final IMigrator reverseMigrator = new FirstReverseMigrator();
    
	/**
	 * Query parameter that carries the target storage URI for every method.
	 */
	public final static String PARAM_URI = "uri";

	/**
	 * Sends an error page when a message is given, otherwise only sets the status; an IOException
	 * from the container is wrapped so callers that declare only TeamRepositoryException can use
	 * it.
	 */
	public static void sendError(int sc, String msg, HttpServletResponse response) throws TeamRepositoryException {
		try {
	        if (msg != null) {
	            response.sendError(sc, msg);
	        } else {
	            response.setStatus(sc);
	        }
		} catch (IOException e) {
		    throw new TeamRepositoryException(e);
		}
    }
	
	/**
	 * Relays a backend response in a fixed order: status, then headers, then body, then flush,
	 * because once body bytes are written the response may be committed and later status or header
	 * changes would be lost. The first occurrence of a name uses setHeader, replacing any value
	 * the container already set; repeats and every Set-Cookie use addHeader so all values survive.
	 * The duplicate test is case-sensitive, unlike the exclusion test.
	 */
	public static void updateServletResponse(HttpResponse httpResponse, HttpServletResponse httpServletResponse) throws IOException, HttpException {
		httpServletResponse.setStatus(httpResponse.getStatusLine().getStatusCode());
		Header[] headers = httpResponse.getAllHeaders();
		// Sized from the header count so the set need not grow, e.g. 9 headers give an initial
		// capacity of 9*4/3+1 = 13.
		Set<String> headerNameSet = new HashSet<String>(estimateHashedCollectionSize(headers.length));
		for (Header header : headers) {
			String name = header.getName();
			if (!exludedHeaders.contains(name.toLowerCase())) {
				String value = header.getValue();

	            if (!headerNameSet.contains(name) && !name.toLowerCase().equals("set-cookie")) {
					headerNameSet.add(name);
				    httpServletResponse.setHeader(name, value);
				} else {
					// Multiple headers with the same name are valid for some headers
				    httpServletResponse.addHeader(name, value);
				}
			}
		}
		
		HttpEntity entity = httpResponse.getEntity();
		// With no entity nothing is written, but flushBuffer below still commits the status and
		// headers.
		if (entity != null) {
	        OutputStream responseStream = httpServletResponse.getOutputStream();
			entity.writeTo(responseStream);			
		}
		httpServletResponse.flushBuffer();
	}
	
	private String decodeUri(String uri) throws TeamRepositoryException {
        try {
	        URI uriObj = new URI(uri);
	        // Only a relative URI without a scheme is decoded
	        if (uriObj.getScheme() == null) {
	            // The URI may be encoded, so in this case we decode it to get the actual value
                uri = URLDecoder.decode(uri, "UTF-8");
	        }
        } catch (UnsupportedEncodingException e) {
            throw new TeamRepositoryException(e);
        } catch (URISyntaxException e) {
            throw new TeamRepositoryException(e);
        }
        
        return uri;
	}

	/**
	 * Used by PUT, POST and DELETE: besides decoding the parameter it evaluates the compatibility
	 * directive and runs checkAccess when required, so the access decision is made before anything
	 * is forwarded. Returns null after sending 400 when the parameter is missing, and callers must
	 * stop on null.
	 */
	private String getUri(HttpServletRequest request, HttpServletResponse response, ProcessAuthoringJfsClient jfsClient) throws TeamRepositoryException {
		String uri = request.getParameter(PARAM_URI);
        if (uri == null) {
            sendError(HttpServletResponse.SC_BAD_REQUEST, Messages.getClientString("StorageResource.0"), response);
            return null;
        }
                
        uri = decodeUri(uri);
        
        CompatibilityDirective cd = getCompatibilityDirective(uri, request, jfsClient);        
        if (cd.checkAccess) {
        	checkAccess(request, jfsClient.getServiceContext());
        }
		
		return uri;
	}
	
	/**
	 * Used by GET and HEAD; it leaves the directive to getOrHead, which needs the reverseMigrate
	 * flag as well as the access flag.
	 */
	private String getUri(HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException {

		String uri = request.getParameter(PARAM_URI);
        if (uri == null) {
            sendError(HttpServletResponse.SC_BAD_REQUEST, Messages.getClientString("StorageResource.0"), response);
            return null;
        }
        
		return decodeUri(uri);
	}
	
	/**
	 * The URI is read before a client is built so a missing parameter ends with 400 at no further
	 * cost; the directive and access check then run before any forwarding.
	 */
	private void getOrHead(HttpServletRequest request, HttpServletResponse response, IServiceContext serviceContext) throws TeamRepositoryException {
		String uri = getUri(request, response);
		if (uri == null) {
			return;
		}
		
        ProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, serviceContext);
       
        CompatibilityDirective cd = getCompatibilityDirective(uri, request, jfsClient);
        
        if (cd.checkAccess) {
        	checkAccess(request, serviceContext);
        }
        
		getOrHead(uri, request, response, jfsClient, cd.reverseMigrate);

	}
	
	/**
	 * Only Accept and If-Modified-Since are passed on; any method other than GET reaching here is
	 * sent to the backend as HEAD.
	 */
	private void getOrHead(String uri, HttpServletRequest request, HttpServletResponse response, ProcessAuthoringJfsClient jfsClient, boolean reverseMigrate) throws TeamRepositoryException {
        String accept = request.getHeader("Accept");        

        List<Header> headers = new ArrayList<Header>();
        String header = request.getHeader("If-Modified-Since");
        if (!StringUtils.isEmpty(header)) {
        	headers.add(new BasicHeader("If-Modified-Since", header));
        }
        
        HttpResponse httpResponse;
		try {
			if (HttpConstants.HttpMethod.valueOf(request.getMethod()) == HttpConstants.HttpMethod.GET) {
			    httpResponse = jfsClient.getResponse(uri, accept, headers);
			    
			    // Reverse migration applies only to 200 responses, so a 304 from If-Modified-Since
			    // or an error status is relayed unchanged. The body is read fully into a string,
			    // migrated when the version allows, and re-sent as a UTF-8 entity; if canMigrate
			    // rejects the version or migrate returns null, the original XML is re-sent.
			    if (reverseMigrate) {	
    		        if (httpResponse.getStatusLine().getStatusCode() == HttpServletResponse.SC_OK) {
                        String xml = jfsClient.getResponseString(httpResponse);

                        String version = reverseMigrator.getVersion(xml);
                        if (reverseMigrator.canMigrate(version)) {
                        	String migratedXml = reverseMigrator.migrate(XMLHelper.constructDocument(xml));
                        	if (migratedXml != null) {
                        	    xml = migratedXml;
                        	}
                        }
                        
    			    	StringEntity entiry = new StringEntity(xml, "UTF-8");  			    	
                		httpResponse.setEntity(entiry);
                		// Content-Length is reset to the new entity's byte count because migration
                		// and UTF-8 re-encoding can change the length the backend reported.
                		httpResponse.setHeader("Content-Length", String.valueOf(entiry.getContentLength()));
    			    }
			    }
			    					
			} else {				
			    httpResponse = jfsClient.headResponse(uri, accept, headers);
			}
        
            // finalizeResponse runs in the finally block so the client's handling of the backend
            // response happens even when copying to the servlet response throws.
            try {
                updateServletResponse(httpResponse, response);
            } finally {
                jfsClient.finalizeResponse(httpResponse);
            }
		} catch (ProcessAuthoringException e) {
		    throw new TeamRepositoryException(e);
		} catch (IOException e) {
		    throw new TeamRepositoryException(e);
		} catch (HttpException e) {
		    throw new TeamRepositoryException(e);
		}
	}
	
	/**
	 * Returns at once when the request already has an application id or a current OAuth consumer.
	 * Otherwise both oauth_consumer_key and oauth_consumer_secret parameters are required, and the
	 * pair must match a FriendsConfig entry or, failing that, the secret registered internally for
	 * the key. A missing parameter and a mismatch throw the same PermissionDeniedException
	 * message.
	 */
	private static void checkAccess(HttpServletRequest request, IServiceContext serviceContext) throws TeamRepositoryException {
		IOAuthProviderService oAuthProviderService = (IOAuthProviderService)serviceContext.getPeerService(IOAuthProviderService.class);
		IApplicationContextService applicationContextService = (IApplicationContextService)serviceContext.getPeerService(IApplicationContextService.class);
        if (applicationContextService.getApplicationId() == null && oAuthProviderService.getCurrentConsumer() == null) {
        	// Check to see if the request includes OAuth tokens otherwise reject
        	String consumerKey = request.getParameter("oauth_consumer_key");
        	if (consumerKey == null) {
        		throw new PermissionDeniedException(Messages.getClientString("StorageResource.1"));
        	}
        	String consumerSecret = request.getParameter("oauth_consumer_secret");
    		if (consumerSecret == null) {
    			throw new PermissionDeniedException(Messages.getClientString("StorageResource.1"));
    		}
    		
    		FriendsConfig friendsConfig = FriendsConfig.getFriendsConfig();
    		List<IFriend> friends = friendsConfig.getFriends();

    		boolean found = false;
			for (IFriend friend : friends) {
				if (friend.getOauthConsumerKey().equals(consumerKey) && friend.getOauthConsumerSecret().equals(consumerSecret)) {
					found = true;
					break;
				}
			}
			
			if (!found) {
				// Try to find registered consumer internally
				String secret = getInternalConsumerSecret(consumerKey, serviceContext);
				// consumerSecret is known non-null here, so an unknown key, whose lookup returns
				// null, compares as false instead of throwing.
				if (consumerSecret.equals(secret)) {
					found = true;
				}
			}
			
			if (!found) {
				throw new PermissionDeniedException(Messages.getClientString("StorageResource.1"));
			}
        }
	}
	
	/**
	 * Returns null when no consumer is registered under the key.
	 */
	private static String getInternalConsumerSecret(String consumerKey, IServiceContext serviceContext) throws TeamRepositoryException {
		IInternalOAuthConsumerRegistrationService consumerRegistrationService = (IInternalOAuthConsumerRegistrationService)serviceContext
		        .getPeerService(IInternalOAuthConsumerRegistrationService.class);
		ImmutableConsumer consumer = consumerRegistrationService.lookupConsumer(consumerKey);
		return consumer != null ? consumer.consumerSecret : null;
	}

    private ProcessAuthoringJfsClient createJfsClient(HttpServletRequest request, HttpServletResponse response, IServiceContext serviceContext) throws TeamRepositoryException {
        return new ProcessAuthoringJfsClient(request, response, serviceContext, false);
    }
    
    /**
     * URL-decodes the user-id header, e.g. "user%20one" becomes "user one"; returns null when the
     * header is absent.
     */
    private static String getUserIdFromHeader(HttpServletRequest request) {
        String userId = request.getHeader("X-com-ibm-team-userid");
        
        try {
            return  userId != null ? URLDecoder.decode(userId, "UTF-8") : null;
        } catch (UnsupportedEncodingException e) {
            // CANNOT occur - UTF-8 encoding is supported for sure
        }
        
        return null;
    }
    
    /**
     * checkAccess always runs first. A caller in the JazzAdmins role who sends the user-id header
     * has the callable run as that contributor, and an id with no contributor is an error rather
     * than a fallback to the caller. Without the role or header the callable runs under the
     * current identity. ExecutionException from impersonation is wrapped, and other exceptions are
     * wrapped unless already TeamRepositoryException.
     */
    public static <T> T call(Callable<T> callable, HttpServletRequest request, IServiceContext serviceContext) throws TeamRepositoryException {
        checkAccess(request, serviceContext);
        
        // Check to see that the client is an admin
        if (request.isUserInRole("JazzAdmins")) {
            String userId = getUserIdFromHeader(request);
            if (userId != null) {        
                IContributorService contributorService = (IContributorService)serviceContext.getPeerService(IContributorService.class);
                IContributorHandle contributorHandle = contributorService.fetchContributorByUserId(userId);
                if (contributorHandle != null) {
                    IImpersonationService impersonationService = (IImpersonationService)serviceContext.getPeerService(IImpersonationService.class);
                    try {
                        return impersonationService.callAs(contributorHandle, callable);
                    } catch (ExecutionException e) {
                        throw new TeamRepositoryException(e);
                    }
                } else {
                	String msg = NLS.bind(Messages.getClientString("StorageResource.2"), userId);
                    throw new TeamRepositoryException(msg);
                }
            }
        }

        try {
            return callable.call();
        } catch (Exception e) {
            if (e instanceof TeamRepositoryException) {
                throw (TeamRepositoryException)e;
            }
            
            throw new TeamRepositoryException(e);
        }
    }
    
    /**
     * Result of getCompatibilityDirective: checkAccess says whether checkAccess must run,
     * reverseMigrate whether GET XML is reverse-migrated; both start false.
     */
    private static class CompatibilityDirective {
    	boolean checkAccess;
    	boolean reverseMigrate;
    }
    
    /**
     * checkAccess becomes true only through the two early returns: when no friend application is
     * one version older, or when the request carries oauth_consumer_key. On every later path it
     * stays false, and the branches differ only in setting reverseMigrate. That flag is set for
     * GET when the resource's hierarchy view is shared, or when the view's description owner
     * belongs to an application one version older.
     */
    private CompatibilityDirective getCompatibilityDirective(String uri, HttpServletRequest request, ProcessAuthoringJfsClient jfsClient) throws TeamRepositoryException {

    	CompatibilityDirective cd = new CompatibilityDirective();
    	    	
    	if (!ProcessAuthoringJfsClient.hasFriendApplicationOneVersionOlder()) {
    		cd.checkAccess = true;
    		return cd;
    	}
    	
    	// If a request has OAuth tokens then skip the compatibility logic and check access
    	String consumerKey = request.getParameter("oauth_consumer_key");
    	if (consumerKey != null) {
    		cd.checkAccess = true;
    		return cd;
    	}
    	    	
    	// Query service URIs match by prefix for any method; the seven storage URLs match only by
    	// exact equality and only for POST.
    	if (uri.startsWith(jfsClient.getRootServicesUtil().getQueryService()) ||
    		(request.getMethod().equalsIgnoreCase(HttpConstants.HttpMethod.POST.name()) &&
      	     (uri.equals(jfsClient.getPracticeElementStorageURL())      	   	                        	   	                            ||
      	      uri.equals(jfsClient.getPracticeStorageURL())             	                            ||
      	      uri.equals(jfsClient.getProcessDescriptionStorageURL())       	                        ||
      	      uri.equals(jfsClient.getTextContentStorageURL())          	                            ||
      	      uri.equals(jfsClient.getAttachmentStorageURL())           	                            ||
      	      uri.equals(jfsClient.getContentStorageURL())              	                            ||
      	      uri.equals(jfsClient.getAssociationStorageURL())))) {
    		cd.checkAccess = false;
    		return cd;
    	}
    	
    	try {
	    	// Text content description URIs are first mapped to their owner URL; if that yields
	    	// null, no hierarchy view is fetched and the null-view branch applies.
	    	if (jfsClient.isTextContentDescription(uri)) {
	    		uri = QueryHelper.getOwnerUrl(uri, jfsClient);
	    	}
				
	    	HierarchyView hierarchyView = null;
	      	if (uri != null)  {
	    		hierarchyView = MigrationHelper.getHierarchyView(uri, jfsClient);
	      	}
	      	if (hierarchyView == null) {
	      		if (request.getMethod().equalsIgnoreCase(HttpConstants.HttpMethod.DELETE.name())) {         
	      			cd.checkAccess = false;
	      		}
	    	} else if (hierarchyView.isShared()) {
	       	    if (request.getMethod().equalsIgnoreCase(HttpConstants.HttpMethod.HEAD.name())) {  
	       	    	cd.checkAccess = false;
	       	    } else if (request.getMethod().equalsIgnoreCase(HttpConstants.HttpMethod.GET.name())) {    
	       	    	cd.checkAccess = false;
	       	    	cd.reverseMigrate = true;
	       	    }
	      	} else if (hierarchyView.getDescriptionOwner() != null) {  
	      	    String ownerUrl;
				try {
					// The owner reference is converted to a URL so the owning application's
					// version can be fetched; a failure is rewrapped so the outer catch converts
					// it uniformly.
					ownerUrl = jfsClient.getURIConverter().getMappingService().jpiToUrl(hierarchyView.getDescriptionOwner());
				} catch (TeamRepositoryException e) {
					throw new ProcessAuthoringException(e);
				}
				String version = jfsClient.getAppVersion(ownerUrl);
	      	    if (MigrationHelper.isOneVersionOlder(version)) {
	      	    	cd.checkAccess = false;
		      		if (request.getMethod().equalsIgnoreCase(HttpConstants.HttpMethod.GET.name())) {      	    
		      			cd.reverseMigrate = true;
		      		}
	      	    }
	      	}
	    } catch (ProcessAuthoringException e) {
		    throw new TeamRepositoryException(e);
		}

    	return cd;
    }
    
    @Override
    public void get(String relativeUri, HttpServletRequest request, HttpServletResponse response, IRestServiceContext context) throws TeamRepositoryException {
    	getOrHead(request, response, context);
    }
    
    public void head(String relativeUri, HttpServletRequest request, HttpServletResponse response, IServiceContext serviceContext)
            throws TeamRepositoryException {
    	getOrHead(request, response, serviceContext);
    }
	
	/**
	 * The access decision is made inside getUri, before the body is forwarded by doPut.
	 */
	public void put(String relativeUri, HttpServletRequest request, HttpServletResponse response, IServiceContext serviceContext)
			throws TeamRepositoryException {
        ProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, serviceContext);
		String uri = getUri(request, response, jfsClient);
		if (uri == null) {
			return;
		}
		doPut(uri, request, response, jfsClient);
	}
	
	/**
	 * Passes Content-Type, If-Match as the eTag and the owning-context header, and streams the
	 * request body with the length the container reports.
	 */
	private void doPut(String uri, HttpServletRequest request, HttpServletResponse response, ProcessAuthoringJfsClient jfsClient)
			throws TeamRepositoryException {
		String contentType = request.getHeader("Content-Type");
		
		String eTag = request.getHeader("If-Match");
		
		String securityContext = request.getHeader("X-Jazz-Owning-Context");
		
		try {
			InputStream in =  request.getInputStream();
	        HttpEntity entity = new InputStreamEntity(in, request.getContentLength());
	        HttpResponse httpResponse = jfsClient.updateResponse(uri, contentType, securityContext, entity, null, eTag);
            
            try {
                updateServletResponse(httpResponse, response);
            } finally {
                jfsClient.finalizeResponse(httpResponse);
            }

        } catch (JfsHttpException e) {
            throw new TeamRepositoryException(e);
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        } catch (HttpException e) {
            throw new TeamRepositoryException(e);
        } catch (ProcessAuthoringException e) {
            throw new TeamRepositoryException(e);
        }		
	}

	@Override
	public void post(String relativeUri, HttpServletRequest request, HttpServletResponse response, IServiceContext serviceContext)
			throws TeamRepositoryException {
        ProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, serviceContext);
		String uri = getUri(request, response, jfsClient);
		if (uri == null) {
			return;
		}
		doPost(uri, request, response, jfsClient);
	}
	
	/**
	 * Request headers copied onto create requests by getMigrationHeaders, each only when the
	 * client sent it.
	 */
	private final static String[] migrationHeaders = {
		    "X-Jazz-Created",
		    "X-Jazz-Creator",
		    "X-Jazz-Contributor",
		    "X-Jazz-Current",
		    "X-Jazz-Modified"
	};
	
	private List<Header> getMigrationHeaders(HttpServletRequest request) {
	    List<Header> headers = new ArrayList<Header>();
	    for (String headerName : migrationHeaders) {
	        String headerValue = request.getHeader(headerName);
	        if (headerValue != null) {
	            headers.add(new BasicHeader(headerName, headerValue));
	        }
	    }
	    
	    // With none present, a shared empty list is returned instead of the new one.
	    return headers.isEmpty() ? Collections.<Header>emptyList() : headers;
	}
	
	private void doPost(String uri, HttpServletRequest request, HttpServletResponse response, ProcessAuthoringJfsClient jfsClient)
			throws TeamRepositoryException {
		String contentType = request.getHeader("Content-Type");
		
		String securityContext = request.getHeader("X-Jazz-Owning-Context");
		
		String name = request.getHeader("Name");
		
		try {
			InputStream in =  request.getInputStream();
			String contentLenStr = request.getHeader("Content-Length");
			int contentLen = request.getContentLength();
			// A length of 0 with no Content-Length header is treated as unknown (-1), so the
			// entity reads the stream instead of sending an empty body; an explicit
			// "Content-Length: 0" stays 0.
			if (contentLen == 0 && contentLenStr == null) {
			    // Content-Length not provided but contentLen was 0
			    // Assume that the Content-Length was unknown to the sender
			    // and set (contentLen to -1)
			    contentLen = -1;
			}
			
	        HttpEntity entity = new InputStreamEntity(in, contentLen);
	        HttpResponse httpResponse = jfsClient.createResource(uri, name, contentType, securityContext, entity, getMigrationHeaders(request));
            
            try {
                updateServletResponse(httpResponse, response);
            } finally {
                jfsClient.finalizeResponse(httpResponse);
            }
        } catch (JfsHttpException e) {
            throw new TeamRepositoryException(e);
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        } catch (HttpException e) {
            throw new TeamRepositoryException(e);
        } catch (ProcessAuthoringException e) {
            throw new TeamRepositoryException(e);
        }		
	}
		
	public void delete(String relativeUri, HttpServletRequest request, HttpServletResponse response, IServiceContext serviceContext)
			throws TeamRepositoryException {
        ProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, serviceContext);
        String uri = getUri(request, response, jfsClient);
		if (uri == null) {
			return;
		}
		doDelete(uri, response, jfsClient);
	}
	
	/**
	 * DELETE forwards only the URI, with no client headers or body.
	 */
	private void doDelete(String uri, HttpServletResponse response, ProcessAuthoringJfsClient jfsClient) throws TeamRepositoryException {
		try {
            HttpResponse httpResponse = jfsClient.deleteResource(uri);
            
            try {
                updateServletResponse(httpResponse, response);
            } finally {
                jfsClient.finalizeResponse(httpResponse);
            }
        } catch (JfsHttpException e) {
            throw new TeamRepositoryException(e);
        } catch (HttpException e) {
            throw new TeamRepositoryException(e);
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        } catch (ProcessAuthoringException e) {
            throw new TeamRepositoryException(e);
        }		
	}
	
	/**
	 * Returns a HashSet initial capacity that holds the given count under the default 0.75 load
	 * factor: count*4/3+1, e.g. 3 gives 5 and 9 gives 13; zero or negative counts give 0.
	 */
	public static int estimateHashedCollectionSize(final int capacity) {
	    // Negative or zero sizes are taken as zero.
	    if (capacity <= 0)
	      return 0;

	    // Compute the estimated size for the default load factor.
	    final int size = capacity * 4 / 3 + 1;

	    return size;
	}	
}
