/*
 * Parses validation responses into IResult bindings and offers helpers that classify a result and
 * name the service behind it. Each parse method reads the JSON under soapenv:Body, response and
 * returnValue, binds each object found there with BindingFactory, and closes the input stream in a
 * finally block, so the caller's stream is closed whether parsing succeeds or throws.
 */
package com.ibm.team.repository.service.internal.setup.processor.status;

import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.internal.setup.json.binding.BindingFactory;
import com.ibm.team.repository.service.internal.setup.processor.JSONUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValidationResult {
	private static final String ERROR = "ERROR";
	private static final String WARNING = "WARNING";

	/**
	 * Groups results by their name property: entries that are not JSON objects are skipped, a
	 * missing values array gives an empty map, and a result without a name aborts the whole parse.
	 */
	public static Map<String, List<IResult>> getResultsByProperty(InputStream input) throws IOException {
		try {
			JSONArray resultsArray = getResultsArray(input);
			Map<String, List<IResult>> results = new HashMap<String, List<IResult>>();
			if (resultsArray != null) {
				for (Object json : resultsArray) {
					if (json instanceof JSONObject) {
						IResult result = getIResult((JSONObject) json);
						if (result.getName() != null) {
							if (results.containsKey(result.getName())) {
								results.get(result.getName()).add(result);
							} else {
								ArrayList<IResult> resultsForOneProperty = new ArrayList<IResult>();
								resultsForOneProperty.add(result);
								results.put(result.getName(), resultsForOneProperty);
							}
						} else {
							throw new IllegalArgumentException(String.format(
									"The results do no contain properties. Result type: %s",
									result.getEQualifiedClassName()));
						}

					}
				}
			}

			return results;
		} finally {
			input.close();
		}
    }

	/**
	 * Parses a list of results.
	 * 
	 * @param input
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	public static List<IResult> getResults(InputStream input) throws UnsupportedEncodingException, IOException {
		try {
			List<IResult> results = new ArrayList<IResult>();
			// Accepts either a values array or a single value object; a single object gives a
			// one-element list, and any other value type gives an empty list.
			Object json = getResultsArrayOr1(input);
			if (json == null) {
				return results;
			} else if (json instanceof JSONArray) {
				JSONArray resultsArray = (JSONArray) json;
				for (Object o : resultsArray) {
					if (o instanceof JSONObject) {
						IResult result = getIResult((JSONObject) o);
						results.add(result);
					}
				}
			} else if (json instanceof JSONObject) {
				IResult result = getIResult((JSONObject) json);
				results.add(result);
			}
			return results;
		} finally {
			input.close();
		}
    }
    
    private static Object getResultsArrayOr1(InputStream input) throws UnsupportedEncodingException, IOException {
		String[] path = { "soapenv:Body", "response", "returnValue", "values" };
		JSONObject jsonObject = JSONUtil.toJSONObject(input);
		Object valuesObject = JSONUtil.getJSONValue(jsonObject, path);

		// If the key 'values' is not defined, the json array is null. So we look for 'value'
		// which contains an object in this case
		if (valuesObject != null) {
			return valuesObject;
		}

		// Reusing the path swaps only the last segment, so the fallback reads
		// soapenv:Body/response/returnValue/value.
		path[3] = "value";
		Object valueObject = JSONUtil.getJSONValue(jsonObject, path);
		if (valueObject != null) {
			return valueObject;
		}

		return null;
    }
    
    private static JSONArray getResultsArray(InputStream input) throws UnsupportedEncodingException, IOException {
		// Unlike getResultsArrayOr1, this reads only the values array and has no single-object
		// fallback.
		return (JSONArray) JSONUtil.getJSONValue(input, "soapenv:Body", "response", "returnValue", "values");
    }
    
    private static IResult getIResult(JSONObject result) {
		return BindingFactory.bind(result, IResult.class);
	}

	/**
	 * A null code counts as neither error nor warning; the local constants match the IStatus
	 * codes, so "OK" or any other code returns false from both checks.
	 */
	public static boolean isError(IResult result) {
		String code = result.getCode();
		if (code!=null && code.equals(ERROR)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isWarning(IResult result) {
		String code = result.getCode();
		if (code!=null && code.equals(WARNING)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The implementation class name wins over the interface name; a result carrying neither throws
	 * IllegalStateException.
	 */
	public static String getServiceName(IResult result) {
		if (result.getImplementationClassName() != null)
			return result.getImplementationClassName();

		if (result.getInterfaceName() != null)
			return result.getInterfaceName();

		throw new IllegalStateException("There is no service name.");
	}
}
