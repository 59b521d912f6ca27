/*
 * HTTP resource for downloading, uploading and deleting the configuration stored for a project.
 * Each verb reads a project URL from the "project" parameter and keys the configuration by that
 * URL's last path segment, which getPath extracts. GET returns the configuration XML as a file
 * attachment, or a text message when none exists. POST imports the first file in a multipart
 * upload, and DELETE removes an existing configuration when the current user passes the
 * ConfigsClient's admin check. All handlers share one lazily created ConfigsClient, and any
 * exception that escapes a handler is rethrown as a TeamRepositoryException.
 */
package com.ibm.team.lpa.app.services;

import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.HttpForbiddenException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.lpa.app.configs.internal.Config;
import com.ibm.team.lpa.app.configs.internal.ConfigsClient;
import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.lpa.common.jfs.clients.JfsUserClient;
import com.ibm.team.lpa.common.services.AbstractLpaResource;
import com.ibm.team.lpa.common.util.ILog;
import com.ibm.team.lpa.common.util.LoggingConcerns;
import com.ibm.team.lpa.common.util.RequestUtil;
import com.ibm.team.lpa.common.util.XmlUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.entity.StringEntity;

public class ConfigsService extends AbstractLpaResource {
    
	/**
	 * These literals are used only to build the download file name in respondWithConfigData.
	 */
	private static final String DOT_XML = ".xml"; //$NON-NLS-1$
    private static final String DOT_TXT = ".txt"; //$NON-NLS-1$
    private static final String UNDERSCORE = "_"; //$NON-NLS-1$
    private static final String SPACE = " "; //$NON-NLS-1$
    
    /**
     * A single client is shared by all instances and requests; getConfigClient creates it on first
     * use.
     */
    static ConfigsClient _configClient;
    static Object _configClientLock = new Object();
    /**
     * Creation happens under _configClientLock, so that concurrent first calls produce only one
     * ConfigsClient.
     */
    static ConfigsClient getConfigClient() {
    	synchronized(_configClientLock) {
    		if(_configClient == null) {
    			_configClient = new ConfigsClient();
    		}
    	}
    	return _configClient;
    }

    private static final ILog logger = LoggingConcerns.CONFIG;

    /**
     * Get the last segment of a path.
     * 
     * @param uri The URL
     * @return The last path segment of the URL or null if there isn't one.
     */
    protected String getPath(String uri){
        if(uri == null || uri.length() == 0) return null;
        
        // Example: "a/b/c" gives "c". A URL that ends in a slash gives an empty string, and a URL
        // whose only slash is its first character gives null.
        int propStartIndex = uri.lastIndexOf('/');
        return propStartIndex <= 0 ? null : uri.substring(propStartIndex+1);
    }
    
