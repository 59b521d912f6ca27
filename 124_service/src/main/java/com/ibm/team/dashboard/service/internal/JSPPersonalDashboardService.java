/*
 * Serves GET requests by rendering the personal dashboard JSP through JspEngine, with the
 * cross-site request check switched off only for the render and put back afterwards. Activation
 * records the running instance in a static field.
 */
package com.ibm.team.dashboard.service.internal;

import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.permission.SecurityHelper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.galbenia.web.jsp.JspEngine;

public class JSPPersonalDashboardService extends TeamRawService implements IJSPPersonalDashboardService
{

    static volatile JSPPersonalDashboardService instance;
    
    public void perform_GET(String pathInfo, HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        try
        {
            // The returned previous setting is kept so the finally block can restore it even when
            // rendering throws.
            Boolean didWrapStream = SecurityHelper.setCouldBeSCRFAttack(false); // Don't check for SCRF attack
            try
            {
                JspEngine.service(req, resp, "/WEB-INF/dashboards/PersonalDashboard.jsp");
            }
            finally
            {
                SecurityHelper.setCouldBeSCRFAttack(didWrapStream);
            }
        }
        catch (ServletException e)
        {
            // ServletException is not in this method's throws clause, so it is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void activate()
    {
        super.activate();
        instance = this;
    }
}
