/*
 * Sends the server's mode string to the web UI under the key "mode", read from the server
 * description service on each call; it is the same string HidePagesWebUIInitializationDataService
 * compares against APPLICATION.
 */
package com.ibm.team.repository.service.internal.webuiInitializer;

import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IWebUIInitializer;

/**
 * Returns information about the server such as its mode.
 */
public class ServerInfoInitializer extends AbstractService implements IWebUIInitializer
{
    private static final String MODE = "mode"; //$NON-NLS-1$
    
    @Override
    public JSONObject getInitializationData()
    {
        JSONObject serverInfo = new JSONObject();
        // The mode is put exactly as the service returns it, with no check or default.
        serverInfo.put(MODE, getServerMode());
        return serverInfo;
    }
    
    private String getServerMode()
    {
        IServerDescriptionService serverDescriptionRestService = super.getService(IServerDescriptionService.class);
        String mode = serverDescriptionRestService.getServerModeString();
        return mode;
    }
}
