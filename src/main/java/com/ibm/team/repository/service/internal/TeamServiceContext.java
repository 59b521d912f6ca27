package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.scenario.internal.IScenarioTeamServiceContext;
import com.ibm.team.jfs.app.scenario.internal.ScenarioFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.transport.ITeamService;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.common.transport.services.IService;
import com.ibm.team.repository.service.IAsynchronousTask;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.vvc.model.IConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The context of the service call running on the current thread: who the caller is, which
 * repository URL and configuration the call works in, and the HTTP request and response when the
 * call came in over HTTP. Each thread has its own context; getCurrent() creates an empty one the
 * first time a thread asks. Background work takes a copy (duplicateContext,
 * duplicateContextForBackground) and installs it on its own thread with setCurrent, putting the
 * previous one back when done.
 */
public class TeamServiceContext implements ITeamServiceContext, IScenarioTeamServiceContext {

    /**
     * The id of the common configuration: the context of items that are not versioned per
     * configuration. Rows of such items carry this id in their configuration column.
     */
    public static final UUID COMMON_CONFIG_ID = UUID.valueOf("_CommonConfigurationCtx"); //$NON-NLS-1$

    /**
     * The user id of the server's own administrative identity.
     */
    private static final String ADMIN_USER_ID = "ADMIN"; //$NON-NLS-1$

    /**
     * The request header and query parameter that name the configuration context of an OSLC
     * configuration-management request.
     */
    private static final String CONFIGURATION_CONTEXT_HEADER = "Configuration-Context"; //$NON-NLS-1$
    private static final String CONFIGURATION_CONTEXT_PARAMETER = "oslc_config.context"; //$NON-NLS-1$

    /**
     * The request attribute under which the authentication layer leaves the
     * ITeamServiceContextUserState of the caller.
     */
    public static final String USER_STATE_ATTRIBUTE = ITeamServiceContextUserState.class.getName();

    /**
     * State that an authentication scheme keeps for the user of a request: the user, the cookies
     * the request carried and the URI context of the application the request came from.
     */
    public interface ITeamServiceContextUserState {
        String getUserId();

        Enumeration<String> getCookies();

        String getSourceUriContext();
    }

    /**
     * Supplies the coverage map of the authentication server (the URLs it covers).
     */
    public interface ICoverageMapContributor {
        List<String> getCoverageMap(boolean reset) throws TeamRepositoryException;
    }

    private static final ThreadLocal<TeamServiceContext> CURRENT = new ThreadLocal<TeamServiceContext>() {
        @Override
        protected TeamServiceContext initialValue() {
            return new TeamServiceContext();
        }
    };

    /**
     * The servlet context of the web application, kept from the first servlet that serves a
     * request, so that code running outside a request reaches it too.
     */
    private static volatile ServletContext servletContext;

    /**
     * The first repository URL that a context was given, for work that runs outside any request.
     */
    private static volatile String firstRepositoryURL;

    /**
     * One contributor of the coverage map serves the whole server.
     */
    private static volatile ICoverageMapContributor coverageMapContributor;

    static {
        // Outgoing requests made on a thread carry the scenario of that thread's context.
        ScenarioFactory.setScenarioTeamService(new IScenarioTeamServiceContext() {
            public Scenario getScenario() {
                return getCurrent().getScenario();
            }
        });
    }

    private ITeamService teamService;
    private String method;

    private String userid;
    private boolean functionalUser;
    private UUID contributorUUID;
    private UUID contributorRecordUUID;
    private UUID[] contributorIdentities;

    private boolean impersonatingUser;
    private UUID originalContributorUUID;
    private UUID originalContributorRecordUUID;
    private UUID[] originalContributorIdentities;

    private HttpServlet httpServlet;
    private HttpServletRequest httpServletRequest;
    private HttpServletResponse httpServletResponse;
    private String servletUriQueryString;
    private String contentEncoding;
    private Map<String, ArrayList<String>> responseHeaders;

    private String repositoryURL;
    private String requestRepositoryURL;
    private String localServerURL;

    private IConfiguration configuration;
    private IConfiguration subconfiguration;
    private boolean clearCachesBeforeFetch;

    private Scenario scenario;

    public TeamServiceContext() {
        super();
    }

    /**
     * Copies the state of another context.
     */
    protected TeamServiceContext(TeamServiceContext other) {
        copyFrom(other);
    }

