/*
 * Each perform_ method calls resolve on every request, so no tool service is cached and the class
 * keeps no state of its own. The URI, request and response are passed on unchanged, prefix
 * included.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.service.IJRSAssignTeamService;
import com.ibm.team.jrs.service.IJRSInspectSpecialService;
import com.ibm.team.jrs.service.IJRSToolsService;
import com.ibm.team.jrs.service.IMultiHttpHeadService;
import com.ibm.team.jrs.service.IToolsService;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implementation of the IJRSToolsService. It delegates each request to the
 * tool service matching the start of the request URI, and falls back to the
 * default handling when no tool matches.
 */
public class JRSToolsService extends TeamRawService implements IJRSToolsService {

    /**
     * A URI matches only when it begins with the exact prefix text, so "assign-team/x" goes to the
     * assign-team tool. These fields are public static and not final, so changing one changes
     * routing everywhere.
     */
    public static String INSPECT_SPECIAL = "inspect-special";
    public static String ASSIGN_TEAM = "assign-team";
    public static String MULTI_HEAD = "multiple-http-head";

	@Override
    public void perform_DELETE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        IToolsService service = resolve(uri);
        if (service != null)
            service.perform_DELETE(uri, request, response);
        else
            super.perform_DELETE(uri, request, response);
    }

    @Override
    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        IToolsService service = resolve(uri);
        if (service != null)
            service.perform_GET(uri, request, response);
        else
            super.perform_GET(uri, request, response);
    }

    @Override
    public void perform_HEAD(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        IToolsService service = resolve(uri);
        if (service != null)
            service.perform_HEAD(uri, request, response);
        else
            super.perform_HEAD(uri, request, response);
    }

    @Override
    public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        IToolsService service = resolve(uri);
        if (service != null)
            service.perform_POST(uri, request, response);
        else
            super.perform_POST(uri, request, response);
    }

    @Override
    public void perform_PUT(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        IToolsService service = resolve(uri);
        if (service != null)
            service.perform_PUT(uri, request, response);
        else
            super.perform_PUT(uri, request, response);
    }

    /**
     * Checks the prefixes in a fixed order and returns the first match. A URI matching none gives
     * null, which sends the caller to the superclass handling. The looked-up service is cast to
     * IToolsService.
     */
    private IToolsService resolve(String uri) {
        if (uri.startsWith(INSPECT_SPECIAL))
            return (IToolsService) getService(IJRSInspectSpecialService.class);
        if (uri.startsWith(ASSIGN_TEAM))
            return (IToolsService) getService(IJRSAssignTeamService.class);
        if (uri.startsWith(MULTI_HEAD))
            return (IToolsService) getService(IMultiHttpHeadService.class);
        return null;
    }
}
