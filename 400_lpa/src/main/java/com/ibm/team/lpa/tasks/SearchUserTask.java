/*
 * Finds a user's UUID from their user ID. getUri builds a search URL from the input's user URI.
 * The inherited GET flow executes it and passes the parsed JSON to handleResponse. handleResponse
 * walks down to the result value and stores the itemId of the first element whose userId equals
 * the requested ID. When nothing matches, the output's UUID is never set.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractGETTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.tasks.io.SearchUserTaskInput;
import com.ibm.team.lpa.tasks.io.SearchUserTaskOutput;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;

public class SearchUserTask extends AbstractGETTask {

	private static final String COUNT = "count"; //$NON-NLS-1$
	
	private static final String ELEMENTS = "elements"; //$NON-NLS-1$
	
	private static final String ITEM_ID = "itemId"; //$NON-NLS-1$
	
	private static final String USER_ID = "userId"; //$NON-NLS-1$
	
	public SearchUserTask(HttpClient httpClient) {
		super(httpClient);
	}

	@Override
	protected URI getUri(IExecutionContext context) throws TaskException {
		SearchUserTaskInput input = new SearchUserTaskInput(context);
		try {
			StringBuilder queryString = new StringBuilder();
			// URLEncoder turns spaces into "+" and "@" into "%40", so the ID "a b@x" yields
			// "?searchTerm=a+b%40x&searchField=userId". Because "?" is appended directly, the base
			// URI must not already carry a query.
			queryString.append("?searchTerm=").append(URLEncoder.encode(input.getUserId(), "UTF-8")).append("&searchField=") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.append(USER_ID);

			return URI.create(input.getGetUserUri().toString() + queryString.toString());
		} catch (UnsupportedEncodingException e) {
			// The Java platform requires UTF-8 support, so this branch exists only to satisfy the
			// checked exception.
			throw new TaskException(e);
		}
	}

	@Override
	protected void handleResponse(JSONObject response, IExecutionContext context) throws TaskException {
		SearchUserTaskInput input = new SearchUserTaskInput(context);
		SearchUserTaskOutput output = new SearchUserTaskOutput(context);
		
		// Reads the result along the path soapenv:Body, response, returnValue, value. The count
		// and the elements are taken only from that innermost object.
		JSONObject body = (JSONObject) response.get("soapenv:Body"); //$NON-NLS-1$
		JSONObject responseObj = (JSONObject) body.get("response"); //$NON-NLS-1$
		JSONObject returnValue = (JSONObject) responseObj.get("returnValue"); //$NON-NLS-1$
		JSONObject value = (JSONObject) returnValue.get("value"); //$NON-NLS-1$
		
		Long count = (Long) value.get(COUNT);
		// A null or zero count skips the scan, even if an elements array is present.
		if ((count != null) && (count > 0)) {
			JSONArray elements = (JSONArray) value.get(ELEMENTS);
			if (elements != null) {
				for (int i = 0; i < elements.size(); i++) {
					JSONObject user = (JSONObject) elements.get(i);
					
					String userId = (String) user.get(USER_ID);
					String userUuid = (String) user.get(ITEM_ID);
					
					// The match is exact and case-sensitive. The loop stops at the first match, so
					// later elements with the same userId are ignored.
					if (input.getUserId().equals(userId)) {
						output.setUserUuid(userUuid);
						break;
					}
				}
			}
		}
	}

	@Override
	protected HttpContext getHttpContext(IExecutionContext context) {
		return new SearchUserTaskInput(context).getHttpContext();
	}

	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new SearchUserTaskInput(context);
	}

	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return new SearchUserTaskOutput(context);
	}
}
