package com.ibm.team.jrs.service;

import com.ibm.team.process.common.IProjectArea;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This interface provides a service for processing native query requests for JRS resources.
 */
public interface IJRSQueryService {

    /**
     * @param processArea
     * @param id
     * @param req
     * @param resp
     */
    void perform_GET(IProjectArea processArea, String id, HttpServletRequest req,
        HttpServletResponse resp) throws IOException;

    /**
     * @param processArea
     * @param id
     * @param req
     * @param resp
     */
    void perform_POST(IProjectArea processArea, String id, HttpServletRequest req,
        HttpServletResponse resp) throws IOException;
}
