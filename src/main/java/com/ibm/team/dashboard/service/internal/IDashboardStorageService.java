package com.ibm.team.dashboard.service.internal;

import com.ibm.team.dashboard.service.internal.jfs.DashboardResource;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamRestService;

import java.util.List;

import org.apache.http.Header;

/**
 * Internal access to all dashboards.
 */
public interface IDashboardStorageService extends ITeamRestService {
    /**
     * Returns the specified dashboard resource, taking the given request headers into account.
     */
    DashboardResource getDashboard(String dashboardID, List<Header> headers)
        throws TeamRepositoryException;
}