    private void copyFrom(TeamServiceContext other) {
        this.teamService = other.teamService;
        this.method = other.method;
        this.userid = other.userid;
        this.functionalUser = other.functionalUser;
        this.contributorUUID = other.contributorUUID;
        this.contributorRecordUUID = other.contributorRecordUUID;
        this.contributorIdentities = other.contributorIdentities == null ? null : other.contributorIdentities.clone();
        this.impersonatingUser = other.impersonatingUser;
        this.originalContributorUUID = other.originalContributorUUID;
        this.originalContributorRecordUUID = other.originalContributorRecordUUID;
        this.originalContributorIdentities = other.originalContributorIdentities;
        this.httpServlet = other.httpServlet;
        this.httpServletRequest = other.httpServletRequest;
        this.httpServletResponse = other.httpServletResponse;
        this.servletUriQueryString = other.servletUriQueryString;
        this.contentEncoding = other.contentEncoding;
        if (other.responseHeaders != null) {
            this.responseHeaders = new LinkedHashMap<String, ArrayList<String>>();
            for (Map.Entry<String, ArrayList<String>> entry : other.responseHeaders.entrySet()) {
                this.responseHeaders.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
            }
        } else {
            this.responseHeaders = null;
        }
        this.repositoryURL = other.repositoryURL;
        this.requestRepositoryURL = other.requestRepositoryURL;
        this.localServerURL = other.localServerURL;
        this.configuration = other.configuration;
        this.subconfiguration = other.subconfiguration;
        this.clearCachesBeforeFetch = other.clearCachesBeforeFetch;
        this.scenario = other.scenario;
    }

    // ---- the context of the current thread ----

    /**
     * Returns the context of the current thread, creating an empty one if the thread has none.
     */
    public static TeamServiceContext getCurrent() {
        return CURRENT.get();
    }

    /**
     * Makes the given context the current thread's and returns the one it replaces, which the
     * caller puts back when done. A null context leaves the thread with a fresh empty one on its
     * next getCurrent().
     */
    public static TeamServiceContext setCurrent(TeamServiceContext context) {
        TeamServiceContext previous = CURRENT.get();
        if (context == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(context);
        }
        return previous;
    }

    /**
     * Returns a copy of the current thread's context.
     */
    public static TeamServiceContext duplicateContext() {
        return new TeamServiceContext(getCurrent());
    }

    /**
     * Returns a copy of the current thread's context for work that goes on after the current
     * request has ended: the caller's identity, URLs, configuration and scenario are kept, the
     * request, response and servlet (which end with the request) are not.
     */
    public static TeamServiceContext duplicateContextForBackground() {
        TeamServiceContext copy = duplicateContext();
        copy.httpServletRequest = null;
        copy.httpServletResponse = null;
        copy.httpServlet = null;
        copy.responseHeaders = null;
        copy.method = null;
        return copy;
    }

    /**
     * Runs the block on the current thread as the server's administrative identity and then
     * restores the caller's context.
     */
    public static <T> T runAsAdmin(ITransactionRunnable<T> runnable) throws TeamRepositoryException {
        TeamServiceContext adminContext = duplicateContext();
        adminContext.setUserid(ADMIN_USER_ID);
        adminContext.setFunctionalUser(false);
        adminContext.setContributorUUID(Contributor.ADMIN_UUID);
        adminContext.setContributorRecordUUID(ContributorRecord.ADMIN_UUID);
        adminContext.setContributorIdentities(new UUID[] { Contributor.ADMIN_UUID });
        adminContext.impersonatingUser = false;
        adminContext.originalContributorUUID = null;
        adminContext.originalContributorRecordUUID = null;
        adminContext.originalContributorIdentities = null;
        TeamServiceContext saved = setCurrent(adminContext);
        try {
            return runnable.run();
        } finally {
            setCurrent(saved);
        }
    }

    /**
     * Makes the current thread act as another user: the current context is replaced by a copy
     * that carries the given identity and remembers the identity it stood for. Returns the context
     * to give to popImpersonation afterwards.
     */
    public static TeamServiceContext pushImpersonation(String userId, UUID contributorId, UUID contributorRecordId, UUID[] identities) {
        TeamServiceContext saved = getCurrent();
        TeamServiceContext impersonation = new TeamServiceContext(saved);
        if (!saved.impersonatingUser) {
            impersonation.originalContributorUUID = saved.contributorUUID;
            impersonation.originalContributorRecordUUID = saved.contributorRecordUUID;
            impersonation.originalContributorIdentities = saved.getContributorIdentities();
        }
        impersonation.impersonatingUser = true;
        impersonation.userid = userId;
        impersonation.functionalUser = false;
        impersonation.contributorUUID = contributorId;
        impersonation.contributorRecordUUID = contributorRecordId;
        impersonation.contributorIdentities = identities == null ? null : identities.clone();
        CURRENT.set(impersonation);
        return saved;
    }

    /**
     * Ends an impersonation begun by pushImpersonation, putting back the context it returned.
     */
    public static void popImpersonation(TeamServiceContext savedContext) {
        setCurrent(savedContext);
    }

