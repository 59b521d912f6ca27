package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.http.client.HttpClientBuilder;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.mapping.internal.IInternalPrefixUrlLockService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.message.BasicHttpRequest;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.osgi.util.NLS;

/**
 * Validates the property configuration for the service.  This validator validates a subset of the
 * properties managed by the {@link IBaseServerDescriptionService} service.
 *
 */
public class BaseServerDescriptionServicePropertyValidator extends AbstractRepositoryConfigurationPropertyValidator
{
    /**
     * Identifier of the Jazz Team Server application.
     */
    private static final String JTS_IDENTIFIER = "http://galbenia.net/application/jts";  //$NON-NLS-1$

    private static final String SERVER_IDENTIFIER_ALIAS = "serverId"; //$NON-NLS-1$
    private static final String CONTENT_TYPE_PLAIN_TEXT = "text/plain"; //$NON-NLS-1$

    @Override
    public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast)
    {
        // Only fast validation is supported here; it delegates with an empty services map.
        if (!fast)
        {
            // A full validation needs the dependent services (such as the local server identity
            // service), which are only available through the services map of the other overload.
            throw new UnsupportedOperationException("The BaseServerDescriptionServicePropertyValidator cannot perform a full validation of properties without it's dependent services");  //$NON-NLS-1$
        }
        
        return validateProperties(properties, fast, new HashMap<String,Object>());
    }

    @Override
    public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast, Map<String, Object> services)
    {
        List<IStatus> statuses = new ArrayList<IStatus>();
        
        boolean isPublicUriChange = false;
        // Only the public URI property is checked. The result always has exactly one entry, keyed
        // by PUBLIC_URI_ROOT; a blank or missing value yields a status built from an empty list.
        String publicUri = (String) properties.get(BaseServerDescriptionService.PUBLIC_URI_ROOT);
        if (publicUri != null && publicUri.trim().length() > 0)
        {
            IInternalPrefixUrlLockService prefixUrlLockService = (IInternalPrefixUrlLockService)services.get(IInternalPrefixUrlLockService.class.getName());
            
            /*
             * First check if we are changing the URI
             */
            try {
                if (prefixUrlLockService.getPublicUrlPolicy() == IInternalPrefixUrlLockService.PUBLIC_URL_POLICY.POLICY_DISALLOW_PUBLIC_URL_CHANGES) 
                {
                    String trimmedPublicUri = trimTrailingSlash(publicUri);
                    String currentPublicUri = trimTrailingSlash(prefixUrlLockService.getPublicUrl());
                    if (currentPublicUri != null && !currentPublicUri.equals(trimmedPublicUri)) {
                        // A rename, or a failure to read the stored URL, also skips every later
                        // check so only that error is reported.
                        isPublicUriChange = true;
                        
                        String msg = NLS.bind(Messages.getClientString("RepositoryServicePropertyValidator.PublicUriRename"),currentPublicUri, publicUri); //$NON-NLS-1$
                        statuses.add(createError(msg));
                    }
                }
            } catch(TeamRepositoryException trex) {
                // Retrieving the stored public URL failed; report it and skip the further checks.
                isPublicUriChange = true;
                String msg = Messages.getClientString("RepositoryServicePropertyValidator.ErrorRetrievingPublicUriFromDb"); //$NON-NLS-1$
                statuses.add(createError(msg, trex));
            }
            
            /*
             * If we are not changing the URI, we conduct our validations on the public URI property.
             * If we are changing the URL the change will anyway be rejected, we do not want to add additional errors for bad prop
             */
            if (!isPublicUriChange) {
                // First, use a syntactic level check of the value
                syntaxValidatePublicUri(statuses, publicUri, true, false);
                
                // If there are no syntax errors, run the remaining checks only for a full validation
                if (!hasErrors(statuses) && !fast) {
                    // call the network validation
                    networkValidateUri(statuses, publicUri);
                    
                    // If there are still no errors, check the remaining aspects of the public URI validation
                    if (!hasErrors(statuses)) {
                        
                        // see if we can get the application identifier behind the public URI
                        String appIdentifier = getApplicationType(statuses, publicUri);
                        // A null identifier skips the JTS check, but the server identity check
                        // below still runs.
                        if (appIdentifier != null) {
                            IServerModeService serverModeService = (IServerModeService)services.get(IServerModeService.class.getName());
                            // If this is a JTS server, do additional validation
                            if (serverModeService.isThisJazzTeamServer()) {
                                // check that public URI goes to a JTS application
                                if (!JTS_IDENTIFIER.equals(appIdentifier)) {
                                    String msg = NLS.bind(Messages.getClientString("RepositoryServicePropertyValidator.PublicUriNotJTSApp"), publicUri); //$NON-NLS-1$
                                    statuses.add(createError(msg));
                                }
                            }
                        }
                         
                        ILocalServerIdentityService localServerIdentityService = (ILocalServerIdentityService)services.get(ILocalServerIdentityService.class.getName());
                        
                        // the last issue to resolve, is that the public URI of the server should go to the same server (have the same identity)
                        validateServerIdentity(statuses, publicUri, localServerIdentityService);
                    }
                }
            }
        }

        MultiStatus multiStatus = createMultiStatus(statuses);
        Map<String, IStatus> propStatus = new HashMap<String, IStatus>(1);
        propStatus.put(BaseServerDescriptionService.PUBLIC_URI_ROOT, multiStatus);
        return propStatus;
    }

    /**
     * Case problems in scheme or host give warnings only. Scheme and host are used without null
     * checks, relying on the earlier syntax check having passed.
     */
    private void syntaxValidatePublicUri(List<IStatus> statuses, String uri, boolean requireSingleSegment, boolean allowTrailingEmptySegment) {
        
        // do the standard syntactic uri validation
        syntaxValidateUri(statuses, uri, requireSingleSegment, allowTrailingEmptySegment);
        
        // if any errors were detected, return now.
        if (hasErrors(statuses)) {
            return;
        }
        
        // create a URI variable so we can continue validating the uri value
        URI rootUri = createURI(statuses, uri);
        
        // at this point, uri should never be null, but just in case it is, return so we don't cause an NPE
        if (rootUri == null) {
            return;
        }
        
        // check that scheme and host are in lowercase, if not, give a warning message
        String scheme = rootUri.getScheme();
        // Locale.ROOT keeps the case comparison independent of the default locale.
        if (!scheme.equals(scheme.toLowerCase(Locale.ROOT))) {
            statuses.add(createWarning(NLS.bind(Messages.getClientString("BaseServerDescriptionServicePropertyValidator.SchemeIsNotLowerCase"), scheme))); //$NON-NLS-1$
        }
        String host = rootUri.getHost();
        if (!host.equals(host.toLowerCase(Locale.ROOT))) {
            statuses.add(createWarning(NLS.bind(Messages.getClientString("BaseServerDescriptionServicePropertyValidator.HostIsNotLowerCase"), host))); //$NON-NLS-1$
        }
    }
    
    private void validateServerIdentity(List<IStatus> statuses, String publicUri, ILocalServerIdentityService localServerIdentityService) {
        
        String serverIdentityUriStr = publicUri.endsWith("/") ? publicUri + SERVER_IDENTIFIER_ALIAS : publicUri + '/' + SERVER_IDENTIFIER_ALIAS; //$NON-NLS-1$
                
        // A new client is built per call and shut down in the outer finally, including on the
        // early returns.
        JazzHttpClient httpClient = HttpClientBuilder.buildDefaultHttpClient();
        String localServerId;
        String remoteServerId;
        try {
            localServerId = localServerIdentityService.getServerId();
            URI serverIdentityUri = new URI(serverIdentityUriStr);
            HttpHost physicalHost = new HttpHost(serverIdentityUri.getHost(), serverIdentityUri.getPort(), serverIdentityUri.getScheme());
            
            HttpRequest serverIdRequest = new BasicHttpRequest(HttpConstants.HttpMethod.GET.toString(), serverIdentityUri.toString());
            serverIdRequest.addHeader("Accept", CONTENT_TYPE_PLAIN_TEXT); //$NON-NLS-1$
            
            HttpResponse serverIdResponse = httpClient.execute(physicalHost, serverIdRequest);
            
            try {
                int statusCode = serverIdResponse.getStatusLine().getStatusCode();
                // Only a 200 response is read, and only its first line is taken as the remote id.
                // Any other status adds an error and returns.
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity nonBufferedEntity = serverIdResponse.getEntity();
                    BufferedHttpEntity buffer = new BufferedHttpEntity(nonBufferedEntity);
                    InputStream content = buffer.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    remoteServerId = reader.readLine();
                } else {
                    statuses.add(createError(NLS.bind(Messages.getClientString("BaseServerDescriptionServicePropertyValidator.NoRemoteIdentityBecauseOfErrorCode"), serverIdentityUriStr, statusCode))); //$NON-NLS-1$
                    return;
                }
            } finally {
                // Releases the response before the outer finally shuts down the client.
                HttpResponseUtil.finalize(serverIdResponse); // assures the connection is closed.
            }
        } catch (Exception e) {
            // Any failure, from reading the local id to building the URI to the request itself,
            // becomes a single error carrying the exception.
            statuses.add(createError(NLS.bind(Messages.getClientString("BaseServerDescriptionServicePropertyValidator.NoRemoteIdentityBecauseOfException"), serverIdentityUriStr), e)); //$NON-NLS-1$
            return;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        // An empty body, where readLine returned null, counts as a mismatch.
        if (remoteServerId == null || !localServerId.equals(remoteServerId)) {
            String msg = NLS.bind(Messages.getClientString("RepositoryServicePropertyValidator.PublicUriIdentityCrisis"), publicUri); //$NON-NLS-1$
            statuses.add(createError(msg));
        }
    }
    
    /**
     * Removes exactly one trailing slash: "a//" becomes "a/". Null passes through unchanged.
     */
    protected static String trimTrailingSlash(String uri) {
        if (uri == null) {
            return null;
        }

        if (uri.endsWith("/")) { //$NON-NLS-1$
            return uri.substring(0, uri.length() - 1);
        }

        return uri;
    }
}
