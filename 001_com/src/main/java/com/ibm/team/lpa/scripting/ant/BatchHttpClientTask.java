/*
 * Signs in to a server over HTTP and then sends a list of requests, each configured as a nested
 * element of an Ant task, copying fields of each JSON reply into project properties. Ant builds
 * the nested call, post data, loop, attribute and response-property objects through the create
 * methods and setters. execute authenticates once, derives the host from serverUrl, then walks the
 * calls in the order they were declared. For each call, createRequestAttributes builds arguments
 * from project properties and from JSON held in a name-keyed map, makeHttpCall sends the request
 * and parses a JSON reply, and chosen reply fields are written back as properties. The client and
 * context made in init are shared by every request, so client state from the sign-in, such as
 * cookies, is reused.
 */
package com.ibm.team.lpa.scripting.ant;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONException;
import com.ibm.team.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * This class uses the Apache HttpClient to perform a batch of requests. The requests are defined as nested elements
 * of this task.
 */
public class BatchHttpClientTask extends Task {

	/**
	 * One nested post data element: a name plus body text whose ${name} references are resolved
	 * against project properties each time getText is called.
	 */
	public class PostData {
		private String name;
		private String text;

		/**
		 * Copies both fields of another element; the new element shares nothing mutable with it,
		 * since both fields are strings.
		 */
		public PostData(PostData data) {
			this.name = data.name;
			this.text = data.text;
		}

		public PostData() {}

		/**
		 * The name of the post data attribute to add to the request.
		 * 
		 * @param name
		 *            the name
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * The body of the postData element.
		 * 
		 * @param text
		 *            the post data
		 */
		public void addText(String text) {
			this.text = text;
		}

		public String getName() {
			return name;
		}

		/**
		 * Returns the text with all project properties substituted.
		 * 
		 * @return the resolved text
		 */
		public String getText() {
			// Builds the result by copying the text between matches and appending each property's
			// value; idx marks where the last match ended. Example: text "id=${ a }" with property
			// a=5 yields "id=5". addText must have been called first, or text is null here.
			StringBuilder buf = new StringBuilder(text.length());
			// find variables of form ${varName} and replace with value if varName is defined
			Matcher matcher = variablePattern.matcher(text);
			int idx = 0;
			while (matcher.find()) {
				String match = matcher.group(1).trim();
				// An unknown property fails the build instead of leaving the reference in place.
				String value = (String) getProject().getProperties().get(match);
				if (value == null) {
					throw new BuildException("No such property: " + match);
				} else {
					// For names ending in isFound, backslash-escaped brackets "\[" and "\]" in the
					// value are turned back into plain brackets.
					if (match.endsWith("isFound")) {
						value = value.replaceAll("\\\\\\[", "[").replaceAll("\\\\\\]", "]");
					}
				}
				buf.append(text.substring(idx, matcher.start()) + value);
				idx = matcher.end();
			}
			// Appends the tail after the last match; with no matches the whole text is copied
			// unchanged.
			buf.append(text.substring(idx, text.length()));
			return buf.toString();
		}
	}

	/**
	 * Maps a field of a call's JSON reply (propertyId) to an Ant property (name); a propertyId
	 * containing a colon instead selects, by the text after the colon, an entry of the reply's
	 * "values" array.
	 */
	public class ResponseProperty {
		private String name;
		private String propertyId;

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setPropertyId(String propertyId) {
			this.propertyId = propertyId;
		}

		public String getPropertyId() {
			return propertyId;
		}
	}

	/**
	 * One request argument: name is the argument name, value may hold ${...} placeholders, and
	 * propertyId, optionally of the form key:path, points at JSON stored in the response map that
	 * fills those placeholders.
	 */
	public class RequestAttr {
		private String name;
		private String value;
		private String propertyId;
		private String providerId;

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public void setPropertyId(String propertyId) {
			this.propertyId = propertyId;
		}

		public String getPropertyId() {
			return propertyId;
		}

		public void setProviderId(String providerId) {
			this.providerId = providerId;
		}

		public String getProviderId() {
			return providerId;
		}

	}

	/**
	 * Makes a call repeat once per element of a JSON array found by the dotted path in 'in';
	 * inResult names the map key, prefixed with "foreach_", under which the current element is
	 * stored, and var is combined with the loop index.
	 */
	public class ForEach {
		private String in;
		private String var;
		private String inResult;
		private String failureId;

