package com.ibm.team.integration.reporting.model.stores;

import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.model.constants.EI_Constants;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public abstract class HttpActionHandler {

    /**
     * One Logger per concrete handler class, shared by all instances through this static map.
     */
    private static Map<Class, Logger> loggerMap = new HashMap<Class,
            Logger>();
    private final ServletContext servletContext;
    private final HttpServletRequest request;
    /**
     * Not final, because setResponse can replace the response after construction.
     */
    private HttpServletResponse response;
    private ITDBResourceStore model2;
    private String ownerURL;
    private List<String> errors;

    protected void setResponse(HttpServletResponse response) {
        this.response = response;
    }

    public HttpActionHandler(ServletContext servletContext,
            HttpServletRequest request, HttpServletResponse response) {
        this.servletContext = servletContext;
        this.request = request;
        this.response = response;
    }

    /**
     * A general accessor for the ServletContext.
     * @return the servletContext
     */
    protected ServletContext getServletContext() {
        return servletContext;
    }

    /**
     * A general accessor for the HttpServletRequest.
     * @return the request
     */
    protected HttpServletRequest getRequest() {
        return request;
    }

    /**
     * A general accessor for the HttpServletResponse.
     * @return the response
     */
    protected HttpServletResponse getResponse() {
        return response;
    }

    /**
     * A general accessor for the current model (an ITDBResourceStore.)
     * @return model2
     */
    protected ITDBResourceStore getModel2() {
        if (model2 == null) {
            // Looked up from the servlet context attribute "model2" on first use. A null result is
            // looked up again on the next call.
            model2 = (ITDBResourceStore) servletContext.getAttribute("model2");
        }
        return model2;
    }

    /**
     * A general accessor for the current user (taken from request.)
     * @return the owner URL for the request.
     */
    protected String getOwnerURL() {
        // Resolved once from the request. A null result is resolved again on every call.
        if (ownerURL == null) {
            UserAccountBean ownerAccount = HttpUtil.
                    getUserAccountFromRequest(request);
            ownerURL = HttpUtil.getUserURL(ownerAccount);
        }
        return ownerURL;
    }

    protected boolean hasModelAndOwner() {
        // Either check may trigger its lookup.
        if ((getModel2() == null) || (getOwnerURL() == null)) {
            return false;
        }
        return true;
    }

    /**
     * Does nothing by default; subclasses supply the action.
     */
    public void execute() {
    }

    /**
     * Get a Logger instance for the getClass().
     * @return an org.apache.log4j.Logger.
     */
    protected Logger getLogger() {
        Class cls = getClass();
        Logger logger = loggerMap.get(cls);
        if (logger == null) {
            logger = Logger.getLogger(cls);
            loggerMap.put(cls, logger);
        }
        return logger;
    }

    protected static String getSeverUserHome() {
        return EI_Constants.serverUserHome;
    }

    public static String getServerExportFolder() {
        return EI_Constants.serverExportFolder;
    }

    public static String getServerImportFolder() {
        return EI_Constants.serverImportFolder;
    }

    /**
     * A general accessor for any errors detected. Derived classes should add Strings to
     * this List.
     * @return List of error Strings.
     */
    public List<String> getErrors() {
        // Created on first use, then the same list is returned each time.
        if (errors == null) {
            errors = new ArrayList<String>();
        }
        return errors;
    }

    /**
     * A convenience method for getErrors().add(error).
     * @param error
     */
    protected void addError(String error) {
        getErrors().add(error);
    }

    /**
     * Download a file to the user.
     * @param file
     * @throws IOException
     * @throws FileNotFoundException
     */
    protected void download(File file) throws IOException,
            FileNotFoundException {
        // A null file leaves the response untouched.
        if( file == null ) {
            return;
        }
        String filePath = file.getAbsolutePath();
        int length = 0;
        ServletOutputStream outStream =
                getResponse().getOutputStream();
        ServletContext context = getServletContext();
        String mimetype = context.getMimeType(filePath);

        // sets response content type
        if (mimetype == null) {
            // Falls back to a generic binary type when the container knows no MIME type for the
            // file.
            mimetype = "application/octet-stream";
        }
        getResponse().setContentType(mimetype);
        getResponse().setContentLength((int) file.length());

        // forces download
        String userAgent = getRequest().getHeader("user-agent");
        // Internet Explorer 8 gets private caching headers for downloads.
        if ((userAgent != null) && (userAgent.contains("MSIE 8.0"))) {
            getResponse().setHeader("Cache-Control", "private");
            getResponse().setHeader("Pragma", "cache");
        }

        String headerKey = "Content-Disposition";
        // "attachment" makes the browser save the file, under its own name in quotes.
        String headerValue = new StringBuilder().append(
                "attachment; filename=\"").append(file.getName()).append("\"").
                toString();
        getResponse().setHeader(headerKey, headerValue);

        // The file is copied to the response in 4096-byte chunks.
        byte[] byteBuffer = new byte[4096];
        DataInputStream in = new DataInputStream(new FileInputStream(file));

        // reads the file's bytes and writes them to the response stream
        while ((in != null) && ((length = in.read(byteBuffer)) != -1)) {
            outStream.write(byteBuffer, 0, length);
        }

        in.close();
        outStream.close();
    }
}
