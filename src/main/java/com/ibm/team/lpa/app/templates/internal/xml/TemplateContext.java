package com.ibm.team.lpa.app.templates.internal.xml;

import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.app.templates.internal.model.Application;
import com.ibm.team.lpa.app.templates.internal.model.ProjectArea;
import com.ibm.team.lpa.app.templates.internal.model.TemplateDescription;
import com.ibm.team.lpa.automation.ClientExecutionContext;
import com.ibm.team.lpa.common.jfs.clients.JfsUserClient;
import com.ibm.team.lpa.common.util.ClientMessages;
import com.ibm.team.lpa.common.util.RequestUtil;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.xml.sax.SAXException;

/**
 * Execution context that provides access to artifact container specific
 * scenario definitions. It parses the parts of a scenario definition that are
 * relevant for this artifact container and provides access to them.
 */
public class TemplateContext extends ClientExecutionContext {

	/** Constant defining the hash symbol */
	private static final String HASH = "#"; //$NON-NLS-1$

	/** Constant representing the Money Matters sample identifier. */
	private static final String SAMPLE_ID = "com.ibm.team.sample.money.matters"; //$NON-NLS-1$

	/**
	 * Keys read from each artifact container object in the request JSON array. Only "id" is
	 * required; entries without it are dropped.
	 */
	private static final String AC_ID_PARAM = "id"; //$NON-NLS-1$
	private static final String AC_NAME_PARAM = "name"; //$NON-NLS-1$
	private static final String AC_LOCALE_PARAM = "locale"; //$NON-NLS-1$
	private static final String AC_PROJECT_ID_PARAM = "projectId"; //$NON-NLS-1$
	private static final String AC_PROCESS_TEMPLATE_PARAM = "processTemplate"; //$NON-NLS-1$
	private static final String AC_PROJECT_TEMPLATE_PARAM = "projectTemplate"; //$NON-NLS-1$
	private static final String AC_APP_URL_PARAM = "applicationUrl"; //$NON-NLS-1$
	private static final String AC_APP_NAME_PARAM = "applicationTitle"; //$NON-NLS-1$

	/** The current request containing the scenario definition elements */
	private final HttpServletRequest fRequest;

	/** Map<String alias,Object model element) */
	private final Map<String, Object> fParserContext = new HashMap<String, Object>();

	/** Object holding general information about the current template to deploy */
	private final TemplateDescription fTemplateDescription = new TemplateDescription();

	/** Object used to report the execution details of a template to deploy */
	private final JSONObject fResult = new JSONObject();

	/**
	 * Map<String parameterName, String[] values> - corresponds to
	 * javax.servlet.http.HttpServletRequest.getParameterMap()
	 */
	private final Map<String, String[]> fRequestParams;

	/** Identifier of the user processing the current template definition */
	private String fCurrentUserId;

	/**
	 * Map with values coming from a sample server application providing sample
	 * data like users, licenses, projects, and their project areas
	 */
	private final JSONObject fSampleApplicationContext = new JSONObject();

	/*
	 * Caches the JSON Objects describing the artifact container specific parts
	 * specific scenario parts that are provided in the request as JSON
	 * containing details for artifact containers.
	 */
	private final Map<String, JSONObject> fMapArtifactContainerToRequestContext = new HashMap<String, JSONObject>();

	/*
	 * Map<String artifactContainerId, Application for artifact container>
	 */
	private final Map<String, Application> fMapArtifactContainerToApplication = new HashMap<String, Application>();

	/*
	 * Map<String applicationURL, Application for artifact container>
	 */
	private final Map<String, Application> fMapApplicationUrlToApplication = new HashMap<String, Application>();

	/**
	 * Constructor
	 * 
	 * @param request
	 *            the active HttpServletRequest
	 * @throws IOException
	 */
	public TemplateContext(HttpServletRequest request) throws IOException {
		// The locales come from the request and are handed to the superclass before any field of
		// this class is set.
		super(Collections.list(ClientMessages.getLocales(request)));

		this.fRequest = request;
		this.fRequestParams = request.getParameterMap();
		// This must run after fRequest is assigned, because it reads the request body and its
		// encoding.
		initFromRequest();
	}

