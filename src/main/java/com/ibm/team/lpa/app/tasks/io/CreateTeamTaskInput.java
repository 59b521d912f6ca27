/*
 * Collects the inputs of a team creation task: the HTTP context, the UUID of a project, the URI
 * used to create the team, the team's name, summary and description, and a set of member strings.
 * Each setter stores one value under a key namespaced by this class's canonical name, and the task
 * reads them with the getters. clear removes all seven keys.
 */
package com.ibm.team.lpa.app.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;
import java.util.Set;

import org.apache.http.protocol.HttpContext;

public class CreateTeamTaskInput extends AbstractTaskIO {
    private static final String NS = CreateTeamTaskInput.class.getCanonicalName() + "."; //$NON-NLS-1$
    private static final String HTTP_CONTEXT = NS + "HTTP_CONTEXT"; //$NON-NLS-1$
    private static final String PROJECT_UUID = NS + "PROJECT_UUID"; //$NON-NLS-1$
    private static final String TEAM_CREATION_URI = NS + "TEAM_CREATION_URI"; //$NON-NLS-1$
    /**
     * The three team text keys end in PROJECT_DESCRIPTION, PROJECT_NAME and PROJECT_SUMMARY. They
     * still differ from every other key here, and changing the suffix text changes where the value
     * is stored.
     */
    private static final String TEAM_DESCRIPTION = NS + "PROJECT_DESCRIPTION"; //$NON-NLS-1$
    private static final String TEAM_NAME = NS + "PROJECT_NAME"; //$NON-NLS-1$
    private static final String TEAM_SUMMARY = NS + "PROJECT_SUMMARY"; //$NON-NLS-1$
    private static final String MEMBERS = NS + "MEMBERS"; //$NON-NLS-1$

    public CreateTeamTaskInput(IExecutionContext context) {
        super(context);
    }

    /**
     * Removes every key declared above. A key added later must be listed here too, or its value
     * survives a clear.
     */
    @Override
    public void clear() {
        removeAttribute(HTTP_CONTEXT);
        removeAttribute(PROJECT_UUID);
        removeAttribute(TEAM_CREATION_URI);
        removeAttribute(TEAM_DESCRIPTION);
        removeAttribute(TEAM_NAME);
        removeAttribute(TEAM_SUMMARY);
        removeAttribute(MEMBERS);
    }

    public HttpContext getHttpContext() {
        return getHttpContextAttribute(HTTP_CONTEXT);
    }

    public URI getTeamCreationUri() {
        return getUriAttribute(TEAM_CREATION_URI);
    }

    public String getTeamDescription() {
        return getStringAttribute(TEAM_DESCRIPTION);
    }

    public String getTeamName() {
        return getStringAttribute(TEAM_NAME);
    }

    public String getTeamSummary() {
        return getStringAttribute(TEAM_SUMMARY);
    }

    public String getProjectUuid() {
        return getStringAttribute(PROJECT_UUID);
    }

    /**
     * Unchecked cast of the value stored by setMembers. Being a Set, it holds each member string
     * at most once.
     */
    @SuppressWarnings("unchecked")
    public Set<String> getMembers() {
        return (Set<String>) getAttribute(MEMBERS);
    }

    public void setHttpContext(HttpContext httpContext) {
        setAttribute(HTTP_CONTEXT, httpContext);
    }

    public void setTeamCreationUri(URI teamCreationUri) {
        setAttribute(TEAM_CREATION_URI, teamCreationUri);
    }

    public void setTeamDescription(String teamDescription) {
        setAttribute(TEAM_DESCRIPTION, teamDescription);
    }

    public void setTeamName(String teamName) {
        setAttribute(TEAM_NAME, teamName);
    }

    public void setTeamSummary(String teamSummary) {
        setAttribute(TEAM_SUMMARY, teamSummary);
    }

    public void setProjectUuid(String projectUuid) {
        setAttribute(PROJECT_UUID, projectUuid);
    }

    public void setMembers(Set<String> members) {
        setAttribute(MEMBERS, members);
    }

}
