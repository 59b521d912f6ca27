/*
 * Handles REST requests on paths that begin with configurations/changesets. POST is routed by a
 * case-insensitive exact match on the path: bulk change set lookup, create, complete, discard and
 * commit. GET returns one change set named by the uri query parameter, shaped by three boolean
 * flags. PUT renames a change set. The class extends the configuration resource and reuses its
 * inherited service accessors and serializers. Failures caught in each handler are turned into
 * HTTP error responses through ServerHttpUtil.sendError.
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
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans.ChangeSetDataBean;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans.ChangeSetResourceRequestBean;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans.ChangeSetResourceRequestBeans;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans.ConfigurationBean;
import com.ibm.team.repository.service.vvc.ILocalVersioningRestService;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Overrides all three handlers of the configuration resource, so none of the parent's routing runs
 * for change set paths.
 */
public class LocalVersioningChangeSetRestResource extends LocalVersioningConfigurationRestResource {

    /**
     * Plain-text body written after a successful complete, discard or commit.
     */
    private static final String OK = "OK"; //$NON-NLS-1$

    public LocalVersioningChangeSetRestResource(ILocalVersioningRestService serviceContext) {
        super(serviceContext);
    }

    /**
     * Per-instance logger; only the POST handler logs.
     */
    private final Logger logger = Logger.getLogger(LocalVersioningChangeSetRestResource.class);

    /**
     * Path segments appended to the change set root to build the full paths below.
     */
    public static final String CHANGESET_ROOT = "changesets"; //$NON-NLS-1$
    public static final String COMMIT_ROOT = "commit"; //$NON-NLS-1$
    public static final String DISCARD_ROOT = "discard"; //$NON-NLS-1$
    public static final String COMPLETE_ROOT = "complete"; //$NON-NLS-1$
    public static final String MODIFY_ROOT = "modify"; //$NON-NLS-1$
    public static final String BULK = "bulk"; //$NON-NLS-1$

    /**
     * Query parameter naming the change set that GET returns.
     */
    private static final String PARAM_URI = "uri"; //$NON-NLS-1$

    /**
     * Parsed with Boolean.valueOf, so a missing value or anything other than "true" (any case)
     * gives false.
     */
    private static final String PARAM_INCLUDE_VERSIONS = "includeVersions"; //$NON-NLS-1$
    private static final String PARAM_INCLUDE_PARENT_VERSIONS = "includeInitialParentVersions"; //$NON-NLS-1$
    private static final String PARAM_INCLUDE_COMMITED_CHANGE_SETS_ONLY = "includeCommittedChangeSetsOnly"; //$NON-NLS-1$

    /**
     * Evaluates to "configurations/changesets"; every other change set path is built from it.
     */
    public static final String CONFIGURATION_CHANGESET_PATH = LocalVersioningConfigurationRestResource.CONFIGURATION_ROOT_PATH
            + "/" + CHANGESET_ROOT; //$NON-NLS-1$
    /**
     * For example "configurations/changesets/commit"; the discard, complete, modify and bulk paths
     * follow the same pattern.
     */
    public static final String CONFIGURATION_CHANGESET_COMMIT_PATH = CONFIGURATION_CHANGESET_PATH + "/" + COMMIT_ROOT; //$NON-NLS-1$
    public static final String CONFIGURATION_CHANGESET_DISCARD_PATH = CONFIGURATION_CHANGESET_PATH + "/" + DISCARD_ROOT; //$NON-NLS-1$
    public static final String CONFIGURATION_CHANGESET_COMPLETE_PATH = CONFIGURATION_CHANGESET_PATH + "/" + COMPLETE_ROOT; //$NON-NLS-1$
    public static final String CONFIGURATION_CHANGESET_MODIFY = CONFIGURATION_CHANGESET_PATH + "/" + MODIFY_ROOT; //$NON-NLS-1$
    public static final String CONFIGURAITON_CHANGESET_BULK_GET = CONFIGURATION_CHANGESET_PATH + "/" + BULK; //$NON-NLS-1$

    /**
     * Static, so it hides the parent's method rather than overriding it. Prefix matching accepts
     * the root and every sub-path such as "configurations/changesets/commit", but also any longer
     * string sharing the prefix. A null URI gives false.
     */
    public static boolean canHandleResource(String resourceUri) {
        if (resourceUri != null) {
            if (resourceUri.startsWith(CONFIGURATION_CHANGESET_PATH)){
                return true;
            }
        }
        return false;
    }

