/*
 * A task on AbstractTask that holds an HttpClient and string keys for team-area data. Compared
 * with the project-data task, it adds parent-url, project-area-url and team-area, and drops name,
 * links-url and project-area. A private handleResponse takes an HttpResponse and the execution
 * context and declares the same three parser and IO exceptions. A public runTask and the input and
 * output hooks fill the inherited slots.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.HttpClient;
import org.xml.sax.SAXException;

import unnamed.HttpResponse;

/**
 * Gets the team area data.
 */
public class GetTeamDataTask extends AbstractTask {

    /**
     * Lowercase literal keys whose value is the exact text matched against, so renaming a constant
     * is harmless but editing its string is not.
     */
    private static final String ARCHIVED = "archived"; //$NON-NLS-1$
    private static final String DESCRIPTION = "description"; //$NON-NLS-1$
    private static final String MEMBERS_URL = "members-url"; //$NON-NLS-1$
    private static final String ADMINS_URL = "admins-url"; //$NON-NLS-1$
    /**
     * Together with the project-area URL below, the two keys this task has that the project-data
     * task lacks among its -url entries.
     */
    private static final String PARENT_URL = "parent-url"; //$NON-NLS-1$
    private static final String PROJECT_AREA_URL = "project-area-url"; //$NON-NLS-1$
    private static final String ROLES_URL = "roles-url"; //$NON-NLS-1$
    private static final String SUMMARY = "summary"; //$NON-NLS-1$
    /**
     * Hyphenated key team-area, in the same form as project-area in GetProjectDataTask.
     */
    private static final String TEAM_AREA = "team-area"; //$NON-NLS-1$
    private static final String URL = "url"; //$NON-NLS-1$

    /**
     * Mutable client field and the task's only instance state.
     */
    private HttpClient fHttpClient;

    /**
     * Takes only the client, like most constructors in this package.
     */
    public GetTeamDataTask(HttpClient aHttpClient) {
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpHost cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.HttpStatus cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tHttpContext cannot be resolved to a type\n\tThe method getHttpContext() from the type GetTeamDataTaskInput refers to the missing type HttpContext\n\tHttpResponse cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpMethod cannot be resolved\n\tHttpStatus cannot be resolved\n\tHttpResponseUtil cannot be resolved\n\tHttpResponse cannot be resolved to a type\n");
    }

    /**
     * Widened to public from the protected form used by other tasks here, which Java permits for
     * overrides.
     */
    @Override
    public void runTask(IExecutionContext context) throws TaskException {
        throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tThe method getHttpContext() from the type GetTeamDataTaskInput refers to the missing type HttpContext\n\tHttpResponse cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpMethod cannot be resolved\n\tHttpStatus cannot be resolved\n\tHttpResponseUtil cannot be resolved\n");
    }

    /**
     * Reads the response from the team-area API call.
     * 
     * @param response
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    private void handleResponse(HttpResponse response, IExecutionContext context) throws ParserConfigurationException, SAXException,
            IOException {
        throw new Error("Unresolved compilation problem: \n\tHttpResponse cannot be resolved to a type\n");
    }

	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Output hook with the same access and return type as the input hook.
	 */
	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		throw new Error("Unresolved compilation problem: \n");
	}
}