	/**
	 * Constructor
	 * 
	 * @param json
	 *            The JSON object containing the context definitions
	 * @param request
	 *            the request
	 * @throws IOException
	 */
	public TemplateContext(Object json, HttpServletRequest request)
			throws IOException {
		super(Collections.list(ClientMessages.getLocales(request)));

		this.fRequest = request;
		this.fRequestParams = request.getParameterMap();
		initFromJSON(json);
	}

	/**
	 * 
	 * Parse the request for provided application contexts.
	 * 
	 * @throws IOException
	 *             IOException exceptions that may occur while processing user
	 *             request
	 */
	private void initFromRequest() throws IOException {
		Object json = null;
		String requestData = RequestUtil.getRequestData(fRequest,
				fRequest.getCharacterEncoding());
		// The body is read once and wrapped as an entity, so the request body is consumed after
		// this call.
		HttpEntity requestEntity = new StringEntity(requestData,
				fRequest.getCharacterEncoding());
		try {
			JSONEntity entity = new JSONEntity(requestEntity);
			json = entity.getJSON();
		} catch (Exception e) {
			// request body is not JSON; no application contexts are provided
		}
		// json stays null when the body is not JSON; initFromJSON then ignores it and every
		// container map stays empty.
		initFromJSON(json);
	}

	/**
	 * Parse the provided json for application contexts.
	 * 
	 * @param json
	 *            the json representation of scenario definitions for artifact
	 *            containers
	 */

	private void initFromJSON(Object json) {
		// Only a JSON array is read. A single object or any other value leaves the context without
		// artifact containers.
		if (json instanceof JSONArray) {
			JSONArray artifactContainersJson = (JSONArray) json;
			for (Object obj : artifactContainersJson) {
				// Every array element must be a JSON object; any other element type throws
				// ClassCastException.
				JSONObject artifactContainerJson = (JSONObject) obj;
				String id = (String) artifactContainerJson.get(AC_ID_PARAM);
				if (id == null) {
					continue;
				}

				// A later entry with the same id replaces the earlier one.
				fMapArtifactContainerToRequestContext.put(id,
						artifactContainerJson);

				String appUrl = (String) artifactContainerJson
						.get(AC_APP_URL_PARAM);
				String appName = (String) artifactContainerJson
						.get(AC_APP_NAME_PARAM);

				if (appUrl != null) {
					Application application = fMapApplicationUrlToApplication
							.get(appUrl);
					// Applications are shared per URL: the first container with a given URL sets
					// the name, and later containers reuse that instance and their
					// applicationTitle is ignored.
					if (application == null) {
						// URI.create throws IllegalArgumentException for a malformed
						// applicationUrl, which aborts the whole parse.
						application = new Application(URI.create(appUrl));
						application.setName(appName);
						fMapApplicationUrlToApplication.put(appUrl, application);
					}
					fMapArtifactContainerToApplication.put(id, application);
				}
			}
			return;
		}
	}

	/**
	 * Returns all Applications for all Artifact Containers found in the request
	 * parameters.
	 */
	public Collection<Application> getApplications() {
		// One Application per distinct URL, returned as a live view of the map values.
		return this.fMapApplicationUrlToApplication.values();
	}

	/**
	 * Returns the overall application or a project specific application for the
	 * provided artifact container.
	 * 
	 * @param acId
	 *            <code>String</code> identifier of artifact container
	 * @return application <code>Application</code> or <code>null</code>
	 */
	public Application getApplication(String acId) {
		// Returns null for an unknown id or for a container sent without an applicationUrl.
		return this.fMapArtifactContainerToApplication.get(acId);
	}

	/**
	 * Returns the name of artifact container.
	 * 
	 * @param acId
	 *            <code>String</code> identifier of artifact container
	 * @return value entry or <code>null</code> in case there is no value stored.
	 */
	public String getName(String acId) {
		return getValueFromContext(acId, AC_NAME_PARAM);
	}

	/**
	 * Returns the identifier of a project existing already in the current
	 * process server. This id is used for the member sample child of an
	 * artifact container.
	 * 
	 * @param acId
	 *            <code>String</code> identifier of artifact container
	 * @return value entry or <code>null</code> in case there is no value stored.
	 */
	public String getProjectId(String acId) {
		return getValueFromContext(acId, AC_PROJECT_ID_PARAM);
	}

