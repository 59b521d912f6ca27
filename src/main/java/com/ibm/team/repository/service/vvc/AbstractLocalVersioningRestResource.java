/*
 * Base REST resource for local versioning that answers every HTTP verb with 501 Not Implemented
 * and passes data lookups straight to an injected service context. Subclasses override the perform
 * methods, fetch configuration or change set beans through the protected getters, and write the
 * results with the serialize methods. Request bodies are read as JSON into configuration beans,
 * and results go back as UTF-8 JSON with status 200. The class keeps no state beyond the context
 * reference, so every lookup reaches the context on each call.
 */
package com.ibm.team.repository.service.vvc;

import com.ibm.juno.core.json.JsonParser;
import com.ibm.juno.core.json.JsonSerializer;
import com.ibm.juno.core.parser.ParseException;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.globalconfiguration.IGlobalConfigurationCacheService;
import com.ibm.team.repository.service.internal.vvc.rest.ILocalVersioningRestResource;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans;
import com.ibm.team.repository.service.vvc.sdk.internal.IInternalConfigurationManagementService;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AbstractLocalVersioningRestResource implements ILocalVersioningRestResource {
    /**
     * Source for every lookup below, set once at construction; the getters only forward to it and
     * cache nothing.
     */
    private final ILocalVersioningRestService serviceContext;

    /**
     * Header value combining the JSON media type with the UTF-8 charset, used by both serializers
     * when the caller gives no content type.
     */
    public static final String JSON_CONTENT_TYPE = HttpUtil.contentTypeHeader(HttpUtil.MediaType.JSON.toString(), HttpUtil.CharsetEncoding.UTF8.toString());

    public AbstractLocalVersioningRestResource(ILocalVersioningRestService serviceContext) {
        this.serviceContext = serviceContext;
    }

    /**
     * Subclasses that serve GET must override this, or clients receive 501 with no body written
     * here.
     */
    @Override
    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        // Default is not implemented
        ServerHttpUtil.sendError(response, HttpServletResponse.SC_NOT_IMPLEMENTED);
    }

    /**
     * Default for POST; the already-read body is ignored and 501 is returned.
     */
    @Override
    public void perform_POST(String uri, HttpServletRequest request, String body, HttpServletResponse response) throws IOException {
        // Default is not implemented
        ServerHttpUtil.sendError(response, HttpServletResponse.SC_NOT_IMPLEMENTED);
    }

    /**
     * Default for PUT, same 501 response as POST.
     */
    @Override
    public void perform_PUT(String uri, HttpServletRequest request, String body, HttpServletResponse response) throws IOException {
        // Default is not implemented
        ServerHttpUtil.sendError(response, HttpServletResponse.SC_NOT_IMPLEMENTED);
    }

    /**
     * Being static, this cannot be overridden; a subclass method with the same signature only
     * hides it, so a call made through this class's name returns false for every URI.
     */
    public static boolean canHandleResource(String resourceUri) {
        return false;
    }

    /**
     * Reads the server-wide description singleton, not the service context, so the answer is the
     * same for every resource instance.
     */
    protected boolean isApplicationConfigurationAware() {
        return SimpleServerDescription.INSTANCE.isConfigurationAware();
    }

    protected ILocalConfigurationManagementService getConfigManagementService() {
        return serviceContext.getConfigManagementService();
    }

    protected IInternalConfigurationManagementService getInternalConfigManagementService() {
        return serviceContext.getInternalConfigManagementService();
    }

    protected IConfigurationManagementService getConfigAwareManagementService() {
        return serviceContext.getConfigAwareManagementService();
    }

    protected IGlobalConfigurationCacheService getGlobalConfigurationCacheService() {
        return serviceContext.getGlobalConfigurationCacheService();
    }

    protected LocalVersioningRestResourceBeans.ConfigurationDataBean getConfigurationDataBean(String configurationUri) throws TeamRepositoryException {
        return serviceContext.getLocalConfigurationData(configurationUri);
    }

    protected Map<String, LocalVersioningRestResourceBeans.ConfigurationDataBean> getConfigurationDataBeans(List<String> configurationUris) throws TeamRepositoryException {
        return serviceContext.getLocalConfigurationsData(configurationUris);
    }

    /**
     * The three flags are passed to the context unchanged and decide which parts of the change set
     * data are filled in.
     */
    protected LocalVersioningRestResourceBeans.ChangeSetDataBean getChangeSetDataBean(String uri, boolean includeVersions, boolean includeInitialParentVersions, boolean includeCommittedChangeSetsOnly)
            throws TeamRepositoryException {
        return serviceContext.getChangeSetData(uri, includeVersions, includeInitialParentVersions, includeCommittedChangeSetsOnly);
    }

    /**
     * Bulk form of the lookup above; the result is keyed by URI.
     */
    protected Map<String, LocalVersioningRestResourceBeans.ChangeSetDataBean> getChangeSetDataBeans(Collection<String> uris) throws TeamRepositoryException {
        return serviceContext.getChangeSetDatas(uris);
    }

    protected UUID getComponentId(String configurationSpace) throws TeamRepositoryException {
        return serviceContext.getComponentId(configurationSpace);
    }

    @Override
    public LocalVersioningRestResourceBeans.ConfigurationBean getRequestConfigurationData(HttpServletRequest request) throws ParseException, IOException {
        // Parses the request reader as JSON into a configuration bean, passing the declared
        // content length; malformed input surfaces as ParseException.
        LocalVersioningRestResourceBeans.ConfigurationBean postData =
                (LocalVersioningRestResourceBeans.ConfigurationBean) JsonParser.DEFAULT.parse(request.getReader(), request.getContentLength(), LocalVersioningRestResourceBeans.ConfigurationBean.class);
        return postData;
    }

    @Override
    public void serializeConfigurationData(HttpServletResponse response,
            Object configurationData, String contentType) throws SerializeException {
            // A null value writes no body, but the status and content type below are still set.
            if (configurationData != null) {
                try {
                    response.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
                    JsonSerializer.DEFAULT.serialize(configurationData, response.getWriter());
                } catch (IOException e) {
                    // Wrapping the IOException lets callers handle a single exception type for any
                    // failure while writing.
                    throw new SerializeException(e);
                }
            }

            response.setStatus(HttpServletResponse.SC_OK);
            // A null content type falls back to the JSON header.
            if (contentType == null) {
                contentType = JSON_CONTENT_TYPE;
            }
            response.setHeader("Content-Type", contentType); //$NON-NLS-1$
        }

    @Override
    public void serializeChangeSetData(HttpServletResponse response,
            Object changeSetData, String contentType) throws SerializeException {
            // Same sequence as the configuration serializer: optional UTF-8 JSON body, then status
            // 200 and the content type, defaulting to JSON.
            if (changeSetData != null) {
                try {
                    response.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
                    JsonSerializer.DEFAULT.serialize(changeSetData, response.getWriter());
                } catch (IOException e) {
                    // The writer's IOException is rethrown as SerializeException, as in the
                    // configuration serializer.
                    throw new SerializeException(e);
                }
            }

            response.setStatus(HttpServletResponse.SC_OK);
            if (contentType == null) {
                contentType = JSON_CONTENT_TYPE;
            }
            response.setHeader("Content-Type", contentType); //$NON-NLS-1$
        }
}