		private List<PostData> postDataList = new ArrayList<PostData>();

		public void setVar(String var) {
			this.var = var;
		}

		public String getVar() {
			return var;
		}

		public void setIn(String in) {
			this.in = in;
		}

		public String getIn() {
			return in;
		}

		public void setInResult(String inResult) {
			this.inResult = inResult;
		}

		public String getInResult() {
			return inResult;
		}

		public void setFailureId(String failureId) {
			this.failureId = failureId;
		}

		public String getFailureId() {
			return this.failureId;
		}

		public List<PostData> getPostDataList() {
			return postDataList;
		}

		public PostData createPostData() {
			PostData postData = new PostData();
			postDataList.add(postData);
			return postData;
		}
	}

	/**
	 * One request: type picks the HTTP method, url is appended to serverUrl plus "/service", and
	 * id is the map key under which execute looks for the array a loop walks.
	 */
	public class HttpClientCall {
		private String type;
		private String url;
		private String id;

		private List<ResponseProperty> responsePropertyList = new ArrayList<ResponseProperty>();
		private List<PostData> postDataList = new ArrayList<PostData>();
		private List<ForEach> forEachList = new ArrayList<ForEach>();
		private List<RequestAttr> requestAttrList = new ArrayList<RequestAttr>();

		public void setType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		public List<RequestAttr> getRequestAttrList() {
			return requestAttrList;
		}

		public List<ResponseProperty> getResponsePropertyList() {
			return responsePropertyList;
		}

		public List<PostData> getPostDataList() {
			return postDataList;
		}

		public List<ForEach> getForEachList() {
			return forEachList;
		}

		public RequestAttr createRequestAttr() {
			RequestAttr requestAttr = new RequestAttr();
			requestAttrList.add(requestAttr);
			return requestAttr;
		}

		public ResponseProperty createResponseProperty() {
			ResponseProperty property = new ResponseProperty();
			responsePropertyList.add(property);
			return property;
		}

		public PostData createPostData() {
			PostData postData = new PostData();
			postDataList.add(postData);
			return postData;
		}

		public ForEach createForEach() {
			ForEach forEach = new ForEach();
			forEachList.add(forEach);
			return forEach;
		}

	}

	/**
	 * Property name under which authenticate stores the user id read from the identity reply.
	 */
	private final static String USER_ID_KEY = "authenticatedUserId";

	private String userId;
	private String password;
	private String serverUrl;
	private List<HttpClientCall> httpClientCallList = new ArrayList<HttpClientCall>();
	/**
	 * Matches ${name} with optional spaces inside the braces; group 1 is the name without spaces
	 * or a closing brace, so "${ a.b }" yields "a.b".
	 */
	private static Pattern variablePattern = Pattern.compile("\\$\\{\\s*([^\\}\\s]+)\\s*\\}");

	/**
	 * Created in init and reused by every request this task sends.
	 */
	private DefaultHttpClient httpClient;
	private HttpContext httpContext;
	/**
	 * Set in execute from serverUrl with the scheme and path removed.
	 */
	private HttpHost host;

	/**
	 * Creates a new instance of the {@link BatchHttpClientTask}
	 */
	public BatchHttpClientTask() {
		super();
	}

	/**
	 * Initializes the HttpClient
	 * 
	 * @throws BuildException
	 */
	public void init() throws BuildException {
		// Creates the client and context that live for the whole task and carry client state
		// between authenticate and the later calls.
		HttpParams params = new BasicHttpParams();
		HttpClientParams.setRedirecting(params, false);
		httpClient = new DefaultHttpClient();
		httpContext = new BasicHttpContext();
	}