	/**
	 * Returns the id of the process template that is applied to the project
	 * area an artifact container will finally represent.
	 * 
	 * @param acId
	 *            <code>String</code> identifier of artifact container
	 * @return value entry or <code>null</code> in case there is no value stored.
	 */
	public String getProcessTemplate(String acId) {
		return getValueFromContext(acId, AC_PROCESS_TEMPLATE_PARAM);
	}

	public String getProjectTemplate(String acId) {
		return getValueFromContext(acId, AC_PROJECT_TEMPLATE_PARAM);
	}

	/**
	 * Returns the raw locale id (language, country and optional variant) for
	 * the overall context. A response of a value is independent from
	 * <code>getLocales()</code> where all users locales are provided..
	 * 
	 * @param acId
	 *            <code>String</code> identifier of artifact container
	 * @return locale id as defined by value entry or <code>null</code> in case
	 *         there is no value stored.
	 */
	public String getLocale(String acId) {
		return getValueFromContext(acId, AC_LOCALE_PARAM);
	}

	/**
	 * Returns the value for a given attribute of an artifact container entry.
	 * 
	 * @param acId
	 *            <code>String</code> identifier of artifact container
	 * @param propertyId
	 *            id of the property
	 * @return <code>String</code> entry or <code>null</code> in case there is no
	 *         value stored.
	 */
	private String getValueFromContext(String acId, String propertyId) {
		String ret = null;
		JSONObject context = fMapArtifactContainerToRequestContext.get(acId);
		if (context != null) {
			// Values must be JSON strings; a number or boolean under this key throws
			// ClassCastException.
			ret = (String) context.get(propertyId);
		}
		return ret;
	}

	public HttpContext getHttpContext() {
		return null;
	}

	public JfsUserClient getJfsUserClient() {
		return new JfsUserClient();
	}

	public void registerElement(String id, Object obj) throws SAXException {
		// A second registration under the same id replaces the first.
		fParserContext.put(id, obj);
	}

	public Object getResource(String id) {
		// A "#id" reference resolves to the same element as "id". A null id throws
		// NullPointerException.
		if (id.startsWith(HASH))
			id = id.substring(1);
		return fParserContext.get(id);
	}

	public ProjectArea getProjectArea(String domain) {
		// Map order is unspecified, so when several project areas share a domain, any one of them
		// may be returned.
		Collection<Object> values = fParserContext.values();
		for (Object value : values) {
			if (value instanceof ProjectArea) {
				ProjectArea project = (ProjectArea) value;
				if (domain.equals(project.getDomain()))
					return project;
			}
		}
		return null;
	}

	public String getId(Object obj) {
		Set<Entry<String, Object>> entries = fParserContext.entrySet();
		for (Iterator<Entry<String, Object>> iterator = entries.iterator(); iterator
				.hasNext();) {
			Entry<String, Object> entry = iterator.next();
			// Matches by identity, not equals, so only the registered instance itself finds its
			// id.
			if (entry.getValue() == obj)
				return entry.getKey();
		}
		return null;
	}

	public <T> List<T> getResources(Class<T> clazz) {
		List<T> result = new ArrayList<T>();
		Collection<Object> values = fParserContext.values();
		for (Object value : values) {
			if (value.getClass().isAssignableFrom(clazz))
				result.add((T) value);
		}
		return result;
	}

	public HttpParams getHttpParams() {
		return null;
	}

	public Map<String, String[]> getRequestParams() {
		return this.fRequestParams;
	}

	public TemplateDescription getTemplateDescription() {
		return this.fTemplateDescription;
	}

	public JSONObject getResult() {
		return this.fResult;
	}

	public JSONObject getSampleApplicationContext() {
		return fSampleApplicationContext;
	}

	public boolean isSample() {
		if (this.fTemplateDescription != null) {
			String id = this.fTemplateDescription.getId();
			// A substring match, so any template id that contains the sample id also counts as the
			// sample.
			if (id != null && id.contains(SAMPLE_ID)) {
				return true;
			}
		}
		return false;
	}

	public void setCurrentUserId(String currentUserId) {
		this.fCurrentUserId = currentUserId;
	}

	public String getCurrentUserId() {
		return this.fCurrentUserId;
	}
}
