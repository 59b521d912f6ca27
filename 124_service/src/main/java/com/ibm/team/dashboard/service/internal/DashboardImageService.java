package com.ibm.team.dashboard.service.internal;

import com.ibm.team.dashboard.common.internal.dto.ViewletDefinitionDTO;
import com.ibm.team.dashboard.common.internal.service.IDashboardImageService;
import com.ibm.team.dashboard.service.internal.registry.ViewletRegistry;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ClientMessages;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.galbenia.ajax.internal.util.StreamUtil;

import org.apache.commons.logging.Log;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * This service retrieves images for viewlets, taking into account that
 * the server may be behind a JPI mapped translation context and therefore the
 * externally advertised URLs received from the server will be in JPI form.
 * <p>
 * The method of request is GET.
 */
public class DashboardImageService extends TeamRawService implements IDashboardImageService {
    
    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) {
        URL url = null;
        String param;
        if ((param = request.getParameter("path")) != null) {
            url = handlePath(param, request, response);
        }
        if (url == null && (param = request.getParameter("url")) != null) {
            url = handleURL(param, request, response);
            Assert.isTrue(url.getProtocol().startsWith("http"));
        }
        if (url == null && (param = request.getParameter("definitionId")) != null) {
            url = handleDefinitionId(param,request,response);
        }
        if (url == null) {
            String path = "com.ibm.team.dashboard.service/graphics/misc/icons/missing.gif";
            url = handlePath(path, request, response);
        }
        String protocol = url.getProtocol();
        if (!"https".equals(protocol) && !"http".equals(protocol)) {
            try {
                writeResponse(response, url.openStream());
            } catch (IOException e) {
                // catch exception from openStream() if file not found
            }
            return;
        }

        JazzHttpClient httpClient = null;
        try {
            final HttpGet srvGet = new HttpGet(jpiToHttpUrl(url.toString()));
            httpClient = new JazzHttpClient();
            final HttpServletResponse response2 = response;
            httpClient.execute(srvGet, new ResponseHandler<Object>() {

                @Override
                public Object handleResponse(HttpResponse httpResponse) throws ClientProtocolException, IOException {
                    int sc = httpResponse.getStatusLine().getStatusCode();
                    if (sc != 200) {
                        response2.sendError(sc);
                        return null;
                    }
                    writeResponse(response2, httpResponse.getEntity().getContent());
                    return null;
                }

            });
        } catch (Exception e) {
            try {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } catch (Exception e2) {
                // ignore
            }
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }
    
    /**
     * Converts a possibly JPI form image URL into its real URL, if there are JPI mappings
     * for this request's context.
     * <p>
     * This method never fails. If there are no mappings, the mapped URL is not an http URL,
     * or there is any other problem, then the parameter is returned unchanged.
     * 
     * @param possibleJpi The possibly JPI form of the URL.
     * @return the converted URL, or the parameter unchanged if no conversion is necessary/possible.
     */
    private String jpiToHttpUrl(String possibleJpi) {
        Log log = getLog();
        try {
            IJPIMappingService jpiMappingService = (IJPIMappingService)getService(IJPIMappingService.class);
            if (!jpiMappingService.hasMappings()) {
                return possibleJpi;
            }

            log.trace("Attemping JPI to URL mapping of image URL...");
            String realUrl = jpiMappingService.jpiToUrl(possibleJpi);
            if(!realUrl.startsWith("http")) {
            	//Fall back to the URL we have been given
            	realUrl = possibleJpi;
            }
            if (log.isTraceEnabled()) {
                boolean urlsEqual = possibleJpi.equals(realUrl);
                if (!urlsEqual) {
                    log.trace("Mapped dashboard image URL from " + possibleJpi + " -> " + realUrl);
                } else {
                    log.trace("No mapping needed for dashboard image URL " + possibleJpi);
                }
            }
            return realUrl;
        } catch (TeamRepositoryException e) {
            log.debug("Failed to convert dashboard image from JPI to URL", e);
            return possibleJpi;
        }
    }
    
    void writeResponse(HttpServletResponse response, InputStream input) throws IOException {
        response.setContentType("image/gif");
        StreamUtil.pipe(input, response.getOutputStream());
    }
    
    private URL handleDefinitionId(String definitionId, HttpServletRequest request, HttpServletResponse response) {
        Locale locale = (Locale) ClientMessages.getLocales().nextElement();
        ViewletDefinitionDTO definition = ViewletRegistry.getViewletDefinition(definitionId, getPublicRepositoryURL(), locale);
        if (definition != null) {
            String path = definition.getIcon();
            if (path == null) {
                path = "com.ibm.team.dashboard.service/graphics/misc/icons/missing.gif";
            }
            return handlePath(path, request, response);
        }
        return null;
    }

    private static URL handlePath(String path, HttpServletRequest request, HttpServletResponse response) {
        int index = path.indexOf('/');
        if (index > 0) {
            String bundleId = path.substring(0, index);
            String bundlePath = path.substring(index+1);
            Bundle bundle = Platform.getBundle(bundleId);
            if (bundle != null) {
                return bundle.getEntry(bundlePath);
            }
        }
        return null;
    }
    
    private static URL handleURL(String url, HttpServletRequest request, HttpServletResponse response) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            return null;
        }
    }

}
