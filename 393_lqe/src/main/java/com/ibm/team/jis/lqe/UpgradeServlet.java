/*
 * Reports upgrade status as JSON over GET: it takes the upgrade controller and the application
 * state from servlet context attributes, adds the state's name to the status object that
 * UpgradeUtil builds, and writes that object with a 200 response.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.core.common.http.HttpConstants;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeController;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeUtil;
import com.ibm.team.jis.lqe.util.Constants;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * This servlet exposes a means of providing status of upgrade tasks
 */
public class UpgradeServlet extends AbstractServlet {
    private static final long serialVersionUID = 1L;

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        try {
            UpgradeController upgrade = (UpgradeController) getServletContext().getAttribute(
                    "lqe.upgradeController"); //$NON-NLS-1$
            JSONObject status = UpgradeUtil.getUpgradeStatus(upgrade);
            Constants.AppState appState = (Constants.AppState) getServletContext().getAttribute("lqe.appState"); //$NON-NLS-1$
            // The appState attribute must be set before this runs; a null value makes name() throw
            // NullPointerException, which is not caught here.
            status.put("appState", appState.name()); //$NON-NLS-1$
            response.setStatus(HttpServletResponse.SC_OK);
            response.setContentType(ContentType.APPLICATION_JSON.toString());
            status.write(response.getWriter());
            response.flushBuffer();
        } catch (JSONException e) {
            // JSON errors raised while building or writing the body are rethrown as IOException,
            // which doGet already declares.
            throw new IOException(e);
        }
    }

    @Override
    protected String[] getAllowedMethods() {
        // GET is the only method this servlet lists as allowed.
        return new String[] { HttpConstants.HttpMethod.GET.name() };
    }
}
