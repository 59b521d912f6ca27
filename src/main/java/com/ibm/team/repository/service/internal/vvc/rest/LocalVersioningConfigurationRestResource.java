/*
 * Serves configuration requests on three exact paths: configurations, configurations/archive and
 * configurations/restore. GET returns one configuration named by the configurationUri query
 * parameter. POST either archives or restores the single configuration named in the query string,
 * or, on the root path, looks up many configurations listed in the JSON body. PUT updates a
 * configuration's name and description. Lookups and serialization use inherited methods, and each
 * handler maps its caught failures to HTTP status codes.
 */
package com.ibm.team.repository.service.internal.vvc.rest;

import com.ibm.juno.core.ObjectList;
import com.ibm.juno.core.ObjectMap;
import com.ibm.juno.core.json.JsonParser;
import com.ibm.juno.core.parser.ParseException;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.juno.server.RestException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.BadRequestException;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans.ConfigurationDataBean;
import com.ibm.team.repository.service.vvc.AbstractLocalVersioningRestResource;
import com.ibm.team.repository.service.vvc.ILocalVersioningRestService;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The change set resource extends this class and replaces all three handlers.
 */
public class LocalVersioningConfigurationRestResource extends AbstractLocalVersioningRestResource implements ILocalVersioningRestResource {

    /**
     * Also the prefix of every change set path built in the subclass.
     */
    public static final String CONFIGURATION_ROOT_PATH = "configurations"; //$NON-NLS-1$
    public static final String ARCHIVE_PATH = LocalVersioningConfigurationRestResource.CONFIGURATION_ROOT_PATH + "/archive"; //$NON-NLS-1$
    public static final String RESTORE_PATH = LocalVersioningConfigurationRestResource.CONFIGURATION_ROOT_PATH + "/restore"; //$NON-NLS-1$

    private static final String PARAM_CONFIGURATION_URI = "configurationUri";//$NON-NLS-1$
    private static final String PARAM_QUERIES = "queries";//$NON-NLS-1$

    public LocalVersioningConfigurationRestResource(ILocalVersioningRestService serviceContext) {
        super(serviceContext);
    }

    /**
     * Uses exact equality, so sub-paths such as "configurations/changesets" are not matched here.
     */
    public static boolean canHandleResource(String resourceUri) {
        if (CONFIGURATION_ROOT_PATH.equals(resourceUri) || ARCHIVE_PATH.equals(resourceUri) || RESTORE_PATH.equals(resourceUri)) {
            return true;
        }
        return false;
    }

