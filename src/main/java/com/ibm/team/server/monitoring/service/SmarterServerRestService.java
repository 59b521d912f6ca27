package com.ibm.team.server.monitoring.service;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.UnacceptableMediaException;
import com.ibm.team.repository.common.transport.UriUtil;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.server.monitoring.management.ResourceMonitorMBean;
import com.ibm.team.server.monitoring.util.ObjectNameUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.Set;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.Query;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.StringValueExp;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Admin-only REST endpoints: "dumps" streams or deletes dump files under the working directory,
 * and "monitors" reports monitor MBeans and their attributes as JSON.
 */
public class SmarterServerRestService extends TeamRawService implements ISmarterServerRestService {
    /**
     * Read once at class load, so changing user.dir later does not move where dumps are looked up.
     */
    private static final String USER_DIR = System.getProperty("user.dir"); //$NON-NLS-1$
    // Marker line that ends a dump file.
    private static final String END_OF_DUMP = "END OF DUMP"; //$NON-NLS-1$

	@Override
	public void perform_HEAD(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
	    // Every verb checks admin rights first; on failure the 401 status is already set, so only
	    // returning is left.
	    if (!assertJazzAdmins(response, "Head request on {0}.", uri)) { //$NON-NLS-1$
	        return;
	    }
	    if (uri.equals("dumps")) {
	        locateDumpFile(request, response);
	    } else {
	        super.perform_HEAD(uri, request, response);
	    }
	}

    /*
     * Locates a dump file.  If the dump file cannot be found it will send a 404 to the client with a not found message.
     * If the dump file is found then it will return the dump file.
     */
    private File locateDumpFile(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // A missing parameter has already produced a 400, so null is returned without sending a
        // second error.
        String file = assertFileParameter(request, response);
        if (file != null) {
            String filePath = getDumpFile(file);
            File dumpFile = filePath == null ? null : new File(filePath);
            if (dumpFile != null && dumpFile.exists()) {
                return dumpFile;
            } else {
                response.sendError(404, new StringBuilder("Dump file: ").append(file).append(" could not be found").toString()); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        return null;
    }

	@Override
	public void perform_GET(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
	    if (!assertJazzAdmins(response, "GET request on {0}.", uri)) { //$NON-NLS-1$
	        return;
	    }
	    if (uri.equals("dumps")) {
	        File dumpFile = locateDumpFile(request, response);
	        if (dumpFile != null) {
	            // The dump file may still be growing, so keep reading it until the end marker line has been sent.
	            response.setContentType("application/octet-stream"); //$NON-NLS-1$
	            // getName drops directories, so the suggested download name is only the last path
	            // segment.
	            response.setHeader("Content-Disposition", new StringBuilder("attachment;filename=").append(dumpFile.getName()).toString());  //$NON-NLS-1$ //$NON-NLS-2$
	            FileInputStream fin = new FileInputStream(dumpFile);
	            BufferedInputStream bis = new BufferedInputStream(fin);
	            BufferedReader br = new BufferedReader(new InputStreamReader(bis));
	            OutputStream os = response.getOutputStream();
	            // The reader and the writer both use the platform default charset.
	            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));
	            boolean lastline = false;
	            // The loop ends only once a line holding END_OF_DUMP has been read; a file without
	            // it keeps the request polling.
	            while (!lastline) {
	                String line = br.readLine();
	                if (line != null) {
	                    // The marker may appear anywhere in the line, and that line is still
	                    // written before the loop stops.
	                    if (line.contains(END_OF_DUMP)) {
	                        lastline = true;
	                    }
	                    bw.write(line);
	                    bw.newLine();
	                    // Flushing each line lets the client receive data while the dump is still
	                    // being produced.
	                    bw.flush();
	                } else {
	                    // A null line means the current end of file; waiting 500 ms gives the
	                    // writer time to append more.
	                    try {
	                        Thread.sleep(500);
	                    } catch (InterruptedException e) {
	                        // Do nothing
	                    }
	                }
	            }
	            // The response side is closed before the file readers.
	            bw.flush();
	            bw.close();
	            os.flush();
	            os.close();
	            br.close();
	            bis.close();
	            fin.close();
	        }
        } else if (uri.equals("") || uri.equals("monitors") ) { //$NON-NLS-1$ //$NON-NLS-2$
            // Display a list of monitors - json
            getAllMonitorsInfo(request, response);
		} else {
    		// "monitors/Heap/Used" splits into ["monitors", "Heap", "Used"]; segments beyond the
    		// third are ignored.
    		String[] segments = uri.split("/"); //$NON-NLS-1$
    		if (segments[0].equals("monitors") && //$NON-NLS-1$
    				segments.length > 1) {
    			// Display the properties for a monitor - json
    			String monitorName = segments[1];
                String propertyName = null;
    			if (segments.length > 2) {
    				// Display the value of a property of a monitor - json
                    propertyName = segments[2];
    			}
    			getMonitorInfo(monitorName, propertyName, request, response);
			} else {
				super.perform_GET(uri, request, response);
			}
		}
	}

