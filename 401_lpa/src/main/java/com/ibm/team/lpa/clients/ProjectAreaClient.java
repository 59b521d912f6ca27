package com.ibm.team.lpa.clients;

import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.client.methods.JfsGet;
import com.ibm.team.lpa.common.CommonContextUtil;
import com.ibm.team.lpa.common.http.client.cache.ChangeEventMonitor;
import com.ibm.team.lpa.common.internal.nls.Messages;
import com.ibm.team.lpa.common.util.NLS;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.protocol.HttpContext;

public class ProjectAreaClient {

    private static final String NLS_INVALID_URI = "ProjectAreaClient.InvalidUri"; //$NON-NLS-1$

    /**
     * Gets the project areas which match the specified URL
     * 
     * @param projectAreasUrl
     *            the URL of the list of project areas
     * @param context
     *            the context
     * @return the project areas
     * @throws IOException
     */
    public ProjectAreas getProjectAreas(String projectAreasUrl, HttpContext context) throws IOException {
        return getProjectAreas(projectAreasUrl, context, true);
    }
    
    /**
     * Gets the project areas which match the specified URL
     * 
     * @param projectAreasUrl
     *            the URL of the list of project areas
     * @param context
     *            the context
     * @param refreshChangeEventMonitor
     *            flag indicating whether or not to refresh the change event
     *            monitor before issuing the request.
     * @return the project areas
     * @throws IOException
     */
    public ProjectAreas getProjectAreas(String projectAreasUrl, HttpContext context, boolean refreshChangeEventMonitor) throws IOException {
        try {
            if (refreshChangeEventMonitor) {
                ChangeEventMonitor changeEventMonitor = ChangeEventMonitor.get();
                if (changeEventMonitor != null) {
                    changeEventMonitor.refresh();
                }
            }
                          
            JfsGet get = new JfsGet(projectAreasUrl, "application/xml");
            return CommonContextUtil.getHttpClient(context).execute(get, new ProcessResponseHandler<ProjectAreas>(
                    get), CommonContextUtil.getAdminContext(context));
        } catch (URISyntaxException e) {
            throw new HttpInternalServerErrorException(NLS.bind(Messages
                .getServerString(NLS_INVALID_URI), projectAreasUrl), e);
        }
    }

    /**
     * Gets the project area at the specified URL
     * 
     * @param projectAreaUrl
     *            the URL of the project area
     * @param context
     *            the context
     * @return the project area
     * @throws IOException
     */
    public ProjectArea getProjectArea(String projectAreaUrl, HttpContext context) throws IOException {
        try {
            JfsGet get = new JfsGet(projectAreaUrl, "application/xml");
            return CommonContextUtil.getHttpClient(context).execute(get, new ProcessResponseHandler<ProjectArea>(
                    get), CommonContextUtil.getAdminContext(context));
        } catch (URISyntaxException e) {
            throw new HttpInternalServerErrorException(NLS.bind(Messages
                .getServerString(NLS_INVALID_URI), projectAreaUrl), e);
        }
    }
}
