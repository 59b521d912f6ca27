/*
 * Serves the exact path globalConfigurations. GET lists every global configuration known to the
 * cache service. POST reads a JSON bean holding a global configuration URL, component URLs and a
 * findAll flag, and returns the matching local configurations. Results are serialized as JSON, and
 * caught failures become HTTP errors.
 */
package com.ibm.team.repository.service.internal.vvc.rest;

import com.ibm.juno.core.json.JsonParser;
import com.ibm.juno.core.parser.ParseException;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.juno.server.RestException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans.GlobalConfigurationBean;
import com.ibm.team.repository.service.vvc.AbstractLocalVersioningRestResource;
import com.ibm.team.repository.service.vvc.ILocalVersioningRestService;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * REST resource for accessing global configurations.
 *
 */
public class LocalVersioningGlobalConfigurationRestResource extends AbstractLocalVersioningRestResource implements ILocalVersioningRestResource {

    /**
     * Matched by exact equality in canHandleResource; sub-paths are not accepted.
     */
    public static final String GLOBAL_CONFIGURATION_ROOT_PATH = "globalConfigurations"; //$NON-NLS-1$

    public LocalVersioningGlobalConfigurationRestResource(ILocalVersioningRestService serviceContext) {
        super(serviceContext);
    }

    public static boolean canHandleResource(String resourceUri) {
        if (GLOBAL_CONFIGURATION_ROOT_PATH.equals(resourceUri)) {
            return true;
        }
        return false;
    }

    @Override
    public void perform_GET(final String uri, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        try {
            // The uri and request parameters are not used; the full list is always returned.
            List<String> configs = getGlobalConfigurationCacheService().getGlobalConfigurations();
            serializeConfigurationData(response, configs, null);
        } catch (SerializeException e) {
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        } catch (TeamRepositoryException e) {
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    @Override
    public void perform_POST(final String uri, final HttpServletRequest request, String body, final HttpServletResponse response) throws IOException {
        try {
            // A null or malformed body surfaces through the catch blocks. RestException comes
            // first so that validation errors keep their 400 status; every other caught case maps
            // to 500.
            GlobalConfigurationBean postData = JsonParser.DEFAULT.parse(body, GlobalConfigurationBean.class);
            List<String> responseData = getConfigurations(postData);
            serializeConfigurationData(response, responseData, null);
        } catch (RestException e) {
            ServerHttpUtil.sendError(response, e.getStatus(), e.getMessage());
        } catch (ParseException e) {
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        } catch (ItemNotFoundException e) {
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        } catch (TeamRepositoryException e) {
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        } catch (SerializeException e) {
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    private List<String> getConfigurations(GlobalConfigurationBean gc) throws TeamRepositoryException, ItemNotFoundException {
        // The URL must be non-null, and the component list must be neither null nor empty. Both
        // checks fail with 400.
        String gcUrl = gc.getConfigurationUrl();
        if (gcUrl == null) {
            throw new RestException(HttpServletResponse.SC_BAD_REQUEST, "global configuration url cannot be null"); //$NON-NLS-1$
        }

        Collection<String> componentUrls = gc.getComponentUrls();
        if (componentUrls == null || componentUrls.isEmpty()) {
            throw new RestException(HttpServletResponse.SC_BAD_REQUEST, "componentUrls cannot be null or empty"); //$NON-NLS-1$
        }

        // Copying into a HashSet drops duplicate component URLs and loses their order: [a,a,b]
        // becomes {a,b}. The findAll value is passed on unchanged.
        return getGlobalConfigurationCacheService().getLocalConfigurations(gcUrl, new HashSet<String>(componentUrls), gc.findAll());
    }
}