    /**
     * Build the path of the dump file inside the user directory.
     *
     * @param file Name of the file to retrieve
     * @return the path, or null when it cannot be built or lies outside the user directory
     */
    private String getDumpFile(String file) {
        // Any failure, including an IOException from getCanonicalPath, is reported to the caller
        // as not found.
        try {
            File dir = new File(USER_DIR);
            File dumpFile = new File(dir, file);
            // Canonical paths resolve ".." and links; with USER_DIR /srv/app, "../etc/x" becomes
            // /srv/etc/x and is rejected. The added separator also rejects /srv/app2 and the
            // directory itself.
            if (!dumpFile.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                return null;
            }
            return dumpFile.toString();
        } catch (Exception e) {
        }
        return null;
    }

    private String assertFileParameter(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String file = request.getParameter("file"); //$NON-NLS-1$
        if (file == null) {
            response.sendError(400, "Invalid request.  The url requires a file parameter");    //$NON-NLS-1$
        }
        return file;
    }

    @Override
    public void perform_DELETE(String uri, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        if (!assertJazzAdmins(response, "Delete request on {0}.", uri)) { //$NON-NLS-1$
            return;
        }

        if (uri.equals("dumps")) { //$NON-NLS-1$
            File dumpFile = locateDumpFile(request, response);
            if (dumpFile != null) {
                // A successful delete sends no body and leaves the default status.
                if (!dumpFile.delete()) {
                    response.sendError(500, new StringBuilder("Could not delete dump file: ").append(dumpFile.getName()).toString()); //$NON-NLS-1$
                }
            }
        } else {
            super.perform_DELETE(uri, request, response);
        }
    }

	/**
	 * Write out a 404 to the client.  Signifies the monitor can not be found in jazz
	 * @param response
	 * @param name monitor name
	 * @throws IOException 
	 */
	private void writeMonitorNotFound(HttpServletResponse response, String name) throws IOException {
		writeException(response, MessageFormat.format("Monitor not found: \"{0}\"", name), HttpServletResponse.SC_NOT_FOUND);
	}

	/**
	 * Write out a 404 to the client.  Signifies the attribute being queried from a monitor can not be found in jazz
	 * @param response
	 * @param name attribute name
	 * @throws IOException 
	 */
	private void writeAttributeNotFound(HttpServletResponse response, String name) throws IOException {
		writeException(response, MessageFormat.format("Attribute not found: \"{0}\"", name), HttpServletResponse.SC_NOT_FOUND);
    }

