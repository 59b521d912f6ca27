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
public class QueryStatisticsCounterContentService extends CounterContentService implements IQueryStatisticsCounterContentService {

    @Override
    public void perform_GET(String uri, HttpServletRequest req, HttpServletResponse res) throws IOException {
        // The target is built from the request's context path, so the redirect works under any
        // deployment root. Other HTTP methods keep the inherited behaviour.
        res.sendRedirect(req.getContextPath() + "/repodebug/database/queryStats");
    }

}
