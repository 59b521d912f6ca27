/*
 * Represents one project area's configuration through a fixed map from a payload type name to the
 * child resource that handles it; the only entry maps "category" to the category collection. GET
 * joins the JSON arrays of all children into one array. PATCH splits a mixed array by each
 * object's "_type" field, hands each group to the matching child, then answers with a fresh GET.
 */
package com.ibm.team.qp.server.internal.config;

import com.ibm.team.json.IJSONSerializable;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.internal.config.categories.CategoryConfigurationCollection;
import com.ibm.team.qp.server.util.RequestUtil;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.repository.common.util.NLS;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProjectAreaConfigurationResource extends AbstractConfigurationResource implements IConfigurationResource {

	private static final String CATEGORIES = "category"; //$NON-NLS-1$

	private final IProjectAreaHandle fProjectArea;
	/**
	 * Keyed by the name that serves both as a URL segment in getChild and as the "_type" value in
	 * PATCH payloads.
	 */
	private final Map<String, IConfigurationResource> fChildResources;

	public ProjectAreaConfigurationResource(IProjectAreaHandle projectArea) {
		fProjectArea = projectArea;
		fChildResources = new HashMap<String, IConfigurationResource>();
		fChildResources.put(CATEGORIES, new CategoryConfigurationCollection(fProjectArea));
	}

	@Override
	public IJSONSerializable get(HttpServletRequest request, IServiceProvider serviceProvider) throws HttpException {
		JSONArray result = new JSONArray();
		for (Map.Entry<String, IConfigurationResource> entry : fChildResources.entrySet()) {
			IJSONSerializable array = entry.getValue().get(request, serviceProvider);
			// Each child's get must return a JSONArray, or this cast fails.
			result.addAll((JSONArray) array);
		}
		return result;
	}

	@Override
	public IJSONSerializable patch(HttpServletRequest request, Object payload, IServiceProvider serviceProvider) throws HttpException {
		JSONArray array = RequestUtil.getPayload(payload, JSONArray.class);
		Map<String, JSONArray> valuesToSave = new HashMap<String, JSONArray>();
		// For example [{"_type":"category",...},{"_type":"category",...}] builds one group of two
		// objects under "category". A non-object element, or a missing or non-string "_type",
		// rejects the whole request with 400 before any child is called.
		for (Object o : array) {
			if (!(o instanceof JSONObject)) {
				throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, Messages.getString("ProjectAreaConfigurationResource.BAD_REQUEST_JSON_ARRAY_PAYLOAD")); //$NON-NLS-1$
			}
			JSONObject json = (JSONObject) o;
			Object type = json.get("_type"); //$NON-NLS-1$
			if (type == null || !(type instanceof String)) {
				throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, Messages.getString("ProjectAreaConfigurationResource.BAD_REQUEST_MISSING_TYPE_PARAMETER")); //$NON-NLS-1$
			}
			JSONArray values = valuesToSave.get(type);
			if (values == null) {
				values = new JSONArray();
				valuesToSave.put((String) type, values);
			}
			values.add(json);
		}
		JSONArray result = new JSONArray();
		// Groups are handed out in HashMap order. An unknown type throws 400 only when its group
		// is reached, so a group that an earlier child already patched stays applied.
		for (Map.Entry<String, JSONArray> entry : valuesToSave.entrySet()) {
			IConfigurationResource resource = fChildResources.get(entry.getKey());
			if (resource == null) {
				throw new HttpException(HttpServletResponse.SC_BAD_REQUEST,
						NLS.bind(Messages.getString("ProjectAreaConfigurationResource.BAD_REQUEST_INCORRECT_TYPE_PARAMETER"), entry.getKey())); //$NON-NLS-1$
			}
			IJSONSerializable r = resource.patch(request, entry.getValue(), serviceProvider);
			result.addAll((JSONArray) r);
		}
		// The response is re-read from the children rather than built from the patch results, so
		// it shows every child's current state.
		return get(request, serviceProvider);
	}

	@Override
	public IConfigurationResource getChild(String id) throws HttpException {
		IConfigurationResource child = fChildResources.get(id);
		if (child == null) {
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, NLS.bind(Messages.getString("ProjectAreaConfigurationResource.BAD_REQUEST_CHILD_NOT_EXISTS"), id)); //$NON-NLS-1$
		}
		return child;
	}

}
