/*
 * Serves a server identifier that is created once and then reused. Java callers get it from
 * getServerId, and HTTP GET clients get it as plain text from perform_GET. getServerId keeps the
 * identifier in a named value holder from the distributed operation service, so every caller of
 * that holder sees the same string.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.distributed.SerializeableSerializer;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerIdentityRestService extends TeamRawService implements IServerIdentityRestService, ILocalServerIdentityService {
    
    // ======================================================================
    // Public methods - REST interface
    // ======================================================================

    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        try {
            // The identifier is resolved before any header or status is written, so a failure can
            // still be reported through serializeError with a 500 status.
            String serverId = getServerId();
            ServerHttpUtil.setContentType(HttpUtil.MediaType.TEXT_PLAIN, HttpUtil.CharsetEncoding.UTF8, response);
            response.setStatus(HttpServletResponse.SC_OK);
            response.getWriter().append(serverId);
            response.flushBuffer();
        } catch (TeamRepositoryException e) {
            ServerHttpUtil.serializeError(request, response, getRepositoryURL(), e, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }

    }

    
    // ======================================================================
    // Public methods - Java API
    // ======================================================================

    public String getServerId() throws TeamRepositoryException {
        IDistributedOperationService service = getService(IDistributedOperationService.class);
        // The key is this class's fully qualified name plus ".serverId", so any lookup with that
        // name reaches the same holder; the serializer uses this class's loader.
        IDistributedOperationService.IDistributedValue<String> valueHolder = 
            service.getValueHolder(ServerIdentityRestService.class.getName() + ".serverId",  //$NON-NLS-1$
                                   new SerializeableSerializer(getClass().getClassLoader()));
        String id = valueHolder.get();
        // While no identifier exists, a new UUID is proposed and compareAndSet stores it only if
        // the holder is still null; if another caller got there first, its value is read back, so
        // all callers return one identifier.
        while (id == null) {
            id = UUID.generate().getUuidValue();
            boolean success = valueHolder.compareAndSet(null, id);
            if (!success) 
                id = valueHolder.get();
        }
        return id;
    }

}