	/**
	 * Get information about a monitor or property of the monitor.
	 *
	 * @param monitorName
	 * @param propertyName
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	private void getMonitorInfo(String monitorName, String propertyName,
			HttpServletRequest request, HttpServletResponse response) throws IOException {

        Object resObj = null;
		try {
			ObjectName monitorBeanName = constructBeanName(monitorName);
			if (propertyName == null) {
                JSONObject monitorProps = new JSONObject();
                monitorProps.put("monitor", monitorName);
                JSONArray properties = new JSONArray();
                monitorProps.put("properties", properties);
                MBeanServer server = getMBeanServer();
                MBeanInfo beanInfo = server.getMBeanInfo(monitorBeanName);
                // Each attribute is read one by one; any failure here, even
                // AttributeNotFoundException, falls through to the 500 handler.
                for (MBeanAttributeInfo info : beanInfo.getAttributes()) {
                     properties.add(toProperty(monitorBeanName, info.getName()));
                }
                resObj = monitorProps;
			} else {
				JSONObject property;
				try {
					// Only in the single-property case does an unknown attribute map to 404.
					property = toProperty(monitorBeanName, propertyName);
				} catch (AttributeNotFoundException e) {
					writeAttributeNotFound(response, propertyName);
					return;
				}
				property.put("monitor", monitorName);
				resObj = property;
			}
			sendResponse(response, resObj, HttpServletResponse.SC_OK,
					HttpUtil.MediaType.JSON);
		} catch (InstanceNotFoundException e) {
			writeMonitorNotFound(response, monitorName);
		} catch (Exception ex) {
			writeException(response, ex.getLocalizedMessage(),
					HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

    /**
     * Get information about a property of a monitor.
     *
     * @param monitorBeanName
     * @param propertyName
     * @throws AttributeNotFoundException
     * @throws InstanceNotFoundException
     * @throws MBeanException
     * @throws ReflectionException
     * @throws MalformedObjectNameException
     * @throws IntrospectionException
     * @throws NullPointerException
     */
	private JSONObject toProperty(ObjectName monitorBeanName,
			String propertyName) throws AttributeNotFoundException,
			InstanceNotFoundException, MBeanException, ReflectionException,
			MalformedObjectNameException, IntrospectionException,
			NullPointerException {
		Object obj = getMBeanServer().getAttribute(monitorBeanName,
				propertyName);
        JSONObject property = new JSONObject();
        property.put("property", propertyName);
        // A null attribute value is sent as the text "null".
        property.put("value", obj == null ? "null" : obj.toString());
        // getType may return null when no attribute name matches.
        property.put("type", getType(monitorBeanName, propertyName));
		return property;
	}
	/**
	 * Lookup up the type of a property of a monitor.
	 * @param beanName
	 * @param propertyName
	 * @throws MalformedObjectNameException
	 * @throws NullPointerException
	 * @throws IntrospectionException
	 * @throws InstanceNotFoundException
	 * @throws ReflectionException
	 */
	private String getType(ObjectName beanName, String propertyName) throws MalformedObjectNameException, NullPointerException, IntrospectionException, InstanceNotFoundException, ReflectionException {
		MBeanInfo info = getMBeanServer().getMBeanInfo(beanName);
		for (MBeanAttributeInfo attInfo : info.getAttributes()) {
			// Names are compared ignoring case, while getAttribute needs the exact name, so the
			// first case-insensitive match decides the type.
			if (attInfo.getName().toLowerCase().equals(propertyName.toLowerCase())) {
				return attInfo.getType();
			}
		}
		return null;
	}

