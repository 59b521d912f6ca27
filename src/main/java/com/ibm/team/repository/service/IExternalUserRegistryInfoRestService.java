package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.ResultSetDTO;

public interface IExternalUserRegistryInfoRestService extends ITeamModelledRestService {
    
    /**
     * Request parameters for getContributors. pageNum is an Integer so that it can be null. Null
     * selects the type-ahead view, and any value selects the comprehensive paged view.
     */
    public final class ParmsGetUsers implements IParameterWrapper {
        public Integer pageNum;
        public Integer pageSize;
        public boolean hideArchivedUsers;
        public String  userIdSearchTerm;
        public String  sortBy;
        public String  sortOrder;
    }
    
    /**
     * Request parameters for getUsersInGroup. startIdx and pageSize are Integers and can be null,
     * unlike the primitive includeArchivedInfo.
     */
    public final class ParmsGetUsersInGroup implements IParameterWrapper {
        public Integer startIdx;
        public Integer pageSize;
        public String  groupName;
        public boolean includeArchivedInfo;
    }
    
    /**
     * Returns list of users for given group
     */
    public ResultSetDTO getUsersInGroup(ParmsGetUsersInGroup parameters)
    throws TeamRepositoryException;
    
    /**
     * Returns maps of users for given type ahead search
     * 
     *  No pageNum specified -> give a type-ahead view: empty searchTerm returns default number of users
     *  pageNum specified -> give a comprehensive view
     * 
     */
    public ResultSetDTO getContributors(ParmsGetUsers parameters)
    throws TeamRepositoryException;
    
    /**
     * Returns list of group names
     * @throws TeamRepositoryException
     */
    public String[] getApplicationGroups()
    throws TeamRepositoryException;
}