    /**
     * Returns the servlet context of the web application, or null before a servlet has served a
     * request.
     */
    public static ServletContext getServletContext() {
        HttpServlet servlet = getCurrent().getHttpServlet();
        if (servlet != null) {
            return servlet.getServletContext();
        }
        return servletContext;
    }

    /**
     * Returns the first repository URL given to a context of this server, or null while none has
     * been (no request has reached the repository yet). Scheduled work of the given service runs
     * under this URL.
     */
    public static String getFirstRepoURL(IService service) {
        return firstRepositoryURL;
    }

    /**
     * Returns the URI context of the application that the request came from, as the
     * authentication layer recorded it on the request, or null.
     */
    public static String sourceUriContext(HttpServletRequest request) {
        if (request == null) {
            return null;
        }
        Object state = request.getAttribute(USER_STATE_ATTRIBUTE);
        if (state instanceof ITeamServiceContextUserState) {
            return ((ITeamServiceContextUserState) state).getSourceUriContext();
        }
        return null;
    }

    /**
     * Empties this context: no caller, request, URLs or configuration.
     */
    public void clear() {
        copyFrom(new TeamServiceContext());
    }

    // ---- the service and method ----

    /**
     * True once the servlet has named the HTTP method whose handler runs the call.
     */
    public boolean executingInMethod() {
        return method != null;
    }

    public ITeamService getTeamService() {
        return teamService;
    }

    public void setTeamService(ITeamService teamService) {
        this.teamService = teamService;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    // ---- the caller ----

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public boolean isAuthenticatedAsFunctionalUser() {
        return functionalUser;
    }

    public void setFunctionalUser(boolean functionalUser) {
        this.functionalUser = functionalUser;
    }

    public UUID getContributorUUID() {
        return contributorUUID;
    }

    public void setContributorUUID(UUID contributorUUID) {
        this.contributorUUID = contributorUUID;
    }

    public UUID getContributorRecordUUID() {
        return contributorRecordUUID;
    }

    public void setContributorRecordUUID(UUID contributorRecordUUID) {
        this.contributorRecordUUID = contributorRecordUUID;
    }

    /**
     * The identities of the caller; the contributor UUID alone when no others were set.
     */
    public UUID[] getContributorIdentities() {
        if (contributorIdentities != null) {
            return contributorIdentities.clone();
        }
        if (contributorUUID != null) {
            return new UUID[] { contributorUUID };
        }
        return new UUID[0];
    }

    public void setContributorIdentities(UUID[] contributorIdentities) {
        this.contributorIdentities = contributorIdentities == null ? null : contributorIdentities.clone();
    }

    /**
     * True while the thread acts as another user than the one who made the request.
     */
    public boolean isImpersonatingUser() {
        return impersonatingUser;
    }

    public void setImpersonatingUser(boolean impersonatingUser) {
        this.impersonatingUser = impersonatingUser;
    }

    /**
     * The contributor the thread acted as before the impersonation began.
     */
    public UUID getOriginalContributorUUID() {
        return originalContributorUUID;
    }

    public void setOrginalContributorUUID(UUID originalContributorUUID) {
        this.originalContributorUUID = originalContributorUUID;
    }

    /**
     * The contributor record the thread acted as before the impersonation began.
     */
    public UUID getOriginalContributorRecordUUID() {
        return originalContributorRecordUUID;
    }

    public void setOriginalContributorRecordUUID(UUID originalContributorRecordUUID) {
        this.originalContributorRecordUUID = originalContributorRecordUUID;
    }

    public void setOriginalContributorIdentities(UUID[] originalContributorIdentities) {
        this.originalContributorIdentities = originalContributorIdentities == null ? null : originalContributorIdentities.clone();
    }

    /**
     * Whether the caller holds the role: the request's answer when the call came in over HTTP;
     * outside a request only the server's administrative identity holds roles.
     */
    public boolean isUserInRole(String role) {
        if (httpServletRequest != null) {
            return httpServletRequest.isUserInRole(role);
        }
        return Contributor.ADMIN_UUID.equals(contributorUUID);
    }

    // ---- HTTP ----

    public HttpServlet getHttpServlet() {
        return httpServlet;
    }

    public void setHttpServlet(HttpServlet httpServlet) {
        this.httpServlet = httpServlet;
        if (httpServlet != null && servletContext == null) {
            servletContext = httpServlet.getServletContext();
        }
    }

    public HttpServletRequest getHttpServletRequest() {
        return httpServletRequest;
    }

    public void setHttpServletRequest(HttpServletRequest httpServletRequest) {
        this.httpServletRequest = httpServletRequest;
        this.scenario = null;
    }

    public HttpServletResponse getHttpServletResponse() {
        return httpServletResponse;
    }

    public void setHttpServletResponse(HttpServletResponse httpServletResponse) {
        this.httpServletResponse = httpServletResponse;
    }

    /**
     * The query string of the request as the servlet gave it (services may replace it).
     */
    public String getServletUriQueryString() {
        return servletUriQueryString;
    }

    public void setServletUriQueryString(String servletUriQueryString) {
        this.servletUriQueryString = servletUriQueryString;
    }

    /**
     * The encoding the request body was sent in, as the servlet read it from the request.
     */
    public String getContentEncoding() {
        return contentEncoding;
    }

    public void setContentEncoding(String contentEncoding) {
        this.contentEncoding = contentEncoding;
    }

    /**
     * The host name that received the request, or null outside a request.
     */
    public String getRequestLocalHostName() {
        return httpServletRequest != null ? httpServletRequest.getLocalName() : null;
    }

    /**
     * Adds a header to the response of the current request and keeps it in this context, where
     * later requests made within the same call find it (getResponseHeaders).
     */
    public void addResponseHeader(String name, String value) {
        if (responseHeaders == null) {
            responseHeaders = new LinkedHashMap<String, ArrayList<String>>();
        }
        ArrayList<String> values = responseHeaders.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            responseHeaders.put(name, values);
        }
        values.add(value);
        if (httpServletResponse != null) {
            httpServletResponse.addHeader(name, value);
        }
    }

