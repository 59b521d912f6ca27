package com.ibm.team.repository.service.internal.diagnostics;

import com.ibm.team.repository.service.internal.counters.contentservice.CounterContentService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is not part of the public API.
 * 
 * This class exists solely to redirect GET requests to
 * /repodebug/database/queryStats.
 * 
 * @deprecated 
 */
@Deprecated
public class QueryStackCollectorContentService extends CounterContentService implements IQueryStackCollectorContentService {

    @Override
    public void perform_GET(String uri, HttpServletRequest req, HttpServletResponse res) throws IOException{
        // Prefixing the context path keeps the redirect under the deployed application root, so
        // context "/app" goes to "/app/repodebug/database/queryStats". Only GET is redirected.
        res.sendRedirect(req.getContextPath() + "/repodebug/database/queryStats");
    }

}