	/**
	 * Executes the batch. The processing performed is:
	 * 
	 * <ol>
	 * <li>Authenticate and retrieve the user ID of the authenticated user</li>
	 * <li>For each call in the batch
	 * <ol>
	 * <li>Merge the property data into the request URLs and arguments</li>
	 * <li>Merge the response data from previous requests into the current requests</li>
	 * <li>Make the HTTP request using the resolved parameters</li>
	 * </ol>
	 * </li>
	 * </ol>
	 * 
	 * @throws BuildException
	 */
	public void execute() throws BuildException {
		// Shared lookup of JSON objects by name that createRequestAttributes reads; execute itself
		// only adds entries keyed "foreach_" plus a loop's inResult.
		Map<String, JSONObject> callResponseDataMap = new HashMap<String, JSONObject>();

		try {
			if (!authenticate())
				throw new BuildException("Authentication Failed.");

			host = new HttpHost(serverUrl.replaceAll(".*://", "").replaceAll("/.*", ""));

			/* ok, let's check all the requests */
			for (HttpClientCall call : httpClientCallList) {

				// A call with loop elements is sent once per array element of each loop; a call
				// without them is sent exactly once.
				if (call.getForEachList().size() > 0) {
					for (ForEach forEach : call.getForEachList()) {

						// The array is looked up in the JSON stored under the call's own id; a
						// null result skips this loop entirely.
						JSONArray jsonArray = resolveArray(forEach.getIn(), callResponseDataMap.get(call.getId()));

						if (jsonArray != null) {
							for (int i = 0; jsonArray.length() > i; i++) {
								JSONObject resolveJson = null;

								// Each element is cast to a JSONObject, so an array of plain
								// values makes this cast throw.
								if (forEach.getInResult() != null) {
									Object object = jsonArray.get(i);

									resolveJson = (JSONObject) object;

									// Overwrites the previous element, so attribute propertyIds
									// starting with this key always see the current element only.
									callResponseDataMap.put("foreach_" + forEach.getInResult(), resolveJson);
								}

								// The container name is var, "=", and the index, such as "row=2";
								// an attribute named "${row=2}" is then left out of this
								// iteration's arguments.
								Properties reqAtt = createRequestAttributes(call.getRequestAttrList(),
										callResponseDataMap, forEach.getVar() + "=" + i);

								// Every iteration sends the same url and post data; only the
								// request arguments change between iterations.
								JSONObject responseJson = makeHttpCall(call.getType(), call.getUrl(), reqAtt,
										call.getPostDataList());

								for (ResponseProperty property : call.getResponsePropertyList()) {
									Object val = null;
									// For an id like "x:owner", the entry of "values" whose
									// "property" equals "owner" supplies its "resolvedName"; if
									// several entries match, the last one wins.
									if (property.getPropertyId().indexOf(':') > -1) {
										String propertyId = property.getPropertyId().substring(
												property.getPropertyId().indexOf(':') + 1);

										JSONArray responseArray = (JSONArray) responseJson.get("values");
										if (responseArray != null) {
											for (int j = 0; j < responseArray.length(); j++) {
												JSONObject responseObject = (JSONObject) responseArray.get(j);
												if (propertyId.equals(responseObject.get("property"))) {
													val = responseObject.get("resolvedName");
												}
											}
										}
									} else {
										val = responseJson.get(property.getPropertyId());
									}
									// A missing field is stored as the string "null" rather than
									// leaving the property unset.
									if (val == null) {
										val = "null";
									}
									// Setting the same property each iteration overwrites it, so
									// after the loop it holds the value from the last element.
									getProject().setProperty(property.getName(), val.toString());
								}
							}
						}
					}

				} else {

					// The container name "single" only affects attributes literally named
					// "${single}", which are then left out.
					Properties reqAtt = createRequestAttributes(call.getRequestAttrList(), callResponseDataMap,
							"single");

					JSONObject responseJson = makeHttpCall(call.getType(), call.getUrl(), reqAtt,
							call.getPostDataList());
					for (ResponseProperty property : call.getResponsePropertyList()) {
						Object val = null;
						if (property.getPropertyId().indexOf(':') > -1) {
							String propertyId = property.getPropertyId().substring(
									property.getPropertyId().indexOf(':') + 1);
							JSONArray jsonArray = (JSONArray) responseJson.get("values");
							if ( jsonArray != null ) {
								for (int j = 0; j < jsonArray.length(); j++) {
									JSONObject responseObject = (JSONObject) jsonArray.get(j);
									if (propertyId.equals(responseObject.get("property"))) {
										val = responseObject.get("resolvedName");
									}
								}
							}
						} else {
							val = responseJson.get(property.getPropertyId());
						}
						if (val == null) {
							val = "null";
						}
						getProject().setProperty(property.getName(), val.toString());
					}
				}
			}

		} catch (IOException e) {
			throw new BuildException(e);
		}
	}

