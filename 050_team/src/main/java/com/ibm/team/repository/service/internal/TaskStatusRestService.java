/*
 * Answers GET requests for a task's status, using the request URI as the task id passed to
 * TaskStatusStorage. It only produces JSON. If the client does not accept JSON it sends 406, if
 * the id is unknown it sends 404, and otherwise it writes the stored JSON string with a JSON
 * content type.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.foundation.documentation.annotation.ArchitecturalComment;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.jfs.app.automation.taskstorage.TaskStatusStorage;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.osgi.util.NLS;

@ServiceName("Task Status Rest Service")
@ServiceDescription("The rest service to get the task status")
@ArchitecturalComment("")
@ServiceMotivation("")
@Visibility("private")
@Comment("")
public class TaskStatusRestService extends TeamRawService implements ITaskStatusRestService {

    @Override
    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        if (useJson(request)) {
            final String json = TaskStatusStorage.STORE.getTaskAsJSONString(uri);
            if (json != null) {
                // The content type is set before writing, because headers cannot change once the
                // body has been committed.
                response.setHeader("Content-Type", HttpUtil.MediaType.JSON.toString());
                response.getWriter().write(json.toString());
            } else {
                // The URI is echoed in the 404 message so the caller can see which id failed.
                response.sendError(HttpServletResponse.SC_NOT_FOUND, NLS.bind("The task with id \"{0}\" could not be found", uri));
            }
        } else {
            // The accept check runs first, so a request for an unknown task that does not accept
            // JSON gets 406, not 404.
            response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "Could not generate a response for the accepted type");
        }

    }

    /**
     * Every Accept header value is checked, and a value only has to contain the JSON media type
     * string somewhere. A value that adds parameters after the type still matches, while a bare
     * wildcard does not. With no Accept header the loop never runs and the result is false.
     */
    private boolean useJson(HttpServletRequest request) {
        final Enumeration<String> headers = request.getHeaders("Accept");
        String accept;
        while (headers.hasMoreElements()) {
            accept = headers.nextElement();
            if (accept.indexOf(HttpUtil.MediaType.JSON.toString()) > -1) {
                return true;
            }
        }
        return false;
    }
}
