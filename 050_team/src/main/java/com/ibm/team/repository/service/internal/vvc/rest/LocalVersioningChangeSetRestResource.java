/*
 * Serves the change set endpoints of the local versioning REST layer, all under the
 * "configurations/changesets" path. POST reads a JSON body and picks a branch by exact path,
 * ignoring case: it either looks up many change sets at once, or creates, completes, discards or
 * commits one through the configuration management service, replying with JSON or the text OK. GET
 * returns one change set chosen by the uri query parameter, shaped by four boolean flags, and PUT
 * renames one from a JSON body. Each handler turns the exceptions it catches into an HTTP error
 * with a status code and message rather than letting them escape.
 */
package com.ibm.team.repository.service.internal.vvc.rest;

import com.ibm.juno.core.json.JsonParser;
import com.ibm.juno.core.parser.ParseException;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.juno.core.utils.IOUtils;
import com.ibm.juno.server.RestException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.BadRequestException;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.service.vvc.ILocalVersioningRestService;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class LocalVersioningChangeSetRestResource extends LocalVersioningConfigurationRestResource {
	/**
	 * Plain-text body written after a successful complete, discard or commit.
	 */
	private static final String OK = "OK";
	public LocalVersioningChangeSetRestResource(ILocalVersioningRestService serviceContext) {
		super(serviceContext);
	}

	private final Logger logger = Logger.getLogger(LocalVersioningChangeSetRestResource.class);
	public static final String CHANGESET_ROOT = "changesets";
	public static final String COMMIT_ROOT = "commit";
	public static final String DISCARD_ROOT = "discard";
	public static final String COMPLETE_ROOT = "complete";
	public static final String MODIFY_ROOT = "modify";
	public static final String BULK = "bulk";

	private static final String PARAM_URI = "uri";
	private static final String PARAM_INCLUDE_VERSIONS = "includeVersions";
	private static final String PARAM_INCLUDE_PARENT_VERSIONS = "includeInitialParentVersions";
	private static final String PARAM_INCLUDE_COMMITED_CHANGE_SETS_ONLY = "includeCommittedChangeSetsOnly";
	private static final String PARAM_INCLUDE_MERGED_FROM = "includeMergedFrom";
	
	/**
	 * Prefix shared by every handled path; the paths below are built from it, so the commit path
	 * becomes "configurations/changesets/commit".
	 */
	public static final String CONFIGURATION_CHANGESET_PATH = "configurations/changesets";
	public static final String CONFIGURATION_CHANGESET_COMMIT_PATH = CONFIGURATION_CHANGESET_PATH
			+ "/" + COMMIT_ROOT;
	public static final String CONFIGURATION_CHANGESET_DISCARD_PATH = CONFIGURATION_CHANGESET_PATH
			+
					"/"
					+ DISCARD_ROOT;
	public static final String CONFIGURATION_CHANGESET_COMPLETE_PATH = CONFIGURATION_CHANGESET_PATH
			+ "/" + COMPLETE_ROOT;
	public static final String CONFIGURATION_CHANGESET_MODIFY = CONFIGURATION_CHANGESET_PATH
			+ "/" + MODIFY_ROOT;
	public static final String CONFIGURAITON_CHANGESET_BULK_GET = CONFIGURATION_CHANGESET_PATH
			+ "/" + BULK;
	
	/**
	 * Prefix test: "configurations/changesets/bulk" and any longer path under the prefix are
	 * accepted, "configurations" alone is not, and null gives false.
	 */
	public static boolean canHandleResource(String resourceUri) {
		if ((resourceUri != null) && (resourceUri.startsWith(CONFIGURATION_CHANGESET_PATH))) {
			return true;
		}
		return false;
	}

	@Override
	public void perform_POST(String uri, HttpServletRequest request, String body,
			HttpServletResponse response) throws IOException {
		try {
			// When the caller has not supplied the body, it is read from the request stream as
			// UTF-8.
			if (body == null) {
				body = IOUtils.read(request.getInputStream(), IOUtils.UTF8);
			}
			
			// An empty body gets 400 before any parsing, since every POST branch needs JSON.
			if (body.isEmpty()) {
				String msg = "perform_POST: Empty request body";
				logger.error(msg);
				ServerHttpUtil.sendError(response, HttpServletResponse.SC_BAD_REQUEST, msg );
				return;
			}
			// Bulk lookup: the body is parsed into the request beans and the resulting map is
			// serialized as the whole reply; this branch does not reach the explicit status set at
			// the end.
			if (CONFIGURAITON_CHANGESET_BULK_GET.equalsIgnoreCase(uri)) {
				LocalVersioningRestResourceBeans.ChangeSetResourceRequestBeans changesetBeans = JsonParser.DEFAULT.parse(body,
						LocalVersioningRestResourceBeans.ChangeSetResourceRequestBeans.class);
				// If parsing yields no object, the request is rejected as a bad request.
				if (changesetBeans == null) {
					throw new BadRequestException(
							"The request body is missing a required JSON object with a required property 'queries'.");
				}
				Map<String, LocalVersioningRestResourceBeans.ChangeSetDataBean> responseMap = getChangeSets(changesetBeans);
				serializeConfigurationData(response, responseMap, null);
			} else {
				// The other paths share one bean shape: for creation, configurationId names the
				// parent stream, while for complete, discard and commit the same field carries the
				// change set URI.
				LocalVersioningRestResourceBeans.ConfigurationBean postData = JsonParser.DEFAULT.parse(body,
						LocalVersioningRestResourceBeans.ConfigurationBean.class);

				if (CONFIGURATION_CHANGESET_PATH.equalsIgnoreCase(uri)) {
					String newChangeSet = doPostChangeSet(postData);
					// A null or blank URI from the service counts as failure; the 500 message
					// carries the request URL and the full body so the failing request can be
					// traced.
					if ((newChangeSet == null) || (newChangeSet.trim().length() == 0)) {
						String msg = 
								("Failed to create change set: " + newChangeSet + ", postData: " + postData + "\nrequest: " + request.getRequestURL() +
										", request content ----------------------------\n " + body + "\n -----------------------------");
						logger.error(msg);
						ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, msg);
						return;
					}

					// The reply is a one-entry JSON object, e.g. {"changeSetUri": "<new uri>"}.
					serializeConfigurationData(response, Collections.singletonMap("changeSetUri", newChangeSet), null);
				} else if (CONFIGURATION_CHANGESET_COMPLETE_PATH.equalsIgnoreCase(uri)) {
					completeChangeSet(postData.getConfigurationId());
					response.getWriter().write(OK);
				} else if (CONFIGURATION_CHANGESET_DISCARD_PATH.equalsIgnoreCase(uri)) {
					discardChangeSet(postData.getConfigurationId());
					response.getWriter().write(OK);
				} else if (CONFIGURATION_CHANGESET_COMMIT_PATH.equalsIgnoreCase(uri)) {
					// Performs the actual commit
					commitChangeSet(postData.getConfigurationId());
					response.getWriter().write(OK);
				} else {
					// Any other path under the prefix gets 404, with the path and the body in the
					// message.
					ServerHttpUtil.sendError(response, HttpServletResponse.SC_NOT_FOUND,
							"Unknown Request URL path: " + uri + ", request content ----------------------------\n " + body + "\n -----------------------------");
					
					return;
				}
				// Reached only by the create, complete, discard and commit branches; the error
				// branches above return before it.
				response.setStatus(HttpServletResponse.SC_OK);
			}
		} catch (ParseException e) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
			logger.error(e.getMessage(), e);
		}
		catch (RestException e) {
			ServerHttpUtil.sendError(response, e.getStatus(), e.getMessage());
			logger.error(e.getMessage(), e);
		} catch (TeamRepositoryException e) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					e.getMessage());
			logger.error(e.getMessage(), e);
		} catch (SerializeException e) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					e.getMessage());
			logger.error(e.getMessage(), e);
		} catch (IOException e) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					e.getMessage());
			logger.error(e.getMessage(), e);
		}catch (Exception e) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					e.getMessage());
			logger.error(e.getMessage(), e);
		}
	}

	@Override
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response)
			throws IOException {

		String changeSetUri = request.getParameter(PARAM_URI);
		if (changeSetUri == null) {
			ServerHttpUtil
					.sendError(response, HttpServletResponse.SC_BAD_REQUEST,
							"change set uri cannot be null");
		}
		// Boolean.valueOf yields true only for "true" in any letter case, so "TRUE" gives true
		// while "yes" or a missing parameter gives false.
		Boolean includeVersions = Boolean.valueOf(request.getParameter(PARAM_INCLUDE_VERSIONS));
		Boolean includeInitialParentVersions = Boolean.valueOf(request
				.getParameter(PARAM_INCLUDE_PARENT_VERSIONS));
		Boolean includeCommittedChangeSetsOnly = Boolean.valueOf(request
				.getParameter(PARAM_INCLUDE_COMMITED_CHANGE_SETS_ONLY));
		Boolean includeMergedFrom = Boolean.valueOf(request
				.getParameter(PARAM_INCLUDE_MERGED_FROM));
		try {
			LocalVersioningRestResourceBeans.ChangeSetDataBean responseBean = getChangeSet(changeSetUri, includeVersions,
					includeInitialParentVersions, includeCommittedChangeSetsOnly,
					includeMergedFrom);

			serializeChangeSetData(response, responseBean, null);

		} catch (RestException e) {
			ServerHttpUtil.sendError(response, e.getStatus(), e.getMessage());
		} catch (SerializeException e) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					e.getMessage());
		}
	}

	/**
	 * Outcomes become statuses here: a null URI gives 400, a TeamRepositoryException is wrapped as
	 * 500, and no bean gives 404 naming the URI.
	 */
	private LocalVersioningRestResourceBeans.ChangeSetDataBean getChangeSet(String uri, boolean includeVersions,
			boolean includeInitialParentVersions, boolean includeCommittedChangeSetsOnly,
			boolean includeMergedFrom) throws RestException {

		LocalVersioningRestResourceBeans.ChangeSetDataBean response = null;
		if (uri == null) {
			throw new RestException(400, "change set cannot be null", new Object[0]);
		}
		try {
			response = getChangeSetDataBean(uri, includeVersions,
					includeInitialParentVersions, includeCommittedChangeSetsOnly,
					includeMergedFrom);
		} catch (TeamRepositoryException e) {
			throw new RestException(500, e);
		}
		if (response == null) {
			throw new RestException(404, "Change Set not found: " + uri, new Object[0]);
		}
		return response;
	}

	/**
	 * Creates a change set with the bean's name and optional description under the stream given by
	 * configurationId, and returns the URI the service reports. A missing name or stream fails
	 * with 400 before the service is called.
	 */
	public String doPostChangeSet(LocalVersioningRestResourceBeans.ConfigurationBean cb) throws TeamRepositoryException {
		String response = null;
		String name = cb.getName();
		if (name == null) {
			throw new RestException(400, "Changeset name cannot be null", new Object[0]);
		}
		String stream = cb.getConfigurationId();
		if (stream == null) {
			throw new RestException(400, "Parent stream (configurationId) cannot be null",
					new Object[0]);
		}

		response = getConfigManagementService().createChangeSet(stream, name, cb.getDescription());

		return response;
	}

	/**
	 * Like the discard and commit helpers below, this rejects a null change set URI with 400 and
	 * otherwise passes it straight to the matching service call; POST writes OK once it returns.
	 */
	private void completeChangeSet(String changesetUri) throws TeamRepositoryException {
		if (changesetUri == null) {
			throw new RestException(400, "changesetUri cannot be null", new Object[0]);
		}
		getConfigManagementService().completeChangeSet(changesetUri);
	}

	private void discardChangeSet(String changesetUri) throws TeamRepositoryException {
		if (changesetUri == null) {
			throw new RestException(400, "changesetUri cannot be null", new Object[0]);
		}
		getConfigManagementService().discardChangeSet(changesetUri);
	}

	private void commitChangeSet(String changesetUri) throws TeamRepositoryException {
		if (changesetUri == null) {
			throw new RestException(400, "changesetUri cannot be null", new Object[0]);
		}
		getConfigManagementService().commitChangeSet(changesetUri);
	}

	/**
	 * Renames a change set using the id and name from the JSON body; on success no response body
	 * is written.
	 */
	@Override
	public void perform_PUT(String uri, HttpServletRequest request, String body,
			HttpServletResponse response) throws IOException {
		try {
			if (body == null) {
				body = IOUtils.read(request.getInputStream(), IOUtils.UTF8);
			}
			LocalVersioningRestResourceBeans.ChangeSetDataBean postData = JsonParser.DEFAULT.parse(body,
					LocalVersioningRestResourceBeans.ChangeSetDataBean.class);
			getConfigManagementService().updateChangeSetName(postData.getId(),
					postData.getName());
		} catch (ParseException e) {
			// Parse and repository failures both become 500 here.
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					e.getMessage());
		} catch (TeamRepositoryException e) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					e.getMessage());
		}
	}

	/**
	 * Rejects a null request with 400; otherwise it delegates to the base class, whose
	 * string-keyed map becomes the bulk reply.
	 */
	private Map<String, LocalVersioningRestResourceBeans.ChangeSetDataBean> getChangeSets(LocalVersioningRestResourceBeans.ChangeSetResourceRequestBeans viewBeans)
			throws TeamRepositoryException {
		if (viewBeans == null) {
			throw new RestException(400, "configurationUris cannot be null", new Object[0]);
		}
		return getChangeSetDataBeans(viewBeans);
	}


}