	/**
	 * Create an http call to make
	 * 
	 * @return {@link HttpClientCall}
	 */
	public HttpClientCall createHttpClientCall() {
		// Ant calls this for each nested call element; calls run in the order they were created.
		HttpClientCall call = new HttpClientCall();
		httpClientCallList.add(call);
		return call;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * For references whose name starts with containerName, "!{c.f}" becomes "f" and "${c.f}"
	 * becomes field f of the JSON object; without a dot, "!{c}" is removed and "${c}" becomes its
	 * "value" field. Example: with containerName "item", text "${item.id}" and object {"id":7}
	 * gives "7".
	 */
	private void resolveForEachVariables(PostData postData, String containerName, JSONObject jsonObject) {
		Matcher matcher = variablePattern.matcher(postData.text);
		while (matcher.find()) {
			String match = matcher.group(1).trim();
			if (match.startsWith(containerName)) {
				if (match.indexOf('.') > -1) {
					String afterDot = match.substring(match.indexOf('.') + 1);
					postData.text = postData.text.replaceAll("\\!\\{" + match + "\\}", afterDot);
					postData.text = postData.text.replaceAll("\\$\\{" + match + "\\}",
							jsonObject.get(afterDot).toString());
				} else {
					postData.text = postData.text.replaceAll("\\!\\{" + match + "\\}", "");
					postData.text = postData.text.replaceAll("\\$\\{" + match + "\\}", jsonObject.get("value")
							.toString());
				}
			}
		}
	}

	/**
	 * Builds the arguments for one request from three sources in turn: JSON in the response map
	 * when a propertyId is set, the literal value otherwise, and project properties or map entries
	 * when the value is blank. The url parameter is the container name passed by execute.
	 */
	private Properties createRequestAttributes(List<RequestAttr> reqAttrList,
			Map<String, JSONObject> callResponseDataMap, String url) {
		Properties reqAtt = new Properties();

		for (RequestAttr requestAttr : reqAttrList) {
			String value = null;
			// An attribute named, ignoring case, like the current container gets no value and is
			// therefore left out.
			if (requestAttr.getName().equalsIgnoreCase("${" + url + "}")) {
				// an attribute named after the container is sent without a value
			} else if (requestAttr.getValue() != null && requestAttr.getValue().replaceAll("\\s+", "").length() > 0) {
				value = requestAttr.getValue();
				String attrPropertyId = requestAttr.getPropertyId();
				if (attrPropertyId != null) {
					String responseAttrName = attrPropertyId;
					String propertyId = null;

					boolean bFound = false;

					// key:path splits into the map key before the colon and the path after it;
					// "foreach_row:items" gives key "foreach_row" and path "items". When the colon
					// comes first, the ternary keeps the whole id as the key.
					if (attrPropertyId.indexOf(':') > -1) {
						responseAttrName = attrPropertyId.substring(
								0,
								attrPropertyId.indexOf(':') > 0 ? attrPropertyId.indexOf(':')
										: attrPropertyId.length());

						propertyId = attrPropertyId.substring(attrPropertyId.indexOf(':') + 1);

						JSONObject jsonObject = callResponseDataMap.get(responseAttrName);
						if (jsonObject != null) {
							// When the path reaches an array, each ${key...} placeholder and the
							// text after it up to the next "$" are replaced by an element wrapped
							// in backslash-escaped brackets.
							JSONArray resolvedArray = resolveArray(propertyId, jsonObject);
							if (resolvedArray != null) {
								for (int j = 0; j < resolvedArray.length(); j++) {
									String oValue = resolvedArray.getString(j);
									value = value
											.replaceAll(
													"\\$\\{\\s*" + responseAttrName + "([^\\}]*)\\s*\\}[^\\$]+",
													"\\\\[" + oValue.replaceAll("\\[", "\\\\[").replaceAll("\\$", "\\$")
															+ "\\\\]");
								}

								// logic to determine if the object was found or not...
								value = value.replaceAll("\\$\\{\\s*" + responseAttrName + "([^\\}]*)\\s*\\}"
										+ "isFound", "" + (resolvedArray.length() > 0));

								// Marks the reference as handled so the single-value fallback
								// below is skipped.
								bFound = true;

								// Remaining ${key...} placeholders take the first element, again
								// wrapped in escaped brackets.
								if (resolvedArray.length() >= 1) {
									String oValue = resolvedArray.getString(0);

									oValue = "\\\\[" + oValue.replaceAll("\\[", "\\\\[").replaceAll("\\$", "\\$")
											+ "\\\\]";

									value = value.replaceAll("\\$\\{\\s*" + responseAttrName + "([^\\}]*)\\s*\\}",
											oValue);
								}

							} else {
								// A path that yields no array sets "${keyisFound}" to false and
								// leaves bFound false, so the fallback below still runs.
								value = value.replaceAll("\\$\\{\\s*" + responseAttrName + "isFound" + "\\s*\\}",
										"false");
							}
						}
					}

					// Reached when the id has no colon or no array was found; with no colon
					// propertyId is null, so resolveValue reads "value" from the stored object
					// itself.
					if (!bFound) {
						JSONObject responseJson = callResponseDataMap.get(responseAttrName);
						if (responseJson == null) {
							// With no stored object only the isFound reference is set; other
							// placeholders for this key are left as they are.
							value = value.replaceAll("\\$\\{\\s*" + responseAttrName + "isFound" + "\\s*\\}", "false");
						} else {
							String resolvedValue = resolveValue(propertyId, responseJson);
							value = value.replaceAll("\\$\\{\\s*" + responseAttrName + "isFound" + "\\s*\\}",
									Boolean.toString(resolvedValue != null));
							// quoteReplacement keeps "$" and backslashes in the resolved text
							// literal. Example: value "id=${foreach_row}" with stored
							// {"value":"42"} becomes "id=42".
							value = value.replaceAll("\\$\\{\\s*" + responseAttrName + "([^\\}]*)\\s*\\}",
									Matcher.quoteReplacement(resolvedValue == null ? "null" : resolvedValue));
						}
					}
				}
			} else { // We are assuming this comes from the properties file...
				// Blank value: the attribute's own name is looked up as a project property, then
				// as a map key whose JSON is sent as text.
				value = (String) getProject().getProperties().get(requestAttr.getName());
				if (value == null) {
					for (String key : callResponseDataMap.keySet()) {
						if (key.equals(requestAttr.getName())) {
							JSONObject jsonObject = callResponseDataMap.get(key);
							value = jsonObject == null ? null : jsonObject.toString();
						}
					}
				}
			}

			if (value != null) {
				// Any leftover "${name}isFound" reference becomes "false".
				value = value.replaceAll("\\$\\{\\s*([^\\}\\s]+)\\s*\\}" + "isFound", "false");
				// Quote characters are stripped from the name; a null value leaves the attribute
				// out, and a repeated name keeps the later value.
				reqAtt.setProperty(requestAttr.getName().replaceAll("[\\\"\\']", ""), value);
			}

		}
		return reqAtt;
	}

	/**
	 * Using a dotted-path, resolve an Object in the json payload
	 * 
	 * @param propertyId
	 *            {@link String}
	 * @param responseJson
	 *            {@link JSONObject}
	 * @return the resultant {@link JSONArray}
	 */
	private JSONArray resolveArray(String propertyId, JSONObject responseJson) {
		// Walks a dotted path one segment at a time. When a segment's value is an array, the text
		// after the dot up to "']" is read as an index and those two characters are skipped.
		// Example: "items.0']children" on {"items":[{"children":[1,2]}]} returns [1,2].
		while (propertyId.indexOf('.') > -1) {
			String nextLevel = propertyId.substring(0, propertyId.indexOf('.'));

			if ( responseJson.get(nextLevel) instanceof  JSONArray ) {
				
				propertyId = propertyId.substring(propertyId.indexOf('.') + 1);
				String idx = propertyId.substring(0, propertyId.indexOf("']"));
				propertyId = propertyId.substring(propertyId.indexOf("']") + 2);
				
				JSONArray array = null;
				try {
					array = responseJson.getJSONArray(nextLevel);
				} catch (JSONException e) {
					// not an array; handled below
				}
				if ( array != null ) {
					try {
						// An index outside the array throws JSONException, which turns into a null
						// result.
						responseJson = array.getJSONObject(Integer.parseInt(idx));
					} catch (JSONException e) {
						return null;
					}
				} else {
					return null;
				}

			} else {
				propertyId = propertyId.substring(propertyId.indexOf('.') + 1);				
				// A non-array segment descends into the nested object of that name.
				responseJson = (JSONObject) responseJson.get(nextLevel);
			}
		}

		if ( responseJson == null ) {
			return null;
		}

		Object object = responseJson.get(propertyId);

		// A final value that is not an array yields an empty array, so callers can tell a broken
		// path (null) from an empty result.
		return (object instanceof JSONArray ? (JSONArray) object : new JSONArray());
	}
	
	/**
	 * Resolves the "value" of a response, optionally taken from the entry of its "values" array whose "property"
	 * matches the given id.
	 * 
	 * @param propertyId
	 *            the property to look up, or <code>null</code> for the response itself
	 * @param responseJson
	 *            {@link JSONObject}
	 * @return the value as a string, or <code>null</code> if there is none
	 */
	private String resolveValue(String propertyId, JSONObject responseJson) {
		// The last "values" entry whose "property" matches replaces the response; with no match
		// the response itself is used.
		if (propertyId != null) {
			JSONArray jsonArray = responseJson.getJSONArray("values");
			for (int i = 0; jsonArray.length() > i; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (propertyId.equals(jsonObject.get("property"))) {
					responseJson = jsonObject;
				}
			}
		}

		Object object = responseJson.get("value");
		if (object instanceof JSONArray) {
			JSONArray array = (JSONArray) object;
			// An array value contributes its first element; an empty array gives null.
			object = array.length() > 0 ? array.get(0) : null;
		}
		return object == null ? null : object.toString();
	}

	/**
	 * authenticate with the server
	 * 
	 * @return whether or not authentication succeeded
	 * @throws IOException
	 */
	private boolean authenticate() throws IOException {
		// Probes the identity service first; a 200 means the client is already signed in and the
		// form login is skipped.
		boolean isAuth = false;
		HttpResponse response;
		try {
			HttpGet method = new HttpGet(serverUrl + "/authenticated/identity");
			response = httpClient.execute(host, method, httpContext);
			isAuth = response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
			// Aborting releases the connection without reading the body.
			method.abort();
		} catch (IOException e) {
			throw e;
		}

		HttpEntity httpEntity = null;
		if (!isAuth) {
			try {
				List<NameValuePair> qparams = new ArrayList<NameValuePair>();
				// Sent as a UTF-8 form post to the form-login endpoint.
				qparams.add(new BasicNameValuePair("j_username", userId)); // $NON-NLS-1$
				qparams.add(new BasicNameValuePair("j_password", password)); // $NON-NLS-1$

				HttpPost method = new HttpPost(serverUrl + "/authenticated/j_security_check"); // $NON-NLS-1$

				method.setEntity(new UrlEncodedFormEntity(qparams, HTTP.UTF_8));
				response = httpClient.execute(host, method, httpContext);
				isAuth = response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
				httpEntity = response.getEntity();
				Object qxServer = null;
				Header qxServerName = httpEntity.getContentType();
				// The body is parsed only when its content type is JSON; its "qxServer" field is
				// logged after a successful login.
				if (qxServerName.getValue().toLowerCase().contains("application/json")) { // $NON-NLS-1$
					String json = EntityUtils.toString(httpEntity, HTTP.UTF_8);
					JSONObject jRes = new JSONObject(json);
					qxServer = jRes.get("qxServer");
				}
				EntityUtils.consume(httpEntity);
				method.abort();
	
				if (isAuth && qxServer != null) {
					log(qxServer.toString());
				}
			} catch (IOException e) {
				throw e;
			} finally {
				try {
					if (httpEntity != null) {
						/* release it */
						EntityUtils.consume(httpEntity);
					}
				} catch (IOException e) {
					throw e;
				}
			}
		}

		if (!isAuth)
			return false;

		JSONObject identity = null;
		try {
			// Identity is read after the login so that the user id comes from the signed-in
			// session.
			HttpGet method = new HttpGet(serverUrl + "/authenticated/identity");
			response = httpClient.execute(host, method, httpContext);
			httpEntity = response.getEntity();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				identity = new JSONObject(EntityUtils.toString(httpEntity, HTTP.UTF_8));
			}
			EntityUtils.consume(httpEntity);
			method.abort();
		} catch (IOException e) {
			throw e;
		}

		if (identity != null) {
			String userId = (String) identity.get("userId");
			// Only a non-empty user id is stored; a failed identity read leaves the property
			// untouched but still returns true.
			if (userId != null && userId.length() > 0) {
				getProject().setProperty(USER_ID_KEY, userId);
			}
		}

		return isAuth;
	}