    @Override
    public void get(String relativeUri, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException {
    	try {
		    if(logger.isTraceEnabled()){
		        logger.trace("ConfigService.doGet()"); //$NON-NLS-1$
		    }
		
		    String projectUri = request.getParameter("project"); //$NON-NLS-1$
		    String resourceName = getPath(projectUri);
		    // A missing or unusable project parameter answers 400 without touching the
		    // configuration store.
		    if(resourceName == null) {
		    	response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		    	formatDojoIframeJsonResponse(400, "Bad Request", response);
		    } else {
		    	respondWithConfigData(resourceName, request, response);
		    }
		} catch(Exception e) {
			throw new TeamRepositoryException(e);
		}
    }
    
    @Override
	public void delete(String relativeUri, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException {
    	try {
    		if(logger.isTraceEnabled()){
    			logger.trace("ConfigService.doDelete()"); //$NON-NLS-1$
    		}
    		
    		// Unlike GET and POST, DELETE takes the project from RequestUtil's query map instead
    		// of request.getParameter.
    		Map<String, String> queryParams = RequestUtil.getSingleValueQueryParams(request);

    		String projectUri = queryParams.get("project"); //$NON-NLS-1$
    		String resourceName = getPath(projectUri);
    		if(resourceName == null) {
    			formatDojoIframeJsonResponse(400, "Bad Request", response);
    		}  else {
    			ConfigsClient configClient = getConfigClient();
    			// The lookup uses getConfig, while GET uses getConfigByResourceName; both use the
    			// same last-segment key.
    			Config config = configClient.getConfig(resourceName);
    			if (config == null){
    				// A missing record fails before the role check is made. The exception is
    				// wrapped by the catch below like any other.
    				throw new HttpBadRequestException("There is no configuration record to delete");
    			}

    			JfsUserClient jfsUserClient = new JfsUserClient();
    			// The current user's roles are turned into a list for isConfigAdmin, which decides
    			// together with the current user whether deletion is allowed.
    			List<String> userRoles = Arrays.asList(jfsUserClient.getCurrentUserRoles(request));
    			if (!configClient.isConfigAdmin(jfsUserClient.getCurrentUser(), userRoles)){
    				throw new HttpForbiddenException("You may not perform this action because you are not a member of the JazzAdmins or JazzProjectAdmins groups.");
    			}
    			// Status 200 is set only after deleteConfig returns; a failure inside it
    			// propagates as a TeamRepositoryException.
    			configClient.deleteConfig(config);
    			response.setStatus(HttpServletResponse.SC_OK);
    		}
    	} catch(Exception e) {
    		throw new TeamRepositoryException(e);
    	}
    }

    @Override
    public void post(String relativeUri, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException {
    	try {
		    if(logger.isTraceEnabled()) {
		        logger.trace("ConfigService.doPost()"); //$NON-NLS-1$
		    }
		    
		    String projectUri = request.getParameter("project"); //$NON-NLS-1$
		    String resourceName = getPath(projectUri);
		    
		    if(resourceName == null) {
		    	formatDojoIframeJsonResponse(400, "Bad Request", response);
		    } else if (ServletFileUpload.isMultipartContent(request)) {
		    	try {
		            importUploadedConfig(resourceName, request, response);
		            // Success is reported only when importUploadedConfig returns without throwing.
		            formatDojoIframeJsonResponse(200, null, response);
		        } catch (HttpException e) {
		            // Import failures arrive as HttpException and are answered as 500 with their
		            // message, in the same response format. They do not escape as
		            // TeamRepositoryException.
		            formatDojoIframeJsonResponse(500, e.getMessage(), response);
		        }
		    } else {
		    	formatDojoIframeJsonResponse(400, "Bad Request", response);
		    }
    	} catch (Exception e) {
    		throw new TeamRepositoryException(e);
    	}
    }
    
    private void importUploadedConfig(final String resourceName, HttpServletRequest request, HttpServletResponse response) throws HttpException {
        // This is the streaming API of commons-fileupload: parts are read from the request body in
        // order as the iterator advances.
        ServletFileUpload upload = new ServletFileUpload();
               
        try {
            ConfigsClient configClient = getConfigClient();
            FileItemIterator iter = upload.getItemIterator(request);
            
            while (iter.hasNext()) {
                FileItemStream item = iter.next();
                // Form fields are skipped. The first file part is parsed as XML into a Config for
                // this resource name and stored, and the loop then stops, so any later files are
                // ignored. If there is no file part, nothing is stored and the method returns
                // normally.
                if (!item.isFormField()) {
                    Config config = Config.create(resourceName,
                            XmlUtil.parse(item.openStream()));
                                        
                    configClient.updateConfig(config);
                    break;
                }
            }
        } catch (JfsHttpException e) {
            logger.error(e);
            throw new HttpException(e.getResponseContent(), e);
        } catch (Throwable e) {
            logger.error(e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            throw new HttpException(Messages.getClientString("ConfigService.INVALID_CONFIG", request), e); //$NON-NLS-1$
        } 
    }

    private void respondWithConfigData(String id, HttpServletRequest request, HttpServletResponse response) throws HttpException, IOException, TeamRepositoryException {
    	ConfigsClient configClient = getConfigClient();
        Config config = configClient.getConfigByResourceName(id);

        String projectName = request.getParameter("projectName"); //$NON-NLS-1$

        String fileName = null;
        
        // The extension matches the body that will be sent: .xml for a stored configuration, .txt
        // for the no-configuration message.
        String extension = (config == null) ? DOT_TXT : DOT_XML;

        // check projectName to see if it can be used 'as is' as a file name
        if (projectName != null) {
            String projectNameRepl = projectName.replaceAll(SPACE, UNDERSCORE);

            // The project name is used only when URL encoding leaves it unchanged after spaces
            // become underscores. Example: "My Project" becomes "My_Project" and is kept, while
            // "R&D" encodes to "R%26D" and is rejected.
            if (URLEncoder.encode(projectNameRepl, "UTF-8").equals(projectNameRepl)) { //$NON-NLS-1$
                fileName = projectNameRepl + extension;
            }
        }

        // projectName was not suitable for use as a file name, so use
        // the final segment of the projectArea's resource URI for the file name
        if (fileName == null) {
            // The fallback name is the project URL's last segment plus the same extension.
            fileName = id + extension;
        }

        HttpEntity entity;

        // A missing configuration still answers 200, with a localized text body rather than an
        // error status.
        if (config == null) { // return a text entity (HTTP [200]) indicating
                                // that there is no config
            entity = new StringEntity(
                Messages.getClientString("ConfigsService.NO_CONFIG_DATA_FOR_PROJECT", request), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            entity = config.getResponseEntity(null);
        }

        // With an attachment disposition, browsers save the body as a file named fileName.
        response.setHeader("Content-Disposition", "attachment; filename=" //$NON-NLS-1$ //$NON-NLS-2$
                + fileName);
        response.setStatus(HttpServletResponse.SC_OK);
        writeEntityResponse(response, entity);
    }
}
