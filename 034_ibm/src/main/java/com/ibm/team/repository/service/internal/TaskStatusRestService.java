/*
 * Answers GET requests with the stored status of the task whose id is the request URI, returned as
 * JSON. Callers that do not accept JSON get 406, and unknown task ids get 404.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.automation.taskstorage.TaskStatusStorage;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.osgi.util.NLS;

public class TaskStatusRestService extends TeamRawService implements ITaskStatusRestService {

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.AbstractService#perform_GET(java.lang.String, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// JSON is the only format produced, so every other Accept value falls through to the 406
		// branch.
		if(useJson(request)) {
			String json = TaskStatusStorage.STORE.getTaskAsJSONString(uri);
			if(json != null) {
				response.setHeader("Content-Type", HttpUtil.MediaType.JSON.toString());
				response.getWriter().write(json.toString());
			} else {
				// The store returned null for this URI, so it holds no task under that id.
				response.sendError(HttpServletResponse.SC_NOT_FOUND, NLS.bind("The task with id \"{0}\" could not be found", uri));
			}
		} else {
			//Only supporting JSON at the moment
			response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "Could not generate a response for the accepted type");
		}
	}
	
	private boolean useJson(HttpServletRequest request) {
		Enumeration<String> headers = request.getHeaders("Accept");
		// A request without any Accept header yields no elements here and so ends in 406.
		while(headers.hasMoreElements()) {
			String accept = headers.nextElement();
			// This is a substring test, so a value such as a JSON type with parameters, or a list
			// that includes JSON among other types, still matches.
			if(accept.indexOf(HttpUtil.MediaType.JSON.toString()) > -1) {
				return true;
			}
		}
		return false;
	}

}
