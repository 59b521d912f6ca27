/*
 * Declares request handlers that list, add, delete and fetch role assignments of a process area,
 * each reading the servlet request and writing its result to the response.
 */
package com.ibm.team.jrs.service;

import com.ibm.team.jrs.service.internal.util.Stylesheet;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This service defines an interface for a servlet that manages role assignments.
 *
 */
public interface IJRSRoleAssignmentService {

    /**
     * Writes all role assignments of the given process area to the response; isLenient is passed
     * through to the implementation.
     */
    void getListOfRoleAssignmentsForProcessArea(HttpServletRequest req, HttpServletResponse resp,
            IProcessArea processArea, boolean isLenient) throws TeamRepositoryException, IOException;

    void addRoleAssignmentToProcessArea(HttpServletRequest req, HttpServletResponse resp,
            IProcessArea processArea) throws TeamRepositoryException, IOException;

    /**
     * id names the single role assignment to remove from the process area.
     */
    void deleteRoleAssignmentFromProcessArea(String id, HttpServletRequest req,
            HttpServletResponse resp, IProcessArea processArea)
            throws TeamRepositoryException, IOException;

    /**
     * Writes one role assignment, chosen by id, to the response; the stylesheet and isLenient are
     * supplied by the caller.
     */
    void getSpecificRoleAssignmentFromProcessArea(String id, HttpServletRequest req,
            HttpServletResponse resp, Stylesheet stylesheet, IProcessArea processArea, boolean isLenient)
            throws TeamRepositoryException, IOException;

}
