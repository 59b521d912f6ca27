/*
 * Returns the stored status of a task over GET. The last segment of the request path is the task
 * id, CompositeTask.getStore chooses the storage, and the stored JSON is written back unchanged.
 * When the returnStatusDTO parameter is present and empty or "true", the JSON is first reduced to
 * a small status object with an id, a code and an optional message. isComplete picks the id from
 * the task's own state or, failing that, from its steps.
 */
package com.ibm.team.lpa.common.services;

import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.ITaskStatusStorage;
import com.ibm.team.lpa.automation.taskstorage.SubTaskStatus;
import com.ibm.team.lpa.common.internal.nls.Messages;
import com.ibm.team.lpa.common.util.ILog;
import com.ibm.team.lpa.common.util.LoggingConcerns;
import com.ibm.team.lpa.common.util.NLS;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TaskStatusStorageService extends AbstractLpaResource {

	private static final ILog logger = LoggingConcerns.CONFIG; 
	public static final String REQ_PARAM = "taksId";
	public static final String RETURN_STATUS_DTO_PARAM = "returnStatusDTO";
	
	/**
	 * These are the id values of the status object: "6" when isComplete holds, otherwise "4".
	 */
	public static final String STATUSDTO_COMPLETION_CODE = "6";
	public static final String STATUSDTO_INPROGRESS_CODE = "4";

	@Override
	public void get(String relativeUri, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException 
	{
		logDebug("GET request received, fetching task status for requestor");

		String taskUri = getPath(relativeUri);
		logDebug("test task uri => ", taskUri);

		ITaskStatusStorage store = CompositeTask.getStore(taskUri);
		JSONObject taskJson = null;
		
		try {
			// Any failure while reading the task is rethrown wrapped in TeamRepositoryException.
			taskJson = store.getTaskAsJSON(taskUri);
		} catch (Exception ex) {
			throw new TeamRepositoryException(ex);
		}

		if ( taskJson == null ) {
			// A missing task is reported as a bad request wrapped in TeamRepositoryException, with
			// the task id in the localized message.
			throw new TeamRepositoryException(new HttpBadRequestException(NLS.bind(Messages.getClientString("TaskStatusStorageService.NoTaskFound", request), taskUri)));
		}
		
		// Verify if we need to return the status as an object DTO
		String returnStatusDTO = (String) request.getParameter(RETURN_STATUS_DTO_PARAM);
		if ( returnStatusDTO != null ) {
			// The comparison ignores case, so "?returnStatusDTO", "=true" and "=TRUE" all select
			// the status object, while "false" or any other value returns the full task JSON.
			if ( returnStatusDTO.length()==0 || Boolean.TRUE.toString().toLowerCase().equals(returnStatusDTO.toLowerCase()) ) {
				taskJson = makeStatusDTOObject(taskUri, taskJson);
			}
		}

		// Write out the response
		try {
			writeEntityResponse(response, JSONEntity.createJSONEntity(taskJson, "application/json;charset=UTF-8"));
		} catch (IOException ioe) {
			throw new TeamRepositoryException(ioe);
		}
	}

	protected String getPath(String relativeUri) {
		// With "tasks/abc", lastIndexOf gives 5 and the result is "abc". With no slash, -1+1 is 0
		// and the whole string is returned. A trailing slash yields an empty id.
		int propStartIndex = relativeUri.lastIndexOf("/")+1;
		return relativeUri.substring(propStartIndex);
	}
	
	protected void logDebug ( Object ... args ) {
		// Arguments are concatenated only when debug is enabled, so disabled logging costs no
		// string building.
		if ( logger.isDebugEnabled() ) {
			logger.debug(createMsg(args));
		}
	}

	protected String createMsg ( Object ... args ) {
		StringBuilder builder = new StringBuilder();
		for (Object arg : args ) builder.append(arg);
		return builder.toString();
	}

	
	private JSONObject makeStatusDTOObject(String taskUri, JSONObject taskAsJSON) {
		JSONObject statusDTOObject = new JSONObject();
        statusDTOObject.put("id", (isComplete(taskAsJSON))?STATUSDTO_COMPLETION_CODE:STATUSDTO_INPROGRESS_CODE);
        statusDTOObject.put("code", "OK");

        Object resolution = taskAsJSON.get("resolution");
        // The message is set only when a resolution exists and is not UNRESOLVED; an ERROR
        // resolution also switches the code from "OK" to "ERROR".
        if ( resolution != null && !SubTaskStatus.Resolution.UNRESOLVED.toString().equals(resolution) ) {
        	statusDTOObject.put("message", resolution);
        }

        // Check if error
        if ( SubTaskStatus.Resolution.ERROR.toString().equals(resolution) ) {
        	statusDTOObject.put("code", "ERROR");
        }
        
		
		return statusDTOObject;
	}
 
	private boolean isComplete(JSONObject jobStatusObject) {
		
		Object stateObj = jobStatusObject.get("state");
		
		boolean complete = (stateObj != null && SubTaskStatus.State.FINISHED.toString().equals(stateObj));
		
		// A task that is not FINISHED still counts as complete when every step is FINISHED or has
		// no state, or when there is no steps array at all. For steps [FINISHED, RUNNING], the
		// loop stops at the second step and returns false.
		if ( !complete ) { // may be, check the steps then
			complete = true;
			Object stepsObj = jobStatusObject.get("steps");
			if ( stepsObj != null ) {
				
				Iterator stepIter = ((JSONArray) stepsObj).listIterator();
				while ( stepIter.hasNext() && complete) {
					JSONObject nextStep = (JSONObject) stepIter.next();
					stateObj = nextStep.get("state");
					complete = ( stateObj == null || SubTaskStatus.State.FINISHED.toString().equals(stateObj));
				}
			}
		}
		
		return complete;
	}
}