	/**
	 * performs the actual HTTP request
	 * 
	 * @param type
	 *            the HTTP method
	 * @param urlString
	 *            the service path
	 * @param requestAttrs
	 *            the request arguments
	 * @param postDataList
	 *            the post data to send
	 * @return the JSON response, or <code>null</code> if there is none
	 * @throws IOException
	 */
	private JSONObject makeHttpCall(String type, String urlString, Properties requestAttrs, List<PostData> postDataList)
			throws IOException {
		// A POST with post data sends a JSON body; every other call, POST without post data
		// included, sends its attributes as a query string.
		JSONObject jRes = null;
		HttpRequest request;
		if (postDataList.size() > 0 && type.equalsIgnoreCase("POST")) {
			request = createHttpRequest(type, urlString);
			// Any exception in this block, including a BuildException from getText for an unknown
			// property, ends with the request aborted and null returned.
			try {
				String postDataJson;
				// A single element whose name starts with "${" sends its resolved text as the body
				// verbatim; otherwise the names and texts form an object such as
				// {"a":"1","b":"2"}.
				if (postDataList.size() == 1 && postDataList.get(0).getName().startsWith("${")) {
					postDataJson = postDataList.get(0).getText();
				} else {
					JSONObject jPostData = new JSONObject();
					for (PostData p : postDataList) {
						jPostData.put(p.getName(), p.getText());
					}

					postDataJson = jPostData.toString();
				}

				HttpEntity entity = new StringEntity(postDataJson, HTTP.UTF_8);
				((HttpEntityEnclosingRequestBase) request).setEntity(entity);
				// The same JSON is also sent in a "postData" header.
				request.setHeader("postData", postDataJson);

				HttpResponse response = httpClient.execute(host, (HttpRequestBase) request, httpContext);

				HttpEntity httpEntity = response.getEntity();

				// A non-200 status or a non-JSON content type leaves the result null.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					Header qxServerName = httpEntity.getContentType();
					if (qxServerName.getValue().toLowerCase().contains("application/json")) { // $NON-NLS-1$
						String json = EntityUtils.toString(httpEntity, HTTP.UTF_8);
						jRes = new JSONObject(json);
					}
				}
				((HttpRequestBase) request).abort();
				EntityUtils.consume(httpEntity);
			} catch (Exception e) {
				((HttpRequestBase) request).abort();

			}
		} else {

			// Properties iterate in hash order, so the order of query arguments is not fixed; with
			// no attributes the URL ends in a bare "?".
			List<NameValuePair> reqArgList = new ArrayList<NameValuePair>();
			for (Object requestKey : requestAttrs.keySet())
				reqArgList.add(new BasicNameValuePair(requestKey.toString(), requestAttrs.get(requestKey).toString()));
			// Names and values are URL-encoded as UTF-8.
			request = createHttpRequest(type, urlString + "?" + URLEncodedUtils.format(reqArgList, HTTP.UTF_8));

			try {
				HttpResponse response = httpClient.execute(host, (HttpRequestBase) request, httpContext);
				HttpEntity httpEntity = response.getEntity();
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					Header qxServerName = httpEntity.getContentType();
					if (qxServerName.getValue().toLowerCase().contains("application/json")) { // $NON-NLS-1$
						jRes = new JSONObject(EntityUtils.toString(httpEntity, HTTP.UTF_8));
					}
				}
				EntityUtils.consume(httpEntity);
			} finally {
				((HttpRequestBase) request).abort();
			}

		}
		return jRes;
	}

	/**
	 * The type is matched case-insensitively and any other type becomes GET; type "put" with url
	 * "/x" gives PUT to serverUrl + "/service/x".
	 */
	private HttpRequest createHttpRequest(String type, String urlString) {
		HttpRequest request = null;
		if (type.toUpperCase().equals("POST"))
			request = new HttpPost(serverUrl + "/service" + urlString); // $NON-NLS-1$
		else if (type.toUpperCase().equals("PUT"))
			request = new HttpPut(serverUrl + "/service" + urlString); // $NON-NLS-1$
		else if (type.toUpperCase().equals("DELETE"))
			request = new HttpDelete(serverUrl + "/service" + urlString); // $NON-NLS-1$
		else
			request = new HttpGet(serverUrl + "/service" + urlString); // $NON-NLS-1$
		return request;
	}
}
