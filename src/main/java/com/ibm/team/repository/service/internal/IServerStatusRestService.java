/*
 * Declares a modelled REST service that reports on the server, its components, individual services
 * and the database. Only getActiveServiceInfo, getServerInfo and getComponentsAndStatus carry
 * AllowProxyingToClusterNodes. The two operations that take input receive it through the nested
 * IParameterWrapper classes, each holding its value in one public field. The methods are
 * independent queries with no required call order.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.distributed.AllowProxyingToClusterNodes;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.ActiveServiceInfoDTO;
import com.ibm.team.repository.service.internal.dto.ComponentConfigDTO;
import com.ibm.team.repository.service.internal.dto.ComponentDTO;
import com.ibm.team.repository.service.internal.dto.ComponentStatusDTO;
import com.ibm.team.repository.service.internal.dto.ServerInfoDTO;
import com.ibm.team.repository.service.internal.dto.ServerStatusDTO;
import com.ibm.team.repository.service.internal.dto.StatusDTO;

public interface IServerStatusRestService extends ITeamModelledRestService {
    public ComponentDTO[] getComponents();

    public ComponentConfigDTO[] getComponentsWithServiceConfig();

    /**
     * Used to get the status of a single service during server start
     *
     * @param interfaceName
     *            The interface name of the service (ex:
     *            com.ibm.team.scm.common.internal.rest.IBaseLineRestService).
     * @return The statue of the service specified
     */
    public StatusDTO getServiceStatus(IServerStatusRestService.ParamsSingleInterfaceName interfaceName);

    public StatusDTO getDatabaseStatus();

    /**
     * Of the three annotated methods, this and getComponentsAndStatus declare
     * TeamRepositoryException, while getServerInfo declares none.
     */
    @AllowProxyingToClusterNodes
    public ActiveServiceInfoDTO getActiveServiceInfo() throws TeamRepositoryException;

    /**
     * The service names arrive packed into one string inside ParamsServiceNames rather than as
     * separate parameters, and several statuses come back as an array.
     */
    public StatusDTO[] postStatusForServices(IServerStatusRestService.ParamsServiceNames param) throws TeamRepositoryException;

    @AllowProxyingToClusterNodes
    public ServerInfoDTO getServerInfo();

    @AllowProxyingToClusterNodes
    public ComponentStatusDTO[] getComponentsAndStatus() throws TeamRepositoryException;

    public ServerStatusDTO getServerStatus();

    /**
     * Carries the interface name that getServiceStatus looks up.
     */
    public static final class ParamsSingleInterfaceName implements IParameterWrapper {
        public String interfaceName;
    }

    /**
     * Holds the service names for postStatusForServices in the jsonString field.
     */
    public static final class ParamsServiceNames implements IParameterWrapper {
        public String jsonString;
    }
}
