package com.ibm.team.repository.common.transport;

import com.ibm.team.jfs.app.scenario.internal.IScenarioTeamServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.vvc.model.IConfiguration;

import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A context provided to a team service. The caller's identity, the configuration and HTTP request/response information
 * are available through the context.
 */
public interface ITeamServiceContext {

    /**
     * Returns {@code true} when the thread is executing in one of the HTTP method handlers of the service, such as
     * {@link ITeamRestService#perform_POST}, {@link ITeamRestService#perform_GET}, {@link ITeamRestService#perform_PUT},
     * {@link ITeamRestService#perform_DELETE}, etc.
     */
    boolean executingInMethod();

    /**
     * Returns the service on which the method is being invoked.
     */
    ITeamService getTeamService();

    /**
     * Returns the name of the method being invoked on the service.
     */
    String getMethod();

    /**
     * The caller's user ID. Whether this is a functional ID is reported by
     * isAuthenticatedAsFunctionalUser().
     */
    String getUserid();

    /**
     * Returns <code>true</code> if the current user has been authenticated with a functional ID.
     */
    boolean isAuthenticatedAsFunctionalUser();

    /**
     * Returns the contributor UUID of the user making the request. If <code>isAuthenticatedAsFuncationlUser()</code> returns
     * <code>true</code> then this returns the functional UUID.
     */
    UUID getContributorUUID();

    /**
     * Returns the contributor-data record UUID of the user making the request. Will return <code>null</code> if the current user is a
     * functional ID.
     */
    UUID getContributorRecordUUID();

    /**
     * Returns all the UUIDs of the current user. This array will always contain at least one identity, which is the currently logged-in
     * user. It may contain additional identities associated with the current user.
     */
    UUID[] getContributorIdentities();

    /**
     * TeamRestService writes its 501 status through getHttpServletResponse(), so contexts passed
     * to it must return a response there.
     */
    HttpServlet getHttpServlet();

    HttpServletRequest getHttpServletRequest();

    HttpServletResponse getHttpServletResponse();

    /**
     * Returns the URL of the context root of the server where this service is deployed. This value MUST NOT include a trailing slash.
     */
    String getRepositoryURL();

    /**
     * Returns the URL of the context root of the server where the current request was made. There are certain conditions under which this
     * value will be different from 'getRepositoryURL': <br>
     * 1) When a client makes a request through a proxy to another repository, or <br>
     * 2) When a client makes a request to a backup repository in a failover scenario.<br>
     * 
     * This value SHOULD NOT include a trailing slash.
     */
    String getRequestRepositoryURL();

    /**
     * If the request passed through a proxy server to reach the repository, this will return the base url of the server that will eventually
     * handle the request.
     */
    public String getLocalServerURL();

    /**
     * The configuration context URI as named by the request. getConfiguration() returns the
     * configuration object available through this context.
     */
    String getRequestedConfigurationContextUri();

    IConfiguration getConfiguration();

    boolean isClientConnected();

    boolean isUserInRole(String role);

    /**
     * Same Enumeration type as HttpServletRequest.getLocales().
     */
    Enumeration<Locale> getLocales();

    IScenarioTeamServiceContext.Scenario getScenario();

    /**
     * The reset flag is chosen by the caller. Failures surface as TeamRepositoryException, which
     * callers must handle.
     */
    List<String> getCoverageMap(boolean reset) throws TeamRepositoryException;
}