    @Override
    public void perform_GET(final String uri, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        // A missing configurationUri returns 400 before any lookup.
        String configurationUri = request.getParameter(PARAM_CONFIGURATION_URI);
        if (configurationUri == null) {
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_BAD_REQUEST, "configurationUri cannot be null"); //$NON-NLS-1$
            return;
        }
        try {
            // A null result becomes 404 and a repository failure becomes 500, both through the
            // RestException handler below.
            final ConfigurationDataBean responseBean = getConfiguration(configurationUri);
            serializeConfigurationData(response, responseBean, null);
        } catch (RestException e) {
            ServerHttpUtil.sendError(response, e.getStatus(), e.getMessage());
        } catch (SerializeException e) {
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    @Override
    public void perform_POST(final String uri, final HttpServletRequest request, String body, final HttpServletResponse response) throws IOException {
        try {
            // Archive and restore take the configuration from the query string, not the body. A
            // missing parameter puts a null element into the one-item list passed on.
            if (ARCHIVE_PATH.equals(uri)) {
                String config = request.getParameter(PARAM_CONFIGURATION_URI);
                archiveConfigurations(Collections.singletonList(config));
            } else if (RESTORE_PATH.equals(uri)) {
                String config = request.getParameter(PARAM_CONFIGURATION_URI);
                restoreConfigurations(Collections.singletonList(config));
            } else {
                // Expected body, for example:
                // {"queries":[{"configurationUri":"a"},{"configurationUri":"b"}]}, which gives
                // ["a","b"] in order.
                List<String> configurations = new LinkedList<String>();
                ObjectMap jsonObject = JsonParser.DEFAULT.parse(body, ObjectMap.class);
                ObjectList queryJsonObject = jsonObject.getObjectList(PARAM_QUERIES);
                if (null == queryJsonObject) {
                    // The BadRequestException is reported through whichever catch block below
                    // matches its type.
                    throw new BadRequestException("The request body is missing a required JSON object with a required property 'queries'."); //$NON-NLS-1$
                }
                for (int i=0; i<queryJsonObject.size(); i++){
                    configurations.add(queryJsonObject.getObjectMap(i).getString(PARAM_CONFIGURATION_URI));
                }

                Map<String, ConfigurationDataBean> confUriBeanMap = getConfigurations(configurations);
                serializeConfigurationData(response, confUriBeanMap, null);
            }
        } catch (ParseException e) {
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        } catch (TeamRepositoryException e) {
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_FORBIDDEN, e.getMessage());
        } catch (SerializeException e) {
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    @Override
    public void perform_PUT(String uri, HttpServletRequest request, String body, HttpServletResponse response) throws IOException {
        try {
            // The whole body is parsed into a bean. Its id, name and description go to the
            // internal service, not the regular one used elsewhere.
            ConfigurationDataBean configurationDataBean = JsonParser.DEFAULT.parse(body, ConfigurationDataBean.class);
            getInternalConfigManagementService().updateConfigurationNameAndDescription(configurationDataBean.getId(), configurationDataBean.getName(), configurationDataBean.getDescription());
        } catch (ParseException e) {
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        } catch (TeamRepositoryException e) {
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    private ConfigurationDataBean getConfiguration(String configurationUri) throws RestException {
        if (configurationUri == null) {
            throw new RestException(HttpServletResponse.SC_BAD_REQUEST, "configurationUri cannot be null"); //$NON-NLS-1$
        }

        ConfigurationDataBean response = null;
        try {
            response = getConfigurationDataBean(configurationUri);
        } catch (TeamRepositoryException e) {
            throw new RestException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);
        }

        if (response == null) {
            throw new RestException(HttpServletResponse.SC_NOT_FOUND, new StringBuilder("Configuration not found: ").append(configurationUri).toString()); //$NON-NLS-1$
        }
        return response;
    }

    /**
     * The POST path always passes a non-null list, so the null check matters only for other
     * callers.
     */
    private Map<String, ConfigurationDataBean> getConfigurations(List<String> configurationUris) throws TeamRepositoryException {
        if (configurationUris == null) {
            throw new RestException(HttpServletResponse.SC_BAD_REQUEST, "configurationUris cannot be null"); //$NON-NLS-1$
        }

        Map<String, ConfigurationDataBean> response = getConfigurationDataBeans(configurationUris);
        return response;
    }

    private void archiveConfigurations(List<String> configurations) throws TeamRepositoryException {
        // Lists longer than one are refused with 501. POST always passes exactly one element, so
        // the loop runs once.
        if (configurations.size() > 1) {
            throw new RestException(HttpServletResponse.SC_NOT_IMPLEMENTED, "Bulk restore is not yet supported"); //$NON-NLS-1$
        }
        for (String configuration : configurations) {
            getConfigManagementService().archiveConfiguration(configuration);
        }
    }

    private void restoreConfigurations(List<String> configurations) throws TeamRepositoryException {
        // Same single-element limit as archiving; the message text matches the archive check.
        if (configurations.size() > 1) {
            throw new RestException(HttpServletResponse.SC_NOT_IMPLEMENTED, "Bulk restore is not yet supported"); //$NON-NLS-1$
        }
        for (String configuration : configurations) {
            getConfigManagementService().restoreConfiguration(configuration);
        }
    }
}
