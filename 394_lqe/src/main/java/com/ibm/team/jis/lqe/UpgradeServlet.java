/*
 * Drives a data upgrade over HTTP. POST starts an upgrade when the stored data version requires
 * one. GET reports the status of the controller most recently started. PUT initializes the
 * application once no upgrade is pending. Data and application versions are read from servlet
 * context attributes. Starting is serialized on a static lock, and the started controller is kept
 * in an instance field so that later GETs can report on it.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.config.IVersion;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeController;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeUtil;
import com.ibm.team.jis.lqe.maintenance.upgrade.VersionUtil;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.Constants;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UpgradeServlet extends AbstractServlet {

    /**
     * The lock is static and so shared by every instance, while the upgrade field it guards
     * belongs to each servlet instance.
     */
    private static final Object lock = new Object();
    private static final long serialVersionUID = 1L;
    /**
     * Set only after a start call returns without an exception; until then it stays null.
     */
    private UpgradeController upgrade = null;

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {     
        // send the upgrade status back to the user
        JSONObject status = UpgradeUtil.getUpgradeStatus(upgrade);
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType("text/json");
        response.getWriter().write(status.toString(false));
        response.flushBuffer();
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {

        final ServletContext sc = this.getServletContext();

        IVersion dataVersion = (IVersion)sc.getAttribute("lqe.version.config");
        IVersion appVersion = (IVersion)sc.getAttribute("lqe.appVersion");
        
        // Check for a real upgrade first
        if(VersionUtil.requiresUpgrade(dataVersion)) {
            // Holding the lock across the check and the start keeps two concurrent POSTs from both
            // starting an upgrade.
            synchronized (lock) {
                // If upgrade isn't null, then an upgrade is in progress, complete,
                // or failed.  We only allow one attempt to be active unless the previous
                // attempt failed.
                if(upgrade != null && upgrade.getStatus().getError() == null) {
                    sendResponse(HttpServletResponse.SC_BAD_REQUEST, Messages.getClientString(
                            "UpgradServlet.notfailed", request), response);
                    return;
                }

                // This local shadows the field, and the field is assigned only after start
                // succeeds, so a failed start leaves the previous controller in place.
                final UpgradeController upgrade = new UpgradeController();
                Properties props = null;
                try {
                    props = UpgradeUtil.loadUpgradeProperties(sc.getContextPath());
                    upgrade.start(dataVersion, appVersion, props, new UpgradeAccessor(sc));
                    this.upgrade = upgrade;
                } catch(Exception e) {
                    // Any failure while loading properties or starting the upgrade becomes a 500
                    // response carrying the exception message, which may be null.
                    sendResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage(), response);
                    return;
                }
            }
            // 202 Accepted, with Location pointing back at this URL, tells the client to poll it
            // with GET for progress.
            response.addHeader("Location", request.getRequestURL().toString());
            response.setStatus(HttpServletResponse.SC_ACCEPTED);
            response.flushBuffer();
            return;
        }
        // Bad request, there is no upgrade needed.
        sendResponse(HttpServletResponse.SC_BAD_REQUEST, Messages.getClientString(
                "UpgradServlet.notneeded", request), response);
    }

    /**
     * Prints the message to standard output, then writes {"error": message} as JSON with the given
     * status and flushes the response.
     */
    private void sendResponse(int status, String message,
            HttpServletResponse response)
        throws IOException {
        System.out.println(message);
        response.setStatus(status);
        response.setContentType("text/json");
        JSONObject errObj = new JSONObject();
        errObj.put("error", message);
        response.getWriter().write(errObj.toString(false));
        response.flushBuffer();
    }

    @Override
    public void doPut(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        
        ServletContext sc = this.getServletContext();
        try {
            IVersion dataVersion = (IVersion)sc.getAttribute("lqe.version.config");
            // PUT is refused while an upgrade is still required, so initialization can only follow
            // a completed upgrade or a case where none was needed.
            if(VersionUtil.requiresUpgrade(dataVersion)) {
                sendResponse(HttpServletResponse.SC_BAD_REQUEST, 
                        Messages.getClientString("UpgradServlet.invalidUpgrade", request), response);
            } else {
                // No upgrade pending, so initialize the application.
                AppInitializer.initialize(sc);
                response.setStatus(HttpServletResponse.SC_OK);
            }
        } catch (Exception e) {
            // Any exception from the version check or from initialization marks the application
            // state as INIT_FAILED before the 500 response is sent.
            sc.setAttribute("lqe.appState", Constants.AppState.INIT_FAILED);
            sendResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage(), response);
        }
    }

    @Override
    protected String[] getAllowedMethods() {

        return new String[] {"GET", "POST", "PUT" };
    }
}
