/*
 * Updates one server configuration property. It builds a JSON array holding a single object with
 * the property's name, value and service implementation name. It sends that array as the form
 * field updates in a POST to the config update URI. The POST also carries the CSRF header and uses
 * the admin HTTP context. Status 200 is success; any other status goes to handleError, and an
 * IOException becomes a TaskException.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.UpdateConfigTaskInput;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;

public class UpdateConfigTask extends AbstractTask implements ITask {
	
	private final HttpClient fHttpClient;
	
  /**
   * Member names of each update object inside the updates array.
   */
  private static final String NAME = "name";
	private static final String VALUE = "value";
	private static final String SERVICE_IMPLEMENTATION_NAME = "serviceImplementationName";

	/**
	 * Form field that carries the whole JSON array as one string.
	 */
	private static final String UPDATES = "updates";
	
	public UpdateConfigTask(HttpClient httpClient) {
		super();
		this.fHttpClient = httpClient;
	}

	@Override
	public void runTask(IExecutionContext context) throws TaskException {
		UpdateConfigTaskInput input = new UpdateConfigTaskInput(context);
		URI configUpdateUri = input.getConfigUpdateUri();
		String propName = input.getName();
		String propValue = input.getValue();
		String serviceImplName = input.getServiceImplementationName();
		HttpContext httpContext = input.getAdminHttpContext();
		
		HttpResponse updateConfigResponse = null;
		try {
			HttpHost host = new HttpHost(configUpdateUri.getHost(), configUpdateUri.getPort(), configUpdateUri.getScheme());
			HttpEntityEnclosingRequest req = createEntityEnclosingRequest(HttpConstants.HttpMethod.POST.name(), configUpdateUri.toString(), context);
			// The array always holds exactly one object per run. For example, name p, value v and
			// service s give one element whose name is p, value is v and serviceImplementationName
			// is s.
			JSONArray updatesArray = new JSONArray();
			JSONObject updateObj = new JSONObject();
			updateObj.put(NAME, propName);
			updateObj.put(VALUE, propValue);
			updateObj.put(SERVICE_IMPLEMENTATION_NAME, serviceImplName);
			updatesArray.add(updateObj);
			Map<String, String> postParams = new HashMap<String, String>();
			// The JSON text becomes the value of a single form field, so the server receives a
			// form-encoded JSON string rather than a JSON body.
			postParams.put(UPDATES, updatesArray.toString(false));
			req.setEntity(createEntity(postParams, "application/x-www-form-urlencoded;charset=UTF-8"));
			// The CSRF header is added after the entity is set and before execute.
			addPreventCSRFHeader(req);
			updateConfigResponse = fHttpClient.execute(host, req, httpContext);
			int sc = updateConfigResponse.getStatusLine().getStatusCode();
			
			// Only 200 counts as success; any other code, including other 2xx codes, goes to
			// handleError.
			if(sc != 200) {
				handleError(req, updateConfigResponse, context);
			}
				
		} catch (IOException e) {
			throw new TaskException(e);
		} finally {
			HttpResponseUtil.finalize(updateConfigResponse);
		}
	}
	 
	
	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new UpdateConfigTaskInput(context);
	}

	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return null;
	}
}