    /**
     * The headers added with addResponseHeader, by name; null when none were.
     */
    public Map<String, ArrayList<String>> getResponseHeaders() {
        return responseHeaders;
    }

    /**
     * Whether a client is waiting for this call: true while the call serves an HTTP request.
     */
    public boolean isClientConnected() {
        return httpServletRequest != null;
    }

    /**
     * The locales the client accepts; the server's default locale outside a request.
     */
    @SuppressWarnings("unchecked")
    public Enumeration<Locale> getLocales() {
        if (httpServletRequest != null) {
            return httpServletRequest.getLocales();
        }
        return Collections.enumeration(Collections.singletonList(Locale.getDefault()));
    }

    // ---- URLs ----

    public String getRepositoryURL() {
        return repositoryURL;
    }

    public void setRepositoryURL(String repositoryURL) {
        this.repositoryURL = repositoryURL;
        if (repositoryURL != null && firstRepositoryURL == null) {
            synchronized (TeamServiceContext.class) {
                if (firstRepositoryURL == null) {
                    firstRepositoryURL = repositoryURL;
                }
            }
        }
    }

    public String getRequestRepositoryURL() {
        return requestRepositoryURL;
    }

    public void setRequestRepositoryURL(String requestRepositoryURL) {
        this.requestRepositoryURL = requestRepositoryURL;
    }

    public String getLocalServerURL() {
        return localServerURL;
    }

    public void setLocalServerURL(String localServerURL) {
        this.localServerURL = localServerURL;
    }

    // ---- configuration ----

    /**
     * The configuration context the request names, by its Configuration-Context header or else its
     * oslc_config.context parameter; null when it names none or there is no request.
     */
    public String getRequestedConfigurationContextUri() {
        if (httpServletRequest == null) {
            return null;
        }
        String uri = httpServletRequest.getHeader(CONFIGURATION_CONTEXT_HEADER);
        if (uri == null || uri.length() == 0) {
            uri = httpServletRequest.getParameter(CONFIGURATION_CONTEXT_PARAMETER);
        }
        return uri == null || uri.length() == 0 ? null : uri;
    }

    public IConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(IConfiguration configuration) {
        this.configuration = configuration;
    }

    public IConfiguration getSubconfiguration() {
        return subconfiguration;
    }

    public void setSubconfiguration(IConfiguration subconfiguration) {
        this.subconfiguration = subconfiguration;
    }

    public boolean isClearCachesBeforeFetch() {
        return clearCachesBeforeFetch;
    }

    // ---- scenario and coverage ----

    /**
     * The scenario the call belongs to: the one set, else the one the request names (or its
     * client), else none.
     */
    public Scenario getScenario() {
        if (scenario == null && httpServletRequest != null) {
            scenario = new Scenario(httpServletRequest);
        }
        return scenario;
    }

    public void setScenario(Scenario scenario) {
        this.scenario = scenario;
    }

    /**
     * Makes the asynchronous task the scenario of the call: its task id names the scenario, its
     * component is the scenario's name.
     */
    public void setScenario(IAsynchronousTask task) {
        this.scenario = task == null ? null : new Scenario(task.getTaskId(), task.getComponentId());
    }

    public void setCoverageMapContributor(ICoverageMapContributor contributor) {
        coverageMapContributor = contributor;
    }

    /**
     * The coverage map of the authentication server; empty while no contributor is registered.
     */
    public List<String> getCoverageMap(boolean reset) throws TeamRepositoryException {
        ICoverageMapContributor contributor = coverageMapContributor;
        if (contributor == null) {
            return Collections.emptyList();
        }
        return contributor.getCoverageMap(reset);
    }
}
