/*
 * Blocks or passes servlet requests while a server rename is in progress, both on a Jazz Team
 * Server and on an application. The filter installs itself by reflection into the bridge class's
 * static setFilter hook and removes itself the same way, passing null. Each request first checks
 * the local rename state; an application renaming locally lets through a few status paths and
 * answers the rest with an in-progress message. Otherwise the request goes through a per-mode
 * allow list, then a global status check against the URL mapping service. That check runs at most
 * once per INTERVAL_CHECK, tracked in the shared lastTimeStamp field. When the global rename
 * reports complete, the filter cleans up, unregisters and lets the request through.
 */
package com.ibm.team.repository.service.mapping.internal.filter;

import com.ibm.team.jfs.app.util.renamestatus.RenameInProgressMessageGenerator;
import com.ibm.team.jfs.app.util.urlmapping.URLMappingException;
import com.ibm.team.jfs.app.util.urlmapping.URLMappingServiceFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;
import com.ibm.team.repository.service.mapping.IServerRenameProgressService;
import com.ibm.team.repository.service.mapping.internal.IInternalGlobalServerRenameProgressService;
import com.ibm.team.repository.service.mapping.internal.IInternalServerRenameProgressService;
import com.ibm.team.repository.service.mapping.nls.Messages;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ServerRenameFilter extends AbstractService implements Filter, IInternalServerRenameFilter
{
    /**
     * Milliseconds between remote checks of the global rename status; inside this window the
     * rename is treated as still in progress.
     */
    private static final long INTERVAL_CHECK = 5000;

    private static final String PERMIT_ADDITIONAL_URLS_SYSPROP = "com.ibm.team.repository.service.mapping.internal.filter";

    private static final String RENAME_STATUS_ALIAS = "/serverRenameStatus";

    private static final String URL_MAPPINGS_ALIAS = "/urlMappings/prefixes";

    private static final String SERVER_RENAME_TEST_ALIAS = "/service/com.ibm.team.repository.tests.service.mapping.IServerRenameTestService/serverRename";

    private static final String ROOTSERVICES_ALIAS = "/rootservices";

    private static final String SCR_ALIAS = "/scr";

    private static final String JPI_SERVICE_ALIAS = "/com.ibm.team.repository.service.mapping.internal.jpiMappings";

    private static final String GLOBAL_RENAME_PROGRESS_ALIAS = "/service/com.ibm.team.repository.service.mapping.internal.IInternalServerRenameOverallStatusRestService/serverRenameOverallStatus";

    private static final String FLOATING_LICENSE_SERVICE_ALIAS = "/service/com.ibm.team.repository.service.internal.license.IFloatingLicenseService";

    private static final String APP_RENAME_STATUS_ALIAS = "/appServerRenameStatus";

    private static final String WEB_ALIAS = "/web";

    private static final String SPRITE_ALIAS = "/sprite";

    private static final String AUTH_ALIAS = "/auth";

    /**
     * Time of the last remote status check, shared by all request threads; starting at 0 means the
     * first request after registration always performs a real check.
     */
    private volatile long lastTimeStamp = 0;

    private final static Logger LOGGER = Logger.getLogger(ServerRenameFilter.class);
    static {
        if (LOGGER.getLevel() == null)
            LOGGER.setLevel(Level.INFO);
    }

    /**
     * Hands this instance to the bridge's static setFilter so the bridge starts routing requests
     * through it; any failure, including reflection errors, surfaces as a TeamRepositoryException.
     */
    public void registerServletFilter() throws TeamRepositoryException
    {
        try
        {
            LOGGER.info(Messages.getServerString("ServerRenameFilter.RegisteringFilter"));
            // The null target works because setFilter is called as a static method.
            getSetFilterMethod().invoke(null, this);
        }
        catch (Throwable e)
        {
            String message = Messages.getServerString("ServerRenameFilter.ErrorRegisteringFilter");
            throw new TeamRepositoryException(message, e); // $NON-NLS-1$
        }
    }

    private void unregisterServletFilter() throws ServletException
    {
        try
        {
            LOGGER.info(Messages.getServerString("ServerRenameFilter.UnregisteringFilter"));
            // A one-element array holding null passes a single null argument to setFilter, which
            // detaches the filter; passing null itself would mean no arguments at all.
            getSetFilterMethod().invoke(null, new Object[1]);
        }
        catch (Throwable e)
        {
            String message = Messages.getServerString("ServerRenameFilter.ErrorUnregisteringFilter");
            throw new ServletException(message, e); // $NON-NLS-1$
        }
    }

    @SuppressWarnings("unchecked")
    private Method getSetFilterMethod() throws ClassNotFoundException, SecurityException, NoSuchMethodException
    {
        // Bundle 0 is the OSGi system bundle, so the bridge class is loaded through its class
        // loader rather than this bundle's.
        Class clazz = RepoServiceBundleActivator.getBundleContext().getBundle(0).loadClass("com.ibm.team.repository.server.servletbridge.BridgeFilter");
        return clazz.getMethod("setFilter", new Class[] { Filter.class });
    }

    public void init(FilterConfig filterConfig) throws ServletException
    {
        // Not in use
    }

    /**
     * The local check runs first, so an application in its own rename never consults the global
     * status.
     */
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException,
            ServletException
    {
        // This filter handles requests both on a "Jazz Team Server" and on a Jazz Application.
        boolean isLocalServerRenameInProgress = false;
        try
        {
            // The local rename state is checked first, independent of the "Jazz Team Server".
            isLocalServerRenameInProgress = getServerRenameProgressService().isServerRenameInProgress();
        }
        catch (TeamRepositoryException e)
        {
            throw new ServletException(Messages.getServerString("ServerRenameFilter.ErrorGettingServerRenameProgressInfo"), e);
        }

        // If the application itself is in the process of the rename,
        // skip checking whether the 'Jazz Team Server' is in the rename event
        if (isLocalServerRenameInProgress && getServerModeService().isThisApplication())
        {
            if (shouldAllowRequestInApplication(req))
            {
                chain.doFilter(req, resp);
                return;
            }
            setRedirectOr503Response(false, req, resp);
            return;
        }

        // Every request that reaches this point marks the application as renaming; the flag is
        // cleared only in doPostProcessServerRenameEvent.
        getGlobalServerRenameProgressService().setApplicationRenameProgress(true);
        doFilterForGlobalServerRename(req, resp, chain);
    }

    private void doFilterForGlobalServerRename(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException,
            ServletException
    {
        boolean isJTS = getServerModeService().isThisJazzTeamServer();
        // Allowed paths pass before any remote check, so status and mapping requests are never
        // throttled or blocked.
        if (shouldAllowRequest(req, isJTS))
        {
            chain.doFilter(req, resp);
            return;
        }
        boolean isGlobalServerRenameInProgress = isGlobalServerRenameInProgress(isJTS);
        if (!isGlobalServerRenameInProgress)
        {
            // Cleanup runs before the request continues, so once unregistered the bridge stops
            // calling this filter for later requests.
            doPostProcessServerRenameEvent();
            chain.doFilter(req, resp);
            return;
        }

        setRedirectOr503Response(isJTS, req, resp);
    }

    /*
     * Returns true if the servlet request should be accepted during server rename.
     */
    private boolean shouldAllowRequest(ServletRequest req, boolean isJTS)
    {
        if (isJTS)
            return shouldAllowRequestInJTS(req);
        return shouldAllowRequestInApplication(req);
    }

    private boolean shouldAllowRequestInApplication(ServletRequest req)
    {
        HttpServletRequest request = (HttpServletRequest) req;
        // getPathInfo can be null; the equals calls then all return false and the request is not
        // allowed.
        String path = request.getPathInfo();

        if (APP_RENAME_STATUS_ALIAS.equals(path) || ROOTSERVICES_ALIAS.equals(path) || SCR_ALIAS.equals(path))
            return true;

        return false;
    }

    /*
     * @return Returns whether the request path is allowed in the Jazz Team Server during rename: the fixed aliases
     * (URL mappings, rename status, JPI mappings, rename test, rootservices, overall rename status, scr), paths starting
     * with the web, sprite, auth or floating license prefixes, and paths starting with any prefix listed in the
     * PERMIT_ADDITIONAL_URLS_SYSPROP system property.
     */
    private boolean shouldAllowRequestInJTS(ServletRequest req)
    {
        HttpServletRequest request = (HttpServletRequest) req;
        String path = request.getPathInfo();

        // Exact matches for the fixed aliases, prefix matches for the web, sprite, auth and
        // floating license paths.
        boolean allowRequestsWithURIs = URL_MAPPINGS_ALIAS.equals(path) //
                || RENAME_STATUS_ALIAS.equals(path) //
                || JPI_SERVICE_ALIAS.equals(path) //
                || SERVER_RENAME_TEST_ALIAS.equals(path) //
                || ROOTSERVICES_ALIAS.equals(path) //
                || GLOBAL_RENAME_PROGRESS_ALIAS.equals(path) //
                || SCR_ALIAS.equals(path) //
                || path.startsWith(WEB_ALIAS) //
                || path.startsWith(SPRITE_ALIAS) //
                || path.startsWith(AUTH_ALIAS) //
                || path.startsWith(FLOATING_LICENSE_SERVICE_ALIAS);

        if (!allowRequestsWithURIs)
        {
            // Example: a property value of "/foo, /bar" yields the prefixes "/foo" and "/bar", so
            // "/bar/x" is allowed; the loop stops at the first match. A blank entry such as " "
            // trims to an empty prefix, which matches every path.
            String additionalPrefixes = System.getProperty(PERMIT_ADDITIONAL_URLS_SYSPROP, null);
            if (additionalPrefixes != null)
            {
                StringTokenizer st = new StringTokenizer(additionalPrefixes, ",");
                String token;
                while (!allowRequestsWithURIs && st.hasMoreTokens())
                {
                    token = st.nextToken().trim();
                    allowRequestsWithURIs |= path.startsWith(token);
                }
            }
        }
        return allowRequestsWithURIs;
    }

    private boolean isGlobalServerRenameInProgress(boolean isJTS) throws ServletException
    {
        // Within INTERVAL_CHECK of the last check, assume the global rename is still in progress
        long elapsedTime = now() - lastTimeStamp;
        if (elapsedTime < INTERVAL_CHECK)
            return true;

        // The timestamp is set before the remote call, so other requests in the next five seconds
        // are refused even while this check is still running.
        lastTimeStamp = now();

        boolean isGlobalRenameInProgress = !areAllAppRenamesCompleted(isJTS);
        return isGlobalRenameInProgress;
    }

    private boolean areAllAppRenamesCompleted(boolean isJts) throws ServletException
    {
        // The check can be turned off through a system property
        String value = System.getProperty("com.ibm.team.serverrename.checkGlobalServerRenameStatus", Boolean.TRUE.toString());
        boolean shouldCheckServerRenameStatus = Boolean.parseBoolean(value);
        if (!shouldCheckServerRenameStatus)
            return true;

        try
        {
            String urlMappingServiceURL = getURLMappingServiceURL(isJts);
            // Asks the mapping service behind the given URL whether every rename event is
            // finished; mapping errors become ServletExceptions.
            boolean renameCompleted = URLMappingServiceFactory.areAllRenameEventsAreCompleted(urlMappingServiceURL);
            return renameCompleted;
        }
        catch (URLMappingException e)
        {
            throw new ServletException(Messages.getServerString("ServerRenameFilter.ErrorRetrievingTheRenameProgressFromJTS"), e);
        }
    }

    /**
     * Public entry for the same cleanup the filter runs when it sees the rename finish; every
     * exception is wrapped in a TeamRepositoryException.
     */
    public void postProcessServerRenameEvent() throws TeamRepositoryException
    {
        try
        {
            doPostProcessServerRenameEvent();
        }
        catch (Exception e)
        {
            throw new TeamRepositoryException(e);
        }
    }

    private void doPostProcessServerRenameEvent() throws IOException, ServletException
    {
        // The event file is deleted before unregistering, so a failure there leaves the filter
        // installed and the progress flag still set.
        getInternalServerRenameProgressService().deleteMappingEventFile();

        unregisterServletFilter();

        getGlobalServerRenameProgressService().setApplicationRenameProgress(false);
        String message = Messages.getServerString("ServerRenameOverallStatusRestService.InfoRenameFinished");
        LOGGER.info(message);
    }
    
    private void setRedirectOr503Response(boolean isJTS, ServletRequest req, ServletResponse resp) throws ServletException, IOException
    {
    	// answers the request with the rename-in-progress message pointing to the rename status URL
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) resp;
        // The status URL is derived from the mapping service URL for this server mode, so JTS and
        // application requests may point to different servers.
        String serverRenameStatusURL = getServerRenameStatusURL(isJTS);
        RenameInProgressMessageGenerator.generateInProgressMessage(request, response, serverRenameStatusURL);
    }

    private String getServerRenameStatusURL(boolean isJts) throws ServletException
    {
        String urlMappingServiceURL = getURLMappingServiceURL(isJts);
        // Example: a value ending in ".../jts/urlMappings/prefixes" becomes
        // ".../jts/serverRenameStatus". The URL must contain "urlMappings", because indexOf
        // returns -1 otherwise and substring then throws.
        int indexOfUrlMappings = urlMappingServiceURL.indexOf("urlMappings");
        String urlRenameStatusUrl = urlMappingServiceURL.substring(0, indexOfUrlMappings) + "serverRenameStatus";

        return urlRenameStatusUrl.trim();
    }

    private String getURLMappingServiceURL(boolean isJts) throws ServletException
    {
        try
        {
            String urlMappingServiceURL = null;
            if (isJts)
            {
                urlMappingServiceURL = getServerDescriptionService().getJazzTeamServerURI();
                // The last character of the JTS URI is dropped before appending the alias, so a
                // URI ending in "/" yields ".../jts/urlMappings/prefixes" with a single slash.
                urlMappingServiceURL = urlMappingServiceURL.substring(0, urlMappingServiceURL.length() - 1) + URL_MAPPINGS_ALIAS;
            }
            else
                urlMappingServiceURL = getInternalServerRenameProgressService().getURLMappingServiceURL();
            return urlMappingServiceURL;
        }
        catch (TeamRepositoryException e)
        {
            throw new ServletException(Messages.getServerString("ServerRenameFilter.ErrorRetrievingTheRenameStatusURL"), e);
        }
    }

    public void destroy()
    {
        // Not in use
    }

    private long now()
    {
        return System.currentTimeMillis();
    }

    /**
     * Services are looked up through AbstractService on each call rather than cached in fields.
     */
    private IServerRenameProgressService getServerRenameProgressService()
    {
        return (IServerRenameProgressService) this.getService(IServerRenameProgressService.class);
    }

    private IInternalServerRenameProgressService getInternalServerRenameProgressService()
    {
        return (IInternalServerRenameProgressService) this.getService(IInternalServerRenameProgressService.class);
    }

    private IServerModeService getServerModeService()
    {
        return (IServerModeService) this.getService(IServerModeService.class);
    }

    private IServerDescriptionService getServerDescriptionService()
    {
        return (IServerDescriptionService) this.getService(IServerDescriptionService.class);
    }

    private IInternalGlobalServerRenameProgressService getGlobalServerRenameProgressService()
    {
        return (IInternalGlobalServerRenameProgressService) this.getService(IInternalGlobalServerRenameProgressService.class);
    }

}
