/*
 * Exposes the server mode and the read-only-mode locks as a REST resource under /serverMode. Each
 * endpoint looks up the mode, lock or message service through getService on every call. The
 * add-lock and remove-lock endpoints are restricted by JazzAdminsGuard, and after changing the
 * lock set they signal a state change through the message service.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.juno.server.annotation.Attr;
import com.ibm.juno.server.annotation.Content;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IReadOnlyModeMessageService;
import com.ibm.team.repository.service.IReadOnlyModeService;
import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.JazzDefaultRestResource;
import com.ibm.team.repository.service.rest.JazzAdminsGuard;

/**
 * With allowMethodParam set to "*", a client can choose any HTTP method through a method query
 * parameter, which is what the OPTIONS link in the HTML view uses.
 */
@RestResource(
        path = "/serverMode",
        properties={
            @Property(name="RestServlet.allowMethodParam", value="*"),
            @Property(name="HtmlSerializer.title", value="Server Mode API"),
            @Property(name="HtmlDocSerializer.links", value="{options:'?method=OPTIONS'}")
        })

public class ServerModeRestService extends JazzDefaultRestResource implements IServerModeRestService {
    private static final long serialVersionUID = 1L;

    // This is the response body for the root GET, holding the mode string and the current lock
    // identifiers in public fields.
    public static class ServerMode {
        public String serverType;
        public String[] readOnlyModeLocks;

        public ServerMode(String serverType, String[] readOnlyModeLocks) {
            this.serverType = serverType;
            this.readOnlyModeLocks = readOnlyModeLocks;
        }
    }

    @RestMethod(name="GET", path="/")
    public ServerMode getServerMode() throws TeamRepositoryException {
        // The mode and the locks are read in two separate service calls, so the pair is not taken
        // as one snapshot.
        String serverType = getServerModeService().getServerModeString();
        String[] readOnlyModeLocks = getReadOnlyModeService().getLocks();
        return new ServerMode(serverType, readOnlyModeLocks);
    }

    @RestMethod(name="GET", path="/serverType")
    public String getServerType() {
        return getServerModeService().getServerModeString();
    }

    @RestMethod(name="GET", path="/readOnlyModeLocks")
    public String[] getReadOnlyModeLocks() throws TeamRepositoryException{
        return getReadOnlyModeService().getLocks();
    }

    @RestMethod(name="POST", path="/readOnlyModeLocks", guards=JazzAdminsGuard.class)
    public String addReadOnlyModeLock(@Content String lockId) throws TeamRepositoryException {
        getReadOnlyModeService().addLock(lockId, null);
        getReadOnlyModeMessageService().signalStateChange();
        return "OK"; //$NON-NLS-1$//
    }

    @RestMethod(name="DELETE", path="/readOnlyModeLocks/{lockId}", guards=JazzAdminsGuard.class)
    public String remoteReadOnlyModeLock(@Attr String lockId) throws TeamRepositoryException {
        getReadOnlyModeService().removeLock(lockId);
        getReadOnlyModeMessageService().signalStateChange();
        return "OK"; //$NON-NLS-1$
    }

    private IServerModeService getServerModeService() {
        return getService(IServerModeService.class);
    }

    private IReadOnlyModeService getReadOnlyModeService() {
        return getService(IReadOnlyModeService.class);
    }

    private IReadOnlyModeMessageService getReadOnlyModeMessageService() {
        return getService(IReadOnlyModeMessageService.class);
    }

}
