/*
 * Routes GET requests by their URI. A URI ending in "findReport" checks the user's authorization,
 * records whether the user is an admin and forwards to the find-report JSP. A URI containing
 * "reports/thumb" writes a PNG thumbnail. Any other URI forwards to the landing JSP, unless it has
 * too many path segments. Before branching, the request gets the query-editing flag, help context
 * and JTS root URL, so every page can read them.
 */
package com.ibm.team.integration.reporting.ui.services;

import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.utils.AppUtils;
import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.model.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.model.utils.JRSServletUtil;
import com.ibm.team.integration.reporting.ui.utils.ViewQueryUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Serves the report builder landing page, the find report page and report
 * thumbnail images. Paths with more than three segments are answered with
 * "not found".
 */
public class Landing extends HttpServlet {
    private static final long serialVersionUID = -676709647505712635L;
    private static final String JSP_ROOT = "/WEB-INF/jsp";

    private static final String LANDING_PAGE_JSP = JSP_ROOT + "/report-builder/landing-page.jsp";
    private static final String FIND_REPORT_PAGE_JSP = JSP_ROOT + "/report-builder/find-report-page.jsp";
    private static final String FIND_REPORT_PATH = "findReport";
    
    private static final String THUMB_REPORT_PATH = "thumb";
    
    protected static Logger logger = Logger.getLogger(Landing.class.getName());

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        logger.trace("Landing doGet");

        AppConfiguration appConfiguration = AppConfiguration.getInstance();
        String requestURI = request.getRequestURI();
        request.setAttribute("supportQueryEditing", appConfiguration.shouldAllowQueryEditing());
        request.setAttribute("helpContext", AppUtils.getHelpContext(request.getServletContext()));
        request.setAttribute("JTS_ROOT_URL", appConfiguration.getJTSRootURL());
        // The findReport test runs before the thumbnail test, so a URI that ends in "findReport"
        // takes this branch even if it also contains "reports/thumb".
        if (requestURI.endsWith(FIND_REPORT_PATH)) {
            UserAccountBean ownerAccount = JRSServletUtil.checkUserAuthorization(request, response, logger);
            if (ownerAccount == null) {
                // user not authenticated, message already returned
                return;
            }
            // Holding either role is enough to mark the user as an admin.
            boolean isAdmin = request.isUserInRole("ReportManager") || request.isUserInRole("JazzAdmins");
                
            request.setAttribute("isUserAdmin", isAdmin);
            request.getRequestDispatcher(FIND_REPORT_PAGE_JSP).forward(request, response);
    	} else if (requestURI.contains("reports/"+THUMB_REPORT_PATH)) {
            ViewQueryUtil chartParams = new ViewQueryUtil(request, null); 
            ViewQueryUtil.ImageResponse reportImage = chartParams.getThumbNailImage(request, "image/png");
            // When no image comes back, nothing is written here.
            if (reportImage != null) {
                reportImage.processResponse(request.getServletContext(), response);
            }
    	} else {
    		// The leading slash yields an empty first element, and split drops trailing empties.
    		// So "/rs/reports" and "/rs/reports/" both give 3 elements and reach the landing page,
    		// while "/rs/reports/x" gives 4 and is rejected.
    		String[] path = requestURI.split("/");
            if (path.length > 3) {
                HttpServletErrHandler.notFound(request, response,
                        ErrorMsgWithCode.getExceptionCode("ResourceNonFound"),
                        ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound", request),
                        null);
                // Returning here stops a forward after the not-found response has been sent.
                return;
            }
            request.getRequestDispatcher(LANDING_PAGE_JSP).forward(request, response);
    	}    	        
    }
}
