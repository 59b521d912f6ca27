/*
 * Parses a JSON stream into IStatus bindings, either one status or a list. Both methods read the
 * status objects found under soapenv:Body, response and returnValue, and the single-status method
 * also accepts a bare status object with no envelope.
 */
package com.ibm.team.repository.service.internal.setup.processor.status;

import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.internal.setup.json.binding.BindingFactory;
import com.ibm.team.repository.service.internal.setup.processor.JSONUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SimpleStatus {
	public static final String SOAPENV_BODY = "soapenv:Body";

	private SimpleStatus() {

	}

	public static IStatus getStatus(InputStream input) throws IOException 
		{
		JSONObject obj = JSONUtil.toJSONObject(input);
		
		// Without the envelope key the whole document is bound as the status; with it, only the
		// nested value object is bound, and anything other than an object there is rejected.
		if (obj.containsKey(SOAPENV_BODY)) {
			Object v = JSONUtil.getJSONValue(obj, SOAPENV_BODY, "response", "returnValue", "value");
			if (!(v instanceof JSONObject))
				throw new IllegalArgumentException("Expected a json object from response");
			obj = (JSONObject) v;
		}

		return BindingFactory.bind(obj, IStatus.class);
	}

	public static List<IStatus> getStatuses(InputStream input) throws IOException {
		List<IStatus> results = new ArrayList<IStatus>();
		Object o = JSONUtil.getJSONValue(input, SOAPENV_BODY, "response", "returnValue");
		if (!(o instanceof JSONObject))
		{
			throw new IllegalArgumentException("Expected a json object");
		}
		JSONObject returnValue= (JSONObject) o;
		// A values array takes precedence and any non-object element in it fails the whole call;
		// otherwise a single value object becomes a one-element list, and when neither is present
		// the list comes back empty.
		o=returnValue.get("values");
		if (o!=null && o instanceof JSONArray )
		{
			JSONArray array = (JSONArray) o;
			for (Object v: array)
			{
				if (!(v instanceof JSONObject))
				{
					throw new IllegalStateException("Expected a json object");
					
				}
				else
				{
					
					results.add(BindingFactory.bind((JSONObject) v, IStatus.class));
				}
			}
		}
		else
		{
			o=returnValue.get("value");
			if (o!=null && o instanceof JSONObject  )
			{
				results.add(BindingFactory.bind( (JSONObject) o, IStatus.class));
			}

		}
		return results;
	}

}