    @Override
    public void perform_POST(final String uri, final HttpServletRequest request, String body, final HttpServletResponse response) throws IOException {
        try {
            // A null body means the caller has not read the request yet, so it is read here as
            // UTF-8. The input stream can be consumed only once.
            if (body == null) {
                body = IOUtils.read(request.getInputStream(), IOUtils.UTF8);
            }
            // A body of only whitespace is not empty and goes on to JSON parsing.
            if (body.isEmpty()) {
                String msg = "perform_POST: Empty request body"; //$NON-NLS-1$
                logger.error(msg);
                ServerHttpUtil.sendError(response, HttpServletResponse.SC_BAD_REQUEST, msg);
                return;
            }

            // The bulk request is checked first because its body has a different shape from the
            // other POST bodies.
            if (CONFIGURAITON_CHANGESET_BULK_GET.equalsIgnoreCase(uri)) {
                ChangeSetResourceRequestBeans changesetBeans = JsonParser.DEFAULT.parse(body, ChangeSetResourceRequestBeans.class);

                // A null parse result is turned into a BadRequestException, which the catch blocks
                // below report.
                if (null == changesetBeans) {
                    throw new BadRequestException("The request body is missing a required JSON object with a required property 'queries'."); //$NON-NLS-1$
                }

                // Each non-blank query URI is resolved, and the map is written as the JSON
                // response.
                Map<String, ChangeSetDataBean> responseMap = getChangeSets(changesetBeans);
                serializeConfigurationData(response, responseMap, null);
                return;
            }

            // All other POST handlers have the same request content structure.
            ConfigurationBean postData = JsonParser.DEFAULT.parse(body, ConfigurationBean.class);
            if (CONFIGURATION_CHANGESET_PATH.equalsIgnoreCase(uri)) {
                String newChangeSet = doPostChangeSet(postData);
                // A null or blank URI from the service counts as failure. The message, which
                // carries the request URL and the full body, is both logged and sent to the client
                // with 500.
                if (newChangeSet == null || newChangeSet.trim().length() == 0) {
                    String msg = new StringBuilder("Failed to create change set: ").append(newChangeSet).append(", postData: ").append(postData).append(
                            "\nrequest: ").append(request.getRequestURL()) //$NON-NLS-1$ //$NON-NLS-2$
                            .append(", request content ----------------------------\n ").append( //$NON-NLS-1$
                                    body).append("\n -----------------------------").toString(); //$NON-NLS-1$
                    logger.error(msg);
                    ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, msg);
                    return;
                }

                // The response is a JSON object with the single key changeSetUri.
                serializeConfigurationData(response, Collections.singletonMap("changeSetUri", newChangeSet) , null); //$NON-NLS-1$
            } else if (CONFIGURATION_CHANGESET_COMPLETE_PATH.equalsIgnoreCase(uri)) {
                // Complete, discard and commit all read the change set URI from the bean's
                // configurationId field.
                completeChangeSet(postData.getConfigurationId());
                response.getWriter().write(OK);
            } else if (CONFIGURATION_CHANGESET_DISCARD_PATH.equalsIgnoreCase(uri)) {
                discardChangeSet(postData.getConfigurationId());
                response.getWriter().write(OK);
            } else if (CONFIGURATION_CHANGESET_COMMIT_PATH.equalsIgnoreCase(uri)) {
                commitChangeSet(postData.getConfigurationId());
                response.getWriter().write(OK);
            } else {
                // An unknown path returns 404 and echoes the request body. It returns before the
                // status line below.
                ServerHttpUtil.sendError(response, HttpServletResponse.SC_NOT_FOUND,
                        new StringBuilder("Unknown Request URL path: ").append(uri).append(", request content ----------------------------\n ").append( //$NON-NLS-1$ //$NON-NLS-2$
                                body).append("\n -----------------------------").toString()); //$NON-NLS-1$
                return;
            }
            // Reached only after create, complete, discard or commit; the bulk branch has already
            // returned.
            response.setStatus(HttpServletResponse.SC_OK);

        } catch (ParseException e) {
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
            logger.error(e.getMessage(), e);
        } catch (RestException e) {
            ServerHttpUtil.sendError(response, e.getStatus(), e.getMessage());
            logger.error(e.getMessage(), e);
        } catch (TeamRepositoryException e) {
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            logger.error(e.getMessage(), e);
        } catch (SerializeException e) {
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            logger.error(e.getMessage(), e);
        } catch (IOException e) {
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            logger.error(e.getMessage(), e);
        } catch (Exception e) {
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            logger.error(e.getMessage(), e);
        }
    }

    @Override
    public void perform_GET(final String uri, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        // A missing uri is rejected before the flags are read.
        String changeSetUri = request.getParameter(PARAM_URI);
        if (changeSetUri == null) {
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_BAD_REQUEST, "change set uri cannot be null"); //$NON-NLS-1$
            return;
        }
        Boolean includeVersions = Boolean.valueOf(request.getParameter(PARAM_INCLUDE_VERSIONS));
        Boolean includeInitialParentVersions = Boolean.valueOf(request.getParameter(PARAM_INCLUDE_PARENT_VERSIONS));
        Boolean includeCommittedChangeSetsOnly = Boolean.valueOf(request.getParameter(PARAM_INCLUDE_COMMITED_CHANGE_SETS_ONLY));

        // getChangeSet wraps repository failures in a RestException, so only RestException and
        // SerializeException need catching here.
        try {
            final ChangeSetDataBean responseBean = getChangeSet(changeSetUri, includeVersions, includeInitialParentVersions, includeCommittedChangeSetsOnly);
            serializeChangeSetData(response, responseBean, null);
        } catch (RestException e) {
            ServerHttpUtil.sendError(response, e.getStatus(), e.getMessage());
        } catch (SerializeException e) {
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    /**
     * The Boolean arguments unbox safely because Boolean.valueOf never returns null. A null URI
     * gives 400, a repository failure gives 500, and a null lookup result gives 404.
     */
    private ChangeSetDataBean getChangeSet(String uri, boolean includeVersions, boolean includeInitialParentVersions, boolean includeCommittedChangeSetsOnly) throws RestException {
        if (uri == null) {
            throw new RestException(HttpServletResponse.SC_BAD_REQUEST, "change set cannot be null"); //$NON-NLS-1$
        }

        ChangeSetDataBean response = null;
        try {
            response = getChangeSetDataBean(uri, includeVersions, includeInitialParentVersions, includeCommittedChangeSetsOnly);
        } catch (TeamRepositoryException e) {
            throw new RestException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);
        }

        if (response == null) {
            throw new RestException(HttpServletResponse.SC_NOT_FOUND, new StringBuilder("Change Set not found: ").append(uri).toString()); //$NON-NLS-1$
        }
        return response;
    }

    /**
     * Create a change set from given configuration properties in the data bean.
     *
     * @param cb The {@link ConfigurationBean}.
     *
     * @return The created change set URI.
     *
     * @throws TeamRepositoryException
     */
    public String doPostChangeSet(ConfigurationBean cb) throws TeamRepositoryException {
        // Only null name or configurationId is rejected; empty strings reach the service. The
        // description may be null and is passed on unchanged. The configurationId is used as the
        // parent stream.
        String response = null;

        String name = cb.getName();
        if (name == null) {
            throw new RestException(HttpServletResponse.SC_BAD_REQUEST, "Changeset name cannot be null"); //$NON-NLS-1$
        }
        String stream = cb.getConfigurationId();
        if (stream == null) {
            throw new RestException(HttpServletResponse.SC_BAD_REQUEST, "Parent stream (configurationId) cannot be null"); //$NON-NLS-1$
        }
        response = getConfigManagementService().createChangeSet(stream, name, cb.getDescription());

        return response;
    }

    /**
     * Rejects a null URI with 400, then delegates to the service. The discard and commit methods
     * below follow the same pattern.
     */
    private void completeChangeSet(String changesetUri) throws TeamRepositoryException {
        if (changesetUri == null) {
            throw new RestException(HttpServletResponse.SC_BAD_REQUEST, "changesetUri cannot be null"); //$NON-NLS-1$
        }
        getConfigManagementService().completeChangeSet(changesetUri);
    }

    private void discardChangeSet(String changesetUri) throws TeamRepositoryException {
        if (changesetUri == null) {
            throw new RestException(HttpServletResponse.SC_BAD_REQUEST, "changesetUri cannot be null"); //$NON-NLS-1$
        }
        getConfigManagementService().discardChangeSet(changesetUri);
    }

    private void commitChangeSet(String changesetUri) throws TeamRepositoryException {
        if (changesetUri == null) {
            throw new RestException(HttpServletResponse.SC_BAD_REQUEST, "changesetUri cannot be null"); //$NON-NLS-1$
        }
        getConfigManagementService().commitChangeSet(changesetUri);
    }

    @Override
    public void perform_PUT(String uri, HttpServletRequest request, String body, HttpServletResponse response) throws IOException {
        try {
            if (body == null) {
                body = IOUtils.read(request.getInputStream(), IOUtils.UTF8);
            }
            ChangeSetDataBean postData = JsonParser.DEFAULT.parse(body, ChangeSetDataBean.class);

            getConfigManagementService().updateChangeSetName(postData.getId(), postData.getName());
        } catch (ParseException e) {
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        } catch (TeamRepositoryException e) {
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    /**
     * Collects the query URIs in request order, skipping null and empty ones and keeping
     * duplicates. For example, queries [{uri:"a"},{uri:""},{uri:"a"}] give ["a","a"].
     */
    private Map<String, ChangeSetDataBean> getChangeSets(ChangeSetResourceRequestBeans viewBeans) throws TeamRepositoryException {
        if (viewBeans == null) {
            throw new RestException(HttpServletResponse.SC_BAD_REQUEST, "configurationUris cannot be null"); //$NON-NLS-1$
        }
        Collection<String> uris = new LinkedList<String>();
        for (ChangeSetResourceRequestBean bean : viewBeans.queries) {
            String uri = bean.getUri();
            if (uri != null && !uri.isEmpty()) {
                uris.add(uri);
            }
        }
        return getChangeSetDataBeans(uris);
    }
}