    /**
     * Get info about all of the monitors
     *
     * @param request
     * @param response
     * @throws IOException
     */
    private void getAllMonitorsInfo(HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        JSONArray array = new JSONArray();
        try {
            Set<ObjectName> names = queryMonitorBeans();
			for (ObjectName name : names) {
				// The monitor name is the "type" key, matching the "type=%s" form that
				// constructBeanName builds.
				String monitorName = name.getKeyProperty("type");
                JSONObject monitor = new JSONObject();
                // Trimming avoids a double slash when the request URL ends in "/".
                String monitorUrl = HttpUtil.trimTrailingSlash(request.getRequestURL().toString()) + "/monitors/"
                    + UriUtil.encode(monitorName);
                monitor.put("name", monitorName);
                monitor.put("url", monitorUrl);
				MBeanInfo info = getMBeanServer().getMBeanInfo(name);
                JSONArray props = new JSONArray();
                monitor.put("properties", props);
                for (MBeanAttributeInfo attInfo : info.getAttributes()) {
                    JSONObject jObj = new JSONObject();
                    String propertyName = attInfo.getName();
                    jObj.put("name", propertyName);
                    jObj.put("type", attInfo.getType());
                    jObj.put("url", monitorUrl + "/" + UriUtil.encode(propertyName));
                    props.add(jObj);
                }
                array.add(monitor);
			}
            // The Accept check runs after the body is built; an unacceptable type is caught below
            // and answered with a 500.
            checkAcceptableContentType(request, response, HttpUtil.MediaType.JSON);
		    sendResponse(response, array, HttpServletResponse.SC_OK,
				HttpUtil.MediaType.JSON);
		} catch (Exception ex) {
		    writeException(response,
				"Error occurred fetching monitor names.  Message: "
						+ ex.getMessage(), 
				HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
    }

    /**
     * Returns the first Accept entry equal to an acceptable type; a missing header counts as JSON.
     */
    private String checkAcceptableContentType(HttpServletRequest request,
			HttpServletResponse response, HttpUtil.MediaType... acceptableTypes)
			throws UnacceptableMediaException {
		String types = request.getHeader("Accept");
		if (types == null) {
			types = HttpUtil.MediaType.JSON.toString();
		}
		// Entries are compared exactly without trimming, and parameters after ';' are dropped, so
		// "application/json;q=0.9" matches.
		for (String type : types.split(",")) {
			String parts[] = type.split(";");
			for (HttpUtil.MediaType mType : acceptableTypes) {
				if (mType.toString().equals(parts[0])) {
					return parts[0];
				}
			}
		}
		throw new UnacceptableMediaException();
   }

    private void sendResponse(HttpServletResponse response, Object body,
            int statusCode, HttpUtil.MediaType type) throws IOException {
        response.setStatus(statusCode);
        PrintWriter writer = response.getWriter();
        writer.write(body.toString());
        response.setContentType(type.toString());
        writer.flush();
        // Closing the writer commits the response, so nothing can be added afterwards.
        writer.close();
    }

    private void writeException(HttpServletResponse response, String message, int statusCode)
            throws IOException {
        sendResponse(response, message, statusCode, HttpUtil.MediaType.TEXT_PLAIN);
    }

    private Set<ObjectName> queryMonitorBeans() throws URISyntaxException, MalformedObjectNameException {
        // Only beans whose class is a ResourceMonitorMBean are kept from every bean in the
        // monitoring domain.
        QueryExp query = Query.isInstanceOf(new StringValueExp(ResourceMonitorMBean.class.getName()));
        return getMBeanServer().queryNames(new ObjectName(ObjectNameUtils.getDomain() + ":*"), query);
    }

    private MBeanServer getMBeanServer() {
        return ManagementFactory.getPlatformMBeanServer();
    }

    private ObjectName constructBeanName(String monitorName) throws MalformedObjectNameException, NullPointerException {
        return ObjectNameUtils.toLocalObjectName(String.format("type=%s", monitorName));
    }

    private IPermissionService permissionService() {
        return getService(IPermissionService.class);
    }
	/**
	 * Verifies the user is a jazz admin.
	 * @param response
	 * @param auditMessage
	 * @param args
	 * @return true when the user is a jazz admin, otherwise returns false and sends a 401 to the client
	 */
	private boolean assertJazzAdmins(HttpServletResponse response, String auditMessage, Object... args) {
        try {
            // Throws PermissionDeniedException for non-admins; the audit message is formatted with
            // args.
            permissionService().auditJazzAdmins(getClass().getSimpleName(), auditMessage, args);
            return true;
        } catch (PermissionDeniedException e) {
            // Only the status is set and no body is written, so callers must stop after a false
            // result.
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        }
        return false;
    }

    interface IObjectNameFilter {
        boolean allow(ObjectName name);
    }
}
