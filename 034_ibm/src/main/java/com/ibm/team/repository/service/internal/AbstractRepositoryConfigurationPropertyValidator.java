/*
 * Validates repository service URIs in three ways: syntax checks, a network reachability check,
 * and a lookup of the application identifier through the root services and about services
 * documents. Each check takes a caller-supplied List<IStatus> and appends at most one ERROR for a
 * fatal problem; the host checks in syntaxValidateUri may add one WARNING instead.
 * createMultiStatus then folds such a list into one MultiStatus. The three-argument
 * validateProperties drops the service map and calls the two-argument form. Static helpers report
 * whether application server directories exist under the working directory.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.discovery.utils.AboutServicesUtil;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.repository.service.AbstractConfigurationPropertyValidator;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.util.HttpClientUtil;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Validate the Repository Servie Configuration
 *   - Syntax Validation
 *   - Network Connectivity Validation
 *   - Root Services Endpoint availability
 */
public abstract class AbstractRepositoryConfigurationPropertyValidator
    extends AbstractConfigurationPropertyValidator
{
    private static final String IPv4_ADDR_REGEXP = "\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b"; //$NON-NLS-1$
    private static final Pattern IPv4_ADDR_PATTERN = Pattern.compile(IPv4_ADDR_REGEXP);
    /**
     * Any hostname containing a colon is treated as an IPv6 literal. URI.getHost returns such
     * literals in brackets, e.g. "[::1]", which is why the loopback constants below include
     * brackets.
     */
    private static final String IPv6_MARKER = ":"; //$NON-NLS-1$

    // Trailing Segment Pattern
    //
    // Looks for an empty trailing segment (two or more '/' at the end) - this is used to validate that a Repository Service URI
    // doesn't end with an empty segment.
    // For example, the following would match:
    //   /blah//
    //   /blah//  (followed by whitespace)
    private static final Pattern TRAILING_SEGMENT = Pattern.compile(".*[/]{2,}\\s*$"); //$NON-NLS-1$

    // Single Segment Pattern
    //
    // Looks for a single '/' segment.  The following would match:
    //   /blah
    //   /blah/
    private static final Pattern SINGLE_SEGMENT = Pattern.compile("[/]{0,1}[^/]{1,}[/]{0,1}"); //$NON-NLS-1$

    // Enable Multi-Segment URIs
    //
    // Provides a flag to enable multi-segment URIs.
    // Note - multi-segment UIRs will still be rejected with an empty trailing segment unless allowTrailingEmptySegment is set.
    private static final String SYSPROPERTY_ENABLE_MULTI_SEGMENTS = "com.ibm.team.repository.enableMultiSegments"; //$NON-NLS-1$

    private static final String IPv4_LOOPBACK = "127."; //$NON-NLS-1$
    /**
     * Compared with equals, so only these two exact bracketed spellings get the loopback warning.
     * Other spellings of the same address fall through to the generic IP-address warning.
     */
    private static final String IPv6_LOOPBACK_1 = "[0:0:0:0:0:0:0:1]"; //$NON-NLS-1$
    private static final String IPv6_LOOPBACK_2 = "[::1]"; //$NON-NLS-1$
    /**
     * Appended as a final path segment to the configured URI to locate the root services document.
     */
    private static final String ROOTSERVICES = "rootservices"; //$NON-NLS-1$

    
	/**
	 * Error outranks warning, so a list holding both gives ERROR. The combined and error-only
	 * branches therefore yield the same code. An empty list gives an OK MultiStatus with no
	 * children.
	 */
	protected MultiStatus createMultiStatus(List<IStatus> statuses)
    {
    	boolean hasErrors = false;
    	boolean hasWarnings = false;
    	int overallStatusCode = IStatus.OK;
    	hasErrors = hasErrors(statuses);
    	hasWarnings = hasWarnings(statuses);
    	
    	if ( hasErrors && hasWarnings )
    		overallStatusCode = IStatus.ERROR;
    	else if ( hasErrors )
    		overallStatusCode = IStatus.ERROR;
    	else if ( hasWarnings )
    		overallStatusCode = IStatus.WARNING;

        // The message and exception are null. Only the children and the computed code carry
        // information.
        return new MultiStatus(getBundleSymbolicName(), overallStatusCode, statuses.toArray(new IStatus[statuses.size()]), null, null);
    }
    
    /**
     * Every create* helper uses this as the plug-in id, so an override changes them all. The
     * static okStatus reads the activator directly and ignores any override.
     */
    protected String getBundleSymbolicName()
    {
        return RepoServiceBundleActivator.getBundleSymbolicName();
    }

    protected IStatus createError(String message)
    {
        return new Status(IStatus.ERROR, getBundleSymbolicName(), message);
    }

    /**
     * Same as the three-argument form with no throwable attached.
     */
    protected IStatus createError(String message, int code)
    {
        return createError(message, code, null);
    }

    protected IStatus createError(String message, Throwable throwable)
    {
        return new Status(IStatus.ERROR, getBundleSymbolicName(), message, throwable);
    }
    
    protected IStatus createError(String message, int code, Throwable throwable)
    {
        return new Status(IStatus.ERROR, getBundleSymbolicName(), code, message, throwable);
    }

    protected IStatus createWarning(String message)
    {
        return new Status(IStatus.WARNING, getBundleSymbolicName(), message);
    }

    protected IStatus createInfo(String message)
    {
        return new Status(IStatus.INFO, getBundleSymbolicName(), message);
    }


    /**
     * The services map is not passed on. Validation depends only on the properties and the fast
     * flag.
     */
    @Override
    public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast, Map<String, Object> services) {
        return validateProperties(properties, fast);
    }

    /**
     * The map must contain the server description service under its interface's class name.
     * Otherwise the lookup yields null and the call on it fails.
     */
    protected boolean shouldValidate(Map<String, Object> properties, boolean fast, Map<String, Object> serviceDependencies) {
        IServerDescriptionService descSvc = (IServerDescriptionService) serviceDependencies.get(IServerDescriptionService.class.getName());
        return descSvc.providesCoreIntegrationServices();
    }
    

    protected void syntaxValidateUri(List<IStatus> statuses, final String uri, boolean requireSingleSegment, boolean allowTrailingEmptySegment)
    {
        // createURI has already recorded the parse error.
        URI rootUri = createURI(statuses, uri);
        if ( rootUri == null )
            return;

        //
        // Check SCHEME
        //
        final String scheme = rootUri.getScheme();
        if ( scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) ) //$NON-NLS-1$ //$NON-NLS-2$
        {
            final String msg = NLS.bind(Messages.getClientString("RepositoryServicePropertyValidator.UriMissingScheme"), uri); //$NON-NLS-1$
            statuses.add(createError(msg));
            return;
        }

        // Check are for authority an path conditions
        final String path = rootUri.getPath();
        // A URI such as "http:/ccm" parses but has no authority, so it stops here before any path
        // checks.
        final String authority = rootUri.getAuthority();
        if ( authority == null )
        {
        	final String msg = NLS.bind(Messages.getClientString("RepositoryServicePropertyValidator.UriMissingAuthority"), uri); //$NON-NLS-1$
        	statuses.add(createError(msg));
        	return;
        }
        
        // check for single segment urls
        Boolean enableMultiSegmentsOverride = Boolean.getBoolean(SYSPROPERTY_ENABLE_MULTI_SEGMENTS);
         
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case.
        // When it is set, or a single segment is not required, any depth is allowed and only a
        // doubled trailing slash is checked. For example, "/ccm/a//" fails unless
        // allowTrailingEmptySegment is true.
        if ( enableMultiSegmentsOverride == true || requireSingleSegment == false )
        {
        	// Accept any URL, but without an empty trailing segment when allowTrailingEmptySegment flag is off.
        	if ( allowTrailingEmptySegment== false && TRAILING_SEGMENT.matcher(path).matches() )
        	{
        		final String msg = NLS.bind(Messages.getClientString("AbstractRepositoryConfigurationPropertyValidator.0"), uri); //$NON-NLS-1$
                statuses.add(createError(msg));
                return;
        	}
        }
        else
        {
            // We want to require a single-segment url 
        	// 1. accept paths of the form: /jazz/secure
        	if ( path.equals("/jazz/secure") || path.equals("/jazz/secure/") ) //$NON-NLS-1$ //$NON-NLS-2$
        	{
        		// accepted as is
        	}
            // 2. accept single segment URLs
        	else if ( SINGLE_SEGMENT.matcher(path).matches() != true )
            {
                final String msg = NLS.bind(Messages.getClientString("AbstractRepositoryConfigurationPropertyValidator.MultipleSegmentError"), uri); //$NON-NLS-1$
                statuses.add(createError(msg));
                return;
            }
        }

        //
        // Check HOSTNAME
        //
        String hostname = rootUri.getHost();
        // A URI whose authority cannot be parsed as a server, e.g. a hostname with an underscore,
        // still parses but has a null host.
        if ( hostname == null || hostname.length() == 0 )
        {
            final String msg = NLS.bind(Messages.getClientString("RepositoryServicePropertyValidator.UriNullHostname"), uri); //$NON-NLS-1$
            statuses.add(createError(msg));

            return;
        }

        // From here on, only warnings are added. A single call never adds more than one, and none
        // of them stops the caller.
        boolean isIPv4 = IPv4_ADDR_PATTERN.matcher(hostname).matches();
        boolean isIPv6 = hostname.contains(IPv6_MARKER);
        if ( isIPv4 || isIPv6 )
        {
            // Check for use of loopback address
            if ( (isIPv4 && hostname.startsWith(IPv4_LOOPBACK))
                    || (isIPv6 && (hostname.equals(IPv6_LOOPBACK_1) || hostname.equals(IPv6_LOOPBACK_2))) )
            {
                final String msg = NLS.bind(Messages.getClientString("RepositoryServicePropertyValidator.UriLoopbackHostname"), hostname); //$NON-NLS-1$
                statuses.add(createWarning(msg));
            }
            else
            {
                // Any other IP address gets a warning
                final String msg = NLS.bind(Messages.getClientString("RepositoryServicePropertyValidator.UriIPAddress"), hostname); //$NON-NLS-1$
                statuses.add(createWarning(msg));
            }
        }
        else
        {
            // Check for localhost and for short names without a ".", ex: jazz
            if ( "localhost".equals(hostname) ) //$NON-NLS-1$
            {
                // The match is exact and case-sensitive, so "LOCALHOST" is handled by the dot test
                // below instead.
                final String msg = NLS.bind(Messages.getClientString("RepositoryServicePropertyValidator.UriLocalhost"), hostname); //$NON-NLS-1$
                statuses.add(createWarning(msg));
            }
            else if ( !hostname.contains(".")) //$NON-NLS-1$
            {
                // Names without a dot, such as "jazz", get a warning. "jazz.example.com" passes
                // silently.
                final String msg = NLS.bind(Messages.getClientString("RepositoryServicePropertyValidator.UriShortname"), hostname); //$NON-NLS-1$
                statuses.add(createWarning(msg));
            }
        }
    } 

    /**
     * Returns null when the string does not parse. In that case it also records an ERROR carrying
     * the URISyntaxException as its cause.
     */
    protected URI createURI(List<IStatus> statuses, final String uri)
    {
        URI rootUri = null;
        try
        {
            rootUri = new URI(uri);
        }
        catch ( URISyntaxException e )
        {
            final String msg = NLS.bind(Messages.getClientString("RepositoryServicePropertyValidator.UriSyntaxError"), uri); //$NON-NLS-1$
            statuses.add(createError(msg, e));
            return null;
        }
        
        return rootUri;
    }

    protected static IStatus okStatus()
    {
        // Static, so it always uses the activator's bundle name. The message is null.
        return new Status(IStatus.OK, RepoServiceBundleActivator.getBundleSymbolicName(), null);
    }

    /**
     * Reads the application identifier through the root services and about services documents of the given URI.
     */
    protected String getApplicationType(List<IStatus> statuses, final String uri)
    {
        String appIdentifier = null;
        String rootServicesUri = uri.endsWith("/") ? uri + ROOTSERVICES : uri + '/' + ROOTSERVICES; //$NON-NLS-1$

        try 
        {
        	RootServicesUtil util = RootServicesUtil.instance(rootServicesUri);
        	// The root services document must initialize successfully before the about services
        	// URL can be read from it. A non-OK result stops the lookup with an error.
        	RootServicesUtil.IStatus status = util.initRootServicesDoc();
        	if ( status.isOK() == false )
        	{
        		final String msg = NLS.bind(Messages.getClientString("RepositoryServicePropertyValidator.UriRootServicesError"), rootServicesUri); //$NON-NLS-1$
                statuses.add(createError(msg));
        	}
        	else
        	{
                String aboutServiceUri = util.getAboutServicesUrl();
                if ( aboutServiceUri == null )
                {
                    final String msg = NLS.bind(Messages.getClientString("RepositoryServicePropertyValidator.UriRootServicesError2"), rootServicesUri, uri); //$NON-NLS-1$
                    statuses.add(createError(msg));
                } 
                else
                {
                    // This inner try reports about services failures against the about URL. The
                    // outer catch would report them against the original URI with the exception
                    // text.
                    try 
                    {
                        AboutServicesUtil aboutUtil = AboutServicesUtil.instance(aboutServiceUri);
                        appIdentifier = aboutUtil.getIdentifier();
                        // Every error path leaves appIdentifier null. So a non-null result means
                        // this call added no status.
                        if ( appIdentifier == null )
                        {
                            final String msg = NLS.bind(Messages.getClientString("RepositoryServicePropertyValidator.UnknownApp"), uri); //$NON-NLS-1$
                            statuses.add(createError(msg));
                        } 
                    }
                    catch (Exception e)
                    {
                        final String msg = NLS.bind(Messages.getClientString("RepositoryServicePropertyValidator.UriAboutServicesError"), aboutServiceUri); //$NON-NLS-1$
                        statuses.add(createError(msg));
                    }
                }
        	}
        } 
        catch (Exception ex) 
        {
            // Covers failures creating or initializing the root services utility. The exception
            // message is included in the status text.
            final String msg = NLS.bind(Messages.getClientString("RepositoryServicePropertyValidator.UriUnknownValidationError"), uri, ex.getMessage()); //$NON-NLS-1$
            statuses.add(createError(msg));
        }
        return appIdentifier;
    }

    /**
     * A reachability probe: any HTTP response counts as success because its status is never
     * inspected. Only an exception adds an error, and at most one status is added.
     */
    protected void networkValidateUri(List<IStatus> statuses, final String uri)
    {
        URI rootUri = null;
        try
        {
            rootUri = new URI(uri);
        }
        catch ( URISyntaxException e )
        {
            final String msg = NLS.bind(Messages.getClientString("RepositoryServicePropertyValidator.UriSyntaxError"), uri); //$NON-NLS-1$
            statuses.add(createError(msg, e));
            return;
        }

        // A new client is built for each call. The finally block shuts down its connection manager
        // on every path.
        HttpClient httpClient = new DefaultHttpClient();
        try 
        {  
            HttpGet getRequest = new HttpGet(rootUri);
            // A 7000 ms limit applies to establishing the connection.
            HttpConnectionParams.setConnectionTimeout(getRequest.getParams(), 7*1000);                
            HttpResponse httpResponse = httpClient.execute(getRequest);
            HttpClientUtil.cleanupResponse(httpResponse);            
        }
        /**
         * Detected SSL error if peer set did not form chain with trusted CA
         */ 
		catch (SSLPeerUnverifiedException pue) {
            // Caught before the generic handler so that certificate-chain problems get their own
            // message, with the exception's detail text.
            final String msg = NLS.bind(Messages.getClientString("RepositoryServicePropertyValidator.SSLPeerUnverifiedException"), uri, pue.getLocalizedMessage()); //$NON-NLS-1$
            statuses.add(createError(msg, pue));
		}
        catch (Exception e)
        {
            // Every other failure, such as a refused connection or a timeout, reuses the
            // about-services error message for the given URI.
            final String msg = NLS.bind(Messages.getClientString("RepositoryServicePropertyValidator.UriAboutServicesError"), uri); //$NON-NLS-1$
            statuses.add(createError(msg, e));
        } finally {
        	httpClient.getConnectionManager().shutdown();
		}
    }

    /**
     * Adapts the list-based check to a per-property map. At most one status can be produced, so
     * the first one is stored under propName. On success the map is left unchanged, and any
     * earlier entry for the property remains.
     */
    protected void networkValidateUri(String propName, Map<String, IStatus> propStatus, final String uri)
    {
        List<IStatus> statuses = new ArrayList<IStatus>();
        networkValidateUri(statuses, uri);
        if ( statuses.size() > 0 )
            propStatus.put(propName, statuses.get(0));
    }

    /**
     * Stops at the first ERROR. An empty map gives false.
     */
    protected boolean hasErrors(Map<String, IStatus> propStatus)
    {
        for ( IStatus status : propStatus.values() )
        {
            if ( status.getSeverity() == IStatus.ERROR )
                return true;
        }
        return false;
    }

    protected boolean hasErrors(List<IStatus> statuses)
    {
        for ( IStatus status : statuses )
        {
            if ( status.getSeverity() == IStatus.ERROR )
                return true;
        }
        return false;
    }
    
    /**
     * Matches only exact WARNING severity, so a map with only ERROR statuses returns false here.
     */
    protected boolean hasWarnings(Map<String, IStatus> propStatus)
    {
        for ( IStatus status : propStatus.values() )
        {
            if ( status.getSeverity() == IStatus.WARNING )
                return true;
        }
        return false;
    }

    protected boolean hasWarnings(List<IStatus> statuses)
    {
        for ( IStatus status : statuses )
        {
            if ( status.getSeverity() == IStatus.WARNING )
                return true;
        }
        return false;
    }

    

    /**
     * Builds newline-separated "label, tab, value" lines for logging. For a MultiStatus it lists
     * the direct children only; grandchildren are not descended into.
     */
    protected String getStatusString(IStatus status, String propName)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("\nProperty Name:\t" + propName); //$NON-NLS-1$

        // append the status
        sb.append(getIndividualStatusString(status));
        
        if ( status.isMultiStatus() )
        {
            IStatus[] statuses = status.getChildren();
            if ( statuses != null && statuses.length > 0)
            {
                sb.append("\nChild Count:\t" + statuses.length); //$NON-NLS-1$
                for (IStatus childStatus : statuses)
                {
                    sb.append("\nChild Status:"); //$NON-NLS-1$
                    sb.append(getIndividualStatusString(childStatus));
                }
                
            }
        }
        
        return sb.toString();
    }
    
    /**
     * Convert the given status into a String.
     */
    private String getIndividualStatusString(IStatus status)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("\nSeverity:\t" + mapSeverityToString(status.getSeverity())); //$NON-NLS-1$
        sb.append("\nCode:\t" + mapSeverityToString(status.getCode())); //$NON-NLS-1$
        sb.append("\nMessage:\t" + status.getMessage()); //$NON-NLS-1$
        sb.append("\nMultistatus?\t" + status.isMultiStatus()); //$NON-NLS-1$
        sb.append("\nIsOK?\t" + status.isOK()); //$NON-NLS-1$

        return sb.toString();
    }

    /**
     * Any value not listed, including CANCEL, maps to an empty string.
     */
    private String mapSeverityToString(int severity)
    {
        switch ( severity )
        {
            case IStatus.ERROR : return "ERROR"; //$NON-NLS-1$
            case IStatus.INFO : return "INFO"; //$NON-NLS-1$
            case IStatus.OK : return "OK"; //$NON-NLS-1$
            case IStatus.WARNING : return "WARNING"; //$NON-NLS-1$
            default : return "";
        }
    }


    /**
     * Utility method to check for presence of WAS files.
     * 
     * @return {@code true} if an installedApps directory exists
     */
    public static boolean isWASFilesDetected()
    {
        // The relative path is resolved against the process's working directory. exists() is also
        // true for a plain file with this name.
        File appsDir = new File("installedApps"); //$NON-NLS-1$
        return appsDir.exists();
    }

    /**
     * Utility method to check for presence of Tomcat files.
     * 
     * @return {@code true} if a tomcat directory exists
     */
    public static boolean isTomcatFilesDetected()
    {
        // Same rule as above: relative to the working directory, and a plain file named tomcat
        // also counts.
        File tomcatDir = new File("tomcat"); //$NON-NLS-1$
        return tomcatDir.exists();
    }
}
